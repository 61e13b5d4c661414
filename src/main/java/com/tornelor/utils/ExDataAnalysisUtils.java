/*
 * Turns survey data packages into local ZDB databases and packs local edits back into upload
 * archives. analysisData unzips an incoming archive and rebuilds each table into a new timestamped
 * ZDB through an ExWorkspacePool. It then moves the map and form config files next to that
 * database. dataSubmit builds an increment database from a ZDB, writes its added, updated and
 * deleted rows as paged JSON tables along with copied attachments, and zips the result. Both
 * public entry points first clear the static errorLog, and on failure return an empty string with
 * the reason left in errorLog, so callers should read errorLog right after an empty result and
 * before the next call.
 */
package com.tornelor.utils;

import android.database.Cursor;
import android.text.TextUtils;

import com.lorvetec.api.replica.mzReplicaConnection;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;
import com.calvira.dradavo.utils.MapzoneConfig;
import cn.dradavo.mapzone.util.TransmissionFileUtils;
import com.tornelor.ExDataPackage;
import com.tornelor.ExField;
import com.tornelor.ExTable;
import com.tornelor.ExWorkspacePool;
import com.tornelor.ExWorkspaceRestore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * All members are static, and errorLog is the only state; it holds whatever the most recent call
 * wrote.
 */
public class ExDataAnalysisUtils {

    /**
     * 收集错误日志
     */
    public static String errorLog = "";

    /**
     * 解析增量包
     */
    public static String analysisData(String zipPath) {

        // Cleared so that a message from an earlier call is not read as this call's failure.
        errorLog = "";
        File zipPathFile = new File(zipPath);
        // The zip name must contain a dot, because lastIndexOf returns -1 without one and
        // substring then throws. The timestamp appended below makes every import a new database:
        // "survey.zip" becomes "survey" plus twelve digits of the current time, used both as the
        // folder name and as the .zdb name.
        String dataName = zipPathFile.getName().substring(0, zipPathFile.getName().lastIndexOf("."));
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        dataName = dataName + formatter.format(curDate);
        // The unpack folder sits beside the incoming zip and is deleted again on every exit path
        // after extraction starts.
        String unZipDir = zipPathFile.getParent() + "/unZip/";

        String zipDirData = unZipDir + "/data.zip";
        String zipDirConfig = unZipDir + "/configFile.zip";
        try {
            // The outer archive must be extracted first, because data.zip and configFile.zip are
            // inside it. They are expanded into data and configFile subfolders.
            DataServiceUtils.upZipFile(new File(zipPath), unZipDir, true);
            DataServiceUtils.upZipFile(new File(zipDirData), unZipDir + "/data", true);
            DataServiceUtils.upZipFile(new File(zipDirConfig), unZipDir + "/configFile", true);
        } catch (Exception e) {
            // Any extraction failure removes the whole unpack folder so that no partial content is
            // left.
            DataServiceUtils.deleteFile(new File(unZipDir));
            errorLog = "解压文件失败: " + e.toString();
            return "";
        }

        // Each entry in the data folder is treated as one table file and is read back by name
        // through the ExDataPackage rooted there.
        ExDataPackage dataPackage = new ExDataPackage(unZipDir + "/data");
        ExWorkspacePool wsPool = new ExWorkspacePool();
        String[] tableFiles = new File(unZipDir + "/data").list();
        if (tableFiles.length > 0) {
            for (int j = 0; j < tableFiles.length; j++) {
                ExTable table = dataPackage.GetTable(tableFiles[j]);
                ExWorkspaceRestore workspaceRestore;
                // dataName is fixed for the whole call, so every table targets the same .zdb path.
                // The first table opens the workspace and stores it in the pool, and later tables
                // reuse it. The pool is also what the later index creation and CloseAndClear act
                // on.
                if (wsPool.Contain(MapzoneConfig.getInstance().getMZDataPath() +
                        dataName + "/" + dataName + ".zdb")) {
                    workspaceRestore = wsPool
                            .GetExWorkspace(MapzoneConfig.getInstance().getMZDataPath() +
                                    dataName + "/" + dataName + ".zdb");
                } else {
                    workspaceRestore = new ExWorkspaceRestore(
                            MapzoneConfig.getInstance().getMZDataPath() + dataName + "/" +
                                    dataName + ".zdb");
                    workspaceRestore.Open();
                    wsPool.Put(MapzoneConfig.getInstance().getMZDataPath() +
                            dataName + "/" + dataName + ".zdb", workspaceRestore);
                }

                // Table creation reports failure by throwing, while import reports it by returning
                // false. Both cases close the pool's workspaces, delete the unpack folder and
                // return an empty string.
                try {
                    workspaceRestore.CreateTable(table);
                } catch (Exception e) {
                    wsPool.CloseAndClear();
                    DataServiceUtils.deleteFile(new File(unZipDir));
                    errorLog = ExDataServiceDefine.CREATETABLEERROE + ":" + e.toString();
                    return "";
                }
                if (!workspaceRestore.ImportData(table)) {
                    wsPool.CloseAndClear();
                    DataServiceUtils.deleteFile(new File(unZipDir));
                    errorLog = "数据导入失败:" + tableFiles[j];
                    return "";
                }
            }
        }
        // Spatial indexes and the increment mechanism are built once, after all tables are
        // imported. The workspaces are then closed.
        wsPool.CreateSpaitalIndexAndIncrecementMechanism();
        wsPool.CloseAndClear();
        File zdbFile = new File(MapzoneConfig.getInstance().getMZDataPath() +
                dataName + "/" + dataName + ".zdb");
        // Only the config release decides success at this point. The unpack folder is deleted in
        // either case.
        boolean flag = unZipConfigFile(new File(unZipDir + "/configFile"), zdbFile);
        // 删除多余的文件
        DataServiceUtils.deleteFile(new File(unZipDir));
        String s;
        // A .mzmap named after the database, which unZipConfigFile creates by renaming, is
        // preferred as the result. For example ".../survey<time>/survey<time>.mzmap" is returned
        // when the config held a map file; otherwise the .zdb path is returned.
        if (flag) {
            File mzmzpFile = new File(zdbFile.getParent() + "/" + dataName + ".mzmap");
            if (mzmzpFile.exists()) {
                s = mzmzpFile.getAbsolutePath();
            } else {
                s = zdbFile.getAbsolutePath();
            }
        } else {
            s = "";
        }
        return s;
    }

