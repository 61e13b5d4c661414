/*
 * Records a track as a plain text file with one "lon,lat,time" line per point, and rebuilds
 * points, track summaries and distances from such files. initPath must run first, because it fixes
 * the directory and the file name that startTrack, savePointToTrackFile and
 * queryCurrentTrackFilePoints then use. The other query and delete methods take the directory,
 * track name and file name as arguments and build their paths through getQueryPath, so they work
 * on any saved track. queryTrack lists the .tra files in a directory and summarises each one from
 * its first and last lines and the summed distance between its points.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.utilities.MapUtility;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.DateUtils;

/**
 * Function: 轨迹文件类.
 */
public class TrackFiles {

  private static final String UNDERLINE = "_";
  private static final String LINE = "/";
  private static final String SUFFIX = ".tra";
  private static final String COMMA = ",";

  /**
   * Start of the current file; startTime holds the same instant formatted with DateUtils format 7,
   * which is also the text used in the file name.
   */
  private long startTimeLong;
  private String startTime;
  private String trackFileDir;
  private String currentTrackFileName;

  public void initPath(String filePath, String fileName) {
    initPath(filePath, fileName, System.currentTimeMillis());
  }

  /**
   * As above, with the start time that names the file given, as a database track's create time.
   */
  public void initPath(String filePath, String fileName, long startTimeLong) {

    this.startTimeLong = startTimeLong;
    startTime = convertLongToDate(startTimeLong);

    // Creates the directory at once, so later appends only need to create the file.
    trackFileDir = initTrackDir(filePath, fileName);
    currentTrackFileName = initTrackFileName(fileName, startTime);
  }

  private String initTrackDir(String filePath, String fileName) {
    String pathDir = getTrackFileDirPath(filePath, fileName);
    File file = new File(pathDir);
    if (!file.exists()) {
      file.mkdirs();
    }
    return pathDir;
  }

  /**
   * With a name the directory is filePath/轨迹/fileName/; with none it is filePath itself, so files
   * of unnamed tracks sit directly in filePath.
   */
  private String getTrackFileDirPath(String filePath, String fileName) {

    if (!TextUtils.isEmpty(fileName)) {
      return filePath + LINE + "轨迹" + LINE + fileName + LINE;
    } else {
      return filePath;
    }
  }

  /**
   * For fileName "A" and start-time text T the name is A_轨迹_T.tra; without a name it is 轨迹_T.tra.
   */
  private String initTrackFileName(String fileName, String startTime) {
    if(TextUtils.isEmpty(fileName)) {
      return "轨迹"+UNDERLINE+startTime+SUFFIX;
    }else {
      return fileName+UNDERLINE+"轨迹"+UNDERLINE+startTime+SUFFIX;
    }
  }

  private String convertLongToDate(long currentTimeMillis) {
    return DateUtils.getDateTimeNow(7, currentTimeMillis);
  }

  public void savePointToTrackFile(TrackPoint trackPoint) {
    String pointStr = "";
    String path = trackFileDir + LINE + currentTrackFileName;
    if (!TextUtils.isEmpty(path)) {

      // Pattern 00.000000 with US symbols writes a dot and six decimals and pads the integer part
      // to two digits: 116.4 becomes 116.400000 and 5.5 becomes 05.500000.
      DecimalFormat df = new DecimalFormat();
      String folatFormatStyle_ = "00.000000";
      df.applyPattern(folatFormatStyle_);
      df.setDecimalFormatSymbols(DecimalFormatSymbols.getInstance(Locale.US));
      String x = df.format(trackPoint.getPointLon());
      String y = df.format(trackPoint.getPointLat());

      // Each line is lon,lat,time ended by CRLF; the readers split on commas, so field 0 is
      // longitude, field 1 latitude and field 2 the time.
      pointStr  =  x + COMMA + y + COMMA + convertLongToDate(trackPoint.getPointGpsTimeLong())  + TrackFile.LINE_STRING;

      writePointToFile(path, pointStr);
    }
  }

