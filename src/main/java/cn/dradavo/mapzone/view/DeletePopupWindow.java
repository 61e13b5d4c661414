/*
 * Shows a bottom-right popup listing the map's selected features so that one can be picked and
 * deleted. Picking a row highlights that feature on its layer and either redraws from the layer's
 * drawable cache or moves the map to the feature. It then rebinds the list so only that row shows
 * a Delete button. The button checks the layer lock, asks for confirmation, deletes through an
 * EditCommand, drops the row and refreshes page state, closing the popup once the list is empty;
 * show registers the window as a map selection listener and on the application stack, and
 * onDismiss undoes both, clears highlights and returns the page to selection state.
 */
package cn.dradavo.mapzone.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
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

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.command.MainPageStateBiz;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.utils.Constance;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.map.IGeoMapListener;
import main.cn.dradavo.mapzone.map_controls.gis.tool.editcommands.EditCommand;

public class DeletePopupWindow extends PopupWindow implements PopupWindow.OnDismissListener, IGeoMapListener {

	/**
	 * Index of the chosen row in data, or -1 when none; getView shows the Delete button only at
	 * this index.
	 */
	private int selectPosition = -1;
	private View.OnClickListener closePopListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			closePopWindow();
		}
	};
	private SelectListAdapter adapter;
	private int width;
	private FragmentActivity context;
	private int itemHeight;
	/**
	 * Rows shown by the adapter; they are replaced from the map on each selection change and
	 * shrink as rows are deleted.
	 */
	private List<MapSelectedObject> data;
	private float density;
	private MapSelectedObject selectedObject;
	private String selectionId;
	/**
	 * Object picked on the previous row change, kept so that its layer's highlight can be cleared
	 * when another row is picked.
	 */
	private MapSelectedObject selectedLastObject;
	private int maxheight;
	private int height;
	private EditCommand editCommand;
	private ListView listView;
	private int position;

	@SuppressWarnings("deprecation")
	public DeletePopupWindow(FragmentActivity context, List<MapSelectedObject> data) {
		this.context = context;
		int itemHeight2 = Constance.getItemHeight( context);
		itemHeight = itemHeight2;
		density = context.getResources().getDisplayMetrics().density;

		this.data = data;

		Point point = new Point();
		context.getWindowManager().getDefaultDisplay().getSize(point);
		width =  point.x;
		maxheight = itemHeight * 5;

		// The cast applies to data.size() + 1.5, so the height is one item height more than the
		// row count, capped at five: 2 rows give (int) 3.5 = 3 item heights, and 6 rows give 7,
		// which is capped to 5.
		height = Math.min((int) (data.size() + 1.5) * itemHeight, maxheight);
		;

		setWidth(width);

		setHeight(height);

		setFocusable(true);

		setOutsideTouchable(false);

		// The bitmap drawable set here is replaced by the transparent one on the next call.
		setBackgroundDrawable(new BitmapDrawable());
		// 背景设置为透明
		setBackgroundDrawable(new ColorDrawable(Color.alpha(0)));

		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		View view = createContentView();

		setContentView(view);

		setOnDismissListener(this);

		// The edit command is bound to the main map control and reused for every delete made from
		// this window.
		editCommand = new EditCommand(MapzoneApplication.getInstance().getMainMapControl());
	}

	private View createContentView() {
		View view = LayoutInflater.from(context).inflate(
				R.layout.editpop_layout, null);
		TextView textView = (TextView) view
				.findViewById(R.id.editpop_layout_title);
		textView.setText("删  除  列  表");
		ImageButton ibClose = (ImageButton) view
				.findViewById(R.id.editpop_close);
		ibClose.setOnClickListener(closePopListner);
		listView = ((ListView) view
				.findViewById(R.id.lv_custom_popup_merge));
		adapter = new SelectListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int pos, long id) {
				// The previous object's highlight is cleared and set again only when the position
				// changes; tapping the same row again leaves the highlight as it is.
				selectedObject = data.get(pos);

				selectionId = selectedObject.getId();
				
				if (selectedLastObject != null && selectPosition != pos) {
					((FeatureLayer) selectedLastObject.getContainer()).clearHighlights();
				}

				if (selectPosition != pos) {
					selectPosition = pos;
					
					((FeatureLayer) selectedObject.getContainer()).clearHighlights();
					((FeatureLayer) selectedObject.getContainer()).setHighLight(selectionId);
					// A cached drawable for this id means a redraw from the cache is enough to
					// show the new highlight; without one the map moves to the feature's geometry
					// instead.
					GeometryDrawable value = ((FeatureLayer) selectedObject.getContainer()).getGeometryDrawablesCache().get(selectionId);
					if (value == null) {
						IGeometry geometry = (IGeometry) selectedObject.getDataRow().getGeometry();
						MapzoneApplication.getInstance().getMainMapControl().getGeoMap().moveTo(geometry);
					} else {
						MapzoneApplication.getInstance().getMainMapControl().getGeoMap().reRedrawUseCache();
					}
					
					selectedLastObject = selectedObject;
					
					
					adapter.notifyDataSetChanged();
				}
			}
		});
		return view;
	}

	private void closePopWindow() {
		// Removes the window from the application stack and dismisses it; onDismiss then runs its
		// own cleanup.
		MapzoneApplication.getInstance().removeStack(this);
		dismiss();
	}

	public void show() {
		// Call this rather than showAtLocation directly, because the selection listener and stack
		// entry added here are what onDismiss removes.
		MapzoneApplication.getInstance().getGeoMap().addSelectionChangedListener(this);
		MapzoneApplication.getInstance().addStack(this);
		
		selectEventCode = -1;
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		// Anchored to the activity's decor view, so the popup sits at the bottom-right of the
		// whole window.
		View athorView = context.getWindow().getDecorView();
		showAtLocation(athorView, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
	}
	
	private void closePop() {
		// Clears the highlight left by the last picked row and redraws; nothing happens if no row
		// was ever picked.
		if (selectedObject != null) {
			((FeatureLayer) selectedObject.getContainer()).clearHighlights();
			
			MapzoneApplication.getInstance().getMainMapControl().getGeoMap().reRedrawUseCache();
		}
	}

	@Override
	public void onDismiss() {
		// Unregistering first stops later selection changes from reaching this window's adapter
		// after it closes.
		MapzoneApplication.getInstance().getGeoMap().removeSelectionChangedListener(this);
		MapzoneApplication.getInstance().removeStack(this);
		closePop();
		MainPageStateBiz.getInstance().setState(MainPageStateBiz.MAP_STATE_SELECT);
	}

	/*
	 * 当选择要素列表变更时
	 */
	@Override
	public void onSelectionChanged() {
		// Takes the map's current selection as the new row list and rebinds every visible row.
		data = MapzoneApplication.getInstance().getGeoMap().getMapSelectedObjects();
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onTransformChanged() {
		
	}
	
	private int selectEventCode = -1;

	class SelectListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		
		SelectListAdapter() {
			this.inflater = LayoutInflater.from(context);
		}
		
		/**
		 * Swaps in a new list and rebinds; the delete handler passes the list it has just shrunk.
		 */
		void refreshData(List<MapSelectedObject> selectedObject) {
			data = selectedObject;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data == null ? 0 : data.size();
		}

		@Override
		public MapSelectedObject getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.editpop_item_layout,
						parent, false);
				holder = new ViewHolder();

				holder.btnSelect = ((Button) convertView
						.findViewById(R.id.editpop_item_select));
				holder.ivArrow = ((CheckBox) convertView
						.findViewById(R.id.editpop_item_arrow));

				// A non-focusable button keeps the row clickable, so item clicks still reach the
				// list's item click listener.
				holder.btnSelect.setFocusable(false);
				holder.btnSelect.setText("删除");
				convertView.setTag(holder);

				AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) convertView
						.getLayoutParams();
				layoutParams.height =  itemHeight;
				convertView.setLayoutParams(layoutParams);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Declared final so the click handlers below can capture it; it shadows the
			// selectedObject field.
			final MapSelectedObject selectedObject = data.get(position);
			holder.ivArrow.setText(selectedObject.toString());

			if (selectPosition == position) {
				holder.ivArrow.setChecked(true);

				holder.btnSelect.setVisibility(View.VISIBLE);
				holder.btnSelect.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						//判断图层是否被锁定，如果锁定则禁止编辑																
						FeatureLayer layer = (FeatureLayer) selectedObject.getContainer();
						// A non-empty lock value other than "0" blocks the delete before any
						// confirmation is shown.
						Struct struct = layer.getTable().getStructInfo();
						if (struct != null && !TextUtils.isEmpty(struct.getIsDataClockValue()) && !struct.getIsDataClockValue().equals("0")) {
							AlertDialogs.getInstance().showCustomViewDialog(context,Constances.app_name, "图层被锁定，无法编辑");
							return;
						}

						String message = "确定要删除  " + selectedObject.toString() + "  吗？";
						AlertDialogs.getInstance().showCustomViewDialog(context, Constances.app_name, message, false, new AlertDialogs.DialogOnClickListener() {
							@Override
							public void onClickListener(View viewId, Dialog dialog) {
								dialog.dismiss();

								// The confirm dialog closes on every button; only the cancel id
								// stops here.
								if (viewId.getId() == R.id.dialog_cancel) {
									return;
								}

								ArrayList<DataRow> list = new ArrayList<DataRow>();

								DataRow dataRow = selectedObject.getDataRow();
								list.add(dataRow);
								
								// Starts a delete edit holding just this one row, then sends the
								// CommandFinish sub-command.
								editCommand.startDeleteFeatureEdit(list);
								editCommand.doSubCommand("CommandFinish");
								// Drops the deleted object from the rows this adapter shows and
								// rebinds the list.
								data.remove(selectedObject);
								adapter.refreshData(data);
								
								// The deleted feature's layer name is recorded as the current
								// layer before afterDo runs.
								MainPageStateBiz.getInstance().setCurrentLayerName(selectedObject.getContainer().getName());
								MainPageStateBiz.getInstance().afterDo();
								
								// An empty list closes the popup; otherwise selectPosition goes
								// back to -1, so no row shows the Delete button until another row
								// is picked.
								if (data ==null || data.isEmpty()) {
									closePopWindow();
									
								} else {
									selectPosition=-1;
								}
								// The hosting activity must be a BaseMainActivity, or this cast
								// throws ClassCastException.
								BaseMainActivity baseMainActivity=(BaseMainActivity)context;
								baseMainActivity.closeIdentifyFragment();
								
								// Fires the map's selection change, which reaches
								// onSelectionChanged here while this window is still registered as
								// a listener.
								MapzoneApplication.getInstance().getGeoMap().onSelectionChanged();
							}
						});
					}
				});
			} else {
				holder.ivArrow.setChecked(false);
				holder.btnSelect.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

		private class ViewHolder {
			private Button btnSelect;
			private CheckBox ivArrow;
		}
	}
}
