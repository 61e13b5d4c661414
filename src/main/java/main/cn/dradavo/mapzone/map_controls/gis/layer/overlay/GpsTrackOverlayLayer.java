/*
 * Draws the track held by the shared TrackManager as a polyline. The constructor registers this
 * layer for location callbacks, and each location change, while drawing is enabled, copies the
 * manager's points into a private list. It then shifts those copies by the GPS offset when
 * auto-fix is active and refreshes the whole map. draw only renders the private copy, so the shift
 * is written into the copies and not into the points getGeoPoints returns. stopTrack clears the
 * copy and turns drawing off, and nothing in this class turns it back on.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.location.LocationCallBack;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.map.UpdateTrackShowDataListener;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class GpsTrackOverlayLayer extends VectorLayer implements LocationCallBack {

    public static int STATE_START = 0x01;
    public static int STATE_PAUSE = 0x02;
    /**
     * The list is replaced by a fresh list on every refresh, not changed bit by bit. So each
     * refresh starts from the manager's coordinates, and the offset is applied once rather than
     * added up.
     */
    private ArrayList<GeoPoint> newGeoPoints = new ArrayList<>();
    private int trackFrequency;
    private int trackStepDistance;
    private float trackLineWidth = 1.0f;
    private int trackLineColor = Color.argb(255, 255, 0, 255);
    /**
     * 行迹图层
     */
    private SimplePolylineSymbol trackLineSymbol;
    private TrackManager track;
    private MapControl mapControl;

    /**
     * When false, draw paints nothing and location changes no longer rebuild the copy or refresh
     * the map.
     */
    private boolean draw = true;
    private int state = 0;

    private UpdateTrackShowDataListener updateTrackShowDataListener;

    public GpsTrackOverlayLayer(Context context, MapControl mapControl) {
        mapControl.getGeoMap().getGpsLocationProvider().registerCallBack(GpsTrackOverlayLayer.this);
        trackLineSymbol = (SimplePolylineSymbol) SymbolUtils.createDefaultLineSymbol();
        // The width is given in millimetres. The border colour below is set separately from the
        // fill colour, which setTrackLineFillColor sets.
        trackLineSymbol.setLineWidthToMM(trackLineWidth);
        trackLineSymbol.setBorderColor(trackLineColor);
        track = TrackManager.getInstance();
        this.mapControl = mapControl;
        // This must come after track and mapControl are assigned, because refreshLayer reads both.
        // It shows any track the manager already holds right away.
        refreshLayer();
    }
    public void setState(int state) {
        this.state = state;
    }

    public void stopTrack() {
        // The copy is cleared as well, so a refresh already queued finds nothing to draw.
        draw = false;
        newGeoPoints.clear();
    }

    @Override
    public boolean getProjectable() {
        return true;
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
    public List<MapSelectedObject> mapSelect(Envelope selectEnvelope, SelectMode selectMode) {
        return null;
    }

    @Override
    public MapSelectedObject mapLabelSelectOne(PointF ptMap) {
        return null;
    }

    @Override
    public MapSelectedObject labelHitTest(PointF screenPoint) {
        return null;
    }

    @Override
    public void draw(Canvas c, MapViewTransform mapViewTransform, ICancel cancel) {
        if (draw) {
            trackLineSymbol.drawPolyline(newGeoPoints, c, mapViewTransform);
        }
    }

    // shifts the track points by the GPS offset in WGS84 when auto-fix is active
    private void setGeoPointGPSAutoFix() {
        // Returns without changes when there are no points or auto-fix is inactive.
        if (newGeoPoints == null || newGeoPoints.size() == 0) return;
        if (GpsLocationProvider.isInGPSAutoFixing() == false) return;
        for (int i = 0; i < newGeoPoints.size(); i++) {
            GeoPoint geoPoint = newGeoPoints.get(i);
            // Each point is projected into WGS84 and shifted there, with the longitude offset
            // added to X and the latitude offset to Y. It is then projected back into its own
            // coordinate system, and X and Y are written into the point in place. For example, X
            // 116.0 with a 0.001 offset becomes 116.001 before being projected back.
            GeoPoint wp = new GeoPoint(CoordinateSystem.createWGS84(), 0, 0);
            CoordinateSystem.projectPoint(geoPoint, wp);
            wp.setX(wp.getX() + GpsLocationProvider.gpsOffsetLng);
            wp.setY(wp.getY() + GpsLocationProvider.gpsOffsetLat);
            GeoPoint wp2 = new GeoPoint(geoPoint.getCoordinateSystem(), 0, 0);
            CoordinateSystem.projectPoint(wp, wp2);
            geoPoint.setX(wp2.getX());
            geoPoint.setY(wp2.getY());
        }

    }


    public void setTrackFrequency(int trackFrequency) {
        this.trackFrequency = trackFrequency;

    }

    public void setTrackStepDistance(int trackStepDistance) {
        this.trackStepDistance = trackStepDistance;

    }

    public void setTrackLineWidth(float trackLineWidth) {
        // The new width, in millimetres, is passed to the symbol at once and shows on the next
        // draw.
        this.trackLineWidth = trackLineWidth;
        trackLineSymbol.setLineWidthToMM(trackLineWidth);
    }

    public void setTrackLineColor(int trackLineColor) {
        this.trackLineColor = trackLineColor;
        trackLineSymbol.setBorderColor(trackLineColor);
    }

    public void setTrackLineFillColor(int trackLineFillColor) {
        trackLineSymbol.setLineColor(trackLineFillColor);
    }

    public int getTrackStepDistance() {
        return trackStepDistance;
    }

    public int getTrackFrequency() {
        return trackFrequency;
    }
    public void setUpdateTrackShowDataListener(UpdateTrackShowDataListener updateTrackShowDataListener) {
        this.updateTrackShowDataListener = updateTrackShowDataListener;
    }

    @Override
    public void gpsStatusChanged(int event, int satellites) {
    }

    @Override
    public void gpsStatusNmeaChanged(long timeStamp, String nmeaSentence) {

    }

    @Override
    public void locationChanged(Location location) {
        // Every location fix while drawing is enabled rebuilds the whole copy, not just the newest
        // point.
        if (draw) {
            refreshLayer();
        }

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



    private void refreshLayer() {
        ArrayList<GeoPoint> geoPoints = track.getGeoPoints();
        // A null or empty track leaves the previous copy in place and skips the map refresh.
        if (geoPoints != null && geoPoints.size() != 0) {
            cloneGeoPoints(geoPoints);
            setGeoPointGPSAutoFix();
            mapControl.refreshAll();
        }

    }


    private void cloneGeoPoints(ArrayList<GeoPoint> geoPoints) {
        // The drawn list is built from clone() of each manager point. setGeoPointGPSAutoFix then
        // writes into these clones instead of the objects returned by getGeoPoints.
        newGeoPoints = new ArrayList<>();
        for (int i = 0; i < geoPoints.size(); i++) {
            GeoPoint clonePoint = geoPoints.get(i).clone();
            newGeoPoints.add(clonePoint);
        }
    }
}
