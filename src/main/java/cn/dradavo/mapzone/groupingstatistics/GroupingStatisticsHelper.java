/*
 * Inflates a grouping statistics layout into a caller's ViewGroup, fills its header with the
 * chosen field titles, and loads grouped rows into the list through GroupingStatisticsAdapter.
 * loadData builds the header first, then runs the query and parse on a CommonTask and hands a
 * non-empty GroupingList to the adapter, or shows a toast. asyncLoadData runs a different query
 * path on an AsyncTask and passes the parsed list only to the caller's listener, leaving the
 * header and the adapter untouched. parse merges consecutive rows with an equal first group value
 * into one GroupingItem, so the SQL must return such rows next to each other.
 */
package cn.dradavo.mapzone.groupingstatistics;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.ICursorParse;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;
import com.draderio.mapzone.data.provider.UniNativeDBCursor;
import com.draderio.mapzone.data.provider.UniNativeDBHelper;
import com.draderio.mapzone.mzform.view.CellStateDrawable;
import com.calvira.dradavo.asynctask.CommonTask;
import com.calvira.dradavo.asynctask.CommonTaskListener;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * 分组统计帮助类，使用分组统计的需要初始化一个viewGroup布局
 * 1、初始化view
 * 2、调用loadData来异步加载数据填充listView
 */
public class GroupingStatisticsHelper {
    private Context context;
    private LinearLayout llTitle;
    private GroupingStatisticsAdapter adapter;
    private ListView listView;
    private int boardWidth;
    private int paddingLeft;

    public GroupingStatisticsHelper(ViewGroup viewGroup) {
        this.context = viewGroup.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // Uses the same density-based border and padding as the adapter, so header cells line up
        // with list cells.
        boardWidth = (int) (0.2 * density);
        paddingLeft = (int) (4 * density);
        initView(viewGroup);
    }

    /**
     * 加载分组统计数据，
     *
     * @param groupingInfo 信息
     */
    public void loadData(final GroupingInfo groupingInfo) {
        MZLog.MZStabilityLog("");
        // The header lists the group fields first, then the statistics fields. Cloning keeps
        // addAll from changing the GroupingInfo's own list.
        ArrayList<String> titleFields = (ArrayList<String>) groupingInfo.getGroupFields().clone();
        titleFields.addAll(groupingInfo.getSumFields());
        initTitle(titleFields, groupingInfo.getTableName());
        new CommonTask(context,
                R.string.loading,
                false,
                new CommonTaskListener() {
                    @Override
                    public Object doingOperate() {
                        // Runs off the UI thread. If the query returns a null row list, parse
                        // returns null and the result falls through to the toast.
                        ArrayList<DataRow> dataRows = queryGroupingStatistics(groupingInfo);
                        return parse(groupingInfo, dataRows);
                    }

                    @Override
                    public void resultOperate(Context context, Object result) {
                        // An empty GroupingList is rejected too, so the adapter keeps showing its
                        // previous data.
                        if (result != null && result instanceof GroupingList && !((GroupingList) result).isEmpty()) {

                            adapter.setGroupingTable((GroupingList) result);
                        } else {
                            Toast.makeText(context, "没有获取到分组数据", Toast.LENGTH_LONG).show();
                        }
                    }

                    @Override
                    public void resultCancel(Context context) {

                    }
                }).execute();
    }

    /**
     * 初始化view
     *
     * @param viewGroup 基布
     */
    private void initView(ViewGroup viewGroup) {
        // With attachToRoot true the returned view is viewGroup itself, so the lookups below
        // search the whole parent.
        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_grouping_statistics_layout,
                viewGroup, true);

