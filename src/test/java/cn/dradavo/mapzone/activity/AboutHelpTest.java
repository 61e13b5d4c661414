/*
 * Walks from the settings page through Mine: the about screen must show the app's name and its
 * version text, and the help screen must list six problems, narrow to one after searching for "2",
 * and open that problem's answer screen.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dradavo.mapzone.R;

@RunWith(RobolectricTestRunner.class)
public class AboutHelpTest {

    @Test
    public void aboutFromMyPageShowsTheAppAndHelpFindsAProblemAndOpensItsAnswer() throws Exception {
        MoreSettingsActivity mine = Mine.open();
        Activity about = Mine.click(mine, R.id.about);
        assertEquals("Mapzone", ((TextView) about.findViewById(R.id.about_app_name)).getText().toString());
        assertEquals("版本 1.0.0 (100)", ((TextView) about.findViewById(R.id.about_app_version)).getText().toString());

        HelpActivity help = (HelpActivity) Mine.click(mine, R.id.help);
        ListView problems = help.findViewById(R.id.help_problem_lv);
        // Before any search the list holds all six problems.
        assertEquals(6, problems.getAdapter().getCount());
        ((EditText) help.findViewById(R.id.help_enter_et)).setText("2");
        help.findViewById(R.id.help_find_tv).performClick();
        // The find button filters the adapter itself, so the same ListView now holds one row.
        assertEquals(1, problems.getAdapter().getCount());
        LayerProject.click(problems, "2");
        SolutionActivity solution = (SolutionActivity) Mine.next(help);
        assertEquals("2", ((TextView) solution.findViewById(R.id.solution_problem_tv)).getText().toString());
    }
}
