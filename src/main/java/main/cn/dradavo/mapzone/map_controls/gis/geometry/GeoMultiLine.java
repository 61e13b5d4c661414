/*
 * Multi-polyline geometry that wraps a native mzMultiLineString and reads its paths back as
 * GeoLine objects sharing this geometry's coordinate system. Count, envelope, blob, simplicity and
 * lengths are all answered by the native object.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import com.lorvetec.api.geometry.mzMultiLineString;
import com.lorvetec.api.geometry.mzPath;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

public class GeoMultiLine implements IGeometry {

    private int[] linesPointsCount;
    private double[][] points;
    private CoordinateSystem coordSystem;
    private mzMultiLineString internalmzMultiLineString;

    public GeoMultiLine(CoordinateSystem coordSystem) {
        this.coordSystem = coordSystem;
        internalmzMultiLineString = new mzMultiLineString();
        int nSrid = coordSystem.getSrid();
        internalmzMultiLineString.setSrid(nSrid);
    }

    /**
     * Unlike the empty constructor, this one leaves the passed object's srid as it is instead of
     * setting it from the coordinate system.
     */
    public GeoMultiLine(CoordinateSystem coordSystem, mzMultiLineString multiLineString) {
        this.coordSystem = coordSystem;
        this.internalmzMultiLineString = multiLineString;
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.GeometryTypeMultiPolyline;
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        return this.coordSystem;
    }

    @Override
    public Envelope getEnvelope() {
        return GeometryUtils.getEnvelope(internalmzMultiLineString);

    }

    @Override
    public void setCoordinateSystem(CoordinateSystem coordSystem) {
        // Only the Java reference changes; the native object's srid stays as it was.
        this.coordSystem = coordSystem;
    }


    /**
     * 获得线
     *
     * @param nIndex
     * @return
     */
    public GeoLine getGeoLine(int nIndex) {
        // Wraps whatever GetPath returns, and the GeoLine constructor sets its srid to this
        // geometry's coordinate system srid.
        mzPath geoPath = internalmzMultiLineString.GetPath(nIndex);
        return new GeoLine(this.coordSystem, geoPath);
    }

    /**
     * 获得多线集合中的线数量
     *
     * @return
     */
    public int getGeoLineCount() {
        return internalmzMultiLineString.getPathCount();
    }

    @Override
    public IGeometry Clone() {
        // The copy wraps a clone of the native object and keeps the same coordinate system
        // reference.
        mzMultiLineString m_mzMultiLineStringClone = (mzMultiLineString) internalmzMultiLineString.clone();
        return new GeoMultiLine(this.coordSystem, m_mzMultiLineStringClone);
    }

    /**
     * 获取多线的二进制集合
     *
     * @return
     */
    @Override
    public byte[] getBlob() {
        return GeoConverter.Geom2Blob(internalmzMultiLineString);
    }

    @Override
    public Object getInternalObject() {
        return internalmzMultiLineString;
    }

    @Override
    public boolean isSimple() {
        return internalmzMultiLineString.IsSimple();
    }

    /**
     * 自动判断长度类型去求取长度
     *
     * @return
     */
    public double getLength() {
        return internalmzMultiLineString.getLength();
    }

    /**
     * 根据坐标系长度类型求取长度
     *
     * @param zoneType 坐标系长度类型
     * @return
     */
    public double getLengthEx(ZoneType zoneType) {
        // Passes the zone type's integer value to the native length calculation.
        return internalmzMultiLineString.getLengthEx(zoneType.getValue());
    }

}
