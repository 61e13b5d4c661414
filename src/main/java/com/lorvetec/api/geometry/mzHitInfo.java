package com.lorvetec.api.geometry;

// One hit of a hit test: where on the geometry the tested point fell.
public class mzHitInfo
{
	protected long m_ptr = 0;

	protected boolean m_disposed = false;

	protected boolean m_bDispose = true;

	public mzHitInfo(long ptr, boolean bDispose)
	{
		m_ptr = ptr;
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
				mzHitInfo_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}

	// Whether the hit is on a vertex rather than on a segment or inside.
	public final boolean IsAtPoint()
	{
		return mzHitInfo_IsAtPoint(m_ptr) == 1;
	}

	// Index of the vertex hit, or of the segment's first vertex.
	public final int GetPointIndex()
	{
		return mzHitInfo_GetPointIndex(m_ptr);
	}

	// Index of the path (or ring) hit.
	public final int GetPathIndex()
	{
		return mzHitInfo_GetPathIndex(m_ptr);
	}

	// Index of the polygon hit in a multipolygon.
	public final int GetPolygonIndex()
	{
		return mzHitInfo_GetPolygonIndex(m_ptr);
	}

	private static native void mzHitInfo_Destroy(long ptr);
	private static native int mzHitInfo_IsAtPoint(long ptr);
	private static native int mzHitInfo_GetPointIndex(long ptr);
	private static native int mzHitInfo_GetPathIndex(long ptr);
	private static native int mzHitInfo_GetPolygonIndex(long ptr);
}
