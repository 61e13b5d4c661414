/*
 * Adds shadow accelerometer and magnetometer sensors and starts a Compass whose listener keeps the
 * last angle it reports. The test then feeds it readings of a flat device turned a degree west of
 * north three times, then a degree east. The final heading must lie within 2° of north on either
 * side of 0/360.
 */
package main.cn.dradavo.mapzone.map_controls.gis.location;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/** The map's compass, fed by the accelerometer and the magnetometer, settles on the device's heading. */
@RunWith(RobolectricTestRunner.class)
public class CompassTest {

    /**
     * Holds the last angle from onCompassChanged; a field, so the anonymous listener can write it.
     */
    private float heading;

    @Test
    public void aDeviceTurnedAcrossNorthStaysPointingNorth() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor gravity = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are added to the shadow sensor manager, so the compass finds them when it
        // registers.
        shadowOf(sensors).addSensor(gravity);
        shadowOf(sensors).addSensor(magnet);
        Compass compass = new Compass(context);
        compass.registerCompassListen(new Compass.CompassListener() {
            @Override
            public void onCompassStart() {
            }

            @Override
            public void onCompassChanged(float angle) {
                heading = angle;
            }

            @Override
            public void onCompassClose() {
            }
        });
        compass.startServices();

        // lying flat, turned a degree west of north, then a degree east of it
        for (float degrees : new float[] {-1, -1, -1, 1}) {
            // Each round sends three gravity readings, then three magnetic readings for the same
            // turn.
            double turn = Math.toRadians(degrees);
            for (int i = 0; i < 3; i++) {
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(gravity)
                        .setValues(new float[] {0f, 0f, 9.81f}).build());
            }
            for (int i = 0; i < 3; i++) {
                // A horizontal field of 20 split by the turn plus a downward part of −40; at −1° x
                // is about +0.35 and y about 20.0.
                shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(magnet)
                        .setValues(new float[] {(float) (-20 * Math.sin(turn)), (float) (20 * Math.cos(turn)), -40f}).build());
            }
        }
        // min(heading, 360 − heading) measures the distance from north either way: 359 and 1 both
        // give 1, while 180 gives 180.
        assertTrue(String.valueOf(heading), Math.min(heading, 360 - heading) < 2);
    }
}
