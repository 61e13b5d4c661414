/*
 * A rectangle geometry whose four bounds live in a native object. Each getter fetches all four as
 * {left, top, right, bottom} and returns one of them. Each setter reads all four, replaces one,
 * and writes all four back. The (ptr, bDispose) constructor wraps an existing handle, as
 * CreateGeometry and GetEnvelope do; the other two create a new native envelope that this object
 * owns.
 */
package com.lorvetec.api.geometry;

// A rectangle: the bounds of a geometry, and a geometry itself for clips and predicates.
public class mzEnvelope extends mzGeometry
{
	public mzEnvelope(long ptr, boolean bDispose)
	{
		super(ptr, bDispose);
	}

	public mzEnvelope()
	{
		// super must come first, so the handle is created after it and ownership is switched on
		// afterwards.
		super(0, false);
		m_ptr = mzEnvelope_Create();
		m_bDispose = true;
	}

	// Corners in the order left, top, right, bottom.
	public mzEnvelope(double xMin, double yMax, double xMax, double yMin)
	{
		super(0, false);
		m_ptr = mzEnvelope_Create();
		m_bDispose = true;
		// The arguments run xMin, yMax, xMax, yMin, matching the native left, top, right, bottom.
		// For example, (0, 10, 20, 0) gives a box 20 wide and 10 tall.
		mzEnvelope_SetBounds(m_ptr, xMin, yMax, xMax, yMin);
	}

	public final double getXMin()
	{
		return mzEnvelope_GetBounds(m_ptr)[0];
	}

	public final double getYMax()
	{
		return mzEnvelope_GetBounds(m_ptr)[1];
	}

	public final double getXMax()
	{
		return mzEnvelope_GetBounds(m_ptr)[2];
	}

	public final double getYMin()
	{
		return mzEnvelope_GetBounds(m_ptr)[3];
	}

	public final void setXMin(double value)
	{
		// Each setter costs one native read plus one native write of all four bounds.
		double[] b = mzEnvelope_GetBounds(m_ptr);
		mzEnvelope_SetBounds(m_ptr, value, b[1], b[2], b[3]);
	}

	public final void setYMax(double value)
	{
		double[] b = mzEnvelope_GetBounds(m_ptr);
		mzEnvelope_SetBounds(m_ptr, b[0], value, b[2], b[3]);
	}

	public final void setXMax(double value)
	{
		double[] b = mzEnvelope_GetBounds(m_ptr);
		mzEnvelope_SetBounds(m_ptr, b[0], b[1], value, b[3]);
	}

	public final void setYMin(double value)
	{
		double[] b = mzEnvelope_GetBounds(m_ptr);
		mzEnvelope_SetBounds(m_ptr, b[0], b[1], b[2], value);
	}

	private static native long mzEnvelope_Create();
	// {left, top, right, bottom}
	private static native double[] mzEnvelope_GetBounds(long ptr);
	private static native void mzEnvelope_SetBounds(long ptr, double left, double top, double right, double bottom);
}
