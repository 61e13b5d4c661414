/*
 * Owns one native buffer-settings object created in the constructor. GetHandle passes it to native
 * calls, and dispose frees it.
 */
package com.lorvetec.api.geometry;

// Settings of a buffer analysis.
public class mzBufferParameters
{
	protected long m_ptr = 0;

	protected boolean m_disposed = false;

	protected boolean m_bDispose = true;

	public mzBufferParameters()
	{
		m_ptr = mzBufferParameters_Create();
		m_bDispose = true;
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
		// Repeat dispose calls do nothing after the first. With m_bDispose false, the handle is
		// never freed here.
		if (!m_disposed)
		{
			if (m_bDispose)
			{
				mzBufferParameters_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}

	private static native long mzBufferParameters_Create();
	private static native void mzBufferParameters_Destroy(long ptr);
}
