/*
 * Exercises the ZDB workspace end to end. A project file is created, a point layer with two
 * attribute fields is added, two points are inserted and the first is given attribute values. The
 * workspace is then closed and the file reopened to check layer metadata, box queries with and
 * without a where clause, and geometry update and delete. Closing before reopening makes every
 * later check read what was written to the file.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.spatialdatabase.mzFieldInfo;

import java.io.File;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureCursor;
import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

import com.calvira.dradavo.utils.MapzoneConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ZDBWorkspaceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** The configuration is made with the application first, as the app's start does. */
    @Before
    public void startConfig() {
        MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Builds an editable field description; the double field passes size 0 while the varchar field
     * passes its length.
     */
    private static ZDBFieldInfo field(String name, String alias, int type, int size) {
        ZDBFieldInfo f = new ZDBFieldInfo();
        f.setFieldName(name);
        f.setFieldAliasName(alias);
        f.setFieldType(type);
        f.setFieldSize(size);
        f.setIsEditable(true);
        return f;
    }

    @Test
    public void aNewProjectGetsALayerWhoseFeaturesAreWrittenAndReadBack() {
        String path = new File(tmp.getRoot(), "project.zdb").getPath();
        ZDBWorkspace workspace = new ZDBWorkspace();
        assertTrue(workspace.create(path));
        ZDBFieldInfos fields = new ZDBFieldInfos();
        fields.addFieldInfo(field("XBH", "小班号", mzFieldInfo.mzFieldVarchar, 20));
        fields.addFieldInfo(field("MJ", "面积", mzFieldInfo.mzFieldDouble, 0));
        // Arguments are fields, name XB, alias 小班, then the geometry type code 1, which gives a
        // point layer as the next line checks, and SRID 4490.
        IFeatureClass created = workspace.createFeatureClass(fields, "XB", "小班", 1, 4490, 0, 1);
        assertEquals(GeometryType.GeometryTypePoint, created.getGeometryType());
        CoordinateSystem cs = created.getCoordinateSystem();
        // Ids come back as strings counting from "1" in insert order.
        assertEquals("1", created.insertGeometry(new GeoPoint(cs, new mzPoint(100.5, 30.25))));
        assertEquals("2", created.insertGeometry(new GeoPoint(cs, new mzPoint(101, 31))));
        // Wraps the dataset's native feature 1 so attributes can be set through IFeature; the
        // double field MJ is given its value as the string "12.5".
        IFeature first = new ZDBFeature(created, ((ZDBFeatureClass) created).getDatasetVector().GetFeature(1));
        first.setValueString("XBH", "001");
        first.setValueString("MJ", "12.5");
        // Attributes reach the store only through updateFeature; the workspace is closed right
        // after so the reopen reads from disk.
        assertTrue(created.updateFeature(first));
        workspace.close();

        ZDBWorkspace opened = new ZDBWorkspace();
        assertTrue(opened.open(path));
        assertEquals(1, opened.getFeatureClassCount());
        IFeatureClass xb = opened.getFeatureClassByAliasName("小班");
        assertEquals("XB", xb.getName());
        assertEquals(4490, xb.getCoordinateSystem().getSrid());
        // The first field added, XBH, is found at index 1, not 0, and keeps its alias through the
        // file.
        assertEquals("小班号", ((ZDBFieldInfo) ((ZDBFieldInfos) xb.getFieldInfos()).getFieldInfoByIndex(1)).getFieldAliasName());

        // The box x 100 to 100.9, y 30 to 30.9 holds point 1 at (100.5, 30.25) but not point 2 at
        // (101, 31), so exactly one feature comes back.
        IFeatureCursor cursor = xb.rendererQuery(new QueryFilter("", "", new Envelope(cs, 100, 100.9, 30, 30.9), 1), null);
        IFeature feature = cursor.getNext();
        assertEquals("1", feature.getId());
        assertEquals("001", feature.getValueString("XBH"));
        // Asked for as lowercase "mj", the MJ value is still found, so this lookup does not depend
        // on the case of the field name.
        assertEquals("12.5", feature.getValueString("mj"));
        GeoPoint point = (GeoPoint) feature.getGeometry();
        assertEquals(100.5, point.getX(), 0);
        assertEquals(30.25, point.getY(), 0);
        // A cursor returns null once its features are used up.
        assertNull(cursor.getNext());
        cursor.close();
        // a where clause keeps, of the features in the box, only those whose attributes match it
        cursor = xb.rendererQuery(new QueryFilter("", "XBH = '001'", new Envelope(cs, 100, 101.5, 30, 31.5), 1), null);
        assertEquals("1", cursor.getNext().getId());
        assertNull(cursor.getNext());
        cursor.close();

        // Moves point 2 to (102, 32) by id and reads the x back.
        assertTrue(xb.updateGeometry("2", new GeoPoint(cs, new mzPoint(102, 32))));
        assertEquals(102, ((GeoPoint) xb.getGeometry("2")).getX(), 0);
        assertTrue(xb.deleteGeometry("2"));
        // A second delete of the same id returns false, so delete reports whether a feature was
        // actually removed.
        assertFalse(xb.deleteGeometry("2"));
        opened.close();
    }
}
