/*
 * Draws a stored GPS track as a polyline overlay, using either the raw points or a copy shifted by
 * the GPS auto-fix offsets. addHistoryTrackFile queries TrackManager for a track and passes the
 * chosen point list to addGeoLine. addGeoLine builds a WGS84 source line and a display line at the
 * same index. The layer registers for location callbacks, and each locationChanged checks whether
 * auto-fixing is on and rebuilds the lines when that state has flipped. On every draw, the display
 * lines are refilled from the source lines and simplified at the current resolution before
 * painting.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.location.LocationCallBack;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackStreamFile;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class HistoryTrackOverlayLayer extends VectorLayer implements LocationCallBack {

	/**
	 * 内存复用点数组
	 */

	double reuseMemoryPoints[];
	/**
	 * 复用点数
	 */
	int reuseMemoryPointsCount;
	/**
	 * Source lines in WGS84, kept at the same indexes as lstDisplayLine; setLstDisplayGeoLine
	 * reads both lists with one index.
	 */
	List<GeoLine> lstLine = new ArrayList<GeoLine>();

	List<GeoLine> lstDisplayLine = new ArrayList<GeoLine>();
	/**
	 * Raw points of the last loaded track; getGeoPointByGPSAutoFix shifts clones of them, so these
	 * stay unshifted.
	 */
	ArrayList<GeoPoint> geoPoints = new ArrayList<>();
	/**
	 * Reused output of cloneGeoPoints, cleared and refilled each time the shifted points are
	 * rebuilt.
	 */
	List<GeoPoint> newGeoPoints = new ArrayList<GeoPoint>();
	private float borderWidth = 0.1f;
	/**
	 * Width in millimetres; draw converts it to pixels with COMPLEX_UNIT_MM.
	 */
	private float lineWidth = borderWidth;
	private int lineColor = Color.argb(255, 255, 0, 0);
	/**
	 * True while raw points are shown; resetHistoryTrackPointsOnGNSSFix sets it false when it
	 * loads shifted points and true again when it reloads raw ones.
	 */
	public boolean isGNSSFix = true;
	private TrackManager track;
	public MapControl mapControl;
	private SimplePolylineSymbol polylineSymbol;
	private TrackStreamFile trackStreamFile;

	public HistoryTrackOverlayLayer(MapControl context) {
		this.mapControl = context;
		// This registration is what lets locationChanged drive the switch between raw and shifted
		// points.
		mapControl.getGeoMap().getGpsLocationProvider().registerCallBack(this);
		polylineSymbol = new SimplePolylineSymbol(lineWidth, lineColor, true, borderWidth, lineColor);
		this.trackStreamFile = new TrackStreamFile();
		track = TrackManager.getInstance();
	}

	public void addHistoryTrackFile(String createTime) {
		// Each call appends one more line pair without clearing earlier ones, while geoPoints is
		// replaced by this track's points.
		geoPoints = (ArrayList<GeoPoint>) track.queryTrackPoints(createTime);
		addGeoLine(isGNSSFix ? geoPoints : getGeoPointByGPSAutoFix());
	}

	public void resetHistoryTrackPointsOnGNSSFix() {

		// Fires only on a change: auto-fixing is on while raw points are shown. Clearing the flag
		// below stops it from repeating on the next location.
		if (isGNSSFix && GpsLocationProvider.isInGPSAutoFixing()) {// 加载校正后的历史轨迹

			// Both lists are cleared so the rebuild leaves exactly one line pair, built from the
			// last loaded track.
			reuseMemoryPointsCount = 0;
			lstLine.clear();
			lstDisplayLine.clear();
			if (reuseMemoryPoints != null && reuseMemoryPoints.length > 0) {
				reuseMemoryPoints = null;
			}
			newGeoPoints = getGeoPointByGPSAutoFix();
			addGeoLine(newGeoPoints);
			isGNSSFix = false;
			mapControl.refreshByCache();
		}

		// Runs only when auto-fixing is off, so it can never run in the same call as the block
		// above, even though that block clears isGNSSFix.
		if (!GpsLocationProvider.isInGPSAutoFixing() && !isGNSSFix) {// 加载历史轨迹
			reuseMemoryPointsCount = 0;
			lstLine.clear();
			lstDisplayLine.clear();
			if (reuseMemoryPoints != null && reuseMemoryPoints.length > 0) {
				reuseMemoryPoints = null;
			}

			addGeoLine(geoPoints);
			isGNSSFix = true;
			mapControl.refreshByCache();
		}
	}

	private void addGeoLine(List<GeoPoint> geoPoints) {

		// Flattens points into x,y pairs: for (1,2),(3,4) the array becomes [1,2,3,4] and the
		// count 2. An empty list gives an empty array and a zero-point line.
		reuseMemoryPoints = new double[geoPoints.size() * 2];
		// 添加点线元素

		for (int i = 0; i < geoPoints.size() * 2; i += 2) {

			reuseMemoryPoints[i] = geoPoints.get(i / 2).getX();

			reuseMemoryPoints[i + 1] = geoPoints.get(i / 2).getY();
		}
		reuseMemoryPointsCount = geoPoints.size();

		GeoLine line = new GeoLine(CoordinateSystem.createWGS84());
		line.replaceAllPoints(reuseMemoryPointsCount, reuseMemoryPoints);
		lstLine.add(line);

		// 创建显示数据

		GeoLine displayLine = new GeoLine(CoordinateSystem.createWGS84());

		// The display line is filled from the source line's own points rather than from the input
		// list, so it starts as a copy of the source.
		reuseMemoryPointsCount = line.getPointCount();

		reuseMemoryPoints = line.getPoints();

		displayLine.replaceAllPoints(reuseMemoryPointsCount, reuseMemoryPoints);

		lstDisplayLine.add(displayLine);
	}

	@Override
	public List<MapSelectedObject> mapSelect(Envelope selectEnvelope, SelectMode selectMode) {

		return null;
	}

	@Override
	public void draw(Canvas c, MapViewTransform mapViewTransform, ICancel renderCancel) {

		// Display lines are rebuilt from the sources on every frame because the simplification
		// step rewrites them for the current zoom.
		setLstDisplayGeoLine(c, mapViewTransform, renderCancel);

		polylineSymbol.setLineColor(lineColor);
		polylineSymbol.setFillWidth(SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, lineWidth));
		drawLstDisplayGeoLine(c, mapViewTransform, renderCancel);
	}

	private void setLstDisplayGeoLine(Canvas c, MapViewTransform mapViewTransform, ICancel renderCancel) {
		for (int i = 0; i < lstLine.size(); i++) {
			GeoLine line = lstLine.get(i);
			GeoLine displayLine = lstDisplayLine.get(i);
			reuseMemoryPoints = line.getPoints();
			reuseMemoryPointsCount = line.getPointCount();

			displayLine.replaceAllPoints(reuseMemoryPointsCount, reuseMemoryPoints);

			// Simplifies only the display copy, using the map resolution and a 2.5 factor; the
			// source line stays intact for the next frame.
			GeometryUtils.extractPolyline(displayLine, mapViewTransform.getResolution(), 2.5);
		}

	}

	private void drawLstDisplayGeoLine(Canvas c, MapViewTransform mapViewTransform, ICancel renderCancel) {
		for (int i = 0; i < lstDisplayLine.size(); i++) {
			polylineSymbol.draw(lstDisplayLine.get(i), c, mapViewTransform);
		}
	}

	@Override
	public boolean getProjectable() {
		return false;
	}

	@Override
	public CoordinateSystem getCoordinateSystem() {
		return null;
	}

	@Override
	public Envelope getEnvelope() {
		return null;
	}

	@Override
	public MapSelectedObject mapSelectOne(Envelope selectEnvelope) {
		return null;
	}

	@Override
	public MapSelectedObject mapLabelSelectOne(PointF point) {
		return null;
	}

	@Override
	public MapSelectedObject labelHitTest(PointF point) {
		return null;
	}

	public void setLineColor(int lineColor) {

		this.lineColor = lineColor;
	}

	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	/**
	 * 获取校正后的点
	 * 
	 * @return
	 */
	private List<GeoPoint> getGeoPointByGPSAutoFix() {

		// Null or empty input is returned as is, with no offset applied.
		if (geoPoints == null || geoPoints.size() == 0) {
			return geoPoints;
		}
		// Offsets are applied to clones, so geoPoints never picks them up across repeated
		// rebuilds.
		cloneGeoPoints();

		for (GeoPoint geoPoint : newGeoPoints) {
			// The offsets are static values in GpsLocationProvider, read at rebuild time; later
			// changes to them show only after the next rebuild.
			geoPoint.setX(geoPoint.getX() + GpsLocationProvider.gpsOffsetLng);
			geoPoint.setY(geoPoint.getY() + GpsLocationProvider.gpsOffsetLat);
		}

		return newGeoPoints;
	}

	private void cloneGeoPoints() {
		newGeoPoints.clear();
        for (GeoPoint geoPoint : geoPoints) {
			
			newGeoPoints.add(geoPoint.clone());
			
		}
		
	}

	@Override
	public void locationChanged(Location location) {

		resetHistoryTrackPointsOnGNSSFix();

	}

	@Override
	public void gpsStatusChanged(int status, int svCount) {

	}

	@Override
	public void gpsStatusNmeaChanged(long timeInMs, String nmea) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {

	}

	public ArrayList<GeoPoint> getGeoPoints() {
		return this.geoPoints;
	}
}
