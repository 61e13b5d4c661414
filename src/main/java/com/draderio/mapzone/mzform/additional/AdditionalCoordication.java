/*
 * Holds one FL_ADDITIONAL row: a table name, a main-record key, GPS coordinates, a projection code
 * with its parameter string, and projected X/Y values. toString renders the values as an SQL value
 * list in the same column order as getFieldName. AdditionalManager.insert relies on that match to
 * pair columns and values in one insert statement.
 */
package com.draderio.mapzone.mzform.additional;

/**
 * 辅助实体属性
 */

public class AdditionalCoordication {

    /**
     * 表名
     */
    private String tableName = "";

    /**
     * 主表主键
     */
    private String mzguid = "";

    /**
     * 经度
     */
    private double gpsx;

    /**
     * 纬度
     */
    private double gpsy;

    /**
     * 投影
     */
    private int projection;

    /**
     * 投影参数
     */
    private String projectParam = "";

    /**
     * 投影后的x坐标
     */
    private double projX;

    /**
     * 投影后的Y坐标
     */
    private double projY;

    /**
     * String fields start as "" and numbers as 0, so a field left unset is stored as '' or 0.
     */
    public AdditionalCoordication() {
    }

    /**
     * Values are stored exactly as given, so a null argument replaces the "" default with null.
     */
    public AdditionalCoordication(String tableName, String mzguid, double gpsx, double gpsy,
                                  int projection, String projectParam, double projX, double projY) {
        this.tableName = tableName;
        this.mzguid = mzguid;
        this.gpsx = gpsx;
        this.gpsy = gpsy;
        this.projection = projection;
        this.projectParam = projectParam;
        this.projX = projX;
        this.projY = projY;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getMzguid() {
        return mzguid;
    }

    public void setMzguid(String mzguid) {
        this.mzguid = mzguid;
    }

    public double getGpsx() {
        return gpsx;
    }

    public void setGpsx(double gpsx) {
        this.gpsx = gpsx;
    }

    public double getGpsy() {
        return gpsy;
    }

    public void setGpsy(double gpsy) {
        this.gpsy = gpsy;
    }

    public int getProjection() {
        return projection;
    }

    public void setProjection(int projection) {
        this.projection = projection;
    }

    public String getProjectParam() {
        return projectParam;
    }

    public void setProjectParam(String projectParam) {
        this.projectParam = projectParam;
    }

    public double getProjX() {
        return projX;
    }

    public void setProjX(double projX) {
        this.projX = projX;
    }

    public double getProjY() {
        return projY;
    }

    public void setProjY(double projY) {
        this.projY = projY;
    }

    /**
     * 数据库插入字段
     */
    @Override
    public String toString() {
        // The value order must match getFieldName column by column. Strings are quoted and
        // escaped, and numbers are written unquoted. Example: "T", "G", 1.0, 2.0, 3, "P", 4.0, 5.0
        // give 'T','G',1.0,2.0,3,'P',4.0,5.0. A null string field comes out as 'null', because
        // escape returns null and StringBuilder appends it as the text "null".
        StringBuilder builder = new StringBuilder();
        builder.append("'").append(AdditionalCondition.escape(getTableName())).append("',")
                .append("'").append(AdditionalCondition.escape(getMzguid())).append("',")
                .append(getGpsx()).append(",")
                .append(getGpsy()).append(",")
                .append(getProjection()).append(",")
                .append("'").append(AdditionalCondition.escape(getProjectParam())).append("',")
                .append(getProjX()).append(",")
                .append(getProjY());
        return builder.toString();
    }

    /**
     * This is a fixed column list, so reordering it or adding a column needs the same change in
     * toString.
     */
    public String getFieldName() {
        return "MZTABNAME,MZMAINGUID,MZGPSX,MZGPSY,MZPROJECTION,MZPROJECTPARAM,MZPROJX,MZPROJY";
    }
}
