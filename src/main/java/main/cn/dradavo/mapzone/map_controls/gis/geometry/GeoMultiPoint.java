/*
 * Multi-point geometry that wraps a native mzMultiPoint and reads its members back as GeoPoint
 * objects in this geometry's coordinate system. Count, envelope, clone and blob come from the
 * native object.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import com.lorvetec.api.geometry.mzMultiPoint;
import com.lorvetec.api.geometry.mzPoint;

import main.cn.dradavo.mapzone.map_controls.geojson.MultiPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

public class GeoMultiPoint implements IGeometry {

    private mzMultiPoint m_mzMultiPoint;

    private CoordinateSystem coordSystem;

    /**
     * Takes the native object as given; its srid is not set from the coordinate system here.
     */
    public GeoMultiPoint(CoordinateSystem coordSystem, mzMultiPoint mulitPoint) {
        this.coordSystem = coordSystem;
        this.m_mzMultiPoint = mulitPoint;
    }

    public GeoMultiPoint(CoordinateSystem coordSystem, MultiPoint multiPoint) {

    }

    public void setX(double dX) {
    }

    public void setY(double dY) {
    }

    public float getX() {
        return 0f;
    }

    public float getY() {
        return 0f;
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.GeometryTypeMultiPoint;
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        return coordSystem;
    }

    /**
     * 获得该对象的边界范围
     *
     * @return
     */
    @Override
    public Envelope getEnvelope() {

        return GeometryUtils.getEnvelope(m_mzMultiPoint);
    }

    @Override
    public void setCoordinateSystem(CoordinateSystem coordSystem) {
        // Only the Java reference changes; the wrapped native object is not touched.
        this.coordSystem = coordSystem;
    }


    @Override
    public IGeometry Clone() {

        // The clone keeps this geometry's coordinate system reference but wraps a cloned native
        // object.
        mzMultiPoint m_mzMultiPointClone = (mzMultiPoint) m_mzMultiPoint.clone();
        return new GeoMultiPoint(this.coordSystem, m_mzMultiPointClone);
    }


    @Override
    public byte[] getBlob() {
        return GeoConverter.Geom2Blob(m_mzMultiPoint);
    }


    @Override
    public Object getInternalObject() {
        return m_mzMultiPoint;
    }

    @Override
    public boolean isSimple() {
        // Reports true without consulting the native object.
        return true;
    }

    /**
     * 获得多点内点的数量
     *
     * @return
     */
    public int getGeoPointCount() {
        return m_mzMultiPoint.getPointCount();
    }

    /**
     * 根据索引获得点
     *
     * @param nIndex
     * @return
     */
    public GeoPoint getGeoPoint(int nIndex) {
        mzPoint m_mzPoint = m_mzMultiPoint.GetPoint(nIndex);
        // A new GeoPoint is created on each call around the native point at that index.
        return new GeoPoint(this.coordSystem, m_mzPoint);
    }
}
