/*
 * Shows the results of a table query as a paged grid: a header row of field titles, a ListView of
 * rows, a thin divider, and a bar of paging buttons around a "current/total" page label. Callers
 * hand a query to loadData, which stores it in a QueryBean, but nothing is built until
 * onSizeChanged has measured the view. That measure decides how many columns fit the width and how
 * many rows fit the list height, then loads the stored query again. Each load counts matching
 * records on a background AsyncTask, rebuilds the header TextViews and starts a LoadTask whose
 * listener gives the rows to QueryAdapter and updates the page label. The paging buttons only move
 * queryBean.firstIndex and reload, so the QueryBean is the state shared by this view, LoadTask and
 * the adapter.
 */
package com.draderio.mapzone.widget.query;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every reload reads the current QueryBean, so the paging position, page size and cached record
 * count all live there and not in fields of this view.
 */
public class QueryList extends LinearLayout {

    private QueryAdapter adapter;
    // load data
    private LoadTask task;
    /**
     * Starts as an empty bean from initData. setQueryBean and loadData(QueryBean) replace it, but
     * loadData(null) returns without replacing it, so this field is not set to null by this class.
     */
    private LoadTask.QueryBean queryBean; // 封装查询对象

    private LinearLayout titleLine;
    private LinearLayout bottomLine;
    private TextView tvPagerInfo;
    private ListView listView;
    /**
     * Screen density from initData. It turns dp constants into pixels and, in onSizeChanged, turns
     * the measured pixel width back into dp.
     */
    private float density = 0;
    /**
     * Read from the ListView right after it is created and only exposed through getDividerHeight.
     */
    private int dividerHeight = 0; // listview 分隔线的高度，默认为0

    // page settings
    public static final int DEFAULT_TITLE_HEIGHT = 32;
    /**
     * Only a starting value: initData replaces bottomBarHeight with the R.dimen.query_btn_height
     * resource, which is what the button bar is laid out with.
     */
    public static final int DEFAULT_BOTTOM_BAR_HEIGHT = 48;

    /**
     * In dp. initData scales it by density, and measuredItemHeight later stretches it so a whole
     * number of rows fills the list.
     */
    public static final int DEFAULT_ITEM_HEIGHT = 48;

    public static final int DEFAULT_TITLE_SIZE = 14;
    public static final int DEFAULT_TITLE_TEXT_COLOR = Color.BLACK;

    //列表标题头部高度
    private int titleHeight = DEFAULT_TITLE_HEIGHT;
    //menu高度
    private int bottomBarHeight = DEFAULT_BOTTOM_BAR_HEIGHT;

    //每个条目的高度
    private double itemHeight;

    //标题文字大小
    private int titleSize = DEFAULT_TITLE_SIZE;
    //标题文字颜色
    private int titleTextColor = DEFAULT_TITLE_TEXT_COLOR;

    //可用于显示的字段个数,根据字段的宽度来确定
    private int maxShowFieldSize = 0;

    /**
     * Parallel to showFields, with one title per shown field, and rebuilt together with it in
     * setShowFields.
     */
    private String[] titles;
    //列表标题的最小宽度
    private static final int FIELD_MIN_WIDTH = 100;
    /**
     * Starts empty so resetTitle and getShowFieldSize work before any query is applied. It is cut
     * to maxShowFieldSize entries.
     */
    private String[] showFields = new String[0];
    /**
     * Stays false until the first onSizeChanged with a non-zero size. Until then loadData only
     * stores the bean, because column count and page size are unknown.
     */
    private boolean isMeasure = false;

    private boolean itemClickable = true;


    /**
     * 下属按钮设置
     */
    private String[] buttons = new String[]{"首页", "上一页", "1/1", "下一页", "尾页"};

    public QueryList(Context context) {
        this(context, null);
    }

