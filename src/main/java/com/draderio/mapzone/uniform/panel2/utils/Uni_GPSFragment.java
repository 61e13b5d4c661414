/*
 * Shows a panel with the device's current position, altitude, accuracy, fix date and satellite
 * count, and hands the latest fix to a listener when the user confirms. setContentView inflates
 * the content, binds the text views, picks a provider and registers two listeners. The location
 * listener feeds showLocation, which updates the views and copies the fix into the GPSStatistics
 * object. The status listener refreshes the satellite count. Confirm passes that statistic to the
 * GPSPanelListener and closes, cancel only closes, and closePanel unregisters both listeners so
 * updates stop once the panel is gone.
 */
package com.draderio.mapzone.uniform.panel2.utils;

import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.uniform.panel.utils.GPSStatistics;
import com.draderio.mapzone.uniform.panel.utils.Uni_ResourceUtil;
import com.calvira.dradavo.utils.GPSDateCorrect;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/*gps 面板类*/
public class Uni_GPSFragment extends Uni_BaseFragment implements Uni_BaseFragmentPanel, View.OnClickListener {

	private Button btn_finish,btn_back;
    /**
     * Stays null until the first fix reaches showLocation, so confirming before any fix has
     * arrived passes null to the panel listener.
     */
    private GPSStatistics statistic = null;
    private LocationManager locationManager;

    /**
     * Set in setContentView to the GPS or network provider; it stays null when neither is enabled,
     * and then no listener is registered at all.
     */
    private String locationProvider; // 位置提供者

    private TextView lonText; //经度
    private TextView latText; //纬度
    private TextView altiText; //高度
    private TextView gpsTimeText;//获取时间
    private TextView satelliteCountText;//卫星数
    private TextView accuracyText; // 精度
    private TextView avgLonText;
    private TextView avgLatText;
    private TextView avgAltText;
    private GPSPanelListener panelListener;
    private TextView editText;
    private View parentView;
    private Context mContext;
    private String title;
    /**
     * Only stored and returned for callers through getPanel and setPanel; nothing in this class
     * reads it.
     */
    private int panel = 0;

    public int getPanel() {
        return panel;
    }

    public void setPanel(int panel) {
        this.panel = panel;
    }

    /**
     * Rebuilt on every status event by updateNumStatus; its size is the satellite count that
     * appears on screen.
     */
    private List<GpsSatellite> numSateList = new ArrayList<>();


    /**
     * The context is kept for the location service lookups and for inflating the content; the
     * title is applied to the title view in setContentView.
     */
    public Uni_GPSFragment(Context mContext, String tValue, TextView editText) {
        super(mContext);
        this.mContext = mContext;
        this.editText = editText;
        title = tValue;
    }

    // 定义状态监听
    private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {

        // Runs on each GPS status event: it asks the location service for a fresh GpsStatus,
        // counts its satellites and writes the count. When the count is 0, the count, coordinate,
        // altitude and time views all switch to the loading text, while the accuracy and average
        // views keep their last values.
        public void onGpsStatusChanged(int event) {
            LocationManager tempManager = (LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);

            GpsStatus status = tempManager.getGpsStatus(null);
            String num = updateNumStatus(event, status);
            if ("".equals(num)) {
                num = "0";
            }
            satelliteCountText.setText(num);

            if (num.equals("0")) {
                lonText.setText("获取中…");
                latText.setText("获取中…");
                altiText.setText("获取中…");
                satelliteCountText.setText("获取中…");
                gpsTimeText.setText("获取中…");
            }
        }
    };

    /**
     * Copies the satellites reported by the status into numSateList and returns how many were
     * copied, as a string; for example seven reported satellites give "7". The event argument is
     * not read.
     */
    public String updateNumStatus(int event, GpsStatus status) {
        String numSata;
        int maxSatellites = status.getMaxSatellites();

        Iterator<GpsSatellite> it = status.getSatellites().iterator();
        // Cleared first so that satellites from earlier events are not added to this count.
        numSateList.clear();
        int count = 0;

        while (it.hasNext() && count <= maxSatellites) {

            GpsSatellite s = it.next();
            numSateList.add(s);
            count++;
        }
        numSata = "" + numSateList.size();
        return numSata;
    }

