/*
 * Wraps the mzSpatialAnylize library for the map's IGeometry objects. Each public method unwraps
 * the geometries' internal mzGeometry objects and brings them into one coordinate system. It then
 * calls the matching library routine with a tolerance read from one of the geometries, and wraps
 * results back through GeometryUtils.mzGeometry2IGeometry or into Geo* types. Some methods convert
 * a clone of the first argument, but Cut, Union, Intersect, Difference, IsCrosses, IsWithin,
 * IsOverlaps, the PolygonTopo methods, ConcatenatePolygon and HitTest convert the caller's objects
 * in place. Move, Rotate, Scale and Mirror edit the internal geometry directly with no conversion.
 * No state is kept between calls; the class holds only static constants.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.utils;

import com.lorvetec.api.geometry.mzEnvelope;
import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzGeometrySet;
import com.lorvetec.api.geometry.mzHitInfos;
import com.lorvetec.api.geometry.mzMultiLineString;
import com.lorvetec.api.geometry.mzMultiPoint;
import com.lorvetec.api.geometry.mzMultiPolygon;
import com.lorvetec.api.geometry.mzPath;
import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzSpatialAnylize;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;

/**
 * 空间分析算法类
 */
public class SpatialAnylize {
    /**
     * 取最小距离
     */
    public static final int DistanceNearest = 1;

    /**
     * 取最大距离
     */
    public static final int DistanceFarest = 2;

    /**
     * 取平均距离
     */
    public static final int DistanceAverage = 3;

    /**
     * 缺省拓扑检查和拓扑操作容差(8.983153E-09)
     */
    public static final double DEFAULT_TOLERANCE = 8.983153E-09;

    /**
     * 简单选择模式，找到对象即返回
     */
    public static final int HitTestSimple = 1;

    /**
     * 选择顶点，必须与点相对位置一样才返回
     */
    public static final int HitTestVertex = 2;

    /**
     * 选择边界线，必须与点同时在边界线上
     */
    public static final int HitTestBoundary = 4;

    /**
     * 计算两个几何对象之间的距离，如果两个几何对象相交，则距离为0
     * @param geometry0：第一个几何对象
     * @param geometry1：第二个几何对象
     * @param DistanceType：取距离类型，取1为最小距离，值取2为最大距离，取3为平均距离
     * @return 返回两个几何对象之间的距离，如果两个几何对象相交，则距离为0
     */
    public static double Distance(IGeometry geometry0, IGeometry geometry1,
            int DistanceType) {
        // The distance is measured in geometry1's coordinate system. Only geometry0 is converted,
        // and only through a clone, so the caller's geometry0 keeps its own system.
        CoordinateSystem geo0Coor = geometry0.getCoordinateSystem();
        CoordinateSystem geo1Coor = geometry1.getCoordinateSystem();

        // Cloning before the transform is what leaves geometry0 untouched. The transformer is
        // fetched and applied even when both systems are the same.
        IGeometry geo0Clone = geometry0.Clone();
        GeoTransformer mzTrans = CoordinateSystem.getTransformer(geo0Coor,
                geo1Coor);
        mzTrans.transform(geo0Clone);

        Object geo0Internal = geo0Clone.getInternalObject();
        Object geo1Internal = geometry1.getInternalObject();

        if (geo0Internal instanceof mzGeometry
                && geo1Internal instanceof mzGeometry) {
            // DistanceType is passed through unchanged with no range check here. The constants
            // DistanceNearest (1), DistanceFarest (2) and DistanceAverage (3) above are the values
            // meant for it.
            return mzSpatialAnylize.Distance((mzGeometry) geo0Internal,
                    (mzGeometry) geo1Internal, DistanceType);
        } else {
            // When either side has no mzGeometry inside, the result is 0, the same value returned
            // for intersecting shapes. The caller cannot tell these two cases apart from the
            // number alone.
            return 0;
        }
    }

    /**
     * 用一个线对象去切割另一个几何对象
     * @param geo：需要被切割的几何对象
     * @param cutter：做为剪刀的几何对象
     * @return 切割结果
     */
    public static List<IGeometry> Cut(IGeometry geo, IGeometry cutter) {
        // Despite the names, geoSys holds the cutter's system and cutterSys holds geo's. The
        // transformer therefore converts the cutter into geo's system, and geo itself is never
        // converted.
        CoordinateSystem geoSys = cutter.getCoordinateSystem();
        CoordinateSystem cutterSys = geo.getCoordinateSystem();
        GeoTransformer mzTrans = CoordinateSystem.getTransformer(geoSys,
                cutterSys);
        // The caller's cutter object is transformed in place rather than a clone, so it stays in
        // geo's coordinate system after the call returns.
        mzTrans.transform(cutter);

        Object geoInternal = geo.getInternalObject();
        Object cutterInternal = cutter.getInternalObject();
        mzGeometrySet pGeometrySet = null;
        if (geoInternal instanceof mzGeometry
                && cutterInternal instanceof mzGeometry) {
            mzGeometry m_mzGeometry = (mzGeometry) geoInternal;
            // The tolerance comes from the geometry being cut, not from the cutter.
            double m_Tolerance = m_mzGeometry.getTolerance();

            // A polygon cutter is replaced by its exterior ring, so the cut is made along its
            // outer outline only.
            if (cutterInternal instanceof mzPolygon) {
                cutterInternal = ((mzPolygon) cutterInternal).GetExteriorRing();
            } else if (cutterInternal instanceof mzMultiPolygon) {
                // For a multipolygon cutter only polygon 0's exterior ring takes part. Any later
                // polygons in the cutter do not cut anything.
                cutterInternal = ((mzMultiPolygon) cutterInternal)
                        .GetPolygon(0).GetExteriorRing();
            }
            pGeometrySet = mzSpatialAnylize.Cut((mzGeometry) geoInternal,
                    (mzGeometry) cutterInternal, m_Tolerance);
        }

        List<IGeometry> lstIGeoReult = null;
        // A missing set gives null, not an empty list. This happens when either internal object is
        // not an mzGeometry or when the library returns no set. Intersect, by contrast, returns an
        // empty list in the same situations.
        if (pGeometrySet == null) {
            lstIGeoReult = null;
        } else {
            lstIGeoReult = new ArrayList<IGeometry>();
            int geometryCount = pGeometrySet.GetGeometryCount();
            // Each piece in the returned set is wrapped on its own and added in the set's order,
            // so a set of n pieces gives a list of n entries.
            for (int i = 0; i < geometryCount; ++i) {
                mzGeometry m_mzGeometry = pGeometrySet.GetGeometry(i);
                IGeometry geoResult = GeometryUtils
                        .mzGeometry2IGeometry(m_mzGeometry);
                lstIGeoReult.add(geoResult);
            }
        }
        return lstIGeoReult;

    }

