/*
 * Implements IFieldAutoFill for a value taken from a field of another layer through a spatial
 * match. The rule is either containment (including internal tangency) or intersection taking the
 * larger value. It stores the rule code, the source table and the source field, and writes them
 * under the JK_CROSS_LAYER_* keys. The rule counts as empty until both names are set.
 */
package com.draderio.mapzone.data.bean;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跨图层实体属性，通过空间查询，获取到相关的属性，赋值给字段
 *
 * 规则：
 *   包含 仅包含（包括内相切）
 *   相交 空间相交取大值
 *
 **/

public class FieldAutoFillCrossLayer implements IFieldAutoFill, Serializable {

    public static final int FILL_ATTRIBUTE_RULES_CONTAIN = 0; //属性获取规则，空间上包含
    public static final int FILL_ATTRIBUTE_RULES_INTERSECT = 1; //属性获取规则，空间上相交取大值

    public static final String JK_CROSS_LAYER_FILL_ATTRIBUTE_RULES = "属性获取规则";
    public static final String JK_CROSS_LAYER_TABLE_NAME = "属性获取表名";
    public static final String JK_CROSS_LAYER_FIELD_NAME = "属性获取字段名";

    /**
     * The field starts at INTERSECT, but the no-arg constructor passes CONTAIN, so new
     * FieldAutoFillCrossLayer() starts with rule 0.
     */
    private int fillAttributeRules = FILL_ATTRIBUTE_RULES_INTERSECT; //属性获取规则，参见上面
    private String tableName; //图层名
    private String fieldName; //字段名

    public FieldAutoFillCrossLayer(int fillAttributeRules, String tableName, String fieldName) {
        this.fillAttributeRules = fillAttributeRules;
        this.tableName = tableName;
        this.fieldName = fieldName;
    }

    public FieldAutoFillCrossLayer() {
        this(FILL_ATTRIBUTE_RULES_CONTAIN, "", "");
    }

    public int getFillAttributeRules() {
        return fillAttributeRules;
    }

    public void setFillAttributeRules(int fillAttributeRules) {
        this.fillAttributeRules = fillAttributeRules;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    @Override
    public String getTypeName() {
        String typeName = "仅包含（包括内相切）";
        // Any rule other than FILL_ATTRIBUTE_RULES_INTERSECT, including unknown codes, is labelled
        // with the containment text.
        if (fillAttributeRules == FILL_ATTRIBUTE_RULES_INTERSECT) {
            typeName = "空间相交取大值";
        }
        return typeName;
    }

    @Override
    public JSONObject toJsonObject() throws JSONException {
        JSONObject json = new JSONObject();
        json.put(JK_CROSS_LAYER_FILL_ATTRIBUTE_RULES, fillAttributeRules);
        json.put(JK_CROSS_LAYER_TABLE_NAME, tableName);
        json.put(JK_CROSS_LAYER_FIELD_NAME, fieldName);
        return json;
    }

    @Override
    public boolean isEmpty() {
        // The table and field names must both be set; the rule code is not checked.
        return TextUtils.isEmpty(tableName) || TextUtils.isEmpty(fieldName);
    }
}
