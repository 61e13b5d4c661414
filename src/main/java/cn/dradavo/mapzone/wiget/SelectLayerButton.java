/*
 * Drives the map page's choice of which feature layer new features are drawn into, and starts the
 * sketch tool on it. A tap on the layer bar opens a popup of the map's feature layers. A picked
 * layer, or the remembered or first usable one when none is given, passes through a lock check and
 * a visibility, scale and coordinate-system check in checkLayerAndOpenCreate. Only a layer that
 * passes reaches openCreateTool, which clears the sketch, remembers the layer per map file, forces
 * it editable and starts feature creation. The bar, the "轨迹" button and the page state are then
 * refreshed from currentLayer.
 */
package cn.dradavo.mapzone.wiget;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.ViewUtils;
import cn.dradavo.mapzone.view.ShowEditableLayersPopupWindow;

import com.draderio.mapzone.data.core.Struct;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchTool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;

public class SelectLayerButton {

	private Activity activity;
	private LinearLayout btnSelectLayer;
	private HashMap<String, ImageTextView> createButtons;
	private MapControl mapControl;
	/**
	 * Picks the wording of the failure messages: CREATE_REQUEST speaks of the last edited layer
	 * ("上一编辑"), SELECT_REQUEST of the chosen one ("所选").
	 */
	public final int CREATE_REQUEST = 0;
	public final int SELECT_REQUEST = 1;
	private ImageView imLayerType;
	private TextView tvLayerName;
	/**
	 * Starts empty and becomes the label shown on the bar; the click handler passes it to the
	 * popup as the current selection.
	 */
	private String currentLayerName = "";
	/**
	 * Layer last checked by checkLayerAndOpenCreate; it is assigned even when the checks fail, and
	 * openCreateTool and initView() read it.
	 */
	protected FeatureLayer currentLayer = null;
	private ShowEditableLayersPopupWindow popupWindow;
	private MainPageStateBiz mapStateBiz;
	private SketchTool sketchTool;

	public SelectLayerButton(Activity activity, MainPageStateBiz mapStateBiz) {
		this.activity = activity;
		this.mapStateBiz = mapStateBiz;
		// The map control is taken from the application singleton, so the main map must exist
		// before this object is built.
		mapControl = MapzoneApplication.getInstance().getMainMapControl();
		sketchTool = mapStateBiz.getSketchTool();
		initView(activity);
	}

