/*
 * Turns raw GPS fixes into a recorded track and routes storage, queries and deletion to a file
 * store or a database store. addPoint drops fixes that are too inaccurate, out of order, too soon,
 * implausibly far or too close, and updates the running distance and duration for each point it
 * keeps. It also adds each kept point to a flattened drawing cache that is thinned now and then,
 * and it returns the point without storing it; saveTrackPoint persists it. The storage method is
 * read afresh by every call. The expected order is getInstance, optionally initTrackFile,
 * startTrack, then addPoint per fix, then stopTrack, which ends in onDestroy and clears all
 * per-track state. The constructor can resume a track marked open in the configuration by
 * reloading its points from the database.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.calvira.dradavo.utils.GPSDateCorrect;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.Douglas;
import main.cn.dradavo.mapzone.map_controls.gis.utilities.MapUtility;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.DateUtils;

/**
 * 轨迹管理
 */
public class TrackManager {

    // GPS数据检测队列长度
    private static final int DIST_QUEUE_SIZE = 5;
    // 异常点判断倍数
    private static final float ABNORMAL_SPEED_TIMES = 8.0f;
    // 最大允许精度
    private static final float MAX_ACCURACY_ALLOWED = 200.0f;
    // 单例
    public static TrackManager track = null;

    /**
     * Static, so it is shared by every instance, and each switch reads it at call time: changing
     * it during a track sends later saves, queries and deletes to another store.
     */
    public static TrackStorageMethod defaultTrackStorageMethod = TrackStorageMethod.TrackStorageMethod_DB;
    /**
     * In database mode this holds the track's create time in the yyyyMMddHHmmss form that
     * createTimeLong parses. In file mode it holds the file name given by trackFiles.
     */
    private String currentTrackName;

    public enum TrackStorageMethod {
        TrackStorageMethod_File,
        TrackStorageMethod_DB,
        TrackStorageMethod_File_And_DB
    }

    private long endTimeLong;
    private long trackDuration;// 时间差（秒）
    /**
     * Kept as a long, so each `+=` of a double distance truncates the sum: 1000 plus 2.7 m gives
     * 1002.
     */
    private long trackDistance;// 米
    private String startTime;// 时间类型
    private long startTimeLong;// long类型

    /**
     * Holds only the outcome of the latest addPoint call, such as a rejection reason or the
     * normal-record message, because each write clears it first.
     */
    public StringBuilder addPointErrorString = new StringBuilder();


    // 轨迹点序列
    List<TrackPoint> trackPointsList = new ArrayList<TrackPoint>();
    // 数据校验队列
    private Queue<Double> distQueue = new LinkedList<Double>();
    // 批量绘制同时绘制多条轨迹时的方法xy缓存值，已调用道格拉斯算法
    List<Integer> drawPointXY = new ArrayList<Integer>();
    // 当前轨迹点序列点号
    private int trackPointCountNum = 0;
    // 最近一次GPS事件时间
    private long lastGpsTime = 0;
    // 轨迹与上一点距离
    private GeoPoint lastPoint = null;
    // 最近一次有效上传轨迹点
    private GeoPoint lastUploadPoint = null;
    // 轨迹文件目录名
    private String trackFileDirName;
    // 轨迹文件的保存路径
    private String trackFileSavePath;

    // 最近一次调用道格拉斯算法时点数
    private long lastPointCountAfterDouglas = 0;

    /**
     * WGS84 copies of every accepted point, plus the history points when a track is resumed.
     * getGeoPoints hands out this same list.
     */
    private ArrayList<GeoPoint> geoPoints = new ArrayList<GeoPoint>();

    public TrackDataBase trackDataBase = new TrackDataBase();
    public TrackFiles trackFiles = new TrackFiles();

