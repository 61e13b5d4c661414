/*
 * Wraps one shared Camera and MediaRecorder behind a process-wide singleton. doStartPreview opens
 * the camera when needed and starts the preview. takePicture and startRecord need that open
 * camera; without it they do nothing or return false. Recording unlocks the camera to the
 * recorder, and releaseRecorder locks it back, whether recording stops or fails to start. The
 * accelerometer listener keeps angle current until doDestroyCamera unregisters it. Pictures and
 * recordings use that angle only while screen rotation is switched on.
 */
package main.com.mapzone_utils_camera.library;

import android.content.Context;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

import main.com.mapzone_utils_camera.library.util.AngleUtil;

/**
 * The one camera of the camera screens: opens it, shows its preview, takes a picture and records
 * a video, turning the result by the device angle that the accelerometer gives.
 */
public class CameraInterface {
    /**
     * Created lazily under the class lock in getInstance, so every screen shares the one camera
     * and recorder.
     */
    private static CameraInterface instance;

    public interface TakePictureCallback {
        void captureResult(byte[] data, int angle);
    }

    private Camera camera;
    private MediaRecorder mediaRecorder;
    private String videoPath;
    /**
     * Device rotation in degrees, one of the values AngleUtil returns. The sensor callback writes
     * it; it is read when a picture or a recording starts.
     */
    private int angle = 0;
    private boolean screenRotateIsOpen = false;
    /**
     * Bit rate in bits per second, passed to setVideoEncodingBitRate; 1600000 is 1.6 Mbit/s.
     */
    private int mediaQuality = 1600000;
    private SensorManager sensorManager;

    private final SensorEventListener sensorEventListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                angle = AngleUtil.getSensorAngle(event.values[0], event.values[1]);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    private CameraInterface() {
    }

    public static synchronized CameraInterface getInstance() {
        if (instance == null) {
            instance = new CameraInterface();
        }
        return instance;
    }

    public void registerSensorManager(Context context) {
        SensorManager sm = (SensorManager) context.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        if (sm != null) {
            sensorManager = sm;
            // The manager is kept only when the system returned one, so doStartPreview can
            // register again and doDestroyCamera can unregister.
            sm.registerListener(sensorEventListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    /**
     * Closes what a former screen left open and forgets its settings.
     */
    public void reset() {
        doDestroyCamera();
        angle = 0;
        screenRotateIsOpen = false;
    }

    public void setScreenRotateIsOpen(boolean screenRotateIsOpen) {
        this.screenRotateIsOpen = screenRotateIsOpen;
    }

    public void setMediaQuality(int mediaQuality) {
        this.mediaQuality = mediaQuality;
    }

    /**
     * Opens the back camera and shows its preview on the holder; false when there is no camera.
     */
    public boolean doStartPreview(SurfaceHolder holder) {
        try {
            if (camera == null) {
                camera = Camera.open();
            }
            // The same quarter turn is the base of the picture turn in JCameraView and of the
            // recording's orientation hint.
            camera.setDisplayOrientation(90);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            if (sensorManager != null) {
                sensorManager.registerListener(sensorEventListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            }
            return true;
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            // Releases a half-opened camera and the sensor listener, so the next call starts again
            // from camera == null.
            doDestroyCamera();
            return false;
        }
    }

    public void doStopPreview() {
        if (camera != null) {
            camera.stopPreview();
        }
    }

    public void takePicture(final TakePictureCallback callback) {
        if (camera == null) {
            return;
        }
        // The angle is taken when the shutter is pressed, not when the data arrives. With screen
        // rotation off it is always 0.
        final int pictureAngle = screenRotateIsOpen ? angle : 0;
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                // The camera stops its preview after taking a picture, so the preview is restarted
                // before the result is passed on.
                camera.startPreview();
                callback.captureResult(data, pictureAngle);
            }
        });
    }

    /**
     * Starts recording to dir/fileName; false when the recorder can't start.
     */
    public boolean startRecord(SurfaceHolder holder, String dir, String fileName) {
        if (camera == null) {
            return false;
        }
        new File(dir).mkdirs();
        videoPath = new File(dir, fileName).getPath();
        // The camera must be unlocked before MediaRecorder.setCamera can use it; releaseRecorder
        // locks it again.
        camera.unlock();
        mediaRecorder = new MediaRecorder();
        mediaRecorder.setCamera(camera);
        mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setVideoEncodingBitRate(mediaQuality);
        // Adds the device angle to the preview's quarter turn: with angle 270 the hint is (90 +
        // 270) % 360 = 0.
        mediaRecorder.setOrientationHint(screenRotateIsOpen ? (90 + angle) % 360 : 90);
        mediaRecorder.setPreviewDisplay(holder.getSurface());
        mediaRecorder.setOutputFile(videoPath);
        try {
            mediaRecorder.prepare();
            mediaRecorder.start();
            return true;
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            releaseRecorder();
            return false;
        }
    }

    /**
     * Stops recording and gives the file's path, or null when nothing was recorded.
     */
    public String stopRecord() {
        if (mediaRecorder == null) {
            return null;
        }
        String path = videoPath;
        try {
            mediaRecorder.stop();
        } catch (RuntimeException e) {
            // MediaRecorder.stop throws when no valid data was recorded, for example when stopped
            // right after starting. The path is then reported as null.
            path = null;
        }
        releaseRecorder();
        return path;
    }

    private void releaseRecorder() {
        if (mediaRecorder != null) {
            mediaRecorder.release();
            mediaRecorder = null;
        }
        if (camera != null) {
            camera.lock();
        }
    }

    public void doDestroyCamera() {
        releaseRecorder();
        if (sensorManager != null) {
            sensorManager.unregisterListener(sensorEventListener);
        }
        if (camera != null) {
            // The recorder is released first, so the camera is locked back before it is stopped
            // and released.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }
}
