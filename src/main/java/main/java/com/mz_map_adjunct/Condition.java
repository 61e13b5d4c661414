/*
 * Builds a WHERE clause for the attachment table step by step through the nested ConditionBuilder.
 * Each setter appends one predicate to the shared Condition and returns the builder, so calls can
 * be chained. The first setter creates the clause and each later one is joined with " and ", so
 * predicates always combine by conjunction. The setters for type, name, table id, guid, path and
 * info also record their value as text in a list that getWhereArgs copies out in call order; the
 * range and free-text setters add nothing to it. Values are written into the clause itself, with
 * strings as single-quoted literals.
 */
package main.java.com.mz_map_adjunct;

import static main.java.com.mz_map_adjunct.Constants.ADJUNCT_INFO;
import static main.java.com.mz_map_adjunct.Constants.ADJUNCT_LAT;
import static main.java.com.mz_map_adjunct.Constants.ADJUNCT_LON;
import static main.java.com.mz_map_adjunct.Constants.ADJUNCT_NAME;
import static main.java.com.mz_map_adjunct.Constants.ADJUNCT_PATH;
import static main.java.com.mz_map_adjunct.Constants.ADJUNCT_TIME;
import static main.java.com.mz_map_adjunct.Constants.ADJUNCT_TYPE;
import static main.java.com.mz_map_adjunct.Constants.MAIN_BODY_GUID;
import static main.java.com.mz_map_adjunct.Constants.MAIN_BODY_TABLE_ID;

import java.util.ArrayList;
import java.util.List;

/**
 * condition 条件类
 *
 */
public class Condition {
    /**
     * whereCause where条件
     */
    private StringBuilder whereCause;
    /**
     * 中间存储 where的条件
     */
    private List<String> interimStorage = new ArrayList<>();
    /**
     * whereArgs 参数
     */
    private String[] whereArgs;

    /**
     * whereCase 初始化
     */
    private StringBuilder initializeWhereCause() {
        // Called only by pretreatment for the first predicate, so whereCause stays null until some
        // setter runs.
        whereCause = new StringBuilder();
        return whereCause;
    }

    /**
     *
     * @return  返回参数
     */
    public String[] getWhereArgs() {
        // With no recorded values this returns null rather than an empty array; otherwise it
        // builds a new array on every call.
        if (interimStorage.size() == 0) {
            return null;
        }
        whereArgs = new String[interimStorage.size()];
        for (int i = 0; i < interimStorage.size(); i++) {
            whereArgs[i] = interimStorage.get(i);
        }
        return whereArgs;
    }

    /**
     *
     * @return 返回 区间查询Str
     */
    public StringBuilder getWhereCause() {
        // Returns the live builder, not a copy, so once it exists, later setter calls on the same
        // ConditionBuilder extend a clause that was already handed out.
        return whereCause;
    }

    /**
     * 条件建造者
     */
    public static class ConditionBuilder {
        /**
         * condition
         */
        private Condition condition;
        public ConditionBuilder() {
            condition = new Condition();
        }

        /**
         * @param type 设置附件类型查询条件
         * @return ConditionBuilder be chained
         */
        public ConditionBuilder setAdjunctType(@AdjunctTypeLimite int type) {
            StringBuilder whereCause = pretreatment();
            whereCause.append(ADJUNCT_TYPE + "=" + type);
            // Example: setAdjunctType(2) then setAdjunctName("a'b") gives ADJUNCT_TYPE=2 and
            // ADJUNCT_NAME='a''b', with args {"2", "a'b"}.
            condition.interimStorage.add(type + "");
            return this;
        }