    /**
     * 数据提交功能
     *
     * @param dbPath 数据路径
     */
    public static String dataSubmit(String dbPath) {
        // Cleared so that only this submission's failure reason is reported.
        errorLog = "";
        Map<String, String> mCacheZoneCode = new HashMap<>();

        File uploadRootFile = new File(MapzoneConfig.getInstance().getMZRootPath() + "/数据提交");
        if (!uploadRootFile.exists()) {
            uploadRootFile.mkdirs();
        }
        // The temp folder 临时 under the 数据提交 root is wiped and recreated, so files from an earlier
        // submission cannot end up in this package.
        File uploadFilePathFile = new File(uploadRootFile + "/" + "临时");
        if (uploadFilePathFile.exists()) {
            DataServiceUtils.deleteFile(uploadFilePathFile);
        }
        uploadFilePathFile.mkdirs();

        String m_photoZipPath = "";

        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
        Date curDate = new Date(System.currentTimeMillis());
        String date = formatter.format(curDate);

        // The increment database carries the same timestamp that later names the final zip, e.g.
        // "adu" plus twelve digits plus ".zdb" inside the temp folder.
        String aduPath = uploadFilePathFile.getAbsolutePath() + "/" + "adu" + date + ".zdb";

        // The helper is only constructed here. It is opened after Generate has written the
        // increment file at aduPath.
        ExSqliteDatabaseHelper pSqliteDbHelper = new ExSqliteDatabaseHelper(aduPath, false);

        if (!new File(dbPath).exists()) {
            DataServiceUtils.deleteFile(uploadFilePathFile);
            errorLog = ExDataServiceDefine.ZDBNOT;
            return "";
        }

        // The tables to diff are the names listed in the geometry system table, read through the
        // DataManager's shared ZDB provider.
        String[] diffTableNames = CreateDiff(dbPath);

        mzReplicaConnection replicaConn = null;
        // The connection is passed in as null and replaced by the returned one; a null result
        // means the database could not be opened for replication.
        replicaConn = IncrementPackageManager.CreateDBConnection(dbPath, replicaConn);
        if (replicaConn == null) {
            DataServiceUtils.deleteFile(uploadFilePathFile);
            errorLog = ExDataServiceDefine.CREATEDBERROR;
            return "";
        }
        // 删除M_Success记录
        IncrementPackageManager.DeleteMSuccessRecs(replicaConn, null);
        // 生成增量包
        boolean isGenerate = IncrementPackageManager.Generate(replicaConn, diffTableNames, aduPath, null);

        if (!isGenerate) {
            DataServiceUtils.deleteFile(uploadFilePathFile);
            errorLog = ExDataServiceDefine.GENERATEERROR;
            return "";
        }

        // Opens the increment database that Generate just wrote, so the table scan and attachment
        // queries below read the increment and not the source ZDB.
        pSqliteDbHelper.openDB();

        // Yields the base names behind the _A/_U/_D increment tables.
        List<String> tableNames = GetIncreTableNames(pSqliteDbHelper);

        // Files referenced by added or updated document rows are copied into the temp folder's 附件
        // directory before the check below looks for that directory.
        CreateIncrementAdjunct(pSqliteDbHelper, new File(dbPath).getParentFile().getName(),
                uploadFilePathFile, dbPath);

        // A failed write while packing (DataServiceUtils.Zip, ExDataPackage.addTable) is reported
        // like the other failures: no package, and its reason in errorLog.
        try {
            // When no 附件 directory exists, m_photoZipPath stays empty, and the next check relies
            // on that.
            if (new File(uploadFilePathFile.getAbsolutePath() + "/附件/").exists()) {
                m_photoZipPath = uploadFilePathFile.getAbsolutePath() + "/adjunct.zip";
                DataServiceUtils.Zip(uploadFilePathFile.getAbsolutePath() + "/附件/",
                        m_photoZipPath);
            }

            // There is nothing to submit when there are no increment tables and no attachment
            // archive. The temp folder is removed and the error constant is reported.
            if (tableNames.size() <= 0 && TextUtils.isEmpty(m_photoZipPath)) {
                DataServiceUtils.deleteFile(uploadFilePathFile);
                errorLog = ExDataServiceDefine.GENERATEINDEXERROR;
                return "";
            }
            // 解析表
            String jsonCachePath = uploadFilePathFile.getAbsolutePath() + "/json/";
            // The JSON cache is wiped and recreated so that only pages from this run are zipped
            // into data.zip.
            File jsonCachePathFile = new File(jsonCachePath);
            if (jsonCachePathFile.exists()) {
                DataServiceUtils.deleteFile(jsonCachePathFile);
            }
            DataServiceUtils.CreateDir(jsonCachePath);
            // Zone codes are loaded once for all tables. A table without an entry gets "" and its
            // pages carry no code.
            getZoneCode(mCacheZoneCode);
            ExDataPackage dataPackage = new ExDataPackage(jsonCachePath);
            for (String tableName : tableNames) {
                String code = "";
                if (mCacheZoneCode.containsKey(tableName)) {
                    code = mCacheZoneCode.get(tableName);
                }
                // Each table is written as pages of at most 60 rows from each of its insert,
                // delete and update tables, with one JSON file per page.
                CreateJsonTables(dataPackage, pSqliteDbHelper, tableName, 60, code);
            }

            String m_diffZipPath = uploadFilePathFile.getAbsolutePath() + "/data.zip";
            DataServiceUtils.Zip(jsonCachePath, m_diffZipPath);

            List<String> zipNames = new ArrayList<>();

            zipNames.add("adjunct.zip");
            zipNames.add("data.zip");
            File dbPathFile = new File(dbPath);
            // A dbPath ending in "forest.zdb" gives "forest_" plus the timestamp, so the package
            // is written to <root>/数据提交/forest_<timestamp>.zip. Earlier packages in the root stay,
            // because only the temp folder is wiped.
            String zipName = dbPathFile.getName().substring(0, dbPathFile.getName().lastIndexOf(".")) +
                    "_" + date;

            DataServiceUtils.Zip(uploadFilePathFile.getAbsolutePath(),
                    uploadRootFile.getAbsolutePath() + "/" + zipName + ".zip", zipNames);

            // The temp folder is removed after the final zip is written, so its contents appear
            // only inside the package.
            DataServiceUtils.deleteFile(uploadFilePathFile);

            return uploadRootFile.getAbsolutePath() + "/" + zipName + ".zip";
        } catch (RuntimeException e) {
            DataServiceUtils.deleteFile(uploadFilePathFile);
            errorLog = "打包数据失败：" + e;
            return "";
        }
    }

