/*
 * Serializable settings for the tree-height grid: which table to read, which fields hold species,
 * DBH and height, and which foreign-key field and value restrict the rows. It also turns these
 * into the field list and the filter used for querying.
 */
package com.draderio.mapzone.mzlistview_new.shugao;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;

import java.io.Serializable;

public class SGConfig implements Serializable{
    private String tableName;
    private String treeSpeciesField;
    private String DBHField;
    private String treeHeightField;
    //外键过滤条件
    private String foreignKeyField;
    private String foreignKeyValue;

    public SGConfig(String tableName, String treeSpeciesField, String DBHField, String treeHeightField) {
        this.tableName = tableName;
        this.treeSpeciesField = treeSpeciesField;
        this.DBHField = DBHField;
        this.treeHeightField = treeHeightField;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTreeSpeciesField() {
        return treeSpeciesField;
    }

    public void setTreeSpeciesField(String treeSpeciesField) {
        this.treeSpeciesField = treeSpeciesField;
    }

    public String getDBHField() {
        return DBHField;
    }

    public void setDBHField(String DBHField) {
        this.DBHField = DBHField;
    }

    public String getTreeHeightField() {
        return treeHeightField;
    }

    public void setTreeHeightField(String treeHeightField) {
        this.treeHeightField = treeHeightField;
    }

    public String getForeignKeyField() {
        return foreignKeyField;
    }

    public void setForeignKeyField(String foreignKeyField) {
        this.foreignKeyField = foreignKeyField;
    }

    public String getForeignKeyValue() {
        return foreignKeyValue;
    }

    public void setForeignKeyValue(String foreignKeyValue) {
        this.foreignKeyValue = foreignKeyValue;
    }

    /**
     * Builds a comma list of the table's auto-increment key followed by the species, DBH and
     * height fields, for example PK_UID,A,B,C. PK_UID is used when DataManager knows no such
     * table.
     */
    public String getQueryFields() {
        String autoIncrementField = "PK_UID";
        Table table = DataManager.getInstance().getTable(tableName);
        if (table != null) {
            autoIncrementField = table.getAutoIncrementField();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(autoIncrementField).append(",").append(treeSpeciesField)
                .append(",").append(DBHField).append(",").append(treeHeightField);
        return sb.toString();
    }

    /**
     * Yields field='value' with each single quote doubled, so the value O'Brien becomes 'O''Brien'
     * and cannot end the quoted literal early.
     */
    public String getQueryFilter(){
        // 单引号转义,避免值破坏过滤语句
        String value = foreignKeyValue == null ? null : foreignKeyValue.replace("'", "''");
        return foreignKeyField + "=\'" + value + "\'";
    }

}
