/*
 * Exposes spatial analysis as static methods that pass the native handles of mzGeometry,
 * mzGeometrySet and mzBufferParameters objects to private native functions and translate what
 * comes back. Each public method first rejects a null input and returns its sentinel: -1 for
 * Distance, null for object and string results, false for predicates, and an immediate return for
 * the void transforms. Methods that produce geometry receive a long handle, treat zero as no
 * result, and wrap a nonzero handle in a new mzGeometry, mzGeometrySet or mzHitInfos. The
 * transforms return nothing, so any effect they have is on the native object behind the handle
 * passed in. The class keeps no state between calls.
 */
package com.lorvetec.api.geometry;

public class  mzSpatialAnylize
{
	/**
	 * 计算当前要素与他要素间距离的第一种方式
     * 计算当前要素与他要素间距离的第二种方式
     * 计算当前要素与他要素间距离的第三种方式
	 */
	public static final  int mzDistanceNearest = 1;
	/**
	 * The distance mode codes are passed to native code unchanged, and Distance does not check
	 * that distancetype is one of 1, 2 or 3.
	 */
	public static final  int mzDistanceFarest = 2;
	public static final  int mzDistanceAverage = 3;

	/**
	 * HitTest的第一种方式，简单HitTest
     * HitTest的第二种方式，顶点HitTest
     * HitTest的第三种方式，边界HitTest
	 */
	public static final  int mzHitTestSimple = 1;
	public static final  int mzHitTestVertex = 2;
	/**
	 * Boundary is 4 rather than 3, so each of the three hit test codes is a distinct single bit;
	 * HitTest forwards its type to native code without checking it against these.
	 */
	public static final  int mzHitTestBoundary = 4;

	/**
	 * 计算几何要素与其他要素的距离，相交要素的距离为0
     * 
     * @param geo0
     *            [in]要计算与其他要素的距离的几何要素
     * @param geo1
     *            [in]要计算与其他要素的距离的几何要素
     * @param distancetype
     *            [in]计算距离的方式
     *            1――自身要素与与他要素的最近距离；2――自身要素与与他要素的最远距离；3―自身要素与与他要素的平均距离
     * @return- 两个几何体之间的距离，任一几何体为空时返回-1
	 */
	public static double Distance(mzGeometry geo0, mzGeometry geo1, int distancetype)
	{
		// -1 is set here but is returned only on the null branch below, because the non-null path
		// returns the native value directly.
		double dRet=-1;

		if(geo0 == null || geo1 == null)
		{
			return dRet;
		}

		// distancetype is not checked here, so a value outside the three mode constants is left to
		// the native side.
		return mzSpatialAnylize_Distance(geo0.GetHandle(),geo1.GetHandle(),distancetype);
	}

	/**
	 * 缓冲区分析
	 * 
	 * @param geo
	 *            [in] 要进行缓冲区分析的几何对象
     * @param param
     *            [in] 进行缓冲区分析的参数设置
     * @param dWidth
     *            [in] 要建立缓冲区范围的宽度
     * @return 几何对象: 缓冲的结果
	 */
	public static mzGeometry Buffer(mzGeometry geo, mzBufferParameters param, double dWidth)
	{
		mzGeometry pGeoRet=null;

		if(geo == null || param == null)
		{
			return pGeoRet;
		}

		// The native call returns a geometry handle, or zero when there is no result.
		long l=mzSpatialAnylize_Buffer(geo.GetHandle(),param.GetHandle(),dWidth);
		// A zero handle is not wrapped; the caller gets null, the same value as for a null
		// argument, so null alone does not show which case happened.
		if(l==0)
			return pGeoRet;
		else
			return mzGeometry.CreateGeometry(l,true);
	}

