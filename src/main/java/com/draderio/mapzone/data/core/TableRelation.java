/*
 * Holds two table names and a relationParameter made of comma-separated "fieldA=fieldB" pairs,
 * reparsing that string on each call. From it the methods build a filter on table B from a row of
 * table A, the A-side and B-side field lists, the joined A-side values, and a tableA.x=tableB.y
 * join condition.
 */
package com.draderio.mapzone.data.core;

import android.text.TextUtils;

/**
 * 联系表示2个有联系的表：
 * 联系字段指明2个表相关联的逻辑，比如 PKUID = FKUID,LINKID = LINKID
 */
public class TableRelation {

    private String tableA;      //关系表的A表
    private String tableB;      //关系表的B表
    /**
     * Each pair needs an "=", since most methods read fields[1] without checking; only
     * getSqlRelation skips pairs lacking one.
     */
    private String relationParameter;
    private String relationType;
    private String relationStrength;
    public TableRelation(String relationName, String relationType, String tableNameA, String tableNameB, String relationParameter, String relationStrength) {
        tableA = tableNameA;
        tableB = tableNameB;
        this.relationParameter = relationParameter;
        this.relationType = relationType;
        this.relationStrength = relationStrength;
    }

    public String getTableA() {
        return tableA;
    }

    public String getTableB() {
        return tableB;
    }

    /**
     * 创建关联过滤条件，来源于relationParameter
     */
    public String createQueryRelationFilter(DataRow dataRowA) {
        // With "PK_UID=FKUID,LINKID=LINKID", the result is "FKUID=v1 AND LINKID=v2", where each v
        // comes from getValueWithCommas on the A-side field of the row. Only the A-side name is
        // trimmed, so spaces before "=" stay in the B side.
        StringBuilder sb = new StringBuilder();
        String[] relFields = relationParameter.split(",");
        for(int i=0; i<relFields.length; i++) {
            String[] fields = relFields[i].split("=");
            String valueA = dataRowA.getValueWithCommas(getFieldNoTrim(fields[0]));
            if(sb.length() > 0) {
                sb.append(" AND ");
            }
            sb.append(fields[1] + "=" + valueA);
        }
        return sb.toString();
    }

    public String getRelationType() {
        return relationType;
    }

    /**
     * "PK_UID=FKUID,LINKID=LINKID" gives "PK_UID,LINKID"; names are trimmed and no trailing comma
     * is added.
     */
    public String getRelationParameterA() {
        String[] relFields = relationParameter.split(",");
        String relationParameterA = "";
        for(int i=0; i<relFields.length; i++) {
            String[] fields = relFields[i].split("=");
            if (i == relFields.length - 1) {
                relationParameterA += getFieldNoTrim(fields[0]);
            } else {
                relationParameterA += getFieldNoTrim(fields[0]) + ",";
            }
        }
        return relationParameterA;
    }

    /**
     * Same walk over the right-hand sides, so the example above gives "FKUID,LINKID".
     */
    public String getRelationParameterB() {
        String[] relFields = relationParameter.split(",");
        String relationParameterB = "";
        for(int i=0; i<relFields.length; i++) {
            String[] fields = relFields[i].split("=");
            if (i == relFields.length - 1) {
                relationParameterB += getFieldNoTrim(fields[1]);
            } else {
                relationParameterB += getFieldNoTrim(fields[1]) + ",";
            }
        }
        return relationParameterB;
    }

    /**
     * Joins the row's values for the A-side fields with commas, for example "5,9". If any value is
     * empty the whole result is "", so a partial key is never returned.
     */
    public String getRelationParameterValue(DataRow parameterDataRow) {
        String[] relFields = relationParameter.split(",");
        String relationParameterB = "";
        for(int i=0; i<relFields.length; i++) {
            String[] fields = relFields[i].split("=");
            if (TextUtils.isEmpty(parameterDataRow.getValue(getFieldNoTrim(fields[0])))) {
                relationParameterB = "";
                break;
            }
            if (i == relFields.length - 1) {
                relationParameterB += parameterDataRow.getValue(getFieldNoTrim(fields[0]));
            } else {
                relationParameterB += parameterDataRow.getValue(getFieldNoTrim(fields[0])) + ",";
            }
        }
        return relationParameterB;
    }

    /**
     * With tableA "T1", tableB "T2" and "PK_UID=FKUID", the result is "T1.PK_UID=T2.FKUID";
     * further pairs are joined with " AND ".
     */
    public String getSqlRelation() {
        StringBuilder builder = new StringBuilder();
        String[] strArray = relationParameter.split(",");
        boolean isFirst = true;

        for (String s : strArray) {
            String[] fields = s.split("=");
            if (fields.length > 1){
                if (!isFirst){
                    builder.append(" AND ");
                }
                builder.append(tableA).append(".").append(getFieldNoTrim(fields[0]));
                builder.append("=").append(tableB).append(".").append(getFieldNoTrim(fields[1]));
            }

            isFirst = false;
        }
        return builder.toString();
    }

    /**
     * Trims a non-empty name; null and "" are returned as they are.
     */
    public String getFieldNoTrim(String field) {
        if (!TextUtils.isEmpty(field)) {
            return field.trim();
        }
        return field;
    }
}
