/*
 * Snaps a screen point to map features and, in route mode, adds the vertices along one shared
 * feature between the previous snapped point and the new one. snap is the entry point. It runs the
 * map's snap on the current point, and in route mode an accurate snap on the last point. When both
 * hit the same target, findRoute reloads that feature's geometry from its layer table, and
 * snapFindRoute chooses which line or ring to walk. The private findRoute finds both points in
 * that ring's vertex array and returns the vertices between them; for gt other than 3 or 5 it
 * builds both ways round and keeps the shorter. The shared snapType field gates all snapping, and
 * draw marks a point with the paint set up in the constructor.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;

import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzMultiLineString;
import com.lorvetec.api.geometry.mzMultiPolygon;
import com.lorvetec.api.geometry.mzPath;
import com.lorvetec.api.geometry.mzPolygon;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SnapInfo;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;

public class SnapHelper {
	public enum SnapType {
		SnapNone(1), // 不吸附
		SnapVertex(2), // 顶点吸附
		SnapRoute(3); // 沿边吸附

		int value;

		SnapType(int value) {
			this.value = value;
		}

		/**
		 * Maps a stored code back to a mode; any code other than 1, 2 or 3 falls back to SnapNone
		 * instead of throwing.
		 */
		public static SnapType valueOf(int value) {
			SnapType retSnap = SnapNone;
			switch (value) {
			case 1:
				retSnap = SnapNone;
				break;
			case 2:
				retSnap = SnapVertex;
				break;
			case 3:
				retSnap = SnapRoute;
				break;
			default:
				break;
			}
			return retSnap;
		}
	}

	private MapControl mapControl;

	/**
	 * Route mode is the default, so a new helper follows edges until setSnapType changes it.
	 */
	private SnapType snapType = SnapType.SnapRoute;

	public SnapType getSnapType() {
		return snapType;
	}

	public void setSnapType(SnapType snapType) {
		this.snapType = snapType;
	}

	private Paint mPaint = null;

	public SnapHelper(MapControl mapControl) {
		this.mapControl = mapControl;
		// One paint configured once and reused by every draw call: an anti-aliased, 6-pixel green
		// outline, so markers are hollow.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.GREEN); // 吸附点标记的颜色
		mPaint.setStrokeWidth(6);
		mPaint.setStyle(Style.STROKE);
	}

	/**
	 * 吸附 根据点进行吸附
	 * 
	 * @param point
	 * @param snapTestList
	 * @return
	 */
	public boolean snapTest(PointF point, List<SnapInfo> snapTestList) {
		// The map's snap appends hits to the caller's list, and success means only that the list
		// is non-empty, so callers pass a fresh list. In SnapNone mode the map is not queried.
		boolean bRet = false;
		if (snapType != SnapType.SnapNone) {
			this.mapControl.getGeoMap().snap(point, snapTestList);
			if (snapTestList.size() > 0) {
				bRet = true;
			}
		}
		return bRet;
	}

	SnapInfo snapInfo = null;

	/**
	 * 吸附 根据点进行吸附
	 * 
	 * @param snapPoint
	 * @param snapTestList
	 * @return
	 */
	private boolean accurateSnapTest(GeoPoint snapPoint, List<SnapInfo> snapTestList) {
		// Same test for a point already in map coordinates, through accurateSnap; in the code
		// shown it is used only for the previous point in route mode.
		boolean bRet = false;
		if (snapType != SnapType.SnapNone) {
			this.mapControl.getGeoMap().accurateSnap(snapPoint, snapTestList);
			if (snapTestList.size() > 0) {
				bRet = true;
			}
		}
		return bRet;
	}

	/**
	 * 根据Last点和当前点进行吸附,如果根据last点和当前点均吸附上,且均吸附到同一要素上,取last点的相关位置当前点吸附到此要素,这样保证的吸附记录的唯一性
	 * 
	 * @param lastPoint
	 * @param checkSamePoints  需要检查是否重合，用于判断是否需要吸附路线需要过滤掉的重合点
	 * @param currentPoint
	 * @param snappedPoints
	 * @return
	 */
	public boolean snap(GeoPoint lastPoint, List<GeoPoint> checkSamePoints,PointF currentPoint, List<GeoPoint> snappedPoints) {
		// Every call starts from an empty output, so the caller never sees points left from an
		// earlier call.
		snappedPoints.clear();
		if (snapType == SnapType.SnapNone) {// 不吸附
			return false;
		} else if (snapType == SnapType.SnapVertex) {// 端点吸附
			boolean bSnaped = false;
			List<SnapInfo> snapList2 = new ArrayList<>();
			bSnaped = this.snapTest(currentPoint, snapList2);
			if (bSnaped) {
				// Vertex mode ignores lastPoint and takes the first hit, in whatever order the map
				// returned them.
				snappedPoints.add(snapList2.get(0).getSnapPoint()); // 只是取第一个点
			}
			return bSnaped;
		}

		// 下面是沿边吸附处理
		List<SnapInfo> snapList1 = new ArrayList<>();
		//必须是第一次点击后处理才需要判断
		boolean bSnaped1 = lastPoint != null && accurateSnapTest(lastPoint, snapList1);
		
		List<SnapInfo> snapList2 = new ArrayList<>();
		boolean bSnaped2 = this.snapTest(currentPoint, snapList2);

		// 及上一个点也吸附到了点上
		if (bSnaped1) {
			if (bSnaped2) {// 当前点也吸附了到点上
				// Pairs are tried in order, and the first pair on the same target decides the
				// result. If no route is found there, the current point's first hit is used alone
				// and the call still returns true.
				for (SnapInfo snapInfo1 : snapList1) {
					for (SnapInfo snapInfo2 : snapList2) {
						if (snapInfo1.isSameTarget(snapInfo2)) {
							// 找上次点到当前点的路径
							boolean bfindPath = findRoute(checkSamePoints, snapInfo1, snapInfo2, snappedPoints);
							if (!bfindPath) {// 如果未找到路径，返回当前找到的点
								snappedPoints.add(snapList2.get(0).getSnapPoint()); // 只是取第一个点
							}
							// 找到相同的目标,此目标的
							return true;
						}
					}
				}

				// 没找到相交的点
				snappedPoints.add(snapList2.get(0).getSnapPoint()); // 只是取第一个点
				return true;
			} else {// 没有吸附到点上
				// The previous point snapped but the current one did not, so false is returned
				// even though snapList1 holds hits.
				return false;
			}
		} 
		else {// 上一个点没有吸附到点上
			if (bSnaped2) {// 当前点吸附了到点上
				snappedPoints.add(snapList2.get(0).getSnapPoint()); // 只是取第一个点
				return true;
			} else {
				// 均未吸附上
				return false;
			}
		}
	}

	public static boolean findRoute(List<GeoPoint> checkSamePoints, SnapInfo snapInfo1, SnapInfo snapInfo2, List<GeoPoint> routePoints) {
		// Both hits must refer to the same layer object and the same feature id; otherwise there
		// is no single geometry to walk along.
		if (snapInfo1.getLayer() != snapInfo2.getLayer()
				|| !snapInfo1.getId().equals(snapInfo2.getId())) {
			return false;
		}

		// 找到相同的目标,取上一次点及此点所在要素的边或外环上找之间经过的点
		IGeometry geo = null;
		// 取当前snapInfo1对应的要素所在的图层未保存的要素，应该也是满足条件的,如果提高效率,还需要再优化 todo
		if (snapInfo1.getLayer() instanceof FeatureLayer) {
			FeatureLayer featLayer = (FeatureLayer) snapInfo1.getLayer();
			// 此处需要保存到DataRow及相关地方,好用于修改,先用麻计的方式处理
			Table tb = featLayer.getTable();
			// The feature is reloaded by matching the table's auto-increment field to the snapped
			// id, and only the first matching row is used. A layer that is not a FeatureLayer
			// leaves geo null, so false is returned.
			RecordSet rs = featLayer.getTable().Query(
					"*",
					tb.getAutoIncrementField() + "=" + snapInfo1.getId());

			if (rs.size() > 0) {
				DataRow dr = rs.get(0);
				geo = (IGeometry) dr.getGeometry();
			}
		}
		if (geo != null) {
			return snapFindRoute(checkSamePoints,snapInfo1, snapInfo2,
					(mzGeometry) geo.getInternalObject(),
					routePoints);
		}

		return false;
	}

	/**
	 * 吸附到端点,所有的点均是按照geo所在坐标系统来表达的
	 * 
	 * @param checkSamePoints  需要检查是否重合，用于判断是否需要吸附路线需要过滤掉的重合点
	 * @param snapInfo1
	 * @param snapInfo2
	 * @param geoPoints
	 * @return
	 */
	private static boolean snapFindRoute(List<GeoPoint> checkSamePoints, SnapInfo snapInfo1,
			SnapInfo snapInfo2, mzGeometry geo, List<GeoPoint> geoPoints) {
		// Clearing here means a false return leaves no stale points. partIndex comes from the
		// first hit and selects the line or polygon in the multi-part cases.
		geoPoints.clear();
		boolean bRet = false;
		double[] points = null;

		int partIndex = snapInfo1.getSnapPartIndex();
		int nGeoType = geo.getGeometryType();

		switch (nGeoType) {
		case mzGeometry.mzGeometryTypeUnknown:
		case mzGeometry.mzGeometryTypePoint:
		case mzGeometry.mzGeometryTypeMultiPoint:
			break;
		case mzGeometry.mzGeometryTypePath: { // 线
			mzPath path = (mzPath) geo;
			points = path.GetPoints();
			if (points == null) {
				return false;
			}
			// Both snap points are projected into the coordinate system built from the geometry's
			// SRID, because the vertex array is stored in that system and is compared coordinate
			// by coordinate.
			CoordinateSystem cs = CoordinateSystem.create(geo.getSrid());
			GeoPoint snappt1 = new GeoPoint(cs,0,0);
			GeoPoint snappt2 = new GeoPoint(cs,0,0);
			CoordinateSystem.projectPoint(snapInfo1.getSnapPoint(), snappt1);
			CoordinateSystem.projectPoint(snapInfo2.getSnapPoint(), snappt2);
			bRet = findRoute(nGeoType, cs, points, checkSamePoints, snappt1, snappt2, geoPoints);
			break;
		}
		case mzGeometry.mzGeometryTypeMultiLineString: { // 多线
			mzMultiLineString m_multiLineString = (mzMultiLineString) geo;
			int nPathCount = m_multiLineString.getPathCount();
			// An out-of-range part index leaves points null, which returns false.
			if (partIndex >= 0 && partIndex < nPathCount) {
				mzPath path = m_multiLineString.GetPath(partIndex);
				points = path.GetPoints();
			}
			if (points == null) {
				return false;
			}
			CoordinateSystem cs = CoordinateSystem.create(geo.getSrid());
			GeoPoint snappt1 = new GeoPoint(cs,0,0);
			GeoPoint snappt2 = new GeoPoint(cs,0,0);
			CoordinateSystem.projectPoint(snapInfo1.getSnapPoint(), snappt1);
			CoordinateSystem.projectPoint(snapInfo2.getSnapPoint(), snappt2);
			bRet = findRoute(nGeoType, cs, points, checkSamePoints, snappt1, snappt2, geoPoints);
			break;
		}
		case mzGeometry.mzGeometryTypePolygon: { // 面
			mzPolygon polygon = (mzPolygon) geo;
			points = polygon.GetExteriorRing().GetPoints();
			if (points == null) {
				return false;
			}
			CoordinateSystem cs = CoordinateSystem.create(geo.getSrid());
			GeoPoint snappt1 = new GeoPoint(cs,0,0);
			GeoPoint snappt2 = new GeoPoint(cs,0,0);
			CoordinateSystem.projectPoint(snapInfo1.getSnapPoint(), snappt1);
			CoordinateSystem.projectPoint(snapInfo2.getSnapPoint(), snappt2);
			// 如果外环中找不到,去内环中找
			if (findRoute(nGeoType, cs, points, checkSamePoints, snappt1, snappt2, geoPoints)) {
				return true;
			} else {
				int innerCount = polygon.getInnerRingCount();
				for (int i = 0; i < innerCount; i++) {
					geoPoints.clear();
					points = polygon.GetInnerRing(i).GetPoints();
					if (points == null) {
						continue;
					}
					if (findRoute(nGeoType, cs, points, checkSamePoints, snappt1, snappt2, geoPoints)) {
						return true;
					}
				}
			}
			break;
		}
		case mzGeometry.mzGeometryTypeMultiPolygon: { // 多面
			mzMultiPolygon m_multiPolygon = (mzMultiPolygon) geo;
			int nPolygonCount = m_multiPolygon.getPolygonCount();
			if (partIndex >= 0 && partIndex < nPolygonCount) {
				// Only the exterior ring of the chosen part is searched here.
				points = m_multiPolygon.GetPolygon(partIndex).GetExteriorRing()
						.GetPoints();
			}
			if (points == null) {
				return false;
			}
			CoordinateSystem cs = CoordinateSystem.create(geo.getSrid());
			GeoPoint snappt1 = new GeoPoint(cs,0,0);
			GeoPoint snappt2 = new GeoPoint(cs,0,0);
			CoordinateSystem.projectPoint(snapInfo1.getSnapPoint(), snappt1);
			CoordinateSystem.projectPoint(snapInfo2.getSnapPoint(), snappt2);
			bRet = findRoute(nGeoType, cs, points, checkSamePoints, snappt1, snappt2, geoPoints);
			break;
		}
		default:
			;
		}
		return bRet;
	}

	// 下面四个点均是按照geo所在坐标系统来表达的
	// 由于这些坐标均是gps点,环线或线已经有合并动作,所以同gid下的,坐标的投影或转换应该保证,相同的坐标的投影坐标或转换坐标也应该是中相同的,但是由于转换投影转换无法做到完全精确,坐标也可能有扰动,所以进行相等判断时,使用容差比较
	/**
	 * 
	 * @param gt
	 * @param cs
     * @param points     点串数据
	 * @param checkSamePoints  需要检查是否重合的点
	 * @param startPoint
	 * @param endPoint
	 * @param geoPoints
	 * @return
	 */
	private static boolean findRoute(int gt,CoordinateSystem cs, double[] points,
			List<GeoPoint> checkSamePoints, GeoPoint startPoint, GeoPoint endPoint, List<GeoPoint> geoPoints) {
		int i = 0;
		// points is a flat x,y array, so vertex i sits at 2i and 2i+1.
		int pointCount = points.length / 2;
		int index1 = -1, index2 = -1;
		boolean isGeographicSystem = cs.isGeographicCoordinateSystem();
		// Each index keeps the first vertex matching within the tolerance, which depends on
		// whether the system is geographic. Example: ring [A,B,C,D,A] with start D and end B gives
		// index1 3 and index2 1.
		for (i = 0; i < pointCount; i++) {
			// 如果两个点均找到,则退出
			if (index1 >= 0 && index2 >= 0)
				break;
			if (index1 == -1 &&  SnapInfo.snapPointEqual(isGeographicSystem,startPoint.getX(), startPoint.getY(), points[i * 2], points[i * 2 + 1])) {
				index1 = i;
			}

			if (index2 == -1 && SnapInfo.snapPointEqual(isGeographicSystem,endPoint.getX(), endPoint.getY(), points[i * 2], points[i * 2 + 1])){
				index2 = i;
			}
		}
		if (index1 == -1 || index2 == -1) {
			return false;
		}

		// 闭合环线或线 index1与index2中间的点,path或外环按照index的大小取index1或index2
		// 内环中均取正向的点,这个点到开始点和结束点,没有那只边的中间点
		// 及是index1点在环线的正向序号<index2点在环线的正向序号
		if (( gt == 3 || gt == 5 ) // 此两种类型才能是第一个点环绕一周到了第一个点
				&& index1 == index2) {
			// 不返回最后及第一个的相交点
			return false; // 相交是一个点,这种情况不考虑
		}
		// 如果index1大于index2,进行转换
		int _index1 = Math.min(index1, index2);
		int _index2 = Math.max(index1, index2);
		boolean _bReverse = false;
		if (_index1 != index1) {
			_bReverse = true;
		}
		if (( gt == 3 || gt == 5 ) // 此两种类型才能是第一个点环绕一周到了第一个点
				&& index1 == index2) {
			if (_index1 > 0) {
				_index2 = _index1 - 1;
			} else if (_index1 == 0) {
				_index2 = pointCount - 1;
			}
		}

		List<GeoPoint> tmpGeoPoints = new ArrayList<>();
		// 正向
		for (i = _index1; i <= _index2; i++) {
			GeoPoint geoPoint = new GeoPoint(cs,points[i * 2], points[i * 2 + 1]);
			tmpGeoPoints.add(geoPoint);
		}

		// 如果是逆向时,此为外端线路点或外环线路点,或内环线短的路径,需要取逆转的,不逆转就是内环更长的一方,内环点正向排列自然存在满足不逆转要求
		if (_bReverse) {
			Collections.reverse(tmpGeoPoints);
		}

		// Any other gt is handled as a ring, so the way round through the array's end is also
		// built: from _index2 to the last vertex, then from index 1 up to _index1, skipping index
		// 0. In the example this gives [D,A,B].
		if (gt != 3 && gt != 5) { // 如果是其它的面环线,还需要处理另外一边
			List<GeoPoint> geoPoints1 = new ArrayList<>();
			// 另外一边
			for (i = _index2; i < pointCount; i++) {
				GeoPoint geoPoint = new GeoPoint(cs,points[i * 2], points[i * 2 + 1]);
				geoPoints1.add(geoPoint);
			}
			for (i = 1; i <= _index1; i++) {
				GeoPoint geoPoint = new GeoPoint(cs,points[i * 2], points[i * 2 + 1]);
				geoPoints1.add(geoPoint);
			}

			// 取短的路线
			double len1 = calcLength(tmpGeoPoints);
			double len2 = calcLength(geoPoints1);

			// Without _bReverse the other side runs from end to start, for example [D,A,B] for
			// start B and end D, so it is flipped to begin at the start point like tmpGeoPoints.
			if (!_bReverse) {
				// 再逆转回来,是为了去除保存点中投影的重叠点
				Collections.reverse(geoPoints1);
			}
			
			// 去除第一个点的重叠点
			if (tmpGeoPoints.size() > 0) {
				// The first point of each side is the start point itself, so it is dropped;
				// [D,C,B] and [D,A,B] become [C,B] and [A,B].
				tmpGeoPoints.remove(0);
			}
			if (geoPoints1.size() > 0) {
				geoPoints1.remove(0);
			}
			
			if (tmpGeoPoints.size() == 0 && geoPoints1.size() == 0) {
				// 两个点均没有路径，可以画线将两个点连上去
				return false;
			}

			// 去除重叠点
			if ( tmpGeoPoints.size() > 0 && checkSamePoints.size() >= 2)
			{
		    	// The second-to-last checked point is projected into cs. A side whose first added
		    	// vertex coincides with it is discarded. With fewer than two checked points,
		    	// nothing is filtered.
		    	GeoPoint checkSamePoint = checkSamePoints.get(checkSamePoints.size() - 2);
		    	GeoPoint tmpGeoPoint = new GeoPoint(cs,0,0);
				CoordinateSystem.projectPoint(checkSamePoint, tmpGeoPoint);
				if (SnapInfo.snapPointEqual(isGeographicSystem,tmpGeoPoint.getX(), tmpGeoPoint.getY(), tmpGeoPoints.get(0)
						.getX(), tmpGeoPoints.get(0).getY())) {
					tmpGeoPoints.clear();
				}
			}
			
			if( geoPoints1.size() > 0 && checkSamePoints.size() >= 2)
			{
		    	GeoPoint checkSamePoint = checkSamePoints.get(checkSamePoints.size() - 2);
		    	GeoPoint tmpGeoPoint = new GeoPoint(cs,0,0);
				CoordinateSystem.projectPoint(checkSamePoint, tmpGeoPoint);
				if (SnapInfo.snapPointEqual(isGeographicSystem,tmpGeoPoint.getX(), tmpGeoPoint.getY(), geoPoints1.get(0)
						.getX(), geoPoints1.get(0).getY())) {
					geoPoints1.clear();
				}
			}

			// An empty side cannot win. Otherwise the side with the shorter path length is
			// used.
			if (tmpGeoPoints.size() == 0 && geoPoints1.size() > 0) {
				geoPoints.addAll(geoPoints1);
			} else if (geoPoints1.size() == 0 && tmpGeoPoints.size() > 0) {
				geoPoints.addAll(tmpGeoPoints);
			} else {
				geoPoints.addAll(len1 < len2 ? tmpGeoPoints : geoPoints1);
			}
		} else {
			// 去除第一个点的重叠
			if (tmpGeoPoints.size() > 0) {
				// index1 differs from index2 here, so this stretch had at least two vertices and
				// get(0) below still finds one after the start point is dropped.
				tmpGeoPoints.remove(0);
			}
			
			// 去除重叠点
			boolean bNeedClear = false;
			// If that first vertex matches the second-to-last checked point, the whole route is
			// refused rather than trimmed.
			if (checkSamePoints.size() >= 2)
			{
		    	GeoPoint checkSamePoint = checkSamePoints.get(checkSamePoints.size() - 2);
		    	GeoPoint tmpGeoPoint = new GeoPoint(cs,0,0);
				CoordinateSystem.projectPoint(checkSamePoint, tmpGeoPoint);
				if (SnapInfo.snapPointEqual(isGeographicSystem,tmpGeoPoint.getX(), tmpGeoPoint.getY(), tmpGeoPoints.get(0)
						.getX(), tmpGeoPoints.get(0).getY())) {
					bNeedClear = true;
				}
			}
			
			if( !bNeedClear )
			{
				geoPoints.addAll(tmpGeoPoints);
				return true;
			}

			return false;
		}

		return true;
	}

	private static double calcLength(List<GeoPoint> geoPoints) {
		double len = 0;
		// Sums straight-line distances between consecutive points in the points' own units; fewer
		// than two points give 0.
		for (int i = 1; i < geoPoints.size(); i++) {
			double x = geoPoints.get(i - 1).getX() - geoPoints.get(i).getX();
			double y = geoPoints.get(i - 1).getY() - geoPoints.get(i).getY();
			len += Math.sqrt(x * x + y * y);
		}

		return len;
	}
	
	/** 将捕捉点投影到目标坐标系统
	 * 
	 * @param geoPoints   捕捉点
	 * @param toCS  目标坐标系统 
	 * @return
	 */
	public static List<GeoPoint> geoPointProject( List<GeoPoint> geoPoints,CoordinateSystem toCS)
	{
		// Builds new points in toCS in the same order; an empty list gives an empty result.
		List<GeoPoint> geoPoints2 = new ArrayList<>();
    	for(int i = 0; i < geoPoints.size(); i++){
    		GeoPoint tmpGeoPoint = new GeoPoint(toCS, 0,0);
    		CoordinateSystem.projectPoint(geoPoints.get(i), tmpGeoPoint);
    		geoPoints2.add(tmpGeoPoint);
    	}
    	
    	return geoPoints2;
	}

	public void draw(PointF point, Canvas canvas, MapViewTransform transform) {
		int dimen = 5;
		float radius = SymbolUtils.complexToDimensionPixelSize(dimen, 1.2f);
		// The marker is a square of side 2·radius centred on the screen point, stroked with the
		// shared paint.
		PointF leftUp = new PointF(point.x - radius, point.y - radius);
		PointF rightDown = new PointF(point.x + radius, point.y + radius);

		canvas.drawRect(leftUp.x, leftUp.y, rightDown.x, rightDown.y, mPaint);
	}
}
