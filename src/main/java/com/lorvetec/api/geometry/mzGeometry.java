package com.lorvetec.api.geometry;

/**
 * Base class of the native geometries: a handle, its ownership, and what every geometry has
 * (type, srid, tolerance, envelope, copy).
 */
public class mzGeometry {
	// Geometry type codes returned by getGeometryType.
	public static final int mzGeometryTypeUnknown = 0;
	public static final int mzGeometryTypePoint = 1;
	public static final int mzGeometryTypeMultiPoint = 2;
	public static final int mzGeometryTypePath = 3;
	public static final int mzGeometryTypeRing = 4;
	public static final int mzGeometryTypeMultiLineString = 5;
	public static final int mzGeometryTypePolygon = 6;
	public static final int mzGeometryTypeMultiPolygon = 7;
	public static final int mzGeometryTypeEnvelope = 8;

	protected long m_ptr = 0;

	protected boolean m_disposed = false;

	protected boolean m_bDispose = true;

	public mzGeometry(long ptr, boolean bDispose)
	{
		m_ptr = ptr;
		m_bDispose = bDispose;
	}

	// Wraps a handle in the class of its geometry type.
	public static mzGeometry CreateGeometry(long ptr, boolean bDispose)
	{
		switch (getGeometryType(ptr))
		{
			case mzGeometryTypePoint:
				return new mzPoint(ptr, bDispose);
			case mzGeometryTypeMultiPoint:
				return new mzMultiPoint(ptr, bDispose);
			case mzGeometryTypePath:
				return new mzPath(ptr, bDispose);
			case mzGeometryTypeRing:
				return new mzRing(ptr, bDispose);
			case mzGeometryTypeMultiLineString:
				return new mzMultiLineString(ptr, bDispose);
			case mzGeometryTypePolygon:
				return new mzPolygon(ptr, bDispose);
			case mzGeometryTypeMultiPolygon:
				return new mzMultiPolygon(ptr, bDispose);
			case mzGeometryTypeEnvelope:
				return new mzEnvelope(ptr, bDispose);
			default:
				return new mzGeometry(ptr, bDispose);
		}
	}

	// Type of the geometry behind a handle; 0 for no geometry.
	public static int getGeometryType(long ptr)
	{
		return ptr == 0 ? mzGeometryTypeUnknown : mzGeometry_GetGeometryType(ptr);
	}

	public final long GetHandle()
	{
		return m_ptr;
	}

	// Native resources are released by dispose(), not here.
	@Override
	protected void finalize()
	{
	}

	public void dispose()
	{
		dispose(true);
	}

	protected void dispose(boolean disposing)
	{
		if (!m_disposed)
		{
			if (m_bDispose)
			{
				mzGeometry_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}

	public void SetDispose(boolean bDispose)
	{
		m_bDispose = bDispose;
	}

	public final int getGeometryType()
	{
		return mzGeometry_GetGeometryType(m_ptr);
	}

	public final int getSrid()
	{
		return mzGeometry_GetSrid(m_ptr);
	}

	public final void setSrid(int srid)
	{
		mzGeometry_SetSrid(m_ptr, srid);
	}

	public final double getTolerance()
	{
		return mzGeometry_GetTolerance(m_ptr);
	}

	// Bounds of the geometry, owned by the caller.
	public final mzEnvelope GetEnvelope()
	{
		long ptr = mzGeometry_GetEnvelope(m_ptr);
		return (0 == ptr) ? null : new mzEnvelope(ptr, true);
	}

	// Recomputes the bounds after the points changed.
	public final void ReCalBound()
	{
		mzGeometry_ReCalBound(m_ptr);
	}

	public final boolean IsSimple()
	{
		return mzGeometry_IsSimple(m_ptr) == 1;
	}

	// A deep copy of the same class, owned by the caller.
	@Override
	public mzGeometry clone()
	{
		long ptr = mzGeometry_Clone(m_ptr);
		return (0 == ptr) ? null : CreateGeometry(ptr, true);
	}

	private static native void mzGeometry_Destroy(long ptr);
	private static native int mzGeometry_GetGeometryType(long ptr);
	private static native int mzGeometry_GetSrid(long ptr);
	private static native void mzGeometry_SetSrid(long ptr, int srid);
	private static native double mzGeometry_GetTolerance(long ptr);
	private static native long mzGeometry_GetEnvelope(long ptr);
	private static native int mzGeometry_IsSimple(long ptr);
	private static native long mzGeometry_Clone(long ptr);
	private static native void mzGeometry_ReCalBound(long ptr);
}
