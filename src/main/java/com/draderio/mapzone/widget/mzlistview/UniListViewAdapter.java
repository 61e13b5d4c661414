/*
 * Turns the rows of a RecordSet into an expandable list: each row is a group, and each group has
 * one child holding a button for every business action of that row. getGroupView builds a row
 * layout once through GroupHolder and UniListViewItem and then refills its cells from the current
 * DataRow on each reuse. Row taps, the more-action popup and action buttons all go through
 * setSelectItem or the row's action list, and results are reported back to the owning MZListView.
 * setDataRow must be called before any group view is asked for, and the popup menu listeners read
 * the shared menu field and the current selection.
 */
package com.draderio.mapzone.widget.mzlistview;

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
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.utils.Uni_ResourceUtil;
import com.draderio.mapzone.widget.listview.MZTextView;
import com.draderio.mapzone.widget.listview.PositionHolder;
import com.draderio.mapzone.widget.listview.UniListViewConst;
import com.draderio.mapzone.widget.listview.UniListViewListener;

import java.util.List;

/**
 * Adapter that works with the parent ExpandableListView.
 */
@SuppressLint("NewApi")
class UniListViewAdapter extends BaseExpandableListAdapter implements UniListViewConst {
    /**
     * Index of the highlighted row, or -1 when nothing is selected; while it is -1 no group index
     * matches it, so every row is painted white.
     */
    private int selectItemPosition = -1;
    private LayoutInflater layoutInflater;
    /**
     * Screen density from the display metrics, used to turn dp sizes into pixels for cell heights.
     */
    private float density = 0.0f;
    private Context mContext;
    /**
     * Rows shown as groups; getGroup and getGroupCount treat null as an empty list, but most other
     * methods index it directly.
     */
    private RecordSet mDataRows;
    /**
     * Owning list view, which supplies column layout, editability and selection settings and
     * receives selection and action callbacks.
     */
    private MZListView listView;
    // 弹出菜单相关
    private Menu menu;
    /**
     * Popup created by showPopupMenuAfter; the menu field above always refers to the menu of the
     * last popup built by either show method.
     */
    private PopupMenu popupMenu;

    /*******************************************
    * 初始化适配器
    ********************************************/
    public UniListViewAdapter(Context context, MZListView listview) {
        super();
        mContext = context;
        listView = listview;
        layoutInflater = LayoutInflater.from(context);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        // Read once here; a density change later is not seen by getDefaultTextViewHeight.
        density = dm.density;
    }

    /**
     * Stores the selection, asks the list to redraw so every visible row recomputes its highlight,
     * then passes the selected DataRow to the list view. The position must be a valid index into
     * mDataRows.
     */
    public void setSelectItem(int itemPosition) {
        selectItemPosition = itemPosition;
        notifyDataSetChanged();
        listView.onItemSelected(selectItemPosition, mDataRows.get(selectItemPosition));
    }

    public int getSelectItem() {
        return selectItemPosition;
    }

    /**
     * Update data set
     * 
     * @param dataRows
     *            The updated data set
     */
    protected void setDataRow(RecordSet dataRows) {
        // Only swaps the reference; the caller must trigger notifyDataSetChanged for the list to
        // redraw.
        mDataRows = dataRows;
    }

