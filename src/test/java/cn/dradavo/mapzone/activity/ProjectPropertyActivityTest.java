/*
 * Two tests drive the project-property screens on the main screen. The first goes from the main
 * menu's 工程属性, through the layer list, to 小班's advanced settings and switches on data_lock. It
 * checks that the lock was written to the open project's struct file. It then draws a stand into
 * 小班, taps it on the map, and expects 修边 to be refused. The second builds a project whose database
 * gains a point table TREES that the map has no layer for. It then starts LayerSettingTActivity by
 * that table name and checks the name and record count it shows.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.draderio.mapzone.data.core.DataManager;
import com.lorvetec.api.spatialdatabase.mzShapeIO;
import com.lorvetec.api.spatialdatabase.mzShapeIOTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.ExchangeScreens;
import cn.dradavo.mapzone.util.FileUtils;
import cn.dradavo.mapzone.util.OpenProjectHelper;

import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

/**
 * 工程属性 lists the open project's layers; a tapped layer opens its settings, and the data
 * lock set in its advanced settings is kept in the project and obeyed on the map. A spatial table
 * that is no layer of the map opens its settings too.
 */
@RunWith(RobolectricTestRunner.class)
public class ProjectPropertyActivityTest {

    @Test
    public void aTappedLayerOpensItsSettingsAndItsDataLockIsKeptAndObeyed() throws Exception {
        // Each later step reads the screen the previous tap started through Screens.next, which
        // fails if another activity was started, so these steps must stay in this order.
        BaseMainActivity main = Screens.openMainScreen();
        Screens.mainMenu(main, "工程属性");
        ProjectPropertyActivity property = Screens.next(main, ProjectPropertyActivity.class).get();
        Screens.tap((ListView) property.findViewById(R.id.ditushuxing_layer_drag_listview), "小班", ILayer::getName);
        LayerSettingActivity setting = Screens.next(property, LayerSettingActivity.class).get();
        LayerProject.click(setting.getWindow().getDecorView(), "高级设置");
        FeatureLayerAdvancedSetting_new advanced = Screens.next(setting, FeatureLayerAdvancedSetting_new.class).get();
        LayerProject.preference(advanced, "data_lock");
        // The lock is checked on disk. The open project's struct file is read whole as UTF-8 and
        // searched for the JSON pair, so a lock held only in memory fails here.
        String kept = new String(Files.readAllBytes(Paths.get(FileUtils.getOpenStructPath())), StandardCharsets.UTF_8);
        assertTrue(kept, kept.contains("\"数据锁定\":\"1\""));

        // on the map, a tapped stand of default_data's 小班 is refused 修边
        MapControl map = main.getMapControl();
        FeatureLayer stands = map.getGeoMap().getFeatureLayer("小班");
        ((ZDBFeatureClass) stands.getFeatureClass()).insertGeometry(StandProject.square(113.0, 28.0, 0.01));
        main.findViewById(R.id.tv_map_menu_text_main_activity).performClick();
        map.getGeoMap().SetMapCenter(113.005, 28.005);
        map.getGeoMap().setMapScale(50000);
        // The tap only finds the stand once the layer has drawn it. So the test waits until the
        // drawables cache holds exactly this one geometry; Screens.await gives up after 600 rounds
        // of 50 ms, about 30 s.
        Screens.await(() -> stands.getGeometryDrawablesCache().getSize() == 1);
        StandProject.tap(map, 113.005, 28.005);
        LayerProject.click(main.getWindow().getDecorView(), "修边");
        // The refusal must come as a dialog naming the locked layer, not as a started edit.
        ExchangeScreens.dialogWith("\u201c小班\u201d图层被锁定，无法编辑");
    }

    @Test
    public void aSpatialTableThatTheMapDoesNotShowOpensItsSettings() throws Exception {
        BaseMainActivity main = Screens.openMainScreen();
        String mzmap = MapProjects.create(main, "trees", 4490, "XB", "小班", GeometryType.GeometryTypePolygon);
        // the project's database also holds a point table of two trees, which is no layer of its map
        File dir = new File(Environment.getExternalStorageDirectory(), "shp");
        dir.mkdirs();
        String zdb = new File(new File(mzmap).getParentFile(), "trees.zdb").getPath();
        // The table goes into trees.zdb beside the .mzmap, so it is part of the project opened
        // next. The conversion must report SHPIO_OK.
        assertEquals(mzShapeIO.SHPIO_OK, mzShapeIO.ShapeToZdb(mzShapeIOTest.writePoints(dir).getPath(), zdb, "TREES", "古树", 4490, 2, ""));
        OpenProjectHelper.openProject(main, mzmap);
        // Opening finishes in the background, so the test waits until DataManager reports the data
        // name trees.
        Screens.await(() -> "trees".equals(DataManager.getInstance().getDataName()));

        // The list has no row for TREES, so the settings screen is started directly with the table
        // name as its FeatureLayerName extra.
        Intent intent = new Intent(main, LayerSettingTActivity.class).putExtra("FeatureLayerName", "TREES");
        LayerSettingTActivity setting = Robolectric.buildActivity(LayerSettingTActivity.class, intent).setup().get();
        assertEquals("古树", ((TextView) setting.findViewById(R.id.tv_layer_name_layer_activity)).getText().toString());
        // The count shown is the two points that writePoints put into the table.
        assertEquals("2", ((TextView) setting.findViewById(R.id.tv_record_size_layer_activity)).getText().toString());
    }
}