	/**
	 * 裁切与其他几何要素相交的部分
	 * 
	 * @param geo
	 *            [in] 要进行裁切的几何对象
     * @param envelope
     *            [in] 进行裁切边框范围
     * @param tolerance
     *            [in] 裁切的容差
     * @return 几何对象: 裁剪求交的结果
	 */
	public static mzGeometry Clip(mzGeometry geo, mzGeometry envelope, double tolerance)
	{
		mzGeometry pRetGeo=null;
		if(geo == null || envelope == null)
		{
			return pRetGeo;
		}

		// The clipping bound is an mzGeometry rather than a rectangle type, and its handle is
		// passed the same way as the input geometry's handle.
		long l=mzSpatialAnylize_Clip(geo.GetHandle(),envelope.GetHandle(),tolerance);
		if(l==0)
			return pRetGeo;

		pRetGeo=mzGeometry.CreateGeometry(l,true);
		return pRetGeo;
	}

	/**
	 * 要素裁切
	 * 
	 * @param geo
	 *            [in] 要进行裁切的几何对象
     * @param cutter
     *            [in] 用以对几何要素进行裁切的几何元素
     * @param tolerance
     *            [in] 裁切的容差
     * @return mzGeometrySet : 返回结果中包含所有裁切出来的点或线对象
	 */
	public static mzGeometrySet Cut(mzGeometry geo, mzGeometry cutter, double tolerance)
	{
		mzGeometrySet pRetGeoSet=null;
		if(geo == null || cutter == null)
		{
			return pRetGeoSet;
		}

		// A nonzero result is wrapped as a set, since cutting can yield several pieces; zero still
		// maps to null rather than to an empty set.
		long l=mzSpatialAnylize_Cut(geo.GetHandle(),cutter.GetHandle(),tolerance);
		if(l==0)
			return pRetGeoSet;

		pRetGeoSet = new mzGeometrySet(l, true);
		return pRetGeoSet;
	}

	/**
	 * 几何要素求交
	 * 
	 * @param geo0
	 *            [in] 要进行求交的几何对象
     * @param geo1
     *            [in] 用来参与求交操作的几何要素
     * @param tolerance
     *            [in] 求交的容差
     * @return mzGeometrySet : 求交结果的集合，其中在相交为点的记录放到点集合中，相交为线的记录放到线集合中，相交为面的记录放到面集合中
	 */
	public static mzGeometrySet Intersect(mzGeometry geo0, mzGeometry geo1, double tolerance)
	{
		mzGeometrySet pRetGeoSet= null;
		if(geo0 == null || geo1 == null)
		{
			return pRetGeoSet;
		}

		// Intersect returns an mzGeometrySet, unlike Union and Difference, which return a single
		// mzGeometry; all three map a zero handle to null.
		long l=mzSpatialAnylize_Intersect(geo0.GetHandle(),geo1.GetHandle(),tolerance);
		if(l==0)
			return pRetGeoSet;

		pRetGeoSet = new mzGeometrySet(l, true);
		return pRetGeoSet;
	}

	/**
	 * 几何要素合并
	 * 
	 * @param geo0
	 *            [in] 要进行图形合并的几何要素1
     * @param geo1
     *            [in] 要进行图形合并的几何要素2
     * @param tolerance
     *            [in] 合并的容差
     * @return mzGeometry : 合并结果的几何要素
	 */
	public static mzGeometry Union(mzGeometry geo0, mzGeometry geo1, double tolerance)
	{
		mzGeometry pRetGeo = null;
		if(geo0 == null || geo1 == null)
		{
			return pRetGeo;
		}

		long l=mzSpatialAnylize_Union(geo0.GetHandle(),geo1.GetHandle(),tolerance);
		if(l==0)
			return pRetGeo;
		
		pRetGeo = mzGeometry.CreateGeometry(l, true);
		return pRetGeo;
	}

