package com.draderio.mapzone.checkrule;

import com.draderio.mapzone.data.core.DataRow;

import java.util.List;

/**
 * Hooks around a data check. The after hook gets one record's executed rules and its failing rows,
 * with ignored rows already left out.
 */
public interface IDataCheckListen {
    /**
     * 数据执行检查前,数据监听
     *
     * @param tableName             表名称
     * @param errorCheckDoingRules  需要检查的规则
     */
    void beforeCheckData(String tableName, List<UniCheckRule> errorCheckDoingRules);

    /**
     * 数据执行检查后,数据监听
     *
     * @param tableName             表名称
     * @param dataId                检查数据标识
     * @param errorCheckRules       本次检查执行的规则
     * @param erros                 检查规则表达式,查询出错的业务数据list除去忽略的业务数据
     */
    void afterCheckData(String tableName, String dataId, List<UniCheckRule> errorCheckRules, List<DataRow> erros);
}
