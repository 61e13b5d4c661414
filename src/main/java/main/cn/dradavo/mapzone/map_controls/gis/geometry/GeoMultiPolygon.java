/*
 * Wraps a library multipolygon together with a CoordinateSystem so it can be handled through
 * IGeometry. Area, length, simplicity and polygon counts are passed straight to the wrapped
 * mzMultiPolygon. The envelope comes from GeometryUtils and the serialized bytes from
 * GeoConverter. Single members come back as new GeoPolygon wrappers that share this coordinate
 * system object. The id is held only by this wrapper and is 0 until setId is called.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import com.lorvetec.api.geometry.mzMultiPolygon;
import com.lorvetec.api.geometry.mzPolygon;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

public class GeoMultiPolygon implements IGeometry {

	private int id;
	private CoordinateSystem coordSystem;
	/**
	 * Set only by the constructor; every measurement, envelope, blob and polygon lookup below
	 * reads from it.
	 */
	private mzMultiPolygon internalmzMultiPolygon;

	/**
	 * Keeps the given multipolygon as it is; unlike the GeoPolygon constructors, it does not write
	 * the coordinate system's SRID onto it.
	 */
	public GeoMultiPolygon(CoordinateSystem coordSystem,mzMultiPolygon multiPolygon) {
		this.coordSystem = coordSystem;
		this.internalmzMultiPolygon = multiPolygon;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public int getId() {
		return this.id;
	}

	@Override
	public GeometryType getGeometryType() {
		return GeometryType.GeometryTypeMultiPolygon;
	}

	public double[] getPoints(int nPidx, int nRidx) {
		return null;
	}

	public int getExteriorRingCount() {
		return 0;
	}

	public CoordinateSystem getCoordinateSystem() {
		return coordSystem;
	}

	public int[] getRingsPointCount() {
		return null;
	}

	public int getInnerRingCount(int nPidx) {
		return 0;
	}

	public double[] getInnerRingPoints(int nIndex, int nRidx) {
		return null;
	}

	public double[] getExteriorRingPoints(int nPidx, int nRidx) {
		return null;
	}

	@Override
	public Envelope getEnvelope() {
		return GeometryUtils.getEnvelope(this.internalmzMultiPolygon);
	}

	public int getPointsCount() {
		return 0;
	}

	@Override
	public void setCoordinateSystem(CoordinateSystem coordSystem) {
		this.coordSystem = coordSystem;
	}

	public double getArea() {
		return this.internalmzMultiPolygon.getArea();
	}

	public double getAreaEx(ZoneType zoneType) {
		return this.internalmzMultiPolygon.GetAreaEx(zoneType.getValue());
	}

	@Override
	public IGeometry Clone() {
		// The copy shares this coordinate system object but not the id, which starts again at 0 in
		// the new wrapper.
		mzMultiPolygon m_mzMultiPolygonClone = (mzMultiPolygon)this.internalmzMultiPolygon.clone();
		return new GeoMultiPolygon(this.coordSystem, m_mzMultiPolygonClone);
	}

	@Override
	public byte[] getBlob() {
		return GeoConverter.Geom2Blob(this.internalmzMultiPolygon);
	}

	@Override
	public Object getInternalObject() {
		return this.internalmzMultiPolygon;
	}

	public boolean isSimple() {
		return this.internalmzMultiPolygon.IsSimple();
	}
	
	public int getPolygonCount() {
		return this.internalmzMultiPolygon.getPolygonCount();
	}
	
	public GeoPolygon getPolygon(int nIndex) {
		// Each call builds a new wrapper, and the GeoPolygon constructor also sets the returned
		// polygon's SRID to this coordinate system's SRID.
		mzPolygon m_mzPolygon = this.internalmzMultiPolygon.GetPolygon(nIndex);
		return new GeoPolygon(this.coordSystem, m_mzPolygon);
	}
	
	public double getLength() {
		return this.internalmzMultiPolygon.getLength();
	}

	public double getLengthEx(ZoneType zoneType) {
		return this.internalmzMultiPolygon.getLengthEx(zoneType.getValue());
	}
	
}