	/**
	 * 几何要素差分
	 * 
	 * @param geo0
	 *            [in] 要进行差分操作的几何要素1
     * @param geo1
     *            [in] 要进行差分操作的几何要素2
     * @param tolerance
     *            [in] 图形差分的容差
     * @return mzGeometry : 图形差分的结果几何要素
	 */
	public static mzGeometry Difference(mzGeometry geo0, mzGeometry geo1, double tolerance)
	{
		mzGeometry pRetGeo= null;
		if(geo0 == null || geo1 == null)
		{
			return pRetGeo;
		}
		// Both handles are forwarded in argument order with geo0 first, so swapping the arguments
		// changes what native code receives.
		long l=mzSpatialAnylize_Difference(geo0.GetHandle(),geo1.GetHandle(),tolerance);
		if(l==0)
			return pRetGeo;

		pRetGeo = mzGeometry.CreateGeometry(l, true);
		return pRetGeo;
	}

	/**
	 * 多边形拓扑求交，即进行求交的多边形中间如果有节点就会将其本身切成几个部分
	 * 
	 * @param geoSet
	 *            [in]进行多边形拓扑求交的要素集合，其中的要素应该为面的要素
     * @param dTolerance
     *            [in]进行多边形拓扑求交的容差
     * @return mzGeometry : 拓扑求交的结果几何要素
	 */
	public static mzGeometry PolygonTopoIntersect(mzGeometrySet geoSet, double dTolerance)
	{
		mzGeometry pRetGeo = null;

		if(geoSet == null)
		{
			return pRetGeo;
		}

		// Only the set reference is checked for null; the set's members are not inspected here, so
		// members that are not polygons reach native code.
		long l=mzSpatialAnylize_PolygonTopoIntersect(geoSet.GetHandle(),dTolerance);

		// The test is the reverse of the one in Clip and Union, but the outcome is the same: a
		// zero handle leaves pRetGeo null.
		if(l!=0)
		{
			pRetGeo = mzGeometry.CreateGeometry(l, true);
		}

		return pRetGeo;
	}

	/**
	 * 多边形拓扑求并， 即进行求并的多边形中间如果有节点就会将其本身切成几个部分
	 * 
	 * @param geoSet
	 *            [in]进行多边形拓扑求并的要素集合，其中的要素应该为面的要素
     * @param dTolerance
     *            [in]进行多边形拓扑求并的容差
     * @return mzGeometry : 拓扑求并的结果几何要素
	 */
	public static mzGeometry PolygonTopoUnion(mzGeometrySet geoSet, double dTolerance)
	{
		mzGeometry pRetGeo = null;

		if(geoSet == null)
		{
			return pRetGeo;
		}

		long l=mzSpatialAnylize_PolygonTopoUnion(geoSet.GetHandle(),dTolerance);

		if(l!=0)
		{
			pRetGeo = mzGeometry.CreateGeometry(l, true);
		}

		return pRetGeo;
	}

	/**
	 * 多边形拓扑求差分，即进行求差分的多边形中间如果有节点就会将其本身切成几个部分
	 * 
	 * @param geoSet0
	 *            [in]进行多边形拓扑求差分的多边形要素对象1，点或线在进行求差分时不起作用
     * @param geoSet1
     *            [in]进行多边形拓扑求差分的多边形要素对象2，点或线在进行求差分时不起作用
     * @param dTolerance
     *            [in]进行多边形拓扑求差分的容差
     * @return mzGeometry : 图形差分的结果几何要素
	 */
	public static mzGeometry PolygonTopoDifference(mzGeometrySet geoSet0, mzGeometrySet geoSet1, double dTolerance)
	{
		mzGeometry pRetGeo = null;

		if(geoSet0 == null || geoSet1 == null)
		{
			return pRetGeo;
		}

		// Both sets must be non-null, and the result is a single geometry, not a set.
		long l=mzSpatialAnylize_PolygonTopoDifference(geoSet0.GetHandle(),geoSet1.GetHandle(),dTolerance);
		if(l==0)
			return pRetGeo;
		
		pRetGeo = mzGeometry.CreateGeometry(l, true);
		return pRetGeo;
	}


