/*
 * Shared constants for the app: preference and intent-extra keys, file extensions, directory
 * fragments, table field names, advanced-settings titles and tables that map basemap names to
 * drawable resource ids. Nearly everything is static final, but isOpenLandscape, app_name and
 * typeFaceNameMap are mutable static state visible to every caller. MZ_DIR_ROOT is built from
 * app_name once, when the class is initialised, so a later change to app_name does not reach it.
 * The IMG_* indices together describe a fixed-width layout for photo file names.
 */
package cn.dradavo.mapzone.constances;

import cn.dradavo.mapzone.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 类名称：常量
 *
 */
public class Constances {


    /**
     * 属性自动填写
     */
    public static final String ATTRIBUTE_AUTO_FILL = "属性自动填写";

    /**
     * 自动进入详情
     */
    public static final String SKETCH_AUTO_INTODETAIL = "autointodetail";

    /**
     * 图层捕捉类型
     */
    public static final String SKETCH_SNAP_TYPE = "snaptype";

    /**
     * 使用网络定位
     */
    public static final String START_LOCATION_BY_NETWORK = "startlocationbynetwork";

    /**
     * 定位默认时间间隔
     */
    public static final String GNSS_MIN_TIME_SPACE = "timespace";

    /**
     * 定位默认位移间隔
     */
    public static final String GNSS_MIN_DISTACE_SPACE = "distancespace";

    /**
     * 表单字体大小
     */
    public static final String FORM_TEXT_SIZE = "formtextsize";

    /**
     * 测图界面是否横屏
     */
    public static boolean isOpenLandscape = false;

    /**
     * 保存照片信息
     */
    public static final String FEATURE_PHOTO_LIST = "feature_photo_list";

    /**
     * 返回的相机的请求码
     */
    public static final int FEATURE_CAMERA_OPEN_REQUIRE_CODE = 5;

    /**
     * 保存相机拍摄图片的路径
     */
    public static final String CAMERA_PICTURE_DIR = "camera_picture_dir";

    /**
     * 保存相机拍摄图片的名字
     */
    public static final String CAMERA_PICTURE_NAME = "camera_picture_name";

    /**
     * [名称]: SLASH
     * [描述]:分割符号
     */
    public static final String SLASH = "/";

    /**
     * [名称]: POINT
     * [描述]:点符号
     */
    public static final String POINT = ".";

    /**
     * [名称]: BLANK
     * [描述]:空白符号
     */
    public static final String BLANK = "";

    /**
     * [名称]: EXTENSION_ZMP
     * [描述]:文件后缀名
     */
    public static final String EXTENSION_ZMP = ".zmp";

    /**
     * [名称]: EXTENSION_ZTI
     * [描述]:文件后缀名
     */
    public static final String EXTENSION_ZTI = ".zti";

    /**
     * [名称]: EXTENSION_MZMAP
     * [描述]:文件后缀名
     */
    public static final String EXTENSION_MZMAP = ".mzmap";

    /**
     * [名称]: EXTENSION_PNG
     * [描述]:文件后缀名
     */
    public static final String EXTENSION_PNG = ".png";

    /**
     * [名称]: EXTENSION_JPG
     * [描述]:文件后缀名
     */
    public static final String EXTENSION_JPG = ".jpg";

    /**
     * [名称]: EXTENSION_EDOM
     * [描述]:文件后缀名
     */
    public static final String EXTENSION_EDOM = ".edom";

    /**
     * [名称]: IDENTIFY_TILEFILE
     * [描述]:瓦片元数据文件名
     */
    public static final String IDENTIFY_TILEFILE = "TileMetaData.txt";

    /**
     * 表名参数
     */
    public static final String TABLENAME = "TableName";

    /**
     * 渲染样式
     */
    public static final String RENDERERITEMNAME = "RENDERERITEMNAME";

    /**
     * 查询时需要增加的几个字段
     */
    public static final String SELECTFIELD = "SELECTFIELD";

    /**
     * 定义查询结果要展示的字段
     */
    public static final String SHOWFIELDSFORQUERYRESULT = "SHOWFIELDSFORQUERYRESULT";

    /**
     * 禁用超边界
     */
    public static final String FORBIDSTRIDEBOUNDARY = "FORBIDSTRIDEBOUNDARY";

    /**
     * 允许编辑时多选字段
     */
    public static final String MULTIPLECHOICEFIELD = "MULTIPLECHOICEFIELD";

