/*
 * Shows the rows of a RecordSet as a table inside a pull-to-refresh ExpandableListView, with a
 * header row of column titles and a footer chosen by load mode. setData stores the rows with the
 * query fields and filter, pads blank rows through the listener, and resets paging. It also clears
 * headerColumnInited, so the next pre-draw pass rebuilds the header cells and footer using the
 * measured width. Column widths come from explicit ratios, per-field weights, or an even split.
 * Page-mode buttons replace the rows with one queried page, while a pull-to-load refresh appends
 * the next page to the same record set.
 */
package com.draderio.mapzone.widget.mzlistview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.library.PullToRefreshBase;
import com.draderio.mapzone.business.BusinessAction;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.panel.BasePanelFragment;
import com.draderio.mapzone.uniform.core.IUniViewContainer;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.widget.listview.DefaultParameters;
import com.draderio.mapzone.widget.listview.MZTextView;
import com.draderio.mapzone.widget.listview.UniListViewConst;
import com.draderio.mapzone.widget.listview.UniListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 一个即支持分页显示又支持“上拉加载更多”显示的表格视图（基于ExpandableListView）
 */
public class MZListView extends LinearLayout implements UniListViewConst, IUniViewContainer {
    /**
     * 加载模式
     * LoadMode_Page 分页加载模式
     * LoadMode_Pull 上拉加载更多模式
     */
    public enum LoadMode{
        /**
         * The mode is read only when setHeaderAndFooter rebuilds the header, so a change made
         * after the first draw applies once setData clears headerColumnInited again.
         */
        LoadMode_Page,LoadMode_Pull,LoadMode_None
    }

    /**
     * Highest zero-based page index, not the number of pages. While it is negative, getPageCount
     * returns 0 without recomputing it, so it stays -1 until a caller stores that result.
     */
    public int pageCount;
    // 上下文
    private Context mContext;
    private PullListView mPullToRefreshExpandableListView;
    private LinearLayout headerLayout;
    private PullListView.InternalExpandableListView mContentListView;
    /**
     * Set by the pre-draw listener and refreshed from getMeasuredWidth by every width calculation;
     * 0 means not yet measured.
     */
    private int viewWidth = 0; // listView显示栏位的总宽度
    private boolean hasMeasured = false; // 判断是否测量了
    private int systemKeyboardHeight;
    private int margingBottom;
    public boolean editable = false;// 是否可以编辑

    private Button listview_home_page_btn;
    private Button listview_previous_page_btn;
    private Button listview_current_total_page;
    private Button listview_next_page_btn;
    private Button listview_end_page_btn;
    private Button add_record_btn;

    private boolean expandableListViewChildClick = true; // 为true时展开一项会收起其他项
    private boolean headerColumnInited = false;
    private boolean showMoreActionMenu = false; // 启用actionMenu功能
    public boolean showAddMoreButton = false; // 启用addMoreButton,设为true后，自动切换为DISABLED模式
    public boolean itemSelectable = false; // 列表项可否选择，默认为不可选择

    private UniListViewAdapter listViewAdapter;
    private UniListViewListener listViewListener;
    /**
     * Relative ratios indexed by visible column position, not pixels; getColumnWidth scales them
     * against the measured width.
     */
    private float[] columnWidths;
    private int maxRowsPerPage = 10;// 每页容纳的最大行数
    private int addNewRowsStep = 1;// 添加新数据时行数增量的步长
    private int initBlankRows = 1;// 初始没有引用数据时空白行的行数

    /**
     * Cache of the table's row count for queryFilter, rewritten by getTotalCount before each page
     * calculation.
     */
    public int totalCount = 0;// 总行数
    public String tableName = "";// 数据表名
    private String queryFields;// 查询字段
    private String queryFilter = "";// 查询过滤条件
    /**
     * Rows bound to the adapter. Page mode replaces it with each queried page, and pull mode
     * appends pages to it.
     */
    private RecordSet recordSet;
    /**
     * Zero-based index of the page last queried.
     */
    private int pageNumber;
    private LoadMode loadMode = LoadMode.LoadMode_Page;// 默认为分页加载模式

    //key为字段名称，value为该字段的宽度比例
    Map<String, Integer> weightMap = new HashMap<>();

