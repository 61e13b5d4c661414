/*
 * Describes one map project on disk: its name, parent directory, a database path and a map-file
 * path, plus download and open flags and a name-to-map-file table. It implements Serializable, so
 * every field, the HashMap included, is written with it.
 */
package cn.dradavo.mapzone.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * 作用：记录工程相关数据
 */
public class MapProjectBean implements Serializable{
    // 工程名
    private String projectName;
    // 工程的父目录
    private String parentPath;
    // 工程路径
    private String projectZdbPath;
    // 工程路径
    private String projectMzmapPath;

    private boolean isDownload = false;
    public boolean isOpen = false;

    private Map<String, String> mzmapMap = new HashMap<>();

    public boolean isDownload() {
        return isDownload;
    }

    public void setDownload(boolean download) {
        isDownload = download;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

    public String getParentPath() {
        return parentPath;
    }

    public void setParentPath(String parentPath) {
        this.parentPath = parentPath;
    }

    public String getProjectZdbPath() {
        return projectZdbPath;
    }

    public void setProjectZdbPath(String projectZdbPath) {
        this.projectZdbPath = projectZdbPath;
    }

    public String getProjectMzmapPath() {
        return projectMzmapPath;
    }

    /**
     * Putting the same name again replaces the earlier path, so one path is kept per name.
     */
    public void addMzmap(String name, String mzmap) {
        mzmapMap.put(name, mzmap);
    }

    public void setProjectMzmapPath(String projectMzmapPath) {
        this.projectMzmapPath = projectMzmapPath;
    }


    /**
     * Returns the backing map itself, so a caller's changes show up in this bean.
     */
    public Map<String, String> getMzmapMap() {
        return mzmapMap;
    }

    /**
     * True only when both paths are null or empty; a project with just one of them counts as
     * non-empty.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(projectMzmapPath) && TextUtils.isEmpty(projectZdbPath);
    }
}
