package com.lorvetec.api.geometry;

// Converts geometries to and from WKT text and the binary blob stored in the database.
public class mzConverter
{
	// The geometry of a WKT text, owned by the caller; null if the text can't be read.
	public static mzGeometry WKT2mzGeom(String strWKT)
	{
		if (strWKT == null)
			return null;
		long ptr = mzConverter_WKT2Geom(strWKT);
		return (0 == ptr) ? null : mzGeometry.CreateGeometry(ptr, true);
	}

	// The geometry of a blob, owned by the caller; null if the blob can't be read.
	public mzGeometry Blob2mzGeom(byte[] pBlob)
	{
		if (pBlob == null)
			return null;
		long ptr = mzConverter_Blob2Geom(pBlob);
		return (0 == ptr) ? null : mzGeometry.CreateGeometry(ptr, true);
	}

	// The blob of a geometry, with the srid given (-1 keeps the geometry's own).
	public byte[] mzGeom2Blob(mzGeometry geo, int nSrid)
	{
		if (geo == null)
			return null;
		return mzConverter_Geom2Blob(geo.GetHandle(), nSrid);
	}

	private static native long mzConverter_WKT2Geom(String strWKT);
	private static native long mzConverter_Blob2Geom(byte[] pBlob);
	private static native byte[] mzConverter_Geom2Blob(long geo, int nSrid);
}
