/*
 * Polyline geometry backed by a native mzPath whose srid is set from the coordinate system at
 * construction. Points to be added are projected through CoordinateSystem.projectPoint into a
 * reused scratch GeoPoint before their coordinates are appended. Reads go straight to the native
 * path and wrap points as new GeoPoint objects. Envelope, blob, simplicity and length all come
 * from the native path.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import com.lorvetec.api.geometry.mzPath;
import com.lorvetec.api.geometry.mzPoint;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

public class GeoLine implements IGeometry {

    private mzPath internalmzPath;

    private CoordinateSystem coordSystem;
    /**
     * Scratch point built with this line's coordinate system; addPoint and addPoints overwrite it
     * on every projection and read x and y back right away, before the next projection replaces
     * them.
     */
    private GeoPoint pointReUse;

    public GeoLine(CoordinateSystem coordSystem) {
        this.coordSystem = coordSystem;
        internalmzPath = new mzPath();
        int nSrid = coordSystem.getSrid();
        internalmzPath.setSrid(nSrid);
        pointReUse = new GeoPoint(coordSystem, 0, 0);
    }

    public GeoLine(CoordinateSystem coordSystem, mzPath path) {
        this.coordSystem = coordSystem;
        internalmzPath = path;
        int nSrid = coordSystem.getSrid();
        // The srid of a passed-in path is overwritten with this line's coordinate system srid, so
        // a clone, or a path taken from a multi-line, takes on that srid.
        internalmzPath.setSrid(nSrid);
        pointReUse = new GeoPoint(coordSystem, 0, 0);
    }

    @Override
    public GeometryType getGeometryType() {
        return GeometryType.GeometryTypePolyline;
    }

    public double getPointX(int nIndex) {
        return internalmzPath.GetPoint(nIndex).getX();
    }

    public double getPointY(int nIndex) {
        return internalmzPath.GetPoint(nIndex).getY();
    }

    public int getPointCount() {
        return internalmzPath.getPointCount();
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        return coordSystem;
    }

    @Override
    public Envelope getEnvelope() {
        return GeometryUtils.getEnvelope(internalmzPath);
    }

    /**
     * 向线对象增加点位集合
     *
     * @param geoPoints
     * @return
     */
    public boolean addPoints(List<GeoPoint> geoPoints) {

        // Points are appended in list order and the method returns true in every case; an empty
        // list adds nothing.
        for (int i = 0; i < geoPoints.size(); i++) {
            GeoPoint point = geoPoints.get(i);

            CoordinateSystem.projectPoint(point, pointReUse);
            double dx = pointReUse.getX();
            double dy = pointReUse.getY();

            internalmzPath.AddPoint(dx, dy);
        }

        return true;
    }

    /**
     * 向线对象增加一个点位
     *
     * @param point
     * @return
     */
    public boolean addPoint(GeoPoint point) {


        CoordinateSystem.projectPoint(point, pointReUse);
        double dx = pointReUse.getX();
        double dy = pointReUse.getY();

        internalmzPath.AddPoint(dx, dy);

        return true;
    }

    /**
     * 清空点位集合
     */
    public void removeAll() {
        int nPointCount = internalmzPath.getPointCount();
        // Removes the first point until the native count reaches zero, re-reading the count after
        // each removal; an empty path is left as is.
        while (nPointCount > 0) {
            internalmzPath.RemovePoint(0);
            nPointCount = internalmzPath.getPointCount();
        }
    }

    @Override
    public void setCoordinateSystem(CoordinateSystem coordSystem) {
        // Only the Java reference changes here; the native path keeps the srid it was given at
        // construction.
        this.coordSystem = coordSystem;
    }

    /**
     * 替换所有点
     *
     * @param pointsCount
     * @param xy
     * @return
     */
    public boolean replaceAllPoints(int pointsCount, double[] xy) {
        return internalmzPath.replaceAllPoints(pointsCount, xy);
    }

    /**
     * 获取点集合
     *
     * @return
     */
    public double[] getPoints() {
        return internalmzPath.GetPoints();
    }


    @Override
    public IGeometry Clone() {
        // The copy wraps a clone of the native path rather than the path itself, and the
        // constructor re-applies this line's srid to it.
        mzPath m_mzPathClone = (mzPath) internalmzPath.clone();
        return new GeoLine(coordSystem, m_mzPathClone);
    }

    /**
     * 获取线的二进制集合
     *
     * @return
     */
    @Override
    public byte[] getBlob() {
        return GeoConverter.Geom2Blob(internalmzPath);
    }

    @Override
    public Object getInternalObject() {
        return internalmzPath;
    }

    @Override
    public boolean isSimple() {
        return internalmzPath.IsSimple();
    }

    /**
     * 自动判断长度类型去求取长度
     *
     * @return
     */
    public double getLength() {
        return internalmzPath.getLength();
    }

    /**
     * 根据坐标系长度类型求取长度
     *
     * @param zoneType 坐标系长度类型
     * @return
     */
    public double getLengthEx(ZoneType zoneType) {
        return internalmzPath.getLengthEx(zoneType.getValue());
    }

    /**
     * 获得指定索引的点
     *
     * @param nIndex 索引
     * @return
     */
    public GeoPoint getPoint(int nIndex) {
        mzPoint m_mzPoint = internalmzPath.GetPoint(nIndex);
        // Each call wraps the native point in a new GeoPoint with this line's coordinate system.
        return new GeoPoint(coordSystem, m_mzPoint);
    }
}