    /**
     * 构造函数
     */
    public TrackManager() {
        //判断轨迹历史轨迹是否打开
        boolean trackisopen = MapzoneConfig.getInstance().getBoolean("TRACKISOPEN", false);
        // Resume path: it runs only when the configuration marks a track as open and supplies its
        // create time. The database object is pointed at that time before the history is read.
        if (trackisopen) {

            //获取轨迹历史记录的创建时间的轨迹名字
            String trackcreatetime = MapzoneConfig.getInstance().getString("TRACKCREATETIME", "");
            // An empty create time returns here, so nothing is loaded and trackDistance stays 0.
            if (!TextUtils.isEmpty(trackcreatetime)) {
                trackDataBase.setTrackCreateTime(trackcreatetime);
                trackDataBase.setStartTime(trackcreatetime);
                trackDataBase.setTrackName(trackcreatetime);
            } else {
                return;
            }
            //历史轨迹转的长度
            long oldTrackDistance = 0;
            GeoPoint oldGeoPoint = null;
            // History is always read from the database, whatever the storage method.
            List<GeoPoint> historyGeoPoints = trackDataBase.queryTrackPoints(trackcreatetime);
            //把老的轨迹点记录到新的list里面
            if (historyGeoPoints.size() > 0) {
                for (int i = 0; i < historyGeoPoints.size(); i++) {
                    GeoPoint geoPoint = historyGeoPoints.get(i);
                    geoPoints.add(geoPoint.clone());
                    if (oldGeoPoint == null) {
                        oldGeoPoint = geoPoint.clone();
                    } else {
                        // Sums the spacing of consecutive history points so the resumed track's
                        // distance continues from where it left off. Example: points 10 m and then
                        // 15 m apart give 25.
                        double distance = MapUtility.geoPointDistance(geoPoint, oldGeoPoint);
                        oldTrackDistance += distance;
                        oldGeoPoint = geoPoint.clone();
                    }
                }
                // Set only when history exists; startTimeLong is not restored here, so duration
                // depends on startTrack running later.
                trackDistance = oldTrackDistance;
            }
        }
    }

    /**
     * Built lazily on first use. In non-file modes onDestroy sets track back to null, so the next
     * call builds a new manager, which may resume from the configuration.
     */
    public static TrackManager getInstance() {
        if (track == null) {
            track = new TrackManager();
        }

        return track;
    }

    /**
     * initDefaultTrackFilePath fills in the configured track path only when both arguments are
     * empty. The resulting current file name becomes currentTrackName.
     */
    public void initTrackFile(String trackFileSavePath, String trackFileDirName) {
        this.trackFileSavePath = trackFileSavePath;
        this.trackFileDirName = trackFileDirName;
        initDefaultTrackFilePath();
        trackFiles.initPath(this.trackFileSavePath, this.trackFileDirName);
        currentTrackName = trackFiles.getCurrentTrackFileName();
    }

    /**
     * The open project's 轨迹 folder, which 轨迹上传 sends. A database track's points go to a file
     * there as well.
     */
    public static String projectTrackPath() {
        return MapzoneConfig.getInstance().getMZDataPath() + MapzoneConfig.getInstance().getDataName() + "/轨迹";
    }

    /**
     * The time of a database track's create time (yyyyMMddHHmmss), which names its file too.
     */
    private static long createTimeLong(String trackCreateTime) {
        // Uses the default time zone. A string not in this pattern becomes an
        // IllegalArgumentException, so callers in database mode fail on such a name rather than
        // skipping it.
        try {
            return new SimpleDateFormat("yyyyMMddHHmmss").parse(trackCreateTime).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException(trackCreateTime, e);
        }
    }

    private void initDefaultTrackFilePath() {
        // A directory name alone keeps an empty save path; the default applies only when both are
        // empty.
        if (TextUtils.isEmpty(trackFileSavePath) && TextUtils.isEmpty(trackFileDirName)) {
            trackFileSavePath = MapzoneConfig.getInstance().getMZTRACKPath();
        }
    }

