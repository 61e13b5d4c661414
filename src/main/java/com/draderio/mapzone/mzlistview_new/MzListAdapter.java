/*
 * Builds the rows and the title bar of a grid-like list from a ListCellContainer, which supplies
 * the row layout and cell sizes, and a MzListDataProvider, which supplies text and title names.
 * getView creates or reuses a horizontal LinearLayout per row, optionally wrapped in a SlideItem
 * when hasMenu is set, then lets subclasses fill each cell through updateCellViewData and
 * updateCellViewStyle. Every bound row's ViewHolder is also stored in viewCache under its list
 * position, so getCellView can reach a visible cell's view directly. refreshAll passes this
 * adapter to the provider as the refresh listener, so a successful refresh ends in
 * notifyDataSetChanged.
 */
package com.draderio.mapzone.mzlistview_new;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.mapzone.mzlistview.CellStyle;
import com.draderio.mapzone.mzlistview.CreateHelper;
import com.draderio.mapzone.mzlistview_new.editlist.MzListDataProvider;
import com.draderio.mapzone.swipelistview.SlideItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class MzListAdapter extends BaseAdapter implements MzDataProvider.IRefreshListen {
    protected Context context;
    protected ListCellContainer cellContainer;
    protected MzListDataProvider dataProvider;

    protected CellStyle titleStyle, valueStyle;
    protected int splitLineColor;
    protected int splitLineWidth;
    protected int cellPadding;
    protected int titleHeight;
    protected int titleBackgroundColor;
    /**
     * Maps a list position to the holder currently bound to it; only rows that have gone through
     * getView are present.
     */
    protected SparseArray<ViewHolder> viewCache = new SparseArray<>();

    /**
     * When true, every row view handed out is a SlideItem with the cell row as its content, and
     * getView, initItemData and the convertView casts all depend on that.
     */
    private boolean hasMenu = false;

    public ListCellContainer getCellContainer() {
        return cellContainer;
    }

    public MzListDataProvider getDataProvider() {
        return dataProvider;
    }

    public int getSplitLineColor() {
        return splitLineColor;
    }

    public int getSplitLineWidth() {
        return splitLineWidth;
    }

    public void setSplitLineWidth(int splitLineWidth) {
        this.splitLineWidth = splitLineWidth;
    }

    public void setCellPadding(int cellPadding) {
        this.cellPadding = cellPadding;
    }

    public void setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
    }

    public void setSplitLineColor(int splitLineColor) {
        this.splitLineColor = splitLineColor;
    }

    public void setTitleBackgroundColor(int titleBackgroundColor) {
        this.titleBackgroundColor = titleBackgroundColor;
    }

    public void setTitleStyle(CellStyle titleStyle) {
        this.titleStyle = titleStyle;
    }

    public void setValueStyle(CellStyle valueStyle) {
        this.valueStyle = valueStyle;
    }

    public boolean isHasMenu() {
        return hasMenu;
    }

    public void setHasMenu(boolean hasMenu) {
        this.hasMenu = hasMenu;
    }

    public void setCellContainer(ListCellContainer cellContainer) {
        this.cellContainer = cellContainer;
    }

    public void setDataProvider(MzListDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    /**
     * Sizes are scaled by screen density and floored; for example, at density 2.0 the split line
     * is 2px, the title 96px high and the cell padding 12px.
     */
    public MzListAdapter(Context context, ListCellContainer cellContainer, MzListDataProvider dataProvider) {
        this.context = context;
        this.setCellContainer(cellContainer);
        this.setDataProvider(dataProvider);

        titleStyle = new CellStyle(16, Color.BLACK, Gravity.CENTER, false);
        valueStyle = new CellStyle(16, Color.BLACK, Gravity.CENTER, false);

        float density = context.getResources().getDisplayMetrics().density;
        splitLineColor = Color.LTGRAY;
        splitLineWidth = (int) Math.floor(1 * density);
        titleHeight = (int) Math.floor(48 * density);
        titleBackgroundColor = Color.WHITE;
        cellPadding = (int) Math.floor(6 * density);
    }

    @Override
    public int getCount() {
        // One list item per container row, so the row at index 0 is both a list item and the
        // source of the title columns in getTitleRow.
        return cellContainer.getRows();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With a menu, convertView is the SlideItem wrapper, so its content row is unwrapped first
        // and rowView keeps the wrapper for reuse.
        List<Cell> cells = cellContainer.getRow(position);
        View rowView = convertView;
        if (hasMenu && convertView != null) {
            convertView = ((SlideItem) rowView).getContentView();
        }
        if (convertView == null) {
            convertView = getItemView(null, cells, parent);
        } else {
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            // The holder counts distinct columns, so a recycled row is rebuilt in place when the
            // new row has a different number of cells.
            if (viewHolder.size() != cells.size()) {
                convertView = getItemView((ViewGroup) convertView, cells, parent);
            }
        }

        ViewHolder viewHolder2 = (ViewHolder) convertView.getTag();
        if (hasMenu) {
            // A reused SlideItem keeps its content row, because getItemView rebuilds into the same
            // container rather than replacing it.
            if (rowView == null) {
                SlideItem slideItem = new SlideItem(context);
                AbsListView.LayoutParams itemParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                slideItem.setLayoutParams(itemParam);
                slideItem.setContentView(convertView, createMenuView());
                rowView = slideItem;
            }
        } else {
            rowView = convertView;
        }
        initItemData(rowView, cells);
        int oldPosition = viewHolder2.getPosition();
        // The holder's previous position is removed first so that a recycled holder is not left
        // reachable under a row it no longer shows; a new holder starts at -1, which is simply
        // absent from the cache.
        viewCache.remove(oldPosition);
        viewHolder2.setPosition(position);
        viewCache.put(position, viewHolder2);

        return rowView;
    }

    /**
     * The row's background is painted with the split line color, and each cell gets a left margin
     * and the row a right padding of splitLineWidth, so the gaps between cells show through as
     * grid lines. A new ViewHolder is made every time; null or empty cells give an empty row and
     * an empty holder.
     */
    public ViewGroup getItemView(ViewGroup itemView, List<Cell> cells, ViewGroup parent) {
        if (itemView == null) {
            itemView = new LinearLayout(context);
            AbsListView.LayoutParams itemParam = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            itemView.setLayoutParams(itemParam);
            itemView.setPadding(0, 0, splitLineWidth, 0);
        } else {
            itemView.removeAllViewsInLayout();
        }
        itemView.setBackgroundColor(splitLineColor);

        ViewHolder viewHolder = new ViewHolder();
        if (cells != null && cells.size() > 0) {
            for (int i = 0; i < cells.size(); i++) {
                Cell cell = cells.get(i);
                View cellView = createCellView(cell);

                cellView.setTag(cell);
                LinearLayout.LayoutParams params = getCellLayoutParams(cell);
                itemView.addView(cellView, params);
                viewHolder.addView(cell, cellView);
            }
        }

        itemView.setTag(viewHolder);
        return itemView;
    }

    public void initItemData(View itemView, List<Cell> cells) {
        // Reused SlideItems are closed so that a menu opened on an earlier row is not shown on the
        // new one.
        if (hasMenu) {
            SlideItem slideItem = (SlideItem) itemView;
            slideItem.close();
            itemView = slideItem.getContentView();
        }

        ViewHolder viewHolder = (ViewHolder) itemView.getTag();
        for (Cell cell : cells) {
            // Views are found by the cell's column, so this relies on the holder having been built
            // from a row with the same columns.
            View view = viewHolder.getView(cell);
            view.setTag(cell);
            updateCellViewData(view, cell);
            updateCellViewStyle(view, cell);
        }
    }

    /**
     * The default cell is a value view in valueStyle with horizontal padding; subclasses may
     * override it to return other views.
     */
    public View createCellView(Cell cell) {
        View view = CreateHelper.createValueView(context, valueStyle, null);
        view.setPadding(cellPadding, 0, cellPadding, 0);
        return view;
    }

    public LinearLayout.LayoutParams getCellLayoutParams(Cell cell) {
        int width = cellContainer.getCellWidth(cell);
        int height = cellContainer.getCellHeight(cell);
        LinearLayout.LayoutParams layoutParams;
        // A non-negative width is a fixed pixel size; a negative one means a weight: for example,
        // -2 gives width 0 and weight 2, so the cell shares the leftover row width.
        if (width >= 0) {
            layoutParams = new LinearLayout.LayoutParams(width, height);
        } else {
            layoutParams = new LinearLayout.LayoutParams(0, height);
            layoutParams.weight = -1 * width;
        }

        layoutParams.setMargins(splitLineWidth, 0, 0, 0);
        return layoutParams;
    }

    /**
     * Uses the same width rule as getCellLayoutParams but takes the column width and fills the
     * title bar height; row is not used here.
     */
    public LinearLayout.LayoutParams getTitleLayoutParams(int row, int column) {
        int width = cellContainer.getColumnWidth(column);
        LinearLayout.LayoutParams layoutParams;
        if (width >= 0) {
            layoutParams = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            layoutParams.weight = -1 * width;
        }

        layoutParams.setMargins(splitLineWidth, 0, 0, 0);
        return layoutParams;
    }

    /**
     * Returns no menu by default; subclasses that set hasMenu provide the view placed beside the
     * row inside the SlideItem.
     */
    public View createMenuView() {
        return null;
    }

    //获取 Cell 的绘图视图
    protected View getCellView(Cell cell) {
        // Looks the holder up by the cell's row, which matches the list position stored in
        // getView; it returns null when that row is not currently bound.
        ViewHolder viewHolder = viewCache.get(cell.getRow());
        View view = null;
        if (viewHolder != null) {
            view = viewHolder.getView(cell);
        }
        return view;
    }

    //刷新所有的 Cell
    public void refreshAll() {
        dataProvider.refresh(this);
    }

    //从数据提供者获取 Cell 的数据
    protected String getData(Cell cell) {
        return dataProvider.getData(cell);
    }

    //向数据提供者写入 Cell 的数据
    protected void setData(Cell cell, String text) {
        dataProvider.setData(cell, text);
    }

    //重绘 Cell 视图
    public abstract void updateCellViewData(View cellView, Cell cell);

    //重绘 Cell 视图
    public abstract void updateCellViewStyle(View cellView, Cell cell);

    //刷新 Cell 得缓存
    public abstract void refresh(Cell cell);

    public abstract void updateCellViewData(Cell cell);

    /**
     * Sets the bar to titleHeight and takes the column count from a copy of row 0, using row index
     * 0 for the title names.
     */
    public void initTitleBar(LinearLayout titleBar, View.OnClickListener titleListen) {
        titleBar.getLayoutParams().height = titleHeight;
        initTitleBar(titleBar, 0, getTitleRow().size(), titleListen);
    }

    public void initTitleBar(LinearLayout titleBar, int rowIndex, int columnSize, View.OnClickListener titleListen) {
        // The bar uses the same background, padding and margin trick as the rows, so the title
        // lines up with the cell grid lines.
        titleBar.removeAllViews();
        titleBar.setBackgroundColor(splitLineColor);
        titleBar.setPadding(0, 0, splitLineWidth, 0);

        TextView titleView;
        for (int i = 0; i < columnSize; i++) {
            titleView = createTitleView(rowIndex, i, titleStyle, titleListen);
            titleBar.addView(titleView);
        }
    }

    protected TextView createTitleView(int row, int column, CellStyle style, View.OnClickListener titleListen) {
        TextView titleView = CreateHelper.createTitleView(context, style);
        // Only a non-white color is applied, leaving the default title background otherwise.
        if (titleBackgroundColor != Color.WHITE) {
            titleView.setBackgroundColor(titleBackgroundColor);
        }

        titleView.setPadding(cellPadding, 0, cellPadding, 0);
        LinearLayout.LayoutParams params = getTitleLayoutParams(row, column);
        params.setMargins(splitLineWidth, 0, 0, 0);

        titleView.setMaxLines(1);
        titleView.setText(getTitleName(row, column));
        // The column index is stored as the tag so that a shared click listener can tell which
        // title was pressed.
        titleView.setTag(column);
        if (titleListen != null) {
            titleView.setOnClickListener(titleListen);
        }
        titleView.setLayoutParams(params);
        return titleView;
    }

    /**
     * Returns clones of row 0's cells, so callers can change them without touching the container;
     * with no rows the list is empty.
     */
    public List<Cell> getTitleRow() {
        int count = cellContainer.getRows();
        if (count > 0) {
            List<Cell> row = cellContainer.getRow(0);
            return copyList(row);
        }
        return new ArrayList<>();
    }

    private List<Cell> copyList(List<Cell> row) {
        List<Cell> newCellList = new ArrayList<>();
        for (Cell cell : row) {
            newCellList.add(cell.clone());
        }
        return newCellList;
    }

    @Deprecated
    public String getTitleName(int column) {
        return dataProvider.getTitleName(column);
    }

    public String getTitleName(int row, int column) {
        return dataProvider.getTitleName(row, column);
    }

    /**
     * Used by MzListView to turn a pixel distance into a number of rows to scroll.
     */
    public double getItemHeight() {
        return cellContainer.getDefaultHeight();
    }

    @Override
    public void onRefreshSucceed() {
        // Redraws all rows once the provider reports new data; failures leave the current rows as
        // they are.
        notifyDataSetChanged();
    }

    @Override
    public void onRefreshFailure() {
    }

    //绘图缓存类
    private class ViewHolder {
        /**
         * Starts at -1 until getView binds the holder to a position.
         */
        private int position = -1;
        private HashMap<String, View> views = new HashMap<>();

        public ViewHolder() {
        }

        public void addView(Cell cell, View view) {
            String key = getCellKey(cell);
            views.put(key, view);
        }

        private String getCellKey(Cell cell) {
            // Cells are keyed by column only, so two cells with the same column in one row share a
            // single entry and the later view wins.
            return Integer.toString(cell.getColumn());
        }

        public View getView(Cell cell) {
            String key = getCellKey(cell);
            return views.get(key);
        }

        public int size() {
            return views.size();
        }

        public int getPosition() {
            return position;
        }

        public void setPosition(int position) {
            this.position = position;
        }
    }
}
