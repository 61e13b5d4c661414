/*
 * A popup anchored to the bottom of the screen lists the map's non-point feature layers, leaving
 * out the layer that owns the first selected feature, so the user can pick a target layer to split
 * with that feature. The constructor filters the layers and sizes the window, and
 * createContentView wires the list and the close button. Tapping a row stores selectPosition and
 * redraws the list, so only that row shows its split button, which routes to onClick. onClick
 * rejects locked layers, resets the page to select state, runs the split and dismisses. Every
 * dismissal resets the state again through onDismiss.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.EditToolHelper;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

public class SelectSplitWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
	private View parent;
	private int height;
	private Context context;
	private int width;
	private int itemHeight;
	private ListView listView;
	private SelectSplitListAdapter adapter;
	private int maxheight;
	private int windowSpace = 2;
	List<FeatureLayer> layers = new ArrayList<>();
	private int parentHeight;
	private Activity activity;
	private float density;
	/**
	 * -1 means no row has been chosen yet; onClick rejects that value, and getView compares each
	 * row's position against it.
	 */
	private int selectPosition = -1;
	
	View.OnClickListener closePopListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			closePopWindow();
		}
	};

	public SelectSplitWindow(Context context, View parent) {
		this.context = context;
		this.parent = parent;
		this.context = context;
		this.parent = parent;
		activity = (Activity) context;
		itemHeight = Constance.getItemHeight((Activity) context);
		parentHeight = parent.getHeight();

		density = context.getResources().getDisplayMetrics().density;
		Point point = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(point);
		// The window spans the display width minus windowSpace on each side, e.g. 1080 - 2*2 =
		// 1076 pixels.
		width = point.x - (windowSpace * 2);
		// The list height is capped at three item heights, so longer layer lists scroll.
		maxheight = itemHeight * 3;
		List<FeatureLayer> allLayers = MapzoneApplication.getInstance().getGeoMap().getFeatureLayers();
		// This assumes at least one object is selected; the first one's table name decides which
		// layer is excluded.
		DataRow row = MapzoneApplication.getInstance().getGeoMap().getMapSelectedObjects().get(0).getDataRow();
		// 去掉选中图斑所属的图层和点图层
		for (FeatureLayer featureLayer : allLayers) {
			// Layers are matched to the selected row by feature class name, so the source layer is
			// never offered as its own split target.
			if (!featureLayer.getFeatureClass().getName().equals(row.getTableName())) {
				GeometryType type = featureLayer.getGeometryType();
				if (GeometryType.GeometryTypePoint.equals(type) || GeometryType.GeometryTypeMultiPoint.equals(type)) {
					continue;
				}
				layers.add(featureLayer);
			}
		}
		// One extra item height is added beyond the layer rows, then the cap applies: with
		// itemHeight 100, one layer gives 200, and four layers give 500, cut to 300.
		height = (layers.size()+1) * itemHeight;
		if (height > maxheight) {
			height = maxheight;
		}
		setWidth(width);
		setHeight(height);
		setFocusable(true);
		setOutsideTouchable(false);
		setBackgroundDrawable(new ColorDrawable());
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		View contentView = createContentView();
		setContentView(contentView);
		setOnDismissListener(this);
	}

	private View createContentView() {
		View view = LayoutInflater.from(context).inflate(R.layout.editpop_layout, null);
		TextView title = (TextView) view.findViewById(R.id.editpop_layout_title);
		title.setText("选择要使用选中图斑进行分割的目标图层");
		ImageButton editpop_close = (ImageButton) view.findViewById(R.id.editpop_close);
		editpop_close.setOnClickListener(closePopListner);
		listView = (ListView) view.findViewById(R.id.lv_custom_popup_merge);
		adapter = new SelectSplitListAdapter(layers);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
				// Redrawing only on a real change keeps getView's checked state and button in step
				// with selectPosition.
				if(selectPosition != posi) {
					selectPosition = posi;
					adapter.notifyDataSetChanged();
				}
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		if (selectPosition == -1) {
			Toast.makeText(context, "请选择使用哪一个图层分割", Toast.LENGTH_SHORT).show();
			return;
		}
		if(selectPosition >= 0){
			FeatureLayer featureLayer = adapter.getItem(selectPosition);
			String tableName = featureLayer.getFeatureClass().getName();
			// On a locked layer, isLayerLocked has already shown a dialog, so returning here just
			// leaves the popup open.
			boolean isLayerLocked = isLayerLocked(tableName);
			if (isLayerLocked) {
				return;
			}
			// 分割之前将状态重置为初始状态
			MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
			EditToolHelper.executeSelectSplit(adapter.getItem(selectPosition), MapzoneApplication.getInstance().getMainMapControl());
			// dismiss also fires onDismiss, which sets the select state a second time.
			dismiss();
		}
	}

	@Override
	public void onDismiss() {
		// This runs however the popup closes (close button, split, or back/outside dismissal), so
		// the page never stays in an intermediate state.
		MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
	}

	public void closePopWindow() {
		dismiss();
	}

	public void show() {
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	private class SelectSplitListAdapter extends BaseAdapter {
		// 填充数据的list
		private List<FeatureLayer> data;
		// 用来导入布局
		private LayoutInflater inflater;

		public SelectSplitListAdapter(List<FeatureLayer> data) {
			this.data = data;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public FeatureLayer getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every row returns id 0; the click handler relies on position instead.
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// 通过holder优化listview
			if (convertView == null) {
				// Inflating against the parent without attaching gives the view
				// AbsListView.LayoutParams, which the cast below needs before the height is forced
				// to itemHeight.
				convertView = inflater.inflate(R.layout.editpop_item_layout, parent, false);
				holder = new ViewHolder();
				holder.btnSelect = (Button) convertView.findViewById(R.id.editpop_item_select);
				holder.ivArrow = (CheckBox) convertView.findViewById(R.id.editpop_item_arrow);
				convertView.setTag(holder);
				AbsListView.LayoutParams itemParam = (AbsListView.LayoutParams) convertView.getLayoutParams();
				itemParam.height = itemHeight;
				convertView.setLayoutParams(itemParam);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			FeatureLayer item = data.get(position);
			// Only the selected row gets a visible button with the click listener. A recycled row
			// may keep a stale listener, but its button is invisible.
			if (selectPosition == position) {
				holder.ivArrow.setChecked(true);
				holder.btnSelect.setVisibility(View.VISIBLE);
				holder.btnSelect.setOnClickListener(SelectSplitWindow.this);
				holder.btnSelect.setText("分割");
			} else {
				holder.ivArrow.setChecked(false);
				holder.btnSelect.setVisibility(View.INVISIBLE);
			}
			// The checkbox label doubles as the layer's display name.
			holder.ivArrow.setText(item.getName());
			return convertView;
		}

		class ViewHolder {
			private CheckBox ivArrow;
			private Button btnSelect;
		}
	}

	private boolean isLayerLocked(String tableName) {
		boolean isLock = false;
		MZLog.MZStabilityLog("");
		Table table = DataManager.getInstance().getTable(tableName);
		Struct structInfo = table == null ? null : table.getStructInfo();

		if (structInfo != null) {
			// An empty flag or "0" means the layer is unlocked; any other value locks it, and the
			// dialog names the layer.
			String lockFlag = structInfo.getIsDataClockValue();
			if (TextUtils.isEmpty(lockFlag) == false) {
				if (lockFlag.equals("0") == false) {
					isLock = true;
					// The dialog uses the layer's display name rather than the table name, so it
					// expects a layer registered under this table.
					FeatureLayer featureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName(tableName);
					String layerName = featureLayer.getName();
					AlertDialogs.getInstance().showCustomViewDialog(activity, Constances.app_name,
							"“" + layerName + "”图层被锁定，无法编辑");
				}
			}
		}
		return isLock;
	}
}
