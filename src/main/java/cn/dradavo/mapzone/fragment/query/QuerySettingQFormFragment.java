/*
 * Lists the tables that DataManager offers for querying and lets the user choose which of them are
 * queryable. A row tap toggles one table, while the invert and select-all buttons change all of
 * them at once. The shared DataProperties and the table list are read once, when the view is
 * built. The adapter draws each row's icon from DataProperties every time it renders a row. After
 * every change the list is redrawn and DataProperties is saved to the path from
 * FileUtils.getOpenStructPath.
 */
package cn.dradavo.mapzone.fragment.query;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataProperties;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;

/**
 * 查询设置Fragment--设置查询表
 */
@SuppressLint("ValidFragment")
public class QuerySettingQFormFragment extends Fragment implements View.OnClickListener {

    private View parentView;
    /**
     * Set by the constructor; the adapter inflates row views with it and initDisplay reads a
     * dimension from it.
     */
    private Activity activity;
    /**
     * Shared settings object recording which tables are queryable; row icons, taps and buttons all
     * read or change it.
     */
    private DataProperties dataProperties;
    /**
     * Filled by initDate; the adapter draws this same list, so a list position indexes straight
     * into it.
     */
    private ArrayList<Table> tables;
    private QuerySettingQFormAdapter querySettingQFormAdapter;


    public QuerySettingQFormFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @SuppressLint("NewApi")
    @TargetApi(19)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initDate must run before initView, because the adapter and the item listener read tables
        // and dataProperties.
        parentView = inflater.inflate(R.layout.liebiao_query__setting_qform_fg, container, false);
        initDate();
        initView();
        return parentView;
    }

    private void initDate() {
        dataProperties = DataManager.getInstance().getProperties();
        tables = DataManager.getInstance().getQueryTables(false);
    }

    @SuppressLint("NewApi")
    @TargetApi(19)
    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void initView() {
        ListView query_setting_qform_lv = (ListView) parentView.findViewById(R.id.query_setting_qform_lv);
        TextView query_setting_qform_fanxuan = (TextView) parentView.findViewById(R.id.query_setting_qform_fanxuan);
        TextView query_setting_qform_quanxuan = (TextView) parentView.findViewById(R.id.query_setting_qform_quanxuan);
        query_setting_qform_fanxuan.setOnClickListener(this);
        query_setting_qform_quanxuan.setOnClickListener(this);
        querySettingQFormAdapter = new QuerySettingQFormAdapter(tables);
        query_setting_qform_lv.setAdapter(querySettingQFormAdapter);
        query_setting_qform_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter was built on this same list, so the clicked position maps directly
                // to its table.
                Table table = tables.get(position);
                // Toggle: a queryable table is removed by name, any other is added by name.
                if (dataProperties.isQueryableTable(table)) {
                    dataProperties.removeQueryableTable(table.getTableName());
                } else {
                    dataProperties.addQueryableTable(table.getTableName());
                }
                // Redraw first so the row's icon flips, then save, so each single tap is persisted
                // at once.
                querySettingQFormAdapter.notifyDataSetChanged();
                dataProperties.saveProperties(FileUtils.getOpenStructPath());
            }
        });
    }

    private void initDisplay() {
        // Width comes from the query_panel_width dimension; height fills the parent.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) activity.getResources().getDimension(R.dimen.query_panel_width), LinearLayout.LayoutParams.MATCH_PARENT);
        parentView.setLayoutParams(layoutParams);
    }

    public static TranslateAnimation moveToViewLocation() {
        // Slides the view in horizontally, from one full own-width to the right (X from 1.0 to 0.0
        // of its width), with Y fixed at 0.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF,
                +1.0f,
                Animation.RELATIVE_TO_SELF,
                +0.0f,
                Animation.RELATIVE_TO_SELF,
                0f,
                Animation.RELATIVE_TO_SELF,
                0f);
        mHiddenAction.setDuration(300);// 设置动画持续时间
        return mHiddenAction;

    }

    class QuerySettingQFormAdapter extends BaseAdapter {
        private ArrayList<Table> tables;

        private QuerySettingQFormAdapter(ArrayList<Table> tables) {
            this.tables = tables;
        }

        @Override
        public int getCount() {
            return tables.size();
        }

        @Override
        public Object getItem(int position) {
            return tables.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so no state from a
            // recycled row carries over.
            View query_setting_qform_lv_item = View.inflate(activity, R.layout.query_setting_qform_lv_item, null);
            TextView query_setting_qform_lv_item_tv = (TextView) query_setting_qform_lv_item.findViewById(R.id.query_setting_qform_lv_item_tv);
            ImageView query_setting_qform_lv_item_iv = (ImageView) query_setting_qform_lv_item.findViewById(R.id.query_setting_qform_lv_item_iv);
            Table table = tables.get(position);
            query_setting_qform_lv_item_tv.setText(table.getTableAliasName());
            // The icon is decided from DataProperties at draw time, so notifyDataSetChanged is
            // enough to show any change.
            if (dataProperties.isQueryableTable(table)) {
                setBackgroundWithSelectState(query_setting_qform_lv_item_iv, true);
            } else {
                setBackgroundWithSelectState(query_setting_qform_lv_item_iv, false);
            }
            return query_setting_qform_lv_item;
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Invert: every queryable table is removed and every other is added; with A queryable
            // and B not, afterwards only B is queryable.
            case R.id.query_setting_qform_fanxuan:
                for (int i = 0; i < tables.size(); i++) {
                    Table table = tables.get(i);
                    if (dataProperties.isQueryableTable(table)) {
                        dataProperties.removeQueryableTable(table.getTableName());
                    } else {
                        dataProperties.addQueryableTable(table);
                    }
                }
                break;
            // Select all: only tables not yet queryable are added; none are removed.
            case R.id.query_setting_qform_quanxuan:
                for (int i = 0; i < tables.size(); i++) {
                    Table table = tables.get(i);
                    if (!(dataProperties.isQueryableTable(table))) {
                        dataProperties.addQueryableTable(table);
                    }
                }
                break;

            default:
                break;
        }
        // Runs after any click, including ids matched by no case, so the list is redrawn and the
        // properties saved every time.
        querySettingQFormAdapter.notifyDataSetChanged();
        dataProperties.saveProperties(FileUtils.getOpenStructPath());
    }

    /**
     * 关闭Fragment
     */
    public void close() {
        // getFragmentManager returns null when the fragment is not attached, so this check skips
        // removal then.
        if (null != getFragmentManager()) {
            // commitAllowingStateLoss lets the removal go through even after the activity's state
            // is saved, though it may then be lost on restore.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * 设置图片选中状态
     */
    private void setBackgroundWithSelectState(ImageView tagertView, boolean isSelected) {
        // Only two drawables are used, one for the selected state and one for the normal state.
        tagertView.setImageResource(isSelected ? R.drawable.btn_shortcut_item_selected : R.drawable.btn_shortcut_item_normal);
    }
}