    public TrackPoint addPoint(Location location) {
        long gpsTime = GPSDateCorrect.correctGpsTime(location.getTime());// 矫正时间
        float speed = location.getSpeed();
        float accuracy = location.getAccuracy();

        // The first fix seeds the reference time, even if it is rejected just below. That makes
        // its timespan 0 and lets it pass the ordering check.
        if (0 == lastGpsTime) {
            lastGpsTime = gpsTime;
        }

        TrackPoint trackPoint = null;
        // A fix with accuracy worse than 200 m is dropped before any point or distance state
        // changes.
        if (accuracy > MAX_ACCURACY_ALLOWED) {
            addPointErrorString("GPS精度过低" + accuracy);
            return null;
        }

        // 经纬度数据
        GeoPoint nowPoint = new GeoPoint(CoordinateSystem.createMercator(), location.getLongitude(),
                location.getLatitude());
        // The first usable fix becomes its own reference, so its distance to the last point is 0.
        if (null == lastPoint)
            lastPoint = nowPoint;

        // 数据是否乱序
        if (gpsTime < lastGpsTime) {
            addPointErrorString("GPS乱序点");
            return null;
        }

        // 距离上一个记录点距离
        double distance2lastPoint = distanceToLastPoint(nowPoint);

        // 距离上一个上传点距离
        double distance2lastUploadPoint = distanceToLastUploadPoint(nowPoint);

        // 距离上一个有效GPS点时间差
        long timespan = (gpsTime - lastGpsTime) / 1000;
        // The first point is exempt. After it, a gap under 999 ms is dropped. timespan above is in
        // whole seconds, truncated, so 1999 ms gives 1.
        if (trackPointsList.size() > 0) {
            if (gpsTime - lastGpsTime < 999) {
                addPointErrorString("GPS时间差小于1s");
                return null;
            }
        }

        // 记录速度在可接受范围内
        if (!trackDistanceValid(distance2lastPoint, timespan, speed, accuracy)) {
            addPointErrorString("GPS异常超速点");
            return null;
        }

        // 添加轨迹点
        int pointValid = 2;// 默认为标准点

        // A zero distance, which happens only for the first point because duplicates are rejected
        // below, keeps class 2. trackPointValid receives truncated distances, so 2.9 m arrives as
        // 2.
        if (distance2lastPoint > 0) {
            // 轨迹点分类
            pointValid = trackPointValid(timespan, (long) distance2lastPoint,
                    (long) distance2lastUploadPoint);
        }

        // Exact repeat positions are dropped once the track has a point. The first point is the
        // one case that gets through with distance 0.
        if (distance2lastPoint == 0 && trackPointsList.size() > 0) {// 坐标恒定, 不计入
            addPointErrorString("GPS坐标恒定点");
            return null;
        }

        if (0 == pointValid) {
            addPointErrorString("GPS距离太近点:dist2last=" + distance2lastPoint);

            return null;// 太近点剔除掉
        } else {
            // Duration counts from startTimeLong, which startTrack/setStartTime sets. Without that
            // call it is 0 and the duration runs from the epoch.
            trackDistance += distance2lastPoint;
            endTimeLong = System.currentTimeMillis();
            trackDuration = (endTimeLong - startTimeLong) / 1000;
            // Incremented before createTrackPoint, so point ids start at 1 and rise only for
            // accepted points.
            trackPointCountNum++;


            // The point carries the cumulative trackDistance that already includes this segment.
            trackPoint = createTrackPoint(location.getLongitude(),
                    location.getLatitude(), gpsTime, pointValid);

            // 加入轨迹点序列
            trackPointsList.add(trackPoint);

            addPointErrorString("GPS正常记录:dist2last=" + distance2lastPoint);

            // 绘制轨迹点
            cacheDrawPoint((int) (location.getLongitude() * 1E6),
                    (int) (location.getLatitude() * 1E6));

            // 最近记录点
            lastPoint = nowPoint;
            // 最近上传点
            if (2 == pointValid || null == lastUploadPoint)
                lastUploadPoint = nowPoint;

            lastGpsTime = gpsTime;

            if (trackPoint != null) {
                GeoPoint geoPoint = new GeoPoint(CoordinateSystem.createWGS84(),
                        location.getLongitude(),
                        location.getLatitude());
                addPoint(geoPoint);
            }

            return trackPoint;
        }
    }

