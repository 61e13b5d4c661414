/*
 * Shows the query settings menu of three rows that share one click handler. The first row swaps
 * QuerySettingQFormFragment into the panel's content frame. It then tells QueryFragment, through
 * QueryFragment's static currentType and listener, that screen 6 is showing, so the panel's title
 * bar and back button follow.
 */
package cn.dradavo.mapzone.fragment.query;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import cn.dradavo.mapzone.R;

@SuppressLint("ValidFragment")
public class QuerySettingFragment extends Fragment implements View.OnClickListener {
    private Activity activity;
    private View parentView;

    /**
     * The Activity comes from this constructor, not from getActivity(), and is passed on to the
     * form fragment.
     */
    public QuerySettingFragment(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @SuppressLint("NewApi")
    @TargetApi(19)
    @RequiresApi(api = 19)
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        parentView = inflater.inflate(R.layout.liebiao_query__setting_fg, container, false);
        initView();
        return parentView;
    }

    @SuppressLint("NewApi")
    @TargetApi(19)
    @RequiresApi(api = 19)
    private void initView() {
        LinearLayout query_settings_1 = (LinearLayout) parentView
                .findViewById(R.id.query_settings_1);
        LinearLayout query_settings_2 = (LinearLayout) parentView
                .findViewById(R.id.query_settings_2);
        LinearLayout query_settings_3 = (LinearLayout) parentView
                .findViewById(R.id.query_settings_3);
        // All three rows use this fragment as their listener, and onClick dispatches by view id.
        query_settings_1.setOnClickListener(this);
        query_settings_2.setOnClickListener(this);
        query_settings_3.setOnClickListener(this);

    }

    // 计算展开的面板的宽高
    private void initDisplay() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (int) (activity.getResources().getDimension(R.dimen.query_panel_width)),
                LinearLayout.LayoutParams.FILL_PARENT);
        parentView.setLayoutParams(layoutParams);
    }

    public static TranslateAnimation moveToViewLocation() {
        // Slides in from the right: X starts one full view width to the right and reaches 0 over
        // 300 ms.
        TranslateAnimation mHiddenAction = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF,
                0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        mHiddenAction.setDuration(300);
        return mHiddenAction;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.query_settings_1) {
//			切换内容布局
            FragmentTransaction fragmentTransaction = getActivity()
                    .getSupportFragmentManager().beginTransaction();
            QuerySettingQFormFragment querySettingQFormFragment = new QuerySettingQFormFragment(
                    activity);
            fragmentTransaction.replace(
                    R.id.query_fragment_content_fl,
                    querySettingQFormFragment).commitAllowingStateLoss();
            // The listener's branch 6 sets currentType again and ignores the table argument, so an
            // empty string is passed. queruFragmentListen is static and stays null until a
            // QueryFragment has built its view.
            QueryFragment.currentType = 6;
            QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(6, "");
        } else if (id == R.id.query_settings_2) {
            // 查询字段和源设置
        }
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
