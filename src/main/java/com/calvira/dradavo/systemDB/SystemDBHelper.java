/*
 * Opens the app's system.db under the configured root directory through one shared
 * ExternalDBHelper, and creates the track, trackPoint and navigation tables when they are missing.
 * init must run before any other static method. Until createDB has opened the file, every table
 * check hits a null handle and throws IllegalStateException. All state is static; the singleton
 * instance carries none.
 */
package com.calvira.dradavo.systemDB;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;

/*mapzone的系统数据库*/
public class SystemDBHelper {
    /**
     * Created lazily on the first getInstance call.
     */
    private static SystemDBHelper systemDBHelper;
    private static ExternalDBHelper db = ExternalDBHelper.getInstance();

    public static SystemDBHelper getInstance() {
        if (systemDBHelper == null) {
            systemDBHelper = new SystemDBHelper();
        }
        return systemDBHelper;
    }

    /**
     * The order matters: the database is opened first, then each table is created only if the
     * isExistTable probe fails. Repeated calls therefore leave existing tables and rows untouched.
     */
    public static void init() {
        /*根目录下的system.db*/
        createDB();
        /*初始化表track*/
        createTable("track", getCreteTrackTableSQL());
        /*表track中的轨迹点*/
        createTable("trackPoint", getCreateTrackPointTableSQL());
        /*表navigation*/
        createTable("navigation", getCreateNavigationTableSQL());
    }

    /*轨迹点表的创建语句*/
    private static String getCreateTrackPointTableSQL() {
        // SQLite fills point_gpstime with the device's local time when an insert leaves it out.
        String track = "CREATE TABLE trackPoint(" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "track_create_time timestamp," +
                "point_id INTEGER," +
                "point_lon DOUBLE," +
                "point_lat DOUBLE," +
                "point_gpstime timestamp not null default (datetime('now','localtime'))" +
                ");";
        return track;
    }

    /**
     * 构造创建track表的sql语句
     */
    private static String getCreteTrackTableSQL() {
        /*
        字段说明：
        trackName 轨迹文件名称
        distance 轨迹文件长度
         */
        String track = "CREATE TABLE track(" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "track_create_time timestamp," +
                "trackName TEXT," +
                "startTime timestamp," +
                "endTime timestamp," +
                "distance DOUBLE" +
                ");";
        return track;
    }

    /**
     * 构造创建navigation表的sql语句
     */
    private static String getCreateNavigationTableSQL() {
        // Uses the same local-time default as trackPoint, here for nav_time.
        String track = "CREATE TABLE navigation(" +
                "id INTEGER PRIMARY KEY autoincrement," +
                "nav_lon DOUBLE," +
                "nav_lat DOUBLE," +
                "nav_time timestamp not null default (datetime('now','localtime'))" +
                ");";
        return track;
    }

    private static void createDB() {
        // openOrCreateDatabase creates system.db if it is absent; the parent directory is not
        // created here.
        File file = new File(MapzoneConfig.getInstance().getMZRootPath() + "/system.db");
        db.openExternalDB(file);
    }

    /**
     * 表是否存在
     */
    public static boolean isExistTable(String tableName) {
        boolean isExist = false;
        try {
            // Existence is judged by whether the select succeeds: a missing table throws
            // SQLiteException, which is caught below and leaves false. getCount is never negative,
            // so any cursor that comes back counts as existing and is closed.
            Cursor cursor = db.rawQuery("select * from " + tableName, null);
            if (cursor != null && cursor.getCount() >= 0) {
                cursor.close();
                isExist = true;
            }
        } catch (SQLiteException e) {

        }

        return isExist;
    }

    /**
     * 创建表(表不存在)
     *
     * @param tableName 表名
     * @param sql       创建表的SQL语句
     */
    public static void createTable(String tableName, String sql) {
        if (!isExistTable(tableName)) {
            // A failure is not reported here; ExternalDBHelper.execSQL prints the error and
            // returns -1.
            db.execSQL(sql);
        }
    }

    public static ExternalDBHelper getDb() {
        return db;
    }
}
