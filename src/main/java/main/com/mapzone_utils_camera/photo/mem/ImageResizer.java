/*
 * Turns an image path, or an attachment's path, into a bitmap no larger than the target size needs
 * and shows it in an ImageView. It checks the memory cache first and fills it after each decode,
 * but the cache exists only once addImageCache has been called. Every decode reads the image
 * bounds first, picks a power-of-two sample size with calculateInSampleSize, then decodes for
 * real. The static helpers apply the same two passes to file descriptors or paths, then scale the
 * result, crop it to a centred square or draw it as a circle.
 */
package main.com.mapzone_utils_camera.photo.mem;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.v4.app.FragmentManager;
import android.widget.ImageView;

import java.io.FileDescriptor;

import main.com.mapzone_utils_camera.bean.AbstractAdjunct;

/**
 * Loads thumbnails into image views: each is decoded once at the wanted size by processBitmap and
 * kept in the ImageCache.
 */
public class ImageResizer {
    protected Context mContext;
    /**
     * Target size that processBitmap passes to calculateInSampleSize; zero or less turns sampling
     * off.
     */
    protected int mImageWidth;
    protected int mImageHeight;
    /**
     * Drawable resource shown when decoding fails; 0 means none, so the view keeps what it showed
     * before.
     */
    private int loadingImage;
    private ImageCache imageCache;

    public ImageResizer(Context context, int imageSize) {
        this(context, imageSize, imageSize);
    }

    public ImageResizer(Context context, int imageWidth, int imageHeight) {
        mContext = context;
        setImageSize(imageWidth, imageHeight);
    }

    public void setImageSize(int size) {
        setImageSize(size, size);
    }

    public void setImageSize(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    public void setLoadingImage(int resId) {
        loadingImage = resId;
    }

    public void addImageCache(FragmentManager fragmentManager, ImageCache.ImageCacheParams cacheParams) {
        // Replaces any earlier cache with a new empty one, dropping its bitmaps, so call it before
        // loading.
        imageCache = new ImageCache(cacheParams);
    }

    public ImageCache getImageCache() {
        return imageCache;
    }

    /**
     * Shows the cached bitmap of data (a path or an attachment), else decodes it; the loading
     * image stands while nothing could be decoded.
     */
    public void loadImage(Object data, ImageView imageView) {
        if (data == null) {
            return;
        }
        // The key is the same path that processBitmap decodes, so an attachment and its plain path
        // string share one cache entry.
        String key = data instanceof AbstractAdjunct ? ((AbstractAdjunct) data).getPath() : String.valueOf(data);
        Bitmap bitmap = imageCache == null ? null : imageCache.getBitmapFromMemCache(key);
        if (bitmap == null) {
            // Decodes on the calling thread, and only successful decodes are cached, so a failing
            // path is decoded again on every load.
            bitmap = processBitmap(data);
            if (bitmap != null && imageCache != null) {
                imageCache.addBitmapToCache(key, bitmap);
            }
        }
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (loadingImage != 0) {
            imageView.setImageResource(loadingImage);
        }
    }

    public Bitmap processBitmap(Object data) {
        String path = data instanceof AbstractAdjunct ? ((AbstractAdjunct) data).getPath() : String.valueOf(data);
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight and returns no bitmap, so the sample
        // size is chosen before any pixels are allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, mImageWidth, mImageHeight);
        options.inJustDecodeBounds = false;
        // The second pass yields null when the path is missing or not an image.
        return BitmapFactory.decodeFile(path, options);
    }

    public void clearCache() {
        if (imageCache != null) {
            imageCache.clearCache();
        }
    }

    public void close() {
        clearCache();
    }

    /**
     * Decodes the image scaled so that it fits into reqWidth by reqHeight.
     */
    public static Bitmap decodeSquareBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight, ImageCache cache) {
        Bitmap bitmap = decodeSampled(fileDescriptor, reqWidth, reqHeight);
        // A non-positive size skips scaling and returns the sampled bitmap as it is.
        if (bitmap == null || reqWidth <= 0 || reqHeight <= 0) {
            return bitmap;
        }
        // Fit-inside scale: a decoded 1000x600 bitmap into 400x400 gives min(0.4, 0.667) = 0.4, so
        // the result is 400x240. A scale of 1 or more returns the bitmap without enlarging it.
        float scale = Math.min(1f * reqWidth / bitmap.getWidth(), 1f * reqHeight / bitmap.getHeight());
        if (scale >= 1f) {
            return bitmap;
        }
        // max(1, ...) keeps an extreme aspect ratio from rounding a side to 0, which
        // createScaledBitmap rejects.
        return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
    }

    /**
     * Decodes the image and cuts its centred square of the smaller requested side.
     */
    public static Bitmap cutSquareBitmapFromDescriptor(FileDescriptor fileDescriptor, int reqWidth, int reqHeight, ImageCache cache) {
        Bitmap bitmap = decodeSampled(fileDescriptor, reqWidth, reqHeight);
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // The crop origin centres the square: an 800x600 bitmap gives side 600, starting at x=100,
        // y=0.
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
        int size = Math.min(reqWidth, reqHeight);
        // Only shrinks: a square already at or below the smaller requested side, or a non-positive
        // request, is returned unscaled.
        if (size > 0 && size < side) {
            square = Bitmap.createScaledBitmap(square, size, size, true);
        }
        return square;
    }

    /**
     * Same two-pass decode as processBitmap, but read from a file descriptor.
     */
    private static Bitmap decodeSampled(FileDescriptor fileDescriptor, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFileDescriptor(fileDescriptor, null, options);
    }

    /**
     * The largest power of two that keeps both sides at least as large as requested.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int inSampleSize = 1;
        // A non-positive request means no reduction.
        if (reqWidth <= 0 || reqHeight <= 0) {
            return inSampleSize;
        }
        // Tests each next halving: 4000x3000 asked for 500x500 passes at 2 and 4 but fails at 8,
        // since 3000/8 = 375 < 500. The result is 4, which decodes to about 1000x750.
        while (options.outWidth / (inSampleSize * 2) >= reqWidth && options.outHeight / (inSampleSize * 2) >= reqHeight) {
            inSampleSize *= 2;
        }
        return inSampleSize;
    }

    /**
     * The photo cut into a round thumbnail of the given diameter; null when it can't be read.
     */
    public static Bitmap getOvalBitmap(int size, String path) {
        if (size <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = calculateInSampleSize(options, size, size);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // Crops the centre square before scaling so the circle is not stretched; a sampled image
        // smaller than size is scaled up.
        Bitmap square = Bitmap.createScaledBitmap(Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                (bitmap.getHeight() - side) / 2, side, side), size, size, true);
        Bitmap result = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(square, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        // Square and result are both size by size, so the CLAMP shader maps pixels one to one and
        // the circle shows the centred photo; pixels outside the circle stay transparent.
        new Canvas(result).drawCircle(size / 2f, size / 2f, size / 2f, paint);
        return result;
    }
}