        /**
         * @param minLon minLon
         * @param minLat minLat
         * @param maxLon maxLon
         * @param maxLat maxLat
         * @return 指定区域正方形内
         */
        public ConditionBuilder setRectRange(double minLon, double minLat
                , double maxLon, double maxLat) {
            StringBuilder whereCause = pretreatment();
            // A span wider than 180 degrees selects the two strips outside the given values:
            // minLon -170 and maxLon 170 give lon >170 and <180, or lon <-170 and >-180. Otherwise
            // BETWEEN includes both bounds.
            if (Math.abs((minLon - maxLon)) > 180) {
                whereCause.append("((" + ADJUNCT_LON + " >" + maxLon + " and " +
                        ADJUNCT_LON + "<180) or (" + ADJUNCT_LON + "<" + minLon + " and  " + ADJUNCT_LON + ">-180)) and ");
            } else {
                // Ends with " and " so the latitude test below joins it inside this one predicate.
                whereCause.append(ADJUNCT_LON + " between " + minLon + " and " + maxLon + " and ");
            }
            // Applies the same wrap test to latitude, with the same 180 threshold and the ±180
            // limits.
            if (Math.abs((minLat - maxLat)) > 180) {
                whereCause.append("((" + ADJUNCT_LAT + " >" + maxLat + " and " +
                        ADJUNCT_LAT + "<180) or (" + ADJUNCT_LAT + "<" + minLat + " and  " + ADJUNCT_LAT + ">-180))");
            } else {
                whereCause.append(ADJUNCT_LAT + " between " + minLat + " and " + maxLat);
            }
            return this;
        }

        /**
         * @param adjunctName 附件名字
         * @return 相同附件名字
         */
        public ConditionBuilder setAdjunctName(String adjunctName) {
            StringBuilder whereCause = pretreatment();
            whereCause.append(ADJUNCT_NAME + "=" + quote(adjunctName));
            condition.interimStorage.add(adjunctName);
            return this;
        }

        /**
         * @param mainBodyTableId 主体表号
         * @return 主体编号
         */
        public ConditionBuilder setMainBodyTableId(String mainBodyTableId) {
            StringBuilder whereCause = pretreatment();
            whereCause.append(MAIN_BODY_TABLE_ID + "=" + quote(mainBodyTableId));
            condition.interimStorage.add(mainBodyTableId);
            return this;
        }

        /**
         * 查询 主体guid
         */
        public ConditionBuilder setMainBodyGuid(String mainBodyGuid) {
            StringBuilder whereCause = pretreatment();
            whereCause.append(MAIN_BODY_GUID + "=" + quote(mainBodyGuid));
            condition.interimStorage.add(mainBodyGuid);
            return this;
        }

        /**
         * 查询 路径信息
         */
        public ConditionBuilder setAdjucntDirPath(String adjucntDirPath) {
            StringBuilder whereCause = pretreatment();
            whereCause.append(ADJUNCT_PATH + "=" + quote(adjucntDirPath));
            condition.interimStorage.add(adjucntDirPath);
            return this;
        }
        public ConditionBuilder setTimeRange(long minTime , long maxTime) {
            StringBuilder whereCause = pretreatment();
            // Both bounds are exclusive, and no argument is recorded for this predicate.
            whereCause.append(ADJUNCT_TIME + ">" +  minTime + " and " + ADJUNCT_TIME + "<" + maxTime);
            return this;
        }
        public ConditionBuilder setInfo(String info) {
            StringBuilder whereCause = pretreatment();
            whereCause.append(ADJUNCT_INFO + "=" + quote(info));
            condition.interimStorage.add(info);
            return this;
        }

        /**
         * 查询
         *
         * @return ConditionBuilder
         */
        public ConditionBuilder setSqlCase(String SqlCase) {
            StringBuilder whereCause = pretreatment();
            // The fragment is appended exactly as given and only joined to earlier predicates with
            // " and ", so a fragment that contains OR needs its own parentheses to stay grouped.
            whereCause.append(SqlCase);
            return this;
        }


        /**
         * create 建立condition
         *
         * @return Condition
         */
        public Condition getCondition() {
            return condition;
        }

        /**
         * pretreatment
         *
         * @return StringBuilder
         */
        private StringBuilder pretreatment() {
            // The first call starts the clause with no joiner; later calls add " and " before the
            // caller appends its predicate.
            StringBuilder whereCause = condition.getWhereCause();
            if (whereCause == null) {
                whereCause = condition.initializeWhereCause();
            } else {
                whereCause.append(" and ");
            }
            return whereCause;
        }

        /**
         * quote 生成SQL字符串字面量
         *
         * @return 带引号的字符串
         */
        private static String quote(String value) {
            // Doubles each single quote and wraps the result in quotes; a null value becomes the
            // literal 'null', because String.valueOf renders null as that text.
            return "'" + String.valueOf(value).replace("'", "''") + "'";
        }
    }
}
