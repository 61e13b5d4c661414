/*
 * Wraps a native SQLite connection, held as a long handle, behind JNI calls. A connection is
 * opened by name or adopted from an existing handle, statements run through execSQL, and rows are
 * read through cursors returned by query or rawQuery. Every instance method passes nativeHandle to
 * native code, so calls belong between construction and close(), which sets the handle to 0.
 * Failures surface as a non-zero result code or a zero cursor handle, and the native error message
 * is logged.
 */
package com.draderio.mapzone.data.provider;

import com.draderio.mapzone.data.core.DataManager;
import com.calvira.dradavo.utils.MZLog;

public class UniNativeDB {
	/**
	 * Zero means no open connection, which is also the state the no-argument constructor leaves;
	 * close() resets it so that a second close does nothing.
	 */
	private long nativeHandle;
	private int SQLITE_OK = 0;  /* Successful result */

	/**
	 * Adopts a handle that was opened elsewhere; close() on this object will still close it.
	 */
	public UniNativeDB(long dbHandler){
		nativeHandle = dbHandler;
	}

	/**
	 * The busy timeout is set right after opening, so later statements wait on a locked database
	 * instead of failing at once.
	 */
	public UniNativeDB(String dbName){
		nativeHandle = native_db_open(dbName);
		setsetBusyTimeout(DataManager.DB_BUSY_TIMEOUT);
	}

	public UniNativeDB(){
	}

	public int execSQL(String sql) {
		MZLog.MZStabilityLog("execSQL语句： " + sql);
		int re = native_db_execSQL(nativeHandle, sql);
		MZLog.MZStabilityLog("execSQL语句结果： " + re);
		// Any code other than 0 counts as failure, and the error text is read immediately, before
		// another call can replace it.
		if (re != SQLITE_OK) {
			String errorMsg = native_db_errorMsg(nativeHandle);
			MZLog.MZStabilityLog("data保存: execSQL(" + sql + ")失败，错误信息：" + errorMsg);
		}
		return re;
	}
	
	public UniNativeDBCursor query(String sql){
		// 处理小写罗马字符
		String s = lowerRomeCharToUpperCase(sql);
		MZLog.MZStabilityLog("sql语句：" + s);
		// A zero cursor handle means the statement failed; the returned cursor then reports
		// isClosed() as true.
		long cursorHandle = native_db_rawQuery(nativeHandle, s);
		if (cursorHandle == 0) {
			String errorMsg = native_db_errorMsg(nativeHandle);
			MZLog.MZStabilityLog("data保存:query(" + s + ") 失败，错误信息： " + errorMsg);
		}
		return new UniNativeDBCursor(cursorHandle);
	}
	
	/**
	 * 小写罗马字符 转大写罗马字符 
	 * 例如 'ⅰ' 转'I'
	 */
	private String lowerRomeCharToUpperCase(String sqlStr) {
		
		// Maps U+2170..U+217F onto U+2160..U+216F and keeps every other char; for example 8560 'ⅰ'
		// plus the offset of -16 gives 8544 'Ⅰ'.
		int minRomeChar = 8560;
		int maxRomeChar = 8575;
		int offSet = -16;

		char[] chars = sqlStr.toCharArray();
		int len = chars.length;
		char c;
		for (int i = 0; i < len; i++) {
			c = chars[i];
			if (c >= minRomeChar && c <= maxRomeChar) {
				chars[i] = (char)(c + offSet);
			}
		}
        
		String s = new String(chars);
		return s;
	}
	
	
	public UniNativeDBCursor rawQuery(String sql){
		MZLog.MZStabilityLog("sql语句: " + sql);

		// Unlike query, the SQL is passed on unchanged, with no Roman numeral conversion.
		long cursorHandle = native_db_rawQuery(nativeHandle, sql);
		if (cursorHandle == 0) {
			String errorMsg = native_db_errorMsg(nativeHandle);
			MZLog.MZStabilityLog("data保存:rawQuery(" + sql + ") 失败，错误信息： " + errorMsg);
		}
		return new UniNativeDBCursor(cursorHandle);
	}
	
	public String GetErrorMsg(){
		return native_db_errorMsg(this.nativeHandle);
	}
	
	public void close(){
		MZLog.MZStabilityLog("nativeHandle = " + nativeHandle);
		if(0!=nativeHandle){
			native_db_close(nativeHandle);
			nativeHandle = 0;
		}
	}

	public static int getThreadsafe(){
		return native_db_getThreadsafe();
	}

	public int setsetBusyTimeout(int nMs) {
		return native_db_setBusyTimeout(nativeHandle, nMs);
	}

	// both databases are always backed up under the name "main"
	public NativeDBBackUp initBackupHandle(UniNativeDB pDestDb, String dbName, UniNativeDB pSrcDB, String dbName2) {
		return new NativeDBBackUp(native_db_backupInit(pDestDb.nativeHandle, "main", pSrcDB.nativeHandle, "main"));
	}

	/**
	 * The backup calls follow the SQLite online backup order: initBackupHandle, then backupStep
	 * repeatedly with nPage pages per step, backupRemaining and backupPagecount for progress, and
	 * backupFinish once to release the handle.
	 */
	public int backupFinish(NativeDBBackUp nativeDBBackUp) {
		return native_db_backupFinish(nativeDBBackUp.backUpHandler);
	}

	public int backupStep(NativeDBBackUp nativeDBBackUp, int nPage) {
		return native_db_backupStep(nativeDBBackUp.backUpHandler, nPage);
	}

	public int backupRemaining(NativeDBBackUp nativeDBBackUp) {
		return native_db_backupRemaining(nativeDBBackUp.backUpHandler);
	}

	public int backupPagecount(NativeDBBackUp nativeDBBackUp) {
		return native_db_backupPagecount(nativeDBBackUp.backUpHandler);
	}

	private native int native_db_backupFinish(long backupHandle);
	private native long native_db_backupInit(long destDBHandle, String destName, long sourceDBHandle, String sourceName);
	private native int native_db_backupPagecount(long backupHandle);
	private native int native_db_backupRemaining(long backupHandle);
	private native int native_db_backupStep(long backupHandle, int nPage);

	private native void native_db_close(long dbHandle);
	private native String native_db_errorMsg(long dbHandle);
	private native int native_db_execSQL(long dbHandle, String sql);

	private static native int native_db_getThreadsafe();
	private native long native_db_open(String dbName);

	private native int native_db_setBusyTimeout(long dbHandle , int nMs);

	private native long native_db_rawQuery(long dbHandle, String sql);
}
