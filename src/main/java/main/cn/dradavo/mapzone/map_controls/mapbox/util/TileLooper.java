package main.cn.dradavo.mapzone.map_controls.mapbox.util;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.bitmapcache.CacheableBitmapDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.MapTile;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * Walks the given tile index range and passes each tile to handleTile; subclasses decide how to
 * draw it.
 */
public abstract class TileLooper {

    // We need to keep a list of currently used CacheableBitmapDrawables to set
    // them as not being used anymore. This allows to free the Bitmaps
    protected List<CacheableBitmapDrawable> mBeingUsedDrawables = new ArrayList<>();

    public abstract void handleTile(boolean inAnimation, Canvas pCanvas, String pCacheKey, MapViewTransform transfrom, int aTileSizePx, MapTile aTile,
                                    Rect clipRect);

    /**
     * Bounds are inclusive and tiles are visited row by row; returns the tile count, e.g. x 2..4
     * and y 0..1 give 3 × 2 = 6.
     */
    public final int loop(boolean inAnimation, Canvas canvas, String pCacheKey,
                          MapViewTransform transfrom, int zoomLevel, TilesIndexBound TilesIndexBound,
                          int tileSizePx, Rect viewPort, Rect canvasClipRect) {
        for (int tileY = TilesIndexBound.minTileY; tileY <= TilesIndexBound.maxTileY; tileY++) {
            for (int tileX = TilesIndexBound.minTileX; tileX <= TilesIndexBound.maxTileX; tileX++) {
                MapTile tile = new MapTile(pCacheKey, zoomLevel, tileX, tileY);
                handleTile(inAnimation,
                        canvas,
                        pCacheKey,
                        transfrom,
                        tileSizePx,
                        tile,
                        canvasClipRect);
            }
        }

        // Set that those drawable are not used anymore
        for (CacheableBitmapDrawable drawable : mBeingUsedDrawables) {
            drawable.setBeingUsed(false);
        }
        // The list is emptied after every pass, so it only ever holds drawables from the current
        // one.
        mBeingUsedDrawables.clear();

        return (TilesIndexBound.maxTileY - TilesIndexBound.minTileY + 1) * (TilesIndexBound.maxTileX - TilesIndexBound.minTileX + 1);
    }

    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a Looper thread; the
     * release then runs on that thread about 1 ms later.
     */
    public void finalizeLoop() {
        // Mark all drawables as not used anymore.
        // Actually, at this point, the onDraw() might not be called yet, so,
        // wait
        // before marking all as not used anymore. This avoids having not
        // displayed bitmaps while zooming.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                for (CacheableBitmapDrawable drawable : mBeingUsedDrawables) {
                    drawable.setBeingUsed(false);
                }
                mBeingUsedDrawables.clear();
            }
        }, 1);
    }

}
