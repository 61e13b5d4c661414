/*
 * Lists the objects currently selected on the map in a bottom-right popup. Tapping a row clears
 * the previous highlight and highlights that feature in its FeatureLayer. The map then redraws
 * from its cache, or moves to the geometry when the feature has no cached drawable. Each row's
 * button closes the popup and passes its object to the open-detail listener. show() registers the
 * popup as a selection listener and adds it to the application stack. onDismiss undoes both and
 * clears the last highlight. A selection change replaces the list with the map's current
 * selection.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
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
import cn.dradavo.mapzone.application.MapzoneApplication;

import com.draderio.mapzone.utils.Constance;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.map.IGeoMapListener;

public class SelectShowPopupWindow extends PopupWindow implements PopupWindow.OnDismissListener,
		IGeoMapListener {
	private View parent;

	private Context context;
	private List<MapSelectedObject> data;
	private int width;
	private int height;
	private int parentHeight;
	private int itemHeight;
	private ListView listView;
	private SelectListAdapter adapter;
	/**
	 * Compared on each row tap; nothing in this class assigns it after this line, so the highlight
	 * branch runs for any tapped position.
	 */
	private int selectPosition = -1;
	private IOpenDetailedListen openDetaileListen;
	private float density;
	private int maxheight;
	private int position;
	private MapSelectedObject selectedObject;
	private int windowSpace = 2;
	private MapSelectedObject selectedLastObject;
	/**
	 * Id of the highlighted object; getView checks and re-highlights the row whose id matches.
	 */
	private String selectionId;

	/**
	 * The context must be an Activity. parent.getHeight() is read here, so it reflects the
	 * parent's layout at construction time.
	 */
	public SelectShowPopupWindow(Context context, View parent, ArrayList<MapSelectedObject> data) {
		this.context = context;
		this.parent = parent;
		parentHeight = parent.getHeight();
		itemHeight = Constance.getItemHeight((Activity) context);
		this.density = context.getResources().getDisplayMetrics().density;
		this.data = data;

		Point size = new Point();
		((Activity) context).getWindowManager().getDefaultDisplay().getSize(size);
		width = size.x;
		maxheight = itemHeight * 5;
		// Room for the rows plus one and a half rows, capped at five; with itemHeight 100, two
		// objects give 350 px and six give 750, capped to 500. The size is not recomputed when the
		// selection later changes.
		height = Math.min((int) ((data.size() + 1.5) * itemHeight), maxheight);

		setWidth(width);
		setHeight(height);

		initData();
	}

	public void setOpenDetaileListen(IOpenDetailedListen openDetaileListen) {
		this.openDetaileListen = openDetaileListen;
	}

	private void initData() {
		setFocusable(true);
		setOutsideTouchable(false);
		setBackgroundDrawable(new BitmapDrawable());
		// The second call replaces the BitmapDrawable set just before.
		setBackgroundDrawable(new ColorDrawable());

		View contentView = createContentView();
		setContentView(contentView);
		// The popup is its own dismiss listener, so each dismissal path runs the cleanup in
		// onDismiss.
		setOnDismissListener(this);

	}

	private View createContentView() {
		View contentView = LayoutInflater.from(context).inflate(R.layout.editpop_layout, null);
		TextView title = (TextView) contentView.findViewById(R.id.editpop_layout_title);
		title.setText("属  性");

		ImageButton closePop = (ImageButton) contentView.findViewById(R.id.editpop_close);
		closePop.setOnClickListener(closePopListner);

		listView = (ListView) contentView.findViewById(R.id.lv_custom_popup_merge);
		adapter = new SelectListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
									long id) {
				int positiont = position;
				selectedObject = data.get(positiont);
				selectionId = selectedObject.getId();
				// The previous object's layer is cleared first, because the new object may sit in
				// a different layer.
				if (selectedLastObject != null) {
					ILayer container = selectedLastObject.getContainer();
					FeatureLayer lastSelectFeatureLayer = (FeatureLayer) container;
					lastSelectFeatureLayer.clearHighlights();
				}
				if (selectPosition != positiont) {
					ILayer iLayer = selectedObject.getContainer();
					FeatureLayer featureLayer = (FeatureLayer) iLayer;
					featureLayer.clearHighlights();
					featureLayer.setHighLight(selectionId);
					GeometryDrawable geometryDrawable = featureLayer
							.getGeometryDrawablesCache().get(selectionId);
					// With no cached drawable for the feature, the map moves to its geometry;
					// otherwise a cached redraw is enough to show the new highlight.
					if (geometryDrawable == null) {

						IGeometry geometry = (IGeometry) selectedObject
								.getDataRow().getGeometry();

						MapzoneApplication.getInstance().getMainMapControl()
								.getGeoMap().moveTo(geometry);

					} else {
						MapzoneApplication.getInstance().getMainMapControl()
								.getGeoMap().reRedrawUseCache();
					}
					selectedLastObject = selectedObject;
					// Refreshes the rows so the check mark moves to the row matching selectionId.
					adapter.notifyDataSetChanged();
				}

			}
		});

		return contentView;
	}

	View.OnClickListener closePopListner = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			closePopWindow();

		}
	};

	/**
	 * onDismiss also removes the popup from the stack and clears the highlight.
	 */
	private void closePopWindow() {
		MapzoneApplication.getInstance().removeStack(SelectShowPopupWindow.this);
		dismiss();
	}

	/**
	 * Reads the outer data field on every call, so data replaced in onSelectionChanged is shown
	 * after notifyDataSetChanged.
	 */
	class SelectListAdapter extends BaseAdapter {
		private LayoutInflater inflater;

		public SelectListAdapter() {
			inflater = LayoutInflater.from(context);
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.editpop_item_layout, parent,
						false);
				holder = new ViewHolder();
				holder.ivArrow = (CheckBox) convertView.findViewById(R.id.editpop_item_arrow);
				holder.btnSelect = (Button) convertView.findViewById(R.id.editpop_item_select);
				// A focusable button inside a row would take touches from the ListView and stop
				// row clicks.
				holder.btnSelect.setFocusable(false);
				holder.btnSelect.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						closePopWindow();
						// The listener is attached once per inflated row, so the current position
						// is read from the tag set for each bind.
						int position = (Integer) v.getTag();
						MapSelectedObject selectedObject = getItem(position);
						if (openDetaileListen != null) {
							openDetaileListen.openDetailed(selectedObject);
						}
					}
				});

				convertView.setTag(holder);
				AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView
						.getLayoutParams();
				// Rows use the same fixed height used to size the popup.
				params.height = itemHeight;
				convertView.setLayoutParams(params);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.btnSelect.setTag(position);

			MapSelectedObject selectedObject = getItem(position);

			holder.ivArrow.setText(selectedObject.toString());
			// Requires a non-null id on each object; the matching row is checked and its feature
			// highlighted again on every bind.
			if (selectedObject.getId().equals(selectionId)) {
				ILayer iLayer = selectedObject.getContainer();
				FeatureLayer featureLayer = (FeatureLayer) iLayer;
				featureLayer.setHighLight(selectedObject.getId());
				holder.ivArrow.setChecked(true);
			} else {
				holder.ivArrow.setChecked(false);
			}

			return convertView;
		}

		private class ViewHolder {
			private CheckBox ivArrow;
			private Button btnSelect;
		}

	}

	/**
	 * Despite the name, this sets the highlighted object id used by getView, not selectPosition.
	 */
	public void setSelectPosition(String selePosition) {
		this.selectionId = selePosition;
	}

	public void show() {
		// Registration is undone in onDismiss, so each show should be paired with a dismiss.
		MapzoneApplication.getInstance().getGeoMap().addSelectionChangedListener(this);
		MapzoneApplication.getInstance().addStack(this);
		selectEventCode = -1;
		this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		showAtLocation(parent, Gravity.BOTTOM | Gravity.RIGHT, 0, 0);
	}

	public interface IOpenDetailedListen {
		/**
		 * @description 打开详情
		 * */
		void openDetailed(MapSelectedObject selectedObject);
	}

	private void closePop() {
		if (selectedObject != null) {
			ILayer container = selectedObject.getContainer();
			FeatureLayer lastSelectFeatureLayer = (FeatureLayer) container;
			lastSelectFeatureLayer.clearHighlights();
			MapzoneApplication.getInstance().getMainMapControl().getGeoMap()
					.reRedrawUseCache();
		}
	}

	/**
	 * Runs for every dismissal, including taps on a row's button and the close button.
	 */
	@Override
	public void onDismiss() {
		MapzoneApplication.getInstance().getGeoMap().removeSelectionChangedListener(this);
		MapzoneApplication.getInstance().removeStack(this);
		closePop();
	}

	@Override
	public void onTransformChanged() {
	}

	private int selectEventCode = -1;

	@Override
	public void onSelectionChanged() {

		// The list now holds the map's current selection; selectionId keeps its old value, so the
		// check mark follows that id if it is still present.
		data = MapzoneApplication.getInstance().getGeoMap().getMapSelectedObjects();

		adapter.notifyDataSetChanged();

	}

}
