/*
 * Keeps a row of four shortcut buttons (show, select, edit, label) in step with a list of
 * StatusLayerBean entries and the matching feature layers of the main map. A click toggles one
 * flag for every bean at once. setAllStatus writes that flag to each bean and its FeatureLayer,
 * then redraws the icons, asks the map to refresh and notifies the adapter. A button shows its
 * highlighted icon when at least one bean has the flag set, and APPConfiguration switches can hide
 * whole buttons. The bean list is held by reference and can be swapped with setData.
 */
package cn.dradavo.mapzone.bean;

import android.content.Context;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.wiget.StatusLayerBean;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class StatusLayerSetting {

	/**
	 * Type codes passed to setAllStatus to pick which bean and layer flag is written.
	 */
	public static final int REFRESH_TYPE_VISIBLE = 1;

	public static final int REFRESH_TYPE_SELECT = 2;
	
	public static final int REFRESH_TYPE_EDITABLE=3;

	public static final int REFRESH_TYPE_LABEL=4;
	
	/**
	 * When false, the edit button is hidden and gets no click listener. Each constructor must
	 * assign this before initShortcutLayerTitle reads it.
	 */
	private boolean isHasEditSet=true;
	


	private ImageView imLayerSelectSet;

	private ImageView imLayerShowSet;

	private ImageView imLayerEditSet;
	
	private ImageView imLayerLablelingSet;
	
	
	
	
	/**
	 * Held by reference; setAllStatus writes flags straight into these beans.
	 */
	private ArrayList<StatusLayerBean> beans;

	/**
	 * Notified after every toggle, so it must be non-null before any button is clicked.
	 */
	private BaseAdapter shortcutLayerAdapter;
	
	private Context mContext;
	
	public StatusLayerSetting(View topLayersetItem,
			ArrayList<StatusLayerBean> hs, BaseAdapter shortcutLayerAdapter) {
		beans = hs;
		this.shortcutLayerAdapter = shortcutLayerAdapter;
		initShortcutLayerTitle(topLayersetItem);
		mContext = topLayersetItem.getContext();
	}
	
	public StatusLayerSetting(View topLayersetItem,
			ArrayList<StatusLayerBean> hs, BaseAdapter shortcutLayerAdapter,boolean isHasEditSet) {
		this.isHasEditSet = isHasEditSet;
		beans = hs;
		this.shortcutLayerAdapter = shortcutLayerAdapter;
		initShortcutLayerTitle(topLayersetItem);
		mContext = topLayersetItem.getContext();
	}
	
	public void setShortcutLayerAdapter(BaseAdapter shortcutLayerAdapter) {
		this.shortcutLayerAdapter = shortcutLayerAdapter;
	}

	/**
	 * Starts with an empty list and no adapter. setData and setShortcutLayerAdapter must be called
	 * before a click reaches setAllStatus.
	 */
	public StatusLayerSetting(View topLayersetItem, boolean isHasEditSet) {
		this.isHasEditSet=isHasEditSet;
		beans = new ArrayList<>();
		initShortcutLayerTitle(topLayersetItem);
		mContext = topLayersetItem.getContext();
	}


	private void initShortcutLayerTitle(View layerTitlebarShortcutLayersetItem) {

		// Each button toggles from the combined state. For example, if one of three beans is
		// visible, isVisible() is true and a click hides all three; if none is visible, a click
		// shows all three.
		View.OnClickListener layersSetListen = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				int viewId = v.getId();
				if (viewId == R.id.layer_show_shortcut_layer_setting) {

					setVisible(!isVisible());
				} else if (viewId == R.id.layer_select_shortcut_layer_setting) {
					setSelect(!isSelect());
				} else if (viewId == R.id.layer_edit_shortcut_layer_setting) {
					setEditable(!isEditable());
				} 
				else if (viewId == R.id.layer_labelling_shortcut_layer_setting) {
					setLabelling(!isLabelVisible());
				}
			}
		};

		imLayerSelectSet = (ImageView) layerTitlebarShortcutLayersetItem
				.findViewById(R.id.layer_select_shortcut_layer_setting);
		imLayerSelectSet.setOnClickListener(layersSetListen);

		imLayerShowSet = (ImageView) layerTitlebarShortcutLayersetItem
				.findViewById(R.id.layer_show_shortcut_layer_setting);
		imLayerShowSet.setOnClickListener(layersSetListen);

		imLayerEditSet = (ImageView) layerTitlebarShortcutLayersetItem
				.findViewById(R.id.layer_edit_shortcut_layer_setting);
		
		
		if(isHasEditSet) {
			
			imLayerEditSet.setOnClickListener(layersSetListen);
		}else {
			
			imLayerEditSet.setVisibility(View.GONE);
		}
		
		
		imLayerLablelingSet=(ImageView)layerTitlebarShortcutLayersetItem.findViewById(R.id.layer_labelling_shortcut_layer_setting); 
		imLayerLablelingSet.setOnClickListener(layersSetListen);
		
		
		
		
		// Draws the first icons from the beans passed in.
		initViewStatus();

	}

	/**
	 * 
	 * @Title: initViewStatus   
	 * @Description: 初始化顶部隐藏状况 
	 * @return: void
	 */
	public void initViewStatus() {
		// Buttons switched off in configuration are made INVISIBLE and keep their space. Enabled
		// buttons show the highlighted icon when at least one bean has the flag.
		if (!APPConfiguration.ShortCutLayer.layerIsVisible) {
			imLayerShowSet.setVisibility(View.INVISIBLE);
		} else {
			if (isVisible()) {
				imLayerShowSet
						.setImageResource(R.drawable.ic_layer_visible_select);
			}
			else {
				imLayerShowSet.setImageResource(R.drawable.ic_layer_visible);
			}

		}
		if (!APPConfiguration.ShortCutLayer.layerIsSelected) {
			imLayerSelectSet.setVisibility(View.INVISIBLE);
		} else {
			if (isSelect()) {
				imLayerSelectSet
						.setImageResource(R.drawable.ic_layer_selectables);
			} else {
				imLayerSelectSet
						.setImageResource(R.drawable.ic_layer_selectable);
			}
		}
		if (!APPConfiguration.ShortCutLayer.layerIsEdit) {
			imLayerEditSet.setVisibility(View.INVISIBLE);
		}

		else {
			if (isEditable()) {
				imLayerEditSet.setImageResource(R.drawable.ic_layer_editables);
			} else {
				imLayerEditSet.setImageResource(R.drawable.ic_layer_editable);
			}

		}
		
		//标签
		if (!APPConfiguration.ShortCutLayer.layerIsDimension) {
			imLayerLablelingSet.setVisibility(View.INVISIBLE);
		}

		else {
			if (isLabelVisible()) {
				imLayerLablelingSet.setImageResource(R.drawable.ic_label_visibles);
			} else {
				imLayerLablelingSet.setImageResource(R.drawable.ic_label_visible);
			}

		}
		
		

	}

	/**
	 * 
	 * @Title: isVisible   
	 * @Description: 是否有图层显示   
	 * @return: boolean
	 */
	private boolean isVisible() {

		// Returns true as soon as any bean is visible. An empty list gives false, so the button
		// shows its plain icon.
		for (StatusLayerBean b : beans) {

			if (b.isVisible()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @Title: isSelect   
	 * @Description: 是否可以选择   
	 * @return: boolean
	 */
	private boolean isSelect() {

		for (StatusLayerBean b : beans) {

			if (b.isSelect()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @Title: isEditable   
	 * @Description: 是否可以编辑   
	 * @return: boolean
	 */
	private boolean isEditable() {

		for (StatusLayerBean b : beans) {
			if (b.isEditable()) {
				return true;
			}
		}
		return false;
	}
	
	
	/**
	 * 
	 * @Title: isLabelVisible   
	 * @Description: 是否显示标注   
	 * @return: boolean
	 */
	private boolean isLabelVisible() {

		for (StatusLayerBean b : beans) {
			if (b.isLabelVisible()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 
	 * @Title: setVisible   
	 * @Description: 设置图层显示   
	 * @param visible
	 * @return: void
	 */
	public void setVisible(boolean visible) {

		setAllStatus(REFRESH_TYPE_VISIBLE, visible);

	}
	/**
	 * 
	 * @Title: setEditable   
	 * @Description: 设置图层编辑   
	 * @param editable
	 * @return: void
	 */
	public void setEditable(boolean editable) {

		setAllStatus(REFRESH_TYPE_EDITABLE, editable);

	}
	/**
	 * 
	 * @Title: setSelect   
	 * @Description: 设置图层选择   
	 * @param select
	 * @return: void
	 */
	public void setSelect(boolean select) {

		setAllStatus(REFRESH_TYPE_SELECT, select);

	}
	
	/**
	 * 
	 * @Title: setLabelling   
	 * @Description: 图层标注   
	 * @param isLabelling
	 * @return: void
	 */
	public void setLabelling(boolean isLabelling) {

		setAllStatus(REFRESH_TYPE_LABEL, isLabelling);

	}

	// 重绘图层
	private void setAllStatus(int type, boolean status) {
		// Every bean name is looked up as a feature layer in the main map control's GeoMap.
		MapControl mMapControl = MapzoneApplication.getInstance()
				.getMainMapControl();
		GeoMap map = mMapControl.getGeoMap();
		
		
		
		boolean isSketching = MainPageStateBiz.getInstance().isSketching();
		String sketchLayerName =  MainPageStateBiz.getInstance().getCurrentLayerName();

		// A missing layer name turns sketching off, so the comparison below never calls equals on
		// null.
		if(sketchLayerName !=null){
			sketchLayerName = sketchLayerName.toUpperCase();
		}else {
			isSketching = false;
		}
		// 判断有没有不可设置的图层：0 被锁定，1 正在采编
		int isWarn = -1;

		// isWarn keeps the reason of the last bean skipped. With a locked bean followed by the
		// sketched layer, the toast reports sketching. Skipped beans keep their old flags.
		for (StatusLayerBean b : beans) {

			if(b.isLocked()){
				isWarn = 0;
				continue;
			}
			
			FeatureLayer featureLayer = map.getFeatureLayer(b.getName());
			// Names are compared upper-cased, so a current layer "roads" matches a layer named
			// "ROADS".
			boolean  isEqual=isSketching &&sketchLayerName.equals(featureLayer.getName().toUpperCase()) ;
			//当前采编图层不受获取
			if(isEqual){
				
				isWarn = 1;
				continue;
					
			} 
			
			switch (type) {
			case REFRESH_TYPE_VISIBLE:

				// The bean is set first and the layer reads the value back from it, so both stay
				// equal.
				b.setVisible(status);

				featureLayer.setLayerVisible(b.isVisible());

				break;
			case REFRESH_TYPE_SELECT:

				b.setSelect(status);

				featureLayer.setIsSelectable(b.isSelect());

				break;
			case REFRESH_TYPE_EDITABLE:

				b.setEditable(status);
				featureLayer.setEditable(b.isEditable());

				break;
			case REFRESH_TYPE_LABEL:

				b.setLabelVisible(status);
				featureLayer.setLabelVisible(b.isLabelVisible());

				break;

			default:
				break;
			}

		}
		// After the loop, icons are recomputed from the new bean flags, the map is asked to
		// refresh asynchronously and the list adapter rebinds.
		initViewStatus();
		mMapControl.getGeoMap().refreshAsync();
		shortcutLayerAdapter.notifyDataSetChanged();
		
		// The toast says some layers are being edited or are locked and could not be changed. It
		// appears only when at least one bean was skipped.
		if(isWarn !=-1) {
			Toast.makeText(mContext, "有部分图层"+(isWarn==1 ?"正在采编中":"被锁定")+"，无法进行编辑", Toast.LENGTH_LONG).show();
		}

	}

	

	/**
	 * Replaces the list without redrawing; call initViewStatus afterwards to bring the icons in
	 * line.
	 */
	public void setData(ArrayList<StatusLayerBean> beans) {

		this.beans = beans;

	}

}
