/*
 * Holds the metadata of one attached media file: path, name, x/y coordinates, timestamps, size,
 * MD5 text, a free-form string map and a StandardInfo record. The getters for name and path turn
 * null into an empty string. Data time and file size are filled in lazily on first read: data time
 * from the time field, size from the file on disk. So setTime and setPath should be called before
 * those values are first read. ImagePicBean and VideoBean extend this class.
 */
package main.com.mapzone_utils_camera.bean;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import main.com.mapzone_utils_camera.util.FileUtils;

/**
 * 文件实体抽象类
 */
public abstract class AbstractAdjunct implements Serializable {
    //数据ID
    private int id;
    //文件名
    protected String fileName;
    //文件路径
    protected String path;
    //x坐标
    protected double xCoor;
    //y坐标
    protected double yCoor;
    //显示时间
    protected String timeForShow;
    //数据时间
    protected String dataTime;
    //文件大小
    protected long fileSize = 0;
    //附件路径
    private String adjunctPath;
    //时间
    private long time = 0;
    //MD5
    protected String md5;
    /**
     * Stays null until setCustomInfo is called; the getter hands back this same map object, so
     * changes made by callers show up here.
     */
    private HashMap<String, String> customInfo;
    private StandardInfo standardInfo;

    /**
     * One static formatter is shared by every instance. It writes year through second as 14 digits
     * with no separators.
     */
    private static DateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);


    public String getFileName() {
        return fileName == null ? "" : fileName;
    }

    public String getTimeForShow() {
        return timeForShow;
    }


    /**
     * A null argument is stored as an empty string, so once this setter has run the field is never
     * null.
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
        if (this.fileName == null)
            this.fileName = "";
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public void setStandardInfo(StandardInfo standardInfo) {
        this.standardInfo = standardInfo;
    }

    public StandardInfo getStandardInfo() {
        return standardInfo;
    }

    public void setTimeForShow(String timeForShow) {
        this.timeForShow = timeForShow;
    }

    public String getPath() {
        return path == null ? "" : path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public double getxCoor() {
        return xCoor;
    }

    public void setxCoor(double xCoor) {
        this.xCoor = xCoor;
    }

    public double getyCoor() {
        return yCoor;
    }

    public void setyCoor(double yCoor) {
        this.yCoor = yCoor;
    }

    /**
     * Built once from time (milliseconds since the epoch, 0 by default) and then cached. A later
     * setTime does not refresh it unless setDataTime(null) clears the cache first.
     */
    private String getDataTime() {
        if (dataTime == null)
            dataTime = DATE_FORMAT.format(new Date(time));
        return dataTime;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getTime() {
        return time;
    }

    public void setDataTime(String dataTime) {
        this.dataTime = dataTime;
    }


    /**
     * Zero means "not yet read", so a file that really has zero length is looked up again on every
     * call. getPath turns a null path into an empty string before the lookup.
     */
    public long getFileSize() {
        if (fileSize == 0) {
            fileSize = FileUtils.getFileSize(getPath());
        }
        return fileSize;
    }

    public String getAdjunctPath() {
        return adjunctPath;
    }

    public void setAdjunctPath(String adjunctPath) {
        this.adjunctPath = adjunctPath;
    }

    public HashMap<String, String> getCustomInfo() {
        return customInfo;
    }

    public void setCustomInfo(HashMap<String, String> customInfo) {
        this.customInfo = customInfo;
    }
}
