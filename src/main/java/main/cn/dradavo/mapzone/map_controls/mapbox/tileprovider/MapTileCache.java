/*
 * Keeps decoded tiles in an LruCache keyed by MapTile.getCacheKey; putTileBitmap stores tiles in
 * memory only, and MzTileCache opens its DiskLruCache in the folder that getDiskCachePath names.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.LruCache;

import java.io.File;

import main.cn.dradavo.mapzone.map_controls.bitmapcache.CacheableBitmapDrawable;

/**
 * Memory cache of web tiles; getDiskCachePath names the folder where the map keeps downloaded
 * tiles.
 */
public class MapTileCache {

    private static final String DISK_CACHE_FOLDER = "mapzone_tile_cache";

    private final Resources mResources;
    private final LruCache<String, CacheableBitmapDrawable> mMemoryCache;

    public MapTileCache(Context context, int maxTiles) {
        mResources = context.getResources();
        // LruCache's default sizeOf counts each entry as 1, so maxTiles is a number of tiles, not
        // bytes.
        mMemoryCache = new LruCache<>(maxTiles);
    }

    public static File getDiskCachePath(Context context) {
        // Under the app's cache directory, which Android may clear when storage runs low.
        return new File(context.getCacheDir(), DISK_CACHE_FOLDER);
    }

    public CacheableBitmapDrawable createCacheableBitmapDrawable(Bitmap bitmap, MapTile aTile) {
        // A null bitmap yields null, and putTileInMemoryCache then stores nothing.
        return bitmap == null ? null : new CacheableBitmapDrawable(mResources, bitmap, 0);
    }

    public CacheableBitmapDrawable putTileInMemoryCache(MapTile aTile, Bitmap bitmap) {
        CacheableBitmapDrawable drawable = createCacheableBitmapDrawable(bitmap, aTile);
        // LruCache.put rejects a null value, so a failed decode is skipped here.
        if (drawable != null) {
            mMemoryCache.put(aTile.getCacheKey(), drawable);
        }
        return drawable;
    }

    public CacheableBitmapDrawable putTileBitmap(MapTile aTile, Bitmap bitmap) {
        // Memory only; unlike MzTileCache.putTileBitmap, it writes nothing to disk.
        return putTileInMemoryCache(aTile, bitmap);
    }
}
