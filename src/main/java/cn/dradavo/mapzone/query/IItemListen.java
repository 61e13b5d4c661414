/*
 * Callbacks a query row view uses to add or delete rows, fetch fields, dictionary items or unique
 * values, and report value changes.
 */
package cn.dradavo.mapzone.query;

import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;

public interface IItemListen {
	boolean addItem();
	boolean deleteByIndex(QueryItemView view);
	ArrayList<DictionaryItem> getDictionary(StructField sf);
	ArrayList<StructField> getFields();
	void onValueChanged(StructField field, String value);
	ArrayList<String> queryUniqueValues(StructField sf);
	ArrayList<DictionaryItem> getDictionary(StructField sf, String tableName);
}
