package com.lorvetec.api.geometry;

/**
 * <p>Title: mzPoint</p>
 * <p>Description: 点类</p>
 */
public class mzPoint extends mzGeometry
{

	/*
	 * Instantialize
	 */
	public mzPoint(long ptr, boolean bDispose)
	{
		// Fields are set again after super, whatever the superclass constructor did with them.
		super(ptr, bDispose);
		m_ptr = ptr;
		m_bDispose = bDispose;
	}

	/**
	 * 初始化点
	 */
	public mzPoint()
	{
		super(0, false);

		m_ptr = mzPoint_Create();
		m_bDispose = true;
	}

	/**
	 * 坐标初始化
	 * @param x
	 * @param y 
	 */
	public mzPoint(double x, double y)
	{
		super(0, false);

		// The native point starts at (x, y) and is owned by this wrapper.
		m_ptr = mzPoint_CreateI(x, y);
		m_bDispose = true;
	}

	// ***Basic operation***//

	// Gets and sets the x coordinate value.
    public final double getX() {
        // Each get and set goes to the native point. No value is cached on the Java side.
        return mzPoint_GetX(m_ptr);
    }

    public final void setX(double value) {
        mzPoint_SetX(m_ptr, value);

    }
    // Gets and sets the y coordinate value.

    public final double getY() {
        return mzPoint_GetY(m_ptr);
    }

    public final void setY(double value) {
        mzPoint_SetY(m_ptr, value);
    }

    private static native long mzPoint_Create();

    private static native long mzPoint_CreateI(double x, double y);

    private static native double mzPoint_GetX(long ptr);

    private static native void mzPoint_SetX(long ptr, double x);

    private static native double mzPoint_GetY(long ptr);

    private static native void mzPoint_SetY(long ptr, double y);

}
