/*
 * Keeps one download task's tile indexes and their download states in a per-task SQLite table.
 * Tile indexes arrive through addAll and collect in insertCache until a batch is written in one
 * transaction by insertAll. Download threads take waiting tiles through getDownloadTask, which
 * pages by lastId and may block on this object until insertAll or insertFinish calls notifyAll.
 * State changes collect in updateCache and are written by updateAll, which first flushes pending
 * inserts so the UPDATE finds its rows. A fair read-write lock keeps the queries apart from the
 * write transactions.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc.TileIndex;

/**
 *离线下载信息数据表
 */
public class TaskTilesDataHelper {

    /**
     * Stored in the STATE column; queries treat 0 as waiting and any other value as handled, so
     * counts of done tiles include failed ones.
     */
    public static final int FIELD_TASK_STATE_FAILD = 2;
    public static final int FIELD_TASK_STATE_SUCCEED = 1;
    public static final int FIELD_TASK_STATE_WAITING = 0;
    /**
     * addAll flushes only when the cache holds more than this many indexes and the time gate has
     * passed.
     */
    private static final int INSERT_VALUE = 1000;
    /**
     * updateCache(tile) flushes at this many pending states, or sooner once 10 seconds have passed
     * since the last flush.
     */
    private static final int UPDATE_VALUE = 500;
    private List<TileIndex> insertCache = new ArrayList<>();
    private List<MzTileBean> updateCache = new ArrayList<>();
    /**
     * The caches are swapped for new lists, so each is guarded by a fixed lock of its own.
     */
    private final Object insertLock = new Object();
    private final Object updateLock = new Object();
    /**
     * Once true, insertCache does nothing and getDownloadTask returns an empty list instead of
     * waiting.
     */
    private boolean insertFinish = false;
    /**
     * Largest ID handed out by the last getDownloadTask page; the next page starts above it, and
     * clear resets it to 0.
     */
    private long lastId = 0L;
    /**
     * insertAll and updateAll hold the write lock for their whole transaction, so no query sees a
     * half-written batch.
     */
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock(true);
    /**
     * Minimum gap in milliseconds between size-triggered flushes in addAll: 0 lets the first full
     * batch through at once, and after that it is 1000.
     */
    private long insertTime = 0L;
    private final MzOfflineDownloadTask task;
    private final SQLiteDatabase dataBase;
    private long lastTimeUpdate;
    private long lastTimeInsert;

    public TaskTilesDataHelper(Context context, MzOfflineDownloadTask task) {
        this.task = task;
        //已有瓦片数量说明瓦片索引已写入完成
        if (task.getTileCount() > 0L) {
            insertFinish = true;
        }
        // Each task has its own database file; getWritableDatabase creates the table on first open
        // through onCreate.
        MzDownloadInfoDataHelper downloadInfoDataHelper = new MzDownloadInfoDataHelper(context,
                task.getDownloadInfoPath(), task.getId());
        dataBase = downloadInfoDataHelper.getWritableDatabase();
        // Both timers start now, so the 10-second update gate counts from construction.
        lastTimeUpdate = System.currentTimeMillis();
        lastTimeInsert = System.currentTimeMillis();
    }

    /**
     * The cache is swapped under insertLock but written outside it, so other producers can keep
     * adding during the write. Example: 800 cached plus 300 added gives 1100, above 1000, so all
     * 1100 are written if the time gate allows. Returns whether the cache changed.
     */
    public boolean addAll(Collection<? extends TileIndex> addList) {
        List<TileIndex> insertTiles = null;
        boolean result;
        synchronized (insertLock) {
            result = insertCache.addAll(addList);
            if (insertCache.size() > INSERT_VALUE && System.currentTimeMillis() - lastTimeInsert > insertTime) {
                insertTiles = insertCache;
                insertCache = new ArrayList<>();
                lastTimeInsert = System.currentTimeMillis();
                insertTime = 1000L;
            }
        }
        if (insertTiles != null) {
            insertAll(insertTiles);
        }
        return result;
    }

    private void insertAll(List<TileIndex> insertTiles) {
        if (insertTiles != null) {
            // INSERT OR IGNORE skips any tile whose LEVEL, X, Y key is already stored; values go
            // in column order ID, LEVEL, X, Y, and STATE starts at 0 (waiting).
            String insertSql = "INSERT OR IGNORE INTO " + MzDownloadInfoDataHelper.TABLE_NAME_TASK + "  VALUES(?,?,?,?,0)";
            rwLock.writeLock().lock();
            dataBase.beginTransaction();
            SQLiteStatement sqLiteStatement = dataBase.compileStatement(insertSql);
            for (TileIndex tile : insertTiles) {
                // Null entries are logged and skipped; the rest of the batch is still written.
                if (tile != null) {
                    sqLiteStatement.bindLong(1, tile.id);
                    sqLiteStatement.bindLong(2, tile.level);
                    sqLiteStatement.bindLong(3, tile.x);
                    sqLiteStatement.bindLong(4, tile.y);
                    sqLiteStatement.executeInsert();
                    continue;
                }
                Log.e("offline", "tile = " + tile);
            }
            dataBase.setTransactionSuccessful();
            dataBase.endTransaction();
            rwLock.writeLock().unlock();
            //唤醒等待下载任务的线程
            synchronized (this) {
                notifyAll();
            }
        }
    }