    /**
     * 释放数据包配置文件
     *
     * @param unFile  压缩包的配置文件夹
     * @param zdbFile 释放的ZDB文件
     */
    private static boolean unZipConfigFile(File unFile, File zdbFile) {
        // flag becomes true only if every rename and the map update complete without throwing.
        boolean flag = false;
        File mzmapFile = null;
        try {
            File[] formFile = null;
            //重命名
            for (File f : unFile.listFiles()) {
                if (f.isFile() && f.getName().toUpperCase().endsWith(".MZMAP")) {
                    TransmissionFileUtils.upDatamzmap(f.getAbsolutePath(), zdbFile.getName());
                    mzmapFile = f;
                } else if (f.isDirectory() && f.getName().equals("表单")) {
                    formFile = f.listFiles();
                } else {
                    f.renameTo(new File(zdbFile.getParent() + "/" + f.getName()));
                }
            }

            //创建表单文件夹
            File formPath = new File(zdbFile.getParent() + "/表单");
            // The form folder is created beside the database even when the package held no forms.
            if (!formPath.exists()) {
                formPath.mkdirs();
            }

            if (formFile != null) {
                for (File f : formFile) {
                    f.renameTo(new File(formPath.getAbsolutePath() + "/" + f.getName()));
                }
            }

            //将mzmap文件重命名为zdb名称
            if (mzmapFile != null) {
                String dataName = zdbFile.getName().substring(0, zdbFile.getName().lastIndexOf("."));
                mzmapFile.renameTo(new File(zdbFile.getParent() + "/" + dataName + ".mzmap"));
            }
            flag = true;
        } catch (Exception e) {
            // This overwrites errorLog, so any earlier message from the same call is replaced.
            errorLog = "释放配置文件失败:" + e.toString();
            e.printStackTrace();
        }
        return flag;
    }