    /**
     * Replaces rather than appends, so only the latest message survives.
     */
    private void addPointErrorString(String errorString) {
        addPointErrorString.delete(0, addPointErrorString.length());
        addPointErrorString.append(errorString);
    }

    /**
     * Returns 0 when there is no reference yet. addPoint sets lastPoint before calling this, so
     * here it only happens if the method is called on its own.
     */
    private double distanceToLastPoint(GeoPoint nowPoint) {
        if (null != lastPoint)
            return MapUtility.geoPointDistance(nowPoint, lastPoint);
        else
            return 0;

    }

    /**
     * Returns 0 until the first accepted point sets lastUploadPoint, which makes the first
     * classification use 0 for the upload distance.
     */
    private double distanceToLastUploadPoint(GeoPoint nowPoint) {
        if (null != lastUploadPoint)
            return MapUtility.geoPointDistance(nowPoint, lastUploadPoint);
        else
            return 0;

    }

    /**
     * A jump check against the average of up to five recent accepted distances. A gap longer than
     * ten minimum GPS intervals, in whole seconds (an interval of 1000 gives 10), is always
     * accepted and leaves the queue untouched. gpsSpeed is passed in but takes no part.
     */
    private boolean trackDistanceValid(double distance2lastPoint, long timespan, float gpsSpeed,
            float accuracy) {
        // 时间间隔超过10倍最小GPS事件间隔, 优先保轨迹
        if (timespan > (10 * Environment.getMinGPSEventInterval() / 1000)) {
            return true;
        }

        // 开始数据检测的时候
        if (0 == distQueue.size()) {
            // With an empty queue there is nothing to compare against, so the point is accepted. A
            // positive distance seeds the queue.
            if (distance2lastPoint > 0) {
                distQueue.offer(distance2lastPoint);
            }

            return true;
        }

        // 先求平均值
        double avg = 0;
        Iterator<Double> it = distQueue.iterator();
        while (it.hasNext()) {
            avg += it.next();
        }
        avg = avg / distQueue.size();

        // The limit is accuracy plus four times the average, since 8 × avg / 2 = 4 × avg. With avg
        // 5 m and accuracy 10 m, the limit is 30 m, so 31 m is rejected. Rejected distances are
        // not queued, so the average does not grow toward a sustained jump.
        if (avg > 0 && distance2lastPoint > (accuracy + ABNORMAL_SPEED_TIMES * avg / 2)) {
            // 误差范围为accuracy, 以 上次 距离为标准, 时间最多跳两次
            return false;
        } else {
            // Polling before offering keeps the queue at five at most. With a full queue and a
            // zero distance, the oldest entry is removed and nothing is added, so the queue
            // shrinks to four.
            if (distQueue.size() >= DIST_QUEUE_SIZE) {
                distQueue.poll();
            }

            if (distance2lastPoint > 0) {
                distQueue.offer(distance2lastPoint);
            }

            return true;
        }
    }

    /**
     * 轨迹点有效性分类
     *
     * @return 轨迹点有效性分类0:无效 1:上传点 2:标准点
     */
    public static int trackPointValid(long timespan, long distance2lastPoint,
            long distance2lastUploadPoint) {
        // 1-检测距离
        if (timespan > Environment.getMaxTimeSpan()) {
            // 超过最大点分类
            return 2;
        } else if (distance2lastPoint < Environment.getMinDistanceforRecord()) {
            return 0;// 过于接近不记录
        } else if (distance2lastUploadPoint <= Environment.getMinDistanceforUpload()) {
            // The checks run in order. A gap longer than the maximum time span gives 2 even for a
            // tiny move; otherwise a move below the record distance gives 0. A move within the
            // upload distance of the last upload point is kept as 1, and anything farther gives 2.
            return 1;
        } else
            return 2;

    }

