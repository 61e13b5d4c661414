/*
 * Signs in to the survey project, opens a new tree's form, types its species, and reaches the GPS
 * panel through 更多 > 获取坐标 with the shadow GPS provider turned on. With averaging switched on, two
 * fixes are fed in and the panel's readouts are checked. The panel is then saved, and the table
 * row and the layer's point are checked against the averages.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.dradavo.mapzone.Host;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.hngsmm.GSMMConstances;
import cn.dradavo.mapzone.hngsmm.SurveyScreens;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;

/**
 * On a feature's form, the GPS panel that a new tree's form opens for its coordinate fields
 * (更多 > 获取坐标) averages the fixes, fills 经度 and 纬度 and puts the tree's point there.
 */
@RunWith(RobolectricTestRunner.class)
public class FormGpsPanelTest {

    @Test
    public void theAverageOfTheFixesFillsTheTreesCoordinatesAndPoint() throws Exception {
        Activity main = SurveyScreens.openSurveyProject();
        SurveyScreens.signIn("SJY");
        BaseActivity tree = (BaseActivity) SurveyScreens.add(SurveyScreens.openMine(main), 0, XZGSMMActivity.class);
        SurveyScreens.type(tree, "ZWM", "樟树");
        LocationManager gps = (LocationManager) tree.getSystemService(Context.LOCATION_SERVICE);
        // The provider is enabled on the shadow before 获取坐标 is chosen, so the panel opens with GPS
        // available.
        shadowOf(gps).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        tree.getMenuView("更多").performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        LayerProject.click(menu.getContentView(), "获取坐标");
        Screens.idle();
        // The panel is looked up only after idling, once the menu click's posted work has shown
        // it.
        View panel = Screens.gpsPanel((FragmentActivity) tree);
        ((CheckBox) panel.findViewById(R.id.cb_choice_model)).setChecked(true);

        // five satellites in view, and two fixes a second apart
        Host.gpsSky(gps, 5, 3);
        Host.gpsFix(gps, 113.9412, 22.5347, 40);
        Host.gpsFix(gps, 113.9420, 22.5351, 44);
        assertEquals("5", text(panel, R.id.satellite_count));
        // Two fixes have been counted. Each average is the mean of the two: (113.9412 + 113.9420)
        // / 2 = 113.9416, (22.5347 + 22.5351) / 2 = 22.5349, and (40 + 44) / 2 = 42 from the
        // fixes' third values.
        assertEquals("2", text(panel, R.id.count_avg));
        assertEquals("113.9416", text(panel, R.id.long_avg_coordinate));
        assertEquals("22.5349", text(panel, R.id.lati_avg_coordinate));
        assertEquals("42", text(panel, R.id.haiba_avg));

        // 保存, and the form's dialog of the values confirmed
        panel.findViewById(R.id.btn_save_base_panel_fragment).performClick();
        Screens.idle();
        // Saving opens the form's dialog of the values, and nothing is written until it is
        // confirmed.
        Screens.confirm();
        DataRow row = DataManager.getInstance().getTable(GSMMConstances.TABLE_古树名木表).Query("*", "").get(0);
        assertEquals("樟树", row.getValue("ZWM"));
        assertEquals(113.9416, Double.parseDouble(row.getValue("JD")), 1e-9);
        assertEquals(22.5349, Double.parseDouble(row.getValue("WD")), 1e-9);
        // The layer holds the one tree point, so its envelope's minimum corner is that point's
        // coordinate.
        Envelope point = MapzoneApplication.getInstance().getMainMapControl().getGeoMap()
                .getFeatureLayerByTableName(GSMMConstances.TABLE_古树名木表).getFeatureClass().GetEnvelope();
        assertEquals(113.9416, point.getXMin(), 1e-9);
        assertEquals(22.5349, point.getYMin(), 1e-9);
    }

    /**
     * Reads a panel readout as plain text, so the assertions compare the formatted strings shown
     * to the user.
     */
    private static String text(View panel, int id) {
        return ((TextView) panel.findViewById(id)).getText().toString();
    }
}
