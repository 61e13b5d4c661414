/*
 * Creates a vector layer through the GIS core's SQLite data source, then reads it through
 * SQLiteDataProvider on the same handle. The test checks that field metadata and the system tables
 * look as the forms expect: lower-case field names, aliases, a double type, the registered
 * geometry type and the table alias.
 */
package com.draderio.mapzone.data.provider;

import static org.junit.Assert.assertEquals;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;
import com.lorvetec.api.spatialdatabase.mzDataSource;
import com.lorvetec.api.spatialdatabase.mzFieldInfo;
import com.lorvetec.api.spatialdatabase.mzFieldInfos;
import com.lorvetec.api.spatialdatabase.mzProviderManager;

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
public class SQLiteDataProviderTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The configuration is made with the application first, as the app's start does. */
    @Before
    public void startConfig() {
        // The configuration is created before any data source is touched.
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void aLayerMadeByTheGisCoreIsRegisteredAsTheFormsReadIt() {
        // The native engine is selected before the provider is built.
        DataManager.getInstance().setDbEngine(DataManager.DBEngineType.DBEngineNative);
        String path = new File(tmp.getRoot(), "p.zdb").getPath();
        mzDataSource ds = mzProviderManager.CreateMZDataSourceBySqlLite(mzProviderManager.mzEngineSqlite, path);
        ds.Create();
        mzFieldInfos fields = new mzFieldInfos();
        mzFieldInfo f = new mzFieldInfo();
        f.SetFieldName("XBH");
        f.SetFieldAliasName("小班号");
        f.SetFieldType(mzFieldInfo.mzFieldVarchar);
        f.SetFieldSize(20);
        fields.AddFieldInfo(f);
        mzFieldInfo mj = new mzFieldInfo();
        mj.SetFieldName("MJ");
        mj.SetFieldAliasName("面积");
        mj.SetFieldType(mzFieldInfo.mzFieldDouble);
        mj.SetPrecision(2);
        fields.AddFieldInfo(mj);
        // Creates dataset XB with alias 小班 from the two fields above. Only its registered geometry
        // type and alias are checked later.
        ds.CreateDatasetVector(fields, "XB", "小班", 7, 4490, 2, 1);

        // the provider a workspace hands to the forms, on the same database handle
        SQLiteDataProvider provider = new SQLiteDataProvider(ds.GetDataSourceInnerPtr(), path, false);
        Struct struct = provider.getMetaStructInfo("XB");
        // Three fields, one more than the two defined above, so the struct includes a field the
        // data source adds itself.
        assertEquals(3, struct.getFieldCount());
        // XBH and MJ were defined in upper case but are looked up in lower case.
        assertEquals("小班号", struct.getStructField("xbh").sFieldAliasName);
        assertEquals(DataTypes.DBFieldType.DB_FIELDTYPE_DOUBLE, struct.getStructField("mj").dbFieldType);
        RecordSet reg = provider.query("FL_SYS_GEODATASET", "L_TYPE,L_SRID", "S_TABLE_NAME='XB'", null, null);
        assertEquals("MULTIPOLYGON", reg.get(0).getValue("L_TYPE"));
        assertEquals("小班", provider.query("FL_SYS_TABLE", "S_TABLEALIASNAME", "S_TABLEID='XB'", null, null)
                .get(0).getValue("S_TABLEALIASNAME"));
        // dispose releases the data source when the checks are done.
        ds.dispose();
    }
}
