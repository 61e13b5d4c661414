/*
 * Tile source that reads bitmaps from a LocalTileSchema by tile position and puts them in the
 * shared memory cache.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.provider;

import android.graphics.Bitmap;
import android.util.Log;

import main.cn.dradavo.mapzone.map_controls.bitmapcache.CacheableBitmapDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.tile.LocalTileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileCache;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;

public class MzLocalTileSource extends MzTileSource {
	/**
	 * Typed as TileSchema, but the constructor takes only LocalTileSchema, so the cast in
	 * getDrawableFromTile holds.
	 */
	TileSchema tileSchem;

	public MzLocalTileSource(LocalTileSchema tileSchem, String url, String sourceKey) {
		super(url, sourceKey);
		this.tileSchem = tileSchem;
	}

	public TileSchema getTileSchem() {
		return tileSchem;
	}

	@Override
	public CacheableBitmapDrawable getDrawableFromTile(final MzTileCache tileCache, final MzTileBean tile,
													   boolean hdpi, boolean allowLoadTileFromNet) {
		Log.i("MzLocalTileSource", String.format( "绘制【本地】瓦片level = %d, x = %d, y = %d", tile.level, tile.x, tile.y));
		// hdpi and allowLoadTileFromNet are not used; the bitmap is looked up by x, y and level
		// alone.
		final Bitmap resultBitmap = ((LocalTileSchema) tileSchem).getBitmapByIndex(tile.getX(), tile.getY(), tile.getLevel());
		return tileCache.putTileInMemoryCache(tile, resultBitmap);
	}

	@Override
	public void detach() {

	}

	@Override
	public MzTileSource setName(String layerSourceKey) {
		return null;
	}
}
