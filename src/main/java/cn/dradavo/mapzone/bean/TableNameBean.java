/*
 * Pairs a table's name with its alias name through plain getters and setters; both are null until
 * set.
 */
package cn.dradavo.mapzone.bean;

/**
 * A table's name and its alias.
 */
public class TableNameBean {
    private String tableName;
    private String tableAliasName;

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableAliasName() {
        return tableAliasName;
    }

    public void setTableAliasName(String tableAliasName) {
        this.tableAliasName = tableAliasName;
    }
}
