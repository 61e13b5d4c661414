/*
 * Two boolean-returning callbacks for the start and the end of tile loading.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

public interface TilesLoadedListener {

	boolean onTilesLoadStarted();

	boolean onTilesLoaded();
}
