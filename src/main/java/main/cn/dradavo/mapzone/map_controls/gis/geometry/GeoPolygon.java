/*
 * Wraps a library mzPolygon together with a CoordinateSystem and keeps the polygon's SRID equal to
 * that system's SRID at construction. addPoints turns a list of GeoPoints into one projected ring
 * and appends it. Area, length, ring access and simplicity are passed to the wrapped polygon. The
 * envelope comes from GeometryUtils and the serialized bytes from GeoConverter.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.geojson.Polygon;
import main.cn.dradavo.mapzone.map_controls.geojson.Position;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

public class GeoPolygon implements IGeometry {

	private int id;
	private mzPolygon internalmzPolygon;
	private CoordinateSystem coordSystem;

	/**
	 * Starts with an empty library polygon stamped with the coordinate system's SRID; coordSystem
	 * must not be null, since getSrid is called on it.
	 */
	public GeoPolygon(CoordinateSystem coordSystem) {
		this.internalmzPolygon = new mzPolygon();
		this.coordSystem = coordSystem;
		int nSrid = coordSystem.getSrid();
		this.internalmzPolygon.setSrid(nSrid);
	}

	/**
	 * Stores the given polygon itself and overwrites its SRID with the coordinate system's, so the
	 * caller's object changes too.
	 */
	public GeoPolygon(CoordinateSystem coordSystem, mzPolygon polygon) {
		this.internalmzPolygon = polygon;
		this.coordSystem = coordSystem;
		int nSrid = coordSystem.getSrid();
		this.internalmzPolygon.setSrid(nSrid);
	}

	public GeoPolygon(CoordinateSystem coordSystem, Polygon jsonPolygon) {
		this.coordSystem = coordSystem;
	}

	public boolean addPoints(List<GeoPoint> geoPoints) {

		// One scratch point receives every projected coordinate, which avoids an allocation for
		// each vertex; its x and y are read before the next projection overwrites them.
		GeoPoint pointReUse = new GeoPoint(coordSystem, 0.0, 0.0);

		int nPointsCount = geoPoints.size();
		mzRing m_mzRing = new mzRing();
		int nSrid = coordSystem.getSrid();
		m_mzRing.setSrid(nSrid);
		// Points are projected and appended in list order, so an empty list still appends a ring
		// with no points.
		for (int i = 0; i < nPointsCount; ++i) {
			GeoPoint point = geoPoints.get(i);
			CoordinateSystem.projectPoint(point, pointReUse);
			double dx = pointReUse.getX();
			double dy = pointReUse.getY();
			m_mzRing.AddPoint(dx, dy);
		}
		// The whole list becomes one new ring appended to the polygon, and the method returns true
		// in every case.
		this.internalmzPolygon.AddRing(m_mzRing);
		return true;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getId() {
		return this.id;
	}

	public int getExteriorPointsCount() {
		return this.internalmzPolygon.GetExteriorRing().getPointCount();
	}

	public int getRingCount() {
		return this.internalmzPolygon.getRingCount();
	}

	public int getPointsCount() {
		return 0;
	}

	public List<Position> getPointList(int nIdx) {
		return null;
	}

	public double getPointX(int nIdx, int nPidx) {

		// Reads point nPidx of the exterior ring.
		mzRing ring = this.internalmzPolygon.GetExteriorRing();
		return ring.GetPoint(nPidx).getX();
	}

	public double[] getPoints(int nIdx) {
		return null;
	}

	public double getPointY(int nIdx, int nPidx) {

		mzRing ring = this.internalmzPolygon.GetExteriorRing();
		return ring.GetPoint(nPidx).getY();
	}

	@Override
	public CoordinateSystem getCoordinateSystem() {
		return this.coordSystem;
	}

	@Override
	public GeometryType getGeometryType() {
		return GeometryType.GeometryTypePolygon;
	}

	@Override
	public Envelope getEnvelope() {
		return GeometryUtils.getEnvelope(this.internalmzPolygon);
	}

	@Override
	public void setCoordinateSystem(CoordinateSystem coordSystem) {
		// Replaces only the reference; the SRID written onto the wrapped polygon at construction
		// is not updated.
		this.coordSystem = coordSystem;
	}

	public double getArea() {
		return this.internalmzPolygon.getArea();
	}

	public double getAreaEx(ZoneType zoneType) {
		return this.internalmzPolygon.GetAreaEx(zoneType.getValue());
	}

	@Override
	public IGeometry Clone() {
		mzPolygon m_mzPolygonClone = (mzPolygon) this.internalmzPolygon.clone();
		// Passing the clone through the constructor writes this coordinate system's SRID onto it
		// again; the new wrapper's id starts at 0.
		return new GeoPolygon(this.coordSystem, m_mzPolygonClone);
	}

	@Override
	public byte[] getBlob() {
		return GeoConverter.Geom2Blob(this.internalmzPolygon);
	}

	@Override
	public boolean isSimple() {
		return this.internalmzPolygon.IsSimple();
	}

	@Override
	public Object getInternalObject() {
		return this.internalmzPolygon;
	}

	public double getLength() {
		return this.internalmzPolygon.getLength();
	}

	public double getLengthEx(ZoneType zoneType) {
		return this.internalmzPolygon.getLengthEx(zoneType.getValue());
	}

	/**
	 * 获取外环对象
	 * 
	 * @return
	 */
	public mzRing GetExteriorRing() {
		return this.internalmzPolygon.GetExteriorRing();
	}

	/**
	 * 获取内环数量
	 * 
	 * @return
	 */
	public int getInnerRingCount() {
		return this.internalmzPolygon.getInnerRingCount();
	}

	/**
	 * 获取内环对象
	 * 
	 * @return
	 */
	public mzRing GetInnerRing(int nIndex) {
		return this.internalmzPolygon.GetInnerRing(nIndex);
	}

}
