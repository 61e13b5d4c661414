/*
 * Builds a bottom popup listing the editable feature layers that can receive a copy of the first
 * selected map feature. The constructor filters the map's layers, leaving out the feature's own
 * table, layers that are not editable and layers of another geometry family. It then sizes the
 * window from how many layers remain. Tapping a row stores selectPosition and rebinds the list so
 * only that row shows a Copy button. That button calls onClick, which checks the layer lock, runs
 * the copy through EditToolHelper and reports the result in a dialog, and every dismissal puts the
 * main page back into map selection state.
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

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

public class CopyLayerWindow extends PopupWindow implements View.OnClickListener, PopupWindow.OnDismissListener {
	/**
	 * Gap in pixels kept on each side of the popup; the width is the screen width minus twice
	 * this, so a 1080 px screen gives 1076.
	 */
	private int windowSpace = 2;
	List<FeatureLayer> layers = new ArrayList<FeatureLayer>();
	/**
	 * Index of the chosen row in layers, or -1 while nothing is chosen; the item click listener,
	 * getView and onClick all read it.
	 */
	private int selectPosition = -1;
	View.OnClickListener closePopListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			closePopWindow();
		}
	};
	private SelectSplitListAdapter adapter;
	private float density;
	private int width;
	private Context context;
	private Activity activity;
	private int parentHeight;
	private View parent;
	private int itemHeight;
	private int maxheight;
	private int height;
	private ListView listView;

	@SuppressWarnings("deprecation")
	public CopyLayerWindow(Context context, View parent) {
		this.context = context;
		this.parent = parent;
		this.context = context;
		this.parent = parent;

		// The cast throws ClassCastException unless the context is an Activity; the activity
		// supplies the display size and is passed to the copy helper.
		activity = (Activity) context;
		itemHeight = Constance.getItemHeight(((Activity) context));

		parentHeight = parent.getHeight();

		density = context.getResources().getDisplayMetrics().density;

		Point point = new Point();
		activity.getWindowManager().getDefaultDisplay().getSize(point);
		width = point.x - windowSpace * 2;
		// The popup is at most three item heights tall, so longer layer lists scroll inside it.
		maxheight = itemHeight * 3;

		List<FeatureLayer> allLayers = MapzoneApplication.getInstance().getGeoMap().getFeatureLayers();
		// Only the first selected object is used, so at least one feature must be selected before
		// this window is built; its table name and geometry type drive the filter below.
		DataRow row = MapzoneApplication.getInstance().getGeoMap().getMapSelectedObjects().get(0).getDataRow();
		GeometryType geometryType = MapzoneApplication.getInstance().getGeoMap().getMapSelectedObjects().get(0)
				.getGeometry().getGeometryType();
		for (FeatureLayer featureLayer : allLayers) {
			// 跳过选中图斑所在的图层和不可编辑的图层
			if (featureLayer.getFeatureClass().getName().equals(row.getTableName()))
				continue;
			if (!featureLayer.isEditable())
				continue;
			// 图斑和图层的类型必须一致
			if (!isGeometryType(geometryType, featureLayer.getGeometryType()))
				continue;
			layers.add(featureLayer);
		}

		// The height is one item height more than the layer rows, capped at maxheight: 1 layer
		// gives 2 item heights, and 5 layers give 3.
		height = Math.min((layers.size() + 1) * itemHeight, maxheight);
		;

		setWidth(width);

		setHeight(height);

		setFocusable(true);

		setOutsideTouchable(false);

		setBackgroundDrawable(new ColorDrawable());

		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		View view = createContentView();

		setContentView(view);

		setOnDismissListener(this);
	}

	/**
	 * Returns true when the feature type and the layer type belong to the same family, and single
	 * and multi variants count as equal: Point against MultiPoint gives true, Polyline against
	 * Polygon gives false. Types outside the point, line and polygon families must match exactly.
	 */
	private boolean isGeometryType(GeometryType geometryType, GeometryType geometryType2) {
		boolean b = true;
		if (geometryType.equals(GeometryType.GeometryTypePoint) || geometryType.equals(GeometryType.GeometryTypeMultiPoint)) {
			if (!(geometryType2.equals(GeometryType.GeometryTypePoint) || geometryType2.equals(GeometryType.GeometryTypeMultiPoint))) {
				b = false;
			}
		} else if (geometryType.equals(GeometryType.GeometryTypePolyline)|| geometryType.equals(GeometryType.GeometryTypeMultiPolyline)) {
			if (!(geometryType2.equals(GeometryType.GeometryTypePolyline)|| geometryType2.equals(GeometryType.GeometryTypeMultiPolyline))) {
				b = false;
			}
		} else if (geometryType.equals(GeometryType.GeometryTypePolygon)|| geometryType.equals(GeometryType.GeometryTypeMultiPolygon)) {
			if (!(geometryType2.equals(GeometryType.GeometryTypePolygon)|| geometryType2.equals(GeometryType.GeometryTypeMultiPolygon))) {
				b = false;
			}
		} else {
			//其他类型
			b = geometryType.equals(geometryType2);
		}

		return b;
	}

	private View createContentView() {
		View view = LayoutInflater.from(context)
				.inflate(R.layout.editpop_layout, null);
		TextView textView = (TextView) view
				.findViewById(R.id.editpop_layout_title);
		textView.setText("选择一个选中图斑要复制到的目标图层 注意：复制操作不会对目标图斑进行拓扑和分割操作，如果目标位置已经存在图斑会产生重叠面。");
		ImageButton ibClose = (ImageButton) view
				.findViewById(R.id.editpop_close);
		ibClose.setOnClickListener(closePopListner);
		listView = (ListView) view
				.findViewById(R.id.lv_custom_popup_merge);

		adapter = new SelectSplitListAdapter(layers);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list is rebound only when the row changes, so tapping the same row again
				// does nothing; the rebound row then shows the Copy button wired to onClick.
				if (selectPosition != position) {
					selectPosition = position;

					adapter.notifyDataSetChanged();
				}
			}
		});
		return view;
	}

	@Override
	public void onClick(View v) {
		// Runs from the Copy button of the chosen row; the -1 check catches a click made with no
		// row chosen.
		if (selectPosition == -1) {
			Toast.makeText(context, "请选择复制到哪一个图层", Toast.LENGTH_SHORT).show();
			return;
		}
		// For a locked target layer this branch stays empty: isLayerLocked has already shown its
		// own dialog, and the window stays open for another choice.
		if (selectPosition < 0 || isLayerLocked(layers.get(selectPosition).getFeatureClass().getName())) {
		}else {
			// The page state is switched back to selection before the copy runs; onDismiss sets
			// the same state again when the window closes.
			MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);

			// The adapter wraps the same layers list, so adapter.getItem(selectPosition) is the
			// layer that was just checked for a lock.
			boolean result=EditToolHelper.executeCopyLayer(activity, adapter.getItem(selectPosition), MapzoneApplication.getInstance().getMainMapControl());
			String message="";
			if(result) {
				message="执行复制到已完成，复制成功!";
			}else {
				message="复制过程出错，复制失败!";
			}
			AlertDialogs.getInstance().showCustomViewDialog(context, message);
			
			dismiss();
		}
	}

	/**
	 * A layer counts as locked when its table's struct carries a lock value that is non-empty and
	 * not "0"; a missing table or struct means unlocked. On a lock it shows a dialog naming the
	 * layer and returns true, so callers need not report it again.
	 */
	private boolean isLayerLocked(String editLayerName) {
		MZLog.MZStabilityLog("");
		Table table = DataManager.getInstance().getTable(editLayerName);
		Struct struct = table == null ? null : table.getStructInfo();
		if (struct != null && !TextUtils.isEmpty(struct.getIsDataClockValue()) && !struct.getIsDataClockValue().equals("0")) {
			// Looks up the display name by table name, which assumes the map still has a feature
			// layer for that table.
			String layerName = MapzoneApplication.getInstance().getGeoMap().getFeatureLayerByTableName(editLayerName).getName();
			AlertDialogs.getInstance().showCustomViewDialog(activity,
					Constances.app_name, "“" + layerName + "”图层被锁定，无法编辑");
			return true;
		}
		return false;
	}

	/**
	 * Binds each candidate layer to a row whose check box shows the layer name and whose button
	 * becomes a Copy button only on the row at selectPosition.
	 */
	private class SelectSplitListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<FeatureLayer> data;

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
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflating against the parent with attachToRoot false gives the row AbsListView
				// layout params, which the lines below resize to itemHeight.
				convertView = inflater.inflate(R.layout.editpop_item_layout, parent, false);
				holder = new ViewHolder();

				holder.btnSelect = (Button) convertView.findViewById(R.id.editpop_item_select);
				holder.ivArrow = (CheckBox) convertView.findViewById(R.id.editpop_item_arrow);

				convertView.setTag(holder);

				AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
				layoutParams.height = itemHeight;
				convertView.setLayoutParams(layoutParams);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			FeatureLayer layer = data.get(position);

			// Rows that are not chosen hide the button with INVISIBLE rather than GONE, so the row
			// layout is the same whether or not a row is chosen.
			if (selectPosition == position) {
				holder.ivArrow.setChecked(true);

				holder.btnSelect.setVisibility(View.VISIBLE);
				holder.btnSelect.setOnClickListener(CopyLayerWindow.this);

				holder.btnSelect.setText("复制");
			} else {
				holder.ivArrow.setChecked(false);
				holder.btnSelect.setVisibility(View.INVISIBLE);
			}
			holder.ivArrow.setText(layer.getName());

			return convertView;
		}

		class ViewHolder {

			private Button btnSelect;
			private CheckBox ivArrow;

		}

	}

	@Override
	public void onDismiss() {
		MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
	}

	public void closePopWindow() {
		dismiss();
	}

	public void show() {
		// Anchored to the bottom of the parent view's window with no offset.
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		showAtLocation(this.parent, Gravity.BOTTOM, 0, 0);
	}

}
