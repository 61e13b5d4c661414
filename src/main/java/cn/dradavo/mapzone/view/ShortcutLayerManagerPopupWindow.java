/*
 * Builds and shows a full-height popup pinned to the top right of the main activity, with a
 * drag-drop list of vector layers, grids of online and local tile layers, and a grid of secondary
 * functions. showShortcutLayerPop calls createContentView, which loads the local tile lists first,
 * wires the adapters and then calls initState to fill counts and set visibility according to
 * whether map data is loaded. The grid adapters receive this instance, so they can call back into
 * refresh, dismiss, openLayerManager and openMapProperty. Dismissing restores the activity's
 * alpha, saves the map XML if the layer adapter reports a change, and then forwards to an optional
 * external listener.
 */
package cn.dradavo.mapzone.view;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.CreateLayerActivity;
import cn.dradavo.mapzone.activity.LayerManagerActivity;
import cn.dradavo.mapzone.activity.LayerSettingActivity;
import cn.dradavo.mapzone.activity.MapPropertyActivity;
import cn.dradavo.mapzone.adapter.KjtcLayerSettingsAdapter;
import cn.dradavo.mapzone.adapter.KuaiJieTuCengGridAdapter;
import cn.dradavo.mapzone.adapter.KuaiJieTuCengGridAdapter2;
import cn.dradavo.mapzone.adapter.ShortcutSencondaryFunAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.StatusLayerSetting;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.fragment.LayerManagerFragment;
import cn.dradavo.mapzone.util.HomeScreenHelper;
import cn.dradavo.mapzone.wiget.DragDropListView;
import cn.dradavo.mapzone.wiget.StatusLayerBean;
import cn.dradavo.mapzone.wiget.localtile.TileLayerBean;
import cn.dradavo.mapzone.wiget.localtile.TileLayerGroupBean;
import cn.dradavo.mapzone.wiget.localtile.TileLayerHelper;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.xmlmap.XmlMapManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * @TaskDescribe 快捷图层
 */
public class ShortcutLayerManagerPopupWindow {

	private BaseMainActivity mainActivity;
	private LinearLayout btnCreateLayer;
	private DragDropListView dragListView;
	private KuaiJieTuCengGridAdapter baseMapGridAdapter;
	private KuaiJieTuCengGridAdapter2 baseMapGridAdapter2;

	private TextView tvLayerTitle;
	private TextView tvBaseMapTitle;

	private MapControl mapControl;

	private PopupWindow shortcutPopup;
	private KjtcLayerSettingsAdapter shortcutLayerAdapter;
	/**
	 * Rows behind the drag list, replaced on every initState; the item-click handler indexes this
	 * list by position, so it must match what the adapter was given.
	 */
	private ArrayList<StatusLayerBean> beans;
	private View contentView;
	private PopupWindow.OnDismissListener onDismissListener;
	private GridView gvBaseMap;
	private TextView shortcut_ditu;
	/**
	 * Filled by initLocalTile before the local grid adapter is built; initState reads their sizes
	 * for the local section.
	 */
	private ArrayList<TileLayerBean> allTileLayers;
	private ArrayList<TileLayerGroupBean> allTileLayerGroups;

	public ShortcutLayerManagerPopupWindow(BaseMainActivity activity, MapControl mapControl) {
		mainActivity = activity;
		this.mapControl = mapControl;
	}

