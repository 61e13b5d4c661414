/*
 * Holds the process-wide state of one opened project: data providers keyed by connection id,
 * registered tables, table relations, dictionaries, business objects, forms, lists and the
 * project's advanced settings. initProject first clears the previous project's state. It then
 * registers the project database under META_DB and reads its FL_SYS_ system tables to register the
 * tables that exist. After that it runs, in order, dictionary setup, business object refresh,
 * advanced-settings loading, relation loading, data-check setup and default value rules. Later
 * calls find tables by lower-cased name or by id, resolve providers by id, and walk the relation
 * map to find parent and child tables. close releases the meta provider and empties this state,
 * after which isLoadData reports false.
 */
package com.draderio.mapzone.data.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.draderio.mapzone.business.BusinessFactory;
import com.draderio.mapzone.business.BusinessObject;
import com.draderio.mapzone.checkrule.DataCheckHelper;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.Dictionarys;
import com.draderio.mapzone.data.provider.ConnectionBean;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.ObjectFactory;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;
import com.draderio.mapzone.data.provider.TableBean;
import com.draderio.mapzone.mzform.valuerule.ValueRuleManager;
import com.draderio.mapzone.mzform.valuerule.ValueRuleUtil;
import com.draderio.mapzone.mzlistview.MzList;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.draderio.mapzone.uniform.panel.DisplayWorldToPixelPointListener;
import com.draderio.mapzone.uniform.panel.utils.TextHistoryManager;
import com.draderio.mapzone.uniform.panel.utils.UniSearchableArray;
import com.draderio.mapzone.widget.query.LoadTask;
import com.draderio.mapzone.widget.query.field.FieldManager;
import com.calvira.dradavo.utils.MZLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类名：DataManager
 * 功能：数据管理者，功能集合类，项目级别的方法
 * 管理配置文件
 * 管理业务对象
 * 管理数据字典
 * 管理表结构
 */
public class DataManager implements DataTypes {
    public static Object dbLockObject = new Object();
    public static int DB_BUSY_TIMEOUT = 30000;
    /**
     * Created lazily by getInstance. The relation lookups further down also read this field
     * directly, so they always act on the shared instance.
     */
    private static DataManager dataManager = null;
    private static final String META_DB = "META_DB";
    /**
     * Key under which the project database itself is stored in dataProviderMap;
     * getMetaDataProvider and close read it back with this key.
     */
    @NonNull
    private final String metaProviderId = META_DB;
    public enum DBEngineType {
        DBEngineAndroid,
        DBEngineNative
    }
    /**
     * 上下文对象
     */
    private Context context;

    /**
     * 配置文件
     */
    private SharedConfig sharedConfig;

    /**
     * Advanced settings of the current project, replaced on every loadProperties run. It stays
     * null until the first project loads and is not reset by close.
     */
    private DataProperties properties;

    /**
     * Key into dataProviderMap used by getTempDataProvider, and by getDataProvider when the id is
     * empty. initProject sets it to META_DB when the project file name contains zdb, or else to
     * the first registered connection whose connection string contains zdb. clear resets it.
     */
    private String tempZDBKey = "";

    /**
     * 业务对象工厂
     */
    private BusinessFactory businessFactory = new BusinessFactory();

    /**
     * 数据字典
     */
    private Dictionarys dictionarys = new Dictionarys();

    /**
     * 数据库提供者表
     */
    private Map<String, IDataProvider> dataProviderMap = new HashMap<String, IDataProvider>();

    /**
     * 数据表
     */
    private Map<String, Table> tableMap = new HashMap<String, Table>();
    /**
     * Holds the same Table objects as tableMap, in registration order. tableMap is keyed by
     * lower-cased table name, while this list backs the id lookups and the linear scans.
     */
    private ArrayList<Table> tablesList = new ArrayList<Table>();

    /**
     * 新建表的结构信息
     */
    private Map<String, Struct> structMap = new HashMap<String, Struct>();


    /**
     * 表关系信息
     */
    private Map<String, TableRelation> relationsMap = new HashMap<String, TableRelation>();

    /**
     * 获取gis插件对象
     */
    private IGISPlugIn gisPlugIn;

    /**
     * Forms keyed by upper-cased name, so getForm and containsForm ignore case.
     */
    private Map<String, UniForm> uniForms = new HashMap<String, UniForm>();

    /**
     * Lists keyed by the upper-cased name given to addMzList.
     */
    private Map<String, MzList> mzLists = new HashMap<String, MzList>();

    private DBEngineType dbEngine = DBEngineType.DBEngineAndroid;// 默认使用android数据库

    /**
     * 当前工程名称
     */
    private String dataName;
    /**
     * DATAREG rows keyed by their s_tableid exactly as stored; getTableNameByTableId reads
     * S_TABLENAME from them.
     */
    private HashMap<String, DataRow> tableRegs = new HashMap<>();
    /**
     * Public, so a caller can build an instance apart from the shared one; the relation lookups on
     * such an instance still read tables from the shared one.
     */
    public DataManager() {

    }

    /**
     * @return 数据管理者的唯一实例
     */
    public static DataManager getInstance() {
        // No synchronization is done here; the instance is created on the first call and reused
        // after that.
        if (dataManager == null) {
            dataManager = new DataManager();
        }
        return dataManager;
    }

    /**
     * Creates a new SharedConfig for the given context on each call and keeps the context. The
     * engine type is left as it was, DBEngineAndroid unless it was set.
     */
    public void init(Context context) {
        this.sharedConfig = new SharedConfig(context);
        this.context = context;
    }

    /**
     * Same as init(Context), but also records the engine type that getDBEngineType later reports.
     */
    public void init(Context context, DBEngineType dbEngineType) {
        this.sharedConfig = new SharedConfig(context);
        this.context = context;
        dbEngine = dbEngineType;

    }

    public DBEngineType getDBEngineType() {
        return dbEngine;
    }

    public void setDbEngine(DBEngineType engineType) {
        dbEngine = engineType;
    }

    public Context getContext() {
        return context;
    }

    public SharedConfig getSharedConfig() {
        return this.sharedConfig;
    }

    /**
     * 初始化工程
     * @param context
     * @param fileName
     * @return
     */
    public boolean initProject(Context context, String fileName) {
        // -1 means no existing handle, so the private overload has ObjectFactory create the
        // provider.
        return initProject(context, fileName, -1);
    }

    /**
     * 初始化工程
     * @param context
     * @param fileName
     * @param dbHandle 数据库句柄为-1时，新建数据库提供者，否则，使用已有的数据库句柄
     * @return
     */
    public boolean initProject(Context context, String fileName, long dbHandle) {
        // Provider, table, registration, struct and relation state is dropped before the file type
        // is checked. A rejected file name therefore still leaves the previous project's tables
        // gone, while forms, lists, dictionaries and business objects are kept.
        clear();

        // Case-insensitive substring test on the whole path. "Survey.ZDB" qualifies, and so does
        // any path with zdb in a folder name; every other file makes initProject return false.
        if (fileName.toLowerCase().contains("zdb")) {
            return initProject(context, fileName, "FL_SYS_",dbHandle);
        } else {

            return false;
        }
    }

