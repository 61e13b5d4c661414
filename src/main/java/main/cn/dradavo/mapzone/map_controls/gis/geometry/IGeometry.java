/*
 * Contract the geometry wrappers share, so callers can measure, copy, serialize or reach the
 * wrapped library geometry without knowing its kind.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

public interface IGeometry {

	GeometryType getGeometryType();

	CoordinateSystem getCoordinateSystem();

	void setCoordinateSystem(CoordinateSystem coordSystem);

	Envelope getEnvelope();

	IGeometry Clone();

	byte[] getBlob();
	
	Object getInternalObject();

	boolean isSimple();

}
