/*
 * Shows or hides a region title bar in the host Activity, depending on whether the loaded data
 * properties define a usable region relation. It also opens drop-down region pickers under that
 * bar and locates a chosen region on the main map. One shared instance holds the Activity context,
 * the title fragment and a listener list. showRegionLocation must run first with a real layout ID:
 * it registers the instance for map events, and each finished map move then reloads the bar and
 * passes listeners the region shown last in the title row.
 */
package cn.dradavo.mapzone.zq;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.wiget.offline.ui.administrativedivision.ADBean;

import com.draderio.mapzone.data.bean.RegionRelation;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataProperties;
import com.draderio.mapzone.data.core.DataRow;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 显示行政区划标题栏及选择区划列表对话框
 */
public class RegionRelationClass implements IMapEventListener {
	private Context context;
	/**
	 * Single shared instance that keeps the Context from the first getInstance call, replaced by
	 * a later call's Activity argument if it differs. That Context is cast to Activity and
	 * BaseMainActivity, so it must be one.
	 */
	private static RegionRelationClass instance;
	public DataProperties dataProperties;
	/**
	 * -1 means no container is set; while it stays -1, showRegionLocation only stores it and
	 * onMoveEnd does nothing.
	 */
	public int layoutId = -1;
	/**
	 * Belongs to the current Activity's fragment manager, so getInstance clears it when the
	 * Activity changes and the next load builds a new one.
	 */
	public ZQTitleFragment zqTitleFragment;
	/**
	 * Stays 0 until setZQGridViewNumColumns is called and only reaches the list popup, not the
	 * recycler popup.
	 */
	private int gridViewNumColumns;
	private ArrayList<ZQLocationDataChangedListener> zqLocationDataChangedListeners;
	
	public static RegionRelationClass getInstance(Context context) {
		if (instance == null)
			instance = new RegionRelationClass(context);
		else if (context instanceof Activity && instance.context != context) {
			instance.context = context;
			instance.zqTitleFragment = null;
		}
		return instance;
	}

	private RegionRelationClass(Context context) {
		this.context = context;
		zqLocationDataChangedListeners = new ArrayList<>();
	}

	/**
	 * @param layoutId
	 *            行政区划标题栏的填充Fragment的布局ID
	 */
	public void showRegionLocation(int layoutId) {
		MZLog.MZStabilityLog("");
		this.layoutId = layoutId;
		if (layoutId != -1) {
			MapzoneApplication.getInstance().getMainMapControl().addMapEventListener(this);
			loadRegionRelationTitle();
		}
	}

	private void loadRegionRelationTitle() {
		MZLog.MZStabilityLog("");
		// A true result means there is no usable region setting, so the container is hidden and no
		// fragment is touched.
		if (checkDataPropertiesRegionRela()) {
			((Activity) context).findViewById(layoutId).setVisibility(View.GONE);
			return;
		} else {
			((Activity) context).findViewById(layoutId).setVisibility(View.VISIBLE);
			// The first load commits a new fragment into the container, and later loads refresh
			// the existing one with initData instead. commitAllowingStateLoss lets the commit go
			// ahead even after the Activity has saved its state.
			if (zqTitleFragment == null) {
				zqTitleFragment = new ZQTitleFragment();
				FragmentTransaction fragmentTransaction = ((BaseMainActivity) context).getSupportFragmentManager()
						.beginTransaction();
				fragmentTransaction
						.replace(layoutId, zqTitleFragment).commitAllowingStateLoss();
			} else {
				zqTitleFragment.initData();
			}
		}
	}

