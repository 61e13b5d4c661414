/*
 * Builds vertex markers for a line, multi-line, polygon or multi-polygon geometry and draws them
 * with a node symbol as an overlay layer that also registers itself as a map event listener.
 * Calling setGeometry rebuilds geoPoints, which holds one list of GeoNodePoint per line part or
 * polygon ring. draw then picks polyline or polygon rendering from the geometry type. Selection
 * state lives on each GeoNodePoint and is switched by part and point index. setGeometry must come
 * before draw, getEnvelope or getCoordinateSystem, because those read the geometry directly.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.lorvetec.api.geometry.mzMultiPolygon;
import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoNodePoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.NodeSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class NodeOverlayLayer extends VectorLayer implements IMapEventListener{

	/**
	 * Outer list has one entry per line part or ring, in build order; inner lists hold that part's
	 * vertices. It stays null until setGeometry is given a non-null geometry.
	 */
	private List<List<GeoNodePoint>> geoPoints;
	private IGeometry geometry;
	private NodeSymbol nodeSymbol;
	private MapControl mapControl;
	/*** 最小头点距离（像素距离） */
	private double MIN_VERTEX_DISTANCE_INPIXEL;
	private GeoNodePoint touchPoint;
	private int eventCode;
	private long moveDistan;
	private long lastMoveTime;

	private double MAX_BEYONG_DISTANCE;

	// 长按距离值
	private int LANGPRESS_CHECKDISTANCE = 30;

	// 移动超过该值认为
	private final int UNPRESSBEYOND = 5;

	// 长按事件检测时间
	private final int LANGPRESS_CHECKTIME = 200;

	public NodeOverlayLayer(MapControl mapControl, boolean editable) {

		// The size is 0.5 mm converted to pixels for the current display; the second colour is
		// yellow with alpha 96 of 255.
		this.nodeSymbol = new NodeSymbol(SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 0.5f), Color.RED, Color.argb(96, 255, 255, 0));
		this.mapControl = mapControl;
		// Replaces the initial 30 with the pixel length of 1 mm, so the value scales with screen
		// density.
		LANGPRESS_CHECKDISTANCE = (int) SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1);
		setEditable(editable);
		// Every gesture handler below returns false, so registering here does not change how
		// events are handled.
		mapControl.addMapEventListener(this);
	}


	/**
	 * Returns null, so map selection finds nothing in this layer; the same holds for the other
	 * select and hit-test overrides.
	 */
	@Override
	public List<MapSelectedObject> mapSelect(Envelope envelope, SelectMode selectMode) {
		return null;
	}

	@Override
	public MapSelectedObject mapSelectOne(Envelope envelope) {
		return null;
	}

	/**
	 * Scans parts in order and returns the first vertex whose coordinates fall inside the
	 * envelope, or null if none does. The labelled break leaves both loops at once. geoPoints must
	 * already be built.
	 */
	private GeoNodePoint hitNodePoint(Envelope envelope) {
		GeoNodePoint ret = null;
		checkup: for (List<GeoNodePoint> oneList : this.geoPoints) {
			for (GeoNodePoint node : oneList) {
				if (envelope.contain(node.getX(), node.getY())) {
					ret = node;
					break checkup;
				}
			}
		}
		return ret;
	}

	@Override
	public MapSelectedObject mapLabelSelectOne(PointF point) {
		return null;
	}

	@Override
	public MapSelectedObject labelHitTest(PointF point) {
		return null;
	}

	@Override
	public void draw(Canvas c, MapViewTransform view, ICancel cancel) {

		// Geometry types other than lines and polygons draw nothing.
		switch (this.geometry.getGeometryType()) {
		case GeometryTypePolyline:
		case GeometryTypeMultiPolyline:
			this.nodeSymbol.drawPolyline(this.geoPoints, c, view);
			break;
		case GeometryTypePolygon:
		case GeometryTypeMultiPolygon:
			this.nodeSymbol.drawPolygon(this.geoPoints, c, view);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean getProjectable() {
		return false;
	}

	@Override
	public CoordinateSystem getCoordinateSystem() {
		return this.geometry.getCoordinateSystem();
	}

	@Override
	public Envelope getEnvelope() {
		return this.geometry.getEnvelope();
	}

	/**
	 * A null geometry makes initNodePoints return early, so the previous vertex lists are kept.
	 */
	public void setGeometry(IGeometry geometry) {
		this.geometry = geometry;
		initNodePoints();
	}

	public boolean addNodePoint(GeoPoint point) {
		// Returns true and leaves geoPoints unchanged.
		return true;
	}

	/**
	 * Returns true only when the vertex was not already selected. Indices out of range throw
	 * IndexOutOfBoundsException from List.get.
	 */
	public boolean setSelectedPoint(int partIndex, int pointIndex) {
		List<GeoNodePoint> subNodeList = this.geoPoints.get(partIndex);
		GeoNodePoint geoNodePoint = subNodeList.get(pointIndex);
		boolean ret = false;
		if (geoNodePoint.isSelected() == false) {
			geoNodePoint.setSelected(true);
			ret = true;
		}
		return ret;
	}

	/**
	 * Mirror of setSelectedPoint: returns true only if the vertex was selected before the call.
	 */
	public boolean setUnSelectedPoint(int partIndex, int pointIndex) {
		List<GeoNodePoint> subNodeList = this.geoPoints.get(partIndex);
		GeoNodePoint geoNodePoint = subNodeList.get(pointIndex);
		boolean ret = false;
		if (geoNodePoint.isSelected()) {
			geoNodePoint.setSelected(false);
			ret = true;
		}
		return ret;
	}


	private void initNodePoints() {
		if (this.geometry == null) {
			return;
		}
		// Starts a fresh list so a rebuild never mixes vertices from an earlier geometry.
		this.geoPoints = new ArrayList<List<GeoNodePoint>>();
		switch (this.geometry.getGeometryType()) {
		case GeometryTypePolyline: {
			GeoLine geoLine = (GeoLine) this.geometry;
			int pointCount = geoLine.getPointCount();
			List<GeoNodePoint> subNodePoints = new ArrayList<GeoNodePoint>();
			GeoNodePoint node = null;
			for (int i = 0; i < pointCount; i++) {
				// A single line is part 0, and each node records its point index i.
				node = new GeoNodePoint(geoLine.getPoint(i), 0, i);
				subNodePoints.add(node);
			}
			this.geoPoints.add(subNodePoints);
			break;
		}
		case GeometryTypeMultiPolyline: {
			GeoMultiLine multiPolyline = (GeoMultiLine) this.geometry;
			int partCount = multiPolyline.getGeoLineCount();
			for (int i = 0; i < partCount; i++) {
				GeoLine currentePolyline = multiPolyline.getGeoLine(i);
				int pointCount = currentePolyline.getPointCount();
				List<GeoNodePoint> subNodePoints = new ArrayList<GeoNodePoint>();
				GeoNodePoint node = null;
				for (int m = 0; m < pointCount; m++) {
					// Each line in the collection becomes its own part i, with point indices
					// starting again from 0.
					node = new GeoNodePoint(currentePolyline.getPoint(m), i, m);
					subNodePoints.add(node);
				}
				this.geoPoints.add(subNodePoints);
			}
			break;
		}
		case GeometryTypePolygon: {
			// Polygon rings are read from the underlying mzPolygon rather than from the GeoPolygon
			// wrapper.
			mzPolygon polygon = (mzPolygon) ((GeoPolygon) this.geometry).getInternalObject();
			addNodePointsOfPolygon(polygon);
			break;
		}
		case GeometryTypeMultiPolygon: {
			mzMultiPolygon multiPolygon = (mzMultiPolygon) ((GeoMultiPolygon) this.geometry).getInternalObject();
			int ringCount = multiPolygon.getPolygonCount();

			// Each polygon appends its rings after those already added. Part indices restart at 0
			// for every polygon, so with two polygons of 2 and 1 rings geoPoints gets three lists
			// tagged 0, 1, 0.
			for (int i = 0; i < ringCount; i++) {
				mzPolygon polygon = multiPolygon.GetPolygon(i);
				addNodePointsOfPolygon(polygon);
			}
			break;
		}
		default:
			break;
		}
	}

	private void addNodePointsOfPolygon(mzPolygon polygon) {
		// Ring count includes the exterior ring, so a polygon with 3 rings has inner rings 0 and
		// 1.
		int innerRingCount = polygon.getRingCount() - 1;
		// 外环
		mzRing exteriorRing = polygon.GetExteriorRing();
		// One coordinate system, built from the polygon's SRID, is shared by every ring of that
		// polygon.
		CoordinateSystem cs = CoordinateSystem.create(polygon.getSrid());
		List<GeoNodePoint> exteriorRingPoints = getNodePointsOfRing(cs, exteriorRing, 0);
		this.geoPoints.add(exteriorRingPoints);

		// 添加每个内环的节点
		for (int i = 0; i < innerRingCount; i++) {
			exteriorRing = polygon.GetInnerRing(i);
			// Inner ring i is tagged part i + 1, which keeps 0 for the exterior ring.
			exteriorRingPoints = getNodePointsOfRing(cs, exteriorRing, i + 1);
			this.geoPoints.add(exteriorRingPoints);
		}
	}

	private List<GeoNodePoint> getNodePointsOfRing(CoordinateSystem cs, mzRing ring, int partIndex) {
		List<GeoNodePoint> geoPoints = new ArrayList<GeoNodePoint>();
		// Coordinates come back as a flat array of alternating x and y values.
		double[] xys = ring.GetPoints();
		// the ring's last point repeats the first one, so it is skipped
		int pointCount = xys.length / 2 - 1;
		for (int i = 0; i < pointCount; i++) {
			mzPoint point1 = new mzPoint(xys[i * 2], xys[i * 2 + 1]);
			// Each point is given the ring's SRID so it matches the coordinate system passed to
			// its node.
			point1.setSrid(cs.getSrid());
			GeoNodePoint geoPoint = new GeoNodePoint(cs, point1, partIndex, i);
			geoPoints.add(geoPoint);
		}
		return geoPoints;
	}


	/**
	 * Returns false without using the event.
	 */
	@Override
	public boolean onDown(MotionEvent event, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onShowPress(MotionEvent event, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onLongPress(MotionEvent event, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent event, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent event, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent event, MapControl mapControl) {
		return false;
	}

	/**
	 * Drag gestures are not used to move vertices; onMove, onMoveBegin and onMoveEnd all return
	 * false.
	 */
	@Override
	public boolean onMove(MoveGestureDetector detector, MapControl mapControl) {

		return false;
	}

	@Override
	public boolean onMoveBegin(MoveGestureDetector detector, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onMoveEnd(MoveGestureDetector detector, MapControl mapControl) {
		return false;
	}

}
