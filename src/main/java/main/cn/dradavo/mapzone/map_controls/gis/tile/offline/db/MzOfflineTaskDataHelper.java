/*
 * Creates and opens the SQLite store for offline download tasks. The file is placed inside a
 * caller-chosen directory through CustomPathDatabaseContext. At version 1 it defines a single task
 * table, with one column per task property plus pause position, levels text, tile total and
 * geometry blob.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MzOfflineTaskDataHelper extends SQLiteOpenHelper {

    public static final int DATABASE_VERSION = 1;

    public static final String DATABASE_NAME = "OfflineMapTaskManager.db";

    public static final String TABLE_NAME_TASK = "offline_task";

    public static final String FIELD_TASK_ID = "ID";
    public static final String FIELD_TASK_CREATE_TIME = "CREATE_TIME";
    public static final String FIELD_TASK_URL = "URL";
    public static final String FIELD_TASK_DOWNLOAD_PATH = "DOWNLOAD_PATH";
    public static final String FIELD_TASK_TASK_NAME = "TASK_NAME";
    public static final String FIELD_TASK_SOURCE_KEY = "SOURCE_KEY";
    public static final String FIELD_TASK_HDPI = "HDPI";
    public static final String FIELD_TASK_STATE = "STATE";
    public static final String FIELD_TASK_PAUSE_LEVEL_INDEX = "PAUSE_LEVEL_INDEX";
    public static final String FIELD_TASK_PAUSE_X = "PAUSE_X";
    public static final String FIELD_TASK_PAUSE_Y = "PAUSE_Y";

    public static final String FIELD_TASK_LEVELS = "LEVELS";
    public static final String FIELD_TASK_CREATE_TILE_TOTAL = "TILE_TOTAL";
    public static final String FIELD_TASK_GEOMETRY = "GEOMETRY";



    public MzOfflineTaskDataHelper(Context context, String dbPath) {
        // Wrapping the context redirects the helper's database file lookups by name into dbPath.
        super(new CustomPathDatabaseContext(context, dbPath), DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String createSql = "CREATE TABLE " + TABLE_NAME_TASK + " (" +
                FIELD_TASK_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                FIELD_TASK_CREATE_TIME + " DATETIME, " +
                FIELD_TASK_URL + " VARCHAR(500), " +
                FIELD_TASK_DOWNLOAD_PATH + " TEXT, " +
                FIELD_TASK_TASK_NAME + " TEXT, " +
                FIELD_TASK_SOURCE_KEY + " TEXT, " +
                FIELD_TASK_HDPI + " TEXT, " +
                FIELD_TASK_STATE + " INTEGER, " +
                FIELD_TASK_PAUSE_LEVEL_INDEX + " INTEGER, " +
                FIELD_TASK_PAUSE_X + " INTEGER, " +
                FIELD_TASK_PAUSE_Y + " INTEGER, " +
                FIELD_TASK_LEVELS + " TEXT, " +
                FIELD_TASK_CREATE_TILE_TOTAL + " INTEGER, " +
                FIELD_TASK_GEOMETRY + " BLOB );";
        // A failed CREATE is only logged. Without setTransactionSuccessful, endTransaction rolls
        // back, and the helper then proceeds with no table.
        db.beginTransaction();
        try {
            db.execSQL(createSql);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The body is empty. Raising DATABASE_VERSION alone leaves existing tables untouched.
     */
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

    }
}
