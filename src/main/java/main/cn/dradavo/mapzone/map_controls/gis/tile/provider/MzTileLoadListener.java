/*
 * Callback through which MzTileLoadWork reports whether one tile load succeeded or failed.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.provider;

import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;

public interface MzTileLoadListener {
    public abstract void onTileLoadFinished(final MzTileBean tile);
    public abstract void onTileLoadError(final MzTileLoadWork work);
}
