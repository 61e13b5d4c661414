/*
 * Robolectric tests check that settings changed on SettingActivity, reached from the 我的 page
 * through Mine, are kept in MapzoneConfig and reach the main screen. In the first test, the centre
 * cross is toggled off and back on, and a second settings screen built later shows the kept value.
 * The second test flips the GNSS icon, the all-networks offline download, the photo layer, vertex
 * snapping and screen rotation. It then checks each setting where the code reads it, and reads
 * snapping and rotation only after returning to the main screen.
 */
package cn.dradavo.mapzone.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.preference.CheckBoxPreference;
import android.view.View;

import com.calvira.dradavo.utils.MapzoneConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.Mine;
import cn.dradavo.mapzone.activity.SettingActivity;

import main.cn.dradavo.mapzone.map_controls.mapbox.util.NetworkUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.SnapHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingFragmentPortraitTest {

    /** The 显示中心十字 entry of the settings screen, tapped when tap is true. */
    private static CheckBoxPreference crossShow(Activity settings, boolean tap) {
        // Mine.setting returns the preference registered under the key, after tapping it when tap
        // is true; a tap on a check box flips it.
        return (CheckBoxPreference) Mine.setting(settings, "map_center_cross_show", tap);
    }

    @Test
    public void aSettingChangedOnTheSettingsScreenIsKeptAndReachesTheMap() throws Exception {
        Activity settings = Mine.click(Mine.open(), R.id.system_setting);
        // The cross starts checked and shown, so a single tap below turns it off.
        assertTrue(crossShow(settings, false).isChecked());
        assertTrue(Mine.main.getMapControl().isCrossShow());

        // One tap clears the entry, the stored value and the map's cross together.
        assertFalse(crossShow(settings, true).isChecked());
        assertFalse(MapzoneConfig.getInstance().isCross());
        assertFalse(Mine.main.getMapControl().isCrossShow());

        // a settings screen opened again shows the kept value
        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The new screen reads the stored false, and its tap turns all three back on.
        assertFalse(crossShow(again, false).isChecked());
        assertTrue(crossShow(again, true).isChecked());
        assertTrue(MapzoneConfig.getInstance().isCross());
        assertTrue(Mine.main.getMapControl().isCrossShow());
    }

    @Test
    public void theGnssIconDownloadSnapPhotoAndRotationSettingsReachTheirReaders() throws Exception {
        Activity settings = Mine.click(Mine.open(), R.id.system_setting);
        MapControl map = Mine.main.getMapControl();

        View gnssIcon = Mine.main.findViewById(R.id.v_location_map_control);
        // The icon's start state is read rather than assumed; the test checks only that the view
        // follows the entry each time it flips.
        boolean shown = ((CheckBoxPreference) Mine.setting(settings, "map_gnss_icon_show", true)).isChecked();
        assertEquals(shown, gnssIcon.getVisibility() == View.VISIBLE);
        Mine.setting(settings, "map_gnss_icon_show", true);
        assertEquals(!shown, gnssIcon.getVisibility() == View.VISIBLE);

        // offline maps download over the host's mobile network only once all networks are allowed
        assertFalse(NetworkUtils.isAllowedDownloadOffline(settings, false));
        Mine.setting(settings, "offline_download_all_network", true);
        // The check with the mobile-network argument passes only after the all-networks entry is
        // on.
        assertTrue(NetworkUtils.isAllowedDownloadOffline(settings, false));

        Mine.setting(settings, "photolayer_is_open", true);
        // Turning the photo layer on creates the map's photo overlay layer.
        assertNotNull(map.getGeoMap().getPhotoOverlayLayer());

        // snapping to vertices, in force when the main screen is back; screens opened after it turn with the device
        Mine.setting(settings, "sketch_snap_vertex", true);
        Mine.setting(settings, "screen_rotate_is_open", true);
        Mine.backToMain();
        // Snapping is read only after backToMain, when the main screen applies it.
        assertEquals(SnapHelper.SnapType.SnapVertex, map.getSnapHelper().getSnapType());
        // A screen opened from the main screen after the change asks for sensor portrait.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, Mine.open(Mine.main).getRequestedOrientation());
    }
}