	/**
	 * 获取数据属性表，是否有行政区划参数设置，如果有参与行政区划标题栏显示的显示，否则不显示
	 * 
	 * @return
	 */
	private boolean checkDataPropertiesRegionRela() {
		MZLog.MZStabilityLog("");
		// Reread on every check, so the public field holds the properties from the latest load.
		dataProperties = DataManager.getInstance().getProperties();
		// 数据属性表为空，或者不存在，则不参与
		if (dataProperties == null) {
			return true;
		} else {
			// 行政区划参数设置为空，则不参与
			RegionRelation regionRelation = dataProperties.getRegionRelation();
			// Any missing part counts as unusable: no relation, an empty domain name, a top or
			// bottom level of -1, or a null or empty layer list.
			if (regionRelation == null || TextUtils.isEmpty(regionRelation.getDomainName())
					|| regionRelation.getTopLevel() == -1 || regionRelation.getBottomLevel() == -1
					|| regionRelation.getRegionLayerBeans() == null
					|| regionRelation.getRegionLayerBeans().size() == 0) {
				return true;
			}
		}
		return false;
	}

	private ZQFilterListPopupWindow popupWindow;

	/**
	 * 显示行政区划展开对话框
	 */
	public void showZQFilterListPopup(ADBean adBean) {
		// The popup is sized from the bar's measured size, so the bar must already be laid out. A
		// bar 120 px high passes 360, three times its height.
		final View parentView = ((Activity) context).findViewById(layoutId);
		int parentWidth = parentView.getMeasuredWidth();
		int parentHeight = parentView.getMeasuredHeight();
		popupWindow = new ZQFilterListPopupWindow(context, parentView);
		popupWindow.initData(adBean);
		popupWindow.setGridViewNumColumns(gridViewNumColumns);
		popupWindow.showAsDropDownPopWindow(parentView, parentWidth, parentHeight * 3);
	}
	
	private ZQFilterRecyclerPopupWindow zqFilterRecyclerPopupWindow;

