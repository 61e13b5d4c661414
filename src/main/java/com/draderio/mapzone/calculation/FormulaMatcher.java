/*
 * Loads FORMULA.csv from the configuration folder into a map from formula id (first column) to
 * formula text (fourth column), which DynamicClass looks up by id. Lines are read as UTF-8, split
 * on '|', and the first line is skipped as a header.
 */
package com.draderio.mapzone.calculation;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

public class FormulaMatcher {

    public Map<String, String> formulas;

    public FormulaMatcher(File file) throws IOException {
        formulas = new HashMap<>();

        File GROUP_File = new File(file.getAbsolutePath() + "/FORMULA.csv");
        int count = 0;
        InputStreamReader isr = new InputStreamReader(new FileInputStream(GROUP_File), "UTF-8");
        String line;
        BufferedReader bufferedReader = new BufferedReader(isr);
        try {
        while ((line = bufferedReader.readLine()) != null) {
            // count is 0 only on the header line.
            if (count != 0) {
                String[] rowSplit = line.split("\\|");
                String F_ID = rowSplit[0];
                try {
                    // A row with fewer than four parts throws here and is skipped; split drops
                    // trailing empty fields, so "F1|a|b|" has only three parts and is skipped as
                    // well.
                    String CONTENT_J = rowSplit[3];
                    // A repeated id overwrites the earlier formula.
                    formulas.put(F_ID, CONTENT_J);
                } catch (Exception e) {
                    // 缺少公式列的行跳过
                }
            }
            count++;
        }
        } finally {
        bufferedReader.close();
        isr.close();
        }
    }
}
