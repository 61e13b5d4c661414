package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.checkrule.ui.FormHost;
import com.lorvetec.api.spatialdatabase.mzShapeIO;
import com.lorvetec.api.spatialdatabase.mzShapeIOTest;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

/** Job 9: a feature's details form shows its attributes and saves an edit to the project. */
@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {


    @Test
    public void theFormShowsTheFeatureAndSavesAnEdit() throws Exception {
        BaseMainActivity main = Screens.openMainScreen();
        String mzmap = MapProjects.create(main, "forest", 4490, "XB", "小班", GeometryType.GeometryTypePolygon);
        File dir = new File(Environment.getExternalStorageDirectory(), "shp");
        dir.mkdirs();
        String zdb = new File(new File(mzmap).getParentFile(), "forest.zdb").getPath();
        assertEquals(mzShapeIO.SHPIO_OK, mzShapeIO.ShapeToZdb(mzShapeIOTest.writePoints(dir).getPath(), zdb, "TREES", "古树", 4490, 2, ""));
        OpenProjectHelper.openProject(main, mzmap);
        Screens.await(() -> "forest".equals(DataManager.getInstance().getDataName())
                && MapzoneConfig.getInstance().getLastMzmapPath().endsWith("forest.mzmap"));

        // the details screen, as the select bar's "属性" starts it for the selected feature (EditToolHelper)
        Intent intent = new Intent(main, APPConfiguration.DetailSettings.getActivityClass("TREES"));
        intent.putExtra("tableName", "TREES");
        intent.putExtra("PRIMARY_KEY", "1");
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().visible().get();
        Screens.idle();
        View root = details.getWindow().getDecorView();
        assertNotNull(FormHost.find(root, "松林"));
        assertNotNull(FormHost.find(root, "12.5"));

        FormHost.find(root, "松林").performClick();
        Screens.idle();
        android.app.Dialog panel = ShadowDialog.getLatestDialog();
        ((EditText) panel.findViewById(R.id.et_content_text_panel_layout)).setText("樟树");
        panel.findViewById(R.id.tv_submit_text_panel_layout).performClick();
        Screens.idle();
        assertEquals("樟树", DataManager.getInstance().getTableByName("TREES").Query("NAME", "PK_UID=1").get(0).getValue("NAME"));
        assertNotNull(FormHost.find(root, "樟树"));
    }
}
