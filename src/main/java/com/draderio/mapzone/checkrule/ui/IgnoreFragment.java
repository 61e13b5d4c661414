/*
 * Shows the rules the host activity reports as ignored, split into two lists: rules ignored for
 * the current record and rules ignored for all records. refresh takes the activity's ignored
 * rules, sorts each one by isIgnoreAllData and hands each group to its own adapter. A row's menu
 * button records which list it belongs to and its position, then opens a two-item popup. The popup
 * callback reads that shared state to find the rule, then opens its detail screen or asks the
 * activity to remove the ignore. Tapping a row itself opens the detail screen directly.
 */
package com.draderio.mapzone.checkrule.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.draderio.R;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.utils.MListPopWindow.MListPopupWindow;

import java.util.ArrayList;

public class IgnoreFragment extends Fragment {
    /**
     * Tells getItem which adapter to read from; the other constant selects the all-records list.
     */
    private final static int TYPE_CURRENT_DATA_IGNORE_ITEM =1;
    private final static int TYPE_ALL_DATA_IGNORE_ITEM =2;

    /**
     * Written by the two menu-button listeners just before the popup opens, so the popup callback
     * resolves its position against the same list the button came from.
     */
    private int clickItemType = TYPE_CURRENT_DATA_IGNORE_ITEM;
    private View view;
    private CheckDataResultActivity activity;
    private CheckRuleListAdapter currentIgnoreAdapter;
    private CheckRuleListAdapter allDataIgnoreAdapter;
    /**
     * Row position of the last menu button pressed; saved in showMenu and read later, when a popup
     * item is chosen.
     */
    private int currentPosition;
    private View.OnClickListener menuListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 点击按钮时，启动菜单窗口
            int position = (int) view.getTag();

            // Menu buttons carry the row position in their plain tag, while row clicks read a
            // separate keyed tag.
            clickItemType = TYPE_CURRENT_DATA_IGNORE_ITEM;
            showMenu(view, position);
        }
    };
    private View.OnClickListener allMenuListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // 点击按钮时，启动菜单窗口
            int position = (int) view.getTag();

            clickItemType = TYPE_ALL_DATA_IGNORE_ITEM;
            showMenu(view, position);
        }
    };

    /**
     * MListPopupWindow 菜单被单击的响应函数
     */
    private AdapterView.OnItemClickListener itemMenuListen = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // showMenu has already set currentPosition and clickItemType, so this returns the rule
            // whose menu was opened.
            UniCheckRule checkRule = getItem(currentPosition);
            switch (position){
                case 0:
                    //打开检查规则
                    Intent intent = new Intent(getActivity(), CheckRuleInfoActivity.class);
                    intent.putExtra("checkRule_info", checkRule);
                    startActivity(intent);
                    break;
                // Item 1 removes the ignore. Rules from the current-record list pass the
                // activity's record id; rules from the all-records list pass an empty string in
                // its place.
                case 1:
                    String ignoreData = activity.getDataId();
                    if(clickItemType == TYPE_ALL_DATA_IGNORE_ITEM)
                        ignoreData = "";
                    activity.removeIgnoreCheckRule(checkRule, ignoreData);
                    break;
                default:
                    break;
            }
        }
    };

    private View.OnClickListener itemClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Row views store their position under TAG_KEY_POSITION, which is kept apart from the
            // plain tag used by menu buttons.
            int position = (int) view.getTag(CheckRuleListAdapter.TAG_KEY_POSITION);
            UniCheckRule checkRule = currentIgnoreAdapter.getItem(position);
            passItemListen(view, checkRule);
        }
    };
    private View.OnClickListener allItemClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = (int) view.getTag(CheckRuleListAdapter.TAG_KEY_POSITION);
            UniCheckRule checkRule = allDataIgnoreAdapter.getItem(position);
            passItemListen(view, checkRule);
        }
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_ignore_rules, null);
        // The host must be a CheckDataResultActivity or this cast fails; refresh and the menu
        // actions depend on it.
        activity = (CheckDataResultActivity) getActivity();
        initView(view);
        return view;
    }

    private void initView(View view){
        ListView lvCurrentDataIgnore = (ListView) view.findViewById(R.id.elv_current_data_ignore_resut_activity);
        lvCurrentDataIgnore.setVisibility(View.VISIBLE);

        // 当前记录忽略的规则
        currentIgnoreAdapter = new CheckRuleListAdapter(activity, itemClickListen, menuListen);
        lvCurrentDataIgnore.setAdapter(currentIgnoreAdapter);

        // 所有记录忽略的规则
        ListView lvAllDataIgnore = (ListView) view.findViewById(R.id.elv_all_data_ignore_resut_activity);
        allDataIgnoreAdapter = new CheckRuleListAdapter(activity, allItemClickListen, allMenuListen);
        lvAllDataIgnore.setAdapter(allDataIgnoreAdapter);

        // Fills both lists as soon as the adapters exist; onResume refreshes them again, so
        // removals made on other screens appear on return.
        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    /**
     * 在吊出的菜单上生成菜单项目
     */
    private void showMenu(View view, int position){
        // The order of the labels must match the cases in itemMenuListen: 0 opens the rule, 1
        // removes the ignore.
        currentPosition = position;
        ArrayList<String> data = new ArrayList<>();
        data.add("数据检查规则");
        data.add("从列表中移除此忽略规则");

        // Creating the popup is enough to show it; the chosen index comes back through
        // itemMenuListen.
        MListPopupWindow popupWindow = new MListPopupWindow(getActivity(), view, null, data, true,
                itemMenuListen);
    }

    private UniCheckRule getItem(int position){
        UniCheckRule checkRule;
        if(clickItemType == TYPE_CURRENT_DATA_IGNORE_ITEM)
            checkRule = currentIgnoreAdapter.getItem(position);
        else
            checkRule = allDataIgnoreAdapter.getItem(position);
        return checkRule;
    }

    /**
     * 忽略规则项目单击事件
     * @param view 被单击的 view
     * @param checkRule 对应的检查规则
     */
    private void passItemListen(View view, UniCheckRule checkRule){
        //打开检查规则
        Intent intent = new Intent(getActivity(), CheckRuleInfoActivity.class);
        intent.putExtra("checkRule_info", checkRule);
        startActivity(intent);
    }

    public void refresh(){
        // Each rule lands in exactly one list. For example, three ignored rules where one has
        // isIgnoreAllData true give two current-record rows and one all-records row.
        ArrayList<UniCheckRule> ignoreRules = activity.getIgnoreRules();

        ArrayList<UniCheckRule> currentIgnoreRules = new ArrayList<>();
        ArrayList<UniCheckRule> allIgnoreRules = new ArrayList<>();
        for (UniCheckRule rule : ignoreRules){
            if(rule.isIgnoreAllData()){
                allIgnoreRules.add(rule);
            } else {
                currentIgnoreRules.add(rule);
            }
        }

        // Each adapter gets a new list and is then notified, so its ListView redraws with the new
        // rows.
        currentIgnoreAdapter.setShowRules(currentIgnoreRules);
        currentIgnoreAdapter.notifyDataSetChanged();

        allDataIgnoreAdapter.setShowRules(allIgnoreRules);
        allDataIgnoreAdapter.notifyDataSetChanged();
    }
}