    public QueryList(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * initData must run before onCreateView, because onCreateView uses density for the divider and
     * bottomBarHeight for the button bar.
     */
    public QueryList(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initData(context);
        onCreateView(context);
    }

    /**
     * Converts the dp defaults to pixels. For example, at density 2.0 the title height becomes 64
     * px and the item height 96 px. The item height is truncated to int before it is stored in the
     * double field.
     */
    private void initData(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        density = dm.density;

        setOrientation(LinearLayout.VERTICAL);
        titleHeight = (int) (DEFAULT_TITLE_HEIGHT * density);
        bottomBarHeight = (int) resources.getDimension(R.dimen.query_btn_height);
        itemHeight = (int) (DEFAULT_ITEM_HEIGHT * density);

        // A default bean keeps getters such as getTableName and getPageSize from dereferencing
        // null before any query is loaded.
        queryBean = new LoadTask.QueryBean();
    }


    /**
     * Only swaps the bean. Nothing reloads until loadData or the next onSizeChanged uses it.
     */
    public void setQueryBean(LoadTask.QueryBean queryBean) {
        this.queryBean = queryBean;
    }

    public LoadTask.QueryBean getQueryBean() {
        return queryBean;
    }

    /**
     * Adds the children top to bottom in the order title row, list, divider, button bar. The list
     * is the only weighted child, so it takes whatever height the others leave.
     */
    private void onCreateView(Context context) {
        LinearLayout.LayoutParams layout_params;
        //Titles
        titleLine = createTitlesView(context);

        // The header height comes from a dimension resource here, not from titleHeight. Only
        // setTitleHeight changes it afterwards.
        layout_params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) context.getResources().getDimension(R.dimen.query_list_item_height));
        addView(titleLine, layout_params);