  /**
   * Opens the file in append mode, so each call adds one line and creates the file if it does not
   * exist; I/O errors are printed and dropped.
   */
  private void writePointToFile(String path, String pointStr) {
    BufferedWriter writer = null;
    try {
      writer = new BufferedWriter(new FileWriter(path, true));
      writer.append(pointStr);
      writer.flush();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (writer != null) {
        try {
          writer.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Reads the file set by initPath; lines that are empty or have no comma are skipped, and a
   * missing file gives an empty list.
   */
  public List<GeoPoint> queryCurrentTrackFilePoints() {
    String path = trackFileDir + LINE + currentTrackFileName;
    List<GeoPoint> points = new ArrayList<>();
    try (BufferedReader br = new BufferedReader(new FileReader(path))) {
      String lineStr;
      while ((lineStr = br.readLine()) != null) {
        if(!TextUtils.isEmpty(lineStr) && lineStr.contains(COMMA)) {
          String[] content = lineStr.split(COMMA);
          points.add(new GeoPoint(CoordinateSystem.createWGS84(),
              parseDouble(content[0]), parseDouble(content[1])));
        }
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return points;
  }

  /**
   * Reads the same way, from the file named by the third argument inside the directory that
   * getQueryPath builds.
   */
  public List<GeoPoint> queryTrackPoints(String filePath, String fileName, String track_create_time) {
    String path = getQueryPath(filePath, fileName, track_create_time);
    List<GeoPoint> points = new ArrayList<>();
    try (BufferedReader br = new BufferedReader(new FileReader(path))) {
      String lineStr;
      while ((lineStr = br.readLine()) != null) {
        if(!TextUtils.isEmpty(lineStr) && lineStr.contains(COMMA)) {
          String[] content = lineStr.split(COMMA);
          points.add(new GeoPoint(CoordinateSystem.createWGS84(),
              parseDouble(content[0]), parseDouble(content[1])));
        }
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return points;
  }

  /**
   * The third argument is a file name, as queryTrack passes from File.getName; with fileName "A"
   * the path is filePath/轨迹/A/name, and without a name it is filePath/name.
   */
  private String getQueryPath(String filePath, String fileName, String track_create_time) {
    String path;
    if(TextUtils.isEmpty(fileName)) {
      path = filePath + LINE + track_create_time;
    }else {
      path = filePath + LINE + "轨迹" + LINE + fileName + LINE + track_create_time;
    }
    return path;
  }

  /**
   * Builds TrackPoints with id 0 and the third field kept as the GPS time string exactly as
   * written.
   */
  public List<TrackPoint> queryTrackPoint(String filePath, String fileName, String track_create_time) {
    String path = getQueryPath(filePath, fileName, track_create_time);

    List<TrackPoint> points = new ArrayList<>();
    try (BufferedReader br = new BufferedReader(new FileReader(path))) {
      String lineStr;
      while ((lineStr = br.readLine()) != null) {
        if(!TextUtils.isEmpty(lineStr) && lineStr.contains(COMMA)) {
          String[] content = lineStr.split(COMMA);
          TrackPoint trackPoint = new TrackPoint();
          trackPoint.setPointId(0);
          trackPoint.setPointLon(parseDouble(content[0]));
          trackPoint.setPointLat(parseDouble(content[1]));
          trackPoint.setPointGpsTime(content[2]);
          points.add(trackPoint);
        }
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return points;
  }

  /**
   * Empty fields read as 0; other text goes to Double.parseDouble, which throws on non-numeric
   * input.
   */
  private double parseDouble(String value) {
    return TextUtils.isEmpty(value) ? 0 : Double.parseDouble(value);
  }

  /**
   * Creates the empty current file if it is missing, so the track exists on disk before any point
   * is written; does nothing until initPath has set both the directory and the name.
   */
  public void startTrack() {
    try {
      if (!TextUtils.isEmpty(trackFileDir) && !TextUtils.isEmpty(currentTrackFileName)) {
        String path = trackFileDir + LINE + currentTrackFileName;
        File file = new File(path);
        if (!file.exists()) {
          file.createNewFile();
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * Deletes the file that initPath named for this start time.
   */
  public void deleteTrackFile(String filePath, String fileName, long startTimeLong) {
    // Rebuilds the name initPath would give for this start time, so the file is found only when
    // the same fileName and start millis are passed.
    deleteTrackFile(filePath, fileName, initTrackFileName(fileName, convertLongToDate(startTimeLong)));
  }

  public void deleteTrackFile(String filePath, String fileName, String track_create_time) {
    String path = getQueryPath(filePath, fileName, track_create_time);
    File file = new File(path);
    if (file.exists()) {
      file.delete();
    }
  }

  /**
   * Returns every nonblank line of the named file unparsed; a missing file gives an empty list.
   */
  public List<String> getTrackFileByName(String filepath, String fileName, String tableName) {

    String path = getQueryPath(filepath, fileName, tableName);
    List<String> pointStrList = new ArrayList<>();
    try (BufferedReader br = new BufferedReader(new FileReader(path))) {
      String lineStr;
      while ((lineStr = br.readLine()) != null) {
        if(!TextUtils.isEmpty(lineStr)) {
          pointStrList.add(lineStr);
        }
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }

    return pointStrList;

  }

  public String getPointTime(String pointStr) {
    String pointTime = "";
    if(!TextUtils.isEmpty(pointStr)) {
      String[] splitStrings = pointStr.split(COMMA);
      // Only a line with exactly three comma fields yields a time; any other line gives an empty
      // string.
      if(splitStrings.length==3) {
        pointTime = splitStrings[2];
      }
    }
    return pointTime;
  }

  public String getCurrentTrackFileName() {
    return currentTrackFileName;
  }

  /**
   * Description: 距离
   *
   * @param pointList:
   * @return double
   */
  public double distance(List<String> pointList) {
    // Sums geoPointDistance over consecutive lines, so three lines give d(line1, line0) + d(line2,
    // line1). A line without a comma counts as the point (0,0). The list must not be empty,
    // because its first element is read directly.
    double distance = 0;
    GeoPoint geoPoint;
    GeoPoint preGeoPoint = new GeoPoint(CoordinateSystem.createWGS84(),0,0);

    String firstPointStr = pointList.get(0);
    if(firstPointStr.contains(COMMA)) {

      String[] content = firstPointStr.split(COMMA);
      preGeoPoint.setXY(parseDouble(content[0]), parseDouble(content[1]));
    }

    for (int i = 1; i < pointList.size(); i++) {
      String pointStr = pointList.get(i);
      geoPoint = new GeoPoint(CoordinateSystem.createWGS84(),0,0);
      if(pointStr.contains(COMMA)) {
        String[] content = pointStr.split(COMMA);
        geoPoint.setXY(parseDouble(content[0]), parseDouble(content[1]));
      }
      distance += MapUtility.geoPointDistance(geoPoint, preGeoPoint);
      preGeoPoint = geoPoint;
    }
    return distance;
  }

  public List<TrackBean> queryTrack(String filePath, String fileName) {
    List<TrackBean> trackBeanList = new ArrayList<>();

    File[] files = getTrackFiles(filePath, fileName);

    if(files==null || files.length==0) {
      return trackBeanList;
    }

    for (File file : files) {

      // The file name serves as both create time and name, so it can be passed back to the query
      // and delete methods as their third argument.
      String trackName =  file.getName();
      List<String> tempPointStrList = getTrackFileByName(filePath, fileName, trackName);
      // Files with no nonblank lines are left out of the result.
      if(tempPointStrList==null || tempPointStrList.size()==0) {
        continue;
      }

      // Start and end come from the third field of the first and last lines, so they are empty
      // strings when those lines do not have exactly three fields.
      String startTime = getPointTime(tempPointStrList.get(0));
      String endTime = getPointTime(tempPointStrList.get(tempPointStrList.size() - 1));

      TrackBean trackBean = new TrackBean();
      trackBean.setTrackCreateTime(trackName);
      trackBean.setTrackName(trackName);
      trackBean.setStartTime(startTime);
      trackBean.setEndTime(endTime);
      trackBean.setTrackDistance(distance(tempPointStrList));
      trackBean.setTrackId(0);
      trackBeanList.add(trackBean);
    }
    return trackBeanList;
  }

  /**
   * Returns null when the directory is missing, which queryTrack treats the same as an empty
   * listing.
   */
  private File[] getTrackFiles(String filePath, String fileName) {
    String pathDir = getTrackFileDirPath(filePath, fileName);
    File file = new File(pathDir);
    if (!file.exists())
      return null;
    //文件过滤,只筛选.tra的轨迹文件
    return file.listFiles(new FileFilter() {
      @Override
      public boolean accept(File pathname) {
        // The suffix match ignores case, so files ending in .TRA are listed too.
        return pathname.getName().toLowerCase().endsWith(SUFFIX.toLowerCase());
      }
    });
  }

  public long getStartTimeLong() {
    return startTimeLong;
  }

  public void setStartTimeLong(long startTimeLong) {
    this.startTimeLong = startTimeLong;
  }

  public String getStartTime() {
    return startTime;
  }

  public void setStartTime(String startTime) {
    this.startTime = startTime;
  }
}