	/**
	 * Equality and each predicate below follow one pattern. A null argument gives false without a
	 * native call. Only a native return of exactly 1 gives true, so 0 and any other code both read
	 * as false.
	 */
	public static boolean IsEquals(mzGeometry geo0,mzGeometry geo1,double tolerance)
	{
		if(geo0 == null || geo1 == null)
			return false;
		
		int i=mzSpatialAnylize_IsEquals(geo0.GetHandle(),geo1.GetHandle(),tolerance);
		return i==1;
	}
	public static boolean IsIntersect(mzGeometry geo0,mzGeometry geo1,double tolerance)
	{
		if(geo0 == null || geo1 == null)
			return false;
		
		int i=mzSpatialAnylize_IsIntersect(geo0.GetHandle(),geo1.GetHandle(),tolerance);
		return i==1;
	}
	public static boolean IsContains(mzGeometry geo0,mzGeometry geo1,double tolerance)
	{
		if(geo0 == null || geo1 == null)
			return false;
		
		int i=mzSpatialAnylize_IsContains(geo0.GetHandle(),geo1.GetHandle(),tolerance);
		return i==1;
	}
	/**
	 * For disjointness, false can also mean a null argument, so a false result does not by itself
	 * show that the geometries meet.
	 */
	public static boolean IsDisjoint(mzGeometry geo0,mzGeometry geo1,double tolerance)
	{
		if(geo0 == null || geo1 == null)
			return false;
		
		int i=mzSpatialAnylize_IsDisjoint(geo0.GetHandle(),geo1.GetHandle(),tolerance);
		return i==1;
	}
	public static boolean IsTouches(mzGeometry geo0,mzGeometry geo1,double tolerance)
	{
		if(geo0 == null || geo1 == null)
			return false;
		
		int i=mzSpatialAnylize_IsTouches(geo0.GetHandle(),geo1.GetHandle(),tolerance);
		return i==1;
	}
	
	public static boolean IsCrosses(mzGeometry geo0,mzGeometry geo1,double tolerance)
	{
		if(geo0 == null || geo1 == null)
			return false;
		
		int i=mzSpatialAnylize_IsCrosses(geo0.GetHandle(),geo1.GetHandle(),tolerance);
		return i==1;
	}
	/**
	 * Within receives geo0 then geo1, the same order IsContains uses; the wrapper does not swap
	 * them.
	 */
	public static boolean IsWithin(mzGeometry geo0,mzGeometry geo1,double tolerance)
	{
		if(geo0 == null || geo1 == null)
			return false;
		
		int i=mzSpatialAnylize_IsWithin(geo0.GetHandle(),geo1.GetHandle(),tolerance);
		return i==1;
	}
	public static boolean IsOverlaps(mzGeometry geo0,mzGeometry geo1,double tolerance)
	{
		if(geo0 == null || geo1 == null)
			return false;
		
		int i=mzSpatialAnylize_IsOverlaps(geo0.GetHandle(),geo1.GetHandle(),tolerance);
		return i==1;
	}
	
	/**
	 * The native string is returned unchanged, or null for a null argument; its format is set by
	 * native code.
	 */
	public static String Relation(mzGeometry geo0,mzGeometry geo1,double tolerance)
	{
		if(geo0 == null || geo1 == null)
			return null;
		
		return mzSpatialAnylize_Relation(geo0.GetHandle(),geo1.GetHandle(),tolerance);
	}
	/**
	 * 几何要素移动
	 * 
	 * @param geo
	 *            [in] 要移动的几何要素
     * @param dDistanceX
     *            [in]要素平移的X距离
     * @param dDistanceY
     *            [in]要素平移的Y距离
		 */
	public static void Move(mzGeometry geo, double dDistanceX, double dDistanceY)
	{
		if(geo == null)
		{
			return ;
		}

		// Move has no return value and checks nothing but geo, so a null geometry is ignored
		// without any signal.
		mzSpatialAnylize_Move(geo.GetHandle(),dDistanceX,dDistanceY);
	}

