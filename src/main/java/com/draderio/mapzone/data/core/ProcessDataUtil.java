/*
 * Merges a project's data files into one SQLite database with the zdb extension and then builds a
 * single dictionary table from every code list the field metadata points at. The zdb file always
 * takes part; a zmd file in the same folder is optional. disposeData drives a run. The nested
 * Project class works on temporary copies of both files and attaches the zmd copy under the ZMD
 * alias. On success it swaps the copy in for the original and keeps backups; on failure it deletes
 * the copies. When a zmd file exists, registration, table definition, field metadata, check-rule
 * and relation rows are copied in a fixed order, each step in its own transaction. copyDictionary
 * then copies dictionary rows and rewrites each field's S_CODETABLEWHERE and S_CODETABLEPK to
 * point into the new table. The static errorInfo string, the singleton's errorList and its
 * treeDomains list carry state across these steps.
 */
package com.draderio.mapzone.data.core;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ProcessDataUtil {

	/** 用来判断字典是否已经被整理 */
	private static final String TN_DICTIONARY = "FL_SYS_BACKUPDICTS";
	/**
	 * This name refers to the table in the main database; TN_ZMD_CHECKRULE names the same table in
	 * the attached one.
	 */
	private static final String TN_CHECK_RULE = "FS_DATACHECK_ITEM";
	public static final String FN_OBJECT_ID = "OBJECTID";
	public static final String FN_CONNECTION_ID = "S_CONNECTIONID";
	public static final String FN_CODE_TABLE_FIELD = "S_CODETABLEFIELD";
	public static final String FN_RELATION_GROUP = "S_RELATIONGROUP";
	public static final String FN_RELATION_INDEX = "I_RELATIONINDEX";
	public static final String FN_TABLE_ID = "S_TABLEID";
	public static final String FN_TREE_TABLE_FIELD = "S_TREETABLEFIELD";
	public static final String FN_CONNECTION_STR = "S_CONNECTIONSTR";
	public static final String TN_ZDB_TABLE_METADATA = "FL_SYS_TABLEMETADATA";// 表 元数据
	/**
	 * Names that start with the ZMD alias refer to tables in the database attached by
	 * Project.getDataBase; isTableExist drops the first four characters of such names and looks up
	 * the rest in ZMD.sqlite_master.
	 */
	public static final String TN_ZMD_TABLE_METADATA = "ZMD.FS_DATA_TABLEMETADATA";
	public static final String TN_ZDB_SYS_TABLE = "FL_SYS_TABLE";// 表 对应的 数据字段
	public static final String TN_ZMD_DATA_TABLE = "ZMD.FS_DATA_TABLE";
	public static final String TN_ZDB_SYS_CONNECTION = "FL_SYS_CONNECTION";// 连接表
	public static final String TN_ZMD_DATA_CONNECTION = "ZMD.FS_DATA_CONNECTION";
	public static final String TN_ZDB_REG = "FL_SYS_DATAREG"; // 表 注册 表名
	public static final String TN_ZMD_REG = "ZMD.FS_DATA_DATAREG";
	public static final String TN_ZMD_CHECKRULE = "ZMD." + TN_CHECK_RULE;
	public static final String TN_ZMD_RELATION = "ZMD.FL_SYS_TABLERELATION";

	public static final String FN_TABLE_NAME = "S_TABLENAME";

	public static final String EXTENSION_ZMD = "zmd";
	public static final String EXTENSION_ZDB = "zdb";
	public static final String DB_ALIAS_NAME = "ZMD";
	/**
	 * Read once when the class loads, and used for the case-insensitive checks on file names,
	 * extensions and column names.
	 */
	public static final Locale DEFAULT_LOCALE = Locale.getDefault();
	/**
	 * startTime is set by disposeData to log the length of a whole run; lastTime is the mark that
	 * outTime measures from and then moves forward.
	 */
	private static long startTime;
	private static long lastTime;
	/**
	 * Static, so the message from one run stays readable through getErrorInfo until copyDictionary
	 * clears it at the start of the next.
	 */
	private static String errorInfo = "";
	/**
	 * Created eagerly; errorList and treeDomains belong to this one instance, so every caller of
	 * getInstance shares them.
	 */
	private static ProcessDataUtil instance = new ProcessDataUtil();
	/**
	 * Filled by handleExceptions with the stack trace of each caught exception; disposeData clears
	 * it before each run.
	 */
	private ArrayList<StackTraceElement[]> errorList = new ArrayList<StackTraceElement[]>();
	/** Domain names whose rows were copied level by level in the current copyDictionary run. */
	private ArrayList<String> treeDomains = new ArrayList<String>();

	/**
	 * Private, so the only instance is the one returned by getInstance.
	 */
	private ProcessDataUtil() {
	}

	/**
	 * Returns whatever copyDictionary or disposeData last stored; copyDictionary resets it to
	 * empty when it starts.
	 */
	public static String getErrorInfo() {
		return errorInfo;
	}

	public static ProcessDataUtil getInstance() {
		return instance;
	}

	/**
	 * Returns the instance's own list rather than a copy, so callers see the traces of the most
	 * recent run.
	 */
	public ArrayList<StackTraceElement[]> getErrorList() {
		return errorList;
	}

	/**
	 * Reports true unless the folder holds exactly one zdb file that already contains
	 * FL_SYS_BACKUPDICTS. With no zdb file, or with several, it answers true without opening
	 * anything.
	 */
	public boolean isDataNeedProcessed(final String projectDir) {
		ArrayList<String> zdbList = getChildrenByExtension(projectDir,
				EXTENSION_ZDB);
		if (zdbList.size() == 1) {
			// Opened read-write even though it is only queried, and closed on both paths below.
			SQLiteDatabase dataBase = SQLiteDatabase.openDatabase(
					zdbList.get(0), null, SQLiteDatabase.OPEN_READWRITE);
			if (isTableExist(dataBase, TN_DICTIONARY)) {
				// 已经 字典表存在
				dataBase.close();
				return false;
			}
			dataBase.close();
		}
		return true;
	}

	/**
	 * 整理某个项目的数据
	 * 
	 * @param zdbPath
	 *            要整理的项目文件路径
	 * @return 成功返回 0 ，否则返回负数(-3 表示整理字典出错，-10 至 -14 表示合并ZMD出错, -100 表示文件找不到)
	 */
	public int disposeData(String zdbPath) {
		// checkData returns false in two cases. A missing file sets resultCode to -100. An already
		// processed file leaves resultCode at 0, so disposeData then returns 0 without changing
		// anything.
		Project project = new Project(zdbPath);
		if (!project.checkData(zdbPath)) {
			return project.getResultCode();
		}

		// The timer and error list are reset only after the checks pass, so an early return keeps
		// the previous run's traces.
		startTime = System.currentTimeMillis();
		errorList.clear();
		int resultCode = 0;
		// The first call copies the zdb file, and the zmd file when present, to .temp files, opens
		// the zdb copy and attaches the zmd copy. All writes below go to these copies.
		SQLiteDatabase dataBase = project.getDataBase();

		// The zmd merge runs only when the project folder holds a zmd file; getZmdPath takes the
		// first one found.
		if (project.hasZmdFile()) {
			resultCode = copyZMDDataToZDB(dataBase);
			if (resultCode != 0) {
				// failing closes the database and deletes the temporary copies, so the original
				// files stay as they were.
				project.failing();
				return resultCode;
			}
		}
		// Runs after the merge so that metadata rows just copied from the zmd side are included in
		// the dictionary work.
		if (!copyDictionary(dataBase)) {
			// Fallback text for the case where copyDictionary returned false without recording a
			// message.
			if (TextUtils.isEmpty(errorInfo)) {
				errorInfo = "整理字典出错:出现未知异常";
			}
			project.failing();
			return -3;
		}
		// successful closes the database, renames the original zdb to .backup and moves the
		// temporary copy into its place.
		project.successful();
		long userTime = System.currentTimeMillis() - startTime;
		Log.i("TAG", "整理数据和新建字典 总耗时：" + userTime);
		return 0;
	}

	/**
	 * 将zmd数据过度到zdb中
	 * 
	 * @param dataBase
	 * @return -10 复制 FS_DATA_DATAREG 出错 -11 复制 FS_DATA_TABLE 出错，-12 复制
	 *         FS_DATA_TABLEMETADATA 出错，-13 复制 FS_DATACHECK_ITEM 出现错误，-14 复制
	 *         FS_DATA_TABLERELATION 出现错误
	 */
	private int copyZMDDataToZDB(SQLiteDatabase dataBase) {
		// Registration must come first. copyTableREG may rename table ids inside the attached zmd
		// tables, and the later steps copy rows by S_TABLEID, so they pick up the renamed ids.
		// Each step commits on its own, so a later failure leaves earlier steps applied in the
		// temporary copy, which failing then deletes.
		if (!copyTableREG(dataBase)) {
			return -10;
		}
		if (!copyTableData(dataBase)) {
			return -11;
		}
		if (!copyTableMetdata(dataBase)) {
			return -12;
		}
		if (!copyCheckRuleTable(dataBase)) {
			return -13;
		}
		if (!copyTableRelation(dataBase)) {
			return -14;
		}
		return 0;
	}

	/**
	 * A project without a relation table in the zmd file counts as success.
	 */
	private boolean copyTableRelation(SQLiteDatabase dataBase) {
		String tableREL = "ZMD.FS_DATA_TABLERELATION";
		String zdbTableRel = "FL_SYS_TABLERELATION";
		if (!isTableExist(dataBase, tableREL)) {
			return true;
		}
		// When the zdb has no relation table yet, CREATE TABLE ... AS SELECT makes one with the
		// zmd table's columns and rows in one statement.
		if (!isTableExist(dataBase, zdbTableRel)) {
			String createSql = "CREATE TABLE " + zdbTableRel + " AS SELECT * FROM  "
					+ tableREL;
			dataBase.execSQL(createSql);
		} else {
			// INSERT OR IGNORE skips zmd rows that clash with a uniqueness constraint on the
			// existing table. SELECT * requires both tables to have their columns in the same
			// order.
			String insertSql = "INSERT OR IGNORE INTO " + zdbTableRel
					+ " SELECT * FROM " + tableREL;
			try {
				dataBase.execSQL(insertSql);
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * Like copyTableRelation, an absent zmd check-rule table counts as success.
	 */
	private boolean copyCheckRuleTable(SQLiteDatabase dataBase) {
		if (!isTableExist(dataBase, TN_ZMD_CHECKRULE)) {
			return true;
		}
		// A table created here is also registered in FL_SYS_DATAREG and FL_SYS_TABLE by
		// createCheckRuleTable.
		if (!isTableExist(dataBase, TN_CHECK_RULE)) {
			createCheckRuleTable(dataBase);
		}
		// When the table's CREATE statement declares a primary key, OBJECTID is left out of both
		// column lists, so SQLite assigns new ids instead of copying ones that may clash. A table
		// just made by createCheckRuleTable takes this path because its OBJECTID is INTEGER
		// PRIMARY KEY AUTOINCREMENT.
		boolean hasPrimayKey = hasPrimayKey(dataBase, TN_CHECK_RULE);
		StringBuffer buffer = new StringBuffer();
		buffer.append("INSERT INTO ").append(TN_CHECK_RULE).append("(");
		if (!hasPrimayKey) {
			buffer.append("OBJECTID,");
		}

		buffer.append(
				"I_VERSION,I_POBJECTID,I_SCHEMEID,C_DATACHECTITEMNAME,"
						+ "I_DATACHECTITEMID,I_CHECKITEMGROUPTYPE,"
						+ "I_CHECKSTATE,I_ERRORCOUNT,I_ISAPPLY,"
						+ "B_DATACHECKPARAMETER,C_ATTRIBUTEFILTER,I_CHECKTYPE)")
				.append(" SELECT ");
		if (!hasPrimayKey) {
			buffer.append("OBJECTID,");
		}
		buffer.append(
				"I_VERSION,I_POBJECTID,I_SCHEMEID,C_DATACHECTITEMNAME,"
						+ "I_DATACHECTITEMID,I_CHECKITEMGROUPTYPE,"
						+ "I_CHECKSTATE,I_ERRORCOUNT,I_ISAPPLY,"
						+ "B_DATACHECKPARAMETER,C_ATTRIBUTEFILTER,I_CHECKTYPE")
				.append(" FROM ").append(TN_ZMD_CHECKRULE);

		String insertSql = buffer.toString();
		boolean success;
		try {
			// The single INSERT ... SELECT runs in a transaction; on an exception it is rolled
			// back in the finally block and the trace is recorded.
			dataBase.beginTransaction();
			dataBase.execSQL(insertSql);
			dataBase.setTransactionSuccessful();
			success = true;
		} catch (Exception e) {
			success = false;
			handleExceptions(e);
		} finally {
			dataBase.endTransaction();
		}
		return success;
	}

	private boolean hasPrimayKey(SQLiteDatabase dataBase, String tableName) {
		// Reads the stored CREATE statement of FS_DATACHECK_ITEM from the main database's schema
		// and looks for the word PRIMARY in upper case. A missing table or an empty statement
		// gives false.
		String sql = "Select sql From MAIN.[sqlite_master] WHERE name='FS_DATACHECK_ITEM'";
		Cursor cursor = dataBase.rawQuery(sql, null);
		if (cursor.moveToNext()) {
			String createSql = cursor.getString(0);
			if (!TextUtils.isEmpty(createSql)
					&& createSql.toUpperCase().contains("PRIMARY")) {
				cursor.close();
				return true;
			}
		}
		cursor.close();
		return false;
	}

	private void createCheckRuleTable(SQLiteDatabase dataBase) {
		String createSql = "CREATE TABLE "
				+ TN_CHECK_RULE
				+ " ("
				+ FN_OBJECT_ID
				+ "  INTEGER PRIMARY KEY AUTOINCREMENT,I_VERSION  INT,"
				+ "I_POBJECTID  INT,I_SCHEMEID  INT,"
				+ "C_DATACHECTITEMNAME  TEXT,I_DATACHECTITEMID  TEXT,I_CHECKITEMGROUPTYPE  INT,"
				+ "I_CHECKSTATE  INT,I_ERRORCOUNT  INT,I_ISAPPLY  INT,B_DATACHECKPARAMETER  BLOB,"
				+ "C_ATTRIBUTEFILTER  TEXT,I_CHECKTYPE  INT)";
		dataBase.execSQL(createSql);

		// A free table id is found by appending one letter at a time. For example, if
		// FS_DATACHECK_ITEM is taken it tries FS_DATACHECK_ITEMA, then FS_DATACHECK_ITEMB; each
		// try replaces the suffix rather than adding to it.
		String tableName = TN_CHECK_RULE;
		String tableId = tableName;
		int number = 65;
		while (hasTableId(dataBase, TN_ZDB_REG, tableId)) {
			tableId = tableName + (char) number++;
		}
		// This is the id of a connection whose string, cut at the first semicolon, ends in .zdb.
		// Because it is read from a HashMap, the choice among several matches is not fixed. It is
		// empty when none match.
		String connectionId = getZDBConnectionId(dataBase, TN_ZDB_SYS_CONNECTION);

		// getMaxObjectId already adds one, so this is the next free OBJECTID in the registration
		// table.
		long maxObjectId = getMaxObjectId(dataBase, TN_ZDB_REG);
		String registerSql = "INSERT INTO " + TN_ZDB_REG + "(" + FN_OBJECT_ID
				+ ",I_VERSION,I_GROUPNAME,S_TABLEID,S_TABLENAME,S_CONNECTIONID,"
				+ "S_TABLEALIASNAME)" + " VALUES(" + maxObjectId + ",1,'数据质检','"
				+ tableId + "','" + tableName + "','" + connectionId + "','数据质检')";
		dataBase.execSQL(registerSql);

		// The definition row uses the same id as the registration row and leaves S_TREETABLEFIELD
		// and S_CODETABLEFIELD empty.
		String tableDataSql = "INSERT INTO " + TN_ZDB_SYS_TABLE
				+ "(I_VERSION,S_TABLEID,S_TABLEALIASNAME,S_TREETABLEFIELD,S_CODETABLEFIELD,I_TABLETYPE,S_TABLEGROUP)"
				+ " VALUES(1,'" + tableId + "','数据质检','','','1','数据质检')";
		dataBase.execSQL(tableDataSql);
	}

	/**
	 * Logs the time since the previous call and moves the mark, so successive calls give lap
	 * times.
	 */
	private void outTime(String string) {
		long time = System.currentTimeMillis();
		Log.i("TAG", string + "耗时： " + (time - lastTime));
		lastTime = time;
	}

	/**
	 * Renames the file by appending .abandon; a failed rename is only logged.
	 */
	private void modifyFileName(String zmdPath) {
		File file = new File(zmdPath);
		if (!file.renameTo(new File(file.getAbsolutePath() + ".abandon"))) {
			Log.e("TAG", "修改文件名失败：" + file.getAbsolutePath());
		}
	}

	/**
	 * 判断表是否存在，以 ZMD 开头的表在附加的 ZMD 库中查找
	 */
	private static boolean isTableExist(SQLiteDatabase dataBase, String tableName) {
		// Main-database names are looked up in sqlite_master. Any name beginning with the three
		// letters of the alias is looked up in the attached database instead.
		String masterTable = "sqlite_master";
		if (tableName.startsWith(DB_ALIAS_NAME)) {
			masterTable = DB_ALIAS_NAME + ".sqlite_master";
			// Drops the four characters of the alias and its dot. For example, ZMD.FS_DATA_TABLE
			// is looked up as FS_DATA_TABLE in ZMD.sqlite_master.
			if (tableName.length() > 4) {
				tableName = tableName.substring(4);
			}
		}
		// The name is placed inside a quoted literal and compared as-is against type='table'
		// entries, so views do not count.
		String sql = "select count(*)  from " + masterTable
				+ " where type='table' and name = '" + tableName + "'";
		Cursor cursor = dataBase.rawQuery(sql, null);
		boolean exists = false;
		if (cursor.moveToNext()) {
			exists = cursor.getInt(0) > 0;
		}
		cursor.close();
		return exists;
	}

	/**
	 * 新建字典表，将各字段挂接的字典复制到新字典表中，并更新 FL_SYS_TABLEMETADATA 中的 S_CODETABLEPK 和
	 * S_CODETABLEWHERE。 S_CODETABLEWHERE 中不含 DOMAINNAME 的按树级字典处理，按级别从大到小逐级插入。
	 * 
	 * @param dataBase
	 * @return 是否整理成功
	 */
	private boolean copyDictionary(SQLiteDatabase dataBase) {

		// Clears the per-run state shared through the static message and the instance's domain
		// list.
		boolean success = true;
		errorInfo = "";
		treeDomains.clear();
		String dicTableId;
		// Creating the table happens before the transaction below, so a later rollback does not
		// undo it; on failure the whole temporary file is deleted instead.
		if (!isTableExist(dataBase, TN_DICTIONARY)) {
			dicTableId = createDictionaryTable(dataBase);
		} else {
			// 如果FL_SYS_BACKUPDICTS 表存在，则一定在FL_SYS_DATAREG中注册
			dicTableId = getDictionaryTableId(dataBase);
		}

		// 字典关键字，字典名称
		HashMap<String, String> dicKeyMap = new HashMap<String, String>();
		// 字典表名称，字典名称
		HashMap<String, String> dicTableMap = new HashMap<String, String>();
		// 记录已经检查过的字典表Id
		HashMap<String, Boolean> checkedDicTable = new HashMap<String, Boolean>();
		// Joins the zdb connection, registration and table-definition rows, keyed by lower-case
		// table id. After a zmd merge these rows already include the merged tables.
		HashMap<String, TableInfo> tablesInfo = getDataTablesInfo(dataBase,
				TN_ZDB_SYS_CONNECTION, TN_ZDB_REG, TN_ZDB_SYS_TABLE);
		// Only fields with both a dictionary table id and a condition are returned, ordered by
		// I_RELATIONINDEX descending.
		ArrayList<FieldInfo> allDicFields = getAllDicFields(dataBase);
		// Kept outside the loop so the catch block can name the field that was being processed.
		FieldInfo currentDicField = null;

		try {

			// One transaction covers all dictionary copies and metadata updates. A break or an
			// exception leaves it unmarked, and the finally block rolls everything back.
			dataBase.beginTransaction();

			for (FieldInfo fieldInfo : allDicFields) {
				currentDicField = fieldInfo;
				// S_CODETABLEPK holds the dictionary's table id, which is matched
				// case-insensitively against the lower-case keys.
				TableInfo dicTable = tablesInfo
						.get(fieldInfo.codeTablePK.toLowerCase());
				if (dicTable == null) {
					errorInfo = TN_ZDB_TABLE_METADATA + " 中 S_TABLEID ='"
							+ fieldInfo.tableId + "', S_FIELDNAME = '"
							+ fieldInfo.fieldName + "'的记录所配置的字典表 ("
							+ fieldInfo.codeTablePK + ")在" + TN_ZDB_SYS_TABLE
							+ "中没有注册信息";
					success = false;
					break;
				}

				// getTableName adds the ZMD prefix for tables whose connection string ends in zmd,
				// so the existence check goes to the attached database.
				if (!isTableExist(dataBase, dicTable.getTableName())) {
					errorInfo = TN_ZDB_TABLE_METADATA + " 中 S_TABLEID ='"
							+ fieldInfo.tableId + "', S_FIELDNAME = '"
							+ fieldInfo.fieldName + "'的记录所配置的字典表 ("
							+ dicTable.tableName + ")在数据库中找不到";
					success = false;
					break;
				}

				// Each dictionary table is validated once per run, keyed by lower-case id.
				if (checkedDicTable.containsKey(dicTable.tableId.toLowerCase()) == false) {
					// When S_CODETABLEFIELD is empty, it is built from the third and fourth tree
					// fields. For example, ID,PID,DM,MC,JB gives DM,MC. The shared TableInfo is
					// changed, so later fields using the same table see the derived value.
					if (TextUtils.isEmpty(dicTable.codeTableField)) {
						if (!TextUtils.isEmpty(dicTable.treeTableField)) {
							String fileds[] = dicTable.treeTableField
									.split(",");
							if (fileds.length >= 4) {
								dicTable.codeTableField = fileds[2] + ","
										+ fileds[3];
							} else {
								errorInfo = "在" + TN_ZDB_SYS_TABLE + " 表中 S_TABLEID ='"
										+ dicTable.tableName
										+ "' 的记录没有配置S_CODETABLEFIELD";
								success = false;
								break;
							}
						} else {
							errorInfo = "在" + TN_ZDB_SYS_TABLE + " 表中 S_TABLEID ='"
									+ dicTable.tableName + "' 的记录没有配置S_CODETABLEFIELD";
							success = false;
							break;
						}
					}
					// At least a code column and a description column are needed.
					String codeName[] = dicTable.codeTableField.split(",");
					if (codeName.length < 2) {
						errorInfo = "在" + TN_ZDB_SYS_TABLE + " 表中 S_TABLEID ='"
								+ dicTable.tableName + "' 的记录所配置的S_CODETABLEFIELD"
								+ "字段不正确";
						success = false;
						break;
					}

					// The tree field list is needed even for flat dictionaries, because getFieldId
					// and getFieldDicItems read the id from its first entry.
					if (TextUtils.isEmpty(dicTable.treeTableField)) {
						errorInfo = "在" + TN_ZDB_SYS_TABLE + " 表中 S_TABLEID ='"
								+ dicTable.tableName + "' 的记录没有配置的S_TREETABLEFIELD"
								+ "字段";
						success = false;
						break;
					}

					String treeTableField[] = dicTable.treeTableField
							.split(",");
					// Five entries are needed: id, parent id, code, description and level, in that
					// order.
					if (treeTableField.length < 5) {
						errorInfo = "在" + TN_ZDB_SYS_TABLE + " 表中 S_TABLEID ='"
								+ dicTable.tableName + "' 的记录所配置的S_TREETABLEFIELD"
								+ "字段不正确,最少需要配置5项";
						success = false;
						break;
					}

					// Recorded only after every check passes; a failing table ends the loop
					// anyway.
					checkedDicTable.put(dicTable.tableId.toLowerCase(), true);
				}
				String codeTableWhere = fieldInfo.codeTableWhere;
				// A condition without DOMAINNAME means the whole table is copied once, under the
				// domain name returned by copyDictionaryTable, and cached by table name. An empty
				// result is not cached, so the next field using that table tries again.
				if (isTreeDictionary(codeTableWhere)) {
					// 树级字典表整表只复制一次
					String domainName = dicTableMap.get(dicTable
							.getTableName());
					if (TextUtils.isEmpty(domainName)) {
						domainName = copyDictionaryTable(dataBase, dicTable,
								fieldInfo);
						dicTableMap.put(dicTable.getTableName(), domainName);
					}
					// The new condition is the domain plus any level condition from the original,
					// renamed to I_JB. For example, table T1 with level column JB and condition
					// JB<=2 gives [C_DOMAINNAME]='T1' AND I_JB<=2.
					codeTableWhere = "[C_DOMAINNAME]='" + domainName + "'";
					String jbName = getDicTableJbName(dataBase, dicTable);
					String jbFilter = getDictionaryJBValue(fieldInfo, jbName);
					if (!jbFilter.isEmpty()) {
						codeTableWhere += (" AND " + jbFilter);
					}
				} else {
					// 相同字典表和相同DOMAINNAME条件的字典只复制一次
					String dicKey = fieldInfo.codeTablePK + "-"
							+ getDictionaryFilter(codeTableWhere);
					String doMainNameValue = dicKeyMap.get(dicKey);
					// An empty domain name means the copy failed, so nothing is cached for that
					// key.
					if (TextUtils.isEmpty(doMainNameValue)) {
						doMainNameValue = copyDictionaryToNewTable(dataBase,
								dicTable, fieldInfo);
						dicKeyMap.put(dicKey, doMainNameValue);
					}
					codeTableWhere = getCodeTableWhere(doMainNameValue,
							dicTable, fieldInfo);
				}

				// Quotes are doubled because the condition is placed inside a single-quoted SQL
				// literal in the UPDATE below.
				codeTableWhere = codeTableWhere.replace("'", "''");

				String update = "UPDATE " + TN_ZDB_TABLE_METADATA
						+ " SET S_CODETABLEWHERE='" + codeTableWhere
						+ "' WHERE S_TABLEID='" + fieldInfo.tableId
						+ "' AND S_FIELDNAME='" + fieldInfo.fieldName + "'";
				dataBase.execSQL(update);

			}
			// Any break above has set errorInfo. Returning here skips setTransactionSuccessful,
			// and the finally block still ends and rolls back the transaction.
			if (!TextUtils.isEmpty(errorInfo)) {
				success = false;
				return success;
			}
			// While copying tree dictionaries, insertTreeDictionary used I_ISEDIT to hold each
			// row's old parent id. Once all parent links are rewritten, every listed domain gets
			// I_ISEDIT=1.
			String updateSql = "UPDATE " + TN_DICTIONARY
					+ " SET I_ISEDIT=1 WHERE [C_DOMAINNAME]=?";
			for (String treeDomain : treeDomains) {
				dataBase.execSQL(updateSql, new Object[] { treeDomain });
			}

			// Every field whose dictionary was copied now points at the single new dictionary
			// table. Its rows are told apart by the rewritten S_CODETABLEWHERE.
			updateSql = "UPDATE " + TN_ZDB_TABLE_METADATA
					+ " SET S_CODETABLEPK='" + dicTableId + "' WHERE "
					+ "S_CODETABLEPK IS NOT NULL AND " + " S_CODETABLEPK!=''"
					+ " AND S_CODETABLEWHERE IS NOT NULL AND S_CODETABLEWHERE<>''";
			dataBase.execSQL(updateSql);

			// The return inside try still runs the finally block, which now commits.
			dataBase.setTransactionSuccessful();
			return success;
		} catch (Exception e) {
			// The message names the table id and field being processed when the exception was
			// thrown.
			if (currentDicField != null) {
				errorInfo = "整理 " + TN_ZDB_TABLE_METADATA + " 中  S_TABLEID = '"
						+ currentDicField.tableId + "' S_FIELDNAME ='"
						+ currentDicField.fieldName + "'  挂接的字典出错。 "
						+ "异常信息：" + e.toString();
			} else {
				errorInfo = "整理字典出错,捕获异常信息如下：" + e.toString();
			}
			success = false;
			handleExceptions(e);
		} finally {
			dataBase.endTransaction();
		}
		return success;
	}

	private String getCodeTableWhere(String doMainNameValue, TableInfo dicTable,
			FieldInfo dicField) {
		// The domain condition comes first. Each AND part of the original condition without
		// DOMAINNAME is then appended, trimmed and upper-cased, so string literals in those parts
		// are upper-cased too.
		String codeTableWhere = "[C_DOMAINNAME]='" + doMainNameValue + "'";
		// 按 AND 将原始条件切为数组
		String temp[] = dicField.codeTableWhere.toUpperCase().split("\\bAND\\b");
		StringBuilder builder = new StringBuilder(codeTableWhere);
		for (String filter : temp) {
			// 除 DOMAINNAME 以外的条件都拼接到 builder 里
			if (!filter.contains("DOMAINNAME")) {
				builder.append(" AND ").append(filter.trim());
			}
		}
		String dicWhere = builder.toString();
		// The nine new column names, in the same positions as the old names from getOldFields.
		String[] newFields = "I_ID,I_PARID,C_CODE,C_DESCRIBE,I_JB,I_ISUSED,I_ISEDIT,I_BH,C_DOMAINNAME"
				.split(",");
		// For example, tree fields ID,PID,DM,MC,JB and the original condition DOMAINNAME='LAND'
		// AND JB=2 with domain LAND first give [C_DOMAINNAME]='LAND' AND JB=2. The replacements
		// then turn JB into I_JB.
		String oldFields[] = getOldFields(dicTable);
		int len = Math.min(oldFields.length, newFields.length);

		// 依次将原始字段替换为新的字典字段
		for (int i = 0; i < len; i++) {
			// Empty slots are skipped. String.replace works on substrings, not whole identifiers,
			// so an old name that appears inside other text in the condition is replaced there
			// too.
			if (!TextUtils.isEmpty(oldFields[i])) {
				dicWhere = dicWhere.replace(oldFields[i], newFields[i]);
			}
		}
		return dicWhere;
	}

	private String[] getOldFields(TableInfo dicTable) {
		String treeTableField = dicTable.treeTableField;
		// Nine slots, one for each new dictionary column; unset slots stay empty.
		String oldFields[] = { "", "", "", "", "", "", "", "", "" };
		if (!TextUtils.isEmpty(treeTableField)) {
			String fields[] = treeTableField.split(",");

			// Tree field entries fill the slots in order, and any entries past nine are ignored.
			int i = 0;
			for (String field : fields) {
				oldFields[i++] = field.trim();
				if (i == oldFields.length) {
					break;
				}
			}

		}
		// The code and description columns from S_CODETABLEFIELD replace slots 2 and 3.
		// copyDictionary checks beforehand that the field holds at least two names.
		String codeTableField = dicTable.codeTableField;
		if (!TextUtils.isEmpty(codeTableField)) {
			String codeName[] = codeTableField.split(",");
			oldFields[2] = codeName[0].trim();
			oldFields[3] = codeName[1].trim();
		}
		return oldFields;
	}

	/**
	 * @param dicField
	 * @param jbName
	 *            字典表中的级别字段名
	 * @return 原条件中的级别条件，级别字段名替换为 "I_JB"，如 I_JB<=5；没有则为空
	 */
	private String getDictionaryJBValue(FieldInfo dicField, String jbName) {
		// Both the condition and the level name are upper-cased, so the level name is matched
		// regardless of case.
		String filters[] = dicField.codeTableWhere.toUpperCase().split("\\bAND\\b");
		jbName = jbName.toUpperCase();

		// First choice: the AND part that contains the known level column, with every occurrence
		// renamed to I_JB.
		if (!TextUtils.isEmpty(jbName)) {
			for (String filter : filters) {
				if (filter.contains(jbName)) {
					return filter.replace(jbName, "I_JB");
				}
			}
		}

		// Fallback when no level column is known or none matched: the first part containing JB
		// that splits into exactly two sides around a comparison. For example, LEVEL_JB>=3 splits
		// into LEVEL_JB and 3 and becomes I_JB>=3. The result is not trimmed.
		String jbFilter = "";
		for (String filter : filters) {
			if (filter.contains("JB")) {
				String[] temp = filter.split("<=|>=|>|<|=");
				if (temp.length == 2) {
					jbFilter = filter.replace(temp[0], "I_JB");
					break;
				}
			}
		}
		return jbFilter;
	}

	/**
	 * 照搬树级字典
	 * 
	 * @param dataBase
	 * @param dicTable
	 * @param dicField
	 * @return 新的字典名称，空为出错
	 */
	private String copyDictionaryTable(SQLiteDatabase dataBase,
			TableInfo dicTable, FieldInfo dicField) {

		// The domain name for a whole-table copy is the dictionary's table id, taken from the
		// field's S_CODETABLEPK.
		String doMainName = dicField.codeTablePK;
		String jbName = getDicTableJbName(dataBase, dicTable);
		// Without a level column the copy cannot run level by level, so the empty name reports
		// failure to copyDictionary.
		if (TextUtils.isEmpty(jbName)) {
			doMainName = "";
		} else {
			// Levels come from the whole table, largest first.
			int[] jbArray = getDictionaryJBArray(dataBase, dicTable, jbName);
			// With the tree flag, I_ISEDIT is filled from the old parent id column, ready for
			// relinking in insertTreeDictionary.
			String insertSql = createCopyDictionarySql(dicTable, "", doMainName, true);
			if (TextUtils.isEmpty(insertSql)) {
				doMainName = "";
			} else {
				insertTreeDictionary(dataBase, dicTable, "", doMainName, jbArray, insertSql);
			}
		}
		return doMainName;
	}

	/**
	 * 按级别逐级插入树级字典：第一个级别整体插入，其后各级逐条插入，并用新插入的Id更新其下级的 I_PARID
	 */
	private void insertTreeDictionary(SQLiteDatabase dataBase,
			TableInfo dicTable, String dicWhere, String doMainName,
			int[] jbArray, String insertSql) {
		// The caller's condition, if any, is joined with AND so that each level filter stays
		// inside it. Whole-table copies pass an empty condition.
		if (!TextUtils.isEmpty(dicWhere)) {
			dicWhere += " AND ";
		}
		// Recorded so that copyDictionary can reset I_ISEDIT to 1 for this domain after the field
		// loop.
		treeDomains.add(doMainName);
		String jbName = getDicTableJbName(dataBase, dicTable);
		// Example: old rows A (id 10, parent 0, level 1) and B (id 20, parent 10, level 2) give
		// jbArray {2,1}. Level 2 inserts B with I_PARID=10 and I_ISEDIT=10. Level 1 inserts A and
		// gets new id 7. The update then sets I_PARID=7 on every row of the domain whose I_ISEDIT
		// is 10, so B points to A's new id.
		for (int i = 0; i < jbArray.length; i++) {
			int I_JB = jbArray[i];

			String whereFilter = dicWhere + jbName + "="
					+ Integer.toString(I_JB);
			String sql = insertSql + " WHERE " + whereFilter;
			// The first level is inserted in one statement without reading back new ids. Its rows
			// are relinked only as children of later levels, which relies on parents having
			// smaller level values than their children.
			if (i == 0) {
				dataBase.execSQL(sql);
				continue;
			}
			// The old id and code of every row at this level, within the caller's condition.
			ArrayList<DicItemInfo> dicItems = getFieldDicItems(dataBase,
					dicTable, whereFilter);
			if (dicItems.size() > 0) {
				// The single-row insert selects the source row by its old id in the first tree
				// field.
				String singleInsertSql = insertSql + " WHERE " + dicWhere
						+ getFieldId(dicTable) + "=?";
				SQLiteStatement insertStatement = dataBase
						.compileStatement(singleInsertSql);

				// The update finds already inserted rows of this domain whose temporary I_ISEDIT
				// equals the old id of the row just inserted, and points their I_PARID at its new
				// id.
				String updateSql = "UPDATE " + TN_DICTIONARY
						+ " SET I_PARID=? WHERE [C_DOMAINNAME]='" + doMainName
						+ "' AND I_ISEDIT=?";
				SQLiteStatement updateStatement = dataBase
						.compileStatement(updateSql);
				for (DicItemInfo dicItem : dicItems) {
					insertStatement.bindString(1, dicItem.id);
					// executeInsert returns the new row's rowid, which is I_ID because I_ID is an
					// INTEGER PRIMARY KEY.
					long newId = insertStatement.executeInsert();
					updateStatement.bindLong(1, newId);
					updateStatement.bindString(2, dicItem.id);
					updateStatement.executeUpdateDelete();
				}
			}
		}
	}

	/**
	 * 获取字典表的级别字段名：S_TREETABLEFIELD 多于4项时取第5项，否则在表字段中查找
	 */
	private String getDicTableJbName(SQLiteDatabase dataBase, TableInfo dicTable) {
		// With four or fewer tree fields, the level column is guessed from the table's columns: an
		// exact I_JB or L_JB first, then any column whose name contains JB. These names are
		// returned upper-cased, and an empty string means none was found.
		String jbName = "";
		String codeFields[] = dicTable.treeTableField.split(",");
		if (codeFields.length <= 4) {
			String[] tableFields = getTableFields(dataBase,
					dicTable.getTableName());
			for (String field : tableFields) {
				field = field.toUpperCase();
				if (field.equals("I_JB") || field.equals("L_JB")) {
					jbName = field;
					break;
				}
			}

			if (TextUtils.isEmpty(jbName)) {
				for (String field : tableFields) {
					field = field.toUpperCase();
					if (field.contains("JB")) {
						jbName = field;
						break;
					}
				}
			}
		} else {
			// With five or more entries, the fifth is used as written. For example,
			// ID,PID,DM,MC,LEVEL gives LEVEL.
			jbName = codeFields[4];
		}
		return jbName;
	}

	/**
	 * The first tree field is the old id column, used to select single rows in
	 * insertTreeDictionary.
	 */
	private String getFieldId(TableInfo dicTable) {
		String codeFields[] = dicTable.treeTableField.split(",");
		return codeFields.length > 0 ? codeFields[0] : "";
	}

	/**
	 * jb 的数组，从大到小，用于插入一个一个的jb的数据
	 * 
	 * @param dataBase
	 * @param dicTable
	 * @param jbName
	 * @return jbArray
	 */
	private int[] getDictionaryJBArray(SQLiteDatabase dataBase,
			TableInfo dicTable, String jbName) {

		// Distinct levels of the whole table, largest first, with no condition applied.
		String sql = "SELECT DISTINCT " + jbName + " FROM "
				+ dicTable.getTableName() + " ORDER BY " + jbName + " DESC";
		Cursor cursor = dataBase.rawQuery(sql, null);
		// The array is sized from the cursor's row count, one slot for each distinct level.
		int jbArray[] = new int[cursor.getCount()];
		int i = 0;
		while (cursor.moveToNext()) {
			jbArray[i++] = cursor.getInt(0);
		}

		cursor.close();
		return jbArray;
	}

	/**
	 * @param codeTableWhere
	 * @return 是否是树级字典
	 */
	private boolean isTreeDictionary(String codeTableWhere) {
		// Null is treated as empty, so a missing condition counts as a tree dictionary.
		if (codeTableWhere == null) {
			codeTableWhere = "";
		}
		// The check ignores case. JB<=3 counts as a tree dictionary; DomainName='X' does not.
		return !codeTableWhere.toUpperCase().contains("DOMAINNAME");
	}

	/**
	 * @param dataBase
	 * @return 字典注册表Id
	 */
	private String getDictionaryTableId(SQLiteDatabase dataBase) {
		// An empty string is returned when FL_SYS_BACKUPDICTS has no registration row.
		String querySql = "SELECT S_TABLEID FROM " + TN_ZDB_REG
				+ " WHERE S_TABLENAME='" + TN_DICTIONARY + "'";
		Cursor cursor = dataBase.rawQuery(querySql, null);
		String tableId = "";
		if (cursor.moveToNext()) {
			tableId = cursor.getString(0);
		}
		cursor.close();
		return tableId;
	}

	/**
	 * 将数据复制到新的字典表中
	 * 
	 * @param dataBase
	 * @param dicTable
	 * @param dicField
	 * @return 域名称
	 */
	private String copyDictionaryToNewTable(SQLiteDatabase dataBase,
			TableInfo dicTable, FieldInfo dicField) {

		// getDoMainNameValue also makes the name unique among existing domains; an empty result
		// means failure.
		String doMainNameValue = getDoMainNameValue(dataBase, dicTable, dicField);
		if (TextUtils.isEmpty(doMainNameValue)) {
			doMainNameValue = "";
		} else {
			String treeTableField = dicTable.treeTableField;
			// Only the DOMAINNAME part of the condition is used to choose which rows to copy.
			String codeTableWhere = getDictionaryFilter(dicField.codeTableWhere);
			// Without tree fields, the rows are copied in one flat insert and parent ids keep
			// their old values.
			if (TextUtils.isEmpty(treeTableField)) {
				String insertSql = createCopyDictionarySql(dicTable,
						codeTableWhere, doMainNameValue, false);
				if (TextUtils.isEmpty(insertSql)) {
					doMainNameValue = "";
				} else {
					dataBase.execSQL(insertSql);
				}
			} else {
				// This is null when no level column is found, and holds the distinct levels of the
				// filtered rows otherwise.
				int jbArray[] = getDicJBArray(dataBase, dicTable,
						codeTableWhere);
				// With no level column, or with fewer than two distinct levels, there are no
				// parent links to rewrite, so a flat copy is used.
				if (jbArray == null || jbArray.length < 2) {
					String insertSql = createCopyDictionarySql(dicTable,
							codeTableWhere, doMainNameValue, false);
					if (TextUtils.isEmpty(insertSql)) {
						doMainNameValue = "";
					} else {
						dataBase.execSQL(insertSql);
					}
				} else {
					// The insert statement has no condition of its own; insertTreeDictionary adds
					// the domain filter and each level filter.
					String insertSql = createCopyDictionarySql(dicTable, "",
							doMainNameValue, true);
					insertTreeDictionary(dataBase, dicTable, codeTableWhere,
							doMainNameValue, jbArray, insertSql);
				}
			}
		}
		return doMainNameValue;
	}

	private int[] getDicJBArray(SQLiteDatabase dataBase, TableInfo dicTable,
			String codeTableWhere) {
		// Remains null when the table has no recognisable level column, which
		// copyDictionaryToNewTable treats like a flat dictionary.
		int jbArray[] = null;
		String jbName = getDicTableJbName(dataBase, dicTable);
		if (!TextUtils.isEmpty(jbName)) {
			// The condition is appended as given, so it must be valid SQL against the source
			// table.
			String query = "SELECT distinct " + jbName + " FROM "
					+ dicTable.getTableName() + " where " + codeTableWhere;
			Cursor cursor = dataBase.rawQuery(query, null);
			jbArray = new int[cursor.getCount()];
			int i = 0;
			while (cursor.moveToNext()) {
				jbArray[i++] = cursor.getInt(0);
			}

			cursor.close();
			// 从大到小排序
			for (int pos = 0; pos < jbArray.length; pos++) {
				// A selection sort puts the largest level first to match the order
				// insertTreeDictionary expects. For example, {1,3,2} becomes {3,2,1}.
				int max = pos;
				for (int j = pos + 1; j < jbArray.length; j++) {
					if (jbArray[j] > jbArray[max]) {
						max = j;
					}
				}
				swap(jbArray, pos, max);
			}

		}
		return jbArray;
	}

	private void swap(int[] jbArray, int first, int second) {
		// Swapping an element with itself is skipped.
		if (first == second) {
			return;
		}
		int swap = jbArray[first];
		jbArray[first] = jbArray[second];
		jbArray[second] = swap;
	}

	private boolean isMaxGradeInGroup(SQLiteDatabase dataBase,
			FieldInfo dicField) {
		// The largest relation index in the field's group, cast to an integer in SQL, is read back
		// as a string and compared with the field's index text. For example, 3 matches 3, but 03
		// does not. A group with no rows gives null and therefore false.
		String maxIndexSql = "SELECT MAX( CAST(" + FN_RELATION_INDEX
				+ " AS INT)) FROM " + TN_ZDB_TABLE_METADATA
				+ " WHERE S_RELATIONGROUP='" + dicField.relationGroup + "'";
		Cursor cursor = dataBase.rawQuery(maxIndexSql, null);
		String maxIndex = "";
		if (cursor.moveToNext()) {
			maxIndex = cursor.getString(0);
		}
		cursor.close();
		return dicField.relationIndex.equals(maxIndex);
	}

	/**
	 * @param dicTable
	 * @param codeTableWhere
	 *            复制时使用的筛选条件，可空
	 * @param doMainNameValue
	 * @param isTreeDic
	 *            是否是树级字典表
	 * @return 插入语句，空为出错
	 */
	private String createCopyDictionarySql(TableInfo dicTable,
			String codeTableWhere, String doMainNameValue, boolean isTreeDic) {
		// Returns an empty string when fewer than two code columns are configured or no SELECT
		// list can be built.
		String codeFields[] = dicTable.codeTableField.split(",");
		if (codeFields.length < 2) {
			return "";
		}
		String tableName = dicTable.getTableName();
		String treeTableField = dicTable.treeTableField;
		String code = codeFields[0];
		String describe = codeFields[1];
		String insertFields = getInsertFieldsStr(code, describe, doMainNameValue,
				treeTableField, isTreeDic);
		if (TextUtils.isEmpty(insertFields)) {
			return "";
		}
		// The SELECT list from getInsertFieldsStr must give exactly these eight columns in this
		// order; I_ID is left to AUTOINCREMENT.
		String insert = "INSERT INTO " 
				+ TN_DICTIONARY
				+ "(I_PARID,C_CODE,C_DESCRIBE,I_JB,I_ISUSED,I_ISEDIT,I_BH,"
				+ "C_DOMAINNAME)" + " SELECT " + insertFields 
				+ " FROM "
				+ tableName;
		// The condition is optional; insertTreeDictionary appends its own WHERE to a statement
		// built without one.
		if (!TextUtils.isEmpty(codeTableWhere)) {
			insert += " WHERE " + codeTableWhere;
		}
		return insert;
	}

	/**
	 * 如果条件有多个domainname,只会 取第一个。
	 * 
	 * @param codeTableWhere
	 * @return 只含有DomainName的条件
	 */
	private String getDictionaryFilter(String codeTableWhere) {
		// The condition is returned unchanged, original case kept, unless it contains both AND and
		// DOMAINNAME.
		String dictionary = codeTableWhere;
		String upperWhere = codeTableWhere.toUpperCase();
		// The AND check is a plain substring test, so a value like 'LAND' passes it. The split
		// below uses word boundaries, so such text is not cut.
		if (upperWhere.contains("AND") && upperWhere.contains("DOMAINNAME")) {
			// The split ignores case and keeps only the first part that mentions DOMAINNAME. For
			// example, JB=2 AND DomainName='LAND' gives DomainName='LAND'.
			for (String str : dictionary.split("(?i)\\bAND\\b")) {
				if (str.toUpperCase().contains("DOMAINNAME")) {
					dictionary = str.trim();
					break;
				}
			}
		}
		return dictionary;
	}

	/**
	 * 数据导入语句
	 * 
	 * @param code
	 * @param describe
	 * @param domainNameValue
	 * @param treeTableField
	 * @param isTreeDic
	 * @return 为空代表出错
	 */
	private String getInsertFieldsStr(String code, String describe,
			String domainNameValue, String treeTableField, boolean isTreeDic) {
		// An empty tree field list leaves every optional column at its constant default.
		String[] treeTableFields = new String[] {};
		if (!TextUtils.isEmpty(treeTableField)) {
			treeTableFields = treeTableField.split(",");
		}
		int size = treeTableFields.length;
		StringBuffer buffer = new StringBuffer();
		// Each position uses the matching tree field when the list is long enough, otherwise a
		// constant '1' under the target column name. For example, tree fields ID,PID,DM,MC,JB with
		// code DM, description MC and tree flag set give PID,DM,MC,JB,'1' AS I_ISUSED,PID,'1' AS
		// I_BH,'T1' AS C_DOMAINNAME for domain T1.
		buffer.append(size > 1 ? treeTableFields[1] : "'1' AS I_PARID")
				.append(",");
		buffer.append(code).append(",");
		buffer.append(describe).append(",");
		buffer.append(size > 4 ? treeTableFields[4] : "'1' AS I_JB")
				.append(",");
		buffer.append(size > 5 ? treeTableFields[5] : "'1' AS I_ISUSED")
				.append(",");
		// A tree copy puts the old parent id column into I_ISEDIT as well, so it cannot be built
		// without a second tree field.
		if (isTreeDic) {
			if (treeTableFields == null || treeTableFields.length <= 1) {
				return "";
			}
			buffer.append(treeTableFields[1]).append(",");
		} else {
			buffer.append(size > 6 ? treeTableFields[6] : "'1' AS I_ISEDIT")
					.append(",");
		}

		buffer.append(size > 7 ? treeTableFields[7] : "'1' AS I_BH")
				.append(",");
		// The domain name is placed inside a literal without escaping.
		buffer.append("'" + domainNameValue + "' AS C_DOMAINNAME");

		return buffer.toString();
	}

	/**
	 * 获取字典的domain名称
	 * 
	 * @param db
	 * @param tInfo
	 * @param dicField
	 *            S_RELATIONGROUP 不为空，取S_FIELDALIASNAME,为空 取S_FIELDNAME；
	 *            否则按原字典的domainName字段取值；仍为空时取 S_FIELDALIASNAME 或
	 *            S_FIELDNAME，重名时追加字母
	 * @return 空为出错
	 */
	private String getDoMainNameValue(SQLiteDatabase db, TableInfo tInfo,
			FieldInfo dicField) {
		// Names that carry the ZMD prefix read from the attached database.
		String tableName = tInfo.getTableName();
		String doMainNameField = "";
		// The ninth tree field names the domain column when present.
		if (!TextUtils.isEmpty(tInfo.treeTableField)) {
			String treeTableFields[] = tInfo.treeTableField.split(",");
			if (treeTableFields.length > 8) {
				doMainNameField = treeTableFields[8];
			}
		}

		// Otherwise the first column whose name contains DOMAINNAME is used.
		if (TextUtils.isEmpty(doMainNameField)) {
			String[] fields = getTableFields(db, tableName);
			for (String field : fields) {
				if (field.toUpperCase(DEFAULT_LOCALE).contains("DOMAINNAME")) {
					doMainNameField = field;
					break;
				}
			}
		}
		String doMainNameValue = "";
		// For fields in a relation group, the alias is used, or the field name when there is no
		// alias, without reading the source table.
		if (!TextUtils.isEmpty(dicField.relationGroup)) {
			if (TextUtils.isEmpty(dicField.fieldAliasName)) {
				doMainNameValue = dicField.fieldName;
			} else {
				doMainNameValue = dicField.fieldAliasName;
			}
		} else if (!TextUtils.isEmpty(doMainNameField)) {
			// The domain is read from the first row that matches the original condition. No
			// matching row means failure and returns an empty string; a null or empty value falls
			// through to the alias or field name below.
			boolean isEmpty = true;
			String sql = " SELECT " + doMainNameField + " FROM " + tableName
					+ " WHERE " + dicField.codeTableWhere;
			Cursor cursor = db.rawQuery(sql, null);
			if (cursor.moveToNext()) {
				doMainNameValue = cursor.getString(0);
				isEmpty = false;
			}
			cursor.close();
			if (isEmpty) {
				return "";
			}
		}
		// Also reached when there is no domain column at all.
		if (TextUtils.isEmpty(doMainNameValue)) {
			if (TextUtils.isEmpty(dicField.fieldAliasName)) {
				doMainNameValue = dicField.fieldName;
			} else {
				doMainNameValue = dicField.fieldAliasName;
			}
		}
		// Letters are appended until the name is not yet used in FL_SYS_BACKUPDICTS. For example,
		// LAND becomes LANDA, then LANDB, each try replacing the last suffix.
		String srcDomainName = doMainNameValue;
		int index = 65;
		while (hasDoMainName(db, doMainNameValue)) {
			doMainNameValue = srcDomainName + (char) index++;
		}
		return doMainNameValue;
	}

	/**
	 * @return 表的字段集
	 */
	private String[] getTableFields(SQLiteDatabase db, String tableName) {
		// The condition is always false, so no rows are read, but the cursor still reports the
		// table's column names.
		String sql = "SELECT * FROM " + tableName + " where 1>1";
		Cursor cursor = db.rawQuery(sql, null);
		String fields[] = cursor.getColumnNames();
		cursor.close();
		return fields;
	}

	/**
	 * @param db
	 * @param domianNameValue
	 * @return 判断字典中是否包含domianName
	 */
	private boolean hasDoMainName(SQLiteDatabase db, String domianNameValue) {
		// Counts rows already carrying this domain name; the name is placed inside a literal
		// without escaping.
		String hasDomainName = "SELECT * FROM " + TN_DICTIONARY
				+ " WHERE C_DOMAINNAME='" + domianNameValue + "'";
		Cursor cursor = db.rawQuery(hasDomainName, null);
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	/**
	 * 字典项的id,code
	 * 
	 * @param db
	 * @param dicTable
	 *            字典表
	 * @param where
	 *            筛选条件 ，可空
	 * @return 按父级字段降序的字典项
	 */
	private ArrayList<DicItemInfo> getFieldDicItems(SQLiteDatabase db,
			TableInfo dicTable, String where) {
		// The code comes from the first code column and the id from the first tree field. Only the
		// id is used by insertTreeDictionary.
		String codeField = dicTable.codeTableField.split(",")[0];
		String[] treeTableFields = dicTable.treeTableField.split(",");
		String idField = treeTableFields[0];
		String parentId = "";
		if (treeTableFields.length > 1) {
			parentId = treeTableFields[1];
		}

		// Both values are read as strings, whatever their stored type, and the condition may be
		// empty.
		String sql = " SELECT " + idField + "," + codeField + " FROM "
				+ dicTable.getTableName();
		if (!TextUtils.isEmpty(where)) {
			sql += (" WHERE " + where);
		}

		// Rows are ordered by parent id descending when a parent column is configured.
		if (!TextUtils.isEmpty(parentId)) {
			sql += (" ORDER BY " + parentId + " DESC");
		}

		Cursor cursor = db.rawQuery(sql, null);
		ArrayList<DicItemInfo> items = new ArrayList<DicItemInfo>(
				cursor.getCount());
		while (cursor.moveToNext()) {
			items.add(new DicItemInfo(cursor.getString(0), cursor.getString(1)));
		}
		cursor.close();
		return items;
	}

	@NonNull
	private ArrayList<FieldInfo> getAllDicFields(SQLiteDatabase db) {
		// The same filter on S_CODETABLEPK and S_CODETABLEWHERE is used by the final UPDATE in
		// copyDictionary, so every field processed here is repointed there.
		String queryDictionaryFieldsSql = "SELECT " + FN_TABLE_ID + ","
				+ "S_FIELDNAME" + "," + "S_FIELDALIASNAME" + ","
				+ "S_CODETABLEPK" + "," + "S_CODETABLEWHERE" + ","
				+ FN_RELATION_GROUP + "," + FN_RELATION_INDEX
				+ " FROM " + TN_ZDB_TABLE_METADATA
				+ " WHERE S_CODETABLEPK IS NOT NULL AND "
				+ " S_CODETABLEPK <> '' AND S_CODETABLEWHERE IS NOT NULL AND "
				+ "S_CODETABLEWHERE <>''" + " ORDER BY "
				+ FN_RELATION_INDEX + " DESC";
		Cursor cursor = db.rawQuery(queryDictionaryFieldsSql, null);
		ArrayList<FieldInfo> dicFields = new ArrayList<FieldInfo>(
				cursor.getCount());
		// FieldInfo trims each value and turns null into an empty string.
		while (cursor.moveToNext()) {
			dicFields.add(new FieldInfo(cursor.getString(0), cursor
					.getString(1), cursor.getString(2), cursor.getString(3),
					cursor.getString(4), cursor.getString(5), cursor
							.getString(6)));
		}
		cursor.close();
		return dicFields;
	}

	/**
	 * 创建数据字典表
	 * 
	 * @param db
	 * @return 字典表注册的表Id
	 */
	public static String createDictionaryTable(SQLiteDatabase db) {
		// CREATE TABLE fails when the table already exists, so callers check first, as
		// copyDictionary does.
		String createSql = "CREATE TABLE " + TN_DICTIONARY
				+ "(I_ID INTEGER PRIMARY " + "KEY AUTOINCREMENT"
				+ ",I_PARID BIGINT " + ",C_CODE NVARCHAR(20) "
				+ ",C_DESCRIBE NVARCHAR(20) " + ",I_JB INT "
				+ ",I_ISUSED SMALLINT " + ",I_ISEDIT SMALLINT " + ",I_BH INT "
				+ ",C_DOMAINNAME NVARCHAR(50) " + ")";
		db.execSQL(createSql);

		String tableName = TN_DICTIONARY;
		String tableId = tableName;
		int number = 65;
		// Letters are appended to the table id until it is unused, the same way as in
		// createCheckRuleTable.
		while (hasTableId(db, TN_ZDB_REG, tableId)) {
			tableId = tableName + (char) number++;
		}
		String connectionId = getZDBConnectionId(db, TN_ZDB_SYS_CONNECTION);

		long maxObjectId = getMaxObjectId(db, TN_ZDB_REG);
		String registerSql = "INSERT INTO " + TN_ZDB_REG + "(" + FN_OBJECT_ID
				+ ",I_VERSION,I_GROUPNAME,S_TABLEID,S_TABLENAME,S_CONNECTIONID,"
				+ "S_TABLEALIASNAME)" + " VALUES(" + maxObjectId + ",1,'数据字典','"
				+ tableId + "','" + tableName + "','" + connectionId + "','数据字典')";
		db.execSQL(registerSql);
		// The definition row lists the new table's own nine columns as its tree fields and
		// C_CODE,C_DESCRIBE as its code pair. The new dictionary therefore meets the same
		// configuration rules that copyDictionary checks.
		String tableDataSql = "INSERT INTO " + TN_ZDB_SYS_TABLE
				+ "(I_VERSION,S_TABLEID,S_TABLEALIASNAME,S_TREETABLEFIELD,S_CODETABLEFIELD,I_TABLETYPE,S_TABLEGROUP)"
				+ " VALUES(1,'" + tableId + "','数据字典','"
				+ "I_ID,I_PARID,C_CODE,C_DESCRIBE,I_JB,I_ISUSED,I_ISEDIT,"
				+ "I_BH,C_DOMAINNAME" + "','C_CODE,C_DESCRIBE" + "','1','数据字典')";
		db.execSQL(tableDataSql);
		return tableId;
	}

	private static String getZDBConnectionId(SQLiteDatabase dataBase,
			String connTable) {
		// The connection strings are already cut at the first semicolon by getConnectionInfo.
		HashMap<String, String> connectionInfos = getConnectionInfo(dataBase,
				connTable);
		Set<String> keySet = connectionInfos.keySet();
		for (String connId : keySet) {
			String info = connectionInfos.get(connId);
			// The match is case-insensitive on the trimmed string; the first match in HashMap
			// order wins.
			if (info.trim().toLowerCase(DEFAULT_LOCALE).endsWith("." + EXTENSION_ZDB)) {
				return connId;
			}
		}
		return "";
	}

	private boolean copyTableMetdata(SQLiteDatabase database) {
		String insertSql;
		// The table ids come from the zmd metadata and already carry any renames made by
		// copyTableREG.
		ArrayList<String> tables = getDistinctValue(database,
				TN_ZMD_TABLE_METADATA, FN_TABLE_ID);
		insertSql = "INSERT INTO "
				+ TN_ZDB_TABLE_METADATA
				+ "([I_VERSION],[S_TABLEID],[I_FIELDID], [S_FIELDNAME],"
				+ " [S_FIELDALIASNAME], [S_DATATYPE], [S_ISAUTO], [S_ISKEY], ["
				+ "S_UNIQUEGROUP], [I_MAXLEN],"
				+ "[I_DECIMALDIGITS], [S_CODETABLEPK], [S_CODETABLEWHERE], [S_CODERULE],"
				+ " [S_CODERULEEXP],"
				+ " [S_ALLOWNULL], [S_READONLY], [S_DEFAULTVALUE],"
				+ "[S_CONTROLTYPE], [I_CONTROLWIDTH],"
				+ " [S_RELATIONGROUP], [I_RELATIONINDEX], [S_CANSHOW], [S_UNIT], [S_GROUP],"
				+ " [S_ISESSENTIAL], [S_ISCRUCIAL]) SELECT "
				+ "[I_VERSION],[S_TABLEID],[I_FIELDID], [S_FIELDNAME], [S_FIELDALIASNAME], [S_DATATYPE],"
				+ " [S_ISAUTO], [S_ISKEY], [S_UNIQUEGROUP], [I_MAXLEN],"
				+ "[I_DECIMALDIGITS], [S_CODETABLEPK], [S_CODETABLEWHERE], [S_CODERULE], [S_CODERULEEXP],"
				+ " [S_ALLOWNULL], [S_READONLY], [S_DEFAULTVALUE],"
				+ "[S_CONTROLTYPE], [I_CONTROLWIDTH],"
				+ " [S_RELATIONGROUP], [I_RELATIONINDEX], [S_CANSHOW], [S_UNIT], [S_GROUP],"
				+ " [S_ISESSENTIAL], [S_ISCRUCIAL] "
				+ " FROM ZMD.FS_DATA_TABLEMETADATA "
				+ " WHERE S_TABLEID=? AND S_FIELDNAME=?";

		boolean success;
		try {
			database.beginTransaction();

			// All three statements are compiled once and rebound for each field.
			SQLiteStatement insertStatement = database
					.compileStatement(insertSql);

			String deleteSql = "DELETE FROM " + TN_ZDB_TABLE_METADATA
					+ " WHERE S_TABLEID=? AND S_FIELDNAME=?";
			SQLiteStatement deleteStatement = database
					.compileStatement(deleteSql);

			String updateSql = "UPDATE " + TN_ZDB_TABLE_METADATA
					+ " SET OBJECTID=? " + " WHERE S_TABLEID=? AND S_FIELDNAME=?";
			SQLiteStatement updateStatement = database
					.compileStatement(updateSql);

			// For each zmd field, a zdb row with the same table id and field name is deleted, the
			// zmd row is inserted, and the new row's OBJECTID is set to the current maximum plus
			// one.
			for (String tableId : tables) {
				ArrayList<String> zmdFields = getFields(database,
						TN_ZMD_TABLE_METADATA, tableId);
				ArrayList<String> zdbFields = getFields(database,
						TN_ZDB_TABLE_METADATA, tableId);
				for (String field : zmdFields) {
					// 如果zdb 表中包含相同 的字段，则删除并替换为 zmd中的字段
					if (zdbFields.contains(field)) {
						// zdbFields was read before the loop, so it does not reflect rows inserted
						// here.
						deleteStatement.bindString(1, tableId);
						deleteStatement.bindString(2, field);
						deleteStatement.executeInsert();
					}
					insertStatement.bindString(1, tableId);
					insertStatement.bindString(2, field);
					insertStatement.executeInsert();

					// The maximum is taken after the insert, so the count includes the row that
					// was just added.
					long maxObjectId = getMaxObjectId(database,
							TN_ZDB_TABLE_METADATA);
					updateStatement.bindLong(1, maxObjectId);
					updateStatement.bindString(2, tableId);
					updateStatement.bindString(3, field);
					updateStatement.executeUpdateDelete();
				}
			}
			success = true;
			database.setTransactionSuccessful();
		} catch (Exception e) {
			success = false;
			handleExceptions(e);
		} finally {
			database.endTransaction();
		}

		return success;
	}

	private ArrayList<String> getFields(SQLiteDatabase database,
			String mateTable, String fieldTable) {
		// The third parameter is a table id, matched against S_TABLEID in the given metadata
		// table.
		String querySql = "SELECT S_FIELDNAME FROM " + mateTable
				+ " WHERE S_TABLEID='" + fieldTable + "'";
		Cursor cursor = database.rawQuery(querySql, null);
		ArrayList<String> fields = new ArrayList<String>(cursor.getCount());
		while (cursor.moveToNext()) {
			String fieldName = cursor.getString(0);
			fields.add(fieldName);
		}
		cursor.close();
		return fields;
	}

	private ArrayList<String> getDistinctValue(SQLiteDatabase database,
			String tableName, String disField) {
		// Values are read as strings; the row count sizes the list.
		String disSql = "SELECT DISTINCT " + disField + " FROM " + tableName;
		Cursor cursor = database.rawQuery(disSql, null);
		ArrayList<String> disValues = new ArrayList<String>(cursor.getCount());
		while (cursor.moveToNext()) {
			disValues.add(cursor.getString(0));
		}
		cursor.close();
		return disValues;
	}

	private boolean copyTableData(SQLiteDatabase database) {
		// Both maps are keyed by table id, but only their values are used, compared by table name
		// below.
		Collection<TableInfo> zmdTableInfos_GROUP_BY = getDataTablesInfo(
				database, TN_ZMD_DATA_CONNECTION, TN_ZMD_REG, TN_ZMD_DATA_TABLE)
				.values();
		Collection<TableInfo> zdbTableInfos_GROUP_BY = getDataTablesInfo(
				database, TN_ZDB_SYS_CONNECTION, TN_ZDB_REG, TN_ZDB_SYS_TABLE)
				.values();

		boolean success;
		try {
			database.beginTransaction();
			// One transaction covers every delete and insert, so a failure leaves FL_SYS_TABLE
			// unchanged.
			String deleteSql = "DELETE FROM " + TN_ZDB_SYS_TABLE
					+ " WHERE S_TABLEID=?";
			SQLiteStatement deleteStatement = database
					.compileStatement(deleteSql);

			String insertSql = "INSERT INTO "
					+ TN_ZDB_SYS_TABLE
					+ "([I_VERSION],[S_TABLEID],[S_TABLEALIASNAME],[S_TREETABLEFIELD],[S_CODETABLEFIELD],"
					+ "[I_TABLETYPE],[S_TABLEGROUP],[S_SPATIALREFERENCE]) SELECT "
					+ " [I_VERSION],[S_TABLEID],[S_TABLEALIASNAME],[S_TREETABLEFIELD],"
					+ "[S_CODETABLEFIELD],[I_TABLETYPE],[S_TABLEGROUP],[S_SPATIALREFERENCE] FROM "
					+ TN_ZMD_DATA_TABLE + " WHERE S_TABLEID=?";
			SQLiteStatement insertStatement = database
					.compileStatement(insertSql);
			// For each zmd table definition, zdb definitions of a table with the same name and the
			// same connection extension are removed, then the zmd row is copied in under its table
			// id.
			for (TableInfo zmdTableInfo : zmdTableInfos_GROUP_BY) {
				List<TableInfo> zdbTableInfos = getZDBTableInfoByTableName(
						zdbTableInfos_GROUP_BY, zmdTableInfo.tableName);
				for (TableInfo table : zdbTableInfos) {
					// The extension is the last three characters of the connection string, so a
					// zdb-backed and a zmd-backed table with the same name are kept apart.
					if (zmdTableInfo.connExtensions
							.equals(table.connExtensions)) {
						deleteStatement.bindString(1, table.tableId);
						deleteStatement.executeUpdateDelete();
					}
				}
				// The zmd row is looked up by its id in FS_DATA_TABLE, which copyTableREG may
				// already have renamed.
				insertStatement.bindString(1, zmdTableInfo.tableId);
				insertStatement.executeInsert();
			}
			success = true;
			database.setTransactionSuccessful();
		} catch (Exception e) {
			success = false;
			handleExceptions(e);
		} finally {
			database.endTransaction();
		}
		return success;
	}

	/**
	 * 获取数据表集合
	 * 
	 * @param database
	 * @param connTable
	 * @param regTable
	 * @param dataTable
	 * @return 以小写表Id为键的表信息
	 */
	private HashMap<String, TableInfo> getDataTablesInfo(
			SQLiteDatabase database, String connTable, String regTable,
			String dataTable) {
		// The registration map is keyed by exact table id; the result is keyed by lower-case id.
		HashMap<String, TableInfo> tablesInfo = getTableInfoREG(database, connTable,
				regTable);

		// Only table ids that also have a registration row are kept.
		String dataTableSql = "SELECT " + FN_TABLE_ID + ","
				+ FN_TREE_TABLE_FIELD + "," + FN_CODE_TABLE_FIELD + " FROM "
				+ dataTable;
		Cursor cursor = database.rawQuery(dataTableSql, null);
		HashMap<String, TableInfo> dataTables = new HashMap<String, ProcessDataUtil.TableInfo>();
		while (cursor.moveToNext()) {
			String tableId = cursor.getString(0);
			TableInfo tableInfo = tablesInfo.get(tableId);
			if (tableInfo != null) {
				tableInfo.treeTableField = cursor.getString(1);
				tableInfo.codeTableField = cursor.getString(2);
				// The TableInfo objects from the registration map are updated in place with the
				// tree and code field lists.
				dataTables.put(tableId.toLowerCase(), tableInfo);
			}
		}
		cursor.close();
		return dataTables;
	}

	/**
	 * @param database
	 * @return 是否复制成功
	 */
	private boolean copyTableREG(SQLiteDatabase database) {
		boolean success;
		// Both registration maps are read before the transaction, so the loop works on the state
		// before the merge.
		HashMap<String, TableInfo> tablesInfo_ZMD = getTableInfoREG(database,
				TN_ZMD_DATA_CONNECTION, TN_ZMD_REG);
		HashMap<String, TableInfo> tablesInfo_ZDB = getTableInfoREG(database,
				TN_ZDB_SYS_CONNECTION, TN_ZDB_REG);

		Collection<TableInfo> zmdTableInfos = tablesInfo_ZMD.values(); // 注册表的每行
		Collection<TableInfo> zdbTableInfos = tablesInfo_ZDB.values(); // 注册表的每行

		// 获取zdb中 zdb、zmd 文件对应的连接Id
		String zdbConnectionId = getConnectionByExtensions(zdbTableInfos,
				EXTENSION_ZDB);
		// Both connection ids are looked up among the zdb's own registrations; an empty zmd id is
		// filled by copyConnection on first need and then reused.
		String zmdConnectionId = getConnectionByExtensions(zdbTableInfos,
				EXTENSION_ZMD);

		// Each zmd registration row replaces zdb rows for a table with the same name and
		// connection extension. It is inserted under an id that is unique in the zdb, then given a
		// connection id and a new OBJECTID.
		try {
			database.beginTransaction();
			String deleteSql = "DELETE FROM " + TN_ZDB_REG
					+ " WHERE S_TABLEID=?";
			SQLiteStatement deleteStatement = database
					.compileStatement(deleteSql);
			String insertSql = "INSERT INTO " + TN_ZDB_REG + " SELECT * FROM "
					+ TN_ZMD_REG + " WHERE S_TABLEID=?";
			SQLiteStatement insertStatement = database
					.compileStatement(insertSql);
			String updateSql = "UPDATE " + TN_ZDB_REG + " SET "
					+ FN_CONNECTION_ID + "=?,OBJECTID=?" + " WHERE S_TABLEID=?";
			SQLiteStatement updateStatement = database
					.compileStatement(updateSql);
			String updateTableId = "";
			for (TableInfo zmdTableInfo : zmdTableInfos) {
				// If more than one replaced row has a different id, only the last one seen is kept
				// for the renames below.
				boolean isUpdate = false;
				List<TableInfo> zdbTableInfos2 = getZDBTableInfoByTableName(
						zdbTableInfos, zmdTableInfo.tableName);
				// The delete runs before a new id is chosen, so an id freed here no longer counts
				// as taken.
				for (TableInfo table : zdbTableInfos2) {
					if (zmdTableInfo.connExtensions
							.equals(table.connExtensions)) {
						deleteStatement.bindString(1, table.tableId);
						deleteStatement.executeUpdateDelete();
						if (!zmdTableInfo.tableId.equals(table.tableId)) {
							isUpdate = true;
							updateTableId = table.tableId;
						}
					}
				}

				// 为注册表生成不重复的表Id
				String newTableId = makeNonRepetitionTableId(database,
						zmdTableInfo.tableId);
				// The insert uses SELECT *, so both registration tables must have their columns in
				// the same order.
				insertStatement.bindString(1, newTableId);
				insertStatement.executeInsert();

				// The maximum plus one is taken after the insert, which already holds the copied
				// OBJECTID.
				long maxObjectId = getMaxObjectId(database, TN_ZDB_REG);

				// zdb-backed tables get the zdb connection; zmd-backed tables get the zmd
				// connection, which is copied from the zmd side when the zdb has none.
				String connId = zdbConnectionId;
				if (EXTENSION_ZMD.equals(zmdTableInfo.connExtensions)) {
					if (TextUtils.isEmpty(zmdConnectionId)) {
						zmdConnectionId = copyConnection(database,
								zmdTableInfo.connectionId);
					}
					connId = zmdConnectionId;
				}

				updateStatement.bindString(1, connId);
				updateStatement.bindLong(2, maxObjectId);
				updateStatement.bindString(3, newTableId);
				updateStatement.executeUpdateDelete();
				if (isUpdate) { // 在sysTable 和元数据中更新表Id
					// The replaced row's table definition, field metadata and any dictionary
					// references in S_CODETABLEPK move to the new id, so nothing still points at
					// the deleted registration.
					String updateTableIdSql = "UPDATE " + TN_ZDB_SYS_TABLE
							+ " SET " + FN_TABLE_ID + "='" + newTableId
							+ "' WHERE " + FN_TABLE_ID + "='" + updateTableId
							+ "'";
					database.execSQL(updateTableIdSql);

					updateTableIdSql = "UPDATE " + TN_ZDB_TABLE_METADATA
							+ " SET " + FN_TABLE_ID + "='" + newTableId
							+ "' WHERE " + FN_TABLE_ID + "='" + updateTableId
							+ "'";
					database.execSQL(updateTableIdSql);
					updateTableIdSql = "UPDATE " + TN_ZDB_TABLE_METADATA
							+ " SET S_CODETABLEPK='" + newTableId
							+ "' WHERE S_CODETABLEPK='" + updateTableId + "'";
					database.execSQL(updateTableIdSql);
				}
			}
			success = true;
			database.setTransactionSuccessful();
		} catch (Exception e) {
			success = false;
			handleExceptions(e);
		} finally {
			database.endTransaction();
		}

		return success;
	}

	private void handleExceptions(Exception e) {
		// Prints the trace and keeps it in errorList for getErrorList; the caller decides what to
		// return.
		e.printStackTrace();
		errorList.add(e.getStackTrace());
	}

	/**
	 * 拷贝zmd的连接到zdb，连接Id已存在时重新命名
	 * 
	 * @param database
	 * @param connectionId
	 * @return 新的连接Id
	 */
	private String copyConnection(SQLiteDatabase database, String connectionId) {
		// Letters are appended until the id is unused in the zdb, for example C1, then C1A, then
		// C1B.
		String newConnectionId = connectionId;
		int number = 65; // A
		while (hasConnectionId(database, TN_ZDB_SYS_CONNECTION, newConnectionId)) {
			newConnectionId = connectionId + (char) number++;
		}
		// A renamed id must also be free on the zmd side. The counter continues from where it
		// stopped. The zmd connection and table-definition rows are then renamed so the copy below
		// finds the row under the new id.
		if (!newConnectionId.equals(connectionId)) {
			while (hasConnectionId(database, TN_ZMD_DATA_CONNECTION,
					newConnectionId)) {
				newConnectionId = connectionId + (char) number++;
			}

			String updateSql = "UPDATE " + TN_ZMD_DATA_CONNECTION + " SET "
					+ FN_CONNECTION_ID + "='" + newConnectionId + "' WHERE "
					+ FN_CONNECTION_ID + "='" + connectionId + "'";
			database.execSQL(updateSql);
			updateSql = "UPDATE " + TN_ZMD_DATA_TABLE + " SET "
					+ FN_CONNECTION_ID + "='" + newConnectionId + "' WHERE "
					+ FN_CONNECTION_ID + "='" + connectionId + "'";
			database.execSQL(updateSql);
		}
		// Copies the zmd connection row whole with SELECT *, which requires matching column order.
		String insertSql = "INSERT INTO " + TN_ZDB_SYS_CONNECTION + " SELECT * FROM "
				+ TN_ZMD_DATA_CONNECTION + " WHERE " + FN_CONNECTION_ID + "='"
				+ newConnectionId + "'";
		database.execSQL(insertSql);
		return newConnectionId;
	}

	private List<TableInfo> getZDBTableInfoByTableName(
			Collection<TableInfo> zdbTableInfos, String tableName) {
		// Table names are compared exactly, with case counting.
		ArrayList<TableInfo> tableInfos = new ArrayList<TableInfo>();
		for (TableInfo info : zdbTableInfos) {
			if (tableName.equals(info.tableName)) {
				tableInfos.add(info);
			}
		}
		return tableInfos;
	}

	/**
	 * 得到最大objectid ，最大的加一
	 * 
	 * @param database
	 * @param tableName
	 * @return
	 */
	private static long getMaxObjectId(SQLiteDatabase database, String tableName) {
		// max() over an empty table gives NULL, which getLong reads as 0, so an empty table
		// returns 1.
		String maxSql = "SELECT max(" + FN_OBJECT_ID + ") FROM " + tableName;
		Cursor cursor = database.rawQuery(maxSql, null);
		long max = 0;
		if (cursor.moveToNext()) {
			max = cursor.getLong(0);
		}
		cursor.close();
		return max + 1;
	}

	/**
	 * 获取某个扩展名所对应的连接Id
	 * 
	 * @param zdbTableInfos
	 * @param extensions
	 * @return
	 */
	private String getConnectionByExtensions(Collection<TableInfo> zdbTableInfos,
			String extensions) {
		// The first match in the collection's iteration order wins, with case ignored; an empty
		// string is returned when nothing matches.
		String ZdbConnectionId = "";
		for (TableInfo info : zdbTableInfos) {
			if (info.connectionStr.toLowerCase().endsWith("." + extensions)) {
				ZdbConnectionId = info.connectionId;
				break;
			}
		}
		return ZdbConnectionId;
	}

	private String makeNonRepetitionTableId(SQLiteDatabase database,
			String tableId) {
		// Letters are appended until the id is free in the zdb registration table.
		String newTableId = tableId;
		int number = 65; // A
		while (hasTableId(database, TN_ZDB_REG, newTableId)) {
			newTableId = tableId + (char) number++;
		}

		// When the id changes, it is also replaced in the zmd registration, table definitions,
		// field metadata and S_CODETABLEPK references. The later merge steps then copy those rows
		// under the new id.
		if (!newTableId.equals(tableId)) {
			while (hasTableId(database, TN_ZMD_REG, newTableId)) {
				newTableId = tableId + number++;
			}
			String updateSql = "UPDATE " + TN_ZMD_REG + " SET " + FN_TABLE_ID
					+ "='" + newTableId + "' WHERE " + FN_TABLE_ID + "='"
					+ tableId + "'";
			database.execSQL(updateSql);

			updateSql = "UPDATE " + TN_ZMD_DATA_TABLE + " SET " + FN_TABLE_ID
					+ "='" + newTableId + "' WHERE " + FN_TABLE_ID + "='"
					+ tableId + "'";
			database.execSQL(updateSql);

			updateSql = "UPDATE " + TN_ZMD_TABLE_METADATA + " SET "
					+ FN_TABLE_ID + "='" + newTableId + "' WHERE "
					+ FN_TABLE_ID + "='" + tableId + "'";
			database.execSQL(updateSql);

			updateSql = "UPDATE " + TN_ZMD_TABLE_METADATA + " SET "
					+ "S_CODETABLEPK" + "='" + newTableId + "' WHERE "
					+ "S_CODETABLEPK" + "='" + tableId + "'";
			database.execSQL(updateSql);
		}
		return newTableId;
	}

	/**
	 * 判断表中是否已有某个表Id
	 * 
	 * @param database
	 * @param table
	 * @param tableId
	 * @return
	 */
	public static boolean hasTableId(SQLiteDatabase database, String table,
			String tableId) {
		// The id is placed inside a quoted literal and compared exactly.
		String querySql = "SELECT * FROM " + table + " WHERE "
				+ FN_TABLE_ID + "='" + tableId + "'";
		Cursor cursor = database.rawQuery(querySql, null);
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	private boolean hasConnectionId(SQLiteDatabase database, String table,
			String tableId) {
		// The third parameter holds a connection id, compared with S_CONNECTIONID.
		String querySql = "SELECT * FROM " + table + " WHERE "
				+ FN_CONNECTION_ID + "='" + tableId + "'";
		Cursor cursor = database.rawQuery(querySql, null);
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	private HashMap<String, TableInfo> getTableInfoREG(SQLiteDatabase database,
			String connTable, String regTable) {
		// connid ---connStr
		HashMap<String, String> connectionInfos = getConnectionInfo(database,
				connTable);
		// 获取注册表的每个表对应的数据库连接
		HashMap<String, TableInfo> tableMap = new HashMap<String, TableInfo>();
		// Each registration row becomes a TableInfo keyed by its exact table id.
		String regSql = "SELECT [S_TABLEID],[S_TABLENAME],[S_CONNECTIONID] FROM "
				+ regTable; // 注册表
		Cursor cursor = database.rawQuery(regSql, null);
		while (cursor.moveToNext()) {
			String tableId = cursor.getString(0);
			String tableName = cursor.getString(1);
			String connId = cursor.getString(2); // 连接id

			String connStr = connectionInfos.get(connId); // 连接字符串
			// A missing connection gives an empty string, which TableInfo treats as a zdb
			// connection.
			if (connStr == null) {
				connStr = "";
			}
			TableInfo tableInfo = new TableInfo(tableId, tableName, connId,
					connStr);
			tableMap.put(tableId, tableInfo);
		}
		cursor.close();
		return tableMap;
	}

	private static HashMap<String, String> getConnectionInfo(
			SQLiteDatabase database, String connTable) {
		// A missing connection table gives an empty map.
		HashMap<String, String> tableIdConnStr = new HashMap<String, String>();
		if (isTableExist(database, connTable)) {
			// 获取连接信息表
			String connSql = "SELECT [S_CONNECTIONID],[S_CONNECTIONSTR] FROM "
					+ connTable;
			Cursor cursor = database.rawQuery(connSql, null);
			while (cursor.moveToNext()) {
				// 只取连接字符串中第一个分号前的部分
				String connStr = cursor.getString(1).split(";")[0];
				tableIdConnStr.put(cursor.getString(0), connStr);
			}
			cursor.close();
		}
		return tableIdConnStr;
	}

	/**
	 * @param path
	 *            某个文件夹路径
	 * @param extension
	 *            扩展名
	 * @return 一个满足扩展名的文件的绝对路径的集合，如果path不是文件夹直接返回空
	 */
	public static ArrayList<String> getChildrenByExtension(String path,
			String extension) {
		ArrayList<String> childrenByExtension = new ArrayList<String>();
		File f = new File(path);
		if (f.isDirectory()) {
			// The extension match ignores case and surrounding spaces in file names; only direct
			// children that are files are listed.
			String s = "." + extension.toLowerCase(DEFAULT_LOCALE);
			File[] list = f.listFiles();
			for (File file : list) {
				if (file.isFile()
						&& file.getName().trim()
								.toLowerCase(DEFAULT_LOCALE).endsWith(s)) {
					childrenByExtension.add(file.getAbsolutePath());
				}
			}
		}
		return childrenByExtension;
	}

	/**
	 * 拷贝文件
	 * 
	 * @param srcPath
	 *            来源文件的路径
	 * @param destPath
	 *            目标文件路径
	 */
	public static boolean copyFile(String srcPath, String destPath) {
		// Returns true only when the channel transfer finishes without an exception.
		boolean result = false;
		if (!TextUtils.isEmpty(srcPath) && !TextUtils.isEmpty(destPath)) {
			File src = new File(srcPath);
			if (src == null || !src.exists()) {
				return false;
			}
			File dest = new File(destPath);
			// An existing destination is deleted and recreated before copying.
			if (dest != null && dest.exists()) {
				dest.delete();
			}
			try {
				dest.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			FileChannel srcChannel = null;
			FileChannel dstChannel = null;
			try {
				srcChannel = new FileInputStream(src).getChannel();
				dstChannel = new FileOutputStream(dest).getChannel();

				// The whole source is transferred in one call, from position 0 to its size.
				srcChannel.transferTo(0, srcChannel.size(), dstChannel);
				result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (srcChannel != null) {
						srcChannel.close();
					}
					if (dstChannel != null) {
						dstChannel.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}

	public static boolean renameFile(String oldPath, String newPath) {
		// Returns false for an empty path; otherwise it is the result of File.renameTo.
		boolean renamed = false;
		if (!TextUtils.isEmpty(oldPath) && !TextUtils.isEmpty(newPath)) {
			File file = new File(oldPath);
			renamed = file.renameTo(new File(newPath));
		}
		return renamed;
	}

	/**
	 * Holds the old id and code of one source dictionary row for level-by-level inserts.
	 */
	private class DicItemInfo {
		public String id;
		public String code;

		public DicItemInfo(String id, String code) {
			super();
			this.id = id;
			this.code = code;
		}
	}

	/**
	 * One row of field metadata that points at a dictionary: its table, field, alias, dictionary
	 * table id, condition and relation group and index.
	 */
	private class FieldInfo {
		public String tableId;
		public String fieldName;
		public String fieldAliasName;
		public String codeTablePK;
		public String codeTableWhere;
		public String relationGroup;
		public String relationIndex;

		public FieldInfo(String tableId, String fieldName,
				String fieldAliasName, String codeTablePK,
				String codeTableWhere, String relationGroup, String relationIndex) {
			// Every value is trimmed and null becomes an empty string, so the string operations in
			// copyDictionary can run on these fields.
			this.tableId = tableId == null ? "" : tableId.trim();
			this.fieldName = fieldName == null ? "" : fieldName.trim();
			this.fieldAliasName = fieldAliasName == null ? "" : fieldAliasName.trim();
			this.codeTablePK = codeTablePK == null ? "" : codeTablePK.trim();
			this.codeTableWhere = codeTableWhere == null ? "" : codeTableWhere
					.trim();
			this.relationGroup = relationGroup == null ? "" : relationGroup
					.trim();
			this.relationIndex = relationIndex == null ? "" : relationIndex
					.trim();
		}

		@Override
		public String toString() {
			return fieldAliasName;
		}

		/**
		 * Throws NumberFormatException when the relation index is empty or not a number.
		 */
		public int getChildIndex() {
			return Integer.parseInt(relationIndex) + 1;
		}
	}

	/**
	 * One registered table with its connection and, once getDataTablesInfo has run, its tree and
	 * code field lists.
	 */
	private class TableInfo {
		public String tableId;
		public String tableName;
		public String connectionId;
		public String connectionStr;
		public String connExtensions;
		public String treeTableField;
		public String codeTableField;

		public TableInfo(String tableId, String tableName,
				String connectionId, String connectionStr) {
			this(tableId, tableName, connectionId, connectionStr, "", "");
		}

		public TableInfo(String tableId, String tableName,
				String connectionId, String connectionStr,
				String treeTableField, String codeTableField) {
			this.tableId = tableId;
			this.tableName = tableName;
			this.connectionId = connectionId;
			this.connectionStr = connectionStr == null ? "" : connectionStr;
			// The extension is the last three characters, in lower case. For example, a connection
			// string ending in a.zmd gives zmd; strings of three characters or fewer default to
			// zdb.
			if (this.connectionStr.length() > 3) {
				this.connExtensions = this.connectionStr.substring(
						this.connectionStr.length() - 3).toLowerCase(DEFAULT_LOCALE);
			} else {
				this.connExtensions = EXTENSION_ZDB;
			}
			this.treeTableField = treeTableField;
			this.codeTableField = codeTableField;
		}

		/**
		 * zmd-backed tables are addressed through the attached database, for example ZMD.ROADS.
		 */
		public String getTableName() {
			return EXTENSION_ZMD.equals(connExtensions)?DB_ALIAS_NAME
					+ "." + (this.tableName):(this.tableName);
		}
	}

	/**
	 * 负责附加ZMD库，整理在临时文件上进行，成功后替换原文件，失败时删除临时文件
	 * 
	 */
	private static class Project {
		/**
		 * The zdb path, plus the path of its temporary copy once one is made.
		 */
		private String zdbPath;
		private String zdbPathBackup;

		private String zmdPath;
		private String zmdPathBackup;

		private String projectPath;
		private SQLiteDatabase dataBase;
		private int resultCode;

		/**
		 * Empty strings mark values that the lazy getters have not filled in yet.
		 */
		public Project(String zdbPath) {
			super();
			this.zdbPathBackup = "";
			this.zmdPath = "";
			this.zmdPathBackup = "";
			this.projectPath = "";
			this.zdbPath = zdbPath;
			this.resultCode = 0;
		}

		/**
		 * 检查zdb文件是否存在且字典尚未整理
		 * 
		 * @param zdbPath
		 * @return 是否需要整理
		 */
		private boolean checkData(String zdbPath) {
			// A missing file sets -100. An already processed file returns false with resultCode
			// still 0.
			File zdbFile = new File(zdbPath);
			if (!zdbFile.exists()) {
				resultCode = -100;
				return false;
			}
			SQLiteDatabase dataBase = SQLiteDatabase.openDatabase(zdbPath,
					null, SQLiteDatabase.OPEN_READWRITE);
			if (isTableExist(dataBase, TN_DICTIONARY)) {
				dataBase.close();
				return false;
			}
			dataBase.close();
			return true;
		}

		/**
		 * 是否有ZMD文件
		 * 
		 * @return
		 */
		public boolean hasZmdFile() {
			return !TextUtils.isEmpty(getZmdPath());
		}

		/**
		 * 获取项目所在的文件路径
		 * 
		 * @return
		 */
		public String getProjectPath() {
			// The parent folder is cached once found; it stays empty while the zdb file is
			// missing.
			if (TextUtils.isEmpty(projectPath)) {
				File zdbFile = new File(zdbPath);
				if (zdbFile.exists()) {
					projectPath = zdbFile.getParent();
				}
			}
			return projectPath;
		}

		/**
		 * 获取zmd文件路径
		 * 
		 * @return
		 */
		public String getZmdPath() {
			// The first zmd file in the project folder; the folder is scanned again on each call
			// until one is found.
			if (TextUtils.isEmpty(zmdPath)) {
				ArrayList<String> zmdList = getChildrenByExtension(
						getProjectPath(), EXTENSION_ZMD);
				if (zmdList.size() > 0) {
					zmdPath = zmdList.get(0);
				}
			}
			return zmdPath;
		}

		public int getResultCode() {
			return resultCode;
		}

		/**
		 * @return 临时数据库
		 */
		public SQLiteDatabase getDataBase() {
			// Opened once and reused. The zmd copy is attached under the alias before any
			// ZMD-prefixed name is used. The path sits inside quotes in the ATTACH statement.
			if (dataBase == null) {
				dataBase = SQLiteDatabase.openDatabase(getTempZdb(), null,
						SQLiteDatabase.OPEN_READWRITE);
				if (hasZmdFile()) {
					String backupZmd = getTempZmd();
					String attachDB = "ATTACH DATABASE '" + backupZmd
							+ "' AS '" + DB_ALIAS_NAME + "'";
					dataBase.execSQL(attachDB);
				}
			}
			return dataBase;
		}

		private String getTempZdb() {
			// The copy is made only on the first call, so failing and successful can ask for the
			// path again without copying.
			if (TextUtils.isEmpty(zdbPathBackup)) {
				zdbPathBackup = zdbPath + ".temp";
				copyFile(zdbPath, zdbPathBackup);
			}
			return zdbPathBackup;
		}

		private String getTempZmd() {
			if (TextUtils.isEmpty(zmdPathBackup)) {
				zmdPathBackup = zmdPath + ".temp";
				copyFile(zmdPath, zmdPathBackup);
			}
			return zmdPathBackup;
		}

		/**
		 * getDataBase must have run first; disposeData calls it before either failing or
		 * successful. The zmd database is detached before the connection is closed.
		 */
		public void closeDB() {
			// 1,detach database
			if (hasZmdFile()) {
				String detachSql = "DETACH DATABASE '" + ProcessDataUtil.DB_ALIAS_NAME + "'";
				dataBase.execSQL(detachSql);
			}
			// 2,close database
			dataBase.close();
		}

		/**
		 * 失败，关闭数据库，删除临时文件
		 */
		public void failing() {
			// The database is closed before the temporary files are deleted.
			closeDB();
			deleteFile(getTempZdb());
			if (hasZmdFile()) {
				deleteFile(getTempZmd());
			}
		}

		public void successful() {
			// 1.关闭数据库
			closeDB();
			// The original is moved aside to .backup before the temporary copy takes its name.
			renameFile(zdbPath, zdbPath + ".backup");
			renameFile(getTempZdb(), zdbPath);
			// The original zmd is renamed to .backup, so a later scan for files ending in .zmd no
			// longer finds it.
			if (hasZmdFile()) {
				deleteFile(getTempZmd());
				renameFile(getZmdPath(), getZmdPath() + ".backup");
			}
		}

		private boolean deleteFile(String deleteFile) {
			// Returns false for an empty path or a file that does not exist.
			boolean deleted = false;
			if (!TextUtils.isEmpty(deleteFile)) {
				File delFile = new File(deleteFile);
				if (delFile.exists()) {
					deleted = delFile.delete();
				}
			}
			return deleted;
		}
	}

}
