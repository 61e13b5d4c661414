/*
 * Holds one query condition (field, operator, value and whether the field is text) and turns it
 * into a SQL condition string or a JSON object and back. Operators are kept as symbols;
 * getRelation maps them to the Chinese labels the filter UI shows. ItemReflect builds instances
 * from the labels a FilterView shows, and toSql, toJson and fromJson then work on the stored
 * symbol form.
 */
package com.draderio.mapzone.widget.query;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 过滤项
 */
public class FilterItem implements Serializable {
	
	private static final long serialVersionUID = 122L;
	
	public static final String EQUAL = "等于";
	public static final String CONTAIN = "包含";
	public static final String GREATER_THAN = "大于";
	public static final String LESS_THAN = "小于";
	public static final String EQUAL_OR_GREATER_THAN = "大于等于";
	public static final String EQUAL_OR_LESSER_THAN = "小于等于";
	
	public static final String FILTER_OP_EQUAL = "=";
	public static final String FILTER_OP_CONTAIN = "in";
	public static final String FILTER_OP_GREATER_THAN = ">";
	public static final String FILTER_OP_LESS_THAN = "<";
	public static final String FILTER_OP_EQUAL_OR_GREATER_THAN = ">=";
	public static final String FILTER_OP_EQUAL_OR_LESSER_THAN = "<=";
	
	
	/**
	 * Stored operator is one of the FILTER_OP_* symbols, not the Chinese label; toSql and
	 * getRelation both switch on it.
	 */
	public String field = "";
	public String relation = "";
	public String values = "";
	private boolean isTextField;
	
	public FilterItem() {
		
	}
	
	public FilterItem(String field, String relation, String values, boolean isTextField) {
		this.field = field;
		this.relation = relation;
		this.values = values;
		this.isTextField = isTextField;
	}
	
	public String toSql() {
		String sql = "";
		String fu = "";
		if(isTextField) {
			fu = "'";
		}
		// 转义单引号,避免值中的引号破坏SQL语句
		String safeValues = values == null ? null : values.replace("'", "''");
		// Non-text fields still get quotes when the value is not numeric, so "abc" on a numeric
		// field becomes 'abc' while "12" stays bare.
		if(!isTextField && values != null && !isNumber(values)) {
			fu = "'";
		}
		// Double quotes inside the name are doubled, so a field NAME yields "NAME" as a quoted
		// identifier.
		String quotedField = field == null ? null : "\"" + field.replace("\"", "\"\"") + "\"";
		
		// Example: field NAME, relation "=", values O'Hara, text field gives "NAME" = 'O''Hara';
		// relation "in" with value ab gives "NAME" like '%ab%' whatever the quote flag.
		switch(relation) {
	    case FILTER_OP_EQUAL:  
	    	sql = quotedField+" "+relation+" "+fu+safeValues+fu;
	        break;  
	    case FILTER_OP_CONTAIN:  
	    	sql = quotedField+" like '%"+safeValues+"%'";
	        break;  
	    case FILTER_OP_GREATER_THAN: 
	    	sql = quotedField+" "+relation+" "+fu+safeValues+fu;
	        break;
	    case FILTER_OP_LESS_THAN: 
	    	sql = quotedField+" "+relation+" "+fu+safeValues+fu;
	        break;
	    case FILTER_OP_EQUAL_OR_GREATER_THAN: 
	    	sql = quotedField+" "+relation+" "+fu+safeValues+fu;
	        break;
	    case FILTER_OP_EQUAL_OR_LESSER_THAN:  
	    	sql = quotedField+" "+relation+" "+fu+safeValues+fu;
	        break;
	    default:  
	    	// Any unrecognised relation, including "", falls back to an equality comparison.
	    	sql = quotedField+" "+FILTER_OP_EQUAL+" "+fu+safeValues+fu;
	        break;  
		}
		
		return sql;
	}
	
	/**
	 * Trims, then requires a plain decimal or exponent form before parsing; "3.5", "5.", "-1e3"
	 * and " 12 " pass, while "", "abc" and "0x1F" fail.
	 */
	private static boolean isNumber(String s) {
		String t = s.trim();
		if(t.isEmpty() || !t.matches("[-+]?[0-9]*\\.?[0-9]+([eE][-+]?[0-9]+)?|[-+]?[0-9]+\\.")) {
			return false;
		}
		try {
			Double.parseDouble(t);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	/**
	 * Returns "" for any relation that is not one of the six symbols.
	 */
	public String getRelation() {
		String r = "";
		switch(relation) {
	    case FILTER_OP_EQUAL:  
	    	r = EQUAL;
	        break;  
	    case FILTER_OP_CONTAIN:  
	    	r = CONTAIN;
	        break;  
	    case FILTER_OP_GREATER_THAN:  
	    	r = GREATER_THAN;
	        break;  
	    case FILTER_OP_LESS_THAN:  
	    	r = LESS_THAN;
	        break;  
	    case FILTER_OP_EQUAL_OR_GREATER_THAN:  
	    	r = EQUAL_OR_GREATER_THAN;
	        break;  
	    case FILTER_OP_EQUAL_OR_LESSER_THAN:  
	    	r = EQUAL_OR_LESSER_THAN;
	        break;  
		}
		
		return r;
	}

	
	/** 
     * 如果过滤项为空,返回true
     */  
	public boolean isEmpty() {
		// An empty values string still counts as filled; only a null value makes the item empty.
		return TextUtils.isEmpty(field) || TextUtils.isEmpty(relation) || values == null;
	}

	public static FilterItem fromJson(JSONObject json) {
		FilterItem item;
		boolean isTextField = false;
		String field, relation, values;
		try {
			field = json.getString("field");
			relation = json.getString("relation");
			values = json.getString("values");
			// Only the exact strings "true" and "false" set the flag; any other value leaves it
			// false.
			switch(json.getString("isTextField")) {
		    case "true":  
		    	isTextField = true;
		        break; 
		    case "false": 
		    	isTextField = false;
		        break;
		    default:
		    	break;
			}
			
			item = new FilterItem(field, relation, values, isTextField);
		} catch (JSONException e) {
			// Any missing key yields null instead of a partial item, so callers must null-check.
			item = null;
			e.printStackTrace();
		}
		return item;
	}
	
	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		try {
			json.put("field", field);
			json.put("relation", relation);
			if(TextUtils.isEmpty(values)) {
				// An empty or null value is written as the FilterView.EMPTY label, so reading it
				// back with fromJson gives that label as the value rather than "".
				json.put("values", FilterView.EMPTY);
			} else {
				json.put("values", values);
			}
			json.put("isTextField", isTextField);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return json;
		
	}
}