	/**
	 * 几何要素旋转
	 * 
	 * @param geo
	 *            [in] 要旋转的几何要素
     * @param x
     *            [in] 要素旋转的中心点坐标x
     * @param y
     *            [in] 要素旋转的中心点坐标y
     * @param dAngle
     *            [in] 要素旋转角度
		 */
	public static void Rotate(mzGeometry geo,double x,double y, double dAngle)
	{
		if(geo == null)
		{
			return ;
		}

		// The rotation centre is given as plain x and y values rather than a point geometry, and
		// dAngle is forwarded without conversion.
		mzSpatialAnylize_Rotate(geo.GetHandle(),x,y,dAngle);
	}

	/**
	 * 几何要素缩放
	 * 
	 * @param geo
	 *            [in] 要进行缩放的几何要素
     * @param originx
     *            [in] 要素缩放的基准点x
     * @param originy
     *            [in] 要素缩放的基准点y
     * @param dSx
     *            [in] 要素缩放的X比例（>0）或缩放宽度（<0）
     * @param dSy
     *            [in] 要素缩放的Y比例（>0）或缩放宽度（<0）
     * @param asRadio
     *            [in] 是否只按比例缩放，即不改变要素的坐标数值大小，仅改变其坐标范围大小
     *            （即渲染出来的要素大小）
		 */
	public static void Scale(mzGeometry geo,double originx,double originy, double dSx, double dSy, boolean asRadio)
	{
		if(geo == null)
		{
			return ;
		}

		// Both scale factors and asRadio pass straight through, and the wrapper itself applies no
		// sign rule to dSx or dSy.
		mzSpatialAnylize_Scale(geo.GetHandle(),originx,originy,dSx,dSy,asRadio);
	}

	/**
	 * 几何要素镜像
	 * 
	 * @param geo
	 *            [in] 要进行镜像的几何要素
     * @param x1
     *            [in] 镜像线的点1
     * @param y1
     *            [in] 镜像线的点1
     * @param x2
     *            [in] 镜像线的点2
     * @param y2
     *            [in] 镜像线的点2
		 */
	public static void Mirror(mzGeometry geo, double x1, double y1, double x2, double y2)
	{
		if(geo == null)
		{
			return ;
		}

		// The mirror line is defined by two points, and the wrapper does not check that they
		// differ.
		mzSpatialAnylize_Mirror(geo.GetHandle(),x1,y1,x2,y2);
	}

	/**
	 * 多段线的多边形拼接
	 * 
	 * @param pConcatenateLine
	 *            [in] 用于拼接的线要素
     * @param pGeoSet
     *            [in] 要进行拼接操作的多边形集合
     * @param aryPolygonID
     *            [in/out] 需要进行拼接的要素ID集合
     * @return 结果要素ID
		 */
	public static int[] ConcatenatePolygon(mzGeometry pConcatenateLine, mzGeometrySet pGeoSet, int[] aryPolygonID)
	{
		if(pConcatenateLine == null || pGeoSet == null)
		{
			return null;
		}

		// aryPolygonID is not null-checked. The same array reference reaches native code, which
		// can write into it as its in/out marking allows, and the returned array is whatever
		// native code produces.
		return mzSpatialAnylize_ConcatenatePolygon(pConcatenateLine.GetHandle(),pGeoSet.GetHandle(),aryPolygonID);
	}

	/**
	 * 几何要素简化，失败时返回null
	 */
	public static mzGeometry Simplify(mzGeometry geo)
	{
		mzGeometry pRet=null;

		if(geo == null)
		{
			return pRet;
		}
		// Only a nonzero handle is wrapped; a zero handle yields null, which the doc names as the
		// failure result.
		long l=mzSpatialAnylize_Simplify(geo.GetHandle());
		if(l==0)
		{
			return pRet;
		}

		pRet=mzGeometry.CreateGeometry(l,true);
		return pRet;
	}

