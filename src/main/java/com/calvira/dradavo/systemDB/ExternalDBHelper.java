package com.calvira.dradavo.systemDB;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

/*sqlite的一些操作辅助类*/
public class ExternalDBHelper {

    /**
     * The null check at the start of each operation relies on this field being null whenever no
     * database is open.
     */
    private SQLiteDatabase db;
    /**
     * Set only by the File overload of openExternalDB and not read anywhere else here.
     */
    private File file;

    /**
     * 得到本类的实类
     */
    public static ExternalDBHelper getInstance() {
        // Creates a fresh helper on every call, with no database open until an open method runs.
        return new ExternalDBHelper();

    }

    /**
     * 打开目标文件
     *
     * @param dbPath 数据库文件路径
     * @param flags  打开数据库的标志
     */
    public boolean openExternalDB(String dbPath, int flags) {
        // 在开启另一个数据库前优先关闭已经开启的数据库
        if (db != null) {
            // The checkpoint runs before closing so the old file's WAL content reaches its main
            // database file.
            walCheckpoint();
            db.close();
            db = null;
        }

        try {
            // A failed open is caught and printed, and db stays null. The method then returns
            // false, and the previous handle has already been closed.
            db = SQLiteDatabase.openDatabase(dbPath, null, flags);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return (db != null);
    }

    /**
     * 打开或创建目标文件
     */
    public boolean openExternalDB(File file) {
        this.file = file;
        // 在开启另一个数据库前优先关闭已经开启的数据库
        if (db != null) {
            walCheckpoint();
            db.close();
            db = null;
        }
        // Unlike the path overload, an open failure here is not caught; the exception reaches the
        // caller.
        db = SQLiteDatabase.openOrCreateDatabase(file, null);
        return (db != null);
    }

    /**
     * 检测数据库是否打开
     */
    public boolean isOpen() {
        if (db == null) {
            return false;
        }
        return db.isOpen();
    }

    /**
     * 执行SQL语句
     *
     * @param SQL 传入的SQL语句
     * @return 0:执行SQL语句成功 -1:失败
     */
    public int execSQL(String SQL) {
        // Stays -1 if execSQL throws; the exception is printed, not rethrown.
        int mark = -1;
        if (db == null) {
            throw new IllegalStateException("db is null");
        }
        try {
            db.execSQL(SQL);
            // The checkpoint runs only after the statement succeeded.
            walCheckpoint();
            mark = 0;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return mark;
    }

    /**
     * 关闭数据库的方法 一定要在使用结束后调用
     */
    public void closeDb() {
        if (db != null) {
            walCheckpoint();
            db.close();
            db = null;
        }
    }

    /**
     * 通过查询语句返回 cursor 的数据
     */
    public Cursor rawQuery(String sql, String[] selectionArgs) {
        if (db == null) {
            throw new IllegalStateException("db is null");
        }
        // No checkpoint runs here, unlike query. The caller owns the returned cursor and must
        // close it.
        return db.rawQuery(sql, selectionArgs);
    }

    /**
     * 根据查询条件直接返回（可以返回多行！！！） cursor 的数据
     *
     * @param Table_Name   表名
     * @param cols         列
     * @param str          查询条件
     * @param selectionArg 查询条件参数
     */
    public Cursor query(String Table_Name, String[] cols, String str, String[] selectionArg) {
        if (db == null) {
            throw new IllegalStateException("db is null");
        }
        // The checkpoint runs before the read, so pending WAL frames are moved into the main file
        // first.
        walCheckpoint();
        // groupBy, having and orderBy are null, so rows come back in whatever order SQLite yields
        // them.
        return db.query(Table_Name, cols, str, selectionArg, null, null, null);
    }

    /**
     * 根据表名插入一组键值对 ContentValues value参数 return 插入的主键
     */
    public long insert(String Table_Name, ContentValues values) {
        if (db == null) {
            throw new IllegalStateException("db is null");
        }
        long row = db.insert(Table_Name, null, values);
        walCheckpoint();
        return row;
    }

    /**
     * 根据主键删除一行数据 return 删除的行数
     */
    public int delete(String Table_Name, int id) {
        if (db == null) {
            throw new IllegalStateException("db is null");
        }
        // Deletes the rows whose _id column equals id, bound as text; id 7 binds the argument "7".
        int hang = db.delete(Table_Name, "_id=?", new String[]{String.valueOf(id)});
        walCheckpoint();
        return hang;
    }

    /**
     * 根据表名和条件删除数据 return 删除的行数
     */
    public int delete(String Table_Name, String WhereClause, String[] whereArgs) {
        if (db == null) {
            throw new IllegalStateException("db is null");
        }
        int hang = db.delete(Table_Name, WhereClause, whereArgs);
        walCheckpoint();
        return hang;
    }


    /**
     * 修改数据库中的数据 return 修改的行数
     */
    public int update(String Table_Name, ContentValues values, String WhereClause,
                      String[] whereArgs) {
        if (db == null) {
            throw new IllegalStateException("db is null");
        }
        int row = db.update(Table_Name, values, WhereClause, whereArgs);
        walCheckpoint();
        return row;
    }

    private void walCheckpoint() {
        // Needs a non-null db, which every caller checks first. The rawQuery cursor does not run
        // the statement until it is first moved, so moveToFirst is what actually executes the
        // checkpoint. The finally block closes the cursor even if that step throws.
        Cursor cursor = db.rawQuery("PRAGMA wal_checkpoint;", null);
        try {
            cursor.moveToFirst();
        } finally {
            cursor.close();
        }
    }

}
