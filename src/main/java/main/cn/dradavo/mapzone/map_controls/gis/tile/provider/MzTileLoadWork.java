/*
 * Runnable that loads one tile through its source into the tile cache and reports the outcome to a
 * listener. A null drawable counts as failure and is passed on with the whole work; any other
 * result counts as success and only the tile is passed on.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.provider;

import com.calvira.dradavo.utils.MZLog;

import main.cn.dradavo.mapzone.map_controls.bitmapcache.CacheableBitmapDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.map.CacheCanvas;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileCache;

public class MzTileLoadWork implements Runnable {

    private final MzTileBean tile;
    private final MzTileSource tileSource;
    private final int requestID;
    private final MzTileLoadListener listener;
    private final MzTileCache tileCache;
    private final boolean allowLoadFromNet;

    private final CacheCanvas cacheCanvas;

    public MzTileLoadWork(MzTileBean tile, MzTileSource tileSource, MzTileCache tileCache, int requestID, MzTileLoadListener listener, boolean allowLoadFromNet, CacheCanvas cacheCanvas) {
        this.tile = tile;
        this.tileSource = tileSource;
        this.tileCache = tileCache;
        this.requestID = requestID;
        this.listener = listener;
        this.allowLoadFromNet = allowLoadFromNet;
        this.cacheCanvas = cacheCanvas;
    }

    @Override
    public void run() {
        // hdpi is always false here; allowLoadFromNet was fixed when the work was built, so a
        // later change in network state does not affect it.
        final CacheableBitmapDrawable drawable = this.tileSource.getDrawableFromTile(this.tileCache, this.tile, false, allowLoadFromNet);
        if (drawable == null) {
            this.listener.onTileLoadError(this);
            MZLog.MZStabilityLog("获取瓦片失败" + tile.getCacheKey());

        } else {
            this.listener.onTileLoadFinished(this.tile);
            MZLog.MZStabilityLog("获取瓦片成功" + tile.getCacheKey());
        }

    }

}