    /**
     * 传递要素图层名称的参数
     */
    public static final String INTENTFEATURELAYERNAME = "FeatureLayerName";
    //高级设定的标题
    public static final String ADVANCESESETTINGSHOWFIELD = "查询显示字段";
    /**
     * Display titles of the advanced-settings entries; because they are literal Chinese text,
     * editing one changes what the user sees.
     */
    public static final String ADVANCESESETTINGQUERYFIELD = "查询字段定义";
    public static final String ADVANCESESETTINGLENGTH = "长度";
    public static final String ADVANCESESETTINGAREA = "面积";
    public static final String ADVANCESESETTINGAUTOGETCOORNIDATE = "自动获取坐标";
    public static final String ADVANCESESETTINGDISTINGUISHABLE = "可区分标识定义";
    public static final String ADVANCESESETTINGFORBIDTOPOLOGY = "禁用拓扑";
    public static final String ADVANCESESETTINGFORBIDLAYERINTERSECT = "禁止图层相交";
    public static final String ADVANCESESETTINGFORBIDSUPERBOUNDARY = "禁止超边界";
    public static final String ADVANCESESETTINGMULTIPULECHOICEFIELD = "可多选字段";
    public static final String ADVANCESESETTINGDARALOCK = "数据锁定";
    public static final String ADVANCESESETTINGATTACHMENTFILENAME = "附件命名定义";
    public static final String ADVANCESESETTINGDESCRIPTIONEXPRESSION = "简要信息定义";

    //高级设定文件名
    public static final String ADVANCEDSETTING_FILE_NAME = "advanced_settings.cus";

    /**
     * 高级设定中传递参数的值
     **/
    public static final String INTENTLAYERADVANCESEVALUE = "INTENTLAYERADVANCESEVALUE";

    /**
     * Same value as INTENTLAYERADVANCESEVALUE; both are compile-time constants with equal text, so
     * either name reads or writes the same intent extra.
     */
    public static final String intentlayeradvancesevalue = "INTENTLAYERADVANCESEVALUE";

    /**
     * 启动高级设定界面传递的子对象标题参数
     */
    public static final String INTENTLAYERADVANCESETITLE = "INTENTLAYERADVANCESETITLE";

    /**
     * 是否可以编辑
     */
    public static final String INTENTLAYERADVANCESEISEDIT = "INTENTLAYERADVANCESEISEDIT";

    /**
     * 获取坐标类型
     */
    public static final String AUTO_GET_COORDINATE_OBJECT = "AUTOGETCOORDINATEOBJECT";

    /**
     * 属性自动填写选择按钮,对该项选中才进行记录
     */
    public static final String TEMPLATE_ISEDITED = "isedited";

    /**
     * Label prefix for the attachment-name preview; it ends in a full-width colon, so the
     * previewed name can be appended directly.
     */
    public static final String ADVANCEDSETTING_ADJUNCT_NAME_PREVIEW = "附件名预览：";


    /**
     * Like the other upper-case keys in this class, its value is simply its own name.
     */
    public static final String ISDATACLOCK = "ISDATACLOCK";

    public static final String AUTHORIZATION_URL = "http://www.vendor.example/software/softdetail/3.fs";

    public static final String ISDEF = "ISDEF";

    /**
     * 菜单工具名称
     */
    public static final String MENU_TOOL_COLLECTION = "创建";
    /**
     * Holds the same text as MENU_TOOL_EDIT_DELETE_EDIT on the next line, so any lookup by label
     * text cannot tell the two apart.
     */
    public static final String MENU_TOOL_DELETE = "删除";
    public static final String MENU_TOOL_EDIT_DELETE_EDIT = "删除";
    public static final String MENU_TOOL_EDIT_DIVIDE_EDIT = "分割";
    public static final String MENU_TOOL_EDIT_MERGE_EDIT = "合并";
    public static final String MENU_TOOL_EDIT_RESHAPE_EDIT = "修边";
    public static final String MENU_TOOL_SELECT = "选择";

    /**
     * [名称]: INTENT_FLAG_VALUE_OPENPROJECT
     * [描述]:intent参数
     */
    public static final int INTENT_FLAG_VALUE_OPENPROJECT = 101;

    /**
     * intent标志的参数名
     */
    public static final String INTENT_FLAG_NAME = "intentFlag";

    /**
     * [名称]: INTENT_OPENPROJECT_ZDB_PATH
     * [描述]:传递的intent时携带的zdb文件的路径
     */
    public static final String INTENT_OPENPROJECT_ZDB_PATH = "zdbPath";

    /**
     * [名称]: INTENT_OPENPROJECT_XML_PATH
     * [描述]:传递的intent时携带的工程文件的路径
     */
    public static final String INTENT_OPENPROJECT_XML_PATH = "xmlPath";
    /**
     * [名称]: INTENT_OPENPROJECT_XML_BEAN
     * [描述]:传递的intent时携带的XmlBean参数
     */
    public static final String INTENT_OPENPROJECT_XML_BEAN = "xmlBean";

    /**
     * [名称]: INTENT_OPENPROJECT_IS_CREATE
     * [描述]:标志是否是新建工程
     */
    public static final String INTENT_OPENPROJECT_IS_CREATE = "isCreateProject";

