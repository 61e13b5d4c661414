/*
 * Runs a shapefile round trip through the app's screens, from the project's property tools. It
 * writes a point shapefile with a CGCS2000 .prj into external storage and opens a new 4490 project
 * named forest. It then imports the file into a new layer, checks the rows stored in the project
 * database, and exports that layer back to a shapefile. The exported file is read into a second
 * database and must match the first, column by column and geometry by geometry. Finally the
 * project's data configuration is exported and the package is checked for the map document.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.lorvetec.api.spatialdatabase.mzShapeIO;
import com.lorvetec.api.spatialdatabase.mzShapeIOTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.util.ExchangeScreens;
import cn.dradavo.mapzone.util.OpenProjectHelper;
import cn.dradavo.mapzone.wiget.ToolBoxBean;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

/** A shapefile imports into a new layer of the open project and exports back the same. */
@RunWith(RobolectricTestRunner.class)
public class ImportShapeAcvityTest {


    @Test
    public void aShapefileImportsIntoANewLayerAndExportsBack() throws Exception {
        // The importer's file browser is tapped into a folder named shp, so the test files must
        // sit there under external storage.
        File dir = new File(Environment.getExternalStorageDirectory(), "shp");
        dir.mkdirs();
        mzShapeIOTest.writePoints(dir);
        // The .prj declares EPSG 4490, the same reference the project below is created in and the
        // re-import passes to ShapeToZdb.
        Files.write(new File(dir, "trees.prj").toPath(), ("GEOGCS[\"China Geodetic Coordinate System 2000\","
                + "DATUM[\"China_2000\",SPHEROID[\"CGCS2000\",6378137,298.257222101]],PRIMEM[\"Greenwich\",0],"
                + "UNIT[\"degree\",0.0174532925199433],AUTHORITY[\"EPSG\",\"4490\"]]").getBytes(StandardCharsets.US_ASCII));

        BaseMainActivity main = Screens.openMainScreen();
        // The project holds one polygon layer, XB, alias 小班. After the import it is expected to
        // hold exactly two data layers.
        OpenProjectHelper.openProject(main, MapProjects.create(main, "forest", 4490, "XB", "小班", GeometryType.GeometryTypePolygon));
        // The open completes asynchronously. The test waits until both the loaded data name and
        // the remembered map document path point at forest.
        Screens.await(() -> "forest".equals(DataManager.getInstance().getDataName())
                && MapzoneConfig.getInstance().getLastMzmapPath().endsWith("forest.mzmap"));

        Screens.mainMenu(main, "工程属性");
        ProjectPropertyActivity property = Screens.next(main, ProjectPropertyActivity.class).get();
        GridView tools = (GridView) property.findViewById(R.id.gv_tool_box_project_property_activity);
        Screens.tap(tools, "导入Shape", ToolBoxBean::getName);
        ImportShapeAcvity importer = Screens.next(property, ImportShapeAcvity.class).get();

        // browse to the file, pick "import into a new layer", confirm the layer named after the file
        ListView files = (ListView) importer.findViewById(R.id.file_list);
        // The first tap enters the shp folder and the second picks the file. Rows are matched by
        // the "name" value of each row's map.
        Screens.tap(files, "shp", (Map<String, Object> m) -> (String) m.get("name"));
        Screens.tap(files, "trees.shp", (Map<String, Object> m) -> (String) m.get("name"));
        RecyclerView targets = (RecyclerView) importer.findViewById(R.id.import_shape_recyclerview);
        // The first row of the target list is the new-layer choice. The confirm that follows
        // accepts the layer name taken from the file, trees.
        targets.findViewHolderForAdapterPosition(0).itemView.performClick();
        importer.getMenuView("导入").performClick();
        Screens.confirm();
        // The import also runs in the background, so the test waits for the trees table to appear
        // before querying it.
        Screens.await(() -> DataManager.getInstance().getTableByName("trees") != null);

        String zdb = MapzoneConfig.getInstance().getString("ZDBPATH");
        // rows() joins the columns with '|' and ends each row with ';'. Two points come back in
        // key order, and areas are printed to two decimals, e.g. 12.5 as "12.50".
        assertEquals("松林|12.50;oak|3.00;", mzShapeIOTest.rows(zdb, "SELECT NAME,printf('%.2f',AREA) FROM trees ORDER BY PK_UID"));
        // XB plus the imported trees layer gives two layers on the map.
        Screens.await(() -> main.getMapControl().getGeoMap().getDataLayers().size() == 2);

        // export it from the project's tools, then read the written shapefile back
        Screens.tap(tools, "导出Shape", ToolBoxBean::getName);
        ExportShapeActivity exporter = Screens.next(property, ExportShapeActivity.class).get();
        ListView layers = (ListView) exporter.findViewById(R.id.export_shape_listview);
        for (int i = 0; i < layers.getAdapter().getCount(); i++) {
            // Only the trees row is clicked, so only that layer is selected for export.
            if ("trees".equals(((cn.dradavo.mapzone.wiget.StatusLayerBean) layers.getAdapter().getItem(i)).getName())) {
                layers.getAdapter().getView(i, null, layers).performClick();
            }
        }
        exporter.getMenuView("导出").performClick();
        // Exports go to <root>/Shape/<project>/<layer>/<layer>.shp.
        File exported = new File(MapzoneConfig.getInstance().getMZRootPath() + "/Shape/forest/trees/trees.shp");
        // the file is there from the export's first write: its end is the screen's message
        Screens.await(() -> "Shape导出成功！".equals(ShadowToast.getTextOfLatestToast()));
        String check = new File(main.getFilesDir(), "check.zdb").getPath();
        // The exported shapefile is loaded into a scratch database as table BACK in 4490; a non-OK
        // code fails the test here.
        assertEquals(mzShapeIO.SHPIO_OK, mzShapeIO.ShapeToZdb(exported.getPath(), check, "BACK", "BACK", 4490, 1, ""));
        String back = mzShapeIOTest.rows(check, "SELECT NAME,AREA,hex(GEOMETRY) FROM BACK ORDER BY PK_UID");
        // Comparing the hex of GEOMETRY as well as the attributes shows the shapes, not just the
        // values, survived the trip.
        assertEquals(mzShapeIOTest.rows(zdb, "SELECT NAME,AREA,hex(GEOMETRY) FROM trees ORDER BY PK_UID"), back);
        // A column that came back empty would print as "null" in the joined rows; the message
        // shows the rows when this fails.
        assertFalse(back, back.contains("null"));

        // the project's data config (its map document) exports as a package
        Screens.tap(tools, "数据配置导出", ToolBoxBean::getName);
        ExportDataConfigActivity config = Screens.next(property, ExportDataConfigActivity.class).get();
        ListView contents = (ListView) config.findViewById(R.id.export_config_content_listview);
        // The first content entry is selected; per the closing assert, the package it yields holds
        // the map document.
        contents.getAdapter().getView(0, null, contents).performClick();
        ((EditText) config.findViewById(R.id.export_config_version)).setText("1");
        // The package name is whatever the screen pre-filled. With version "1" the file becomes
        // <name>_1.mzz under the project's folder.
        String name = ((EditText) config.findViewById(R.id.export_config_package_name)).getText().toString();
        config.getMenuView("导出").performClick();
        File mzz = new File(MapzoneConfig.getInstance().getMZRootPath() + "/数据配置导出/forest/" + name + "_1.mzz");
        // The package is read only after the success dialog appears.
        ExchangeScreens.dialogWith("导出成功");
        List<String> entries = new ArrayList<>();
        try (ZipFile zip = new ZipFile(mzz)) {
            zip.stream().forEach(e -> entries.add(e.getName()));
        }
        assertTrue(entries.toString(), entries.contains("forest.mzmap"));
    }
}
