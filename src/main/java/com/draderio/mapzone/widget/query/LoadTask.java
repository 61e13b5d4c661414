/*
 * Runs one paged table query off the main thread while a non-cancelable spinner dialog covers the
 * screen, then hands the resulting RecordSet to a TaskListen callback. The nested QueryBean
 * carries the table name, column lists, filter, order and paging window. doInBackground reads the
 * bean to build the paging text and to look up the table through DataManager. onPreExecute shows
 * the dialog, and onPostExecute calls the listener first and only then dismisses it.
 * QueryBean.checkData fills in display and query columns from the table's metadata when they are
 * left empty.
 */
package com.draderio.mapzone.widget.query;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import java.io.Serializable;
import java.util.ArrayList;

public class LoadTask extends AsyncTask<String, String, RecordSet> {
	private ProgressDialog progressDialog;
	private Context context;
	private QueryBean queryBean;
	/**
	 * Optional; when null, the query result is dropped and only the dialog is closed.
	 */
	private TaskListen listen;

	public interface TaskListen {
		void onPostExecute(RecordSet result);
	}

	public LoadTask(Context context, QueryBean queryBean, TaskListen listen) {
		this.context = context;
		this.queryBean = queryBean;
		this.listen = listen;
	}

	@Override
	protected void onPostExecute(RecordSet result) {
		super.onPostExecute(result);
		// The listener runs before the dialog is dismissed. A null result, which comes from an
		// unknown table name, is passed on unchanged.
		if (listen != null) {
			listen.onPostExecute(result);
		}
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}


	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setTitle("加载数据");
		progressDialog.setMessage("加载数据中...请稍候 ！");
		progressDialog.setIndeterminate(false);
		// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected RecordSet doInBackground(String... params) {
		// Paging text such as "10 OFFSET 20" for pageSize 10 and firstIndex 20, passed as the
		// limit argument. Every query input comes from queryBean; the varargs are not read.
		String limit = Integer.toString(queryBean.pageSize) + " OFFSET "
				+ Integer.toString(queryBean.firstIndex);
		Table table = DataManager.getInstance().getTableByName(
				queryBean.tableName);
		// An unknown table name ends the task with a null result rather than an exception.
		if (table == null) {
			return null;
		}
		return table.getDataProvider().query(queryBean.tableName, queryBean.queryFields,
				queryBean.queryFilter, queryBean.orderBy, limit);
	}

	/**
	 * Defaults select all columns, ten rows per page, starting at index 0.
	 */
	public static class QueryBean implements Serializable {
		public String tableName = "";
		public String queryFields = "*";
		public String showFields = "";
		public String queryFilter = "";
		public String orderBy = "";
		public int pageSize = 10;
		public int firstIndex = 0;
		public int totalDataSize;

		public QueryBean() {
		}

		public QueryBean(String tableName, String queryFields,
				String showFields, String queryFilter) {
			this.tableName = tableName;
			this.queryFields = queryFields;
			this.showFields = showFields;
			this.queryFilter = queryFilter;
		}

		public String getTableName() {
			return tableName;
		}

		public void setTableName(String tableName) {
			this.tableName = tableName;
		}

		public String getQueryFields() {
			return queryFields;
		}

		public void setQueryFields(String queryFields) {
			this.queryFields = queryFields;
		}

		public String getShowFields() {
			return showFields;
		}

		public void setShowFields(String showFields) {
			this.showFields = showFields;
		}

		public String getQueryFilter() {
			return queryFilter;
		}

		public void setQueryFilter(String queryFilter) {
			this.queryFilter = queryFilter;
		}

		public int getPageSize() {
			return pageSize;
		}

		public void setPageSize(int pageSize) {
			this.pageSize = pageSize;
		}

		public int getFirstIndex() {
			return firstIndex;
		}

		public void setFirstIndex(int firstIndex) {
			this.firstIndex = firstIndex;
		}

		public int getTotalDataSize() {
			return totalDataSize;
		}

		public void setTotalDataSize(int totalDataSize) {
			this.totalDataSize = totalDataSize;
		}

		public String getOrderBy() {
			return orderBy;
		}

		/**
		 * Does nothing without a table name. Otherwise, an empty showFields is filled from the
		 * table's normal query field list or, failing that, from its first five query fields, and
		 * any leading comma is then stripped.
		 */
		public void checkData() {
			QueryBean queryBean = this;
			if (TextUtils.isEmpty(queryBean.tableName)) {
				return;
			}
			if (TextUtils.isEmpty(queryBean.showFields)) {
				Table table = DataManager.getInstance().getTable(
						queryBean.tableName);
				String normalFields = table.getNormalQueryField();
				if (TextUtils.isEmpty(normalFields)) {
					// 取默认的字段
					normalFields = getDefaultNormalField(table);
				}
				queryBean.showFields = normalFields;
			}
			String showFields = queryBean.showFields.trim();
			if (showFields.startsWith(",")) {
				showFields = showFields.substring(1);
			}

			queryBean.showFields = showFields;
			if (TextUtils.isEmpty(queryBean.queryFields)) {
				Table table = DataManager.getInstance().getTable(
						queryBean.tableName);
				queryBean.queryFields = "";
				// An empty queryFields becomes showFields, prefixed with the auto-increment field
				// unless showFields is "*" or already contains that name as a case-insensitive
				// substring. For example, showFields "NAME,AREA" with key "OBJECTID" gives
				// "OBJECTID,NAME,AREA".
				if (!showFields.equals("*")
						&& !showFields.toUpperCase().contains(
								table.getAutoIncrementField().toUpperCase())) {
					// queryFields is the same field as queryBean.queryFields, because queryBean is
					// this.
					queryFields = table.getAutoIncrementField();
					queryFields += ",";
				}
				queryFields += showFields;

			}
		}

		/**
		 * Joins up to the first five query fields. The loop writes a comma before each name and
		 * the leading one is cut off, so A, B, C gives ",A,B,C" and then "A,B,C". An empty field
		 * list yields an empty string.
		 */
		private String getDefaultNormalField(Table table) {
			ArrayList<StructField> structFields = table
					.getQueryStructFields();
			int default_normal_size = Math.min(5, structFields.size());
			StringBuffer normalFieldsBuffer = new StringBuffer();
			for (int i = 0; i < default_normal_size; i++) {
				normalFieldsBuffer.append(",");
				normalFieldsBuffer.append(structFields.get(i).sFieldName);
			}
			String normalFields = normalFieldsBuffer.toString();
			if (!TextUtils.isEmpty(normalFields)) {
				normalFields = normalFields.substring(1);
			}
			return normalFields;
		}

		/**
		 * True when either the table name or the display columns are empty. checkData may fill
		 * showFields, so its result can change after that call.
		 */
		public boolean isEmpty() {
			return TextUtils.isEmpty(tableName) || TextUtils.isEmpty(showFields);
		}
	}
}
