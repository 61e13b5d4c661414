/*
 * Drives a legacy android.hardware.Camera for still photos. The constructor records camera ids per
 * facing and registers an accelerometer listener that turns device tilt into a photo rotation.
 * doOpenCamera opens a camera and caches its CameraInfo, doStartPreview picks preview and picture
 * sizes, resizes the SurfaceView to the preview's aspect ratio, applies focus and JPEG settings
 * and starts preview, and takePicture hands the JPEG bytes and a decoded Bitmap to a callback. The
 * expected order is open, start preview, take picture, then close, which unregisters the sensor
 * and releases the camera. mDisplayOrientation is shared by the sensor listener and
 * doStartPreview, so a rotation is only written to the camera when it changes.
 */
package main.com.mapzone.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import main.com.mapzone_utils_camera.library.util.AngleUtil;
import main.com.mapzone_utils_camera.library.util.CameraParamUtil;
import main.com.mapzone_utils_camera.library.util.CheckPermission;

public class CameraImpl implements ICamera {

    /**
     * 横屏90度
     */
    public static final int LANDSCAPE_90 = 90;

    /**
     * 横屏270度
     */
    public static final int LANDSCAPE_270 = 270;

    /**
     * Stays 0 when no back-facing camera is reported.
     */
    private int CAMERA_POST_POSITION;//后置摄像头的id
    private int CAMERA_FRONT_POSITION;//前置摄像头的id
    /**
     * Holds the id handed to Camera.open; doOpenCamera(int) overwrites it before trying to open.
     */
    private int selectedCamera;//当前使用的摄像头
    private boolean isRegisterSensorManager = false;//是否注册传感器
    /**
     * A value of -1 means no rotation has been recorded yet, which makes getInitPhotoOrientation
     * fall back to its fixed mapping.
     */
    private int mDisplayOrientation = -1;  //镜头方向
    private SensorManager mSensorManager;
    private Camera mCamera;//相机对象
    /**
     * 保存Camera.CameraInfo信息
     */
    private Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();

