/*
 * Supplies the query UI with the data behind one table: the queryable fields, the operators
 * allowed per field type, the dictionary values that occur in the table, and the conversion from
 * the labels a FilterView shows to a stored FilterItem. The field list is built lazily by
 * getStructFields and cached; getStructField(int), getFilterItem and getFieldPosition read that
 * cache, so getStructFields must run first, which FilterView.initData does. The cache always
 * starts with a placeholder field named by the IQueryListen, so spinner positions and list indexes
 * line up.
 */
package com.draderio.mapzone.widget.query;

import android.content.Context;
import android.text.TextUtils;

import com.draderio.R;
import com.draderio.mapzone.business.BusinessObject;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;

public class ItemReflect implements IReflect {
	
	private ArrayList<StructField> structFields;
	private Context context;
	private DataManager dataManager;
	private static final int TYPE_DICTIONARY = 1;
	private static final int TYPE_TEXT = 2;
	private static final int TYPE_NUMBER = 3;
	private IQueryListen queryListen;
	private String tableName;
	private String emptyField;
	
	public ItemReflect(Context context, IQueryListen queryListen, String tablename) {
		this.tableName = tablename;
		this.queryListen = queryListen;
		// Without a listener the placeholder field has an empty name and alias.
		emptyField = "";
		if(queryListen != null) {
			emptyField = queryListen.getEmptyField();
		}
		this.context = context;
		dataManager = DataManager.getInstance();
	}
	
	@Override
	public ArrayList<StructField> getStructFields() {
		if(structFields == null) {
			ArrayList<StructField> fields = dataManager.getTable(tableName).getStructFields();
			ArrayList<StructField> querableFields = new ArrayList<StructField>();
			BusinessObject businessObject = DataManager.getInstance().getBusinessObject(tableName);
			for(StructField sf : fields) {
				// Only fields the table's BusinessObject accepts as queryable are kept.
				if(!businessObject.isQuerableField(sf)) {
					continue;
				}
				querableFields.add(sf);
			}
			
			structFields = new ArrayList<StructField>(querableFields);	
			StructField emptyStruct = new StructField();
			emptyStruct.sFieldName = emptyField;
			emptyStruct.sFieldAliasName = emptyField;
			// The placeholder at index 0 is what FilterView treats as "no field chosen".
			structFields.add(0, emptyStruct);
		}
		return structFields;
	}
	
	@Override
	public StructField getStructField(int position) {
		return structFields.get(position);
	}

	@Override
	public ArrayList<String> getRelations(StructField sf) {
		int type = getOperatorType(sf);
		// getOperatorType always returns one of the three types, so an array id is always chosen.
		int stringArrayId = 0;
		switch(type) {
	    case TYPE_DICTIONARY:  
	    	stringArrayId = R.array.filter_dictionary;
	        break;  
	    case TYPE_TEXT:  
	    	stringArrayId = R.array.filter_text;
	        break;  
	    case TYPE_NUMBER:  
	    	stringArrayId = R.array.filter_number;
	        break;  
		}
		String[] filters =  context.getResources().getStringArray(stringArrayId);
		
		ArrayList<String> data = new ArrayList<String>();
		for (String s : filters) {
			data.add(s);
		}
		
		return data;
	}
	
	private int getOperatorType(StructField sf) {
		int type = TYPE_TEXT;
		// A dictionary takes precedence over the data type; INTEGER and DOUBLE fields without one
		// get numeric operators, everything else text ones.
		if(sf.hasDictionary()) {
			type = TYPE_DICTIONARY;
		} else {
			DataTypes.FieldType dataType = sf.dataType;
			switch(dataType) {
		    case FIELD_TYPE_INTEGER:  
		    case FIELD_TYPE_DOUBLE:  
		    	type = TYPE_NUMBER;
		        break;
		    default:
		    	break;
			}
		}
		
		return type;
	}
	
	public ArrayList<String> queryUniqueValues(StructField sf) {
		return dataManager.getTable(tableName).queryUniqueValues(sf.sFieldName);
	}