    /**
     * 连接两个几何对象，连接后的几何对象
     * @param geo0：第一个几何对象
     * @param geo1：第二个几何对象
     * @return 连接结果
     */
    public static IGeometry Union(IGeometry geo0, IGeometry geo1) {
        // The caller's geo0 is converted in place into geo1's system and stays that way after the
        // call; cutterSys here is simply geo1's system.
        CoordinateSystem geoSys = geo0.getCoordinateSystem();
        CoordinateSystem cutterSys = geo1.getCoordinateSystem();
        GeoTransformer mzTrans = CoordinateSystem.getTransformer(geoSys,
                cutterSys);
        mzTrans.transform(geo0);

        Object geoInternal0 = geo0.getInternalObject();
        Object geoInternal1 = geo1.getInternalObject();
        IGeometry geoResult = null;
        if (geoInternal0 instanceof mzGeometry
                && geoInternal1 instanceof mzGeometry) {
            mzGeometry m_mzGeometry0 = (mzGeometry) geoInternal0;
            mzGeometry m_mzGeometry1 = (mzGeometry) geoInternal1;
            // The tolerance is read from geo0 after its conversion.
            double m_Tolerance = m_mzGeometry0.getTolerance();

            mzGeometry m_mzGeoResult = null;
            m_mzGeoResult = mzSpatialAnylize.Union(m_mzGeometry0, m_mzGeometry1,
                    m_Tolerance);
            // The library's single merged geometry is wrapped through GeometryUtils. When either
            // input lacks an mzGeometry, geoResult stays null.
            geoResult = GeometryUtils.mzGeometry2IGeometry(m_mzGeoResult);
        }
        return geoResult;
    }

    /**
     * 计算两个几何对象的交集
     * @param geo0：第一个几何对象
     * @param geo1：第二个几何对象
     * @return 求交结果
     */
    public static List<IGeometry> Intersect(IGeometry geo0, IGeometry geo1) {
        // The list is created up front so that every path returns a list and never null. It comes
        // back empty when unwrapping fails or the library returns no set.
        List<IGeometry> lstIGeoReult = new ArrayList<IGeometry>();
        CoordinateSystem geoSys = geo0.getCoordinateSystem();
        CoordinateSystem cutterSys = geo1.getCoordinateSystem();
        // Conversion is skipped when the SRIDs match. Otherwise geo0 itself, not a clone, is
        // converted into geo1's system and stays converted.
        if (geoSys.getSrid() != cutterSys.getSrid()) {
            GeoTransformer mzTrans = CoordinateSystem.getTransformer(geoSys,
                    cutterSys);
            mzTrans.transform(geo0);
        }

        Object geoInternal0 = geo0.getInternalObject();
        Object geoInternal1 = geo1.getInternalObject();
        mzGeometrySet pGeometrySet = null;
        if (geoInternal0 instanceof mzGeometry
                && geoInternal1 instanceof mzGeometry) {
            mzGeometry m_mzGeometry0 = (mzGeometry) geoInternal0;
            mzGeometry m_mzGeometry1 = (mzGeometry) geoInternal1;
            // The tolerance comes from geo0, the first argument.
            double m_Tolerance = m_mzGeometry0.getTolerance();
            pGeometrySet = mzSpatialAnylize.Intersect(m_mzGeometry0,
                    m_mzGeometry1, m_Tolerance);
        }

        if (pGeometrySet == null) {
            return lstIGeoReult;
        }

        // Each member of the returned set becomes one entry, kept in the set's order.
        int geometryCount = pGeometrySet.GetGeometryCount();
        for (int i = 0; i < geometryCount; ++i) {
            mzGeometry m_mzGeometry = pGeometrySet.GetGeometry(i);
            IGeometry geoResult = GeometryUtils
                    .mzGeometry2IGeometry(m_mzGeometry);
            lstIGeoReult.add(geoResult);
        }
        return lstIGeoReult;
    }

    /**
     * 计算两个几何对象之间的差，用几何对象A减去其与几何对象B相交的部分
     * @param geo0：第一个几何对象
     * @param geo1：第二个几何对象
     * @return 求差结果
     */
    public static IGeometry Difference(IGeometry geo0, IGeometry geo1) {
        // The result is geo0 minus its overlap with geo1, so argument order matters. geo0 is
        // converted in place only when its SRID differs from geo1's.
        CoordinateSystem geo0Sys = geo0.getCoordinateSystem();
        CoordinateSystem geo1Sys = geo1.getCoordinateSystem();
        if (geo0Sys.getSrid() != geo1Sys.getSrid()) {
            GeoTransformer mzTrans = CoordinateSystem.getTransformer(geo0Sys,
                    geo1Sys);
            mzTrans.transform(geo0);
        }

        // geoResult stays null when either input has no mzGeometry inside.
        IGeometry geoResult = null;
        Object geoInternal0 = geo0.getInternalObject();
        Object geoInternal1 = geo1.getInternalObject();
        if (geoInternal0 instanceof mzGeometry
                && geoInternal1 instanceof mzGeometry) {
            mzGeometry m_mzGeo0 = (mzGeometry) geoInternal0;
            mzGeometry m_mzGeo1 = (mzGeometry) geoInternal1;
            // The tolerance comes from geo0, the geometry being reduced.
            double m_Tolerance = m_mzGeo0.getTolerance();

            mzGeometry m_mzGeoResult = mzSpatialAnylize.Difference(m_mzGeo0,
                    m_mzGeo1, m_Tolerance);
            geoResult = GeometryUtils.mzGeometry2IGeometry(m_mzGeoResult);
        }
        return geoResult;

    }

    /**
     * 对一组面要素进行拓扑求交操作的功能函数
     * @param lstGeoSet:操作的几何对象链表,所有几何对象的空间参考系必须一致
     * @return 求交结果
     */
    public static IGeometry PolygonTopoIntersect(List<IGeometry> lstGeoSet) {
        IGeometry geometry = null;
        // An empty list returns null before any work. A null list throws NullPointerException on
        // size().
        if (lstGeoSet.size() > 0) {
            // The first element's system is the target. Every element, including the first, is
            // converted in place, so the caller's list members are left in that system.
            CoordinateSystem cutterSys = lstGeoSet.get(0)
                    .getCoordinateSystem();
            // 将所有数据的坐标参考系全部转换成一致
            for (int i = 0; i < lstGeoSet.size(); ++i) {
                IGeometry geo = lstGeoSet.get(i);
                GeoTransformer mzTrans = CoordinateSystem
                        .getTransformer(geo.getCoordinateSystem(), cutterSys);
                mzTrans.transform(geo);
            }

            // DEFAULT_TOLERANCE is only a fallback. The loop below overwrites it for each member
            // holding an mzGeometry, so the last such member's tolerance wins. The default
            // survives only when no member unwraps.
            double m_Tolerance = DEFAULT_TOLERANCE;
            mzGeometrySet pGeometrySet = new mzGeometrySet(true);
            for (int i = 0; i < lstGeoSet.size(); ++i) {
                Object objGeo = lstGeoSet.get(i).getInternalObject();
                if (objGeo instanceof mzGeometry) {
                    mzGeometry pGeo = (mzGeometry) objGeo;
                    m_Tolerance = pGeo.getTolerance();

                    // The set receives clones, so the library works on copies rather than the
                    // caller's internal geometries. Members whose internal object is not an
                    // mzGeometry are skipped silently.
                    mzGeometry pGeoClone = pGeo.clone();
                    pGeometrySet.AddGeometry(pGeoClone);

                }
            }

            // The set is passed even when every member was skipped and it is empty. The single
            // library result is wrapped through GeometryUtils.
            mzGeometry m_mzGeoResult = mzSpatialAnylize
                    .PolygonTopoIntersect(pGeometrySet, m_Tolerance);
            geometry = GeometryUtils.mzGeometry2IGeometry(m_mzGeoResult);
        }
        return geometry;
    }

