package com.lorvetec.api.geometry;

public class mzPolygon extends mzGeometry {

	/* instantiate */
	public mzPolygon(long ptr, boolean bDispose) {
		super(ptr, bDispose);
	}

	/**
	 * <p>
	 * Definition
	 * </p>
	 * 
	 * 多边形
	 */
	public mzPolygon() {
		// The superclass gets no handle. The native polygon is created next and owned by this
		// wrapper.
		super(0, false);

		m_ptr = mzPolygon_Create();
		m_bDispose = true;
	}

	// ***Basic operation***//

	// Adds a ring.
	public final boolean AddRing(mzPath pRing) {
		// Takes any mzPath, including mzRing. A null ring returns false without native code, and
		// only a native 1 counts as added.
		if (null != pRing) {
			return mzPolygon_AddRing(m_ptr, pRing.GetHandle()) == 1;
		}
		return false;
	}

	// Removes a ring.
	public final boolean RemoveRing(int nIndex) {
		// Any native result other than 1 returns false.
		return mzPolygon_RemoveRing(m_ptr, nIndex) == 1;

	}

	// Gets the outside ring.
	public final mzRing GetExteriorRing() {
		long ptr = mzPolygon_GetExteriorRing(m_ptr);
		// A zero handle gives null. The ring wrapper gets bDispose false, unlike the wrappers the
		// constructors make.
		return (0 == ptr) ? null : new mzRing(ptr, false);
	}

	// Gets the inside ring with the index nIndex.
	public final mzRing GetInnerRing(int nIndex) {
		long ptr = mzPolygon_GetInnerRing(m_ptr, nIndex);
		return (0 == ptr) ? null : new mzRing(ptr, false);
	}

	// ***Statistics***//

	// 
	// Definition
	// Gets area.
	// 
	// 
	// 
	// zone
	// Projected zones.
	// 
	// double.
	public final double GetAreaEx(int zone) {
		// zone is passed through unchanged. getArea and getLength use no zone.
		return mzPolygon_GetAreaEx(m_ptr, zone);
	}

	// 
	// Definition
	// Gets the number of rings.
	// 
	public final int getRingCount() {
		return mzPolygon_GetRingCount(m_ptr);
	}

	// Gets the number of inner rings (all rings except the exterior one).
	public final int getInnerRingCount() {
		// Counts every ring but the exterior one, so 3 rings give 2. With no rings at all this
		// returns -1.
		return mzPolygon_GetRingCount(m_ptr) - 1;
	}

	// Gets length.
	public final double getLength() {
		return mzPolygon_GetLength(m_ptr);
	}

	// Gets area.
	public final double getArea() {
		return mzPolygon_GetArea(m_ptr);
	}

	// Gets length based on the Zone.
	public final double getLengthEx(int zone) {
		return mzPolygon_GetLengthEx(m_ptr, zone);

	}

	// Gets whether the polygon is valid.
	public final boolean getIsAvailable() {
		return mzPolygon_IsAvailable(m_ptr) == 1;

	}

	/**
	 * Adds a Ring to this polygon.
	 * 
	 * @param ring
	 *            the subring to be added
	 */
	private static native int mzPolygon_AddRing(long ptr, long ring);

	/**
	 * 创建多边形对象
	 */
	private static native long mzPolygon_Create();

	/**
	 * 获取多边形面积
	 */
	private static native double mzPolygon_GetArea(long ptr);

	/**
	 * 多环面积
	 * 
	 * @param e
	 *            projected zone
	 */
	private static native double mzPolygon_GetAreaEx(long ptr, int e);

	/**
	 * 返回多边形的外环
	 */

	private static native long mzPolygon_GetExteriorRing(long ptr);

	/**
	 * 从多边形中获取一个内环对象。
	 * 
	 * @param index
	 *            获对象对应的索引
	 * @return 返回ring对象
	 */
	private static native long mzPolygon_GetInnerRing(long ptr, int index);

	/**
	 * 获取长度
	 */
	private static native double mzPolygon_GetLength(long ptr);
	private static native double mzPolygon_GetLengthEx(long ptr, int zone);

	/**
	 * 返回环的个数
	 */
	private static native int mzPolygon_GetRingCount(long ptr);

	/**
	 * Gets whether this polygon is valid.
	 */
	private static native int mzPolygon_IsAvailable(long ptr);

	/**
	 * 从多边形中删除环
	 * 
	 * @param index
	 */
	private static native int mzPolygon_RemoveRing(long ptr, int index);
}