    /**
     * Reacts only when the angle from AngleUtil changes, so the camera parameters are not
     * rewritten on every accelerometer sample; because lastAngle starts at 0, a first reading of 0
     * triggers no update.
     */
    private SensorEventListener sensorEventListener = new SensorEventListener() {
        //上次旋转的方向
        private int lastAngle;

        @Override
        public void onSensorChanged(SensorEvent event) {
            switch (event.sensor.getType()) {
                case Sensor.TYPE_ACCELEROMETER:
                    float[] values = event.values;
                    int angle = AngleUtil.getSensorAngle(values[0], values[1]);
                    if (angle != lastAngle) {
                        lastAngle = angle;
                        // Counter-rotates the sensor angle, for example 90 becomes 270, and 0
                        // stays 0 because of the modulo.
                        int orientation = (360 - angle) % 360;
                        setPhotoOrientation(orientation);
                    }
                    break;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    };

    /**
     * The listener may fire before any camera is open; setPhotoOrientation then only stores the
     * angle for later use.
     */
    public CameraImpl(Context context) {
        initCameras();
        registerSensorManager(context);
    }

    /**
     * The flag keeps repeated calls from registering the listener twice; close() clears it, so a
     * later call can register again.
     */
    public void registerSensorManager(Context context) {
        if (!isRegisterSensorManager) {
            SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
            mSensorManager = sm;
            sm.registerListener(sensorEventListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
            isRegisterSensorManager = true;
        }
    }

    /**
     * Records the camera id found for each facing, then selects the front one. If no front
     * camera is found, the selection keeps the field's default of 0.
     */
    private void initCameras() {
        //其中CameraInfo.facing可以获知摄像头的方向，CameraInfo.orientation可获知摄像头的旋转角度
        Camera.CameraInfo mInfo = new Camera.CameraInfo();
        int numberOfCameras = Camera.getNumberOfCameras();
        // When several cameras share a facing, the last index found for that facing is kept.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.getCameraInfo(i, mInfo);
            switch (mInfo.facing) {
                case Camera.CameraInfo.CAMERA_FACING_FRONT://前置摄像头
                    CAMERA_FRONT_POSITION = i;
                    break;
                case Camera.CameraInfo.CAMERA_FACING_BACK://后置摄像头
                    CAMERA_POST_POSITION = i;
                    break;
            }
        }
        selectedCamera = CAMERA_FRONT_POSITION;
    }

    @Override
    public int doOpenCamera() {
        // Reuses the id last passed to doOpenCamera(int), or the one initCameras chose.
        return doOpenCamera(selectedCamera);
    }

    @Override
    public int doOpenCamera(int cameraFacing) {
        // The argument is used as a camera id for Camera.open, not as a CameraInfo facing
        // constant, and it is stored even if opening is refused or fails.
        selectedCamera = cameraFacing;
        // On Android M and later the probe is skipped; below M, CheckPermission.isCameraUseable
        // decides, and false yields -1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M || CheckPermission.isCameraUseable(selectedCamera)) {
            // If a camera is already open, nothing is reopened and 0 is returned even for a
            // different id, so mCameraInfo still describes the open camera.
            if (mCamera == null) {
                try {
                    mCamera = Camera.open(selectedCamera);
                    // The cached info supplies the facing and sensor orientation that getRotation
                    // uses.
                    Camera.getCameraInfo(selectedCamera, mCameraInfo);
                    // Shutter sound is turned off only on API levels above JELLY_BEAN_MR1.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1)
                        mCamera.enableShutterSound(false);
                    return 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception from opening maps to -2, and mCamera stays null.
                    return -2;
                }
            }
            return 0;
        } else {
            return -1;
        }
    }

    @Override
    public void doStartPreview(SurfaceView Preview, int orientation) {

        SurfaceHolder mSurfaceHolder = Preview.getHolder();

        // Returns without effect when no camera is open, so doOpenCamera must succeed first.
        if (mCamera == null)
            return;
        try {
            Camera.Parameters mParams = mCamera.getParameters();
            //设置预览分辨率并初始化
            Rect surfaceFrame = mSurfaceHolder.getSurfaceFrame();
            List<Camera.Size> previewSizes = mParams.getSupportedPreviewSizes();
            // getPreviewSize orders the frame's sides longest first before matching, so a portrait
            // frame of 1080 by 1920 is matched as 1920 by 1080.
            Camera.Size preSize = getPreviewSize(previewSizes, surfaceFrame.width(), surfaceFrame.height());
            // Resizes the view to the chosen preview's aspect ratio, so the picture is not
            // stretched.
            initPreviewSize(Preview, preSize);
            mParams.setPreviewSize(preSize.width, preSize.height);
            // The photo uses the supported picture size closest to the chosen preview size.
            Camera.Size picSize = getPreviewSize(mParams.getSupportedPictureSizes(), preSize.width, preSize.height);
            mParams.setPictureSize(picSize.width,picSize.height);

            if (CameraParamUtil.getInstance().isSupportedFocusMode(
                    mParams.getSupportedFocusModes(),
                    Camera.Parameters.FOCUS_MODE_AUTO)) {
                mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            if (CameraParamUtil.getInstance().isSupportedPictureFormats(mParams.getSupportedPictureFormats(), ImageFormat.JPEG)) {
                mParams.setPictureFormat(ImageFormat.JPEG);
                mParams.setJpegQuality(100);
            }

            // All size, focus and format settings go to the camera in one call before the display
            // is attached.
            mCamera.setParameters(mParams);


            mCamera.setPreviewDisplay(mSurfaceHolder);
            // The same value is used as the display rotation and, through getInitPhotoOrientation,
            // as the sensor angle when no sensor reading has been stored.
            mCamera.setDisplayOrientation(orientation);
            // If the sensor listener already stored an angle, this returns that angle,
            // setPhotoOrientation sees no change, and the rotation already in the parameters
            // stays.
            int rotationDegree = getInitPhotoOrientation(orientation);
            setPhotoOrientation(rotationDegree);
            mCamera.startPreview();

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void takePicture(final TakePictureCallback callback) {

        // Passes no shutter or raw callbacks, so only the JPEG callback runs; mCamera is used
        // unchecked, so a camera must be open.
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                    // This also detaches the display, so doStartPreview must run again before
                    // another shot.
                    doStopPreview();
                    // decodeByteArray returns null for data it cannot decode, so the callback can
                    // receive bytes together with a null Bitmap.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    callback.captureResult(data,bitmap);
            }
        });
    }

    @Override
    public void doStopPreview() {
        if (null != mCamera) {
            try {
                // The preview callback is cleared before preview stops.
                mCamera.setPreviewCallback(null);
                mCamera.stopPreview();
                //这句要在stopPreview后执行，不然会卡顿或者花屏
                mCamera.setPreviewDisplay(null);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void close() {
        // Both steps check their state first, so a second close does nothing.
        if (isRegisterSensorManager && mSensorManager != null) {
            mSensorManager.unregisterListener(sensorEventListener);
            isRegisterSensorManager = false;
        }
        if (mCamera != null) {
            // Nulling the reference lets a later doOpenCamera open a camera again.
            mCamera.release();
            mCamera = null;
        }
    }

    /**
     * 获取初始旋转角度，如果没被初始化，则返回为传感器当前角度
     *
     * @param sensorAngle the sensor angle
     * @return the init photo orientation
     */
    private int getInitPhotoOrientation(int sensorAngle) {
        // Any angle other than 0, 90, 180 or 270 falls through the switch and yields 0.
        int initPhotoOrientation = 0;
        if (mDisplayOrientation != -1) {
            initPhotoOrientation = mDisplayOrientation;
        } else {
            // The mapping equals (450 - angle) % 360, for example 0 gives 90 and 270 gives 180.
            switch (sensorAngle) {
                case 0:
                    initPhotoOrientation = 90;
                    break;
                case 90:
                    initPhotoOrientation = 0;
                    break;
                case 180:
                    initPhotoOrientation = 270;
                    break;
                case 270:
                    initPhotoOrientation = 180;
                    break;
            }
        }
        return initPhotoOrientation;
    }

    /**
     * 设置图片旋转角度
     *
     * @param orientation the orientation
     */
    public void setPhotoOrientation(int orientation) {
        //获取图片旋转角度
        if (mDisplayOrientation != orientation) {
            // Stored even when no camera is open, so a later doStartPreview picks it up through
            // getInitPhotoOrientation.
            mDisplayOrientation = orientation;
            //分类设置拍照时图片旋转角度
            if (mCamera != null) {
                int rotationDegree = getRotation(orientation);
                // Parameters are read back from the camera, changed and written back in full each
                // time.
                Camera.Parameters parameters = mCamera.getParameters();
                parameters.setRotation(rotationDegree);
                mCamera.setParameters(parameters);
            }
        }
    }

    /**
     * 获取拍照后图片旋转角度
     *
     * @param orientation the orientation
     * @return the rotation
     */
    public int getRotation(int orientation) {
        //根据当前前后置摄像头取相应的rotation
        if (mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // For a front camera the angles just add, for example sensor orientation 270 with 90
            // gives 0.
            return (mCameraInfo.orientation + orientation) % 360;
        } else {
            int rotation;
            if (isLandscape(orientation)) {
                // A back camera adds 180 in landscape, for example sensor orientation 90 with
                // orientation 90 gives (90 + 90 + 180) % 360 = 0, while portrait 0 gives 90.
                rotation = (mCameraInfo.orientation + orientation + 180) % 360;
            } else {
                rotation = (mCameraInfo.orientation + orientation) % 360;
            }
            return rotation;
        }
    }

    /**
     * 判断设备方向
     *
     * @param orientation the orientation
     * @return 是否是横屏
     */
    private boolean isLandscape(int orientation) {
        // Only exactly 90 or 270 count as landscape; every other value takes the portrait path in
        // getRotation.
        return orientation == LANDSCAPE_90 ||
                orientation == LANDSCAPE_270;
    }

    /**
     * 初始化相机预览分辨率
     *
     * @param surfaceView surfaceView
     * @param size        size
     */
    private void initPreviewSize(final SurfaceView surfaceView, Camera.Size size) {
        // Before the view is measured both sides are 0, and calcViewSize then returns a 0 by 0
        // size with zero margins.
        final int max = Math.max(surfaceView.getWidth(), surfaceView.getHeight());
        final int min = Math.min(surfaceView.getWidth(), surfaceView.getHeight());
        final ViewGroup.LayoutParams layoutParams = calcViewSize(surfaceView, max, min, size.width, size.height);
        // Posting applies the new layout params in a later pass of the view's message queue
        // instead of during the current call.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                surfaceView.setLayoutParams(layoutParams);
            }
        });
    }

    /**
     * 计算控件大小
     *
     * @param surfaceView surfaceView
     * @param max         最长边
     * @param min         最短边
     * @param pw          pw
     * @param ph          ph
     * @return the layout params
     */
    @NonNull
    public ViewGroup.LayoutParams calcViewSize(SurfaceView surfaceView, int max, int min, int pw, int ph) {
        // Requires margin layout params, as FrameLayout and CameraView's RelativeLayout give.
        // When pw×ph already equals max×min, the params come back unchanged.
        ViewGroup.LayoutParams layoutParams = surfaceView.getLayoutParams();
        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) layoutParams;
        if (max != pw || min != ph) {
            // For example, pw 1280, ph 720, max 1920 gives 720 * 1920 / 1280 = 1080. That is not
            // below a min of 1080, so the result is height 1080, width 1920.
            double scale = 1.0 * ph * max / pw;
            int width;
            int height;
            // Both branches keep the result within max by min, apart from ceiling rounding,
            // because scale being at least min means pw * min / ph is at most max; for example, pw
            // 1280, ph 720, max 1920, min 1200 gives scale 1080, so the result is 1920 by 1080.
            if (scale < min) {
                height = (int) Math.ceil(scale);
                width = max;
            } else {
                height = min;
                width = (int) Math.ceil(1.0 * pw * min / ph);
            }

            // width and height are ordered longest first, so they are swapped for a view that is
            // taller than it is wide.
            if (surfaceView.getWidth() > surfaceView.getHeight()) {
                param.width = width;
                param.height = height;
            } else {
                param.width = height;
                param.height = width;
            }

            // The leftover space along one axis is split into equal margins on both sides to
            // centre the resized view.
            if (param.width < surfaceView.getWidth()) {
                int left = (surfaceView.getWidth() - param.width) / 2;
                param.setMargins(left, 0, left, 0);
            } else {
                int top = (surfaceView.getHeight() - param.height) / 2;
                param.setMargins(0, top, 0, top);
            }
        }
        return param;
    }

