/*
 * Creates a map project end to end: main menu 工程管理, then the project manager's 新建, then the
 * creation screen. There the template is chosen through a start-for-result round trip, and the
 * first coordinate system is confirmed. The project is named p1 and created, and the test waits
 * until the data manager has opened it. Finally it checks the template label, the p1.mzmap file
 * and the three layers loaded on the main screen.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.wiget.ToolBoxBean;

/** A map project is created from the bundled template and opens on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class CreateMapActivityTest {

    @Test
    public void aProjectMadeFromTheTemplateOpens() throws Exception {
        BaseMainActivity main = Screens.openMainScreen();
        Screens.mainMenu(main, "工程管理");
        MapPropertyActivity manager = Screens.next(main, MapPropertyActivity.class).get();
        Screens.tap((GridView) manager.findViewById(R.id.gv_tool_box_project_manager_fragment), "新建", ToolBoxBean::getName);
        CreateMapActivity create = Screens.next(manager, CreateMapActivity.class).get();

        // the template: its list, confirmed, hands the chosen template back
        create.findViewById(R.id.createmap_template_value).performClick();
        // The request is only peeked, not removed, so its intent is still at hand to route the
        // template screen's result back.
        ShadowActivity.IntentForResult request = shadowOf(create).peekNextStartedActivityForResult();
        MapTemplatesActivity templates = Screens.next(create, MapTemplatesActivity.class).get();
        // The template list fills in later, so the wait for its adapter keeps 确定 from being
        // pressed on an empty list.
        Screens.await(() -> ((ListView) templates.findViewById(R.id.maptemplate_list)).getAdapter() != null);
        templates.getMenuView("确定").performClick();
        // Robolectric does not pass results between screens, so the template screen's result code
        // and intent are handed to the creation screen by hand.
        shadowOf(create).receiveResult(request.intent, shadowOf(templates).getResultCode(), shadowOf(templates).getResultIntent());
        String template = ((TextView) create.findViewById(R.id.createmap_template_value)).getText().toString();

        // the coordinate system: a row of the first tab, confirmed
        create.findViewById(R.id.createmap_coordinatesystem_value).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView systems = (ListView) dialog.findViewById(R.id.coordinate_list);
        // A fresh row view for position 0, id 0, is passed, so the click does not depend on the
        // dialog having laid out its rows.
        systems.performItemClick(systems.getAdapter().getView(0, null, systems), 0, 0);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // The looper runs so that the choice is applied to the creation screen before the name is
        // typed.
        Screens.idle();

        ((TextView) create.findViewById(R.id.createmap_mapname_value)).setText("p1");
        create.findViewById(R.id.btn_create_project_create_map_activity).performClick();
        // Creation runs in the background; the data manager's data name becoming p1 shows the new
        // project is open.
        Screens.await(() -> "p1".equals(DataManager.getInstance().getDataName()));

        assertEquals("基础调查模板", template);
        File project = new File(MapzoneConfig.getInstance().getMZDataPath(), "p1");
        assertTrue(new File(project, "p1.mzmap").isFile());
        // Layers reach the main screen later still, so the test waits for three before asserting
        // the count.
        Screens.await(() -> main.getMapControl().getGeoMap().getDataLayers().size() == 3);
        assertEquals(3, main.getMapControl().getGeoMap().getDataLayers().size());
    }
}
