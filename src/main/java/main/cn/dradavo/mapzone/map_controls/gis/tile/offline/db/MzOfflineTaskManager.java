/*
 * Keeps one in-memory list of offline tile download tasks, loaded from a private SQLite database
 * and, when the offline path type is 1, also from a second database under the configured offline
 * map path, from which only finished tasks are taken. init has to run first: it opens the
 * databases and loads the list once, binding each row to the web tile layer with the matching
 * source key. Adding, deleting and trimming a task change both the list and the database that the
 * task's public flag selects. Tasks without a tile total go to CalcTileCountManager, and the
 * counts it reports are written back through save.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoConverter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc.CalcTileCountManager;
import main.cn.dradavo.mapzone.map_controls.gis.tile.offline.calc.ICalcTileCountListen;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 离线任务管理类，类中缓存离线任务
 */
public class MzOfflineTaskManager implements ITaskDBHelper, ICalcTileCountListen {
    /**
     * Application context, used later to build the per-task tile database helpers in
     * getTaskDataBase.
     */
    private Context context;
    /**
     * Cache of all known tasks; the lookup and query methods below read only this list, never the
     * database.
     */
    private ArrayList<MzOfflineDownloadTask> taskList = new ArrayList<>();
    private SQLiteDatabase taskDatabase;
    /**
     * Stays null unless the offline path type is 1 and a non-empty public path was configured when
     * init ran.
     */
    private SQLiteDatabase publicDataBase;
    /**
     * Tile database helpers keyed by task id, created lazily and never removed here.
     */
    private HashMap<Long, TaskTilesDataHelper> taskDataBaseMap = new HashMap<>();
    /**
     * Eagerly built singleton; the private constructor keeps other instances from being created.
     */
    private static final MzOfflineTaskManager instance = new MzOfflineTaskManager();

    private MzOfflineTaskManager() {
    }

    /**
     * Resolves the layers from the map control and uses a fixed subfolder of the Mapzone root path
     * as the private database directory.
     */
    public void init(Context context, MapControl mapControl) {
        this.context = context.getApplicationContext();
        List<MzWebTileLayer> webTileLayers = mapControl.getGeoMap().getWebTileLayers();
        String offlinePath = MapzoneConfig.getInstance().getMZRootPath() + "/离线地图/";
        init(context, webTileLayers, offlinePath);
    }

    /**
     * Each step is guarded, so repeated calls reuse databases that are already open and keep a
     * list that is already loaded.
     */
    public void init(Context context, List<MzWebTileLayer> webTileLayers, String offlinePath) {
        if (taskDatabase == null) {
            MzOfflineTaskDataHelper dataHelper = new MzOfflineTaskDataHelper(context, offlinePath);
            taskDatabase = dataHelper.getWritableDatabase();
        }

        //获得公用目录的数据库
        if (publicDataBase == null && isSaveToPublicDir()) {
            String path = MapzoneConfig.getInstance().getOfflineMapPath();
            if (!TextUtils.isEmpty(path)) {
                MzOfflineTaskDataHelper publicDataHelper = new MzOfflineTaskDataHelper(context, path);
                publicDataBase = publicDataHelper.getWritableDatabase();
            }
        }

        // Loads from the databases only while the cache is empty, so a second init does not
        // duplicate tasks, even if it is given other layers.
        if (taskList == null || taskList.isEmpty()) {
            taskList = getAllTask(webTileLayers);
        }
    }

    /**
     * Private tasks come first in creation order, followed by the finished public tasks; those are
     * flagged so that later saves and deletes go to publicDataBase.
     */
    private ArrayList<MzOfflineDownloadTask> getAllTask(List<MzWebTileLayer> webTileLayers) {
        ArrayList<MzOfflineDownloadTask> taskList = this.getMzOfflineDownloadTasks(webTileLayers, taskDatabase);
        if (publicDataBase != null && isSaveToPublicDir()) {
            ArrayList<MzOfflineDownloadTask> publicTasks = getMzOfflineDownloadTasks(webTileLayers, publicDataBase);
            for (MzOfflineDownloadTask task : publicTasks) {
                if (task.isDownloadFinish()) {
                    task.setIsPublicTask(true);
                    taskList.add(task);
                }
            }
        }
        return taskList;
    }

