/*
 * Adapts a list of DataRow objects to rows of equal-width text cells, one cell per display field,
 * for the QueryList that owns the adapter. notifyDataSetChanged pulls the page size, row height
 * and display fields from the QueryList. getView then either inflates a new row or reshapes a
 * recycled one before filling its cells. Tapping a row can expand it with a divider and a strip of
 * action buttons; those buttons, and the popup menu, run a BusinessAction against the row's
 * DataRow. Per-view state travels in view tags: integer-keyed tags hold position, action and
 * default background, and marker objects are found with findViewWithTag.
 */
package com.draderio.mapzone.widget.query;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.business.BusinessAction;
import com.draderio.mapzone.business.BusinessObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.utils.MListPopWindow.MListPopupWindow;

import java.util.ArrayList;

public class QueryAdapter extends BaseAdapter {
	/**
	 * Tag keys start at 0x02000000 because View.setTag(int, Object) rejects keys whose top byte is
	 * below 2.
	 */
	private static final int TAG_BASE = 1 << 25;
	private static final int TAG_ITEM_POSITION = TAG_BASE + 1;
	private static final int TAG_BUSINESS_ACTION = TAG_BASE + 2;
	private static final int TAG_DEFAULT_BACKGROUND = TAG_BASE + 3;
	/**
	 * Marker tags matched by identity in findViewWithTag. They locate the cells line, the action
	 * strip and the divider inside a row.
	 */
	private static final Object VIEW_TAG_PARENT = new Object();
	private static final Object VIEW_TAG_CHILD = new Object();
	private static final Object VIEW_TAG_LINE = new Object();

	private ArrayList<DataRow> data = new ArrayList<DataRow>();
	private ArrayList<BusinessAction> actionList = new ArrayList<BusinessAction>();
	/**
	 * Number of rows shown. It stays 0 until the first notifyDataSetChanged, so getView never runs
	 * before showFields is set.
	 */
	private int itemCount;
	/**
	 * May be fractional; createItem spreads the rounding across rows.
	 */
	private double itemHeight;
	private Context mContext;
	private LinearLayout.LayoutParams parentChildParam;
	private LinearLayout.LayoutParams childParam;
	private LinearLayout.LayoutParams lineParam;
	private int textSize = 14;
	private int textColor = Color.BLACK;
	private String[] showFields;
	/**
	 * Index and view of the currently expanded row, or -1 and null when no row is open.
	 */
	private int selectIndex = -1;
	private int lastSelectIndex = -1;
	private QueryList queryList;
	private int grivity = 0;
	private boolean isFeatureLayer;
	private LinearLayout lastSelectView = null;

