package com.draderio.mapzone.uniform.panel.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Keeps a newest-first list of text entries in a text file. The file's first line holds the entry
 * count, the maximum kept, the number shown and a format version, followed by one entry per line.
 * Entries load on the first getRecords call, and every change rewrites the whole file through
 * save.
 */
public class TextHistory implements TextHistoryManager.IHistory {
    private String path;
    private String name;
    public static final int DEFAULT_VERSIONS_NUMBER = 2;
	/**
	 * Read from the fourth header field when present. save always writes DEFAULT_VERSIONS_NUMBER
	 * instead.
	 */
	private int versions = 1;

	private int maxCount = 30;//最多保存条数
    private int dispCount = 20;
    private ArrayList<String> records = new ArrayList<String>();
    private boolean isLoadData = false;

    public TextHistory(String name, String path, int maxCount, int dispCount){
        this.name = name;
        this.path = path;
        this.maxCount = maxCount;
        this.dispCount = dispCount;
        //默认历史记录数如果大于最大记录数，那么按默认记录数存放
        if(this.dispCount > this.maxCount)
            this.maxCount = dispCount;
        // Runs with false, so header values in an existing file replace the counts passed in here.
        // The entries themselves are not loaded yet.
        init(false);
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
        this.maxCount = maxCount;
        // Lowering the maximum also lowers the display count. The stored list is trimmed in memory
        // only, and the file changes on the next save.
        this.dispCount = Math.min(maxCount, dispCount);
        getRecords();
        if(this.records.size() > maxCount){
            this.records = setListSize(this.records, maxCount);
        }
    }

    /**
     * Always returns a new list. An empty list stays empty, a list within the limit is cloned, and
     * a longer one keeps its first size entries, so 25 entries with a limit of 20 give entries 0
     * to 19.
     */
    private ArrayList<String> setListSize(ArrayList<String> list, int size){
        ArrayList<String> listRlt;
        if(list.size() == 0){
            listRlt = new ArrayList<String>();
        }else if(list.size() <= size){
            listRlt = (ArrayList<String>) list.clone();
        }else{
            String[] arr = new String[list.size()];
            list.toArray(arr);
            String[] arr2 = new String[size];
            System.arraycopy(arr, 0, arr2, 0, Math.min(arr.length, size));
            listRlt = new ArrayList<String>(Arrays.asList(arr2));
        }
        return listRlt;
    }


    public int getDispCount() {
        return dispCount;
    }

    public void setDispCount(int dispCount) {
        this.dispCount = dispCount;
        this.maxCount = Math.max(dispCount, maxCount);
    }

    private void init(boolean isLoadData){
        //1.检查文件目录是否存在，如果没有，那么创建
        File file = new File(path);
        File pathDir = file.getParentFile();
        if (!pathDir.exists()) {
            pathDir.mkdirs();
        }
        //2.检查文件是否已存在，如果存在，读取内容
        if(file.exists()){
            BufferedReader reader = null;
            String line;
            ArrayList<String> historyList = new ArrayList<String>();
            try {
                reader = new BufferedReader(new FileReader(file));
                line = reader.readLine();
                if(line != null){
                    // 第一行存放记录数、最大记录数、显示记录数和版本信息
                    String[] nums = line.split(",");
                    // The first header field, the entry count, is not read; the list comes from
                    // the lines that follow.
                    this.maxCount = Double.valueOf(nums[1]).intValue();
                    this.dispCount = Double.valueOf(nums[2]).intValue();
					//如果行内的数据多于3个， 则表明含有版本信息
					if (nums.length > 3) {
						this.versions = Integer.valueOf(nums[3]);
					}
                }
                while ((line = reader.readLine()) != null) {
                    historyList.add(line);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally{
                if(reader != null){
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Entries replace the list only when loading was requested, so the constructor call
            // leaves records untouched.
            if(isLoadData){
                this.records = historyList;
                this.isLoadData = true;
            }
        }
    }

    public ArrayList<String> getRecords(){
        //历史记录只在第一次读取时从文件加载一次
        if(!isLoadData){
            init(true);
        }
        // Callers get a copy capped at dispCount, so size and both removal methods see at most
        // that many entries.
        return setListSize(records, dispCount);
    }

    public boolean saveRecord(String record){
        //仅当去掉重复项后的条目数小于最大条目数，不会出现最后一项被删除
        if(getRecords().contains(record)){
            records.remove(record);
        }

        // Drops entries from the tail until there is room. With maxCount 30 and 30 entries, the
        // last one is removed before the new entry goes in at index 0.
        while(records.size() >= maxCount){
            records.remove(records.size() - 1);
        }
        records.add(0, record);

        //存入文件
        save();
        return true;
    }

    public String removeRecord(int position){
        String result;
        // size() counts only displayed entries, so a position at or past the display count returns
        // null and nothing is saved.
        if(position >= size()){
            result = null;
        }else{
            result = records.remove(position);
            save();
        }
        return result;
    }

    public String removeRecord(String record){
        //仅删除第一个出现的值
        String rlt = null;
        int count = size();
        // Searches only the first size() entries, the displayed ones.
        for(int i = 0; i < count; i++){
            String history = records.get(i);
            if(history.equals(record)){
                rlt = records.remove(i);
                save();
                break;
            }
        }
        return rlt;
    }

    public boolean clear(){
        boolean result = false;
        records.clear();
        File file = new File(path);
        // The result is true only when an existing file was deleted. The in-memory list is emptied
        // either way.
        if(file.isFile() && file.exists())
            result = file.delete();
        return result;
    }

    private void save(){
        // An empty list is stored as no file at all, rather than as a header-only file.
        if(size() <= 0){
            clear();
            return;
        }
        StringBuilder buffer = new StringBuilder();
        buffer.append("");
		//第一行保存当前历史记录总数、最大记录数、默认显示记录数， 以及历史记录版本
		String firstLine = Integer.toString(size()) + "," + Integer.toString(maxCount) + "," +
				Integer.toString(dispCount)+ "," + Integer.toString(DEFAULT_VERSIONS_NUMBER);
        buffer.append(firstLine);
        for(String record : records){
            buffer.append(System.getProperty("line.separator"));
            buffer.append(record);
        }
        File file = new File(path);
        PrintWriter pw = null;
        try {
            if(!file.exists()) file.createNewFile();
            // Opened with append off, so the file is replaced by the header and the current
            // entries.
            pw = new PrintWriter(new FileOutputStream(file, false));
            pw.write(buffer.toString().toCharArray());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(pw != null){
                pw.flush();
                pw.close();
            }
        }
    }

    public int size(){
        return getRecords().size();
    }
}
