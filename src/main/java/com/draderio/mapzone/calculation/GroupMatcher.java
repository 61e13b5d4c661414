/*
 * Reads GROUP.csv into filters keyed first by the third column (the id CalculationCommonClass gets
 * from GetTSGroupID) and then by group id, with the filter text from the fifth column. GetGroupID
 * returns the first group under that id whose filter accepts the values, checking each
 * '$'-separated condition with Rule. When nothing matches it returns an empty string, which
 * ParameterMatcher pairs with rows whose G_ID is empty.
 */
package com.draderio.mapzone.calculation;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jxl.read.biff.BiffException;

/**
 * 分组匹配类
 */
public class GroupMatcher {

    /**
     * Inner maps are HashMaps, so when two filters both accept the values, which group is returned
     * does not follow file order.
     */
    private Map<String, Map<String, String>> groupFilters;

    public GroupMatcher(File file) throws IOException, BiffException {
        groupFilters = new HashMap<>();

        File GROUP_File = new File(file.getAbsolutePath() + "/GROUP.csv");
        int count = 0;
        InputStreamReader isr = new InputStreamReader(new FileInputStream(GROUP_File), "UTF-8");
        String line = "";
        BufferedReader bufferedReader = new BufferedReader(isr);
        try {
        while ((line = bufferedReader.readLine()) != null) {
            if (count != 0) {
                String[] rowSplit = line.split("\\|");
                // A row needs five parts; since split drops trailing empty fields, a row whose
                // filter column is empty throws an index error out of the constructor.
                String sgID = rowSplit[2];
                String gID = rowSplit[0];
                String filter = rowSplit[4];

                // A repeated group id under the same key replaces the earlier filter.
                if (groupFilters.containsKey(sgID)) {
                    Map<String, String> fs = groupFilters.get(sgID);
                    fs.put(gID, filter);
                    groupFilters.put(sgID, fs);
                } else {
                    Map<String, String> fs = new HashMap<>();
                    fs.put(gID, filter);
                    groupFilters.put(sgID, fs);
                }
            }
            count++;
        }
        } finally {
        bufferedReader.close();
        isr.close();
        }
    }

    public String GetGroupID(Map<String, Object> values, String sgID) throws Exception {

        // An empty GROUP.csv makes every lookup return an empty string.
        if (groupFilters.size() < 1) {
            return "";
        }

        // Null or empty values return an empty string without testing any filter, even an empty
        // one.
        if (values != null && values.size() >= 1) {
            if (groupFilters.containsKey(sgID)) {
                Map<String, String> fs = groupFilters.get(sgID);
                Set<String> tmKeys = fs.keySet();
                for (String tmKey : tmKeys) {
                    String strFilter = fs.get(tmKey);
                    if (RowBaseBeFilter(values, strFilter)) {
                        return tmKey;
                    }
                }
            }
        }
        return "";
    }

    /**
     * An empty filter accepts any values; otherwise every condition must pass, e.g.
     * "A;等于;1$B;范围;[5,10)" needs A equal to "1" and B within 5 to 10, 10 excluded.
     */
    private boolean RowBaseBeFilter(Map<String, Object> values,
                                    String strFilter) throws Exception {
        boolean beFilter = true;
        if (!TextUtils.isEmpty(strFilter)) {
            String[] fieldParas = strFilter.split("\\$");
            // One Rule is reused, and each Init overwrites its settings before validate runs.
            Rule uniValueRule = new Rule();
            for (String fieldPara : fieldParas) {
                // 值类型验证
                if (!uniValueRule.Init(fieldPara)) {
                    throw new Exception("分组条件格式错误");
                }
                if (!uniValueRule.validate(values)) {
                    return false;
                }
            }
        }
        return beFilter;
    }

}