    /**
     * 监听位置变化
     */
    LocationListener listener = new LocationListener() {

        @Override  //此方法是状态的提供者的状态改变时，被激活
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override //位置提供者被打开
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) { //当位置提供者关闭
        }

        // 当位置发生变化时
        public void onLocationChanged(Location location) {
            // Fixes are shown only while the chosen location provider is enabled.
            LocationManager tempManager = (LocationManager) mContext
                    .getSystemService(Context.LOCATION_SERVICE);

            if (tempManager.isProviderEnabled(locationProvider)) {
                showLocation(location);
                Log.i("123","进入了");
            }
        }
    };
    /**
     * Keeps at most three decimals and drops trailing zeros, so 45.67891 becomes "45.679" and 12.0
     * becomes "12"; used for the altitude and the three average views.
     */
    DecimalFormat df = new DecimalFormat("#.###");

    /**
     * Callbacks supplied by the host: afterPanelShow has an empty default and is optional, while
     * closePanelListener must be implemented and receives true and the latest statistic when the
     * user confirms.
     */
    public abstract static class GPSPanelListener {

        public void afterPanelShow(Uni_GPSFragment gpsPanel) {

        }

        public abstract void closePanelListener(Uni_GPSFragment gpsPanel,
                                                boolean changeValue, GPSStatistics statistic);

    }

    @Override
    public void onClick(View v) {
        // Confirm calls the listener before closing, and the listener is used without a null
        // check, so setPanelListener must have been called first. Cancel closes without any
        // callback.
        int i = v.getId();
        if (i == R.id.btn_common_sure) {
            getPanelListener().closePanelListener(this, true, statistic);
            closePanel();
        } else if (i == R.id.btn_common_clear) {
            closePanel();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Called on every resume, so the host can read or adjust the panel each time it becomes
        // visible.
        if (panelListener != null) {
            panelListener.afterPanelShow(this);
        }
    }


    @Override
    protected void setContentView(View parentView) {
        if (parentView == null) {
            throw new IllegalStateException(
                    "setContentView was not called with a view to display.");
        }
        this.parentView = parentView;
        // Inflated with the parent only for layout parameters and not attached yet; it is added to
        // the common content container after the title row is hidden and the buttons are wired.
        View contentView = LayoutInflater.from(mContext).inflate(R.layout.uni_gps_statistic_panel, (ViewGroup) parentView , false);
        LinearLayout uni_panel_common_content = (LinearLayout) parentView.findViewById(R.id.uni_panel_common_content);
        LinearLayout  ll_uni_panel_common_title = (LinearLayout) parentView.findViewById(R.id.ll_uni_panel_common_title);
        ll_uni_panel_common_title.setVisibility(View.GONE);


        ImageView btn_common_sure = (ImageView) parentView.findViewById(R.id.btn_common_sure);
        btn_common_sure.setImageResource(R.drawable.panelsure);
        parentView.findViewById(R.id.btn_common_sure).setOnClickListener(this);

        ImageView btn_common_clear = (ImageView) parentView.findViewById(R.id.btn_common_clear);
        btn_common_clear.setImageResource(R.drawable.panelcancel);
        parentView.findViewById(R.id.btn_common_clear).setOnClickListener(this);
        TextView title_tv = (TextView) parentView.findViewById(R.id.uni_common_title_tv);
        title_tv.setText(title);

        uni_panel_common_content.addView(contentView);

        // Must run before any listener is registered, because showLocation and the status listener
        // write to the views that init binds.
        init();
        locationManager = (LocationManager) mContext
                .getSystemService(Context.LOCATION_SERVICE);
        //获取所有可用的位置提供器
        List<String> providers = locationManager.getProviders(true);

        //如果是GPS
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            //如果是Network
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            // With neither GPS nor network enabled the method stops here. The views keep their
            // inflated text and no listener is registered, but locationManager is already set, so
            // closePanel still makes its removal calls.
            return;
        }


        //监听位置发生改变
        locationManager.requestLocationUpdates(locationProvider, //指定LocationManager的定位方法
                2000L, //指定了系统调用onLocationChanged()方法来回调位置更新事件需要发送的时间间隔，以毫秒为单位
                0.0F, //指定了系统调用onLocationChanged()方法来回调位置更新事件需要位置的距离间隔，以米为单位
                listener); //监听位置变化的LocationListener

        // The status listener is added only after a provider was chosen. closePanel removes it
        // together with the location listener.
        locationManager.addGpsStatusListener(statusListener);
    }

    /**
     * Finds each view by its resource name through Uni_ResourceUtil.getId within parentView, so
     * the inflated layouts must define every one of these ids or the matching field ends up null.
     */
    private void init() {
        lonText = (TextView) parentView
                .findViewById(Uni_ResourceUtil.getId(mContext, "long_curr"));
        latText = (TextView) parentView
                .findViewById(Uni_ResourceUtil.getId(mContext, "lati_curr"));
        gpsTimeText = (TextView) parentView
                .findViewById(Uni_ResourceUtil.getId(mContext, "gps_get_time"));
        altiText = (TextView) parentView
                .findViewById(Uni_ResourceUtil.getId(mContext, "alti_curr"));
        accuracyText = (TextView) parentView
                .findViewById(Uni_ResourceUtil.getId(mContext, "gps_accuracy"));
        satelliteCountText = (TextView) parentView
                .findViewById(Uni_ResourceUtil.getId(mContext, "satellite_count"));

        avgLonText = (TextView) parentView.findViewById(Uni_ResourceUtil.getId(mContext,"avg_lon_txt"));
        avgLatText = (TextView) parentView.findViewById(Uni_ResourceUtil.getId(mContext,"avg_lat_txt"));
        avgAltText = (TextView) parentView.findViewById(Uni_ResourceUtil.getId(mContext,"avg_alt_txt"));
    }

    // 显示定位信息

    private void showLocation(Location location) {

        // A null location is ignored, and the views and the statistic keep their previous values.
        if (location != null) {
            statistic = GPSStatistics.getInstance();
            // Always prints seven decimals, so 116.39127 becomes "116.3912700". Because of the
            // leading "#", a value between -1 and 1 prints without a leading zero: 0.5 becomes
            // ".5000000".
            DecimalFormat coorFormat = new DecimalFormat("#.0000000");
            String lon = coorFormat.format(location.getLongitude()).toString(); // //保留小数点后七位
            String lat = coorFormat.format(location.getLatitude()).toString(); // //保留小数点后七位
            lonText.setText(lon);
            latText.setText(lat);
            altiText.setText(df.format(location.getAltitude()));

            accuracyText.setText("" + location.getAccuracy());

            // The raw doubles go into the statistic instead of the formatted strings, so the
            // listener receives full precision.
            statistic.setLongitude(location.getLongitude());
            statistic.setLatitude(location.getLatitude());
            statistic.setAccuracy(location.getAccuracy());
            statistic.setAltitude(location.getAltitude());

            // The pattern keeps only the date, so the time of day is dropped, and the view and the
            // statistic receive the same date string.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            String time = sdf.format(new Date(GPSDateCorrect.correctGpsTime(location.getTime())));

            gpsTimeText.setText("" + time);
            statistic.setGpsTime(time);

            // The average views show the current fix formatted with df; no averaging is done here.
            avgLonText.setText(df.format(location.getLongitude()));
            avgLatText.setText(df.format(location.getLatitude()));
            avgAltText.setText(df.format(location.getAltitude()));

        }
    }

    private GPSPanelListener getPanelListener() {
        return panelListener;
    }

    public void setPanelListener(GPSPanelListener panelListener) {
        this.panelListener = panelListener;
    }

    @Override
    public void showPanel() {
        show();
    }

    @Override
    public void closePanel() {
        // The null check covers a close before setContentView has run. Both listeners are removed
        // so that no further callbacks write into the views of a closed panel.
        if (locationManager != null) {
            locationManager.removeUpdates(listener);
            locationManager.removeGpsStatusListener(statusListener);
        }
        close();
    }
}
