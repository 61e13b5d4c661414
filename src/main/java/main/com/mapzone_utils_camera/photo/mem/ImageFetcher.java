/*
 * Turns a file path or an attachment bean into a bitmap for the image loader this class extends.
 * processBitmap resolves the path, decodes a photo through a file descriptor (scaled or
 * center-cropped, depending on DECODE_MODE) or takes a frame from a video, and then rotates the
 * result using the file's Exif orientation. Decoding a video also writes the clip's duration back
 * into its VideoBean. Image size comes from the constructors or from setImageSize, inherited from
 * ImageResizer.
 */
package main.com.mapzone_utils_camera.photo.mem;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import main.com.mapzone_utils_camera.bean.AbstractAdjunct;
import main.com.mapzone_utils_camera.bean.VideoBean;
import main.com.mapzone_utils_camera.util.CameraUtil;

/**
 * 加载图片以及视频缩略图
 */

public class ImageFetcher extends ImageResizer {
    private static final String TAG = "ImageFetcher";
    /**
     * Instance-level and public, so callers can switch between scaling and cropping per fetcher;
     * it is read on every image decode, and any value other than the two constants below yields a
     * null bitmap.
     */
    public int DECODE_MODE = DECODE_MODE_SCALE;         // 渲染图片的模式
    public static final int DECODE_MODE_SCALE = 1;      // 渲染模式1：按比例缩放到宽高
    public static final int DECODE_MODE_CUT = 2;        // 渲染模式2：按比例居中裁剪

    public ImageFetcher(Context context, int imageSize) {
        super(context, imageSize);
    }

    public ImageFetcher(Context context, int imageWidth, int imageHeight) {
        super(context, imageWidth, imageHeight);
    }

