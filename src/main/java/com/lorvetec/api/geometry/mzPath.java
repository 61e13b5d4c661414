package com.lorvetec.api.geometry;

//Represents a line. 
public class mzPath extends mzGeometry {
	// 
	// Definition
	// Unknown segment type.
	// 
	public static final int mzSegUnknown = 0;
	/**
	* <!--<strong>定义</strong>该方法主要用于直线段。-->
	* <p>Definition</p>
	* Line segment type.
	*/
	public static final int mzSegLine = 1;

	/**
	 * Wraps an existing handle. bDispose is passed to the superclass unchanged.
	 */
	public mzPath(long ptr, boolean bDispose) {
		super(ptr, bDispose);
	}

	/**
	 * <p>
	 * Definition
	 * </p>
	 * Initializes the path.
	 */
	public mzPath() {
		// The superclass gets no handle. The native path is created next and owned by this
		// wrapper.
		super(0, false);

		m_ptr = mzPath_Create();
		m_bDispose = true;
	}

	// Initializes the path with the given segment type.
	public mzPath(int type) {
		// type takes a segment code such as mzSegLine (1) or mzSegUnknown (0).
		super(0, false);

		m_ptr = mzPath_CreateI(type);
		m_bDispose = true;
	}

	// Converts the path to Ring.
	public mzRing ToRing() {
		// A zero handle gives null. The ring wrapper gets bDispose true, so the caller disposes
		// it.
		long pRing = mzPath_ToRing(m_ptr);
		return (0 == pRing) ? null : new mzRing(pRing, true);
	}

	// ***Segments***//

	/*
	 * 
	 * Definition Add a line segment.
	 * 
	 * 
	 * Type Segment type.
	 * 
	 * 
	 * bool
	 */
	public boolean AddNewSegment(int Type) {
		// Only a native result of 1 counts as success, here and in the other boolean methods.
		return mzPath_AddNewSegment(m_ptr, Type) == 1;
	}

	// ***Points***//

	// Add a point.
	public boolean AddPoint(mzPoint point) {
		// A null point returns false without calling native code. The same holds for InsertPoint
		// and UpdatePoint.
		if (null != point) {
			return mzPath_AddPoint(m_ptr, point.GetHandle()) == 1;
		}
		return false;
	}

	// Add a point.
	public boolean AddPoint(double dX, double dY) {
		// This is not final: mzRing overrides it and the other point editors to call its own
		// natives.
		return mzPath_AddPoint_ByXY(m_ptr, dX, dY) == 1;

	}

	// Inserts a new point.
	public boolean InsertPoint(int index, mzPoint point) {
		if (null != point) {
			return mzPath_InsertPoint(m_ptr, index, point.GetHandle()) == 1;
		}

		return false;
	}

	// Modifies a point.
	public boolean UpdatePoint(int index, mzPoint point) {
		if (null != point) {
			return mzPath_UpdatePoint(m_ptr, index, point.GetHandle()) == 1;
		}
		return false;
	}

	// Deletes a point.
	public boolean RemovePoint(int index) {
		return mzPath_RemovePoint(m_ptr, index) == 1;
	}

	// Reverses a path.
	public void Reverse() {
		mzPath_Reverse(m_ptr);
	}

	// Generalize path.
	public int Simply() {
		// Returns the native int result as is. Its meaning is not checked here.
		return mzPath_Simply(m_ptr);
	}

	// Gets the point based on the Index.
	public mzPoint GetPoint(int index) {
		// Each call allocates a new point owned by the caller. The native result is not read, so a
		// point comes back for any index; compare with getPointCount() first.
		mzPoint pPoint = new mzPoint();
		mzPath_GetPoint(m_ptr, index, pPoint.GetHandle());

		return pPoint;
	}

	// Gets all points.
	public double[] GetPoints() {
		return mzPath_GetPoints(m_ptr);
	}

	// Gets one segment based on the Index.
	public mzGeometry GetSegmentByIndex(int index) {
		long pGeometry = mzPath_GetSegmentByIndex(m_ptr, index);
		// A zero handle gives null. Otherwise CreateGeometry builds the wrapper with bDispose
		// true, so the caller disposes it.
		return 0 == pGeometry ? null : CreateGeometry(pGeometry, true);

	}

	// Gets the index of the segment containing the point at the given index.
	public int GetSegIndexByPtIndex(int index) {
		// Maps a vertex index to the index used by GetSegmentByIndex.
		return mzPath_GetSegIndexByPtIndex(m_ptr, index);
	}

	// Gets the segment where the point is located based on the point Index.
	public mzGeometry GetSegmentByPtIndex(int index) {
		long pGeometry = mzPath_GetSegmentByPtIndex(m_ptr, index);
		return 0 == pGeometry ? null : CreateGeometry(pGeometry, true);
	}

	// ***Statistics***//

	// Gets the number of points.
	public int getPointCount() {
		return mzPath_GetPointCount(m_ptr);
	}

