/*
 * Fragment for building a table query from a spinner of query tables, a condition-builder view and
 * a list of past queries. The spinner's first entry is a placeholder, so spinner position i stands
 * for tables[i-1], and the selection listener keeps tableName and the condition view's table in
 * step. Pressing the select button checks that a table and a complete filter exist, opens
 * QueryResultActivity with the table name and filter, then stores a history string through the
 * QueryHistory singleton and reloads the list. Tapping a history item reruns its query without
 * adding a new history entry.
 */
package cn.dradavo.mapzone.query;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.QueryResultActivity;
import cn.dradavo.mapzone.adapter.QueryHistoryAdapter;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.query.field.HistoryBean;
import cn.dradavo.mapzone.util.AlertDialogs;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.fragment.BaseFragment;
import com.draderio.mapzone.widget.query.LoadTask;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

public class AdvancedQueryFragment extends BaseFragment<LoadTask.QueryBean> {
    /**
     * Shown at spinner position 0 so the real tables start at position 1.
     */
    public final static String EMPTY_TABLE_NAME = "请选择表名";
    /**
     * Stored as the description in a history string when the condition view gives an empty
     * description.
     */
    public final static String QUERY_FILTER_EMPTYE = "全部";
    /**
     * Replaced by upDateHistory on each reload and then handed to the adapter, so the two lists
     * stay the same object.
     */
    private ArrayList<HistoryBean> histories; /*历史记录*/
    private QueryHistoryAdapter historyAdapter;
    private QueryHistory historyHelper;

    private Spinner spTable;
    /**
     * Entry i appears at spinner position i + 1.
     */
    private ArrayList<Table> tables; /*spinner中的表*/
    private ListView lvHistory;

    private QueryPagerView selectView;