    /**
     * Maps a file type to the prefix of its system tables. zdb gives FL_SYS_, while zmd and every
     * other type give FS_DATA_.
     */
    private String getSysTableNameHeader(String type)
    {
        if(type.toLowerCase().compareToIgnoreCase("zmd") == 0){
            return "FS_DATA_";
        }
        else if (type.toLowerCase().compareToIgnoreCase("zdb") == 0){
            return "FL_SYS_";
        }
        else{
            return "FS_DATA_";
        }
    }

    /**
     * 设置数据工程名称
     *
     * @param dbPath 工程路径
     */
    private void setDataName(String dbPath) {
        // Takes the text after the last slash and keeps what comes before its first dot. For
        // "/sdcard/proj/Survey.v2.zdb" the tail is "Survey.v2.zdb" and the name is "Survey". A
        // null or empty path gives an empty name.
        String dataName = "";
        if (!TextUtils.isEmpty(dbPath)) {
            int bg = dbPath.lastIndexOf('/');
            dataName = dbPath.substring(bg + 1).split("\\.")[0];
        }
        this.dataName = dataName;
    }

    /**
     * zdb工程名称
     *
     * @return
     */
    public String getDataName() {
        return this.dataName;
    }

    private String dataPath;

    public String getDataPath() {
        return dataPath;
    }

    /**
     * Delegates to FieldManager's shared instance with the given path; initProject does not call
     * it.
     */
    public void initTableFieldData(String dbPath)
    {
        FieldManager.getInstance().initData(dbPath);
    }

    /**
     * Resets the project-specific registries and the providers pool. It runs at the start of every
     * initProject and at the end of close; zdbDataProvider, forms and lists are not touched here.
     */
    private void clear() {
        dataProviderMap.clear();
        tempZDBKey = "";
        tableMap.clear();
        tablesList.clear();
        tableRegs.clear();

        structMap.clear();
        relationsMap.clear();
        ObjectFactory.clearProvidersPool();
    }
    /**
     * 关闭所有的数据库连接
     */
    public void close() {

        MZLog.MZStabilityLog("DataManager.close()");

        // Only the META_DB provider is closed here directly. The other providers are removed from
        // the map by clear.
        IDataProvider dp = getMetaDataProvider();
        if (dp != null) {
            dp.close();
        }
        // An empty data path also empties dataName and makes isLoadData return false.
        setDataPath("");

        uniForms.clear();
        mzLists.clear();

        dictionarys.reset();

        businessFactory.clearBusinessObjects();
        clear();

    }

    /**
     * 是否是自描述性的数据库，即zdb
     *
     * @param dbPath
     * @return
     */
    private boolean isSelfDescription(String dbPath) {
        // Case-insensitive substring test on the full path, the same test initProject applies
        // before accepting the file.
        return dbPath.toLowerCase().contains("zdb");

    }

    /**
     * sysTableName1 is the system-table prefix. FL_SYS_, for example, gives FL_SYS_TABLE,
     * FL_SYS_DATAREG, FL_SYS_CONNECTION and FL_SYS_TABLERELATION.
     */
    private boolean initProject(Context context, String fileName, String sysTableName1,long dbHandle) {

        MZLog.MZStabilityLog("DataManager.initProject(" + fileName + ")");

        // 设置项目路径
        setDataPath(fileName);
        // The project database is always registered under META_DB, whichever way the provider is
        // created.
        ConnectionBean connection = new ConnectionBean(metaProviderId, fileName, DataTypes.ProviderFormat.SQLite);
        IDataProvider dataProvider;
        // With a caller's handle, the existing SQLite connection is wrapped and registered
        // directly. Otherwise ObjectFactory builds the provider from the connection and
        // registDataProvider stores it.
        if (dbHandle != -1){
            dataProvider = new SQLiteDataProvider(dbHandle, fileName, true);
            registDataProvider(connection.connectionId, dataProvider);
        }else {
            dataProvider = registDataProvider(context, connection);
        }

        // The meta database becomes the temp provider when the project path contains zdb, unless
        // an earlier step already chose one.
        if (tempZDBKey.isEmpty() && fileName.toLowerCase().contains("zdb")) {
            tempZDBKey = metaProviderId;
        }



        // This existence check comes after the provider is registered and the data path is set. A
        // missing file therefore returns false with both already in place, and isLoadData returns
        // true.
        File fExists = new File(fileName);
        if (!fExists.exists()) {
            return false;
        }

        // Project folder with a trailing separator. Connection entries, the history folder and the
        // zdb file search are all resolved against it.
        String strPath = fExists.getParent() + File.separator;
        // Typed-text history is kept in a sub-folder named 历史记录 beside the project file.
        String historyFilePath = strPath + "历史记录" + File.separator;
        TextHistoryManager.getInstance().setOldHistoryDir(historyFilePath);
        // A project that is not self-describing lists its data connections in the CONNECTION
        // system table. Each connection whose file exists is registered under its id, and the
        // first one with zdb in its connection string becomes the temp provider if none was set.
        if (!isSelfDescription(fileName)) {
            // 注册数据库
            File fZDB = new File(fileName);
            RecordSet rs = dataProvider.query(sysTableName1 + "CONNECTION", "*", null, null, null);
            for (int i = 0; i < rs.size(); i++) {
                String connectionId = rs.get(i).getValue("s_connectionid");
                ConnectionBean connectionEntity = ConnectionBean.createFrom(rs.get(i), strPath);

                File file = new File(connectionEntity.connectionStr);
                if (file.exists()) {
                    registDataProvider(context, connectionEntity);
                    String connectionStr = rs.get(i).getValue("s_connectionstr");
                    if (tempZDBKey.isEmpty() && connectionStr.toLowerCase().contains("zdb")) {
                        tempZDBKey = connectionId;
                    }
                }
            }

        }

        // Geometry-derived table types, filled from FL_SYS_GEODATASET and looked up below by table
        // id; a hit overrides the i_tabletype column.
        Map<String, Integer> mapTbType = new HashMap<String, Integer>();

        //从FL_SYS_GEODATASET中获取入库表的类型
        if (isSelfDescription(fileName)) {
            getFeatureClassesTypes(dataProvider, mapTbType);
        }

        // Each DATAREG row is matched to the first TABLE row with the same s_tableid, ignoring
        // case, so the cost is registrations times tables. A registration with no matching TABLE
        // row is still kept in tableRegs but registers no table.
        RecordSet rsTables = dataProvider.query(sysTableName1 + "TABLE", "*", null, null, null);
        RecordSet rsRegs = dataProvider.query(sysTableName1 + "DATAREG", "*", null, null, null);
        // Replaced rather than cleared, so the map from an earlier project is discarded.
        tableRegs = new HashMap<>();
        for (int i = 0; i < rsRegs.size(); i++) {
            DataRow reg = rsRegs.get(i);
            String regID = reg.getValue("s_tableid");
            tableRegs.put(regID,reg);
            for (int j = 0; j < rsTables.size(); j++) {
                String tableID = rsTables.get(j).getValue("s_tableid");
                if (tableID.equalsIgnoreCase(regID)) {
                    String strTpType = rsTables.get(j).getValue("i_tabletype");
                    int tableType = 0;

                    // A null or empty i_tabletype counts as 0, which maps to TableOrdinary. A
                    // non-numeric value makes Integer.valueOf throw NumberFormatException, which
                    // nothing in this method catches.
                    if (strTpType != null && !"".equals(strTpType))
                    {
                        tableType = Integer.valueOf(strTpType);
                    }

                    // Example: a GEODATASET row of type MULTIPOLYGON stored 5 under this key, so
                    // the table becomes TablePolygon whatever i_tabletype says.
                    if (mapTbType.containsKey(tableID)) { //从FL_SYS_GEODATASET中获取入库表的类型
                        tableType = mapTbType.get(tableID);
                    }


                    DataTypes.TableType type = DataTypes.TableType.TableOrdinary;

                    @NonNull DataTypes.TableType tt = getTableEnumType(tableType);

                    TableBean tableEntity;
                    // Self-describing projects pass the META_DB id for both provider arguments, so
                    // the table is bound to the project database itself.
                    if (isSelfDescription(fileName)) {
                        tableEntity = TableBean.createFrom(tt, rsRegs.get(i), rsTables.get(j), metaProviderId, metaProviderId);
                    } else {
                        tableEntity = TableBean.createFrom(tt, rsRegs.get(i), rsTables.get(j), metaProviderId);
                    }

                    // registTable keeps the table only if it exists. The break stops the inner
                    // scan at the first TABLE row that matches.
                    registTable(tableEntity);
                    break;
                }
            }
        }


        // May be null when the folder cannot be listed; the properties lookup below checks for
        // that.
        File[] files = listZDBFiles(strPath);

        // For other projects, tables from the first non-META connection are added, skipping any
        // name already registered.
        if (!isSelfDescription(fileName)) {
            initProjectPatch();
        }
        // Dictionaries are rebuilt from the project file's name and absolute path, replacing the
        // previous set.
        dictionarys = new Dictionarys(fExists.getName(), fExists.getAbsolutePath());

        // Business objects are refreshed once the new tables are in tableMap, and before the
        // advanced settings are applied to those tables.
        refreshBusinessObjects();
        // Properties are read relative to the first .zdb file in the project folder, or to
        // fileName when the folder holds none. File.listFiles gives no defined order, so with
        // several .zdb files in one folder the one used can vary.
        loadProperties(context, (files != null && files.length > 0) ? files[0].getAbsolutePath() : fileName);

        // Runs after the tables are registered and their settings are applied, because it needs
        // getTable to find each parent table.
        initTableRelation(sysTableName1, dataProvider);

        // Check rules and default value rules are read last; both are located from the project
        // path.
        DataCheckHelper.getInstance().initData(fileName);

        initDefaultValueRule(fileName);

        return true;
    }