    /**
     * Type 1 selects the public directory; any other value keeps tasks private only.
     */
    private boolean isSaveToPublicDir() {
        return MapzoneConfig.getInstance().getOfflinePathType() == 1;
    }

    public SQLiteDatabase getPublicDatabase() {
        return publicDataBase;
    }

    @NonNull
    private ArrayList<MzOfflineDownloadTask> getMzOfflineDownloadTasks(List<MzWebTileLayer> webTileLayers, SQLiteDatabase taskDataBase) {
        ArrayList<MzOfflineDownloadTask> taskList = new ArrayList<>();
        String sql = "SELECT * FROM offline_task ORDER BY CREATE_TIME ASC";
        Cursor cursor = taskDataBase.rawQuery(sql, null);
        while (cursor.moveToNext()) {
            MzOfflineDownloadTask task = cursorToTask(cursor, webTileLayers);
            if (task != null) {
                task.taskDBHelper = this;
                asyncCalcTileCount(task);
                taskList.add(task);
            }
        }
        cursor.close();
        return taskList;

    }

    /**
     * Rebuilds a task from the cursor's current row and returns null, so the caller skips the row,
     * when no layer has the row's SOURCE_KEY as an exact, case-sensitive match.
     */
    private MzOfflineDownloadTask cursorToTask(Cursor cursor, List<MzWebTileLayer> webTileLayers) {
        int id = cursor.getInt(cursor.getColumnIndex("ID"));
        long time = cursor.getLong(cursor.getColumnIndex("CREATE_TIME"));
        String taskName = cursor.getString(cursor.getColumnIndex("TASK_NAME"));
        String url = cursor.getString(cursor.getColumnIndex("URL"));
        String downloadPath = cursor.getString(cursor.getColumnIndex("DOWNLOAD_PATH"));
        String sourceKey = cursor.getString(cursor.getColumnIndex("SOURCE_KEY"));
        byte[] geometryBlob = cursor.getBlob(cursor.getColumnIndex("GEOMETRY"));
        IGeometry geometry = GeoConverter.Blob2Geom(geometryBlob);
        MzWebTileLayer tileLayer = getWebTileLayer(webTileLayers, sourceKey);
        if (tileLayer == null)
            return null;
        // The geometry takes the layer's coordinate system only when the layer has a tile schema;
        // otherwise the blob's own system is kept.
        TileSchema tileSchema = tileLayer.getTileSchema();
        if (tileSchema != null)
            geometry.setCoordinateSystem(tileSchema.getCoordinateSystem());
        long count = cursor.getLong(cursor.getColumnIndex("TILE_TOTAL"));
        String levels = cursor.getString(cursor.getColumnIndex("LEVELS"));
        int[] levelArray = getLevelsArray(levels);
        int state = cursor.getInt(cursor.getColumnIndex("STATE"));

        // 读取时仍处于下载中的任务视为异常，重置状态
        if (state == MzOfflineDownloadTask.TASK_STATE_DOWNLOADING) {
            Log.e("offline", "读取离线下载任务，发现任务状态异常：taskId = " + id);
            // The reset is not written back here; it reaches the database on the next save, which
            // updates STATE for tasks that have an id.
            state = MzOfflineDownloadTask.TASK_STATE_WAITING;
        }

        return new MzOfflineDownloadTask(id, taskName, url, sourceKey, downloadPath, levelArray, tileSchema, geometry, time, count, state);
    }

    private TileSchema getTileSchema(List<MzWebTileLayer> webTileLayers, String sourceKey) {
        for (MzWebTileLayer webTileLayer : webTileLayers) {
            if (webTileLayer.getSourceKey().equals(sourceKey))
                return webTileLayer.getTileSchema();
        }
        return null;
    }

