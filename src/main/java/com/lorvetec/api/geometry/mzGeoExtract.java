package com.lorvetec.api.geometry;

// Thins out the vertices of a line or polygon in place, for drawing at a given resolution.
public class mzGeoExtract
{
	// dResolution: map units of one screen pixel; dThresholdVal: pixels under which vertices merge.
	public static void geoExtract(mzGeometry geo, double dResolution, double dThresholdVal)
	{
		if (geo == null)
			return;
		mzGeoExtract_GeoExtract(geo.GetHandle(), dResolution, dThresholdVal);
	}

	private static native void mzGeoExtract_GeoExtract(long geo, double dResolution, double dThresholdVal);
}