    /**
     * 初始化表关系
     */
    private void initTableRelation(String sysTableName1, IDataProvider dataProvider) {
        // Each row becomes one relation named parent-child. A later row with the same pair
        // replaces the earlier one in relationsMap.
        RecordSet rsRelations1 = dataProvider.query(sysTableName1 + "TABLERELATION", "*", null, null, null);
        for (int n = 0; n < rsRelations1.size(); n++) {
            DataRow relation = rsRelations1.get(n);
            // S_PTABLEID and S_CTABLEID are used as the relation's table values, and the parent
            // value is also the name passed to getTable.
            String parentTableName = relation.getValue("S_PTABLEID");
            String childTableName = relation.getValue("S_CTABLEID");
            String parameter = relation.getValue("S_FOREIGNKEY");
            String strRelationType = relation.getValue("I_RELATIONTYPE");
            String strRelationStrength = relation.getValue("I_RELATIONSTRENGTH");

            // 父表配置了子表列表时，只注册列表中的子表关系
            Table table = DataManager.getInstance().getTable(parentTableName);
            // When the parent is registered and its child list is non-empty, only children named
            // in that list, compared without case, get a relation. An empty list or an
            // unregistered parent registers every row.
            if (table != null) {
                boolean isRelation = false;
                List<String> childList;
                childList = table.getStructInfo().getTableChildList();
                if (childList.size() > 0) {
                    for (String strcTableName : childList) {
                        if (strcTableName
                                .toLowerCase()
                                .equals(childTableName.toLowerCase())) {
                            isRelation = true;
                            break;
                        }
                    }

                    if (!isRelation) {
                        continue;
                    }
                }

                // Argument order: the relation type goes to the parameter argument, the
                // S_FOREIGNKEY value to strLinkDes, and the strength to strLinkType.
                registRelation(parentTableName + "-" + childTableName,
                        strRelationType, parentTableName, childTableName, parameter, strRelationStrength);
            } else {
                // 处理表-表的关系
                registRelation(parentTableName + "-" + childTableName,
                        strRelationType, parentTableName, childTableName, parameter, strRelationStrength);
            }
        }
    }