    private static String[] CreateDiff(String dbPath) {
        // This is the same shared provider that getZoneCode reads.
        IDataProvider zdbDataProvider = DataManager.getInstance().getZDBDataProvider();
        return GetDiffTableNames(zdbDataProvider);
    }

    /**
     * Fills the caller's map in place, keyed by table Name with its ZoneCode as the value.
     * Existing entries are kept unless a row has the same name, and for duplicate names the last
     * row wins. Nothing is added unless the provider is a SQLiteDataProvider that has
     * SYS_ZoneCode.
     */
    public static void getZoneCode(Map<String, String> mCacheZoneCode) {

        IDataProvider dataProvider = DataManager.getInstance().getZDBDataProvider();
        if (dataProvider != null && dataProvider instanceof SQLiteDataProvider) {
            SQLiteDataProvider zdbDataProvider = (SQLiteDataProvider) dataProvider;
            if (zdbDataProvider != null && zdbDataProvider.isHaveTable("SYS_ZoneCode")) {
                RecordSet recordSet = zdbDataProvider.rawQuery("select * from '" + "SYS_ZoneCode" + "'");
                if (recordSet != null && recordSet.size() > 0) {
                    ArrayList<DataRow> dataRows = recordSet.getDataRows();
                    for (final DataRow dataRow : dataRows) {
                        String name = dataRow.getValue("Name");
                        String code = dataRow.getValue("ZoneCode");
                        mCacheZoneCode.put(name, code);
                    }
                }
            }
        }
    }


    /**
     * A null provider, a null result set or an empty result set all give an empty array.
     * Otherwise, names keep the query's row order, and duplicates are kept.
     */
    public static String[] GetDiffTableNames(IDataProvider zdbDataProvider) {
        String[] tableNames;
        if (zdbDataProvider == null) {
            tableNames = new String[0];
        } else {
            // 系统表里存有要更新的数据表名
            String strSql = "select "
                    + ExDataServiceDefine.SysGeomTb_TableName
                    + " from " + ExDataServiceDefine.SysGeomTbName;

            RecordSet diffRecordSet = zdbDataProvider.rawQuery(strSql);
            if (diffRecordSet == null || diffRecordSet.size() <= 0) {
                tableNames = new String[0];
            } else {
                List<String> diffTableNames = new ArrayList<>();
                ArrayList<DataRow> dataRows = diffRecordSet.getDataRows();
                for (final DataRow dataRow : dataRows) {
                    String diffTableName = dataRow.getValue(ExDataServiceDefine.SysGeomTb_TableName);
                    diffTableNames.add(diffTableName);
                }
                tableNames = new String[diffTableNames.size()];
                for (int i = 0; i < diffTableNames.size(); i++) {
                    tableNames[i] = diffTableNames.get(i);
                }

            }
        }
        return tableNames;
    }

