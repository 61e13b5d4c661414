/*
 * Fills a grid of shortcut base-map cells, one per web tile layer, showing the layer name, a
 * preview drawable and a check mark while the layer is visible. Tapping a cell flips that layer's
 * visibility through the main map control's tile layer manager. It then asks the owning popup
 * window to refresh the grid, and saves the map XML when data has been loaded. Switching is
 * refused while the parameter calculation screen's flag is set.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.activity.ParameterCalculationLayout;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.view.GSMMShortcutLayerManagerPopupWindow;

import com.draderio.mapzone.data.core.DataManager;

import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 快捷底图图层展示列表adapter
 */
public class GSMMKuaiJieTuCengGridAdapter extends BaseAdapter {
	/**
	 * Used to inflate cells, to show the warning dialog and to get the XmlMapManager instance.
	 */
	private Context context;
	// 图层列表
	private List<MzWebTileLayer> layers;
	// 图层列表的容器
	private GSMMShortcutLayerManagerPopupWindow container;

	public GSMMKuaiJieTuCengGridAdapter(Context context,
			List<MzWebTileLayer> layers,
			GSMMShortcutLayerManagerPopupWindow container) {
		super();
		this.context = context;
		this.layers = layers;
		this.container = container;
	}

	/**
	 * Only swaps the list reference; this method does not notify the grid itself.
	 */
	public void setData(List<MzWebTileLayer> layers) {
		this.layers = layers;

	}

	@Override
	public int getCount() {
		// The list must be non-null; an empty list gives an empty grid.
		return layers.size();
	}

	@Override
	public Object getItem(int position) {
		return layers.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// Cells are inflated once and then reused; every child view is looked up again on each
		// call because no holder is kept in the tag.
		if (convertView == null) {

			convertView = View.inflate(context,
					R.layout.shortcut_basemap_item, null);

		}

		// 图层名称
		// convertView的布局中的 列表中的Name
		TextView tv = (TextView) convertView
				.findViewById(R.id.shortcut_basemap_item_name);
		final ImageView ivSelected = (ImageView) convertView
				.findViewById(R.id.shortcut_basemap_item_selected);

		ImageView ivPreView = (ImageView) convertView
				.findViewById(R.id.shortcut_basemap_item_preview);
		LinearLayout itemContainer = (LinearLayout) convertView
				.findViewById(R.id.shortcut_basemap_item);

		final ILayer layer = layers.get(position);
		String name = layer.getName();
		tv.setText(name);
		Map<String, Integer> nameAndmap = Constances.nameAndmap;
		// Picks the preview: when the layer name matches a key, that key's drawable is set and the
		// loop stops. Each non-matching key before it sets the local-image drawable, so an unknown
		// name ends on that fallback. With an empty map no background is set here at all.
		for (String key : nameAndmap.keySet()) {

			if (key.equals(name)) {
				int value = nameAndmap.get(key);
				ivPreView.setBackgroundResource(value);
				break;
			} else {
				ivPreView.setBackgroundResource(R.drawable.ic_local_image);
			}

		}

		// The check mark mirrors the layer's visibility at bind time.
		boolean visible = layer.getLayerVisible();
		if (!visible) {
			ivSelected.setVisibility(View.GONE);

		} else {
			ivSelected.setVisibility(View.VISIBLE);

		}

		itemContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Base-map switching is blocked while the calibration flag is set; the dialog says
				// map calibration is in progress and the base map should not be switched.
				if (ParameterCalculationLayout.isCalulatutioning) {
					AlertDialogs.getInstance().showCustomViewDialog(context,
							"正在进行地图配准，请不要切换底图");
					return;
				}
				String name = layer.getName();
				MapControl mapControl = MapzoneApplication.getInstance()
						.getMainMapControl();
				// Visibility is read again at click time instead of using the value from bind
				// time, so the toggle follows the layer's current state.
				boolean visible = layer.getLayerVisible();
				// 影像图 隐藏 则显示
				if (!visible) {

					ivSelected.setVisibility(View.VISIBLE);

					MapControl mapControlS = MapzoneApplication.getInstance()
							.getMainMapControl();
					// Layers are switched by name, so the manager acts on whichever tile layer
					// carries this cell's name.
					mapControlS.getTileLayerManager().setLayerVisible(name,
							true);

					container.refreshKuaiJieTuCengGridAdapter();

					// The map configuration is written through XmlMapManager only once data has
					// been loaded; otherwise the change stays in memory only.
					if (DataManager.getInstance().isLoadData()) {
						XmlMapManager.getInstance(context).saveXml(mapControl);
					}

				}
				// 影像图 显示 则隐藏
				else {
					ivSelected.setVisibility(View.GONE);
					mapControl.getTileLayerManager().setLayerVisible(name,
							false);

					container.refreshKuaiJieTuCengGridAdapter();
					if (DataManager.getInstance().isLoadData()) {
						XmlMapManager.getInstance(context).saveXml(mapControl);
					}

				}

			}
		});

		return convertView;
	}
}
