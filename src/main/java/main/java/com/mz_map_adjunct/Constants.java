package main.java.com.mz_map_adjunct;

/**
 * Constants
 */
public interface Constants {
    String TABLE_NAME = "FS_DOCUMENT";
    String PK_UID = "PK_UID"; // INTEGER PK_UID自增建
    String MZGUID = "MZGUID"; // guid
    String PROJECT_ID = "PROJECT_ID"; // 工程ID
    String PROJECT_NAME = "PROJECT_NAME"; // 工程名
    String MAIN_BODY_TABLE_ID = "MAIN_BODY_TABLE_ID"; // 主体表号
    String MAIN_BODY_GUID = "MAIN_BODY_GUID"; //主体guid
    String ADJUNCT_TYPE = "ADJUNCT_TYPE"; //附件类型
    String ADJUNCT_NAME_FORMAT = "ADJUNCT_NAME_FORMAT"; // 名字格式
    String ADJUNCT_NAME = "ADJUNCT_NAME"; // 文件名
    String ADJUNCT_PATH = "ADJUNCT_PATH"; //文件路径
    String ADJUNCT_LON = "ADJUNCT_LON"; // 经度
    String ADJUNCT_LAT = "ADJUNCT_LAT"; // 纬度
    String ADJUNCT_TIME = "ADJUNCT_TIME"; // long类型
    String ADJUNCT_UPLOAD_TIME = "ADJUNCT_UPLOAD_TIME"; //上传时间
    String ADJUNCT_ORDER = "ADJUNCT_ORDER"; // 附件描述顺序
    String ADJUNCT_INFO = "ADJUNCT_INFO"; // 附件描述信息
    String ADJUNCT_AUTH = "ADJUNCT_AUTH"; // 权限设置
}
