/*
 * Adapts a RecordSet to an expandable list in which each row is one group, shown as a strip of
 * per-field cells, and every group reports one child holding a button for each of that row's
 * business actions. Group views are inflated once and reused through a GroupHolder kept in the
 * view tag; the holder's UniListViewItem builds the cells, and resetValues refreshes their text
 * and selection background on each bind. The selected row lives in selectItemPosition, which
 * setSelectItem updates before redrawing and notifying the list view. Child buttons, popup menus
 * and the custom action hook all run BusinessAction.doAction on a row and then report it to the
 * list view or its listener.
 */
package com.draderio.mapzone.widget.customlistview;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.AbsListView;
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
import com.draderio.mapzone.utils.Constance;
import com.draderio.mapzone.widget.listview.MZTextView;
import com.draderio.mapzone.widget.listview.PositionHolder;
import com.draderio.mapzone.widget.listview.UniListView;
import com.draderio.mapzone.widget.listview.UniListViewConst;
import com.draderio.mapzone.widget.listview.UniListViewListener;

import java.util.List;

/**
 * Lint's API check is suppressed because showPopupMenuAfter uses the three-argument PopupMenu
 * constructor from API 19; showPopupMenuSdk guards that call at runtime.
 */
@SuppressLint("NewApi")
class CustomListViewAdapter extends BaseExpandableListAdapter implements
        UniListViewConst {

    private CustomListView listView;
    private LayoutInflater layoutInflater;
    private final int screenScaleRatio = 12;
    private RecordSet mDataRows;
    private Context mContext;
    /**
     * -1 means no row is selected; resetDefaultItemLayoutValues compares it with group positions,
     * and the menu listeners use it as a row index.
     */
    private int selectItemPosition = -1;
    private float density = 0;
    /**
     * Group rows are 1.1 times this value tall, so a base of 80 px gives 88 px rows; editable
     * cells use the same base height.
     */
    private int itemHeight; //一些尺寸的一个基值

    private PopupMenu popupMenu;
    /**
     * Holds the menu of the most recently built popup; both click listeners search it for the
     * clicked id, and each new popup overwrites it.
     */
    private Menu actionMenu;

    /**
     * The editable cell highlighted last; clicking another editable cell returns this one to the
     * normal background, so at most one cell is highlighted.
     */
    private TextView currentTv;

    /**
     * The context must be an Activity, because it is cast to one to read the item height.
     */
    public CustomListViewAdapter(Context context, CustomListView listview) {
        mContext = context;
        listView = listview;
        layoutInflater = LayoutInflater.from(context);
        final DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        density = dm.density;
        this.itemHeight = Constance.getItemHeight((Activity)context);
    }

    /**
     * Redraws every group so selection backgrounds are recomputed, then passes the row to the list
     * view; requires rows to be set and the position to be in range.
     */
    public void setSelectItem(int itemPosition) {
        this.selectItemPosition = itemPosition;
        this.notifyDataSetChanged();
        this.listView.onItemSelected(selectItemPosition, mDataRows.get(selectItemPosition));
    }

    public int getSelectItem() {
        return this.selectItemPosition;
    }

    /**
     * Only stores the reference; the caller must trigger a refresh for the list to show the new
     * rows.
     */
    protected void setDataRow(RecordSet dataRows) {
        this.mDataRows = dataRows;
    }

    /**
     * A new instance is built for every child view request, so nothing is recycled here.
     */
    class ChildViewHolder {
        LinearLayout childLayout;

        public LinearLayout initChildView(final int groupPosition) {
            // 添加子选项
            childLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams ll_p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_p.gravity = Gravity.CENTER;
            childLayout.setLayoutParams(ll_p);
            // The 30 px right padding adds to each button's own 30 px right margin.
            childLayout.setPadding(0, 0, 30, 0);
            childLayout.setOrientation(LinearLayout.HORIZONTAL);
            childLayout.removeAllViews();
            childLayout.removeAllViewsInLayout();

            // One button per action, in action-list order; a row with no actions never reaches
            // here because getChildView returns an empty layout.
            for (int i = 0; i < mDataRows.get(groupPosition).getActionList()
                    .size(); i++) {
                // 添加按钮
                Button button = getActionButton();

                final BusinessAction ba = mDataRows.get(groupPosition)
                        .getActionList().get(i);
                button.setTag(ba);
                button.setText(ba.getActionText());

                childLayout.addView(button);

                button.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The row is read again by position at click time, so the action applies
                        // to whatever row holds that position then; doAction runs before the
                        // listener hears of it.
                        DataRow dataRow = mDataRows.get(groupPosition);
                        ba.doAction(dataRow);
                        UniListViewListener acListener = listView.getListViewListener();
                        if (null != acListener) {
                            acListener.onActionDo(ba, dataRow);
                        }
                    }
                });
            }
            return childLayout;
        }
    }

    /**
     * Clicking selects the holder's current position, which getGroupView updates on every bind, so
     * a recycled view selects the row it now shows.
     */
    public void bindReadOnlyView(View tv, final GroupHolder groupHolder) {
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectItem(groupHolder.getPosition());
            }
        });
    }

    /**
     * The UniValueCell ties the cell to the table, row holder and field name, and is tagged with
     * the row current when the cell is created.
     */
    public void bindEditableView(final TextView tv, final GroupHolder groupHolder,
                                 final String fieldName, final DataRow dataRow) {
        String tableName = listView.getTable();
        final UniValueCell uvc = new UniValueCell(listView,
                tableName, groupHolder, fieldName);
        tv.setTag(uvc);
        uvc.setTag(dataRow);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectItem(groupHolder.getPosition());
                // The tag is reset to the current row because a recycled view's holder may now
                // point at a different row than when the cell was built.
                uvc.setTag(mDataRows.get(groupHolder.getPosition()));
                UniInputPanels.binding(tv, listView);

                // Moves the highlight from the previous editable cell to this one.
                if (currentTv != null)
                    currentTv.setBackgroundResource(R.drawable.uni_cell_normal);
                tv.setBackgroundResource(R.drawable.shape_form_cell_highlight);
                currentTv = tv;
            }
        });
    }

    /**
     * Below API 19 the popup is built with a menu resource and one listener on the popup; from API
     * 19 on it is anchored with top gravity and each item gets its own listener.
     */
    public void showPopupMenuSdk(View view,int groupPosition){
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            showPopupMenuBefore(view,groupPosition);
        }else {
            showPopupMenuAfter(view,groupPosition);
        }
    }

    /**
     * An empty action list shows nothing; otherwise the popup_menu resource is inflated first and
     * one item per action is appended.
     */
    public void showPopupMenuBefore(View view,int groupPosition){
        List<BusinessAction> actionList = mDataRows.get(groupPosition).getActionList();
        if(actionList.size() != 0) {
            PopupMenu popup = new PopupMenu(mContext, view);
            MenuInflater inflater = popup.getMenuInflater();
            actionMenu = popup.getMenu();
            inflater.inflate(R.menu.popup_menu, actionMenu);
            for (int i = 0; i < actionList.size(); i++) {
                // The item id is the action's index in the list, which the click listeners use to
                // fetch the action back.
                actionMenu.add(0, i, 0, actionList.get(i).getActionText());
            }
            popup.setOnMenuItemClickListener(menuClickListener);
            popup.show();
        }
    }


    /**
     * Listeners are set on each menu item rather than on the popup; the popup is shown only if the
     * menu ended up with items.
     */
    public void showPopupMenuAfter(View view,int groupPosition) {
        List<BusinessAction> actionList = mDataRows.get(groupPosition).getActionList();
        if(actionList.size() != 0) {
            popupMenu = new PopupMenu(mContext, view, Gravity.TOP);
            actionMenu = popupMenu.getMenu();
            for (int i = 0; i < actionList.size(); i++) {
                actionMenu.add(0, i, 0, actionList.get(i).getActionText());
            }
            for (int i = 0; i < actionMenu.size(); i++) {
                actionMenu.getItem(i).setOnMenuItemClickListener(actionMenuClick);
            }
            if (actionMenu != null && actionMenu.size() != 0) {
                popupMenu.show();
            }
        }
    }

    /**
     * Looks the clicked id up in the current menu, then runs the action at that index on the
     * selected row; attachMoreMenuButtonListener selects the row before showing the popup, so the
     * selection matches the anchored row.
     */
    PopupMenu.OnMenuItemClickListener menuClickListener = new PopupMenu.OnMenuItemClickListener(){

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (actionMenu != null && actionMenu.size() != 0){
                for (int i = 0;i < actionMenu.size();i++){
                    if (actionMenu.getItem(i).getItemId() == item.getItemId()){
                        DataRow dataRow = mDataRows.get(getSelectItem());
                        BusinessAction ba = dataRow.getActionList().get(item.getItemId());
                        ba.doAction(dataRow);
                        listView.onActionDo(ba, dataRow);
                    }
                }
            }
            // Returning false reports the click as not consumed.
            return false;
        }
    };

    /**
     * Same lookup as menuClickListener, attached to each item of the API 19+ popup.
     */
    MenuItem.OnMenuItemClickListener actionMenuClick = new MenuItem.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            if (actionMenu != null && actionMenu.size() != 0){
                for (int i = 0;i < actionMenu.size();i++){
                    if (actionMenu.getItem(i).getItemId() == item.getItemId()){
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

    /**
     * Returns the whole action list whatever the child position, since each group has one child.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mDataRows.get(groupPosition).getActionList();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Rows without actions still report a child; getChildView gives them an empty
        // RelativeLayout.
        return 1;// 只有一个子选项
    }

    /**
     * convertView is ignored, so a new child layout and buttons are built on every call.
     */
    @Override
    public View getChildView(final int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        RelativeLayout childView;
        if (mDataRows.get(groupPosition).getActionList().size() == 0) {
            childView = new RelativeLayout(mContext);
        } else {
            ChildViewHolder childViewHolder = new ChildViewHolder();
            LinearLayout linearLayout = childViewHolder.initChildView(groupPosition);
            childView = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The button strip is right-aligned inside the child.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            childView.addView(linearLayout, params);
        }
        return childView;
    }

    /**
     * Ids are the positions themselves, so they stay stable only while rows are not inserted or
     * removed.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // With no data set, getGroupCount is 0, so this null branch is reached only if callers ask
        // anyway.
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

    /**
     * First use inflates the row layout and builds the holder and cells; a recycled view reuses
     * its holder. Either way the position and values are rebound before returning.
     */
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.widget_listview_item, parent,
                    false);
            holder = new GroupHolder();
            holder.initHolder(mDataRows.get(groupPosition), groupPosition, convertView);
            convertView.setTag(holder);

            AbsListView.LayoutParams params = (AbsListView.LayoutParams) convertView.getLayoutParams();
            // Inflating against the parent with attachToRoot false gives the list's own layout
            // params type, which allows this cast; 1.1 times a base of 100 gives 110.
            params.height = (int) (this.itemHeight * 1.1);
            convertView.setLayoutParams(params);

        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // The position is set before the values so click listeners created at inflation act on the
        // row now shown.
        holder.setPosition(groupPosition);
        holder.resetValues(mDataRows.get(groupPosition), groupPosition);
        return holder.getView();
    }

    /**
     * 按钮样式
     */
    public Button getActionButton() {
        // 14 sp text, wrap-content size and a 30 px right margin that spaces buttons in the child
        // strip.
        Button button = new Button(mContext);
        button.setTextSize(14);

        LinearLayout.LayoutParams tv_p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_p.setMargins(0, 0, 30, 0);
        button.setLayoutParams(tv_p);

        return button;
    }

    /**
     * Builds a title-sized text view with white centred text on the action-button background, with
     * 30/20 px side margins and 20 px side padding.
     */
    public MZTextView getTextView() {
        MZTextView tv = new MZTextView(mContext);
        tv.modeTitle(MZTextView.TileSize.TileSizeH3);
        LinearLayout.LayoutParams tv_p = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_p.setMargins(30, 0, 20, 0);
        tv.setLayoutParams(tv_p);
        tv.setTextAlign(Gravity.CENTER);
        tv.setPadding(20,0,20,0);

        tv.setTextColor(Color.WHITE);
        tv.setBackgroundResource(R.drawable.widget_listview_buttonaction);

        return tv;
    }

    /**
     * Builds the row cells into the layout it is given and keeps the content layout for later
     * refreshes; its own Context gives getResources and getContext.
     */
    class UniListViewItem extends LinearLayout {

        private LinearLayout customContentLayout,defaultContentLayout;

        public UniListViewItem(Context context) {
            super(context);
        }

        /**
         * creatItem leaves customContentLayout null, so the default layout is refreshed.
         */
        public void resetValues(DataRow dataRow, int groupPosition) {

            if (customContentLayout == null) {
                resetDefaultItemLayoutValues(dataRow, groupPosition);
            }
        }

        /**
         * Each visible field's cell is found by an id equal to its field index, set when the cell
         * was created, and gets its display text.
         */
        private void resetDefaultItemLayoutValues(DataRow dataRow, int groupPosition) {
            int columns = listView.getFieldCount();

            for (int i = 0; i < columns; i++) {
                if (mDataRows.getFieldVisible(i)) {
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
            // Recycled rows must clear a stale highlight, so both the selected and unselected
            // colours are set whenever rows are selectable.
            if (listView.isItemSelectable()) {
                if (groupPosition == (getSelectItem())) {
                    this.defaultContentLayout.setBackgroundColor(this.getResources().getColor(
                            R.color.GrayGoose));
                } else {
                    this.defaultContentLayout.setBackgroundColor(this.getResources().getColor(
                            R.color.white));
                }
            }
        }

        /**
         * Clears the row layout, adds the default item view and returns the same layout, which
         * becomes the holder's view.
         */
        public LinearLayout creatItem(LinearLayout itemLayout, DataRow dataRow, GroupHolder groupHolder) {

            itemLayout.removeAllViews();

            LinearLayout view = null;
            // This assigns null, so the default item view is built below.
            customContentLayout = view;

            if (view!= null)
                itemLayout.addView(view);
            else {
                View defaultAdditonalView = createDefaultItemView(dataRow, groupHolder);
                itemLayout.addView(defaultAdditonalView);
            }
            return itemLayout;
        }

        private View createDefaultItemView(DataRow dataRow, GroupHolder groupHolder) {

            // Inflated with no root, so its own root layout params are not applied.
            final View defaultItemViewLayout = LayoutInflater.from(mContext).inflate(R.layout.aa_widget_listview_item_common, null);

            LinearLayout lvItemContent = (LinearLayout) defaultItemViewLayout.findViewById(R.id.common_content);
            this.defaultContentLayout = lvItemContent;

            createMoreMenuButtonOnItem(defaultItemViewLayout, groupHolder);

            int fields = listView.getFieldCount();
            for (int i = 0; i < fields; i++) {
                if (mDataRows.getFieldVisible(i)) {
                    if (listView.getEditable()) {
                        createTextViewforEditableListItem(lvItemContent, groupHolder, dataRow, i);
                    } else {
                        createTextViewforReadOnlyListItem(lvItemContent, groupHolder, dataRow, i);
                    }
                }
            }

            // In read-only selectable mode the whole content strip selects the row; in editable
            // mode clicks are bound per cell.
            if (!listView.getEditable() && listView.isItemSelectable()) {
                bindReadOnlyView(lvItemContent, groupHolder);
            }

            return defaultItemViewLayout;
        }

        /**
         * Text is not set here; getGroupView calls resetValues right after building, which fills
         * it.
         */
        private void createTextViewforReadOnlyListItem(
                LinearLayout lvItemContent, GroupHolder groupHolder,
                DataRow dataRow, int fieldIndex) {

            MZTextView tv = new MZTextView(mContext);
            tv.setId(fieldIndex); // 根据实际访问字段存储在相应字段，便于以后处理

            tv.modeTitle(MZTextView.TileSize.TileSizeH3);

            tv.setTextColor(Color.BLACK);
            tv.setTextAlign(Gravity.CENTER);
            tv.setPadding(1,3,1,3);
            tv.setSingleLine(true);

            // Cell width comes from the column width for the field, so columns line up across
            // rows.
            tv.setWidth((int) listView.getColumnWidthByFieldIndex(fieldIndex));

            UniCellFormat format = UniListView.getDefaultValueFormat();
            // Falls back to 16 when no default format exists.
            final float font_size = (format == null ? 16 : format
                    .getTextSize());
            tv.setTextSize(font_size);

            lvItemContent.addView(tv);
        }

        /**
         * Editable fields get the normal cell background and input-panel binding; other fields get
         * the not-input background and only select the row.
         */
        private void createTextViewforEditableListItem(
                LinearLayout lvItemContent, final GroupHolder groupHolder,
                final DataRow dataRow, int fieldIndex) {

            TextView tv = new TextView(mContext);
            tv.setId(fieldIndex); // 根据实际访问字段存储在相应字段，便于以后处理

            String value = getTextValue(dataRow, fieldIndex);
            tv.setText(value);

            tv.setTextColor(Color.BLACK);

            UniCellFormat format = UniListView.getDefaultValueFormat();
            final float font_size = (format == null ? 16 : format
                    .getTextSize());
            tv.setTextSize(font_size);

            if (mDataRows.getFieldEditable(fieldIndex)) {

                tv.setBackgroundResource(Uni_ResourceUtil.getDrawableId(
                        getContext(), "uni_cell_normal"));
                String fieldName = mDataRows.getFieldName(fieldIndex);
                bindEditableView(tv, groupHolder, fieldName, dataRow);
            } else {
                tv.setBackgroundResource(R.drawable.uni_cell_not_input);
                if (listView.isItemSelectable()) {
                    bindReadOnlyView(tv, groupHolder);
                }
            }

            LinearLayout.LayoutParams iv_p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    Constance.getItemHeight((Activity) getContext()));
            iv_p.setMargins(1,3,1,3);

            tv.setWidth((int) listView.getColumnWidthByFieldIndex(fieldIndex));
            tv.setGravity(Gravity.CENTER);
            tv.setSingleLine(true);
            tv.setPadding(1,3,1,3);
            lvItemContent.addView(tv, iv_p);// 添加到父view
        }

        /**
         * If the display name differs from the raw value, shows "code-name" when the listener asks
         * for dictionary codes, else the name alone: value "3" with name "Forest" gives "3-Forest"
         * or "Forest". If they match, the table's field formats the raw value.
         */
        private String getTextValue(DataRow dataRow, int fieldIndex) {
            String valueName = dataRow.getValueName(fieldIndex);
            String value = dataRow.getValue(fieldIndex);

            final String fieldName = dataRow.getFieldName(fieldIndex);
            Table tb = DataManager.getInstance().getTableByName(
                    dataRow.getTableName());
            StructField sf = tb.getStructField(fieldName);

            final UniListViewListener listViewListener = listView.getListViewListener();

            // A null raw value throws here, and the row's table must be registered with
            // DataManager for the lookup above.
            if (!value.equals(valueName)) {
                if (listViewListener != null
                        && listViewListener.isShowDictionaryCode()) {
                    value = value + "-" + valueName;
                } else {
                    value = valueName;
                }
            } else {
                value = sf.getFormatValue(value);
            }
            return value;
        }

        /**
         * Runs only when the list shows the more-action menu; with a custom listener its layout
         * goes into the custom action container, otherwise the default container is used.
         */
        private void createMoreMenuButtonOnItem(View view, GroupHolder groupHolder) {
            if (listView.isShowMoreActionMenu()) {
                LinearLayout more_ll;
                CustomListViewListener customListViewListener = listView.getCustomListViewListener();

                if (customListViewListener != null) {
                    more_ll = (LinearLayout) view.findViewById(R.id.more_ll_custom_action);
                    View actionView = customListViewListener.getShowActionLayout();
                    if (actionView != null)
                        more_ll.addView(actionView);

                } else {
                    more_ll = (LinearLayout) view.findViewById(R.id.more_ll);
                }
                more_ll.setPadding(5,5,5,5);
                attachMoreMenuButtonListener(more_ll, groupHolder);
            }
        }

        /**
         * The container is made visible, and a click selects the row first so the popup listeners
         * and onShowActionClick see the right selection.
         */
        private void attachMoreMenuButtonListener(View view, final GroupHolder groupHolder) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setSelectItem(groupHolder.getPosition());
                    if (listView.getCustomListViewListener() != null) {
                        listView.onShowActionClick(view,
                                selectItemPosition,
                                mDataRows.get(selectItemPosition));
                    } else {
                        showPopupMenuSdk(view,groupHolder.getPosition());
                    }
                }
            });
        }
    }

    /**
     * One holder per recycled row view, keeping the built layout and its item builder; the
     * position inherited from PositionHolder is updated on every bind.
     */
    class GroupHolder extends PositionHolder {

        private LinearLayout linearLayout;
        private UniListViewItem lvItem;

        /**
         * convertView must be a LinearLayout root, as the cast requires.
         */
        private void initHolder(DataRow dataRow, int groupPosition,View convertView) {
            LinearLayout layout = (LinearLayout) convertView;
            lvItem = new UniListViewItem(mContext);
            linearLayout = lvItem.creatItem(layout, dataRow, this);
        }

        public LinearLayout  getView() {
            return this.linearLayout;
        }

        /**
         * Delegates to the item builder, which refreshes text and selection background for the row
         * now bound.
         */
        public void resetValues(DataRow dataRow, int groupPosition) {
            lvItem.resetValues(dataRow, groupPosition);
        }
    }
}
