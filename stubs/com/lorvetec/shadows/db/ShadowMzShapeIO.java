// Stand-in for the natives of mzShapeIO: shapefile import into and export from a .zdb layer, through Shp and Zdb.
package com.lorvetec.shadows.db;

import com.draderio.mapzone.data.core.DataManager;
import com.lorvetec.api.spatialdatabase.mzDatasetVector;
import com.lorvetec.api.spatialdatabase.mzFieldInfo;
import com.lorvetec.api.spatialdatabase.mzShapeIO;
import com.lorvetec.shadows.GeoData;
import com.lorvetec.shadows.NativeHandles;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lorvetec.api.spatialdatabase.mzShapeIO")
public class ShadowMzShapeIO {

    private static volatile String progress = "";

    /** The zdb geometry type (mzGeometry codes) of a shape type. */
    private static int geometryType(int shapeType) {
        switch (shapeType % 10) {
            case mzShapeIO.SHPT_POINT: return GeoData.POINT;
            case mzShapeIO.SHPT_MULTIPOINT: return GeoData.MULTIPOINT;
            case mzShapeIO.SHPT_ARC: return GeoData.MULTILINE;
            case mzShapeIO.SHPT_POLYGON: return GeoData.MULTIPOLYGON;
            default: return 0;
        }
    }

    /** The shape type of a layer type (mzDatasetVector codes). */
    private static int shapeType(int datasetType) {
        switch (datasetType) {
            case mzDatasetVector.mzDatasetPoint: return mzShapeIO.SHPT_POINT;
            case mzDatasetVector.mzDatasetMultiPoint: return mzShapeIO.SHPT_MULTIPOINT;
            case mzDatasetVector.mzDatasetPolyline: return mzShapeIO.SHPT_ARC;
            case mzDatasetVector.mzDatasetPolygon: return mzShapeIO.SHPT_POLYGON;
            default: return mzShapeIO.SHPT_NULL;
        }
    }

    @Implementation
    protected static int mzShapeIO_ShapeToZdb(String strFileShp, String szZdbFileName, String szDataSetName,
            String szLayerName, int nSRID, int nCoverExist, String mapFields) {
        if (strFileShp == null || szZdbFileName == null || szDataSetName == null) {
            return -1;
        }
        File shpFile = new File(strFileShp);
        if (!shpFile.isFile()) {
            return 1;
        }
        if (!Shp.sibling(shpFile, "dbf").isFile()) {
            return 3;
        }
        Shp shp;
        try {
            shp = Shp.read(shpFile);
        } catch (IOException | RuntimeException e) {
            return 2;
        }
        SqliteDb db = SqliteDb.open(szZdbFileName);
        if (db == null) {
            return 6;
        }
        // the project's zdb is open in the app too: wait for its readers as the app's connections do
        db.busyTimeout(DataManager.DB_BUSY_TIMEOUT);
        try {
            Zdb.createSystemTables(db);
            Zdb.DatasetDef target = Zdb.loadDataset(db, szDataSetName);
            int geometryType = geometryType(shp.shapeType);
            if (target != null && nCoverExist == 0) {
                return 0;
            }
            if (target != null && nCoverExist == 1) {
                Zdb.dropDataset(db, szDataSetName);
                target = null;
            }
            if (target != null && target.type != Zdb.datasetType(Zdb.typeName(geometryType))) {
                return 9;
            }
            if (target == null) {
                List<Zdb.FieldDef> fields = new ArrayList<>();
                for (Shp.Field f : shp.fields) {
                    fields.add(fieldOf(f));
                }
                if (!Zdb.createDataset(db, fields, szDataSetName, szLayerName, geometryType, nSRID,
                        geometryType == 1 || geometryType == 2 ? 0 : geometryType == 5 ? 1 : 2, 1)) {
                    return 6;
                }
                target = Zdb.loadDataset(db, szDataSetName);
            }
            db.exec("BEGIN");
            int total = shp.records.size();
            for (int i = 0; i < total; i++) {
                Map<String, String> values = new LinkedHashMap<>();
                for (int f = 0; f < shp.fields.size(); f++) {
                    values.put(shp.fields.get(f).name, shp.records.get(i)[f]);
                }
                if (Zdb.insert(db, target, -1, i < shp.geometries.size() ? shp.geometries.get(i) : null, values) < 0) {
                    db.exec("ROLLBACK");
                    return 5;
                }
                progress = (i + 1) + "/" + total;
            }
            db.exec("COMMIT");
            Zdb.recalcBounds(db, target);
            return 0;
        } finally {
            db.close();
        }
    }