	public void showZQFilterRecyclerPopup(ADBean adBean) {
		MZLog.MZStabilityLog("");
		final View parentView = ((Activity) context).findViewById(layoutId);
		int parentWidth = parentView.getMeasuredWidth();
		int parentHeight = parentView.getMeasuredHeight();
		zqFilterRecyclerPopupWindow = new ZQFilterRecyclerPopupWindow(context, parentView);
		zqFilterRecyclerPopupWindow.initData(adBean);
		zqFilterRecyclerPopupWindow.showAsDropDownPopWindow(parentView, parentWidth, parentHeight * 3);
		// Closing the picker refreshes the arrow on the title fragment. The fragment may be null
		// after an Activity switch, which is why it is checked.
		zqFilterRecyclerPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (zqTitleFragment !=  null){
					zqTitleFragment.updateArrow();
				}
			}
		});
	}

	/**
	 * 设置行政区划选择列表中每行的列数
	 * 
	 * @param spanCount
	 */
	public void setZQGridViewNumColumns(int spanCount) {
		this.gridViewNumColumns = spanCount;
	}

	/**
	 * Every gesture callback except onMoveEnd does nothing and returns false.
	 */
	@Override
	public boolean onDown(MotionEvent e, MapControl mapControl) {

		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, MapControl mapControl) {

		return false;
	}

	@Override
	public boolean onShowPress(MotionEvent e, MapControl mapControl) {

		return false;
	}

	@Override
	public boolean onLongPress(MotionEvent e, MapControl mapControl) {

		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e, MapControl mapControl) {

		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e, MapControl mapControl) {

		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, MapControl mapControl) {
		return false;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e, MapControl mapControl) {

		return false;
	}

	@Override
	public boolean onMove(MoveGestureDetector detector, MapControl mapControl) {

		return false;
	}

	@Override
	public boolean onMoveBegin(MoveGestureDetector detector, MapControl mapControl) {

		return false;
	}

	@Override
	public boolean onMoveEnd(MoveGestureDetector detector, MapControl mapControl) {
		MZLog.MZStabilityLog("");
		// The bar is only rebuilt after data has loaded and a container is set. The title is
		// reloaded before listeners are told, so they read the updated row.
		if (DataManager.getInstance().isLoadData()) {
			if (layoutId != -1) {
				loadRegionRelationTitle();
				onChangedTitleTextView();
			}
		}
		return false;
	}

	/**
	 * 更新行政区划标题栏
	 */
	public void onChangedTitleTextView() {
		// 获取当前标题栏对应的行政区划
		ADBean adBean = getLocationADBean();
		for (ZQLocationDataChangedListener dataChangedListener : zqLocationDataChangedListeners) {
			dataChangedListener.afterTitleZQChanged(adBean);
		}
	}

	/**
	 * 获取标题栏定位的行政区划编码
	 */
	public ADBean getLocationADBean() {
		// This check only catches a null context, since the cast itself would fail first on a
		// non-Activity.
		Activity activity = (Activity) context;
		if (activity == null) {
			return null;
		}
		LinearLayout show_filter_zq_title_ll = (LinearLayout) activity.findViewById(R.id.show_filter_zq_title_ll);
		if (show_filter_zq_title_ll == null || show_filter_zq_title_ll.getChildCount() == 0) {
			return null;
		}
		// The last child of the title row is the deepest level shown, and its tag carries that
		// level's ADBean.
		View view_title_ll = show_filter_zq_title_ll.getChildAt(show_filter_zq_title_ll.getChildCount() - 1);
		ADBean adBean = (ADBean) view_title_ll.getTag();
		if (adBean == null) {
			return null;
		}
		if (TextUtils.isEmpty(adBean.getCode())) { // 定位到顶级
			return null;
		}
		return adBean;
	}

	public interface ZQLocationDataChangedListener {
		public void afterTitleZQChanged(ADBean adBean);
	}

	/**
	 * Adding a listener already in the list is ignored, so it is notified once per change.
	 */
	public void registZQLocationChangedListener(ZQLocationDataChangedListener dataOpenListener) {
		if (!zqLocationDataChangedListeners.contains(dataOpenListener)) {
			zqLocationDataChangedListeners.add(dataOpenListener);
		}
	}
	
	public void removeZQLocationChangedListener(ZQLocationDataChangedListener dataOpenListener){
		if (zqLocationDataChangedListeners.contains(dataOpenListener))
			zqLocationDataChangedListeners.remove(dataOpenListener);
	}

	/**
	 * 地图定位功能
	 * 
	 * @param adBean
	 *            行政区划信息
	 */
	public void locationGeometry(ADBean adBean) {
		// If the helper finds no row, neither the map nor the listeners are touched.
		DataRow selectDataRow = ZQFilterHelper.getInstance().getLocationDataRow(adBean);
		if (selectDataRow != null) {
			locateAndSelFeature(context, selectDataRow);
			onChangedTitleTextView();
		}
	}

	public void locateAndSelFeature(Context context, DataRow datarow) {
		String tableName = datarow.getTableName();
		// The PK_UID column value serves as the feature ID for zoomTo.
		String fid = datarow.getValue("PK_UID");
		MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
		// The zoom runs before the layer checks, so it has already happened even when a toast
		// below reports failure.
		mapControl.getGeoMap().zoomTo(tableName, fid);
		ILayer layer = mapControl.getGeoMap().getFeatureLayerByTableName(tableName);
		if (layer == null){
			Toast.makeText(context, "定位失败！根据图层名"+tableName+" 没有获取到图层", Toast.LENGTH_LONG).show();
			return;
		}
		if (!layer.getLayerVisible()){
			Toast.makeText(context, "该图层为关闭状态，请打开图层。", Toast.LENGTH_LONG).show();
			return;
		}
		FeatureLayer featureLayer =  (FeatureLayer) layer;
		if (!featureLayer.getLayerVisibleByMVTForm(mapControl.getMapTransform())){ // 图层在当前地图比例下不可见
			double mapScale = mapControl.getMapScale();
			// Midpoint of the two scale limits: with 2000 and 50000 the result is 26000. At a
			// current scale of 100000 the map is set to 26000; at 10000 it is left as is.
			double visibleScale = (featureLayer.getMaxVisibleScale() + featureLayer.getMinVisibleScale()) / 2;
			if (visibleScale != 0 && visibleScale < mapScale) {
				mapControl.getGeoMap().setMapScale(visibleScale); // 缩放至可视比例范围的中间值
			}
		}
		// Selections are cleared before the asynchronous redraw, so the new view shows no selected
		// features.
		mapControl.getGeoMap().clearSelections();
		mapControl.getGeoMap().refreshAsync();
	}
}
