/*
 * Drives the tally data provider directly, without a screen. Each test builds a JCConfig for table
 * JC with species, diameter and stem-count fields and two tree types. It then sets the
 * diameter-class and species lists, and either loads rows or creates one. The rows are built from
 * JSON with lowercase keys while the config names its fields in uppercase, and getValue("ZS")
 * still returns the count. Grid rows are diameter classes in list order, and the columns after the
 * first are species by type.
 */
package com.draderio.mapzone.mzlistview_new.jianchi2;

import static org.junit.Assert.assertEquals;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.jianchi.BaseJianChiActivity.JCType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JCDataProviderTest {

    /**
     * The DataRow is made with an empty map and the JSON as its values, so it exists only in
     * memory.
     */
    private static DataRow row(String species, String type, String diameter, String count) throws Exception {
        JSONObject jo = new JSONObject().put("sz", species).put("lx", type).put("jj", diameter).put("zs", count);
        return new DataRow("JC", new HashMap<Integer, String>(), jo);
    }

    @Test
    public void diameterTallyPutsEachEntryInItsSpeciesAndTypeColumnAndSumsTheStems() throws Exception {
        JCConfig config = new JCConfig("JC", "SZ", "JJ", "ZS");
        config.setTypeField("LX");
        config.setDCLX(Arrays.asList(new JCType("1", "活立木"), new JCType("2", "枯立木")));
        JCDataProvider provider = new JCDataProvider(RuntimeEnvironment.getApplication(), config);
        provider.setDiameterClassList(Arrays.asList("6", "8", "10"));
        provider.setTreeSpeciesList(Arrays.asList("101", "102"));

        ArrayList<DataRow> rows = new ArrayList<>();
        rows.add(row("101", "1", "6", "3"));
        rows.add(row("101", "1", "8.7", "4"));   // 8.7 falls in class 8
        rows.add(row("101", "2", "6", "2"));
        rows.add(row("102", "2", "10", "5"));
        provider.loadData(rows);

        // column = species index * type count + type index + 1
        assertEquals(7, provider.getColumnSum(1));
        assertEquals(2, provider.getColumnSum(2));
        assertEquals(0, provider.getColumnSum(3));
        assertEquals(5, provider.getColumnSum(4));
        // Cell(1, 1) is class 8, the second in the list, in column 1, which is the 8.7 entry with
        // 4 stems.
        assertEquals("4", provider.getDataRow(new Cell(1, 1)).getValue("ZS"));
        // Column 4 is the second type of the second species, so its title is the second type's
        // name.
        assertEquals("枯立木", provider.getTitleName(1, 4));
    }

    @Test
    public void storedEntriesOutsideTheSettingsAreLeftOutWhenTheTallyLoads() throws Exception {
        JCConfig config = new JCConfig("JC", "SZ", "JJ", "ZS");
        config.setTypeField("LX");
        config.setDCLX(Arrays.asList(new JCType("1", "活立木"), new JCType("2", "枯立木")));
        JCDataProvider provider = new JCDataProvider(RuntimeEnvironment.getApplication(), config);
        provider.setDiameterClassList(Arrays.asList("6", "8"));
        provider.setTreeSpeciesList(Arrays.asList("101", "102"));

        ArrayList<DataRow> rows = new ArrayList<>();
        rows.add(row("101", "1", "6", "3"));
        rows.add(row("101", "1", "30", "4"));   // class 30 was taken out of the range
        rows.add(row("103", "1", "6", "5"));    // species 103 was taken out of the list
        provider.loadData(rows);

        // Only the first row lies inside both lists, so column 1 holds just its 3 stems.
        assertEquals(3, provider.getColumnSum(1));
    }

    @Test
    public void withoutATypeFieldAnEntryStaysInTheSpeciesColumnItWasMadeIn() throws Exception {
        JCConfig config = new JCConfig("JC", "SZ", "JJ", "ZS");
        // No type field is set here, only a foreign key PID equal to plot1.
        config.setForeignKeyFieldAndValue("PID", "plot1");
        config.setDCLX(Arrays.asList(new JCType("1", "活立木"), new JCType("2", "枯立木")));
        JCDataProvider provider = new JCDataProvider(RuntimeEnvironment.getApplication(), config);
        provider.setDiameterClassList(Arrays.asList("6", "8"));
        provider.setTreeSpeciesList(Arrays.asList("101", "102"));

        // columns 1-2 are species 101 and 3-4 species 102, one a type
        Cell cell = new Cell(0, 3);
        // Row 0 is class 6. By the column formula with two types, column 3 is species index 1, and
        // createDataRow fills SZ from that.
        DataRow made = provider.createDataRow(cell);

        assertEquals("102", made.getValue("SZ"));
        // The provider keeps the new row at its cell, so the same instance comes back.
        assertEquals(made, provider.getDataRow(cell));
    }
}
