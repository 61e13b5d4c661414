/*
 * Writes a minimal point shapefile set (.shp, .shx, .dbf, .cpg) byte by byte into a temporary
 * folder, imports it into a .zdb through mzShapeIO, and checks the imported rows and the layer's
 * registration by reading the database with Android's SQLite. The test then exports a filtered
 * selection and imports it back. A second test checks the status code returned for a missing file,
 * a missing layer, an empty export and a missing .dbf. Both public helpers are static, so other
 * tests can reuse them.
 */
package com.lorvetec.api.spatialdatabase;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class mzShapeIOTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes a point shapefile of two points with a text (UTF-8) and a numeric field. */
    public static File writePoints(File dir) throws Exception {
        double[][] pts = {{100.5, 30.25}, {101.0, 31.0}};
        // Each file has a 100-byte header; each .shp point record takes 28 bytes (8 header and 20
        // content) and each .shx entry takes 8.
        ByteBuffer shp = ByteBuffer.allocate(100 + 2 * 28);
        ByteBuffer shx = ByteBuffer.allocate(100 + 2 * 8);
        for (ByteBuffer b : new ByteBuffer[] {shp, shx}) {
            // The file code and length are big-endian, and the length is counted in 16-bit words:
            // 156 bytes gives 78 for .shp and 116 bytes gives 58 for .shx.
            b.order(ByteOrder.BIG_ENDIAN).putInt(0, 9994).putInt(24, b.capacity() / 2);
            // The remaining header fields are little-endian; the bounding box written next spans
            // both points.
            b.order(ByteOrder.LITTLE_ENDIAN).putInt(28, 1000).putInt(32, 1);
            b.putDouble(36, 100.5).putDouble(44, 30.25).putDouble(52, 101.0).putDouble(60, 31.0);
        }
        for (int i = 0; i < 2; i++) {
            // Record numbers start at 1, and a content length of 10 words is the 20 bytes holding
            // the type, x and y.
            shp.order(ByteOrder.BIG_ENDIAN).putInt(100 + i * 28, i + 1).putInt(104 + i * 28, 10);
            shp.order(ByteOrder.LITTLE_ENDIAN).putInt(108 + i * 28, 1)
                    .putDouble(112 + i * 28, pts[i][0]).putDouble(120 + i * 28, pts[i][1]);
            // Record offsets are in words: the 100-byte header is 50 words and each 28-byte record
            // is 14 words, giving 50 and 64.
            shx.order(ByteOrder.BIG_ENDIAN).putInt(100 + i * 8, 50 + i * 14).putInt(104 + i * 8, 10);
        }
        // 32 header bytes, two 32-byte field descriptors, a 0x0D terminator, two 31-byte records
        // (1 flag byte + 20 + 10) and a 0x1A end byte.
        ByteBuffer dbf = ByteBuffer.allocate(32 + 64 + 1 + 2 * 31 + 1).order(ByteOrder.LITTLE_ENDIAN);
        // 97 is the header size (32 + 64 + 1) and 31 is the record size.
        dbf.put(0, (byte) 3).putInt(4, 2).putShort(8, (short) 97).putShort(10, (short) 31);
        dbf.position(32);
        // Within each descriptor the name starts at +0, the type at +11 and the length and
        // decimals at +16.
        dbf.put("NAME".getBytes(StandardCharsets.US_ASCII)).position(43);
        dbf.put((byte) 'C').position(48);
        dbf.put((byte) 20).put((byte) 0).position(64);
        dbf.put("AREA".getBytes(StandardCharsets.US_ASCII)).position(75);
        dbf.put((byte) 'N').position(80);
        dbf.put((byte) 10).put((byte) 2).position(96);
        dbf.put((byte) 0x0D);
        String[][] rows = {{"松林", "12.50"}, {"oak", "3.00"}};
        for (String[] row : rows) {
            byte[] name = new byte[20];
            java.util.Arrays.fill(name, (byte) ' ');
            // Names are stored as UTF-8 bytes padded with spaces to 20; the two Chinese characters
            // take 6 bytes, and a name over 20 bytes would make arraycopy throw.
            byte[] text = row[0].getBytes(StandardCharsets.UTF_8);
            System.arraycopy(text, 0, name, 0, text.length);
            // Each record starts with a blank flag byte, and the number is right-aligned in 10
            // characters, so "12.50" becomes "     12.50".
            dbf.put((byte) ' ').put(name).put(String.format("%10s", row[1]).getBytes(StandardCharsets.US_ASCII));
        }
        dbf.put((byte) 0x1A);
        File file = new File(dir, "trees.shp");
        Files.write(file.toPath(), shp.array());
        Files.write(new File(dir, "trees.shx").toPath(), shx.array());
        Files.write(new File(dir, "trees.dbf").toPath(), dbf.array());
        // The .cpg file declares UTF-8, which the importer needs to read the Chinese name
        // correctly.
        Files.write(new File(dir, "trees.cpg").toPath(), "UTF-8".getBytes(StandardCharsets.US_ASCII));
        return file;
    }

    /** The rows of a query on a database file, columns joined by | and rows ended by ;. */
    public static String rows(String zdb, String sql) {
        // The database is opened read-only and closed in finally, even if the query throws.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(zdb, null, SQLiteDatabase.OPEN_READONLY);
        StringBuilder sb = new StringBuilder();
        try (Cursor c = db.rawQuery(sql, null)) {
            while (c.moveToNext()) {
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // getString turns numbers into text, so the queries format AREA with printf
                    // where two decimals matter.
                    sb.append(i == 0 ? "" : "|").append(c.getString(i));
                }
                sb.append(';');
            }
        } finally {
            db.close();
        }
        return sb.toString();
    }

    @Test
    public void importsAShapefileIntoALayerAndExportsItAgain() throws Exception {
        File shp = writePoints(tmp.newFolder("in"));
        String zdb = new File(tmp.getRoot(), "project.zdb").getPath();

        assertEquals(mzShapeIO.SHPT_POINT, mzShapeIO.GetShpType(shp.getPath()));
        mzDbfFieldInfos dbfFields = mzShapeIO.GetDbfFieldInfos(shp.getPath());
        assertEquals(2, dbfFields.GetDbfFieldInfoCount());
        assertEquals("AREA", dbfFields.GetDbfFieldInfo(1).GetFieldName());
        assertEquals(mzDbfFieldInfo.FTDouble, dbfFields.GetDbfFieldInfo(1).mzDbfFieldInfo_GetFieldType());

        assertEquals(mzShapeIO.SHPIO_OK, mzShapeIO.ShapeToZdb(shp.getPath(), zdb, "TREES", "古树", 4490, 2, ""));
        // PK_UID numbers the rows from 1 in shapefile record order.
        assertEquals("1|松林|12.50;2|oak|3.00;", rows(zdb, "SELECT PK_UID,NAME,printf('%.2f',AREA) FROM TREES"));
        assertEquals("POINT|4490|GEOMETRY;", rows(zdb,
                "SELECT L_TYPE,L_SRID,S_GEOMETRY_COLUMN FROM FL_SYS_GEODATASET WHERE S_TABLE_NAME='TREES'"));
        assertEquals("古树;", rows(zdb, "SELECT S_TABLEALIASNAME FROM FL_SYS_DATAREG WHERE S_TABLEID='TREES'"));
        // importing again adds to the same layer
        assertEquals(mzShapeIO.SHPIO_OK, mzShapeIO.ShapeToZdb(shp.getPath(), zdb, "TREES", "古树", 4490, 2, ""));
        // A second import into the same layer appends rows, so 2 + 2 = 4.
        assertEquals("4;", rows(zdb, "SELECT count(*) FROM TREES"));

        File out = tmp.newFolder("out");
        // AREA > 10 matches the row with area 12.50, which is now there twice after the double
        // import.
        assertEquals(mzShapeIO.SHPIO_OK, mzShapeIO.ZdbToShape(zdb, "TREES", out.getPath(), "export", "AREA > 10", false));
        File exported = new File(out, "export.shp");
        assertEquals(mzShapeIO.SHPT_POINT, mzShapeIO.GetShpType(exported.getPath()));
        assertEquals(mzShapeIO.SHPIO_OK, mzShapeIO.ShapeToZdb(exported.getPath(), zdb, "BIG", "BIG", 4490, 1, ""));
        // AREA is read back unformatted, so the stored double prints as 12.5.
        assertEquals("松林|12.5;松林|12.5;", rows(zdb, "SELECT NAME,AREA FROM BIG"));
        // The layer's recorded extent equals the bounding box of the two points.
        assertEquals("100.5|30.25|101|31;", rows(zdb,
                "SELECT L_XMin,L_YMin,L_XMax,L_YMax FROM FL_SYS_GEODATASET WHERE S_TABLE_NAME='TREES'"));
    }

    @Test
    public void reportsMissingFilesLayersAndEmptyExports() throws Exception {
        File shp = writePoints(tmp.newFolder("in"));
        String zdb = new File(tmp.getRoot(), "project.zdb").getPath();
        File out = tmp.newFolder("out");

        // The shorter overload is used here; a .shp that does not exist gives a path error.
        assertEquals(mzShapeIO.SHPIO_PATHERROR, mzShapeIO.ShapeToZdb(new File(out, "none.shp").getPath(), zdb, "A", "A", 0));
        assertEquals(mzShapeIO.SHPIO_OK, mzShapeIO.ShapeToZdb(shp.getPath(), zdb, "TREES", "T", 4490));
        assertEquals(mzShapeIO.SHPIO_DBERROR, mzShapeIO.ZdbToShape(zdb, "NOLAYER", out.getPath(), "x", "", true));
        // A filter that matches nothing gives SHPIO_EXPORTNULL when the last flag is false and
        // SHPIO_OK when it is true.
        assertEquals(mzShapeIO.SHPIO_EXPORTNULL, mzShapeIO.ZdbToShape(zdb, "TREES", out.getPath(), "x", "AREA > 100", false));
        assertEquals(mzShapeIO.SHPIO_OK, mzShapeIO.ZdbToShape(zdb, "TREES", out.getPath(), "x", "AREA > 100", true));
        new File(shp.getParentFile(), "trees.dbf").delete();
        // With the .dbf deleted, the import stops with SHPIO_OPENDBF.
        assertEquals(mzShapeIO.SHPIO_OPENDBF, mzShapeIO.ShapeToZdb(shp.getPath(), zdb, "B", "B", 0));
    }
}
