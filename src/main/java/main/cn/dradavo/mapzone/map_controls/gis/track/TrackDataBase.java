/*
 * Keeps one recorded track in the shared system database as a row in the track table plus one row
 * per point in the trackPoint table, both keyed by the track's create-time string. startTrackDB
 * fixes that key and inserts the track row. After that, each saveTrackDBPoint call inserts a point
 * and rewrites the track's end time and distance. The instance fields hold the current track's
 * state, so the point, update, count and delete methods act on whatever key startTrackDB or
 * setTrackCreateTime last left, while the query methods take the key from their caller.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.calvira.dradavo.systemDB.ExternalDBHelper;
import com.calvira.dradavo.systemDB.SystemDBHelper;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.DateUtils;

/**
 * Function: 轨迹数据库类.
 */
public class TrackDataBase {

  private static final String TRACK_TABLE = "track";
  private static final String TRACK_POINT_TABLE = "trackPoint";
  private int trackId;
  private long trackDuration;
  /**
   * Key that links the track row to its point rows; updateData, deleteTrack() and
   * getTrackPointsCount all filter on this field.
   */
  private String trackCreateTime;
  private String trackName;
  private String startTime;
  private String endTime;
  private double trackDistance;
  /**
   * Wall-clock millis taken by startTrackDB; saveTrackDBPoint uses it as the lower bound for the
   * track's end time.
   */
  private long startTimeLong;
  private long endTimeLong;
  private ExternalDBHelper db;

  public TrackDataBase() {
    // Touches the helper singleton before asking for its connection; if that connection is already
    // closed, init() runs and the connection is fetched again, so the instance starts with an open
    // handle.
    SystemDBHelper.getInstance();
    db = SystemDBHelper.getDb();
    if (!db.isOpen()) {
      SystemDBHelper.init();
      db = SystemDBHelper.getDb();
    }
  }

  public void startTrackDB() {

    // Re-initialises the helper each time a track starts; db still refers to the handle taken in
    // the constructor.
    SystemDBHelper.init();

    startTimeLong = System.currentTimeMillis();
    String trackCreateTime_ = DateUtils.getDateTimeNow(5, startTimeLong);

    // The key and start time are filled only when both are still empty, so a key given through
    // setTrackCreateTime beforehand is kept, and a second call on the same instance reuses the
    // first key rather than starting a new track.
    if (TextUtils.isEmpty(trackCreateTime) && TextUtils.isEmpty(startTime)) {
      trackCreateTime = trackCreateTime_;
      startTime = getConvertDate(startTimeLong);
    }

    // Publishes the key through MapzoneConfig under TRACKCREATETIME so other code can find the
    // track being recorded.
    MapzoneConfig.getInstance().putString("TRACKCREATETIME", trackCreateTime);

    if (TextUtils.isEmpty(getTrackName())) {
      setTrackName(trackCreateTime_);
    }

    // Only the field becomes "0"; the row written next stores an empty endTime, which the first
    // saved point overwrites.
    setEndTime("0");

    // Inserts the track row unless a row with this key already exists.
    saveOrUpdateTrack();
  }

  /**
   * Stamps the point with the current key and inserts it, then rewrites the track row's end time
   * and distance from that point.
   */
  public void saveTrackDBPoint(TrackPoint trackPoint) {
    trackPoint.setTrackCreateTime(trackCreateTime);
    saveOrUpdateTrackPoint(trackPoint);
    long pointGpsTimeLong = trackPoint.getPointGpsTimeLong();

    String endTime_;
    // The end time is never earlier than the start: with startTimeLong 5000 and a GPS time of
    // 4000, the end time is formatted from 5000.
    if (pointGpsTimeLong < startTimeLong) {
      endTime_ = getConvertDate(startTimeLong);
    } else {
      endTime_ = getConvertDate(pointGpsTimeLong);
    }

    // The point's distance replaces the stored distance; it is not added to it.
    updateData(endTime_, trackPoint.getPointDistance());
  }

  /**
   * Removes only the row in the track table; point rows with the same key are left in trackPoint.
   */
  public void deleteTrack(String trackCreateTime) {
    db.delete(TRACK_TABLE, "track_create_time=?", new String[] {trackCreateTime});
  }