    // 分页按钮点击事件：切换页号并重新查询当前页数据
    View.OnClickListener footButtonClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The lookup uses tableName, which setData takes from the record set and getNextData
            // may overwrite from the first row.
            Table dataTable = DataManager.getInstance().getTableByName(tableName);
            totalCount = getTotalCount();
            pageCount = getPageCount();
            if (v.getId() == R.id.listview_home_page_button) {
                pageNumber = 0;
            } else if (v.getId() == R.id.listview_previous_page_button) {
                pageNumber = getPrePage();
            } else if (v.getId() == R.id.listview_next_page_button) {
                pageNumber = getNextPage();
            } else if (v.getId() == R.id.listview_end_page_button) {
                // The last page is the highest zero-based index: with 25 rows and 10 per page,
                // getPageCount gives 2, so pages 0 to 2 exist.
                pageNumber = getPageCount();
            }
            showPageIndicator(pageNumber);

            // The whole record set is replaced by this single page, so rows of the previous page
            // are no longer in the adapter.
            recordSet = dataTable.QueryPage(queryFields, queryFilter, maxRowsPerPage, pageNumber);
            listViewAdapter.setDataRow(recordSet);
            // Groups are collapsed before the refresh so an expanded position does not carry over
            // to a different row on the new page.
            setDefaultViewClose();
            listViewAdapter.notifyDataSetChanged();
        }
    };

    /**
     * Keys must match recordSet.getFieldName; the weights apply when no ratio array is set or a
     * column lies beyond it.
     */
    public void setFieldWeight(String fieldName, int weight) {
        weightMap.put(fieldName, weight);
    }

    private int getFieldWeight(String fieldName) {
        if (weightMap.containsKey(fieldName)) {
            return weightMap.get(fieldName);
        }
        return 1;
    }

    /**
     * Adds 1 for each visible field without an entry by subtracting the map size from the visible
     * count: 4 visible fields with {name:3} give 3 + (4 - 1) = 6.
     */
    private int getSumWeight() {
        int sumWeight = 0;
        for (String key: weightMap.keySet()) {
            sumWeight += weightMap.get(key);
        }
        sumWeight += getVisibleFieldCount() - weightMap.size();

        return sumWeight;
    }
    /**
     * 获取每页最大容纳的行数
     * @return
     */
    public int getPageSize() {
        return maxRowsPerPage;
    }

    /**
     * 设置每页最大容纳的行数
     * @param maxRows
     */
    public void setPageSize(int maxRows){
        maxRowsPerPage = maxRows;
    }

    /**
     * 获取添加新数据时行数增量的步长
     * @return
     */
    public int getAddNewRowsStep() {
        return addNewRowsStep;
    }

    /**
     * 设置添加新数据时行数增量的步长
     * @param newRowsStep
     */
    public void setAddNewRowsStep(int newRowsStep) {
        addNewRowsStep = newRowsStep;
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

    /**
     * Passing false leaves the current pull mode unchanged. When true, the page footer shows the
     * add button instead of the pager.
     */
    public void setAddMoreButtonShow(boolean addMoreButtonShow) {
        showAddMoreButton = addMoreButtonShow;

        if (showAddMoreButton) {
            // AddMoreButton与上拉刷新模式冲突，自动将上拉刷新模式设置为DISABLED，禁用上拉刷新
            mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    public boolean isShowMoreActionMenu() {
        return showMoreActionMenu;
    }

    public void setIsShowMoreActionMenu(boolean actionFlag) {
        showMoreActionMenu = actionFlag;
    }

    // 获取每页可以显示的最大行数
    public int getRowsPerPage(){
        return maxRowsPerPage;
    }

    // 设置每页最大行数,当数据量大时可以调大，数据量小可以调小
    public void setRowsPerPage(int rowsPerPage){
        maxRowsPerPage = rowsPerPage;
    }

    /**
     * Read by setAllChildViewClose, so a change applies the next time setDefaultViewClose runs,
     * such as on setData or a page change.
     */
    public void setExpandableListViewChildClick(boolean expandableListViewChildClick) {
        this.expandableListViewChildClick = expandableListViewChildClick;
    }

    /**
     * 设置加载模式
     * @param loadMode
     */
    public void setLoadMode(LoadMode loadMode){
        this.loadMode = loadMode;
    }

    /**
     * Returning 0 without a record set makes the field loops below do nothing.
     */
    public int getFieldCount() {
        return recordSet == null ? 0 : recordSet.getFieldCount();
    }

    private String getFieldAliasName(int fieldIndex) {
        return recordSet == null ? null : recordSet.getFieldAliasName(fieldIndex);
    }

    /**
     * reLayout only registers a pre-draw listener, so initAdapter inflates the layout before that
     * listener first runs and finds heading_row.
     */
    public MZListView(Context context) {
        super(context);
        mContext = context;
        reLayout();
        initAdapter();
    }

    public MZListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        reLayout();
        initAdapter();
    }

    public MZListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        reLayout();
        initAdapter();
    }

    /**
     * The listener runs before every draw. It records the width once, or again while it is still
     * 0, and returns true so drawing continues. setHeaderAndFooter does work only while
     * headerColumnInited is false.
     */
    private void reLayout() {
        // 测量的View的宽度
        ViewTreeObserver vto = this.getViewTreeObserver();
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
     * 初始化参数
     *
     * @param context
     */
    private void initData(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point outPoint = new Point();
        wm.getDefaultDisplay().getSize(outPoint);

        int windowHeight = outPoint.y;
        systemKeyboardHeight = (int) (windowHeight / 2.3);

        int BasePanelHeight = BasePanelFragment.getDefaultHeight((Activity) context);
        margingBottom = (systemKeyboardHeight > BasePanelHeight ? systemKeyboardHeight : BasePanelHeight)
                + (int) (150 * context.getResources().getDisplayMetrics().density);
    }

    // 得到默认的栏位宽度
    private int getDefaultColumnWidth() {
        int defaulColumnWidth = 0;

        viewWidth = getMeasuredWidth();
        if (viewWidth != 0) {
            int resonColumnCount = getVisibleFieldCount();
            defaulColumnWidth = viewWidth / resonColumnCount;
        } else {
            defaulColumnWidth = (int)DefaultParameters.columnWidth;
        }

        return defaulColumnWidth;
    }

    // 得到默认的栏位宽度
    private float getDefaultColumnWidth(int fieldIndex) {
        float defaulColumnWidth = 0;

        viewWidth = getMeasuredWidth();
        if (viewWidth != 0) {
            defaulColumnWidth = viewWidth * ((float) getFieldWeight(recordSet.getFieldName(fieldIndex)) / (float) getSumWeight());
        } else {
            defaulColumnWidth = getDefaultColumnWidth();
        }

        return defaulColumnWidth;
    }

    /**
     * 取得表格某列的宽度，如果没有初始设定宽度则取逻辑宽度
     * @param fieldIndex
     * @return
     */
    public float getColumnWidthByFieldIndex(int fieldIndex) {
        float colWidth = 0;

        // 查找显示列序号
        if (recordSet != null) {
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
                colWidth = getColumnWidth(column, fieldIndex);
            } else {
                colWidth = getDefaultColumnWidth();
            }
        } else {
            colWidth = getDefaultColumnWidth(fieldIndex);
        }

        return colWidth;
    }

    // 得到每一列栏位的宽度
    private float getColumnWidth(int index, int fieldIndex) {
        float columnWidth = 0;

        if (columnWidths == null)
            columnWidth = getDefaultColumnWidth(fieldIndex);
        else {
            viewWidth = getMeasuredWidth();
            // 获取每列所占比重
            float colWidthCount = 0;
            for (int i = 0; i < columnWidths.length; i++)
                colWidthCount += columnWidths[i];
            float widthPerUnit = (float) viewWidth / colWidthCount;

            if (index < columnWidths.length) {
                columnWidth = widthPerUnit * columnWidths[index];
            } else {
                columnWidth = getDefaultColumnWidth(fieldIndex);
            }
        }
        return columnWidth;
    }

    /**
     * 取得表格列可视数
     * @return
     */
    public int getVisibleFieldCount() {
        int count = 0;

        if (recordSet == null) {
            count = 0;
        } else {
            for (int i = 0; i < getFieldCount(); i++) {
                if (recordSet.getFieldVisible(i)) {
                    count++;
                }
            }
        }

        return count;
    }

    // 设置各列的宽度比例
    public void setColumnsWith(float[] columnWidths) {
        this.columnWidths = columnWidths;
    }

    /**
     * Inflates widget_listview into this view, takes the inner ExpandableListView from the
     * pull-to-refresh wrapper, and binds a new adapter that receives this view as its container.
     */
    private void initAdapter() {
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.widget_listview, this, true);
        mPullToRefreshExpandableListView = (PullListView) view
                .findViewById(R.id.mz_pulltorefresh_expandablelistview);// 获取下拉刷新的ExpandablelistView

        mContentListView = (PullListView.InternalExpandableListView) mPullToRefreshExpandableListView
                .getRefreshableView();

        updateSize();

        // 设置Adapter
        listViewAdapter = new UniListViewAdapter(mContext, this);
        mContentListView.setAdapter(listViewAdapter);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateSize();
    }

    private void updateSize() {
    }

    // 设置表头和尾部
    private void setHeaderAndFooter() {
        headerLayout = (LinearLayout) findViewById(R.id.heading_row);
        if (headerColumnInited == false) {
            headerLayout.removeAllViews();

            for (int i = 0; i < getFieldCount(); i++) {
                if (recordSet.getFieldVisible(i)) {
                    MZTextView t = new MZTextView(mContext);
                    t.modeTitle(MZTextView.TileSize.TileSizeH1);
                    t.setText(getFieldAliasName(i));

                    t.setWidth((int) getColumnWidthByFieldIndex(i));

                    t.setTextAlign(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
                    headerLayout.addView(t);
                }
            }

            // LoadMode_None gets neither the pager nor the pull-to-load footer.
            if (loadMode == LoadMode.LoadMode_Page) {
                setFooterLayout_LoadModePage();
            } else if (loadMode == LoadMode.LoadMode_Pull) {
                setFooterLayout_LoadModePull();
            }
            headerColumnInited = true;
        }
    }

    /**
     * Needs a non-null first row. The pager appears only when the list is neither editable nor
     * showing the add button, so an editable list without that button gets no footer.
     */
    private void setFooterLayout_LoadModePage() {
        if (recordSet != null && recordSet.get(0) != null) {
            if (isAddMoreButtonShow()) {
                createAddButton();
            }

            if (!editable && !isAddMoreButtonShow()) {
                showFootButtons();
                showPageIndicator(pageNumber);
            }
        }

    }

    /**
     * Caches the page-label button that showPageIndicator writes to; loadContentListView checks
     * that it has been assigned before showing the indicator.
     */
    private void showFootButtons() {
        findViewById(R.id.footer_row).setVisibility(View.VISIBLE);
        // 分页按钮
        listview_home_page_btn = (Button) this.findViewById(R.id.listview_home_page_button);
        listview_previous_page_btn = (Button) this.findViewById(R.id.listview_previous_page_button);
        listview_current_total_page = (Button) this.findViewById(R.id.listview_current_total_page);
        listview_next_page_btn = (Button) this.findViewById(R.id.listview_next_page_button);
        listview_end_page_btn = (Button) this.findViewById(R.id.listview_end_page_button);

        listview_home_page_btn.setOnClickListener(footButtonClick);
        listview_previous_page_btn.setOnClickListener(footButtonClick);
        listview_next_page_btn.setOnClickListener(footButtonClick);
        listview_end_page_btn.setOnClickListener(footButtonClick);

    }

    /**
     * Each click appends addNewRowsStep rows, selects the last one, and scrolls it to an offset of
     * the list height minus the default column width.
     */
    private void createAddButton() {
        findViewById(R.id.add_record_btn).setVisibility(View.VISIBLE);
        add_record_btn = (Button) this.findViewById(R.id.add_record_btn);
        add_record_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewRows(addNewRowsStep);
                listViewAdapter.setDataRow(recordSet);

                listViewAdapter.setSelectItem(recordSet.size() - 1);
                mContentListView.setSelectionFromTop(recordSet.size() - 1,
                        mPullToRefreshExpandableListView.getHeight() - getDefaultColumnWidth());
                mPullToRefreshExpandableListView.requestLayout();
            }
        });
    }

    /**
     * Each new row comes from the listener and gets the record set's field index map, so it
     * resolves fields like queried rows. The listener must be set before setData or an add click
     * calls this.
     */
    private void addNewRows(int rowsNumber) {
        for (int i = 0; i < rowsNumber; i++) {
            DataRow dr = listViewListener.onNewDataRow();
            dr.setFieldsIndex(recordSet.getFieldsIndex());
            recordSet.addDataRow(dr);
        }
    }

    /**
     * 上拉加载更多 非分页模式 添加刷新监听
     */
    private void setFooterLayout_LoadModePull() {
        findViewById(R.id.bottom_ll).setVisibility(View.GONE);

        mPullToRefreshExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                getNextData();
                listViewAdapter.setDataRow(recordSet);
                setDefaultViewClose();

                listViewAdapter.notifyDataSetChanged();
                // 加载完后调用onRefreshComplete方法，
                // 上拉刷新视图(收起)
                mPullToRefreshExpandableListView.onRefreshComplete();
            }
        });
    }

    /**
     * 将ExpandableListView设置成默认的样式
     */
    public void setDefaultViewClose() {
        // Collapses every group and then reinstalls the expand listener chosen by
        // expandableListViewChildClick.
        int count = mContentListView.getExpandableListAdapter().getGroupCount();
        for (int position = 0; position < count; position++)
            mContentListView.collapseGroup(position);

        setAllChildViewClose();
    }

    private void setAllChildViewClose() {
        if (expandableListViewChildClick) {
            // 表格只能展开一行
            mContentListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {
                    int groupCount = mContentListView.getExpandableListAdapter().getGroupCount();
                    for (int i = 0; i < groupCount; i++) {
                        if (groupPosition != i) {// 闭合除了选中的条目之外的group
                            mContentListView.collapseGroup(i);
                        }

                    }

                }
            });
        } else {
            // 展开后立即收起，表格不展开
            mContentListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                @Override
                public void onGroupExpand(int groupPosition) {
                    int groupCount = mContentListView.getExpandableListAdapter().getGroupCount();
                    for (int i = 0; i < groupCount; i++) {
                        if (groupPosition == i) {// 闭合选中的group
                            mContentListView.collapseGroup(i);
                            break;
                        }
                    }
                }
            });
        }
    }

    /**
     * With 25 rows and 10 per page, repeated refreshes query pages 1 and 2. At page 2, isNextPage
     * fails and the list stops growing.
     */
    private void getNextData() {
        // 取得当前表名称
        if (recordSet.get(0) != null) {
            // 取得当前表适配器
            tableName = recordSet.get(0).getTableName();
            Table dataTable = DataManager.getInstance().getTableByName(tableName);
            totalCount = getTotalCount();
            pageCount = getPageCount();
            // On the last page nothing more is queried. The table name is taken from the first row.
            if (isNextPage()) {
                pageNumber = getNextPage();

                // The queried page is appended to recordSet, so the adapter keeps the earlier rows.
                RecordSet nextPage = dataTable.QueryPage(queryFields, queryFilter, maxRowsPerPage, pageNumber);
                recordSet.getDataRows().addAll(nextPage.getDataRows());
            }
        }
    }

    /**
     * 取得当前数据集的记录总数
     *
     * @return
     */
    private int getTotalCount() {
        if (tableName.equals("")) {
            totalCount = 0;
        } else {
            Table dataTable = DataManager.getInstance().getTableByName(tableName);
            totalCount = dataTable.QueryRowCount(queryFilter);
        }

        return totalCount;
    }

    /**
     * 如果有上页则返回true
     *
     * @return
     */
    private boolean isHasPrePage() {
        return (pageNumber - 1) >= 0 ? true : false;
    }

    /**
     * 如果有下页则返回true
     *
     * @return
     */
    private boolean isNextPage() {
        return (pageNumber + 1) <= getPageCount() ? true : false;
    }

    /**
     * 取得最大页号，从0页开始编号
     *
     * @return
     */
    private int getPageCount() {
        if (pageCount < 0 || totalCount == 0) {
            return 0;
        } else {
            if (totalCount % maxRowsPerPage == 0) {
                pageCount = (totalCount / maxRowsPerPage) - 1;
            } else {
                pageCount = totalCount / maxRowsPerPage;
            }
        }

        return pageCount;
    }

    /**
     * 上页
     *
     * @return
     */
    private int getPrePage() {
        if (isHasPrePage()) {
            pageNumber--;
        }

        return pageNumber;
    }

    /**
     * 下页
     *
     * @return
     */
    private int getNextPage() {
        if (isNextPage()) {
            pageNumber++;
        }

        return pageNumber;
    }

    /**
     * 页码显示
     *
     * @param pageNumber 当前页索引号，从0开始，显示时+1
     */
    private void showPageIndicator(int pageNumber) {
        totalCount = getTotalCount();
        pageCount = getPageCount();

        listview_current_total_page.setText((pageNumber + 1) + "/" + (pageCount+1));
    }

    /**
     * 设置表格内容
     *
     * @param recSet
     */
    public void setData(final RecordSet recSet, String fields, String filter) {
        recordSet = recSet;
        tableName = recSet.getTableName();
        queryFields = fields;
        queryFilter = filter;

        if(recSet.size() < initBlankRows) {
            int blankRows2Add = initBlankRows - recSet.size();
            addNewRows(blankRows2Add);
        }

        loadContentListView();
    }

    /**
     * Uses an empty filter, so counts and pages cover the whole table.
     */
    public void setData(final RecordSet recSet, String fields) {
        setData(recSet, fields, "");
    }

    // 加载内容列表视图
    private void loadContentListView() {
        pageNumber = 0;
        // setData pads rows first, so this branch is reached only when initBlankRows is 0 or less.
        if (recordSet.size() == 0) { // 对于空表格则重置页数
            pageCount = -1;
            if (listview_current_total_page != null)
                showPageIndicator(0);
        }

        listViewAdapter.setDataRow(recordSet);
        listViewAdapter.setSelectItem(0);

        setDefaultViewClose();
        // Clearing the flag makes the next pre-draw pass rebuild the header and footer for the new
        // field set.
        headerColumnInited = false;
    }

    /**
     * 设置是否可以编辑
     *
     * @param flag
     */
    public void setEditable(boolean flag) {
        editable = flag;
    }

    /**
     * 返回是否可以编辑
     *
     * @return
     */
    public boolean getEditable() {
        return editable;
    }

    @Override
    public void setValue(UniValueCell listViewValueCell, String value) {
        DataRow dr = recordSet.getDataRows().get(listViewValueCell.getRowIndex());
        dr.setValue(listViewValueCell.getField(), value);
        dr.save();
        listViewAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the row only from the in-memory list; selection moves to row 0 while rows remain.
     */
    public void deleteItem(int position) {
        ArrayList<DataRow> dataRows = recordSet.getDataRows();
        dataRows.remove(dataRows.get(position));

        if (dataRows.size() > 0) {
            setSelectItem(0);
        }

        listViewAdapter.notifyDataSetChanged();
    }

    public void onItemSelected(int position, DataRow dr) {
        if (listViewListener != null) {
            listViewListener.onItemSelected(position, dr);
        }
    }

    public void setListViewListener(UniListViewListener listViewListener) {
        this.listViewListener = listViewListener;
    }

    @Override
    public UniListViewListener getListViewListener() {
        return this.listViewListener;
    }

    /**
     * The listener runs first. For a delete action, the adapter's selected row is then removed
     * from the list. A listener must be set.
     */
    public void onActionDo(BusinessAction action, DataRow dataRow) {
        listViewListener.onActionDo(action, dataRow);

        if (action.isDelete()) {
            deleteItem(listViewAdapter.getSelectItem());
        }
    }

    public String getTable() {
        return tableName;
    }

    /**
     * 设置选中项并刷新列表
     *
     * @param position
     */
    public void setSelectItem(int position) {
        listViewAdapter.setSelectItem(position);
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    public DataRow getDataRow(String tableName, int rowIndex) {
        return recordSet.get(rowIndex);
    }

    public int getInitBlankRows() {
        return initBlankRows;
    }

    /**
     * Read only by setData, so it must be set before setData to pad that data set.
     */
    public void setInitBlankRows(int initBlankRows) {
        this.initBlankRows = initBlankRows;
    }

    public void bindReadOnlyView(View itemView, int columnIndex) {

    }

    public void bindEditableView(TextView itemView, int columnIndex, String fieldName) {

    }

    /**
     * Redraws the rows from the current record set without querying again.
     */
    public void refreshUI(){
        listViewAdapter.notifyDataSetChanged();
    }

    @Override
    public String getValue(UniValueCell cell) {
        DataRow dataRow = getDataRow(cell.getTable(), cell.getRowIndex());
        return dataRow.getValue(cell.getField());
    }

    @Override
    public void resetPosition(){

    }

    @Override
    public void startScroll(int dx, int dy, int desColumnWidth, int desHoleHeight){

    }
}
