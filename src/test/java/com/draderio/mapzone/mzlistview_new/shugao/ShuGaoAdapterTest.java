/*
 * Places a tree-height list on the survey project's main screen, backed by a ShuGaoAdapter over
 * table GSMM_JC for plot1 with species 01 and 02. It waits for the list's background load, then
 * types values into the two columns of species 02 through SurveyScreens.enter. It checks that one
 * row is written with the species, diameter and height. It then checks that zeroing the diameter
 * keeps the height, and that zeroing both leaves the cell empty after a refresh.
 */
package com.draderio.mapzone.mzlistview_new.shugao;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.ViewGroup;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.MzListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import cn.dradavo.mapzone.hngsmm.SurveyScreens;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

/** The tree-height list takes a diameter and a height per tree, two columns a species. */
@RunWith(RobolectricTestRunner.class)
public class ShuGaoAdapterTest {

    @Test
    public void entriesAreSavedPerSpeciesAndATreeWithNeitherValueLeavesTheList() throws Exception {
        Activity main = SurveyScreens.openSurveyProject();
        SGConfig config = new SGConfig("GSMM_JC", "SZ", "XJ", "SG");
        config.setForeignKeyField("PID");
        config.setForeignKeyValue("plot1");
        MzListView list = new MzListView(main);
        main.addContentView(list, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ShuGaoAdapter adapter = new ShuGaoAdapter(main, config);
        adapter.setTreeSpecies(Arrays.asList("01", "02"));
        list.setAdapter(adapter);
        list.refreshAll();
        // the list loads the plot's trees in the background behind a progress dialog
        MapProjects.await(() -> !ShadowDialog.getLatestDialog().isShowing());

        // Each species takes two columns in list order, so columns 2 and 3 belong to 02, the
        // second species.
        Cell pineDbh = new Cell(0, 2);
        Cell pineHeight = new Cell(0, 3);
        SurveyScreens.enter(list.getCellView(pineDbh), "32.5");
        SurveyScreens.enter(list.getCellView(pineHeight), "18");

        RecordSet rows = DataManager.getInstance().getTable("GSMM_JC").Query("*", "PID='plot1'");
        assertEquals(1, rows.size());
        assertEquals("02", rows.get(0).getValue("SZ"));
        assertEquals(32.5, rows.get(0).getDoubleValue("XJ"), 0);
        assertEquals(18, rows.get(0).getDoubleValue("SG"), 0);
        assertEquals("32.5", list.getCellView(pineDbh).getText().toString());

        SurveyScreens.enter(list.getCellView(pineDbh), "0");
        // The height is still set, so the height cell keeps 18 after the diameter goes to 0.
        assertEquals("18", list.getCellView(pineHeight).getText().toString());
        SurveyScreens.enter(list.getCellView(pineHeight), "0");
        // refreshAll reloads the list, and with both values at 0 the height cell then reads empty.
        list.refreshAll();
        assertEquals("", list.getCellView(pineHeight).getText().toString());
    }
}
