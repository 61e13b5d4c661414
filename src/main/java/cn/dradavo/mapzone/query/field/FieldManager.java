/*
 * Holds the query field configuration for each table in one shared instance, keyed by table name.
 * initData loads the whole map from a JSON file under external storage through FieldParse.
 * addTableField adds or replaces single entries, and the getters look them up, giving an empty
 * string or null for an unknown table.
 */
package cn.dradavo.mapzone.query.field;

import android.os.Environment;
import android.support.v4.util.ArrayMap;
import android.text.TextUtils;

public class FieldManager {
    public static final FieldManager instance = new FieldManager();
    private ArrayMap<String, FiledBean> tableFields = new ArrayMap<>();

    private FieldManager() {
    }

    public void initData(String fileName) {
        String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String fieldConfig = storagePath + "//Mapzone//table_field_config.txt";
        // parse returns an empty map when the file is missing or its content is not a JSON array,
        // so a reload then discards entries added earlier through addTableField.
        ArrayMap<String, FiledBean> configs = FieldParse.parse(fieldConfig);
        if (configs != null) {
            tableFields = configs;
        }
    }


    public static FieldManager getInstance() {
        return instance;
    }

    public String getSimpleQueryField(String tableName) {
        FiledBean filedBean = getTableFieldBean(tableName);
        if (filedBean == null) {
            return "";
        }
        return filedBean.getSimpleQueryField();
    }

    public String getNormalQueryField(String tableName) {
        FiledBean filedBean = getTableFieldBean(tableName);
        if (filedBean == null) {
            return "";
        }
        return filedBean.getNormalQueryField();
    }

    public void addTableField(FiledBean filedBean) {
        if (filedBean != null) {
            tableFields.put(filedBean.getTableName(), filedBean);
        }
    }

    public FiledBean getTableFieldBean(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        return tableFields.get(tableName);
    }


}
