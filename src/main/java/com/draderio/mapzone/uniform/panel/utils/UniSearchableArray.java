package com.draderio.mapzone.uniform.panel.utils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A searchable array objecet including name array and content array
 */
public class UniSearchableArray {
	/**
	 * Holds the header line of the file this instance was loaded from.
	 */
	private String titleLine;
	public Map<Integer, String> index2NameMap = new HashMap<Integer,String>();
	public Map<String, Integer> name2indexMap = new HashMap<String,Integer>();
	public ArrayList<String[]> arrayContent = new ArrayList<String[]>();
	
	/**
	 * Create the searchable array from a csv file
	 */
	public static UniSearchableArray createFromCSV(String csvFile){
		UniSearchableArray retObj = new UniSearchableArray();
		int lineCnt = 0;
		InputStreamReader isr = null;
		try{
			// Read as GBK whatever the file's actual encoding.
			isr = new InputStreamReader(new FileInputStream(csvFile),"GBK");
			BufferedReader br = new BufferedReader(isr);  
			String line;  
			while( (line=br.readLine()) != null){  
				if(lineCnt==0){
					// Plain comma split, so quoted fields are not supported. String.split drops
					// trailing empty fields, so rows can be shorter than the header.
					String[] items = line.split(",");
					retObj.titleLine = line;
					for(int i=0; i<items.length; i++){
						retObj.index2NameMap.put(i, items[i]);
						// A repeated column name maps to its last index.
						retObj.name2indexMap.put(items[i], i);
					}
				}else{
					String[] items = line.split(",");
					retObj.arrayContent.add(items);
				}
				lineCnt++;
			} 
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(isr != null){
				try{
					isr.close();
				}catch (Exception e2) {
					e2.printStackTrace();
				}
			}
		}
		
		return retObj;
	}
	
	public String getFieldName(int i){
		return index2NameMap.get(i);
	}
	
	/**
	 *  Get column index from column name
	 */
	public int getFieldIndex(String fieldName){
		int iRet=-1;
		
		try{
			// An unknown name unboxes null and throws. The catch turns this into -1.
			iRet = name2indexMap.get(fieldName);
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return iRet;
	}
	
	/**
	 * Get value from (row, column)
	 * @param row index of row
	 * @param column index of column
	 * @return value of specific cell
	 */
	public String getValue(int row, int column){
		String[] rowData = arrayContent.get(row);
		return rowData[column];
	}
	
	/**
	 * Search from column to find match value
	 * @return String[] as returned line data
	 */
	public String[] query(int columnIndex, String value){
		String[] retStrArr = null;
		for(int i=0; i<arrayContent.size(); i++){
			String[] items = arrayContent.get(i);
			// value must not be null. Returns the first matching row, or null when none match.
			if(columnIndex < items.length && value.equals(items[columnIndex])){
				retStrArr = items;
				break;
			}
		}
		
		return retStrArr;
	}
	
	/**
	 * Search the whole array by column name and value
	 * @param columnName name of column /field
	 * @return String[] as first match line
	 */
	public String[] query(String columnName, String value){
		// An unknown column name throws here while unboxing, unlike getFieldIndex.
		int columnIndex = name2indexMap.get(columnName);
		return query(columnIndex, value);
	}

	/**
	 * Get row count
	 * @return total count of rows
	 */
	public int getCount(){
		return arrayContent.size();
	}
	
	public String getTitleLine(){
		return titleLine;
	}
}