    /**
     * 获取缺省值同时初始化默认值规则
     *
     * @param dbPath
     */
    private void initDefaultValueRule(String dbPath) {
        // Looks in the project folder for a file named 字段检查规则 with any extension and parses the
        // first one found; without such a file no default rules are parsed. File.listFiles gives
        // no defined order, so with several matches the one parsed can vary.
        File fileFolder = new File(dbPath);
        File parentFile = fileFolder.getParentFile();
        File[] fileList = parentFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                if (s.startsWith("字段检查规则.")) {
                    return true;
                }
                return false;
            }
        });

        if (fileList != null && fileList.length > 0) {
            String defFileName = fileList[0].getAbsolutePath();
            ValueRuleUtil.parseDefaultConfig(defFileName);
        }
    }

    /**
     * 设置数据工程路径
     *
     * @param dbPath 工程路径
     */
    private void setDataPath(String dbPath) {
        // Stores the absolute form of the path, so a relative name is resolved against the process
        // working directory; a null or empty path is stored as it is.
        String dataPath = dbPath;
        if (!TextUtils.isEmpty(dataPath)) {
            File file = new File(dataPath);
            dataPath = file.getAbsolutePath();
        }
        this.dataPath = dataPath;
        setDataName(dataPath);
    }

    /**
     * Registers tables from the first provider that is not META_DB, reading its FL_SYS_ system
     * tables. HashMap iteration order is not defined, so with several connections the one picked
     * is not fixed.
     */
    private void initProjectPatch() {

        String mainDBID = "";
        IDataProvider mainDP = null;
        for (Map.Entry<String, IDataProvider> entry : dataProviderMap.entrySet()) {
            if (entry.getKey().compareToIgnoreCase("META_DB") != 0) {
                mainDBID = entry.getKey();
                mainDP = entry.getValue();
                break;
            }
        }

        Map<String, Integer> mapTbType = new HashMap<String, Integer>();

        getFeatureClassesTypes(mainDP, mapTbType);

        // The zdb prefix, FL_SYS_, is used whatever the connection's file type.
        String sysTableName2 = getSysTableNameHeader("zdb");

        RecordSet rsTables1 = mainDP.query(sysTableName2 + "TABLE", "*", null, null, null);
        RecordSet rsRegs1 = mainDP.query(sysTableName2 + "DATAREG", "*", null, null, null);
        for (int i = 0; i < rsRegs1.size(); i++) {
            String regID = rsRegs1.get(i).getValue("s_tableid");
            String tableName = rsRegs1.get(i).getValue("s_tablename");
            // A name already in tableMap, registered from the meta database, takes precedence over
            // the same name here; the check lower-cases the name as registTable does.
            if (tableMap.containsKey(tableName.toLowerCase())) {
                continue;
            }

            for (int j = 0; j < rsTables1.size(); j++) {
                String tableID = rsTables1.get(j).getValue("s_tableid");
                if (tableID.equalsIgnoreCase(regID)) {
                    String strTpType = rsTables1.get(j).getValue("i_tabletype");
                    int tableType = 0;

                    if (strTpType != null && !"".equals(strTpType))
                    {
                        tableType = Integer.valueOf(strTpType);
                    }

                    if (mapTbType.containsKey(tableID)) {
                        tableType = mapTbType.get(tableID);
                    }

                    DataTypes.TableType type = DataTypes.TableType.TableOrdinary;
                    @NonNull DataTypes.TableType tt = getTableEnumType(tableType);

                    // Both provider arguments get this connection's id, so the table is bound to
                    // that connection.
                    TableBean tableBean = TableBean.createFrom(tt, rsRegs1.get(i), rsTables1.get(j),
                            mainDBID, mainDBID);
                    registTable(tableBean);

                    break;
                }
            }
        }
    }

    /**
     * Maps the numeric type: 3 gives TablePoint, 4 TablePolyline and 5 TablePolygon; 1, 2, 0 and
     * every other value give TableOrdinary.
     */
    @NonNull
    private DataTypes.TableType getTableEnumType(int tableType)
    {
        DataTypes.TableType tt;
        switch (tableType){
            case 1:
                tt = DataTypes.TableType.TableOrdinary;
                break;
            case 2:
                tt = DataTypes.TableType.TableOrdinary;
                break;
            case 3:
                tt  = DataTypes.TableType.TablePoint;
                break;
            case 4:
                tt = DataTypes.TableType.TablePolyline;
                break;
            case 5:
                tt = DataTypes.TableType.TablePolygon;
                break;
                default:
                    tt = DataTypes.TableType.TableOrdinary;
                    break;
        }

        return tt;
    }

    /**
     * Fills mapTbType from FL_SYS_GEODATASET: point and multipoint give 3, polyline and
     * multilinestring give 4, polygon and multipolygon give 5, and any other l_type gives 1. The
     * match is case-sensitive, so "Polygon" falls to 1, and a later row with the same s_table_name
     * overwrites an earlier one.
     */
    private void getFeatureClassesTypes(IDataProvider mainDP, Map<String, Integer> mapTbType) {
        RecordSet rsTabType = mainDP.query("FL_SYS_GEODATASET", "*", null, null, null);
        for (int i = 0; i < rsTabType.size(); i++) {
            String tableName = rsTabType.get(i).getValue("s_table_name");
            String strTabType = rsTabType.get(i).getValue("l_type");

            switch (strTabType) {
                case "POINT":
                case "MULTIPOINT":
                    mapTbType.put(tableName, 3);
                    break;
                case "POLYLINE":
                case "MULTILINESTRING":
                    mapTbType.put(tableName, 4);
                    break;
                case "POLYGON":
                case "MULTIPOLYGON":
                    mapTbType.put(tableName, 5);
                    break;
                default:
                    mapTbType.put(tableName, 1);
                    break;
            }
        }
    }

    /**
     * Keeps names whose text after the last dot is zdb, ignoring case: "a.b.ZDB" passes and
     * "a.zdb.bak" does not. A name with no dot is compared whole, since lastIndexOf gives -1 and
     * substring then starts at 0. File.listFiles returns null when the path is not a listable
     * directory.
     */
    private File[] listZDBFiles(String strPath) {
        File fFile = new File(strPath);
        return fFile.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                int dotPos = filename.lastIndexOf(".");
                String fileType = filename.substring(dotPos + 1);
                return fileType.equalsIgnoreCase("zdb");
            }
        });
    }

    /**
     * 从高级配置文件中加载配置项
     *
     * @param context
     * @param dbPath
     */
    private void loadProperties(Context context, String dbPath) {
        // Value rules from the previous project are dropped before the new settings are read.
        ValueRuleManager.getInstance().clear();

        File dbFile = new File(dbPath);
        String strPath = dbFile.getParent();

        properties = new DataProperties(); // 工程配置

        // Lookup order is advanced_settings.cus, then the project file's lower-cased name with
        // .zdb replaced by .cus, so Survey.ZDB gives survey.cus. If neither exists, properties
        // load with null and file is left pointing at advanced_settings.cus.
        File file = new File(strPath, "advanced_settings.cus");
        if (!file.exists())
        {
            file = new File(strPath, dbFile.getName().toLowerCase()
                    .replace(".zdb", ".cus"));
            if (!file.exists())
            {
                file = new File(strPath, "advanced_settings.cus");
                if (!file.exists()) {
                    properties.load(null);
                }
            }
        }
        //获得整个高级配置信息的字符串
        String strJSON = fileToString(file);
        // The upgrader sees the registered tables. A result starting with - is treated as a status
        // rather than as JSON.
        strJSON = upgradeJsonVersion(strJSON);

        try {
            // A status containing -1 means the settings are newer than this program reads. With an
            // underscore, the text after it is shown as the file's version, so "-1_12" shows 12
            // against the supported 11. Any other status starting with - does nothing.
            if(strJSON.startsWith("-")){
                if(strJSON.contains("-1")){
                    String versionCode ="";
                    String errorMessage = "当前高级配置文件的版本高于当前程序能够解析的版本，程序无法使用，请更新最新版本的程序。";
                    if(strJSON.contains("_")){
                        String[] arrays = strJSON.split("_");
                         versionCode = "";
                        if(arrays.length == 2){
                            versionCode = arrays[1];
                        }
                        int configVersion = 11;
                        errorMessage = "当前工程中高级配置文件的版本为"+versionCode+"，程序能够解析的版本号为"+ configVersion +"，配置文件的版本高于当前程序能够解析的版本，程序无法正常使用，请更新最新版本的程序。";
                    }
                    else{
                        errorMessage = "当前高级配置文件的版本高于当前程序能够解析的版本，程序无法使用，请更新最新版本的程序。";
                    }
                    showErrorDialog(context ,errorMessage);
                }

            }
            else{
                // properties.load receives the whole object. The 图层 array must be present, or
                // getJSONArray throws and the catch shows the parse-failure dialog. Each entry's
                // 表名称 picks the table whose struct info loads that entry, and names with no
                // registered table are skipped.
                JSONObject jsonObject = new JSONObject(strJSON);
                properties.load(jsonObject);

                JSONArray tables = jsonObject.getJSONArray("图层");
                for (int i = 0; i < tables.length(); i++) {
                    JSONObject table = tables.getJSONObject(i);
                    String tableName = table.getString("表名称");

                    Table tb = getTable(tableName);
                    if (tb != null) {
                        tb.getStructInfo().loadProperties(table);
                    }
                }
                // Settings with no version, or a version below 11, are written back stamped 11.
                // Parsed content whose file did not exist is also written, which creates the file.
                int version = jsonObject.optInt("version", 0);
                if (!file.exists() || version < 11) {
                    jsonObject.put("version", 11);
                    StructProperties.writeFile(file, jsonObject);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            showErrorDialog(context ,"高级配置解析失败，错误信息："+e.toString());
        }
    }

    /**
     * Returns the file's lines joined with no separators, read with the platform default charset;
     * a null or missing file gives an empty string. On a read error the stack trace is printed and
     * the lines read so far are returned.
     */
    @NonNull
    private String fileToString(File file) {
        String retVal = "";
        if (file != null && file.exists()) {
            StringBuilder sb = new StringBuilder();
            FileInputStream inStream = null;
            try {
                inStream = new FileInputStream(file);
                BufferedReader br = new BufferedReader(new InputStreamReader(inStream));
                String oneTemp = null;
                while ((oneTemp = br.readLine()) != null) {
                    sb.append(oneTemp);
                }
                // Closing the reader also closes inStream. The second close in the finally block
                // covers the case where reading threw.
                br.close();
                inStream.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            retVal = sb.toString();
        }
        return retVal;
    }

    /**
     * context must be an Activity, since the cast throws ClassCastException otherwise. The dialog
     * is posted to the UI thread, so this can be called from a background thread, and the OK
     * button only dismisses it.
     */
    private void showErrorDialog(Context context ,final String errorInfo) {
        Activity activity = (Activity) context;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("警告").setMessage(errorInfo).setPositiveButton("确定",new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.create().show();
            }
        });


    }


    /**
     * 判断高级配置的版本，如果和当前程序中能够解析的版本不一致，更新高级配置的版本
     * @param jsonString
     * @return
     */
    private String upgradeJsonVersion(String jsonString){
        // Delegates to UpgradeStructVersion with tableMap, so tables must already be registered
        // when loadProperties calls this.
        return UpgradeStructVersion.getInstance().upgradeJsonVersion(jsonString,tableMap);
    }

    private void refreshBusinessObjects() {
        businessFactory.refreshBusinessObjects();
    }

    private void loadStructProperties() {

    }

    /**
     * Provider stored under tempZDBKey; null when nothing is registered under the current key.
     */
    public IDataProvider getTempDataProvider()
    {
        return dataProviderMap.get(tempZDBKey);
    }


    /**
     * An empty id returns the temp provider. Otherwise the registered provider is returned, unless
     * a ZDB provider is set and its source file name matches this provider's, ignoring case and
     * folder, in which case the ZDB provider is returned. For example, /a/x.zdb and /b/X.ZDB share
     * the name, so the ZDB provider wins.
     */
    public IDataProvider getDataProvider(String dbId) {
        if (TextUtils.isEmpty(dbId)) {
            return getTempDataProvider();
        } else {
            IDataProvider dp = dataProviderMap.get(dbId);


            IDataProvider zdbDataProvider = getZDBDataProvider();
            if(null != zdbDataProvider && null != dp){
                File one = new File(dp.getSourcePath());
                File two = new File(zdbDataProvider.getSourcePath());
                String oneZDBName = one.getName();
                String twoZDBName = two.getName();
                if(oneZDBName.compareToIgnoreCase(twoZDBName) == 0){//当前数据和ZDB数据名称相同
                    dp = zdbDataProvider;
                }
            }
            return dp;
        }
    }


    /**
     * 根据表名获取表对象
     *
     * @param tableName 表名
     * @return 成功返回表Table
     * 不成功返回null
     */
    public Table getTable(String tableName) {
        // A null or empty name returns null; otherwise the lower-cased name is looked up, matching
        // the keys registTable stores.
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        return tableMap.get(tableName.toLowerCase());
    }

    /**
     * 根据表名获取表对象
     *
     * @param tableName 表名
     * @return 成功返回表Table
     * 不成功返回null
     */
    public Table getTableByName(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return null;
        }
        // Falls back to a case-insensitive scan of tablesList and caches a hit under the name
        // exactly as given, so later calls with that spelling are served from the map.
        Table table = tableMap.get(tableName.toLowerCase());
        if (null == table) {
            for (Table tb : tablesList) {
                if (tb.tableEntity.tableName.equalsIgnoreCase(tableName)) {
                    table = tb;
                    tableMap.put(tableName, table);
                    break;
                }
            }
        }
        return table;
    }

    /**
     * 通过表的ID获取表的对象
     *
     * @param tableId
     * @return
     */
    public Table getTableByID(String tableId) {
        // Linear, case-insensitive scan in which the first table with that id wins; an empty id
        // returns null.
        if (!TextUtils.isEmpty(tableId)) {
            for (Table tb : tablesList) {
                if (tb.tableEntity.tableId.equalsIgnoreCase(tableId)) {
                    return tb;
                }
            }
        }
        return null;
    }

    /**
     * Returns the live list, so any change made by the caller changes the registry.
     */
    public ArrayList<Table> getTables() {
        return tablesList;
    }

    /**
     * 注册IDataProvider
     *
     * @param dbId    数据库的唯一标识，一般是连接ID
     * @param dbProvider 数据库提供者
     */
    public void registDataProvider(String dbId, IDataProvider dbProvider) {
        // A second provider under the same id replaces the first.
        dataProviderMap.put(dbId, dbProvider);
    }

    /**
     * 注册IDataProvider
     *
     * @param context 上下文参数
     * @param entity    数据库的连接实体
     * @return 数据库提供者
     */
    public IDataProvider registDataProvider(Context context, ConnectionBean entity) {
        // ObjectFactory picks the provider class from the connection. The result is stored under
        // the connection id, replacing any earlier provider with that id.
        IDataProvider dp = ObjectFactory.createDataProviderClass(context, entity);
        dataProviderMap.put(entity.connectionId, dp);
        return dp;
    }


    /**
     * 注册表
     *
     * @param tableEntity 表实体
     */
    public void registTable(TableBean tableEntity) {
        // Tables that do not exist are dropped without notice. Registering the same name twice
        // replaces the map entry but appends to tablesList again, so the list then holds both.
        Table table = new Table(tableEntity);
        if (table.exists() == true) {//检查表是否存在，存在的表才加入到Map中
            tableMap.put(tableEntity.tableName.toLowerCase(), table);
            tablesList.add(table); //将表加入到列表中
        }
    }

    /**
     * 注册结构
     *
     * @param structName 结构名
     * @param structInfo 结构
     */
    public void registStruct(String structName, Struct structInfo) {
        // Keyed by the name exactly as given; getStruct needs the same case.
        this.structMap.put(structName, structInfo);
    }

    /**
     * 创建表结构
     *
     * @param zdbDataProvider 数据库提供者的标识
     * @return
     */
    public boolean createTable(String zdbDataProvider, TableBean tableEntity, Struct structInfo) {

        // Builds CREATE TABLE [name] (schema ) from the struct's SQL, then adds an index on
        // PK_UID, so the struct must define a PK_UID column; for a table named Parcel the index is
        // idx_Parcel_PK_UID. Returns true without checking either statement, and does not register
        // the new table.
        String strTableName = tableEntity.tableName;
        String strTableSchema = structInfo.buildCreateSQL();
        String strCreateStmt = "CREATE TABLE [" + strTableName + "] (" + strTableSchema + " );";

        // The provider is resolved through getDataProvider, so an empty id uses the temp provider
        // and a file-name match uses the ZDB provider.
        IDataProvider dp = getInstance().getDataProvider(zdbDataProvider);

        dp.execSql(strCreateStmt);


        dp.execSql("CREATE INDEX [idx_"+tableEntity.tableName +"_PK_UID]" + " ON " + "[" + tableEntity.tableName + "] ([PK_UID]);");

        return true;

    }

    /**
     * 创建表结构，存在表，则替换表
     *
     * @param zdbDataProvider 数据库提供者的标识
     * @param tableEntity     表实体
     * @param structInfo      表结构信息
     * @return
     */
    public boolean createTableOrReplace(String zdbDataProvider, TableBean tableEntity,
                                        Struct structInfo) {
        String strTableName = tableEntity.tableName;
        String strTableSchema = structInfo.buildCreateSQL();
        String strCreateStmt = "CREATE TABLE [" + strTableName + "] (" + strTableSchema + " );";

        IDataProvider dp = getInstance().getDataProvider(zdbDataProvider);
        // Dropping first loses any rows already stored under that name.
        dp.execSql("DROP TABLE IF EXISTS [" + strTableName + "];");
        dp.execSql(strCreateStmt);

        dp.execSql("CREATE INDEX [idx_"+tableEntity.tableName +"_PK_UID]" + " ON " + "[" + tableEntity.tableName + "] ([PK_UID]);");

        return true;

    }

    public boolean createTableOrRematch(String zdbDataProvider, DataTypes.TableType type, Struct structInfo) {
        return false;
    }


    /**
     * 获取数据字典，这样就不需要实例化
     *
     * @param fieldInfo 字段信息
     * @return 对应的数据字典
     */
    public Dictionary getDictionary(StructField fieldInfo) {
        // A field tied to a configured dictionary reads it from the cache by configDictionaryName.
        // Otherwise the dictionary set resolves one from the field itself.
        if (fieldInfo.isConfigDictionary) {
            return dictionarys.getDictionaryCache(fieldInfo.configDictionaryName);
        }
        return dictionarys.getDictionary(fieldInfo);
    }

    /**
     * 获取数据字典组合
     *
     * @return 数据字典配置
     */
    public Dictionarys getDictionarys() {
        return dictionarys;
    }

    /**
     * 注册一个业务对象，但真正会使用的类必须是其子类
     *
     * @param businessObject 业务对象
     * @return
     */
    public boolean registBusinessObject(BusinessObject businessObject) {
        // Once a project is loaded, the object's struct fields are customised before it is
        // registered; before that, it is registered without this step.
        if (isLoadData()) {
            businessObject.customStructFields();
        }
        return businessFactory.registBusinessObject(businessObject);
    }


    /**
     * 根据数据表格对象返回业务对象
     *
     * @param tableData 数据表对象
     * @return
     */
    public BusinessObject getBusinessObject(Table tableData) {
        return businessFactory.getBusinessObject(tableData);
    }

    /**
     * 根据表名返回业务对象
     *
     * @param tableName 表名
     * @return
     */
    public BusinessObject getBusinessObject(String tableName) {
        return businessFactory.getBusinessObject(tableName);
    }

    public BusinessObject getBusinessObject(DataRow row) {
        return businessFactory.getBusinessObject(row);
    }

    /**
     * 注册一个关系
     *
     * @param strRelationName
     * @param parameter
     * @param strTableA
     * @param strTableB
     * @param strLinkDes
     * @param strLinkType
     */
    public void registRelation(String strRelationName, String parameter, String strTableA,
                               String strTableB, String strLinkDes, String strLinkType) {
        // Replaces any relation already stored under the same name.
        TableRelation tr = new TableRelation(strRelationName, parameter, strTableA, strTableB,
                strLinkDes, strLinkType);
        this.relationsMap.put(strRelationName, tr);
    }

    /**
     * 根据表ID，获取表的子表、附件表
     */
    @NonNull
    public ArrayList<Table> getSubRelationTables(String tableBID) {
        // Collects table B of each relation whose table A equals tableBID, ignoring case, and
        // resolves B by id through the shared instance. Relations whose B has no registered table
        // are skipped, and the order follows HashMap iteration.
        ArrayList<Table> systemTables = new ArrayList<Table>();
        for (Map.Entry<String, TableRelation> entry : this.relationsMap.entrySet()) {
            TableRelation tr = entry.getValue();
            String strTableA = tr.getTableA();
            String strTableB = tr.getTableB();
            if (strTableA.toLowerCase().equals(tableBID.toLowerCase())) {
                Table table = dataManager.getTableByID(strTableB);
                if (table != null) {
                    systemTables.add(table);
                }
            }
        }

        return systemTables;
    }

    /**
     * 根据表ID，获取表的子表
     * @param tableId 父表ID
     * @return
     */
    @NonNull
    public List<String> getChildTables(String tableId)
    {
        // Ids are compared lower-cased, and the child values are returned as stored, without
        // resolving them to tables.
        tableId = tableId.toLowerCase();

        List<String> relationTables = new ArrayList<>();

        for (Map.Entry<String, TableRelation> entry : this.relationsMap.entrySet())
        {
            TableRelation tr = entry.getValue();
            String parentTable = tr.getTableA();
            String childTable = tr.getTableB();
            if (parentTable.toLowerCase().equals(tableId))
                relationTables.add(childTable);
        }

        return relationTables;
    }

    /**
     * 根据表ID获取表关系对象
     *
     * @param tableBID
     * @return
     */
    @NonNull
    public ArrayList<TableRelation> getSubRelations(String tableBID) {
        // Returns every relation whose table A matches, ignoring case, in HashMap iteration order.
        ArrayList<TableRelation> systemTables = new ArrayList<TableRelation>();
        for (Map.Entry<String, TableRelation> entry : this.relationsMap.entrySet()) {
            TableRelation tr = entry.getValue();
            String strTableA = tr.getTableA();
            if (strTableA.toLowerCase().equals(tableBID.toLowerCase())) {
                systemTables.add(tr);

            }
        }

        return systemTables;
    }

    /**
     * 根据表B的ID，获取对应的表A
     */
    public ArrayList<Table> getParentTables(String tableBID) {
        // Table A of each relation whose table B matches is looked up by name through the shared
        // instance. An unregistered A adds null to the list.
        ArrayList<Table> systemTables = new ArrayList<Table>();
        for (Map.Entry<String, TableRelation> entry : this.relationsMap.entrySet()) {
            TableRelation tr = entry.getValue();
            String strTableA = tr.getTableA();
            String strTableB = tr.getTableB();
            if (strTableB.toLowerCase().equals(tableBID.toLowerCase())) {
                Table table = dataManager.getTable(strTableA);
                systemTables.add(table);
            }
        }

        return systemTables;
    }


    /**
     * Returns table A of the first relation found for this child, ignoring case, or an empty
     * string when none is found. With several parents, which one is returned depends on HashMap
     * order.
     */
    public String getParentTableName(String tableName) {
        String tableBID = tableName;
        String retVal = "";
        tableBID = tableBID.toLowerCase();
        for (Map.Entry<String, TableRelation> entry : this.relationsMap.entrySet()) {
            TableRelation tr = entry.getValue();
            String strTableB = tr.getTableB();
            if (strTableB.toLowerCase().equals(tableBID)) {
                retVal = tr.getTableA();
                break;
            }

        }
        return retVal;
    }

    /**
     * 创建关联关系过滤表达式
     *
     * @param tableA                 表A
     * @param tableB                 表B
     * @param rowDataContentValueOfA 表A的关系字段的值
     * @return tableB中查询表达式
     */
    public String createRelationQueryFilter(String tableA, String tableB,
                                            DataRow rowDataContentValueOfA) {
        // The relation must exist: getTableRelation returns null otherwise, and the call on it
        // then throws NullPointerException.
        TableRelation tr = getTableRelation(tableA, tableB);
        return tr.createQueryRelationFilter(rowDataContentValueOfA);
    }


    public TableRelation getTableRelation(String tableA, String tableB) {
        // Linear scan comparing both names while ignoring case; returns null when no pair matches.
        for (Map.Entry<String, TableRelation> entry : this.relationsMap.entrySet()) {
            TableRelation tr = entry.getValue();
            String strTableA = tr.getTableA();
            String strTableB = tr.getTableB();
            if (tableA.toLowerCase().equals(strTableA.toLowerCase())
                    && tableB.toLowerCase().equals(strTableB.toLowerCase())) {
                return tr;
            }
        }
        return null;
    }

    /**
     * 根据 表名 看到字段，找到字段的输入类型
     *
     * @param tableName 表名
     * @param fieldName 字段名
     * @return 字段输入类型
     */
    public UniInputType getInputType(String tableName, String fieldName) {
        // Unknown tables and unknown fields both fall back to UniValueFormatText.
        Table table = getTable(tableName);
        UniInputType inputType;
        if (table == null) {// 表未找到
            inputType = UniInputType.UniValueFormatText;// 按照默认处理
        } else {
            StructField fieldInfo = table.getField(fieldName);
            if (fieldInfo == null) {// 字段未找到
                inputType = UniInputType.UniValueFormatText;// 按照默认处理
            } else {
                inputType = fieldInfo.getInputType();
            }
        }
        return inputType;
    }

    /**
     * 注册一个数据字典
     *
     * @param dictionaryKey  数据字典的标示符
     * @param dDictionaryCfg 已经解析的数据字典
     */

    public void registDictionary(String dictionaryKey, Dictionary dDictionaryCfg) {

        this.dictionarys.addDictionaryCache(dictionaryKey, dDictionaryCfg);
    }

    /**
     * 获取数据字典
     *
     * @param dictionaryKey 字典的名称
     * @return 字典的内容
     */
    public Dictionary getDictionary(String dictionaryKey) {
        return this.dictionarys.getDictionaryCache(dictionaryKey);
    }

    /**
     * 设置GIS插件
     *
     * @param gisPlug
     */
    public void setGISPlugIn(IGISPlugIn gisPlug) {
        this.gisPlugIn = gisPlug;
    }

    /**
     * 获取GIS插件对象
     *
     * @return
     */
    public IGISPlugIn getGISPlugIn() {
        return this.gisPlugIn;
    }

    /**
     * 定位数据行
     *
     * @param rowContent
     * @return
     */
    public boolean locateFeature(DataRow rowContent) {
        // Returns false with no plugin. Otherwise the plugin locates the row by its table name and
        // its pk_uid value.
        if (this.gisPlugIn == null) {
            return false;
        } else {
            String mapFeatureName = rowContent.getTableName();

            return gisPlugIn.locateFeature(mapFeatureName, rowContent.getValue("pk_uid"));
        }
    }

    /**
     * 定位并选择数据行
     *
     * @param rowContent 数据行
     * @return 是否定位成功
     */
    public boolean locateAndSelectFeature(DataRow rowContent) {
        // Uses the row's getId, not the pk_uid column that locateFeature reads.
        if (this.gisPlugIn == null) {
            return false;
        } else {
            String tableName = rowContent.getTableName();
            return gisPlugIn.locateAndSelFeature(tableName, rowContent.getId());
        }
    }

    /**
     * 定位并选择数据行
     *
     * @param data 定位数据集合
     * @param pos      要定位的位置
     * @return 是否定位成功
     */
    public boolean locateAndSelectFeature(ArrayList<DataRow> data, int pos, LoadTask.QueryBean bean) {
        // Passes the whole list, the position and the query bean straight to the plugin.
        return gisPlugIn.locateAndSelFeature(data, pos, bean);
    }

    /**
     * 打开明细窗口
     *
     * @param rowContent 数据实体信息
     * @return 成功打开为真，失败为假
     */
    public boolean openDetailView(DataRow rowContent) {
        // Returns false with no plugin or when the row has no id; otherwise the plugin's answer is
        // returned.
        if (this.gisPlugIn == null) {
            return false;
        } else {
            String strTableName = rowContent.getTableName(); // FeatureName
            String strPKService = rowContent.getId();
            if (TextUtils.isEmpty(strPKService)) {
                return false;
            }
            return gisPlugIn.openDetailActivity(strTableName, strPKService);
        }
    }

    /**
     * 获取永久数据库提供者
     *
     * @return 永久数据库提供者
     */
    public IDataProvider getMetaDataProvider() {
        // The project database registered by initProject; null before any project is opened and
        // after close.
        return dataProviderMap.get(metaProviderId);
    }


    /**
     * 是否编辑模式下，即时保存数据到磁盘数据库
     *
     * @return
     */
    public boolean isEditAutoSave() {
        // Fixed to false.
        return false;
    }


    public void addForm(String formName, UniForm uniform) {
        // Keys are stored in upper case. getForm and containsForm upper-case their argument.
        this.uniForms.put(formName.toUpperCase(), uniform);
    }


    /**
     * Upper-cases the name to match addForm's keys; returns null when the form is absent.
     */
    public UniForm getForm(String formName) {
        UniForm uf = null;
        formName = formName.toUpperCase();
        if (this.uniForms.containsKey(formName)) {
            uf = this.uniForms.get(formName);
        }

        return uf;
    }

    public void addMzList(String name, MzList mzList) {
        this.mzLists.put(name.toUpperCase(),mzList);
    }

    public MzList getMZList(String listName) {
     // The key is listName followed by "-LIST", upper-cased as a whole. For example,
     // addMzList("tree-list") stores "TREE-LIST", which getMZList("TREE") and getMZList("tree")
     // both find.
     return this.mzLists.get((listName+"-"+"LIST").toUpperCase());
    }

    public boolean containsForm(String formName) {
        return this.uniForms.containsKey(formName.toUpperCase());
    }

    /**
     * 加载可以使用关键字检索的配置
     */
    public UniSearchableArray loadCSVConfig(String filePath) {
        return UniSearchableArray.createFromCSV(filePath);
    }

    private DisplayWorldToPixelPointListener pixelPointListener;

    public DisplayWorldToPixelPointListener getPixelPointListener() {
        return pixelPointListener;
    }

    public void setPixelPointListener(
            DisplayWorldToPixelPointListener pixelPointListener) {
        this.pixelPointListener = pixelPointListener;
    }

    /**
     * 获取工程配置
     *
     * @return 工程配置参数类
     */
    public DataProperties getProperties() {
        return properties;
    }

    /**
     *
     * @param StructField
     * @param filter 字符串
     * @return
     */
    public Dictionary getDictionary(StructField StructField, String filter) {

        // Same split as getDictionary(StructField), with the filter passed to both the cache
        // lookup and the field dictionary.
        if (StructField.isConfigDictionary) {
            //如果是配置字典的话，查找已经配置的字典
            return dictionarys.getDictionaryCache(StructField.configDictionaryName,filter);
        }

        return dictionarys.getDictionary(StructField, filter);
    }


    //获取表的结构的方法
    public Struct getStruct(String tableName) {
        // Exact-case lookup; returns null when the name was never registered.
        if (this.structMap.containsKey(tableName)) {
            return this.structMap.get(tableName);
        }
        return null;
    }

    /**
     * 判断数据库中是否含有某个表
     * @param strTableName
     * @return 有该表返回true，没有该表返回false
     */
    public boolean isHaveTable(String  strTableName)
    {
        // Requires both a registered entry and a passing exists check at the time of the call.
        Table table =getTable(strTableName);
        return table != null && table.exists();
    }

    /**
     * 设置查询辅助类
     */
    private IQueryTableListen queryTableListen;

    /**
     * 获取查询的图层
     *
     * @return
     */
    public ArrayList<Table> getQueryTables() {
        // The feature-layer list is computed first. Loaded project properties replace it with
        // their queryable tables, cast to ArrayList. Otherwise a listener, if set, receives the
        // feature-layer list and its answer is returned; with neither, the feature-layer list
        // itself is returned.
        ArrayList<Table> queryTables = this.getQueryTables(true);
        if (properties != null) {
            queryTables = (ArrayList<Table>) properties.getQueryableTables();
        } else if (this.queryTableListen != null) {
            queryTables = this.queryTableListen.getQueryTables(this.getQueryTables(true));
        }
        return queryTables;
    }

    /**
     * @param isCollectionlayer 是否只返回要素图层
     * @return
     */
    public ArrayList<Table> getQueryTables(boolean isCollectionlayer) {
        // Keeps tables that exist and have at least one field, and drops system tables whose
        // upper-cased names start with FL_ or FS_, such as fs_data_x. With isCollectionlayer true,
        // only feature layers remain.
        ArrayList<Table> result = new ArrayList<Table>();
        for (int i = 0, size = tablesList.size(); i < size; i++) {
            Table t = tablesList.get(i);
            if (t.exists() && t.getStructFields().size() != 0) {
                String name = t.getTableName().toUpperCase();
                if (!name.startsWith("FL_") && !name.startsWith("FS_")) {
                    if (isCollectionlayer) {
                        if (t.isFeatureLayer()) {
                            result.add(t);
                        }
                    } else {
                        result.add(t);
                    }
                }
            }
        }
        return result;
    }



    /**
     * Set from outside through setZDBDataProvider and not reset by clear or close. getDataProvider
     * substitutes it for providers whose file name matches.
     */
    private IDataProvider zdbDataProvider;


    /**
     * 设置当前ZDBDataProvider
     * @param dataProvider
     */
    public void setZDBDataProvider(IDataProvider dataProvider)
    {
        zdbDataProvider =dataProvider ;
    }

    public IDataProvider getZDBDataProvider() {
        return zdbDataProvider;
    }

    /**
     * 显示校验信息
     * @param checkRules
     */
    public void showCheckInfo(ArrayList<UniCheckRule> checkRules) {

    }

    /**
     * 判断是否已经加载工程
     * @return
     */
    public boolean isLoadData(){
        // A project counts as loaded when the data path is non-empty; initProject sets that path
        // before checking that the file exists.
        String path  = getDataPath();
        return !TextUtils.isEmpty(path);
    }

    public String getTableNameByTableId(String tableId){
        String result = null;
        // Exact-case lookup by s_tableid. A missing registration or an empty name falls back to
        // the id, so an unknown T01 returns T01.
        DataRow reg = tableRegs.get(tableId);
        if(null != reg){
            result = reg.getValue("S_TABLENAME");
        }
        if(TextUtils.isEmpty(result)){
            result = tableId;
        }
        return result;
    }


    /**
     * 根据关系名称获取表关系
     * @param relationName 关系名称
     * @return 表关系，不存在时返回null
     */
    public TableRelation getRelationByRelationName(String relationName){
        // Names built by initTableRelation have the form parent-child, using the table values read
        // from TABLERELATION.
        return relationsMap.get(relationName);
    }

}
