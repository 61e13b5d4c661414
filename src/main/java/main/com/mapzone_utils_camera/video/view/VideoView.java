/*
 * Adapts JCameraView to the video screen. It takes one file path and splits it into the folder and
 * file name the parent expects, and adds a white tip label at the top centre. It also converts the
 * parent's callbacks for a VideoListener, decoding a captured JPEG byte array into a Bitmap first,
 * while recordings pass through unchanged. setErrorLisenter only forwards to setErrorListener.
 */
package main.com.mapzone_utils_camera.video.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;

import main.com.mapzone_utils_camera.library.JCameraView;
import main.com.mapzone_utils_camera.library.listener.ErrorListener;
import main.com.mapzone_utils_camera.library.listener.JCameraListener;
import main.com.mapzone_utils_camera.video.listener.VideoListener;

/**
 * The camera view of the video screen: it records into one given file path, shows a tip, and
 * hands a picture back as a bitmap.
 */
public class VideoView extends JCameraView {
    private TextView tipView;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tipView = new TextView(context);
        tipView.setTextColor(0xFFFFFFFF);
        addView(tipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
    }

    /**
     * The full path of the video file to record.
     */
    @Override
    public void setSaveVideoPath(String saveVideoPath) {
        // A null path changes nothing. A bare file name has no parent, so the folder passed up is
        // null.
        if (saveVideoPath == null) {
            return;
        }
        File file = new File(saveVideoPath);
        super.setSaveVideoPath(file.getParent());
        setVideoFileName(file.getName());
    }

    public void setTip(String tip) {
        tipView.setText(tip);
    }

    public void setErrorLisenter(ErrorListener errorListener) {
        setErrorListener(errorListener);
    }

    public void setJCameraLisenter(final VideoListener videoListener) {
        setJCameraListener(new JCameraListener() {
            @Override
            public void captureSuccess(byte[] data) {
                // A null or undecodable picture reaches the listener as a null bitmap.
                Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
                videoListener.captureSuccess(bitmap);
            }

            @Override
            public void recordSuccess(String url, Bitmap firstFrame) {
                videoListener.recordSuccess(url, firstFrame);
            }
        });
    }
}
