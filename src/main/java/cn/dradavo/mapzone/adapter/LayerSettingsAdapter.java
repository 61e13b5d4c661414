/*
 * Backs the layer-settings list: each StatusLayerBean row shows the layer name with a geometry
 * icon, four toggle buttons (visible, selectable, editable, label) and a more-menu button. A
 * toggle click flips one bean flag, applies it to the same-named layer of the main map's GeoMap
 * and redraws from cache; the more menu starts a per-layer activity. Drag-and-drop reorders the
 * bean list, moves the matching map data layer so it follows its new list predecessor, then
 * reapplies every bean's flags to the map. Both click listeners share lastClickTime, so a click on
 * either kind of button throttles the other.
 */
package cn.dradavo.mapzone.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.FeatureLayerAdvancedSetting_new;
import cn.dradavo.mapzone.activity.FeatureLayerLabelActivity;
import cn.dradavo.mapzone.activity.FeatureLayerRendererActivity;
import cn.dradavo.mapzone.activity.LayerFieldActivity;
import cn.dradavo.mapzone.activity.LayerSettingActivity;
import cn.dradavo.mapzone.activity.PropertyTableActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.StatusLayerSetting;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.util.ViewUtils;
import cn.dradavo.mapzone.view.MListPopupWindow;
import cn.dradavo.mapzone.wiget.OnItemDragDropListener;
import cn.dradavo.mapzone.wiget.StatusLayerBean;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class LayerSettingsAdapter extends BaseAdapter implements OnItemDragDropListener {

	/**
	 * Minimum gap in milliseconds between two accepted clicks, shared by both listeners.
	 */
	private static final int MIN_CLICK_DELAY_TIME = 130;
	private List<StatusLayerBean> data;
	private Context context;
	private long lastClickTime = 0;

	public LayerSettingsAdapter(Context context, List<StatusLayerBean> data) {

		this.data = data;
		this.context = context;
	}

	public List<StatusLayerBean> getData() {
		return this.data;
	}

	/**
	 * Only swaps the list reference; the caller has to call notifyDataSetChanged for the rows to
	 * show it.
	 */
	public void setData(ArrayList<StatusLayerBean> dataLayers) {
		this.data = dataLayers;

	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public StatusLayerBean getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// New rows are inflated and get a ViewHolder in their tag; recycled rows reuse theirs and
		// are fully rebound by initViewContent.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.title_item_shortcut_layer_setting, parent,
					false);
			viewHolder = init(convertView);
			convertView.setTag(viewHolder);

		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		initViewContent(viewHolder, position);
		return convertView;
	}

	private ViewHolder init(View convertView) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.tvLayersName = (TextView) convertView.findViewById(R.id.layer_shortcut_content);
		viewHolder.ibVisible = (ImageButton) convertView.findViewById(R.id.layer_show_shortcut_layer_setting);
		viewHolder.ibLabelVisible = (ImageButton) convertView.findViewById(R.id.layer_labelling_shortcut_layer_setting);
		viewHolder.ibEditable = (ImageButton) convertView.findViewById(R.id.layer_edit_shortcut_layer_setting);
		viewHolder.ibSelectable = (ImageButton) convertView.findViewById(R.id.layer_select_shortcut_layer_setting);
		viewHolder.list_menu = (ImageButton) convertView.findViewById(R.id.mlist_item_more);
		viewHolder.list_menu.setVisibility(View.VISIBLE);
		return viewHolder;
	}

	private void initViewContent(ViewHolder viewHolder, int position) {
		StatusLayerBean bean = data.get(position);
		viewHolder.tvLayersName.setText(bean.getName());
		// setCompoundDrawables draws using the drawable's own bounds, so the bounds are set to the
		// bitmap's size first; without them the geometry icon would not appear.
		BitmapDrawable bitmapDrawable = (BitmapDrawable) this.context.getResources()
				.getDrawable(ViewUtils.getBackgroundResource(bean.getGeometryType()));
		Bitmap bitmap = bitmapDrawable.getBitmap();
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		bitmapDrawable.setBounds(rect);
		viewHolder.tvLayersName.setCompoundDrawables(bitmapDrawable, null, null, null);
		setBackgroundWithSelectState(viewHolder.ibVisible, bean.isVisible());
		setBackgroundWithSelectState(viewHolder.ibSelectable, bean.isSelect());
		setBackgroundWithSelectState(viewHolder.ibEditable, bean.isEditable());
		setBackgroundWithSelectState(viewHolder.ibLabelVisible, bean.isLabelVisible());

		// Each button is tagged with its current position on every bind, because recycled buttons
		// would otherwise keep the position of the row they showed before.
		viewHolder.ibVisible.setTag(position);
		viewHolder.ibVisible.setOnClickListener(onClickListener);
		viewHolder.ibSelectable.setTag(position);
		viewHolder.ibSelectable.setOnClickListener(onClickListener);
		viewHolder.ibEditable.setTag(position);
		viewHolder.ibEditable.setOnClickListener(onClickListener);
		viewHolder.ibLabelVisible.setTag(position);
		viewHolder.ibLabelVisible.setOnClickListener(onClickListener);

		viewHolder.list_menu.setOnClickListener(moreOnClickListener);
		viewHolder.list_menu.setTag(position);
	}

	/**
	 * One listener serves all four toggles; the view id picks which flag to flip and the tag gives
	 * the row.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			long currentTime = System.currentTimeMillis();
			// Every click becomes the new reference time. One less than 130 ms after the last is
			// dropped.
			if (currentTime - lastClickTime < MIN_CLICK_DELAY_TIME) {
				lastClickTime = currentTime;
				return;
			}
			lastClickTime = currentTime;

			int viewId = v.getId();
			int position = (int) v.getTag();

			StatusLayerBean bean = data.get(position);

			// Locked layers ignore every toggle; an unlocked layer that is currently being edited
			// is left unchanged, but the status view is still refreshed below.
			if (!bean.isLocked()) {

				MapControl mainMap = MapzoneApplication.getInstance().getMainMapControl();
				GeoMap geoMap = mainMap.getGeoMap();
				// The map layer is looked up by the bean's name, so bean names must match layer
				// names in the GeoMap.
				ILayer layer = geoMap.getFeatureLayer(bean.getName());
				// 图层正在编辑时不修改状态
				if (!MainPageStateBiz.getInstance().isEditing(layer.getName(), context)) {
					if (viewId == R.id.layer_show_shortcut_layer_setting) {
						bean.setVisible(!bean.isVisible());
						layer.setLayerVisible(bean.isVisible());
					} else if (viewId == R.id.layer_select_shortcut_layer_setting) {
						bean.setSelect(!bean.isSelect());
						layer.setIsSelectable(bean.isSelect());
					} else if (viewId == R.id.layer_edit_shortcut_layer_setting) {
						bean.setEditable(!bean.isEditable());
						layer.setEditable(bean.isEditable());
					} else if (viewId == R.id.layer_labelling_shortcut_layer_setting) {
						bean.setLabelVisible(!bean.isLabelVisible());
						layer.setLabelVisible(bean.isLabelVisible());
					}
					// Rebinding the rows swaps the button images to the new state; the map is then
					// redrawn from its cache.
					notifyDataSetChanged();
					MapzoneApplication.getInstance().getMainMapControl().getGeoMap().reRedrawUseCache();

				}
				statusLayerSetting.initViewStatus();

			}
		}
	};

	private View.OnClickListener moreOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			long currentTime = System.currentTimeMillis();

			// Unlike the toggle listener, a dropped click here does not update lastClickTime, and
			// a gap of exactly 130 ms is also dropped.
			if (currentTime - lastClickTime > MIN_CLICK_DELAY_TIME) {
				lastClickTime = currentTime;
				int position = (int) v.getTag();
				StatusLayerBean bean = data.get(position);
				showListPopMenu(v, bean);
			}

		}
	};

	/**
	 * Selected state shows the selected image, otherwise the normal one.
	 */
	private void setBackgroundWithSelectState(ImageView tagertView, boolean isSelected) {
		tagertView.setImageResource(isSelected ? R.drawable.btn_shortcut_item_selected : R.drawable.btn_shortcut_item_normal);
	}

	private static class ViewHolder {
		public TextView tvLayersName;
		public ImageButton ibVisible, ibEditable, ibSelectable, ibLabelVisible;
		public ImageButton list_menu;

	}

	/**
	 * Shows a popup of four entries whose images and titles are paired by index.
	 */
	private void showListPopMenu(View view, final StatusLayerBean bean) {

		ArrayList<Integer> images = new ArrayList<Integer>();

		images.add(R.drawable.ic_field_pressed);
		images.add(R.drawable.ic_label_pressed);
		images.add(R.drawable.ic_class_symbol_pressed);
		images.add(R.drawable.ic_layer_property_pressed);

		final ArrayList<String> titles = new ArrayList<String>();
		titles.add("字段");
		titles.add("标注");
		titles.add("分类符号");
		titles.add("图层属性");

		MListPopupWindow menu = new MListPopupWindow(this.context, view, images, titles, true,
				new AdapterView.OnItemClickListener() {

					// 更多菜单点击事件
					@Override
					public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg3) {
						// Dispatch is by title text rather than by index, so a title in the list
						// must match a case label exactly to do anything; an unmatched title shows
						// a "no action" toast.
						switch (titles.get(position)) {
							case "属性表":
								if (bean != null) {
									String name = bean.getTableName();
									if (!TextUtils.isEmpty(name)) {
										Intent i = new Intent(LayerSettingsAdapter.this.context, PropertyTableActivity.class);
										i.putExtra("tableName", name);
										i.putExtra("filter", "");
										i.putExtra("back_activity", 1);
										LayerSettingsAdapter.this.context.startActivity(i);
									}
								}
								break;

							case "图层属性":
								Intent ysIntent = new Intent(LayerSettingsAdapter.this.context, LayerSettingActivity.class);
								ysIntent.putExtra("FeatureLayerName", bean.getName());
								LayerSettingsAdapter.this.context.startActivity(ysIntent);
								break;
							case "高级设置":
								Intent mIntent = new Intent(LayerSettingsAdapter.this.context, FeatureLayerAdvancedSetting_new.class);
								mIntent.putExtra("FeatureLayerName", bean.getName());
								mIntent.putExtra("TableName", bean.getTableName());
								LayerSettingsAdapter.this.context.startActivity(mIntent);
								break;
							case "字段":
								Intent intent = new Intent(LayerSettingsAdapter.this.context, LayerFieldActivity.class);
								GeoMap map = MapzoneApplication.getInstance().getMainMapControl().getGeoMap();
								FeatureLayer layer = map.getFeatureLayer(bean.getName());
								String tableName = layer.getFeatureClass().getName();
								intent.putExtra("TableName", tableName);
								intent.putExtra("FeatureLayerName", bean.getName());
								LayerSettingsAdapter.this.context.startActivity(intent);
								break;
							case "标注":
								Intent labelIntent = new Intent(LayerSettingsAdapter.this.context, FeatureLayerLabelActivity.class);
								labelIntent.putExtra("FeatureLayerName", bean.getName());
								LayerSettingsAdapter.this.context.startActivity(labelIntent);
								break;
							case "分类符号":
								Intent rendererIntent = new Intent(LayerSettingsAdapter.this.context, FeatureLayerRendererActivity.class);
								GeoMap geoMap = MapzoneApplication.getInstance().getMainMapControl().getGeoMap();
								FeatureLayer layer1 = geoMap.getFeatureLayer(bean.getName());

								// The renderer screen is opened only after the layer holds a
								// UniqueValueFeatureRender; any other renderer is replaced by a
								// new one built with an empty string.
								if (!(layer1.getFeatureRenderer() instanceof UniqueValueFeatureRender)) {
									UniqueValueFeatureRender render = new UniqueValueFeatureRender("");
									layer1.setFeatureRenderer(render);
								}

								rendererIntent.putExtra("FeatureLayerName", bean.getName());
								LayerSettingsAdapter.this.context.startActivity(rendererIntent);
								break;

							default:
								Toast.makeText(LayerSettingsAdapter.this.context, "无操作", Toast.LENGTH_LONG).show();
								break;
						}
					}
				});
	}

	// OnItemDragDropListener 拖动listview回调接口==================start============================

	@Override
	public void onItemDrag(ListView parent, View view, int position, long id) {

	}

	/**
	 * Moves the dragged bean from startPosition to endPosition, e.g. in [A,B,C] dragging C from 2
	 * to 0 gives [C,A,B].
	 */
	@Override
	public void onItemDrop(ListView parent, View view, int startPosition, int endPosition, long id) {
		// 将列表中的数据进行交换
		StatusLayerBean clickItem = data.remove(startPosition);
		data.add(endPosition, clickItem);

		// 获取地图的数据图层
		List<ILayer> layers = MapzoneApplication.getInstance().getGeoMap().getDataLayers();
		// Finds the dragged layer among the map's data layers by name and takes it out before
		// placing it again.
		for (int i = 0; i < layers.size(); i++) {
			String lastLayerName = "";
			boolean isAdd = false;
			if (layers.get(i).getName().equals(clickItem.getName())) {
				ILayer layer = layers.remove(i);

				// Locates the bean's new index j; lastLayerName becomes the name of the bean just
				// above it in the list.
				for (int j = 0; j < data.size(); j++) {
					if (data.get(j).getName().equals(clickItem.getName())) {

						// At list index 0 the layer goes to the front of the map layers: in the
						// example C is removed from [A,B,C] and reinserted to give [C,A,B].
						if(j==0){
							layers.add(0, layer);
							isAdd = true;
							break;
						}
						lastLayerName = data.get(j-1).getName();
					}
				}

				// After a front insertion the outer scan stops at once.
				if(isAdd) {
					break;
				}

				// Otherwise the layer is inserted right after its list predecessor: dragging A
				// from 0 to 2 gives beans [B,C,A], A is removed from [A,B,C], predecessor C is
				// found at 1 and A goes to 2.
				for (int m = 0; m < layers.size(); m++) {
					if (layers.get(m).getName().equals(lastLayerName)) {
						layers.add(m + 1, layer);
						break;
					}
				}
			}

		}

		// The reorder is followed by reapplying all bean flags and one redraw.
		handleLayerStatusConfirm();
	}

	/**
	 * Returns the view id required by OnItemDragDropListener, here the row layout's id.
	 */
	@Override
	public int getDragHandler() {
	    return R.id.title_item_shortcut_layer_setting;
	}

	// OnItemDragDropListener 拖动listview回调接口==================end============================

	public void handleLayerStatusConfirm() {

		// Copies every bean's visible, label, selectable and editable flags onto the same-named
		// feature layer, then redraws the map once from cache.
		MapControl mainMapControl = MapzoneApplication.getInstance().getMainMapControl();
		GeoMap gMap = mainMapControl.getGeoMap();
		FeatureLayer featureLayer;
		int size = data.size();
		for (int i = 0; i < size; i++) {
			StatusLayerBean layerBean = data.get(i);
			featureLayer = gMap.getFeatureLayer(layerBean.getName());
			featureLayer.setLayerVisible(layerBean.isVisible());
			featureLayer.setLabelVisible(layerBean.isLabelVisible());
			featureLayer.setIsSelectable(layerBean.isSelect());
			featureLayer.setEditable(layerBean.isEditable());
		}
		mainMapControl.getGeoMap().reRedrawUseCache();
	}

	/**
	 * Supplies the status view that the toggle listener refreshes after each click on an unlocked
	 * layer.
	 */
	public void setStatusLayerSetting(StatusLayerSetting statusLayerSetting) {
	    this.statusLayerSetting = statusLayerSetting;
	}
	private StatusLayerSetting statusLayerSetting;
}
