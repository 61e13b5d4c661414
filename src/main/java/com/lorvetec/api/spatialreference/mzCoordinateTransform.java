package com.lorvetec.api.spatialreference;

import com.lorvetec.api.geometry.mzGeometry;

/**
 * 坐标转换类 Class of coordinate transformation
 */
public class mzCoordinateTransform {

	/**
	 * Fixed length of the parameter array that setCoordinateSystem always sends to native code.
	 */
	private static int TRANSFORMPARAMCOUNT = 7;
	private long m_pCoorTransform = 0;
	private boolean m_disposed = false;
	/*
	 * Whether dispose handle(yes or no)
	 */
	private boolean m_bDispose = true;

	/**
	 * Constructs a default instance of CoordinateTransform.
	 */
	public mzCoordinateTransform() {
		// Owned handle; m_bDispose keeps its default of true, so dispose destroys it.
		m_pCoorTransform = mzCoordinateTransformation_Create();
	}

	/**
	 * Constructs an instance of CoordinateTransform.
	 * 
	 * @param handle
	 *            an instance of CoordinateTransform.
	 * @param bDispose
	 *            whether dispose releases the handle.
	 */
	public mzCoordinateTransform(long handle, boolean bDispose) {
		// With bDispose false, dispose leaves this handle alive and unchanged.
		m_pCoorTransform = handle;
		m_bDispose = bDispose;		
	}

	/**
	 * Get the handle of coordinate transform.
	 * 
	 * @return the handle of coordinate transform.
	 */
	public final long GetHandle() {
		return m_pCoorTransform;
	}

	/**
	 * Release the resource related to the calss.
	 */
	public final void dispose() {
		dispose(true);
	}

	protected void dispose(boolean disposing) {
		if (m_disposed == false) {
			if (m_bDispose) {
				mzCoordinateTransformation_Destroy(m_pCoorTransform);
				m_pCoorTransform = 0;
			}
			m_disposed = true;
		}
	}

	/**
	 * Intentionally empty, so the native transform is freed only by dispose.
	 */
	@Override
	protected void finalize() throws Throwable {
	}

	/**
	 * Get the x coordinate value after transforming.
	 * 
	 * @return the x coordinate value after transforming.
	 */
	public final double getCorrectedX() {
		return mzCoordinateTransformation_GetCorrectedX(m_pCoorTransform);
	}

	/**
	 * Set the x coordinate after transforming.
	 * 
	 * @param value
	 *            the x coordinate after transforming.
	 */
	public final void setCorrectedX(double value) {
		// The native setter takes both values, so the current Y is read first and written back.
		// For example, (3, 4) followed by setCorrectedX(5) gives (5, 4).
		mzCoordinateTransformation_SetCorrectedValue(m_pCoorTransform, value, getCorrectedY());
	}

	/**
	 * Get the Y coordinate value after transforming.
	 * 
	 * @return the Y coordinate value after transforming.
	 */
	public final double getCorrectedY() {
		return mzCoordinateTransformation_GetCorrectedY(m_pCoorTransform);
	}

	/**
	 * Set the Y coordinate value after transforming.
	 * 
	 * @param value
	 *            the Y coordinate value after transforming.
	 */
	public final void setCorrectedY(double value) {
		// Mirror of setCorrectedX: the current X is read and written back with the new Y.
		mzCoordinateTransformation_SetCorrectedValue(m_pCoorTransform, getCorrectedX(), value);
	}

	/**
	 * Get the code of source coordinate system.
	 * 
	 * @return the code of source coordinate system.
	 */
	public final int getSrcCoordSystem() {
		return mzCoordinateTransformation_GetSrcCoordinateSystem(m_pCoorTransform);
	}

	/**
	 * Get the code of the destination coordinate system.
	 * 
	 * @return the code of the destination coordinate system.
	 */
	public final int getDesCoordSystem() {
		return mzCoordinateTransformation_GetDesCoordinateSystem(m_pCoorTransform);
	}

	/**
	 * To transform coordinates.
	 * 
	 * @param xy
	 *            Input array of coordinates before transforming.
	 * @return float array of the coordinates after transforming.
	 */
	public final double[] transformPoints2D(double[] xy) {
		// The count sent is the array length, not the number of points: [x0, y0, x1, y1] passes 4.
		// A null array throws NullPointerException.
		return mzCoordinateTransformation_TransformPoints2D(m_pCoorTransform, xy.length, xy);
	}

	/**
	 * Set the source and destination coordinate system.
	 * 
	 * @param sridFrom
	 *            the code of source coordinate system.
	 * @param sridTo
	 *            the code of destination coordinate system.
	 * @param arrParams
	 *            Array of other parameters in need.
	 * @return Successful.
	 */
	public final boolean setCoordinateSystem(int sridFrom, int sridTo, double[] arrParams) {
		// Always sends exactly TRANSFORMPARAMCOUNT values, with unspecified ones left as 0. For
		// example, {1, 2, 3} becomes {1, 2, 3, 0, 0, 0, 0}. A null array sends all zeros, and more
		// than seven values throws ArrayIndexOutOfBoundsException.
		double[] pTempParams = new double[TRANSFORMPARAMCOUNT];
		for (int i = 0; i < TRANSFORMPARAMCOUNT; i++) {
			pTempParams[i] = 0.0;
		}
		if (arrParams != null) {
			for (int i = 0; i < arrParams.length; i++) {
				pTempParams[i] = arrParams[i];
			}
		}
		return mzCoordinateTransformation_SetCoordinateSystem(m_pCoorTransform, sridFrom, sridTo, pTempParams);
	}

	/**
	 * To transform a point by the pre-set coordinate system.
	 * 
	 * @param point
	 *            the coordinate before transferred .
	 */
	public final boolean transform(double[] point) {
		return mzCoordinateTransformation_transformByPt(m_pCoorTransform, point);
	}

	/**
	 * To transform a geometry by the pre-set coordinate system.
	 * 
	 * @param geometry
	 *            the geometry before transferred.
	 */
	public final boolean transform(mzGeometry geometry) {
		// A null geometry returns false without calling native code.
		if (geometry == null) {
			return false;
		}
		return mzCoordinateTransformation_transformByGeo(m_pCoorTransform, geometry.GetHandle());
	}

	// native methods
	private native long mzCoordinateTransformation_Create();

	private native void mzCoordinateTransformation_Destroy(long coorTransform);

	private native double mzCoordinateTransformation_GetCorrectedX(long coorTransform);

	private native double mzCoordinateTransformation_GetCorrectedY(long coorTransform);

	private native int mzCoordinateTransformation_GetSrcCoordinateSystem(long coorTransform);

	private native int mzCoordinateTransformation_GetDesCoordinateSystem(long coorTransform);

	private native void mzCoordinateTransformation_SetCorrectedValue(long coorTransform, double x, double y);

	private native double[] mzCoordinateTransformation_TransformPoints2D(long coorTransform, long pointCount, double[] xy);

	private native boolean mzCoordinateTransformation_SetCoordinateSystem(long coorTransform, int sridFrom, int sridTo, double[] arrParams);

	private native boolean mzCoordinateTransformation_transformByPt(long coorTransform, double[] point);

	private native boolean mzCoordinateTransformation_transformByGeo(long coorTransform, long geometry);

}