    /**
     * 对一组面要素进行拓扑求合操作的功能函数
     * @param lstGeoSet:操作的几何对象链表,所有几何对象的空间参考系必须一致
     * @return 求并结果
     */
    public static IGeometry PolygonTopoUnion(List<IGeometry> lstGeoSet) {
        IGeometry geometry = null;
        // Same flow as PolygonTopoIntersect. An empty list gives null, and every member is
        // converted in place to the first member's coordinate system.
        if (lstGeoSet.size() > 0) {
            CoordinateSystem cutterSys = lstGeoSet.get(0)
                    .getCoordinateSystem();
            // 将所有数据的坐标参考系全部转换成一致
            for (int i = 0; i < lstGeoSet.size(); ++i) {
                IGeometry geo = lstGeoSet.get(i);
                GeoTransformer mzTrans = CoordinateSystem
                        .getTransformer(geo.getCoordinateSystem(), cutterSys);
                mzTrans.transform(geo);
            }

            // The tolerance ends as that of the last member holding an mzGeometry, or
            // DEFAULT_TOLERANCE when no member does.
            double m_Tolerance = DEFAULT_TOLERANCE;
            mzGeometrySet pGeometrySet = new mzGeometrySet(true);
            for (int i = 0; i < lstGeoSet.size(); ++i) {
                Object objGeo = lstGeoSet.get(i).getInternalObject();
                if (objGeo instanceof mzGeometry) {
                    mzGeometry pGeo = (mzGeometry) objGeo;
                    m_Tolerance = pGeo.getTolerance();

                    // Clones are added so the caller's geometries are not handed to the union
                    // itself. Non-mzGeometry members are simply left out of the set.
                    mzGeometry pGeoClone = pGeo.clone();
                    pGeometrySet.AddGeometry(pGeoClone);

                }
            }

            // The merged result is a single geometry, wrapped back through GeometryUtils.
            mzGeometry m_mzGeoResult = mzSpatialAnylize
                    .PolygonTopoUnion(pGeometrySet, m_Tolerance);
            geometry = GeometryUtils.mzGeometry2IGeometry(m_mzGeoResult);
        }
        return geometry;
    }

    /**
     * 对一组面要素进行拓扑求差操作的功能函数
     * @param lstGeoSet0:求差操作的第一个几何对象链表,所有几何对象的空间参考系必须一致
     * @param lstGeoSet1:求差操作的第二个几何对象链表,所有几何对象的空间参考系必须一致
     * @return 求差结果
     */
    public static IGeometry PolygonTopoDifference(List<IGeometry> lstGeoSet0,
            List<IGeometry> lstGeoSet1) {
        CoordinateSystem coordSystem = null;
        // The target system is the first geometry of set0, or of set1 when set0 is empty. When
        // both lists are empty the method returns null before any conversion.
        if (lstGeoSet0.size() > 0) {
            coordSystem = lstGeoSet0.get(0).getCoordinateSystem();
        } else if (lstGeoSet1.size() > 0) {
            coordSystem = lstGeoSet1.get(0).getCoordinateSystem();
        } else {
            return null;
        }
        // 将所有数据的坐标参考系全部转换成一致
        for (int i = 0; i < lstGeoSet0.size(); ++i) {
            IGeometry geo = lstGeoSet0.get(i);
            GeoTransformer mzTrans = CoordinateSystem
                    .getTransformer(geo.getCoordinateSystem(), coordSystem);
            mzTrans.transform(geo);
        }
        for (int i = 0; i < lstGeoSet1.size(); ++i) {
            IGeometry geo = lstGeoSet1.get(i);
            GeoTransformer mzTrans = CoordinateSystem
                    .getTransformer(geo.getCoordinateSystem(), coordSystem);
            mzTrans.transform(geo);
        }

        // The tolerance is taken only from set0. With set0 = [A, B] and set1 = [C], it ends as B's
        // tolerance. When set0 is empty or none of its members unwraps, DEFAULT_TOLERANCE is used
        // even though set1 has members.
        double m_Tolerance = DEFAULT_TOLERANCE;
        mzGeometrySet pGeoSet0 = new mzGeometrySet(true);
        mzGeometrySet pGeoSet1 = new mzGeometrySet(true);
        for (int i = 0; i < lstGeoSet0.size(); ++i) {
            Object objGeo = lstGeoSet0.get(i).getInternalObject();
            if (objGeo instanceof mzGeometry) {
                mzGeometry pGeo = (mzGeometry) objGeo;
                m_Tolerance = pGeo.getTolerance();

                mzGeometry pGeoClone = pGeo.clone();
                pGeoSet0.AddGeometry(pGeoClone);

            }
        }
        // set1 members are cloned and collected the same way but never change the tolerance.
        for (int i = 0; i < lstGeoSet1.size(); ++i) {
            Object objGeo = lstGeoSet1.get(i).getInternalObject();
            if (objGeo instanceof mzGeometry) {
                mzGeometry pGeo = (mzGeometry) objGeo;

                mzGeometry pGeoClone = pGeo.clone();
                pGeoSet1.AddGeometry(pGeoClone);

            }
        }

        // pGeoSet0 is the first operand and pGeoSet1 the second, matching the argument order.
        // Either set may be empty at this point.
        mzGeometry m_mzGeoResult = mzSpatialAnylize
                .PolygonTopoDifference(pGeoSet0, pGeoSet1, m_Tolerance);
        IGeometry geometry = GeometryUtils.mzGeometry2IGeometry(m_mzGeoResult);

        return geometry;
    }

