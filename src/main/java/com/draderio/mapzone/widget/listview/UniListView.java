/*
 * Shows a RecordSet as a table-like expandable list: a header row of visible field titles, one
 * expandable row per DataRow through UniListViewAdapter, and a footer chosen by the load mode.
 * Column widths come from the measured width, split either by relative widths from setColumnsWith
 * or by per-field weights. A pre-draw listener rebuilds the header and footer whenever setData has
 * cleared headerColumnInited, so setData and a row listener must be set before the data can show.
 * Paging looks up the Table by name through DataManager, queries a page by zero-based page number
 * with the fields and filter given to setData, and replaces recordSet with each result. A static
 * default cell format is shared by all instances.
 */
package com.draderio.mapzone.widget.listview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.library.PullToRefreshBase;
import com.draderio.library.PullToRefreshExpandableListView;
import com.draderio.mapzone.business.BusinessAction;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.uniform.core.IUniViewContainer;
import com.draderio.mapzone.uniform.core.UniCellFormat;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UniListView extends LinearLayout implements UniListViewConst, IUniViewContainer {

    /**
     * Pixel width available to the columns; the width helpers overwrite it from getAllWidth, and
     * pre-draw sets it from the measured width while it is still zero.
     */
    private int viewWidth = 0;
    private boolean hasMeasured = false;
    public boolean editable = false;
    /**
     * When true, expanding one group collapses the others; when false, an expanded group is
     * collapsed again at once. Read by setAllChildViewClose.
     */
    private boolean expandableListViewChildClick = true;

    /**
     * Page shows paging buttons or an add button, Pull loads the next page on pull-to-refresh, and
     * None adds no footer.
     */
    public enum LoadMode {
        LoadMode_Page, LoadMode_Pull, LoadMode_None
    }

    ;

    private Context mContext;
    private PullToRefreshExpandableListView mPullToRefreshExpandableListView; //返回到 ExpandableListView
    private ExpandableListView mContentListView;
    private UniListViewAdapter listViewAdapter;
    /**
     * Rows on screen; each page query replaces it, so in paging and pull modes it holds one page
     * at a time.
     */
    private RecordSet recordSet;
    private UniListViewListener listViewListener;
    /**
     * Cleared by loadContentListView so that the next pre-draw rebuilds the header and footer for
     * the new data.
     */
    private boolean headerColumnInited = false;
    private float density;
    private LinearLayout headerLayout;
    /**
     * Relative column widths in visible-column order, not pixels; null means the field weights are
     * used instead.
     */
    private float[] columnWidths;
    private Scroller scroller;
    /**
     * 删除，详情，等这些按钮
     */
    private boolean showMoreActionMenu = false;
    public boolean showAddMoreButton = false;
    public boolean itemSelectable = false;
    private int maxRowsPerPage = 10;//每页显示的最大行数，默认为10
    private int addNewRowsStep = 1; //每次添加新行之间的增量
    private int initBlankRows = 1; //初始化空数据集的行数

    private Button add_record_btn, listview_home_page_btn, listview_previous_page_btn, listview_current_total_page, listview_next_page_btn, listview_end_page_btn;
    public int totalCount = 0;
    /**
     * Zero-based index of the last page, not the number of pages; loadContentListView sets it to
     * -1 for an empty record set.
     */
    public int pageCount;
    /**
     * Zero-based current page; loadContentListView resets it to 0.
     */
    private int pageNumber;
    public String tableName = "";
    private String queryFields;
    private String queryFilter = "";

    private LoadMode loadMode = LoadMode.LoadMode_Page;

    public UniListView(Context context) {
        super(context);
        mContext = context;
        reLayout();
        initAdapter();
    }

    public UniListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        reLayout();
        initAdapter();
    }

    public UniListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        reLayout();
        initAdapter();
    }

    /**
     * Per-field column weights keyed by field name; a field missing from the map weighs 1.
     */
    Map<String, Integer> weightMap = new HashMap<String, Integer>();

    /**
     * 设置字段的宽度比重
     *
     * @param field
     * @param weight
     */
    public void setFieldWeight(String field, int weight) {
        weightMap.put(field, weight);
    }

    private int getFieldWeight(String field) {
        if (weightMap.containsKey(field))
            return weightMap.get(field);
        return 1;
    }

    /**
     * 获取所有可见字段总权重，未设置权重的字段按1计算
     *
     * @return
     */
    private int getSumWeight() {
        int sumWeight = 0;
        for (int i = 0; i < getFieldCount(); i++) {
            if (recordSet.getFieldVisible(i)) {
                sumWeight += getFieldWeight(recordSet.getFieldName(i));
            }
        }
        return sumWeight;
    }

    public int getPageSize() {
        return maxRowsPerPage;
    }

    /**
     * 设置每页行数
     *
     * @param maxRowsPerPage
     */
    public void setPageSize(int maxRowsPerPage) {
        this.maxRowsPerPage = maxRowsPerPage;
    }

    public int getAddNewRowsStep() {
        return addNewRowsStep;
    }

    public void setAddNewRowsStep(int addNewRowsStep) {
        this.addNewRowsStep = addNewRowsStep;
    }


    public boolean isItemSelectable() {
        return itemSelectable;
    }

    public void setItemSelectable(boolean itemSelectable) {
        this.itemSelectable = itemSelectable;
    }

    public boolean isAddMoreButtonShow() {
        return showAddMoreButton;
    }

    public void setAddMoreButtonShow(boolean showAddMoreButton) {
        this.showAddMoreButton = showAddMoreButton;
        // Turning the add button on disables pull-to-refresh; turning it off does not re-enable
        // it.
        if (this.showAddMoreButton) {
            mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    public boolean isShowMoreActionMenu() {
        return showMoreActionMenu;
    }

    public void setIsShowMoreActionMenu(boolean isShowMoreActionMenu) {
        this.showMoreActionMenu = isShowMoreActionMenu;
    }

    public int getRowsPerPage() {
        return maxRowsPerPage;
    }

    public void setRowsPerPage(int rowsPerPcage) {
        this.maxRowsPerPage = rowsPerPcage;
    }

    /**
     * 设置ExpandableListView的点击事件
     *
     * @param childClick
     */
    public void setExpandableListViewChildClick(boolean childClick) {
        this.expandableListViewChildClick = childClick;
    }

    /**
     * 设置载入数据模式
     *
     * @param loadMode
     */
    public void setLoadMode(LoadMode loadMode) {
        this.loadMode = loadMode;
    }

    public int getFieldCount() {
        // Zero when there is no record set, so the header loop then draws no titles.
        return recordSet == null ? 0 : recordSet.getFieldCount();
    }

    private String getFieldAliasName(int fieldIndex) {
        return recordSet == null ? null : recordSet.getFieldAliasName(fieldIndex);
    }

    private void reLayout() {
        scroller = new Scroller(mContext);
        ViewTreeObserver vto = getViewTreeObserver();
        // Each pre-draw stores the measured width once it is nonzero and calls setHeaderAndFooter,
        // which does work only while headerColumnInited is false; returning true lets the draw go
        // on.
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if (!hasMeasured || viewWidth == 0) {
                    viewWidth = getMeasuredWidth();
                    hasMeasured = true;
                }
                setHeaderAndFooter();
                return true;
            }

        });
    }

    /**
     * 返回默认宽度
     *
     * @return
     */
    private int getDefaultColumnWidth() {
        int defaultWidth;
        // With the action menu shown, the action column's width is left out. Example: 600 px and 3
        // visible fields give 200 px per column.
        viewWidth = getAllWidth();
        if (viewWidth != 0) {
            int columnCount = getVisibleFieldCount();
            defaultWidth = viewWidth / columnCount;
        } else {
            defaultWidth = (int) DefaultParameters.columnWidth;
        }
        return defaultWidth;
    }

    /**
     * 根据fieldIndex返回默认宽度
     * 　　当视图宽度不为0时按照权重计算，否则返回默认列宽
     *
     * @param fieldIndex
     * @return
     */
    private float getDefaultColumnWidth(int fieldIndex) {
        float defaultWidth;
        viewWidth = getAllWidth();
        if (viewWidth != 0) {
            String field = recordSet.getFieldName(fieldIndex);
            int weight = getFieldWeight(field);
            float viewSumWidth = viewWidth;
            // Example: viewWidth 600, this field weighing 2 and one other visible field weighing 1
            // give 600 * 2 / 3 = 400 px.
            defaultWidth = viewSumWidth * ((float) weight / (float) getSumWeight());
        } else {
            // A zero width here means the no-argument overload also sees zero and returns
            // DefaultParameters.columnWidth.
            defaultWidth = getDefaultColumnWidth();
        }
        return defaultWidth;
    }

    public int getAllWidth() {
        int viewWidth;
        if (isShowMoreActionMenu()) {
            // The dimension is in pixels and is taken off the measured width, so the data columns
            // share only what is left.
            float actionWidth = mContext.getResources().getDimension(R.dimen.listview_action_width);
            viewWidth = (int) (getMeasuredWidth() - actionWidth);
        } else {
            viewWidth = getMeasuredWidth();
        }
        return viewWidth;
    }

    /**
     * 当有recordSet的时候根据字段列， 获得列的宽度
     * 当无recordSet的时候按字段权重计算默认宽度
     *
     * @param fieldIndex 字段INDEX
     * @return 返回指定列的宽度
     */
    public float getColumnWidthByFieldIndex(int fieldIndex) {
        if (recordSet != null) {
            // Counts visible fields up to and including fieldIndex to get its on-screen column.
            // Example: visibility [true, false, true] and fieldIndex 2 give column 1; a hidden
            // fieldIndex 1 gives column 0, the preceding visible field's column; with no visible
            // field before it, column stays -1 and the equal split is used.
            int column = -1;
            for (int i = 0; i < getFieldCount(); i++) {
                if (recordSet.getFieldVisible(i)) {
                    column++;
                }
                if (fieldIndex == i) {
                    break;
                }
            }
            if (column >= 0) {
                return getColumnWidth(column, fieldIndex);
            }
            return getDefaultColumnWidth();
        } else {
            return getDefaultColumnWidth(fieldIndex);
        }
    }

    /**
     * 返回字段列的宽度
     *
     * @param column     字段的在界面中的列号
     * @param fieldIndex 未设置列宽时用于计算默认值
     * @return 返回字段宽度
     */
    private float getColumnWidth(int column, int fieldIndex) {
        float fieldWidth;
        // Field weights apply while no relative widths have been set.
        if (columnWidths == null) {
            fieldWidth = getDefaultColumnWidth(fieldIndex);
        } else {
            viewWidth = getAllWidth();
            float colWidthCount = 0;
            for (int i = 0; i < columnWidths.length; i++) {
                colWidthCount += columnWidths[i];
            }
            // Relative widths are scaled to fill the available width. Example: widths {1, 2, 1}
            // over 800 px give 200 px per unit, so column 1 is 400 px.
            float widthPerUnit = viewWidth / colWidthCount;
            // Columns beyond the end of the supplied array fall back to the weight-based width.
            if (column < columnWidths.length) {
                fieldWidth = columnWidths[column] * widthPerUnit;
            } else {
                fieldWidth = getDefaultColumnWidth(fieldIndex);
            }
        }
        return fieldWidth;
    }

    /**
     * 获取字段可见算起来个数
     *
     * @return 返回字段可见算起来个数
     */
    public int getVisibleFieldCount() {
        int visibleCount = 0;
        if (recordSet == null) {
            visibleCount = 0;
        } else {
            for (int i = 0; i < getFieldCount(); i++) {
                if (recordSet.getFieldVisible(i)) {
                    visibleCount++;
                }
            }
        }
        return visibleCount;
    }

    /**
     * The array is kept as given and read as relative units in visible-column order.
     */
    public void setColumnsWith(float[] widths) {
        columnWidths = widths;
    }

    private void initAdapter() {
        Resources r = mContext.getResources();
        DisplayMetrics dm = r.getDisplayMetrics();
        density = dm.density;
        // Inflates widget_listview into this layout; the pull-to-refresh list, heading_row,
        // footer_row, bottom_ll and the buttons are looked up from it by id later.
        LayoutInflater.from(mContext).inflate(R.layout.widget_listview, this, true);
        mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.mz_pulltorefresh_expandablelistview);
        mContentListView = mPullToRefreshExpandableListView.getRefreshableView();
        // The adapter is given this view as its container.
        listViewAdapter = new UniListViewAdapter(mContext, this);
        mContentListView.setAdapter(listViewAdapter);
    }

    public int getMoreActionWidth() {
        // Pixel dimension, truncated to int.
        float listviewActionWdith = mContext.getResources().getDimension(R.dimen.listview_action_width);
        return (int) listviewActionWdith;
    }

    private void setHeaderAndFooter() {
        // Looked up on every call, but the header is rebuilt only after loadContentListView clears
        // headerColumnInited.
        headerLayout = (LinearLayout) findViewById(R.id.heading_row);
        if (!headerColumnInited) {
            headerLayout.removeAllViews();
            // Adds one centred title per visible field, in field order, each as wide as
            // getColumnWidthByFieldIndex returns.
            for (int vi = 0; vi < getFieldCount(); vi++) {
                if (this.recordSet.getFieldVisible(vi) == true) {
                    MZTextView t = new MZTextView(mContext);
                    t.modeTitle(MZTextView.TileSize.TileSizeH1);
                    t.setText(this.getFieldAliasName(vi));
                    t.setWidth((int) getColumnWidthByFieldIndex(vi));
                    t.setTextAlign(Gravity.CENTER);
                    headerLayout.addView(t);
                }
            }
            // The mode is read once per rebuild, so a mode set later takes effect after the next
            // setData.
            if (loadMode == LoadMode.LoadMode_Page) {
                setFooterLayout_LoadModePage();
            } else if (loadMode == LoadMode.LoadMode_None) {
            } else {
                setFooterLayout_LoadModePull();
            }
            // Set even when no field was drawn, so a first draw before setData waits for setData
            // to reset it.
            headerColumnInited = true;
        }
    }

    /**
     * 显示分页的Foot Layout
     */
    private void setFooterLayout_LoadModePage() {
        // A first row is needed; with no data the footer stays as inflated.
        if (recordSet == null || recordSet.get(0) == null) {
            return;
        }
        if (isAddMoreButtonShow()) {
            createAddButton();
        }
        // In editable mode, or when the add button is shown, the paging controls stay hidden.
        if (editable || isAddMoreButtonShow()) {
            return;
        }
        showFootButtons();
        showPageIndicator(pageNumber);
    }

    /**
     * 显示页脚按钮
     */
    private void showFootButtons() {
        // Also assigns listview_current_total_page, which showPageIndicator writes to, so this
        // must run before any page indicator update.
        findViewById(R.id.footer_row).setVisibility(View.VISIBLE);
        listview_home_page_btn = (Button) findViewById(R.id.listview_home_page_button);
        listview_previous_page_btn = (Button) findViewById(R.id.listview_previous_page_button);
        listview_current_total_page = (Button) findViewById(R.id.listview_current_total_page);
        listview_next_page_btn = (Button) findViewById(R.id.listview_next_page_button);
        listview_end_page_btn = (Button) findViewById(R.id.listview_end_page_button);
        listview_home_page_btn.setOnClickListener(footButtonClick);
        listview_previous_page_btn.setOnClickListener(footButtonClick);
        listview_next_page_btn.setOnClickListener(footButtonClick);
        listview_end_page_btn.setOnClickListener(footButtonClick);
    }

    /**
     * 创建添加记录按钮
     */
    private void createAddButton() {
        findViewById(R.id.add_record_btn).setVisibility(View.VISIBLE);
        add_record_btn = (Button) findViewById(R.id.add_record_btn);
        // On click, adds addNewRowsStep rows, rebinds the adapter, selects the last row and
        // scrolls to it.
        add_record_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addNewRows(addNewRowsStep);
                listViewAdapter.setDataRow(recordSet);
                listViewAdapter.setSelectItem(recordSet.size() - 1);
                // Places the last row at an offset from the top of the list height minus one
                // default column width, so it sits near the bottom.
                mContentListView.setSelectionFromTop(recordSet.size() - 1, mPullToRefreshExpandableListView.getHeight() - getDefaultColumnWidth());
            }

        });
    }

    /**
     * Each new row comes from the listener, so setListViewListener must be called first; the
     * record set's field index is set on it so its values map to the same columns.
     */
    private void addNewRows(int count) {
        for (int i = 0; i < count; i++) {
            DataRow dr = listViewListener.onNewDataRow();
            dr.setFieldsIndex(recordSet.getFieldsIndex());
            recordSet.addDataRow(dr);
        }
    }

    /**
     * 去除页脚，显示下拉刷新界面
     */
    private void setFooterLayout_LoadModePull() {
        // The bottom bar is hidden in pull mode.
        findViewById(R.id.bottom_ll).setVisibility(View.GONE);
        mPullToRefreshExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // Loads the next page and replaces recordSet instead of appending to it; at the
                // last page the same page is queried again.
                getNextData();
                listViewAdapter.setDataRow(recordSet);
                setDefaultViewClose();
                listViewAdapter.notifyDataSetChanged();
                mPullToRefreshExpandableListView.onRefreshComplete();
            }
        });
    }

    public void setDefaultViewClose() {
        // Collapses every group, then installs the expand listener that
        // expandableListViewChildClick selects.
        int count = mContentListView.getExpandableListAdapter().getGroupCount();
        for (int position = 0; position < count; position++) {
            mContentListView.collapseGroup(position);// 关闭列表
        }
        setAllChildViewClose();
    }

    /**
     * 设置所有子View都为关闭状态
     */
    private void setAllChildViewClose() {
        // True gives accordion behaviour, with at most one group open at a time.
        if (expandableListViewChildClick) {
            mContentListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {
                    int count = mContentListView.getExpandableListAdapter().getGroupCount();
                    for (int position = 0; position < count; position++) {
                        if (groupPosition != position) {
                            mContentListView.collapseGroup(position);// 关闭其他分组
                        }
                    }
                }
            });
        } else {
            // False collapses any group right after it expands, so rows never stay open.
            mContentListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {
                    int count = mContentListView.getExpandableListAdapter().getGroupCount();
                    for (int position = 0; position < count; position++) {
                        if (groupPosition == position) {
                            mContentListView.collapseGroup(position);// 关闭当前分组
                            break;
                        }
                    }
                }
            });
        }
    }


    View.OnClickListener footButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UniListView lv = UniListView.this;
            // Uses the tableName, fields and filter from setData; the row count is queried again
            // on each click so pageCount matches the current data.
            Table table = DataManager.getInstance().getTableByName(tableName);
            totalCount = getTotalCount();
            pageCount = getPageCount();
            // Home goes to page 0, previous and next move by one within range, and end jumps to
            // pageCount, the last zero-based page; any other id keeps the current page.
            if (v.getId() == R.id.listview_home_page_button)
                pageNumber = 0;
            else if (v.getId() == R.id.listview_previous_page_button)
                pageNumber = getPrePage();
            else if (v.getId() == R.id.listview_next_page_button)
                pageNumber = getNextPage();
            else if (v.getId() == R.id.listview_end_page_button)
                pageNumber = getPageCount();
            showPageIndicator(pageNumber);
            // Replaces the rows on screen with the chosen page.
            recordSet = table.QueryPage(lv.queryFields, lv.queryFilter, maxRowsPerPage, pageNumber);
            listViewAdapter.setDataRow(recordSet);
            setDefaultViewClose();
            listViewAdapter.notifyDataSetChanged();
        }
    };


    private void getNextData() {
        // Without a first row there is no table name to read, so nothing is loaded.
        if (recordSet.get(0) == null)
            return;
        // Here the table name comes from the first row, while setData takes it from the record
        // set.
        tableName = recordSet.get(0).getTableName();
        Table table = DataManager.getInstance().getTableByName(tableName);
        totalCount = getTotalCount();
        pageCount = getPageCount();
        pageNumber = getNextPage();
        recordSet = table.QueryPage(queryFields, queryFilter, maxRowsPerPage, pageNumber);
    }

    private int getTotalCount() {
        // An empty table name gives 0 without a query; otherwise rows are counted with the current
        // filter. The result is also stored in totalCount.
        if (tableName.equals("")) {
            totalCount = 0;
        } else {
            Table table = DataManager.getInstance().getTableByName(tableName);
            totalCount = table.QueryRowCount(queryFilter);
        }
        return totalCount;
    }

    private boolean isHasPrePage() {
        if (pageNumber - 1 >= 0)
            return true;
        return false;
    }

    private boolean isNextPage() {
        // pageCount is the last zero-based page, hence <=. Example: with pageCount 2, page 1 may
        // move to 2; at page 2 it stays.
        if (pageNumber + 1 <= getPageCount())
            return true;
        return false;
    }

    /**
     * 返回页数
     *
     * @return
     */
    private int getPageCount() {
        // A negative pageCount, set by loadContentListView for an empty set, and a zero row count
        // both give 0.
        if (pageCount < 0 || totalCount == 0)
            return 0;
        // Yields the last zero-based page index. Example: 25 rows at 10 per page give 2, three
        // pages; 20 rows give 20 / 10 - 1 = 1, two pages.
        if (totalCount % maxRowsPerPage == 0) {
            pageCount = totalCount / maxRowsPerPage - 1;
        } else {
            pageCount = totalCount / maxRowsPerPage;
        }
        return pageCount;
    }

    /**
     * 返回上一页数据
     *
     * @return
     */
    private int getPrePage() {
        // Stays at page 0 when there is no earlier page.
        if (isHasPrePage())
            pageNumber -= 1;
        return pageNumber;
    }

    /**
     * 返回下一页数据
     *
     * @return
     */
    private int getNextPage() {
        if (isNextPage())
            pageNumber += 1;
        return pageNumber;
    }

    /**
     * 显示页面指示
     *
     * @param pageNumber
     */
    private void showPageIndicator(int pageNumber) {
        totalCount = getTotalCount();
        pageCount = getPageCount();
        // Shown one-based. Example: pageNumber 0 and pageCount 2 show "1/3".
        String currentTotal = (pageNumber + 1) + "/" + (pageCount + 1);
        listview_current_total_page.setText(currentTotal);
    }

    /**
     * 设置显示数据
     *
     * @param recordSet
     * @return void
     */
    public void setData(RecordSet recordSet, String queryFields, String queryFilter) {
        this.recordSet = recordSet;
        // The table name, fields and filter are kept for later page and count queries.
        this.tableName = recordSet.getTableName();
        this.queryFields = queryFields;
        this.queryFilter = queryFilter;
        // Pads the set with blank rows from the listener up to initBlankRows. Example: an empty
        // set with initBlankRows 1 gets one new row, so the listener must be set before setData.
        if (recordSet.size() < initBlankRows) {
            int newRowsCount = initBlankRows - recordSet.size();
            addNewRows(newRowsCount);
        }
        loadContentListView();
    }

    /**
     * 设置显示数据
     *
     * @param recordSet
     * @return void
     */
    public void setData(RecordSet recordSet, String queryFields) {
        setData(recordSet, queryFields, "");
    }

    /**
     * 加载内容列表框
     */
    private void loadContentListView() {
        // Each new data set starts at page 0.
        pageNumber = 0;
        if (recordSet == null || recordSet.size() == 0) {
            // Marks the empty set so getPageCount reports 0; the indicator is updated only if the
            // paging buttons have already been found.
            pageCount = -1;
            if (listview_current_total_page != null) {
                showPageIndicator(0);
            }
        }
        listViewAdapter.setDataRow(recordSet);
        listViewAdapter.setSelectItem(0);//默认选择第一行
        setDefaultViewClose();
        // Makes the next pre-draw rebuild the header and footer for the new fields.
        headerColumnInited = false;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public boolean getEditable() {
        return this.editable;
    }

    @Override
    public void setValue(UniValueCell valueCell, String newValue) {
        // The cell's row index addresses recordSet directly; the row is saved at once and the list
        // is then refreshed.
        DataRow dr = recordSet.getDataRows().get(valueCell.getRowIndex());
        dr.setValue(valueCell.getField(), newValue);
        dr.save();
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * 删除指定行
     *
     * @param row
     * @return void
     */
    public void deleteItem(int row) {
        ArrayList<DataRow> dataRows = recordSet.getDataRows();
        // Removes the row from the list that getDataRows returns; no save or delete call is made
        // on the row here. If rows remain, selection moves back to the first row.
        dataRows.remove(dataRows.get(row));
        if (dataRows.size() > 0) {
            setSelectItem(0);
        }
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * 删除指定行
     *
     * @param row
     * @return void
     */
    public void deleteItem(DataRow row) {
        ArrayList<DataRow> dataRows = recordSet.getDataRows();
        dataRows.remove(row);
        if (dataRows.size() > 0) {
            setSelectItem(0);
        }
        listViewAdapter.notifyDataSetChanged();
    }


    /**
     * Adapter中内部调用方法
     *
     * @param row     行号
     * @param dataRow 行数据
     */
    public void onItemSelected(int row, DataRow dataRow) {
        // Nothing happens when no listener is set.
        if (listViewListener != null) {
            listViewListener.onItemSelected(row, dataRow);
        }
    }

    public void setListViewListener(UniListViewListener listViewListener) {
        this.listViewListener = listViewListener;
    }

    @Override
    public UniListViewListener getListViewListener() {
        return listViewListener;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Only the vertical offset is applied; postInvalidate keeps frames coming until the scroll
        // ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(0, scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public void resetPosition() {
        // A zero-length scroll from 0,0 makes computeScroll bring the view back to the top.
        scroller.startScroll(0, 0, 0, 0, 500);
        invalidate();
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        // Runs for 500 ms; computeScroll passes only the y position to scrollTo.
        scroller.startScroll(startX, startY, dx, dy, 500);
        invalidate();
    }

    /**
     * Adapter中内部调用方法
     *
     * @param ba      动作
     * @param dataRow 数据
     */
    public void onActionDo(BusinessAction ba, DataRow dataRow) {
        // A listener is required. The adapter's selected row is deleted only when the action is a
        // delete and the listener returns true.
        boolean result = listViewListener.onActionDo(ba, dataRow);
        if (ba.isDelete() && result) {
            deleteItem(listViewAdapter.getSelectItem());
        }
    }

    public String getTable() {
        return tableName;
    }

    public void setSelectItem(int row) {
        listViewAdapter.setSelectItem(row);
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    public DataRow getDataRow(String table, int rowId) {
        // The table argument is ignored; rowId indexes the current record set, that is, the
        // current page.
        return recordSet.get(rowId);
    }


    /**
     * 获得初始化行数
     *
     * @return int
     */
    public int getInitBlankRows() {
        return initBlankRows;
    }

    /**
     * 设置初始化行数
     *
     * @param initBlankRows 初始行数
     */
    public void setInitBlankRows(int initBlankRows) {
        this.initBlankRows = initBlankRows;
    }

    public void bindReadOnlyView(View view, int position) {
    }

    public void bindEditableView(TextView tv, int position, String toColumn) {
    }

    public void refreshUI() {
        listViewAdapter.notifyDataSetChanged();
    }


    @Override
    public String getValue(UniValueCell cell) {
        // Reads through getDataRow, so the cell's table is not checked.
        return getDataRow(cell.getTable(), cell.getRowIndex()).getValue(cell.getField());
    }

    /**
     * Shared by all instances; null until a font size is set.
     */
    private static UniCellFormat defaultValueFormat = null;

    /**
     * 设置所有控件默认字号
     *
     * @param fontSize
     */
    public static void setDefaultValueFormatSize(int fontSize) {
        // Created on first use; after that only its text size changes.
        if (defaultValueFormat == null) {
            defaultValueFormat = UniCellFormat.createDefaultValueCellFormat();
        }
        defaultValueFormat.setTextSize(fontSize);
    }

    /**
     * After this, getDefaultValueFormat returns null until a size is set again.
     */
    public static void clearWidgetDefaultFormat() {
        defaultValueFormat = null;
    }

    public static UniCellFormat getDefaultValueFormat() {
        return defaultValueFormat;
    }

    static {
        // Runs once when the class loads; a configured form text size, where -1 means none,
        // becomes the shared default format's size.
        MapzoneConfig config = MapzoneConfig.getInstance();
        int fontSize = config.getIntValue(Constance.FORM_TEXT_SIZE, -1);
        if(fontSize != -1){
            UniListView.setDefaultValueFormatSize(fontSize);
        }
    }
}
