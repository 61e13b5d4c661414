/*
 * Drives the sort editor activity under Robolectric, starting it with an intent that carries every
 * offered field, the keys already in use and a request code. The test edits rows in the list,
 * confirms, and then reads the last broadcast the application sent. It checks that the broadcast
 * echoes the request code, that the key list keeps its order and directions, and that the activity
 * finishes.
 */
package com.draderio.mapzone.sort;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;

import com.draderio.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The sort editor: rows pick fields and directions; on confirm the rows left empty are dropped and
 * the chosen keys go out in order.
 */
@RunWith(RobolectricTestRunner.class)
public class SortListActivityTest {

    @Test
    @SuppressWarnings("unchecked")
    public void confirmedKeysKeepTheirOrderAndDirectionAndEmptyRowsAreDropped() {
        // Two fields are offered and only xbh is in use, so the editor opens with one filled row.
        ArrayList<SortObject> all = new ArrayList<>(Arrays.asList(new SortObject("xbh", "小班号"), new SortObject("sg", "树高")));
        ArrayList<SortObject> used = new ArrayList<>(Arrays.asList(new SortObject("xbh", "小班号")));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SortListActivity.class)
                .putExtra(SortListActivity.INTENT_KEY_ALL_ORDER_FIELD, all)
                .putExtra(SortListActivity.INTENT_KEY_USED_ORDER_FIELD, used)
                .putExtra(SortListActivity.INTENT_KEY_REQUEST_CODE, 7);
        SortListActivity activity = Robolectric.buildActivity(SortListActivity.class, intent).setup().visible().get();
        // Robolectric runs posted work only when the main looper is idled, so the list's rows
        // exist only after this call.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        ListView list = (ListView) ((ViewGroup) activity.findViewById(R.id.frame_sort_list)).getChildAt(0);
        // Four rows are expected on screen for one used key among two fields; the later steps take
        // row 0 as the xbh row and row 1 as a free row.
        assertEquals(4, list.getChildCount());
        // After this single click on row 0's image, the assertions below expect xbh to be sent as
        // descending.
        list.getChildAt(0).findViewById(R.id.rl_image_item_sort_list).performClick();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        Spinner second = list.getChildAt(1).findViewById(R.id.sp_order_field_item_sort_list);
        // Position 2 of the free row's field spinner is expected to be sg, because the second
        // confirmed key must be sg and ascending.
        second.setSelection(2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        // The confirm handler is called directly with a null view, so that path must not read the
        // view it is given.
        activity.doClick(null);

        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The last broadcast is taken, so any earlier broadcasts in the same application do not
        // affect the check.
        Intent result = sent.get(sent.size() - 1);
        assertEquals(SortListActivity.ACTION_SORT_LIST, result.getAction());
        assertEquals(7, result.getIntExtra(SortListActivity.INTENT_KEY_REQUEST_CODE, -1));
        ArrayList<SortObject> keys = (ArrayList<SortObject>) result.getSerializableExtra(SortListActivity.INTENT_KEY_USED_ORDER_FIELD);
        // Only two keys come back from four rows, because the untouched rows are dropped.
        assertEquals(2, keys.size());
        assertEquals("xbh", keys.get(0).getName());
        assertTrue(keys.get(0).isDESC());
        assertEquals("sg", keys.get(1).getName());
        assertTrue(keys.get(1).isASC());
        assertTrue(activity.isFinishing());
    }
}
