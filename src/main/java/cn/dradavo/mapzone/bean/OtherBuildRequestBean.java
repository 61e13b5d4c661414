/*
 * Pairs a table name with a where-clause string for one request; both are stored exactly as
 * passed, with no parsing, checks or null handling.
 */
package cn.dradavo.mapzone.bean;

public class OtherBuildRequestBean {

    private String tableName;
    private String whereString;

    public OtherBuildRequestBean(String tableName, String whereString) {
        this.tableName = tableName;
        this.whereString = whereString;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getWhereString() {
        return whereString;
    }

    public void setWhereString(String whereString) {
        this.whereString = whereString;
    }
}