        llTitle = (LinearLayout) layout.findViewById(R.id.ll_title_grouping_statistics_activity);
        listView = (ListView) layout.findViewById(R.id.lv_grouping_statistics_activity);
        //特殊处理
        llTitle.setBackgroundDrawable(new CellStateDrawable(0xff000000,
                context.getResources().getColor(R.color.query_result_full_bg), boardWidth, 0));
        adapter = new GroupingStatisticsAdapter(context);
        listView.setAdapter(adapter);
    }

    /**
     * 初始化头部控件
     *
     * @param fields 字段名列表
     */
    private void initTitle(ArrayList<String> fields, String tableName) {
        llTitle.removeAllViews();
        Table table = DataManager.getInstance().getTableByName(tableName);
        Struct struct = null;
        if (table != null) {
            //获取表结构，如果表结构不为空，则使用表字段的别名
            struct = table.getStructInfo();
        }
        // One shared zero-width, weight-1 params object gives each title an equal share of the
        // width, matching the adapter's columns.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                0,
                ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        for (String sField : fields) {
            TextView textView = createTextView(context);
            if (struct != null) {
                StructField structField = struct.getStructField(sField);
                if (structField != null) {
                    // Shows the StructField's text in place of the raw name; without a table or a
                    // matching field, the raw name stays.
                    sField = structField.toString();
                }
            }
            textView.setText(sField);
            llTitle.addView(textView, layoutParams);
        }
    }

    @NonNull
    private TextView createTextView(Context context) {
        TextView textView;
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        textView.setTextColor(context.getResources().getColor(R.color.default_text_color));
        textView.setPadding(paddingLeft, 0, 0, 0);
        // Each header cell gets its own drawable.
        textView.setBackgroundDrawable(new CellStateDrawable(0xff000000, 0, boardWidth, 0));
        return textView;
    }


    /**
     * 解析DataRow
     *
     * @param info 统计信息
     * @param list DataRow列表
     * @return
     */
    private static GroupingList parse(GroupingInfo info, ArrayList<DataRow> list) {
        // Null input gives null. A missing or empty first group field gives an empty GroupingList
        // without reading any rows.
        if (null == list) return null;
        GroupingItem groupingItem;
        GroupingList groupingTable = new GroupingList(info);
        ArrayList<String> groupFields = info.getGroupFields();
        if (groupFields.size() <= 0) return groupingTable;
        String groupField0 = groupFields.get(0);
        if (TextUtils.isEmpty(groupField0)) return groupingTable;
        ArrayList<String> allFields = (ArrayList<String>) info.getGroupFields().clone();
        allFields.addAll(info.getSumFields());

        String value0 = null;
        DataRow dataRow;
        GroupingItem itemRow = null;

        for (int i = 0, size = list.size(); i < size; i++) {
            dataRow = list.get(i);
            String curValue0 = dataRow.getValue(groupField0);
            // A row joins the current item only if its first group value equals the previous
            // row's. For example, values A, A, B, A give three items: [A,A], [B], [A]. A null
            // previous value always starts a new item.
            if (value0 != null && curValue0.equals(value0)) {
                itemRow.addData(dataRow);
            } else {
                groupingItem = new GroupingItem(allFields);
                groupingItem.addData(dataRow);
                itemRow = groupingItem;
                //分组值改变，取消合并
                value0 = curValue0;

                groupingTable.addItem(groupingItem);

            }
        }
        return groupingTable;
    }

    /**
     * 把异步逻辑提供给客户自己，方便多个调用的时候公用异步帮助类，少一些重复的线程
     *
     * @param groupingInfo 信息
     * @param loadListen   结果监听，
     */
    public void asyncLoadData(GroupingInfo groupingInfo, final LoadListen loadListen) {
        // Shows no progress dialog and calls rawQuery(sql) directly. It returns GroupingList.EMPTY
        // when there is no info or no table, and otherwise whatever parse gives.
        new AsyncTask<GroupingInfo, Object, GroupingList>() {
            @Override
            protected GroupingList doInBackground(GroupingInfo... groupingInfos) {
                if (groupingInfos.length > 0) {
                    GroupingInfo info = groupingInfos[0];
                    String tableName = info.getTableName();
                    Table table = DataManager.getInstance().getTableByName(tableName);
                    if (null != table) {
                        IDataProvider dataProvider = table.getDataProvider();
                        String sql = info.getSql();
                        RecordSet recordSet = dataProvider.rawQuery(sql);
                        return parse(info, recordSet.getDataRows());

                    }
                }
                return GroupingList.EMPTY;
            }

            @Override
            protected void onPostExecute(GroupingList groupingList) {
                // Runs on the UI thread after doInBackground finishes.
                if (loadListen != null) {
                    loadListen.onPostParse(groupingList);
                }
            }
        }.execute(groupingInfo);

    }

    /**
     * Queries the table's provider through a cursor callback and returns its rows. It returns null
     * when the table is missing or no rows were produced.
     */
    public static ArrayList<DataRow> queryGroupingStatistics(GroupingInfo groupingInfo) {
        MZLog.MZStabilityLog("");
        ArrayList<DataRow> arrayList = null;
        final String tableName = groupingInfo.getTableName();
        Table table = DataManager.getInstance().getTableByName(tableName);
        if (null != table) {
            IDataProvider dataProvider = table.getDataProvider();
            final String sql = groupingInfo.getSql();
            // A one-element array lets the anonymous parser hand its RecordSet out, since captured
            // locals must be effectively final.
            final RecordSet[] recordSet = {null};
            ICursorParse cursorParse = new ICursorParse() {
                @Override
                public void parseCursor(Cursor cursor) {

                }

                @Override
                public void parseNativeCursor(UniNativeDBCursor cursor) {
                    // Turns the native cursor into JSON, derives the column keys from it, then
                    // builds a RecordSet for tableName.
                    JSONArray jsonArray = UniNativeDBHelper.cursorToJsonArray(cursor, false);
                    String[] jsonKey = SQLiteDataProvider.getJsonKey(jsonArray);
                    recordSet[0] = SQLiteDataProvider.jsonArrayToRecordSet(jsonArray, tableName, jsonKey, false);

                }

            };
            dataProvider.rawQuery(cursorParse, sql);
            // Read right after rawQuery returns, so rows appear only if the parser ran during that
            // call.
            if (null != recordSet[0] && recordSet[0].size() != 0) {
                arrayList = recordSet[0].getDataRows();
            }

        }
        return arrayList;
    }


    /**
     * Callback for asyncLoadData, called on the UI thread with the parsed list.
     */
    public interface LoadListen {
        /**
         * 解析结束，后面还可以做一些事情
         *
         * @param groupingList 返回解析的数据
         */
        boolean onPostParse(GroupingList groupingList);
    }

}
