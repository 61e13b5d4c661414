/*
 * Keeps decoded bitmaps in memory under a string key and evicts the least recently used once their
 * total size passes a limit counted in kilobytes. ImageCacheParams carries that limit into the
 * constructor, either as its default or as a share of the heap.
 */
package main.com.mapzone_utils_camera.photo.mem;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded thumbnails, sized as a share of the app's memory.
 */
public class ImageCache {
    private LruCache<String, Bitmap> memoryCache;

    public ImageCache(ImageCacheParams cacheParams) {
        memoryCache = new LruCache<String, Bitmap>(cacheParams.memCacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Weighs each entry in whole kilobytes so the unit matches memCacheSize, and a
                // bitmap under 1 KB still counts as 1. For example, a 100x100 ARGB_8888 bitmap is
                // 40000 bytes, which counts as 39.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    public void addBitmapToCache(String data, Bitmap bitmap) {
        // An existing entry for the key is kept rather than replaced, and null keys and bitmaps
        // are skipped because LruCache rejects them.
        if (data != null && bitmap != null && memoryCache.get(data) == null) {
            memoryCache.put(data, bitmap);
        }
    }

    public Bitmap getBitmapFromMemCache(String data) {
        return data == null ? null : memoryCache.get(data);
    }

    public void clearCache() {
        memoryCache.evictAll();
    }

    public static class ImageCacheParams {
        /** In kilobytes. */
        public int memCacheSize = 1024 * 5;

        /**
         * Sets the cache to this share (0.01 to 0.8) of the app's largest heap.
         */
        public void setMemCacheSizePercent(float percent) {
            if (percent < 0.01f || percent > 0.8f) {
                throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                        + "between 0.01 and 0.8 (inclusive)");
            }
            // maxMemory is in bytes, so dividing by 1024 gives kilobytes: a 256 MB heap at 0.1
            // gives about 26214.
            memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
        }
    }
}