	/**
	 * 对几何要素进行点击测试，type取mzHitTestSimple、mzHitTestVertex或mzHitTestBoundary
	 */
	public static mzHitInfos HitTest(mzGeometry geo, mzGeometry pt, double tolerance, int type)
	{
		mzHitInfos pRetInfos=null;

		if(geo == null || pt == null)
		{
			return pRetInfos;
		}

		// type is forwarded unchecked, so any int reaches native code, not only the three hit test
		// constants.
		long l=mzSpatialAnylize_HitTest(geo.GetHandle(),pt.GetHandle(),tolerance,type);
		if(l==0)
		{
			return pRetInfos;
		}
		pRetInfos = new mzHitInfos(l, true);
		
		return pRetInfos;
	}

	/**
	 * The natives take raw long handles rather than wrapper objects. They are private, so each
	 * call comes through a public method that has already rejected null wrapper arguments.
	 */
	private static native double mzSpatialAnylize_Distance(long geo0, long geo1, int distancetype);
		
	//bufferparam	
	private static native long mzSpatialAnylize_Buffer(long geo, long param, double dWidth);
	//mbr
	private static native long mzSpatialAnylize_Clip(long geo, long envelope, double tolerance);

	//要素裁切
	private static native long mzSpatialAnylize_Cut(long geo, long cutter, double tolerance);

	
	//求交
	private static native long mzSpatialAnylize_Intersect(long geo0, long geo1, double tolerance);
	//合并
	private static native long mzSpatialAnylize_Union(long geo0, long geo1, double tolerance);
	//差分
	private static native long mzSpatialAnylize_Difference(long geo0, long geo1, double tolerance);
	// 多边形，拓扑求交
	private static native long mzSpatialAnylize_PolygonTopoIntersect( long geoSet, double tolerance);
	// 多边形，拓扑求并
	private static native long mzSpatialAnylize_PolygonTopoUnion( long geoSet, double tolerance);
	// 多边形，拓扑差分
	private static native long mzSpatialAnylize_PolygonTopoDifference( long geoSet0, long geoSet1, double tolerance);
	
	private static native int mzSpatialAnylize_IsEquals(long geo0,long geo1,double tolerance);
	private static native int mzSpatialAnylize_IsIntersect(long geo0,long geo1,double tolerance);
	private static native int mzSpatialAnylize_IsContains(long geo0,long geo1,double tolerance);
	private static native int mzSpatialAnylize_IsDisjoint(long geo0,long geo1,double tolerance);
	private static native int mzSpatialAnylize_IsTouches(long geo0,long geo1,double tolerance);
	private static native int mzSpatialAnylize_IsCrosses(long geo0,long geo1,double tolerance);
	private static native int mzSpatialAnylize_IsWithin(long geo0,long geo1,double tolerance);
	private static native int mzSpatialAnylize_IsOverlaps(long geo0,long geo1,double tolerance);
	private static native String mzSpatialAnylize_Relation(long geo0,long geo1,double tolerance);
	
	// 几何要素移动
	private static native void mzSpatialAnylize_Move(long geo, double dDistanceX, double dDistanceY);
	// 几何要素旋转
	private static native void mzSpatialAnylize_Rotate(long geo, double x, double y, double dAngle);
	private static native void mzSpatialAnylize_Scale(long geo, double originx, double originy, double dSx, double dSy,boolean asRadio);
	// 几何要素镜像
	private static native void mzSpatialAnylize_Mirror(long geo, double x1, double y1, double x2, double y2);
	// 多段线的多边形拼接
	private static native int[] mzSpatialAnylize_ConcatenatePolygon(long pConcatenateLine ,long pGeoSet, int[] aryPolygonID);

    private native static long mzSpatialAnylize_Simplify(long geo);
	
	private native static long mzSpatialAnylize_HitTest(long geo, long pt, double tolerance, int type);
}
