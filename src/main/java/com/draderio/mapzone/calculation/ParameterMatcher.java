/*
 * Loads PARAMETER.csv rows in file order, keeping group id, the other id, formula id and
 * coefficient text from columns three to six. GetFormulaID and GetPars scan with the same test and
 * return from the first matching row, so both describe one row. A blank sgID gives null from both,
 * and no match throws.
 */
package com.draderio.mapzone.calculation;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

class ParameterMatcher {

    private List<ParBase> parBases;

    public ParameterMatcher(File file) throws IOException {
        parBases = new ArrayList<>();

        // The header is skipped and each row needs six parts; an empty last column is dropped by
        // split and makes the constructor throw.
        File GROUP_File = new File(file.getAbsolutePath() + "/PARAMETER.csv");
        int count = 0;
        InputStreamReader isr = new InputStreamReader(new FileInputStream(GROUP_File), "UTF-8");
        String line;
        BufferedReader bufferedReader = new BufferedReader(isr);
        try {
        while ((line = bufferedReader.readLine()) != null) {
            if (count != 0) {
                String[] rowSplit = line.split("\\|");
                ParBase pb = new ParBase();
                pb.G_ID = rowSplit[2];
                pb.SG_ID = rowSplit[3];
                // 公式ID
                pb.F_ID = rowSplit[4];
                pb.PARS = rowSplit[5];
                parBases.add(pb);
            }
            count++;
        }
        } finally {
        bufferedReader.close();
        isr.close();
        }
    }

    public String GetFormulaID(String gID, String sgID) throws Exception {
        if (TextUtils.isEmpty(sgID)) {
            return null;
        }

        for (ParBase parBase : parBases) {
            // A row matches when its SG_ID is non-empty and equals sgID, and its G_ID equals gID
            // or both are empty; a null gID counts as empty, so it matches a row with empty G_ID.
            if (!TextUtils.isEmpty(parBase.SG_ID) && (parBase.G_ID.equals(gID) || TextUtils.isEmpty(parBase.G_ID) && TextUtils.isEmpty(gID)) && parBase.SG_ID.equals(sgID)) {
                return parBase.F_ID;
            }
        }
        // The exception text reaches the user through the dialog in CalculationCommonClass.
        throw new Exception("G_ID：" + gID + "，SG_ID：" + sgID + "的参数记录丢失！");
    }

    public double[] GetPars(String gID, String sgID) throws Exception {
        if (TextUtils.isEmpty(sgID)) {
            return null;
        }
        double[] douPars;
        for (ParBase parBase : parBases) {
            if (!TextUtils.isEmpty(parBase.SG_ID) && (parBase.G_ID.equals(gID) || TextUtils.isEmpty(parBase.G_ID) && TextUtils.isEmpty(gID)) && parBase.SG_ID.equals(sgID)) {
                String parStr = parBase.PARS;

                // An empty coefficient column is an error rather than an empty array.
                if (TextUtils.isEmpty(parStr)) {
                    throw new Exception("参数记录中没有设置参数信息！");
                }

                // For "0.5,abc,2.1" the result is {0.5, 2.1}: unparseable pieces are dropped and
                // later values shift down, so 2.1 becomes pers1; surrounding spaces are accepted
                // by parseDouble.
                String[] strPars = parStr.split(",");

                List<Double> listPars = new ArrayList<>();
                for (String part : strPars) {
                    try {
                        double parseDouble = Double.parseDouble(part);
                        listPars.add(parseDouble);
                    } catch (Exception e) {
                        continue;
                    }
                }
                // If no piece parses, the array is empty and the formula gets only dbh and height.
                douPars = new double[listPars.size()];
                for (int i = 0; i < listPars.size(); i++) {
                    douPars[i] = listPars.get(i);
                }
                return douPars;
            }
        }
        throw new Exception("G_ID：" + gID + "，SG_ID：" + sgID + "的参数记录丢失！");
    }

    /**
     * One PARAMETER.csv row, kept as the raw strings read.
     */
    class ParBase {
        public String G_ID;
        public String SG_ID;
        public String F_ID;
        public String PARS;
    }
}
