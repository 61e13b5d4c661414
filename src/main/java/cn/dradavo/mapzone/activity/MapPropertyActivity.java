/*
 * Shows one of two fragments in the tool_fragment container. Without an XMLPATH extra it shows the
 * project list; with one it shows that project's layers and properties, built with the
 * application's current map. The back key is offered to that fragment first.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;
import android.text.TextUtils;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.fragment.CurrentProjectFragment;
import cn.dradavo.mapzone.fragment.ProjectManagerFragment;

import com.draderio.mapzone.fragment.BaseFragment;

/**
 * Project management: the list of map projects, or, given a project's map file (XMLPATH), that
 * project's layers and properties.
 */
public class MapPropertyActivity extends BaseActivity {

    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        String xmlPath = getIntent().getStringExtra("XMLPATH");
        // isEmpty covers both a missing extra (null) and an empty string, so either one opens the
        // project list.
        if (TextUtils.isEmpty(xmlPath)) {
            fragment = ProjectManagerFragment.createFragment();
        } else {
            fragment = CurrentProjectFragment.createFragment(xmlPath, MapzoneApplication.getInstance().getGeoMap());
        }
        setTitle(fragment.getTitle());
        repaceFragment(R.id.tool_fragment, fragment);
    }

    /**
     * True means the fragment took the back key itself; false, including before a fragment exists,
     * lets the base activity close the screen.
     */
    @Override
    protected boolean keycodeBack() {
        return fragment != null && fragment.beforeCloseListen();
    }
}
