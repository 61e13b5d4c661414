/*
 * Turns accelerometer and magnetometer readings into a smoothed heading in degrees and sends it to
 * every registered CompassListener. The constructor looks up the window and sensor services and
 * the default sensors. startServices attaches the single listener to both sensors, and
 * stopServices detaches it. Each processed event updates the stored gravity or magnetic vector,
 * gets the device orientation, adds the display rotation, eases mDirection toward the result, and
 * reports the new value. onCompassStart and onCompassClose are declared on the listener interface
 * but are never called here.
 */
package main.cn.dradavo.mapzone.map_controls.gis.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Compass {

	private Context context;
	private WindowManager windManager;// 窗口管理者
	private SensorManager mSensorManager;
	private Sensor aSensor;
	private Sensor mSensor;
	private Display defaultDisplay;
	/**
	 * Each listener is both key and value, so the map works as a set; iteration order is
	 * unspecified.
	 */
	private HashMap<CompassListener, CompassListener> compassListens = new HashMap<CompassListener, CompassListener>();

    private float[] mGravity = new float[3];
    private float[] mGeomagnetic = new float[3];
	private float[] orientation = new float[3];
	private float[] mR = new float[9];
	private float[] mI = new float[9];
    private float mDirection;
    private float mTargetDirection;
	/**
	 * This is a smoothing weight: for differences of 5 degrees or less, the heading moves only (1
	 * - 0.999) = 0.1% of the gap per update.
	 */
	private final float alpha = 0.999f;

    public Compass(Context context) {
		this.context = context;
		initResources();
		initServices();
	}
	
	public void registerCompassListen(CompassListener listen)
	{
		// Registering the same listener again has no effect, so it is notified once per update.
		if(!compassListens.containsKey(listen))
		{
			compassListens.put(listen, listen);
		}
	}
    private void initResources() {
        mDirection = 0;
        mTargetDirection = 0;
    }
    private void initServices() {
        windManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mSensorManager = (SensorManager) context
                .getSystemService(Context.SENSOR_SERVICE);
        aSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        defaultDisplay=windManager.getDefaultDisplay();
    }
    // 监听加速度传感器和磁场传感器的改变，只处理每第三个事件
    final SensorEventListener myListener = new SensorEventListener() {
        private int count;

        @Override
        public void onSensorChanged(SensorEvent event) {
            // This single counter is shared by both sensors, so the skipped events can come from
            // either one; a reading from a skipped event is never stored.
            if (count++ == 2) {
                count = 0;
                if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                    mGravity[0] = event.values[0];
                    mGravity[1] = event.values[1];
                    mGravity[2] = event.values[2];
                } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
                    mGeomagnetic[0] = event.values[0];
                    mGeomagnetic[1] = event.values[1];
                    mGeomagnetic[2] = event.values[2];
                }
                // getRotationMatrix returns false in cases such as free fall, and then no heading
                // is reported for this event.
                boolean success = SensorManager.getRotationMatrix(mR, mI,
                        mGravity, mGeomagnetic);
                if (success) {
                    SensorManager.getOrientation(mR, orientation);

                    //弧度转角度
                    mTargetDirection = (float) Math.toDegrees(orientation[0]);
                    Display display = windManager.getDefaultDisplay();
                    int rotation = display.getRotation();
                    // getRotation returns 0 to 3 for quarter turns, which gives 0, 90, 180 or 270
                    // degrees.
                    float rotateDegree = rotation * 90;
                    // Adding 360 keeps the value positive before the modulo; for example, an
                    // azimuth of -170 with rotation 1 gives (-170 + 360 + 90) % 360 = 280.
                    float targetDegree = (mTargetDirection + 360 + rotateDegree) % 360;

                    // Wraps the difference into the shortest turn; for example, a target of 10
                    // against a current 350 gives -340, which becomes +20.
                    float direction = (targetDegree - mDirection);
                    if (direction > 180) {
                        direction -= 360;
                    } else if (direction < -180) {
                        direction += 360;
                    }
                    // Small jitter of 5 degrees or less is damped heavily (4 moves 0.004), while
                    // larger changes close half the gap at once (20 moves 10).
                    if (Math.abs(direction) <= 5) {
                        mDirection = mDirection + direction * (1 - alpha);
                    } else {
                        mDirection = mDirection + direction * 0.5f;
                    }
                    // mDirection stays within -90 to 450 after the step, so adding 360 and taking
                    // the modulo brings it back into [0, 360); for example, 350 + 10 = 360 becomes
                    // 0.
                    mDirection = (mDirection + 360) % 360;
                    onCompassChanged(mDirection);
                }
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public interface CompassListener {
        void onCompassStart();

        void onCompassChanged(float angle);

        void onCompassClose();
    }

    public void startServices() {
        // The same listener receives both sensors at the normal rate, which is why onSensorChanged
        // checks the sensor type.
        mSensorManager.registerListener(myListener, aSensor, SensorManager.SENSOR_DELAY_NORMAL);
        mSensorManager.registerListener(myListener, mSensor, SensorManager.SENSOR_DELAY_NORMAL);
    }

    public void stopServices() {
        // Unregistering by listener alone detaches it from both sensors at once.
        mSensorManager.unregisterListener(myListener);
    }

	/**
	 * Runs on the thread that delivers sensor events, and calls every listener synchronously with
	 * the already-normalized heading.
	 */
	private void onCompassChanged(float direction) {

		Iterator<Map.Entry<CompassListener, CompassListener>> iterator = compassListens.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<CompassListener, CompassListener> listeners = iterator.next();
            CompassListener listen = listeners.getValue();
			listen.onCompassChanged(direction);
		}

	}
}
