/*
 * Keeps fuzzy and advanced query history in SharedPreferences, each as one delimited string under
 * its own key. Entries are appended oldest first, exact duplicates are skipped and the list is
 * capped at maxHistorySize, while getHistories returns the entries newest first. setDataName must
 * be called before any read or write, since it is the only place mSharePreference is assigned; it
 * picks a preferences file per data name.
 */
package cn.dradavo.mapzone.query;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import cn.dradavo.mapzone.query.field.HistoryBean;

import java.util.ArrayList;

public class QueryHistory {
        
	/**
	 * Cap on stored entries per history key; older entries are dropped past it.
	 */
	private  int maxHistorySize=10;
    private final Context context;
	private QueryHistory(Context context) {
		this.context=context;
	}
	private static QueryHistory instance;
	
	/**
	 * Lazy singleton: the context given on the first call is kept for every later call.
	 */
	public static QueryHistory getInstance(Context context){
		
		if(instance==null){
			instance=new QueryHistory(context);
		}
		
		return instance;
	}
	private String dataName = "";
	private SharedPreferences mSharePreference;
	
	private static final String PRE_SEARCH_HISTORY = "history_sp";
	private static final String SELECT_FUZZY_HISTORY = "fuzzy_history_key";
	private static final String SELECT_ADVANCED_HISTORY = "advanced_history_key";
	
	/**
     * 历史记录分隔符
     */
    private static final String SPLIT_CHAR = "｜";
	
	public void putString(String key, String value) {
		// commit writes synchronously, so a read right after a write sees the new value.
		mSharePreference.edit().putString(key, value).commit();
			
	}
	
	public String getString(String key) {
		return mSharePreference.getString(key, "");		
	}
	
	
	
	private boolean addHistory(String historyName, String history) {
		
		String histories = mSharePreference.getString(historyName, "");
		if (TextUtils.isEmpty(histories)) {
			putString(historyName, SPLIT_CHAR + history + SPLIT_CHAR);
		} else {
			// Checking with delimiters on both sides matches whole entries only, e.g. "ab" does
			// not match inside |abc|.
			if(!histories.contains(SPLIT_CHAR + history + SPLIT_CHAR)) {
				
			    putString(historyName, histories+history+SPLIT_CHAR);
				
				// 最大不可以超过10个历史记录
				 ArrayList<HistoryBean> histortyItems =getHistories(historyName);
				
			  	 
				// getHistories is newest first, so removing from the end drops the oldest; e.g. 11
				// entries drop index 10, and setHistories writes the rest back oldest first.
				if (histortyItems.size() > maxHistorySize) {
					for(int i=histortyItems.size()-1;i>=maxHistorySize;i--){
						histortyItems.remove(i);
					}
			 
				    setHistories(historyName, histortyItems);
				}
			}
		}
		return true;
	}
	
	private ArrayList<HistoryBean>  getHistories(String historyName) {
		String histories = mSharePreference.getString(historyName, "");
		if(histories.isEmpty()){
			return new ArrayList<HistoryBean>();
		}else {
			// substring drops the outer delimiters before the split, e.g. |a|b| becomes "a|b".
			String[] history=histories.substring(1,histories.length()-1).split(SPLIT_CHAR);
			
			ArrayList<HistoryBean> array=new ArrayList<HistoryBean>(history.length);
			int size=history.length;
		 	int endIndex=size-1;
			for(int i=0;i<size;i++){
				// Read in reverse, so index 0 is the newest entry.
				array.add(new HistoryBean(history[endIndex-i]));
			}
			return  array;	
		}
	}
	
	 private void initHistories(String historyName){
	 }
	
	
	private void clear(String historyName) {
		 putString(historyName, "");
		
	}
	
	private HistoryBean getLastHistory(String historyName) {
		ArrayList<HistoryBean> histories=getHistories(historyName);
		if(histories.size()<1){
			return null;
		}else {
			// On the newest-first list the last element is the oldest entry.
			return histories.get(histories.size()-1);
		}
 	 
	}
	

	public boolean addFuzzyHistory(String history) {
		return addHistory(SELECT_FUZZY_HISTORY, history);
	}
	
	 
	public ArrayList<HistoryBean> getFuzzyHistories() {
		return getHistories(SELECT_FUZZY_HISTORY);
	}

	public void clearFuzzyHistories() {
		clear(SELECT_FUZZY_HISTORY);
	}
	
	
	public boolean addAdvancedHistory(String history) {
		return addHistory(SELECT_ADVANCED_HISTORY, history);
	} 
	 
	
	public   ArrayList<HistoryBean> getAdavancedHistories() {
		return getHistories(SELECT_ADVANCED_HISTORY);	 
	}
	
	public void clearAdavancedHistories() {
		clear(SELECT_ADVANCED_HISTORY);	 
	}
	/**
	* 设置当前数据库
	* @param name
	*/
	public void setDataName(String name) {
		dataName = name;
		// An empty data name falls back to the shared default preferences file.
		String s = TextUtils.isEmpty(name) ? PRE_SEARCH_HISTORY : name;
		mSharePreference = context.getSharedPreferences(s, Context.MODE_PRIVATE);
		initHistories(SELECT_FUZZY_HISTORY);
		initHistories(SELECT_ADVANCED_HISTORY);
		
	}
	
	public void setAdavancedHistories(ArrayList<HistoryBean> histories) {
		setHistories(SELECT_ADVANCED_HISTORY, histories);
	}

	private void setHistories(String historyName, ArrayList<HistoryBean> histories) {
		StringBuffer sbHistories=new StringBuffer();
		// Walks the newest-first list backwards so entries are stored oldest first, matching
		// addHistory's order.
		for(int i=histories.size()-1;i>=0;i--){
			HistoryBean historyBean= histories.get(i);
			
			sbHistories.append(SPLIT_CHAR).append(historyBean.toHistoryStr());
		}
		
		if(histories.size()>0){
			sbHistories.append(SPLIT_CHAR);
		}
		putString(historyName, sbHistories.toString());
	}
	
}