	/**
	 *
	 * @TaskDescribe 显示快捷图层popwindow
	 *
	 */
	public void showShortcutLayerPop() {

		// The view is kept so refresh can re-run initState on it; each call inflates a fresh view
		// and replaces the previous popup reference.
		contentView = createContentView();
		int width = mainActivity.getResources().getDimensionPixelSize(R.dimen.shortcut_pop_width);
		// Before Lollipop the height is computed by hand as the display height minus the status
		// bar height; later versions use MATCH_PARENT.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			// 整个屏幕减去状态栏高度
			shortcutPopup = new PopupWindow(contentView, width, mainActivity.getWindowManager().getDefaultDisplay()
					.getHeight()
					- mainActivity.getStatusBarHeight());
		} else {
			shortcutPopup = new PopupWindow(contentView, width, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		shortcutPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		shortcutPopup.setFocusable(true);
		// A non-null background, together with focusable and outside-touchable, lets a touch
		// outside the popup dismiss it.
		shortcutPopup.setBackgroundDrawable(new BitmapDrawable());
		shortcutPopup.setOutsideTouchable(true);
		shortcutPopup.setAnimationStyle(R.style.PopupAnimation2);
		shortcutPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				setBackgroundAlpha(1.0f);

				// The map XML is written only when the layer settings adapter reports a change;
				// the external listener is called afterwards, once the alpha has been restored.
				if (shortcutLayerAdapter.isSettingChanged()) {
					XmlMapManager.getInstance(mainActivity).saveXml(MapzoneApplication.getInstance().getMainMapControl());
				}

				if (onDismissListener != null) {
					onDismissListener.onDismiss();
				}
			}
		});
		// Dims the activity before showing; the dismiss listener above sets it back to 1.0.
		setBackgroundAlpha(0.6f);

		View activityView = mainActivity.getWindow().getDecorView();
		// TOP|RIGHT with zero offsets anchors the popup to the right edge of the decor view.
		shortcutPopup.showAtLocation(activityView, Gravity.TOP | Gravity.RIGHT, 0, 0);
	}

	public void setOnDismissListener(PopupWindow.OnDismissListener onDismissListener) {
		this.onDismissListener = onDismissListener;
	}

	/**
	 *
	 * @TaskDescribe 创建popwindow内容视图
	 *
	 */
	private View createContentView() {
		// Must run before the adapters are created, because the local grid adapter takes
		// allTileLayers and allTileLayerGroups and initState reads their sizes.
		initLocalTile();
		MZLog.MZStabilityLog("");
		View view = View.inflate(mainActivity, R.layout.kuaijeituceng, null);
		tvLayerTitle = (TextView) view.findViewById(R.id.shiliangtuceng);
		btnCreateLayer = (LinearLayout) view.findViewById(R.id.shortcut_create_layer_ll);
		dragListView = (DragDropListView) view.findViewById(R.id.kjtc_layer_drag_listview);
		tvBaseMapTitle = (TextView) view.findViewById(R.id.shortcut_ditu_net);
		GridView gvBaseMapNet = (GridView) view.findViewById(R.id.kuaijietuceg_gv_net);
		shortcut_ditu = (TextView) view.findViewById(R.id.shortcut_ditu_local);
		gvBaseMap = (GridView) view.findViewById(R.id.kuaijietuceg_gv);

		// 创建图层按钮
		btnCreateLayer.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createLayer();
			}
		});

		// 设置标题
		View shortcutLayerSettingTitle = view.findViewById(R.id.title_item_shortcut_layer_setting);
		// The settings title view is wrapped and handed to the list adapter, so the adapter can
		// drive the header.
		StatusLayerSetting statusLayerSetting = new StatusLayerSetting(shortcutLayerSettingTitle, true);
		shortcutLayerAdapter = new KjtcLayerSettingsAdapter(mainActivity);
		shortcutLayerAdapter.setStatusLayerSetting(statusLayerSetting);
		dragListView.setDragDropAdapter(shortcutLayerAdapter);
		dragListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes beans directly, which initState also passed to
				// shortcutLayerAdapter.
				showLayerAttributes(beans.get(position));
			}
		});

		// 地图
		baseMapGridAdapter = new KuaiJieTuCengGridAdapter(mainActivity, getWebTileLayers(), this);
		gvBaseMapNet.setAdapter(baseMapGridAdapter);
		baseMapGridAdapter2 = new KuaiJieTuCengGridAdapter2(mainActivity, this, allTileLayers, allTileLayerGroups);
		gvBaseMap.setAdapter(baseMapGridAdapter2);

		// 功能
		GridView gvSecondaryFunction = (GridView) view.findViewById(R.id.kuaijietuceg_gva);
		ShortcutSencondaryFunAdapter adapter = new ShortcutSencondaryFunAdapter(mainActivity, this);
		gvSecondaryFunction.setAdapter(adapter);

		initState(view);
		// This check runs after initState. When isShowCreateButton is true the button ends up
		// VISIBLE even if no data is loaded and initState had made it INVISIBLE; when it is false
		// the button is GONE in every case.
		if (APPConfiguration.ShortCutLayer.isShowCreateButton) {
			btnCreateLayer.setVisibility(View.VISIBLE);
		} else {
			btnCreateLayer.setVisibility(View.GONE);
		}

		// Runs last so its fixed heights replace those from the inflated layout.
		adapterViews(view);
		return view;
	}

	// 手机适配
	private void adapterViews(View view) {
		MZLog.MZStabilityLog("");
		int[] headerViewIds = new int[] { R.id.shiliangtuceng, R.id.title_item_shortcut_layer_setting, R.id.shortcut_ditu_local,
				R.id.shortcut_ditu_net };
		// Headers get 90% of the item height, and the secondary grid gets 1.5 times that. For
		// example, an item height of 50 gives 45 for each header and (int) 67.5 = 67 for the grid.
		int headerHeight = (int) (Constance.getItemHeight(mainActivity) * 0.9);
		for (int id : headerViewIds) {
			View v = view.findViewById(id);
			ViewGroup.LayoutParams lpt = v.getLayoutParams();
			lpt.height = headerHeight;
			v.setLayoutParams(lpt);
		}
		View gvSencondary = view.findViewById(R.id.kuaijietuceg_gva);
		ViewGroup.LayoutParams lp = gvSencondary.getLayoutParams();
		lp.height = (int) (headerHeight * 1.5);
		gvSencondary.setLayoutParams(lp);
	}

	private void initLocalTile() {
		MZLog.MZStabilityLog("");
		// The local tile lists are filtered by the main map control's coordinate system, not by
		// the mapControl passed to the constructor.
		CoordinateSystem coorSys = MapzoneApplication.getInstance().getMainMapControl()
				.getGeoMap().getCoordinateSystem();
		TileLayerHelper helper = new TileLayerHelper();
		allTileLayers = mainActivity.getAllUserTileLayer(helper, coorSys);
		allTileLayerGroups = helper.getTileLayerGroups(coorSys, mainActivity);
	}

	@NonNull
	private List<MzWebTileLayer> getWebTileLayers() {
		return mapControl.getGeoMap().getUniWebTileLayers();
	}

	private void initState(View view) {
		MZLog.MZStabilityLog("");
		View shortcutLayerManageSplit = view.findViewById(R.id.shortcut_layer_manage_split);
		View shortcutLayerSettingTitle = view.findViewById(R.id.title_item_shortcut_layer_setting);
		// With data loaded, the settings title and split line are shown. Otherwise both are GONE
		// and the create button is INVISIBLE, so it still keeps its space.
		if (isOpenData()) {
			// 先设置标题，即图层设置
			shortcutLayerSettingTitle.setVisibility(View.VISIBLE);
			shortcutLayerManageSplit.setVisibility(View.VISIBLE);
			if (APPConfiguration.ShortCutLayer.isShowCreateButton) {
				btnCreateLayer.setVisibility(View.VISIBLE);
			}
		} else {
			shortcutLayerManageSplit.setVisibility(View.GONE);
			shortcutLayerSettingTitle.setVisibility(View.GONE);
			btnCreateLayer.setVisibility(View.INVISIBLE);
		}

		// 在线地图
		List<MzWebTileLayer> layerDataSource = getWebTileLayers();
		// The online title carries the layer count in parentheses and is rebuilt on every refresh.
		tvBaseMapTitle.setText("在线影像(" + layerDataSource.size() + ")");
		baseMapGridAdapter.setData(layerDataSource);
		baseMapGridAdapter.notifyDataSetChanged();

		// 本地地图
		if (allTileLayers.size() == 0
				&& allTileLayerGroups.size() == 0) {
			shortcut_ditu.setVisibility(View.GONE);
			view.findViewById(R.id.shortcut_ditu_local_split_line).
					setVisibility(View.GONE);
			view.findViewById(R.id.shortcut_ditu_local_split_line_end).
					setVisibility(View.GONE);
			gvBaseMap.setVisibility(View.GONE);
		} else {
			shortcut_ditu.setText("本地影像(" +
					(allTileLayers.size() + allTileLayerGroups.size())
					+ ")");
		}
		baseMapGridAdapter2.notifyDataSetChanged();

		// 图层
		beans = LayerManagerFragment.getBeanDataLayer();
		tvLayerTitle.setText("矢量图层");
		// A null result is replaced with an empty list so the adapter and the click handler never
		// see null; the count suffix appears only when there is at least one layer.
		if (beans == null) {
			beans = new ArrayList<StatusLayerBean>();
		}
		if (beans.size() > 0) {
			tvLayerTitle.setText("矢量图层(" + beans.size() + ")");
		}
		shortcutLayerAdapter.setData(beans);
		shortcutLayerAdapter.notifyDataSetChanged();
	}

	private boolean isOpenData() {
		return DataManager.getInstance().isLoadData();
	}

	/**
	 *
	 * @TaskDescribe 显示图层属性设置
	 *
	 * @param bean
	 */
	private void showLayerAttributes(StatusLayerBean bean) {
		// Layer settings open only when the layer is not currently being edited; the name travels
		// under the "FeatureLayerName" extra.
		if (!MainPageStateBiz.getInstance().isEditing(bean.getName(), mainActivity)) {
			Intent ysIntent = new Intent(mainActivity, LayerSettingActivity.class);
			ysIntent.putExtra("FeatureLayerName", bean.getName());
			mainActivity.startActivity(ysIntent);
		}
	}

	/**
	 *
	 * @TaskDescribe 设置Activity背景透明度
	 *
	 * @param bgAlpha
	 *            透明度
	 */
	public void setBackgroundAlpha(float bgAlpha) {
		Window window = mainActivity.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = bgAlpha; // 0.0-1.0
		// Exactly 1 clears the dim flag and any other value sets it; the new alpha takes effect
		// only through the setAttributes call below.
		if (bgAlpha == 1) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		} else {
			window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		window.setAttributes(lp);
	}

	/**
	 *
	 * @TaskDescribe 更新快捷图层中的影像列表
	 */
	public void refreshKuaiJieTuCengGridAdapter() {
		// Only redraws both grids; the underlying lists are not reloaded, unlike refresh.
		baseMapGridAdapter.notifyDataSetChanged();
		baseMapGridAdapter2.notifyDataSetChanged();
	}

	/**
	 *
	 * @TaskDescribe 关闭当前PopupWindow
	 */
	public void dismiss() {
		// shortcutPopup is assigned in showShortcutLayerPop, so this needs a prior show.
		shortcutPopup.dismiss();
	}

	/**
	 * 用于快捷图层中打开图层管理界面
	 */
	public void openLayerManager() {
		if (isOpenData()) {
			// When the activity contains a view with this id, the call does nothing at all, not
			// even a message.
			if (mainActivity.findViewById(R.id.tv_clip_view_offline_pager) == null) {
				// While sketching, a dialog is shown and the popup stays open; otherwise the
				// manager activity starts and the popup closes.
				if (MainPageStateBiz.getInstance().isSketching()) {
					AlertDialog.Builder builer = new AlertDialog.Builder(mainActivity);
					builer.setTitle(Constances.app_name);
					builer.setMessage("采编过程中不允许切换到图层管理界面");
					builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					AlertDialog alertDialog = builer.create();
					alertDialog.show();
				} else {
					mainActivity.startActivity(LayerManagerActivity.class);
					this.dismiss();
				}
			}
		} else {
			Toast.makeText(mainActivity, "没有加载地图", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 用于快捷图层中打开地图属性界面
	 */
	public void openMapProperty() {
		if (isOpenData()) {
			if (MainPageStateBiz.getInstance().isSketching()) {
				AlertDialog.Builder builer = new AlertDialog.Builder(mainActivity);
				builer.setTitle(Constances.app_name);
				builer.setMessage("采编过程中不允许切换到地图属性界面");
				builer.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				AlertDialog alertDialog = builer.create();
				alertDialog.show();
			} else {
				// The XML's parent directory becomes rootPath, for example "/a/proj/map.xml" gives
				// "/a/proj"; the database path is rootPath plus "/" plus the name that
				// HomeScreenHelper returns for that directory.
				String xmlPath = MapzoneConfig.getInstance().getLastMzmapPath();
				int index = xmlPath.lastIndexOf("/");
				String rootPath = xmlPath.substring(0, index);
				String name = HomeScreenHelper.GetFileName(rootPath);
				String zdbPath = rootPath + "/" + name;
				Intent intent = new Intent(mainActivity, MapPropertyActivity.class);
				intent.putExtra("XMLPATH", xmlPath);
				intent.putExtra("ZDBPATH", zdbPath);
				mainActivity.startActivity(intent);
				this.dismiss();
			}
		} else {
			Toast.makeText(mainActivity, "没有加载地图", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 *
	 * @TaskDescribe 新建图层
	 *
	 */
	private void createLayer() {
		if (isOpenData()) {
			Intent intent = new Intent(mainActivity, CreateLayerActivity.class);
			// Passes the stored ZDBPATH setting and the SRID of the main map's origin coordinate
			// system to the create activity.
			intent.putExtra("zdbpath", MapzoneConfig.getInstance().getString("ZDBPATH"));
			intent.putExtra("coorsric", MapzoneApplication.getInstance().getMainMapControl().getGeoMap()
					.getOriginCoordinateSystem().getSrid());
			mainActivity.startActivity(intent);
		} else {
			Toast.makeText(mainActivity, "没有加载地图", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 *
	 * @TaskDescribe 刷新popwindow内容
	 *
	 */
	public void refresh() {
		// contentView is null until the first show, so calling refresh before then is a no-op.
		if (contentView != null) {
			initState(contentView);
		}
	}
}
