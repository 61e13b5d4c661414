/*
 * Keeps tables as JSON files in one directory. addTable writes an ExTable's SaveToJson output to a
 * file and GetTable reads a file back through LoadFromJson. getFiles finds file names by pattern
 * and ClearCache deletes the directory through DataServiceUtils.
 */
package com.tornelor;

import com.tornelor.utils.DataServiceUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 读写目录下的json数据文件
 */

public class ExDataPackage {

    /**
     * Directory that holds the JSON files; every method builds its paths from it.
     */
    private String jsonsPath;

    public ExDataPackage(String path) {
        jsonsPath = path;
    }

    /**
     * 获取目录下文件名包含指定名称的全部json文件
     */
    public List<String> getFiles(final String searchPattern) {

        List<String> fileName = new ArrayList<String>();

        File file = new File(jsonsPath);

        //实现一个FilenameFilter匿名类
        FilenameFilter filter = new FilenameFilter() {
            //文件过滤的具体实现
            @Override
            public boolean accept(File dir, String filename) {
                // The file must end in ".json" and contain the pattern followed by "_". For
                // example the pattern "road" accepts "Road_01.json" but not "Roadside.json"; case
                // is ignored.
                return filename.toLowerCase().endsWith(".json") &&
                        (filename.toLowerCase() + "_").contains(searchPattern.toLowerCase() + "_");
            }
        };

        String[] filenames = file.list(filter);
        for (int i = 0; i < filenames.length; i++) {
            fileName.add(filenames[i]);
        }

        return fileName;
    }

    /**
     * 读取指定的json文件并转成ExTable
     */
    public ExTable GetTable(String jsonFile) {

        // A "/" is inserted between the directory and the file name here.
        JSONObject JsonData = GetJsonData(this.jsonsPath + "/" + jsonFile);
        ExTable table = new ExTable();
        table.LoadFromJson(JsonData);
        return table;
    }

    /**
     * Returns null if the file cannot be opened, read or parsed.
     */
    private JSONObject GetJsonData(String strFilePath) {

        String result = "";
        JSONObject jObj = null;
        try {
            FileInputStream inputStream = new FileInputStream(strFilePath);
            BufferedReader bf;
            bf = new BufferedReader(new InputStreamReader(inputStream));
            try {
                String line = null;
                while ((line = bf.readLine()) != null) {
                    // Line breaks are dropped while joining, which leaves valid JSON unchanged
                    // because raw newlines may only sit between tokens.
                    result = result + line;
                }
            } finally {
                bf.close();
            }
            jObj = new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return jObj;
    }

    public void ClearCache() {

        File file = new File(this.jsonsPath);

        // File.delete removes a directory only if it is empty, so its files go first.
        DataServiceUtils.deleteFile(file);

    }

    public void addTable(ExTable table) {

        // A null table is ignored.
        if (table != null) {

            String strPath = jsonsPath;
            // No separator is added, so the path is jsonsPath followed directly by the table's
            // file name.
            strPath += table.getFileName();

            try {
                JSONObject jObj = table.SaveToJson();
                String strData = jObj.toString();
                // The bytes are encoded with the platform default charset.
                byte[] bytes = strData.getBytes();

                FileOutputStream fout = new FileOutputStream(strPath);
                try {
                    fout.write(bytes);
                } finally {
                    fout.close();
                }

            } catch (FileNotFoundException e) {
                throw new RuntimeException(e);
            } catch (IOException e) {

                throw new RuntimeException(e);
            }
        }
    }
}
