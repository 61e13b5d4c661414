package main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.tilesource;

import main.cn.dradavo.mapzone.map_controls.bitmapcache.CacheableBitmapDrawable;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.MapTile;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules.MapTileDownloader;

/**
 * A source of map tiles, named by an id and reached through a URL template.
 */
public abstract class TileSource {

    protected final String mId;
    protected String mUrl;

    public TileSource(String pId, String url) {
        mId = pId;
        mUrl = url;
    }

    public TileSource setURL(String aUrl) {
        mUrl = aUrl;
        return this;
    }

    public abstract CacheableBitmapDrawable getDrawableFromTile(MapTileDownloader downloader, MapTile aTile, boolean hdpi);
}
