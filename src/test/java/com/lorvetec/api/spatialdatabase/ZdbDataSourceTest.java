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

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZdbDataSourceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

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
        f.SetValueString("mj", mj);
        return dv.AddFeature(f);
    }

    private static mzFeatureCursor query(mzDatasetVector dv, String filter, mzEnvelope bounds) {
        mzQueryDef q = new mzQueryDef();
        q.SetQueryType(mzQueryDef.mzQueryBounds);
        q.SetQueryFilter(filter);
        if (bounds != null) {
            q.SetQueryBounds(bounds);
        }
        return dv.DisplayQuery(q, 1);
    }

    @Test
    public void aNewProjectGetsALayerWhoseFeaturesAreWrittenAndReadBack() {
        String path = new File(tmp.getRoot(), "project.zdb").getPath();
        mzDataSource ds = newProject(path);
        mzDatasetVector dv = ds.GetDatasetByName("XB");
        assertEquals(1, add(dv, 100.5, 30.25, "001", "12.5"));
        assertEquals(2, add(dv, 101, 31, "002", "3"));
        ds.dispose();

        mzDataSource opened = mzProviderManager.CreateMZDataSourceBySqlLite(mzProviderManager.mzEngineSqlite, path);
        assertEquals(1, opened.GetDatasetCount());
        mzDatasetVector xb = opened.GetDatasetByIndex(0);
        assertEquals("XB", xb.GetName());
        assertEquals("小班", xb.GetAlias());
        assertEquals(mzDatasetVector.mzDatasetPoint, xb.GetType());
        assertEquals(4490, xb.GetSrid());
        assertEquals("GEOMETRY", xb.GetGeometryFieldName());
        assertEquals("小班号", xb.GetFieldInfos().GetFieldInfoByName("xbh").GetFieldAliasName());
        assertEquals(mzFieldInfo.mzFieldDouble, xb.GetFieldInfos().GetFieldInfoByName("MJ").GetFieldType());

        mzFeatureCursor c = query(xb, "", null);
        assertFalse(c.IsEOF());
        assertEquals(1, c.GetID());
        assertEquals("001", c.GetFieldValueStringByName("XBH"));
        mzPoint p = (mzPoint) c.GetFeature().GetGeometry();
        assertEquals(100.5, p.getX(), 0);
        assertEquals(30.25, p.getY(), 0);
        assertTrue(c.MoveNext());
        assertEquals("002", c.GetFeature().GetValueString("xbh"));
        assertFalse(c.MoveNext());
        assertTrue(c.IsEOF());

        mzFeature f = xb.GetFeature(2);
        f.SetValueString("MJ", "4.5");
        f.SetGeometry(new mzPoint(102, 32));
        assertTrue(xb.UpdateFeature(f));
        assertEquals("4.5", xb.GetFeature(2).GetValueString("MJ"));
        assertEquals(102, ((mzPoint) xb.GetGeometry(2)).getX(), 0);
        mzEnvelope bounds = xb.GetBounds();
        assertEquals(100.5, bounds.getXMin(), 0);
        assertEquals(32, bounds.getYMax(), 0);

        // the data source's SQLite handle is the same database for the SQL side of the app
        UniNativeDB db = new UniNativeDB(opened.GetDataSourceInnerPtr());
        UniNativeDBCursor rows = db.query("SELECT XBH, MJ FROM XB WHERE PK_UID = 2");
        assertTrue(rows.moveToNext());
        assertEquals("002", rows.getValue(0));
        assertEquals("4.5", rows.getValue(1));
        rows.close();
        opened.dispose();
    }

    @Test
    public void queriesKeepToBoundsAndFiltersAndTransactionsRollBack() {
        mzDataSource ds = newProject(new File(tmp.getRoot(), "q.zdb").getPath());
        mzDatasetVector dv = ds.GetDatasetByName("xb");
        add(dv, 1, 1, "a", "1");
        add(dv, 5, 5, "b", "2");
        add(dv, 9, 9, "c", "3");

        mzFeatureCursor inBox = query(dv, "", new mzEnvelope(4, 10, 10, 4));
        assertEquals(2, inBox.GetID());
        inBox.MoveNext();
        assertEquals(3, inBox.GetID());
        assertFalse(inBox.MoveNext());
        mzFeatureCursor filtered = query(dv, "MJ < 3", new mzEnvelope(4, 10, 10, 4));
        assertEquals("b", filtered.GetFieldValueStringByName("XBH"));
        assertFalse(filtered.MoveNext());

        ds.BeginTrans();
        assertTrue(ds.IsTransBegined());
        assertTrue(dv.DeleteFeature(1));
        ds.RollbackTrans();
        assertFalse(ds.IsTransBegined());
        assertNotNull(dv.GetFeature(1));
        assertFalse(dv.DeleteFeature(7));
        assertNull(dv.GetFeature(7));
        assertTrue(dv.UpdateField(3, "xbh", "c2"));
        assertEquals("c2", dv.GetFeature(3).GetValueString("XBH"));
        assertNull(ds.CreateDatasetVector(new mzFieldInfos(), "XB", "again", 1, 4490, 0, 1));

        UniNativeDB db = new UniNativeDB(ds.GetDataSourceInnerPtr());
        assertEquals(1, db.execSQL("INSERT INTO NOSUCH VALUES(1)"));
        assertTrue(db.GetErrorMsg().contains("NOSUCH"));
        ds.dispose();
    }
}