	// Gets length.
	public double getLength() {
		return mzPath_GetLength(m_ptr);
	}

	// Gets projected Length based on the Zone.
	public double getLengthEx(int zone) {
		return mzPath_GetLengthEx(m_ptr, zone);
	}

	// Gets the number of segments.
	public int getSegmentCount() {
		return mzPath_GetSegmentCount(m_ptr);
	}

	// Gets whether the path is closed.
	public boolean getIsClosed() {
		return mzPath_IsClosed(m_ptr) == 1;
	}

	// Gets whether the path is valid.
	public boolean getIsAvailable() {
		// mzRing overrides this with its own native check.
		return mzPath_IsAvailable(m_ptr) == 1;

	}

	// Replaces all points of the path with the given x/y pairs.
	public boolean replaceAllPoints(int pointsCount, double[] xy) {
		// The native result is returned directly as a boolean, not compared with 1 like the other
		// calls.
		return mzPath_ReplaceAllPoints(m_ptr, pointsCount, xy);
	}

	/**
	 * 增加新的一段线段 Creates a new segment at the end of this path. 
	 * @param type new segment's type
	 */
	private static native int mzPath_AddNewSegment(long ptr, int type);

	/**
	 *  Appends the point at the end of this path.
	 * @param point a point
	 */
	private static native int mzPath_AddPoint(long ptr, long point);

	/**
	 * Appends the point at the end of this path.
	 * 
	 * @param X 点x坐标
	 * @param Y
	 *            点Y坐标
	 */
	private static native int mzPath_AddPoint_ByXY(long ptr, double X, double Y);

	private static native long mzPath_Create();

	private static native long mzPath_CreateI(int type);

	/**
	 * Gets the length of this path.
	 * 
	 * @return path's length
	 */
	private static native double mzPath_GetLength(long ptr);

	/**
	 * Gets the length of this path at given zone
	 * 
	 * @param Zone
	 *            the zone number
	 * @return path's length
	 */
	private static native double mzPath_GetLengthEx(long ptr, int Zone);

	/**
	 * Gets the point at the given index on this path.
	 * 
	 * @param index vertex index of point to be retrieved
	 * @param point receives the point at the given index
	 */
	private static native int mzPath_GetPoint(long ptr, int index, long point);

	/**
	 * Gets the count of points on this path.
	 * 
	 * @return number points
	 */
	private static native int mzPath_GetPointCount(long ptr);

	/**
	 * 获取点的数组
	 */
	private static native double[] mzPath_GetPoints(long ptr);

	/**
	 * Gets the index of the segment to which the point at the given index belongs.
	 * 
	 * @param index
	 *            the index of query vertex
	 */
	private static native int mzPath_GetSegIndexByPtIndex(long ptr, int index);

	/**
	 * Gets one segment at the given index.
	 * 
	 * @param index
	 *            the index of segment to be retrieved
	 * @return subgeometry at the given index
	 */
	private static native long mzPath_GetSegmentByIndex(long ptr, int index);

	/**
	 * Gets the segment at the given point index.
	 * 
	 * @param index
	 *            the index of query vertex
	 * @return subgeometry of the segment to which the point at the given index
	 *         belongs
	 */
	private static native long mzPath_GetSegmentByPtIndex(long ptr, int index);

	/**
	 * Gets the number of segments.
	 * 
	 * @return segment count
	 */
	private static native int mzPath_GetSegmentCount(long ptr);

	/**
	 * Inserts a point at the given index on this path.
	 * 
	 * @param index
	 *            insertion position
	 * @param point
	 *            new point to be inserted
	 */
	private static native int mzPath_InsertPoint(long ptr, int index, long point);

	/**
	 * 是否有效 Gets whether this path is valid.
	 */
	private static native int mzPath_IsAvailable(long ptr);

	/**
	 * 是否闭环 Gets whether this path is closed.
	 */
	private static native int mzPath_IsClosed(long ptr);

	/**
	 * 删除点 Removes a point at the specified zero-based vertex index on this
	 * path.
	 * 
	 * @param index
	 *            index of the point to be removed
	 */
	private static native int mzPath_RemovePoint(long ptr, int index);

	/**
	 * Converts this path to a ring.
	 * 
	 * @return a Ring geometry object
	 */
	private static native long mzPath_ToRing(long ptr);

	/**
	 * Generalizes this path.
	 */
	private static native int mzPath_Simply(long ptr);

	/**
	 * 反转 Reverses this path by inverting all points order.
	 */
	private static native void mzPath_Reverse(long ptr);
	/**
	 * 更新点  Replaces the point located at the given index
	 */
	private static native int mzPath_UpdatePoint(long ptr, int index, long point);

	/**
	 * Unlike the other natives here, this one is declared per instance, not static.
	 */
	private native boolean mzPath_ReplaceAllPoints(long ptr, int pointsCount, double[] xy);
}
