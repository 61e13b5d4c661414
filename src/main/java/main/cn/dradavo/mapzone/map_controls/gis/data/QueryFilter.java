/*
 * Carries the inputs of a spatial query: a query envelope, a where clause, a field list and a
 * resolution in meters. The envelope's edges are exposed as left, right, top and bottom, and
 * getEnvelope can reproject the envelope into another coordinate system. getFields splits the
 * where clause on commas.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * 空间查询过滤器
 */
public class QueryFilter {

    private Envelope envelope;  // 空间查询范围
    private String whereClause = ""; //	sql where字句，单独字段表示需要查询返回的字段
    private String queryFields = "";//粗过滤要查询的字段；
    /**
     * Stays -1 when a filter is built through the private three-argument constructor, which sets
     * no resolution.
     */
    private double resolution = -1; // 查询分辨率，单位为米

    private QueryFilter(String queryFields, String whereClause, Envelope envelope) {
        this.envelope = envelope;
        this.whereClause = whereClause;
        this.queryFields = queryFields;
    }

    /**
     * 克隆 QueryFilter
     *
     * @return
     */
    public QueryFilter clone() {
        // The clone shares the same Envelope object, so only replacing it through setQueryEnvelope
        // keeps the two filters' envelopes apart.
        return new QueryFilter(this.queryFields, this.whereClause, this.envelope, this.resolution);
    }

    /**
     * // queryFields  sql where字句，多个字段，表示是需要的关键字段，而单独字段表示需要查询返回的字段
     *
     * @param envelope 空间查询范围
     * @param resMeter 绘制分辨率，单位为米
     */
    public QueryFilter(String queryFields, String whereClause, Envelope envelope, double resMeter) {
        this.whereClause = whereClause;
        this.envelope = envelope;
        this.resolution = resMeter;
        this.queryFields = queryFields;
    }

    public void setWhereClause(String clause) {
        this.whereClause = clause;
    }

    public String getWhereClause() {
        return this.whereClause;
    }

    public void setQueryEnvelope(Envelope envelope) {
        this.envelope = envelope;
    }

    public String getQueryFields() {
        return queryFields;
    }

    public void setQueryFields(String queryFields) {
        this.queryFields = queryFields;
    }

    public Envelope getEnvelope() {
        return envelope;
    }

    public Envelope getEnvelope(CoordinateSystem coordSystem) {
        // Requires a non-null envelope, and converts it from its own coordinate system to the one
        // given.
        return CoordinateSystem.transform(envelope.getCoordinateSystem(), coordSystem, envelope);
    }

    public double getLeft() {
        return this.envelope.getXMin();
    }

    public double getRight() {
        return this.envelope.getXMax();
    }

    public double getTop() {
        // Top is the largest Y, so Y grows upward here.
        return this.envelope.getYMax();
    }

    public double getBottom() {
        return this.envelope.getYMin();
    }

    public double getResolution() {
        return this.resolution;
    }

    public String[] getFields() {
        // field 字段， 多个表示粗过滤，是否合法，单独字段表示-需要返回的字段
        String[] fields = null;

        if (this.whereClause != null && !this.whereClause.isEmpty()) {
            // Splits whereClause, not queryFields, so "a,b" gives {"a","b"}; a null or empty
            // clause returns null rather than an empty array.
            fields = this.whereClause.split(",");
        }
        return fields;
    }
}