    /**
     * 判断两个几何对象是否完全相等
     * @param geo0：第一个几何对象
     * @param geo1：第二个几何对象
     * @return 如果两个几何对象完全相等，则返回为True,否则返回为False
     */
    public static boolean IsEquals(IGeometry geo0, IGeometry geo1) {
        // The comparison runs in geo1's system with geo0's tolerance. geo0 is cloned before
        // conversion, so the caller's object keeps its own system.
        CoordinateSystem geo0Coor = geo0.getCoordinateSystem();
        CoordinateSystem geo1Coor = geo1.getCoordinateSystem();

        IGeometry geo0Clone = geo0.Clone();
        GeoTransformer mzTrans = CoordinateSystem.getTransformer(geo0Coor,
                geo1Coor);
        mzTrans.transform(geo0Clone);

        // false is also returned when either side has no mzGeometry inside, so input that cannot
        // be unwrapped reads as not equal.
        boolean boolResult = false;
        Object geoInternal0 = geo0Clone.getInternalObject();
        Object geoInternal1 = geo1.getInternalObject();
        if (geoInternal0 instanceof mzGeometry
                && geoInternal1 instanceof mzGeometry) {
            mzGeometry m_mzGeo0 = (mzGeometry) geoInternal0;
            mzGeometry m_mzGeo1 = (mzGeometry) geoInternal1;
            double m_Tolerance = m_mzGeo0.getTolerance();

            boolResult = mzSpatialAnylize.IsEquals(m_mzGeo0, m_mzGeo1, m_Tolerance);
        }

        return boolResult;
    }

    /**
     * 判断两个几何对象是否相交
     * @param geo0：第一个几何对象
     * @param geo1：第二个几何对象
     * @return 如果两个几何对象相交，则返回为True，否则返回为False
     */
    public static boolean IsIntersect(IGeometry geo0, IGeometry geo1) {
        // As in IsEquals, a converted clone of geo0 is tested in geo1's system, and geo1 is not
        // touched.
        CoordinateSystem geo0Coor = geo0.getCoordinateSystem();
        CoordinateSystem geo1Coor = geo1.getCoordinateSystem();

        IGeometry geo0Clone = geo0.Clone();
        GeoTransformer mzTrans = CoordinateSystem.getTransformer(geo0Coor,
                geo1Coor);
        mzTrans.transform(geo0Clone);

        // The default false also covers inputs that do not unwrap to an mzGeometry.
        boolean boolResult = false;
        Object geoInternal0 = geo0Clone.getInternalObject();
        Object geoInternal1 = geo1.getInternalObject();
        if (geoInternal0 instanceof mzGeometry
                && geoInternal1 instanceof mzGeometry) {
            mzGeometry m_mzGeometry0 = (mzGeometry) geoInternal0;
            mzGeometry m_mzGeometry1 = (mzGeometry) geoInternal1;
            double m_Tolerance = m_mzGeometry0.getTolerance();

            boolResult = mzSpatialAnylize.IsIntersect(m_mzGeometry0,
                    m_mzGeometry1, m_Tolerance);
        }
        return boolResult;
    }

    /**
     * 判断几何对象是否与矩形相交
     * @param geo：几何对象
     * @param env：用于分析的矩形对象
     * @return 如果几何对象与矩形相交，则返回为True，否则返回为False
     */
    public static boolean IsIntersect(IGeometry geo, Envelope env) {
        // The geometry is cloned and converted into the envelope's system, because the envelope
        // itself is never transformed.
        CoordinateSystem geoCoor = geo.getCoordinateSystem();
        CoordinateSystem envCoor = env.getCoordinateSystem();

        IGeometry geoClone = geo.Clone();
        GeoTransformer mzTrans = CoordinateSystem.getTransformer(geoCoor,
                envCoor);
        mzTrans.transform(geoClone);

        boolean boolResult = false;
        Object geoInternalObj = geoClone.getInternalObject();
        // The mzEnvelope constructor receives xmin, ymax, xmax, ymin in that order. For example,
        // an Envelope spanning x 0..10 and y 0..5 is built as (0, 5, 10, 0). Reordering these
        // arguments would pass different corners.
        mzEnvelope arGeo = new mzEnvelope(env.getXMin(), env.getYMax(), env.getXMax(),
                env.getYMin());
        // The envelope's SRID is copied onto the library object so it carries the same system id
        // as the Envelope.
        arGeo.setSrid(env.getCoordinateSystem().getSrid());
        if (geoInternalObj instanceof mzGeometry) {
            mzGeometry m_mzGeo = (mzGeometry) geoInternalObj;
            // The tolerance comes from the geometry, not the envelope. A geometry that does not
            // unwrap returns false.
            double m_Tolerance = m_mzGeo.getTolerance();
            boolResult = mzSpatialAnylize.IsIntersect(m_mzGeo, arGeo, m_Tolerance);
        }
        return boolResult;
    }

    /**
     * 判断几何对象是否完全包含在一个矩形范围之内
     * @param env：用于进行包含性比较分析的矩形
     * @param geo0：需要进行包含性比较分析的几何对象
     * @return 如果几何对象完全包含在该矩形范围内，则返回为True,否则返回为False
     */
    public static boolean IsContains(Envelope env, IGeometry geo0) {
        // Same setup as IsIntersect with an envelope. A converted clone of geo0 is tested, and the
        // rectangle is rebuilt as an mzEnvelope in xmin, ymax, xmax, ymin order.
        CoordinateSystem geo0Coor = geo0.getCoordinateSystem();
        CoordinateSystem envCoor = env.getCoordinateSystem();

        IGeometry geo0Clone = geo0.Clone();
        GeoTransformer mzTrans = CoordinateSystem.getTransformer(geo0Coor,
                envCoor);
        mzTrans.transform(geo0Clone);

        boolean boolResult = false;
        Object geoInternal0 = geo0Clone.getInternalObject();
        mzEnvelope arGeo0 = new mzEnvelope(env.getXMin(), env.getYMax(), env.getXMax(),
                env.getYMin());
        arGeo0.setSrid(env.getCoordinateSystem().getSrid());
        if (geoInternal0 instanceof mzGeometry && arGeo0 instanceof mzGeometry) {
            // The envelope is the container and goes first to the library; the geometry is the
            // contained one. The tolerance is read from the envelope object, not from geo0.
            mzGeometry m_mzGeometry0 = arGeo0;
            mzGeometry m_mzGeometry1 = (mzGeometry) geoInternal0;
            double m_Tolerance = m_mzGeometry0.getTolerance();

            boolResult = mzSpatialAnylize.IsContains(m_mzGeometry0,
                    m_mzGeometry1, m_Tolerance);
        }
        return boolResult;
    }

