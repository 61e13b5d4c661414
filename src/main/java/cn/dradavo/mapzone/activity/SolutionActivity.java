/*
 * Shows the help problem passed in the PROBLEMNAME extra both as the screen title and as the text
 * of its view. Back closes the screen through the base activity.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

/**
 * The answer to one help problem, named by the "PROBLEMNAME" extra.
 */
public class SolutionActivity extends BaseActivity {

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_solution);
        String problem = getIntent().getStringExtra("PROBLEMNAME");
        // A missing extra gives an empty title instead of null.
        setTitle(problem == null ? "" : problem);
        ((TextView) findViewById(R.id.solution_problem_tv)).setText(problem);
    }
}
