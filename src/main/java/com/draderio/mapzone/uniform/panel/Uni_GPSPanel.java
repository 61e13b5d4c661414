/*
 * Shows a popup with live location readings and writes each reading into a GPSStatistics object,
 * which the finish button passes to a registered GPSPanelListener. The constructor builds the
 * popup and binds its views. It then chooses the GPS provider if enabled, otherwise the network
 * provider, and subscribes a location listener and a GPS status listener. If neither provider is
 * enabled it returns without subscribing. Location callbacks convert each fix through
 * DataManager's pixel-point listener and copy the results to the views and the statistics object,
 * while status callbacks refresh the satellite count. Dismissing the panel removes both
 * subscriptions.
 */
package com.draderio.mapzone.uniform.panel;

import android.content.Context;
import android.content.Intent;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.uniform.panel.utils.GPSStatistics;
import com.draderio.mapzone.uniform.panel.utils.Uni_ComponentUtil;
import com.draderio.mapzone.uniform.panel.utils.Uni_PopupWindows;
import com.calvira.dradavo.utils.GPSDateCorrect;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/****
 * gps面板
 * 
 *
 */
public class Uni_GPSPanel extends Uni_BasePanel implements View.OnClickListener {

    /***
     * 保存之后调用该监听，将统计结果传回
     */
    public interface GPSPanelListener {

        /**
         * 所有的面板关闭监听
         * @param obj 面板对象
         * @param ifAccept 是否接受修改内容
         * @param parameter 关闭时的参数
         */
        public void closePanelListener(Uni_GPSPanel obj, boolean ifAccept, GPSStatistics parameter);
    }
    // gps面板
    private Uni_PopupWindows gpsPanel;
    // 属性面板回传值编辑框对象
    private TextView editText;
    // 统计对象
    private GPSStatistics statistic = null;
    /**
     * Kept so the status listener can look up the location service again on every event.
     */
    private Context mContext;
    // gps状态管理器
    private LocationManager locationManager;
    // 定位方式 gps还是network
    private String locationProvider;
    // 当前 经度textview
    private TextView lonText;
    // 当前 纬度
    private TextView latText;
    // 当前 海拔
    private TextView altiText;
    // 精度
    private TextView accuracyText;
    // 卫星数量
    private TextView satelliteCountText;
    // gps时间
    private TextView gpsTimeText;
    // 均值 经度
    private TextView avgLonText;
    // 均值 纬度
    private TextView avgLatText;
    // 均值 海拔
    private TextView avgAltText;
    // 面板
    private int panel = 0;
    // 返回按钮
    private Button btn_back;
    // 关闭按钮
    private Button btn_finish;

    public int getPanel() {
        return panel;
    }

    public void setPanel(int panel) {
        this.panel = panel;
    }

    private GPSPanelListener panelListener;

    /**
     * Rebuilt from scratch on each status event by updateNumStatus; its size is the satellite
     * count shown and stored.
     */
    private List<GpsSatellite> numSateList = new ArrayList<GpsSatellite>();
    /**
     * On each GPS status event it fetches a fresh GpsStatus from the system service and counts its
     * satellites. The count string is parsed back to an int for the statistics and shown as text.
     * An empty string is mapped to "0" first so that parseInt does not fail.
     */
    private final GpsStatus.Listener statusListener = new GpsStatus.Listener() {
        @Override
        public void onGpsStatusChanged(int event) {
            GpsStatus status = ((LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE))
                    .getGpsStatus(null);
            String numSatel = updateNumStatus(event, status);
            if ("".equals(numSatel)) {
                numSatel = "0";
            }
            statistic.setGpsCount(Integer.parseInt(numSatel));
            satelliteCountText.setText(numSatel);
        }
    };

    /***
     * 监听器
     * 
     *
     */
    LocationListener listener = new LocationListener() {

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

        // Every fix goes through showLocation; the provider status and enable/disable callbacks
        // above do nothing, so a disabled provider simply stops delivering fixes.
        @Override
        public void onLocationChanged(Location location) {
            showLocation(location);
            Log.i("123", "进入了");
        }
    };
    /**
     * Keeps at most six fractional digits and drops trailing zeros, e.g. 120.1234567 gives
     * "120.123457" and 39.5 gives "39.5".
     */
    DecimalFormat df = new DecimalFormat("#.######");

    /**
     * 创建GPS面板
     * @param c 上下文
     * @param v 回传值编辑框
     */
    public Uni_GPSPanel(Context c, TextView v) {

        this.mContext = c;
        this.editText = v;

        // The content view must be set before init(), because every view lookup there goes through
        // gpsPanel.getContentView().
        gpsPanel = new Uni_PopupWindows(c, false);
        gpsPanel.setContentView(R.layout.uni_gps_statistic_panel);

        init();
        // Callbacks fill this object in place, and this same object is what closePanelListener
        // receives on finish.
        statistic = GPSStatistics.getInstance();
        locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        // getProviders(true) lists only enabled providers, so GPS wins whenever it is switched on.
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else {
            // With no enabled provider nothing is subscribed, so the views keep their layout
            // values and the statistics are never written by this panel.
            return;
        }
        // 此处可以改GPS更新频率
        locationManager.requestLocationUpdates(locationProvider, 2000, 0, listener);
        // Registered whichever provider was chosen, so the satellite count can update even when
        // positions come from the network provider.
        locationManager.addGpsStatusListener(statusListener);
    }

