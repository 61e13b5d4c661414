/*
 * Shows a camera view that can take a photo or record a video, saves the result to disk tagged
 * with the current location and the record identifiers, and then closes. onCreate registers the
 * shared camera singleton's sensor manager, inflates the layout and runs init. init reads the
 * screen-rotate flag, parses the launch intent, wires the view, and then resets and configures the
 * same singleton. Directories, file names and the record's guid and table come from fields
 * inherited from CameraBaseActivity, which the capture and record callbacks use to build output
 * paths. Each success or error callback ends the activity.
 */
package main.com.mapzone_utils_camera;

import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.utils.LayoutAdaption;
import com.calvira.dradavo.utils.MapzoneConfig;

import main.com.mapzone_utils_camera.library.CameraInterface;
import main.com.mapzone_utils_camera.library.JCameraView;
import main.com.mapzone_utils_camera.library.listener.ClickListener;
import main.com.mapzone_utils_camera.library.listener.ErrorListener;
import main.com.mapzone_utils_camera.library.listener.JCameraListener;
import main.com.mapzone_utils_camera.photo.activity.CameraBaseActivity;
import main.com.mapzone_utils_camera.util.AlertDialogs;
import main.com.mapzone_utils_camera.util.CameraUtil;

public class CameraActivity extends CameraBaseActivity {

    public static final String TAKE_PHOTO_DATE_FORMAT = "yyyyMMddHHmmss";

    public final static String TAG = "CameraActivity";
    public static final int TAKE_MODE_CONTINUOUS = 0;// 巡查
    public static final int TAKE_MODE_SINGEL = 1;// 拍单
    public static final String RETURN_SAVE_PHOTOS = "photos";
    public static final String RETURN_RESULT_ACTION = "com.lorvetec.utils.camera";
    public static final String RETURN_SAVE_ADJUNCTS = "adjuncts";

    /**
     * bitmap转换成jpeg格式的参考值,
     */
    public static final int BMP_JPEG_REFERENCE_VALUE = 80;
    private static final String KEY_PICTURE_SIZE_POSITION = "picture_size_position";
    private JCameraView jCameraView;

    private final int REQUEST_CODE_LASTPHOTO = 0x0B;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutAdaption.setCustomDensity(this);
        // The sensor manager is registered on the shared singleton before the layout inflates the
        // camera view.
        CameraInterface.getInstance().registerSensorManager(getBaseContext());
        setContentView(R.layout.activity_camera);
        init();
    }

    private void init() {
        // When the key is absent, the rotate flag is false.
        boolean screenRotateIsOpen = MapzoneConfig.getInstance().getBoolean("screen_rotate_is_open", false);
        parseIntent();
        initView();
        // CameraInterface is a process-wide singleton, so it is reset on every creation before the
        // rotate flag is applied to it.
        CameraInterface.getInstance().reset();
        CameraInterface.getInstance().setScreenRotateIsOpen(screenRotateIsOpen);
    }
    private void initView() {
        jCameraView = (JCameraView) findViewById(R.id.jcameraview);
        //设置视频保存路径
        jCameraView.setSaveVideoPath(getVideoPath());
        // The file name comes from getVideoFileName. It is set again after each recording.
        jCameraView.setVideoFileName(getVideoFileName());
        jCameraView.setFeatures(JCameraView.BUTTON_STATE_BOTH);
        jCameraView.setMediaQuality(1600000);
        // On a camera error the activity finishes with result code 103 and an empty intent, so the
        // caller can tell this case from a normal close.
        jCameraView.setErrorListener(new ErrorListener() {
            @Override
            public void onError() {
                Intent intent = new Intent();
                setResult(103, intent);
                finish();
            }

            @Override
            public void AudioPermissionError() {
            	// A missing microphone permission only shows a dialog titled with the app name.
            	// The activity stays open.
            	String message = "当前程序没有麦克风权限，无法录音，请到设置->应用管理中，打开麦克风权限";
                AlertDialogs.getInstance().showCustomViewDialog(CameraActivity.this, MapzoneConfig.getInstance().getAppName(), message);
            }
        });
        //JCameraView监听
        jCameraView.setJCameraListener(new JCameraListener() {
            @Override
            public void captureSuccess(byte[] datas) {
                Location location = getLocation();
                currentPhoto = new PhotoNameDefault(pictureDir + getPictureName() + ".jpg");
                String fileName = currentPhoto.getPath();
                CameraUtil.savePictureFile(datas, fileName, location, tableName, mzguid);
                finish();
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                Location location = getLocation();
                // The file at url is saved with the location and record identifiers. The view then
                // gets a fresh file name before the activity finishes.
                CameraUtil.saveVideoFile(url, location, tableName, mzguid);
                jCameraView.setVideoFileName(getVideoFileName());
                finish();
            }
        });
        //左边按钮点击事件
        jCameraView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
            	// The left button closes the activity without setting a result.
            	finish();
            }
        });
        //右边按钮点击事件
        jCameraView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                // The right button only shows a toast.
                Toast.makeText(CameraActivity.this, "Right", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 设置视频的保存路径
     */
    private String getVideoPath() {
        // A non-empty videoDir from the intent takes precedence. A null or empty one falls back to
        // the configured video path for this mzguid and tableName.
        String path = "";
        if (!TextUtils.isEmpty(videoDir)) {
            path = videoDir;
        } else {
            path = MapzoneConfig.getInstance().getMZVidioPath(mzguid, tableName);
        }
        return path;
    }

    @Override
    protected void onResume() {
        // The custom density is applied again before super.onResume, so views that relayout on
        // resume use the adapted density.
        LayoutAdaption.setCustomDensity(this);
        super.onResume();
        // The camera view's resume and pause follow the activity's lifecycle.
        jCameraView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        jCameraView.onPause();
    }

    /**
     * 获得附件的文件名，如果有传值，就用这个文件名
     *
     */
    public String getVideoFileName() {
        String fileName;
        // For example, a videoName of "site01" gives "site01.mp4". An empty or null videoName uses
        // the generated picture name with ".mp4" instead.
        if (!TextUtils.isEmpty(videoName)) {
            fileName = videoName + ".mp4";
        } else {
            fileName = getPictureName() + ".mp4";
        }
        return fileName;
    }
}
