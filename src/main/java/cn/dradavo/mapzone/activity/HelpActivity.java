/*
 * Shows a help list of six entries and, when the find label is tapped, filters it by the text
 * typed in the search box.
 */
package cn.dradavo.mapzone.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.HelpProblemAdapter;

import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;

public class HelpActivity extends BaseActivity {
    private EditText help_enter_et;
    private TextView help_find_tv;
    private ListView help_problem_lv;

    @Override
    protected boolean keycodeBack() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        setTitle("帮助");
        MZLog.MZStabilityLog("HelpActivity，帮助");
        initView();
        initData();
    }

    private void initView() {
        help_enter_et = (EditText) findViewById(R.id.help_enter_et);
        help_find_tv = (TextView) findViewById(R.id.help_find_tv);
        help_problem_lv = (ListView) findViewById(R.id.help_problem_lv);
    }

    private void initData() {
        // Final so the click handler can read it; it always stays the full list, so each search
        // starts from all six entries.
        final ArrayList<String> problems=new ArrayList<>();
        // The entries are the strings "0" through "5".
        for(int i=0;i<6;i++){
            problems.add(""+i);
        }
        HelpProblemAdapter helpProblemAdapter=new HelpProblemAdapter(this,problems);
        help_problem_lv.setAdapter(helpProblemAdapter);
        // 查找: lists the problems that hold the entered text.
        help_find_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ArrayList<String> found = new ArrayList<>();
                for (String problem : problems) {
                    // A substring test against the typed text: empty text matches every entry, and
                    // "3" keeps only "3".
                    if (problem.contains(help_enter_et.getText().toString())) {
                        found.add(problem);
                    }
                }
                // Each search installs a fresh adapter over the matches instead of changing the
                // old one.
                help_problem_lv.setAdapter(new HelpProblemAdapter(HelpActivity.this, found));
            }
        });
    }
}
