/*
 * Wraps a native result-set handle. moveToNext steps through rows, getValue and getColumnName read
 * by zero-based column index, and close frees the handle once and then sets it to 0.
 */
package com.draderio.mapzone.data.provider;

public class UniNativeDBCursor {
	
	public UniNativeDBCursor(long nativeHandle){
		this.nativeHandle = nativeHandle;
	}
	
	public void close(){
		if (0!=nativeHandle){
			native_cursor_close(nativeHandle);
			nativeHandle = 0;
		}
	}

	/**
	 * Also true for a cursor built from a failed query, whose handle starts at 0, so callers check
	 * it before reading.
	 */
	public boolean isClosed(){
		return nativeHandle == 0;
	}

	public int getColumnCount(){
		return native_cursor_getColumnCount(nativeHandle);
	}

	public String[] getColumnNames(){
		String[] flds = new String[getColumnCount()];
		for(int i=0;i<flds.length;++i){
			flds[i] = getColumnName(i);
		}
		return flds;
	}

	// 100 is SQLITE_ROW
	public boolean moveToNext(){
		int nMovetoNextRt = native_cursor_moveToNext(nativeHandle);
		// Any other code, whether end of rows or an error, stops the iteration.
		return nMovetoNextRt==100;
	}

	public String getValue(int index){
		return native_cursor_getValue(nativeHandle, index);
	}
	
	public String getColumnName(int index){
		return native_cursor_getColumnName(nativeHandle, index);
	}

	private long nativeHandle;
	private native void native_cursor_close(long cursorHandle);
	private native int native_cursor_getColumnCount(long cursorHandle);
	private native String native_cursor_getColumnName(long cursorHandle, int index);
	private native String native_cursor_getValue(long cursorHandle, int index);
	private native int native_cursor_moveToNext(long cursorHandle);
}
