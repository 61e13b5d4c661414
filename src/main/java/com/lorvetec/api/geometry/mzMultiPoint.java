/*
 * Wraps a native multi-point object held in m_ptr, adding, removing, reading and counting its
 * points through static native functions.
 */
package com.lorvetec.api.geometry;

public class mzMultiPoint extends mzGeometry
{
	public mzMultiPoint(long ptr, boolean bDispose)
	{
		super(ptr, bDispose);
		// Sets the handle and ownership flag again after the superclass constructor.
		m_ptr = ptr;
		m_bDispose = bDispose;
	}

	public mzMultiPoint()
	{
		super(0, false);


		m_ptr = mzMultiPoint_Create();
		m_bDispose = true;
	}

	//***Basic operation***//

	// Adds a point.
	public final boolean AddPoint(mzPoint pPoint)
	{
		if (null != pPoint)
		{
			return mzMultiPoint_AddPoint(m_ptr, pPoint.GetHandle()) == 1;
		}
		return false;
	}

	// Adds a point.
	public final boolean AddPoint(double x, double y)
	{
		return mzMultiPoint_AddPoint_ByXY(m_ptr, x, y) == 1;
	}

	// Removes size points starting at nBeginIndex.
	public final boolean RemovePoints(int nBeginIndex, int size)
	{
		// Removes a run of points; for example, (2, 3) targets indices 2, 3 and 4.
		return mzMultiPoint_RemovePoints(m_ptr, nBeginIndex, size) == 1;
	}

	// Gets the point based on the Index.
	public final mzPoint GetPoint(int nIndex)
	{
		// Creates a new owned point first, and the native call fills it through its handle.
		mzPoint pPoint = new mzPoint();
		mzMultiPoint_GetPoint(m_ptr, nIndex, pPoint.GetHandle());
		return pPoint;
	}

	// Gets the number of points.
	public final int getPointCount()
	{
		return mzMultiPoint_GetPointCount(m_ptr);
	}

	private static native long mzMultiPoint_Create();
	private static native int mzMultiPoint_AddPoint(long ptr, long pPoint);
	private static native int mzMultiPoint_AddPoint_ByXY(long ptr, double x, double y);
	private static native int mzMultiPoint_RemovePoints(long ptr, int nBeginIndex, int size);
	private static native void mzMultiPoint_GetPoint(long ptr, int nIndex, long pPoint);
	private static native int mzMultiPoint_GetPointCount(long ptr);

}
