/*
 * Records GPS positions into an in-memory GPX model, saves that model to disk periodically, and
 * reads GPX files back into point lists. initTrackStream must run first because it creates the GPX
 * object that both add methods fill. A direct point becomes a standalone waypoint, while an
 * indirect point joins one track that is built on first use. Both add methods share one counter,
 * so every tenth point of either kind writes the whole model to the temp path and renames it onto
 * the current path. writeGPXFileBeforeStop saves points added since the last such write.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

import org.alternativevision.gpx.GPXParser;
import org.alternativevision.gpx.beans.GPX;
import org.alternativevision.gpx.beans.Track;
import org.alternativevision.gpx.beans.Waypoint;

/**
 * GPX轨迹文件实现类
 * 继承TrackFile类，实现具体功能
 */
public class TrackGPXFile extends TrackFile {
    /**
     * 轨迹写入计数器
     * 控制轨迹写入文件的频率，避免频繁IO操作
     */
    private int count;

    /**
     * GPX对象
     * 存儲GPS定位数据
     */
    private GPX gpx;

    /**
     * 轨迹对象
     * 存储单条轨迹数据
     */
    private Track track;

    /**
     * 轨迹点集合
     * 存储轨迹中的所有点
     */
    private ArrayList<Waypoint> trackPoints;

    /**
     * 轨迹集合
     * 存储所有轨迹数据
     */
    private HashSet<Track> tracks;

    /**
     * 轨迹文件输出流
     * 用于写入轨迹数据到文件
     */
    private FileOutputStream out = null;

    /**
     * 初始化轨迹文件
     * 初始化写入路径和临时路径，实例化GPX对象
     */
    public void initTrackStream() {
        initWritePath();
        setTempPath(getParentPath("trackFile"));
        gpx = new GPX();
        // Clearing tracks makes the next indirect point build a fresh track inside the new GPX
        // object.
        tracks = null;
    }

    /**
     * 在停止录制轨迹前写入GPX文件
     * 先将数据写入临时文件，再重命名为正式文件
     */
    public void writeGPXFileBeforeStop() {
        // The counter may stand anywhere from 1 to 9 here, so without this write those last points
        // would not reach the file.
        writeToTempFile();
        renameTempFileToCurrentFile();
    }

    /**
     * 直接添加轨迹点到GPX文件
     * @param p 地理点坐标
     * @param time 时间戳
     */
    public void addPointDirectToGPX(GeoPoint p, long time) {
        Waypoint gpxPoint = new Waypoint();
        // GeoPoint Y is stored as latitude and X as longitude.
        gpxPoint.setLatitude(p.getY());
        gpxPoint.setLongitude(p.getX());
        gpxPoint.setTime(new Date(time));
        gpx.addWaypoint(gpxPoint);
        // The counter is shared with indirect adds, so 4 direct points plus 6 indirect points also
        // reach 10 and trigger a write of the whole GPX model.
        count++;
        if (count == 10) {
            count = 0;
            writeToTempFile();
            renameTempFileToCurrentFile();
        }
    }

    /**
     * 间接添加轨迹点到GPX文件
     * @param p 地理点坐标
     */
    public void addPointIndirectToGPX(GeoPoint p) {
        Waypoint pt = new Waypoint();
        pt.setLatitude(p.getY());
        pt.setLongitude(p.getX());
        // The time is taken when the method is called, whereas direct points use the caller's
        // timestamp.
        pt.setTime(new Date());

        // 初始化轨迹集合和轨迹对象
        if (tracks == null) {
            // Only the first call after initTrackStream gets here; later calls append to the same
            // list object that was passed to the track.
            tracks = new HashSet<>();
            track = new Track();
            trackPoints = new ArrayList<>();
            track.setTrackPoints(trackPoints);

            // 将轨迹添加到轨迹集合
            tracks.add(track);
        }

        // 添加轨迹点到轨迹点集合
        trackPoints.add(pt);
        gpx.setTracks(tracks);
        count++;

        // 每收集10个点写入一次文件
        if (count == 10) {
            count = 0;
            writeToTempFile();
            renameTempFileToCurrentFile();
        }
    }

    /**
     * 将临时文件重命名为正式文件
     * 确保轨迹文件的安全写入
     */
    private void renameTempFileToCurrentFile() {
        File f = new File(getTempPath());
        // If the write failed, the finally block has already deleted the temp file, so this rename
        // has nothing to move and the current file keeps its previous contents.
        f.renameTo(new File(getCurrentPath()));
    }

    /**
     * 将GPX数据写入临时文件
     * 使用GPXParser库生成GPX XML格式
     */
    private void writeToTempFile() {
        // Stays false unless writeGPX returns normally, so the finally block removes a partly
        // written temp file.
        boolean written = false;
        try {
            // out is a field reused on every write; the finally block closes it each time.
            out = new FileOutputStream(getTempPath());
            GPXParser parser = new GPXParser();
            parser.writeGPX(gpx, out);
            written = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (ParserConfigurationException e) {
            e.printStackTrace();
        } catch (TransformerException e) {
            e.printStackTrace();
        } finally {
            // 确保输出流正确关闭
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (!written) {
                new File(getTempPath()).delete();
            }
        }
    }

    /**
     * 从GPX文件读取轨迹点
     * @param filePath 轨迹文件路径
     * @return 轨迹点地理坐标列表
     */
    public List<GeoPoint> readPathFromGxp(String filePath) {
        List<GeoPoint> points = new ArrayList<>();

        GPXParser p = new GPXParser();

        try (FileInputStream in = new FileInputStream(filePath)) {
            // The parsed document replaces the gpx field that the add methods write to.
            gpx = p.parseGPX(in);

            // 读取航路点
            HashSet<Waypoint> waypoints = gpx.getWaypoints();
            if (waypoints.size() > 0) {
                // 将航路点添加到轨迹中
                List<Waypoint> wp_list = new ArrayList<>(waypoints);
                // 按时间倒序排序
                Collections.sort(wp_list, new Comparator<Waypoint>() {
                    public int compare(Waypoint lhs, Waypoint rhs) {
                        // The right and left arguments are swapped to sort newest first, e.g.
                        // times 10:00 and 10:05 come out as 10:05, then 10:00.
                        return rhs.getTime().compareTo(lhs.getTime());
                    }
                });
                for (Waypoint waypoint : wp_list) {
                    // 转换为GeoPoint
                    GeoPoint gp = new GeoPoint(CoordinateSystem
                            .createWGS84(), waypoint.getLongitude().doubleValue(),
                            waypoint.getLatitude().doubleValue());
                    points.add(gp);
                }
            }

            // 读取轨迹
            HashSet<Track> tracks = gpx.getTracks();
            // Track points are appended after all waypoints, in their stored order and unsorted,
            // and tracks come in HashSet iteration order.
            if (tracks != null && tracks.size() > 0) {
                for (Track track : tracks) {
                    // 读取轨迹中的点
                    ArrayList<Waypoint> trackPoints = track.getTrackPoints();
                    if (trackPoints.size() == 0) {
                        continue;
                    }
                    for (Waypoint track_point : trackPoints) {
                        // 转换为GeoPoint
                        GeoPoint gp = new GeoPoint(CoordinateSystem.
                                createWGS84(), track_point.getLongitude().doubleValue(),
                                track_point.getLatitude().doubleValue());
                        points.add(gp);
                    }

                }
            }

        } catch (Exception e) {
            // Any failure ends the read early, and the method returns the points gathered before
            // it.
            e.printStackTrace();
        }

        return points;
    }

}