    /**
     * 检查网络连接，没有连接时提示
     */
    private void checkConnection(Context context) {
        // Shows a long toast and logs an error when there is no active network, or when it is
        // neither connected nor connecting; it does not block or return a status.
        final ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            Toast.makeText(context, "network no connection", Toast.LENGTH_LONG).show();
            Log.e(TAG, "checkConnection - no connection found");
        }
    }


    /**
     * 根据数据类型读取图片或视频缩略图，并按Exif信息旋转
     */
    @Override
    public Bitmap processBitmap(Object data) {
        // An empty path is the fallback for null or unsupported data, and it never names an
        // existing file, so such input returns null.
        String pathName = "";
        if (data instanceof String) {
            pathName = String.valueOf(data);
        } else if (data instanceof AbstractAdjunct) {
            pathName = ((AbstractAdjunct) data).getPath();
        }
        Bitmap result = null;
        File file = new File(pathName);
        // Only a String becomes a photo and only a VideoBean becomes a frame; an AbstractAdjunct
        // of any other subtype passes the existence check but still returns null.
        if (file.exists()) {
            if (data instanceof String) {
                result = decodeBitmapFromImageFile(pathName);
            } else if (data instanceof VideoBean) {
                result = decodeBitmapFromVideoFile((VideoBean) data);
            }
            if (result != null) {
                try {
                    // Exif is read for videos as well; if reading fails, the IOException is only
                    // printed and the unrotated bitmap is returned.
                    ExifInterface exif = new ExifInterface(pathName);
                    int rotation = getRotationFromExif(exif);
                    if (rotation != 0) {
                        result = CameraUtil.rotate(result, rotation);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * 按路径读取图片
     */
    private Bitmap decodeBitmapFromImageFile(String pathName) {
        FileInputStream fileInputStream = null;
        FileDescriptor fileDescriptor = null;
        try {

            // The stream must stay open while its descriptor is being decoded, so it is closed
            // here only when no descriptor was obtained, and otherwise after decoding below.
            fileInputStream = new FileInputStream(pathName);
            fileDescriptor = fileInputStream.getFD();

        } catch (final IOException e) {
            Log.e(TAG, "processBitmap - " + e);
        } catch (final IllegalStateException e) {
            Log.e(TAG, "processBitmap - " + e);
        } finally {
            // 拿到文件描述符时流要在解码后才关闭
            if (fileDescriptor == null && fileInputStream != null) {
                closeInputStream(fileInputStream);
            }
        }

        Bitmap bitmap = null;
        if (fileDescriptor != null) {
            if (DECODE_MODE == DECODE_MODE_SCALE) {
                bitmap = decodeSquareBitmapFromDescriptor(fileDescriptor, mImageWidth,
                        mImageHeight, getImageCache());
            } else if (DECODE_MODE == DECODE_MODE_CUT) {
                bitmap = cutSquareBitmapFromDescriptor(fileDescriptor, mImageWidth, mImageHeight,
                        getImageCache());
            }
            // Closed even when DECODE_MODE matches neither constant, in which case the method
            // returns null.
            closeInputStream(fileInputStream);
        }

        return bitmap;
    }

    private void closeInputStream(InputStream is) {
        try {
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "关闭输入流失败：" + e.getMessage());
        }
    }

    private void closeOutputStream(OutputStream os) {
        try {
            os.close();
        } catch (IOException e) {
            Log.e(TAG, "关闭输出流失败：" + e.getMessage());
        }
    }

    /**
     * 读取视频某帧的画面
     */
    private Bitmap decodeBitmapFromVideoFile(VideoBean videoBean) {
        String pathName = videoBean.getPath();
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        // Duration is stored on the bean in milliseconds, the unit of METADATA_KEY_DURATION, so
        // thumbnail loading also fills in data that views show later.
        media.setDataSource(pathName);
        // 赋值视频时长
        String duration = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        if (duration != null) {
            videoBean.setDuration(Integer.parseInt(duration));
        }

        // getFrameAtTime with no argument lets the retriever pick a representative frame, which is
        // then center-cropped to a square.
        Bitmap orlBitmap = media.getFrameAtTime();
        Bitmap resultBitmap = getFrameAtTime(orlBitmap);
        try {
            media.release();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return resultBitmap;
    }


    /**
     * 把视频以某个时间点的画面截下来，成为一张正方形
     */
    private Bitmap getFrameAtTime(Bitmap orlBitmap) {
        Bitmap resultBitmap = null;
        if (orlBitmap != null) {
            // Crops a centered square whose side is the smaller target dimension. Example: a
            // 1280x720 frame with a 200x300 target gives size 200, x = 540, y = 260, so the middle
            // 200x200 region is kept.
            int size = Math.min(mImageWidth, mImageHeight);
            try {
                int x = (orlBitmap.getWidth() - size) / 2;
                int y = (orlBitmap.getHeight() - size) / 2;
                // A frame smaller than the square on either axis is returned whole and uncropped,
                // and it is not recycled.
                if (x < 0 || y < 0) {
                    resultBitmap = orlBitmap;
                } else {
                    resultBitmap = Bitmap.createBitmap(orlBitmap, x, y, size, size);
                    // The source is recycled only after the crop has been copied out of it, since
                    // the caller never sees the original.
                    orlBitmap.recycle();
                }
            } catch (Exception exception) {
                // If cropping throws, resultBitmap stays null, so the caller gets no thumbnail.
                exception.printStackTrace();
            }
        }
        return resultBitmap;
    }

    /**
     * 根据ExifInterface返回图片选择角度
     * 1：图片方向正确
     * 6：图片需要顺时针旋转90度
     * 3：图片需要顺时针旋转180度
     * 8：图片需要顺时针旋转270度
     *
     * @param exifInterface 图片的Exif信息
     * @return 旋转的角度
     */
    private int getRotationFromExif(ExifInterface exifInterface) {
        int rotation = 0;
        int orientation = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        // Orientations not listed here (mirrored or transposed) fall through and give 0, so those
        // images are not rotated.
        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL: // 1
                rotation = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90: // 6
                rotation = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180: // 3
                rotation = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270: // 8
                rotation = 270 % 360;
                break;
        }
        return rotation % 360;
    }


    /**
     * 加载一个视频的缩略图
     */
    public void loadVideoPreview(Object videoBean, ImageView imageView) {
        // Uses the same loading path as photos, so processBitmap receives the VideoBean and takes
        // its video branch.
        super.loadImage(videoBean, imageView);
    }


    @Override
    public ImageCache getImageCache() {
        return super.getImageCache();
    }

}
