/*
 * Evaluates a formula text with exp4j, binding dbh, height and coefficients named pers0, pers1 and
 * so on in array order. If fID is empty, parObjs has fewer than two entries or fm is null, it
 * returns 0 without evaluating anything.
 */
package com.draderio.mapzone.calculation;

import android.text.TextUtils;

import net.objecthunter.exp4j.Expression;
import net.objecthunter.exp4j.ExpressionBuilder;

public class DynamicClass {

    public static double GetResult(String fID, Object[] parObjs, FormulaMatcher fm) throws Exception {
        double result = 0.0;
        if (!TextUtils.isEmpty(fID)
                && parObjs != null && parObjs.length >= 2 && fm != null) {

            if (!fm.formulas.containsKey(fID)) {
                throw new Exception("F_ID：" + fID + "的公式记录丢失！");
            }
            String code = fm.formulas.get(fID);

            double dbh = (Double) parObjs[0];
            double height = (Double) parObjs[1];
            // Index 2 must hold a double[]; its length sets how many pers variables are declared.
            double pars[] = (double[]) parObjs[2];

            ExpressionBuilder eb = new ExpressionBuilder(code);

            // Variables must be declared on the builder before build, or exp4j rejects the unknown
            // names; for pars {0.5, 2.1} the formula sees pers0 = 0.5 and pers1 = 2.1.
            for (int i = 0; i < pars.length; i++) {
                eb = eb.variable("pers" + i);
            }
            Expression e = eb.variable("dbh").variable("height").build();

            for (int i = 0; i < pars.length; i++) {
                e = e.setVariable("pers" + i, pars[i]);
            }
            result = e.setVariable("dbh", dbh).setVariable("height", height).evaluate();
        }
        return result;
    }

}
