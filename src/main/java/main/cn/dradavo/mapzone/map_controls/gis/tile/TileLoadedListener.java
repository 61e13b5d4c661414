/*
 * Callback that receives a loaded tile's cacheable drawable and returns a drawable to the caller.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import main.cn.dradavo.mapzone.map_controls.bitmapcache.CacheableBitmapDrawable;

/**瓦片加载完成监听
 * @ClassName: TileLoadedListener 
 *
 */
public interface TileLoadedListener {

	CacheableBitmapDrawable onTileLoaded(CacheableBitmapDrawable drawable);
}
