/*
 * Checks that a numeric value lies in at least one of several intervals, written in interval
 * notation and joined by "|". The constructor parses each interval into a Domain with optional
 * bounds and inclusive flags. validate converts the input to a double and passes as soon as any
 * Domain accepts it.
 */
package com.draderio.mapzone.mzform.valuerule;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataRow;

import java.util.ArrayList;
import java.util.List;

public class RuleMinMax extends ValueRule {
    private List<Domain> domainList = new ArrayList<>();

    public RuleMinMax(String tableName, String fieldName, String ruleContent, String errorMessage, int handleErrorType) {
        super(tableName, fieldName, ruleContent, errorMessage, handleErrorType);
        initDomainList(ruleContent);
    }

    /**
     * Parses content such as "[0,10)|(20,]" by splitting on "|" and then on ",". The first piece's
     * leading bracket and the second piece's trailing bracket decide inclusivity, so "[0,10)"
     * gives min 0 inclusive and max 10 exclusive. An interval without a comma makes arr[1] throw.
     */
    private void initDomainList(String ruleContent) {
        domainList.clear();
        String[] strArray = ruleContent.split("\\|");
        for (String str : strArray) {
            String[] arr = str.trim().split(",");
            String numa = arr[0].trim();
            // An empty bound, as in "(,5]", leaves an empty substring, which getDouble turns into
            // null, meaning no lower limit.
            Double min = getDouble(numa.substring(1));
            String numb = arr[1].trim();
            Double max = getDouble(numb.substring(0, numb.length() - 1));
            Domain domain = new Domain(min, max, numa.startsWith("["), numb.endsWith("]"));
            domainList.add(domain);
        }
    }

    /**
     * Returns null for blank or unparsable text, and Domain treats null as an open side.
     */
    private Double getDouble(String strNum) {
        Double dValue = null;
        if (strNum != null && !strNum.trim().isEmpty()) {
            try {
                dValue = Double.parseDouble(strNum);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return dValue;
    }

    @Override
    public Result validate(DataRow dataRow, String value) {
        double dValue = getDoubleValue(value);
        boolean isPass = false;
        for (Domain domain : domainList) {
            if (domain.validate(dValue)) {
                isPass = true;
                break;
            }
        }
        return new Result(this, isPass);
    }

    @Override
    protected String getDefaultErrorInfo() {
        return "输入的值不在范围内：" + ruleContent.replace("|", "或");
    }

    @Override
    protected String getTypeName() {
        return "值域";
    }



    /**
     * Empty or null input becomes 0.0, so it is checked as zero. Unparsable text becomes NaN,
     * which fails every comparison against a present bound and passes only an interval open on
     * both sides.
     */
    private double getDoubleValue(String value) {
        double dValue = 0.0;
        if (!TextUtils.isEmpty(value)) {
            try {
                dValue = Double.parseDouble(value);
            } catch (NumberFormatException e) {
                e.printStackTrace();
                dValue = Double.NaN;
            }
        }
        return dValue;
    }

    /**
     * One interval. A null limit means the interval is unbounded on that side.
     */
    public class Domain {
        private Double upperLimit; //上限
        private Double lowLimit; //下限
        private boolean isContainUpperLimit; // 是否包含上限
        private boolean isContainLowLimit; // 是否包含下限

        public Domain(Double lowLimit, Double upperLimit, boolean isContainLowLimit, boolean isContainUpperLimit) {
            this.upperLimit = upperLimit;
            this.lowLimit = lowLimit;
            this.isContainUpperLimit = isContainUpperLimit;
            this.isContainLowLimit = isContainLowLimit;
        }

        /**
         * A missing bound counts as satisfied. With value 10 and "[0,10)", the lower check 10 >= 0
         * holds, but 10 < 10 fails, so the value is rejected.
         */
        public boolean validate(double value) {
            boolean passed = true;
            // 上限
            boolean upperResult = true;
            if (upperLimit != null) {
                if (isContainUpperLimit) {
                    if (upperLimit >= value) {
                        upperResult = true;
                    } else {
                        upperResult = false;
                    }
                } else {
                    if (upperLimit > value) {
                        upperResult = true;
                    } else {
                        upperResult = false;
                    }
                }
            }

            // 下限
            boolean lowResult = true;
            if (lowLimit != null) {
                if (isContainLowLimit) {
                    if (value >= lowLimit) {
                        lowResult = true;
                    } else {
                        lowResult = false;
                    }

                } else {
                    if (value > lowLimit) {
                        lowResult = true;
                    } else {
                        lowResult = false;
                    }
                }
            }
            passed = upperResult && lowResult;
            return passed;
        }
    }

}