    /**
     * Raw name of the selected table; empty when the placeholder is chosen, and checked with
     * TextUtils.isEmpty so null and empty are treated alike.
     */
    private String tableName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_advanced_query, container, false);
        historyHelper = QueryHistory.getInstance(getActivity());
        // initView must run first: initData uses lvHistory and, through setSpinnerTable, the
        // tables list that initView loads.
        initView(view);
        initData();
        return view;
    }


    private void initData() {
        MZLog.MZStabilityLog("");
        histories = historyHelper.getAdavancedHistories();
        historyAdapter = new QueryHistoryAdapter(getContext(), histories, this);
        lvHistory.setAdapter(historyAdapter);
        // With no history the spinner stays on the placeholder; otherwise the table of the first
        // stored entry is selected.
        if (histories.size() > 0) {
            updatePager(histories.get(0));
        }
    }

    /**
     * 根据历史记录切换Spinner中选中的表
     */
    private void updatePager(HistoryBean historyBean) {
        // Only the table is restored; the entry's conditions are not put back into the condition
        // view.
        setSpinnerTable(historyBean.tableName);
    }

    private void initView(View view) {
        View selectBtn = view.findViewById(R.id.btn_query_item_advanced_select);
        selectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                query();
            }
        });

        selectView = view.findViewById(R.id.sv_advanced_select_fragment);
        spTable = view.findViewById(R.id.sp_table_advanced_fragment);

        tables = DataManager.getInstance().getQueryTables();
        ArrayList<String> tableNames = getDatas(tables);
        ArrayAdapter<String> adapter = new ArrayAdapter(getContext(), R.layout.item_spinner_query, tableNames);
        adapter.setDropDownViewResource(R.layout.item_spinner_query);
        spTable.setAdapter(adapter);
        spTable.setOnItemSelectedListener(tableListen);
        lvHistory = view.findViewById(R.id.lv_history_fragment_advanced);
        // Starts the condition view with one row.
        selectView.addItem();
    }

    /**
     * Only the adapter is replaced; the listener set in initView stays attached, and positions
     * again map to tables[i-1] of the reloaded list.
     */
    public void updataQueryTables() {
        MZLog.MZStabilityLog("");
        tables = DataManager.getInstance().getQueryTables();
        ArrayList<String> tableNames = getDatas(tables);
        ArrayAdapter<String> adapter = new ArrayAdapter(getContext(), R.layout.item_spinner_query, tableNames);
        adapter.setDropDownViewResource(R.layout.item_spinner_query);
        spTable.setAdapter(adapter);
    }

    /**
     * 根据历史记录重新查询
     *
     * @param item
     */
    public void queryByHistory(HistoryBean item) {
        // Goes straight to the query launcher, so rerunning from history adds no new history
        // entry.
        query(item.tableName, item.fitler);
    }

    /**
     * 清除历史记录
     */
    public void clearHistory() {
        if (histories.size() <= 0) {
            Toast.makeText(getContext(), "当前历史项为空,不需要清除", Toast.LENGTH_LONG).show();
        } else {
            String message = "确定清除当前的所有的历史记录";
            AlertDialogs.getInstance().showCustomViewDialog(getContext(), Constances.app_name, message, false, new AlertDialogs.DialogOnClickListener() {
                @Override
                public void onClickListener(View v, Dialog dialog) {
                    dialog.dismiss();
                    // The dialog is dismissed for any button; any button other than cancel
                    // confirms the clearing.
                    if (v.getId() != R.id.dialog_cancel) {
                        historyHelper.clearAdavancedHistories();
                        upDateHistory();
                        // The success message appears only if the reloaded list is really empty.
                        if (histories.size() <= 0) {
                            Toast.makeText(getContext(), "历史记录清除成功", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            });
        }
    }

    /**
     * 更新数据
     */
    private void upDateHistory() {
        // Reloads from storage rather than editing the list in place, then pushes the new list
        // into the adapter.
        histories = historyHelper.getAdavancedHistories();
        historyAdapter.setData(histories);
        historyAdapter.notifyDataSetChanged();
    }

    /* spinner 表选择监听事件   */
    private AdapterView.OnItemSelectedListener tableListen = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // Position 0 is the placeholder and clears the table; other positions shift down by
            // one, e.g. position 3 selects tables[2].
            if (position == 0) {
                setTableName("");
            } else {
                position -= 1;
                // An out-of-range position returns early and leaves the previous tableName in
                // place.
                if (tables == null || tables.size() <= position) {
                    return;
                } else {
                    Table currTable = tables.get(position);
                    setTableName(currTable.getTableName());
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * 根据表名切换Spinner
     */
    private void setSpinnerTable(String table) {
        // Matches the raw table name (getTableName), not the display name; an empty name or no match leaves
        // the selection unchanged.
        if (TextUtils.isEmpty(table))
            return;
        String tableAliasName;
        int len = tables.size();
        for (int i = 0; i < len; i++) {
            tableAliasName = tables.get(i).getTableName();
            if (tableAliasName.equals(table)) {
                // The +1 skips the placeholder, e.g. a match at tables[0] selects spinner position
                // 1.
                spTable.setSelection(i + 1);
                return;
            }
        }
    }

    /**
     * 查询功能
     */
    private void query() {
        if (TextUtils.isEmpty(tableName)) {
            Toast.makeText(getContext(), "请选择表名", Toast.LENGTH_SHORT).show();
            return;
        } else {
            String filter = selectView.getWhereFilter();
            // The condition view returns this exact string when its rows are incomplete, so it is
            // compared literally.
            if ("填写不完整".equals(filter)) {
                Toast.makeText(getContext(), "数据填写不完整", Toast.LENGTH_LONG).show();
                return;
            }
            // The query is launched before the history is written; selectView.toString() becomes
            // the readable description saved with it.
            query(tableName, filter);
            addHistory(tableName, selectView.toString(), filter);
        }
    }

    /**
     * 根据条件查询的方法
     *
     * @param tableName
     * @param filter 查询条件
     */
    private void query(String tableName, String filter) {
        // The extras keys "tableName" and "filter" carry the two values to the result activity.
        QueryFilter currQueryFilter = new QueryFilter(tableName, filter);
        Intent intent = new Intent(getContext(), QueryResultActivity.class);
        intent.putExtra("tableName", currQueryFilter.tableName);
        intent.putExtra("filter", currQueryFilter.filter);
        startActivity(intent);

    }

    /**
     * 将查询的条件进行存储，方便下次查询
     *
     * @param tableName
     * @param filter
     */
    private void addHistory(String tableName, String message, String filter) {
        if (TextUtils.isEmpty(message)) {
            message = QUERY_FILTER_EMPTYE;
        }
        if (filter == null)
            filter = "";
        // The parameter is reused to hold the composed entry alias～description！name～filter, with
        // full-width separators; e.g. a table "T1" with alias "Parcels", an empty description and
        // filter "a=1" gives "Parcels～全部！T1～a=1".
        tableName = getTableAliasName(tableName) + "～" + message + "！" + tableName + "～" + filter;
        historyHelper.addAdvancedHistory(tableName);
        upDateHistory();
    }

    private void addSelectItem() {
        // A condition row can be added only after a table is chosen.
        if (TextUtils.isEmpty(tableName)) {
            Toast.makeText(getContext(), "请选择表名", Toast.LENGTH_SHORT).show();
        } else {
            selectView.addItem();
        }
    }

    public void deleteHistoryByPosition(int position) {
        // The position must be inside the list or ArrayList.remove throws; the shortened list is
        // then saved whole and read back.
        histories.remove(position);
        historyHelper.setAdavancedHistories(histories);
        upDateHistory();
    }

    /**
     * Base-class hooks: this fragment keeps no state across them, so saveData returns null and
     * setData ignores its argument.
     */
    @Override
    public boolean beforeCloseListen() {
        return false;
    }

    @Override
    public LoadTask.QueryBean saveData() {
        return null;
    }

    @Override
    public void setData(LoadTask.QueryBean param) {

    }

    @Override
    public String getTitle() {
        return "查询";
    }

    private void setTableName(String tableName) {
        // The field and the condition view are always set together so the view builds conditions
        // for the same table.
        this.tableName = tableName;
        selectView.setTableName(tableName);
    }

    /**
     * 根据TableName 获取表的别名
     *
     * @param tableName
     * @return
     */
    private String getTableAliasName(String tableName) {
        String alisarName;
        int len = tables.size();

        // The alias is the toString of the first table whose raw name matches, the same text the
        // spinner shows; with no match the raw name is returned.
        for (int i = 0; i < len; i++) {
            Table table = tables.get(i);
            if (table.getTableName().equals(tableName)) {
                alisarName = table.toString();
                return alisarName;
            }
        }
        return tableName;
    }

    private ArrayList<String> getDatas(ArrayList<Table> tables) {
        ArrayList<String> datas = new ArrayList<>();
        String firstData = EMPTY_TABLE_NAME;
        datas.add(firstData);
        // A null table list yields only the placeholder entry.
        if (tables != null) {
            int len = tables.size();
            for (int i = 0; i < len; i++) {
                datas.add(tables.get(i).toString());
            }
        }
        return datas;
    }


    /**
     * 用于存储表名和查询的条件
     */
    private static class HistoryItem {
        public String tableName;
        /**
         * 查询条件，由历史字符串冒号后的部分按逗号拆分得到
         */
        public String[] conditions;

        public HistoryItem(String historyStr) {
            tableName = "";
            conditions = new String[]{};
            // split drops trailing empty parts, so input made only of colons gives length 0 and
            // keeps the empty defaults; parts after the second are ignored, e.g. "T1:a,b" gives
            // table "T1" and conditions ["a", "b"].
            String[] temp = historyStr.split(":");
            int len = temp.length;
            if (temp == null || len == 0)
                return;
            else {
                if (len >= 1)
                    tableName = temp[0];
                if (len >= 2)
                    conditions = temp[1].split(",");
            }
        }
    }


    /**
     * Pairs a table name with its where-filter string for launching a query.
     */
    public static class QueryFilter {
        public String tableName;
        public String filter;

        public QueryFilter(String tableName, String filter) {
            this.tableName = tableName;
            this.filter = filter;
        }
    }
}
