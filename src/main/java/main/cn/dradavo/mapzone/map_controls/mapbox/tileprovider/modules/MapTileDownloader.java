/*
 * Bundles a MapTileCache and two load listeners, all fixed at construction, so that a TileSource's
 * getDrawableFromTile receives them as one argument; it only hands them out through getters and
 * downloads nothing itself.
 */
package main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules;

import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLoadedListener;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesLoadedListener;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.MapTileCache;

/**
 * What a web tile source needs from the downloader that calls it: the cache and the listeners.
 */
public class MapTileDownloader {

    /**
     * Shared with the caller; a tile source can store decoded tiles through it, for example with
     * putTileBitmap, which keeps them in memory only.
     */
    private final MapTileCache mCache;
    private final TilesLoadedListener mTilesLoadedListener;
    private final TileLoadedListener mTileLoadedListener;

    /**
     * Nothing checks the arguments for null.
     */
    public MapTileDownloader(MapTileCache cache, TilesLoadedListener tilesLoadedListener, TileLoadedListener tileLoadedListener) {
        mCache = cache;
        mTilesLoadedListener = tilesLoadedListener;
        mTileLoadedListener = tileLoadedListener;
    }

    public MapTileCache getCache() {
        return mCache;
    }

    public TilesLoadedListener getTilesLoadedListener() {
        return mTilesLoadedListener;
    }

    public TileLoadedListener getTileLoadedListener() {
        return mTileLoadedListener;
    }
}
