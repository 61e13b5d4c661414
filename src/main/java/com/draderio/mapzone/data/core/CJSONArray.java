package com.draderio.mapzone.data.core;

import org.json.JSONArray;

/**
 * A JSONArray of query rows that keeps the field names of its query, so an empty result still
 * tells its columns.
 */
public class CJSONArray extends JSONArray {

	private String[] fieldNames = new String[0];

	public String[] getFieldNames() {
		return fieldNames;
	}

	public void setFieldNames(String[] fieldNames) {
		this.fieldNames = fieldNames == null ? new String[0] : fieldNames;
	}
}
