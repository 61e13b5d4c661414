/*
 * Holds one table's simple and normal query field lists as comma-separated strings. With baseFlag
 * true the lists from the JSON object are kept as given. Otherwise getExistFields reduces each
 * list to the names the table actually defines, in the table's column order.
 */
package com.draderio.mapzone.widget.query.field;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * describe：保存一个表格的简单查询字段和常规查询字段
 */

public class FiledBean {


    public FiledBean (JSONObject jsonObject, boolean baseFlag) {
        try {
            tableName = jsonObject.getString("tableName");
            if (baseFlag) {
                simpleQueryField = jsonObject.getString("simpleField");
                normalQueryField = jsonObject.getString("normalField");
            } else {
                Table table = DataManager.getInstance().getTable(tableName);
                if (table == null) {
                    // With no such table both lists stay null, which FieldManager treats as unset
                    // and replaces with its defaults.
                    return;
                }
                ArrayList<StructField> sf = table.getStructFields();
                //获取交集判断是否存在
                simpleQueryField = getExistFields(sf, jsonObject.getString("simpleField"));
                normalQueryField = getExistFields(sf, jsonObject.getString("normalField"));
            }
        } catch (JSONException e) {
            // A missing key stops parsing at that point, so lists read before it stay set and
            // later ones stay null.
            e.printStackTrace();
        }
    }


    private String getExistFields (ArrayList<StructField> structFields, String field) {
        // Padding with commas lets each table field be checked as a whole name. Example:
        // "xian,mianji,foo" against columns pk_uid, mianji, xian gives "mianji,xian". Matching is
        // case-sensitive, and a space after a comma keeps that name from matching.
        String nField = "," + field + ",";
        StringBuilder stringBuilder = new StringBuilder();
        int size = structFields.size();
        for (int i = 0; i < size; i++) {
            String field1 = structFields.get(i).sFieldName;

            if (nField.contains("," + structFields.get(i).sFieldName + ",")) {
                stringBuilder.append(",");
                stringBuilder.append(field1);
            }
        }
        String result = stringBuilder.toString();
        if (!TextUtils.isEmpty(result)) {
            result = result.substring(1);
        }
        return result;
    }

    private String tableName;
    private String simpleQueryField;
    private String normalQueryField;

    public String getTableName () {
        return tableName;
    }

    public void setTableName (String tableName) {
        this.tableName = tableName;
    }

    public String getSimpleQueryField () {
        return simpleQueryField;
    }

    public void setSimpleQueryField (String simpleQueryField) {
    }

    public String getNormalQueryField () {
        return normalQueryField;
    }

    public void setNormalQueryField (String normalQueryField) {
    }

}