    private static Zdb.FieldDef fieldOf(Shp.Field f) {
        Zdb.FieldDef d = new Zdb.FieldDef();
        d.name = f.name;
        d.alias = f.name;
        switch (f.type) {
            case 'N':
                d.type = f.decimals > 0 ? mzFieldInfo.mzFieldDouble : f.length > 9 ? mzFieldInfo.mzFieldInt64 : mzFieldInfo.mzFieldInt32;
                break;
            case 'F':
            case 'O':
                d.type = mzFieldInfo.mzFieldDouble;
                break;
            case 'D':
                d.type = mzFieldInfo.mzFieldDate;
                break;
            default:
                d.type = mzFieldInfo.mzFieldVarchar;
                d.size = f.length;
                break;
        }
        d.precision = f.decimals;
        return d;
    }

    private static Shp.Field dbfField(Zdb.FieldDef f) {
        String name = f.name.length() > 10 ? f.name.substring(0, 10) : f.name;
        switch (f.type) {
            case mzFieldInfo.mzFieldBoolean: case mzFieldInfo.mzFieldByte: case mzFieldInfo.mzFieldInt16: case mzFieldInfo.mzFieldInt32: return new Shp.Field(name, 'N', 10, 0);
            case mzFieldInfo.mzFieldInt64: return new Shp.Field(name, 'N', 19, 0);
            case mzFieldInfo.mzFieldFloat: case mzFieldInfo.mzFieldDouble: return new Shp.Field(name, 'N', 19, f.precision > 0 ? Math.min(f.precision, 15) : 8);
            case mzFieldInfo.mzFieldDate: return new Shp.Field(name, 'D', 8, 0);
            default: return new Shp.Field(name, 'C', f.size > 0 ? Math.min(f.size * 3, 254) : 254, 0);
        }
    }

    @Implementation
    protected static int mzShapeIO_ZdbToShape(String szZdbFileName, String szDataSetName, String exportPath,
            String shapeName, String queryFilter, boolean bExportNullLayer) {
        if (szZdbFileName == null || szDataSetName == null || exportPath == null || shapeName == null) {
            return -1;
        }
        File dir = new File(exportPath);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return 1;
        }
        if (!new File(szZdbFileName).isFile()) {
            return 6;
        }
        SqliteDb db = SqliteDb.open(szZdbFileName);
        if (db == null) {
            return 6;
        }
        try {
            Zdb.DatasetDef d = Zdb.loadDataset(db, szDataSetName);
            if (d == null) {
                return 6;
            }
            List<Zdb.Row> rows = Zdb.select(db, d, queryFilter, null, null);
            if (rows.isEmpty() && !bExportNullLayer) {
                return 7;
            }
            Shp shp = new Shp();
            shp.shapeType = shapeType(d.type);
            List<Zdb.FieldDef> fields = new ArrayList<>();
            for (Zdb.FieldDef f : d.fields) {
                if (!f.name.equalsIgnoreCase(Zdb.PK)) {
                    fields.add(f);
                    shp.fields.add(dbfField(f));
                }
            }
            int n = 0;
            for (Zdb.Row row : rows) {
                String[] values = new String[fields.size()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = row.values.get(fields.get(i).name);
                }
                shp.geometries.add(row.geometry);
                shp.records.add(values);
                progress = (++n) + "/" + rows.size();
            }
            shp.write(dir, shapeName);
            return 0;
        } catch (IOException e) {
            return 4;
        } finally {
            db.close();
        }
    }

    @Implementation
    protected static String mzShapeIO_GetProgressInfo() {
        return progress;
    }

    @Implementation
    protected static int mzShapeIO_GetShpType(String strFileShp) {
        try {
            return strFileShp == null ? -1 : Shp.readShapeType(new File(strFileShp));
        } catch (IOException e) {
            return -1;
        }
    }

    @Implementation
    protected static long mzShapeIO_GetDbfFieldInfos(String strFileShp) {
        try {
            List<Shp.Field> fields = Shp.readFields(new File(strFileShp));
            List<Long> handles = new ArrayList<>();
            for (Shp.Field f : fields) {
                handles.add(NativeHandles.put(f));
            }
            return NativeHandles.put(handles);
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
