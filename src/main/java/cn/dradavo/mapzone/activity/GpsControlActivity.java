package cn.dradavo.mapzone.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.fragment.SatelliteFragment;
import cn.dradavo.mapzone.service.LocationService;

/**
 * The GNSS panel: binds the location service, then shows the sky view and the readouts of
 * SatelliteFragment fed by it.
 */
public class GpsControlActivity extends FragmentActivity {

    private LocationService boundService;
    private boolean isBound = false;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            boundService = ((LocationService.LocalBinder) service).getService();
            boundService.startLocation();
            // The fragment reads the service from its first callback on, so it comes only now.
            SatelliteFragment fragment = SatelliteFragment.getInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.gps_control_container, fragment)
                    .commitNowAllowingStateLoss();
            fragment.startGPS();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            boundService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gps_control);
        setTitle("GNSS信息");
        isBound = bindService(new Intent(this, LocationService.class), connection, BIND_AUTO_CREATE);
    }

    public LocationService getBoundService() {
        return boundService;
    }

    @Override
    protected void onDestroy() {
        // The fragment unregisters from the service as it goes, so it goes first.
        SatelliteFragment fragment = SatelliteFragment.getInstance();
        if (fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(fragment).commitNowAllowingStateLoss();
        }
        if (isBound) {
            unbindService(connection);
        }
        super.onDestroy();
    }
}
