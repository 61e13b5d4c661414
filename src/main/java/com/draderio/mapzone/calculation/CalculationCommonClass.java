/*
 * Works out one tree's volume from a configuration folder: TSGMatcher maps tsCode to an id, and
 * GroupMatcher picks the group whose filter accepts values. ParameterMatcher gives the formula id
 * and coefficients for that pair, and DynamicClass evaluates the formula. Each call rebuilds all
 * four matchers, so the files are reread for every tree.
 */
package com.draderio.mapzone.calculation;

import android.content.Context;

import com.draderio.mapzone.calculation.matcher.TSGMatcher;
import com.draderio.mapzone.utils.AlertDialogs;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.Map;

public class CalculationCommonClass {

    private static TSGMatcher tsgm;

    /**
     * 根据计算配置库文件夹中的分组、参数和公式计算单株材积，出错时返回0。
     */
    public static double CalculationIndividualVolume(String dPath, Map<String, Object> values, String tsCode, double dbh, double height, Context context) {
        try {
            File file = new File(dPath);
            // A missing folder is reported in a dialog and gives 0 rather than an exception.
            if (!file.exists()) {
                AlertDialogs.getInstance().showAlertDialog(context, MapzoneConfig.getInstance().getAppName(), "无法找到计算配置库文件夹【" + dPath + "】！");
                return 0;
            }
            tsgm = new TSGMatcher(file);
            String sgID = tsgm.GetTSGroupID(tsCode);

            gm = new GroupMatcher(file);
            String gID = gm.GetGroupID(values, sgID);

            pm = new ParameterMatcher(file);
            String fID = pm.GetFormulaID(gID, sgID);
            double[] pars = pm.GetPars(gID, sgID);

            // DynamicClass reads index 0 as dbh, 1 as height and 2 as the coefficients; dbh and
            // height autobox to Double, which its casts require.
            Object[] parObjs = new Object[]{dbh, height, pars};
            fm = new FormulaMatcher(file);
            return DynamicClass.GetResult(fID, parObjs, fm);
        } catch (Exception ex) {
            AlertDialogs.getInstance().showAlertDialog(context, MapzoneConfig.getInstance().getAppName(), ex.toString());
            return 0;
        }
    }

    private static GroupMatcher gm;
    private static ParameterMatcher pm;
    private static FormulaMatcher fm;

    public static void cleanCalculation() {

        tsgm = null;
        gm = null;
        pm = null;
        fm = null;
    }
}
