/*
 * Backs a grid of web tile base-map layers, each cell showing the layer's name, a preview image
 * looked up by name in Constances.nameAndmap, and a selected mark that follows the layer's
 * visibility. Tapping a cell flips that layer's visibility through the main map control's tile
 * layer manager, asks the owning popup window to refresh the grid, and saves the map XML once data
 * is loaded. Taps are refused with a dialog while ParameterCalculationLayout reports a map
 * registration in progress.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.ParameterCalculationLayout;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.view.ShortcutLayerManagerPopupWindow;

import com.draderio.mapzone.data.core.DataManager;

import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 快捷图层-底图管理适配器
 *
 */
public class KuaiJieTuCengGridAdapter extends BaseAdapter {
	private Context context;

	private ShortcutLayerManagerPopupWindow container;

	private List<MzWebTileLayer> layers;

	public KuaiJieTuCengGridAdapter(Context context,
                                    List<MzWebTileLayer> layers, ShortcutLayerManagerPopupWindow container) {
		this.context = context;
		this.layers = layers;
		this.container = container;
	}

	/**
	 * Only swaps the list; refreshing the grid is left to the caller.
	 */
	public void setData(List<MzWebTileLayer> layers) {
		this.layers = layers;
	}

	@Override
	public int getCount() {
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
		// No holder is used, so the four child views are looked up on every bind.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.shortcut_basemap_item,
					null);
		}
		TextView tv = (TextView) convertView
				.findViewById(R.id.shortcut_basemap_item_name);
		final ImageView ivSelected = (ImageView) convertView
				.findViewById(R.id.shortcut_basemap_item_selected);
		ImageView ivPreView = (ImageView) convertView
				.findViewById(R.id.shortcut_basemap_item_preview);
		LinearLayout itemContainer = (LinearLayout) convertView
				.findViewById(R.id.shortcut_basemap_item);
		final ILayer layer = layers.get(position);
		final String name = layer.getName();
		tv.setText(name);
		Map<String, Integer> nameAndmap = Constances.nameAndmap;
		// Each non-matching key sets the fallback image until the name's key is found, so the
		// result is the mapped image when the name is a key and the fallback otherwise; an empty
		// map leaves whatever background the reused cell had.
		for(String key:nameAndmap.keySet()){
			if(key.equals(name)){
				int value = nameAndmap.get(key);
				ivPreView.setBackgroundResource(value);
				break;
			}else{
				ivPreView.setBackgroundResource(R.drawable.ic_local_image);
			}
			
		}
		// The mark reflects visibility at bind time; the click handler rereads it from the layer.
		if (!layer.getLayerVisible()) {
			ivSelected.setVisibility(View.GONE);
		} else {
			ivSelected.setVisibility(View.VISIBLE);
		}
		itemContainer.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Static flag, checked on each tap, that blocks base-map switching during
						// registration.
						if(ParameterCalculationLayout.isCalulatutioning){
							AlertDialogs.getInstance()
							.showCustomViewDialog(context,
									"正在进行地图配准，请不要切换底图");
						}else{
						String name = layer.getName();
						MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
						// Visibility is read when the tap happens, so a rebound cell toggles from
						// the layer's current state.
						if (layer.getLayerVisible()) {
							ivSelected.setVisibility(View.GONE);
							mapControl.getTileLayerManager().setLayerVisible(name, false);
							container.refreshKuaiJieTuCengGridAdapter();
							// The map XML is saved only once data has been loaded, in both
							// branches.
							if (DataManager.getInstance().isLoadData()) {
								XmlMapManager.getInstance(context).saveXml(mapControl);
							}
						} else {
							ivSelected.setVisibility(View.VISIBLE);
							MapzoneApplication.getInstance()
									.getMainMapControl().getTileLayerManager()
									.setLayerVisible(name, true);
							container.refreshKuaiJieTuCengGridAdapter();
							if (DataManager.getInstance().isLoadData()) {
								XmlMapManager.getInstance(context).saveXml(mapControl);
							}
						}
					}
				}
		});
		return convertView;
	}

}