    /**
     * Splits on commas and parses each part, so "12,13,14" becomes {12, 13, 14}; a part that is
     * not an integer throws NumberFormatException.
     */
    private int[] getLevelsArray(String levelStr) {
        String[] levelcell = levelStr.split(",");
        int[] levels = new int[levelcell.length];
        for (int i = 0; i < levelcell.length; i++) {
            levels[i] = Integer.parseInt(levelcell[i]);
        }
        return levels;
    }

    public static MzOfflineTaskManager getInstance() {
        return instance;
    }

    /**
     * Persists first so the task has a database id, and adds it to the cache before counting,
     * because the count listener finds the task by id in the cache.
     */
    public void addTask(MzOfflineDownloadTask task) {
        save(task);
        task.taskDBHelper = this;
        taskList.add(task);
        asyncCalcTileCount(task);
    }

    public void addTaskList(List<MzOfflineDownloadTask> taskList) {
        for (MzOfflineDownloadTask task : taskList) {
            addTask(task);
        }
    }

    /**
     * Trims this task's area against the other tasks with the same source key, compared ignoring
     * case. If another task's area contains it, the loop stops and this task is deleted. If this
     * task's untrimmed area contains another task, that task is deleted. Otherwise the overlap is
     * cut away. Returns the remaining geometry, or null when the task was removed.
     */
    public IGeometry makeGeometry(MzOfflineDownloadTask currentTask) {
        IGeometry taskGeometry = currentTask.getGeometry();
        IGeometry saveGeometry = taskGeometry;
        ArrayList<MzOfflineDownloadTask> list = getWebTileLayerTasks(currentTask.getSourceKey());
        for (MzOfflineDownloadTask task : list) {
            // Ids are compared so that the task is never trimmed against itself.
            if (task.getId() == currentTask.getId()) {
                continue;
            }
            IGeometry tempTaskGeo = task.getGeometry();
            if (SpatialAnylize.IsIntersect(tempTaskGeo, saveGeometry)) {
                if (SpatialAnylize.IsContains(tempTaskGeo, saveGeometry)) {
                    saveGeometry = null;
                    break;
                } else if (SpatialAnylize.IsContains(taskGeometry, tempTaskGeo)) {
                    // deleteTask changes taskList but not list, which is a separate list built by
                    // getWebTileLayerTasks, so the loop still visits every task it started with.
                    deleteTask(task);
                } else {
                    // Cuts accumulate: with two overlapping tasks B and C the result is (A minus
                    // B) minus C.
                    saveGeometry = SpatialAnylize.Difference(saveGeometry, task.getGeometry());
                }
            }
        }

        if (saveGeometry == null) {
            //任务被删除
            deleteTask(currentTask);
        } else {
            currentTask.updateGeometry(saveGeometry);
        }
        return saveGeometry;
    }

    /**
     * Returns a new list of the unfinished tasks in cache order, so callers can change it without
     * touching the cache.
     */
    public ArrayList<MzOfflineDownloadTask> getDownloadingTask() {
        ArrayList<MzOfflineDownloadTask> downloadTasks = new ArrayList<>();
        for (MzOfflineDownloadTask task : taskList) {
            if (!task.isDownloadFinish()) {
                downloadTasks.add(task);
            }
        }
        return downloadTasks;
    }

    public ArrayList<MzOfflineDownloadTask> getFinishedTask() {
        ArrayList<MzOfflineDownloadTask> finishTask = new ArrayList<>();
        for (MzOfflineDownloadTask task : taskList) {
            if (task.isDownloadFinish()) {
                finishTask.add(task);
            }
        }
        return finishTask;
    }

    /**
     * Linear search that returns the first task with this id, or null; after loading, private
     * tasks come before public ones with the same id.
     */
    public MzOfflineDownloadTask getTask(long taskId) {
        for (MzOfflineDownloadTask task : taskList) {
            if (task.getId() == taskId) {
                return task;
            }
        }
        return null;
    }

