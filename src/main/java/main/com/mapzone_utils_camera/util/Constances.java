/*
 * Holds shared string keys, file extensions and numeric codes for the camera and photo code, plus
 * two pieces of process-wide mutable state: a last-known Location and a cached screen width. Most
 * members are final constants, but ACTION_CODE, SHOW_PHOTO_POSITION, SHOW_PHOTO_PARENTPATH,
 * PHOTO_SHOW_BACK, VIDEO_SHOW_BACK and REMOVE_ADJUNCT_ID are plain statics and can be reassigned
 * at runtime.
 */
package main.com.mapzone_utils_camera.util;

import android.content.Context;
import android.location.Location;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class Constances {

    public static final String EXTENSION_WEBP = ".webp";
    public static final String EXTENSION_PNG = ".png";
    public static final String EXTENSION_JPG = ".jpg";
    public static final String EXTENSION_MP4 = ".mp4";
    public static final String EXTENSION_VIDEO_MP4 = EXTENSION_MP4;
    public static String ACTION_CODE = "action_code";//识别操作码

    public static final String CAMERA_VIDEO_NAME = "camera_video_name"; // 视频名称

    public static final String CAMERA_VIDEO_DIR = "camera_video_dir"; // 视频路径

    public final static String CAMERA_PICTURE_MAINBODYGUID = "camera_picture_guid";

    public final static String CAMERA_PICTURE_MAINBODYTABLE = "camera_picture_tableid";

    public static final String CAMERA_PICTURE_NAME = "camera_picture_name";

    public static final String CAMERA_PICTURE_PRENAME = "camera_picture_prename";

    public static final String CAMERA_PICTURE_TAKEMODE = "takemode";

    // 照片唯一名称
    public static final String CAMERA_PICTURE_NAME_UNIQUE = "camera_picture_name_unique";

    public static final String CAMERA_PICTURE_DIR = "camera_picture_dir";

    /**
     * Static and mutable, so every caller in the process reads and writes the same value; it stays
     * null until some code assigns it.
     */
    public static Location location;
    public static final String SLASH = "/";
    public static final String POINT = ".";
    //摄像头打开请求码
    public static final int FEATURE_CAMERA_OPEN_REQUIRE_CODE = 5;//requestCode为5
    public static final String FEATURE_PHOTO_LIST = "feature_photo_list";//拍摄照片/视频时的集合列表
    public static final String FEATURE_DELETE_ADJUNCT_LIST = "delete_adjunct_list";//删除的附件列表
    public static final String BLANK = "";

    public static final String CONFIG_KEY_SCREENROTATE_IS_OPEN = "screen_rotate_is_open"; // 相机屏幕旋转


    public static final String IMGMAPZONE = "mapzone.";

    /**
     * Byte offsets laid end to end, each END equal to the next START: lat 8–16, lon 16–24, date
     * 24–32, md5 32–48. The first offset, 8, equals the length of IMGMAPZONE.
     */
    public static final int IMG_LAT_START = 8;

    public static final int IMG_LAT_END = IMG_LAT_START + 8;

    public static final int IMG_LON_START = IMG_LAT_END;

    public static final int IMG_LON_END = IMG_LON_START + 8;

    public static final int IMG_DATE_START = IMG_LON_END;

    public static final int IMG_DATE_END = IMG_DATE_START + 8;

    public static final int IMG_MD5_START = IMG_DATE_END;

    public static final int IMG_MD5_END = IMG_MD5_START + 16;

    /**
     * 视频的录制按钮状态
     */
    public static final String VIDEO_BUTTON_STATE = "video_button_state";

    public static String SHOW_PHOTO_POSITION = "position";

    public static String SHOW_PHOTO_PARENTPATH = "parentpath";

    public static int PHOTO_SHOW_BACK = 0x119;
    public static int VIDEO_SHOW_BACK = 0x120;

    /**
     * 记录要删除的附件的ID
     */
    public static String REMOVE_ADJUNCT_ID = "remove_adjunct_id";

    /**
     * -1 marks the width as not yet measured.
     */
    private static int screenWidth = -1;

    public static int getScreenWidth(Context context) {
        // The width is measured once from the window manager's default display; later calls return
        // the cached value and ignore the context passed in.
        if (screenWidth == -1) {
            DisplayMetrics dm = new DisplayMetrics();
            ((WindowManager) context.getSystemService(
                    Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
            screenWidth = dm.widthPixels;
        }
        return screenWidth;
    }

}
