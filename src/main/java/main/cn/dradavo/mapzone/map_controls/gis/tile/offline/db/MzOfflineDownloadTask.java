/*
 * Describes one offline tile download job and its lifecycle. A job holds a tile schema, zoom
 * levels, an area geometry and a state that moves from waiting or downloading toward finish or
 * delete. State changes are saved through an ITaskDBHelper. Finishing a job also hands it to
 * MzOfflineTaskManager to build its geometry, and may re-store it as a public task. Tile index
 * bounds per level are derived from the geometry's envelope and cached.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tile.offline.db;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TilesIndexBound;

/**
 * Identity is the id alone. The package-private field taskDBHelper is not set by either
 * constructor, and it must be assigned before setState or updateGeometry run.
 */
public class MzOfflineDownloadTask {


    /**
     * 任务状态等待
     */
    public static final int TASK_STATE_WAITING = 0;

    /**
     * 任务状态下载中
     */
    public static final int TASK_STATE_DOWNLOADING = 1;

    /**
     * 任务状态已经暂停
     */
    public static final int TASK_STATE_PAUSE = 2;

    /**
     * 任务状态下载完成
     */
    public static final int TASK_STATE_FINISH = 3;

    /**
     * 任务状态删除
     */
    public static final int TASK_STATE_DELETE = 4;
    /**
     * 任务数据库操作
     */
    ITaskDBHelper taskDBHelper;

    /**
     * 下载样本
     */
    TileSchema schema;
    /**
     * 数据源地址
     */
    String url;
    /**
     * 下载地址
     */
    String downloadPath;
    /**
     * 任务名称
     */
    String taskName;
    /**
     * 下载的级别
     */
    int[] levels;
    /**
     * 唯一Id
     */
    long id;
    /**
     * 数据源唯一标识
     */
    String sourceKey;
    /**
     * 有关的区域
     */
    IGeometry geometry;

    /**
     * 下载范围
     */
    List<TilesIndexBound> bounds;
    /**
     * 创建时间
     */
    long createTime;
    /**
     * HDPI
     */
    String HDPI;
    /**
     * 瓦片总数
     */
    long tileCount = -1;
    /**
     * 任务状态
     */
    int state;
    /**
     * 是否公共任务
     */
    private boolean isPublicTask = false;


    /**
     * 构造函数
     *
     * @param id           唯一标识
     * @param taskName     任务名称
     * @param url          数据源
     * @param downloadPath 下载地址
     * @param levels       下载级别
     * @param schema       下载样本
     * @param geometry     有关区域
     * @param createTime   创建时间
     * @param tileCount    瓦片总数
     * @param taskState    任务状态
     */
    public MzOfflineDownloadTask(long id, String taskName, String url, String sourceKey, String downloadPath,
                                 int[] levels, TileSchema schema, IGeometry geometry, long createTime, long tileCount, int taskState) {
        this.id = id;
        this.state = taskState;
        HDPI = "";
        this.taskName = taskName;
        this.url = url;
        this.sourceKey = sourceKey;
        this.downloadPath = downloadPath;
        this.levels = levels;
        this.schema = schema;
        this.geometry = geometry;
        this.createTime = createTime;
        this.tileCount = tileCount;

    }

    /**
     * 生成数据库排除taskId
     *
     * @param taskName     任务名称
     * @param url          url
     * @param downloadPath 下载地址
     * @param levels       下载级别
     * @param schema       样本
     * @param geometry     几何图形
     */
    public MzOfflineDownloadTask(String taskName, String url, String sourceKey, String downloadPath,
                                 int[] levels, TileSchema schema, IGeometry geometry) {
        // Builds a not-yet-stored task with id -1, the current time, tileCount -1 and waiting
        // state. All such tasks compare equal to each other until they get real ids.
        this(-1, taskName, url, sourceKey, downloadPath, levels, schema, geometry, System.currentTimeMillis(), -1, TASK_STATE_WAITING);

    }

    public long getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public TileSchema getSchema() {
        return schema;
    }

