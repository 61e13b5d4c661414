/*
 * Describes a user-defined query on one layer. It holds the layer name, a cached alias, the query
 * name and type, the fields to match and the fields to show as results. getFieldSQL turns the
 * field list into exact-match SQL filter text joined by and. getFuzzySearchSQL builds like matches
 * joined by or. getFieldAliasName looks the layer up through DataManager to build a
 * comma-separated list of field alias names. hasNotEmptyValue tells callers whether every query
 * field has a value.
 */
package com.draderio.mapzone.data.bean;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;

import java.util.List;

/**
 * 自定义查询规则对象
 */

public class CustomQueryBean {

    private String tableName;//图层名称
    private String tableAliasName; //缓存数据用，别名
    private String customQueryName;//自定义查询名称
    private String customQueryType;//自定义查询类型
    private List<CustomQueryFieldBean> queryFieldBeanList;//自定义查询字段列表
    private List<String> queryResultList;//查询结果字段

    public CustomQueryBean(String tableName, String customQueryName, String customQueryType, List<CustomQueryFieldBean> queryFieldBeanList, List<String> queryResultList) {
        this.tableName = tableName;
        this.customQueryName = customQueryName;
        this.customQueryType = customQueryType;
        this.queryFieldBeanList = queryFieldBeanList;
        this.queryResultList = queryResultList;
    }

    public CustomQueryBean() {
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getCustomQueryName() {
        return customQueryName;
    }

    public void setCustomQueryName(String customQueryName) {
        this.customQueryName = customQueryName;
    }

    public String getCustomQueryType() {
        return customQueryType;
    }

    public void setCustomQueryType(String customQueryType) {
        this.customQueryType = customQueryType;
    }

    public List<CustomQueryFieldBean> getQueryFieldBeanList() {
        return queryFieldBeanList;
    }

    public void setQueryFieldBeanList(List<CustomQueryFieldBean> queryFieldBeanList) {
        this.queryFieldBeanList = queryFieldBeanList;
    }

    public List<String> getQueryResultList() {
        return queryResultList;
    }

    public void setQueryResultList(List<String> queryResultList) {
        this.queryResultList = queryResultList;
    }

    public String getTableAliasName() {
        return tableAliasName;
    }

    public void setTableAliasName(String tableAliasName) {
        this.tableAliasName = tableAliasName;
    }

    /**
     * 所有查询字段的值都不为空
     */
    public boolean hasNotEmptyValue() {
        // A null or empty list returns false, so a query with no fields never counts as filled.
        if (queryFieldBeanList == null || queryFieldBeanList.size() <= 0) {
            return false;
        }
        for (CustomQueryFieldBean bean: queryFieldBeanList) {
            // Any null entry or empty value ends the check with false.
            if (bean == null || TextUtils.isEmpty(bean.getQueryFieldValue())) {
                return false;
            }
        }
        return true;
    }

    /**
     * 查询字段
     *
     * @return
     */
    public String getFieldSQL() {
        // Stays an empty string when there are no query fields.
        String fitlerSql = "";
        if (queryFieldBeanList != null && queryFieldBeanList.size() != 0) {
            for (int i = 0; i < queryFieldBeanList.size(); i++) {
                CustomQueryFieldBean bean = queryFieldBeanList.get(i);
                String field = bean.getQueryField();
                // Single quotes are doubled so the value stays inside the SQL string literal, and
                // String.valueOf turns a null value into the text null. Example: fields
                // NAME=O'Hara and CODE=7 give NAME = 'O''Hara' and CODE = '7'.
                String fieldValue = String.valueOf(bean.getQueryFieldValue()).replace("'", "''");
                String filter = field + " = '" + fieldValue + "'";
                //多个查询条件以and连接
                if (i != 0 && !TextUtils.isEmpty(filter)) {
                    fitlerSql = fitlerSql + " and ";
                }
                fitlerSql = fitlerSql + filter;
            }
        }
        return fitlerSql;
    }

    /**
     * 与getFieldSQL不同，用 like字句，多个查询条件以or连接
     * @param value
     * @return
     */
    public String getFuzzySearchSQL(String value) {
        String fitlerSql = "";
        // The search value is escaped once and reused for every field. Example: value ab with
        // fields A and B gives A like '%ab%' or B like '%ab%'. The field list must be non-null
        // here; an empty list gives an empty string.
        String escapedValue = String.valueOf(value).replace("'", "''");
        for (int i = 0; i < queryFieldBeanList.size(); i++) {
            CustomQueryFieldBean bean = queryFieldBeanList.get(i);
            String field = bean.getQueryField();
            String filter = field + " like '%" + escapedValue + "%'";
            if (i != 0 && !TextUtils.isEmpty(filter)) {
                fitlerSql = fitlerSql + " or ";
            }
            fitlerSql = fitlerSql + filter;
        }
        return fitlerSql;
    }

    /**
     * 获取查询字段的别名
     *
     * @return
     */
    public String getFieldAliasName() {
        String fieldAliasNames = "";
        if (queryFieldBeanList == null || queryFieldBeanList.size() == 0) {
            return fieldAliasNames;
        }
        // Finds the layer's table by name through the DataManager singleton. An unknown layer
        // yields an empty string.
        Table layerTable = DataManager.getInstance().getTable(getTableName());
        if (layerTable == null) {
            return fieldAliasNames;
        }
        for (int i = 0; i < queryFieldBeanList.size(); i++) {
            CustomQueryFieldBean bean = queryFieldBeanList.get(i);
            String field = bean.getQueryField();

            String fieldAliasName = layerTable.getStructField(field).sFieldAliasName;

            //多个别名以逗号分隔
            if (i != 0 && !TextUtils.isEmpty(fieldAliasName)) {
                fieldAliasNames = fieldAliasNames + ",";
            }
            fieldAliasNames = fieldAliasNames + fieldAliasName;
        }
        return fieldAliasNames;
    }
}
