/*
 * Holds the limits of one query: a comma-separated field list, a SQL-like where clause, a spatial
 * box and a resolution. The public constructor sets all four, while the private one leaves
 * resolution at -1. clone copies the field values into a new filter, so both filters share the
 * same GISBox object; the strings are immutable and are safe to share.
 */
package com.draderio.mapzone.data.core;

/**
 * 用来限定查询的范围,条件
 */
public class QueryFilter {

    private String whereClause = "";

    private GISBox envelope;

    private String queryFields = "";

    /**
     * A resolution of -1 marks it as unset; only the four-argument constructor changes it, because
     * the class has no setter for it.
     */
    private double resolution = -1;

    private QueryFilter(String queryFields, String whereClause, GISBox envelope) {
        this.envelope = envelope;
        this.whereClause = whereClause;
        this.queryFields = queryFields;
    }

    public QueryFilter(String queryFields,String whereClause, GISBox envelope, double resolution) {
        this.whereClause = whereClause;
        this.envelope = envelope;
        this.resolution = resolution;
        this.queryFields = queryFields;
    }

    @Override
    public QueryFilter clone() {
        return new QueryFilter(this.queryFields,this.whereClause, this.envelope, this.resolution);
    }

    /**
     * 设置数据库查询的条件语句
     *
     * @param whereClause 查询的条件语句，可以参考SQL的where子句。
     */
    public void setWhereClause(String whereClause) {
        this.whereClause = whereClause;
    }

    /**
     * 获取数据库查询的条件语句
     *
     * @return 返回查询的条件语句，可以参考SQL的where子句。
     */
    public String getWhereClause() {
        return whereClause;
    }

    /**
     * 设置查询范围
     *
     * @param envelope 查询范围
     */
    public void setQueryEnvelope(GISBox envelope) {
        this.envelope = envelope;
    }

    public String getQueryFields(){
        return queryFields;
    }

    public void setQueryFields(String flds){
        queryFields = flds;
    }

    /**
     * 获取查询范围
     *
     * @return 查询范围
     */
    public GISBox getEnvelope() {
        return envelope;
    }

    /**
     * 返回查询范围的左边界
     */
    public double getLeft() {
        // getLeft, getRight, getBottom and getTop read the envelope directly, so they throw
        // NullPointerException when the filter has no envelope.
        return envelope.getxMin();
    }

    /**
     * 返回查询范围的右边界
     */
    public double getRight() {
        return envelope.getxMax();
    }

    /**
     * 返回查询范围的底边界
     */
    public double getBottom() {
        return envelope.getyMin();
    }

    /**
     * 返回查询范围的顶边界
     */
    public double getTop() {
        return envelope.getyMax();
    }


    /***
     * 当前查询范围所代表的分辨率
     */
    public double getResolution() {
        return resolution;
    }

    /**
     * 返回当前过滤所涉及的字段
     */
    public String[] getFields() {
        // Returns null, not an empty array, when queryFields is null or empty.
        if (null == queryFields || queryFields.isEmpty()) {
            return null;
        }

        // The split does not trim, so "a, b" gives "a" and " b" with its leading space.
        return queryFields.split(",");
    }
}
