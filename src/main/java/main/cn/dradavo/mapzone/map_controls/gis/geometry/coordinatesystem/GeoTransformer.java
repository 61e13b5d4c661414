/*
 * Converts geometries and coordinate arrays from one coordinate system to another through the mz
 * library's transform. Two transforms are set up for the same SRID pair, one with the caller's
 * parameters and one with seven zeros, and isUseParameters picks which one each call uses.
 * setParameters reconfigures only the first.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem;

import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.spatialreference.mzCoordinateTransform;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;

/**
 * 在两个坐标系之间转换几何对象和坐标
 */
public class GeoTransformer {

	private final CoordinateSystem fromCoordinateSystem;
	private final CoordinateSystem toCoordinateSystem;
	private boolean isUseParameters = true;
	private mzCoordinateTransform coordinateTransformWithParams = new mzCoordinateTransform();
	private mzCoordinateTransform coordinateTransformWithoutParams;
	/**
	 * 从一个坐标系转换到另外坐标系的参数
	 */
	private double[] parameters;

	public GeoTransformer(CoordinateSystem fromCoordinateSystem, CoordinateSystem toCoordinateSystem,
			EllipsoidTransParamType transParamType, double[] params) {

		coordinateTransformWithParams.setCoordinateSystem(fromCoordinateSystem.getSrid(),
				toCoordinateSystem.getSrid(), params);

		coordinateTransformWithoutParams = new mzCoordinateTransform();
		coordinateTransformWithoutParams.setCoordinateSystem(fromCoordinateSystem.getSrid(),
				toCoordinateSystem.getSrid(), new double[] { 0, 0, 0, 0, 0, 0, 0 });

		this.fromCoordinateSystem = fromCoordinateSystem;
		this.toCoordinateSystem = toCoordinateSystem;

		parameters = params;
	}

	/**
	 * @param isUseParameters the isUseParameters to set
	 */
	public void setUseParameters(boolean isUseParameters) {
		this.isUseParameters = isUseParameters;
	}

	/**
	 * @return the isUseParameters
	 */
	public boolean isUseParameters() {
		return isUseParameters;
	}

	private mzCoordinateTransform getCoordinateTransform() {
		return isUseParameters ? coordinateTransformWithParams : coordinateTransformWithoutParams;
	}

	public boolean transform(IGeometry geometry) {
		// When CoordinateSystem.equals reports the same system, nothing is changed and false is
		// returned.
		if (fromCoordinateSystem.equals(toCoordinateSystem)) {
			return false;
		}
		boolean result = false;
		Object g = geometry.getInternalObject();
		// Geometries without an mzGeometry inside are left untouched and give false.
		if (g instanceof mzGeometry) {
			mzGeometry geo = (mzGeometry) geometry.getInternalObject();
			result = getCoordinateTransform().transform(geo);
			// Set from the SRID the geometry carries after the call, whether or not the transform
			// reported success.
			geometry.setCoordinateSystem(CoordinateSystem.create(geo.getSrid()));
			// 点类型需同步更新坐标
			if (geo.getGeometryType() == mzGeometry.mzGeometryTypePoint) {
				// Assumes a point-typed internal geometry is wrapped by a GeoPoint; otherwise the
				// cast throws ClassCastException.
				GeoPoint point = (GeoPoint) geometry;
				mzPoint m_mzPoint = (mzPoint) geo;
				point.setX(m_mzPoint.getX());
				point.setY(m_mzPoint.getY());
			}
		}
		return result;
	}

	/**
	 * Unlike the geometry overload, no same-system check is made here.
	 */
	public boolean transform(double[] pt) {
		return getCoordinateTransform().transform(pt);
	}

	public double[] getParams() {
		return this.parameters;
	}

	public void setParameters(double[] parameters) {
		coordinateTransformWithParams.setCoordinateSystem(fromCoordinateSystem.getSrid(),
				toCoordinateSystem.getSrid(), parameters);
		this.parameters = parameters;
	}

}