    @NonNull
    private Camera.Size getPreviewSize(List<Camera.Size> list, int th, int tw) {
        // Sorts the supplied list in place with the CameraParamUtil comparator; getOptimalSize's
        // last fallback takes the final element of that order.
        Collections.sort(list, new CameraParamUtil.CameraSizeComparator());
        // w is the longer side and h the shorter, so the target ratio is at least 1, for example
        // 1080 and 1920 give w 1920 and h 1080.
        int w = th > tw ? th : tw;
        int h = th > tw ? tw : th;
        return getOptimalSize(list, w, h);
    }

    private Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
        final double ASPECT_TOLERANCE = 0.1;
        float targetRatio = (float) w / h;
        Camera.Size optimalSize = null;
        float minDiff = Float.MAX_VALUE;
        int targetHeight = h;
        // Try to find an size match aspect ratio and size
        for (Camera.Size size : sizes) {
            // The first pass skips sizes more than 30 percent shorter than the target (for a
            // height of 1080, heights under 756) or whose ratio differs by more than 0.1, then
            // keeps the height closest to the target, with the first one winning on ties.
            if (size.height < targetHeight && (targetHeight - size.height) * 1.0 / targetHeight > 0.3) {
                continue;
            }
            float ratio = (float) size.width / size.height;
            if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
                continue;
            if (Math.abs(size.height - targetHeight) < minDiff) {
                optimalSize = size;
                minDiff = Math.abs(size.height - targetHeight);
            }
        }
        // Cannot find the one match the aspect ratio, ignore the requirement
        if (optimalSize == null) {
            // The second pass allows only a 20 percent shortfall (for 1080, heights under 864 are
            // skipped) but ignores the ratio tolerance and keeps the closest ratio.
            minDiff = Float.MAX_VALUE;
            for (Camera.Size size : sizes) {
                if (size.height < targetHeight && (targetHeight - size.height) * 1.0 / targetHeight > 0.2) {
                    continue;
                }
                float ratio = (float) size.width / size.height;
                if (Math.abs(ratio - targetRatio) < minDiff) {
                    optimalSize = size;
                    minDiff = Math.abs(ratio - targetRatio);
                }
            }
        }
        // For an empty list the result is null.
        if (optimalSize == null && sizes.size() > 0) {
            optimalSize = sizes.get(sizes.size() - 1);
        }
        return optimalSize;
    }
}