    /**
     * 判断几何对象A是否完全包含几何对象B
     * @param geo0：几何对象A
     * @param geo1：几何对象B
     * @return 如果几何对象A完全包含几何对象B，则返回为True,否则返回为False
     */
    public static boolean IsContains(IGeometry geo0, IGeometry geo1) {
        // geo0 is the container and geo1 the contained geometry, and the order is kept when
        // calling the library.
        CoordinateSystem geo0Coor = geo0.getCoordinateSystem();
        CoordinateSystem geo1Coor = geo1.getCoordinateSystem();

        IGeometry geo0Clone = geo0.Clone();
        // The clone of geo0 is converted only when the SRIDs differ; otherwise the unconverted
        // clone is used as is.
        if (geo0Coor.getSrid() != geo1Coor.getSrid()) {
            GeoTransformer mzTrans = CoordinateSystem.getTransformer(geo0Coor,
                    geo1Coor);
            mzTrans.transform(geo0Clone);
        }

        // false is returned when either side does not unwrap to an mzGeometry.
        boolean boolResult = false;
        Object geoInternal0 = geo0Clone.getInternalObject();
        Object geoInternal1 = geo1.getInternalObject();
        if (geoInternal0 instanceof mzGeometry
                && geoInternal1 instanceof mzGeometry) {
            mzGeometry m_mzGeometry0 = (mzGeometry) geoInternal0;
            mzGeometry m_mzGeometry1 = (mzGeometry) geoInternal1;
            double m_Tolerance = m_mzGeometry0.getTolerance();

            boolResult = mzSpatialAnylize.IsContains(m_mzGeometry0,
                    m_mzGeometry1, m_Tolerance);
        }
        return boolResult;
    }

    /**
     * 判断两个几何对象是否完全不相交
     * @param geo0：第一个几何对象
     * @param geo1：第二个几何对象
     * @return 如果两个几何对象完全不相交，则返回为True,否则返回为False
     */
    public static boolean IsDisjoint(IGeometry geo0, IGeometry geo1) {
        // A converted clone of geo0 is checked against geo1. Unwrapping failure returns false,
        // which reads as not disjoint even though no test ran.
        CoordinateSystem geo0Coor = geo0.getCoordinateSystem();
        CoordinateSystem geo1Coor = geo1.getCoordinateSystem();

        IGeometry geo0Clone = geo0.Clone();
        GeoTransformer mzTrans = CoordinateSystem.getTransformer(geo0Coor,
                geo1Coor);
        mzTrans.transform(geo0Clone);

        boolean boolResult = false;
        Object geoInternal0 = geo0Clone.getInternalObject();
        Object geoInternal1 = geo1.getInternalObject();
        if (geoInternal0 instanceof mzGeometry
                && geoInternal1 instanceof mzGeometry) {
            mzGeometry m_mzGeometry0 = (mzGeometry) geoInternal0;
            mzGeometry m_mzGeometry1 = (mzGeometry) geoInternal1;
            double m_Tolerance = m_mzGeometry0.getTolerance();

            boolResult = mzSpatialAnylize.IsDisjoint(m_mzGeometry0,
                    m_mzGeometry1, m_Tolerance);
        }
        return boolResult;
    }

    /**
     * 判断两个几何对象是否相毗连
     * @param geo0：第一个几何对象
     * @param geo1：第二个几何对象
     * @return 如果两个几何对象相毗连，则返回为True,否则返回为False，另外，如果两个几何对象相交，但是非相交区域不相互毗连，此函数仍然返回为False
     */
    public static boolean IsTouches(IGeometry geo0, IGeometry geo1) {
        // Same clone-and-convert setup as IsEquals; geo0's tolerance is what gets passed to the
        // library.
        CoordinateSystem geo0Coor = geo0.getCoordinateSystem();
        CoordinateSystem geo1Coor = geo1.getCoordinateSystem();

        IGeometry geo0Clone = geo0.Clone();
        GeoTransformer mzTrans = CoordinateSystem.getTransformer(geo0Coor,
                geo1Coor);
        mzTrans.transform(geo0Clone);

        // false also covers inputs that do not unwrap.
        boolean boolResult = false;
        Object geoInternal0 = geo0Clone.getInternalObject();
        Object geoInternal1 = geo1.getInternalObject();
        if (geoInternal0 instanceof mzGeometry
                && geoInternal1 instanceof mzGeometry) {
            mzGeometry m_mzGeometry0 = (mzGeometry) geoInternal0;
            mzGeometry m_mzGeometry1 = (mzGeometry) geoInternal1;
            double m_Tolerance = m_mzGeometry0.getTolerance();

            boolResult = mzSpatialAnylize.IsTouches(m_mzGeometry0,
                    m_mzGeometry1, m_Tolerance);
        }
        return boolResult;
    }

    /**
     * 判断两个几何对象是否相交产生新的集合
     * @param geo0：第一个几何对象
     * @param geo1：第二个几何对象
     * @return 如果两个几何对象相交产生新的集合，则返回为True，否则返回为False
     */
    public static boolean IsCrosses(IGeometry geo0, IGeometry geo1) {
        // Unlike the tests above, geo0 itself is converted into geo1's system rather than a clone.
        // The caller's first geometry therefore stays converted after the call.
        CoordinateSystem geo0Coor = geo0.getCoordinateSystem();
        CoordinateSystem geo1Coor = geo1.getCoordinateSystem();

        GeoTransformer mzTrans = CoordinateSystem.getTransformer(geo0Coor,
                geo1Coor);
        mzTrans.transform(geo0);

        boolean boolResult = false;
        Object geoInternal0 = geo0.getInternalObject();
        Object geoInternal1 = geo1.getInternalObject();
        if (geoInternal0 instanceof mzGeometry
                && geoInternal1 instanceof mzGeometry) {
            mzGeometry m_mzGeometry0 = (mzGeometry) geoInternal0;
            mzGeometry m_mzGeometry1 = (mzGeometry) geoInternal1;
            double m_Tolerance = m_mzGeometry0.getTolerance();

            boolResult = mzSpatialAnylize.IsCrosses(m_mzGeometry0,
                    m_mzGeometry1, m_Tolerance);
        }
        return boolResult;
    }

    /**
     * 判断几何对象A在几何对象B的内部
     * @param geo0：几何对象A
     * @param geo1：几何对象B
     * @return 如果几何对象A在几何对象B的内部，则返回为True，否则返回为False
     */
    public static boolean IsWithin(IGeometry geo0, IGeometry geo1) {
        // geo0 is tested as lying inside geo1. As in IsCrosses, geo0 is converted in place rather
        // than cloned.
        CoordinateSystem geo0Coor = geo0.getCoordinateSystem();
        CoordinateSystem geo1Coor = geo1.getCoordinateSystem();

        GeoTransformer mzTrans = CoordinateSystem.getTransformer(geo0Coor,
                geo1Coor);
        mzTrans.transform(geo0);

        boolean boolResult = false;
        Object geoInternal0 = geo0.getInternalObject();
        Object geoInternal1 = geo1.getInternalObject();
        if (geoInternal0 instanceof mzGeometry
                && geoInternal1 instanceof mzGeometry) {
            mzGeometry m_mzGeometry0 = (mzGeometry) geoInternal0;
            mzGeometry m_mzGeometry1 = (mzGeometry) geoInternal1;
            double m_Tolerance = m_mzGeometry0.getTolerance();

            boolResult = mzSpatialAnylize.IsWithin(m_mzGeometry0,
                    m_mzGeometry1, m_Tolerance);
        }
        return boolResult;
    }

