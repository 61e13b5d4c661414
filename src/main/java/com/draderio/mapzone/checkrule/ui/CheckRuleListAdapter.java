/*
 * Lists check rules by name for a ListView. It hands row and menu clicks to the two listeners
 * given at construction and marks each view with its position so the listeners can find the rule.
 * The menu button appears only when showType equals
 * CheckDataResultActivity.SHOW_TYPE_ALL_CHECKRULE.
 */
package com.draderio.mapzone.checkrule.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.checkrule.UniCheckRule;

import java.util.ArrayList;

public class CheckRuleListAdapter extends BaseAdapter {

    /**
     * Tag key under which each row view stores its position, for use by itemClickListen.
     */
    public static final int TAG_KEY_POSITION = R.id.tag_key_position;
    private LayoutInflater inflater;
    private ArrayList<UniCheckRule> showRules = new ArrayList<UniCheckRule>();
    private View.OnClickListener itemClickListen, menuListen;
    /**
     * Read only when a row view is inflated, so it has to be set before the list first draws.
     */
    private int showType;

    public CheckRuleListAdapter(Context context, View.OnClickListener itemClickListen, View.OnClickListener menuListen) {
        this.inflater = LayoutInflater.from(context);
        this.itemClickListen = itemClickListen;
        this.menuListen = menuListen;
    }

    public int getCount() {
        return showRules.size();
    }

    public void setShowRules(ArrayList<UniCheckRule> checkRules) {
        // Keeps the caller's list by reference. Changes show after notifyDataSetChanged.
        showRules = checkRules;
    }

    public UniCheckRule getItem(int position) {
        return showRules.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group_check_rule_list, parent, false);
            // Attached once per inflated view. The listener finds the item through the
            // TAG_KEY_POSITION tag, which is refreshed on every bind.
            convertView.setOnClickListener(itemClickListen);
            convertView.findViewById(R.id.imb_menu_item_check_rule_list).setVisibility(showType == CheckDataResultActivity.SHOW_TYPE_ALL_CHECKRULE ? View.VISIBLE : View.GONE);
        }

        UniCheckRule checkRule = showRules.get(position);

        TextView tvName = (TextView) ViewHelper.findViewById(convertView, R.id.tv_name_item_check_rule_list);
        tvName.setText(checkRule.getName());

        ImageButton imMenu = (ImageButton) ViewHelper.findViewById(convertView, R.id.imb_menu_item_check_rule_list);
        imMenu.setOnClickListener(menuListen);
        // The plain tag holds the position as an Integer, which is what menuListen has to read
        // back.
        imMenu.setTag(position);

        convertView.setTag(TAG_KEY_POSITION, position);
        return convertView;
    }

    public void setShowType(int i) {
        showType = i;
    }
}
