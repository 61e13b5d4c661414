package com.lorvetec.api.geometry;

// The hits of one hit test.
public class mzHitInfos
{
	protected long m_ptr = 0;

	protected boolean m_disposed = false;

	protected boolean m_bDispose = true;

	public mzHitInfos()
	{
		m_ptr = mzHitInfos_Create();
		m_bDispose = true;
	}

	public mzHitInfos(long ptr, boolean bDispose)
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
				mzHitInfos_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}

	public final int GetHitInfoCount()
	{
		return mzHitInfos_GetHitInfoCount(m_ptr);
	}

	// The hit at the index, still held by this object.
	public final mzHitInfo GetHitInfo(int nIndex)
	{
		long ptr = mzHitInfos_GetHitInfo(m_ptr, nIndex);
		return (0 == ptr) ? null : new mzHitInfo(ptr, false);
	}

	// Number of parts that were hit.
	public final int GetHitedCount()
	{
		return mzHitInfos_GetHitedCount(m_ptr);
	}

	private static native long mzHitInfos_Create();
	private static native void mzHitInfos_Destroy(long ptr);
	private static native int mzHitInfos_GetHitInfoCount(long ptr);
	private static native long mzHitInfos_GetHitInfo(long ptr, int nIndex);
	private static native int mzHitInfos_GetHitedCount(long ptr);
}
