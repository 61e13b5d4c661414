/*
 * Rotates a compass drawable to follow the device heading and derives heading, tilt and roll text
 * from the same orientation sensor events. Each event goes through the anonymous listener: it sets
 * the drawing angle and redraws, rebuilds the text fields in initDirection, passes them to a bound
 * CompassWindow, notifies every listener in the shared static list, and, at most once per 200 ms,
 * asks the main map to refresh when the heading has moved. The sensor is registered on
 * construction and on attach and unregistered on detach. A location callback can also be
 * registered on a GPS provider to keep a copy of the newest fix.
 */
package cn.dradavo.mapzone.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.listen.MzSensorChangedListener;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.location.LocationCallBack;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("AppCompatCustomView")
public class CompassViewSmall extends ImageView {

    /**
     * Static, so the list is shared by every instance and outlives any one view; its entries are
     * told of every sensor event, with no arguments.
     */
    public static ArrayList<MzSensorChangedListener> arrayList = new ArrayList<>();
    /**
     * 传感器原始值
     */
    private float mTargetDirection;
    /**
     * Whole-degree heading at the last map refresh, compared against each new reading to decide
     * whether the map needs redrawing.
     */
    private int startTargetDirection = 0;
    /**
     * Handles every orientation event: the drawing angle, the text fields, the detail window, the
     * listeners and the throttled map refresh, in that order.
     */
    private SensorEventListener mOrientationSensorEventListener = new SensorEventListener() {

        /**
         * 重点方法，监听传感器发过来的值
         */
        @Override
        public void onSensorChanged(SensorEvent event) {
            WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            if (null != windowManager) {
                mTargetDirection = event.values[0];
                float to = -mTargetDirection;
                Display display = windowManager.getDefaultDisplay();
                int rotation = display.getRotation();
                // Turns the heading into a counter-rotation for the needle, corrected for screen
                // rotation; e.g. ROTATION_90 (1) with heading 30 gives (360 - 90 - 30) % 360 =
                // 240. Java's float % keeps the sign, so the result can be negative, e.g. -110,
                // which rotates the canvas the same way.
                mDirection = (360f - rotation * 90f + to) % 360f;
                updateDirection(mDirection);
            }
            // Runs even when the window service is missing, so the text fields are rebuilt before
            // the detail view reads them below.
            initDirection(event);
            if (detailView != null) {

                detailView.updateDirection(targetDirection, fangweijiao, shuipingjiao, fuyangjiao, henggunjiao);
            }

            // Iterates the shared static list on the sensor thread, once per event.
            for (MzSensorChangedListener mzListen : arrayList) {
                mzListen.onSensorChangedListener();
            }
            long longmillis = System.currentTimeMillis();
            // Throttles the map refresh to at most one check per 200 ms, however fast
            // SENSOR_DELAY_GAME delivers events.
            if (longmillis - startTimeMillis > 200) {
                startTimeMillis = longmillis;
                // Needs a change of at least one degree from the stored whole value; e.g. stored
                // 100 and reading 100.8 does nothing, while 101.2 refreshes and stores 101.
                if (Math.abs(mTargetDirection - startTargetDirection) >= 1) {

                    startTargetDirection = (int) mTargetDirection;
                    MapzoneApplication.getInstance().getMainMapControl().refreshByCache();

                    Log.e("SensorEventListener", "SensorEventListener");
                }

            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };
    private long startTimeMillis;
    /**
     * 传感器修正后的值
     */
    private float mDirection;
    /**
     * Cached on the first draw, so the bounds come from the view size at that moment.
     */
    private Drawable compass = null;
    private CompassWindow detailView;

    public CompassViewSmall(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_XY);
        initService();
        startTimeMillis = System.currentTimeMillis();
    }

    public CompassViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.FIT_XY);
        initService();
        startTimeMillis = System.currentTimeMillis();
    }

    //分别给每个MzSensor的显示数值设置监听。
    public static void addMzSensorChangedListener(MzSensorChangedListener mapSensor) {
        // Skips a listener already in the list, as judged by equals, so it is not notified twice
        // per event.
        if (!arrayList.contains(mapSensor)) {
            arrayList.add(mapSensor);
        }

    }

    public CompassViewSmall(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setScaleType(ScaleType.FIT_XY);
        initService();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (compass == null) {
            compass = getDrawable();
            compass.setBounds(0, 0, getWidth(), getHeight());
        }
        canvas.save();
        // Rotates around the view centre, so the drawable turns in place; restore() afterwards
        // keeps later drawing unrotated.
        canvas.rotate(mDirection, getWidth() / 2, getHeight() / 2);
        compass.draw(canvas);
        canvas.restore();
    }

    public void bindDetailView(CompassWindow compassWindow) {
        this.detailView = compassWindow;
        // A tap only ever shows the detail window; hiding it is left to the window's own close
        // button.
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (detailView != null) {
                    if (detailView.getVisibility() != VISIBLE) {
                        detailView.setVisibility(VISIBLE);
                    }
                }
            }
        });
    }

    public void updateDirection(float mDirection) {
        this.mDirection = mDirection;
        invalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        initService();
    }

    @Override
    protected void onDetachedFromWindow() {
        SensorManager mSensorManager = (SensorManager) getContext()
                .getSystemService(Context.SENSOR_SERVICE);
        if (mSensorManager != null) {
            // Stops sensor delivery once the view leaves the window; onAttachedToWindow registers
            // it again.
            mSensorManager.unregisterListener(mOrientationSensorEventListener);
        }
        super.onDetachedFromWindow();
    }

    //初始化Sensor-传感器.
    public void initService() {
        SensorManager mSensorManager = (SensorManager) getContext()
                .getSystemService(Context.SENSOR_SERVICE);
        Sensor mOrientationSensor = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ORIENTATION);
        // Devices without this sensor type register nothing, so the needle and text stay at their
        // initial values.
        if (mOrientationSensor != null) {
            mSensorManager.registerListener(mOrientationSensorEventListener,
                    mOrientationSensor, SensorManager.SENSOR_DELAY_GAME);
        }
    }


    private String fangweijiao = "";
    private String shuipingjiao, fuyangjiao, henggunjiao;
    private int targetDirection;

    /**
     * Builds the four text fields from one event and saves the heading and a JSON snapshot of the
     * text in MapzoneConfig.
     */
    private void initDirection(SensorEvent event) {

        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);


        Display display = windowManager.getDefaultDisplay();
        //当前界面旋转角度
        int rotation = display.getRotation();
        double values = event.values[0];// 方位角 绕Z轴
        double direction = values;
        // Adds the screen rotation to the raw heading, the opposite sign to the needle angle
        // above; e.g. ROTATION_90 with heading 300 gives 390.
        switch (rotation) {
            case Surface.ROTATION_0:
                break;
            case Surface.ROTATION_90:
                direction = +90 + direction;
                break;
            case Surface.ROTATION_180:
                direction = +180 + direction;

                break;
            case Surface.ROTATION_270:
                direction = +270 + direction;
                break;
        }
        // Folds the sum back into range; 390 becomes 30.
        if (direction > 360) {
            direction = direction - 360;
        }

        // 记录方位角变化
        if (MapzoneConfig.getInstance().getFloatValue("mTargetDirection", 0f) != (float) direction) {
            // Written only when the stored float differs, which avoids a config write for every
            // repeated reading.
            MapzoneConfig.getInstance().putFloat("mTargetDirection", (float) direction);
        }
        targetDirection = (int) direction;

        // Half-width in degrees of each of the four main sectors; the four sectors between them
        // take the rest.
        int jiaodu = 20;
        // With the bounds below, each integer from 0 to 360 matches exactly one range; e.g. 30
        // lies in (20, 70) and gets the second label.
        if (targetDirection <= jiaodu || targetDirection >= 360 - jiaodu) {
            fangweijiao = "方位角:" + "  北" + targetDirection + "°";
        }

        if (jiaodu < targetDirection && targetDirection < 90 - jiaodu) {
            fangweijiao = "方位角:" + "  东北" + targetDirection + "°";
        }
        if (90 - jiaodu <= targetDirection && targetDirection <= 90 + jiaodu) {
            fangweijiao = "方位角:" + "  东" + targetDirection + "°";
        }
        if (90 + jiaodu < targetDirection && targetDirection < 180 - jiaodu) {
            fangweijiao = "方位角:" + "  东南" + targetDirection + "°";
        }
        if (180 - jiaodu <= targetDirection && targetDirection <= 180 + jiaodu) {
            fangweijiao = "方位角:" + "  南" + targetDirection + "°";
        }
        if (180 + jiaodu < targetDirection && targetDirection < 270 - jiaodu) {
            fangweijiao = "方位角:" + "  西南" + targetDirection + "°";
        }
        if (270 - jiaodu <= targetDirection && targetDirection <= 270 + jiaodu) {
            fangweijiao = "方位角:" + "  西" + targetDirection + "°";
        }
        if (270 + jiaodu < targetDirection && targetDirection < 360 - jiaodu) {
            fangweijiao = "方位角:" + "  西北" + targetDirection + "°";
        }
        int fuyang;
        float henggun;
        // Landscape rotations swap which axis is pitch and which is roll, so values[1] and
        // values[2] trade places.
        switch (rotation) {
            case Surface.ROTATION_0:
            case Surface.ROTATION_180:
                fuyang = (int) event.values[1];
                shuipingjiao = "水平角:" + "  " + Math.abs(fuyang) + "°";
                // The horizontal text shows the absolute pitch and the second text shows 90 plus
                // pitch; e.g. a pitch of -30 gives 30 and 60.
                fuyangjiao = "俯仰角:" + "  " + (90 + fuyang) + "°";
                henggun = event.values[2];
                // Every branch gives the roll truncated toward zero, e.g. -12.7 gives "-12".
                String heng = "";
                if (henggun > 0) {
                    heng = (int) henggun + "";
                } else if (henggun < 0) {
                    heng = (int) henggun + "";
                } else if (henggun == 0) {
                    heng = 0 + "";
                }
                henggunjiao = "横滚角:" + "  " + heng + "°";
                break;
            case Surface.ROTATION_90:
            case Surface.ROTATION_270:
                fuyang = (int) event.values[2];
                shuipingjiao = "水平角:" + "  " + Math.abs(fuyang) + "°";
                fuyangjiao = "俯仰角:" + "  " + (90 + fuyang) + "°";
                henggun = event.values[1];
                String hen = "";
                if (henggun > 0) {
                    hen = (int) henggun + "";
                } else if (henggun < 0) {
                    hen = (int) henggun + "";
                } else if (henggun == 0) {
                    hen = 0 + "";
                }
                henggunjiao = "横滚角:" + "  " + hen + "°";
                break;
        }
        try {
            JSONObject jsonObject = new JSONObject();
            // Each split takes the text after the colon, leading spaces included, so the labels
            // must hold exactly one colon.
            jsonObject.put("方位角", fangweijiao.split(":")[1]);
            jsonObject.put("水平角", shuipingjiao.split(":")[1]);
            jsonObject.put("俯仰角", fuyangjiao.split(":")[1]);
            jsonObject.put("横滚角", henggunjiao.split(":")[1]);
            MapzoneConfig.getInstance().putString("SensorDirection", jsonObject.toString());


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    public void setmMyLocationProvider(GpsLocationProvider mMyLocationProvider) {
        // The callback stays registered with the provider; nothing in this class removes it.
        mMyLocationProvider.registerCallBack(locationListen);
    }

    public Location mzOldlocation;
    public Location mzNewlocation;

    LocationCallBack locationListen = new LocationCallBack() {

        @SuppressLint("MissingPermission")
        @Override
        public void locationChanged(Location location) {
            // Copies the incoming fix, so later changes to the caller's object do not reach
            // mzNewlocation.
            mzNewlocation = new Location(location);
        }

        @Override
        public void gpsStatusChanged(int event, int satelliteNumber) {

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
    };


}
