/*
 * Creates a new .zdb through the SQLite provider with one point layer, adds three features and
 * exercises bounded and filtered display queries, a rolled-back transaction, deletes and updates
 * of missing and present features, and the layer extent. It then reaches the same database through
 * UniNativeDB using the data source's inner pointer. MapzoneConfig is created with the application
 * before each test.
 */
package com.lorvetec.api.spatialdatabase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.draderio.mapzone.data.provider.UniNativeDB;
import com.draderio.mapzone.data.provider.UniNativeDBCursor;
import com.lorvetec.api.geometry.mzEnvelope;
import com.lorvetec.api.geometry.mzPoint;

import java.io.File;

import com.calvira.dradavo.utils.MapzoneConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZdbDataSourceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The configuration is made with the application first, as the app's start does. */
    @Before
    public void startConfig() {
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Each field is marked editable; a size of 0 is passed for the double field.
     */
    private static mzFieldInfo field(String name, String alias, int type, int size) {
        mzFieldInfo f = new mzFieldInfo();
        f.SetFieldName(name);
        f.SetFieldAliasName(alias);
        f.SetFieldType(type);
        f.SetFieldSize(size);
        f.SetIsEditable(true);
        return f;
    }

    /** A new project .zdb with the point layer XB (fields XBH, MJ), as the project creation makes it. */
    private mzDataSource newProject(String path) {
        mzDataSource ds = mzProviderManager.CreateMZDataSourceBySqlLite(mzProviderManager.mzEngineSqlite, path);
        assertNotNull(ds);
        // The database file is expected to exist as soon as the provider returns, before Create is
        // called.
        assertTrue(new File(path).exists());
        assertTrue(ds.Create());
        mzFieldInfos fields = new mzFieldInfos();
        assertTrue(fields.AddFieldInfo(field("XBH", "小班号", mzFieldInfo.mzFieldVarchar, 20)));
        assertTrue(fields.AddFieldInfo(field("MJ", "面积", mzFieldInfo.mzFieldDouble, 0)));
        mzDatasetVector dv = ds.CreateDatasetVector(fields, "XB", "小班", 1, 4490, 0, 1);
        assertNotNull(dv);
        assertTrue(dv.IsOpen());
        return ds;
    }

    private static int add(mzDatasetVector dv, double x, double y, String xbh, String mj) {
        mzFeature f = new mzFeature();
        f.SetGeometry(new mzPoint(x, y));
        f.SetValueString("XBH", xbh);
        // The lower-case field name is still stored, because the filter MJ < 3 below finds the
        // value; field lookups here ignore case, as do the "xb" and "xbh" names used later.
        f.SetValueString("mj", mj);
        return dv.AddFeature(f);
    }

    private static mzFeatureCursor query(mzDatasetVector dv, String filter, mzEnvelope bounds) {
        mzQueryDef q = new mzQueryDef();
        q.SetQueryType(mzQueryDef.mzQueryBounds);
        q.SetQueryFilter(filter);
        // With no bounds set, only the filter applies.
        if (bounds != null) {
            q.SetQueryBounds(bounds);
        }
        return dv.DisplayQuery(q, 1);
    }

    @Test
    public void queriesKeepToBoundsAndFiltersAndTransactionsRollBack() {
        mzDataSource ds = newProject(new File(tmp.getRoot(), "q.zdb").getPath());
        mzDatasetVector dv = ds.GetDatasetByName("xb");
        add(dv, 1, 1, "a", "1");
        add(dv, 5, 5, "b", "2");
        add(dv, 9, 9, "c", "3");

        // The box covering x and y 4..10 takes in the points at (5,5) and (9,9); IDs follow
        // insertion order, so 2 and 3.
        mzFeatureCursor inBox = query(dv, "", new mzEnvelope(4, 10, 10, 4));
        // A new cursor is already on its first row, so GetID is read before any MoveNext.
        assertEquals(2, inBox.GetID());
        inBox.MoveNext();
        assertEquals(3, inBox.GetID());
        assertFalse(inBox.MoveNext());
        // Within the same box, MJ < 3 keeps only b (MJ 2) and drops c (MJ 3).
        mzFeatureCursor filtered = query(dv, "MJ < 3", new mzEnvelope(4, 10, 10, 4));
        assertEquals("b", filtered.GetFieldValueStringByName("XBH"));
        assertFalse(filtered.MoveNext());

        ds.BeginTrans();
        assertTrue(ds.IsTransBegined());
        assertTrue(dv.DeleteFeature(1));
        ds.RollbackTrans();
        assertFalse(ds.IsTransBegined());
        // The delete inside the rolled-back transaction is undone, so feature 1 is still there.
        assertNotNull(dv.GetFeature(1));
        // No feature 7 exists, so the delete returns false and the lookup returns null.
        assertFalse(dv.DeleteFeature(7));
        assertNull(dv.GetFeature(7));
        assertTrue(dv.UpdateField(3, "xbh", "c2"));
        assertEquals("c2", dv.GetFeature(3).GetValueString("XBH"));
        // A second layer with an existing name is refused with null.
        assertNull(ds.CreateDatasetVector(new mzFieldInfos(), "XB", "again", 1, 4490, 0, 1));

        mzEnvelope bounds = dv.GetBounds();
        // The extent equals the points' spread, 1 to 9 on each axis.
        assertEquals(1, bounds.getXMin(), 0);
        assertEquals(9, bounds.getYMax(), 0);

        // the data source's SQLite handle is the same database for the SQL side of the app
        UniNativeDB db = new UniNativeDB(ds.GetDataSourceInnerPtr());
        // PK_UID holds the feature ID, so row 3 shows the value written by UpdateField.
        UniNativeDBCursor rows = db.query("SELECT XBH FROM XB WHERE PK_UID = 3");
        assertTrue(rows.moveToNext());
        assertEquals("c2", rows.getValue(0));
        rows.close();
        // A failed statement returns 1 here, and the error message names the missing table.
        assertEquals(1, db.execSQL("INSERT INTO NOSUCH VALUES(1)"));
        assertTrue(db.GetErrorMsg().contains("NOSUCH"));
        ds.dispose();
    }
}
