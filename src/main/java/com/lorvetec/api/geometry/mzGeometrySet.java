package com.lorvetec.api.geometry;

// An ordered set of geometries, the input and output of the set operations of mzSpatialAnylize.
public class mzGeometrySet
{
	protected long m_ptr = 0;

	protected boolean m_disposed = false;

	protected boolean m_bDispose = true;

	public mzGeometrySet(long ptr, boolean bDispose)
	{
		m_ptr = ptr;
		m_bDispose = bDispose;
	}

	// A new empty set; with bDispose true the set owns the geometries added to it.
	public mzGeometrySet(boolean bDispose)
	{
		m_ptr = mzGeometrySet_Create();
		m_bDispose = bDispose;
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
				mzGeometrySet_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}

	public final boolean AddGeometry(mzGeometry pGeo)
	{
		if (null != pGeo)
		{
			return mzGeometrySet_AddGeometry(m_ptr, pGeo.GetHandle()) == 1;
		}
		return false;
	}

	public final int GetGeometryCount()
	{
		return mzGeometrySet_GetGeometryCount(m_ptr);
	}

	// The geometry at the index, still held by the set.
	public final mzGeometry GetGeometry(int nIndex)
	{
		long ptr = mzGeometrySet_GetGeometry(m_ptr, nIndex);
		return (0 == ptr) ? null : mzGeometry.CreateGeometry(ptr, false);
	}

	private static native long mzGeometrySet_Create();
	private static native void mzGeometrySet_Destroy(long ptr);
	private static native int mzGeometrySet_AddGeometry(long ptr, long geo);
	private static native int mzGeometrySet_GetGeometryCount(long ptr);
	private static native long mzGeometrySet_GetGeometry(long ptr, int nIndex);
}
