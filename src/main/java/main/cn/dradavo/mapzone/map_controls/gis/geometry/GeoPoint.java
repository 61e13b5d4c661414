/*
 * Holds one location as cached x and y doubles. It can be built from plain numbers, from a library
 * mzPoint, or from a GeoJSON Point. The setters, getEnvelope and clone use only the cached fields.
 * Clone, getBlob and getInternalObject use the wrapped mzPoint.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import com.lorvetec.api.geometry.mzPoint;

import main.cn.dradavo.mapzone.map_controls.geojson.Point;
import main.cn.dradavo.mapzone.map_controls.geojson.Position;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

public class GeoPoint implements IGeometry {

	private CoordinateSystem coordSystem;
	private Envelope envelope;
	private double x;
	private double y;
	/**
	 * Only the mzPoint constructor sets this; the other two constructors leave it null.
	 */
	private mzPoint m_mzPoint;
	private Point point;

	public GeoPoint(CoordinateSystem coordSystem, double x, double y) {
		this.coordSystem = coordSystem;
		this.x = x;
		this.y = y;
	}

	public GeoPoint(CoordinateSystem coordSystem, mzPoint geo) {
		this.coordSystem = coordSystem;
		this.x = geo.getX();
		this.y = geo.getY();
		this.m_mzPoint = geo;
	}

	public GeoPoint(CoordinateSystem coordSystem, Point gm) {
		this.point = gm;
		Position ps = gm.getPosition();
		if (ps == null) {
			// A GeoJSON point with no position becomes (0, 0); longitude becomes x and latitude
			// becomes y.
			ps = new Position(0.0, 0.0);
		}
		this.coordSystem = coordSystem;
		this.x = ps.getLongitude();
		this.y = ps.getLatitude();
	}

	@Override
	public GeoPoint clone() {
		return new GeoPoint(this.coordSystem, this.x, this.y);
	}

	public CoordinateSystem getCoordinateSystem() {
		return this.coordSystem;
	}

	@Override
	public void setCoordinateSystem(CoordinateSystem coordSystem) {
		this.coordSystem = coordSystem;
	}

	/**
	 * This and the next two setters change only the cached fields, never the wrapped mzPoint.
	 */
	public void setXY(double x, double y) {
		this.x = x;
		this.y = y;
	}

	public void setX(double x) {
		this.x = x;
	}

	public void setY(double y) {
		this.y = y;
	}

	public double getX() {
		return this.x;
	}

	public double getY() {
		return this.y;
	}

	@Override
	public GeometryType getGeometryType() {
		return GeometryType.GeometryTypePoint;
	}

	@Override
	public Envelope getEnvelope() {
		return new Envelope(this.coordSystem, x, x, y, y);
	}

	@Override
	public IGeometry Clone() {
		mzPoint m_mzPointClone = (mzPoint) this.m_mzPoint.clone();
		return new GeoPoint(this.coordSystem, m_mzPointClone);
	}

	@Override
	public byte[] getBlob() {
		return GeoConverter.Geom2Blob(this.m_mzPoint);
	}

	@Override
	public Object getInternalObject() {
		return this.m_mzPoint;
	}

	@Override
	public boolean isSimple() {
		return true;
	}

}