    /**
     * APP名称
     */
    public static String app_name = "MAPZONE移动GIS";

    /**
     * app根目录
     */
    public static final String MZ_DIR_ROOT = SLASH + app_name + SLASH;


    /**
     * 日志目录
     */
    public static final String MZ_DIR_LOG = SLASH + "日志/";
    /**
     * 数据目录
     */
    public static final String MZ_DIR_DATA = SLASH + "数据/";

    /**
     * 照片目录
     */
    public static final String MZ_DIR_PICTURE = SLASH + "照片/";

    /**
     * 系统数据库文件
     */
    public static final String MZ_FILE_SYSTE_DB = SLASH + "system.db";

    /**
     * 空间参考系配置文件
     */
    public static final String MZ_FILE_SPATIALREFERENCE = SLASH + "spatialreference.cfg";

    /**
     * Built as an anonymous HashMap subclass with an instance initialiser. Iteration therefore
     * follows hash order, not the order of the put calls. Keys are Chinese display names, and the
     * six icons match those in mzWebTileLayerIcons.
     */
    public static final Map<String, Integer> nameAndmap = new HashMap<String, Integer>() {
        {
            put("天地图标注", R.drawable.mapquests);
            put("公共等高线（MAPBOX）", R.drawable.mapboxoutdoor);
            put("街道（OSM）", R.drawable.osmstreet);
            put("谷歌卫星", R.drawable.googlesatellite);
            put("谷歌街道", R.drawable.google_street_map);
            put("天地图影像", R.drawable.ic_google_imager);
        }
    };

    /**
     * Same six drawables as nameAndmap, but keyed by layer identifiers; each put here uses the
     * same icon as the put at the matching position in nameAndmap.
     */
    public static final Map<String, Integer> mzWebTileLayerIcons = new HashMap<String, Integer>() {
        {
            put("TIANDITU_SAT_WGS1984_LABEL", R.drawable.mapquests);
            put("MAPBOX_OUTDOORS_MCT", R.drawable.mapboxoutdoor);
            put("OSM_OPENSTREETMAP_MCT", R.drawable.osmstreet);
            put("GOOGLE_SAT_MCT", R.drawable.googlesatellite);
            put("GOOGLE_STREET_MCT", R.drawable.google_street_map);
            put("TIANDITU_SAT_WGS1984", R.drawable.ic_google_imager);
        }
    };

    /**
     * 字段名称:能反映图斑编号的唯一值(模板内部唯一)
     */
    public static final String FIELD_PK_UID = "PK_UID";

    /**
     * 扩展数据字段名称
     */
    public static final String FIELD_EXTBLOB = "EXTBLOB";

    /**
     * 默认面字段名称
     */
    public static final String FIELD_MZAREA = "MZAREA";

    /**
     * 默认长度字段名称
     */
    public static final String FIELD_MZLENGTH = "MZLENGTH";

    /**
     * 数据唯一标识字段名称
     */
    public static final String FIELD_MZGUID = "MZGUID";

    /**
     * 图片名字以mapzone.开头，不要作为其他的名字。
     */
    public static final String IMGMAPZONE = "mapzone.";


    /**
     * 存储照片名字参数 纬度
     */
    public static final int IMG_LAT_START = 14;
    /**
     * Each END equals the next START, so the bounds read as half-open ranges in String.substring
     * style: latitude occupies positions 14 to 21, eight characters.
     */
    public static final int IMG_LAT_END = 22;

    /**
     * 存储照片名字参数 经度
     */
    public static final int IMG_LON_START = 22;
    /**
     * Longitude occupies positions 22 to 29, the next eight characters after latitude.
     */
    public static final int IMG_LON_END = 30;

    /**
     * 存储照片名字参数 时间参数
     */

    public static final int IMG_DATE_START = 30;
    /**
     * The date occupies positions 30 to 37. The MD5 part that follows spans 38 to 53, sixteen
     * characters, so a name must have at least 54 characters for every segment to be cut out.
     */
    public static final int IMG_DATE_END = 38;


    /**
     * 存储照片名字参数 md5参数
     */
    public static final int IMG_MD5_START = 38;

    /**
     * MD5占固定长度是16个
     */
    public static final int IMG_MD5_END = 54;

    /**
     * 字典支持的字体
     */
    public static Map<String, String> typeFaceNameMap = new HashMap<String, String>();
    /**
     * 字典中要显示的字体名称
     */
    public static final String[] TYPEFACENAMES = {"微软雅黑", "宋体", "微软简隶书"};

    /**
     * 字典中要显示的字体名称对应的具体字体
     */
    public static final String[] TYPEFACENAMETOASSERTS = {"wryh.ttf", "st.ttf", "wrjls.ttf"};

}
