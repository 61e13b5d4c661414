/*
 * Decides which fields of a table a query shows, as a comma-separated list. Per-table FiledBean
 * settings come from a file through initData or from addTableField. getSimpleQueryField and
 * getNormalQueryField return a configured list when it is non-empty, and otherwise build one from
 * the table's own fields. The defaults keep fields whose lowercased names appear in the built-in
 * simpleFields list, fall back to up to five visible fields plus pk_uid when too few match, or use
 * "*". One shared instance holds these settings for the whole process.
 */
package com.draderio.mapzone.widget.query.field;

import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;

/**
 * describe：此处是simplefield 是查询对话框查询到目标的字段
 */

public class FieldManager {
    /**
     * Instance field initializers run before this body, so simpleFields and simpleFieldsArray are
     * ready here. The list is split on commas into single names for exact lookups.
     */
    private FieldManager () {
        //保存人们看到的字段
        String[] simpleFields = this.simpleFields.split(",");
        int len = simpleFields.length;
        for (int i = 0; i < len; i++) {
            simpleFieldsArray.add(simpleFields[i]);
        }
    }

    /**
     * Treats its argument as the path of a JSON file and replaces the whole table map with what
     * FieldParse reads, dropping any beans added earlier through addTableField. A missing file
     * still replaces the map with an empty one; only an empty argument keeps the current map.
     */
    public void initData (String data) {
        if (!TextUtils.isEmpty(data)) {
            tableFields = FieldParse.parse(data);
        }
    }

    public final static FieldManager instance = new FieldManager();

    public static FieldManager getInstance () {
        return instance;
    }

    /**
     * 每个表格都是有自己的字段名，此处为每个表格都建一个bean来保存
     */
    private ArrayMap<String, FiledBean> tableFields = new ArrayMap<>();

    private ArrayMap<String, String> tableFieldCash = new ArrayMap<>();

    private String baseTableName = "baseTable";

    private ArrayList<String> simpleFieldsArray = new ArrayList<>();

    /**
     * Configured simple fields win when non-empty. A missing bean or an empty value falls back to
     * the defaults built from the table's own fields.
     */
    public String getSimpleQueryField (String tableName) {
        FiledBean filedBean = getTableFieldBean(tableName);
        if (filedBean == null) {
            //TODO 这里可能还需要处理为空的情况
            return getDefaultSimpleFields(tableName);
        } else {
            String simpleQueryField = filedBean.getSimpleQueryField();
            if (TextUtils.isEmpty(simpleQueryField)) {
                return getDefaultSimpleFields(tableName);
            } else {
                return simpleQueryField;
            }
        }
    }

    /**
     * 按base表的配置取字段，结果按表名缓存
     */
    private String getBaseSimpleQueryField (String tableName) {
        if (tableFieldCash.containsKey(tableName)) {
            return tableFieldCash.get(tableName);
        }
        Table table = DataManager.getInstance().getTable(tableName);
        FiledBean baseTableBean = getTableFieldBean(baseTableName);
        if (baseTableBean == null) {
            return getDefaultSimpleFields(tableName);
        }
        String baseSimpleStr = baseTableBean.getSimpleQueryField();
        ArrayList<StructField> sfs = table.getStructFields();
        StringBuilder stringBuilder = new StringBuilder();
        for (int i = 0; i < sfs.size(); i++) {
            String field = sfs.get(i).sFieldName;
            if (baseSimpleStr.contains("," + field + ",")) {
                stringBuilder.append(",");
                stringBuilder.append(field);
            }
        }
        String value = stringBuilder.toString();
        if (!value.isEmpty()) {
            value.substring(1);
        }
        value = "*";
        tableFieldCash.put(tableName, value);
        return value;
    }

    public String getNormalQueryField (String tableName) {
        FiledBean filedBean = getTableFieldBean(tableName);
        if (filedBean == null) {
            return getDefaultNormalFields(tableName);
        } else {
            String normalField = filedBean.getNormalQueryField();
            if (TextUtils.isEmpty(normalField)) {
                return getDefaultNormalFields(tableName);
            } else {
                return normalField;
            }
        }
    }

    public void addTableField (FiledBean filedBean) {
        if (filedBean != null) {
            // Keyed by the bean's own table name, so a later bean for the same table replaces the
            // earlier one.
            tableFields.put(filedBean.getTableName(), filedBean);
        }
    }

    public FiledBean getTableFieldBean (String tableName) {
        // A null or empty name returns null without touching the map.
        if (TextUtils.isEmpty(tableName)) {
            return null;
        } else {
            return tableFields.get(tableName);
        }
    }

