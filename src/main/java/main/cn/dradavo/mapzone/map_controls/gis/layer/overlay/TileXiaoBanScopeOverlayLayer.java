/*
 * Draws the point lists handed to addHistoryTrackFile as red polylines on the map canvas. Each
 * list becomes a source GeoLine in lstLine and a display GeoLine at the same index in
 * lstDisplayLine, so the two lists must stay the same length and in the same order. On every draw,
 * each display line is reloaded from its source, passed to GeometryUtils.extractPolyline with the
 * current map resolution, and then painted with the one shared SimplePolylineSymbol. Selection,
 * envelope and coordinate-system queries return null or false. The layer registers itself for GPS
 * callbacks on construction, but every handler is empty.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;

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
import main.cn.dradavo.mapzone.map_controls.gis.location.LocationCallBack;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackStreamFile;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class TileXiaoBanScopeOverlayLayer  extends VectorLayer implements LocationCallBack {
    public TileXiaoBanScopeOverlayLayer(MapControl mapControl) {
        this.mapControl = mapControl;
        mapControl.getGeoMap().getGpsLocationProvider().registerCallBack(this);
        // Field initializers run before this constructor body even though they appear later in the
        // class, so lineWidth and borderWidth are already 0.1f and lineColor is already opaque red
        // here; that one color is passed as both fill and border color.
        polylineSymbol = new SimplePolylineSymbol(lineWidth, this.lineColor,true, borderWidth, this.lineColor);
        trackStreamFile = new TrackStreamFile();
        track=TrackManager.getInstance();
    }

    private SimplePolylineSymbol polylineSymbol;
    private TrackStreamFile trackStreamFile;
    private TrackManager track;

    /**
     * Replaces the stored geoPoints reference and appends one new line, so two calls give two
     * lines drawn together; they do not replace each other.
     */
    public void addHistoryTrackFile(ArrayList<GeoPoint> geoPoints){
        this.geoPoints=geoPoints;
        addGeoLine(geoPoints);
    }

    List<GeoLine>lstLine = new ArrayList<>();
    List<GeoLine>lstDisplayLine = new ArrayList<>();
    ArrayList<GeoPoint> geoPoints = new ArrayList<>();
    List<GeoPoint> newGeoPoints = new ArrayList<>();

    /**
     * Flattens the points into an interleaved x,y array; for example, (1,2),(3,4) becomes
     * [1,2,3,4] with a count of 2. An empty list gives a zero-length array and a count of 0.
     */
    private void addGeoLine(List<GeoPoint> lineGeoPoints)  {
        reuseMemoryPoints = new double[lineGeoPoints.size() * 2];
        for (int i = 0; i < lineGeoPoints.size() * 2; i += 2) {
            reuseMemoryPoints[i] = lineGeoPoints.get(i / 2).getX();
            reuseMemoryPoints[i + 1] = lineGeoPoints.get(i / 2).getY();
        }
        reuseMemoryPointsCount = lineGeoPoints.size();
        GeoLine line = new GeoLine(CoordinateSystem.createCGCS2000());
        line.replaceAllPoints(reuseMemoryPointsCount, reuseMemoryPoints);
        lstLine.add(line);

        // The display copy is appended right after its source, which keeps index i of
        // lstDisplayLine paired with index i of lstLine for setLstDisplayGeoLine.
        GeoLine  tempLine = new GeoLine(CoordinateSystem.createCGCS2000());
        reuseMemoryPointsCount = line.getPointCount();
        reuseMemoryPoints =line.getPoints();
        tempLine.replaceAllPoints(reuseMemoryPointsCount,reuseMemoryPoints);
        lstDisplayLine.add(tempLine);
    }

    /**
     * These are scratch fields shared by addGeoLine and setLstDisplayGeoLine, and each call
     * overwrites them. After a call they hold the data of the last line processed.
     */
    double[] reuseMemoryPoints;
    int reuseMemoryPointsCount;

    @Override
    public List<MapSelectedObject> mapSelect(Envelope selectEnvelope, SelectMode selectMode) {
        // Returns null rather than an empty list, so callers must check for null.
        return null;
    }

    @Override
    public void draw(Canvas canvas, MapViewTransform maptransform, ICancel cancel) {
        // The display lines are rebuilt before drawing because extractPolyline is given the
        // current resolution, so they depend on the zoom at the time of each draw.
        setLstDisplayGeoLine(canvas, maptransform, cancel);

        polylineSymbol.setLineColor(this.lineColor);
        polylineSymbol.setFillWidth(SymbolUtils.complexToDimensionPixelSize(5, lineWidth));
        drawLstDisplayGeoLine(canvas, maptransform, cancel);
    }
    private void setLstDisplayGeoLine(Canvas canvas, MapViewTransform maptransform, ICancel cancel) {
        // Iterates over lstLine but indexes lstDisplayLine with the same i, which relies on
        // addGeoLine having kept both lists the same size.
        for (int i = 0; i < lstLine.size(); i++) {
            GeoLine line =lstLine.get(i);
            GeoLine  tempLine = lstDisplayLine.get(i);
            reuseMemoryPoints =line.getPoints();
            reuseMemoryPointsCount = line.getPointCount();
            tempLine.replaceAllPoints(reuseMemoryPointsCount,reuseMemoryPoints);
            GeometryUtils.extractPolyline(tempLine,maptransform.getResolution(), 2.5);
        }
    }

    private void drawLstDisplayGeoLine(Canvas canvas, MapViewTransform transform, ICancel cancel) {
        for (int i = 0; i < lstDisplayLine.size(); i++) {
            GeoLine  line = lstDisplayLine.get(i);
            polylineSymbol.draw(line,canvas,transform);
        }
    }

    public MapControl mapControl;
    private float borderWidth = 0.1f;
    /**
     * Initialized from borderWidth, which is declared just above and so is already 0.1f, making
     * both widths equal.
     */
    private float lineWidth = borderWidth;
    private int lineColor = Color.argb(255, 255, 0, 0);//边界颜色
    public boolean isGNSSFix = true;//定位状态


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
    public MapSelectedObject mapLabelSelectOne(PointF selectPoint) {
        return null;
    }

    @Override
    public MapSelectedObject labelHitTest(PointF hittestPoint) {
        return null;
    }

    @Override
    public void locationChanged(Location location) {


    }

    @Override
    public void gpsStatusChanged(int i, int fixTime) {

    }

    @Override
    public void gpsStatusNmeaChanged(long l, String s) {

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
}
