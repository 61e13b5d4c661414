/*
 * Holds a named table definition, its alias and its field list, and turns the fields into a JSON
 * array with Chinese keys. Subclasses supply toJson.
 */
package main.cn.dradavo.mapzone.map_controls.assist.template;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.StructField;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DTTable implements DTConsts {

    private final String name;
    private final String aliasName;
    private List<StructField> structFields;

    public DTTable(String name, String aliasName) {
        this.name = name;
        this.aliasName = aliasName;
    }

    public String getName() {
        return name;
    }

    public String getAliasName() {
        return aliasName;
    }

    /**
     * Creates an empty list on first use and returns the live list, not a copy, so callers such as
     * DTCreator.checkFields append to it directly.
     */
    public List<StructField> getFields() {
        if (structFields == null) {
            structFields = new ArrayList<>();
        }
        return structFields;
    }

    public void setFields(List<StructField> fields) {
        this.structFields = fields;
    }

    /**
     * The base version returns null, and DTLayer overrides it.
     */
    public JSONObject toJson() throws JSONException {
        return null;
    }

    public JSONArray fieldsToJson() throws JSONException {
        JSONArray arr = new JSONArray();
        List<StructField> fields = getFields();
        for (StructField f : fields) {
            JSONObject fjs = new JSONObject();
            fjs.put("字段名称", f.sFieldName);
            fjs.put("字段别名", f.sFieldAliasName);
            fjs.put("字段类型", getFieldTypeString(f));
            fjs.put("字段长度", f.iMaxLen);
            fjs.put("字段小数位", f.iDecimalDigits);
            // The dictionary reference is written only when a code table key is set, as
            // "key:detail", where the detail depends on the where clause.
            if (!TextUtils.isEmpty(f.sCodeTablePK)) {
                String referenceDicDetail;
                if (TextUtils.isEmpty(f.sCodeTableWhere)) {//模板中配置的字典
                    referenceDicDetail = f.sCodeTablePK + ":" + f.configDictionaryName;
                } else if (f.sCodeTableWhere.contains("I_JB")) {//使用树形数据字典
                    referenceDicDetail = f.sCodeTablePK + ":" + f.sCodeTableWhere;
                } else {//使用定制型数据字典
                    // Handles a where clause that ends in a quoted value, such as
                    // [C_DOMAINNAME]='abc'. The start index lastIndexOf("=")+2 skips the equals
                    // sign and the opening quote, and length()-1 drops the closing quote, so key
                    // LANDPK gives LANDPK:abc.
                    referenceDicDetail = f.sCodeTablePK + ":" + f.sCodeTableWhere.substring(f.sCodeTableWhere.lastIndexOf("=")+2, f.sCodeTableWhere.length()-1);
                }
                fjs.put("字段字典", referenceDicDetail);
            }
            arr.put(fjs);
        }

        return arr;
    }

    /**
     * Types without their own case, BLOB among them, are labelled as text, whereas DTCreator gives
     * BLOB its own field code.
     */
    public String getFieldTypeString(StructField sf) {
        String ftStr = "";
        switch (sf.dbFieldType) {
            case DB_FIELDTYPE_STRING:
                ftStr = "文本型";
                break;
            case DB_FIELDTYPE_INTEGER:
                ftStr = "整型";
                break;
            case DB_FIELDTYPE_DOUBLE:
                ftStr = "双精度型";
                break;
            case DB_FIELDTYPE_DATE:
                ftStr = "日期型";
                break;
            case DB_FIELDTYPE_DATETIME:
                ftStr = "日期时间";
                break;
            default:
                ftStr = "文本型";
                break;
        }
        return ftStr;
    }
}
