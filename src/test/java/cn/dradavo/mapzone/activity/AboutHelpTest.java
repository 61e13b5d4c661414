package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.dradavo.mapzone.R;

@RunWith(RobolectricTestRunner.class)
public class AboutHelpTest {

    @Test
    public void aboutFromMyPageShowsTheAppAndHelpOpensTheAnswerOfAProblem() throws Exception {
        Activity about = Mine.click(Mine.open(), R.id.about);
        assertEquals("Mapzone", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("版本 1.0.0 (100)", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView problems = help.findViewById(R.id.help_problem_lv);
        assertEquals(6, problems.getAdapter().getCount());
        android.view.View row = problems.getAdapter().getView(2, null, problems);
        row.findViewById(R.id.problems_rl).performClick();
        Intent next = shadowOf(help).getNextStartedActivity();
        assertEquals(SolutionActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("PROBLEMNAME"));
        SolutionActivity solution = Robolectric.buildActivity(SolutionActivity.class, next).setup().get();
        assertEquals("2", ((TextView) solution.findViewById(R.id.solution_problem_tv)).getText().toString());
    }
}
