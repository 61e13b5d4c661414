package com.lorvetec.api.geometry;

// Clips a line or polygon to a rectangle.
public class mzGeoClip
{
	// The part of geo inside env, owned by the caller; null when nothing is inside.
	public static mzGeometry geoClip(mzGeometry geo, mzEnvelope env)
	{
		if (geo == null || env == null)
			return null;
		long ptr = mzGeoClip_GeoClip(geo.GetHandle(), env.GetHandle());
		return (0 == ptr) ? null : mzGeometry.CreateGeometry(ptr, true);
	}

	private static native long mzGeoClip_GeoClip(long geo, long env);
}
