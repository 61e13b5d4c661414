package com.lorvetec.api.geometry;

public class mzMultiPolygon extends mzGeometry
{

	//
	//Instantiate
	//
	public mzMultiPolygon(long ptr, boolean bDispose)
	{
		super(ptr, bDispose);
	}

	public mzMultiPolygon()
	{
		// The superclass gets no handle. The native object is created next and owned by this
		// wrapper.
		super(0, false);
		m_ptr = mzMultiPolygon_Create();
		m_bDispose = true;
	}

	//***Basic operation***//

	// 
	// Definition
	// Adds a ring.
	// 
	// 
	// ring - mzRing object.
	// 
	// 
	public final boolean AddRing(mzRing ring)
	{
		if (null != ring)
		{
			// Only a native result of 1 counts as success. A null ring returns false without
			// calling native code.
			return mzMultiPolygon_AddRing(m_ptr, ring.GetHandle()) == 1;
		}
		return false;
	}

	// 
	// Definition
	// Adds a polygon.
	// 
	// 
	// polygon
	// Polygon object
	// 
	// 
	public final boolean AddPolygon(mzPolygon polygon)
	{
		if (null != polygon)
		{
			return mzMultiPolygon_AddPolygon(m_ptr, polygon.GetHandle()) == 1;
		}
		return false;
	}

	// 
	// Definition
	// Deletes a polygon.
	// 
	// 
	// index
	// Polygon Index.
	// 
	// 
	public final boolean RemovePolygon(int index)
	{
		// Any native result other than 1 returns false.
		return mzMultiPolygon_RemovePolygon(m_ptr, index) == 1;
	}

	// 
	// Definition
	// Gets a polygonal object based on the index.
	// 
	// 
	// index
	// mzPolygon class
	// 
	public final mzPolygon GetPolygon(int index)
	{
		long pPolygon = mzMultiPolygon_GetPolygon(m_ptr, index);
		// A zero handle gives null. The polygon wrapper gets bDispose false, unlike the wrappers
		// the constructors here build.
		return (0 == pPolygon) ? null : new mzPolygon(pPolygon, false);
	}

	//***Statistic***//

	// 
	// Definition
	// Gets the area based on the projected zone.
	// 
	public final double GetAreaEx(int nZone)
	{
		// nZone is passed on unchanged. GetAreaEx and getLengthEx take the projected zone; getArea
		// and getLength take none.
		return mzMultiPolygon_GetAreaEx(m_ptr, nZone);
	}

	// 
	// Definition
	// Gets the number of polygons.
	// 
	public final int getPolygonCount()
	{
		return mzMultiPolygon_GetPolygonCount(m_ptr);
	}

	// 
	// Definition
	// Gets length.
	// 
	public final double getLength()
	{
		return mzMultiPolygon_GetLength(m_ptr);
	}

	// 
	// Definition
	// Gets length.
	// 
	// 
	// 
	// nZone
	// Projected zone.
	// 
	// double    Length.
	public final double getLengthEx(int nZone)
	{
		return mzMultiPolygon_GetLengthEx(m_ptr, nZone);
	}

	//
	//Definition
	//Gets the area.
	//
	public final double getArea()
	{
		return mzMultiPolygon_GetArea(m_ptr);
	}

	private static native long mzMultiPolygon_Create();
	private static native int mzMultiPolygon_AddRing(long ptr, long ring);
	private static native int mzMultiPolygon_AddPolygon(long ptr, long polygon);
	private static native int mzMultiPolygon_RemovePolygon(long ptr, int index);
	private static native long mzMultiPolygon_GetPolygon(long ptr, int index);
	private static native double mzMultiPolygon_GetAreaEx(long ptr, int zone);
	private static native int mzMultiPolygon_GetPolygonCount(long ptr);
	private static native double mzMultiPolygon_GetLength(long ptr);
	private static native double mzMultiPolygon_GetLengthEx(long ptr, int zone);
	private static native double mzMultiPolygon_GetArea(long ptr);


}