    /**
     * 判断两个几何对象是否有相交部分产生覆盖情况
     * @param geo0：第一个几何对象
     * @param geo1：第二个几何对象
     * @return 如果两个几何对象有相交部分产生覆盖情况，则返回为True，否则返回为False
     */
    public static boolean IsOverlaps(IGeometry geo0, IGeometry geo1) {
        // geo0 is converted in place into geo1's system here too, so the caller's object is
        // changed by this check.
        CoordinateSystem geo0Coor = geo0.getCoordinateSystem();
        CoordinateSystem geo1Coor = geo1.getCoordinateSystem();

        GeoTransformer mzTrans = CoordinateSystem.getTransformer(geo0Coor,
                geo1Coor);
        mzTrans.transform(geo0);

        boolean boolResult = false;
        Object geoInternal0 = geo0.getInternalObject();
        Object geoInternal1 = geo1.getInternalObject();
        if (geoInternal0 instanceof mzGeometry
                && geoInternal1 instanceof mzGeometry) {
            mzGeometry m_mzGeometry0 = (mzGeometry) geoInternal0;
            mzGeometry m_mzGeometry1 = (mzGeometry) geoInternal1;
            double m_Tolerance = m_mzGeometry0.getTolerance();

            boolResult = mzSpatialAnylize.IsOverlaps(m_mzGeometry0,
                    m_mzGeometry1, m_Tolerance);
        }
        return boolResult;
    }

    /**
     * 移动一个几何对象
     * @param geo：要移动的几何对象
     * @param dDistanceX：投影坐标单位是大地坐标的移动X坐标，经度坐标移动量，以度为单位
     * @param dDistanceY：投影坐标单位是大地坐标的移动Y坐标，纬度坐标移动量，以度为单位
     */
    public static void Move(IGeometry geo, double dDistanceX,
            double dDistanceY) {
        // The offsets are applied directly to the internal geometry in its own coordinate units,
        // with no system conversion. A geometry whose internal object is not an mzGeometry is left
        // unchanged and no error is raised.
        Object geoInternal0 = geo.getInternalObject();
        if (geoInternal0 instanceof mzGeometry) {
            mzGeometry m_mzGeometry0 = (mzGeometry) geoInternal0;
            mzSpatialAnylize.Move(m_mzGeometry0, dDistanceX, dDistanceY);
        }
    }

    /**
     * 对一个几何对象进行旋转
     * @param geo：需要进行旋转的几何对象
     * @param x：给定一个x基准点坐标
     * @param y：给定一个y基准点坐标
     * @param dAngle：向量的旋转，以x轴为0°，按逆时针方向计算
     */
    public static void Rotate(IGeometry geo, double x, double y,
            double dAngle) {
        // No conversion is done, so the pivot (x, y) must be given in the geometry's own system.
        // The internal object is rotated in place.
        Object geoInternal0 = geo.getInternalObject();
        if (geoInternal0 instanceof mzGeometry) {
            mzGeometry m_mzGeometry0 = (mzGeometry) geoInternal0;
            mzSpatialAnylize.Rotate(m_mzGeometry0, x, y, dAngle);
        }
    }

    /**
     * 对几何对象按照给定的x、y方向的缩放数据进行缩放
     * @param geo：欲进行缩放的几何对象（几何数据将被改变）
     * @param originx：缩放基准点X坐标
     * @param originy：缩放基准点Y坐标
     * @param dSx：X方向缩放量（比率）
     * @param dSy：y方向缩放量（比率）
     * @param asRadio:是否按照比例缩放
     */
    public static void Scale(IGeometry geo, double originx, double originy,
            double dSx, double dSy, boolean asRadio) {
        // dSx, dSy and asRadio are passed through unchanged. The caller's geometry is scaled in
        // place about (originx, originy), in its own units.
        Object geoInternal0 = geo.getInternalObject();
        if (geoInternal0 instanceof mzGeometry) {
            mzGeometry m_mzGeometry0 = (mzGeometry) geoInternal0;
            mzSpatialAnylize.Scale(m_mzGeometry0, originx, originy, dSx, dSy,
                    asRadio);
        }
    }

    /**
     * 对几何对象进行镜像变换
     * @param geo：要进行镜像变换的几何对象
     * @param x1：提供一点坐标x1
     * @param y1：提供一点坐标y1
     * @param x2：提供一点坐标x2
     * @param y2：提供一点坐标y2
     */
    public static void Mirror(IGeometry geo, double x1, double y1, double x2,
            double y2) {
        // The two points (x1, y1) and (x2, y2) are passed in the geometry's own system. The
        // internal geometry is changed in place, and non-mzGeometry inputs are ignored.
        Object geoInternal0 = geo.getInternalObject();
        if (geoInternal0 instanceof mzGeometry) {
            mzGeometry m_mzGeometry0 = (mzGeometry) geoInternal0;
            mzSpatialAnylize.Mirror(m_mzGeometry0, x1, y1, x2, y2);
        }
    }

