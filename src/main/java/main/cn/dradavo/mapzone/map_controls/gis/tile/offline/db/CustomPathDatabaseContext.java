/*
 * Points Android database file lookups at a caller-chosen directory instead of the app's default
 * database folder. The directory is created once in the constructor. Each name passed to
 * getDatabasePath, databaseList or openOrCreateDatabase is then resolved against that directory.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db;

import android.content.Context;
import android.content.ContextWrapper;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.io.File;

public class CustomPathDatabaseContext extends ContextWrapper {

    private String mDirPath;
    public CustomPathDatabaseContext(Context base, String dirPath) {
        super(base);

        // The parent of a dummy child is dirPath itself, so the directory is created if missing.
        // mDirPath keeps a trailing separator for later joins.
        File parent = new File(dirPath, "test").getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }
        mDirPath = parent.getAbsolutePath() + File.separator;
    }

    @Override
    public File getDatabasePath(String name) {
        File f = new File(mDirPath, name);

        // Creating parents here lets names containing subfolders, such as "a/b.db", open without a
        // missing-directory failure.
        File parent = f.getParentFile();
        if (!parent.exists()) {
            parent.mkdirs();
        }


        return f;
    }

    @Override
    public String[] databaseList() {
        if ((!TextUtils.isEmpty(mDirPath))) {
            File fDir = new File(mDirPath);
            if (fDir.exists() && fDir.isDirectory()) {
                return fDir.list();
            }
        }
        return null;
    }


    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory) {
        // The mode argument is ignored. The file is always opened or created at the path built by
        // getDatabasePath.
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name), factory);
    }


    @Override
    public SQLiteDatabase openOrCreateDatabase(String name, int mode, SQLiteDatabase.CursorFactory factory, DatabaseErrorHandler errorHandler) {
        return SQLiteDatabase.openOrCreateDatabase(getDatabasePath(name).getAbsolutePath(), factory, errorHandler);
    }


}
