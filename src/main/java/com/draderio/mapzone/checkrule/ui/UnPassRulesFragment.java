/*
 * Lists the rules that failed checking for the host activity's record and leads the user to the
 * offending data. Tapping a row tags the rule with its position and runs unpassItemListen. That
 * method lets a registered listener handle the rule first, then opens the single failing record or
 * an error list. A row's menu button saves its position and opens a three-item popup. The popup
 * opens the rule's details or asks the activity to ignore the rule for this record or for all
 * records. The activity supplies the record id, table name, filter and the list of failed rules.
 */
package com.draderio.mapzone.checkrule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.checkrule.DataCheckHelper;
import com.draderio.mapzone.checkrule.ICheckRuleListen;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.utils.MListPopWindow.MListPopupWindow;

import java.util.ArrayList;
import java.util.List;

/**
 * 显示没有通过的检查规则
 */
public class UnPassRulesFragment extends Fragment {
    /**
     * Must be set through setShowType before onCreateView, since it is handed to the adapter only
     * there.
     */
    private int showType;
    private CheckDataResultActivity activity;
    private String dataId;
    private String mainTable;
    /**
     * Read from the activity with mainTable in onCreateView and forwarded to
     * CheckRuleErrorListActivity when a rule has several failing records.
     */
    private String filter;
    private int clickPosition = -1;
    private CheckRuleListAdapter checkRuleAdapter;
    private int currentPosition;
    /**
     * MListPopupWindow 菜单被单击的响应函数
     */
    private AdapterView.OnItemClickListener itemMenuListen = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Uses the position saved by showMenu; the popup's position argument only selects the
            // action.
            UniCheckRule checkRule = checkRuleAdapter.getItem(currentPosition);
            switch (position){
                case 0:
                    //打开检查规则
                    Intent intent = new Intent(getActivity(), CheckRuleInfoActivity.class);
                    intent.putExtra("checkRule_info", checkRule);
                    startActivity(intent);
                    break;
                // Here the first argument is 1, while the pass-rules fragment passes 0. A missing
                // record id shows a toast instead of ignoring.
                case 1:
                    if(!TextUtils.isEmpty(dataId))
                        activity.checkRuleIgnoreData(1,
                                currentPosition, dataId);
                    else{
                        Toast.makeText(getContext(), "没有获取到当期记录的MZGUID，此功能无法使用。",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                case 2:
                    activity.checkRuleIgnoreData(1,
                            currentPosition, "");
                    break;
                default:
                    break;
            }
        }
    };
    private View.OnClickListener menuListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 点击按钮时，启动菜单窗口
            int position = (int) view.getTag();
            showMenu(view, position);
        }
    };
    private View.OnClickListener itemClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag(CheckRuleListAdapter.TAG_KEY_POSITION);
            UniCheckRule checkRule = checkRuleAdapter.getItem(position);
            // Both the fragment and the rule itself record the tapped position before the rule is
            // passed to the open handlers.
            clickPosition = position;
            checkRule.setIndex(position);
            unpassItemListen(view, checkRule);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Shares the pass-rules layout and list id, so both fragments use the same list view
        // setup.
        View view = inflater.inflate(R.layout.fragment_pass_rules, null);
        ListView elvCheckList = (ListView) view.findViewById(R.id.elv_check_data_resut_activity);

        activity = (CheckDataResultActivity) getActivity();
        dataId = activity.getDataId();
        mainTable = activity.getMainTableName();
        filter = activity.getFilter();

        checkRuleAdapter = new CheckRuleListAdapter(activity, itemClickListen, menuListen);
        checkRuleAdapter.setShowType(showType);
        checkRuleAdapter.setShowRules(activity.getUnPassRules());
        elvCheckList.setAdapter(checkRuleAdapter);

        // Re-reads the failed rules from the activity right after the adapter is attached.
        refresh();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * 在 ClickList 上菜单点击事件的首处理函数
     */
    private void showMenu(View view, int position){
        currentPosition = position;
        ArrayList<String> data = new ArrayList<>();
        data.add("数据检查规则");
        data.add("在当前记录中忽略此规则");
        data.add("在所有记录中忽略此规则");

        MListPopupWindow popupWindow = new MListPopupWindow(getActivity(), view, null, data, true,
                itemMenuListen);
    }

    /**
     * 尝试定位有错误的规则中指出的没有通过检查的记录。
     *
     * 规则：
     * 1.回调接口已处理时，跳过默认处理
     * 2.规则中没有错误数据，不做处理
     * 3.规则中只有一条错误数据，直接打开该数据
     * 4.规则中有多条错误数据，尝试显示错误列表，否则由 CheckRuleErrorListActivity 处理
     * @param view 被单击的 view
     * @param checkRule 不能通过检查的规则
     */
    private void unpassItemListen(View view, UniCheckRule checkRule){
        // 检查检查规则处理实例是否处理错误数据
        ICheckRuleListen checkRuleListen = DataCheckHelper.getInstance().getCheckRuleListen();
        // A registered listener is offered the rule first; default handling is skipped only when
        // it returns true.
        if(checkRuleListen != null){
            // 跳过默认处理
            if(checkRuleListen.openCheckRuleErrorData(getActivity(), checkRule, checkRule.getTableName(),
                    checkRule.getErrorData()) )
                return;
        }


        // 错误数据
        ArrayList<String> errorDataList = checkRule.getErrorData();

        // The count of failing record ids picks the action: 0 does nothing, 1 opens that record,
        // and 2 or more show a list.
        switch (errorDataList.size()){
            case 0:
                break;
            // With one id, that record is opened, and the full list of failed rules is passed
            // along with the rule.
            case 1:
                // 打开数据
                DataCheckHelper.getInstance().openCheckRuleErrorData(getActivity(),activity.getUnPassRules(),
                        checkRule, checkRule.getTableName(), errorDataList.get(0));
                return;
            // With several ids, DataCheckHelper's showErrorList is tried first; the error-list
            // activity starts only if that returns false, and it receives the activity's main
            // table and filter, not the rule's own table.
            default:
                // 多条错误数据
                //尝试使用可能的方法显示错误数据
                if(!DataCheckHelper.getInstance().showErrorList(getActivity(), checkRule)){
                    //无法处理时 展开错误列表
                    Intent intent = new Intent(activity, CheckRuleErrorListActivity.class);
                    intent.putExtra("checkRule", checkRule);
                    intent.putExtra("tableName", mainTable);
                    intent.putExtra("filter", filter);
                    activity.startActivity(intent);
                }
                return;
        }
    }

    /**
     * 根据规则的错误数据 MZGUID，返回 DataRow 列表
     * @param checkRule 需要找到异常数据的规则
     * @return DataRow 列表。如果没有找到，则为空列表。
     */
    private List<DataRow> getErrorData(UniCheckRule checkRule) {
        List<DataRow> errorList = new ArrayList<>();
        Table table = DataManager.getInstance().getTableByName(checkRule.getTableName());
        // An unknown table name yields an empty list.
        if(table != null){
            String autoIncrementField = table.getAutoIncrementField();
            ArrayList<String> errorData = checkRule.getErrorData();
            for (String errorDataId : errorData){
                // Each id is matched against the table's auto-increment field, and only the first
                // matching row is kept. Ids with no match are dropped, so three ids with one
                // missing give two rows.
                RecordSet query = table.Query("*", autoIncrementField + "='" + errorDataId + "'");
                if(query != null && query.size() > 0){
                    DataRow dataRow = query.get(0);
                    errorList.add(dataRow);
                }
            }
        }
        return errorList;
    }
    
    public void refresh(){
        // Reloads from the activity, so rules ignored through the popup drop out after the next
        // resume.
        checkRuleAdapter.setShowRules(activity.getUnPassRules());
        checkRuleAdapter.notifyDataSetChanged();
    }

    public void setShowType(int showType) {
        this.showType = showType;
    }
}