    /**
     * The GPS time is stored twice: once formatted through getConvertDate and once as raw
     * milliseconds.
     */
    private TrackPoint createTrackPoint(double log, double lat, long gpsTime, int pointValid) {
        TrackPoint trackPoint = new TrackPoint();
        trackPoint.setPointId(trackPointCountNum);
        trackPoint.setPointLon(log);
        trackPoint.setPointLat(lat);
        trackPoint.setPointGpsTime(getConvertDate(gpsTime));
        trackPoint.setPointValid(pointValid);
        trackPoint.setPointGpsTimeLong(gpsTime);
        trackPoint.setPointDistance(trackDistance);

        return trackPoint;

    }

    /**
     * 轨迹点存储
     *
     * @param trackPoint 轨迹点
     */
    public void saveTrackPoint(TrackPoint trackPoint) {

        // addPoint does not call this; the caller passes it the point addPoint returns. In file
        // mode nothing reaches the database.
        switch (defaultTrackStorageMethod) {
            case TrackStorageMethod_File:
                saveTrackFilePoint(trackPoint);
                break;
            // the list of tracks reads the database; the file is what 轨迹上传 sends
            case TrackStorageMethod_DB:
            case TrackStorageMethod_File_And_DB:
                saveTrackFilePoint(trackPoint);
                trackDataBase.saveTrackDBPoint(trackPoint);
                break;
        }
    }

    private void saveTrackFilePoint(TrackPoint trackPoint) {
        if (trackFiles == null) {
            return;
        }
        trackFiles.savePointToTrackFile(trackPoint);
    }

    /**
     * 时间类型转换
     *
     * @param gpstime
     * @return
     */
    private String getConvertDate(long gpstime) {
        return DateUtils.getDateTimeNow(5, gpstime);

    }

    /**
     * 持久化时更新轨迹末尾信息
     *
     * @param endTime 航迹结束时间
     * @return
     */
    public int updateData(String endTime) {
        // Only database mode writes. The other modes return 0.
        int updateNum = 0;

        switch (defaultTrackStorageMethod) {
            case TrackStorageMethod_File:
                break;
            case TrackStorageMethod_DB:
                // Other calls such as getTrackPointsCount, deleteTrack and setCurrentTrackName
                // move the database's create time. It is pointed back at the current track so the
                // end time and distance land on the right record.
                trackDataBase.setTrackCreateTime(currentTrackName);
                updateNum = trackDataBase.updateData(endTime, trackDistance);
                break;
            case TrackStorageMethod_File_And_DB:
                break;
        }

        return updateNum;
    }

    /**
     * * 返回绘制点集(由内存临时点序列计算) 批量绘制同时绘制多条轨迹时使用
     *
     * @return List<Integer>
     */
    public List<Integer> getLngLatList() {
        // With more than three points, the incremental cache is rebuilt from the full point list.
        // Otherwise the cache is returned as it stands. The same list object is returned, not a
        // copy.
        calcCachePointsAfterTrackPointsLoadFromDB(null);

        return drawPointXY;
    }

    /**
     * 轨迹缓存方式
     *
     * @param x 经度
     * @param y 纬度
     */
    private void cacheDrawPoint(int x, int y) {
        // The cache is a flat list of x, y pairs, so size/2 is the point count.
        drawPointXY.add(x);
        drawPointXY.add(y);

        // 缓存轨迹新增点大于100, 触发算法
        if (drawPointXY.size() / 2 - lastPointCountAfterDouglas > 100) {
            // 道格拉斯算法抽稀，用尽量少的点来描述大量点，适用于轨迹的简化
            Douglas d = new Douglas();
            d.readPointXY(drawPointXY);
            d.compress(0, drawPointXY.size() / 2 - 1);
            d.getResult(drawPointXY);

            // 记下点数
            lastPointCountAfterDouglas = drawPointXY.size() / 2;
        }
    }

