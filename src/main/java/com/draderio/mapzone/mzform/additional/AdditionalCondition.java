/*
 * Builds SQL text fragments for the FL_ADDITIONAL table from chained setter calls. Each
 * ConditionBuilder setter appends one "COLUMN=value" piece to conditionStorage, quoting and
 * escaping string values and writing numbers as Java prints them, and also records the raw value
 * in interimStorage. When the chain is done, getCondition hands back the shared
 * AdditionalCondition. Its getUpdateFields joins the pieces with commas for a SET list, and
 * getWhereFields joins the same pieces with " and " for a WHERE clause. Pieces keep the order in
 * which setters were called, and calling a setter twice adds a second piece.
 */
package com.draderio.mapzone.mzform.additional;

import java.util.ArrayList;
import java.util.List;

/**
 * 附加表的where字句
 */

public class AdditionalCondition {

    /**
     * Stays null until initializeWhereCause creates it, so getWhereCause returns null before then.
     */
    private StringBuilder whereCause;

    /**
     * WHERE条件中的参数
     */
    private String[] whereArgs;

    /**
     * getString临时存放内容
     */
    private List<String> interimStorage = new ArrayList<>();

    /**
     * condition条件
     */
    private List<String> conditionStorage = new ArrayList<>();

    /**
     * 转义SQL字符串中的单引号
     */
    static String escape(String value) {
        // Doubling each single quote keeps a quote inside the value from ending the SQL literal:
        // "O'Neil" becomes "O''Neil". Null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 初始化where条件serb
     *
     * @return serb
     */
    private StringBuilder initializeWhereCause() {
        whereCause = new StringBuilder();
        return whereCause;
    }

    /**
     * 获取where字句的参数
     */
    private String[] getWhereArgs() {
        // Copies the raw values into a new array and also keeps it in whereArgs. With no setter
        // called, it returns null, not an empty array.
        int length = interimStorage.size();
        if (length == 0) return null;
        whereArgs = new String[length];
        for (int i = 0; i < length; i++) {
            whereArgs[i] = interimStorage.get(i);
        }
        return whereArgs;
    }

    /**
     * 获取更新的字段
     */
    public String getUpdateFields() {
        int size = conditionStorage.size();
        // Returns null rather than "" when no setter has been called, so callers must handle null.
        if (size == 0) return null;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            // The separator goes only between pieces: "MZGPSX=1.5" and "MZGPSY=2.0" give
            // "MZGPSX=1.5,MZGPSY=2.0".
            if (i != (size - 1)) {
                builder.append(conditionStorage.get(i) + ",");
            } else {
                builder.append(conditionStorage.get(i));
            }
        }
        return builder.toString();
    }

    /**
     * 获取where值
     */
    public String getWhereFields() {
        int size = conditionStorage.size();
        if (size == 0) return null;
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            // Uses the same pieces as getUpdateFields, joined for a WHERE clause: "MZTABNAME='T'"
            // and "MZMAINGUID='G'" give "MZTABNAME='T' and MZMAINGUID='G'".
            if (i != (size - 1)) {
                builder.append(conditionStorage.get(i) + " and ");
            } else {
                builder.append(conditionStorage.get(i));
            }
        }
        return builder.toString();
    }

    public StringBuilder getWhereCause() {
        return whereCause;
    }

    /**
     * Every setter returns this so calls can chain, and all of them write into the single
     * condition created by the constructor.
     */
    public static class ConditionBuilder {
        private AdditionalCondition condition;

        public ConditionBuilder() {
            condition = new AdditionalCondition();
        }

        public ConditionBuilder setTableName(String name) {
            // The escaped name goes into the SQL piece, while interimStorage keeps the name
            // unescaped.
            String str = "MZTABNAME='" + escape(name) + "'";
            condition.conditionStorage.add(str);
            condition.interimStorage.add(name);
            return this;
        }

        public ConditionBuilder setMZGUID(String MZGUID) {
            String str = "MZMAINGUID='" + escape(MZGUID) + "'";
            condition.conditionStorage.add(str);
            condition.interimStorage.add(MZGUID);
            return this;
        }

        public ConditionBuilder setGPSX(double GPSX) {
            // The double is concatenated with Java's default formatting, so setGPSX(2) yields
            // "MZGPSX=2.0".
            String str = "MZGPSX=" + GPSX;
            condition.conditionStorage.add(str);
            condition.interimStorage.add(GPSX + "");
            return this;
        }

        public ConditionBuilder setGPSY(double GPSY) {
            String str = "MZGPSY=" + GPSY;
            condition.conditionStorage.add(str);
            condition.interimStorage.add(GPSY + "");
            return this;
        }

        public ConditionBuilder setPROJX(double PROJX) {
            String str = "MZPROJX=" + PROJX;
            condition.conditionStorage.add(str);
            condition.interimStorage.add(PROJX + "");
            return this;
        }

        public ConditionBuilder setPROJY(double PROJY) {
            String str = "MZPROJY=" + PROJY;
            condition.conditionStorage.add(str);
            condition.interimStorage.add(PROJY + "");
            return this;
        }

        public ConditionBuilder setProjection(int projection) {
            String str = "MZPROJECTION=" + projection;
            condition.conditionStorage.add(str);
            condition.interimStorage.add(projection + "");
            return this;
        }

        public ConditionBuilder setProjectParam(String projectParam) {
            String str = "MZPROJECTPARAM='" + escape(projectParam) + "'";
            condition.conditionStorage.add(str);
            condition.interimStorage.add(projectParam);
            return this;
        }


        /**
         * Returns the same instance on each call, so setter calls made afterwards still change it.
         */
        public AdditionalCondition getCondition() {
            return condition;
        }

        /**
         * 进行前期操作
         */
        private StringBuilder pretreatment() {
            // The first call creates the where builder. Later calls append " and " before
            // returning it, so the caller writes the next condition straight after the joiner.
            StringBuilder builder = condition.getWhereCause();
            if (builder == null) {
                builder = condition.initializeWhereCause();
            } else {
                builder.append(" and ");
            }
            return builder;
        }
    }
}
