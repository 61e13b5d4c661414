/*
 * Static helpers that connect the app's geometry wrappers (GeoPoint, GeoLine, GeoPolygon and their
 * multi forms) to the mz geometry library objects they hold. Most methods unwrap
 * getInternalObject(), check its runtime type, and call one library routine: label placement,
 * extraction, or envelope clipping. Clip results are wrapped again with the subject's coordinate
 * system. Polygon drawing goes from geoPolygonToPath or geoMultiPolygonToPath through
 * mzPolygonToPath and mzRingToPath to DrawSketch.buildPath, and appends each ring's path into Path
 * objects the caller owns. GeoJSON-backed polygons are reprojected vertex by vertex before
 * drawing. The class also computes great-circle distance, and it keeps no state beyond its
 * constants.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.utils;

import android.graphics.Path;
import android.graphics.Rect;

import com.lorvetec.api.geometry.mzEnvelope;
import com.lorvetec.api.geometry.mzGeoClip;
import com.lorvetec.api.geometry.mzGeoExtract;
import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzLabelPosition;
import com.lorvetec.api.geometry.mzMultiLineString;
import com.lorvetec.api.geometry.mzMultiPoint;
import com.lorvetec.api.geometry.mzMultiPolygon;
import com.lorvetec.api.geometry.mzPath;
import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;

import main.cn.dradavo.mapzone.map_controls.geojson.MultiPolygon;
import main.cn.dradavo.mapzone.map_controls.geojson.Polygon;
import main.cn.dradavo.mapzone.map_controls.geojson.Position;
import main.cn.dradavo.mapzone.map_controls.geojson.Ring;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.tool.DrawSketch;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class GeometryUtils {

	public  static  final  float PI=3.1415927f;
	/**
	 * Float factor that turns degrees into radians; distanceTo uses its own double-precision
	 * literal for the same conversion instead of this field.
	 */
	public  static  final float DEG2RAD=0.017453292f;
	/// <summary>
	///  弧度换算为度
	/// </summary>
	public  static  final float RAD2DEG=57.29578f;

	// / 地球半径，精度M
	public static final int RADIUS_EARTH_METERS = 6378137;

	/**
	 * 获取图形的标注点
	 * 该函数中获取的标注点为Lib库返回值
	 * @param geometry
	 * @param labelPosition
	 * @return
	 */
	public static GeoPoint getLabelPoint(IGeometry geometry, mzLabelPosition labelPosition) {
		// Stays null when the type matches none of the six cases below, because the switch has no
		// default branch; a null geometry fails on the getGeometryType call.
		GeoPoint geoPoint = null;
		switch (geometry.getGeometryType()) {
		case GeometryTypePoint:
			geoPoint = getLabelPointOfGeoPoint((GeoPoint)geometry, labelPosition);
			break;
		case GeometryTypeMultiPoint:
			geoPoint = getLabelPointOfGeoMultiPoint((GeoMultiPoint)geometry, labelPosition);
			break;
		case GeometryTypePolyline:
			geoPoint = getLabelPointOfGeoLine((GeoLine)geometry, labelPosition);
			break;
		case GeometryTypeMultiPolyline:
			geoPoint = getLabelPointOfGeoMultiLine((GeoMultiLine)geometry, labelPosition);
			break;
		case GeometryTypePolygon:
			geoPoint = getLabelPointOfGeoPolygon((GeoPolygon)geometry, labelPosition);
			break;
		case GeometryTypeMultiPolygon:
			geoPoint = getLabelPointOfGeoMultiPolygon((GeoMultiPolygon) geometry, labelPosition);
			break;
		}
		return geoPoint;
	}

	private static GeoPoint getLabelPointOfGeoPoint(GeoPoint geoPoint, mzLabelPosition labelPosition) {
		// A point is its own label anchor, so this returns the same instance it received and never
		// reads labelPosition.
		return geoPoint;
	}

	private static GeoPoint getLabelPointOfGeoMultiPoint(GeoMultiPoint geoMultiPoint, mzLabelPosition labelPosition) {
		Object objGeoMultiPoint = geoMultiPoint.getInternalObject();
		// Starts at (0,0) in the source coordinate system, so a wrapper whose internal object is
		// not an mzMultiPoint yields the origin rather than null.
		GeoPoint geoPointLabel = new GeoPoint(geoMultiPoint.getCoordinateSystem(), 0, 0);
		if (objGeoMultiPoint instanceof mzMultiPoint) {
			mzMultiPoint m_mzMultiPoint = (mzMultiPoint)objGeoMultiPoint;
			// The library picks the anchor; only its X and Y are copied into the app-side point,
			// so no library point is handed back to the caller.
			mzPoint m_mzLabelPoint = labelPosition.GetLabelPoint(m_mzMultiPoint);
			geoPointLabel.setX(m_mzLabelPoint.getX());
			geoPointLabel.setY(m_mzLabelPoint.getY());
		}

		return geoPointLabel;
	}

	private static GeoPoint getLabelPointOfGeoLine(GeoLine geoLine, mzLabelPosition labelPosition) {
		Object objGeoLine = geoLine.getInternalObject();
		// Same fallback as the multipoint case: a line that is not backed by an mzPath gets a
		// label at (0,0).
		GeoPoint geoPointLabel = new GeoPoint(geoLine.getCoordinateSystem(), 0, 0);
		if (objGeoLine instanceof mzPath) {
			mzPath m_mzPath = (mzPath)objGeoLine;
			mzPoint m_mzLabelPoint = labelPosition.GetLabelPoint(m_mzPath);
			geoPointLabel.setX(m_mzLabelPoint.getX());
			geoPointLabel.setY(m_mzLabelPoint.getY());
		}

		return geoPointLabel;
	}

	private static GeoPoint getLabelPointOfGeoMultiLine(GeoMultiLine geoMultiLine, mzLabelPosition labelPosition) {
		Object objMultiLine = geoMultiLine.getInternalObject();
		// The default is the origin again; only an mzMultiLineString backing gets a placed label.
		GeoPoint geoPointLabel = new GeoPoint(geoMultiLine.getCoordinateSystem(), 0, 0);
		if (objMultiLine instanceof mzMultiLineString) {
			mzMultiLineString m_mzMultiLineString = (mzMultiLineString)objMultiLine;
			mzPoint m_mzLabelPoint = labelPosition.GetLabelPoint(m_mzMultiLineString);
			geoPointLabel.setX(m_mzLabelPoint.getX());
			geoPointLabel.setY(m_mzLabelPoint.getY());
		}
		return geoPointLabel;
	}

	private static GeoPoint getLabelPointOfGeoPolygon(GeoPolygon geoPolygon, mzLabelPosition labelPosition) {
		// The scan settings are applied to the caller's labelPosition object before the lookup,
		// and both polygon helpers set the same three values each time they run.
		labelPosition.SetScanMethod((short) 3, 1.0, 0.1);
		
		Object objPlg = geoPolygon.getInternalObject();
		GeoPoint geoPointLabel = new GeoPoint(geoPolygon.getCoordinateSystem(), 0, 0);
		if (objPlg instanceof mzPolygon) {
			mzPolygon m_mzPolygon = (mzPolygon)objPlg;
			mzPoint m_mzLabelPoint = labelPosition.GetLabelPoint(m_mzPolygon);
			geoPointLabel.setX(m_mzLabelPoint.getX());
			geoPointLabel.setY(m_mzLabelPoint.getY());
		}
		return geoPointLabel;
	}
	private static GeoPoint getLabelPointOfGeoMultiPolygon(GeoMultiPolygon geoMultiPolygon, mzLabelPosition labelPosition) {
		// Applies the same settings as the single-polygon case, so both polygon kinds are placed
		// with an identical scan configuration.
		labelPosition.SetScanMethod((short) 3, 1.0, 0.1);
		Object objMultiPlg = geoMultiPolygon.getInternalObject();
		GeoPoint geoPointLabel = new GeoPoint(geoMultiPolygon.getCoordinateSystem(), 0, 0);
		if (objMultiPlg instanceof mzMultiPolygon) {
			mzMultiPolygon m_mzMultiPolygon = (mzMultiPolygon)objMultiPlg;
			mzPoint m_mzLabelPoint = labelPosition.GetLabelPoint(m_mzMultiPolygon);
			geoPointLabel.setX(m_mzLabelPoint.getX());
			geoPointLabel.setY(m_mzLabelPoint.getY());
		}
		return geoPointLabel;
	}
	/**
	 * The symbol argument is not read; the result is the plain geometry envelope, with no room
	 * added for symbol size.
	 */
	public static Envelope getEnvelopeWithSymbol(IGeometry geometry, ISymbol _3rdSymbol) {
		return geometry.getEnvelope();
	}
	public static boolean intersect(Envelope envSrc, Envelope envelope) {
		return envSrc.intersect(envelope);
	}

	public static Envelope getEnvelope(mzGeometry geo) {
		mzEnvelope env = geo.GetEnvelope();
		// Envelope is constructed in the order xMin, xMax, yMin, yMax, and its coordinate system
		// is rebuilt from the library geometry's SRID.
		return new Envelope(main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem.create(geo.getSrid()),
				env.getXMin(), env.getXMax(), env.getYMin(), env.getYMax());
	}

	/**
	 * Mz-backed multipolygons send every member polygon through mzPolygonToPath into the same two
	 * output paths. GeoJSON-backed ones ignore borderPath, borderLineWidth and
	 * currentMapViewTransform, and use referBorderMapViewTransform as the projecting transform.
	 */
	public static void geoMultiPolygonToPath(Path pathReUse,
											 Path borderPath, float borderLineWidth, GeoMultiPolygon polygon, MapViewTransform referBorderMapViewTransform,
											 MapViewTransform currentMapViewTransform) {
		Object obj = polygon.getInternalObject();
		if (obj instanceof mzMultiPolygon) {
			mzMultiPolygon internalPolygon = (mzMultiPolygon) obj;
			int count = internalPolygon.getPolygonCount();
			// Each polygon's rings are appended after the previous polygon's, so one Path ends up
			// holding the outlines of all members.
			for (int i = 0; i < count; i++) {
				mzPolygonToPath(pathReUse,
						borderPath, borderLineWidth, internalPolygon.GetPolygon(i),
						referBorderMapViewTransform, currentMapViewTransform);
			}
		} else if (obj instanceof MultiPolygon) {
			MultiPolygon py = (MultiPolygon) obj;
			int count = py.getPolygons().size();
			for (int i = 0; i < count; i++) {
				// The wrapper's coordinate system is passed along so that each GeoJSON vertex can
				// be reprojected into the transform's system.
				geoJSONPolygonToPath(pathReUse, py.getPolygons().get(i), referBorderMapViewTransform, polygon.getCoordinateSystem());
			}
		}
	}

	/**
	 * 将GeoPolygon 图元数据 转换为 Path 数据
	 *
	 * @param pathReUse                  path 输出
	 * @param polygon                    polygon 输入
	 * @param referBorderMapViewTransform referBorderMapViewTransform 范围
	 * @param currentMapViewTransform    currentMapViewTransform 当前屏幕矫正
	 */
	public static void geoPolygonToPath(Path pathReUse,
										Path borderPath, float borderLineWidth, GeoPolygon polygon, MapViewTransform referBorderMapViewTransform,
										MapViewTransform currentMapViewTransform) {
		// Dispatches on the backing object; any other backing type leaves both output paths
		// untouched.
		Object obj = polygon.getInternalObject();
		if (obj instanceof mzPolygon) {
			mzPolygon internalPolygon = (mzPolygon) obj;
			mzPolygonToPath(pathReUse,
					borderPath, borderLineWidth, internalPolygon, referBorderMapViewTransform, currentMapViewTransform);
		} else if (obj instanceof Polygon) {
			Polygon py = (Polygon) obj;
			geoJSONPolygonToPath(pathReUse, py, referBorderMapViewTransform, polygon.getCoordinateSystem());
		}
	}

	private static void mzPolygonToPath(Path pathReUse,
										Path borderPath, float borderLineWidth, mzPolygon polygon, MapViewTransform referBorderMapViewTransform,
										MapViewTransform currentMapViewTransform) {
		// The exterior ring goes in first and the inner rings follow, each as a separate subpath
		// of the same fill Path.
		mzRing exteriorRing = polygon.GetExteriorRing();
		Path[] paths = mzRingToPath(exteriorRing, referBorderMapViewTransform, currentMapViewTransform, borderLineWidth);
		// Element 0 of buildPath's result goes to the fill path and element 1 to the border path;
		// the border is skipped when the caller passes null.
		pathReUse.addPath(paths[0]);
		if (borderPath != null) {
			borderPath.addPath(paths[1]);
		}

		for (int i = 0; i < polygon.getInnerRingCount(); i++) {
			mzRing innerRing = polygon.GetInnerRing(i);
			paths = mzRingToPath(innerRing, referBorderMapViewTransform, currentMapViewTransform, borderLineWidth);
			pathReUse.addPath(paths[0]);
			if (borderPath != null) {
				borderPath.addPath(paths[1]);
			}
		}
	}

	private static Path[] mzRingToPath(mzRing ring, MapViewTransform referBorderMapViewTransform,
									   MapViewTransform currentMapViewTransform, float borderLineWidth
	) {
		// Screen projection runs on a clone, so currentMapViewTransform itself is only read below,
		// for its view rectangle.
		MapViewTransform mt = currentMapViewTransform.clone();
		// The ring arrives as a flat coordinate array, laid out the same way as the two-value
		// arrays projected below.
		double[] points = ring.GetPoints();
		float[] screenPoints = mt.mapPoints2ScreenPoints(
                points
        );

		Rect currentBoder = currentMapViewTransform.getViewRect();
		Rect referBorder;
		// With no reference transform, the clip rectangle is simply the current view rectangle.
		if (referBorderMapViewTransform == null) {
			referBorder = currentBoder;
		} else {
			Envelope envelope = referBorderMapViewTransform.getViewBound();
			// Map Y grows upward while screen Y grows downward, so the min corner projects to the
			// bottom-left and the max corner to the top-right. That is why the top edge comes from
			// rb[1] and the bottom edge from lt[1].
			float[] lt = mt.mapPoints2ScreenPoints(new double[]{envelope.getXMin(), envelope.getYMin()});
			float[] rb = mt.mapPoints2ScreenPoints(new double[]{envelope.getXMax(), envelope.getYMax()});


			// Intersects the current view with the projected reference bound. With a view of
			// (0,0,1080,1920), lt=(-50,2000) and rb=(900,100), the result is Rect(0,100,900,1920).
			referBorder = new Rect(
					Math.max(currentBoder.left, (int) lt[0]),
					Math.max(currentBoder.top, (int) rb[1]),
					Math.min(currentBoder.right, (int) rb[0]),
					Math.min(currentBoder.bottom, (int) lt[1])
			);
		}


        // The flag passed is the inverse of the ring's closed state, while the clip rectangle and
        // border width let buildPath return both the fill path and the border path.
        return DrawSketch.buildPath(screenPoints, !ring.getIsClosed(),
                referBorder, borderLineWidth);
    }
    
    /**
     * Every ring, exterior and inner alike, is appended to pathReUse in list order; no border path
     * is produced on this route.
     */
    private static void geoJSONPolygonToPath(Path pathReUse, Polygon polygon, MapViewTransform mapViewTransform, CoordinateSystem coordSystem) {
        int rings = polygon.getRings().size();
        for(int i=0; i<rings; i++) {
            Ring r = polygon.getRings().get(i);
            pathReUse.addPath( geoJSONRingToPath(r, coordSystem, mapViewTransform) );
        }
    }

    // Path已经关闭
    private static Path geoJSONRingToPath(Ring ring,
                                          CoordinateSystem coordinateSystem,
                                          MapViewTransform mapViewTransform) {
        // Projection to the screen uses a clone, while the coordinate-system lookup below reads
        // the original transform.
        MapViewTransform mt = mapViewTransform.clone();
        // A single two-element buffer is reused for every vertex, and projectPoint overwrites it
        // in place with the reprojected X and Y.
        double[] pointTemp = new double[2];
        // Two slots per position, longitude then latitude; for example, a ring of 4 positions
        // gives an array of length 8.
        double[] points = new double[ring.getPositions().size()*2];

        for( int i=0; i<ring.getPositions().size(); i++) {
            pointTemp[0] = ring.getPositions().get(i).getLongitude();
            pointTemp[1] = ring.getPositions().get(i).getLatitude();

            // Converts from the polygon's system into the map view's system before screen
            // projection; skipping this would draw lon/lat values as if they were map units.
            CoordinateSystem.projectPoint(coordinateSystem, mapViewTransform.getCoordinateSystem(), pointTemp);

            points[i * 2] = pointTemp[0];
            points[i * 2 + 1] = pointTemp[1];
        }

        float[] screenPoints = mt.mapPoints2ScreenPoints(points);

        // Always passes true and no clip rectangle, unlike the mz route, which clips to a view
        // border.
        return  DrawSketch.buildPath(screenPoints, true);

    }
	/**
	 * 计算两点之间的球面距离
	 * @param lonLatPoint1
	 * @param lonLatPoint2
	 * @return
	 */
	public static double distanceTo(GeoPoint lonLatPoint1, GeoPoint lonLatPoint2) {
		
		// Y is treated as latitude and X as longitude, both in degrees, and all four are converted
		// to radians.
		double a1 = 0.01745329238474369 * lonLatPoint1.getY();
		double a2 = 0.01745329238474369 * lonLatPoint1.getX();
		double b1 = 0.01745329238474369 * lonLatPoint2.getY();
		double b2 = 0.01745329238474369 * lonLatPoint2.getX();
		
		double cosa1 = Math.cos(a1);
		double cosb1 = Math.cos(b1);
		
		// t1 + t2 expands to cos(lat1)cos(lat2)cos(lon1 - lon2), and adding t3 completes the
		// spherical law of cosines for the central angle.
		double t1 = Math.cos(a2) * cosa1 * cosb1 * Math.cos(b2);
		double t2 = Math.sin(a2) * cosa1 * cosb1 * Math.sin(b2);
		double t3 = Math.sin(a1) * Math.sin(b1);
		// 舍入误差可能使余弦值略超出[-1, 1]
		double tt = Math.acos(Math.max(-1.0, Math.min(1.0, t1 + t2 + t3)));

		// The arc length in metres is the radius times the central angle. For (0,0) and (1,0) the
		// angle is about 0.0174533 rad, which gives about 111319 m.
		return RADIUS_EARTH_METERS * tt;
	}

	public static GeoPoint getPointWithGeographicCoordinateSystem(GeoPoint point) {
		// The output starts at (0,0) in the geographic system behind the point's coordinate
		// system, and projectPoint then fills it with the converted coordinates.
		GeoPoint outPoint = new GeoPoint(point.getCoordinateSystem().getGeographicCoordinateSystem(), 0, 0);
		CoordinateSystem.projectPoint(point, outPoint);
		return outPoint;
	}

	/**
	 * 矢量线要素抽稀
	 * @param subjGeo
	 * @param dResolution 抽稀距离，类似1像素的距离
	 * @param dThresholdVal
	 */
	public static void extractPolyline(IGeometry subjGeo, double dResolution, double dThresholdVal) {
		// The cast is unchecked, so passing anything other than a GeoLine throws
		// ClassCastException. Only an mzPath backing is processed, and nothing is returned, so any
		// effect shows up only through subjGeo's internal object.
		GeoLine subjGeoLine = (GeoLine)subjGeo;
		Object obj = subjGeoLine.getInternalObject();
		if (obj instanceof mzPath) {
			mzPath subjmzPath = (mzPath)obj;
			mzGeoExtract.geoExtract(subjmzPath, dResolution, dThresholdVal);
		}
	}

	public static void extractMultiPolyline(IGeometry subjGeo, double dResolution, double dThresholdVal) {
		// Same contract as extractPolyline, but for a GeoMultiLine backed by an mzMultiLineString.
		GeoMultiLine subjGeoLine = (GeoMultiLine)subjGeo;
		Object obj = subjGeoLine.getInternalObject();
		if (obj instanceof mzMultiLineString) {
			mzMultiLineString subjmzMultiLineString = (mzMultiLineString)obj;
			mzGeoExtract.geoExtract(subjmzMultiLineString, dResolution,
					dThresholdVal);
		}
	}

	/**
	 * 矢量面要素抽稀
	 * @param subjGeo
	 * @param dResolution 抽稀距离，类似1像素的距离
	 * @param dThresholdVal
	 */
	public static void extractPolygon(IGeometry subjGeo, double dResolution, double dThresholdVal) {
		// Requires a GeoPolygon; only an mzPolygon backing reaches the library call.
		GeoPolygon subjGeoLine = (GeoPolygon)subjGeo;
		Object obj = subjGeoLine.getInternalObject();
		if (obj instanceof mzPolygon) {
			mzPolygon subjmzPolygon = (mzPolygon)obj;
			mzGeoExtract.geoExtract(subjmzPolygon, dResolution, dThresholdVal);
		} else if (obj instanceof Polygon) {
		}
	}

	public static void extractMultiPolygon(IGeometry subjGeo, double dResolution, double dThresholdVal) {
		// Requires a GeoMultiPolygon; only an mzMultiPolygon backing reaches the library call.
		GeoMultiPolygon subjGeoLine = (GeoMultiPolygon)subjGeo;
		Object obj = subjGeoLine.getInternalObject();
		if (obj instanceof mzMultiPolygon) {
			mzMultiPolygon subjmzMultiPolygon = (mzMultiPolygon)obj;
			mzGeoExtract.geoExtract(subjmzMultiPolygon, dResolution,
					dThresholdVal);
		} else if (obj instanceof Polygon) {
		}
	}

	public static IGeometry clipPolygon(IGeometry subjGeo, Envelope clipEnv) {
		IGeometry geometry = null;
		GeoPolygon subjGeoPolygon = (GeoPolygon)subjGeo;
		Object obj = subjGeoPolygon.getInternalObject();
		// The app envelope is copied bound by bound into a library envelope, because geoClip takes
		// the library type.
		mzEnvelope clipmzEnv = new mzEnvelope();
		clipmzEnv.setXMin(clipEnv.getXMin());
		clipmzEnv.setYMin(clipEnv.getYMin());
		clipmzEnv.setXMax(clipEnv.getXMax());
		clipmzEnv.setYMax(clipEnv.getYMax());
		if (obj instanceof mzPolygon) {
			mzPolygon subjmzPolygon = (mzPolygon)obj;
			// The clip envelope is disposed right after geoClip, so it is not reused for anything
			// after this point.
			mzGeometry clipmzGeo = mzGeoClip.geoClip(subjmzPolygon, clipmzEnv);
			clipmzEnv.dispose();
			if (clipmzGeo != null) {
				// Clipping one polygon to a rectangle can leave a single piece or several, so both
				// polygon and multipolygon results are wrapped. Any other result type, or a null
				// result, returns null.
				if (clipmzGeo.getGeometryType() == mzGeometry.mzGeometryTypePolygon) {
					mzPolygon clipmzPolygon = (mzPolygon)clipmzGeo;
					// The result keeps the subject's coordinate system rather than one derived
					// from the clipped geometry's SRID.
					geometry = new GeoPolygon(subjGeoPolygon.getCoordinateSystem(), clipmzPolygon);
				}else if (clipmzGeo.getGeometryType() == mzGeometry.mzGeometryTypeMultiPolygon) {
					mzMultiPolygon clipmzMultiPolygon = (mzMultiPolygon) clipmzGeo;
					GeoMultiPolygon clipGeoMultiPolyogn = new GeoMultiPolygon
							(subjGeoPolygon.getCoordinateSystem(), clipmzMultiPolygon);
					geometry = clipGeoMultiPolyogn;
				}
			}
		} else if (obj instanceof Polygon) {
		}
		return geometry;
	}

	/**
	 * Same flow as clipPolygon, for a GeoMultiPolygon; the result may collapse to a single
	 * GeoPolygon when only one piece survives.
	 */
	public static IGeometry clipMultiPolygon(IGeometry subjGeo, Envelope clipEnv) {
		IGeometry geometry = null;
		GeoMultiPolygon subjGeoMultiPolygon = (GeoMultiPolygon)subjGeo;
		Object obj = subjGeoMultiPolygon.getInternalObject();
		mzEnvelope clipmzEnv = new mzEnvelope();
		clipmzEnv.setXMin(clipEnv.getXMin());
		clipmzEnv.setYMin(clipEnv.getYMin());
		clipmzEnv.setXMax(clipEnv.getXMax());
		clipmzEnv.setYMax(clipEnv.getYMax());
		if (obj instanceof mzMultiPolygon) {
			mzMultiPolygon subjmzMultiPolygon = (mzMultiPolygon)obj;
			mzGeometry clipmzGeo = mzGeoClip.geoClip(subjmzMultiPolygon, clipmzEnv);
			clipmzEnv.dispose();
			if (clipmzGeo != null) {
				if (clipmzGeo.getGeometryType() == mzGeometry.mzGeometryTypePolygon) {
					mzPolygon clipmzPolygon = (mzPolygon)clipmzGeo;
					geometry = new GeoPolygon(subjGeoMultiPolygon.getCoordinateSystem(), clipmzPolygon);
				}else if (clipmzGeo.getGeometryType() == mzGeometry.mzGeometryTypeMultiPolygon) {
					mzMultiPolygon clipmzMultiPolygon = (mzMultiPolygon) clipmzGeo;
					GeoMultiPolygon clipGeoMultiPolyogn = new GeoMultiPolygon
							(subjGeoMultiPolygon.getCoordinateSystem(), clipmzMultiPolygon);
					geometry = clipGeoMultiPolyogn;
				}
			}
		} else if (obj instanceof MultiPolygon) {
		}
		return geometry;
	}

	public static IGeometry mzGeometry2IGeometry(mzGeometry m_mzGeometry) {
		IGeometry geometry;
		// A null input gives null instead of an exception.
		if (m_mzGeometry == null) {
			geometry = null;
			return geometry;
		}
		// Each library type code maps to one wrapper class, and its coordinate system is rebuilt
		// from the geometry's SRID. A type code not listed below leaves the result null.
		int nGeoType = m_mzGeometry.getGeometryType();
		geometry = null;
		switch (nGeoType) {
			case mzGeometry.mzGeometryTypePoint:
				geometry =  new GeoPoint(main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem.create(
						m_mzGeometry.getSrid()), (mzPoint)m_mzGeometry);
				break;
			case mzGeometry.mzGeometryTypeMultiPoint:
				geometry =  new GeoMultiPoint(main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem.create(
						m_mzGeometry.getSrid()), (mzMultiPoint)m_mzGeometry);
				break;
			case mzGeometry.mzGeometryTypePath:
				geometry =  new GeoLine(main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem.create(
						m_mzGeometry.getSrid()), (mzPath)m_mzGeometry);
				break;
			case mzGeometry.mzGeometryTypeMultiLineString:
				geometry =  new GeoMultiLine(main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem.create(
						m_mzGeometry.getSrid()), (mzMultiLineString)m_mzGeometry);
				break;
			case mzGeometry.mzGeometryTypePolygon:
				geometry =  new GeoPolygon(main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem.create(
						m_mzGeometry.getSrid()), (mzPolygon)m_mzGeometry);
				break;
			case mzGeometry.mzGeometryTypeMultiPolygon:
				geometry =  new GeoMultiPolygon(main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem.create(
						m_mzGeometry.getSrid()), (mzMultiPolygon)m_mzGeometry);
				break;
		}

		return geometry;
	}
	public static IGeometry clipLine(IGeometry subjGeo, Envelope clipEnv) {
		IGeometry geometry = null;
		GeoLine subjGeoLine = (GeoLine)subjGeo;
		Object obj = subjGeoLine.getInternalObject();
		mzEnvelope clipmzEnv = new mzEnvelope();
		clipmzEnv.setXMin(clipEnv.getXMin());
		clipmzEnv.setYMin(clipEnv.getYMin());
		clipmzEnv.setXMax(clipEnv.getXMax());
		clipmzEnv.setYMax(clipEnv.getYMax());
		if (obj instanceof mzPath) {
			mzPath subjmzPath = (mzPath)obj;
			mzGeometry clipmzGeo = mzGeoClip.geoClip(subjmzPath, clipmzEnv);
			clipmzEnv.dispose();
			if (clipmzGeo != null) {
				// The subject's SRID is copied onto the clipped geometry, so that library object
				// carries the same reference system as its source.
				clipmzGeo.setSrid(subjmzPath.getSrid());
				// A line that leaves and re-enters the rectangle comes back as several pieces,
				// which are wrapped as a GeoMultiLine; a single surviving piece becomes a GeoLine.
				if (clipmzGeo.getGeometryType() == mzGeometry.mzGeometryTypePath) {
					mzPath clipmzPath = (mzPath)clipmzGeo;
					geometry = new GeoLine(subjGeoLine.getCoordinateSystem(), clipmzPath);
				}else if (clipmzGeo.getGeometryType() == mzGeometry.mzGeometryTypeMultiLineString) {
					mzMultiLineString clipmzMultiLineString = (mzMultiLineString) clipmzGeo;
					GeoMultiLine clipGeoMultiLine = new GeoMultiLine
							(subjGeoLine.getCoordinateSystem(), clipmzMultiLineString);
					geometry = clipGeoMultiLine;
				}
			}
		}
		return geometry;
	}
	/**
	 * Same flow as clipLine, for a GeoMultiLine, including copying the SRID onto the result.
	 */
	public static IGeometry clipMultiLine(IGeometry subjGeo, Envelope clipEnv) {
		IGeometry geometry = null;
		GeoMultiLine subjGeoMultiLine = (GeoMultiLine)subjGeo;
		Object obj = subjGeoMultiLine.getInternalObject();
		mzEnvelope clipmzEnv = new mzEnvelope();
		clipmzEnv.setXMin(clipEnv.getXMin());
		clipmzEnv.setYMin(clipEnv.getYMin());
		clipmzEnv.setXMax(clipEnv.getXMax());
		clipmzEnv.setYMax(clipEnv.getYMax());
		if (obj instanceof mzMultiLineString) {
			mzMultiLineString subjmzMultiLineString = (mzMultiLineString)obj;
			mzGeometry clipmzGeo = mzGeoClip.geoClip(subjmzMultiLineString, clipmzEnv);
			clipmzEnv.dispose();
			if (clipmzGeo != null) {
				// Copies the subject's SRID, as clipLine does, before the result type is checked.
				clipmzGeo.setSrid(subjmzMultiLineString.getSrid());
				if (clipmzGeo.getGeometryType() == mzGeometry.mzGeometryTypePath) {
					mzPath clipmzPath = (mzPath)clipmzGeo;
					geometry = new GeoLine(subjGeoMultiLine.getCoordinateSystem(), clipmzPath);
				}else if (clipmzGeo.getGeometryType() == mzGeometry.mzGeometryTypeMultiLineString) {
					mzMultiLineString clipmzMultiLineString = (mzMultiLineString) clipmzGeo;
					GeoMultiLine clipGeoMultiLine = new GeoMultiLine
							(subjGeoMultiLine.getCoordinateSystem(), clipmzMultiLineString);
					geometry = clipGeoMultiLine;
				}
			}
		}
		return geometry;
	}

	public static GeoMultiLine geoLine2GeoMultiLine(GeoLine geoLine) {
		// The cast is unchecked, so a GeoLine with any other backing throws ClassCastException.
		mzPath m_mzPath = (mzPath) geoLine.getInternalObject();
		// A clone is added rather than the original path, so the new multiline and the source
		// GeoLine do not hold the same path object.
		mzPath m_mzPathClone = (mzPath) m_mzPath.clone();
		mzMultiLineString m_mzMultiLineString = new mzMultiLineString();
		m_mzMultiLineString.AddPath(m_mzPathClone);
		return new GeoMultiLine(geoLine.getCoordinateSystem(), m_mzMultiLineString);
	}
}
