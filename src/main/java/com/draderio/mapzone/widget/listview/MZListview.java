/*
 * Shows a RecordSet as an expandable list with a header row of visible field aliases and, below
 * it, page buttons, pull-to-refresh loading or no loader. setData stores the records, query fields
 * and filter, then loadLayout inflates a fresh layout and adapter; a pre-draw listener registered
 * at construction builds the header and footer once after each loadLayout. Paging keeps a
 * zero-based pageNumber and pageCount, counts rows with Table.QueryRowCount and fetches pages with
 * Table.QueryPage on the table named by the first row. Edits and removals arrive through
 * ListViewListener, change the RecordSet and push it back to the adapter; selections update the
 * adapter, and an optional EmptyDataRow pads the records with blank rows.
 */
package com.draderio.mapzone.widget.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.draderio.R;
import com.draderio.library.PullToRefreshBase;
import com.draderio.library.PullToRefreshExpandableListView;
import com.draderio.mapzone.business.IBusinessActionListener;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;

public class MZListview extends LinearLayout implements ListViewListener,View.OnClickListener {
    public static final int HEAD_TV_BACKGROUND_RED = 51;
    public static final int HEAD_TV_BACKGROUND_BLUE = 51;
    public static final int HEAD_TV_BACKGROUND_GREEN = 51;
    public static final int HEAD_TV_BACKGROUND_ALPHY = 187;

    /**
     * Copied into the adapter only inside loadLayout, so it must be set before setData to reach
     * the current adapter.
     */
    private ListViewPannelListener pannelListener;
    private Context mContext;
    /** 加载方式 默认是翻页 Paging  */
    public enum LoadMode{
        LoadMode_Page,//翻页
        LoadMode_Pull, //上拉刷新
        LoadMode_None,//不使用默认的加载翻页
    }
    /** 编辑模式 默认是关闭 布尔值 添加记录按钮  */
    public enum EditMode{
        EditModeOpen, //打开编辑模式
        EditModeClose, //关闭编辑模式
    }
    private LinearLayout heading_row;
    private ExpandableListView mContentListView;
    private MZListViewListener.MZListviewAdapter mzListviewNewAdapter;

    private Button listview_home_page_btn;
    private Button listview_previous_page_btn;
    private Button listview_current_total_page;
    private Button listview_next_page_btn;
    private Button listview_end_page_btn;
    private Button add_record_btn;
    /**
     * Source of blank rows; set only by the four-argument setData, and while it is null the add
     * button does nothing.
     */
    private EmptyDataRow emptyDR;

    /**
     * Cleared by loadLayout and set by setHeaderAndFooter, so the header and footer are built once
     * per loaded layout even though the pre-draw hook runs before every frame.
     */
    private boolean headerColumnInited;
    private int selectGroupPosition;
    public boolean selectItemExist;
    public boolean addMoreButtonShow;
    private boolean actionIsOpen = false;//是否显示actionList
    private boolean autoFit = true;
    /**
     * Read when setDefaultViewClose installs the group-expand listener; true makes expanding a
     * group collapse all the others.
     */
    private boolean expandableListViewChildClick = true;
    public EditMode editMode = EditMode.EditModeClose;
    /**
     * Target row count for the padding done by the four-argument setData; addListViewRecord is how
     * many blank rows each add-button press appends.
     */
    private int defalutListViewRecord = 1;//默认listView显示的记录数
    private int addListViewRecord = 1;//点击添加记录时，需要增加的记录数

    private IBusinessActionListener actionListener;
    private PullToRefreshExpandableListView mPullToRefreshExpandableListView;
    private MZListViewListener mzListViewListener;

    /**
     * The shown data; replaced on each page change, pull refresh, refreshUI or setData.
     */
    private RecordSet recordSet;
    public String tableName ="";
    /**
     * Field list and filter handed unchanged to Table.QueryPage; queryFilter also goes to
     * Table.QueryRowCount when counting.
     */
    private String queryFields;
    private String queryFilter ="";

