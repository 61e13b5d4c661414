package com.lorvetec.api.geometry;

public class mzLabelPosition {
	/**
	 * Scan mode codes for SetScanMethod. scanModeBoth (3) equals scanModeHorizontal |
	 * scanModeVertical (1 | 2).
	 */
	public static final short scanModeHorizontal = 1;


	public static final short scanModeVertical = 2;


	public static final short scanModeBoth = 3;

	public static final short scanModeNone = 0;

	protected long m_ptr = 0;

	protected boolean m_disposed = false;

	protected boolean m_bDispose = true;

	// Instantiates a label position.
	public mzLabelPosition()
	{
		m_ptr = mzLabelPosition_Create();
		m_bDispose = true;
	}

	/**
	 * Wraps an existing handle. With bDispose false, dispose() skips the native destroy and leaves
	 * m_ptr as is.
	 */
	public mzLabelPosition(long ptr, boolean bDispose)
	{
		m_ptr = ptr;
		m_bDispose = bDispose;
	}

	//Gets the handle of the native object.
	public final long GetHandle()
	{
		return m_ptr;
	}

	// Native resources are released by dispose(), not here.
	@Override
	protected void finalize()
	{
	}

	// Release object resources.
	public void dispose()
	{
		dispose(true);
	}

	protected void dispose(boolean disposing)
	{
		// A second call does nothing.
		if (!m_disposed)
		{
			if (m_bDispose)
			{
				mzLabelPosition_Destroy(m_ptr);
				m_ptr = 0;
			}

			m_disposed = true;
		}
	}

	// Set labeling method scan mode.
	public void SetScanMethod(short scanMode, double dRange, double dSpacing)
	{
		mzLabelPosition_SetScanMethod(m_ptr, scanMode, dRange, dSpacing);
	}

	// Gets the label point from the Scan method.
	public mzPoint GetLabelPoint(mzGeometry pGeo)
	{
		mzPoint point = null;

		if (pGeo != null)
		{
			long lPointHandle = mzLabelPosition_GetLabelPoint(m_ptr, pGeo.GetHandle());

			// Zero means no point was found. A non-zero handle is owned by the returned point.
			if (lPointHandle != 0)
				point = new mzPoint(lPointHandle, true);
		}

		return point;
	}

	private native long mzLabelPosition_Create();
	private native void mzLabelPosition_Destroy(long ptr);
	private native void mzLabelPosition_SetScanMethod(long ptr, short scanMode, double dRange, double dSpacing);
	private native long mzLabelPosition_GetLabelPoint(long ptr,long geo);
}
