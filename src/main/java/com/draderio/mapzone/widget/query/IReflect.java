package com.draderio.mapzone.widget.query;

import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;

/**
 * FilterView passes getFieldPosition's result straight to setSelection, so it must be a valid
 * index into getStructFields. getFilterItem receives display text, not stored names or codes.
 */
public interface IReflect {

	/** 
	 * 获取所有字段
	 * 
	 * @return 所有字段 
	 */  
	ArrayList<StructField> getStructFields();

	/** 
	 * 获取对应位置上的结构体
	 * 
	 * @param position在ArrayList中的位置
	 * @return 该位置上的结构体 
	 */  
	StructField getStructField(int position);

	/** 
	 *  获取该字段名对应的ArrayList中的位置
	 * 
	 * @param field
	 * @return 该字段名对应的ArrayList中的位置
	 */  
	int getFieldPosition(String field);

	/** 
	 * 获取某个字段名对应的结构体对象 
	 * 
	 * @param field
	 * @return 某个字段名对应的结构体对象 
	 */  
	StructField getStructField(String field);

	/** 
	 * 返回字段所对应的条件集合
	 * 
	 * @param structField
	 * @return字段所对应的条件集合 
	 */  
	ArrayList<String> getRelations(StructField structField);

	/** 
	 *获取字段所对应的字典项 
	 * 
	 * @param structField
	 */  
	ArrayList<DictionaryItem> getDictionary(StructField structField);

	/** 
	 * 将QueryItem转变成FilterItem对象
	 * 
	 * @param queryItem对象
	 * @return FilterItem对象 
	 */  
	FilterItem getFilterItem(FilterView.QueryItem queryItem);

}