    /**
     * 获取所有的增量表名
     *
     * @return 返回增量表名列表
     */
    private static List<String> GetIncreTableNames(ExSqliteDatabaseHelper pSqliteDbHelper) {
        // Suffixes are matched case-insensitively, and the first appearance sets the order. For
        // example, tables ROAD_A, ROAD_U, X and plot_d give [ROAD, plot].
        List<String> IncreTableNames = new ArrayList<>();
        List<String> strTableNames = pSqliteDbHelper.GetTableNames();
        for (String strTbName : strTableNames) {
            // A name shorter than two characters cannot carry a two-character suffix, and
            // substring would throw on it.
            if (strTbName.length() < 2)
                continue;
            String strRight = strTbName.substring(strTbName.length() - 2);
            if (strRight.toUpperCase().equals("_A") || strRight.toUpperCase().equals("_U") ||
                    strRight.toUpperCase().equals("_D")) {
                String strLeft = strTbName.substring(0, strTbName.length() - 2);
                boolean bFind = false;
                // The duplicate check compares base names exactly, so ROAD_A and road_U yield two
                // separate entries.
                for (String IncreTableName : IncreTableNames) {
                    if (IncreTableName.equals(strLeft)) {
                        bFind = true;
                        break;
                    }
                }
                if (!bFind) {
                    IncreTableNames.add(strLeft);
                }
            }
        }
        return IncreTableNames;
    }

    /**
     * 创造增量附件
     *
     * @param pSqliteDbHelper  数据库
     * @param dataName         ZDB的名称
     * @param aduPathDirectory 暂存的文件夹
     * @param dbPath           ZDB的路径
     */
    private static void CreateIncrementAdjunct(ExSqliteDatabaseHelper pSqliteDbHelper,
                                               String dataName, File aduPathDirectory, String dbPath) {
        // Only added (_A) and updated (_U) document rows are copied. The source is <folder of
        // dbPath>/附件/<ADJUNCT_PATH>/<ADJUNCT_NAME>, and the target is the same relative path under
        // the temp folder.
        if (pSqliteDbHelper.tabbleIsExist("FS_DOCUMENT_A")) {
            Cursor c = pSqliteDbHelper.rawQuery("SELECT * FROM FS_DOCUMENT_A");
            StringBuilder adjunctDataPath = new StringBuilder();
            String attachmentDataPath = new File(dbPath).getParent();
            while (c.moveToNext()) {
                // The builder is emptied for each row, so paths from earlier rows do not
                // accumulate.
                adjunctDataPath.delete(0, adjunctDataPath.length());
                String path = c.getString(c.getColumnIndex("ADJUNCT_PATH"));
                String name = c.getString(c.getColumnIndex("ADJUNCT_NAME"));
                adjunctDataPath.append(attachmentDataPath).append("/附件/")
                        .append(path).append("/").append(name);
                File adjunctDataFile = new File(adjunctDataPath.toString());
                File adujunctFile = new File(aduPathDirectory.getAbsolutePath() + "/附件/" + path + "/" + name);

                // Rows whose file does not exist are skipped without any error.
                if (adjunctDataFile.exists()) {
                    DataServiceUtils.copyfile(adjunctDataFile, adujunctFile, true);
                }
            }
            c.close();
        }
        if (pSqliteDbHelper.tabbleIsExist("FS_DOCUMENT_U")) {
            Cursor c = pSqliteDbHelper.rawQuery("SELECT * FROM FS_DOCUMENT_U");
            StringBuilder adjunctDataPath = new StringBuilder();
            String attachmentDataPath = new File(dbPath).getParent();
            while (c.moveToNext()) {
                adjunctDataPath.delete(0, adjunctDataPath.length());
                String path = c.getString(c.getColumnIndex("ADJUNCT_PATH"));
                String name = c.getString(c.getColumnIndex("ADJUNCT_NAME"));
                adjunctDataPath.append(attachmentDataPath).append("/附件/")
                        .append(path).append("/").append(name);
                File adjunctDataFile = new File(adjunctDataPath.toString());
                File adujunctFile = new File(aduPathDirectory.getAbsolutePath() + "/附件/" + path + "/" + name);
                if (adjunctDataFile.exists()) {
                    DataServiceUtils.copyfile(adjunctDataFile, adujunctFile, true);
                }
            }
            c.close();
        }
    }

