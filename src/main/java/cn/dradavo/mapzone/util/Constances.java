/*
 * Holds shared constants: intent extra names and flag values, file names and extensions, message
 * texts, configuration keys, and character positions within image names. It also wraps
 * MapzoneConfig to read and write the data-service and app-service addresses and the recorded
 * project names. The URL methods rebuild their strings from the stored values on every call, so a
 * setter's change appears in the next URL built. The key fields are public and not final;
 * reassigning one moves both its getter and its setter to a different stored entry.
 */
package cn.dradavo.mapzone.util;

import android.content.Context;
import android.text.TextUtils;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 定义常量类
 */
public class Constances {

    /**
     * 新增图层 TABLE_NAME
     */
    public static final String TABLE_NAME = "table_name";
    /**
     * 新增图层 SPATIALREFERENCE
     */
    public static final String SPATIALREFERENCE = "spatialreference.cfg";
    public static final String INTENTFEATURELAYERNAME = "FeatureLayerName";

    public static final String CHINA_DB = "中国地图.ZDB";
    /**
     * mapzone数据库名字
     */
    public final static String MAMZONE_DB = "mapzone.db";
    /**
     * 文件分割符即"/"
     */
    public static final String SLASH = File.separator;
    /**
     * 点符号
     */
    public static final String POINT = ".";
    /**
     * -符号
     */
    public static final String LINE = "-";
    /**
     * 无网络
     */
    public static final int NET_TYPE_NOT_NET = 0;

    /**
     * WIFI型网络
     */
    public static final int NET_TYPE_WIFI = 1;

    /**
     * 其他类型网络
     */
    public static final int NET_TYPE_OTHER = 2;
    public static final String BLANK = "";
    /**
     * 影像列
     */
    public static final String TILE = "影像";
    public static final String TILENAME = "影像名";
    public static final String TILEOFFSETX = "偏移X";
    public static final String TILEOFFSETY = "偏移Y";

    public static final String CAMERA_PICTURE_NAME = "camera_picture_name";
    public static final String CAMERA_PICTURE_DIR = "camera_picture_dir";

    public static final String FEATURE_PHOTO_LIST = "feature_photo_list";

    public static final String INTENT_FLAG_NAME = "intentFlag";
    public static final String INTENT_MEASURE_TOOL = "measureTool";
    /** 卷闸工具 */
    public static final String INTENT_ROLLING_SHUTTER_TOOL = "ROLLING_SHUTTERTool";
    public static final String INTENT_NAVICATION = "naviation";
    public static final String INTENT_COORDINATE_LOCATION = "coordinatelocation";
    public static final String INTENT_COLLECTING_COORDINATE = "collectingcoor";
    public static final String INTENT_COLLECTING_EDITINF_COORDINATE = "collectingcoordinate";
    public static final String INTENT_NAVICATION_COORDINATE = "coordinate";
    public final static String INTENT_LOCATION = "location";
    public static final String INTENT_NAVICATION_MAP = "fromMap";

    // INTENT_FLAG_VALUE_开头的常量，对应的是INTENT_FLAG_NAME字段可能的值
    public static final int INTENT_FLAG_VALUE_OPENPROJECT = 101;
    public static final int INTENT_FLAG_VALUE_MEASURE_TOOL = 102;
    public static final int INTENT_FLAG_VALUE_NAVICATION = 103;
    public static final int INTENT_FLAG_VALUE_COORDINATE_LOCATION = 106;
    public static final int INTENT_FLAG_VALUE_COLLECTING_COORDINATE = 107;
    public static final int INTENT_FLAG_VALUE_CLEAR_OFFLINE_MAP = 110;
    /** 卷闸工具 */
    public static final int INTENT_FLAG_VALUE_ROLLING_SHUTTER_TOOL = 111;
    public static final String IMGMAPZONE = "mapzone.";

    public static final String USER_TYPE = "";

    /** 初始化 IP 地址的配置key */
    public static String GET_DATA_IP = "GET_DATA_IP";

    private static String TEST_PROJECT_SERVICE = "hnyztywpt";

    /**
     * Never returns null: a missing or empty stored value becomes an empty string. DATA_URL then
     * still builds a string, just with no host part.
     */
    public static String getDATA_IP() {

        String DATAIP = "";
        DATAIP = MapzoneConfig.getInstance().getString(GET_DATA_IP);

        if (TextUtils.isEmpty(DATAIP)) {
            DATAIP = "";
        }
        return DATAIP;
    }

    /**
     * Writes straight to the config; nothing is cached here, so the next DATA_URL call sees the
     * new address.
     */
    public static void setDATA_IP(String DATA_IP) {
        MapzoneConfig.getInstance().putString(GET_DATA_IP, DATA_IP);
    }

    /** 初始化数据服务名称的配置key */
    public static String GET_DATA_DATABASE = "GET_DATA_DATABASE";

    /**
     * Falls back to the service name dataIssueService when nothing, or an empty value, is stored.
     * This class has no setter for this key.
     */
    public static String getDATA_DATABASE() {

        String DATABASE = "";
        DATABASE = MapzoneConfig.getInstance().getString(GET_DATA_DATABASE);

        if (TextUtils.isEmpty(DATABASE)) {
            DATABASE = "dataIssueService";
        }
        return DATABASE;
    }

