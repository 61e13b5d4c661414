/*
 * Builds the camera screen in code: a full-size SurfaceView for the preview and a bottom bar of
 * four buttons. The preview follows the surface: surfaceCreated starts it through CameraInterface
 * and surfaceDestroyed stops it. onResume restarts it only while a surface exists, and onPause
 * ends any recording and closes the camera. The record button switches between startRecord and
 * stopRecord depending on the recording flag, and disables capture while recording. Results and
 * failures go to listeners set from outside, and any of them may be null.
 */
package main.com.mapzone_utils_camera.library;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import main.com.mapzone_utils_camera.CameraActivity;
import main.com.mapzone_utils_camera.library.listener.ClickListener;
import main.com.mapzone_utils_camera.library.listener.ErrorListener;
import main.com.mapzone_utils_camera.library.listener.JCameraListener;
import main.com.mapzone_utils_camera.util.CameraUtil;

/**
 * Camera view: the preview, and a bar to go back, take a picture, start and stop a recording.
 * A taken picture comes back as JPEG bytes, turned upright, a recording as the path of its file.
 */
public class JCameraView extends FrameLayout implements SurfaceHolder.Callback {
    /**
     * Values for setFeatures; any other value shows both buttons, as BUTTON_STATE_BOTH does.
     */
    public static final int BUTTON_STATE_ONLY_CAPTURE = 0x101;
    public static final int BUTTON_STATE_ONLY_RECORDER = 0x102;
    public static final int BUTTON_STATE_BOTH = 0x103;

    private SurfaceView surfaceView;
    private Button btnCapture;
    private Button btnRecord;
    private String saveVideoPath;
    private String videoFileName;
    private boolean recording = false;
    /**
     * True between surfaceCreated and surfaceDestroyed, so onResume reopens the preview only when
     * there is a surface to draw on.
     */
    private boolean surfaceReady = false;
    private ErrorListener errorListener;
    private JCameraListener jCameraListener;
    private ClickListener leftClickListener;
    private ClickListener rightClickListener;

    public JCameraView(Context context) {
        this(context, null);
    }

    public JCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        LinearLayout bar = new LinearLayout(context);
        bar.setGravity(Gravity.CENTER);
        // Half-transparent black, so the preview shows through the bar.
        bar.setBackgroundColor(0x80000000);
        Button btnBack = addButton(bar, "返回");
        btnCapture = addButton(bar, "拍照");
        btnRecord = addButton(bar, "录像");
        Button btnRight = addButton(bar, "更多");
        addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        btnBack.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (leftClickListener != null) {
                    leftClickListener.onClick();
                }
            }
        });
        btnRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rightClickListener != null) {
                    rightClickListener.onClick();
                }
            }
        });
        btnCapture.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        btnRecord.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    stopRecord();
                } else {
                    startRecord();
                }
            }
        });
    }

    private Button addButton(LinearLayout bar, String text) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTextColor(Color.WHITE);
        // Width 0 with weight 1 shares the bar equally among the buttons, and a GONE button takes
        // no share.
        bar.addView(button, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    private void takePicture() {
        CameraInterface.getInstance().takePicture(new CameraInterface.TakePictureCallback() {
            @Override
            public void captureResult(byte[] data, int angle) {
                if (jCameraListener != null) {
                    // The JPEG lies as the back camera's sensor, a quarter turn from the preview;
                    // it is turned by that and the device angle, as the recording's orientation hint.
                    Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                    // A picture that cannot be decoded is passed on as the camera's bytes,
                    // unturned. Otherwise, with the device at 0 the bitmap turns 90 degrees, and
                    // at 270 it turns (90 + 270) % 360 = 0.
                    jCameraListener.captureSuccess(bitmap == null ? data : CameraUtil.bitmapToByteArray(CameraUtil.rotate(bitmap, (90 + angle) % 360), CameraActivity.BMP_JPEG_REFERENCE_VALUE));
                }
            }
        });
    }

    private void startRecord() {
        // Recording also captures audio from the microphone. Without that permission it does not
        // start, and only the error listener is told.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            if (errorListener != null) {
                errorListener.AudioPermissionError();
            }
            return;
        }
        // saveVideoPath and videoFileName must be set beforehand. CameraInterface creates the
        // folder, and returns false when no camera is open or the recorder cannot start.
        if (CameraInterface.getInstance().startRecord(surfaceView.getHolder(), saveVideoPath, videoFileName)) {
            recording = true;
            btnRecord.setText("停止");
            btnCapture.setEnabled(false);
        } else if (errorListener != null) {
            errorListener.onError();
        }
    }

    private void stopRecord() {
        // The bar is reset before the file is asked for, so a recording that produced nothing
        // still leaves the bar ready for another. Only a non-null path reaches recordSuccess.
        recording = false;
        btnRecord.setText("录像");
        btnCapture.setEnabled(true);
        String url = CameraInterface.getInstance().stopRecord();
        if (url != null && jCameraListener != null) {
            jCameraListener.recordSuccess(url, null);
        }
    }

    public void setSaveVideoPath(String saveVideoPath) {
        this.saveVideoPath = saveVideoPath;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    /**
     * BUTTON_STATE_ONLY_CAPTURE, BUTTON_STATE_ONLY_RECORDER or BUTTON_STATE_BOTH.
     */
    public void setFeatures(int state) {
        // Each button is hidden only by the state that names the other button alone.
        btnCapture.setVisibility(state == BUTTON_STATE_ONLY_RECORDER ? GONE : VISIBLE);
        btnRecord.setVisibility(state == BUTTON_STATE_ONLY_CAPTURE ? GONE : VISIBLE);
    }

    public void setMediaQuality(int quality) {
        CameraInterface.getInstance().setMediaQuality(quality);
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setJCameraListener(JCameraListener jCameraListener) {
        this.jCameraListener = jCameraListener;
    }

    public void setLeftClickListener(ClickListener clickListener) {
        this.leftClickListener = clickListener;
    }

    public void setRightClickListener(ClickListener clickListener) {
        this.rightClickListener = clickListener;
    }

    public void onResume() {
        if (surfaceReady) {
            startPreview();
        }
    }

    public void onPause() {
        if (recording) {
            stopRecord();
        }
        // Closes the camera and its sensor listener; onResume opens them again through
        // startPreview if the surface still exists.
        CameraInterface.getInstance().doDestroyCamera();
    }

    private void startPreview() {
        if (!CameraInterface.getInstance().doStartPreview(surfaceView.getHolder()) && errorListener != null) {
            errorListener.onError();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        // Only stops the preview; the camera stays open until onPause closes it.
        CameraInterface.getInstance().doStopPreview();
    }
}