    private String getDefaultSimpleFields (String tableName) {
        Table table = DataManager.getInstance().getTable(tableName);
        StringBuilder stringBuilder = new StringBuilder();
        ArrayList<StructField> fields = table.getStructFields();
        for (int i = 0; i < fields.size(); i++) {
            // Example: fields pk_uid, XIAN, area, mianji give "pk_uid,XIAN,mianji", because only
            // the lookup lowercases the name and the output keeps the table's own case.
            if (isSimpleQueryField(fields.get(i).sFieldName)) {
                stringBuilder.append(",");
                stringBuilder.append(fields.get(i).sFieldName);
            }
        }
        String s = stringBuilder.toString();
        if (!s.isEmpty()) {
            s = s.substring(1);  //去掉左边的，逗号
            // A single match such as "mianji" is too short a list, so the first five visible
            // fields are used instead; no match at all gives "*".
            if (!s.contains(",")) {
                //只有一个字段时，改取前五个字段
                s = getFirstFive(fields);
            }
        } else {
            s = "*";
        }
        return s;
    }

    private String getFirstFive (ArrayList<StructField> fields) {
        StringBuilder builder = new StringBuilder();
        boolean have_pk_uid = false;
        int len = fields.size();
        int index = 0;
        // Walks the fields in table order, skips those in unShowField (compared upper-cased) and
        // stops after five others. pk_uid is taken when met but does not count toward the five,
        // and it is appended at the end if never met. Example: MZGUID, pk_uid, a, b, c, d, e, f
        // gives "pk_uid,a,b,c,d,e". Because pk_uid is always added, the builder always starts with
        // a comma for substring(1) to drop.
        for (int i = 0; i < len && index < 5; i++) {
            StructField sf = fields.get(i);
            String sFieldName = sf.sFieldName;
            if (unShowField.contains("," + sFieldName.toUpperCase() + ",")) {
            } else {
                builder.append(",");
                builder.append(sFieldName);
                index++;
                if (sFieldName.equals("pk_uid")) {
                    have_pk_uid = true;
                    index--;
                }
            }
        }
        if (!have_pk_uid) {
            builder.append(",");
            builder.append("pk_uid");
        }
        return builder.toString().substring(1);
    }

    private String getDefaultNormalFields (String tableName) {
        Table table = DataManager.getInstance().getTable(tableName);
        StringBuilder stringBuilder = new StringBuilder();
        ArrayList<StructField> fields = table.getStructFields();
        for (int i = 0; i < fields.size(); i++) {
            if (isNormalQueryField(fields.get(i).sFieldName)) {
                stringBuilder.append(",");
                stringBuilder.append(fields.get(i).sFieldName);
            }
        }
        String s = stringBuilder.toString();
        if (!s.isEmpty()) {
            s = s.substring(1);  //去掉左边的，逗号
        }
        // Zero or one normal field both lead to the first-five fallback.
        if (!s.contains(",")) {
            //不足两个字段时，改取前五个字段
            s = getFirstFive(fields);
        }
        // A fallback that found only pk_uid selects every column instead. Example: a table with
        // just pk_uid and GEOMETRY.
        if (s.equals("pk_uid")) {
            s = "*";
        }
        return s;
    }

    //常规查询字段数组
    public String[] normalFieldsArray = new String[]{};
    /**
     * A table field's name must equal one of these entries after lowercasing to count as a simple
     * query field. The constructor splits the list once into simpleFieldsArray.
     */
    public String simpleFields = "pk_uid" + "," + "sheng" + "," + "province" + "," + "省" + "," +
            "sheng" + "," + "province" + "," + "市" + "," + "shi" + "," + "city" + "," + "县" + "," +
            "xian" + "," + "c_xian" + "," + "林业局" + "," + "linyeju" + "," + "乡" + "," + "xiang" +
            "," + "c_xiang" + "," + "林场" + "," + "linchang" + "," + "村" + "," + "cun" + "," +
            "c_cun" + "," + "林班" + "," + "linban" + "," + "c_linban" + ","
            + "小班" + "," + "xiaoban" + "," + "xiao_ban" + "," + "c_xiaoban" + ","
            + "细班" + "," + "xiban" + "," + "xi_ban" + "," + "c_xiban" + "," + "地类" + ","
            + "dilei" + "," + "面积" + "," + "mianji" + "," + "mian_ji";

    private boolean isSimpleQueryField (String fieldName) {
        return simpleFieldsArray.contains(fieldName.toLowerCase());
    }

    private boolean isNormalQueryField (String fieldName) {
        if (isSimpleQueryField(fieldName)) {
            return true;
        } else {
            fieldName = fieldName.toLowerCase();
            int i = 0;
            for (; i < normalFieldsArray.length; i++) {
                // Matches when the lowercased name is a substring of an entry, so "xian" would
                // match an entry "c_xian".
                if (normalFieldsArray[i].contains(fieldName)) {
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Wrapped in commas at both ends so that lookups of ",NAME," match whole names only.
     */
    private String unShowField = "," + "MZGUID" + "," + "JOINID" + "," + "EXTBLOB" + "," +
            "GEOMETRY" + ",";
}