    /**
     * 创建单个分页表的增量包
     *
     * @param dataPackage  增量包
     * @param pDbHelper    数据库
     * @param tableName    表名
     * @param nPageSize    分页大小
     * @param partZoneCode 分区代码
     * @return 是否创建成功
     */
    private static boolean CreateJsonTables(ExDataPackage dataPackage, ExSqliteDatabaseHelper pDbHelper,
                                            String tableName,
                                            int nPageSize, String partZoneCode) {
        // If any of the three increment tables cannot be opened, the method returns false without
        // writing pages.
        boolean flag = false;
        SqliteTableReader InsertTableReader = new SqliteTableReader();
        SqliteTableReader DelTableReader = new SqliteTableReader();
        SqliteTableReader UpdateTableReader = new SqliteTableReader();

        if (!InsertTableReader.StartReader(pDbHelper, tableName + "_A", "")) {
            flag = false;
        } else if (!DelTableReader.StartReader(pDbHelper, tableName + "_D", "")) {
            flag = false;
        } else if (!UpdateTableReader.StartReader(pDbHelper, tableName + "_U", "")) {
            flag = false;
        } else {
            boolean bHasPK_UID = false;
            // The _A table's field list is used for all three readers and for every page.
            List<ExField> pFields = pDbHelper.GetFieldsInfo(tableName + "_A");
            if (pFields != null) {
                for (ExField fld : pFields) {
                    if (fld.fieldName.toUpperCase().equals(ExDataServiceDefine.StrPK_UID)) {
                        bHasPK_UID = true;
                        break;
                    }
                }
                // A GUID column is required. Without one, no pages are written, the readers are
                // closed and false is returned.
                int nGUIDIndex = GetGUIDFieldIndex(pFields);
                if (nGUIDIndex < 0) {
                    InsertTableReader.close();
                    DelTableReader.close();
                    UpdateTableReader.close();
                    return false;
                }

                String GeomFieldName = GetGeomFieldName(pDbHelper, tableName);
                String TableTypeVal = GetTableType(pDbHelper, tableName);
                int srid = GetSrid(pDbHelper);
                int nIndex = 0;

                JSONArray InsertRow = InsertTableReader.Read(pFields, nPageSize, true);
                // Unlike the other two readers, the delete reader also receives the GUID column
                // index.
                JSONArray DelRow = DelTableReader.Read(pFields, nGUIDIndex, nPageSize);
                JSONArray UpdateRow = UpdateTableReader.Read(pFields, nPageSize, true);

                // Pages are emitted until all three readers return null. Each round adds one file
                // named tableName_n.json, so three rounds give _0, _1 and _2. A page may carry
                // null for operations that are already exhausted.
                while (InsertRow != null || DelRow != null || UpdateRow != null) {
                    ExTable table = new ExTable();
                    table.setHasPkuid(bHasPK_UID);
                    table.setVersion("1.0");
                    table.setDataName(tableName);
                    table.setTableName(tableName);
                    table.setFields(pFields);
                    table.setSrid(srid);

                    // The geometry field is set only for point, polyline and polygon tables. Pure
                    // and unknown tables get "".
                    if (TableTypeVal.equals(ExDataServiceDefine.TPOINT) ||
                            TableTypeVal.equals(ExDataServiceDefine.TPOLYLINE) ||
                            TableTypeVal.equals(ExDataServiceDefine.TPOLYGON)) {
                        table.setGeomertyFieldName(GeomFieldName);
                    } else {
                        table.setGeomertyFieldName("");
                    }
                    table.setTableType(TableTypeVal);
                    table.setInsertRow(InsertRow);
                    table.setDeleteRow(DelRow);
                    table.setUpdateRow(UpdateRow);
                    table.setFileName(tableName + "_" + nIndex + ".json");

                    if (!TextUtils.isEmpty(partZoneCode)) {
                        table.setCode(partZoneCode);
                    }

                    dataPackage.addTable(table);
                    nIndex++;
                    InsertRow = InsertTableReader.Read(pFields, nPageSize, true);
                    DelRow = DelTableReader.Read(pFields, nGUIDIndex, nPageSize);
                    UpdateRow = UpdateTableReader.Read(pFields, nPageSize, true);
                }
                flag = true;
            }
        }
        // The readers are closed here on every path except the missing-GUID return, which closes
        // them itself.
        InsertTableReader.close();
        DelTableReader.close();
        UpdateTableReader.close();
        return flag;
    }

