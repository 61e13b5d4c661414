/*
 * Exercises the query widget end to end in a plain FragmentActivity. A filter fragment is built
 * with one condition row (field, operator, value), its query button is pressed, and the host
 * Handler receives the built query and swaps in the result fragment. The tests then read the
 * listed rows, the history list and the upgrade of the settings file that sits next to the project
 * database. Each query helper idles the main looper after every step, because spinner callbacks
 * and fragment messages arrive only through it.
 */
package com.draderio.mapzone.widget.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.TestProject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import cn.dradavo.mapzone.Host;

/**
 * A condition built row by row in the query widget (field, operator, value) finds the
 * matching rows of the table, and the result list shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class QueryJobTest {

    /**
     * Set by the host Handler when the filter fragment posts MSG_REPLACE_FRAGMENT, and null until
     * then, which is why the first test asserts it is not null.
     */
    private QueryItems built;

    @Test
    public void conditionBuiltInTheWidgetListsTheMatchingRows() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        // The project data must be opened before the filter fragment is added, because the field
        // spinner offers that table's fields.
        TestProject.open(activity.getApplicationContext());
        ViewGroup content = activity.findViewById(android.R.id.content);

        // This handler plays the screen that swaps the filter for the results; being on the main
        // looper, its message is handled during the idle() calls inside queryTreesTallerThan20.
        Handler host = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == QueryFilterFragment.MSG_REPLACE_FRAGMENT) {
                    built = (QueryItems) msg.obj;
                    // commitNow makes the result fragment's views exist before the test searches
                    // for its list.
                    activity.getSupportFragmentManager().beginTransaction()
                            .replace(android.R.id.content, QueryResultFragment.getInstance(built)).commitNow();
                }
            }
        };
        queryTreesTallerThan20(activity, host);

        assertNotNull(built);
        // The field name is quoted and the typed value 20 stays a bare number in the SQL.
        assertEquals("\"sg\" > 20", built.toSql());
        idle();
        ListView list = (ListView) find(content, ListView.class);
        assertNotNull(list);
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            collectTexts(list.getChildAt(i), shown);
        }
        // Each text is wrapped in bars, so "|002|" matches only a whole cell and not a longer
        // value such as 0020.
        assertTrue(shown.toString(), shown.indexOf("|002|") >= 0);
        assertTrue(shown.toString(), shown.indexOf("|003|") >= 0);
        assertTrue(shown.toString(), shown.indexOf("|001|") < 0);
        // Only rows 002 and 003 have a height over 20, so exactly two list children are expected.
        assertEquals(2, list.getChildCount());
    }

    @Test
    public void aQueryRunInTheWidgetIsListedInItsHistory() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        TestProject.open(activity.getApplicationContext());
        Handler host = new Handler(Looper.getMainLooper());
        queryTreesTallerThan20(activity, host);

        // The history fragment is created after the query ran and still shows one entry, so the
        // run is recorded outside the filter fragment itself.
        assertEquals(1, historyShown(activity, host).getCount());
    }

    @Test
    public void theHistoryOfATableNotYetQueriedOpensEmpty() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();

        // No project is opened and no query is run here, so the history starts with no entries.
        assertEquals(0, historyShown(activity, new Handler(Looper.getMainLooper())).getCount());
    }

    @Test
    public void theHistoryRecreatedWithItsScreenLeavesIt() {
        // The controller is kept rather than just the activity, so that the screen can be
        // recreated afterwards.
        ActivityController<FragmentActivity> screen = Robolectric.buildActivity(FragmentActivity.class).setup().visible();
        historyShown(screen.get(), new Handler(Looper.getMainLooper()));
        screen.recreate();
        idle();
        // After recreation the history list view is absent, so the history fragment is not brought
        // back with the new activity.
        assertNull(screen.get().findViewById(R.id.lv_history_fragment_history));
    }

    @Test
    public void aRestoredSpeciesConditionIsClearedByChoosingTheBlankField() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().visible().get();
        TestProject.open(activity.getApplicationContext());
        ArrayList<FilterItem> saved = new ArrayList<>();
        // The condition is restored rather than typed, so the relation spinner starts at EQUAL
        // before the field is cleared.
        saved.add(new FilterItem("sz", FilterItem.FILTER_OP_EQUAL, "01", true));
        QueryFilterFragment filter = new QueryFilterFragment();
        filter.setPararms(activity, new Handler(Looper.getMainLooper()), new QueryItems(TestProject.TABLE, saved));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, filter).commitNow();
        idle();
        // Each condition row holds the field spinner at child 0, the relation spinner at child 1
        // and the value box at child 3.
        ViewGroup row = (ViewGroup) ((QueryView) activity.findViewById(R.id.filter_pager)).getChildAt(0);
        Spinner relation = (Spinner) row.getChildAt(1);
        assertEquals(FilterItem.EQUAL, relation.getSelectedItem());
        ((Spinner) row.getChildAt(0)).setSelection(0);
        idle();
        assertNull(relation.getSelectedItem());
    }

    /** The filter widget for the test table with one condition, 树高 > 20, and its query button pressed. */
    private static void queryTreesTallerThan20(FragmentActivity activity, Handler host) {
        QueryFilterFragment filter = new QueryFilterFragment();
        filter.setPararms(activity, host, new QueryItems(TestProject.TABLE));
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, filter).commitNow();

        // Pressing the add button creates the first condition row, which becomes child 0 of the
        // QueryView.
        activity.findViewById(R.id.btn_add_filter_fragment_query_filter).performClick();
        QueryView queryView = activity.findViewById(R.id.filter_pager);
        ViewGroup row = (ViewGroup) queryView.getChildAt(0);
        Spinner field = (Spinner) row.getChildAt(0);
        field.setSelection(indexOf(field, "树高"));
        // Selection callbacks are posted, so the relation spinner's items are ready only after
        // idling.
        idle();
        Spinner relation = (Spinner) row.getChildAt(1);
        relation.setSelection(indexOf(relation, FilterItem.GREATER_THAN));
        idle();
        ((EditText) row.getChildAt(3)).setText("20");
        // Pressing the query button makes the fragment post the built QueryItems to the host
        // handler, which the caller's idle delivers.
        activity.findViewById(R.id.btn_query_fragment_query_filter).performClick();
        idle();
    }

    /** The entries that the history list of the test table shows. */
    private static android.widget.ListAdapter historyShown(FragmentActivity activity, Handler host) {
        QueryHistoryFragment history = new QueryHistoryFragment(activity, TestProject.TABLE, host);
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, history).commitNow();
        // The adapter is read straight after commitNow, which has already created the fragment's
        // views.
        ListView list = activity.findViewById(R.id.lv_history_fragment_history);
        return list.getAdapter();
    }

    @Test
    public void aCustomQuerySavedWithoutQueryFieldsLoadsAgain() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File zdb = TestProject.create(activity);
        // The settings file sits beside the .zdb file at version 11, and its one custom query has
        // an empty query field string and an empty result field array.
        Files.write(new File(zdb.getParentFile(), "advanced_settings.cus").toPath(), ("{\"version\":11,\"图层\":[{\"表名称\":\"xb\","
                + "\"查询字段定义\":[{\"名称\":\"按树种\",\"类型\":\"1\",\"查询字段\":\"\",\"结果字段\":[]}]}]}").getBytes("UTF-8"));
        TestProject.open(activity, zdb);
        // The custom query with empty fields is still loaded as one entry and is not dropped.
        assertEquals(1, DataManager.getInstance().getTableByName(TestProject.TABLE).getStructInfo().getCustomQueryBeanList().size());
    }

    @Test
    public void anOlderSettingsFileIsUpgradedThroughEveryLaterStepAndKept() throws Exception {
        FragmentActivity context = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        File zdb = TestProject.create(context);
        File settings = new File(zdb.getParentFile(), "advanced_settings.cus");
        // A version 3 file with a single bare layer entry is the input that must go through each
        // later upgrade step.
        Files.write(settings.toPath(), "{\"version\":3,\"图层\":[{\"表名称\":\"xb\"}]}".getBytes("UTF-8"));
        TestProject.open(context, zdb);

        JSONObject kept = new JSONObject(new String(Files.readAllBytes(settings.toPath()), "UTF-8"));
        // Opening the project rewrites the file on disk, now at version 11 and with the nested
        // keys checked on the next line.
        assertEquals(11, kept.getInt("version"));
        assertTrue(kept.toString(), kept.getJSONArray("图层").getJSONObject(0).getJSONObject("子表配置").has("子表列表"));
    }

    private static View find(View view, Class<?> type) {
        // The search is done by Host.find with an instance test of the wanted class.
        return Host.find(view, type::isInstance);
    }

    /**
     * Walks the views depth first; only TextViews add text, and views that are neither a TextView
     * nor a group add nothing.
     */
    private static void collectTexts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append('|').append(((TextView) view).getText()).append('|');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Items are compared through String.valueOf, so non-String items such as operator constants
     * also match; an option that is not offered fails the test with its text.
     */
    private static int indexOf(Spinner spinner, String text) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                return i;
            }
        }
        throw new AssertionError(text + " is not offered");
    }

    private static void idle() {
        // Each idle runs main-looper work posted within the next 200 ms.
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
    }
}