	@Override
	public ArrayList<DictionaryItem> getDictionary(StructField sf) {
		ArrayList<String> uniqueness = queryUniqueValues(sf);

		// Keeps only dictionary entries whose code occurs in the table, in the order of the
		// table's distinct values; e.g. values [B, A] with entries A, B, C give [B, A].
		ArrayList<DictionaryItem> dictionarys = dataManager.getDictionary(sf).getDictionaryItems();
		ArrayList<DictionaryItem> results = new ArrayList<DictionaryItem>();
		for(String unique : uniqueness) {
			for(DictionaryItem dic : dictionarys) {
				if(unique.equals(dic.code)) {
					results.add(dic);
				}
			}
		}
		
		return results;
	}
	
	@Override
	public FilterItem getFilterItem(FilterView.QueryItem queryItem) {
		FilterItem item;
		StructField sf = getStuctField(queryItem.field);
		// An unmatched field, such as a label not in the cached list, gives an empty FilterItem
		// whose isEmpty is true.
		if(sf == null) {
			item = new FilterItem();
		} else {
			String relation = getOPerator(queryItem.relation);
			String values = queryItem.values;
			if(sf.hasDictionary()) {
				// The shown dictionary label is replaced by its code, or "" if no entry's text
				// matches.
				values = getValues(sf, queryItem.values);
			}
			item = new FilterItem(sf.sFieldName, relation, values, sf.isTextField());
		}
		
		
		return item;
	}
	
	private String getValues(StructField sf, String values) {
		ArrayList<DictionaryItem> dictionary = dataManager.getDictionary(sf).getDictionaryItems();
		for(DictionaryItem dic : dictionary) {
			if(dic.toString().equals(values)) {
				return dic.code;
			}
		}
		
		return "";
	}

	private StructField getStuctField(String field) {
		for(StructField sf : structFields) {
			// Matches on toString(), the same text the field spinner shows, not on sFieldName.
			if(sf.toString().equals(field)) {
				return sf;
			}
		}
		return null;
	}

	/**
	 * Maps a Chinese operator label to its symbol; an unknown label gives "", which
	 * FilterItem.toSql treats as equality.
	 */
	public String getOPerator(String operator) {
		String relation = "";
		switch(operator) {
	    case FilterItem.EQUAL:  
	    	relation = FilterItem.FILTER_OP_EQUAL;
	        break;  
	    case FilterItem.CONTAIN:  
	    	relation = FilterItem.FILTER_OP_CONTAIN;
	        break;  
	    case FilterItem.GREATER_THAN:  
	    	relation = FilterItem.FILTER_OP_GREATER_THAN;
	        break;  
	    case FilterItem.LESS_THAN:  
	    	relation = FilterItem.FILTER_OP_LESS_THAN;
	        break;  
	    case FilterItem.EQUAL_OR_GREATER_THAN:  
	    	relation = FilterItem.FILTER_OP_EQUAL_OR_GREATER_THAN;
	        break;  
	    case FilterItem.EQUAL_OR_LESSER_THAN:  
	    	relation = FilterItem.FILTER_OP_EQUAL_OR_LESSER_THAN;
	        break;  
		}
		return relation;
	}

	@Override
	public int getFieldPosition(String field) {
		if(!TextUtils.isEmpty(field)) {
			int len = structFields.size();
			for(int i=0; i<len; i++) {
				StructField sf = structFields.get(i);
				// Matches on the real field name, as saved in FilterItem.field; empty or unknown
				// names give 0, the placeholder.
				if(sf.sFieldName.equals(field)) {
					return i;
				}
			}
		}
		return 0;
	}
	
	@Override
	public StructField getStructField(String field) {
		// Reads the table directly, so fields outside the cached queryable list can also be
		// returned.
		return dataManager.getTable(this.tableName).getStructField(field);
	}

	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
		// The cache is rebuilt only if it was already built; otherwise it is built on the next
		// getStructFields call.
		if(structFields != null) {
			structFields = null;
			getStructFields();
		}
	}
	
	

}