  public void deleteTrack() {
    deleteTrack(trackCreateTime);
  }

  private String getConvertDate(long currentTimeMillis) {
    return DateUtils.getDateTimeNow(5, currentTimeMillis);
  }

  /**
   * Updates every track row whose key equals the instance's current key, not a key given by the
   * caller, and returns db.update's result.
   */
  public int updateData(String endTime, double trackDistance_) {
    ContentValues values = new ContentValues();
    values.put("endTime", endTime);
    values.put("distance", trackDistance_);
    return db.update(
        TRACK_TABLE, values, "track_create_time=?", new String[] {trackCreateTime});
  }

  /**
   * Reads all points with the given key, in the order the query returns them, as WGS84 GeoPoints
   * with x as longitude and y as latitude; a null cursor gives an empty list.
   */
  public List<GeoPoint> queryTrackPoints(String track_create_time) {
    String[] columns = new String[] {"point_id", "point_lon", "point_lat", "point_gpstime"};
    Cursor cursor = db.query(
        TRACK_POINT_TABLE, columns, "track_create_time=?", new String[] {track_create_time});
    List<GeoPoint> points = new ArrayList<>();
    if (cursor != null) {
      while (cursor.moveToNext()) {
        TrackPoint trackPoint = new TrackPoint();
        trackPoint.setPointId(cursor.getInt(cursor.getColumnIndex("point_id")));
        double pointLon = cursor.getDouble(cursor.getColumnIndex("point_lon"));
        trackPoint.setPointLon(pointLon);
        double pointLat = cursor.getDouble(cursor.getColumnIndex("point_lat"));
        trackPoint.setPointLat(pointLat);
        String pointGpsTime = cursor.getString(cursor.getColumnIndex("point_gpstime"));
        trackPoint.setPointGpsTime(pointGpsTime);

        GeoPoint geoPoint = new GeoPoint(CoordinateSystem.createWGS84(), pointLon, pointLat);
        points.add(geoPoint);
      }

      if (cursor != null) {
        cursor.close();
      }
    }
    return points;
  }

  /**
   * Same query, keyed by the bean's create time, but returns TrackPoint objects carrying the id,
   * coordinates and GPS time string as stored.
   */
  public List<TrackPoint> queryTrackPoints(TrackBean trackBean) {
    String[] columns = new String[] {"point_id", "point_lon", "point_lat", "point_gpstime"};
    Cursor cursor = db.query(TRACK_POINT_TABLE, columns, "track_create_time=?",
        new String[] {trackBean.getTrackCreateTime()});
    List<TrackPoint> points = new ArrayList<>();
    if (cursor != null) {
      while (cursor.moveToNext()) {
        TrackPoint trackPoint = new TrackPoint();
        trackPoint.setPointId(cursor.getInt(cursor.getColumnIndex("point_id")));
        double pointLon = cursor.getDouble(cursor.getColumnIndex("point_lon"));
        trackPoint.setPointLon(pointLon);
        double pointLat = cursor.getDouble(cursor.getColumnIndex("point_lat"));
        trackPoint.setPointLat(pointLat);
        String pointGpsTime = cursor.getString(cursor.getColumnIndex("point_gpstime"));
        trackPoint.setPointGpsTime(pointGpsTime);
        points.add(trackPoint);
      }
      cursor.close();
    }
    return points;
  }