    /**
     * 轨迹点计算(由航迹点序列)
     *
     * @param context
     */
    public void calcCachePointsAfterTrackPointsLoadFromDB(Context context) {
        // Starts from the full-resolution point list, so earlier incremental thinning does not
        // compound. The context argument is not used.
        if (trackPointsList.size() > 3) {
            int numberOfPoints = trackPointsList.size();
            drawPointXY.clear();

            // 道格拉斯算法抽稀
            Douglas d = new Douglas();
            d.readPoint(trackPointsList);
            d.compress(0, numberOfPoints - 1);
            d.getResult(drawPointXY);

            // 记下点数
            lastPointCountAfterDouglas = drawPointXY.size() / 2;
        }
    }

    /**
     * 获取轨迹点序列
     *
     * @param trackName 轨道编号
     * @return
     */
    public List<GeoPoint> queryTrackPoints(String trackName) {

        // File mode resolves the default path first. The other modes fall back to the empty list
        // created here.
        List<GeoPoint> list = new ArrayList<GeoPoint>();
        switch (defaultTrackStorageMethod) {
            case TrackStorageMethod_File:
                if (trackFiles != null) {
                    initDefaultTrackFilePath();
                    list = trackFiles.queryTrackPoints(trackFileSavePath,
                            trackFileDirName, trackName);
                }
                break;
            case TrackStorageMethod_DB:
                list = trackDataBase.queryTrackPoints(trackName);
                break;
            case TrackStorageMethod_File_And_DB:
                break;
        }
        return list;
    }

    /**
     * 获取轨迹点序列
     *
     * @param trackBean 轨道实体
     * @return
     */
    public List<TrackPoint> queryTrackPoints(TrackBean trackBean) {
        List<TrackPoint> list = new ArrayList<TrackPoint>();
        switch (defaultTrackStorageMethod) {
            case TrackStorageMethod_File:
                if (trackFiles != null) {
                    initDefaultTrackFilePath();
                    // The bean's create time serves as the file name, the same key that database
                    // mode uses.
                    list = trackFiles.queryTrackPoint(trackFileSavePath,
                            trackFileDirName, trackBean.getTrackCreateTime());
                }
                break;
            case TrackStorageMethod_DB:
                list = trackDataBase.queryTrackPoints(trackBean);
                break;
            case TrackStorageMethod_File_And_DB:
                break;
        }

        return list;
    }

    /**
     * 返回轨迹点序列长度, 作用当前轨迹
     */
    public int getTrackPointsCount() {
        return getTrackPointsCount(currentTrackName);
    }

    /**
     * 返回航迹点序列长度
     *
     * @return int
     */
    public int getTrackPointsCount(String trackName) {
        // An empty name gives 0 without touching either store. In database mode the lookup also
        // leaves the database pointed at trackName.
        int n = 0;
        if (!TextUtils.isEmpty(trackName)) {
            switch (defaultTrackStorageMethod) {
                case TrackStorageMethod_DB:
                    trackDataBase.setTrackCreateTime(trackName);
                    n = trackDataBase.getTrackPointsCount();
                    break;
                case TrackStorageMethod_File:
                    // File mode counts by reading every point of the file.
                    n = trackFiles.queryTrackPoints(trackFileSavePath,
                            trackFileDirName, trackName).size();
                    break;
                case TrackStorageMethod_File_And_DB:

                    break;
            }

        }


        return n;
    }

    /**
     * 查询所有轨迹历史记录
     *
     * @return
     */
    public List<TrackBean> queryTrack() {
        List<TrackBean> list = new ArrayList<TrackBean>();

        switch (defaultTrackStorageMethod) {
            case TrackStorageMethod_File:
                if (trackFiles != null) {
                    initDefaultTrackFilePath();
                    list = trackFiles.queryTrack(trackFileSavePath,
                            trackFileDirName);
                }
                break;
            case TrackStorageMethod_DB:
                list = trackDataBase.queryTrack();
                break;
            case TrackStorageMethod_File_And_DB:
                break;
        }

        return list;

    }