    public void setSchema(TileSchema schema) {
        this.schema = schema;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public String getDownloadInfoPath() {

        return MapzoneConfig.getInstance().getMZRootPath() + "/离线地图/";
    }

    public int[] getLevels() {
        return levels;
    }

    /**
     * Joins the levels with commas. For example, {3,4,5} gives "3,4,5", and an empty array gives
     * "".
     */
    public String getLevelStr() {
        StringBuilder builder = new StringBuilder();
        boolean firstChar = true;
        for (int c : levels) {
            if (firstChar) {
                firstChar = false;
            } else {
                builder.append(",");
            }
            builder.append(Integer.toString(c));
        }
        return builder.toString();
    }

    public String getSourceKey() {
        return sourceKey;
    }

    public IGeometry getGeometry() {
        return geometry;
    }

    public byte[] getBlob() {
        if (geometry != null) {
            return geometry.getBlob();
        }
        return null;
    }

    public String getHDPI() {
        return HDPI;
    }


    public int getState() {

        // Reading under the same lock as setState gives a consistent view of state.
        synchronized (this) {
            return state;
        }


    }

    public void setState(int state) {
        boolean finish = false;

        // Finish and delete are terminal. Once reached, later calls change nothing and do not
        // save.
        synchronized (this) {
            if (this.state == TASK_STATE_FINISH) {
                return;
            }

            if (this.state == TASK_STATE_DELETE) {
                return;
            }
            this.state = state;
            // The record is saved inside the lock so stored and in-memory state match.
            taskDBHelper.save(this);

            finish = state == TASK_STATE_FINISH;

        }
        // The manager work runs outside the lock. When the offline path type is 1, the task's
        // stored row is deleted, the task is flagged public, and it is inserted again with finish
        // state.
        if (finish) {
            MzOfflineTaskManager taskManager = MzOfflineTaskManager.getInstance();
            taskManager.makeGeometry(this);//生成识别图形
            if (MapzoneConfig.getInstance().getOfflinePathType() == 1) {
                taskManager.deleteTaskInDB(this);
                setIsPublicTask(true);
                this.state = TASK_STATE_FINISH;
                taskManager.insertTask(this);
            }


        }


    }

    public long getCreateTime() {
        return createTime;
    }

    public String getTaskName() {
        return taskName;
    }


    public String getStrTime() {
        // Formats in the default time zone with a new formatter each call, for example "2020/01/31
        // 08:05".
        SimpleDateFormat time = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        return time.format(new Date(createTime));
    }

    public boolean isDownloadFinish() {

        if (state == TASK_STATE_FINISH) {
            return true;
        } else {
            return false;
        }
    }

    public List<TilesIndexBound> getDownloadBound() {
        // Computed on first use and then reused. Later changes to geometry, levels or schema do
        // not refresh it.
        if (bounds == null) {
            bounds = getBounds(geometry, levels, schema);
        }
        return bounds;
    }

    public static List<TilesIndexBound> getBounds(IGeometry geometry, int[] levels, TileSchema schema) {
        List<TilesIndexBound> bounds = new ArrayList<>();
        // One envelope serves every level, giving one bound per level in array order. For example,
        // levels {10,12} yield two bounds. A null geometry fails here.
        Envelope envelope = geometry.getEnvelope();

        double minCoordX = envelope.getXMin();
        double maxCoordX = envelope.getXMax();
        double minCoodY = envelope.getYMin();
        double maxCoordY = envelope.getYMax();
        for (int level : levels) {
            TilesIndexBound indexBound = schema.getTilesIndexBound(level, minCoordX, maxCoordX, minCoodY, maxCoordY);
            bounds.add(indexBound);
        }
        return bounds;
    }

    /**
     * 更新离线任务范围信息
     *
     * @param geometry
     */
    public void updateGeometry(IGeometry geometry) {
        this.geometry = geometry;
        // Only the geometry is saved, not the whole task.
        taskDBHelper.saveGeometry(this);

    }


    void setTileCount(long tileCount) {
        this.tileCount = tileCount;
    }

    public long getTileCount() {


        return tileCount;
    }

    public boolean isDelete() {
        return this.state == TASK_STATE_DELETE;
    }


    /**
     * 从任务名称中解析任务序号
     *
     * @return 序号，解析失败时为0
     */
    public int getIndex() {
        // Reads the digits between the first "任务" and the next ")". For example, "区域(任务12)" splits
        // into "区域(" and "12)", leaving "12", which gives 12. Text that is not numeric is logged
        // and returns 0.
        int indexNum = 0;
        if (taskName.contains("任务")) {
            String[] splits = taskName.split("任务", -1);
            String extractName = splits[1];
            extractName = extractName.split("\\)", -1)[0];
            try {
                indexNum = Integer.parseInt(extractName);

            } catch (Exception e) {
                e.printStackTrace();


            }

        }


        return indexNum;
    }

    public void setIsPublicTask(boolean isPublicTask) {
        this.isPublicTask = isPublicTask;
    }

    public boolean isPublicTask() {
        return isPublicTask;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MzOfflineDownloadTask) {
            MzOfflineDownloadTask tmpTask = (MzOfflineDownloadTask) obj;
            return this.id == tmpTask.id;
        }

        return false;
    }

    @Override
    public int hashCode() {
        // This is the same fold of the 64-bit id as Long.hashCode, which keeps it consistent with
        // equals.
        return (int) (id ^ (id >>> 32));
    }
}
