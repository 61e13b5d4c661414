/*
 * Moves files named in keyList into per-file target folders named at the same index in valueList,
 * so the two lists must stay in step.
 */
package com.velreria;

import com.velreria.data_update.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class IndexBean {

    private List<String> keyList = new ArrayList<String>();
    private List<String> valueList = new ArrayList<String>();

    public List<String> getKeyList() {
        return keyList;
    }

    public List<String> getValueList() {
        return valueList;
    }

    public void moveAndCopy(String url1, String url2) {
        // Nothing happens when either list is empty. If valueList is shorter, each failing index
        // is caught below and the loop goes on.
        if (keyList.size() > 0 && valueList.size() > 0) {
            // keyList 文件名列表
            for (int i = 0; i < keyList.size(); i++) {
                try {
                    String fileURl = url1 + "/" + keyList.get(i);
                    File Bfile = new File(fileURl);
                    // 没有就先创建
                    String muBiaoUrl = url2 + valueList.get(i) + "/";
                    File file2 = new File(muBiaoUrl);
                    if (file2.exists()) {
                        file2.delete();
                    }
                    if (!file2.exists()) {
                        file2.mkdirs();
                    }
                    String muBiaoUrl2 = muBiaoUrl + keyList.get(i);
                    File file3 = new File(muBiaoUrl2);
                    if (!Bfile.renameTo(file3)) {
                        FileUtils.copyFile(fileURl, muBiaoUrl2);
                        Bfile.delete();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
