/*
 * Base for tile sources: it keeps the url and source key given at construction and leaves loading,
 * naming and stopping to subclasses.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.provider;

import android.util.Log;

import main.cn.dradavo.mapzone.map_controls.bitmapcache.CacheableBitmapDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileCache;

public abstract class MzTileSource {

	String url;
	String sourceKey;

	public MzTileSource(String url, String sourceKey) {
		this.url = url;
		this.sourceKey = sourceKey;
		// Logs both values at verbose level under an empty tag.
		Log.v("", "sourceKey = " + sourceKey+ "    url = " + url);
	}

	public String getUrl() {
		return this.url;
	}

	public String getSourceKey() {
		return this.sourceKey;
	}

	//抽象方法，子类需要自己实现该方法
	public abstract MzTileSource setName(String sourceKey);

	/**
	 * 主要的瓦片下载请求
	 */
	public abstract CacheableBitmapDrawable getDrawableFromTile(final MzTileCache tileCache, final MzTileBean tile, boolean hdpi, boolean allowLoadFromNet);

	/**
	 * 停止执行下载操作
	 */
	public abstract void detach();
}
