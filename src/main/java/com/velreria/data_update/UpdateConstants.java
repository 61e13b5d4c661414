/*
 * Gathers shared string and int constants: working folder names, file name prefixes and suffixes,
 * and the element and attribute names for update config files, database update files, map
 * documents and a global config file. Classes that implement the interface, as
 * GetLastVersionConfig does, can use these names without qualifying them.
 */
package com.velreria.data_update;

public interface UpdateConstants {
    /**
     * Includes its leading dot, so it is meant to be appended directly to a name.
     */
    public static final String UPDATE_FILE_TEMP_SUFFIX = ".mztmp";
    public static final String UPDATE_TEMP_DIR = "temp";
    public static final String UPDATE_FILE_DIR = "mz_update_folder";
    public static final String UPDATE_DB_DIR = "mz_update_db_folder";
    /**
     * This folder name and the next are non-ASCII, so anything that writes them to disk or into an
     * archive needs a Unicode-capable encoding such as UTF-8.
     */
    public static final String UPDATE_DIR = "数据更新";
    public static final String UPDATE_FILE_BACK_DIR = "数据更新备份";

    public static final String EXPORT_FILE_SUFFIX_MZZ = ".mzz";
    /**
     * A single semicolon, used as a one-character separator.
     */
    public static final String UPDATE_DB_CMD_SPLITE = ";";

    public static final String UPDATE_DB_CMD_UPDATE_CHECK = "UpdateCheck";
    public static final String UPDATE_DB_CMD_UPDATE_DICT = "UpdateDict";

    /**
     * Prefix and suffix for update config names. A name such as "mzupdateconfig_0_7.xml" gives
     * version 7 in GetLastVersionConfig, which reads only the text after the last underscore.
     */
    public static final String CONFIG_FILE_START = "mzupdateconfig";
    public static final String CONFIG_FILE_SUFFIX = ".xml";
    public static final String CONFIG_DB_UPDATE_START = "mzdbupdate";
    public static final String CONFIG_DB_UPDATE_PACKEG_SUFFIX = ".zip";
    /**
     * Placeholder tokens are marked with percent signs on both sides, so they are matched as
     * literal text.
     */
    public static final String CONFIG_FILE_PLACEHOLDER_SRC = "%SRCBIN%";
    public static final String CONFIG_FILE_PLACEHOLDER_DST = "%DSTBIN%";
    public static final String CONFIG_FILE_PLACEHOLDER_DST_DATA_SOURCE = "%DATA_SOURCE%"; // 当目标是mzmap时替换DataSource路径
    public static final String CONFIG_FILE_ELEMENT_UPDATE_PACKEG_RELATE = "UpdatePackageRelate";
    public static final String CONFIG_FILE_ELEMENT_UPDATE_REQUIRE = "UpdateRequire";
    public static final String CONFIG_FILE_ELEMENT_UPDATE_DOCUMENT_INFO = "UpdateDocumentInfo";
    public static final String CONFIG_FILE_ELEMENT_EXCLUDE_FILE_INFO = "ExcludeFileInfo";
    public static final String CONFIG_FILE_ELEMENT_VERSION = "Version";
    public static final String CONFIG_FILE_ELEMENT_UPDATE_DB_FILE_INFO = "UpdateDbFileInfo";
    public static final String CONFIG_FILE_ATTR_DOCUMENT_PATH = "DocumentFilePath";
    public static final String CONFIG_FILE_ATTR_DB_FILE_PATH = "DbFilePath";
    public static final String CONFIG_FILE_ELEMENT_VERSION_TYPE = "VersionType";
    public static final String CONFIG_FILE_ELEMENT_EXCLUDE = "Exclude";
    public static final String CONFIG_FILE_ELEMENT_FILE_KEY = "FileKey";
    public static final String CONFIG_FILE_ATTR_EXCLUDE_PATH = "ExcludePath";
    public static final String CONFIG_FILE_ATTR_ROOT = "Root";

