/*
 * Lists past queries through QueryHistoryListViewAdapter and offers a clear action that wipes the
 * stored history, resets the current table's saved date and click point, and reloads the list.
 */
package cn.dradavo.mapzone.fragment.query;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.QueryHistoryListViewAdapter;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

/**
 * Shows saved query history. tableName is used only to clear that table's date and click-point
 * keys. It comes through the constructor and also through the arguments, which the system's
 * recreation gives back to the empty constructor.
 */
@SuppressLint("ValidFragment")
public class QueryHistoryFragment extends Fragment {
    private Activity activity;
    private View parentView;
    private String tableName;
    private QueryHistoryListViewAdapter queryHistoryListViewAdapter;

    /**
     * Instances made this way need arguments holding the table name before onCreate, which reads
     * them without a null check.
     */
    public QueryHistoryFragment() {
    }

    public QueryHistoryFragment(Activity activity, String tableName) {
        // Held only until onCreate, which replaces it with getActivity().
        this.activity = activity;
        this.tableName = tableName;
        Bundle bundle = new Bundle();
        bundle.putString(QueryFilterConditionSelectFragment2.INTENT_KEY_TABLENAME, tableName);
        setArguments(bundle);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = getActivity();
        tableName = getArguments().getString(QueryFilterConditionSelectFragment2.INTENT_KEY_TABLENAME);
    }

    @Override
    @SuppressLint("NewApi")
    @TargetApi(19)
    @RequiresApi(api = 19)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.liebiao_query__history_fg,
                container, false);
        MZLog.MZStabilityLog("QueryHistoryFragment，执行历史查询功能");
        initView();
        return parentView;
    }

    @SuppressLint("NewApi")
    @TargetApi(19)
    @RequiresApi(api = 19)
    private void initView() {
        ListView query_history_lv = (ListView) parentView
                .findViewById(R.id.query_history_lv);
        // The adapter is built from the activity alone and takes no table, so every table's
        // history is listed.
        queryHistoryListViewAdapter = new QueryHistoryListViewAdapter(activity);
        query_history_lv.setAdapter(queryHistoryListViewAdapter);

        TextView query_fragment_clear = (TextView) parentView
                .findViewById(R.id.query_fragment_clear);
        query_fragment_clear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The history key has no table prefix, so clearing it drops the history of every
                // table. The date and click-point keys carry the table prefix, so only this
                // table's values are reset.
                MapzoneConfig.getInstance().putString(QueryFilterConditionSelectFragment2.QUERYHISTORY, "");
                // 清除历史记录后，清除以前最后存入的日期值和点击点
                MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNDATE, "");
                MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT, "");
                // initData reloads from the now empty value, and notifyDataSetChanged makes the
                // list redraw.
                queryHistoryListViewAdapter.initData();
                queryHistoryListViewAdapter.notifyDataSetChanged();
            }
        });
    }

    // 计算展开的面板的宽高
    private void initDisplay() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (int) (activity.getResources().getDimension(R.dimen.query_panel_width)),
                LinearLayout.LayoutParams.FILL_PARENT);
        parentView.setLayoutParams(layoutParams);
    }

    public static TranslateAnimation moveToViewLocation() {
        // Slides in from the right: X starts one full view width to the right (1.0 of its own
        // width) and reaches 0 over 300 ms.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    public void close() {
        // Null when the fragment is not attached, and then nothing is removed.
        if (getFragmentManager() != null) {
            getFragmentManager().beginTransaction()
                    .remove(this)
                    .commitAllowingStateLoss();
        }
    }
}
