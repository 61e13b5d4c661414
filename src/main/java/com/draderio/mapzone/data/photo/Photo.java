package com.draderio.mapzone.data.photo;

/**
 * 照片
 * Photo
 */
public class Photo {
}
