/*
 * Reads rows of one SQLite table through a single cursor that StartReader opens. StartReader first
 * counts the matching rows, then runs the full select. Each Read call then advances the same
 * cursor, so repeated calls page through the result in batches of nGetNum. close releases the
 * cursor when reading is done.
 */
package com.tornelor.utils;

import android.database.Cursor;
import android.text.TextUtils;

import com.tornelor.ExField;

import java.util.List;

import org.json.JSONArray;

/**
 * Sqlite 表记录读取类
 *
 */
public class SqliteTableReader {
	/**
	 * Cursor shared by StartReader and both Read overloads; it is replaced on each StartReader
	 * call.
	 */
	Cursor c;
	private boolean m_bStartRead = false;

	/**
	 * m_nTotalCount holds the count query's result; m_nCurIndex counts rows added to results
	 * across Read calls.
	 */
	long m_nTotalCount = 0;
	long m_nCurIndex = 0;

	/** 初始读取 */
	public boolean StartReader(ExSqliteDatabaseHelper pDbHelper, String strTableName, String strWhere) {
		// Restarting resets the counters and closes any cursor left from an earlier read.
		m_bStartRead = false;
		m_nTotalCount = 0;
		m_nCurIndex = 0;

		if (c != null) {
			c.close();
		}
		c = null;
		if (pDbHelper == null) {
			return false;
		}

		String strQueryCount = "";
		// strWhere must be non-null; an empty string selects the whole table.
		if (strWhere.length() > 0) {
			strQueryCount = "select count(*) from " + strTableName + " Where " + strWhere;
		} else {
			strQueryCount = "select count(*) from " + strTableName;
		}

		c = pDbHelper.rawQuery(strQueryCount);
		if (c.moveToNext()) {
			m_nTotalCount = c.getInt(0);
		}

		if (m_nTotalCount < 0) {
			return false;
		}
		c.close();

		if (strWhere.length() > 0) {
			c = pDbHelper.rawQuery("select * from " + strTableName + " Where " + strWhere);
		} else {
			c = pDbHelper.rawQuery("select * from " + strTableName);
		}
		if (c == null) {
			return false;
		}

		return true;
	}

	/**
	 * 读取指定字段的所有值
	 * 
	 * @param nGetFieldIndex
	 *            读取字段的索引
	 * @param nGetNum
	 *            -1:读取所有值,否则按要求读取
	 */
	public JSONArray Read(List<ExField> pFields, int nGetFieldIndex, int nGetNum) {
		// nGetNum of -1 never equals the positive read count, so the loop runs until the cursor is
		// exhausted.
		if (pFields == null || nGetNum == 0 || nGetFieldIndex < 0) {
			return null;
		}

		int nFieldCount = pFields.size();
		if (nFieldCount == 0) {
			return null;
		}

		JSONArray jRecordsVal = new JSONArray();
		JSONArray jRecordVal;
		String value;
		// 遍历,结果集的游标总是初始指向第一条记录的上面，所以执行第一次next()的时候，是定位到第一条记录上的
		int nHasGetNum = 0;
		// With nGetNum = 3 and 5 remaining rows, three rows are read and the next call resumes at
		// row four.
		while (nHasGetNum != nGetNum && c.moveToNext()) {
			nHasGetNum++;
			jRecordVal = new JSONArray();
			value = c.getString(nGetFieldIndex);
			// An empty value still counts toward nGetNum but adds no record and does not advance
			// m_nCurIndex.
			if (TextUtils.isEmpty(value)) {
				jRecordVal.put("");
					continue;
			}
			jRecordVal.put(value);
			jRecordsVal.put(jRecordVal);
			m_nCurIndex++;
		}

		// Null means the cursor had no rows left, which callers can use as the end of paging.
		if (nHasGetNum <= 0) {
			return null;
		}

		return jRecordsVal;
	}

	/**
	 * 读取所有字段值
	 */
	public JSONArray Read(List<ExField> pFields, int nGetNum, boolean bDelPkuid) {
		if (pFields == null || nGetNum == 0) {
			return null;
		}

		int nFieldCount = pFields.size();
		if (nFieldCount == 0) {
			return null;
		}

		int nHasGetNum = 0;

		JSONArray jRecordsVal = new JSONArray();
		String value;
		JSONArray jRecordVal;

		// 遍历,结果集的游标总是初始指向第一条记录的上面，所以执行第一次next()的时候，是定位到第一条记录上的
		while (nHasGetNum != nGetNum && c.moveToNext()) {
			nHasGetNum++;
			jRecordVal = new JSONArray();

			// Cursor column i is assumed to match pFields entry i, since the query selects all
			// columns.
			for (int i = 0; i < nFieldCount; i++) {

				// Blob columns are converted to hex text; all other types are read as strings.
				if (pFields.get(i).fieldType.equals(ExDataServiceDataType.BYTEARRAY)) {
					value = DataServiceUtils.BytesToHexString(c.getBlob(i));
				} else {
					value = c.getString(i);
				}
				if (TextUtils.isEmpty(value)) {

					// Empty values keep their column position as "", except PK_UID when bDelPkuid
					// is set.
					if (!bDelPkuid || !pFields.get(i).fieldName.equals(ExDataServiceDefine.StrPK_UID)) {
						jRecordVal.put("");
					}

				}
				else {
					// When bDelPkuid is set, PK_UID is dropped from the row, empty or not, while an
					// empty value of any other field still adds "".
					if (bDelPkuid) {
						if (!pFields.get(i).fieldName.equals(ExDataServiceDefine.StrPK_UID)) {

							jRecordVal.put(value);
						}
					} else {
						jRecordVal.put(value);
					}

				}



			}
			// Unlike the single-field overload, every row is added, even one whose values are all
			// empty.
			jRecordsVal.put(jRecordVal);
			m_nCurIndex++;
		}

		if (nHasGetNum <= 0) {
			return null;
		}

		return jRecordsVal;
	}

	/** Closes the cursor of the last StartReader. */
	public void close() {
		// The cursor reference is kept after closing; a later StartReader closes it again before
		// replacing it.
		if (c != null) {
			c.close();
		}
	}
}
