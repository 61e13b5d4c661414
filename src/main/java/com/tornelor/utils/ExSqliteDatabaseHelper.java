package com.tornelor.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.draderio.mapzone.utils.DBUtil;
import com.tornelor.ExField;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ExSqliteDatabaseHelper {
	private SQLiteDatabase db;
	private String dbPath;
	public SQLiteDatabase getSQLiteDatabase() {
		return this.db;
	}
	
	/**
	 * The parent folder is created first so that openOrCreateDatabase can create the database file
	 * inside it.
	 */
	public ExSqliteDatabaseHelper(String strConn){	
		if(!TextUtils.isEmpty(strConn)){
			dbPath=strConn;
        	File sqliteFile = new File(strConn);
        	File sqliteFolder = new File(sqliteFile.getParent());
            if(!sqliteFolder.exists()){
            	sqliteFolder.mkdirs();
            	if(!sqliteFile.exists()){
            		try {
						sqliteFile.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
            	}
            }
    		db = SQLiteDatabase.openOrCreateDatabase(strConn, null); 
		}
	}
	
	/**
	 * 是否立即打开数据库
	 * @param strConn
	 * @param immediate
	 */
	public ExSqliteDatabaseHelper(String strConn, boolean immediate){
		// Unlike the one-argument constructor, this one creates a missing file whether or not the
		// folder already existed, and it opens the database only when immediate is true.
		if(!TextUtils.isEmpty(strConn)){
			dbPath=strConn;
        	File sqliteFile = new File(strConn);
        	File sqliteFolder = new File(sqliteFile.getParent());
            if(!sqliteFolder.exists()){
            	sqliteFolder.mkdirs();
            }
            if(!sqliteFile.exists()){
        		try {
					sqliteFile.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
            if(immediate){
            	db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
            }
		}
	}
	
	/**
	 * This reopens the path stored by a constructor, and it is needed after the deferred
	 * constructor.
	 */
	public void openDB(){
		db = SQLiteDatabase.openOrCreateDatabase(dbPath, null);
	}
	
	/**
	 * A WAL checkpoint after every statement writes the change back into the main database file.
	 */
	public void exeSql(String strSql){
		db.execSQL(strSql); 
		DBUtil.walCheckpoint(db);
	}
	
	/**
	 * Returns false when the field list is empty, the name is empty, or a table with that name
	 * already exists in any letter case. Null fields are skipped. For example, PK_UID followed by
	 * NAME with type TEXT produces "CREATE TABLE T([PK_UID]  INTEGER PRIMARY KEY
	 * autoincrement,[NAME]  TEXT)", because the trailing comma is cut off before the closing
	 * parenthesis.
	 */
	public boolean CreateTable(List<ExField> pFields,String TableName){
		if(pFields.size()==0||TextUtils.isEmpty(TableName)||tabbleIsExist(TableName))
			return false;
		StringBuilder sbSql=new StringBuilder();
		sbSql.append("CREATE TABLE ");
		sbSql.append(TableName).append("(");
		for(ExField field:pFields){
			if(field!=null){
				sbSql.append("[" + field.fieldName + "]");
				sbSql.append(" ");
				if(IsAutoField(field))
					sbSql.append(" INTEGER PRIMARY KEY autoincrement");
				else
				    sbSql.append(" ").append(field.fieldType);
				sbSql.append(",");
			}
		}
		String strSql=sbSql.substring(0, sbSql.length() - 1)+")";
		if(strSql.length() > 0 ){
			db.execSQL(strSql);
			DBUtil.walCheckpoint(db);
			return true;
		}
		else
			return false;
	}
	
	private  boolean IsAutoField(ExField pField){
    	if(pField.fieldName.equalsIgnoreCase(ExDataServiceDefine.StrPK_UID))
    		return true;
    	else
    		return false;
    }
	
	/**
	 * No WAL checkpoint follows this call, unlike exeSql.
	 */
	public void Insert(String strSql,Object[] bindArgs){
		db.execSQL(strSql,bindArgs);
	}

	/**
	 * If the table does not exist, nothing is inserted and no error is reported.
	 */
	public void Insert(String strTableName, ContentValues values) {
		if(tabbleIsExist(strTableName))
			db.insert(strTableName, null, values);
	}

	public void update(String strTableName, ContentValues values, String whereClause,String[] whereArgs) {
		db.update(strTableName, values, whereClause, whereArgs);
	}

	public void delete(String strTableName, String whereClause,String[] whereArgs) {
		db.delete(strTableName, whereClause, whereArgs);
	}
	
	/**判断某张表是否存在
	 * @param tableName 表名
	 * @return
	 */
	public boolean tabbleIsExist(String tableName){
		// Returns false for a null name or when the query throws an exception. Otherwise the match
		// ignores case and surrounding spaces, so " roads " finds a table named ROADS.
		boolean result = false;
		if(tableName == null){
			return false;
		}
		Cursor cursor = null;
		try {
			String sql = "select count(*) from Sqlite_master where type ='table' and upper(name) = upper(?)";
			cursor = db.rawQuery(sql, new String[]{tableName.trim()});
			if(cursor.moveToNext()){
				int count = cursor.getInt(0);
				if(count>0){
					result = true;
				}
			}
		} catch (Exception e) {
		} finally {
			if(cursor != null)
				cursor.close();
		}  
		
		return result;
	}
	
	public Cursor rawQuery(String strSql) {
		return db.rawQuery(strSql, null);
	}
	
	public void close(){
		db.close();
	}
	
	public List<String> GetTableNames(){
		List<String> listTableName = new ArrayList<String>();
		// The list includes every row whose type is 'table', sorted by name, so SQLite's own
		// tables such as sqlite_sequence can appear in it.
		Cursor dbCursor = db.rawQuery("select name from sqlite_master where type='table' order by name", null);
		while (dbCursor.moveToNext()) {
			listTableName.add(dbCursor.getString(0));
		}
		dbCursor.close();
		return listTableName;
	}
	
	public List<ExField> GetFieldsInfo(String TableName){
		List<ExField> listField=new ArrayList<ExField>();
		Cursor c = db.rawQuery("PRAGMA table_info(["+TableName+"])",null);
		while(c.moveToNext()){
			ExField pField=new ExField();
			pField.fieldName=c.getString(c.getColumnIndex("name"));
			pField.fieldType=GetFieldType(c.getString(c.getColumnIndex("type")));
			pField.fieldLen=0;
			pField.fieldNumDigit=0;
			listField.add(pField);
		}
		c.close();
		if(listField.size()==0)
			listField=null;
		return listField;
	}
	
	/**
	 * Matching is exact and ignores case, so "varchar" maps to TEXT but "VARCHAR(50)" falls
	 * through to NoDefault. INT32 and INTEGER both map to INTEGER.
	 */
	private ExDataServiceDataType GetFieldType(String strSourceType){
		if(strSourceType.equalsIgnoreCase("INT64")){
			return ExDataServiceDataType.INT64;
		}
		else if(strSourceType.equalsIgnoreCase("INT32")||strSourceType.equalsIgnoreCase("INTEGER")){
			return ExDataServiceDataType.INTEGER;
		}
		else if(strSourceType.equalsIgnoreCase("DATE")){
			return ExDataServiceDataType.DATE;
		}
		else if(strSourceType.equalsIgnoreCase("DATETIME")){
			return ExDataServiceDataType.DATETIME;
		}
		else if(strSourceType.equalsIgnoreCase("VARCHAR")||strSourceType.equalsIgnoreCase("TEXT")){
			return ExDataServiceDataType.TEXT;
		}
		else if(strSourceType.equalsIgnoreCase("DOUBLE")||strSourceType.equalsIgnoreCase("REAL")){
			return ExDataServiceDataType.DOUBLE;
		}
		else if(strSourceType.equalsIgnoreCase("BLOB")||strSourceType.equalsIgnoreCase("LONGBLOB")){
			return ExDataServiceDataType.BYTEARRAY;
		}
		else
			return ExDataServiceDataType.NoDefault;
	}
	
	/**
	 * Call these in the order begin, setTransactionSuccessful, end: endTransaction commits only
	 * when the transaction was marked successful, and otherwise it rolls back.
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
