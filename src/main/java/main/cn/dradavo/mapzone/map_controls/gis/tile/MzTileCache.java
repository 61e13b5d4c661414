package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.util.LruCache;

import com.jakewharton.disklrucache.DiskLruCache;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import main.cn.dradavo.mapzone.map_controls.bitmapcache.CacheableBitmapDrawable;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.MapTileCache;

/**
 * The tile cache of the map: tiles in memory, counted in tiles, and downloaded tiles on disk as
 * PNG files under MapTileCache.getDiskCachePath.
 */
public class MzTileCache {

    private static final String TAG = "MzTileCache";
    private static final int DEFAULT_MEMORY_TILES = 64;
    private static MzTileCache instance;

    private final Resources resources;
    private final LruCache<String, CacheableBitmapDrawable> memoryCache;
    private DiskLruCache diskCache;

    private MzTileCache(Context context, long maxDiskBytes, boolean diskCacheEnabled) {
        this.resources = context.getResources();
        this.memoryCache = new LruCache<>(DEFAULT_MEMORY_TILES);
        if (diskCacheEnabled) {
            try {
                diskCache = DiskLruCache.open(MapTileCache.getDiskCachePath(context), 1, 1, maxDiskBytes);
            } catch (IOException e) {
                Log.e(TAG, "no disk cache: " + e);
            }
        }
    }

    /**
     * Made once; later calls keep the first cache.
     */
    public static synchronized void init(Context context, long maxDiskBytes, boolean diskCacheEnabled) {
        if (instance == null) {
            instance = new MzTileCache(context.getApplicationContext(), maxDiskBytes, diskCacheEnabled);
        }
    }

    public static synchronized MzTileCache getInstance() {
        return instance;
    }

    /**
     * Lets the memory hold at least the given number of tiles (those of one screen).
     */
    public void resizeCacheMemory(int tileCount) {
        if (tileCount > memoryCache.maxSize()) {
            memoryCache.resize(tileCount);
        }
    }

    public CacheableBitmapDrawable getMzTileFromMemory(MzTileBean tile) {
        return memoryCache.get(tile.getCacheKey());
    }

    /**
     * Looks in memory first, then on disk; a tile read from disk is kept in memory.
     */
    public CacheableBitmapDrawable getMzTileFromDisk(MzTileBean tile) {
        CacheableBitmapDrawable drawable = getMzTileFromMemory(tile);
        if (drawable != null || diskCache == null) {
            return drawable;
        }
        try {
            DiskLruCache.Snapshot snapshot = diskCache.get(diskKey(tile));
            if (snapshot == null) {
                return null;
            }
            InputStream in = snapshot.getInputStream(0);
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            snapshot.close();
            return putTileInMemoryCache(tile, bitmap);
        } catch (IOException e) {
            Log.e(TAG, "read " + tile.getCacheKey() + ": " + e);
            return null;
        }
    }

    public CacheableBitmapDrawable putTileInMemoryCache(MzTileBean tile, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        CacheableBitmapDrawable drawable = new CacheableBitmapDrawable(resources, bitmap, 0);
        memoryCache.put(tile.getCacheKey(), drawable);
        return drawable;
    }

    /**
     * Keeps the tile in memory and writes it to the disk cache.
     */
    public CacheableBitmapDrawable putTileBitmap(MzTileBean tile, Bitmap bitmap) {
        CacheableBitmapDrawable drawable = putTileInMemoryCache(tile, bitmap);
        if (drawable != null && diskCache != null) {
            try {
                DiskLruCache.Editor editor = diskCache.edit(diskKey(tile));
                if (editor != null) {
                    OutputStream out = editor.newOutputStream(0);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    out.close();
                    editor.commit();
                }
            } catch (IOException e) {
                Log.e(TAG, "write " + tile.getCacheKey() + ": " + e);
            }
        }
        return drawable;
    }

    /**
     * Empties the memory and closes the disk cache; the next init makes a new cache.
     */
    public void close() {
        synchronized (MzTileCache.class) {
            if (instance == this) {
                instance = null;
            }
        }
        memoryCache.evictAll();
        if (diskCache != null) {
            try {
                diskCache.close();
            } catch (IOException e) {
                Log.e(TAG, "close: " + e);
            }
        }
    }

    /**
     * DiskLruCache keys allow only [a-z0-9_-]: the hex MD5 of the cache key.
     */
    private static String diskKey(MzTileBean tile) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(tile.getCacheKey().getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