    /**
     * Matches ignoring case, while the layer lookup at load time uses an exact match.
     */
    public ArrayList<MzOfflineDownloadTask> getWebTileLayerTasks(String sourceKey) {
        ArrayList<MzOfflineDownloadTask> list = new ArrayList<>();
        for (MzOfflineDownloadTask task : taskList) {
            if (task.getSourceKey().equalsIgnoreCase(sourceKey)) {
                list.add(task);
            }
        }
        return list;
    }

    /**
     * Cancels any pending tile count for this id before the task is removed from the cache and
     * from its database.
     */
    public void deleteTask(MzOfflineDownloadTask task) {
        long taskId = task.getId();
        CalcTileCountManager.getInstance().deleteTask(taskId);
        // Walks backwards so that removing by index does not skip the next entry. Every entry with
        // this id from the same database is removed.
        for (int i = taskList.size() - 1; i >= 0; i--) {
            MzOfflineDownloadTask temp = taskList.get(i);
            if (temp.getId() == taskId && temp.isPublicTask() == task.isPublicTask()) {
                MzOfflineDownloadTask deleteTask = taskList.remove(i);
                deleteTask.state = 4;
            }
        }
        deleteTaskInDB(task);
    }

    /**
     * Deletes the row by id from the task's own database, then sets the id to 0, so a later save
     * of this object inserts a new row unless its state is TASK_STATE_DELETE.
     */
    public void deleteTaskInDB(MzOfflineDownloadTask task) {
        SQLiteDatabase database = getDataBaseByTask(task);
        database.delete("offline_task",
                "ID=?",
                new String[]{Long.toString(task.getId())});
        task.id = 0;
    }

    /**
     * Null and private tasks use the private database; public tasks use publicDataBase.
     */
    private SQLiteDatabase getDataBaseByTask(MzOfflineDownloadTask task) {
        if (task == null || task != null && !task.isPublicTask()) {
            return taskDatabase;
        }
        return publicDataBase;
    }

    @Override
    public void save(MzOfflineDownloadTask task) {
        // Tasks in the delete state are never written; an id above 0 means the row exists and only
        // STATE and TILE_TOTAL are updated, otherwise a full row is inserted.
        if (task.state == MzOfflineDownloadTask.TASK_STATE_DELETE) {
            return;
        }
        if (task.id > 0) {
            updateTask(task);
        } else {
            insertTask(task);
        }
    }

    @Override
    public void saveGeometry(MzOfflineDownloadTask currentTask) {
        // Rewrites only the GEOMETRY column of the task's row, for example after makeGeometry has
        // trimmed it.
        SQLiteDatabase database = getDataBaseByTask(currentTask);

        ContentValues values = new ContentValues();
        values.put("GEOMETRY", currentTask.getBlob());
        database.update("offline_task", values,
                "ID=?",
                new String[]{Long.toString(currentTask.getId())});
    }

    /**
     * 插入一个新的任务
     *
     * @param task 任务
     * @return 返回一个id
     */
    public long insertTask(MzOfflineDownloadTask task) {
        // ID is left unset; insert returns the new row id, or -1 on failure, in which case the
        // task keeps its old id and the next save tries to insert again.
        SQLiteDatabase database = getDataBaseByTask(task);
        ContentValues values = new ContentValues();
        values.put("URL", task.getUrl());
        values.put("DOWNLOAD_PATH", task.getDownloadPath());
        values.put("SOURCE_KEY", task.getSourceKey());
        values.put("HDPI", task.getHDPI());
        values.put("TASK_NAME", task.getTaskName());
        values.put("STATE", task.state);
        values.put("LEVELS", task.getLevelStr());
        values.put("TILE_TOTAL", task.tileCount);
        values.put("GEOMETRY", task.getBlob());
        values.put("CREATE_TIME", task.getCreateTime());
        long taskId = database.insert("offline_task", null, values);
        if (taskId > 0) {
            task.id = taskId;
        } else {
            Log.e("offline", "离线任务插入数据库失败");
        }
        return taskId;
    }