        //ListView
        listView = createListeView(context);
        listView.setVerticalScrollBarEnabled(false);//隐藏垂直滚动条
        dividerHeight = listView.getDividerHeight();
        // Zero height with weight 1 makes the list fill the leftover space. That leftover height
        // is what onSizeChanged divides into rows per page.
        layout_params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, 0);
        layout_params.weight = 1;
        addView(listView, layout_params);

        //分割线
        TextView t1 = new TextView(context);
        t1.setBackgroundColor(getResources().getColor(R.color.item_line_backgraound));
        layout_params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) (density * 0.6));
        addView(t1, layout_params);

        //Menus
        bottomLine = createMenusView(context);
        bottomLine.setBackgroundColor(Color.WHITE);
        layout_params = new LinearLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, getBottomBarHeight());
        addView(bottomLine, layout_params);

        // list adapter
        adapter = new QueryAdapter(this);

        // listView and adapter bind
        listView.setAdapter(adapter);

        // listView event
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

                // Only DataRow items react to clicks. Any other item type is ignored, and clicks
                // are dropped entirely while itemClickable is false.
                Object object = adapter.getItem(position);
                if (object instanceof DataRow) {
                    if (itemClickable) {
                        DataRow dataRow = (DataRow) object;
                        String id = dataRow.getId();
                        // A row with an empty id cannot open the detail view, so a message dialog
                        // is shown instead.
                        if (TextUtils.isEmpty(id)) {
                            String message = "当前记录的主键为空，无法跳到详情界面。";
                            showDialog(view.getContext(), message);
                        } else {
                            DataManager.getInstance().openDetailView(dataRow);
                        }
                    }
                }
            }
        });
    }

    /**
     * Shows a titled message dialog. Its confirm button has an empty listener, so the button only
     * dismisses the dialog, which AlertDialog does by itself.
     */
    private void showDialog(Context context, String message) {
        AlertDialog.Builder build = new AlertDialog.Builder(context);
        CharSequence title = MapzoneConfig.getInstance().getAppName();
        build.setTitle(title).setMessage(message).setPositiveButton("确定",
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
        build.show();
    }

    /**
     * Creates one child per entry of buttons, in array order. Index 2 becomes the page-label
     * TextView kept in tvPagerInfo, and the other indices become Buttons with weight 1 that share
     * the single default_param object.
     */
    private LinearLayout createMenusView(Context context) {
        //Menu
        LinearLayout buttonBar = new LinearLayout(context);
        LinearLayout.LayoutParams default_param = new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT);

        TextView bttLeft = null;
        Resources resources = context.getResources();
        int query_result_btn_marginlorr = (int) resources.getDimension(R.dimen.query_result_btn_marginlorr);
        int query_result_btn_margintorb = (int) resources.getDimension(R.dimen.query_result_btn_margintorb);
        int page_magin = (int) resources.getDimension(R.dimen.page_magin);
        LinearLayout.LayoutParams lp = default_param;
        for (int i = 0, length = buttons.length; i < length; i++) {
            // The page label starts with the text "1/1". updatePageCount and updateCurrentPages
            // only rewrite it when its text splits on "/" into at least two parts.
            if (i == 2) {
                // 页码信息
                bttLeft = new TextView(getContext());
                bttLeft.setTextColor(Color.BLACK);
                bttLeft.setGravity(Gravity.CENTER);
                lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
                lp.setMargins((int) (resources.getDimension(R.dimen.uni_panel_common_padding)), 0, page_magin, 0);
                tvPagerInfo = bttLeft;
            } else {
                if (i == 0) {
                    bttLeft = new Button(context);
                    bttLeft.setTextColor(Color.WHITE);
                    bttLeft.setPadding(0, 0, 0, 0);
                    bttLeft.setGravity(Gravity.CENTER);
                    bttLeft.setBackgroundResource(R.drawable.button_selector_query_menu);
                    bttLeft.setOnClickListener(buttonsListen);
                    default_param.setMargins(0, 0, query_result_btn_marginlorr, 0);
                    default_param.weight = 1;
                    lp = default_param;
                } else if (i == 3) {
                    bttLeft = new Button(context);
                    bttLeft.setTextColor(Color.WHITE);
                    bttLeft.setPadding(0, 0, 0, 0);
                    bttLeft.setGravity(Gravity.CENTER);
                    bttLeft.setBackgroundResource(R.drawable.button_selector_query_menu);
                    bttLeft.setOnClickListener(buttonsListen);
                    default_param.setMargins(0, 0, query_result_btn_marginlorr, 0);
                    default_param.weight = 1;
                    lp = default_param;
                } else if (i == 4) {
                    bttLeft = new Button(context);
                    bttLeft.setTextColor(Color.WHITE);
                    bttLeft.setPadding(0, 0, 0, 0);
                    bttLeft.setGravity(Gravity.CENTER);
                    bttLeft.setBackgroundResource(R.drawable.button_selector_query_menu);
                    bttLeft.setOnClickListener(buttonsListen);
                    default_param.setMargins(0, 0, query_result_btn_marginlorr, 0);
                    default_param.weight = 1;
                    lp = default_param;
                } else if (i == 1) {
                    bttLeft = new Button(context);
                    bttLeft.setTextColor(Color.WHITE);
                    bttLeft.setPadding(0, 0, 0, 0);
                    bttLeft.setGravity(Gravity.CENTER);
                    bttLeft.setBackgroundResource(R.drawable.button_selector_query_menu);
                    bttLeft.setOnClickListener(buttonsListen);
                    default_param.setMargins(0, 0, 0, 0);
                    default_param.weight = 1;
                    lp = default_param;
                }
            }
            bttLeft.setText(buttons[i]);
            // The tag equals the label text. buttonsListen switches on these exact strings, so
            // changing a label in buttons requires the same change in the switch cases.
            bttLeft.setTag(buttons[i]);
            bttLeft.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            bttLeft.setSingleLine(true);
            buttonBar.addView(bttLeft, lp);
        }
        buttonBar.setPadding(query_result_btn_marginlorr, query_result_btn_margintorb, 0, query_result_btn_margintorb);
        return buttonBar;
    }

    private ListView createListeView(Context context) {
        return new ListView(context);
    }

    private LinearLayout createTitlesView(Context context) {
        LinearLayout titles = new LinearLayout(context);
        titles.setBackgroundResource(R.drawable.titlesview_bg);
        return titles;
    }

    public int getTitleHeight() {
        return titleHeight;
    }

    /**
     * The argument is in dp, and only the layout height is multiplied by density. For example, 40
     * at density 2.0 gives an 80 px header. titleLine must already exist, which the constructor
     * guarantees.
     */
    public void setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
        LinearLayout.LayoutParams layout_params = (LinearLayout.LayoutParams) titleLine.getLayoutParams();
        layout_params.height = (int) (titleHeight * density);
        titleLine.requestLayout();
    }


    public int getBottomBarHeight() {
        return bottomBarHeight;
    }


    /**
     * Shows the same fields that it queries.
     */
    public void loadData(String tableName, String queryFields, String queryFilter) {
        loadData(tableName, queryFields, queryFields, queryFilter);
    }

    @Deprecated
    public void loadData(String tableName, String queryFields, String showFields, String queryFilter) {

        if (!TextUtils.equals(tableName, queryBean.tableName) || !TextUtils.equals(queryFilter, queryBean.queryFilter)) {
            queryBean.totalDataSize = 0;
            queryBean.firstIndex = 0;
        }
        queryBean.tableName = tableName;
        queryBean.queryFields = queryFields;
        queryBean.showFields = showFields;
        queryBean.queryFilter = queryFilter;

        // The current bean is changed in place and then passed on, so the same object stays shared
        // with any earlier LoadTask.
        loadData(queryBean);
    }

    /**
     * Stores the bean, lets it check its own data, and builds the view only after a measure has
     * happened. Show fields and titles are set before initView because the header rebuild reads
     * them.
     */
    public void loadData(LoadTask.QueryBean queryBean) {
        if (queryBean == null) {
            return;
        }
        this.queryBean = queryBean;
        queryBean.checkData();
        // Before the first measure this branch is skipped. onSizeChanged calls this method again
        // with the stored bean once the sizes are known.
        if (isMeasure) {
            setQueryOrderby(queryBean.getOrderBy());

            setShowFields(queryBean.showFields);
            setQueryFields(queryBean.queryFields);
            setTableName(queryBean.tableName);
            initView();
        }
    }


    private void setShowFields(String strShowField) {
        showFields = initShowFields(strShowField);
        titles = createTitles(queryBean.tableName, showFields);
    }

    /**
     * "*" is expanded to the table's field list from getFields(false). The list is then cut to the
     * number of columns that fit. For example, "A,B,C,D,E" with maxShowFieldSize 3 gives A, B, C,
     * and a width under 100 dp gives an empty array.
     */
    private String[] initShowFields(String strShowField) {
        if (strShowField.equals("*")) {
            strShowField = DataManager.getInstance().getTable(queryBean.tableName).getFields(false);
        }
        String[] queryFields = strShowField.split(",");
        int showFieldSize = Math.min(queryFields.length, maxShowFieldSize);
        String[] showFields = new String[showFieldSize];
        for (int i = 0; i < showFieldSize; i++) {
            showFields[i] = queryFields[i];
        }
        return showFields;
    }

    private void setQueryFields(String strQueryFields) {
        this.queryBean.queryFields = initQueryFields(strQueryFields);
    }

    /**
     * An empty list becomes "*". Otherwise every show field not already queried is appended,
     * together with, for a show field in a relation group, each field of that group whose
     * iRelationIndex is at most that field's own. For example, query "ID" with show "name" becomes
     * "ID,NAME". If CITY has index 2 and PROV has index 1 in the same group, PROV is appended as
     * well.
     */
    private String initQueryFields(String strQueryFields) {
        if (TextUtils.isEmpty(strQueryFields)) {
            strQueryFields = "*";
        }
        if (!strQueryFields.equalsIgnoreCase("*")) {
            Table table = DataManager.getInstance().getTable(queryBean.tableName);
            String[] queryFields = strQueryFields.toUpperCase().split(",");
            // Both lists are upper-cased so matching ignores case. queryBean.showFields must be
            // non-null here, and the caller's original query text is kept as the start of the
            // result.
            String[] showFields = queryBean.showFields.toUpperCase().split(",");

            StringBuffer queryFieldBuffer = new StringBuffer(strQueryFields);
            HashMap<String, Boolean> queryFieldsMap = arrayToMap(queryFields);

            for (String showField : showFields) {
                // add show field to query field
                if (!queryFieldsMap.containsKey(showField)) {
                    queryFieldBuffer.append(",").append(showField);
                    queryFieldsMap.put(showField, true);
                }
                if (table != null) {
                    StructField structField = table.getStructField(showField);
                    if (structField != null) {
                        String relationGroup = structField.getsRelationGroup();
                        if (!TextUtils.isEmpty(relationGroup)) {
                            int relationIndex = structField.iRelationIndex;
                            // Group member names come from sFieldName with their own case and are
                            // checked against the upper-cased map before they are appended.
                            HashMap<String, Integer> groupFields = getStructFieldByRelationGroup(table.getStructFields(), relationGroup);
                            for (String field : groupFields.keySet()) {
                                int rIndex = groupFields.get(field);
                                if (rIndex <= relationIndex) {
                                    if (!queryFieldsMap.containsKey(field)) {
                                        queryFieldBuffer.append(",").append(field);
                                        queryFieldsMap.put(field, true);
                                    }
                                }
                            }
                        }
                    }
                }
            }
            strQueryFields = queryFieldBuffer.toString();
        }
        return strQueryFields;
    }

    /**
     * 将数组转换为map
     */
    private HashMap<String, Boolean> arrayToMap(String[] strArray) {
        HashMap<String, Boolean> map = new HashMap<String, Boolean>();
        for (String str : strArray) {
            map.put(str, true);
        }
        return map;
    }

    /**
     * Maps each field name in the given relation group to its iRelationIndex. Fields with no group
     * are skipped, and a repeated name keeps the last index.
     */
    private HashMap<String, Integer> getStructFieldByRelationGroup(ArrayList<StructField> structFields,
                                                                   String relationGroup) {
        HashMap<String, Integer> groupFields = new HashMap<String, Integer>();
        for (StructField field : structFields) {
            String s = field.getsRelationGroup();
            if (s == null || s.length() <= 0) {
                continue;
            }
            if (s.equals(relationGroup)) {
                groupFields.put(field.sFieldName, field.iRelationIndex);
            }
        }
        return groupFields;
    }

    /**
     * A table name that resolves to no table counts as not a feature layer.
     */
    private boolean isFeatureLayer(String tableName) {
        Table table = DataManager.getInstance().getTableByName(tableName);
        return table != null ? table.isFeatureLayer() : false;
    }

    /**
     * The page count is requested first, then the header is rebuilt, then rows are loaded. The
     * count may finish after the rows because it runs asynchronously.
     */
    private void initView() {
        initSumPage();
        initTitle();
        updateListView();
    }


    /**
     * A known total (greater than 0) is reused, so paging within the same query does not repeat
     * the COUNT. Zero or less starts a background count.
     */
    private void initSumPage() {
        if (queryBean.totalDataSize <= 0) {
            getPagerCount();
        } else {
            setQueryResultSize(queryBean.totalDataSize);
        }
    }


    /**
     * Falls back to the raw field name when the table or its StructField is missing. sf is reset
     * to null at the end of each pass so a match for one field cannot label the next.
     */
    private String[] createTitles(String tableName, String[] showFields) {
        String[] titles;
        Table table = DataManager.getInstance().getTable(tableName);
        int size = showFields.length;
        titles = new String[size];
        StructField sf = null;
        for (int i = 0; i < size; i++) {
            if (table != null) {
                sf = table.getStructField(showFields[i]);
            }
            if (sf == null) {
                titles[i] = showFields[i];
            } else {
                titles[i] = sf.toString();
            }
            sf = null;
        }
        return titles;
    }

    /**
     * 获取查询条件的记录数
     */
    @SuppressLint("StaticFieldLeak")
    private void getPagerCount() {
        // doInBackground runs on a worker thread and onPostExecute on the UI thread, so only the
        // latter touches views. The table name is wrapped in brackets unless it already contains
        // '[', so "PLOT" becomes "[PLOT]". The filter is appended as raw SQL after "where".
        new AsyncTask<String, String, Integer>() {

            @Override
            protected Integer doInBackground(String... params) {
                // The result stays 1 when the table is not found or the query returns no row. A
                // non-numeric "count" value makes parseInt throw NumberFormatException inside the
                // task.
                int result = 1;
                String sqlTableName = queryBean.tableName;
                int iTmpIndex = sqlTableName.indexOf('[');
                if (iTmpIndex < 0) {
                    sqlTableName = "[" + sqlTableName + "]";
                }
                String sql = "SELECT COUNT(*) as count FROM " + sqlTableName;
                String queryFilter = queryBean.queryFilter;
                if (!TextUtils.isEmpty(queryFilter)) {
                    sql += " where " + queryFilter;
                }
                Table table = DataManager.getInstance().getTableByName(queryBean.tableName);
                if (table == null) {
                    return result;
                }

                RecordSet data = table.getDataProvider().rawQuery(sql);
                if (data != null && data.size() > 0) {
                    DataRow row = data.get(0);
                    String value = row.getValue("count");
                    result = Integer.parseInt(value);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                // Caching the count lets later initSumPage calls skip the query.
                queryBean.totalDataSize = result;
                setQueryResultSize(result);
                super.onPostExecute(result);
            }

        }.execute();
    }


    private int getFirstDataIndex() {
        return queryBean.firstIndex;
    }


    /**
     * The current page is ceil(firstIndex / pageSize) + 1 and the total is at least 1. For
     * example, firstIndex 20 and pageSize 10 give "3/…", and 0 matching rows show a total of 1.
     */
    private void updatePageCount(int pageCount) {

        //总页数至少为1
        int totalPage = Math.max(pageCount, 1);
        String[] temp = tvPagerInfo.getText().toString().split("/");
        if (temp.length >= 2) {
            int iTemp = (int) Math.ceil(getFirstDataIndex() * 1.0 / getPageSize()) + 1;
            String text = Integer.toString(iTemp) + "/" + Integer.toString(
                    totalPage);
            tvPagerInfo.setText(text);
        }
    }

    /**
     * LoadTask calls back here with the fetched page of rows.
     */
    private LoadTask.TaskListen taskListen = new LoadTask.TaskListen() {
        @Override
        public void onPostExecute(RecordSet result) {
            listviewLoadData(result);
        }
    };

    /**
     * Each call starts a new LoadTask on the shared bean. An empty table name loads nothing and
     * leaves the current rows.
     */
    private void updateListView() {
        if (!TextUtils.isEmpty(queryBean.tableName)) {
            task = new LoadTask(getContext(), queryBean, taskListen);
            task.execute();
        }


    }

    /**
     * Rewrites only the part before "/" and keeps the total already shown after it.
     */
    private void updateCurrentPages() {
        String[] temp = tvPagerInfo.getText().toString().split("/");
        if (temp.length >= 2) {
            int iTemp = (int) Math.ceil(getFirstDataIndex() * 1.0 / getPageSize()) + 1;
            String text = Integer.toString(iTemp) + "/" + temp[1];
            tvPagerInfo.setText(text);

        }
    }

    /**
     * 排序条件不为空时调整列表内容的对齐方式
     */
    public void setQueryOrderby(String filterOrderby) {
        // Only a non-empty order-by changes the adapter's content gravity. An empty one leaves the
        // earlier setting unchanged.
        if (!TextUtils.isEmpty(filterOrderby)) {
            if (adapter == null) {
                adapter = new QueryAdapter(this);
            }
            adapter.setContontGrivity();
        }
    }

    public void initTitle() {
        resetTitle();
        titleLoadData();
    }

    /**
     * Adds or removes header TextViews until there is one per shown field. Every column uses width
     * 0 with weight 1, so the columns share the row width equally.
     */
    private void resetTitle() {
        int showFieldSize = showFields.length;//需要显示的字段的个数
        int titleFieldSize = titleLine.getChildCount();//原有的字段个数
        if (showFieldSize > titleFieldSize) {
            Context context = getContext();
            int titleSize = getTitleSize();
            int titleTextColor = getTitleTextColor();
            LayoutParams layoutParams = new LayoutParams(0, LayoutParams.MATCH_PARENT);
            layoutParams.weight = 1;

            //现有的字段过少，增加字段
            for (int i = 0, size = showFieldSize - titleFieldSize; i < size; i++) {
                TextView tvTitle = new TextView(context);
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
                tvTitle.setMaxLines(1);
                tvTitle.setEllipsize(TextUtils.TruncateAt.END);
                tvTitle.setTextColor(titleTextColor);
                tvTitle.setGravity(Gravity.CENTER);
                titleLine.addView(tvTitle, layoutParams);
            }
        } else if (showFieldSize < titleFieldSize) {
            //现有的字段过多，删除字段
            for (int i = titleFieldSize; i > showFieldSize; i--) {
                titleLine.removeViewAt(i - 1);
            }
        }
    }

    /**
     * Assumes titles has at least as many entries as the header has children, which holds when
     * both come from the same showFields.
     */
    private void titleLoadData() {
        for (int i = 0, size = titleLine.getChildCount(); i < size; i++) {
            String title = getTitle(i);
            ((TextView) titleLine.getChildAt(i)).setText(title);
        }
    }

    private String getTitle(int index) {
        return titles[index];
    }


    public int getTitleSize() {
        return titleSize;
    }

    public int getTitleTextColor() {
        return titleTextColor;
    }

    /**
     * Runs on every size change, including rotation, so the column count and page size are
     * recomputed and the current query reloads. For example, 1080 px at density 3.0 is 360 dp,
     * which gives 3 columns.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        double formWidth = getMeasuredWidth();
        double listViewHeight = listView.getMeasuredHeight();
        // The block proceeds if either size is non-zero.
        if (formWidth > 0 || listViewHeight > 0) {
            maxShowFieldSize = getMaxShowField((int) (getMeasuredWidth() / density));
            measuredItemHeight(listViewHeight);
            isMeasure = true;
            if (queryBean != null && !queryBean.isEmpty()) {
                loadData(queryBean);
            }
        }
    }

    //根据listView的高度重新确定每个条目的高度，保证listView的高度都显示成功，没有多余的空白或者是条目不完整的情况
    private void measuredItemHeight(double listViewHeight) {
        int pageSize = (int) (listViewHeight / itemHeight);
        if (pageSize <= 0) {
            return;
        }
        itemHeight = listViewHeight / pageSize;

        this.queryBean.pageSize = pageSize;

    }

    /**
     * 得到能显示字段的个数
     */
    public static int getMaxShowField(int formWidth) {
        return formWidth / FIELD_MIN_WIDTH;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    private void toast(String string) {
        Toast.makeText(getContext(), string, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取需要显示字段的个数
     */
    public int getShowFieldSize() {
        return showFields.length;
    }

    /**
     * 设置条目显示个数并刷新数据
     */
    public void setPageSize(int pageSize) {
        this.queryBean.pageSize = pageSize;
        int firstIndex = queryBean.firstIndex;
        int page = firstIndex % pageSize;
        queryBean.firstIndex = firstIndex - page;

        //重计算页数
        int totalDatasize = queryBean.totalDataSize;
        resetPageCount(totalDatasize, pageSize);
        //刷新列表
        updateListView();
    }

    public double getItemHeight() {
        return itemHeight;
    }

    public int getPageSize() {
        return queryBean.pageSize;
    }

    public String[] getShowFields() {
        return showFields;
    }

    public void setQueryResultSize(int queryResultSize) {
        resetPageCount(queryResultSize, getPageSize());
    }

    /**
     * The page count is rounded up. For example, 45 rows with 10 per page gives 5 pages.
     */
    private void resetPageCount(int queryResultSize, int pageSize) {
        //计算总页数
        int pageCount = (int) Math.ceil(queryResultSize * 1.0 / pageSize);
        //更新总页数图标
        updatePageCount(pageCount);
    }

    public String getTableName() {
        return queryBean.tableName;
    }

    public int getDividerHeight() {
        return dividerHeight;
    }

    public ArrayList<DataRow> getData() {
        return adapter.getData();

    }

    /**
     * 是否响应item的点击事件
     */
    public void setItemClickable(boolean itemClickable) {
        this.itemClickable = itemClickable;
    }

    /**
     * Feature-layer tables get 54 dp of right padding on the header row, and the adapter is told
     * the same flag.
     */
    public void setTableName(String tableName) {
        boolean isFeatureLayer = isFeatureLayer(tableName);
        Resources resources = getContext().getResources();
        float density = resources.getDisplayMetrics().density;
        titleLine.setPadding(0, 0, isFeatureLayer ? (int) (54 * density) : 0, 0);
        adapter.setIsFeatureLayer(isFeatureLayer);
    }

    /**
     * Only the four Buttons have this listener. The page label also carries a string tag but has
     * no listener, and unknown tags fall through to the default case.
     */
    View.OnClickListener buttonsListen = new OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null && tag instanceof String) {
                String string = (String) tag;
                switch (string) {
                    case "首页":
                        firstPager();
                        break;
                    case "上一页":
                        lastPager();
                        break;
                    case "下一页":
                        nextPager();
                        break;
                    case "尾页":
                        endPager();
                        break;
                    default:
                        break;
                }
            }
        }
    };


    private void endPager() {
        int firstIndex = getEndPagerFirstIndex();
        if (firstIndex == queryBean.firstIndex) {
            toast("当前已经是尾页了");
        } else {
            queryBean.firstIndex = firstIndex;
            updateListView();
        }
    }

    /**
     * Start index of the last page. For example, 45 rows with size 10 gives 40, 40 rows gives 30,
     * and 0 rows gives max(-10, 0) = 0.
     */
    private int getEndPagerFirstIndex() {
        int pageSize = getPageSize();
        int totalSize = queryBean.totalDataSize;
        int mod = totalSize % pageSize;
        if (mod == 0) {
            mod = pageSize;
        }
        return Math.max(totalSize - mod, 0);
    }

    /**
     * For example, with 45 rows and size 10, firstIndex 30 advances to 40. At 40, the check 40 ≥
     * 35 holds, so a toast is shown instead.
     */
    private void nextPager() {

        int pageSize = getPageSize();
        int firstIndex = queryBean.firstIndex;
        if (firstIndex >= queryBean.totalDataSize - pageSize) {
            toast("当前已经是最后一页了");
        } else {
            queryBean.firstIndex = firstIndex + pageSize;
            updateListView();
        }
    }

    /**
     * Steps back one page but never below 0. Already being at 0 shows a toast instead of
     * reloading.
     */
    private void lastPager() {
        int firstIndex = queryBean.firstIndex;
        if (firstIndex == 0) {
            toast("当前已经是第一页了");
        } else {
            queryBean.firstIndex = Math.max(firstIndex - getPageSize(), 0);
            updateListView();
        }
    }

    private void firstPager() {
        if (queryBean.firstIndex == 0) {
            toast("当前已经是首页了");
        } else {
            queryBean.firstIndex = 0;
            updateListView();
        }
    }


    /**
     * A null or empty result gives the adapter an empty list so old rows are cleared. The page
     * label is then updated from the bean's firstIndex.
     */
    private void listviewLoadData(RecordSet dataset) {
        ArrayList<DataRow> rows;
        if (dataset != null && dataset.size() > 0) {
            rows = dataset.getDataRows();
        } else {
            rows = new ArrayList<DataRow>();
        }
        adapter.setData(rows);

        //更新页码
        updateCurrentPages();
    }


}
