/*
 * Gathers sketch points from three sources and delivers them to listeners in map coordinates:
 * touch gestures on the map control, fixes from the GPS provider, and longitude/latitude typed
 * into a popup. Touch positions go through the map control's screen-to-map conversion, while GPS
 * and typed degrees are transformed from WGS84 into the map's coordinate system. The constructor
 * starts the GPS provider and registers this object as its callback, so the current location fills
 * in asynchronously and GPS requests made before the first fix only show a toast. Streamed GPS
 * points go to one listener set by openGPSStreamPoint, not to the touch listener map.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

import android.content.Context;
import android.graphics.PointF;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.mz_map_controlas.R;

import java.util.HashMap;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.location.LocationCallBack;
import main.cn.dradavo.mapzone.map_controls.gis.navigation.PopupWindows;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.IPointCollector;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.IPointCollectorListener;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;

public class PointCollector implements IMapEventListener, IPointCollector, LocationCallBack {

    /**
     * Receives streamed GPS points; openGPSStreamPoint overwrites it, and closing the stream only
     * clears the flag, leaving this reference in place.
     */
    IPointCollectorListener iPointCollectorListener;
    /**
     * Keyed and valued by the same listener so it works as a set: adding a listener twice keeps
     * one entry. HashMap iteration order is unspecified, so listeners are notified in no fixed
     * order.
     */
    private Map<IPointCollectorListener, IPointCollectorListener> listeners =
            new HashMap<IPointCollectorListener, IPointCollectorListener>();
    // 当前位置
    private Location currentLocation;

    boolean isUpdateUi = true;
    private boolean enabled = true;

    private boolean inMoveing = false;
    private MapControl mapControl;
    private Context mContext;

    GpsLocationProvider gpsLocationProvider;

    public PointCollector(MapControl mapControl) {
        this.mapControl = mapControl;
        mContext = mapControl.getContext();
        // Registration happens here, so location callbacks can reach this object as soon as it is
        // constructed, before any listener is added.
        gpsLocationProvider = GpsLocationProvider.getInstance(mContext);
        // 开启GPS定位 注册GPS监听
        gpsLocationProvider.startLocationProvider();
        gpsLocationProvider.registerCallBack(this);
    }

    @Override
    public void addListener(IPointCollectorListener listener) {
        if (!listeners.containsKey(listener)) {
            listeners.put(listener, listener);
        }
    }

    @Override
    public boolean onDown(MotionEvent e, MapControl mapControl) {
        if (enabled) {
            // The screen point is converted inside the loop, once per listener; with no listeners
            // nothing is converted. The method returns false in every case.
            for (Map.Entry<IPointCollectorListener, IPointCollectorListener> entry : listeners.entrySet()) {
                float x = e.getX();
                float y = e.getY();
                GeoPoint gp = mapControl.ScreenPoint2MapPoint(x, y);
                entry.getValue().onDown(gp);
            }
        }

        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onShowPress(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapControl mapControl) {
        // Unlike onDown and onMove, taps are forwarded without checking the enabled flag.
        for (Map.Entry<IPointCollectorListener, IPointCollectorListener> entry : listeners.entrySet()) {
            float x = e.getX();
            float y = e.getY();
            GeoPoint gp = mapControl.ScreenPoint2MapPoint(x, y);
            entry.getValue().onScreenTouchPointInput(gp);
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveBegin(MoveGestureDetector detector, MapControl mapControl) {
        inMoveing = true;
        return false;
    }

    @Override
    public boolean onMoveEnd(MoveGestureDetector detector, MapControl mapControl) {
        inMoveing = false;
        return false;
    }

    @Override
    public boolean onMove(MoveGestureDetector detector, MapControl mapControl) {
        if (enabled) {
            for (Map.Entry<IPointCollectorListener, IPointCollectorListener> entry : listeners.entrySet()) {
                // The detector's value is passed to each listener as a screen-space PointF,
                // without conversion to map coordinates.
                PointF delta = detector.getmCurrFocusInternal();
                entry.getValue().onScreenFreeHandDeltaInput(delta);
            }
        }
        return false;
    }

    // 请求一个gps点,只收集一个
    @Override
    public void requestGPSPoint(IPointCollectorListener listener) {
        // Before the first non-null fix the listener is not called at all; afterwards it receives
        // exactly one point built from the most recent fix.
        if (currentLocation == null) {
            Toast.makeText(mContext, "没有接收到GPS信号，请您稍后再试!", Toast.LENGTH_LONG).show();
        } else {
            listener.onGPSPointInput(getGeoPointFromLocation());
        }

    }

    /**
     * Requires currentLocation to be non-null; callers check this first or call it right after
     * storing a fix.
     */
    private GeoPoint getGeoPointFromLocation() {
        // 获取投影到IGeoMap的坐标系中的点,这个方法内即做了WGS84到平面投影的转换
        double[] d = new double[]{this.currentLocation.getLongitude(), this.currentLocation.getLatitude()};

        GeoTransformer f = CoordinateSystem.getTransformer(CoordinateSystem.createWGS84(),
                mapControl.getGeoMap().getCoordinateSystem());

        // The transform works in place: for a fix at longitude 116.4, latitude 39.9, d starts as
        // {116.4, 39.9} and afterwards holds the projected x and y read below.
        f.transform(d);

        return new GeoPoint(mapControl.getGeoMap().getCoordinateSystem(), d[0], d[1]);
    }

    @Override
    public void requestXYInputPoint(IPointCollectorListener listener) {

        // A new popup and view are built on every request; nothing is cached between calls.
        PopupWindows xyInput = new PopupWindows(mContext);
        View pw_xy_input = LayoutInflater.from(mContext).inflate(R.layout.pw_xy_input, null);
        xyInput.setContentView(pw_xy_input);
        xyInput.showAtLocation(mapControl, Gravity.CENTER, 0, 0);

        EditText degreesX = (android.widget.EditText) pw_xy_input.findViewById(R.id.xy_degrees_x_coordinate);
        EditText degreesY = (android.widget.EditText) pw_xy_input.findViewById(R.id.xy_degrees_y_coordinate);
        // The layout is shared, so two of its views are hidden and a separate confirm button is
        // shown for this point-input use.
        pw_xy_input.findViewById(R.id.xy_confirme).setVisibility(View.GONE);
        pw_xy_input.findViewById(R.id.xy_locate_and_guide).setVisibility(View.GONE);
        Button xy_confirm_b = (Button) pw_xy_input.findViewById(R.id.xy_confirm_b);
        xy_confirm_b.setVisibility(View.VISIBLE);

        xy_confirm_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty x, then empty y, then parsing of both. Each failure
                // shows a toast and leaves the popup open, and a parse failure of either value
                // shows the x-coordinate message.
                String xCoorLait = degreesX.getText().toString();

                if (xCoorLait.length() == 0) {
                    Toast.makeText(mContext, R.string.error_x_plane_coor_length_degree, Toast.LENGTH_LONG).show();

                }

                else {
                    String yCoorLait = degreesY.getText().toString();

                    if (yCoorLait.length() == 0) {
                        Toast.makeText(mContext, R.string.error_y_plane_coor_length_degree, Toast.LENGTH_LONG).show();
                    }

                    else {
                        double xCoorDeg;
                        double yCoorDeg;
                        try {
                            xCoorDeg = Double.parseDouble(xCoorLait);
                            yCoorDeg = Double.parseDouble(yCoorLait);
                        } catch (NumberFormatException ex) {
                            Toast.makeText(mContext, R.string.error_x_plane_coor_length_degree, Toast.LENGTH_LONG).show();
                            return;
                        }

                        // 获取投影到IGeoMap的坐标系中的点,这个方法内即做了WGS84到平面投影的转换

                        double[] d = new double[]{xCoorDeg, yCoorDeg};

                        // The typed x and y are treated as WGS84 longitude and latitude degrees
                        // and converted the same way as a GPS fix.
                        GeoTransformer f = CoordinateSystem.getTransformer(CoordinateSystem.createWGS84(),
                                mapControl.getGeoMap().getCoordinateSystem());

                        f.transform(d);

                        listener.onXYPointInput(
                                new GeoPoint(mapControl.getGeoMap().getCoordinateSystem(), d[0], d[1]));

                        // The popup closes only after a point has been delivered, which also fires
                        // the dismiss listener below.
                        xyInput.dismiss();
                    }
                }
            }
        });

        // Runs on any dismissal, confirmed or not, so a SketchTool listener always has its
        // XY-input flag cleared once the popup closes.
        xyInput.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (listener instanceof SketchTool) {
                    ((SketchTool) listener).setIsInputingXY(false);
                }

            }
        });

    }

    @Override
    public GeoPoint getMapCenterPoint() {
        return mapControl.getCenterPoint();
    }

    boolean isStartGpsStreamPoint = false;

    // 请求开启GPS连续点输入
    @Override
    public void openGPSStreamPoint(IPointCollectorListener listener) {
        // Only one stream listener is kept; a second call replaces the first.
        isStartGpsStreamPoint = true;
        iPointCollectorListener = listener;
    }

    // 要求关闭GPS连续点输入
    @Override
    public void closeGPSStreanPoint(IPointCollectorListener listener) {
        // The argument is ignored; whichever listener is stored stops receiving points because the
        // flag is cleared.
        isStartGpsStreamPoint = false;
    }

    // gps信号是否可用
    @Override
    public boolean isGPSAvailable() {
        // Once a non-null fix has arrived this stays true, because null locations never clear
        // currentLocation.
        return currentLocation != null;
    }

    @Override
    public void removeListener(IPointCollectorListener listener) {
        if (listeners.containsKey(listener)) {
            listeners.remove(listener);
        }
    }

    @Override
    public void locationChanged(Location location) {
        // 当GPS定位信息发生改变时，更新定位
        if (location == null) {
            isUpdateUi = true;
        } else {
            // A copy is stored so later changes to the provider's Location object do not alter the
            // saved fix; the stream listener is then fed the converted point only while streaming
            // is open.
            currentLocation = new Location(location);
            if (iPointCollectorListener != null && isStartGpsStreamPoint) {
                iPointCollectorListener.onGPSStreamPointInput(getGeoPointFromLocation());
            }
        }
    }

    /**
     * GPS status, NMEA and provider changes are received but ignored; only locationChanged affects
     * the collected points.
     */
    @Override
    public void gpsStatusChanged(int count, int used) {
    }

    @Override
    public void gpsStatusNmeaChanged(long timestamp, String nmea) {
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
