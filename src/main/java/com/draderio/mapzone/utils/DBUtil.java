/*
 * Runs a WAL checkpoint on the native database only when it reports WAL journal mode, and returns
 * whether a checkpoint was issued. The SQLiteDatabase overload issues no SQL and always returns
 * true.
 */
package com.draderio.mapzone.utils;

import android.database.sqlite.SQLiteDatabase;

import com.draderio.mapzone.data.provider.UniNativeDB;
import com.draderio.mapzone.data.provider.UniNativeDBCursor;

/**
 * 数据库操作工具类
 */

public class DBUtil {

    /**
     * wal真写入到物理数据库中，提交成功以后需要执行此API
     */
    public static boolean walCheckpoint(UniNativeDB db) {
        if (isWalMode(db)) {
            db.execSQL("PRAGMA wal_checkpoint;");
            return true;
        }
        return false;
    }

    /**
     * 是不是进入日志物理缓存模式，无法查询时视为是
     */
    private static boolean isWalMode(UniNativeDB db) {
        // Defaults to true, so a closed cursor or an empty result counts as WAL mode.
        boolean isWalMode = true;
        UniNativeDBCursor uniNativeDBCursor = db.rawQuery("PRAGMA JOURNAL_MODE;");
        if (!uniNativeDBCursor.isClosed()) {
            if (uniNativeDBCursor.moveToNext()) {
                isWalMode = uniNativeDBCursor.getValue(0).equalsIgnoreCase("wal");
            }
            // The cursor is closed only on the branch where it was still open.
            uniNativeDBCursor.close();
        }
        return isWalMode;
    }

    /**
     * 只返回是否处于日志物理缓存模式，不执行写入
     */
    public static boolean walCheckpoint(SQLiteDatabase database) {
        return isWalMode(database);
    }

    /**
     * 是不是进入日志物理缓存模式，总是视为是
     */
    private static boolean isWalMode(SQLiteDatabase database) {
        return true;
    }
}