    /**
     * Pending state updates are flushed first so finished tiles are not handed out again. If
     * nothing is waiting and indexes are still being written, this blocks until the next insertAll
     * or insertFinish notifies. Returns at most limit tiles above lastId, in ID order.
     */
    public ArrayList<MzTileBean> getDownloadTask(int limit) throws InterruptedException {
        updateCache();
        ArrayList<MzTileBean> list = new ArrayList<>();
        if (!hasDownloadTask()) {
            // Returns at once with no tiles when indexing is complete or the table already has
            // rows.
            if (insertFinish || task.getTileCount() > 0L) {
                return list;
            }
            // Checked again under the lock, so a notify sent since the check above is not missed.
            synchronized (this) {
                if (!insertFinish && !hasDownloadTask()) {
                    wait();
                }
            }
        }
        String indexSql = "SELECT * FROM " + MzDownloadInfoDataHelper.TABLE_NAME_TASK + " WHERE STATE==0 AND ID>" + lastId + " ORDER BY ID  limit "
                + limit;
        rwLock.readLock().lock();
        Cursor cursor = dataBase.rawQuery(indexSql, null);
        int[] indexs = {cursor.getColumnIndex(MzDownloadInfoDataHelper.FIELD_TITLE_LEVEL),
                cursor.getColumnIndex(MzDownloadInfoDataHelper.FIELD_TITLE_X),
                cursor.getColumnIndex(MzDownloadInfoDataHelper.FIELD_TITLE_Y),
                cursor.getColumnIndex(MzDownloadInfoDataHelper.FIELD_ID)};
        while (cursor.moveToNext()) {
            int level = cursor.getInt(indexs[0]);
            int x = cursor.getInt(indexs[1]);
            int y = cursor.getInt(indexs[2]);
            // Beans carry only level, x and y with an empty first argument; the row ID is not
            // kept.
            list.add(new MzTileBean("", level, x, y));
        }
        // Because rows are ordered by ID, the last row holds the page's largest ID; with limit 50
        // and lastId 0, lastId becomes the 50th row's ID. An empty page leaves lastId unchanged.
        if (cursor.moveToLast()) {
            lastId = cursor.getLong(indexs[3]);
        }
        cursor.close();
        rwLock.readLock().unlock();
        return list;
    }

    /**
     * Flushes pending states whatever their number and restarts the 10-second gate; readers call
     * it first so they see current states.
     */
    public void updateCache() {
        List<MzTileBean> updateTiles = null;
        synchronized (updateLock) {
            if (updateCache.size() > 0) {
                updateTiles = updateCache;
                updateCache = new ArrayList<>();
            }
            lastTimeUpdate = System.currentTimeMillis();
        }
        if (updateTiles != null) {
            updateAll(updateTiles);
        }
    }

    public boolean hasDownloadTask() {
        // LIMIT 1 stops the scan at the first waiting row; the result is true when at least one
        // exists.
        String indexSql = "SELECT * FROM " + MzDownloadInfoDataHelper.TABLE_NAME_TASK + " WHERE STATE==0 limit 1";
        rwLock.readLock().lock();
        Cursor cursor = dataBase.rawQuery(indexSql, null);
        boolean rsult = cursor.moveToNext();
        cursor.close();
        rwLock.readLock().unlock();
        return rsult;
    }

    public void insertFinish() {
        // Flushes cached indexes before setting the flag, because insertCache does nothing once
        // insertFinish is true.
        insertCache();
        // Wakes a getDownloadTask waiting for indexes, also when the last flush had none left.
        synchronized (this) {
            insertFinish = true;
            notifyAll();
        }
        GISLog.i("offline", "id = " + task.getId() + "  insert finish count = " + getTaskCount());
    }

    /**
     * Example: with 499 pending, adding one reaches 500 and flushes all of them; a single tile
     * also flushes alone if more than 10 seconds have passed since the last flush.
     */
    public void updateCache(MzTileBean tile) {
        List<MzTileBean> updateTiles = null;
        synchronized (updateLock) {
            updateCache.add(tile);
            if (updateCache.size() >= UPDATE_VALUE || System.currentTimeMillis() - lastTimeUpdate > 10000L) {
                updateTiles = updateCache;
                updateCache = new ArrayList<>();
                lastTimeUpdate = System.currentTimeMillis();
            }
        }
        if (updateTiles != null) {
            updateAll(updateTiles);
        }
    }

