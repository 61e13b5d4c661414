/*
 * Shows a coloured dot whose drawable level is the signal state. The state follows a
 * GpsLocationProvider once initLocation registers this view as its callback. It starts red. A fix
 * with a non-zero coordinate turns it green, and fewer than four satellites drop a green light to
 * orange. Enabling the provider gives orange and disabling it gives red.
 */
package cn.dradavo.mapzone.gpsstatus;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LevelListDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.location.LocationCallBack;

/**
 * GPS signal light of the coordinate bar: 0 no signal (red), 1 searching with fewer than four
 * satellites used (orange), 2 located (green).
 */
public class GpsStatusImageView extends AppCompatImageView implements LocationCallBack {
    public static final int SIGNAL_NONE = 0;
    public static final int SIGNAL_SEARCHING = 1;
    public static final int SIGNAL_LOCATED = 2;

    /**
     * Kept equal to the level shown, because the constructor and setSignalStrength set both.
     * gpsStatusChanged reads it so that it only demotes a green light.
     */
    private int signalStrength = SIGNAL_NONE;

    public GpsStatusImageView(Context context) {
        this(context, null);
    }

    public GpsStatusImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LevelListDrawable light = new LevelListDrawable();
        // The index in this array is the drawable level: 0 red, 1 orange, 2 green, matching the
        // SIGNAL constants.
        int[] colors = {0xFFC62828, 0xFFEF6C00, 0xFF2E7D32};
        for (int level = 0; level < colors.length; level++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(colors[level]);
            dot.setSize(24, 24);
            // Each level maps only to itself (minimum equals maximum), so a level outside 0–2
            // matches no dot and nothing is drawn.
            light.addLevel(level, level, dot);
        }
        setImageDrawable(light);
        setImageLevel(signalStrength);
    }

    /**
     * Follows the provider's fixes and satellites from now on.
     */
    public void initLocation(GpsLocationProvider provider) {
        // A null provider is ignored, leaving the light in its current state.
        if (provider != null) {
            provider.registerCallBack(this);
        }
    }

    /**
     * Values outside 0–2 are not rejected; they show no dot.
     */
    public void setSignalStrength(int signalStrength) {
        this.signalStrength = signalStrength;
        setImageLevel(signalStrength);
    }

    @Override
    public void locationChanged(Location location) {
        // A location at exactly 0,0 counts as no fix and never turns the light green; a latitude
        // of 0.0 with a longitude of 113.0 still counts.
        if (location != null && (location.getLatitude() != 0.0 || location.getLongitude() != 0.0)) {
            setSignalStrength(SIGNAL_LOCATED);
        }
    }

    @Override
    public void gpsStatusChanged(int event, int satellites) {
        // Only demotes green: with 3 satellites a green light turns orange, but a red light stays
        // red. Counts of four or more change nothing; only locationChanged turns the light green.
        if (satellites < 4 && signalStrength == SIGNAL_LOCATED) {
            setSignalStrength(SIGNAL_SEARCHING);
        }
    }

    @Override
    public void gpsStatusNmeaChanged(long timestamp, String nmea) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        // Enabling the provider shows searching in any prior state, including green.
        setSignalStrength(SIGNAL_SEARCHING);
    }

    @Override
    public void onProviderDisabled(String provider) {
        setSignalStrength(SIGNAL_NONE);
    }
}