    /**
     * 对构成一个小班的多个零碎小班面要素和一条连接线对象进行连接，组成一个完整小班面要素
     * @param geoConcatenateLineIn：对零碎小班进行连接的连接对象
     * @param lstGeoSetIn：需要进行连接的所有零碎小班对象.
     * @param lstPolygonIDIn：需要进行连接的所有零碎小班对象的ID链表
     * @param lstGeoSetOut：存放连接生成的完整小班对象
     * @param lstPolygonIDOut：存放连接生成的完整小班ID链表
     * @param lstArrDisputePolygonIDInfoOut:存放完整小班ID对应的争议图斑的ID链表的链表（链表的链表）
     */
    public static void ConcatenatePolygon(IGeometry geoConcatenateLineIn,
            List<IGeometry> lstGeoSetIn, List<Integer> lstPolygonIDIn,
            List<IGeometry> lstGeoSetOut, List<Integer> lstPolygonIDOut,
            List<ArrayList> lstArrDisputePolygonIDInfoOut) {
        // An empty piece list or a connecting line that is not simple returns at once, leaving
        // every output list untouched.
        if (lstGeoSetIn.size() == 0 || geoConcatenateLineIn.isSimple() == false) {
            return;
        }
        // 1.将两类空间几何对象转换到同一个坐标系
        // 2.将GeoLine转换为mzPolyLine,GeoPolygon链表转换为链表
        // 3.调用函数

        // 坐标系统转换
        CoordinateSystem coSysA = geoConcatenateLineIn.getCoordinateSystem();
        // The first piece's coordinate system is the target for everything that follows.
        CoordinateSystem coSysB = coSysA;
        if (lstGeoSetIn.size() > 0) {
            coSysB = lstGeoSetIn.get(0).getCoordinateSystem();
        }
        // Conversion happens only when the line's system differs from the first piece's. Then the
        // line and every piece are converted in place. When the line already matches the first
        // piece, no piece is converted, even one in another system.
        if (coSysA.equals(coSysB) == false) {
            GeoTransformer mzTrans = CoordinateSystem.getTransformer(coSysA,
                    coSysB);
            mzTrans.transform(geoConcatenateLineIn);
            for (int i = 0; i < lstGeoSetIn.size(); ++i) {
                IGeometry geo = lstGeoSetIn.get(i);
                coSysA = geo.getCoordinateSystem();
                mzTrans = CoordinateSystem.getTransformer(coSysA, coSysB);
                mzTrans.transform(geo);
            }
        }

        // 参数判断
        if (geoConcatenateLineIn == null || lstGeoSetIn == null
                || lstPolygonIDIn == null || lstGeoSetOut == null
                || lstPolygonIDOut == null
                || lstArrDisputePolygonIDInfoOut == null) {
            // Any null argument ends the call here with nothing written, though the inputs may
            // already have been converted above.
            return;
        }

        // If the line's internal object is not an mzGeometry, pConcatenateLine stays null and null
        // is passed to the library as the line.
        Object objConcatenateLine = geoConcatenateLineIn.getInternalObject();
        mzGeometry pConcatenateLine = null;
        if (objConcatenateLine instanceof mzGeometry) {
            pConcatenateLine = (mzGeometry) objConcatenateLine;
        }

        // The pieces are cloned into this set, and the output geometries are later read back from
        // this same set, not from the caller's list.
        mzGeometrySet pGeoSet = new mzGeometrySet(true);
        for (int i = 0; i < lstGeoSetIn.size(); ++i) {
            Object objGeo = lstGeoSetIn.get(i).getInternalObject();
            if (objGeo instanceof mzGeometry) {
                mzGeometry pGeoClone = ((mzGeometry) objGeo).clone();
                pGeoSet.AddGeometry(pGeoClone);
            }
        }
        // The output wrappers reuse the first piece's system. The empty-list return at the start
        // means a first piece exists here.
        CoordinateSystem coordSystem = null;
        if (lstGeoSetIn.size() > 0) {
            coordSystem = lstGeoSetIn.get(0).getCoordinateSystem();
        }
        // The IDs are unboxed into an int array in list order; a null Integer throws
        // NullPointerException at this step. The library receives the IDs and the pieces as two
        // separate sequences.
        int[] arrPolygonIDIn = new int[lstPolygonIDIn.size()];
        for (int i = 0; i < lstPolygonIDIn.size(); ++i) {
            arrPolygonIDIn[i] = lstPolygonIDIn.get(i);
        }

        int[] arrPolygonIDOut = mzSpatialAnylize.ConcatenatePolygon(pConcatenateLine,
                pGeoSet, arrPolygonIDIn);
        // A null array, or one shorter than 2, counts as failure and nothing is added to any
        // output list.
        if (arrPolygonIDOut == null || arrPolygonIDOut.length < 2) {
            // 操作失败
        } else {
            // Every geometry left in the set after the call is cloned and wrapped. Polygons become
            // GeoPolygon and multipolygons become GeoMultiPolygon, while other types are dropped,
            // so lstGeoSetOut can end up shorter than the set.
            for (int i = 0; i < pGeoSet.GetGeometryCount(); ++i) {
                mzGeometry pGeometry = pGeoSet.GetGeometry(i);
                if (pGeometry != null) {
                    mzGeometry pGeoClone = pGeometry.clone();
                    switch (pGeometry.getGeometryType()) {
                    case mzGeometry.mzGeometryTypePolygon: // 面
                        GeoPolygon geoPolygon = new GeoPolygon(coordSystem,
                                (mzPolygon) pGeoClone);
                        lstGeoSetOut.add(geoPolygon);
                        break;
                    case mzGeometry.mzGeometryTypeMultiPolygon: // 多面
                        GeoMultiPolygon geoMultiPolygon = new GeoMultiPolygon(
                                coordSystem, (mzMultiPolygon) pGeoClone);
                        lstGeoSetOut.add(geoMultiPolygon);
                        break;
                    default:
                        break;
                    }
                }
            }

            // 结果数组以-2分段，第二段为完整小班ID，第三段为以-1分隔的争议图斑ID
            List<ArrayList> lstArrPolygonID = new ArrayList<ArrayList>();
            // Element 0 gives how many leading entries to read, and the loop starts at index 0, so
            // that count itself lands in segment 0. For example, {10, -2, 5, 7, -2, 3, -1, 4, 6,
            // -1} gives the segments [10], [5, 7] and [3, -1, 4, 6, -1]. Entries past the count
            // are never read.
            int nCount = arrPolygonIDOut[0];
            ArrayList<Integer> arrPolygonID = new ArrayList<Integer>();
            for (int i = 0; i < nCount; ++i) {
                // Each -2 closes the current segment and starts a new one; the marker itself is
                // not stored in any segment.
                if (arrPolygonIDOut[i] != -2) {
                    arrPolygonID.add(arrPolygonIDOut[i]);
                }
                if (arrPolygonIDOut[i] == -2) {
                    lstArrPolygonID.add(arrPolygonID);
                    arrPolygonID = new ArrayList<Integer>();
                }
            }
            // The last segment has no closing -2, so it is added after the loop ends.
            lstArrPolygonID.add(arrPolygonID);
            // Segment 1 holds the whole-unit IDs; in the example above, lstPolygonIDOut gains 5
            // and 7. Both get(1) and get(2) need at least two -2 markers within the counted
            // entries, or get throws IndexOutOfBoundsException.
            for (int i = 0; i < lstArrPolygonID.get(1).size(); ++i) {
                lstPolygonIDOut.add((Integer) lstArrPolygonID.get(1).get(i));
            }

            // Segment 2 is split on -1, one dispute list per group: [3, -1, 4, 6, -1] yields [3]
            // and [4, 6]. Any IDs after the last -1 are not added, because only a -1 flushes a
            // group.
            List<Integer> lstDisputePolygonID = lstArrPolygonID.get(2);
            ArrayList arrEachDisputePolygonID = new ArrayList();
            for (int i = 0; i < lstDisputePolygonID.size(); ++i) {
                if (lstDisputePolygonID.get(i) != -1) {
                    arrEachDisputePolygonID.add(lstDisputePolygonID.get(i));
                }
                if (lstDisputePolygonID.get(i) == -1) {
                    lstArrDisputePolygonIDInfoOut.add(arrEachDisputePolygonID);
                    arrEachDisputePolygonID = new ArrayList();
                }
            }
        }
    }

