package cn.dradavo.mapzone.fragment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.widget.ListView;

import com.calvira.dradavo.utils.MapzoneConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.Mine;
import cn.dradavo.mapzone.activity.SettingActivity;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentPortraitTest {

    /** The 显示中心十字 entry of the settings screen, tapped when tap is true. */
    private static CheckBoxPreference crossShow(Activity settings, boolean tap) {
        ListView list = settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Preference preference = (Preference) list.getAdapter().getItem(i);
            if ("map_center_cross_show".equals(preference.getKey())) {
                if (tap) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                }
                return (CheckBoxPreference) preference;
            }
        }
        throw new AssertionError("no map_center_cross_show on the settings screen");
    }

    @Test
    public void aSettingChangedOnTheSettingsScreenIsKeptAndReachesTheMap() throws Exception {
        Activity settings = Mine.click(Mine.open(), R.id.system_setting);
        assertTrue(crossShow(settings, false).isChecked());
        assertTrue(Mine.main.getMapControl().isCrossShow());

        assertFalse(crossShow(settings, true).isChecked());
        assertFalse(MapzoneConfig.getInstance().isCross());
        assertFalse(Mine.main.getMapControl().isCrossShow());

        // a settings screen opened again shows the kept value
        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(crossShow(again, false).isChecked());
        assertTrue(crossShow(again, true).isChecked());
        assertTrue(MapzoneConfig.getInstance().isCross());
        assertTrue(Mine.main.getMapControl().isCrossShow());
    }
}
