/*
 * Hands out one input-history store per lower-cased name, each kept as name plus
 * _input_history.cfg in the history folder and cached in a map for reuse. Set the folder through
 * setHistoryDir before requesting any store, because a store's path is built from it when the
 * store is first created. When both an old and a new folder are known, the old folder's files are
 * copied over, but only while the new folder is still empty.
 */
package com.draderio.mapzone.uniform.panel.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * @desc 输入历史记录的管理器
 */

public class TextHistoryManager{
	private static final TextHistoryManager instance = new TextHistoryManager();
	private String configName = "history_version.cfg";
	private String historyDir;
	/**
	 * Passed to each store when it is created. Changing these later does not alter stores already
	 * cached.
	 */
	private int maxRecordCount = 30;
	private int displayRecordCount = 20;
	private String oldHistoryDir;

	private HashMap<String, IHistory>historyMap = new HashMap<String, IHistory>();
	private TextHistoryManager(){ }

	public static TextHistoryManager getInstance(){
		return instance;
	}

	public int getMaxRecordCount() {
		return maxRecordCount;
	}

	public void setMaxRecordCount(int maxRecordCount) {
		this.maxRecordCount = maxRecordCount;
	}

	public int getDisplayRecordCount() {
		return displayRecordCount;
	}

	public void setDisplayRecordCount(int dispRcdCount) {
		this.displayRecordCount = dispRcdCount;
	}

	public String getHistoryDir(){
		return historyDir;
	}

	public void setHistoryDir(String historyDir){
		File file = new File(historyDir);
		if(!file.exists()){
			file.mkdirs();
		}
		// Stored with a trailing separator because file paths are later built by plain string
		// concatenation.
		this.historyDir = file.getAbsolutePath() + File.separator;
		//拷贝旧的文件到新的目录
		copyOldHistory();
	}

	/**
	 * 复制旧目录下的输入历史至新的目录
	 * @param historyDir 旧目录
	 */
	public void setOldHistoryDir(String historyDir){
		// A separator is appended unless the path ends with a backslash or is the root "/".
		this.oldHistoryDir = historyDir.endsWith("\\") || historyDir.equals("/") ?
				historyDir : historyDir + File.separator;
		copyOldHistory();
	}

	private void copyOldHistory(){
		if(TextUtils.isEmpty(oldHistoryDir) || TextUtils.isEmpty(historyDir))
			return;

		//新目录下已有内容时， 就不需要进行拷贝
		File newHistoryDir = new File(historyDir);
		String[] newNames = newHistoryDir.list();
		// Copying is skipped when the new folder already holds files or cannot be listed, so
		// history already there is never overwritten.
		if (newHistoryDir.exists() && (newNames == null || newNames.length > 0)){
			return;
		}

		File oldHistoryDir = new File(this.oldHistoryDir);
		if(!oldHistoryDir.exists()){
			return;
		}

		File[] files = oldHistoryDir.listFiles();
		if(files == null){
			return;
		}
		for(File file : files){
			String name = file.getName();
			File history = new File(historyDir, name);
			if(!history.exists()){
				//拷贝旧目录下的历史纪录文件
				copyFile(file, historyDir);
			}
		}
	}

	public boolean copyFile(File file, String folderPath){
		boolean result = false;
		if(file != null && folderPath != null){
			// folderPath must end with a separator, as historyDir does, because the file name is
			// appended directly. Any existing target is deleted and the content is copied through
			// file channels. The result is true only when the transfer finished without an
			// IOException.
			File newFile = new File(folderPath + file.getName());
			if(newFile != null && newFile.exists())
				newFile.delete();

			try {
				newFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			FileChannel fci = null;
            FileChannel fco = null;
            try {
				fci = new FileInputStream(file).getChannel();
				fco = new FileOutputStream(newFile).getChannel();
                fci.transferTo(0, fci.size(), fco);
                result = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}catch (IOException e){
				e.printStackTrace();
			}finally {
                try {
					if(fci != null) fci.close();
                    if(fco != null) fco.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
            }

		}
		return result;
	}

	public ArrayList<String> getRecords(String name){
		return getHistory(name).getRecords();
	}

	public boolean saveHistoryRecord(String name, String record){
		// Empty or null records are refused before any store is created.
		if(TextUtils.isEmpty(record)){
			return false;
		}
		return getHistory(name).saveRecord(record);
	}

	public String removeHistoryRecord(String name, int position){
		return getHistory(name).removeRecord(position);
	}

	public String removeHistoryRecord(String name, String record){
		return getHistory(name).removeRecord(record);
	}

	public boolean clearHistory(String name){
		return getHistory(name).clear();
	}

	private IHistory getHistory(String name){
		// Lower-casing makes names that differ only in case share one store and one file.
		name = name.toLowerCase();
		IHistory history = null;
		if(historyMap.containsKey(name))
			history = historyMap.get(name);
		if(history == null){
			String historyPath = getHistoryPath(name);
			history = new TextHistory(name, historyPath, maxRecordCount, displayRecordCount);
			historyMap.put(name, history);
		}
		return history;
	}

	private String getHistoryPath(String name){
		StringBuilder stringBuilder = new StringBuilder();
		stringBuilder.append(historyDir)
				.append(name).append("_input_history.cfg");
		return stringBuilder.toString();
	}

	public boolean hasHistory(String name) {
		// getHistory creates a store on demand, so asking about an unknown name also adds it to
		// the cache. The answer counts only displayed entries.
		IHistory history = getHistory(name.toLowerCase());
		return history != null && history.size() > 0;
	}

    public interface IHistory{
        public ArrayList<String> getRecords();
        public boolean saveRecord(String record);
        public String removeRecord(int position);
        public String removeRecord(String record);
        public boolean clear();
        public int size();
    }

}