    private void updateTask(MzOfflineDownloadTask task) {
        // After creation only the state and tile total change; the other columns are written once,
        // at insert.
        SQLiteDatabase database = getDataBaseByTask(task);
        ContentValues values = new ContentValues();
        values.put("STATE", task.state);
        values.put("TILE_TOTAL", task.tileCount);
        database.update("offline_task", values, "ID=?", new String[]{Long.toString(task.getId())});
    }

    private void asyncCalcTileCount(final MzOfflineDownloadTask task) {
        // Counts only when the total is unknown, 0 or less; tileCountListen is registered again on
        // each call, before the count starts.
        if (task.tileCount <= 0) {
            CalcTileCountManager manager = CalcTileCountManager.getInstance();
            manager.registerTileCountListen(tileCountListen);
            manager.calcTileCount(task);
        }
    }

    /**
     * Optional outside listener, told about finished counts by onCalcTileCountFinish.
     */
    private ICalcTilesListen calcTilesListen;

    public interface ICalcTilesListen {
        boolean onCalcTilesFinish(long taskId, long tileCount);
    }

    public void setCalcTileListen(ICalcTilesListen tilesListen) {
        calcTilesListen = tilesListen;
    }

    @Override
    public void onStartCalcTileCount(long taskId) {

    }

    @Override
    public boolean onCalcTileCountFinish(long taskId, long tileCount) {
        // Does nothing for ids that are no longer cached. It saves the count unless the task is in
        // the delete state, then notifies calcTilesListen, and it returns false in every case.
        MzOfflineDownloadTask currentTask = getTask(taskId);
        if (currentTask != null) {
            if (currentTask.getState() != MzOfflineDownloadTask.TASK_STATE_DELETE) {
                currentTask.setTileCount(tileCount);
                save(currentTask);
            }

            if (calcTilesListen != null) {
                calcTilesListen.onCalcTilesFinish(taskId, tileCount);
            }
        }
        return false;
    }

    /**
     * The listener registered by asyncCalcTileCount; it saves the count without checking the state
     * itself and does not notify calcTilesListen.
     */
    private ICalcTileCountListen tileCountListen = new ICalcTileCountListen() {
        @Override
        public void onStartCalcTileCount(long taskId) {

        }

        @Override
        public boolean onCalcTileCountFinish(long taskId, long tileCount) {
            MzOfflineDownloadTask currentTask = getTask(taskId);
            if (currentTask != null) {
                currentTask.setTileCount(tileCount);
                save(currentTask);
            }

            return false;
        }

        @Override
        public void onAllTaskFinish() {

        }
    };

    @Override
    public void onAllTaskFinish() {

    }

    /**
     * 是否拥有重名任务
     *
     * @param taskName 任务名
     * @return 存在同名任务（忽略大小写）时返回true
     */
    public boolean hasSameTaskName(String taskName) {
        // Checks private and public tasks alike, ignoring case, so "Area" and "AREA" count as the
        // same name.
        for (MzOfflineDownloadTask task : taskList) {
            if (task.getTaskName().equalsIgnoreCase(taskName)) {
                return true;
            }
        }
        return false;
    }

    public TaskTilesDataHelper getTaskDataBase(MzOfflineDownloadTask task) {
        // Caches one helper per task id; helpers are built with the context field, which only
        // init(Context, MapControl) sets.
        TaskTilesDataHelper dataHelper = taskDataBaseMap.get(task.getId());
        if (dataHelper == null) {
            dataHelper = new TaskTilesDataHelper(context, task);
            taskDataBaseMap.put(task.getId(), dataHelper);
        }
        return dataHelper;
    }

    private MzWebTileLayer getWebTileLayer(List<MzWebTileLayer> webTileLayers, String sourceKey) {
        // Exact, case-sensitive match on the source key; the first matching layer wins.
        for (MzWebTileLayer webTileLayer : webTileLayers) {
            if (webTileLayer.getSourceKey().equals(sourceKey))
                return webTileLayer;
        }
        return null;

    }
}
