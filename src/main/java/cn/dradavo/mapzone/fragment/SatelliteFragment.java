/*
 * Shows live GNSS status: fix state, coordinates, altitude, accuracy, date, time and a sky view of
 * satellites. startGPS registers this fragment as the location callback of the host activity's
 * bound service. The service then calls gpsStatusChanged, which snapshots the satellite list and
 * the used count, and gpsStatusNmeaChanged, which reads the fix type from GPGSA sentences. It also
 * calls locationChanged, which formats the position and repaints the satellites from the latest
 * snapshot. onResume re-registers only after startGPS has run, while onPause and closeGPS
 * unregister.
 */
package cn.dradavo.mapzone.fragment;

import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.GpsControlActivity;
import cn.dradavo.mapzone.service.MzLocationCallBack;
import cn.dradavo.mapzone.wiget.SatellitesView;

import com.calvira.dradavo.utils.GPSDateCorrect;
import com.calvira.dradavo.utils.MZLog;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SatelliteFragment extends Fragment implements MzLocationCallBack {

    public static final String LOG_TAG = "GpsViewActivity";


    private View contextView;

    private SatellitesView satellitesView;
    /**
     * Cast in onCreateView, so the host must be a GpsControlActivity; every service call goes
     * through it.
     */
    private GpsControlActivity activity;

    private TextView satelliteSize;
    private TextView gpsState;
    private TextView lonText;
    private TextView latText;
    private TextView AltitudeText;
    private TextView AccuracyText;
    private TextView GPSTimeText;
    private TextView GPSDateText;


    /**
     * Number of satellites used, from the latest gpsStatusChanged; it is shown in parentheses
     * after the total.
     */
    private int used;
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",
            Locale.getDefault());
    private long CurrentTime = 0;
    /**
     * Stays null until the first gpsStatusChanged, so locationChanged skips the satellite count
     * and the repaint until then.
     */
    private List<GpsSatellite> satelliteList;
    /**
     * Set only by startGPS; onResume uses it to decide whether to register with the service again.
     */
    private boolean gpsIsStrart = false;//标记是否已经开启GPS
    /**
     * True until the first non-null location arrives; while true, status callbacks show the
     * searching text.
     */
    private boolean isLocationing = true;
    /**
     * Shared instance handed out by getInstance and overwritten by whichever instance inflates a
     * view.
     */
    private static SatelliteFragment fragment;

    public static SatelliteFragment getInstance() {
        if (null == fragment) {
            fragment = new SatelliteFragment();
        }
        return fragment;

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The instance actually shown becomes the shared one, even if it was not created through
        // getInstance.
        fragment = this;
        contextView = inflater.inflate(R.layout.satellite_view_layout, container, false);
        activity = (GpsControlActivity) getActivity();
        initView();
        // Every label starts in the "no position" state until callbacks arrive.
        clearUI();
        MZLog.MZStabilityLog("SatelliteFragment，GNSS位置信息");
        return contextView;
    }

    public void startGPS() {
        //注册GPS信号改变监听器
        activity.getBoundService().registerGPSChangeListen(this);
        isLocationing = true;
        gpsIsStrart = true;
        satellitesView.startDrawGPS();
    }


    private void initView() {
        satelliteSize = (TextView) contextView.findViewById(R.id.satellite_size_text);
        gpsState = (TextView) contextView.findViewById(R.id.tv_gps_state);
        lonText = (TextView) contextView.findViewById(R.id.lon_text);
        latText = (TextView) contextView.findViewById(R.id.lat_text);
        GPSTimeText = (TextView) contextView.findViewById(R.id.gps_time_text);
        AltitudeText = (TextView) contextView.findViewById(R.id.altitude_text);
        AccuracyText = (TextView) contextView.findViewById(R.id.acc_text);
        satellitesView = (SatellitesView) contextView.findViewById(R.id.satellites_view);
        GPSDateText = (TextView) contextView.findViewById(R.id.satellite_date);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (gpsIsStrart) {
            activity.getBoundService().registerGPSChangeListen(this);
        }
    }

    @Override
    public void locationChanged(Location location) {
        if (location != null) {
            if (isLocationing) {
                gpsState.setText("已定位");
                isLocationing = false;
            }

            // The raw fix time is passed through GPSDateCorrect before formatting.
            CurrentTime = GPSDateCorrect.correctGpsTime(location.getTime());
            // The pattern holds exactly one space, so the split yields the date at index 0 and the
            // time at index 1.
            String[] date = dateFormat.format(new Date(CurrentTime)).split(" ");
            String currentDate = date[0];
            String currentTime = date[1];
            GPSTimeText.setText(currentTime);
            GPSDateText.setText(currentDate);
            // "#.000" always prints three decimals but drops a zero integer part: 12.5 becomes
            // "12.500" and 0.5 becomes ".500".
            DecimalFormat df3 = new DecimalFormat("#.000");
            DecimalFormat df7 = new DecimalFormat("#.0000000");
            lonText.setText("" + df7.format(location.getLongitude()));
            latText.setText("" + df7.format(location.getLatitude()));
            AltitudeText.setText("" + df3.format(location.getAltitude()));
            AccuracyText.setText("" + df3.format(location.getAccuracy()));
            if (satelliteList != null) {
                // For example, 12 visible satellites of which 8 are used display as "12 ( 8 )".
                satelliteSize.setText("" + satelliteList.size() + " ( " + used + " )");
            }

            if (satelliteList != null) {
                satellitesView.repaintSatellites(satelliteList);
            }
        }
    }

    @Override
    public void gpsStatusChanged(int count, int used) {
        // The count parameter is ignored; the satellites are read from the service's current
        // GpsStatus instead.
        GpsStatus gpsStatus = activity.getBoundService().getGpsStatus();
        Iterable<GpsSatellite> satellites = gpsStatus.getSatellites();
        // The iterable is copied into a fresh list, so locationChanged can take its size and
        // repaint from a fixed snapshot.
        List<GpsSatellite> satellteList = new ArrayList<>();
        Iterator<GpsSatellite> iterator = satellites.iterator();
        while (iterator.hasNext()) {
            GpsSatellite next = iterator.next();
            satellteList.add(next);
        }
        this.used = used;
        satelliteList = satellteList;
        if (isLocationing) {
            gpsState.setText("定位中...");
        }
    }

    @Override
    public void gpsStatusNmeaChanged(long timestamp, String nmea) {

        // Only GPGSA sentences are handled; every other NMEA sentence is ignored.
        if (nmea.startsWith("$GPGSA")) {
            String[] nmeaSplit = nmea.split(",");
            // After splitting on commas, index 2 of a GPGSA sentence is the fix type: 3 shows
            // "3D", 2 shows "2D", and anything else shows searching and resets the labels to
            // placeholders.
            String gpsFixStatus = nmeaSplit[2] == null ? "1" : nmeaSplit[2];

            if (gpsFixStatus.equals("3")) {
                gpsState.setText("3D");
            } else if (gpsFixStatus.equals("2")) {
                gpsState.setText("2D");
            } else {
                gpsState.setText("定位中...");
                clearUI2();
            }
        }

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    @Override
    public void onProviderEnabled(String s) {

    }

    @Override
    public void onProviderDisabled(String s) {

    }

    @Override
    public void onPause() {
        super.onPause();
        satellitesView.onPause();
        // Pairs with the re-registration in onResume, so no callbacks reach a paused view.
        activity.getBoundService().unRegisterGPSChangeListen(this);
    }

    @Override
    public void onDestroy() {
        // The static field is cleared only when it still points here, so a newer instance that
        // already replaced it is kept.
        if (fragment == this) {
            fragment = null;
        }
        satellitesView.onDestroy();
        // closeGPS also clears the sky view and resets the labels after unregistering.
        closeGPS();
        super.onDestroy();
    }

    //关闭GPS，清楚上面所有的UI
    public void closeGPS() {
        activity.getBoundService().unRegisterGPSChangeListen(this);
        satellitesView.clear();
        clearUI();
    }


    private void clearUI() {
        // Resets every label to the "no position" state used at start-up and after closeGPS.
        gpsState.setText("无位置信息");
        AccuracyText.setText("0");
        lonText.setText("0");
        latText.setText("0");
        AltitudeText.setText("0");
        GPSTimeText.setText("00:00:00");
        satelliteSize.setText("0");
        GPSDateText.setText("");
    }

    private void clearUI2() {

        // Placeholders shown while searching for a fix; the zeros mirror the width of real values.
        gpsState.setText("定位中...");
        AccuracyText.setText("00.0");
        lonText.setText("000.0000000");
        latText.setText("00.0000000");
        AltitudeText.setText("00.000");
        GPSTimeText.setText("00:00:00");
        satelliteSize.setText("0");
        GPSDateText.setText("0");
    }






}
