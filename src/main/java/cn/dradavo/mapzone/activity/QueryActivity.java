package cn.dradavo.mapzone.activity;

import android.os.Bundle;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.fragment.query.QueryFragment;

/**
 * The query panel on a screen of its own (portrait); in landscape the main screen shows the same
 * QueryFragment over the map.
 */
public class QueryActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        setTitle("查询");
        repaceFragment(R.id.tool_fragment, new QueryFragment());
    }

    @Override
    protected boolean keycodeBack() {
        return false;
    }
}
