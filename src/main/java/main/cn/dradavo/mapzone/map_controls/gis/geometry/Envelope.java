/*
 * Axis-aligned bounding box tied to a coordinate system, built either empty or from explicit
 * bounds that are passed to the coordinate system's limitExtent. extend grows it point by point,
 * seeding the bounds from the first point. intersect brings the other box into this box's
 * coordinate system before comparing edges. The isEmpty flag gates intersect and is cleared by the
 * bounds constructor and the first extend call.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

public class Envelope {

    private double xMin;
    private double xMax;
    private double yMin;
    private double yMax;
    /**
     * Only the bounds constructor and extend clear this flag; the setters change bounds without
     * touching it.
     */
    private boolean isEmpty = true;
    private CoordinateSystem coordSystem;

    public Envelope(CoordinateSystem coordSystem) {
        this.coordSystem = coordSystem;
        isEmpty = true;
    }

    public Envelope(CoordinateSystem coordSystem, double xMin, double xMax, double yMin, double yMax) {
        this.coordSystem = coordSystem;
        this.xMin = xMin;
        this.xMax = xMax;
        this.yMin = yMin;
        this.yMax = yMax;
        // 按坐标系限制范围
        coordSystem.limitExtent(this);
        isEmpty = false;
    }

    public double getXMin() {
        return xMin;
    }

    public double getXMax() {
        return xMax;
    }

    public double getYMax() {
        return yMax;
    }

    public double getYMin() {
        return yMin;
    }

    public void setXMin(double xMin) {
        this.xMin = xMin;
    }

    public void setXMax(double xMax) {
        this.xMax = xMax;
    }

    public void setYMax(double yMax) {
        this.yMax = yMax;
    }

    public void setYMin(double yMin) {
        this.yMin = yMin;
    }

    /**
     * 获取中心位置
     *
     * @return
     */
    public GeoPoint getCentrePoint() {
        // Midpoint of each axis in this box's coordinate system; for example x [0,10] and y [0,4]
        // give (5,2).
        double x = (xMin + xMax) / 2;
        double y = (yMin + yMax) / 2;
        return new GeoPoint(coordSystem, x, y);
    }

    @Override
    public String toString() {
        return "[" + xMin + "," + xMax + "],[" + yMin + "," + yMax + "]";
    }

    public CoordinateSystem getCoordinateSystem() {
        return coordSystem;
    }

    public void setCoordSystem(CoordinateSystem coordSystem) {
        this.coordSystem = coordSystem;
    }


    /**
     * 对边界盒对象进行扩展
     *
     * @param x
     * @param y
     */
    public void extend(double x, double y) {
        // The first point seeds all four bounds, so the expandToInclude call below leaves them as
        // they are; for example extend(3,4) then extend(1,6) gives x [1,3] and y [4,6].
        if (isEmpty) {
            xMin = x;
            xMax = x;

            yMin = y;
            yMax = y;

            isEmpty = false;
        }

        expandToInclude(x, y);
    }


    /**
     * 对边界盒进行扩张
     *
     * @param x
     * @param y
     */

    public void expandToInclude(double x, double y) {
        // Called directly on an empty envelope, the default 0 bounds take part and isEmpty stays
        // true; extend is the entry point that handles the first point.
        xMin = x < xMin ? x : xMin;
        xMax = x > xMax ? x : xMax;

        yMin = y < yMin ? y : yMin;
        yMax = y > yMax ? y : yMax;

    }


    /**
     * 边界盒是否相交
     *
     * @param envelope
     * @return 是否相交
     */
    public boolean intersect(Envelope envelope) {
        Envelope projected = null;
        if (this.coordSystem.equals(envelope.getCoordinateSystem())) {
            projected = envelope;
        } else {
            projected = CoordinateSystem.transform(envelope.getCoordinateSystem(), this.coordSystem, envelope);
        }

        if (isEmpty || projected.isEmpty) {
            return false;
        }


        // Comparisons are strict, so boxes that only share an edge count as intersecting; for
        // example x ranges [0,10] and [10,20] pass this check.
        if (projected.xMin > xMax) {
            return false;
        }
        if (projected.xMax < xMin) {
            return false;
        }

        if (projected.yMin > yMax) {
            return false;
        }
        if (projected.yMax < yMin) {
            return false;
        }

        return true;
    }

    /**
     * 是否包含点
     *
     * @return
     */

    public boolean contain(double x, double y) {

        // Bounds are inclusive on both axes, and isEmpty is not consulted.
        if (!(x >= xMin && x <= xMax)) {
            return false;
        }

        if (!(y >= yMin && y <= yMax)) {
            return false;
        }

        return true;
    }

}
