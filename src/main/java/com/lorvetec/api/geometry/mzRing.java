package com.lorvetec.api.geometry;

//Ring对象，用于创建mzpolygon时子环

public class mzRing extends mzPath {
	/**
	 * <p>
	 * Definition
	 * </p>
	 * 
	 * Instantiates Ring.
	 *
	 * long - pointer.
	 */

	public mzRing(long ptr, boolean bDispose) {
		// Fields are set again after super, whatever the mzPath constructor did with them.
		super(ptr, bDispose);
		m_ptr = ptr;
		m_bDispose = bDispose;
	}

	/**
	 * <p>
	 * Definition
	 * </p>
	 * Initializes the ring.
	 */
	public mzRing() {
		// mzPath gets no handle, so mzPath_Create is never called. The ring is created next and
		// owned here.
		super(0, false);

		m_ptr = mzRing_Create();
		m_bDispose = true;
	}

	// Initializes the ring with the given segment type.
	public mzRing(int type) {
		super(0, false);

		m_ptr = mzRing_CreateI(type);
		m_bDispose = true;
	}

	/**
	 * Overrides route point and segment edits to the mzRing natives. Being final, they cannot be
	 * changed further down. Methods not overridden, such as Reverse, GetPoint and ToRing, use the
	 * mzPath natives on the ring handle.
	 */
	@Override
	public final boolean AddNewSegment(int Type) {
		return mzRing_AddNewSegment(m_ptr, Type) == 1;
	}

	/**
	 * Add a point.
	 */
	@Override
	public final boolean AddPoint(mzPoint point) {
		if (null != point) {
			return mzRing_AddPoint(m_ptr, point.GetHandle()) == 1;
		}
		return false;
	}

	/**
	 * Add a point.
	 * 
	 * @param x
	 * @param y
	 */

	@Override
	public final boolean AddPoint(double x, double y) {
		return mzRing_AddPoint_ByXY(m_ptr, x, y) == 1;
	}

	/**
	 * Inserts a new point.
	 * 
	 * @param index
	 * @param point
	 */

	@Override
	public final boolean InsertPoint(int index, mzPoint point) {
		if (null != point) {
			return mzRing_InsertPoint(m_ptr, index, point.GetHandle()) == 1;
		}

		return false;
	}

	/**
	 * Modifies the point.
	 * 
	 * @param index
	 * @param point
	 */

	@Override
	public final boolean UpdatePoint(int index, mzPoint point) {
		if (null != point) {
			return mzRing_UpdatePoint(m_ptr, index, point.GetHandle()) == 1;
		}
		return false;
	}

	/**
	 * Removes a point.
	 * 
	 * @param index
	 */

	@Override
	public final boolean RemovePoint(int index) {
		return mzRing_RemovePoint(m_ptr, index) == 1;

	}

	public final boolean getIsClockwise() {
		// Only a native result of 1 means clockwise.
		return mzRing_IsClockwise(m_ptr) == 1;

	}

	public final double getArea() {
		return mzRing_GetArea(m_ptr);
	}

	@Override
	public final boolean getIsAvailable() {
		return mzRing_IsAvailable(m_ptr) == 1;
	}

	private static native int mzRing_AddNewSegment(long ptr, int Type);

	private static native int mzRing_AddPoint(long ptr, long point);

	private static native int mzRing_AddPoint_ByXY(long ptr, double x, double y);

	private static native long mzRing_Create();
	private static native long mzRing_CreateI(int type);

	private static native double mzRing_GetArea(long ptr);

	private static native int mzRing_InsertPoint(long ptr, int index, long point);

	private static native int mzRing_IsAvailable(long ptr);

	private static native int mzRing_IsClockwise(long ptr);

	private static native int mzRing_RemovePoint(long ptr, int index);

	private static native int mzRing_UpdatePoint(long ptr, int index, long point);

}
