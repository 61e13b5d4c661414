/*
 * Records a video through a custom camera view and saves the result with a location attached.
 * onCreate binds to LocationService and reads the target folder, name and options from the intent
 * extras to build the save path. It creates the view only once the storage, audio and camera
 * permissions are held, either at once or in onRequestPermissionsResult. A finished recording goes
 * to CameraUtil.saveVideoFile together with the tableName and mzguid extras and a location, and
 * then the activity closes. The location comes from the bound service when it has a fix, and from
 * Constances.location otherwise.
 */
package main.com.mapzone_utils_camera.video.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorvetec_utils_camera.R;
import com.calvira.dradavo.utils.LayoutAdaption;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;

import main.com.mapzone_utils_camera.LocationService;
import main.com.mapzone_utils_camera.PhotoNameDefault;
import main.com.mapzone_utils_camera.util.CameraUtil;
import main.com.mapzone_utils_camera.util.Constances;
import main.com.mapzone_utils_camera.library.listener.ClickListener;
import main.com.mapzone_utils_camera.library.listener.ErrorListener;
import main.com.mapzone_utils_camera.video.listener.VideoListener;
import main.com.mapzone_utils_camera.video.util.VideoUtil;
import main.com.mapzone_utils_camera.video.view.VideoView;

public class VideoActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String TAG = "VideoActivity";
    public static final String TAKE_PHOTO_DATE_FORMAT = "yyyyMMddHHmmss";

    /**
     * Stays null until initVideo runs after permissions are granted, which is why the lifecycle
     * forwards below check it first.
     */
    private VideoView videoView;

    private LocationService mLocationService;
    private ServiceConnection mConnection;
    /**
     * Set to true right after bindService, before the connection arrives, so a second call to
     * doBindService does not bind again and onDestroy still unbinds.
     */
    private boolean mIsBound;

    //按钮功能状态：258 仅摄像，259 拍照和摄像
    private int button_state = VideoView.BUTTON_STATE_ONLY_RECORDER;
    /**
     * Stays empty, and currentVideo stays null, when the intent carries no extras; confirmVideo
     * then saves nothing.
     */
    private String saveVideoPath = "";

    private String rootPath;
    private String name;
    private String tableName;
    /**
     * 0 makes requstValueInIntent append a timestamp to the file name; any other value uses the
     * name as given.
     */
    private int unique = 0;
    private String mzguid = null;
    /**
     * Default folder name, replaced only when the intent supplies its own root directory.
     */
    private String adjunctParentDirName = "附件";

    private PhotoNameDefault currentVideo;//当前正在建的视频

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The density is applied before the layout is inflated, and again in onResume.
        LayoutAdaption.setCustomDensity(this);
        setContentView(R.layout.activity_video);
        //绑定定位服务
        doBindService(true);
        // Must run before getPermission, because initVideo passes saveVideoPath to the view and
        // that path is built here.
        requstValueInIntent();
        initView();
        getPermission();

    }

    private void initView() {
        //视频title
        LinearLayout video_title_back_ll = (LinearLayout) findViewById(R.id.video_title_back_ll);
        View btnBack = findViewById(R.id.video_title_back);
        video_title_back_ll.setOnClickListener(this);
        btnBack.setOnClickListener(this);
    }

    private void initVideo() {
        videoView = (VideoView) findViewById(R.id.videoView);
        // The view writes the recording to the path built from the intent extras.
        videoView.setSaveVideoPath(saveVideoPath);
        // button_state is fixed at record-only, so the record-only tip is the one shown.
        videoView.setFeatures(button_state);
        if (button_state == VideoView.BUTTON_STATE_BOTH) {
            videoView.setTip("轻触拍照，长按摄像");
        } else if (button_state == VideoView.BUTTON_STATE_ONLY_RECORDER) {
            videoView.setTip("长按摄像");
        } else {
            videoView.setTip("轻触拍照");
        }
        videoView.setMediaQuality(1600000);
        videoView.setErrorLisenter(new ErrorListener() {
            @Override
            public void onError() {
                //错误监听
                Toast.makeText(VideoActivity.this, "请检查是否开启相机权限", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void AudioPermissionError() {
                Toast.makeText(VideoActivity.this, "请检查是否开启录音权限", Toast.LENGTH_SHORT).show();
            }
        });
        videoView.setJCameraLisenter(new VideoListener() {
            @Override
            public void captureSuccess(Bitmap bitmap) {
                //获取图片bitmap
                VideoUtil.saveBitmap("拍照", bitmap);
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                //获取视频路径
                confirmVideo(url);
                finish();
            }

        });
        videoView.setLeftClickListener(new ClickListener() {
            @Override
            public void onClick() {
                VideoActivity.this.finish();
            }
        });
        videoView.setRightClickListener(new ClickListener() {
            @Override
            public void onClick() {
                Toast.makeText(VideoActivity.this, "right", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void requstValueInIntent() {
        // With no extras every field keeps its default, so no save path or currentVideo is built.
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }
        Bundle bundle = getIntent().getExtras();
        rootPath = bundle.getString("camera_picture_dir");
        name = bundle.getString("camera_picture_name");
        unique = bundle.getInt("camera_picture_name_unique");
        tableName = bundle.getString("camera_picture_tableid");
        mzguid = bundle.getString("camera_picture_guid");
        if (TextUtils.isEmpty(rootPath)) {
            File file = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + "/mapzone3/视频" + "/");
            if (!file.exists()) {
                file.mkdirs();
            }
            rootPath = file.getAbsolutePath() + File.separator;
        } else {
            //如果指定了单独的根目录进行截取
            MapzoneConfig mMzcfg = MapzoneConfig.getInstance();
            // dataPath is the parent folder of the last map path from MapzoneConfig, and the root
            // path is taken relative to it.
            String dataPath = new File(mMzcfg.getLastMzmapPath()).getParent();
            // Double slashes are collapsed and the dataPath prefix is stripped. For example, with
            // dataPath "/sd/data" and rootPath "/sd/data//att/x/", this leaves "att/x/", and the
            // next line keeps "att".
            adjunctParentDirName = rootPath.replace("//", "/").replace(dataPath + "/", "");
            adjunctParentDirName = adjunctParentDirName.substring(0, adjunctParentDirName.indexOf("/"));
            // An empty first segment falls back to the default folder name.
            adjunctParentDirName = TextUtils.isEmpty(adjunctParentDirName) ? "附件" : adjunctParentDirName;
        }
        if (TextUtils.isEmpty(name)) {
            // A random UUID keeps the file name unique when no name is passed.
            name = UUID.randomUUID().toString();
        }
        SimpleDateFormat formater;
        String fileName;


        formater = new SimpleDateFormat(TAKE_PHOTO_DATE_FORMAT);
        // With unique 0 and name "p1", the file becomes "p1_" followed by the 14 digits of
        // TAKE_PHOTO_DATE_FORMAT, plus ".mp4".
        if (unique == 0) {
            fileName = name + "_" + formater.format(new Date());
        }else {
            fileName= name;
        }
        currentVideo = new PhotoNameDefault(rootPath + fileName + ".mp4");
        // Takes a fresh Date, separate from the one used in the file name.
        currentVideo.setTime(formater.format(new Date()));
        saveVideoPath = currentVideo.getPath();
    }

    private void confirmVideo(String url) {
        if (currentVideo != null) {
            PhotoNameDefault currentVideo = this.currentVideo;
            Location location =getLocation();

            // The location is looked up at save time, so it reflects the fix when recording ends.
            CameraUtil.saveVideoFile(url, location, tableName, mzguid);
        }
    }

    private void getPermission() {
        // Below Android M, permissions are granted at install, so the view is initialized
        // directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkWRPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int checkRAPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            int checkCAPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA);
            if ((checkWRPermission == PackageManager.PERMISSION_GRANTED) && (checkRAPermission == PackageManager.PERMISSION_GRANTED) && (checkCAPermission == PackageManager.PERMISSION_GRANTED)) {
                initVideo();
            } else {
                // Request code 100 is matched in onRequestPermissionsResult, and the order of this
                // array sets the order of grantResults there.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA}, 100);
            }
        } else {
            initVideo();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Immersive sticky fullscreen hides both the status and navigation bars; older
            // versions only hide the status bar. This is reapplied on each onStart.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        } else {
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(option);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            // Forwarded only once the view has been created.
            videoView.onPause();
        }
    }

    @Override
    protected void onResume() {
        // The density is reset before super.onResume, as in onCreate.
        LayoutAdaption.setCustomDensity(this);
        super.onResume();
        if (videoView != null) {
            videoView.onResume();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            if (grantResults.length >= 1) {
                // The indexes follow the request order: storage, audio, camera.
                int WRSDCard = grantResults[0];
                int REAUDIO = grantResults[1];
                int CAMERA = grantResults[2];
                boolean WRSDCardResult = (WRSDCard == PackageManager.PERMISSION_GRANTED);
                boolean REAUDIOResult = (REAUDIO == PackageManager.PERMISSION_GRANTED);
                boolean CAMERAResult = (CAMERA == PackageManager.PERMISSION_GRANTED);

                int failNum = 0;
                if (!WRSDCardResult) {
                    failNum++;
                }
                if (!REAUDIOResult) {
                    failNum++;
                }
                if (!CAMERAResult) {
                    failNum++;
                }
                // Any single denial leaves the view uncreated and only shows a toast pointing the
                // user to the settings.
                if (failNum == 0) {
                    initVideo();
                } else {
                    Toast.makeText(VideoActivity.this, "请到设置-权限管理中开启", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    private Location getLocation() {
        Location location = null;
        if (mLocationService != null) {
            location = mLocationService.getCurrentGPSLoction();
        }
        // A latitude of exactly 0 is treated as no fix, and the shared Constances.location is used
        // instead.
        if (location == null || location.getLatitude() == 0) {
            location = Constances.location;
        }

        return location;
    }

    /**
     * isStartLocation decides whether location updates start as soon as the service connects.
     */
    public void doBindService(final boolean isStartLocation) {

        mConnection = new ServiceConnection() {

            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                LocationService.LocalBinder localBinder = (LocationService.LocalBinder) service;
                //成功绑定上服务后，取得Service的引用，之后我们可以从Service中获取数据
                mLocationService = localBinder.getService();
                mIsBound = true;

                // startLocation can only be called here, once the binder has handed over the
                // service.
                if (isStartLocation) {
                    //开启定位
                    mLocationService.startLocation();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                // Only the reference is cleared; mIsBound stays true, so onDestroy still unbinds.
                mLocationService = null;
            }
        };

        if (!mIsBound) {
            Intent intent = new Intent(this, LocationService.class);
            bindService(intent, mConnection, BIND_AUTO_CREATE);
            mIsBound = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only if bindService was issued by doBindService.
        if (mIsBound) {
            unbindService(mConnection);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Both the title bar container and the back icon close the activity.
        if (id == R.id.video_title_back_ll || id == R.id.video_title_back) {
            finish();
        }
    }
}