    /**
     * Turns a simplified library geometry into IGeometry entries appended to lstGeo. Points,
     * multipoints, single paths and single polygons are wrapped whole. Multi-line strings and
     * multipolygons are split so that each path or polygon becomes its own GeoLine or GeoPolygon.
     * Each wrapper gets a system created from that part's own SRID, and other geometry types add
     * nothing.
     */
    private static void AnalysizeSimplifyedGeometry(List<IGeometry> lstGeo,
            mzGeometry mzGeo) {
        // A null list or geometry adds nothing, so a null simplify result leaves the caller with
        // an empty list.
        if (lstGeo == null || mzGeo == null) {
            return;
        }

        int nGeoType = mzGeo.getGeometryType();
        switch (nGeoType) {
        case mzGeometry.mzGeometryTypePoint: // 点
            IGeometry geometry = new GeoPoint(
                    CoordinateSystem.create(mzGeo.getSrid()), (mzPoint) mzGeo);
            lstGeo.add(geometry);
            break;
        case mzGeometry.mzGeometryTypeMultiPoint: // 多点
            geometry = new GeoMultiPoint(
                    CoordinateSystem.create(mzGeo.getSrid()),
                    (mzMultiPoint) mzGeo);
            lstGeo.add(geometry);
            break;
        case mzGeometry.mzGeometryTypePath: // 线
            geometry = new GeoLine(CoordinateSystem.create(mzGeo.getSrid()),
                    (mzPath) mzGeo);
            lstGeo.add(geometry);
            break;
        case mzGeometry.mzGeometryTypeMultiLineString: // 多线
            // A multi-line string with three paths adds three GeoLine entries, in path order, each
            // built from its own path's SRID.
            mzMultiLineString m_multiLineString = (mzMultiLineString) mzGeo;
            int nPathCount = m_multiLineString.getPathCount();
            for (int i = 0; i < nPathCount; ++i) {
                mzPath m_mzPath = m_multiLineString.GetPath(i);
                geometry = new GeoLine(
                        CoordinateSystem.create(m_mzPath.getSrid()), m_mzPath);
                lstGeo.add(geometry);
            }
            break;
        case mzGeometry.mzGeometryTypePolygon: // 面
            geometry = new GeoPolygon(CoordinateSystem.create(mzGeo.getSrid()),
                    (mzPolygon) mzGeo);
            lstGeo.add(geometry);
            break;
        case mzGeometry.mzGeometryTypeMultiPolygon: // 多面
            // A multipolygon with two parts adds two separate GeoPolygon entries in part order
            // rather than one multi-part wrapper.
            mzMultiPolygon m_multiPolygon = (mzMultiPolygon) mzGeo;
            int nPolygonCount = m_multiPolygon.getPolygonCount();
            for (int i = 0; i < nPolygonCount; ++i) {
                mzPolygon m_mzPolygon = m_multiPolygon.GetPolygon(i);
                geometry = new GeoPolygon(
                        CoordinateSystem.create(m_mzPolygon.getSrid()),
                        m_mzPolygon);
                lstGeo.add(geometry);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Already-simple input comes back in a one-element list holding the caller's own object, not a
     * copy. Only non-simple input is sent to the library and split into parts.
     */
    public static List<IGeometry> Simplify(IGeometry geo) {
        List<IGeometry> lstGeo = new ArrayList<IGeometry>();
        // The internal object is cast without a check, so one that is not an mzGeometry throws
        // ClassCastException. No coordinate conversion is done here.
        mzGeometry m_mzGeo = (mzGeometry) geo.getInternalObject();
        if (m_mzGeo.IsSimple()) {
            lstGeo.add(geo);
        } else {
            mzGeometry m_mzGeoResult = mzSpatialAnylize.Simplify(m_mzGeo);
            AnalysizeSimplifyedGeometry(lstGeo, m_mzGeoResult);
        }
        return lstGeo;
    }

    /**
     * 当几何对象不是简单要素（例如，面对象有重叠、边界线有重线部分、点要素有重点等求简单）
     * @param geo：要分析处理的几何对象
     * @return 处理后得到的简单要素数组
     */
    public static List<IGeometry> simplify(IGeometry geo) {
        // Unlike Simplify, the library is always called, even for input that is already simple,
        // and the result is always rebuilt into new wrappers.
        List<IGeometry> lstGeo = new ArrayList<IGeometry>();
        mzGeometry m_mzGeo = (mzGeometry) geo.getInternalObject();
        mzGeometry m_mzGeoResult = mzSpatialAnylize.Simplify(m_mzGeo);
        AnalysizeSimplifyedGeometry(lstGeo, m_mzGeoResult);
        return lstGeo;
    }

    /**
     * 判断某个点击点是否选择到某一几何对象
     * @param geo：待选取的目标几何对象
     * @param geoPoint：鼠标选取点
     * @param tolerance：容差，一般点要素选择时以像素为单位
     * @param mode：选择模式，定义了选择几何对象对点的不同位置标准
     * @return 选择结果的详细描述
     */
    public static HitInfos HitTest(IGeometry geo, GeoPoint geoPoint,
            double tolerance, int mode) {
        // The cast is unchecked, as in Simplify, so a non-mzGeometry target throws
        // ClassCastException.
        mzGeometry m_mzGeo = (mzGeometry) geo.getInternalObject();
        CoordinateSystem geoPointCoord = geoPoint.getCoordinateSystem();
        CoordinateSystem geoCoord = geo.getCoordinateSystem();
        GeoTransformer mzTrans = CoordinateSystem.getTransformer(geoPointCoord,
                geoCoord);
        // The caller's click point is converted in place into the target's system, so it stays
        // converted after the call.
        mzTrans.transform(geoPoint);
        // A fresh library point is built from the target's SRID and the converted X and Y instead
        // of reusing geoPoint's internal object.
        mzPoint m_mzPoint = new mzPoint();
        m_mzPoint.setSrid(geo.getCoordinateSystem().getSrid());
        m_mzPoint.setX(geoPoint.getX());
        m_mzPoint.setY(geoPoint.getY());
        // tolerance and mode are passed through unchanged. mode is meant to be HitTestSimple (1),
        // HitTestVertex (2) or HitTestBoundary (4), and the library's result is wrapped in a new
        // HitInfos.
        mzHitInfos mzHitInfos = mzSpatialAnylize.HitTest(m_mzGeo, m_mzPoint, tolerance,
                mode);
        return new HitInfos(mzHitInfos);
    }
}
