/*
 * Holds a rule for filling extension fields: a foreign key or reference field, a field holding the
 * maximum sequence number, and the list of extension fields to fill. isEmpty is true when the
 * number field is blank or the list is null or empty. The foreign key plays no part in that check.
 */
package com.draderio.mapzone.data.bean;

import android.text.TextUtils;

import java.util.List;

/**
 * 扩展字段规则
 */
public class ExtendsFieldRuleBean {

    String foreignKey;//外键或者参考字段
    String maxValueXHField; //最大编号字段
    List<String> extendsFields; //要自动填充的扩展字段

    /**
     * The maxValueBHField parameter is stored in the maxValueXHField field.
     */
    public ExtendsFieldRuleBean(String foreignKey, String maxValueBHField, List<String> extendsFields) {
        this.foreignKey = foreignKey;
        this.maxValueXHField = maxValueBHField;
        this.extendsFields = extendsFields;
    }

    public ExtendsFieldRuleBean() {

    }

    public String getForeignKey() {
        return foreignKey;
    }

    public void setForeignKey(String foreignKey) {
        this.foreignKey = foreignKey;
    }

    public String getMaxValueXHField() {
        return maxValueXHField;
    }

    public void setMaxValueXHField(String maxValueXHField) {
        this.maxValueXHField = maxValueXHField;
    }

    public List<String> getExtendsFields() {
        return extendsFields;
    }

    public void setExtendsFields(List<String> extendsFields) {
        this.extendsFields = extendsFields;
    }

    /**
     * 是否为空
     */
    public boolean isEmpty() {
        // Only the number field and the list are checked, so a rule with no foreign key can still
        // be non-empty.
        return TextUtils.isEmpty(maxValueXHField) || extendsFields == null || extendsFields.isEmpty();
    }
}
