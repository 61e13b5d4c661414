/*
 * Wraps a native multi-line-string object, held as the handle in m_ptr, and forwards path
 * insertion, removal, lookup, counting and length queries to static native functions. The
 * no-argument constructor creates a new native object and owns it. The handle constructor adopts
 * an existing handle with the caller's ownership flag. GetPath wraps each returned handle with
 * bDispose false, so those mzPath objects are marked as not owning it.
 */
package com.lorvetec.api.geometry;

public class mzMultiLineString extends mzGeometry {
	// Instantiate.
	public mzMultiLineString(long ptr, boolean bDispose)
	{
		super(ptr, bDispose);
	}

	// Instantiates MultiLineString.
	public mzMultiLineString()
	{
		// The superclass gets an empty, non-owned handle; the native object is created next and
		// ownership is then claimed.
		super(0, false);
		m_ptr = mzMultiLineString_Create();
		m_bDispose = true;
	}

	// Add a path.
	public final boolean AddPath(mzPath pPath)
	{
		// A null path returns false without calling native code; otherwise only native status 1
		// counts as success.
		if (null != pPath)
		{
			return mzMultiLineString_AddPath(m_ptr, pPath.GetHandle()) == 1;
		}
		return false;
	}

	// Remove a path.
	public final boolean RemovePath(int nPathIndex)
	{
		return mzMultiLineString_RemovePath(m_ptr, nPathIndex) == 1;
	}

	// Gets the first Path.
	public final mzPath GetPath()
	{
		long ptr = mzMultiLineString_GetPath(m_ptr, 0);
		return (0 == ptr) ? null : new mzPath(ptr, false);
	}

	// Gets the path at the given index.
	public final mzPath GetPath(int nIndex)
	{
		long ptr = mzMultiLineString_GetPath(m_ptr, nIndex);
		return (0 == ptr) ? null : new mzPath(ptr, false);
	}

	// Gets the number of paths.
	public final int getPathCount()
	{
		return mzMultiLineString_GetPathCount(m_ptr);
	}

	// Gets length.
	public final double getLength()
	{
		return mzMultiLineString_GetLength(m_ptr);
	}

	// Gets projected length based on the zone.
	public final double getLengthEx(int zone)
	{
		return mzMultiLineString_GetLengthEx(m_ptr, zone);
	}

	private static native long mzMultiLineString_Create();
	private static native int mzMultiLineString_AddPath(long ptr, long pPath);
	private static native int mzMultiLineString_RemovePath(long ptr, int nPathIndex);
	private static native long mzMultiLineString_GetPath(long ptr, int nIndex);
	private static native int mzMultiLineString_GetPathCount(long ptr);
	private static native double mzMultiLineString_GetLength(long ptr);
	private static native double mzMultiLineString_GetLengthEx(long ptr, int zone);
}
