/*
 * Opens project management from a main screen with two projects and checks that the list holds
 * default_data, east and west. It taps west and waits until that project is open with one layer on
 * the map. It then reopens the manager and checks that only west's row shows the current-project
 * mark.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.draderio.mapzone.data.core.DataManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.bean.MapProjectBean;

/** Project management lists the projects in the data folder and opens the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class MapPropertyActivityTest {

    @Test
    public void theProjectsAreListedAndTheTappedOneOpens() throws Exception {
        BaseMainActivity main = Screens.openMainScreenWithTwoProjects();

        Screens.mainMenu(main, "工程管理");
        MapPropertyActivity manager = Screens.next(main, MapPropertyActivity.class).get();
        ListView projects = (ListView) manager.findViewById(R.id.showlistd_main_lv);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < projects.getAdapter().getCount(); i++) {
            names.add(((MapProjectBean) projects.getAdapter().getItem(i)).getProjectName());
        }
        // The adapter's order is not asserted, so the names are sorted into natural order (a null
        // comparator) before they are compared.
        names.sort(null);
        assertEquals("[default_data, east, west]", names.toString());

        Screens.tap(projects, "west", MapProjectBean::getProjectName);
        Screens.await(() -> "west".equals(DataManager.getInstance().getDataName()));
        // The map counts as loaded once it has one data layer.
        Screens.await(() -> main.getMapControl().getGeoMap().getDataLayers().size() == 1);

        // listed again, the open project is marked
        Screens.mainMenu(main, "工程管理");
        MapPropertyActivity again = Screens.next(main, MapPropertyActivity.class).get();
        ListView listed = (ListView) again.findViewById(R.id.showlistd_main_lv);
        for (int i = 0; i < listed.getAdapter().getCount(); i++) {
            MapProjectBean bean = (MapProjectBean) listed.getAdapter().getItem(i);
            // Passing a null convertView inflates a fresh row for each position, so no recycled
            // row carries another project's state.
            View row = listed.getAdapter().getView(i, null, listed);
            // The project name serves as the failure message. Only west's checkbox is VISIBLE;
            // every other row's is INVISIBLE.
            assertEquals(bean.getProjectName(), "west".equals(bean.getProjectName()) ? View.VISIBLE : View.INVISIBLE,
                    row.findViewById(R.id.cb_is_current_project).getVisibility());
        }
    }
}
