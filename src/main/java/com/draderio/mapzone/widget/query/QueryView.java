/*
 * Edits a list of filter rows for one table, each row a FilterView stacked vertically. The items
 * list mirrors the child views in the same order: every add and remove updates both, and
 * removeItem(View) rebuilds the list from the children. addItem(FilterItem) accepts rows only
 * after a table name is set through setTableName or addItems, and that step also builds the
 * ItemReflect handed to each new row. All rows share one DataRow, so updateView pushes a change in
 * a relation-group field to every row, and getQueryItems packs the rows' FilterItems with the
 * table name and that DataRow.
 */
package com.draderio.mapzone.widget.query;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;

import java.util.ArrayList;

/**
 * 此类为业务类，只能用于查询（表）内使用,不能和其他逻辑混合
 */

public class QueryView extends LinearLayout {
    /**
     * Placeholder that the emptiness check treats the same as a blank field or operator.
     */
    public static final String EMPTY = "[ 空 ]";
    private String tableName;
    private Context context;
    /**
     * 条件简洁
     * 字段1 操作符1 值1
     * <p>
     * 字段...
     */
    private ArrayList<FilterView> items = new ArrayList<>();

    private ItemReflect itemReflect;

    /**
     * Used only by isEmpty. A row counts as empty when its field or operator is blank or equals
     * the placeholder; the value is not checked.
     */
    private IQueryListen queryListen = new IQueryListen() {

        @Override
        public boolean isEmpty (String field, String operator, String valuew) {
            return TextUtils.isEmpty(field) || EMPTY.equals(field) ||
                    TextUtils.isEmpty(operator) || EMPTY.equals(operator);
        }

        @Override
        public String getEmptyField () {
            return null;
        }

        @Override
        public String getEmptyOperator () {
            return null;
        }

        @Override
        public String getEmptyValue () {
            return null;
        }
    };
    /**
     * Shared with every FilterView built by getItemView and with the QueryItems that getQueryItems
     * returns; addItems takes it from the incoming QueryItems.
     */
    private DataRow dr;

    public QueryView (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setOrientation(VERTICAL);
    }

    public QueryView (Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public String getTableName () {
        return tableName;
    }

    /**
     * 因为关联字段的存在，所以当更新某个字段时，与此相关的字段的值也需要改变
     * 此方法，是更新与其关联的字段。
     *
     * @param sf
     */
    public void updateView (StructField sf) {
        if (sf != null) {
            String group = sf.getsRelationGroup();
            if (!TextUtils.isEmpty(group)) {
                for (FilterView filterView : items) {
                    filterView.updateForRelationGroup(sf);
                }
            }
        }
    }

    public boolean addItem (FilterItem filterItem) {
        // Rows need a table, so nothing is added until a table name exists.
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        FilterView filterView = getItemView(filterItem);
        addView(filterView);
        items.add(filterView);
        return true;
    }

    public boolean addItem () {
        return addItem(null);
    }

    public void clear () {
        items.clear();
        removeAllViews();
    }

    /**
     * 此功能为查询服务，清空已经存在的条件，重新从传入的条件中初始化
     *
     * @param queryItems
     */
    public boolean addItems (QueryItems queryItems) {
        // Old rows go first. dr, the table name and itemReflect must be set before rows are
        // built, because getItemView hands dr and itemReflect to each FilterView.
        clear();
        dr = queryItems.getDataRow();
        // The public two-argument setter is used so that itemReflect is rebuilt for the new table,
        // here with no listener.
        setTableName(queryItems.getTableName(), null);
        if (queryItems.getSize() == 0) {
            return true;
        }
        ArrayList<FilterItem> list = queryItems.getFilterItemList();
        for (FilterItem filterItem : list) {
            addItem(filterItem);
        }
        return true;
    }

    public boolean addItem (int index) {
        // An index equal to the current size appends and a larger one is refused. The table-name
        // check made by addItem(FilterItem) does not happen here.
        if (index > items.size()) {
            return false;
        }
        FilterView filterView = getItemView(null);
        addView(filterView, index);
        items.add(index, filterView);
        return true;
    }

    public boolean removeItem () {
        int len = items.size();
        if (len > 0) {
            int lastIndex = len - 1;
            FilterView fi = items.get(lastIndex);
            StructField sf = fi.getStructField();
            if (sf != null) {
                String group = sf.getsRelationGroup();
                // For a relation-group field the shared value is cleared first, so the update pass
                // shows related rows an empty value before this row is dropped.
                if (!TextUtils.isEmpty(group)) {
                    dr.setValue(sf.sFieldName, "");
                    updateView(sf);
                }
            }
            removeViewAt(lastIndex);
            items.remove(lastIndex);
            return true;
        }
        return false;
    }

    public boolean removeItem (int index) {
        // Unlike removeItem(), this drops the row without clearing any relation-group value.
        if (index >= 0 && index < items.size()) {
            removeViewAt(index);
            items.remove(index);
            return true;
        }
        return false;
    }

    public boolean removeItem (View view) {
        int before = getChildCount();
        removeView(view);
        getItems();
        // True only when the view was a child and got removed. getItems then resyncs items with
        // the remaining children.
        return getChildCount() < before;
    }

    private void getItems () {
        items.clear();
        for (int i = 0, len = getChildCount(); i < len; i++) {
            // Every child is expected to be a FilterView, or the cast fails.
            items.add(((FilterView) getChildAt(i)));
        }
    }

    protected FilterView getItemView (FilterItem filterItem) {
        FilterView filterView = new FilterView(context, this, dr);
        // A null or empty FilterItem is passed on as null, together with the itemReflect built by
        // setTableName.
        filterView.setAdapter(filterItem == null ? null : (filterItem.isEmpty() ? null : filterItem),
                itemReflect);
        return filterView;
    }

    public int getItemSize () {
        // The child count equals items.size() because both change together.
        return getChildCount();
    }

    public QueryItems getQueryItems () {
        ArrayList<FilterItem> list = new ArrayList<>();
        for (FilterView f : items) {
            FilterItem filterItem = f.getFilterItem();
            list.add(filterItem);
        }
        return new QueryItems(tableName, list, dr);
    }

    public void setTableName (String tableName, IQueryListen listen) {
        this.tableName = tableName;
        itemReflect = new ItemReflect(context, listen, tableName);
    }

    private void setTableName (String tableName) {
        this.tableName = tableName;
    }

    public boolean isEmpty () {
        int len = items.size();
        for (int i = 0; i < len; i++) {
            FilterView item = items.get(i);
            // Returns true as soon as any single row is empty, not only when all rows are.
            if (item.isEmpty(queryListen)) {
                return true;
            }
        }
        return false;
    }
}