	public QueryAdapter(QueryList queryList) {
		mContext = queryList.getContext();
		this.queryList = queryList;
		// Cell params use zero width with weight 1, so every cell in a row gets an equal share of
		// the width.
		parentChildParam = new LinearLayout.LayoutParams(0,
				LayoutParams.MATCH_PARENT);
		parentChildParam.weight = 1;
		childParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int) mContext.getResources().getDimension(
						R.dimen.query_list_item_height));
		lineParam = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, queryList.getDividerHeight());
	}

	public ArrayList<DataRow> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return itemCount;
	}

	@Override
	public Object getItem(int position) {
		// Indexes the full data list, which can be longer than the page shown.
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row may have been built for another position or another field count, so it is
		// reshaped before its cells are filled.
		if (convertView == null) {
			convertView = createItem(position, parent);
		} else {
			resetItemView(convertView, position);
		}
		// 设置定位
		convertView.findViewById(R.id.btn_location_query_list_item).setTag(
				position);
		// 加载数据
		loadData((LinearLayout) convertView, position);
		// itemListen reads this plain position tag. The location button carries its own position
		// tag, which locationListen reads.
		convertView.setTag(position);
		return convertView;
	}

	/**
	 * Toggles the expanded action strip. Tapping the open row closes it. Tapping another row
	 * closes the open one first, then expands the tapped row if it has fewer than two children.
	 * Only views tagged with an Integer position are handled.
	 */
	private OnClickListener itemListen = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Object tag = v.getTag();
			if (tag == null) {
				return;
			}
			if (tag instanceof Integer) {
				selectIndex = (Integer) tag;
			} else {
				return;
			}
			// 切换选择对象
			if (lastSelectIndex == selectIndex) {
				closeChildView(lastSelectView);
				lastSelectIndex = -1;
				lastSelectView = null;
			} else {
				if (lastSelectView != null && lastSelectIndex != -1) {
					closeChildView(lastSelectView);
					lastSelectIndex = -1;
					lastSelectView = null;
				}
				LinearLayout itemView = (LinearLayout) v;
				if (itemView.getChildCount() < 2) {
					openChildView(itemView, selectIndex);
					lastSelectIndex = selectIndex;
					lastSelectView = itemView;
				}
			}
		}
	};
	private android.view.View.OnClickListener menuListen = new android.view.View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			showPopWin(v, position);
		}
	};
	private OnClickListener actionListen = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// createChildItem sets both tags on each button; a view missing either tag does
			// nothing.
			Object actionTag = v.getTag(TAG_BUSINESS_ACTION);
			BusinessAction action;
			if (actionTag == null || !(actionTag instanceof BusinessAction)) {
				return;
			}
			action = (BusinessAction) actionTag;
			actionTag = v.getTag(TAG_ITEM_POSITION);
			if (actionTag == null || !(actionTag instanceof Integer)) {
				return;
			}
			int position = (Integer) actionTag;
			// The position was captured when the strip was built and indexes the current data
			// list.
			DataRow dataRow = data.get(position);
			action.doAction(dataRow);
		}
	};

	/**
	 * Builds one single-line button per action, each tagged with the row position and its action,
	 * in a right-aligned strip as tall as a list item.
	 */
	private View createChildItem(int position) {
		LinearLayout childView = new LinearLayout(mContext);
		childView.setGravity(Gravity.RIGHT);
		childView.setOrientation(LinearLayout.HORIZONTAL);
		childView.setLayoutParams(childParam);
		if (actionList != null && actionList.size() > 0) {
			LayoutParams param = new LayoutParams(LayoutParams.WRAP_CONTENT,
					(int) mContext.getResources().getDimension(
							R.dimen.query_list_item_height));
			int size = actionList.size();
			for (int i = 0; i < size; i++) {
				BusinessAction action = actionList.get(i);
				Button view = new Button(mContext);
				view.setText(action.getActionText());
				view.setTextColor(mContext.getResources().getColor(
						R.color.uni_panel_text_bg));
				view.setTag(TAG_ITEM_POSITION, position);
				view.setTag(TAG_BUSINESS_ACTION, action);
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				view.setSingleLine(true);
				view.setOnClickListener(actionListen);
				childView.addView(view, param);
			}
		}

		childView.setTag(VIEW_TAG_CHILD);
		return childView;
	}

	/**
	 * Appends the divider and then the action strip to the end of the row; closeChildView removes
	 * both by their marker tags.
	 */
	private void openChildView(ViewGroup itemView, int position) {
		View childItem = createChildItem(position);
		TextView line = new TextView(mContext);
		line.setBackgroundColor(mContext.getResources().getColor(
				R.color.item_line_backgraound));
		line.setTag(VIEW_TAG_LINE);
		itemView.addView(line, lineParam);
		itemView.addView(childItem);
	}

	private void closeChildView(ViewGroup itemView) {
		// Either lookup may find nothing, so closing a row that is already closed does nothing.
		View line = itemView.findViewWithTag(VIEW_TAG_LINE);
		if (line != null) {
			itemView.removeView(line);
		}
		View childView = itemView.findViewWithTag(VIEW_TAG_CHILD);
		if (childView != null) {
			itemView.removeView(childView);
		}
	}

	private void resetItemView(View convertView, int position) {
		LinearLayout itemView = (LinearLayout) convertView;
		// Odd positions get the alternate background; even ones get the layout's own back.
		if (position % 2 == 1) {
			itemView.setBackgroundColor(mContext.getResources().getColor(
					R.color.item_backgraound));
		} else {
			// Restores the drawable saved by createItem; otherwise a recycled odd row would keep
			// the alternate colour on an even position.
			itemView.setBackgroundDrawable((Drawable) itemView
					.getTag(TAG_DEFAULT_BACKGROUND));
		}
		LinearLayout parentView = (LinearLayout) itemView
				.findViewWithTag(VIEW_TAG_PARENT);
		ViewGroup.LayoutParams param = parentView.getLayoutParams();
		// Uses the same rounding as createItem, so a recycled row takes the height of its new
		// position.
		int height = (int) ((position + 1) * itemHeight)
				- (int) (position * itemHeight);
		param.height = height;

		// 调整列数
		int childCound = parentView.getChildCount();
		int showFieldSize = showFields.length;
		// Trims or pads the TextView cells to match the field count. For example, 5 cells and 3
		// fields remove the cells at index 4 and then index 3.
		if (childCound > showFieldSize) {
			// 删除一些列
			for (int i = childCound; i > showFieldSize; i--) {
				parentView.removeViewAt(i - 1);
			}
		} else if (childCound < showFieldSize) {
			addChildView(parentView, showFieldSize - childCound);
		}
	}

	/**
	 * Cell i shows showFields[i] of the row's DataRow through getValueName. This needs at least
	 * that many TextView children, which createItem and resetItemView provide.
	 */
	private void loadData(LinearLayout itemView, int position) {
		LinearLayout parentView = (LinearLayout) itemView
				.findViewWithTag(VIEW_TAG_PARENT);
		DataRow dataRow = data.get(position);
		// 加载显示数据
		int size = showFields.length;
		for (int i = 0; i < size; i++) {
			String field = showFields[i];
			TextView tv = (TextView) parentView.getChildAt(i);
			tv.setText(dataRow.getValueName(field));
		}
	}

	private LinearLayout createItem(int position, ViewGroup parent) {
		LinearLayout itemView = (LinearLayout) LayoutInflater.from(mContext)
				.inflate(R.layout.item_query_list_layout, parent, false);
		// The layout's own background is saved before odd rows overwrite it, so resetItemView can
		// put it back.
		itemView.setTag(TAG_DEFAULT_BACKGROUND, itemView.getBackground());
		if (position % 2 == 1) {
			itemView.setBackgroundColor(mContext.getResources().getColor(
					R.color.item_backgraound));
		}
		LinearLayout cellsLine = (LinearLayout) itemView
				.findViewById(R.id.ll_cells_line_query_list);
		// Each row's height is the difference between truncated cumulative sums, so the rows add
		// up to the truncated total. With itemHeight 33.4, rows 0, 1 and 2 get 33, 33 and 34
		// pixels.
		int height = (int) ((position + 1) * itemHeight)
				- (int) (position * itemHeight);
		ViewGroup.LayoutParams params = cellsLine.getLayoutParams();
		params.height = height;
		Button btnLocation = (Button) itemView
				.findViewById(R.id.btn_location_query_list_item);
		// The location button becomes visible and clickable only on feature layers; otherwise it
		// keeps the layout's own state.
		if (isFeatureLayer) {
			btnLocation.setVisibility(View.VISIBLE);
			btnLocation.setOnClickListener(locationListen);
		}
		addChildView(cellsLine, showFields.length);
		cellsLine.setTag(VIEW_TAG_PARENT);
		return itemView;
	}

	private OnClickListener locationListen = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();
			// Hands the whole data list, the tapped position and the QueryList's QueryBean to
			// DataManager.
			DataManager.getInstance().locateAndSelectFeature(data, position,
					queryList.getQueryBean());
		}
	};

	private void addChildView(LinearLayout itemView, int size) {
		LinearLayout.LayoutParams param = parentChildParam;
		for (int i = 0; i < size; i++) {
			TextView tv = new TextView(mContext);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
			tv.setMaxLines(1);
			tv.setEllipsize(TruncateAt.END);
			tv.setTextColor(textColor);
			tv.setGravity(Gravity.CENTER_VERTICAL|Gravity.CENTER);
			itemView.addView(tv, param);
		}
	}

	/**
	 * Titles and icons are parallel lists in actionList order. Actions titled 定位 and 详情 get their
	 * icons, and any other action gets 0. The menu listener keeps this position and this list, so
	 * a menu choice runs on the row that was tapped.
	 */
	private void showPopWin(View v, int position) {
		ArrayList<Integer> image = new ArrayList<Integer>();
		ArrayList<String> titles = new ArrayList<String>();
		Integer image_empty = 0;
		if (actionList != null && actionList.size() > 0) {
			int size = actionList.size();
			for (int i = 0; i < size; i++) {
				BusinessAction action = actionList.get(i);
				titles.add(action.getActionText());
				if (action.getActionText().equals("定位")) {
					image.add(R.drawable.queryitemlocation);
				} else if (action.getActionText().equals("详情")) {
					image.add(R.drawable.queryitemdetail);
				} else {
					image.add(image_empty);
				}

			}
		}
		new MListPopupWindow(mContext, v, image, titles, true,
				new MenuListen(position, actionList));
	}

	public void setData(ArrayList<DataRow> data) {
		// A null list is replaced by an empty one, so later size and row reads still work.
		this.data = data == null ? new ArrayList<DataRow>() : data;
		// 设置menu操作
		String tableName = queryList.getTableName();
		BusinessObject businessObject = DataManager.getInstance()
				.getBusinessObject(tableName);
		// Detail is always offered. Locate is added only when the table is known and is a feature
		// layer, and both actions share the table's business object.
		ArrayList<BusinessAction> list = new ArrayList<BusinessAction>();
		list.add(new BusinessAction("Action_DetailView", "详情", businessObject));
		Table table = DataManager.getInstance().getTableByName(tableName);
		if (table != null && table.isFeatureLayer()) {
			list.add(new BusinessAction("Action_LocateOnMap", "定位",
					businessObject));
		}
		actionList = list;
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		if (data == null) {
			return;
		}
		// An expanded row is closed first, because its view and index may not match the new data.
		if (lastSelectView != null) {
			
			closeChildView(lastSelectView);
			lastSelectIndex = -1;
			lastSelectView = null;
		}
		
		// Only one page of rows is shown; a page size of 10 with 25 rows shows 10.
		itemCount = Math.min(queryList.getPageSize(), data.size());
		itemHeight = queryList.getItemHeight();
		showFields = queryList.getShowFields();
		super.notifyDataSetChanged();
	}

	private class MenuListen implements OnItemClickListener {
		private int itemPosition;
		private ArrayList<BusinessAction> actionList;

		public MenuListen(int position, ArrayList<BusinessAction> actionList) {
			itemPosition = position;
			this.actionList = actionList;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The popup position matches actionList order, because showPopWin builds its titles
			// from the same list.
			BusinessAction action = actionList.get(position);
			DataRow dataRow = data.get(itemPosition);
			action.doAction(dataRow);
		}
	}

	public void setIsFeatureLayer(boolean isFeatureLayer) {
		this.isFeatureLayer = isFeatureLayer;
	}

	public void setContontGrivity() {
		grivity = 1;
	}

	public interface IQueryItemListen {
		boolean isLayerData();
		boolean onLocationListen(DataRow dataRow);
		boolean onDetailListen(DataRow dataRow);
	}
}
