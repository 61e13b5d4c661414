package com.draderio.mapzone.data.photo;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;

/**
 * 照片画廊
 * PhotoGallary
 */
public class PhotoGallary {

    /**
     * 照片路径
     * photo path
     */
    private String photosDirectory;

    /**
     * 照片画廊
     * PhotoGallary
     *
     * @param photoPath 照片路径
     */
    public PhotoGallary(String photoPath) {
        // The path is kept exactly as given. Nothing here checks it for null or checks that the
        // directory exists.
        this.photosDirectory = photoPath;
    }

    /**
     * 调用系统照相机
     * Call system camera
     *
     * @param filename 文件名称
     *                 filename
     * @return String型文件路径
     */
    public String startCamera( String filename ) {
        return null;
    }

    /**
     * 获取新建照片名称
     * Get Photos New Name
     *
     * @param dataRow 照片行
     *                Photo Row
     * @return String型字符
     */
    public String getNewPhotoName(final DataRow dataRow ) {
        return "";
    }

    /**
     * 获取照片（s）
     * Get Photos
     *
     * @param dataRow 照片行
     *                Photo Row
     * @return ArrayList型元素为照片
     */
    public ArrayList<Photo> getPhotos( final DataRow dataRow ) {
        return null;
    }

}
