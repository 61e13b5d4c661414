/*
 * Lists the rules that passed checking for the host activity's current record. The adapter is
 * filled from the activity when the view is created and again on every resume. Tapping a row opens
 * that rule's detail screen. A row's menu button saves the row position and opens a three-item
 * popup. Its callback opens the detail screen or asks the activity to ignore the rule for this
 * record or for all records.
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
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.utils.MListPopWindow.MListPopupWindow;

import java.util.ArrayList;

/**
 * 显示通过的规则
 */
public class PassRulesFragment extends Fragment {
    private CheckDataResultActivity activity;
    /**
     * Record id read once in onCreateView; when it is null or empty, the ignore-for-this-record
     * action only shows a toast.
     */
    private String dataId;
    private CheckRuleListAdapter checkRuleAdapter;
    /**
     * Set in showMenu before the popup opens, and read by itemMenuListen to find the chosen rule.
     */
    private int currentPosition;
    private View.OnClickListener menuListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 点击按钮时，启动菜单窗口
            int position = (int) view.getTag();
            showMenu(view, position);
        }
    };
    /**
     * MListPopupWindow 菜单被单击的响应函数
     */
    private AdapterView.OnItemClickListener itemMenuListen = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Looks up the rule by the position saved when its menu was opened, not by the popup's
            // own position argument.
            UniCheckRule checkRule = checkRuleAdapter.getItem(currentPosition);
            switch (position){
                case 0:
                    //打开检查规则
                    Intent intent = new Intent(getActivity(), CheckRuleInfoActivity.class);
                    intent.putExtra("checkRule_info", checkRule);
                    startActivity(intent);
                    break;
                case 1:
                    // The first argument is 0 here, while the unpassed-rules fragment passes 1.
                    // The position indexes the list this adapter shows.
                    if(!TextUtils.isEmpty(dataId))
                        activity.checkRuleIgnoreData(0,
                                currentPosition, dataId);
                    else{
                        Toast.makeText(getContext(), "没有获取到当期记录的MZGUID，此功能无法使用。",
                                Toast.LENGTH_LONG).show();
                    }
                    break;
                // Same call as item 1, but an empty string goes in place of the record id.
                case 2:
                    activity.checkRuleIgnoreData(0,
                            currentPosition, "");
                    break;
                default:
                    break;
            }
        }
    };
    private View.OnClickListener itemClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag(CheckRuleListAdapter.TAG_KEY_POSITION);
            UniCheckRule checkRule = checkRuleAdapter.getItem(position);
            passItemListen(view, checkRule);
        }
    };

    /**
     * 规则执行无异常
     * @param view 所属 View
     * @param checkRule 工作规则
     */
    private void passItemListen(View view, UniCheckRule checkRule) {
        //打开检查规则
        Intent intent = new Intent(getActivity(), CheckRuleInfoActivity.class);
        intent.putExtra("checkRule_info", checkRule);
        startActivity(intent);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pass_rules, null);
        ListView elvCheckList = (ListView) view.findViewById(R.id.elv_check_data_resut_activity);

        // The host must be a CheckDataResultActivity, because this fragment reads the record id
        // and pass rules from it.
        activity = (CheckDataResultActivity) getActivity();
        dataId = activity.getDataId();

        checkRuleAdapter = new CheckRuleListAdapter(activity, itemClickListen, menuListen);
        checkRuleAdapter.setShowRules(activity.getPassRules());
        elvCheckList.setAdapter(checkRuleAdapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * 在吊出的菜单上显示操作的菜单项目
     */
    private void showMenu(View view, int position){
        currentPosition = position;
        ArrayList<String> data = new ArrayList<>();
        // Label order has to match the switch cases: 0 opens the rule, 1 ignores it for this
        // record, 2 ignores it for all records.
        data.add("数据检查规则");
        data.add("在当前记录中忽略此规则");
        data.add("在所有记录中忽略此规则");

        MListPopupWindow popupWindow = new MListPopupWindow(getActivity(), view, null, data, true,
                itemMenuListen);
    }

    public void refresh(){
        // Reloads from the activity on each call, so rules ignored elsewhere drop out of the list
        // after a resume.
        checkRuleAdapter.setShowRules(activity.getPassRules());
        checkRuleAdapter.notifyDataSetChanged();
    }
}
