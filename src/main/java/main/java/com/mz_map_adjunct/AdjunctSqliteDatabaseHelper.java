package main.java.com.mz_map_adjunct;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.io.IOException;

public class AdjunctSqliteDatabaseHelper {
	private SQLiteDatabase db;

	public AdjunctSqliteDatabaseHelper() {
		String dbPath = MapzoneConfig.getInstance().getMZAttachmentPath()
				+ "/adjunct.zdb";
		File file = new File(dbPath);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
		createTable();
	}

	public void exeSql(String sql) {
		db.execSQL(sql);
	}

	private void createTable() {
		String sqlString = "CREATE TABLE IF NOT EXISTS "
				+ "FS_DOCUMENT" + " (PK_UID INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "ADJUNCT_TYPE INTEGER,MZGUID varchar(200),"
				+ "PROJECT_ID varchar(200),PROJECT_NAME varchar(200),"
				+ "MAIN_BODY_TABLE_ID varchar(200),MAIN_BODY_GUID varchar(200),"
				+ "ADJUNCT_PATH varchar(200),ADJUNCT_NAME_FORMAT varchar(200),"
				+ "ADJUNCT_NAME varchar(200),ADJUNCT_LON double,"
				+ "ADJUNCT_LAT double,ADJUNCT_TIME long,ADJUNCT_UPLOAD_TIME varchar(200),"
				+ "ADJUNCT_ORDER INTEGER,ADJUNCT_INFO varchar(200),"
				+ "ADJUNCT_AUTH varchar(200))";
		db.execSQL(sqlString);

	}

	public void Insert(String sql, Object[] args) {
		// sql - a String containing SQL to execute
		// args - Object[]; value for each placeholder
		db.execSQL(sql, args);
	}

	/*
	 * table - String containing the name of the table column nullColumnHack -
	 * column SQL doesn't allow inserting a completely empty row without naming
	 * at least one column name. If your provided values may be empty, specify
	 * the name of that column here. If you know that your provided values will
	 * not be empty, just pass null values - ContentValues must contain at least
	 * one column-value to be inserted
	 */
	public void Insert(String table, ContentValues cv) {
		if (tabbleIsExist(table)) {
			db.insert(table, null, cv);
		}
	}

	public void insert(String fieldNames, String dataValues) {
		try {
			String sql = "insert into " + "FS_DOCUMENT" + "("
					+ fieldNames + ") values(" + dataValues + ")";
			db.execSQL(sql);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void update(String Table, ContentValues cv, String whereClause,
			String[] whereArgs) {
		/*
		 * Table - String containing the name of the table cv - ContentValues
		 * describing columns to update whereClause - A String defining which
		 * rows to update (null will update all rows) whereArgs - You may
		 * include ?s in the where clause, which will be replaced by the values
		 * from whereArgs
		 */
		db.update(Table, cv, whereClause, whereArgs);
	}

	public void delete(String Table, String whereClause, String[] whereArgs) {
		db.delete(Table, whereClause, whereArgs);
	}

	public void delete(String whereStr) {
		try {
			StringBuffer sql = new StringBuffer();
			sql.append("delete from FS_DOCUMENT").append(" WHERE ")
					.append(whereStr);
			db.execSQL(sql.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 判断表是否存在
	public boolean tabbleIsExist(String tableName) {
		boolean result = false;
		if (tableName == null) {
			return false;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) as c from Sqlite_master where type ='table' and name =? ";
			cursor = db.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}

		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return result;
	}

	// 获取查询结果
	public Cursor rawQuery(String sql) {
		return db.rawQuery(sql, null);
	}

	public void update(String newValues, String where) {
		StringBuffer sql = new StringBuffer();
		sql.append("update ").append("FS_DOCUMENT")
				.append(" set ").append(newValues).append(" where ")
				.append(where);
		db.execSQL(sql.toString());
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		db.close();
	}

	/**
	 * 数据库事物处理
	 */
	public void beginTransaction() {
		db.beginTransaction();
	}

	public void setTransactionSuccessful() {
		db.setTransactionSuccessful();
	}

	public void endTransaction() {
		db.endTransaction();
	}

}
