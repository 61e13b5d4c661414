/*
 * Picks camera picture, preview and video sizes that fit a SurfaceView, then resizes the view to
 * the chosen preview size. getCameraInfo sorts the three size lists and picks a picture size
 * against the view's dimensions. It then picks the preview and video sizes against that picture
 * size, so all three follow its aspect ratio where the device offers a match. initPreviewSize
 * scales the view's layout params to the preview size and applies them through the view's message
 * queue. View dimensions come from the layout params, or from the surface frame when those hold
 * negative values.
 */
package main.com.mapzone_utils_camera.library;

import android.graphics.Rect;
import android.hardware.Camera;
import android.support.annotation.NonNull;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import main.com.mapzone_utils_camera.library.util.CameraParamUtil;

public class CameraBiz {

    /**
     * Used twice: as the largest allowed gap in aspect ratio, and as the allowed 10% shortfall in
     * height.
     */
    private static final double ASPECT_TOLERANCE = 0.1;

    //获得相机最佳尺寸
    public static CameraInfo getCameraInfo(List<Camera.Size> previewSize, List<Camera.Size> pictureSize, List<Camera.Size> videoSize, SurfaceView view) {
        ViewGroup.LayoutParams params = getLayoutParams(view);

        CameraParamUtil.CameraSizeComparator sizeComparator = new CameraParamUtil.CameraSizeComparator();
        // These sorts reorder the caller's lists in place. The order they set decides which size
        // the later fallback passes in getOptimalSize pick.
        Collections.sort(previewSize, sizeComparator);
        Collections.sort(pictureSize, sizeComparator);
        Collections.sort(videoSize, sizeComparator);

        Camera.Size oPictureSize = getOptimalSize(pictureSize, params.width, params.height);
        // Preview and video are matched to the picture size rather than the view. pictureSize must
        // be non-empty, because a null picture size is read here.
        Camera.Size oPreviewSize = getOptimalSize(previewSize, oPictureSize.width, oPictureSize.height);
        Camera.Size oVideoSize = getOptimalSize(videoSize, oPictureSize.width, oPictureSize.height);

        return new CameraInfo(oPreviewSize, oPictureSize, oVideoSize);

    }

    //获取最佳相机尺寸
    private static Camera.Size getOptimalSize(List<Camera.Size> sizes, int w, int h) {
        // Swap so that w is the longer side. For example, a 1080x1920 view becomes w=1920, h=1080,
        // a ratio of about 1.78.
        if (w < h) {
            int t = h;
            h = w;
            w = t;
        }

        float surfaceRatio = (float) w / h;
        Camera.Size optimalSize = null;
        float diff = Float.MAX_VALUE;
        int targetHeight = h;

        //在宽高比接近的尺寸中，找出高度最接近目标高度的尺寸
        for (Camera.Size size : sizes) {
            // First pass: keep only sizes whose ratio is within 0.1 and whose height is more than
            // 90% of the target. With a target of 1080, 1920x1080 passes with diff 0, 1280x720 is
            // dropped for height, and 1440x1080 is dropped for ratio.
            float sizeRatio = (float) size.width / size.height;

            //宽高比相差超过0.1的跳过
            if (Math.abs(surfaceRatio - sizeRatio) > ASPECT_TOLERANCE)
                continue;
            //高度低于目标高度90%及以下的跳过
            if ((size.height * 1.0 - targetHeight) / targetHeight <= -ASPECT_TOLERANCE)
                continue;
            // The comparison is strict, so on a tie the size that comes earlier in the list wins.
            if (Math.abs(targetHeight - size.height) < diff) {
                diff = Math.abs(targetHeight - size.height);
                optimalSize = size;
            }
        }

        // Second pass: drop the ratio limit, keep heights from 90% up to 2.5 times the target, and
        // pick the nearest ratio. A height of exactly 90% (900 against 1000) is dropped by the
        // first pass's <= test but kept by this pass's < test.
        if (optimalSize == null) {
            diff = Float.MAX_VALUE;

            for (Camera.Size size : sizes) {
                //高度在目标高度90%到2.5倍之间时，取宽高比最接近的尺寸
                if ((size.height * 1.0 - targetHeight) / targetHeight < -ASPECT_TOLERANCE) {
                    continue;
                }
                if (size.height * 1.0 / targetHeight > 2.5) {
                    continue;
                }

                float sizeRatio = (float) size.width / size.height;
                if (Math.abs(surfaceRatio - sizeRatio) < diff) {
                    diff = Math.abs(surfaceRatio - sizeRatio);
                    optimalSize = size;
                }
            }
        }


        //仍未找到时，取第一个宽高都大于surface的尺寸
        if (optimalSize == null) {

            // Third pass: take the first size in list order that is strictly larger than the
            // surface in both width and height.
            for (Camera.Size size : sizes) {
                if (size.height > h && size.width > w) {
                    optimalSize = size;
                    break;
                }


            }


        }

        //最后取列表中的最后一个尺寸
        if (optimalSize == null&&sizes.size()>0) {
            // Last resort: take the final entry of the list. An empty list makes the method return
            // null.
            optimalSize = sizes.get(sizes.size() - 1);
        }


        return optimalSize;
    }