    /**
     * gps未开启时打开设置界面
     */
    private void openGPSSettings() {
        if (!locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
            Toast.makeText(mContext, "请开启gps", Toast.LENGTH_LONG).show();

            Intent intent = new Intent(Settings.ACTION_SECURITY_SETTINGS);
            mContext.startActivity(intent);
        }
        return;
    }

    /**
     * 展示经纬度
     * @param location 位置
     */
    private void showLocation(Location location) {
        if (location != null) {
                // The converted pair is read as index 0 longitude and index 1 latitude. A null
                // result drops the whole fix, so the previous values stay on screen and in the
                // statistics.
                float []array=DataManager.getInstance().getPixelPointListener().getPixelPoint(location);
                if(array==null)
                {
                    return;
                }

                // 当前经纬度
                lonText.setText(df.format(array[0]));
                latText.setText(df.format(array[1]));
                altiText.setText(df.format(location.getAltitude()));
                // 当前精度
                accuracyText.setText(location.getAccuracy() + "");
                // The statistics receive the converted coordinates from array, together with the
                // raw altitude and accuracy of the fix.
                statistic.setLongitude(array[0]);
                statistic.setLatitude(array[1]);
                statistic.setAccuracy(location.getAccuracy());
                statistic.setAltitude(location.getAltitude());
                // Only the date is kept, with no time of day. The fix time is first passed through
                // GPSDateCorrect.correctGpsTime before formatting.
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                String time = format.format(new Date(GPSDateCorrect.correctGpsTime(location.getTime())));
                gpsTimeText.setText(time + "");
                statistic.setGpsTime(time);
                // 均值经纬度
                avgLonText.setText(df.format(location.getLongitude()));
                // These rows show the Location's own longitude, latitude and altitude for this
                // single fix, unlike the top rows, which show the converted pair.
                avgLatText.setText(df.format(location.getLatitude()));
                avgAltText.setText(df.format(location.getAltitude()));

            }
    }

    // 初始化方法

    private void init() {

        // Each TextView is looked up once here and reused by every later callback, so the layout
        // must contain all of these ids.
        lonText = (TextView) gpsPanel.getContentView().findViewById(R.id.long_curr);
        latText = (TextView) gpsPanel.getContentView().findViewById(R.id.lati_curr);
        gpsTimeText = (TextView) gpsPanel.getContentView().findViewById(R.id.gps_get_time);
        altiText = (TextView) gpsPanel.getContentView().findViewById(R.id.alti_curr);

        accuracyText = (TextView) gpsPanel.getContentView().findViewById(R.id.gps_accuracy);
        satelliteCountText = (TextView) gpsPanel.getContentView().findViewById(R.id.satellite_count);

        avgLonText = (TextView) gpsPanel.getContentView().findViewById(R.id.avg_lon_txt);
        avgLatText = (TextView) gpsPanel.getContentView().findViewById(R.id.avg_lat_txt);
        avgAltText = (TextView) gpsPanel.getContentView().findViewById(R.id.avg_alt_txt);

        TextView titleView = (TextView) gpsPanel.getContentView().findViewById(R.id.panel_common_title_name);
        // 设置gps样式名称
        titleView.setText("GPS均值");
        btn_back = (Button) gpsPanel.getContentView().findViewById(R.id.panel_common_title_back);
        // Both buttons route to this class's onClick, which tells them apart by view id.
        btn_back.setOnClickListener(this);
        btn_finish = (Button) gpsPanel.getContentView().findViewById(R.id.finish_edit);
        btn_finish.setOnClickListener(this);

    }

    @Override
    public void showPanel() {

        // Centres the popup with zero offsets; the location subscriptions were already made in the
        // constructor, not here.
        Uni_ComponentUtil.showMenuInCenterWindow(gpsPanel, 0, 0);
    }

    @Override
    public void dissmissPanel() {

        // Removing both listeners here stops callbacks from writing into views and statistics
        // after the popup is gone.
        if (locationManager != null) {
            // 关闭程序时将监听器移除
            locationManager.removeUpdates(listener);
            locationManager.removeGpsStatusListener(statusListener);
        }
        gpsPanel.dismiss();
    }

    @Override
    public boolean isShowPanel() {
        return gpsPanel.isShowing();
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        // The back button dismisses without notifying anyone. The finish button calls
        // closePanelListener with ifAccept true before dismissing, so setPanelListener must have
        // been called before finish is pressed.
        if (id == R.id.panel_common_title_back) {
            // 取消修改
            dissmissPanel();
        } else if (id == R.id.finish_edit) {
            // close listener
            getPanelListener().closePanelListener(this, true, statistic);
            dissmissPanel();
        }

    }

    // 当前卫星个数
    public String updateNumStatus(int event, GpsStatus status) {
        // Copies satellites from the status into numSateList until the iterator ends or count
        // exceeds maxSatel, then returns the list size as text, e.g. seven satellites give "7".
        int maxSatel = status.getMaxSatellites();

        Iterator<GpsSatellite> it = status.getSatellites().iterator();
        // Cleared first so the count reflects only the current status snapshot, not earlier
        // events.
        numSateList.clear();
        int count = 0;
        while (it.hasNext() && count <= maxSatel) {
            GpsSatellite s = it.next();
            numSateList.add(s);
            count++;
        }
        return numSateList.size() + "";
    }

    private GPSPanelListener getPanelListener() {
        return panelListener;
    }

    public void setPanelListener(GPSPanelListener panelListener) {
        this.panelListener = panelListener;
    }

}