    private int pageSize = 10; //每页显示：一页可以显示的记录数
    /**
     * Stays -1 until getTotalCount first runs; it is recomputed before each page move so the
     * bounds follow the table's current row count.
     */
    public int totalCount = -1; //总记录数
    /**
     * Zero-based index of the last page, not the number of pages; loadLayout sets it to -1 for an
     * empty record set.
     */
    public int pageCount;//总页数
    /**
     * Zero-based current page; reset to 0 by loadLayout.
     */
    private int pageNumber;//当前页数

    /**
     * Read only when the footer is built, so a change shows after the next setData.
     */
    private LoadMode loadMode = LoadMode.LoadMode_Page;

    /**
     * Each constructor registers the pre-draw hook through reLayout; the list shows nothing until
     * setData supplies records.
     */
    public MZListview(Context context) {
        super(context);mContext = context;reLayout();}
    public MZListview(Context context, AttributeSet attrs) {
        super(context, attrs);mContext = context;reLayout();
    }
    public MZListview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);mContext = context;reLayout();
    }
    public MZListview(Context context, IBusinessActionListener actionListener) {
        super(context); mContext = context; this.actionListener = actionListener; reLayout();
    }

    /**
     * getDefalutListViewRecord:
     * 获取ListView 需要显示的默认的记录个数
     * @return ListViewRecord
     */
    public int getDefalutListViewRecord() {    return defalutListViewRecord;    }
    /**
     * setDefalutListViewRecord: (
     * 设置默认ListViewRecord个数)
     * @param defalutListViewRecord
     */
    public void setDefalutListViewRecord(int defalutListViewRecord) { this.defalutListViewRecord = defalutListViewRecord; }
    public ListViewPannelListener getPannelListener() {return pannelListener;    }
    public void setPannelListener(ListViewPannelListener pannelListener) {   this.pannelListener = pannelListener;   }
    /**
     * getAddListViewRecord:
     * 获取 点击addButton后,增加的ListView 需要显示的记录个数
     * @return addListViewRecord
     */
    public int getAddListViewRecord() {   return addListViewRecord;   }
    /**
     * setAddListViewRecord:
     * 设置 点击addButton后,增加的ListView 需要显示的记录个数
     * @param addListViewRecord
     */
    public void setAddListViewRecord(int addListViewRecord) {   this.addListViewRecord = addListViewRecord;   }
    public int getSelectGroupPosition() {   return selectGroupPosition;   }
    public void setSelectGroupPosition(int selectGroupPosition) {   this.selectGroupPosition = selectGroupPosition; }
    public boolean isSelectItemExist() {    return selectItemExist;  }
    public void setSelectItemExist(boolean selectItemExist) {    this.selectItemExist = selectItemExist;  }
    public boolean isAddMoreButtonShow() {    return addMoreButtonShow;   }
    public void setAddMoreButtonShow(boolean addMoreButtonShow) { this.addMoreButtonShow = addMoreButtonShow; }
    public boolean isActionOpen() {   return actionIsOpen;   }
    public void setActionIsOpen(boolean actionIsOpen) {  this.actionIsOpen = actionIsOpen; }
    public IBusinessActionListener getActionListener() {   return actionListener;  }
    public int getPageSize() {   return pageSize;   }
    public void setPageSize(int pageSize) {   this.pageSize = pageSize;   }
    public int getColumnCount() { return recordSet == null ? 0 : recordSet.getFieldCount();  }
    private String getColumnText(int index) {   return recordSet == null ? null: recordSet.getFieldAliasName(index);}
    // 判断 点击ExpandableListView的innerlist后，第二次点击其他组，第一次点击的组是否flodup
    public void setExpandableListViewChildClick(boolean expandableListViewChildClick) {  this.expandableListViewChildClick = expandableListViewChildClick; }
    private int viewWidth = 0;
    private boolean hasMeasured = false;
    /**
     * setLoadMode(设置加载方式。 LoadMode_Page:翻页， LoadMode_Pull：下拉加载)
     * @param loadMode
     */
    public void setLoadMode(LoadMode loadMode) {this.loadMode = loadMode;}


    private void reLayout() {
        // The pre-draw listener stays registered for the life of the view and fires before every
        // draw; returning true lets each draw go ahead.
        ViewTreeObserver vto =  getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // The first measured width is cached here, and the read is retried while it is
                // still 0 because the view may not be laid out yet.
                if (!hasMeasured || viewWidth == 0) {
                    viewWidth = getMeasuredWidth(); //获取宽度
                    hasMeasured = true;
                }
                //构建Layout
                setHeaderAndFooter();
                return true;
            }
        });
    }
    /**
     * Column width in pixels for header cells. Example: an 800-pixel-wide view with 4 visible
     * fields gives 200 per column; with autoFit off, or before the view has a width,
     * DefaultParameters.columnWidth (160) is used.
     */
    protected int getDefaultColumnWidth() {
        // Re-reads the measured width rather than relying on the value cached by the pre-draw
        // hook.
        viewWidth = this.getMeasuredWidth();
        int defalutColumnWidth;
        if (autoFit && viewWidth !=0) {
            int showFieldColumnCount = getShowFieldColumnCount();
            defalutColumnWidth = viewWidth / showFieldColumnCount;
        }else{
            defalutColumnWidth = (int)DefaultParameters.columnWidth;
        }
        return defalutColumnWidth;
    }
    // 当前界面显示数据的字段个数
    public int getShowFieldColumnCount() {
        // Counts only fields whose visibility flag is set, matching the header cells
        // setHeaderAndFooter creates; 0 when no data is set.
        int showFieldColumnCount = 0;
        if (recordSet == null){
            return 0;
        }else{
            for (int i = 0; i < getColumnCount(); i++) {
                if (recordSet.getFieldVisible(i)) {
                    showFieldColumnCount ++;
                }
            }
        }
        return showFieldColumnCount;
    }
    /**
     * 是否自动调整列的宽度
     *
     * @param desc 如果为true按控件宽度平均分配列宽
     */
    public void setAutoFitColumns(boolean desc) {   this.autoFit = desc;   }
    /**
     * Builds the header cells and footer for the current layout; it does nothing until setData has
     * stored a RecordSet, and afterwards runs only once per loadLayout.
     */
    private void setHeaderAndFooter() {
        // Looked up again each time because loadLayout replaces the inflated layout.
        heading_row = (LinearLayout) findViewById(R.id.heading_row);
        if (!headerColumnInited && recordSet != null) {
            // Clears cells from an earlier build before adding one H1-styled cell per visible
            // field, in field order.
            heading_row.removeAllViews();
            for (int i = 0; i < getColumnCount(); i++) {
                if (recordSet.getFieldVisible(i)) {
                    MZTextView t = new MZTextView(mContext);
                    t.modeTitle(MZTextView.TileSize.TileSizeH1);
                    t.setText(getColumnText(i));
                    t.setWidth(getDefaultColumnWidth());
                    t.setTextAlign(Gravity.CENTER);
                    heading_row.addView(t);
                }
            }
            // 如果mzListview有底部bottom的条件，实现底部的加载功能
            if(loadMode == LoadMode.LoadMode_Page) {
                setFooterLayout_LoadModePage();
            }else{
                // Non-page modes hide the page button bar; LoadMode_None then sets up no loader at
                // all.
                findViewById(R.id.bottom_ll).setVisibility(View.GONE); //底部页数操作按钮
                if (loadMode == LoadMode.LoadMode_Pull) {
                    setFooterLayout_LoadModePull();
                }
            }
            headerColumnInited = true;
        }
    }
    /**
     * Footer for page mode. The first row's table name becomes tableName, which the count and page
     * queries use; with no first row nothing is set up and tableName keeps its previous value.
     */
    private void setFooterLayout_LoadModePage() {
        DataRow dr = recordSet.get(0);
        if (dr != null) {
            tableName = recordSet.get(0).getTableName();
            // With editing closed, showing the add button replaces the pager: the return skips all
            // page-button setup.
            if(editMode == EditMode.EditModeClose){
                if(isAddMoreButtonShow()){
                    findViewById(R.id.add_record_btn).setVisibility(View.VISIBLE);
                    add_record_btn = (Button) findViewById(R.id.add_record_btn);
                    add_record_btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {addRecordData();}
                    });
                    return;
                }
                findViewById(R.id.footer_row).setVisibility(View.VISIBLE); //底部页数操作按钮
                listview_home_page_btn = (Button) findViewById(R.id.listview_home_page_button);
                listview_previous_page_btn =(Button)findViewById(R.id.listview_previous_page_button);
                listview_current_total_page =(Button)findViewById(R.id.listview_current_total_page);
                listview_next_page_btn = (Button)findViewById(R.id.listview_next_page_button);
                listview_end_page_btn = (Button) findViewById(R.id.listview_end_page_button);
                //listview 底部的当前显示页/总页数，Button
                showCurrentTotalPage(pageNumber);
                listview_home_page_btn.setOnClickListener(this);
                listview_previous_page_btn.setOnClickListener(this);
                listview_next_page_btn.setOnClickListener(this);
                listview_end_page_btn.setOnClickListener(this);
            }
            // In open edit mode the pager is never shown; only the add button may appear.
            if(editMode == EditMode.EditModeOpen) {
                if (isAddMoreButtonShow()) {
                    findViewById(R.id.add_record_btn).setVisibility(View.VISIBLE);
                    add_record_btn = (Button) findViewById(R.id.add_record_btn);
                    add_record_btn.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {addRecordData();}
                    });
                }
            }
        }
    }
    /**
     * Appends addListViewRecord blank rows, selects the last row and redraws. Example: 5 rows with
     * addListViewRecord 2 give 7 rows, with group 6 selected.
     */
    private void addRecordData() {
        if (emptyDR != null){
            int i = getAddListViewRecord();
            recordSet = setRecodSetDataRow(recordSet,emptyDR,i);
            mzListviewNewAdapter.setSelectGroupPosition(recordSet.size() - 1);
            mzListviewNewAdapter.setDataRow(recordSet);
            mzListviewNewAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Pull mode: each pull loads the next page. mPullToRefreshExpandableListView comes from
     * loadLayout, which runs before this because the footer is built only after setData.
     */
    private void setFooterLayout_LoadModePull() {
        // Set a listener to be invoked when the list should be refreshed.
        mPullToRefreshExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                // The new page replaces recordSet rather than being appended, and on the last page
                // the same page is fetched again because getNextPage does not move past pageCount.
                getNextData();
                mzListviewNewAdapter.setDataRow(recordSet);
                setDefaultViewClose();
                mzListviewNewAdapter.notifyDataSetChanged();
                // update the UI
                mPullToRefreshExpandableListView.onRefreshComplete();
            }
        });
    }
    /**
     * Collapses every group in the adapter, then re-installs the group-expand listener; called
     * after each data swap.
     */
    public void setDefaultViewClose() {
        int count = mContentListView.getExpandableListAdapter().getGroupCount();
        //设置ExpandableListView默认状态
        for (int i = 0; i < count; i++) {
            mContentListView.collapseGroup(i);
        }
        setAllChildViewClose();
    }
    /**
     * setAllChildViewClose: (设置所有ChildView的状态为收拢)(点击后重新设置所有ChildView的状态为收拢)
     */
    private void setAllChildViewClose() {
        // When true, expanding any group collapses every other group, so at most one stays open.
        // Either branch replaces the listener set by an earlier call.
        if (expandableListViewChildClick){
            mContentListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    int count = mContentListView.getExpandableListAdapter().getGroupCount();
                    for(int i = 0; i< count;i++){
                        if(groupPosition != i){
                            mContentListView.collapseGroup(i);
                        }
                    }
                }
            });
        }else{
            mContentListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                @Override
                public void onGroupExpand(int groupPosition) {
                    int count = mContentListView.getExpandableListAdapter().getGroupCount();
                    for(int i = 0; i< count;i++){
                        if(groupPosition == i){
                            mContentListView.collapseGroup(i);
                            break;
                        }
                    }
                }
            });
        }
    }
    /**
     * Handles the four page buttons. totalCount and pageCount are refreshed first so the bounds
     * checks in getPrePage and getNextPage use the current row count; any other view id leaves
     * recordSet as it was but still redraws.
     */
    public void onClick(View v) {
        // The Table is found by tableName, which setFooterLayout_LoadModePage took from the first
        // row.
        Table table = DataManager.getInstance().getTable(tableName);
        totalCount = getTotalCount();
        pageCount = getPageCount();

        if (v.getId() == R.id.listview_home_page_button) {
            pageNumber = 0;
            recordSet = table.QueryPage(queryFields, queryFilter, pageSize, pageNumber);
        }
        if (v.getId() == R.id.listview_previous_page_button) {
            // getPrePage stays at 0 on the first page, so pressing previous there reloads page 0.
            pageNumber = getPrePage();
            recordSet = table.QueryPage(queryFields, queryFilter, pageSize, pageNumber);
        }
        if (v.getId() == R.id.listview_next_page_button) {
            pageNumber = getNextPage();
            recordSet = table.QueryPage(queryFields, queryFilter, pageSize, pageNumber);
        }
        if (v.getId() == R.id.listview_end_page_button) {
            // pageCount is the last zero-based index. Example: 25 rows with pageSize 10 give
            // pageCount 2, so page 2 (rows 20 to 24) is queried and the label reads 3/3.
            pageNumber = getPageCount();
            recordSet = table.QueryPage(queryFields, queryFilter, pageSize, pageNumber);
        }
        // After the query the label is updated, the adapter gets the new rows and groups are
        // collapsed, and only then is the list redrawn.
        showCurrentTotalPage(pageNumber);
        mzListviewNewAdapter.setDataRow(recordSet);
        setDefaultViewClose();
        mzListviewNewAdapter.notifyDataSetChanged();
    }

    /**
     * Advances to the next page for pull mode, taking the table name from the current first row;
     * if there is none, nothing changes. The count is refreshed before getNextPage so the upper
     * bound is current.
     */
    private void getNextData(){
        DataRow dr = recordSet.get(0);
        if (dr != null) {
            tableName = recordSet.get(0).getTableName();
            Table table = DataManager.getInstance().getTable(tableName);
            totalCount = getTotalCount();
            pageCount = getPageCount();
            pageNumber= getNextPage();
            recordSet = table.QueryPage(queryFields, queryFilter, pageSize, pageNumber);
        }
    }
    /**
     * Returns and stores the number of rows matching queryFilter; with no tableName yet it returns
     * 0 without querying.
     */
    private int getTotalCount (){
        if ( tableName.equals("")) {
            totalCount = 0;
            return totalCount;
        }
        Table table = DataManager.getInstance().getTable(tableName);
        totalCount = table.QueryRowCount(queryFilter);
        return totalCount;
    }
    private boolean isHasPrePage() {
        if (pageNumber -1 < 0)
            return false;
        else
            return true;
    }
    /**
     * Allows moving on while the next index does not pass pageCount, the last zero-based page.
     */
    private boolean isNextPage() {
        if(pageNumber + 1 <= getPageCount())
            return true;
        else
            return false;
    }
    /**
     * Turns totalCount into the last zero-based page index and stores it. Example: 25 rows at 10
     * per page give 2 (pages 0 to 2); 20 rows give 20 / 10 - 1 = 1. When totalCount is 0 or
     * pageCount is -1, it returns 0 without changing pageCount.
     */
    private int getPageCount() {
        if (pageCount >= 0 && totalCount != 0){ //下面计算出来的页数从0开始计数
            if(totalCount % pageSize == 0) {
                pageCount = totalCount / pageSize -1;
            }
            else{
                pageCount = totalCount/pageSize;
            }
            return pageCount;
        }else{
            return 0;
        }
    }
    /**
     * Moves pageNumber back by one unless it is already 0, then returns it.
     */
    private int getPrePage() {
        if(isHasPrePage()) {
            pageNumber = pageNumber - 1;
        }
        return pageNumber;
    }
    /**
     * Moves pageNumber on by one only while isNextPage allows it, so it stops at the last page.
     */
    private int getNextPage() {
        if(isNextPage()) {
            pageNumber = pageNumber + 1;
        }
        return pageNumber;
    }
    /**
     * Shows the one-based position as current/total. Example: pageNumber 0 with pageCount 2 reads
     * 1/3. Calling getPageCount here replaces a pageCount of -1 with 0, so an empty set shows 1/1.
     */
    private void showCurrentTotalPage(int pageNumber) {
        totalCount = getTotalCount();
        pageCount = getPageCount();
        listview_current_total_page.setText((pageNumber +1 )+ "/" + (pageCount+1));
    }
    //设置数据、查询字段和过滤条件
    public void setData(RecordSet recordSet, String fieldsStr, String filterStr) {
        // Replaces the data, fields and filter, then rebuilds the whole view through loadLayout,
        // which resets to page 0.
        this.recordSet = recordSet;
        this.queryFields = fieldsStr;
        this.queryFilter = filterStr;
        loadLayout();
    }
    //设置数据和查询字段，过滤条件为空
    public void setData(RecordSet recordSet, String fieldsStr) {
        this.recordSet = recordSet;
        this.queryFields = fieldsStr;
        // This form clears the filter, so counts and page queries cover the whole table.
        this.queryFilter = "";
        loadLayout();
    }
    //设置数据，记录不足时用emptyDataRow补足默认显示的记录数
    public void setData(RecordSet recordSet,EmptyDataRow emptyDataRow, String fieldsStr, String filterStr) {
        // Pads with blank rows when the first row is missing or there are fewer than 10 rows.
        // Example: defalutListViewRecord 5 with 3 rows adds 2 blank rows; when the rows already
        // reach the target, the count is zero or negative and none are added.
        emptyDR= emptyDataRow;
        if(recordSet.get(0) == null || recordSet.size() < 10){
            int defatultRecord= getDefalutListViewRecord();
            int recordSize = recordSet.size();
            int i = defatultRecord - recordSize;
            recordSet = setRecodSetDataRow(recordSet,emptyDataRow,i);
        }
        // Padding happens before setData, so the blank rows are part of the records the adapter
        // shows.
        setData(recordSet,fieldsStr,filterStr);
    }
    /**
     * Rebuilds the view from scratch: it inflates widget_listview into this view, wires a new
     * adapter with the current records, panel listener and selection, and collapses all groups.
     */
    private void loadLayout() {
        pageNumber = 0;
        // An empty set gets pageCount -1; the label is refreshed only if a pager was built for an
        // earlier layout.
        if (recordSet.size() == 0) {
            pageCount = -1;
            if(listview_current_total_page != null)
                showCurrentTotalPage(0);
        }

        // Old child views, including any header and pager, are removed before the layout is
        // inflated again.
        removeAllViews();
        LayoutInflater.from(mContext).inflate(R.layout.widget_listview, this, true);
        mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) findViewById(R.id.mz_pulltorefresh_expandablelistview);
        mContentListView = mPullToRefreshExpandableListView.getRefreshableView();
        mzListviewNewAdapter = new MZListViewListener.MZListviewAdapter(mContext,this,this);
        mzListviewNewAdapter.setDataRow(recordSet);
        mzListviewNewAdapter.setPannelListener(pannelListener);
        mzListviewNewAdapter.setSelectGroupPosition(getSelectGroupPosition());
        mContentListView.setAdapter(mzListviewNewAdapter);
        setDefaultViewClose(); //设置默认MZListview的排列状态
        // Cleared last so the next pre-draw pass builds the header and footer into the newly
        // inflated layout.
        headerColumnInited = false;
    }
    /**
     * 设置EditTextModel   类似 是否显示添加记录的按钮
     */
    public void setEditModeOpen(boolean isEditMode){
        // Only switches editing on; passing false leaves the current mode unchanged. The mode is
        // read when the footer is built.
        if(isEditMode) this.editMode=EditMode.EditModeOpen;
    }
    /**
     * 获取EditTextModel
     * @return
     */
    public EditMode getEditMode(){return this.editMode;}
    /**
     * @
     * title:字段的别名
     * value:改变的内容
     * position:是哪一排的按钮
     */
    public void setDataRowValue(String title, String Value,int position) {
        // position indexes getDataRows; the new value is written under the field alias title and
        // saved at once, before the adapter redraws.
        DataRow dr = recordSet.getDataRows().get(position);
        dr.setValue(title,Value);
        dr.save();
        mzListviewNewAdapter.setDataRow(recordSet);
        mzListviewNewAdapter.notifyDataSetChanged();
        // The optional MZListViewListener is told which row was edited after the adapter has been
        // refreshed.
        if (mzListViewListener != null)
            mzListViewListener.setEditTextPos(position);
    }
    /**
     * Swaps in new records without inflating again: the header, footer, paging state and query are
     * left as they are.
     */
    public  void refreshUI(RecordSet recordSet){
        this.recordSet = recordSet;
        mzListviewNewAdapter.setDataRow(recordSet);
        mzListviewNewAdapter.notifyDataSetChanged();
    }
    /**
     * position:是哪一排的按钮
     * isRflUi : true更新界面ui ， false不更新ui
     */
    public void updateListViewUI(int position, boolean  isRflUi) {
        // true更新界面ui
        if(isRflUi){
            // Removes the row at position from the list returned by getDataRows; when isRflUi is
            // false, nothing is removed.
            ArrayList<DataRow> arrayList = recordSet.getDataRows();
            arrayList.remove(arrayList.get(position));
            mzListviewNewAdapter.setDataRow(recordSet);
            mzListviewNewAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Appends the given number of blank rows to recordSet and returns that same object. The
     * maximum is requested again before each row, so each new row sees the ones added before it; a
     * count of zero or less adds nothing.
     */
    public RecordSet setRecodSetDataRow(RecordSet recordSet,EmptyDataRow emptyDR,int defalutListViewRecord){
        for (int i = 0; i<defalutListViewRecord ;i++) {
            int maxFieldNum = emptyDR.getDataRowMaxField(recordSet); //表示要重取新的的DataRow里的ID
            DataRow dr = emptyDR.getEmptyDataRow(maxFieldNum);
            recordSet.addDataRow(dr);
        }
        return recordSet;
    }
    /**
     提供需要新增的空白记录
     */
    public interface EmptyDataRow {
        /**
         * Builds one blank row from the value returned by getDataRowMaxField.
         */
        DataRow getEmptyDataRow(int dataRowMaxField);
        /**
         * Called with the current records before each blank row is made.
         */
        int getDataRowMaxField(RecordSet recordSet) ;
    }

    /**
     * Passes the selection and value to the optional MZListViewListener, then marks the group as
     * selected in the adapter and redraws.
     */
    public void selPosUpdateListViewUi(int selPosition, String value) {
        if (mzListViewListener != null){
            mzListViewListener.setSelectItemPosition(selPosition,value);
        }
        mzListviewNewAdapter.setSelectGroupPosition(selPosition);
        mzListviewNewAdapter.notifyDataSetChanged();
    }
    /**
     * Optional; setDataRowValue and selPosUpdateListViewUi skip it when it is null.
     */
    public void setMZListViewListener(MZListViewListener mzListViewListener) { this.mzListViewListener = mzListViewListener;   }
}