    /**
     * 初始化的服务地址
     */
    public static String DATA_URL() {
        return "http://" + getDATA_IP() + "/dataissue/ws/" + getDATA_DATABASE();
    }


    /** 记录工程项目 */
    public static String GET_SERVIEC_PROJECT = "GET_PROJECT";

    /**
     * Unlike the address getters, this returns the stored value without substituting a default, so
     * SERVICE_URL and LOGIN_URL test it with TextUtils.isEmpty, which treats null and empty alike.
     */
    public static String getServiceProject() {

        String PROJECT = "";
        PROJECT = MapzoneConfig.getInstance().getString(GET_SERVIEC_PROJECT);

        return PROJECT;
    }

    /**
     * The key text GET_PROJECT is also the value of the GET_PROJECT field further down, so code
     * using either field reaches this same stored entry.
     */
    public static void setServiceProject(String PROJECT) {
        MapzoneConfig.getInstance().putString(GET_SERVIEC_PROJECT, PROJECT);
    }

    // ==================================================================

    /** 服务地址 IP 的配置key */
    public static String GET_SERVICE_IP = "GET_SERVICE_IP";

    /**
     * Same contract as getDATA_IP, but under GET_SERVICE_IP; its value feeds both SERVICE_URL and
     * LOGIN_URL.
     */
    public static String getSERVICE_IP() {

        String SERVICEIP = "";
        SERVICEIP = MapzoneConfig.getInstance().getString(GET_SERVICE_IP);

        if (TextUtils.isEmpty(SERVICEIP)) {
            SERVICEIP = "";
        }
        return SERVICEIP;
    }

    public static void setSERVICE_IP(String SERVICE_IP) {
        MapzoneConfig.getInstance().putString(GET_SERVICE_IP, SERVICE_IP);
    }

    // ===============================================================================

    public static String GET_SERVICE = "GET_SERVICE";

    /** 服务地址，未记录工程项目时不带项目路径 */
    public static String SERVICE_URL() {
        return TextUtils.isEmpty(getServiceProject()) ?
            "http://" + getSERVICE_IP() + "/AppService/" :
            "http://" + getSERVICE_IP() + "/" + getServiceProject() + "/AppService/";
    }

    /** 登录地址 */
    public static String LOGIN_URL() {
        return TextUtils.isEmpty(getServiceProject()) ?
                "http://" + getSERVICE_IP() + "/AppService/" :
                "http://" + getSERVICE_IP() + "/dataservice/AppService/";
    }

    // ==============================================================================
    /**记录工程项目 */
    public static String GET_PROJECT = "GET_PROJECT";

    /**
     * The Context argument is not read. The value comes from the GET_DATA_PROJECT entry and is
     * returned without a default.
     */
    public static String getDataProject(Context context) {

        String DATAPROJECT = "";
        DATAPROJECT = MapzoneConfig.getInstance().getString(GET_DATA_PROJECT);

        return DATAPROJECT;
    }

    /**
     * Pairs with getDataProject on the same key. GET_DATA_PROJECT is declared further down, which
     * works because these methods run only after all static initializers have finished.
     */
    public static void setDataProject(String DATA_PROJECT) {
        MapzoneConfig.getInstance().putString(GET_DATA_PROJECT, DATA_PROJECT);
    }
    /**
     * 记录数据工程项目
     */
    public static String GET_DATA_PROJECT = "GET_DATA_PROJECT";
    public static final String MD5VERSION = "MD5VERSION";
    /**
     * LOAD_DISTRICT_SUCCESS (2) and LOAD_DISTRICT_ERROR (1, below) must stay distinct for a
     * receiver to tell the outcomes apart.
     */
    public final static int LOAD_DISTRICT_SUCCESS = 2;
    // 获取项目项目字典库信息
    public static final String DICSTORE_FILE_NAME = "dicstore.json";
    public static final String ZQACTION = "getZQ";
    public static final int ZQACTIONVERSEION = 1;
    public static final String EXTENSION_PNG = ".png";
    public static final String EXTENSION_JPG = ".jpg";
    //加载行政区划信息失败
    public final static int LOAD_DISTRICT_ERROR = 1;
    /**
     * 事件：事件内容的输入最大字数限制
     */
    public static final int EVENT_CONTENT_MAX_WORD = 200;
    /**
     * 事件：事件内容输入框输入内容限制提示
     */
    public static final String EVENT_CONTENT_BEYOND_MAX_WORD_TIP = "最多可输入" + EVENT_CONTENT_MAX_WORD + "个文字";
    /**
     * 事件：事件内容输入不支持的特殊字符的提示
     */
    public static final String EVENT_CONTENT_SPECIAL_CHARACTER_TIP = "暂时不支持特殊字符！";
    /**
     * 图片名当中的索引号
     */
    public static final int IMG_LON_START = 22;
    /**
     * Start and end positions are paired per field and adjoin: latitude 14–22, longitude 22–30,
     * date 30–38 and the MD5 part 38–54. A name needs at least 54 characters for every field to be
     * read, and moving one bound means moving its neighbour's too. As Java substring bounds, each
     * coordinate and the date span 8 characters and the MD5 part spans 16.
     */
    public static final int IMG_LON_END = 30;
    public static final int IMG_LAT_START = 14;
    public static final int IMG_LAT_END = 22;

