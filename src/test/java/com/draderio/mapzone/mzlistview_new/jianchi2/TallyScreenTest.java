/*
 * Runs two tally screens under Robolectric on the survey project that SurveyScreens opens.
 * PlotTally sets up the jianchi2 base for table GSMM_JC under plot1, with a type field and two
 * types, and logs every cell value change. TypedTally sets up the older jianchi base with a type
 * field but no type list. The first two tests store JCSettings under gsmm_jc before building the
 * screen, then tap cells or menu entries and check the cell texts, the change log, the sums and
 * the saved rows. Where a user would confirm the settings dialog, the tests call its private
 * listener through reflection.
 */
package com.draderio.mapzone.mzlistview_new.jianchi2;

import static org.junit.Assert.assertEquals;


import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.MzListView;
import com.draderio.mapzone.mzlistview_new.jianchi.BaseJianChiActivity.JCType;
import com.draderio.mapzone.mzlistview_new.jianchi.JCSettings;
import com.draderio.mapzone.mzlistview_new.jianchi.setting.JCSettingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.dradavo.hngsmm.R;
import cn.dradavo.mapzone.hngsmm.SurveyScreens;

/** The diameter tally counts stems per diameter class, species and type, and saves them. */
@RunWith(RobolectricTestRunner.class)
public class TallyScreenTest {

    /** A tally screen of a plot of the survey project, as a product's screen configures the base. */
    public static class PlotTally extends BaseJianChiActivity {
        /**
         * Filled by the listener as field=value strings, in the order the changes arrive.
         */
        final List<String> changes = new ArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The listener is set ahead of super.onCreate, so the base already holds it while its
            // own creation runs.
            setJcListen(new IJCListen() {
                @Override
                public void onCreateDataRow(DataRow dataRow) {
                }

                @Override
                public void afterCellValueChange(String fieldName, String value, Cell cell) {
                    changes.add(fieldName + "=" + value);
                }
            });
            super.onCreate(savedInstanceState);
        }

        @Override
        public JCConfig getJcConfig() {
            JCConfig config = new JCConfig("GSMM_JC", "SZ", "JJ", "ZS");
            config.setForeignKeyFieldAndValue("PID", "plot1");
            config.setTypeField("LX");
            config.setDCLX(Arrays.asList(new JCType("1", "活立木"), new JCType("2", "枯立木")));
            return config;
        }