	private void initView(Activity activity) {
		btnSelectLayer = (LinearLayout) activity
				.findViewById(R.id.editlayer_detail_layout);
		imLayerType = (ImageView) btnSelectLayer
				.findViewById(R.id.im_layer_type_select_layer_button);
		tvLayerName = (TextView) btnSelectLayer
				.findViewById(R.id.tv_layer_name_select_layer_button);
		// Child index 2 of the bar layout is used as is, and it gets currentLayerName, which is
		// still the empty string here.
		TextView strangeTv = (TextView) btnSelectLayer.getChildAt(2);
		strangeTv.setText(currentLayerName);
		btnSelectLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showLayerSelectPop(btnSelectLayer, currentLayerName);
			}

		});

	}

	public void showLayerSelectPop(View popupWindowParent, String currentLayer) {
		// The list is built from every feature layer of the map; the popup reports a tapped row by
		// position, which getSelectName turns back into a layer name.
		popupWindow = new ShowEditableLayersPopupWindow(activity, currentLayer,
				popupWindowParent, getCreatedFeatureLayer(),
				new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						String layerName = popupWindow
								.getSelectName(position);
						// An empty name becomes null, and checkLayerAndOpenCreate then falls back
						// to getCreateLayer instead of failing outright.
						if (checkLayerAndOpenCreate(
								TextUtils.isEmpty(layerName) ? null
										: mapControl.getGeoMap().getLayer(
												layerName), SELECT_REQUEST)) {// 切换圖层创建
							// An event with code 11 is posted only when the switch passed.
							EventBus.getDefault().post(
									new SkecthEvent(11)
											.setYes(true));// 切换图层结束轨迹
						}
					}
				}) {
			// Overrides show so the popup drops down from `parent` with zero offset, using the
			// down_pop_show animation.
			public void show() {
				this.setAnimationStyle(R.style.down_pop_show);
				this.showAsDropDown(parent, 0, 0);
			}
		};

		// A count of zero means no layer could be listed, so a dialog sends the user to the
		// shortcut bar instead.
		int layers = popupWindow.showReslut();
		if (layers == 0) {
			AlertDialogs.getInstance().showCustomViewDialog(activity,
					"没有可见图层，请到快捷栏设置");
		}
	}

	// 获取地图中的FeatureLayer
	public List<FeatureLayer> getCreatedFeatureLayer() {
		return mapControl.getGeoMap().getFeatureLayers();
	}

	/**
	 * Does the same switch as a popup pick, but for a name given by the caller; it posts the same
	 * event only on success.
	 */
	public void setSelectedCurrentLayer(String layerName) {
		if (checkLayerAndOpenCreate(
				TextUtils.isEmpty(layerName) ? null : mapControl.getGeoMap()
						.getLayer(layerName), SELECT_REQUEST)) {// 切换圖层创建
			EventBus.getDefault().post(
					new SkecthEvent(11).setYes(true));// 切换图层结束轨迹
		}
	}

	public void setCreateButtons(HashMap<String, ImageTextView> createButtons) {
		this.createButtons = createButtons;
	}

	/**
	 * Prefers the layer stored under "last" plus the file name of the last map path, as long as it
	 * is still editable. Otherwise it takes the first data layer, in map order, that is editable,
	 * visible at the current transform and not locked. It returns null, after a dialog, when
	 * neither step finds one.
	 */
	public ILayer getCreateLayer() {
		// 获取最后使用的编辑图层
		String str = MapzoneConfig.getInstance(activity).getString(
				"last"
						+ new File(MapzoneConfig.getInstance()
								.getLastMzmapPath()).getName());
		ILayer createLayer = null;
		if (!TextUtils.isEmpty(str)) {
			createLayer = mapControl.getGeoMap().getLayer(str);
			if (createLayer != null && !createLayer.isEditable()) {
				createLayer = null;
			}
		}
		if (createLayer == null) {
			List<ILayer> layers = mapControl.getGeoMap().getDataLayers();
			boolean visible, locked;
			for (ILayer layer : layers) {
				if (layer.isEditable()) {// 属性表可写
					visible = layer
							.getLayerVisibleByMVTForm(mapControl
									.getMapTransform());
					// Every editable data layer is cast to FeatureLayer here for the lock check.
					locked = isLayerLocked((FeatureLayer) layer, false);
					if (visible && !locked) {// 可见和没锁定
						createLayer = layer;
						break;
					}
				}
			}
		}
		if (createLayer == null) {
			AlertDialogs
					.getInstance()
					.showCustomViewDialog(
							activity,
							"在当前的比例尺内没有获取到可编辑图层，请检查当前比例尺是否在图层可见范围内或图层是否被锁定");
		}
		return createLayer;
	}

	// 按照默认的上一编辑的图层创建
	public boolean checkDefaultLayerAndOpenCreate() {
		return checkLayerAndOpenCreate(null);
	}

	/**
	 * 选择图层要求：pass1.图层在可见范围内；pass2.图层没有被锁定；pass3.当前显示的坐标系与图层的坐标系要么一致要么可动态投影。
	 * 
	 * @param newLayer
	 * @return
	 */
	public boolean checkLayerAndOpenCreate(ILayer newLayer) {
		// Any failure clears the page's current layer name, so no stale layer stays shown as the
		// create target.
		boolean pass = checkLayerAndOpenCreate(newLayer, CREATE_REQUEST);
		if (!pass) {
			mapStateBiz.setCurrentLayerName(null);
		}
		return pass;
	}

	/**
	 * Returns true only for case 0 of getLayerVisibleStateByMVTForm on an unlocked layer; every
	 * other outcome shows its own dialog and returns false. When a sketch can be undone, true is
	 * returned at once, while the confirm dialog decides later whether creation starts.
	 */
	public boolean checkLayerAndOpenCreate(ILayer newLayer, int requestState) {
		boolean pass = false;
		if (newLayer == null) {
			// The fallback may itself show a dialog and return null, which skips all checks and
			// yields false.
			newLayer = getCreateLayer();
		}
		currentLayer = (FeatureLayer) newLayer;
		if (currentLayer != null) {
			String str = requestState == CREATE_REQUEST ? "上一编辑" : "所选";// requestState==SELECT_REQUEST
			// 图层被锁定
			if (isLayerLocked(currentLayer, false)) {// 弹出被锁定;
				AlertDialogs.getInstance().showCustomViewDialog(
						activity,
						str + "“" + currentLayer.getName() + "”图层被锁定，请重新选择");
				return pass;
			}
			// 可见状态及坐标系验证
			int layerVisibleState = getLayerVisibleStateByMVTForm(currentLayer);
			switch (layerVisibleState) {
			// 坐标系不一致提示
			case -1:
				AlertDialogs.getInstance().showCustomViewDialog(activity,
						str + "“" + currentLayer.getName() + "”图层坐标系不匹配");
				return pass;
			// 图层可见
			case 0:
				// 询问是否丢弃，丢弃后开创建
				if (sketchTool.canUndo()) {
					// 存在临时绘制时，弹窗询问是直接切换，还是放弃轨迹后再切换
					String message = "是否放弃本次创建,切换编辑图层？";
					AlertDialogs.getInstance().showCustomViewDialog(activity,
							Constances.app_name, message, false,
							new AlertDialogs.DialogOnClickListener() {

								@Override
								public void onClickListener(View v,
										Dialog dialog) {
									dialog.dismiss();
									// Cancel detaches the current tool rather than keeping the old
									// sketch active.
									if (v.getId() == R.id.dialog_cancel) {// 取消
										mapControl.setCurrentTool(null);
									} else {
										// 开始创建
										openCreateTool();
									}
								}
							});
				} else {
					openCreateTool();
				}
				pass = true;
				break;
			// 超出可见范围，需放大地图
			case 1:
				AlertDialogs.getInstance().showCustomViewDialog(
						activity,
						"当前比例尺超出" + str + "图层“"
								+ currentLayer.getName() + "”可见范围，请放大地图");
				return pass;
			// 超出可见范围，需缩小地图
			case 2:
				AlertDialogs.getInstance().showCustomViewDialog(
						activity,
						"当前比例尺超出" + str + "图层“"
								+ currentLayer.getName() + "”可见范围，请缩小地图");
				return pass;
			// 图层并不可见
			case 3:
				AlertDialogs.getInstance().showCustomViewDialog(
						activity,
						str + "图层“" + currentLayer.getName()
								+ "”不可见，请到快捷栏设置为可见");
			default:
				break;
			}
		}
		return pass;
	}

	/**
	 * Order matters: the layer is forced visible, editable and selectable before the sketch tool
	 * is set and creation starts on it. The layer name is saved under the same key getCreateLayer
	 * reads, so the next default request reopens this layer.
	 */
	public void openCreateTool() {
		// 清空
		sketchTool.doSubCommand("CommandClearPoints");
		// 记录最后使用的编辑图层
		MapzoneConfig.getInstance(activity).putString(
				"last"
						+ new File(MapzoneConfig.getInstance()
								.getLastMzmapPath()).getName(),
				currentLayer.getName());
		mapControl.clearSelections();
		mapControl.getGeoMap().reRedrawUseCache();
		ensureEditLayerValid(currentLayer);
		mapControl.setCurrentTool(sketchTool);
		sketchTool.startCreateFeatureSketch(currentLayer);
		sketchTool.doSubCommand("CommandFreehandPoint");
		// Refreshes the bar and page state from the layer just opened.
		initView();
	}

	/**
	 * With no layer the label becomes "请选择编辑图层" and the icon id becomes 0. The "轨迹" button is
	 * disabled only for point and multipoint layers; it must be present in createButtons whenever
	 * that map is set.
	 */
	private void initView() {
		if (btnSelectLayer != null) {
			currentLayerName = currentLayer == null ? "请选择编辑图层"
					: currentLayer.getName();
			imLayerType.setImageResource(getImageId(currentLayer));
			tvLayerName.setText(currentLayerName);
		}
		if (createButtons != null) {
			createButtons
					.get("轨迹")
					.setEnabled(
							currentLayer == null
									|| (currentLayer.getGeometryType() != GeometryType.GeometryTypePoint && currentLayer
											.getGeometryType() != GeometryType.GeometryTypeMultiPoint));
		}
		if (mapStateBiz != null) {
			mapStateBiz.setCurrentLayerName(currentLayerName);// 设置当前图层名称
		}
	}

	/**
	 * Maps the layer's geometry type to its bar icon; null gives 0.
	 */
	private int getImageId(ILayer fLayer) {
		return fLayer == null ? 0 : ViewUtils
				.getBackgroundResource(((FeatureLayer) fLayer).getGeometryType());
	}

	/**
	 * Unlike initView, which uses the injected mapStateBiz, this sets the name through the
	 * MainPageStateBiz singleton.
	 */
	private void ensureEditLayerValid(ILayer newLayer) {
		// newLayer可见、可属性编辑、可选。

		// 设置当前图层名称
		MainPageStateBiz.getInstance().setCurrentLayerName(
				newLayer.getName());
		newLayer.setLayerVisible(true);
		newLayer.setEditable(true);
		newLayer.setIsSelectable(true);
	}

	/**
	 * 返回图层的可见状态
	 * 
	 * @param layer
	 * @return -1:坐标系不一致、0：图层可见、1：超出可见范围需放大、 2：超出可见范围需缩小、3：图层本身不可见
	 */
	protected int getLayerVisibleStateByMVTForm(ILayer layer) {
		// Zero for either scale bound means no limit on that side. The layer is in range when
		// maxScale <= nowScale <= minScale. For example, with min 50000 and max 1000, a scale of
		// 10000 gives 0, 500 gives 2 (zoom out) and 100000 gives 1 (zoom in). A coordinate-system
		// mismatch overrides any of these with -1.
		int result = -1;
		double nowScale = mapControl.getMapScale();
		double minScale = layer.getMinVisibleScale();
		double maxScale = layer.getMaxVisibleScale();
		if (layer.getLayerVisible()) {
			if (minScale == 0 && maxScale == 0
					|| (minScale == 0 && maxScale != 0 && maxScale <= nowScale)
					|| (minScale != 0 && maxScale == 0 && minScale >= nowScale)
					|| (minScale != 0 && maxScale != 0 && minScale >= nowScale && maxScale <= nowScale)) {
				result = 0;
			} else if (maxScale > nowScale) {// 当前比例尺小于最大可见比例尺
				result = 2;
			} else if (minScale < nowScale) {// 当前比例尺大于最小可见比例尺
				result = 1;
			}
			// 坐标系一致性验证情况
			CoordinateSystem c1 = layer.getCoordinateSystem();
			boolean rs = c1 == null
					|| c1.equals(mapControl.getMapTransform()
							.getCoordinateSystem())
					|| layer.getProjectable();

			if (!rs) {// 以下均不满足：1.图层没有指定坐标系 2.图层和地图坐标系一致 3.图层支持动态投影
				result = -1;
			}
		} else {
			result = 3;
		}
		return result;
	}

	// 验证是否锁定
	protected boolean isLayerLocked(FeatureLayer createLayer, boolean showAlert) {
		boolean result = false;
		// The layer counts as locked when its table's struct gives a value that is neither empty
		// nor "0"; a null struct means unlocked.
		Struct struct = createLayer.getTable().getStructInfo();
		if (struct != null && !TextUtils.isEmpty(struct.getIsDataClockValue())
				&& !struct.getIsDataClockValue().equals("0")) {
			if (showAlert) {
				AlertDialogs.getInstance().showCustomViewDialog(activity,
						Constances.app_name,
						"“" + createLayer.getName() + "”图层被锁定，无法编辑");
			}
			result = true;
		}
		return result;
	}

	public void setVisibility(int visibility) {
		btnSelectLayer.setVisibility(visibility);
	}
}