    public static final int IMG_DATE_START = 30;
    public static final int IMG_DATE_END = 38;
    public static final int IMG_MD5_START = 38;
    public static final int IMG_MD5_END = 54;

    /**
     * 意见提交结果提示
     */
    public static final String XH_TIP_CRASH_LOG_IS_SENDED = "您的意见已提交，感谢您的支持！";
    public static final String XH_TIP_CRASH_LOG_IS_NOT_SENDED = "您的意见提交失败，请您稍后再试！";
    public static final String XH_TIP_CRASH_LOG_HAS_NOT_NET_TIP = "当前网络不可用,请您稍后再试！";

    /**
     * 配置：是否打开基于标识搜索功能的主界面搜索框
     */
    public static final String CONFIG_KEY_IDENTIFY_IS_OPEN = "identify_is_open";

    public static final String ACTION_TRACK_CTRL = "TRACK_CTRL";
    public static final String ACTION_START_LOOPER = "START_LOOPER";
    public static final String ACTION_LOCATION_TRACK = "LOCATION_TRACK";
    public static final String ACTION_LOCATION_EVENT = "LOCATION_EVENT";
    public static final String ACTION_START_TRACK = "ACTION_START_TRACK";
    public static final String ACTION_NEW_NOTICE = "NEW_NOTICE";

    public static final String ACTION_NOTICE_BINDING = "ACTION_NOTICE_BINDING";
    public static final String ACTION_NOTICE_BINDING_VALUE = "ACTION_NOTICE_BINDING_VALUE";

    public static final String ACTION_TRACK_BUTTON_ID = "TRACK_BUTTON_ID";

    public static final String ACTION_OPEN_FROM_NOTICE_BAR = "OPEN_FROM_NOTICE_BAR";

    /**
     * 消息通知id
     */
    public static final int NOTIFICATION_BAR_ID = 1222;

    // GPS测绘精度过滤控件
    public static final String GNSS_DISTANCE_RANG_CONTROL = "gnss_auto_fix_distance_range_control";
    /**
     * Default value paired by name with the GNSS_DISTANCE_RANG_CONTROL key above.
     */
    public static final float GNSS_DISTANCE_RANG_CONTROL_DEFAULT_VALUE = 200;

    /**
     * Mutable static map shared by every user of this class; nothing in this class fills it.
     */
    public static Map<String, String> typeFaceNameMap = new HashMap<String, String>();
    /**
     * Mutable static counter starting at 0; nothing in this class changes it.
     */
    public static int incrementPackagePattern = 0;
    /**
     * excxlsno.dav的key
     */
    public static final String EXCXLSNO = "excxlsNo.dav";
    public static final String AREA_UNIT = "areauint";

    /**
     * Parallel to TYPEFACENAMETOASSERTS: the font name at each index pairs with the asset file at
     * the same index, so both arrays must keep the same length and order.
     */
    public static final String[] TYPEFACENAMES = {"微软雅黑", "宋体", "微软简隶书"};
    public static final String[] TYPEFACENAMETOASSERTS = {"wryh.ttf", "st.ttf", "wrjls.ttf"};
    /**
     * Ends with a slash, so a file name can be appended directly.
     */
    public static final String ASSETS_EXCEXL_PATH = "excxls/";
    public static final String PATH_PHOTO = "照片";
    public static final String DIR_NAME_NET_MAP = "net";
    /**
     * Already wrapped in slashes, unlike DIR_NAME_NET_MAP, so it can sit between a base path and a
     * file name with no extra separators.
     */
    public static final String DIR_NAME_LOG = "/日志/";
    public static final String LENGTH_UNIT = "lengthuint";
    public static final String FILE_TYPE_ZIP = ".zip";
    public static final String FILE_TYPE_XML = ".xml";
    public static final String FILE_TYPE_MZMAP = ".mzmap";
    public static final String FILE_TYPE_TXT = ".txt";

    /**
     * 屏幕旋转配置key屏幕旋转开关属性值配置key
     */
    public static final String CONFIG_KEY_SCREENROTATE_IS_OPEN = "screen_rotate_is_open";
    /**
     * 屏幕旋转方向属性值- 竖屏和横屏
     */
    public static final String SCREEN_PORTRAIT = "PORTRAIT";
    public static final String SCREEN_LANDSCAPE = "LANDSCAPE";
    /**
     * 相机权限请求code
     */
    public static final int FEATURE_CAMERA_OPEN_REQUIRE_CODE = 5;

    /**
     * 空值-默认
     */
    public static final int NUMBER_0 = 0;

    /**
     * 影像照片查看器 是否显示 收藏选择暗格
     */
    public static final String CONFIG_KEY_PHOTOLAYER_IS_OPEN = "photolayer_is_open";

}
