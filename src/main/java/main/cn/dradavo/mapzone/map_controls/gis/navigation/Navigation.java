/*
 * Lets the user set a navigation target on the shared GeoMap and draws a path to it from the
 * latest GPS fix. A constructor call registers for GPS callbacks, and locationChanged keeps
 * startPoint current. One of the two open methods must run before any button or radio event,
 * because they inflate the coordinate-input view that onCheckedChanged and handleCoorTrans read.
 * From their menu the user can type a coordinate, tap a screen point through onTouchListener, or
 * close navigation. Typed coordinates go through handleCoorTrans, which checks them, builds a
 * GeoPoint, then draws a path or moves the map.
 */
package main.cn.dradavo.mapzone.map_controls.gis.navigation;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.Toast;

import com.mz_map_controlas.R;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.location.LocationCallBack;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * One instance serves as the click, radio-group and location listener, so the input buttons, panel
 * switches and GPS fixes all report to the same state.
 */
public class Navigation implements OnClickListener, OnCheckedChangeListener,LocationCallBack {
    private GeoMap mGeoMap;
    MapControl mapControl;
    private LayoutInflater layoutInflater;
    private Context mContext;
    /**
     * Becomes true once a tap has drawn a path, so later taps are ignored until 屏幕落点导航 is chosen
     * again and resets it.
     */
    boolean isStartNavigation = false;
    /**
     * Latest fix as WGS84 longitude and latitude, null until locationChanged gets a non-null
     * location; neither path-drawing route runs without it.
     */
    GeoPoint startPoint;
    GpsLocationProvider gpsLocationProvider;

    /**
     * Replaced each time the coordinate-input item is chosen; handleCoorTrans dismisses the newest
     * one after a successful entry.
     */
    PopupWindows xyInput;
    // 平面坐标输入窗口
    private View pw_xy_input;
    RadioGroup radpCoor; // 坐标系统选择
    /**
     * At most one of these panels is visible at a time, chosen by onCheckedChanged.
     */
    LinearLayout llytM, llytDegrees, llytDegreesOfMinute; // 平面坐标、十进制度、度分秒

    public Navigation(Context context, MapControl mapControl) {
        this.mContext = context;
        this.mGeoMap = mapControl.getGeoMap();
        this.mapControl = mapControl;

        // Starts with no route on the map, so nothing is drawn until a new target is picked.
        mGeoMap.removeNavigationPath();
        layoutInflater = LayoutInflater.from(mContext);

        this.gpsLocationProvider =mGeoMap.getGpsLocationProvider();
        // Registration lets locationChanged fill startPoint and move the overlay's position
        // marker.
        this.gpsLocationProvider.registerCallBack(this);
    }

