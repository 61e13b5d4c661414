/*
 * Holds one field offered in an advanced setting: its name, its alias name and whether it is
 * chosen. It uses plain getters and setters with no checks.
 */
package cn.dradavo.mapzone.bean;

/**
 * A field offered in an advanced setting, and whether it is chosen.
 */
public class AdvancedSettingBean {
    private String fieldName;
    private String fieldAliasName;
    /**
     * Starts false, so a new bean is unchosen until setSelect(true).
     */
    private boolean select;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldAliasName() {
        return fieldAliasName;
    }

    public void setFieldAliasName(String fieldAliasName) {
        this.fieldAliasName = fieldAliasName;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
