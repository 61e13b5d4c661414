/*
 * Narrows a dictionary tree adapter to entries whose "code-name" text starts with the typed text,
 * and returns the completion for the first match. The adapter is refreshed only when something
 * matched, so a failed search leaves the current list in place.
 */
package com.draderio.mapzone.uniform.panel.utils;

import android.widget.TextView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.Uni_DictTreeAdapter;

import java.util.ArrayList;
import java.util.List;

public class UniDic {
	public static String dictionaryFilter(String word, Uni_DictTreeAdapter dictTreeAdapter){
		String rsts = "";
		boolean found = false;
		List<DictionaryItem>items = dictTreeAdapter.getItems();
    	List<DictionaryItem> newitems = new ArrayList<DictionaryItem>();
    	for(DictionaryItem item : items){
    		String  dictStry = item.code + "-" + item.name;
    		String compair = "";
    		try{
    			// A word longer than the entry makes substring throw. compair then stays empty and
    			// fails to match, unless the word is empty too, in which case every entry matches.
    			compair = dictStry.substring(0, word.length());
    		}catch(Exception e){
    			
    		}
    		if(word.equals(compair)){
    			newitems.add(item);
    			if(!found){
    				found = true;
    				// Returns what follows the typed prefix: code 01, name Forest and word 01-F
    				// give orest.
    				rsts = dictStry.substring(word.length());
    			}
    		}
    	}
    	if(newitems.size() > 0){
    		dictTreeAdapter.refreshTreeList(newitems);
    	}
		return rsts;
	}
	
	public static String undoByCode(String condition, Uni_DictTreeAdapter dictTreeAdapter, TextView editText){
		// Unlike dictionaryFilter, the candidates come from the dictionary of the field bound to
		// the text view, not from the adapter's current items.
		List<DictionaryItem>items = getDictionaryItems(editText);
    	List<DictionaryItem> newitems = new ArrayList<DictionaryItem>();
    	String returnString = "";
    	boolean found = false;
    	for(DictionaryItem item : items){
    		String  dictStry = item.code + "-" + item.name;
    		String compair = "";
    		try{
    			compair = dictStry.substring(0, condition.length());
    		}catch(Exception e){
    			
    		}
    		if(condition.equals(compair)){
    			newitems.add(item);
    			if(!found){
    				found = true;
    				returnString = dictStry.substring(condition.length());
    			}
    		}
    	}
    	if(newitems.size() > 0){
    		dictTreeAdapter.refreshTreeList(newitems);
    	}
    	return returnString;
	}
	
	public static List<DictionaryItem> getDictionaryItems(TextView editText){
		// The view's tag must be a UniValueCell naming the table and field whose dictionary is
		// read.
		UniValueCell cell = (UniValueCell)editText.getTag();
		StructField sf = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
		List<DictionaryItem>items = DataManager.getInstance().getDictionary(sf).getDictionaryItems();
    	return items;
	}
}
