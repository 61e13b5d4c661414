/*
 * Holds the paths that make up one file update: the document to upgrade, the update package, the
 * database update file and a list of names to skip. The ignore list is created only when first
 * needed, so the other fields and the list can each still be null on a new bean.
 */
package com.velreria.data_update;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件更新bean
 */
public class UpdateConfigBean {
    String documentFile; // 需要升级的document
    String updateFile; // 升级的文件包
    /**
     * Null until setIgnoreFiles or addIgnoreFiles runs, so getIgnoreFiles can return null.
     */
    List<String> ignoreFiles; // 忽略更新的包
    String dbUpdateFile; // 数据库更新文件ZDB或者zip

    @Override
    public String toString() {
        return "UpdateConfigBean{" +
                "ignoreFiles=" + ignoreFiles +
                ", dbUpdateFile='" + dbUpdateFile + '\'' +
                ", updateFile='" + updateFile + '\'' +
                ", documentFile='" + documentFile + '\'' +
                '}';
    }

    public String getDocumentFile() {
        return documentFile;
    }

    public void setDocumentFile(String documentFile) {
        this.documentFile = documentFile;
    }

    public String getUpdateFile() {
        return updateFile;
    }

    public void setUpdateFile(String updateFile) {
        this.updateFile = updateFile;
    }

    public List<String> getIgnoreFiles() {
        return ignoreFiles;
    }

    /**
     * The bean keeps the given list itself, so a later addIgnoreFiles appends to the caller's
     * list. If that list cannot be modified, the add throws UnsupportedOperationException.
     */
    public void setIgnoreFiles(List<String> ignoreFiles) {
        this.ignoreFiles = ignoreFiles;
    }

    /**
     * Creates an ArrayList on the first call; duplicate names are kept, not merged.
     */
    public void addIgnoreFiles(String fileName) {
        if (this.ignoreFiles == null) {
            this.ignoreFiles = new ArrayList<String>();
        }
        this.ignoreFiles.add(fileName);
    }

    public String getDbUpdateFile() {
        return dbUpdateFile;
    }

    public void setDbUpdateFile(String dbUpdateFile) {
        this.dbUpdateFile = dbUpdateFile;
    }
}