    private void updateAll(List<MzTileBean> tiles) {
        if (tiles != null) {
            // Pending indexes are written first, since an UPDATE on a tile whose row is not yet
            // stored changes nothing.
            insertCache();
            // Rows are matched by LEVEL, X, Y, the table's primary key, so each tile updates at
            // most one row.
            String updateSql = "UPDATE " + MzDownloadInfoDataHelper.TABLE_NAME_TASK + " SET STATE=? WHERE LEVEL=? AND X=? AND Y=?";
            rwLock.writeLock().lock();
            dataBase.beginTransaction();
            SQLiteStatement sqLiteStatement = dataBase.compileStatement(updateSql);
            for (MzTileBean tile : tiles) {
                sqLiteStatement.bindLong(1, tile.getState());
                sqLiteStatement.bindLong(2, tile.level);
                sqLiteStatement.bindLong(3, tile.x);
                sqLiteStatement.bindLong(4, tile.y);
                sqLiteStatement.executeUpdateDelete();
            }
            dataBase.setTransactionSuccessful();
            dataBase.endTransaction();
            rwLock.writeLock().unlock();
        }
    }

    /**
     * Unlike addAll, flushes any cached indexes regardless of size or time, and restarts the
     * insert timer.
     */
    private void insertCache() {
        if (!insertFinish) {
            List<TileIndex> insertTiles = null;
            synchronized (insertLock) {
                if (insertCache.size() > 0) {
                    insertTiles = insertCache;
                    insertCache = new ArrayList<>();
                }
                lastTimeInsert = System.currentTimeMillis();
            }
            if (insertTiles != null) {
                insertAll(insertTiles);
            }
        }
    }

    /**
     * Counts rows not in state 0, so succeeded and failed tiles both count; pending states are
     * flushed first.
     */
    public long getDownloadCount() {
        updateCache();
        long downloadProgress = 0L;
        String countSql = "SELECT count(*) FROM " + MzDownloadInfoDataHelper.TABLE_NAME_TASK + " WHERE STATE!=0";
        rwLock.readLock().lock();
        Cursor cursor = dataBase.rawQuery(countSql, null);
        if (cursor.moveToNext()) {
            downloadProgress = cursor.getLong(0);
        }
        cursor.close();
        rwLock.readLock().unlock();
        return downloadProgress;
    }

    /**
     * Counts all stored rows; indexes still in insertCache are not included.
     */
    public long getTaskCount() {
        long downloadProgress = 0L;
        String countSql = "SELECT count(*) FROM " + MzDownloadInfoDataHelper.TABLE_NAME_TASK;
        rwLock.readLock().lock();
        Cursor cursor = dataBase.rawQuery(countSql, null);
        if (cursor.moveToNext()) {
            downloadProgress = cursor.getLong(0);
        }
        cursor.close();
        rwLock.readLock().unlock();
        return downloadProgress;
    }

    public void downloadFinish() {

    }

    /**
     * The next getDownloadTask scans waiting rows from the lowest ID again.
     */
    public void clear() {
        lastId = 0L;
    }

    static class MzDownloadInfoDataHelper extends SQLiteOpenHelper {

        public static final String TABLE_NAME_TASK = "TASK_DOWNLOAD_TITLE";
        public static final String FIELD_ID = "ID";
        public static final String FIELD_TITLE_LEVEL = "LEVEL";
        public static final String FIELD_TITLE_X = "X";
        public static final String FIELD_TITLE_Y = "Y";
        public static final String FIELD_DOWNLOAD_STATE = "STATE";
        //数据库版本号
        public static final int DATABASE_VERSION = 2;


        //构造方法
        public MzDownloadInfoDataHelper(Context context, String path, long id) {
            // The file name comes from the task id, so id 7 gives TaskTilesInfo_7.zdb; the file is
            // opened through a CustomPathDatabaseContext built from path.
            super(new CustomPathDatabaseContext(context, path), "TaskTilesInfo_"+ id + ".zdb", null, DATABASE_VERSION);
        }

        /**
         * ID is a plain column; uniqueness is on LEVEL, X, Y, which the INSERT OR IGNORE and the
         * UPDATE rely on.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            //建表SQL
            String createTable_taskDownloadInfo = "CREATE TABLE " + TABLE_NAME_TASK + " (" +
                    FIELD_ID + " INTEGER , " +
                    FIELD_TITLE_LEVEL + " INTEGER, " +
                    FIELD_TITLE_X + " INTEGER, " +
                    FIELD_TITLE_Y + " INTEGER, " +
                    FIELD_DOWNLOAD_STATE + " INTEGER,"
                    + "PRIMARY KEY (LEVEL,X,Y)"
                    +");";
            db.beginTransaction();
            try {
                db.execSQL(createTable_taskDownloadInfo);
                db.setTransactionSuccessful();
            } catch (SQLException s) {
                s.printStackTrace();
                // The failure is printed, and endTransaction then ends the transaction without
                // marking it successful, so the table is not kept.
                return;
            } finally {
                db.endTransaction();
            }


        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }

    }
  }