    // db update file
    public static final String CONFIG_FILE_ELEMENT_TARGET_DB_INFO = "TargetDbInfo";
    public static final String CONFIG_FILE_ELEMENT_CMD = "Cmd";
    public static final String CONFIG_FILE_ELEMENT_SQL = "Sql";
    public static final String CONFIG_FILE_ATTR_DB_TYPE = "DbType";
    public static final String CONFIG_FILE_ATTR_IS_USE_TRANSACTION = "IsUseTransaction";
    public static final String CONFIG_FILE_ATTR_TARGET_DB = "TargetDB";
    /**
     * Unlike the names around it, this is an int, so it is compared as a number rather than as
     * text.
     */
    public static final int CONFIG_DB_TYPE_SQLITE = 5;
    public static final String CONFIG_FILE_ATTR_CMD_SRC = "CmdSrc";
    public static final String CONFIG_FILE_ATTR_CMD_STRING = "CmdString";
    public static final String CONFIG_FILE_ATTR_SQL_STRING = "SqlString";

    // 数据导出
    public static final String EXPORT_DATA_ADVANCED_SETTINGS = "高级设置";
    public static final String EXPORT_DATA_FORM = "表单";
    public static final String EXPORT_DATA_DICTIONARY = "字典";
    public static final String EXPORT_DATA_MAP_DOCUMENT = "地图文档";
    public static final String EXPORT_DATA_CHECK = "质检";
    public static final String EXPORT_DATA_SUFFIX_CUS = ".cus";
    public static final String EXPORT_DATA_RECORD_VERSION = "ExportDataVersion.xml";
    /**
     * Ends with an underscore, so whatever is appended becomes the part GetLastVersionConfig
     * parses as the version.
     */
    public static final String EXPORT_DATA_UPDATE_CONFIG_FILE = "mzupdateconfig_0_";
    public static final String EXPORT_DBUPDATE_PATH = "DbUpdate";
    public static final String EXPORT_DBUPDATE_DRADAVO = "dradavo.zdb";
    public static final String EXPORT_DBUPDATE_ZDB = "update.zdb";
    /**
     * "mzdbupdate_1.xml" gives version 1 under the last-underscore rule.
     */
    public static final String EXPORT_DBUPDATE_CONFIG_FILE = "mzdbupdate_1.xml";
    /**
     * The same character GetLastVersionConfig uses to find the version number.
     */
    public static final String EXPORT_SPLIT_LINE = "_";

    // 文档消息
    public static final String MZ_DOCUMENT_FILE_SUFFIX = ".mzmap";
    public static final String MZMAP_ELEMENT_DATA_SOURCE = "DataSource";
    public static final String MZMAP_ELEMENT_PARAMETER = "Parameter";
    public static final String MZMAP_ELEMENT_LAYER = "Layer";

    public static final String MZMAP_ATTR_DATA_SOURCE_PARAMETER_FILE = "file";
    public static final String MZMAP_ATTR_NAME_DATA_SOURCE_PARAMETER_NAME = "name";

    // 全局配置信息
    public static final String GLOBAL_CONFIG_FILE_NAME = "GlobleConfig.xml";
    public static final String GLOBAL_CONFIG_ELEMENT_BUCKET = "MapzoneUpdateBucket";
    public static final String GLOBAL_CONFIG_ELEMENT_INNER = "Inner";
    public static final String GLOBAL_CONFIG_ELEMENT_OUTER = "Outer";
    public static final String GLOBAL_CONFIG_BUCKET_ATTR_PROJECT_NAME = "BucketName";
    public static final String GLOBAL_CONFIG_BUCKET_ATTR_SYSTEM_ID = "SystemID";
    public static final String GLOBAL_CONFIG_BUCKET_ATTR_DOMAIN = "BucketDomain";
    /**
     * These two are names of attributes, not key values.
     */
    public static final String GLOBAL_CONFIG_BUCKET_ATTR_ACCESS_KEY = "AccessKey";
    public static final String GLOBAL_CONFIG_BUCKET_ATTR_SECRET_KEY = "SecretKey";
}
