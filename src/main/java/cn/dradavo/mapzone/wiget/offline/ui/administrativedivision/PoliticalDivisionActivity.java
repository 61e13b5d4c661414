/*
 * Opens the "select administrative division" screen and hosts a PoliticalDivisionFragment, handing
 * it the start state read from the launching intent.
 */
package cn.dradavo.mapzone.wiget.offline.ui.administrativedivision;

import android.os.Bundle;
import android.support.annotation.Nullable;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseActivity;

public class PoliticalDivisionActivity extends BaseActivity {
    /**
     * Values for the "action" extra. A missing extra falls back to INIT_STATE_NEW (0).
     */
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
        // Read before initView so that the fragment receives the state before its transaction is
        // committed.
        this.initState = getIntent().getIntExtra("action", 0);
        setContentView(R.layout.activity_political_division_layout);
        setTitle("选择政区");
        initView();
    }

    private void initView() {
        PoliticalDivisionFragment fragment = new PoliticalDivisionFragment();
        fragment.setInitState(this.initState);
        // commitAllowingStateLoss lets the fragment be added even after state was saved, though
        // the change is then not restored.
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_tree_list_political_division_activity, fragment).commitAllowingStateLoss();
    }
}
