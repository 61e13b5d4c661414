/*
 * Builds a tile layer from a local tile directory. The constructor passes the parameter's name and
 * data path to constructTileLayer. That method uses the path as the source key and to create a
 * LocalTileSchema, wraps the schema in a local tile source, and gives that source and a handler
 * bound to the map control to a tile provider. It then resets the tile count through initData.
 * draw paints nothing itself, the layer reports itself as neither selectable nor projectable, and
 * its envelope comes from the schema's extent.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.graphics.Canvas;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.tile.provider.MzLocalTileSource;
import main.cn.dradavo.mapzone.map_controls.gis.tile.provider.MzTileProvider;
import main.cn.dradavo.mapzone.map_controls.gis.tile.provider.MzTileSource;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class MzLocalTileLayer extends MzTileLayer {

	private static final String TAG = "MzLocalTileLayer";

	public MzLocalTileLayer(TileLayerParameter param, MapControl mapControl) {
		constructTileLayer(param.getName(), param.getDataPath(), mapControl);
	}

	/**
	 * Every tile-loop field the base class reads (schema, provider, handler, map control) is
	 * assigned here, so this must run before any draw or request.
	 */
	public void constructTileLayer(String name, String tilePath, MapControl mapControl) {
		this.setName(name);
		this.mapControl = mapControl;

		this.sourceKey = tilePath;
		LocalTileSchema schema = LocalTileSchema.createLocalTileSchema(tilePath, mapControl);
		this.tileSchema = schema;

		MzTileSource tileSource = new MzLocalTileSource(schema, tilePath, tilePath);
		this.notificationHandler = new MzTileNotificationHandler(mapControl);
		this.tileProvider = new MzTileProvider(tileSource, notificationHandler, mapControl);

		this.initData();
	}

	@Override
	public void draw(Canvas c, MapViewTransform transform, ICancel cancel) {
	}

	@Override
	public void setIsSelectable(boolean isSelectable) {
	}

	@Override
	public boolean getProjectable() {
		return false;
	}

	@Override
	public boolean isSelectable() {
		return false;
	}

	@Override
	public Envelope getEnvelope() {
		// A missing schema yields a null envelope rather than an exception.
		if (this.tileSchema == null) {
			return null;
		}
		return new Envelope(this.tileSchema.getCoordinateSystem(), this.tileSchema.getxMin(), this.tileSchema.getxMax(),
				this.tileSchema.getyMin(), this.tileSchema.getyMax());
	}

}
