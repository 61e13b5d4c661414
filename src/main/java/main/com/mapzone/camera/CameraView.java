/*
 * A RelativeLayout that hosts a camera preview: it stacks an ImageView and a VideoView, of which
 * only the VideoView's surface is used here, and ties an ICamera's lifetime to that surface. When
 * the surface is created the camera is opened and preview starts; when it is destroyed, preview
 * stops, the camera is closed and the reference is dropped, to be rebuilt when the surface is
 * created again.
 */
package main.com.mapzone.camera;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.VideoView;

/*
* 拍照视图
* */
public class CameraView extends RelativeLayout implements SurfaceHolder.Callback{

    private ImageView imageView;
    private VideoView mVideoView;// 视频预览
    private ICamera mCamera;

    public CameraView(@NonNull Context context) {
        this(context, null, 0);
    }

    public CameraView(@NonNull Context context,  @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * This constructor builds the child views and the camera. The one- and two-argument
     * constructors delegate to it.
     */
    public CameraView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
        initData();
    }

    private void initData() {
        mCamera = new CameraImpl(getContext());
    }

    private void initView() {
        setGravity(Gravity.CENTER);
        mVideoView = new VideoView(getContext());
        imageView = new ImageView(getContext());
        addView(imageView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Added second, so it is drawn above the ImageView.
        addView(mVideoView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // Registering this view as the holder's callback makes surface creation and destruction
        // drive the camera lifecycle.
        mVideoView.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The camera closed with the last surface is made anew, as at the start.
        if (mCamera == null) {
            initData();
        }
        // The result code is ignored; if opening fails, doStartPreview finds no camera and
        // returns.
        mCamera.doOpenCamera();
        int orientation = getResources().getConfiguration().orientation;
        mCamera.doStartPreview(mVideoView,orientation);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Preview stops before close releases the camera.
        mCamera.doStopPreview();
        mCamera.close();
        // Dropping the reference makes surfaceCreated build a new CameraImpl, which registers the
        // sensor listener again.
        mCamera = null;
    }
}
