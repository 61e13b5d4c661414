/*
 * Checks single-tree volume lookup from a folder of pipe-separated CSV files that is rewritten
 * before each test. The species code picks a species group, and the tree's attribute map picks a
 * group by its filter. The group and species group then pick a parameter row, and that row's
 * formula is evaluated with dbh and height. A failed lookup returns 0 and shows an alert dialog,
 * whose text the tests search for.
 */
package com.draderio.mapzone.calculation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.AlertDialog;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.checkrule.ui.FormHost;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Single-tree volume from a calculation library folder: species code to species group, the
 * tree's attributes to a group, the group to a formula and its parameters.
 */
@RunWith(RobolectricTestRunner.class)
public class CalculationTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File library;
    private Activity activity;

    /**
     * Writes the lines joined by newlines, header first, and overwrites any earlier file of that
     * name. The format-error test relies on this overwrite.
     */
    private void write(String name, String... lines) throws IOException {
        try (FileOutputStream out = new FileOutputStream(new File(library, name))) {
            out.write(String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        }
    }

    @Before
    public void writeLibrary() throws IOException {
        // The calculation is handed an activity for its error dialogs, and the configuration is
        // set up from its application context before any lookup.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapzoneConfig.getInstance(activity.getApplicationContext());
        library = folder.newFolder("calc");
        write("SG-TS.csv", "ID|SG_ID|TS_ID|NAME|CODE", "1|SG1|TS1|马尾松|01", "2|SG2|TS2|杉木|02");
        // A filter is a list of field;type-word;value conditions joined by $. G2 adds a DBH range
        // written [5,40), so 5 is inside it and 40 is not.
        write("GROUP.csv", "G_ID|NAME|SG_ID|MEMO|FILTER",
                "G1|天然|SG1|-|QY;等于;1",
                "G2|人工|SG1|-|QY;等于;2$DBH;范围;[5,40)");
        // PARS are comma-separated and fill pers0, pers1 and pers2 in the formula. Row 3 has an
        // empty G_ID, so species group SG2 uses a row tied to no group.
        write("PARAMETER.csv", "ID|NAME|G_ID|SG_ID|F_ID|PARS",
                "1|-|G1|SG1|F1|0.0001,2,0.8",
                "2|-|G2|SG1|F1|0.0002,1.9,0.9",
                "3|-||SG2|F2|0.5");
        write("FORMULA.csv", "F_ID|NAME|CONTENT|CONTENT_J",
                "F1|-|-|pers0*dbh^pers1*height^pers2",
                "F2|-|-|pers0*dbh*dbh*height/10000");
    }

    /**
     * QY and DBH in the map are the attributes the group filters read. dbh is also passed on its
     * own as the formula input.
     */
    private double volume(String species, String origin, double dbh, double height) {
        Map<String, Object> values = new HashMap<>();
        values.put("QY", origin);
        values.put("DBH", dbh);
        return CalculationCommonClass.CalculationIndividualVolume(library.getPath(), values, species, dbh, height, activity);
    }

    @Test
    public void speciesAndAttributesChooseTheFormulaAndItsParameters() {
        // Species 01 maps to SG1, and origin 1 matches G1, so F1 with 0.0001, 2 and 0.8 gives
        // 0.0001*20^2*15^0.8. Origin 2 selects G2 instead. Species 02 maps to SG2 and uses its
        // group-less row with F2.
        assertEquals(0.0001 * Math.pow(20, 2) * Math.pow(15, 0.8), volume("01", "1", 20, 15), 1e-12);
        assertEquals(0.0002 * Math.pow(20, 1.9) * Math.pow(15, 0.9), volume("01", "2", 20, 15), 1e-12);
        assertEquals(0.5 * 20 * 20 * 15 / 10000, volume("02", "1", 20, 15), 1e-12);
        // A species code absent from SG-TS gives exactly 0.
        assertEquals(0.0, volume("99", "1", 20, 15), 0);
    }

    @Test
    public void aTreeOutsideEveryGroupGivesZeroAndSaysWhichRecordIsMissing() {
        // dbh 5 is on the closed lower end of [5,40) and still gets G2's volume. dbh 40 is on the
        // open end, so no group matches, the message names an empty G_ID, and the result is 0.
        assertEquals(0.0002 * Math.pow(5, 1.9) * Math.pow(15, 0.9), volume("01", "2", 5, 15), 1e-12);
        assertEquals(0.0, volume("01", "2", 40, 15), 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertNotNull(FormHost.find(dialog.getWindow().getDecorView(), "java.lang.Exception: G_ID：，SG_ID：SG1的参数记录丢失！"));
    }

    @Test
    public void aGroupConditionWithAnUnknownTypeWordIsAFormatError() throws IOException {
        // Only G1 remains, now with 大于 in place of 等于. The test expects this unrecognised type
        // word to give a format-error dialog and a volume of 0.
        write("GROUP.csv", "G_ID|NAME|SG_ID|MEMO|FILTER", "G1|天然|SG1|-|QY;大于;1");
        assertEquals(0.0, volume("01", "1", 20, 15), 0);
        assertNotNull(FormHost.find(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "java.lang.Exception: 分组条件格式错误"));
    }

}
