/*
 * A vertical table-style list widget that stacks optional title split lines, a title bar from the
 * column definitions, a weighted SlideListView and a thin bottom line, then fills the list through
 * MzListAdapter. Rows come either straight from loadData(list) or from a table query built by
 * getQueryFields and run in a CommonTask, with padding rows added up to minCount. The constructor
 * wires PanelListen, CellListen, ListHistoryListen and CreateHelper together, and the setters keep
 * all four in step. Most view operations need setMzList with a non-empty column list first,
 * because listView and listAdapter are created there.
 */
package com.draderio.mapzone.mzlistview;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.ansyctask.CommonTask;
import com.draderio.mapzone.ansyctask.CommonTaskListener;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.panel.BasePanelFragment;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.swipelistview.Menu;

import java.util.ArrayList;

/**列表组件主要类*/
public class MzListView extends LinearLayout implements IListView {//支持表格形式的列表显示
    /**表格布局*/ public static final int LISTVIEW_TYPE_CELL_EDIT = 0;         //默认表格布局
    /**只读布局*/ public static final int LISTVIEW_TYPE_CELL_READONLY = 1;     //内容只显示，不支持录入
    /**默认数据行高度*/ public static int DEFAULT_ITEM_HEIGHT = 60; //默认数据行高度
    /**默认标题行高度*/ public static int DEFAULT_TITLE_HEIGHT = 38;//默认标题行高度
    /**
     * Rebuilt on every createViews call, since that call first removes all child views.
     */
    private LinearLayout titleView;    /*标题栏*/
    /**
     * Stays null until setMzList builds the views, so setDivider, setPaddingBottom, scrollEnd and
     * similar calls need the columns set first.
     */
    private SlideListView listView;    /*列表视图*/
    private MzListAdapter listAdapter; /*列表适配器*/
    private MzList mzList;             /*列表内容*/
    private String tableName;  //表名称
    private String queryFields;//查询字段列表，多个字段间采用","分隔
    private String queryFilter;//加载记录过滤条件
    /**
     * Empty rather than null, so a load issued before the columns exist still passes a non-null
     * order.
     */
    private String queryOrder = "";//加载记录排序
    /**
     * Kept only so onDestroy can dismiss the task's progress dialog if the view goes away while
     * loading.
     */
    private CommonTask loadTask;
    private CellListen cellListen;//点击单元格监听类（根据需要弹出内容编辑组件）
    private ScrollView scrollView;//视图滚动组件
    private boolean isCustomScrollView = false;//是否采用自定义的scrollView
    private int titleBackgroundColor = Color.WHITE;//标题栏背景色
    private TextView currentEditView;//当前正在编辑的组件
    private PanelListen panelListen;//面板监听类
    /**
     * Screen height in pixels, read once at construction, used as the bottom reference in
     * makeValueCellVisible.
     */
    private int screenHeight;
    /**
     * Set to 10 dp in initData, for example 30 px at density 3. It also adds to the list's bottom
     * padding below the panel height.
     */
    private int offset; //一个偏移量，单元格可视区域与面板间的距离
    private int listViewType = LISTVIEW_TYPE_CELL_EDIT;//列表视图类型
    private OnCellFocusChangeListener cellFocusChangeListener;//单元格焦点变化监听类
    /**
     * Replaced in initData by ceil(1 * density) pixels, for example 3 px at density 2.75, and read
     * only when createViews adds title lines.
     */
    private int titleSplitLineHeight = 0;//标题栏分隔线高度

    /**
     * Delegates to the three-argument constructor, so every path builds the same view state.
     */
    public MzListView(Context context) {
        this(context,null);
    }

