package cn.dradavo.mapzone.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.view.KeyEvent;

import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.service.LocationService;
import cn.dradavo.mapzone.service.MzLocationCallBack;

/**
 * The activities of the app share the title bar, menu buttons and back handling of the forms'
 * base activity; this adds the application and the binding to the location service.
 */
public abstract class BaseActivity extends com.draderio.mapzone.widget.BaseActivity {

    protected MapzoneApplication appLication;
    private LocationService boundService;
    private boolean isBound;

    private final ServiceConnection locationConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            boundService = ((LocationService.LocalBinder) service).getService();
            onBindLocationService(boundService);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            boundService = null;
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        appLication = MapzoneApplication.getInstance();
        super.onCreate(savedInstanceState);
    }

    /**
     * Binds this screen to the location service; start also keeps the service running after the
     * screen unbinds.
     */
    public void doBindService(boolean start) {
        Intent intent = new Intent(this, LocationService.class);
        if (start) {
            startService(intent);
        }
        isBound = bindService(intent, locationConnection, Context.BIND_AUTO_CREATE);
    }

    public LocationService getBoundService() {
        return boundService;
    }

    /** Hands the listener to the location service once this screen is bound to it. */
    public void registerGPSChangeListen(MzLocationCallBack listen) {
        if (boundService != null) {
            boundService.registerGPSChangeListen(listen);
        }
    }

    /** Told once the location service is bound. */
    protected void onBindLocationService(LocationService boundService) {
    }

    /** The back key takes the way of the title bar's close button: keycodeBack first. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if (!keycodeBack() && beforeActivityFinish()) {
            closeActivity();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (isBound) {
            unbindService(locationConnection);
            isBound = false;
        }
    }
}
