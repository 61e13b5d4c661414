/*
 * Opens a screen titled "map level description" that hosts a MapLevelFragment inside the container
 * of the shared political-division layout.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseActivity;

public class MapLevelStateActivity extends BaseActivity {
    public static final int INIT_STATE_HISTORY = 1;
    public static final int INIT_STATE_NEW = 0;
    public static final String INTENT_KEY_STATE = "action";
    private int initState;

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_political_division_layout);
        setTitle("地图层级说明");
        initView();
    }

    private void initView() {
        MapLevelFragment fragment = new MapLevelFragment();
        // commitAllowingStateLoss lets the transaction run even after state has been saved, at the
        // cost of the change not surviving if the activity is restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_tree_list_political_division_activity, fragment).commitAllowingStateLoss();
    }
}