    /**
     * Installed on the map control by the 屏幕落点导航 item; the first press becomes the target of a
     * path from the current position.
     */
    private final OnTouchListener onTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Only the first press after the menu choice counts; later presses leave the
                    // drawn path alone because the flag stays true.
                    if (!isStartNavigation) {
                        // With no fix, the toast shows and the flag stays false, so the next press
                        // tries again.
                        if (startPoint == null) {
                            Toast.makeText(mContext,
                                    "没有获取当前的位置，请您稍后再试！",
                                    Toast.LENGTH_LONG).show();
                            break;
                        }
                        GeoPoint endPoint = mGeoMap.getTransform()
                                .screenPoint2MapPoint(x, y);
                        // The old route is cleared first so only one path is shown.
                        mGeoMap.removeNavigationPath();
                        mGeoMap.addNavigationPath(startPoint, endPoint, System.currentTimeMillis());
                        isStartNavigation = true;
                    }
                    break;
                default:
                    break;
            }
            // Returning false leaves the event unconsumed, so the map control's own touch handling
            // still receives it.
            return false;
        }
    };

    /**
     * Uses the panel fields set by the latest open call; an id outside the three radio buttons
     * leaves all visibilities unchanged.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.xy_radiobutton_m) {
            llytM.setVisibility(View.VISIBLE);
            llytDegrees.setVisibility(View.GONE);
            llytDegreesOfMinute.setVisibility(View.GONE);
        } else if (checkedId == R.id.xy_radiobutton_degrees) {
            llytM.setVisibility(View.GONE);
            llytDegrees.setVisibility(View.VISIBLE);
            llytDegreesOfMinute.setVisibility(View.GONE);
        } else if (checkedId == R.id.xy_radiobutton_degrees_of_minute) {
            llytM.setVisibility(View.GONE);
            llytDegrees.setVisibility(View.GONE);
            llytDegreesOfMinute.setVisibility(View.VISIBLE);
        }
    }

    /**
     * xy_locate_and_guide passes true so the point becomes a navigation target; xy_confirme passes
     * false so the map only moves there.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.xy_locate_and_guide) {
            handleCoorTrans(true);
        } else if (id == R.id.xy_confirme) {
            handleCoorTrans(false);
        }

    }

    /**
     * Rebuilds the input view on every call, so values typed into an earlier popup are dropped and
     * the fields refer to the newest view.
     */
    public void openNavigationPopup(final View view) {
        PopupMenu popupMenu = new PopupMenu(mContext, view);
        final Menu menu = popupMenu.getMenu();
        menu.add("输入坐标点");
        menu.add("屏幕落点导航");
        menu.add("关闭导航");

        layoutInflater = LayoutInflater.from(mContext);

        pw_xy_input = layoutInflater.inflate(R.layout.pw_xy_input, null);

        radpCoor = (RadioGroup) pw_xy_input.findViewById(R.id.xy_radiogroup);
        llytM = (LinearLayout) pw_xy_input.findViewById(R.id.xy_llyt_m);
        llytDegrees = (LinearLayout) pw_xy_input
                .findViewById(R.id.xy_llyt_degrees);
        llytDegreesOfMinute = (LinearLayout) pw_xy_input
                .findViewById(R.id.xy_llyt_degrees_of_minute);
        EditText degreesX = (EditText) pw_xy_input
                .findViewById(R.id.xy_degrees_x_coordinate);
        EditText degreesY = (EditText) pw_xy_input
                .findViewById(R.id.xy_degrees_y_coordinate);

        // Prefills the decimal-degree fields with the map centre, converted from the map's
        // coordinate system to WGS84.
        GeoPoint mapCenter = mapControl.getGeoMap().getMapCenterPoint();
        double[] centerCoords = new double[]{mapCenter.getX(), mapCenter.getY()};
        GeoTransformer transformer = CoordinateSystem.getTransformer(mapControl.getGeoMap().getCoordinateSystem(), CoordinateSystem.createWGS84());
        // The array is read back afterwards, so the transformer writes its result into it.
        transformer.transform(centerCoords);
        degreesX.setText(centerCoords[0] + "");
        degreesY.setText(centerCoords[1] + "");

        radpCoor.setOnCheckedChangeListener(this);

        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Items are told apart by title text, so each case label must match the string
                // given to menu.add exactly.
                String menu_title = (String) menuItem.getTitle();
                switch (menu_title) {
                    case "输入坐标点":
                        xyInput = new PopupWindows(mContext);
                        xyInput.setContentView(pw_xy_input);
                        xyInput.showAtLocation(view.getRootView(), Gravity.CENTER, 0, 0);
                        Button xy_locate_and_guide = (Button) pw_xy_input
                                .findViewById(R.id.xy_locate_and_guide);
                        Button xy_confirme = (Button) pw_xy_input
                                .findViewById(R.id.xy_confirme);
                        xy_locate_and_guide.setOnClickListener(Navigation.this);
                        xy_confirme.setOnClickListener(Navigation.this);
                        break;
                    case "屏幕落点导航":
                        // Resetting the flag arms the touch listener for one new target tap.
                        isStartNavigation = false;
                        mapControl.setOnTouchListener(onTouchListener);
                        break;
                    case "关闭导航":
                        mGeoMap.removeNavigationPath();
                        // The overlay layer may be absent, hence the null check before closing it.
                        if (mGeoMap.getNavigationOverlayLayer() != null) {
                            mGeoMap.getNavigationOverlayLayer().close();
                        }
                        mapControl.refreshByCache();
                        break;
                }
                return false;
            }
        });

        popupMenu.show();
    }

    /**
     * Offers the same setup and three actions as openNavigationPopup, but as a titled AlertDialog
     * list instead of a popup menu.
     */
    public void openNavigationListPopup(final View view) {
        final CharSequence[] charSequences = {"输入坐标点", "屏幕落点导航", "关闭导航"};

        layoutInflater = LayoutInflater.from(mContext);

        pw_xy_input = layoutInflater.inflate(R.layout.pw_xy_input, null);

        radpCoor = (RadioGroup) pw_xy_input.findViewById(R.id.xy_radiogroup);
        llytM = (LinearLayout) pw_xy_input.findViewById(R.id.xy_llyt_m);
        llytDegrees = (LinearLayout) pw_xy_input
                .findViewById(R.id.xy_llyt_degrees);
        llytDegreesOfMinute = (LinearLayout) pw_xy_input
                .findViewById(R.id.xy_llyt_degrees_of_minute);
        EditText degreesX = (EditText) pw_xy_input
                .findViewById(R.id.xy_degrees_x_coordinate);
        EditText degreesY = (EditText) pw_xy_input
                .findViewById(R.id.xy_degrees_y_coordinate);

        GeoPoint mapCenter = mapControl.getGeoMap().getMapCenterPoint();
        double[] centerCoords = new double[]{mapCenter.getX(), mapCenter.getY()};
        GeoTransformer transformer = CoordinateSystem.getTransformer(mapControl.getGeoMap().getCoordinateSystem(), CoordinateSystem.createWGS84());
        transformer.transform(centerCoords);
        degreesX.setText(centerCoords[0] + "");
        degreesY.setText(centerCoords[1] + "");

        radpCoor.setOnCheckedChangeListener(this);

        new AlertDialog.Builder(mContext)
                .setTitle("导航功能选择")
                .setItems(charSequences, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // which is the item index, so it maps back to the same titles the switch
                        // compares against.
                        String menu_title = (String) charSequences[which];
                        switch (menu_title) {
                            case "输入坐标点":
                                xyInput = new PopupWindows(mContext);
                                xyInput.setContentView(pw_xy_input);
                                xyInput.showAtLocation(view.getRootView(), Gravity.CENTER, 0, 0);
                                Button xy_locate_and_guide = (Button) pw_xy_input
                                        .findViewById(R.id.xy_locate_and_guide);
                                Button xy_confirme = (Button) pw_xy_input
                                        .findViewById(R.id.xy_confirme);
                                xy_locate_and_guide.setOnClickListener(Navigation.this);
                                xy_confirme.setOnClickListener(Navigation.this);
                                break;
                            case "屏幕落点导航":
                                isStartNavigation = false;
                                mapControl.setOnTouchListener(onTouchListener);
                                break;
                            case "关闭导航":
                                mGeoMap.removeNavigationPath();
                                if (mGeoMap.getNavigationOverlayLayer() != null) {
                                    mGeoMap.getNavigationOverlayLayer().close();
                                }
                                mapControl.refreshByCache();
                                break;
                        }
                    }
                }).show();
    }

    /*校验输入的坐标，然后导航到该点或将地图移动到该点*/
    private void handleCoorTrans(boolean isLocateAndGuide) {
        // Every field comes from the current pw_xy_input, so an open call must have inflated it
        // first.
        EditText mXCoordinate = (EditText) pw_xy_input
                .findViewById(R.id.xy_m_x_coordinate);
        EditText mYCoordinate = (EditText) pw_xy_input
                .findViewById(R.id.xy_m_y_coordinate);
        EditText degreesX = (EditText) pw_xy_input
                .findViewById(R.id.xy_degrees_x_coordinate);
        EditText degreesY = (EditText) pw_xy_input
                .findViewById(R.id.xy_degrees_y_coordinate);
        EditText degreesOfMinuteXDegrees = (EditText) pw_xy_input.findViewById(R.id.xy_degrees_of_minute_x_degrees);
        EditText degreesOfMinuteXMinute = (EditText) pw_xy_input.findViewById(R.id.xy_degrees_of_minute_x_minute);
        EditText degreesOfMinuteXSecond = (EditText) pw_xy_input.findViewById(R.id.xy_degrees_of_minute_x_second);

        EditText degreesOfMinuteYDegrees = (EditText) pw_xy_input.findViewById(R.id.xy_degrees_of_minute_y_degrees);
        EditText degreesOfMinuteYMinute = (EditText) pw_xy_input.findViewById(R.id.xy_degrees_of_minute_y_minute);
        EditText degreesOfMinuteYSecond = (EditText) pw_xy_input.findViewById(R.id.xy_degrees_of_minute_y_second);

        // Each failed check below shows a toast and returns before dismiss, so the popup stays
        // open for correction.
        double xCoorDeg = 0, yCoorDeg = 0;
        String xCoorLait = "";
        String yCoorLait = "";
        // With no radio button checked, both flags are false and the decimal-degree fields are
        // read.
        boolean isPlane = radpCoor.getCheckedRadioButtonId() == R.id.xy_radiobutton_m;
        boolean isDegreesOfMinute = radpCoor.getCheckedRadioButtonId() == R.id.xy_radiobutton_degrees_of_minute;

        // The target comes from the checked input panel: plane x and y in the map's coordinate
        // system, or x as longitude and y as latitude in decimal degrees or in degrees, minutes
        // and seconds, the same order locationChanged uses.
        xCoorLait = (isPlane ? mXCoordinate : isDegreesOfMinute ? degreesOfMinuteXDegrees : degreesX).getText().toString();
        // Only empty text is caught here; text such as a lone space fails the parse below instead.
        if (xCoorLait.length() == 0) {
            Toast.makeText(mContext, isPlane ? R.string.error_x_plane_coor_length : R.string.error_x_plane_coor_length_degree,
                    Toast.LENGTH_LONG).show();
            return;
        }
        yCoorLait = (isPlane ? mYCoordinate : isDegreesOfMinute ? degreesOfMinuteYDegrees : degreesY).getText().toString();
        if (yCoorLait.length() == 0) {
            Toast.makeText(mContext, isPlane ? R.string.error_y_plane_coor_length : R.string.error_y_plane_coor_length_degree,
                    Toast.LENGTH_LONG).show();
            return;
        }

        try {
            xCoorDeg = Double.parseDouble(xCoorLait);
            // In this mode the parsed text is only the degrees; a blank or non-numeric minute or
            // second field throws NumberFormatException from the helper and lands in the same
            // catch.
            if (isDegreesOfMinute) {
                xCoorDeg = degreesOfMinuteToDegrees(xCoorDeg, degreesOfMinuteXMinute, degreesOfMinuteXSecond);
            }
        } catch (NumberFormatException e) {
            Toast.makeText(mContext, isPlane ? R.string.error_x_plane_coor_input : R.string.error_x_plane_coor_input_degree,
                    Toast.LENGTH_LONG).show();
            return;
        }
        try {
            yCoorDeg = Double.parseDouble(yCoorLait);
            if (isDegreesOfMinute) {
                yCoorDeg = degreesOfMinuteToDegrees(yCoorDeg, degreesOfMinuteYMinute, degreesOfMinuteYSecond);
            }
        } catch (NumberFormatException e) {
            Toast.makeText(mContext, isPlane ? R.string.error_y_plane_coor_input : R.string.error_y_plane_coor_input_degree,
                    Toast.LENGTH_LONG).show();
            return;
        }
        // Degree bounds are inclusive: 180 and -90 pass, while 180.5 or -90.1 show a toast and keep
        // the popup open. Plane x and y are not checked against them.
        if (!isPlane && (xCoorDeg < -180 || xCoorDeg > 180)) {
            Toast.makeText(mContext, R.string.error_x_plane_coor_input_degree,
                    Toast.LENGTH_LONG).show();
            return;
        }

        if (!isPlane && (yCoorDeg < -90 || yCoorDeg > 90)) {
            Toast.makeText(mContext, R.string.error_y_plane_coor_input_degree,
                    Toast.LENGTH_LONG).show();
            return;
        }

        // Plane input is tagged with the map's own coordinate system and degree input with WGS84,
        // so the point carries the system its numbers are in.
        GeoPoint tmp = new GeoPoint(isPlane ? mGeoMap.getCoordinateSystem() : CoordinateSystem.createWGS84(), xCoorDeg, yCoorDeg);
        if (isLocateAndGuide) { // 落点并导航
            // A route needs a known start; without a fix the popup stays open and nothing is
            // drawn.
            if (startPoint == null) {
                Toast.makeText(mContext,
                        "没有获取当前的位置，请您稍后再试！",
                        Toast.LENGTH_LONG).show();
                return;
            }
            mGeoMap.addNavigationPath(startPoint,
                    tmp, System.currentTimeMillis());
        } else {
            // Moving the map needs no fix, so this branch works before any GPS location arrives.
            mapControl.getGeoMap().moveTo(tmp);
        }

        // Reached only after valid input and, when guiding, a known start point.
        xyInput.dismiss();
    }

    /**
     * Adds the minute and second fields to the degrees; the sign of the degrees, -0 included,
     * applies to the whole value.
     */
    private double degreesOfMinuteToDegrees(double degrees, EditText minute, EditText second) {
        // Example: degrees -30, minutes 15, seconds 36 gives 30 + 0.25 + 0.01 = 30.26, signed to
        // -30.26. Minutes and seconds are not range-checked, so only the caller's degree bounds
        // limit the sum; 180° 30' becomes 180.5 and is rejected.
        return Math.copySign(Math.abs(degrees) + Double.parseDouble(minute.getText().toString()) / 60
                + Double.parseDouble(second.getText().toString()) / 3600, degrees);
    }

    /**
     * Null locations are ignored, so startPoint keeps the previous fix.
     */
    @Override
    public void locationChanged(Location location) {
        if(location != null){
            // x is longitude and y is latitude, the same order the degree input uses, so typed and
            // GPS points line up.
            startPoint = new GeoPoint(CoordinateSystem.createWGS84(), location.getLongitude(), location.getLatitude());

            // 更新导航图层
            if (mGeoMap.getNavigationOverlayLayer() != null) {
                // Without a navigation layer there is no marker to move, so no redraw happens.
                mGeoMap.getNavigationOverlayLayer().updateLocation(startPoint);
                mapControl.refreshByCache();
            }
        }
    }

    /**
     * These LocationCallBack methods exist only to satisfy the interface; navigation reacts only
     * to position fixes.
     */
    @Override
    public void gpsStatusChanged(int count, int used) {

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

    /**
     * NMEA sentences are ignored too; position comes only through locationChanged.
     */
    @Override
    public void gpsStatusNmeaChanged(long timestamp, String nmea) {

    }
}