    public MzListView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MzListView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        // The context is cast to Activity, so this widget must be created with an Activity
        // context. initParam runs before initData, so the soft-input mode is set before the
        // listeners exist.
        super(context, attrs, defStyleAttr);
        Activity activity = (Activity)context;
        initParam(activity);
        initData(context);
    }

    /**
     * Read only by createViews. The bottom line there uses this colour without the -1 check, so it
     * is added even when title lines are hidden.
     */
    private int titleSplitLineColor = -1;//分隔线颜色（-1表示不显示标题分隔线）
    private CreateHelper createHelper;                  //创建辅助类
    private CreateHelper.MenuListen menuListen;         //上下文菜单监听类
    private ArrayList<Menu> menus = new ArrayList<>();  //上下文菜单项目集合
    private IListViewListen listListen;                 //列表实体监听类
    private ListHistoryListen historyListen;            //历史数据点击监听类
    private boolean showPanelScrollList = true;         //是否显示移动面板所需的滚动列表
    /**
     * Defaults to 0, in which case loadData never adds padding rows.
     */
    private int minCount;
    /**是否显示移动面板所需的滚动列表*/
    public void setShowPanelScrollList(boolean showPanelScrollList){
        // Both branches touch listView, so this must be called after setMzList has built the
        // views. The flag also gates makeValueCellVisible.
        this.showPanelScrollList = showPanelScrollList;
        if( !showPanelScrollList ){//不显示底部的空数据行（填充行）
            // Without panel room the list keeps only a 10 dp bottom gap, for example 20 px at
            // density 2.
            listView.setWrapContent(false);
            listView.setClipToPadding(false);
            float density = getResources().getDisplayMetrics().density;
            int padding = (int)(10 * density);
            listView.setPadding(0, 0, 0, padding);
            listView.postInvalidate();
        }else{
            Activity activity = (Activity)getContext();
            // With panel room the bottom padding equals the panel's default height plus offset, so
            // the last rows can scroll above an open panel.
            int defaultHeight = BasePanelFragment.getDefaultHeight(activity);
            int padding = defaultHeight + offset;
            listView.setPadding(0, 0, 0, padding);
            listView.setClipToPadding(false);
        }
    }

    //初始化数据
    private void initData(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // Density-scaled so the title lines keep the same physical thickness on every screen.
        titleSplitLineHeight = (int)Math.ceil(1 * density);//标题栏分隔线高度
        // PanelListen is built first because both cell listeners and the CreateHelper receive it.
        panelListen = new PanelListen(context,this);
        cellListen = new CellListen(this,panelListen);
        historyListen = new ListHistoryListen(this,panelListen);
        CreateHelper createHelper = new CreateHelper(context,cellListen,historyListen);
        // Goes through setCreateHelper so the new helper gets the current menus, listeners and
        // panel listener. mzList is still null at this point.
        setCreateHelper(createHelper);
        screenHeight = getResources().getDisplayMetrics().heightPixels;
        float screenDensity = context.getResources().getDisplayMetrics().density;
        offset = (int)(10 * screenDensity);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is handled on key-up only. It closes the open input panel and
                // consumes the event, otherwise it passes on. This only fires while the view holds
                // focus, which initParam allows.
                if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                    IBasePanel panel = InputTemplate.getCurrentPanel();
                    if( panel != null){
                        panel.close();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    //初始化参数
    private void initParam(Activity context) {
        setBackgroundColor(Color.WHITE);
        setOrientation(VERTICAL);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The container takes focus before its children, so the key listener set in initData
        // receives the back key.
        setDescendantFocusability(ViewGroup.FOCUS_BEFORE_DESCENDANTS);
        // Pan mode moves the window instead of resizing it when the keyboard opens, so the list
        // keeps its height.
        context.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**设置上下文菜单项集合*/
    public void setMenus(ArrayList<Menu> menus,CreateHelper.MenuListen menuListen){
        // A null list is accepted and means no context menu on the list.
        this.menus = menus;
        this.menuListen = menuListen;
        if( createHelper != null ){
            createHelper.setMenus(menus);
            createHelper.setMenuListen(menuListen);
        }
        // Before the views exist, the menu flag is applied later by createViews.
        if( listView != null ){
            if( menus == null ){
                listView.setHasMenu(false);
            }else{
                listView.setHasMenu(!menus.isEmpty());
            }
        }
    }

    /**
     * 设置默认的最少行数（加载记录不足时补充新行）
     * @param defAddRowCount
     */
    public void setDefaultCount(int defAddRowCount){

        // Only stores the count. It takes effect on the next loadData(list), for example 5 with 2
        // loaded rows adds 3 new rows.
        setMinCount(defAddRowCount);
    }

    /**设置最小记录数*/
    private void setMinCount(int count){

        this.minCount = count;
    }

    /**列表实体监听*/
    public void setListViewListen(IListViewListen listListen){
        this.listListen = listListen;
        // createHelper is always set after construction, so in practice both the helper and the
        // panel listener get the new listener.
        if( createHelper != null ){
            createHelper.setListViewListen(listListen);
            panelListen.setListViewListen(listListen);
        }
    }

    /**设置自定义CreateHelper类（若不设置，则采用默认的）*/
    public void setCreateHelper(CreateHelper createHelper){
        // A null helper is ignored and the current one is kept.
        if( createHelper != null ){
            this.createHelper = createHelper;
            //初始化创建辅助类
            this.createHelper.setMzList(mzList);
            this.createHelper.setMenus(menus);
            this.createHelper.setMenuListen(menuListen);
            this.createHelper.setListViewListen(listListen);
            this.createHelper.setPanelListen(panelListen);
            // An existing adapter is switched to the new helper. Views already built are not
            // recreated.
            if( listAdapter != null ){
                listAdapter.setCreateHelper(createHelper);
            }
        }
    }

    /**刷新视图*/
    public void refresh(){

        // Throws if called before setMzList has created the adapter.
        listAdapter.notifyDataSetChanged();
    }

    /**设置列表内容*/
    public void setMzList(MzList mzList){
        this.mzList = mzList;
        if( createHelper != null ){
            createHelper.setMzList(mzList);
        }
        // Columns get indexes 0, 1, 2 and so on in list order before any view is built. A null or
        // empty column list stores the model but builds no views and loads nothing.
        ArrayList<Column> columns = mzList.getColumns();
        if( columns != null && columns.size() > 0 ){
            int index = 0;
            for( Column column : columns ){
                column.setIndex(index++);
            }
            //创建视图
            createViews(mzList);
            //加载数据
            if( ! TextUtils.isEmpty(tableName) ){
                //调整查询字段
                queryFields = getQueryFields(tableName, queryFields == null ? "*" : queryFields, columns);
                loadListView(tableName, queryFilter, queryFields, queryOrder);
            }
        }
    }

    /**设置标题行高度*/
    public void setTitleHeight(int titleHeight) {

        // Only the helper is updated. The current title bar is not rebuilt here.
        createHelper.setTitleHeight(titleHeight);
    }

    /**设置标题背景颜色*/
    public void setTitleBackgroundColor(int color){
        titleBackgroundColor = color;
        // Before views exist, only the colour is stored, and createViews uses it for the new title
        // bar.
        if( titleView != null ){
            createHelper.updateTitleBar(titleView,mzList.getColumns(),color);
        }
    }

    /**设置标题分隔线高度*/
    public void setTitleSplitLineHeight(int height){
        // Read only when createViews runs, so set it before setMzList.
        titleSplitLineHeight = height;
    }

    /**设置垂直分隔线宽度*/
    public void setVerticalLineWidth(int width){
        createHelper.setSplitLineWidth(width);
    }

    /**设置垂直分隔线颜色*/
    public void setVerticalLineColor(int verticalColor){
        createHelper.setSplitLineColor(verticalColor);
    }

    /**设置标题分隔线颜色*/
    public void setTitleSplitLineColor(int color) {

        // Also read only in createViews. -1 hides the two title lines.
        titleSplitLineColor = color;
    }

    /**设置数据行高度*/
    public void setItemHeight(int height){

        createHelper.setItemHeight(height);
    }

    /**设置所有列集合*/
    public void setColumns(ArrayList<Column> columns) {

        // Wraps the columns in a new MzList with the current table name, which rebuilds the views
        // and may start a load.
        setMzList(new MzList(tableName,columns));
    }

    /**加载数据*/
    public void loadData(String tableName,String filter,String fields){
        // Same as the four-argument form with an empty order.
        loadData(tableName, filter, fields,"");
    }

    /**加载数据**/
    public void loadData(String tableName,String filter,String fields,String order){
        //设置表名称
        setTableName(tableName);
        this.queryFilter = filter;
        this.queryOrder = order;
        /*
         * 查询字段设置（含设置的字段和指定显示列）
         */
        if( mzList == null ){//列尚未初始化，保存要查询字段，在createViews后，执行loadListView加载数据
            // Without columns the raw field list is saved and setMzList completes and runs the
            // query later.
            queryFields = fields;
        }else {//根据列，设定要显示字段
            // The field list is widened with the column fields and the auto-increment field. Here
            // fields is split directly, so it must not be null.
            queryFields = getQueryFields(tableName, fields, mzList.getColumns());
            //加载数据
            loadListView(this.tableName, this.queryFilter, this.queryFields,order);
        }
    }

    /**设置表名称*/
    public void setTableName(String tableName) {
        // The name is pushed to the helper and the list model so newly created rows and messages
        // use the same table.
        this.tableName = tableName;
        if( createHelper != null ){//更新提示信息组件
            createHelper.setTableName(tableName);
        }
        if( mzList != null ){
            mzList.setTableName(tableName);
        }
    }

    //加载数据
    private void loadListView(final String tableName, final String filter, final String fields, final String order) {
        // The query is wrapped in a CommonTask with a loading message. An unknown table yields
        // null, and the result step then leaves the list unchanged.
        loadTask = new CommonTask(getContext(), "加载数据中……", new CommonTaskListener() {
            @Override
            public Object doingOperate() {
                DataManager manager = DataManager.getInstance();
                Table table = manager.getTableByName(tableName);
                if( table == null )
                    return null;
                return table.Query(fields, filter, order);
            }
            @Override
            public boolean resultOperate(Context context, Object obj) {
                if( obj != null ){
                    // The result becomes the list's rows through loadData(list), which also adds
                    // rows up to minCount.
                    RecordSet recordSet = (RecordSet)obj;
                    ArrayList<DataRow> list = recordSet.getDataRows();
                    MzListView.this.loadData(list);
                }
                return false;
            }
            @Override
            public void resultCancel(Context context) {}
        });
        loadTask.execute();
    }

    /**添加数据*/
    public void loadData(ArrayList<DataRow> list){
        // The loaded rows replace the model's data.
        mzList.setDatas(list);
        //预处理记录
        if( list.size() < minCount ){//加载行不足默认行
            // Fills up to minCount, for example minCount 5 and 2 rows gives 3 new rows. addNewItem
            // then runs the state initialisation and the adapter refresh itself.
            addNewItem(minCount - list.size());
        }else{
            // With enough rows, the listener sets the initial state and values before the list is
            // redrawn.
            if( listListen != null )
                listListen.initStateAndValue(mzList);
            refresh();
        }
    }

    /**创建视图*/
    private void createViews(MzList mzList) {
        Context context = getContext();
        /************************创建标题栏*****************************/
        removeAllViews();
        //标题分隔线（顶部）
        addTitleSplitLine(context);
        //标题栏
        titleView = (LinearLayout)createHelper.createTitleBar(context, mzList.getColumns(), titleBackgroundColor);
        addView(titleView);
        //标题分隔线（底部）
        addTitleSplitLine(context);
        /*********************创建列表视图*****************************/
        LayoutParams listParam = new LayoutParams(LayoutParams.MATCH_PARENT,0);
        // Zero height with weight 1 lets the list fill whatever space the title bar and lines
        // leave.
        listParam.weight = 1;
        //创建列表视图
        listView = createListView(context);
        addView(listView,listParam);

        //增加底部分隔线
        View line = new View(context);
        line.setBackgroundColor(titleSplitLineColor);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // Half a density pixel, rounded, for example 1 px at density 1 and 2 px at density 3.
        int height = (int)Math.round(0.5 * displayMetrics.density);
        LayoutParams lineParam = new LayoutParams(LayoutParams.MATCH_PARENT,height);
        addView(line,lineParam);

        //设置适配器
        listAdapter = new MzListAdapter(context,createHelper,mzList,listViewType);
        listView.setAdapter(listAdapter);
        if( menus == null ){
            listView.setHasMenu(false);
        }else {
            listView.setHasMenu(!menus.isEmpty());
        }
    }

    //设置列表展示类型
    public void setListViewType(int listViewType) {

        // Stored for later view builds. When a model exists, the adapter is replaced at once so
        // rows redraw in the new type.
        this.listViewType = listViewType;

        if(mzList != null){
            //设置适配器
            listAdapter = new MzListAdapter(getContext(),createHelper,mzList,listViewType);
            listView.setAdapter(listAdapter);
        }
    }

    //添加标题分隔线
    private void addTitleSplitLine(Context context) {
        // -1 means no title line is shown.
        if( titleSplitLineColor != -1 ){//显示标题分隔线
            View line = new View(context);
            line.setBackgroundColor(titleSplitLineColor);
            LayoutParams lineParam = new LayoutParams(LayoutParams.MATCH_PARENT,titleSplitLineHeight);
            addView(line,lineParam);
        }
    }

    //创建列表视图
    @NonNull
    private SlideListView createListView(Context context) {
        float density = getResources().getDisplayMetrics().density;
        // List divider height of 1 dp rounded up, matching the title line thickness.
        int itemHeight = (int)Math.ceil(1*density);//列表项分隔线高度
        SlideListView lv = new SlideListView(context);
        lv.setVerticalScrollBarEnabled(false);
        lv.setDivider(new ColorDrawable(context.getResources().getColor(R.color.uni_panel_view_bg)));
        lv.setDividerHeight(itemHeight);
        // Without a custom ScrollView the list scrolls itself and reserves bottom room of panel
        // height plus offset. With one, the list wraps its content so the outer ScrollView does
        // the scrolling.
        if( !isCustomScrollView ){
            Activity activity = (Activity)context;
            int defaultHeight = BasePanelFragment.getDefaultHeight(activity);
            int padding = defaultHeight + offset;
            lv.setPadding(0, 0, 0, padding);
            lv.setClipToPadding(false);
        }else{
            lv.setWrapContent(true);
        }
        return lv;
    }

    /**设置分隔视图*/
    public void setDivider(@Nullable Drawable divider){

        listView.setDivider(divider);
    }

    /**设置视图分隔行高度*/
    public void setDividerHeight(int height){

        listView.setDividerHeight(height);
    }

    /**增加一行新记录*/
    public void addNewItem(){

        addNewItem(1);//默认增加一条记录
    }

    /**增加count条新记录*/
    public void addNewItem(int count){
        // For each new row, the listener may supply a prepared row. A null from it, or no
        // listener, falls back to an empty DataRow for the current table.
        DataRow record = null;
        for( int i = 0; i < count;i++){
            record = null;
            if( listListen != null )
                record = listListen.getNewDataRow();
            if( record == null ){
                record = new DataRow(tableName);
            }
            mzList.add(record);
        }
        // State initialisation runs once after all rows are added, not once per row.
        if( listListen != null )
            listListen.initStateAndValue(mzList);
        listAdapter.notifyDataSetChanged();

        // New rows go at the end, so the list jumps down to show them unless an outer ScrollView
        // controls scrolling.
        if( !isCustomScrollView){
            scrollEnd();
        }
    }

    /**添加项目*/
    public void addItem(DataRow dataRow){

        // Unlike addNewItem, this does not scroll to the end.
        mzList.add(dataRow);
        if( listListen != null )
            listListen.initStateAndValue(mzList);
        listAdapter.notifyDataSetChanged();
    }

    /**添加记录词组*/
    public void addItems(ArrayList<DataRow> list){

        mzList.addAll(list);
        if( listListen != null )
            listListen.initStateAndValue(mzList);
        listAdapter.notifyDataSetChanged();
    }

    /**删除该位置的列表项*/
    public void deleteItem(int position) {
        // Nothing happens if the model returns no row for the position.
        DataRow dataRow = mzList.remove(position);
        if( dataRow != null ){
            if(createHelper!=null){
                // The helper is told first, so any per-row view state it keeps is updated before
                // the redraw.
                createHelper.onDeleteItem(position);
            }
            // The row has already left the list when the listener is asked. A true answer means
            // the listener took over, otherwise the row is deleted from the database. Both paths
            // redraw.
            if( listListen != null && listListen.onRemoveItem(position,dataRow)){
                listAdapter.notifyDataSetChanged();
            }else{
                dataRow.deleteInDB();
                listAdapter.notifyDataSetChanged();
            }
        }
    }

    /**获取查询字段列表（整理后的）*/
    private String getQueryFields(String tableName,String externalQueryField,ArrayList<Column> columns){
        // "*" is returned as is, since it already covers every column and the key.
        if( externalQueryField.equals("*")){//查询字段为所有字段时
            return externalQueryField;
        }
        // Each column field missing from the list is appended, ignoring case. For example "NAME"
        // with columns NAME and AGE and auto-increment field ID ends as "NAME,AGE,ID".
        String[] fields = externalQueryField.split(",");
        for( Column column : columns ){//判断显示列是否包含在需查询字段列表中
            boolean isInFields = false;
            for( String field : fields ){
                if( field.equalsIgnoreCase(column.getField())){
                    isInFields = true;
                    break;
                }
            }
            if( !isInFields ){//处理查询字段
                externalQueryField += "," + column.getField();
            }
        }
        //查询表获取记录自增字段
        DataManager manager = DataManager.getInstance();
        Table table = manager.getTableByName(tableName);
        // An unknown table gives null, which then flows into the query as the field list.
        if( table == null )
            return null;
        String pkField = table.getAutoIncrementField();//表中自增字段
        fields = externalQueryField.split(",");
        boolean hasId = false;
        // The auto-increment field is added so each loaded row carries its key, which the delete
        // and save paths rely on.
        for( String field : fields ){//判断自增字段是否包含在需查询字段列表中
            if( field.equalsIgnoreCase(pkField)){
                hasId = true;
                break;
            }
        }
        if( ! hasId ){//处理查询字段
            externalQueryField += "," + pkField;
        }
        return externalQueryField;
    }

    /**
     * 设置焦点变化监听类（可用于修改弹出键盘样式，如水平对齐样式）
     * @param listen
     */
    public void setFocusChangeListener(OnCellFocusChangeListener listen){
        cellFocusChangeListener = listen;
    }

    //设置当前编辑的单元格视图
    @Override
    public void setCurrentEditView(TextView view){
        //清空之前焦点单元格
        if( currentEditView != null && currentEditView != view ){
            // The previous cell's normal background is rebuilt by the helper from its Cell tag and
            // current text. Every cell view is therefore expected to carry a Cell tag.
            Cell cell = (Cell)currentEditView.getTag();
            Drawable background = createHelper.getBackground(getContext(),
                    cell.getPosition(), cell.getColumn(), currentEditView.getText().toString());
            currentEditView.setBackgroundDrawable(background);
            if( cellFocusChangeListener != null ){
                cellFocusChangeListener.onFocusChange(currentEditView,false);
            }
        }
        // Re-selecting the same view skips the restore but still highlights it and reports focus
        // gained again. Passing null only clears the previous cell.
        currentEditView = view;
        if( currentEditView != null ){
            createHelper.setCurrentCellView(view);
            currentEditView.setBackgroundResource(R.drawable.shape_form_cell_highlight);
            if( cellFocusChangeListener != null ){
                Cell cell = (Cell)view.getTag();
                cellFocusChangeListener.onFocusChange(view,true);
            }
        }
    }

    //面板大小改变时调用
    @Override
    public void onPanelSizeChange(int panelWidth, int panelHeight) {
        // Called through PanelListen when the input panel resizes, so the edited cell stays above
        // it.
        makeValueCellVisible(currentEditView,panelHeight);
    }
    //使界面单元格显示即编辑单元格显示
    public void makeValueCellVisible(TextView editText,int panelHeight) {
        if(editText == null || !showPanelScrollList){//不显示移动面板时，不进行处理
            return;
        }
        // Example: screen 1920 px, panel 800 px, offset 30 px gives toSize 1090. A cell at y 1000
        // with height 120 gives fromSize 1120, so the view scrolls 30 px.
        int toSize = screenHeight - panelHeight - offset;//可视区域底部位置（加一个偏移）
        int[] outLocation = new int[2];
        editText.getLocationOnScreen(outLocation);//相对于整个屏幕x，y坐标
        int fromSize = outLocation[1] + (editText.getBottom() - editText.getTop());//单元格底部位置
        if( fromSize > toSize){//需要调整位置
            // A custom ScrollView scrolls by pixels. Otherwise scrollOffsetPix turns the pixels
            // into whole rows.
            if( scrollView != null ){
                scrollView.scrollBy(0, fromSize - toSize);
            }else{
                scrollOffsetPix(fromSize - toSize);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Stored highlight backgrounds are cleared before the new size is applied.
        createHelper.clearBackground();//清空之前焦点单元格背景
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**获取列表数据*/
    public ArrayList<DataRow> getDatas() {
        // Comes from the adapter, not the model, and fails before setMzList. getListData is the
        // null-safe variant.
        return listAdapter.getDatas();
    }

    /**滚动视图*/
    public void scrollOffsetPix(double offset){
        int dataItemHeight = createHelper.getItemHeight();
        // The offset is rounded up to whole rows, for example 130 px with 60 px rows moves 3 rows
        // past the first visible row.
        int offsetItems = (int)Math.ceil(offset / dataItemHeight);//取整
        offsetItems += listView.getFirstVisiblePosition();
        listView.setSelectionFromTop(offsetItems, 0);
    }

    /**获取所有列信息*/
    public ArrayList<Column> getColumns(){
        return mzList.getColumns();
    }

    /**滚动到底部*/
    public void scrollEnd(){
        // Uses the last index, so one row or none means nothing to scroll.
        int totalCount = listView.getAdapter().getCount();
        totalCount -= 1;//总记录数
        if ( totalCount < 1 ) {//无需要滚动的数据
            return;
        }
        // Counts whole rows that fit, minus one. For example 21 rows, 600 px height and 60 px rows
        // give totalCount 20 and pageShow 9, so the list jumps to row 11 unless it is already at
        // or past it.
        int pageShow = listView.getHeight() / createHelper.getItemHeight();
        pageShow -= 1;
        //当前显示可滚动数据行已经滚动到底部
        if ( pageShow >= totalCount) {
            return;
        }
        if (listView.getFirstVisiblePosition() >= totalCount - pageShow) {
            return;
        }
        listView.setSelectionFromTop(totalCount - pageShow, 0);
    }

    /**通知刷新项目*/
    public void refreshItem(int position){

        listAdapter.refreshItem(position);
    }

    /**获取指定位置的数据行*/
    public DataRow getData(int position){

        // The three getters below return null before any model is set.
        if( mzList == null )
            return null;

        return mzList.get(position);
    }

    /**获取列表数据*/
    public ArrayList<DataRow> getListData(){

        if( mzList == null )
            return null;

        return mzList.getDatas();
    }

    /**
     * 根据位置和列名称获取单元格
     * @param position 单元格所在行号
     * @param fieldName 字段名称，列名称
     * @return 类型 Cell
     */
    public Cell getCell(int position,String fieldName){
        if( mzList == null )
            return null;

        return mzList.getCell(fieldName,position);
    }

    /**获取指定列的单元格所在视图
     * @param position 视图所在行号
     * @param field 指定列字段名称
     * @return 单元格视图
     * */
    @Override
    public TextView getCellView(int position, String field) {

        // Asks the adapter for the visible view of that row and field, as PanelListen does to find
        // the next cell.
        return listAdapter.getCellView(position,field);
    }

    /**设置自定义的ScrollView*/
    public void setScrollView(ScrollView sv){
        // null is ignored, so once a ScrollView is set the list cannot switch back to scrolling
        // itself here. If the list already exists, it drops its panel padding and wraps its
        // content at once.
        if( sv != null ){
            isCustomScrollView = true;
            if( listView != null ){
                listView.setWrapContent(true);
                listView.setPadding(0, 0, 0, 0);
                listView.setClipToPadding(true);
                listView.postInvalidate();
            }
            scrollView = sv;
        }
    }

    public void setPaddingBottom(int paddingPixel){
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The value is scaled by density, so 10 gives 20 px at density 2.
        float bottom = paddingPixel * dm.density;
        listView.setPadding(0, 0, 0,(int)bottom);
        listView.postInvalidate();
    }

    /**组件销毁的事件触发*/
    public void onDestroy() {
        // Only the task's progress dialog is dismissed. The query itself is not cancelled here.
        if( loadTask != null ){
            ProgressDialog dialog = loadTask.getDialog();
            if( dialog != null && dialog.isShowing() ){
                dialog.dismiss();
            }
        }
    }

    /**设置列表大小变化监听类*/
    public void setSizeChangeListen(IListSizeChangeListen listener){

        // Ignored until a model exists, so set it after setMzList.
        if( mzList !=null ){
            mzList.setSizeChangeListen(listener);
        }
    }

    /**清除焦点视图*/
    @Override
    public void clearFocusView() {
        if( currentEditView != null ){
            // Same restore as in setCurrentEditView, without a focus-lost callback.
            Cell cell = (Cell)currentEditView.getTag();
            Drawable background = createHelper.getBackground(getContext(),cell.getPosition(),
                    cell.getColumn(),currentEditView.getText().toString());
            currentEditView.setBackgroundDrawable(background);
            currentEditView = null;
        }
    }

    /**
     * 设置移动编辑面板安放的父容器
     * @param panelParent 类型 FrameLayout
     */
    public void setPanelParentView(FrameLayout panelParent) {

        // Both cell editing and history clicks open panels in the same container.
        cellListen.setPanelParentView(panelParent);
        historyListen.setPanelParentView(panelParent);
    }

    /**
     * 设置主布局ID
     * @param contentViewId 布局ID
     */
    public void setKeyboardShowLayoutId(int contentViewId) {

        cellListen.setShowPanelLayoutId(contentViewId);
        historyListen.setShowPanelLayoutId(contentViewId);
    }

    public void setOnItemClickListen(@Nullable AdapterView.OnItemClickListener listener) {
        // Ignored before the list view exists.
        if( listView != null ){
            listView.setOnItemClickListener(listener);
        }
    }
}
