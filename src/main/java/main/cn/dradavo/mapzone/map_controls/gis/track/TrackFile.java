/*
 * Builds paths for track files under the external storage root: a Mapzone/trackFile directory, a
 * file in it named by the current time with a .track suffix, and a fixed tempTrack.track name.
 * initWritePath ties these together by creating the directory and then fixing the current file
 * path. The class itself reads and writes no file contents.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Function: 轨迹文件类.
 */
public class TrackFile {

  public static final String TRACKNAME = "trackFile";
  public static final String LINE = "/";
  public static final String COMMA_SUFFIX = ",";
  public static final String LINE_STRING = "\r\n";

  private static final String TEMPTRACK = "tempTrack";
  private static final String SUFFIX = ".track";
  private static final String PROJECTNAME = "Mapzone";

  private String currentPath;
  private String parentPath;
  private String tempPath;

  public void initWritePath() {
    String parentPath = getParentPath(TRACKNAME);
    createFileDir(parentPath);
    setCurrentPath(parentPath);
  }

  /**
   * mkdir creates only the last directory level, so nothing is made when the parent Mapzone
   * directory is missing; the failure is not reported.
   */
  public void createFileDir(String path) {
    File file = new File(path);
    if (!file.exists()) {
      file.mkdir();
    }
  }

  private String getTrackFilePath(String trackName) {
    String absolutePath = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
    return absolutePath + LINE + PROJECTNAME + LINE + trackName;
  }

  /**
   * The name is taken at call time in type1 form, so calls in different seconds give different
   * names.
   */
  private String getFilePath(String parentPath) {
    return parentPath
        + LINE
        + convertLongToDate(System.currentTimeMillis(), FormatType.type1)
        + SUFFIX;
  }

  private String getTempTrackPath(String parentPath) {
    return parentPath + LINE + TEMPTRACK + SUFFIX;
  }

  public enum FormatType {
    type1,
    type2
  }

  /**
   * type1 gives yyyy-MM-dd-HH-mm-ss, which has no spaces or colons and so suits file names; type2
   * gives yyyy-MM-dd HH:mm:ss. Both use the default locale and time zone.
   */
  public String convertLongToDate(long currentTimeMillis, FormatType formatType) {
    SimpleDateFormat sdf = null;
    switch (formatType) {
      case type1:
        sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        break;
      case type2:
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        break;
      default:
        break;
    }
    return sdf.format(new Date(currentTimeMillis));
  }

  public String getTempPath() {
    return tempPath;
  }

  /**
   * Stores the derived path parent/tempTrack.track, not the argument itself.
   */
  public void setTempPath(String tempPath) {
    this.tempPath = getTempTrackPath(tempPath);
  }

  public String getCurrentPath() {
    return currentPath;
  }

  /**
   * The argument is a directory; the stored value is a new time-named file path inside it.
   */
  public void setCurrentPath(String parentPath) {
    currentPath = getFilePath(parentPath);
  }

  public String getParentPath(String trackName) {
    return getTrackFilePath(trackName);
  }
}
