/*
 * Three tests on the survey's mine screen. The first adds a tree and a tree group, checks each
 * table row and map point, opens the 因子维护 lists, edits the tree's age from its entry, and checks
 * that a deleted tree's entry opens nothing. The second shows that a longitude holding only a
 * minus sign is passed over until a number follows. The third writes a new-tree form with a
 * dictionary filter rule aimed at a field the form lacks, and checks that the form still takes its
 * entry. saved checks one row together with its point, and list opens a history list by menu
 * position.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.uniform.builder.ExcelFormParser;

import java.io.File;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.hngsmm.GSMMConstances;
import cn.dradavo.mapzone.hngsmm.SurveyScreens;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

/** A surveyor adds ancient trees and tree groups from the mine screen and keeps their factors up. */
@RunWith(RobolectricTestRunner.class)
public class GSMMSurveyTest {

    @Test
    public void aNewTreeAndATreeGroupAreAddedWithTheirFormAndLocation() throws Exception {
        Activity main = SurveyScreens.openSurveyProject();
        SurveyScreens.signIn("SJY");
        Activity mine = SurveyScreens.openMine(main);

        // Position 0 of the add menu opens the new-tree form and position 1 the tree-group form.
        Activity tree = SurveyScreens.add(mine, 0, XZGSMMActivity.class);
        SurveyScreens.type(tree, "ZWM", "樟树");
        SurveyScreens.type(tree, "JD", "112.5");
        SurveyScreens.type(tree, "WD", "28.25");
        Activity group = SurveyScreens.add(mine, 1, XZGSQActivity.class);
        SurveyScreens.type(group, "ZYSZ", "马尾松");
        SurveyScreens.type(group, "GSZS", "12");
        SurveyScreens.type(group, "JD", "113");
        SurveyScreens.type(group, "WD", "27.5");

        DataRow treeRow = saved(GSMMConstances.TABLE_古树名木表, 112.5, 28.25);
        assertEquals("樟树", treeRow.getValue("ZWM"));
        // The row carries the signed-in surveyor's user id, not only the typed factors.
        assertEquals("gsuser", treeRow.getValue("USERID"));
        DataRow groupRow = saved(GSMMConstances.TABLE_古树群, 113, 27.5);
        assertEquals("12", groupRow.getValue("GSZS"));

        // the lists the mine screen opens under 因子维护, and the tree's factors kept up from its entry
        Activity groups = list(mine, 1);
        MapProjects.await(() -> SurveyScreens.hasText(groups, "马尾松"));
        Activity trees = list(mine, 0);
        MapProjects.await(() -> SurveyScreens.hasText(trees, "樟树"));
        ListView entries = SurveyScreens.first(trees.getWindow().getDecorView(), ListView.class);
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        // The entry's screen request is read from main's shadow and has to be the maintenance
        // screen for a tree.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(WHGSMMActivity.class.getName(), detail.getComponent().getClassName());
        SurveyScreens.type(Robolectric.buildActivity(WHGSMMActivity.class, detail).setup().get(), "GCSN", "520");
        // Typing GCSN on the maintenance screen updates the same single row, not a new one.
        assertEquals("520", DataManager.getInstance().getTable(GSMMConstances.TABLE_古树名木表).Query("*", "").get(0).getValue("GCSN"));

        // the tree deleted meanwhile, its entry opens no screen
        assertTrue(treeRow.deleteInDB());
        // The earlier maintenance request is cleared, so assertNull proves this click started
        // nothing rather than reading the old intent.
        shadowOf(main).clearNextStartedActivities();
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aLongitudeThatIsOnlyASignIsPassedOverUntilItIsANumber() throws Exception {
        Activity main = SurveyScreens.openSurveyProject();
        SurveyScreens.signIn("SJY");
        Activity tree = SurveyScreens.add(SurveyScreens.openMine(main), 0, XZGSMMActivity.class);
        // WD is typed first, so the point can be made as soon as JD becomes a number.
        SurveyScreens.type(tree, "WD", "28.25");
        // the number panel's ± key on an empty entry gives "-"
        SurveyScreens.type(tree, "JD", "-");
        // Once the sign is followed by a number, the form saves, and saved finds the point at
        // 112.5, 28.25.
        SurveyScreens.type(tree, "JD", "112.5");
        saved(GSMMConstances.TABLE_古树名木表, 112.5, 28.25);
    }

    @Test
    public void aDictionaryFilterRuleForAFieldOffTheFormLetsTheTreeFormTakeItsEntry() throws Exception {
        Activity main = SurveyScreens.openSurveyProject();
        SurveyScreens.signIn("SJY");
        // the new-tree form, with a relate rule: any age filters the dictionary of 科, which this form lacks
        File xls = new File(main.getCacheDir(), "HNGS_GSMM_PT_XZ.xls");
        // The workbook has a layout sheet with the label 估测树龄 at A1 and the GCSN field at B1, an
        // empty YN sheet, and a relate sheet with the rule on its second row.
        WritableWorkbook book = Workbook.createWorkbook(xls);
        WritableSheet layout = book.createSheet("HNGS_GSMM_PT_XZ", 0);
        layout.addCell(new Label(0, 0, "估测树龄"));
        layout.addCell(new Label(1, 0, "#HNGS_GSMM_PT-GCSN"));
        book.createSheet("YN", 1);
        WritableSheet relate = book.createSheet("relate", 2);
        // Columns after the first: the condition GCSN>0, the action 字典过滤, the values 01,02, the
        // source GCSN and the target KE, which the layout sheet does not place.
        String[] rule = {"", "#HNGS_GSMM_PT-GCSN>0", "字典过滤", "01,02", "#HNGS_GSMM_PT-GCSN", "#HNGS_GSMM_PT-KE"};
        for (int col = 0; col < rule.length; col++) {
            relate.addCell(new Label(col, 1, rule[col]));
        }
        book.write();
        // jxl puts the workbook into the file on write, and close ends it; both come before the
        // parser reads the file.
        book.close();
        // The form is registered before the new-tree screen opens, so that screen builds from this
        // sheet.
        DataManager.getInstance().addForm("HNGS_GSMM_PT_XZ", new ExcelFormParser().ParserFrom(xls.getPath()));

        Activity tree = SurveyScreens.add(SurveyScreens.openMine(main), 0, XZGSMMActivity.class);
        // 520 satisfies GCSN>0, so the rule fires against the missing KE, and the entry must still
        // show.
        SurveyScreens.type(tree, "GCSN", "520");
        assertTrue(SurveyScreens.hasText(tree, "520"));
    }

    /** The one row of the table, and its point on the layer of the main map. */
    private static DataRow saved(String table, double x, double y) {
        // Exactly one row has to exist, so a duplicate save fails here.
        RecordSet rows = DataManager.getInstance().getTable(table).Query("*", "");
        assertEquals(1, rows.size());
        FeatureLayer layer = MapzoneApplication.getInstance().getMainMapControl().getGeoMap().getFeatureLayerByTableName(table);
        // With one point on the layer, the envelope's minimum corner is that point, compared
        // within 1e-9.
        Envelope env = layer.getFeatureClass().GetEnvelope();
        assertEquals(x, env.getXMin(), 1e-9);
        assertEquals(y, env.getYMin(), 1e-9);
        return rows.get(0);
    }

    /**
     * Clicks 因子维护, takes the which-th choice of the dialog that follows, and builds
     * HistoryListActivity from the request mine started.
     */
    private static Activity list(Activity mine, int which) throws Exception {
        SurveyScreens.clickItem((GridView) mine.findViewById(R.id.gv_tool_box_lishi), "因子维护");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
        return Robolectric.buildActivity(HistoryListActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
    }
}
