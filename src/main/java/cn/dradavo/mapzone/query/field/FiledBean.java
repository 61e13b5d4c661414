/*
 * Holds one table's query field configuration: a table name plus a simple and a normal field
 * string, read from the keys tableName, simpleField and normalField of a JSON object.
 */
package cn.dradavo.mapzone.query.field;

import org.json.JSONException;
import org.json.JSONObject;

public class FiledBean {
    private String tableName;
    private String SimpleQueryField;
    private String NormalQueryField;

    public FiledBean(JSONObject jsonObject) {
        try {
            // Keys are read in this order and the first missing one skips the rest, so the later
            // fields stay null.
            this.tableName = jsonObject.getString("tableName");
            this.NormalQueryField = jsonObject.getString("normalField");
            this.SimpleQueryField = jsonObject.getString("simpleField");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getSimpleQueryField() {
        return SimpleQueryField;
    }

    public void setSimpleQueryField(String simpleQueryField) {
        SimpleQueryField = simpleQueryField;
    }

    public String getNormalQueryField() {
        return NormalQueryField;
    }

    public void setNormalQueryField(String normalQueryField) {
        NormalQueryField = normalQueryField;
    }

}
