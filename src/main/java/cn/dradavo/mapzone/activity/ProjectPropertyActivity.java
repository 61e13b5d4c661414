/*
 * Hosts CurrentProjectFragment for the map file named by the XMLPATH extra, built with the
 * application's current map, and lets that fragment handle the back key first. Unlike the project
 * management screen, it has no project-list fallback when the extra is absent.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.fragment.CurrentProjectFragment;

/**
 * The open project's properties: its layers and data, from its map file (XMLPATH).
 */
public class ProjectPropertyActivity extends BaseActivity {

    private CurrentProjectFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        fragment = CurrentProjectFragment.createFragment(getIntent().getStringExtra("XMLPATH"),
                MapzoneApplication.getInstance().getGeoMap());
        setTitle(fragment.getTitle());
        repaceFragment(R.id.tool_fragment, fragment);
    }

    /**
     * True from the fragment keeps the screen open; false lets the base activity close it.
     */
    @Override
    protected boolean keycodeBack() {
        return fragment.beforeCloseListen();
    }
}