    /**
     * 获取轨迹的时长
     *
     * @return
     */
    public String getTrackTimeStr() {
        // Whole units, truncated: 125 s gives "2分5秒", and 3725 s gives "1小时2分" with the seconds
        // dropped.
        String timeStr = "";
        if (trackDuration < 60) {
            timeStr = trackDuration + "秒";
        } else if (trackDuration < 3600) {
            timeStr = trackDuration / 60 + "分" + trackDuration % 60 + "秒";
        } else {
            timeStr = trackDuration / 3600 + "小时" + trackDuration % 3600 / 60 + "分";

        }
        return timeStr;
    }

    /**
     * 获取轨迹的长度
     *
     * @return
     */
    public String getTrackDistanceStr() {
        String distanceStr = "";
        if (trackDistance < 1000) {
            distanceStr = convertDouble(trackDistance) + "米";
        } else {
            // trackDistance/100 is long division before the float cast, so kilometres keep one
            // truncated decimal: 12345 m becomes 123 and then 12.3.
            distanceStr = convertDouble((float) (trackDistance / 100) / 10)
                    + "公里";
        }
        return distanceStr;
    }

    /**
     * 获取轨迹长度
     *
     * @param hisTrackDistance
     * @return
     */
    public String getTrackDistanceStr(double hisTrackDistance) {
        String distanceStr = "";
        if (hisTrackDistance < 1000) {
            distanceStr = convertDouble(hisTrackDistance) + "米";
        } else {
            // Here the division is on a double, so fractions survive: 12345.6 m becomes 12.34560
            // before convertDouble formats it.
            distanceStr = convertDouble((float) (hisTrackDistance / 100) / 10)
                    + "公里";
        }
        return distanceStr;
    }

    private String convertDouble(double distance) {
        return DateUtils.doubleToString(distance, 2, false);
    }

    /**
     * 开始轨迹
     */
    public void startTrack() {
        // In database mode startTrackDB opens the record, and its create time becomes
        // currentTrackName.
        switch (defaultTrackStorageMethod) {
            case TrackStorageMethod_File:
                startTrackFile();
                break;
            case TrackStorageMethod_DB:
                // 数据表相关字段确立
                trackDataBase.startTrackDB();
                currentTrackName = trackDataBase.getTrackCreateTime();
                // the file of its points, where initTrackFile gave a folder, is named by the same time
                if (trackFileSavePath != null) {
                    // Runs only when a save path exists, normally from initTrackFile. The file
                    // then shares the database record's time. A create time outside the
                    // yyyyMMddHHmmss pattern throws here.
                    trackFiles.initPath(trackFileSavePath, trackFileDirName, createTimeLong(currentTrackName));
                }

                break;
        }
        // Must follow the store's start so that addPoint measures duration from the store's own
        // start time.
        setStartTime();
    }

    private void setStartTime() {
        switch (defaultTrackStorageMethod) {
            case TrackStorageMethod_File:
                startTimeLong = trackFiles.getStartTimeLong();
                startTime = trackFiles.getStartTime();
                break;
            case TrackStorageMethod_DB:
                startTimeLong = trackDataBase.getStartTimeLong();
                startTime = trackDataBase.getStartTime();
                break;
        }
    }

    private void startTrackFile() {
        if (TextUtils.isEmpty(trackFileSavePath)) {
            trackFileSavePath = MapzoneConfig.getInstance().getMZTRACKPath();
        }
        // A name already set, for example by initTrackFile, is reused, so the file is not
        // re-initialised.
        if (TextUtils.isEmpty(currentTrackName)) {
            trackFiles.initPath(trackFileSavePath, trackFileDirName);
            currentTrackName = trackFiles.getCurrentTrackFileName();

        }

        trackFiles.startTrack();
    }