    //初始化预览大小
    public static void initPreviewSize(final SurfaceView surfaceView, Camera.Size optimalSize) {

        ViewGroup.LayoutParams params = getLayoutParams(surfaceView);

        // The longer view side is passed as width so it lines up with the camera's width. In
        // portrait, the result is swapped back so the view stays taller than it is wide.
        boolean isLandscape = params.width > params.height;

        if (isLandscape) {
            params = calcViewSize(surfaceView, params.width, params.height, optimalSize.width, optimalSize.height);
        } else {
            params = calcViewSize(surfaceView, params.height, params.width, optimalSize.width, optimalSize.height);
            if (params.width > params.height) {
                int t = params.width;
                params.width = params.height;
                params.height = t;
            }

        }

        final ViewGroup.LayoutParams finalParams = params;

        // Posting defers the layout change to the view's message queue, so it runs on the UI
        // thread after the current work finishes.
        surfaceView.post(new Runnable() {
            @Override
            public void run() {
                surfaceView.setLayoutParams(finalParams);

            }
        });


    }

    //取较小的缩放比例算
    @NonNull
    public static ViewGroup.LayoutParams calcViewSize(SurfaceView view, int width, int height, int cameraWidth, int cameraHeight) {
        // The view's params must be FrameLayout.LayoutParams, or the cast fails. The camera size
        // is divided by the larger of the two ratios so that it fits inside width x height. For
        // example, a 1920x1080 area with a 1280x960 camera gives rates 0.667 and 0.889, and
        // dividing by 0.889 gives 1440x1080.
        ViewGroup.LayoutParams params = view.getLayoutParams();

        FrameLayout.LayoutParams flParams = (FrameLayout.LayoutParams) params;

        if (cameraWidth == width && cameraHeight == height)
            return params;

        float wRate = 1f * cameraWidth / width;
        float hRate = 1f * cameraHeight / height;

        float useRate = Math.max(hRate, wRate);

        int oW = (int) Math.ceil(cameraWidth / useRate);
        int oH = (int) Math.ceil(cameraHeight / useRate);

        flParams.width = oW;
        flParams.height = oH;

        return flParams;
    }

    //获取控件的大小
    private static ViewGroup.LayoutParams getLayoutParams(SurfaceView surfaceView) {
        ViewGroup.LayoutParams params = surfaceView.getLayoutParams();
        // Negative values are MATCH_PARENT or WRAP_CONTENT. They are replaced with the surface
        // frame size directly on the view's own params object.
        if (params.width < 0 || params.height < 0) {
            Rect r = surfaceView.getHolder().getSurfaceFrame();
            params.width = r.width();
            params.height = r.height();
        }
        return params;
    }

    /**
     * Orders sizes by width alone, so two sizes of equal width compare as equal whatever their
     * heights.
     */
    public static class CameraSizeComparator implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            if (lhs.width == rhs.width) {
                return 0;
            } else if (lhs.width > rhs.width) {
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * Holds the three chosen sizes. Preview or video may be null when their input list was empty.
     */
    public static class CameraInfo {
        private Camera.Size previewSize;

        private Camera.Size pictureSize;

        private Camera.Size videoSize;

        public CameraInfo(Camera.Size previewSize, Camera.Size pictureSize, Camera.Size videoSize) {
            this.previewSize = previewSize;
            this.pictureSize = pictureSize;
            this.videoSize = videoSize;
        }

        public Camera.Size getVideoSize() {
            return videoSize;
        }

        public Camera.Size getPreviewSize() {
            return previewSize;
        }


        public Camera.Size getPictureSize() {
            return pictureSize;
        }

    }


}