  /**
   * Counts point rows for the current key; returns -1 when the cursor is null or has no first row.
   */
  public int getTrackPointsCount() {
    String query_sql = "select count(*) from " + "trackPoint" + " where " + "track_create_time" + "=?";
    Cursor cursor = db.rawQuery(query_sql, new String[] {getTrackCreateTime()});
    int count = -1;
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        // The column is looked up by the literal text count(*), the name the query gives its
        // unaliased aggregate.
        count = cursor.getInt(cursor.getColumnIndex("count(*)"));
      }
    }
    if (cursor != null) {
      cursor.close();
    }
    return count;
  }

  /**
   * Maps every track row to a TrackBean, with no filter or ordering clause; returns an empty list
   * when db is null.
   */
  public List<TrackBean> queryTrack() {
    List<TrackBean> trackList = new ArrayList<>();
    String query_sql = "select * from " + TRACK_TABLE;
    if (db != null) {
      Cursor cursor = db.rawQuery(query_sql, (String[]) null);
      if (cursor != null) {
        while (cursor.moveToNext()) {
          TrackBean track = new TrackBean();
          track.setTrackCreateTime(cursor.getString(cursor.getColumnIndex("track_create_time")));
          track.setTrackName(cursor.getString(cursor.getColumnIndex("trackName")));
          track.setStartTime(cursor.getString(cursor.getColumnIndex("startTime")));
          track.setEndTime(cursor.getString(cursor.getColumnIndex("endTime")));
          track.setTrackDistance(cursor.getDouble(cursor.getColumnIndex("distance")));
          track.setTrackId(cursor.getInt(cursor.getColumnIndex("id")));
          trackList.add(track);
        }
        if (cursor != null) {
          cursor.close();
        }
      }
    }
    return trackList;
  }

  /**
   * Only inserts: the count query looks for a row with this key, and when one is found nothing is
   * written.
   */
  public void saveOrUpdateTrack() {
    ContentValues values = new ContentValues();
    values.put("track_create_time", trackCreateTime);
    values.put("trackName", getTrackName());
    values.put("startTime", getStartTime());
    // New rows start with an empty end time and the trackDistance field, which stays 0 unless
    // setTrackDistance was called.
    values.put("endTime", "");
    values.put("distance", trackDistance);

    String query_sql = "select count(*) from track where " + "track_create_time" + " = ?";
    if (db != null) {
      Cursor cursor = db.rawQuery(query_sql, new String[] {String.valueOf(trackCreateTime)});
      int count = 0;
      while (cursor.moveToNext()) {
        count = cursor.getInt(cursor.getColumnIndex("count(*)"));
      }
      cursor.close();
      if (count == 0) {
        db.insert(TRACK_TABLE, values);
      }
    }
  }

  /**
   * Inserts one point row and returns the insert result.
   */
  private long saveOrUpdateTrackPoint(TrackPoint trackPoint) {
    ContentValues values = new ContentValues();
    values.put("track_create_time", trackPoint.getTrackCreateTime());
    values.put("point_id", trackPoint.getPointId());
    // Coordinates pass through DateUtils.getFormat and back to a double, so the stored precision
    // is whatever that string keeps.
    values.put("point_lon", Double.valueOf(DateUtils.getFormat(trackPoint.getPointLon())));
    values.put("point_lat", Double.valueOf(DateUtils.getFormat(trackPoint.getPointLat())));
    values.put("point_gpstime", trackPoint.getPointGpsTime());
    return db.insert(TRACK_POINT_TABLE, values);
  }

  public String getTrackName() {
    return trackName;
  }

  public void setTrackName(String trackName) {
    this.trackName = trackName;
  }

  public String getStartTime() {
    return startTime;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }

  public String getEndTime() {
    return endTime;
  }

  public void setEndTime(String endTime) {
    this.endTime = endTime;
  }

  public String getTrackCreateTime() {
    return trackCreateTime;
  }

  public void setTrackCreateTime(String trackCreateTime) {
    this.trackCreateTime = trackCreateTime;
  }

  public void setTrackDistance(double trackDistance) {
    this.trackDistance = trackDistance;
  }

  public long getStartTimeLong() {
    return startTimeLong;
  }

  public void setStartTimeLong(long startTimeLong) {
    this.startTimeLong = startTimeLong;
  }

  public long getEndTimeLong() {
    return endTimeLong;
  }

  public void setEndTimeLong(long endTimeLong) {
    this.endTimeLong = endTimeLong;
  }

  public long getTrackDuration() {
    return trackDuration;
  }

  public void setTrackDuration(long trackDuration) {
    this.trackDuration = trackDuration;
  }

  public double getTrackDistance() {
    return trackDistance;
  }

  public int getTrackId() {
    return trackId;
  }

  public void setTrackId(int trackId) {
    this.trackId = trackId;
  }

  /**
   * Closes the shared handle; this instance does not reopen it afterwards.
   */
  public void closeDB() {
    if (db != null) {
      db.closeDb();
    }
  }
}
