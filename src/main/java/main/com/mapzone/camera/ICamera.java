/*
 * Contract for a still-photo camera: open the default or a given camera, start preview on a
 * SurfaceView, take a picture delivered through TakePictureCallback, then stop preview and close.
 */
package main.com.mapzone.camera;

import android.graphics.Bitmap;
import android.view.SurfaceView;

public interface ICamera {

    /**
     * 打开摄像头
     *
     * @return 错误码，0：打开成功，-1：无可用权限，-2：打开相机失败
     */
    int doOpenCamera();

    /**
     * 打开指定摄像头
     *
     * @return 错误码，0：打开成功，-1：无可用权限，-2：打开相机失败
     */
    int doOpenCamera(int cameraFacing);

    /**
     * 开启预览
     */
    void  doStartPreview(SurfaceView Preview, int orientation);

    /**
     * 拍照
     */
    void takePicture(TakePictureCallback callback);

    /**
     * 停止预览
     */
    public void doStopPreview();

    /**
     * 关闭Camera
     */
    public void close() ;

    interface TakePictureCallback {

        /**
         * Receives the encoded image bytes along with their decoded Bitmap.
         */
        public void captureResult(byte[] data, Bitmap bitmap);
    }
}
