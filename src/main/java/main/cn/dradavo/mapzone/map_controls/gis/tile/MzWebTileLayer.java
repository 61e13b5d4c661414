/*
 * Builds a tile layer whose tiles come from a web URL pattern, wiring a web tile source, a
 * notification handler and a tile provider from one TileLayerParameter. The constructor keeps the
 * parameter and passes its name, source key, data path and schema to constructTileLayer. That
 * method fills the inherited fields in a fixed order and ends with initData. The tile settings
 * callback takes its offline root path from MapzoneConfig's offline map path.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.graphics.Canvas;

import com.calvira.dradavo.utils.MapzoneConfig;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.tile.provider.MzTileProvider;
import main.cn.dradavo.mapzone.map_controls.gis.tile.provider.MzTileSource;
import main.cn.dradavo.mapzone.map_controls.gis.tile.provider.MzWebTileSource;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**背景地图、复合地图、在线图层
 * @ClassName: MzWebTileLayer
 */
public class MzWebTileLayer extends MzTileLayer {

	private MzTileSource tileSource;
	private static final String TAG = "MzWebTileLayer";
 
	private MzTileSettingCallback tileSettingCallback;
	/**
	 * Kept as given, so getTileLayerParameter returns the same object the layer was built from.
	 */
	private TileLayerParameter tileLayerParameter;

	public TileLayerParameter getTileLayerParameter() {
		return tileLayerParameter;
	}

	private void constructTileLayer(String name, String layerSourceKey, String urlPattern,
                                    TileSchema tileSchema, MapControl mapControl) {

		this.mapControl = mapControl;
		this.setName(name);
		this.setSourceKey(layerSourceKey);

		// 瓦片的保存机制
		this.tileSettingCallback = new MzTileSettingCallback() {

			@Override
			public String getTileOfflineRootPath() {
				return MapzoneConfig.getInstance().getOfflineMapPath();
			}

			@Override
			public int getTileLoadNetSetting() {
				return 0;
			}

			@Override
			public int getTileDownLoadNetSetting() {
				return 0;
			}

		};

		// The parameter's data path is the URL pattern here, and the source key is used both as
		// the source key and as the source's name.
		tileSource = new MzWebTileSource(mapControl, layerSourceKey, urlPattern,
				tileSettingCallback, false);
		tileSource.setName(layerSourceKey);
		this.tileSchema = tileSchema;
		notificationHandler = new MzTileNotificationHandler(mapControl);
		tileProvider = new MzTileProvider(tileSource, notificationHandler, mapControl);
		// initData is called only after the source, schema, notification handler and provider are
		// all assigned.
		initData();

	}

	public MzWebTileLayer(TileLayerParameter tileLayerParameter, MapControl mapControl) {
		this.tileLayerParameter = tileLayerParameter;
		this.constructTileLayer(tileLayerParameter.getName(), tileLayerParameter.getSourceKey(),
				tileLayerParameter.getDataPath(), tileLayerParameter.getTileSchema(), mapControl);
	}

	@Override
	public void draw(Canvas c, MapViewTransform mapViewTransform, ICancel renderCancel) {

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
	public void setIsSelectable(boolean value) {

	}

	@Override
	public Envelope getEnvelope() {
		return null;
	}

	public MzTileSource getTileSource() {
		return tileSource;
	}
}
