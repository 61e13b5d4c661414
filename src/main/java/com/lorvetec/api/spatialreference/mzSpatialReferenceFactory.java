package com.lorvetec.api.spatialreference;

/**
 * 坐标系统工厂类 Coordinate system factory class.
 */
public class mzSpatialReferenceFactory { 
	/**
	 * the type of coordinate system is unkown
	 */
	public final static int mzCoordinateSystemUnKnown = 0x0;
	/**
	 * the type of coordinate system is geographic coordinate system
	 */
	public final static int mzCoordinateSystemGeographic = 0x1;
	/**
	 * the type of coordinate system is projeced coordinate system
	 */
	public final static int mzCoordinateSystemProjected = 0x2;

	/**
	 * Cached single instance, created lazily by GetSpatialReferenceFactory.
	 */
	private static mzSpatialReferenceFactory g_manager = null;

	/**
	 * Get the instance of mzSpatialReferenceFactory.
	 * 
	 * @return the instance of mzSpatialReferenceFactory.
	 */
	public mzSpatialReferenceFactory GetSpatialReferenceFactory() {
		// This is an instance method, so the caller already needs an instance. The first call
		// creates and caches one, and later calls return that same object.
		if (g_manager != null) {
			return g_manager;
		} else {
			g_manager = new mzSpatialReferenceFactory();
			return g_manager;
		}
	}

	/**
	 * Get the type of coordinate system.
	 * 
	 * @param nSRID
	 *            the code of the coordinate system.
	 * @return the type of coordinate system.
	 */
	public int GetCoordinateSysType(int nSRID) {
		// The result is meant to be compared with the mzCoordinateSystem constants: 0 unknown, 1
		// geographic, 2 projected.
		return mzSpatialReferenceFactory_GetCoordinateSysType(nSRID);
	}

	/**
	 * Get the code of the geographic coordinate system related to the projected
	 * coordinate system.
	 * 
	 * @param nProjSRID
	 *            the code of the projected coordinate system.
	 * @return the code of the geographic coordinate system related to the
	 *         projected coordinate system.
	 */
	public int GetGeoSRIDByProjSRID(int nProjSRID) {
		return mzSpatialReferenceFactory_GetGeoSRIDByProjSRID(nProjSRID);
	}

	/**
	 * Get the code of projected coordinate system based on the geographic
	 * coordinate system.
	 * 
	 * @param nGeoSRID
	 *            the code of geofraphic coordinate system.
	 * @param nZone
	 *            the type of projection zone.
	 * @param nZoneIndex
	 *            the number of projection zone.
	 * @return the code of projected coordinate system.
	 */
	public int GetProjSRIDByGeoSRID(int nGeoSRID, int nZone, int nZoneIndex) {
		return mzSpatialReferenceFactory_GetProjSRIDByGeoSRID(nGeoSRID, nZone, nZoneIndex);
	}

	/**
	 * Convert DDMMSS to degree.
	 * 
	 * @param nDMSDegree
	 *            degree.
	 * @param nDMSMinute
	 *            minute.
	 * @param nDMSSecond
	 *            second.
	 * @return degree value.
	 */
	public double DDMMSSToDegree(int nDMSDegree, int nDMSMinute, int nDMSSecond) {
		// Seconds are whole numbers, so fractions of a second cannot be given. By the usual rule,
		// 30°15'36" becomes 30 + 15/60 + 36/3600 = 30.26.
		return mzSpatialReferenceFactory_DDMMSSToDegree(nDMSDegree, nDMSMinute, nDMSSecond);
	}

	/**
	 * Convert the position value of degree into DD-MM-SS value.
	 * 
	 * @param dDegree
	 *            the position value of degree.
	 * @return DD-MM-SS value.
	 */
	public int[] DegreeToDDMMSS(double dDegree) {
		// Returns whole-number degree, minute and second parts, so a round trip through
		// DDMMSSToDegree does not keep sub-second precision.
		return mzSpatialReferenceFactory_DegreeToDDMMSS(dDegree);
	}

	/**
	 * Get Proj4String string of coordinate system.
	 * 
	 * @param nSRID
	 *            the code of coordinate system.
	 * @return the related proj string.
	 */
	public final String GetProj4String(int nSRID) {
		// Holds no state of its own; every lookup goes straight to native code with only the code
		// passed in.
		return mzSpatialReferenceFactory_GetProj4String(nSRID);
	}

	/**
	 * Get the code of coordinate system based on WKT string.
	 * 
	 * @param strWKT
	 *            WKT string of coordinate system.
	 * @return the code of the coordinate system.
	 */
	public final int GetSridByWKTString(String strWKT) {
		return mzSpatialReferenceFactory_GetSridByWKTString(strWKT);
	}

	/**
	 * Get the code of coordinate system based on Proj4 string.
	 * 
	 * @param strProj
	 *            Proj4 string of coordinate system.
	 * @return the code of the coordinate system.
	 */
	public final int GetSridByProj4String(String strProj) {
		return mzSpatialReferenceFactory_GetSridByProj4String(strProj);
	}

	/**
	 * Get the WKT string of coordinate system.
	 * 
	 * @param nSRID
	 *            the code of coordinate system
	 * @return the WKT string of coordinate system
	 */
	public final String GetWKTString(int nSRID) {
		return mzSpatialReferenceFactory_GetWKTString(nSRID);
	}

	// native methods
	private native int mzSpatialReferenceFactory_GetCoordinateSysType(int srid);

	private native int mzSpatialReferenceFactory_GetGeoSRIDByProjSRID(int projSrid);

	private native int mzSpatialReferenceFactory_GetProjSRIDByGeoSRID(int geoSrid, int zone, int zoneIndex);

	private native double mzSpatialReferenceFactory_DDMMSSToDegree(int degree, int minute, int second);

	private native int[] mzSpatialReferenceFactory_DegreeToDDMMSS(double degree);

	private native String mzSpatialReferenceFactory_GetProj4String(int srid);

	private native int mzSpatialReferenceFactory_GetSridByWKTString(String wkt);

	private native int mzSpatialReferenceFactory_GetSridByProj4String(String proj);

	private native String mzSpatialReferenceFactory_GetWKTString(int srid);

}
