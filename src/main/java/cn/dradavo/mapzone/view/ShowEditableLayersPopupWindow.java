/*
 * Shows a drop-down list of the names and geometry icons of feature layers that are both editable
 * and visible, using the fields it inherits from MListPopupWindow (data, imag, density, width,
 * height, lv_group). Each constructor first filters the layers with getEditableLayers, because the
 * popup height depends on data.size(), and then sizes the popup and builds its content. The second
 * constructor also takes a current layer name, so that layer's row is shown checked. showReslut
 * shows the popup only when at least one layer qualifies, and getSelectName maps a clicked
 * position back to a layer name.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.PopAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.ViewUtils;

import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/** 
* 可编辑图层列表pop,扩展MListPopupWindow
*/
public class ShowEditableLayersPopupWindow extends MListPopupWindow {
	
    /**
     * -1 means no row is checked; it stays -1 when no current name is given or no layer matches.
     */
    private int currentLayerPosition = -1;
	private String currentLayerName;
	
	/**
	 * Size units are multiplied by density; itemMaxCount caps the visible rows at five, and the
	 * list scrolls beyond that.
	 */
	private int widthUintWithPx = 170;
	private int heightUintWithPx = 45;
	private int itemMaxCount = 5; 

	/**
	 * 没有现有图层
	 * @param context
	 * @param parent
	 * @param originalLayers
	 * @param itemListen
	 */
	public ShowEditableLayersPopupWindow(Context context, View parent, List<FeatureLayer> originalLayers, AdapterView.OnItemClickListener itemListen) {
		
		super(context, parent, itemListen);
		
		getEditableLayers(originalLayers);
		width = (int) (widthUintWithPx * density);
		maxheight = (int) (itemMaxCount * heightUintWithPx * density);
		// Example at density 2: 3 layers give min(3*45*2 = 270, 5*45*2 = 450) = 270 px, while 8
		// layers are capped at 450 px.
		height = (int) Math.min(data.size() * heightUintWithPx * density, maxheight);
		setWidth(width);
		setHeight(height);
		setContentView(createContentView());
	}
	
	/**
	 * 自动选中现有图层
	 * @param context
	 * @param currentLayerName
	 * @param parent
	 * @param originalLayers
	 * @param itemListen
	 */
	public ShowEditableLayersPopupWindow(Context context, String currentLayerName, View parent, List<FeatureLayer> originalLayers, AdapterView.OnItemClickListener itemListen) {
		
		super(context, parent, itemListen);
		
		// The width unit comes from a dimension here and is then still multiplied by density
		// below.
		widthUintWithPx = context.getResources().getDimensionPixelOffset(R.dimen.sketch_create_menu_width_px);
		// Must be set before getEditableLayers, which is the only place currentLayerPosition is
		// computed.
		this.currentLayerName = currentLayerName;
		
		getEditableLayers(originalLayers);
		width = (int) (widthUintWithPx * density);
		maxheight = (int) (itemMaxCount * heightUintWithPx * density);
		height = (int) Math.min(data.size() * heightUintWithPx * density, maxheight);
		setWidth(width);
		setHeight(height);
		setContentView(createContentView());
	}
	
	public void setCurrentLayerName(String layerName) {
		// Only stores the name. The checked row was fixed during construction, so calling this
		// afterwards does not move it.
		this.currentLayerName = layerName;
	}
	
	// 收集所有可见的可编辑图层
	private void getEditableLayers(List<FeatureLayer> originalLayers) {
		MZLog.MZStabilityLog("");
		// When originalLayers is null, data and imag are not reassigned here.
		if (originalLayers != null) {
			imag = new ArrayList<Integer>();
			data = new ArrayList<String>();
			// index counts only accepted layers, so it matches positions in data and imag. A name
			// match counts only when the layer is visible at the current map transform; if names
			// repeat, the last match wins.
			int index = 0;
			MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
			MapViewTransform mapViewTransform = mapControl.getMapTransform();
			for (ILayer layer : originalLayers) {
				if (layer != null &&
						layer instanceof FeatureLayer
						&& layer.isEditable()
						&& layer.getLayerVisible()) {
					FeatureLayer fl = ((FeatureLayer) layer);
					imag.add(Integer.valueOf(ViewUtils.getBackgroundResource(fl.getGeometryType())));
					boolean isWithinVisible = layer.getLayerVisibleByMVTForm(mapViewTransform);
					if (isWithinVisible && currentLayerName != null && currentLayerName.equals(fl.getName())) {
						currentLayerPosition = index;
					}
					data.add(fl.getName());
					index++;
				}
			}
		}
	}

	@Override
	public void show() {
		ViewUtils.setWindowAlpha(0.6f,(Activity)context);
		// The x offset lines up the popup's right edge with the anchor's right edge; the y offset
		// of minus height moves the popup up so its bottom sits at the anchor's bottom.
		showAsDropDown(parent, parent.getWidth() - width, -height);
	}

	public int showReslut() {
		// A null list counts as zero layers, and the popup is not shown then.
		int tempCount = data==null?0:data.size();
		if (tempCount > 0) {
			show();
		}
		return tempCount;
	}

	@Override
	protected View createContentView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View contentView = inflater.inflate(R.layout.popup_lvadapter_layout, null);
		lv_group = (ListView) contentView.findViewById(R.id.lv_listadapter_popup);
		ShowLayersListAdapter popAdapter = new ShowLayersListAdapter(context, imag, data);
		lv_group.setAdapter(popAdapter);
		lv_group.setOnItemClickListener(this);
		// Undoes the 0.6 alpha that show applies to the activity window.
		setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				ViewUtils.setWindowAlpha(1f,(Activity)context);
			}
		});
		return contentView;
	}
	
	/**
	 * 获取选中项图层名
	 */
	public String getSelectName(int selectPosition) {
		// Positions follow the same order as the list rows, so the clicked row's position gives
		// its layer name.
		return data.get(selectPosition);
	}
	
	/**
	 * 图层列表适配器,扩展PopAdapter
	 */
	private class ShowLayersListAdapter extends PopAdapter {

		private int paddingLeft;
		private LayoutInflater inflater;

		public ShowLayersListAdapter(Context context, ArrayList<Integer> image, ArrayList<String> data) {
			super(context, image, data);
			setBottom(true);
			this.inflater = LayoutInflater.from(context);
			this.paddingLeft = context.getResources().getDimensionPixelOffset(R.dimen.sketch_create_menu_padding);
		}

		@Override
		public View getView(final int postion, View convertView, ViewGroup viewGroup) {
			ViewHolder holder = null;
			// The checkbox is made visible only when a row is first inflated; its checked state is
			// reset on every bind because row views are recycled.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_show_layer_adapter, viewGroup, false);
				holder = new ViewHolder();
				holder.ivArrow = (CheckBox) convertView.findViewById(R.id.pop_item_selectedidentify);
				holder.pop_iv = (ImageView) convertView.findViewById(R.id.pop_iv);
				holder.pop_text = (TextView) convertView.findViewById(R.id.pop_text);
				convertView.setTag(holder);
				holder.ivArrow.setVisibility(View.VISIBLE);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.pop_iv.setImageResource(image.get(postion).intValue());
			holder.pop_text.setText(ShowEditableLayersPopupWindow.this.data.get(postion));
			holder.ivArrow.setChecked(postion == currentLayerPosition);
			return convertView;
		}

		class ViewHolder {
			private CheckBox ivArrow;
			private ImageView pop_iv;
			private TextView pop_text;
		}
	}

}