    /**
     * Bind a on item click listener to the static view which will be used when
     * the target listview table cell type is not editable.
     * 
     * @param tv
     *            The static view in the layout
     * @param groupHolder
     *            The view holder
     */
    public void bindReadOnlyView(View tv, GroupHolder groupHolder) {
        // The position is read from the holder at click time rather than captured now, so a
        // recycled row view reports the row it currently shows.
        tv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setSelectItem(groupHolder.getPosition());
            }
        });
    }

    /**
     * The three-argument PopupMenu constructor taking a gravity exists only from API 19 (KitKat),
     * so older devices use the two-argument form.
     */
    public void showPopupMenuSdk(View view, int groupPosition) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            showPopupMenuBefore(view, groupPosition);
        } else {
            showPopupMenuAfter(view, groupPosition);
        }
    }

    /**
     * 显示动作菜单监听
     */
    PopupMenu.OnMenuItemClickListener menuClickListener = new PopupMenu.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Menu item ids are the indexes used in menu.add, so a matching id picks the same
            // index in the selected row's action list; for example, the third item has id 2 and
            // runs actionList.get(2).
            if (menu != null) {
                if (menu.size() != 0) {
                    for (int i = 0; i < menu.size(); i++) {
                        if (menu.getItem(i).getItemId() == item.getItemId()) {
                            // The action runs on the selected row, not on the row the popup was
                            // opened from; the more-menu click calls setSelectItem before showing
                            // the popup so both are the same row.
                            DataRow dataRow = mDataRows.get(getSelectItem());
                            BusinessAction ba = dataRow.getActionList().get(item.getItemId());
                            ba.doAction(dataRow);
                            listView.onActionDo(ba, dataRow);
                        }
                    }
                }
            }
            // Returning false reports the click as not consumed.
            return false;
        }
    };

    /**
     * 高版本显示动作菜单监听
     */
    MenuItem.OnMenuItemClickListener actionMenuClick = new MenuItem.OnMenuItemClickListener() {

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Same dispatch as menuClickListener, but attached to each MenuItem individually by
            // showPopupMenuAfter instead of to the whole popup.
            if (menu != null) {
                if (menu.size() != 0) {
                    for (int i = 0; i < menu.size(); i++) {
                        if (menu.getItem(i).getItemId() == item.getItemId()) {
                            DataRow dataRow = mDataRows.get(getSelectItem());
                            BusinessAction ba = dataRow.getActionList().get(item.getItemId());
                            ba.doAction(dataRow);
                            listView.onActionDo(ba, dataRow);
                        }
                    }
                }
            }
            return false;
        }
    };

    /**
     * 旧版本中显示弹出菜单
     * @param view
     */
    public void showPopupMenuBefore(View view, int groupPosition) {

        // A row with an empty action list shows no popup at all.
        List<BusinessAction> actionList = mDataRows.get(groupPosition).getActionList();
        if (actionList.size() != 0) {
            PopupMenu popup = new PopupMenu(mContext, view);
            MenuInflater inflater = popup.getMenuInflater();
            menu = popup.getMenu();
            // The popup_menu resource is inflated first, and the row's actions are then added
            // after whatever it contains.
            inflater.inflate(R.menu.popup_menu, menu);
            for (int i = 0; i < actionList.size(); i++) {
                // Item id i equals the action's index, which the click listener uses to look the
                // action up again.
                menu.add(0, i, 0, actionList.get(i).getActionText());
            }
            popup.setOnMenuItemClickListener(menuClickListener);
            popup.show();
        }
    }

    /**
     * 高版本中显示弹出菜单
     * @param view
     * @param groupPosition
     */
    public void showPopupMenuAfter(View view, int groupPosition) {
        // Same item building as showPopupMenuBefore but without the menu resource; ids are again
        // the action indexes.
        List<BusinessAction> actionList = mDataRows.get(groupPosition).getActionList();
        if (actionList.size() != 0) {
            // Gravity.TOP anchors the popup above the more button.
            popupMenu = new PopupMenu(mContext, view, Gravity.TOP);
            menu = popupMenu.getMenu();
            //动态向菜单中添加菜单项
            for (int i = 0; i < actionList.size(); i++) {
                menu.add(0, i, 0, actionList.get(i).getActionText());
            }

            for (int i = 0; i < menu.size(); i++) {
                // Each item gets its own listener instead of one popup-wide listener.
                menu.getItem(i).setOnMenuItemClickListener(actionMenuClick);
            }
            if (menu != null) {
                if (menu.size() != 0) {
                    popupMenu.show();
                }
            }
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Each group has a single child, so the whole action list of the row is returned whatever
        // childPosition is.
        return mDataRows.get(groupPosition).getActionList();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // With one child per group this is always 0.
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // One child per group: the row of action buttons, which is empty for a row without
        // actions.
        return 1;
    }

    /**
     * Builds the button strip for one row; a new instance and new views are made on every
     * getChildView call.
     */
    class ChildViewHolder{
        LinearLayout childLayout;
        public LinearLayout initChildView(final int groupPosition){
            childLayout = new LinearLayout(mContext);
            LinearLayout.LayoutParams ll_p = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            ll_p.gravity = Gravity.CENTER;
            childLayout.setLayoutParams(ll_p);
            childLayout.setPadding(0,0,30,0);
            childLayout.setOrientation(LinearLayout.HORIZONTAL);
            childLayout.removeAllViews();
            childLayout.removeAllViewsInLayout();
            // One button per action, in action-list order; the action is stored as the button's
            // tag as well as captured by the listener.
            for(int i = 0; i < mDataRows.get(groupPosition).getActionList().size(); i++){
                Button button = getActionButton();
                final BusinessAction ba = mDataRows.get(groupPosition).getActionList().get(i);
                button.setTag(ba);
                button.setText(ba.getActionText());
                childLayout.addView(button);
                //商务动作监听
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row is looked up by the group position captured when the view was
                        // built, then the action runs on it.
                        DataRow dataRow = mDataRows.get(groupPosition);
                        ba.doAction(dataRow);
                        //回调动作
                        UniListViewListener acListener = listView.getListViewListener();
                        // Unlike the popup path, which calls listView.onActionDo, buttons report
                        // through the list view's listener and skip the report when none is set.
                        if(acListener != null){
                            acListener.onActionDo(ba, dataRow);
                        }
                    }
                });
            }
            return childLayout;
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        RelativeLayout childView = null;
        // convertView is ignored, so a fresh child view is built each time; a row without actions
        // gets an empty RelativeLayout.
        if(mDataRows.get(groupPosition).getActionList().size() == 0){
            childView = new RelativeLayout(mContext);
        } else {
            ChildViewHolder childViewHolder = new ChildViewHolder();
            LinearLayout linearLayout = childViewHolder.initChildView(groupPosition);
            //将Button子布局放置于父布局
            childView = new RelativeLayout(mContext);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            // Right-aligns the button strip inside the child row.
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            childView.addView(linearLayout, params);
        }
        return childView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they stay stable only while the row order in mDataRows does not
        // change.
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition){
        return true;
    }

    @Override
    public Object getGroup(int groupPosition) {
        // Returns null when no data set has been assigned.
        return (mDataRows == null) ? null : mDataRows.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Zero groups until setDataRow supplies rows.
        return (mDataRows == null) ? 0 : mDataRows.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        // A new row layout is inflated and built only when no view is being recycled; the holder
        // is kept in the view's tag for reuse.
        if (convertView == null) {
            View view = layoutInflater.inflate(R.layout.widget_listview_item, parent, false);
            holder = new GroupHolder();
            holder.initHolder(mDataRows.get(groupPosition), groupPosition, view);
            view.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }
        // The position must be updated before rebinding because click listeners read it from the
        // holder at click time.
        holder.setPosition(groupPosition);
        // Refills cell texts and the selection highlight from the row now at this position, which
        // matters for recycled views built for another row.
        holder.resetValues(mDataRows.get(groupPosition), groupPosition);
        return holder.getView();
    }

    /**
     * Plain action button, 14sp text, with a 30px right margin separating buttons in the strip.
     */
    public Button getActionButton(){
        Button button = new Button(mContext);
        button.setTextSize(14);
        LinearLayout.LayoutParams tv_p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_p.setMargins(0, 0, 30, 0);
        button.setLayoutParams(tv_p);
        return button;
    }

    /**
     * White-text H3 title view on the action-button background, with 30px left and 20px right
     * margins.
     */
    public MZTextView getTextView(){
        MZTextView tv = new MZTextView(mContext);
        tv.modeTitle(MZTextView.TileSize.TileSizeH3);
        LinearLayout.LayoutParams tv_p = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        tv_p.setMargins(30, 0, 20, 0);
        tv.setLayoutParams(tv_p);
        tv.setTextAlign(Gravity.CENTER);
        tv.setPadding(20, 0, 20, 0);
        tv.setTextColor(Color.WHITE);
        tv.setBackgroundResource(R.drawable.widget_listview_buttonaction);
        return tv;
    }

    /**
     * 视图控件子类,本身就是一个LinearLayout
     */
    class UniListViewItem extends LinearLayout {
        /**
         * Holds the inflated common_content layout whose children carry field indexes as ids, so
         * resetValues can find them again.
         */
        private LinearLayout defaultContentLayout;
        private LinearLayout customContentLayout;

        public UniListViewItem(Context context) {
            super(context);
        }

        /**
         * Reload values of the item
         * 
         * @param dataRow
         *            The updated data set
         * @param groupPosition
         *            The position of the current item in its group
         */
        public void resetValues(DataRow dataRow, int groupPosition) {
            // Refilling applies only to the default layout; customContentLayout is cleared in
            // creatItem.
            if (customContentLayout == null) {
                resetDefaultItemLayoutValues(dataRow, groupPosition);
            }
        }

        // Reusable binding data to view helper function
        private void resetDefaultItemLayoutValues(DataRow dataRow, int groupPosition) {

            // Fill updated data set into view
            int columns = listView.getFieldCount();
            // Walks every field index but updates only visible fields, because only those got a
            // cell view when the row was built.
            for (int i = 0; i < columns; i++) {
                if (mDataRows.getFieldVisible(i)) {
                    // Cell views were given the field index as their id, so findViewById(i)
                    // returns the cell for field i or null if none was created.
                    View view = defaultContentLayout.findViewById(i);
                    if (view != null) {
                        if (view instanceof TextView) {
                            String text = getTextValue(dataRow, i);
                            TextView tv = ((TextView) view);
                            tv.setText(text);
                        }
                        if (view instanceof MZTextView) {
                            String text = getTextValue(dataRow, i);
                            MZTextView tv = ((MZTextView) view);
                            tv.setText(text);
                        }
                    }
                }
            }

            // Indicate the user that his/her selection has changed
            if (listView.isItemSelectable()) {
                // Highlighting happens only in selectable lists; the selected row turns GrayGoose
                // and all others white, which is why setSelectItem redraws the whole list.
                if (groupPosition == UniListViewAdapter.this.getSelectItem()) {
                    defaultContentLayout.setBackgroundColor(getResources().getColor(R.color.GrayGoose));
                } else {
                    defaultContentLayout.setBackgroundColor(getResources().getColor(R.color.white));
                }
            }
        }

        /********************************************************************
         * Initializes all views of a group item.
         *******************************************************************/
        public LinearLayout creatItem(LinearLayout itemLayout, DataRow dataRow, GroupHolder groupHolder) {
            // 清空所有View,否则多次用针对部分区域进行动态绘制
            itemLayout.removeAllViews();

            // No custom layout of the list item is used
            customContentLayout = null;

            if (customContentLayout != null) {
                // Set customer view to item
                itemLayout.addView(customContentLayout);
            } else {
                itemLayout.addView(createDefaultItemView(dataRow, groupHolder));
            }

            return itemLayout;
        }

        private View createDefaultItemView(DataRow dataRow, GroupHolder groupHolder) {

            // Inflated without a parent, so the caller adds the returned view to the item layout.
            View view = LayoutInflater.from(mContext).inflate(R.layout.widget_listview_item_common, null);

            // Container view of all content view pieces
            LinearLayout lvItemContent = (LinearLayout) view.findViewById(R.id.common_content);
            // Kept so later resetValues calls can reach the cells without rebuilding them.
            defaultContentLayout = lvItemContent;

            // The more-menu area is prepared before cells are added so it is in place for every
            // row layout.
            createMoreMenuButtonOnItem(view, groupHolder);

            int fields = listView.getFieldCount();

            // Each visible field gets one cell, either an editable-style TextView or a read-only
            // MZTextView, chosen by the list's editable flag.
            for (int i = 0; i < fields; i++) {
                if (mDataRows.getFieldVisible(i)) {
                    if (listView.getEditable()) {
                        createTextViewforEditableListItem(lvItemContent, groupHolder, dataRow, i);
                    } else {
                        createTextViewforReadOnlyListItem(lvItemContent, groupHolder, dataRow, i);
                    }
                }
            }

            // Set a 'selectable' but 'static' text view too
            if (!listView.getEditable() && listView.isItemSelectable()) {
                // In a read-only selectable list the whole content area selects the row when
                // tapped.
                bindReadOnlyView(lvItemContent, groupHolder);
            }
            return view;
        }

        /**
         * 创建只读静态单元的视图
         * 
         * @param lvItemContent
         *            Container view of all content view pieces
         * @param groupHolder
         *            Position holder of the group view
         * @param dataRow
         *            Data row of the current item
         * @param fieldIndex
         *            Field index of the target data cell
         */
        private void createTextViewforReadOnlyListItem(LinearLayout lvItemContent, GroupHolder groupHolder, DataRow dataRow, int fieldIndex) {
            MZTextView tv = new MZTextView(mContext);
            // The field index becomes the view id, which resetDefaultItemLayoutValues relies on to
            // find the cell.
            tv.setId(fieldIndex);

            tv.modeTitle(MZTextView.TileSize.TileSizeH3);
            // 设置文本颜色
            tv.setTextColor(Color.BLACK);

            // 获取对应列宽度
            tv.setWidth((int) listView.getColumnWidthByFieldIndex(fieldIndex));
            // 设置居中
            tv.setTextAlign(Gravity.CENTER);
            // The text itself is not set here; it is filled in by resetValues, which getGroupView
            // calls right after the row is built.
            tv.setPadding(1, 3, 1, 3);
            // 单行显示
            tv.setSingleLine(true);
            // 高度改为默认文本高度值
            lvItemContent.addView(tv, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, getDefaultTextViewHeight()));
        }

        /**
         * 创建可以编辑文本框的视图
         * 
         * @param lvItemContent
         *            Container view of all content view pieces
         * @param groupHolder
         *            Position holder of the group view
         * @param dataRow
         *            Data row of the current item
         * @param fieldIndex
         *            Field index of the target data cell
         */
        private void createTextViewforEditableListItem(LinearLayout lvItemContent, GroupHolder groupHolder, DataRow dataRow, int fieldIndex) {
            // Table and field names identify the cell for UniValueCell and the input-type lookup.
            String tableName = listView.getTable();
            String fieldName = mDataRows.getFieldName(fieldIndex);
            DataManager.getInstance().getInputType(tableName, fieldName);

            TextView tv = new TextView(getContext());
            tv.setId(fieldIndex);

            // Load the string value of the cell,
            // 获取单元显示的内容
            String value = getTextValue(dataRow, fieldIndex);
            tv.setText(value);

            // 设置字体颜色
            tv.setTextColor(Color.BLACK);

            // 设置字体大小
            tv.setTextSize(16);

            // 判断是否可以是输入框
            if (mDataRows.getFieldEditable(fieldIndex)) {
                // 设置输入框背景
                tv.setBackgroundResource(Uni_ResourceUtil.getDrawableId(getContext(), "uni_cell_normal"));

                // Editable cells link the TextView and its UniValueCell through each other's tags,
                // so either one can reach the other.
                UniValueCell uvc = new UniValueCell(listView, tableName, groupHolder, fieldName);
                tv.setTag(uvc);
                uvc.setTag(tv);
            } else {
                // 设置静态文本背景
                tv.setBackgroundResource(R.drawable.uni_cell_not_input);

                // Set listener if the item is selectable
                if (listView.isItemSelectable()) {
                    // Set a 'selectable' but 'static' text view too
                    bindReadOnlyView(tv, groupHolder);
                }
            }

            // 根据列属性调整单元控件大小
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, getDefaultTextViewHeight());
            // 设置间隔与父元素边框的距离
            params.setMargins(1, 3, 1, 3);
            // 显示更多菜单时留出空隙
            if (listView.isShowMoreActionMenu()) {
                // 设置宽度
                tv.setWidth((int) listView.getColumnWidthByFieldIndex(fieldIndex) - 13);
            } else {
                // 设置宽度
                tv.setWidth((int) listView.getColumnWidthByFieldIndex(fieldIndex));
            }
            // 设置居中
            tv.setGravity(Gravity.CENTER);
            // 单行显示
            tv.setSingleLine(true);
            tv.setPadding(1, 3, 1, 3);
            lvItemContent.addView(tv, params);
        }

        /**
         * 设置文本控件的高度为40dp.
         */
        private int getDefaultTextViewHeight() {
            // 40dp in pixels, truncated; for example, a density of 1.5 gives 60 and 2.0 gives 80.
            return (int) (40 * density);
        }

        /**
         * 获取单元指定的值,对于数显和字典数据,获取其转换后显示针对该用户的内容
         * @param dataRow
         * @param fieldIndex
         * @return
         */
        private String getTextValue(DataRow dataRow, int fieldIndex) {
            // valueName is the display name and value the stored value; they differ only for
            // dictionary fields.
            String valueName = dataRow.getValueName(fieldIndex);
            String value = dataRow.getValue(fieldIndex);
            String fieldName = dataRow.getFieldName(fieldIndex);
            Table tb = DataManager.getInstance().getTableByName(dataRow.getTableName());
            StructField sf = tb.getStructField(fieldName);
            UniListViewListener listViewListener = listView.getListViewListener();
            // Equal strings mean a plain field, whose value is passed through the struct field's
            // formatter; otherwise the field is a dictionary item.
            if (value.equals(valueName)) { // 判断是否字典项
                value = sf.getFormatValue(value); // 非字典
            } else {
                // 字典
                if (listViewListener != null) {
                    if (listViewListener.isShowDictionaryCode()) {
                        // For example, value 01 with valueName North shows as 01-North when codes
                        // are requested, otherwise just North.
                        value = value + "-" + valueName;
                    } else {
                        value = valueName;
                    }
                } else {
                    // 显示值
                    value = valueName;
                }
            }
            return value;
        }

        /**
         * 创建更多操作的菜单
         * @param view
         *            The parent view
         * @param groupHolder
         *            The position holder of the group view
         */
        private void createMoreMenuButtonOnItem(View view, GroupHolder groupHolder) {
            // The more-menu area is set up and shown only when the list enables more actions.
            if (listView.isShowMoreActionMenu()) {
                LinearLayout more_ll = (LinearLayout) view.findViewById(R.id.more_ll);
                more_ll.setPadding(5, 5, 5, 5);
                attachMoreMenuButtonListener(more_ll, groupHolder);
            }
        }

        /**
         * 设置更多操作的菜单监听
         * @param view
         *            More menu style view
         * @param groupHolder
         *            Position holder of the group view
         */
        private void attachMoreMenuButtonListener(View view, GroupHolder groupHolder) {
            view.setVisibility(View.VISIBLE);
            view.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {

                    // Selecting first matters because the popup's item listeners run actions on
                    // the selected row.
                    UniListViewAdapter.this.setSelectItem(groupHolder.getPosition());
                    // 必须先获取选中项
                    // 再弹出对应的结果
                    showPopupMenuSdk(v, groupHolder.getPosition());
                }
            });
        }
    }

    /**
     * 内部视图持有者
     */
    class GroupHolder extends PositionHolder {
        /**
         * Item helper that builds the row and later refills its cells.
         */
        private UniListViewItem lvItem;
        private LinearLayout linearLayout;

        /**
         * Called once per inflated row view; the built layout is kept and reused for every row
         * that view later shows.
         */
        private void initHolder(DataRow dataRow, int groupPosition, View convertView) {
            LinearLayout layout = (LinearLayout) convertView;
            lvItem = new UniListViewItem(UniListViewAdapter.this.mContext);
            // The holder passes itself in so cell and click listeners can read its current
            // position later.
            linearLayout = lvItem.creatItem(layout, dataRow, this);
        }

        /**
         * Same LinearLayout that was inflated and tagged with this holder in getGroupView.
         */
        public LinearLayout getView() {
            return linearLayout;
        }

        public void resetValues(DataRow dataRow, int groupPosition) {
            // Delegates to the item, which refills cells by field-index ids and updates the
            // highlight.
            lvItem.resetValues(dataRow, groupPosition);
        }

    }

}