    /**
     * 获取表字段中的MZ_GUID
     *
     * @param pFields 字段
     * @return 索引
     */
    private static int GetGUIDFieldIndex(List<ExField> pFields) {
        // The counter starts at -1 and is incremented before each comparison, so a match on the
        // third field returns 2. Only the field name is upper-cased.
        int nIndex = -1;
        for (ExField pField : pFields) {
            nIndex++;
            if (pField.fieldName.toUpperCase().equals(ExDataServiceDefine.StrMZ_GUID)) {
                return nIndex;
            }
        }
        return -1;
    }

    /**
     * 获取数据表的几何字段名
     *
     * @param pDbHelper 数据库
     * @param tableName 表名
     * @return 返回几何字段的名称
     */
    private static String GetGeomFieldName(ExSqliteDatabaseHelper pDbHelper, String tableName) {
        // Single quotes in the table name are doubled for the SQL literal, so a'b is queried as
        // 'a''b'.
        String strSql = "select [" + ExDataServiceDefine.SysGeomTb_GeomName + "]" + " from [" + ExDataServiceDefine.SysGeomTbName + "]"
                + " where " + ExDataServiceDefine.SysGeomTb_TableName + "='" + tableName.replace("'", "''") + "'";
        Cursor c = pDbHelper.rawQuery(strSql);
        // A null cursor and a table with no registration row both give "".
        if (c == null) {
            return "";
        }
        String geomName = "";
        if (c.moveToNext()) {
            geomName = c.getString(c.getColumnIndex(ExDataServiceDefine.SysGeomTb_GeomName));
        }
        c.close();
        return geomName;
    }

    /**
     * 读取数据表的类型
     *
     * @param pDbHelper 数据库
     * @param tableName 表名
     * @return 返回表类型
     */
    private static String GetTableType(ExSqliteDatabaseHelper pDbHelper, String tableName) {
        String strSql = "select " + "[" + ExDataServiceDefine.SysGeomTb_GeomType + "]" + " from " +
                "[" + ExDataServiceDefine.SysGeomTbName + "]" + " where " +
                "[" + ExDataServiceDefine.SysGeomTb_TableName + "] = '" + tableName.replace("'", "''") + "'";
        // TUNKNOW remains only when rows exist but the first move fails. A null cursor and a table
        // missing from the system table both give TPURETABLE.
        String nTableType = ExDataServiceDefine.TUNKNOW;
        Cursor c = pDbHelper.rawQuery(strSql);
        if (c != null && c.getCount() > 0) {
            if (c.moveToNext()) {
                String strGeomDes = c.getString(c.getColumnIndex(ExDataServiceDefine.SysGeomTb_GeomType));
                nTableType = DataServiceUtils.GetTableTypeByGeomDes(strGeomDes);
            }
        } else {
            nTableType = ExDataServiceDefine.TPURETABLE;
        }
        if (c != null) {
            c.close();
        }
        return nTableType;
    }

    /**
     * 读取表空间参考
     *
     * @param pDbHelper 数据库
     * @return 返回空间参考编号
     */
    private static int GetSrid(ExSqliteDatabaseHelper pDbHelper) {
        // Reads only the first row of the geometry system table, so one SRID applies to every
        // table in the database. No rows or an empty or NULL value give 0, and a non-numeric value throws
        // NumberFormatException.
        String strSql = "select " + "[" + ExDataServiceDefine.SysGeomTb_Srid + "]" + " from " +
                "[" + ExDataServiceDefine.SysGeomTbName + "]";
        Cursor c = pDbHelper.rawQuery(strSql);
        if (c != null && c.getCount() != 0) {
            if (c.moveToNext()) {
                String str = c.getString(c.getColumnIndex(ExDataServiceDefine.SysGeomTb_Srid));
                // The cursor is closed before parsing, so a NumberFormatException does not leave
                // it open.
                c.close();
                if (TextUtils.isEmpty(str))
                    return 0;
                return Integer.parseInt(str);
            }
        }
        if (c != null) {
            c.close();
        }
        return 0;
    }
}