        @Override
        protected String getSettingKey() {
            // This is the key the tests pass to JCSettings.save, so the screen finds those classes
            // and species.
            return "gsmm_jc";
        }
    }

    /** The other tally base (jianchi), as a screen configures it; its type field LX has no dictionary. */
    public static class TypedTally extends com.draderio.mapzone.mzlistview_new.jianchi.BaseJianChiActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.Theme_AppCompat_Light_NoActionBar); // its tab strip asks for it
            super.onCreate(savedInstanceState);
        }

        @Override
        public com.draderio.mapzone.mzlistview_new.jianchi.JCConfig getJcConfig() {
            com.draderio.mapzone.mzlistview_new.jianchi.JCConfig config =
                    new com.draderio.mapzone.mzlistview_new.jianchi.JCConfig("GSMM_JC", "SZ", "JJ", "ZS");
            config.setForeignKeyFieldAndValue("PID", "plot1");
            // There is no setDCLX call, so this config has a type field but no list of types.
            config.setTypeField("LX");
            return config;
        }

        @Override
        protected String getSettingKey() {
            return "gsmm_jc_typed";
        }
    }

    @Test
    public void tapsAddAndTakeStemsAndTheColumnsSumThem() throws Exception {
        SurveyScreens.openSurveyProject();
        // what the tally settings dialog keeps: diameter classes 6 to 10 by 2, both species
        new JCSettings(6, 10, 2, "01,02").save("gsmm_jc");
        PlotTally tally = Robolectric.buildActivity(PlotTally.class).setup().get();
        // Runs the work posted to the main looper so the list is built before any cell view is
        // looked up.
        ShadowLooper.idleMainLooper();
        MzListView list = tally.findViewById(R.id.lv_children_list_list_activity);

        // rows are the classes 6, 8, 10; columns species x type after the class column
        Cell camphorLiving8 = new Cell(1, 1);
        // With the classes 6, 8 and 10 and two types, Cell(1, 1) is class 8, species 01, first
        // type. Cell(2, 4) is class 10, species 02, second type.
        Cell pineDead10 = new Cell(2, 4);
        for (int i = 0; i < 3; i++) {
            list.getCellView(camphorLiving8).performClick();
        }
        list.getCellView(pineDead10).performClick();
        // The 减株 menu switches taps from adding a stem to taking one, so the next tap brings the
        // first cell from 3 to 2.
        tally.getMenuView("减株").performClick();
        list.getCellView(camphorLiving8).performClick();

        // Three adds give 1, 2 and 3, the single tap on the other cell gives 1, and taking a stem
        // gives 2. The listener sees the field name in lowercase.
        assertEquals(Arrays.asList("zs=1", "zs=2", "zs=3", "zs=1", "zs=2"), tally.changes);
        assertEquals("2", list.getCellView(camphorLiving8).getText().toString());
        assertEquals("1", list.getCellView(pineDead10).getText().toString());
        ViewGroup sums = tally.findViewById(R.id.zs_sum_title_jian_chi_view);
        // The sum views are read at children 1 and 4, matching the two tapped columns.
        assertEquals("2", ((TextView) sums.getChildAt(1)).getText().toString());
        assertEquals("1", ((TextView) sums.getChildAt(4)).getText().toString());
        RecordSet rows = DataManager.getInstance().getTable("GSMM_JC").Query("*", "PID='plot1' ORDER BY SZ");
        // One row is stored per tapped cell: species 01, type 1, class 8 with 2 stems, and species
        // 02, type 2, class 10.
        assertEquals(2, rows.size());
        assertEquals("01", rows.get(0).getValue("SZ"));
        assertEquals("1", rows.get(0).getValue("LX"));
        assertEquals(8, rows.get(0).getDoubleValue("JJ"), 0);
        assertEquals(2, rows.get(0).getIntValue("ZS"));
        assertEquals("2", rows.get(1).getValue("LX"));
        assertEquals(10, rows.get(1).getDoubleValue("JJ"), 0);
    }

    @Test
    public void aSpeciesTakenOutInTheSettingsHasItsStemsCleared() throws Exception {
        SurveyScreens.openSurveyProject();
        new JCSettings(6, 10, 2, "01,02").save("gsmm_jc");
        PlotTally tally = Robolectric.buildActivity(PlotTally.class).setup().get();
        ShadowLooper.idleMainLooper();
        MzListView list = tally.findViewById(R.id.lv_children_list_list_activity);
        // One stem goes into a column of each species, so clearing one species leaves a row of the
        // other.
        list.getCellView(new Cell(1, 1)).performClick();
        list.getCellView(new Cell(2, 4)).performClick();

        // the settings dialog takes species 01 out and the user confirms that its stems go (the
        // project's species dictionary doesn't reach it, so its grid is empty: its listener is told)
        tally.getMenuView("检尺设置").performClick();
        // The listener field is private, so reflection reads it from the dialog the menu has just
        // shown.
        Field listen = JCSettingDialog.class.getDeclaredField("selectListen");
        listen.setAccessible(true);
        JCSettingDialog.onSetListen settings = (JCSettingDialog.onSetListen) listen.get(ShadowDialog.getLatestDialog());
        settings.onConfigChange(new JCSettings(6, 10, 2, "02"));
        // After the new species list and the clear request for 01, only the row of species 02
        // remains under plot1.
        settings.clearData(Arrays.asList("01"));

        RecordSet rows = DataManager.getInstance().getTable("GSMM_JC").Query("*", "PID='plot1'");
        assertEquals(1, rows.size());
        assertEquals("02", rows.get(0).getValue("SZ"));
    }

    @Test
    public void settingsConfirmedOnATallyWithoutTypesAreKept() throws Exception {
        SurveyScreens.openSurveyProject();
        // Nothing is stored under gsmm_jc_typed beforehand, and the screen is only built and
        // idled.
        Robolectric.buildActivity(TypedTally.class).setup().get();
        ShadowLooper.idleMainLooper();

        // with no types there are no tabs; the settings open on resume and the user confirms them
        Field listen = JCSettingDialog.class.getDeclaredField("selectListen");
        listen.setAccessible(true);
        JCSettingDialog.onSetListen settings = (JCSettingDialog.onSetListen) listen.get(ShadowDialog.getLatestDialog());
        settings.onConfigChange(new JCSettings(6, 10, 2, "01"));

        // The species string given to onConfigChange is read back under the screen's own key.
        assertEquals("01", JCSettings.getJCSettings("gsmm_jc_typed").getJCTreeCodes());
    }
}
