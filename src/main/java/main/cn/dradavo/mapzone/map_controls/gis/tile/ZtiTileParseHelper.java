/*
 * Reads a ZTI offline tile package, which is an SQLite database opened through SQLiteOpenHelper.
 * getLocalTileSchema takes the layer name, SRID, origin, extent and level range from the first
 * tblayerinfo row. It then follows the SRID to a level id and loads the resolutions of the levels,
 * ordered by level, into a LocalTileSchema. getTileBitmap looks up a tile's file id, byte offset
 * and size in the per-level index table. It resolves the file id to a tile file beside the .zti
 * database and decodes that byte range. A missing row makes either method return null.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

/**
 * 主要用来对Zti离线数据进行解析
 */
public class ZtiTileParseHelper extends SQLiteOpenHelper {

    /**
     * Maps a tile file id to its resolved File. It is filled on the first lookup in getTileBitmap,
     * so tbtilefiles is queried once per id for the life of this helper.
     */
    Map<Integer, File> tileFiles = new HashMap<>();

    public ZtiTileParseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Empty, so no tables are created here; every query below relies on the tables already
     * existing in the opened file.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 获取ZTI 切片数据的描述信息
     *
     * @return
     */
    public LocalTileSchema getLocalTileSchema(){
        SQLiteDatabase db = getReadableDatabase();
        String sql = "select * from tblayerinfo";
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        // moveToFirst on an empty result leaves the cursor after the last row, so a package with
        // no layer row yields no schema.
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        }
        // 获取图层名称
        String layerName = cursor.getString(cursor.getColumnIndex("c_layername"));
        // 获取坐标系的SRID
        int srid = cursor.getInt(cursor.getColumnIndex("l_srid"));
        // 获取原点坐标
        double originX = cursor.getDouble(cursor.getColumnIndex("l_originx"));
        double originY = cursor.getDouble(cursor.getColumnIndex("l_originy"));
        //获取显示范围
        double l_xmin = cursor.getDouble(cursor.getColumnIndex("l_xmin"));
        double l_xmax = cursor.getDouble(cursor.getColumnIndex("l_xmax"));
        // The corners may be stored in either order and min/max normalises them: l_xmin 500 with
        // l_xmax 100 gives xMin 100 and xMax 500.
        double xMin = Math.min(l_xmin, l_xmax);
        double xMax = Math.max(l_xmin, l_xmax);
        double l_ymin = cursor.getDouble(cursor.getColumnIndex("l_ymin"));
        double l_ymax = cursor.getDouble(cursor.getColumnIndex("l_ymax"));
        double yMin = Math.min(l_ymin, l_ymax);
        double yMax = Math.max(l_ymin, l_ymax);
        //获取显示级别
        int minLevel = cursor.getInt(cursor.getColumnIndex("l_toplevel"));
        int maxLevel = cursor.getInt(cursor.getColumnIndex("l_bottomlevel"));
        cursor.close();
        // 获取坐标系的等级ID
        sql = "select l_levelid from tbspatialreference where l_srid = " + srid;
        cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        }
        int levelId = cursor.getInt(0);
        cursor.close();
        // 获取各级别的分辨率
        sql = "select l_level, "
                + " l_resolution from tblevelinfo where l_levelid = " + levelId
                + " order by l_level";
        cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        // The array is sized from the row count before the empty check, and zero rows return null.
        double[] levelResolutions = new double[cursor.getCount()];
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        }
        // Rows are sorted by l_level, so index i holds the i-th smallest level's resolution, which
        // is not necessarily level i. Column 1 is l_resolution.
        for (int i = 0; i < levelResolutions.length; i++) {
            levelResolutions[i] = cursor.getDouble(1);
            cursor.moveToNext();
        }
        cursor.close();
        CoordinateSystem cs = CoordinateSystem.create(srid);
        return new LocalTileSchema(cs, originX, originY,
                minLevel, maxLevel, levelResolutions, xMin, xMax, yMin, yMax, layerName);
    }

    /**
     * 获取瓦片的位图
     *
     * @param x 该瓦片的列号
     * @param y 该瓦片的行号
     * @return 获取正确的位图，否则返回空
     */
    public Bitmap getTileBitmap(String layerName, int x, int y, int z) {
        // Each level has its own index table: layer "roads" at z 12 reads table roads_12. The
        // square brackets quote the name.
        String tileIndexTableName = layerName + "_" + z;
        SQLiteDatabase db = getReadableDatabase();
        // y is matched against l_row and x against l_col.
        String sql = String.format("select l_fileid, l_offset, l_size from [%s] where l_row = %d and l_col = %d",
                tileIndexTableName, y, x);
        Cursor cursor = db.rawQuery(sql, null);
        cursor.moveToFirst();
        if (cursor.isAfterLast()) {
            cursor.close();
            return null;
        }
        int tileFileId = cursor.getInt(cursor.getColumnIndex("l_fileid"));
        long tilOoffset = cursor.getLong(cursor.getColumnIndex("l_offset"));
        int tileSize = cursor.getInt(cursor.getColumnIndex("l_size"));
        cursor.close();
        File tileFile;
        if(tileFiles.containsKey(tileFileId)){
            tileFile = tileFiles.get(tileFileId);
        }else{
            sql = "select c_filename from tbtilefiles where l_fileid = " + tileFileId;
            cursor = db.rawQuery(sql, null);
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                cursor.close();
                return null;
            }
            String fileName = cursor.getString(0);
            cursor.close();
            String dbPath = db.getPath();
            // The tile file path is the database path cut before ".zti" plus the file name:
            // /data/map.zti with t1.dat gives /data/map/t1.dat.
            int index = dbPath.lastIndexOf(".zti");
            String tileFilePath = dbPath.substring(0, index) + "/" + fileName;
            tileFile = new File(tileFilePath);
            tileFiles.put(tileFileId, tileFile);
        }
        try {
            // The file is opened again on each call. skip moves to the tile's offset, and read
            // then fills the buffer with up to tileSize bytes.
            InputStream in = new FileInputStream(tileFile);
            byte[] tileByte = new byte[tileSize];
            try {
                in.skip(tilOoffset);
                in.read(tileByte, 0, tileSize);
            } finally {
                in.close();
            }
            // decodeByteArray returns null when the bytes are not a decodable image.
            return BitmapFactory.decodeByteArray(tileByte, 0, tileByte.length);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
