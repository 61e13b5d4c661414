/*
 * Keys for intent extras and settings, plus a few fixed values. As interface fields they are
 * implicitly public static final.
 */
package com.draderio.mapzone.utils;

/**
 * app常量定义类
 * 定义app中常用的宏
 */

public interface MapzoneConstants {
    //intent
    String INTENT_KEY_TABLE_NAME="tableName";
    String INTENT_KEY_PRIMARY_KEY_NAME="PRIMARY_NAME";
    String INTENT_KEY_PRIMARY_KEY_VALUE="PRIMARY_KEY";
    String INTENT_KEY_CHECK_RULE="checkRule";
    String INTENT_KEY_CHECK_RULE_LIST="checkRuleList";

    //用来标识postion 是 0 正常显示gps指南针显示，8 隐藏gps指南针（图纸不准确情况下，gps会出现偏移）
    public static final String COMPASS_VIEW_SHOW_INT = "COMPASS_VIEW_SHOW";
    /**
     * 0 and 8 are the values of View.VISIBLE and View.GONE, so they can be passed to setVisibility
     * directly.
     */
    public static final int COMPASS_VIEW_SHOW_VISIBLE = 0;
    public static final int COMPASS_VIEW_SHOW_GONE = 8;

    //轨迹设置参数的
    String TRACK_LINE_WIDTH = "TRACK_LINE_WIDTH";
    String TRACK_LINE_COLOR = "TRACK_LINE_COLOR";
    String TRACK_LINE_HISTORY_COLOR = "TRACK_LINE_HISTORY_COLOR";
    String TRACK_LINE_COLLECTION_TIME = "TRACK_LINE_COLLECTION_TIME";
    String TRACK_LINE_COLLECTION_DISTANCE = "TRACK_LINE_COLLECTION_DISTANCE";

    String WEB_SETTING="WEB_SETTING";
    String DATA_SAVE_LOCATION = "DATA_SAVE_LOCATION";
    /**
     * This and ONLINE_TILE_UPLOAD_ONLY_WIFI are compile-time constants inlined into callers, so
     * changing one requires recompiling the code that uses it.
     */
    boolean ONLINE_TILE_IS_USE_CACHE = false;
    String ONLINE_TILE_CLEAR_CACHE = "ONLINE_TILE_CLEAR_CACHE";
    String ONLINE_TILE_CACHE_LOCATION = "ONLINE_TILE_CACHE_LOCATION";
    boolean ONLINE_TILE_UPLOAD_ONLY_WIFI = false;

    //mapzone内置数据格式的
    String MAPZONE_3_SETTING = "MAPZONE_3_SETTING";
}
