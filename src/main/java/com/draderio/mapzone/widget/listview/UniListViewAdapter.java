/*
 * Expandable list adapter that shows each record of a RecordSet as one group row and puts that
 * record's business actions in a single child row of buttons. getGroupView inflates a row once,
 * stores a GroupHolder in its tag and calls resetValues on each bind. UniListViewItem builds one
 * view per visible field, giving each view the field index as its id so later binds can find and
 * refresh it. The selection in selectItemPosition is shared state: clicks set it, the background
 * colour reads it, and the more-menu handlers use it to pick the record an action runs on.
 */
package com.draderio.mapzone.widget.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.business.BusinessAction;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.uniform.core.UniCellFormat;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.UniInputPanels;
import com.draderio.mapzone.uniform.panel.utils.Uni_ResourceUtil;

import java.util.List;

@SuppressLint("NewApi")
class UniListViewAdapter extends BaseExpandableListAdapter implements
		UniListViewConst {
	private Context mContext;
	private LayoutInflater layoutInflater;

	public UniListViewAdapter(Context context, UniListView listview) {

		mContext = context;
		listView = listview;
		layoutInflater = LayoutInflater.from(context);

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// Kept so that ADAPTER_LINE_DEFAULT_HEIGHT can be turned into pixels in
		// getDefaultTextViewHeight.
		density = dm.density;

	}

	private float density = 0.0f;

	private RecordSet mDataRows;
	private UniListView listView;
	/**
	 * -1 means no row is selected, so no group position matches it when backgrounds are coloured.
	 */
	private int selectItemPosition = -1;

	// set,get select row
	public void setSelectItem(int itemPosition) {
		// The position is stored before notifyDataSetChanged so that the rebind colours the new
		// row; the record is then fetched with that position, so it must be a valid index.
		this.selectItemPosition = itemPosition;
		this.notifyDataSetChanged();
		listView.onItemSelected(selectItemPosition,
				mDataRows.get(selectItemPosition));
	}

	public int getSelectItem() {
		return this.selectItemPosition;
	}

	/**
	 * Only swaps the reference; the list redraws when a caller notifies the adapter.
	 */
	protected void setDataRow(RecordSet dataRows) {
		mDataRows = dataRows;
	}

	public void bindReadOnlyView(final View tv, final GroupHolder groupHolder) {
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The holder's position is read at click time, so a recycled row selects the
				// record it currently shows.
				setSelectItem(groupHolder.getPosition());
			}
		});
	}

	public void bindEditableView(final TextView tv,
			final GroupHolder groupHolder, String fieldName) {
		String tableName = listView.getTable();

		UniValueCell uvc = new UniValueCell(listView, tableName, groupHolder,
				fieldName);

		// The text view and its cell point at each other, so the click handler can reach the cell
		// and its row index from the view alone.
		tv.setTag(uvc);
		uvc.setTag(tv);

		tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UniValueCell uvc = (UniValueCell) tv.getTag();
				// Selects the row before the input panel binds, so the selection already matches
				// the record being edited.
				setSelectItem(uvc.getRowIndex());
				UniInputPanels.binding(tv, listView);
			}
		});

	}
	
	
	 public void showPopupMenuSdk(View view,int groupPosition) {  
   
           // The three-argument PopupMenu constructor with gravity only exists from KitKat on, so
           // older devices take the two-argument path.
           if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {  
               showPopupMenuBefore(view,groupPosition);  
        } else {  
            showPopupMenuAfter(view,groupPosition); 
        }  
    }  
    
    
    
    public void showPopupMenuBefore(View view,int groupPosition){
    	List<BusinessAction> actionList = mDataRows.get(groupPosition).getActionList();
    	// With no actions, no popup is built or shown.
    	if(actionList.size() == 0)
    		return;
		PopupMenu popup=new PopupMenu(this.mContext,view);
    	MenuInflater inflater=popup.getMenuInflater();
		menu = popup.getMenu();
		inflater.inflate(R.menu.popup_menu,menu);
		// Each item id is its index in actionList; the click handlers use that id to look the
		// action up again.
		for (int i = 0; i < actionList.size(); i++)
			menu.add(0, i, 0, actionList.get(i).getActionText());
		// Older path uses a popup-level listener, while the newer path sets a listener on each
		// item.
		popup.setOnMenuItemClickListener(menuClickListener);
		popup.show();
	}
    
    
    public void showPopupMenuAfter(View view,int groupPosition){
    	 List<BusinessAction> actionList = mDataRows.get(groupPosition).getActionList();
    	 if(actionList.size() == 0)
    		 return;
    	  popupMenu = new PopupMenu(this.mContext, view, Gravity.TOP);  
          menu = popupMenu.getMenu();  
          for (int i = 0; i < actionList.size(); i++) {  
                menu.add(0, i, 0, actionList.get(i).getActionText());  
          }  
          for (int i = 0; i < menu.size(); i++) {  
              menu.getItem(i).setOnMenuItemClickListener(actionMenuClick);  
          }
    	 // The menu always has at least one item here because empty action lists return earlier.
    	 if (menu != null && menu.size() != 0)  
             popupMenu.show(); 
    }
    
    /**
     * Hold the most recent popup; both click handlers scan menu to match the clicked item.
     */
    private PopupMenu popupMenu;  
    private Menu menu; 
    
    PopupMenu.OnMenuItemClickListener menuClickListener = new PopupMenu.OnMenuItemClickListener() {
    	@Override
		public boolean onMenuItemClick(MenuItem item) {
    		if (menu != null && menu.size() != 0) {  
                for (int i = 0; i < menu.size(); i++) {  
                     if (menu.getItem(i).getItemId() == item.getItemId()){  
                          // Runs the action on the selected record, not on a stored group
                          // position; this works because the more button selects the row before it
                          // opens the popup.
                          DataRow dataRow = mDataRows.get(getSelectItem());
                          BusinessAction ba = dataRow.getActionList().get(item.getItemId());  
                          ba.doAction(dataRow);
                          listView.onActionDo(ba, dataRow);
                     }  
                }  
          } 
			// Returning false tells the popup that the click was not consumed.
			return false;
		}
    };
    
    MenuItem.OnMenuItemClickListener actionMenuClick=new MenuItem.OnMenuItemClickListener() {  
        @Override  
        public boolean onMenuItemClick(MenuItem item) {
              if (menu != null && menu.size() != 0) {  
                  for (int i = 0; i < menu.size(); i++) {  
                       if (menu.getItem(i).getItemId() == item.getItemId()){  
                            DataRow dataRow = mDataRows.get(getSelectItem());
                            BusinessAction ba = dataRow.getActionList().get(item.getItemId());  
                            ba.doAction(dataRow);
                            listView.onActionDo(ba, dataRow);
                       }  
                  }
              }
            return false;
        }  
    };  

	/*******************************************************/
	class UniListViewItem extends LinearLayout {

		public UniListViewItem(Context context) {
			super(context);
		}

		private LinearLayout defaultContentLayout;
		private LinearLayout customContentLayout;

		public void resetValues(DataRow dataRow, int groupPosition) {

			// Only the default layout is refreshed here.
			if (customContentLayout == null)
				resetDefaultItemLayoutValues(dataRow, groupPosition);
		}

		private void resetDefaultItemLayoutValues(DataRow dataRow,
				int groupPosition) {
			// loop over fields
			int columns = listView.getFieldCount();
			for (int i = 0; i < columns; i++) {
				if (mDataRows.getFieldVisible(i)) {
					// Field views were given the field index as id, so index i finds the view
					// built for field i; hidden fields have no view and are skipped.
					View view = defaultContentLayout.findViewById(i);
					if (view != null) {
						if (view instanceof TextView) {
							String text = getTextValue(dataRow, i);
							TextView tv = (TextView) view;
							tv.setText(text);
						}
						if (view instanceof MZTextView) {
							String text = getTextValue(dataRow, i);
							MZTextView tv = (MZTextView) view;
							tv.setText(text);
						}

					}
				}
			}
			// 设置勾选
			if (listView.isItemSelectable()) {
				// With selection on, the selected row turns GrayGoose and every other row is reset
				// to white, which clears the colour from recycled rows.
				if (groupPosition == getSelectItem()) {
					defaultContentLayout.setBackgroundColor(getResources()
							.getColor(R.color.GrayGoose));
				} else {
					defaultContentLayout.setBackgroundColor(getResources()
							.getColor(R.color.white));
				}
			}

		}

		public LinearLayout creatItem(LinearLayout itemLayout,
				DataRow dataRow, GroupHolder groupHolder) {

			// clean layout
			itemLayout.removeAllViews();
			View view = null;
			customContentLayout = (LinearLayout) view;
			if (customContentLayout != null) { // custom view
				itemLayout.addView(view);
			} else
				// create standard item
				itemLayout.addView(createDefaultItemView(dataRow, groupHolder));

			return itemLayout;
		}

		private View createDefaultItemView(DataRow dataRow, GroupHolder groupHolder) {
			View view = LayoutInflater.from(mContext).inflate(
					R.layout.widget_listview_item_common, null);
			LinearLayout lvItemContent = (LinearLayout) view
					.findViewById(R.id.common_content);
			// Stored for resetDefaultItemLayoutValues, which searches this layout by field index.
			defaultContentLayout = lvItemContent;
			// More action item button
			createMoreMenuButtonOnItem(view,groupHolder);
			// add fields
			int fields = listView.getFieldCount();
			for (int i = 0; i < fields; i++) {
				if (mDataRows.getFieldVisible(i) == false)
					continue;
				if (listView.getEditable()) {
					createTextViewforEditableListItem(lvItemContent,
							groupHolder, dataRow, i);

				} else {

					createTextViewforReadOnlyListItem(lvItemContent,
							groupHolder, dataRow, i);
				}
			}
			// on item click
			if (!listView.getEditable() && listView.isItemSelectable()) {
				bindReadOnlyView(lvItemContent, groupHolder);
			}
			return view;
		}

		private void createTextViewforReadOnlyListItem(
				LinearLayout lvItemContent, GroupHolder groupHolder, DataRow dataRow, int fieldIndex) {
			// No text is set here; getGroupView calls resetValues right after creation and fills
			// it in.
			MZTextView tv = new MZTextView(mContext);
			 
			tv.setId(fieldIndex);
			tv.modeTitle(MZTextView.TileSize.TileSizeH3);
			tv.setTextColor(Color.BLACK);
			tv.setWidth((int)listView.getColumnWidthByFieldIndex(fieldIndex));
			tv.setTextAlign(Gravity.CENTER);
			tv.setPadding(1, 3, 1, 3);
			tv.setSingleLine(true);
			
			UniCellFormat format = UniListView.getDefaultValueFormat();
			// Falls back to size 16 when no default format is set.
			tv.setTextSize(format==null ? 16: format.getTextSize());
			lvItemContent.addView(tv);
		}

		private void createTextViewforEditableListItem(
				LinearLayout lvItemContent, GroupHolder groupHolder,
				DataRow dataRow, int fieldIndex) {
			TextView tv = new TextView(mContext);
			tv.setId(fieldIndex);

			String value = getTextValue(dataRow, fieldIndex);

			tv.setText(value);
			tv.setTextColor(Color.BLACK);

			UniCellFormat format = UniListView.getDefaultValueFormat();
			float textSize = format==null ? 16: format.getTextSize();
			tv.setTextSize(textSize);

			// Editable fields open an input panel on click; other cells only select the row, and
			// only when selection is on.
			if (mDataRows.getFieldEditable(fieldIndex) == true) {
				tv.setBackgroundResource(Uni_ResourceUtil.getDrawableId(getContext(),"uni_cell_normal"));
				String fieldName = mDataRows.getFieldName(fieldIndex);
				bindEditableView(tv, groupHolder, fieldName);
			} else {
				tv.setBackgroundResource(R.drawable.uni_cell_not_input);
				if (listView.isItemSelectable())
					bindReadOnlyView(tv, groupHolder);

			}
			int width = LinearLayout.LayoutParams.WRAP_CONTENT;

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					width, getDefaultTextViewHeight());
			params.setMargins(1, 3, 1, 3);
			// Width comes from the list view's column width for this field, so cells line up with
			// their columns.
			tv.setWidth((int)listView.getColumnWidthByFieldIndex(fieldIndex)); // ListView column width
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setPadding(1, 3, 1, 3);

			lvItemContent.addView(tv, params);
		}

		private int getDefaultTextViewHeight() {
			// For example, a density of 2.0 gives 40 × 2.0 = 80 pixels.
			return (int) (ADAPTER_LINE_DEFAULT_HEIGHT * density);
		}

		private String getTextValue(DataRow dataRow, int fieldIndex) {

			// valueName and value differ for dictionary fields, for example value "01" with
			// valueName "North".
			String valueName = dataRow.getValueName(fieldIndex);
			String value = dataRow.getValue(fieldIndex);
			String fieldName = dataRow.getFieldName(fieldIndex);
			
			Table tb = DataManager.getInstance().getTableByName(dataRow.getTableName());
			StructField sf = tb.getStructField(fieldName);

			UniListViewListener listViewListener = listView.getListViewListener();
			// When they differ the listener decides: "01-North" if isShowDictionaryCode is true,
			// else just "North"; when they match, the table's StructField formats the raw value.
			if (!value.equals(valueName)) {
				if (listViewListener != null && listViewListener.isShowDictionaryCode())
					value = value + "-" + valueName;
				else
					value = valueName; 
			}
			else{
				// formatted display of the raw value
				value = sf.getFormatValue(value);
			}
			

			return value;
		}

		private void createMoreMenuButtonOnItem(View view, final GroupHolder groupHolder) {

			// Without the more-action flag the more_ll area is left as the layout defines it and
			// gets no click listener.
			if (listView.isShowMoreActionMenu()) {
				LinearLayout more_ll = (LinearLayout) view
						.findViewById(R.id.more_ll);
				more_ll.setPadding(5, 5, 5, 5);
				attachMoreMenuButtonListener(more_ll, groupHolder);
			}
		}
		private void attachMoreMenuButtonListener(View view,
				final GroupHolder groupHolder) {
			view.setVisibility(View.VISIBLE);
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selection must come first, since the popup click handlers read getSelectItem
					// to find the record.
					setSelectItem(groupHolder.getPosition());
					showPopupMenuSdk(v, groupHolder.getPosition());
				}
			});

		}
	}

	/**
	 * Stored in the recycled row's tag; its position is updated on every bind, and click listeners
	 * read it to find their record.
	 */
	class GroupHolder extends PositionHolder {

		private LinearLayout linearLayout;

		private void initHolder(DataRow dataRow, int groupPosition,
				View convertView) {
			LinearLayout layout = (LinearLayout) convertView;
			lvItem = new UniListViewItem(mContext);
			linearLayout = lvItem.creatItem(layout, dataRow, this);
		}

		private UniListViewItem lvItem;

		public LinearLayout getView() {
			return linearLayout;
		}

		public void resetValues(DataRow dataRow, int groupPosition) {
			lvItem.resetValues(dataRow, groupPosition);
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the whole action list, since each group has one child holding all its actions.
		return mDataRows.get(groupPosition).getActionList();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	

	@Override
	public int getChildrenCount(int groupPosition) {
		// Always one child per group: a single row of action buttons, or an empty View when there
		// are none.
		return 1;
	}
	

	class ChildViewHolder {

		LinearLayout childLayout;

		public LinearLayout initChildView(final int groupPosition) {

			childLayout = new LinearLayout(mContext);

			LinearLayout.LayoutParams ll_p = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);

			ll_p.gravity = Gravity.CENTER;
			childLayout.setLayoutParams(ll_p);
			childLayout.setPadding(0, 0, 30, 0);

			childLayout.setOrientation(LinearLayout.HORIZONTAL);

			childLayout.removeAllViews();
			childLayout.removeAllViewsInLayout();

			// One button per action, in list order; each button holds its action in its tag.
			for (int i = 0; i < mDataRows.get(groupPosition).getActionList()
					.size(); i++) {

				Button button = getActionButton();
				final BusinessAction ba = mDataRows.get(groupPosition)
						.getActionList().get(i);
				button.setTag(ba);
				button.setText(ba.getActionText());
				childLayout.addView(button);

				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the group position captured for this child rather than the
						// selection, so the button acts on its own record.
						DataRow dataRow = mDataRows.get(groupPosition);
						ba.doAction(dataRow);
						UniListViewListener acListener = listView.getListViewListener();
						if (acListener != null)
							acListener.onActionDo(ba, dataRow);
					}
				});
			}

			return childLayout;
		}
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		if (mDataRows.get(groupPosition).getActionList().size() == 0) {
			return new View(mContext);
		} else {

			// A new child view is built on every call; convertView is not reused.
			ChildViewHolder childViewHolder = new ChildViewHolder();
			LinearLayout linearLayout = childViewHolder
					.initChildView(groupPosition);
			
			RelativeLayout layout = new RelativeLayout(mContext);
			RelativeLayout.LayoutParams rll_p = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// Right-aligns the button row within the child.
			rll_p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layout.addView(linearLayout,rll_p);
			
			return layout;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Returns null before any data is set, matching a group count of 0.
		return (mDataRows == null) ? null : mDataRows.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return (mDataRows == null) ? 0 : mDataRows.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		GroupHolder holder;
		// Inflates and builds a row only when there is nothing to recycle; otherwise it reuses the
		// holder stored in the tag.
		if (convertView == null) {

			convertView = layoutInflater.inflate(R.layout.widget_listview_item,
					parent, false);
			holder = new GroupHolder();
			holder.initHolder(mDataRows.get(groupPosition), groupPosition,
					convertView);
			convertView.setTag(holder);
		} else {
			holder = (GroupHolder) convertView.getTag();
		}
		// rest properties
		holder.setPosition(groupPosition);
		// Every bind refreshes texts and background, whether the row was just built or recycled.
		holder.resetValues(mDataRows.get(groupPosition), groupPosition);
		return holder.getView();
	}

	@Override
	public boolean hasStableIds() {
		// True because group ids are positions.
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public Button getActionButton() {
		Button button = new Button(mContext);

		button.setTextSize(14);

		LinearLayout.LayoutParams tv_p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// 30 pixels of right margin keep buttons apart in the child row.
		tv_p.setMargins(0, 0, 30, 0);

		button.setLayoutParams(tv_p);
		return button;
	}

	public MZTextView getTextView() {
		// Textview Properties
		MZTextView tv = new MZTextView(mContext);
		tv.modeTitle(MZTextView.TileSize.TileSizeH3);

		LinearLayout.LayoutParams tv_p = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tv_p.setMargins(CHILD_ACTION_TEXTVIEW_MARGIN_LEFT,
				CHILD_ACTION_TEXTVIEW_MARGIN_TOP,
				CHILD_ACTION_TEXTVIEW_MARGIN_RIGHT,
				CHILD_ACTION_TEXTVIEW_MARGIN_BOTTOM);

		tv.setLayoutParams(tv_p);
		tv.setTextAlign(Gravity.CENTER);
		tv.setPadding(CHILD_ACTION_TEXTVIEW_PADDING_LEFT,
				CHILD_ACTION_TEXTVIEW_PADDING_TOP,
				CHILD_ACTION_TEXTVIEW_PADDING_RIGHT,
				CHILD_ACTION_TEXTVIEW_PADDING_BOTTOM);
		tv.setTextColor(Color.WHITE);
		// 设置背景
		tv.setBackgroundResource(R.drawable.widget_listview_buttonaction);
		return tv;
	}

}