    /**
     * 删除指定的航迹
     */
    public void deleteTrack(String trackName) {
        // An empty name is ignored, and no state is reset.
        if (TextUtils.isEmpty(trackName)) {
            return;
        }
        switch (defaultTrackStorageMethod) {
            case TrackStorageMethod_File:
                if (trackFiles != null) {
                    trackFiles.deleteTrackFile(trackFileSavePath,
                            trackFileDirName, trackName);
                }
                break;
            case TrackStorageMethod_DB:
                trackDataBase.setTrackCreateTime(trackName);
                trackDataBase.deleteTrack();
                // and the file of its points in the open project's 轨迹 folder, named by the create time (startTrack)
                trackFiles.deleteTrackFile(projectTrackPath(), null, createTimeLong(trackName));
                break;
            case TrackStorageMethod_File_And_DB:
                trackDataBase.setTrackCreateTime(trackName);
                trackDataBase.deleteTrack();
                if (trackFiles != null) {
                    trackFiles.deleteTrackFile(trackFileSavePath,
                            trackFileDirName, trackName);
                }
                break;
        }
        // Resets the current name and distance even when trackName names some other track.
        trackDistance = 0;
        currentTrackName = "";
    }

    /**
     * 删除当前的航迹
     */
    public void deleteTrack() {
        deleteTrack(currentTrackName);
    }

    /**
     * 结束轨迹
     */
    public void stopTrack() {
        switch (defaultTrackStorageMethod) {
            case TrackStorageMethod_File:
                // A track with no distance and no points in memory is deleted instead of kept.
                if (trackDistance == 0 && trackPointsList.size() == 0 && trackFiles != null) {
                    trackFiles.deleteTrackFile(trackFileSavePath, trackFileDirName, currentTrackName);
                }
                break;
            case TrackStorageMethod_DB:
            case TrackStorageMethod_File_And_DB:
                if (trackDistance == 0 && trackPointsList.size() == 0) {
                    trackDataBase.setTrackCreateTime(currentTrackName);
                    trackDataBase.deleteTrack();
                    // Leaving the switch here skips updateData, so an empty track gets no end
                    // time.
                    break;

                }
                // 结束时间
                String endTime = getConvertDate(System.currentTimeMillis());
                updateData(endTime);
                break;
        }

        // Runs in every case, so all per-track state is cleared after stopping.
        onDestroy();
    }

    /**
     * 初始化
     */
    public void onDestroy() {
        // lastPoint, lastGpsTime, lastUploadPoint, trackPointCountNum and
        // lastPointCountAfterDouglas are reset here as well, so the next track starts fresh.
        lastPoint = null;
        lastGpsTime = 0;
        lastUploadPoint = null;
        trackPointCountNum = 0;
        lastPointCountAfterDouglas = 0;
        trackPointsList.clear();
        geoPoints.clear();
        distQueue.clear();
        drawPointXY.clear();
        startTimeLong = 0;
        endTimeLong = 0;
        trackDuration = 0;
        trackDistance = 0;
        startTime = "0";
        currentTrackName = "";
        // File mode keeps the same manager. Other modes close the database and drop the singleton,
        // so the next getInstance call builds a fresh instance.
        if (defaultTrackStorageMethod != TrackStorageMethod.TrackStorageMethod_File) {
            if (trackDataBase != null) {
                trackDataBase.closeDB();
            }

            track = null;
        }
    }

    public void addPoint(GeoPoint geoPoint) {
        // No filtering happens here: the caller's object is added as given.
        geoPoints.add(geoPoint);
    }

    public ArrayList<GeoPoint> getGeoPoints() {
        return geoPoints;
    }

    public String getCurrentTrackName() {
        return currentTrackName;
    }

    public void setCurrentTrackName(String currentTrackName) {
        this.currentTrackName = currentTrackName;
        // Also points the database at this create time, which later DB calls use.
        trackDataBase.setTrackCreateTime(currentTrackName);
    }

    public String getStartTime() {
        return startTime;
    }
}
