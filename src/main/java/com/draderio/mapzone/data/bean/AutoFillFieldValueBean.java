/*
 * Describes one automatic fill rule for a field. It holds the target field name, a fill type code
 * from AUTO_FILL_TYPE_*, and an IFieldAutoFill object with the rule's details. getTypeName and
 * isEmpty both defer to that content object when it is set. A bean therefore counts as empty until
 * it has a name and non-empty content.
 */
package com.draderio.mapzone.data.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 字段自动填充bean
 */
public class AutoFillFieldValueBean implements Serializable {
    public static final int AUTO_FILL_TYPE_EMPTY = 0; //未选择填充方式
    public static final int AUTO_FILL_TYPE_CROSS_LAYER = 1; //跨图层属性
    public static final int AUTO_FILL_TYPE_CONST = 2; //固定值
    public static final int AUTO_FILL_TYPE_FIELD_CALC = 3; //字段计算赋值

    public static final String JK_AUTO_FILL_FIELD_NAME = "字段名";
    public static final String JK_AUTO_FILL_FIELD_TYPE = "填写方式";
    public static final String JK_AUTO_FILL_FIELD_CONTENT = "填写内容";

    private String fieldName;//填充字段名
    /**
     * The no-arg constructor keeps this at AUTO_FILL_TYPE_EMPTY, with an empty name and null
     * content.
     */
    private int fillType = AUTO_FILL_TYPE_EMPTY; //填充方式,AUTO_FILL_TYPE_*
    private IFieldAutoFill autoFillContent; //填充内容

    public AutoFillFieldValueBean(String fieldName, int fillType, IFieldAutoFill autoFillContent) {
        this.fieldName = fieldName;
        this.fillType = fillType;
        this.autoFillContent = autoFillContent;
    }

    public AutoFillFieldValueBean() {
        this("", AUTO_FILL_TYPE_EMPTY, null);
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public void setFillType(int fillType) {
        this.fillType = fillType;
    }

    public void setAutoFillContent(IFieldAutoFill autoFillContent) {
        this.autoFillContent = autoFillContent;
    }

    public String getFieldName() {
        return fieldName;
    }

    public IFieldAutoFill getAutoFillContent() {
        return autoFillContent;
    }

    public int getFillType() {
        return fillType;
    }

    /**
     * When no content is set, this returns the JK_AUTO_FILL_FIELD_TYPE text as the label.
     * Otherwise it returns the content's own label, for example the fixed-value label from
     * FieldAutoFillConst.
     */
    public String getTypeName() {
        String typeName = JK_AUTO_FILL_FIELD_TYPE;
        if (autoFillContent != null) {
            typeName = autoFillContent.getTypeName();
        }
        return typeName;
    }

    /**
     * 是否是空对象
     */
    public boolean isEmpty() {
        // True when any part is missing: a null or empty name, null content, or content whose own
        // isEmpty is true, such as a fixed-value fill with an empty value.
        return TextUtils.isEmpty(fieldName) || autoFillContent == null || autoFillContent.isEmpty();
    }
}
