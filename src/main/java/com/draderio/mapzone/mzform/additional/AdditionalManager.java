/*
 * Single entry point for FL_ADDITIONAL rows, wrapping one AdditionalSqliteDatabaseHelper.
 * insertOrUpdate looks up the row by table name and main key. If none exists it inserts the whole
 * AdditionalCoordication; otherwise it updates the coordinate and projection columns, using SET
 * and WHERE text built with AdditionalCondition. The other methods pass SQL text to the helper
 * unchanged.
 */
package com.draderio.mapzone.mzform.additional;

import com.draderio.mapzone.data.core.RecordSet;

/**
 * 附加表底层操作类
 */

public class AdditionalManager {

    private AdditionalSqliteDatabaseHelper databaseHelper;

    /**
     * 单例初始化
     * */
    public static AdditionalManager getInstance(){
        // The holder class is initialised on the first getInstance call. The manager, and with it
        // the helper that creates the table, is therefore built at that moment and only once.
        return AdditionalManagerHolder.INSTANCE;
    }

    private AdditionalManager() {
        databaseHelper = new AdditionalSqliteDatabaseHelper();
    }

    private static class AdditionalManagerHolder{
        private static AdditionalManager INSTANCE = new AdditionalManager();
    }

    /**
     * 辅助实体表中新增一条记录
     *
     * @param coordication 记录
     */
    public boolean insert(AdditionalCoordication coordication) {
        return databaseHelper.insert(coordication.getFieldName(), coordication.toString());
    }

    /**
     * 更新
     *
     * @param coordication 更新实体
     * @return 是否更新成功
     */
    public boolean insertOrUpdate(AdditionalCoordication coordication) {
        // A null or empty result counts as "no row yet". The helper's query throws
        // IllegalStateException when no data provider is available, so that case reaches the
        // caller.
        RecordSet rs = query(coordication.getTableName(), coordication.getMzguid());
        //判断第一次更新：新增
        return rs == null || rs.size() == 0 ? insert(coordication) : update(getUpdateValue(coordication), getWhereArgs(coordication));
    }

    /**
     * 获取更新值
     */
    private String getUpdateValue(AdditionalCoordication object) {
        // Only the six value columns are set; table name and main key identify the row and are
        // left unchanged.
        AdditionalCondition.ConditionBuilder builder = new AdditionalCondition.ConditionBuilder();
        builder.setGPSX(object.getGpsx());
        builder.setGPSY(object.getGpsy());
        builder.setPROJX(object.getProjX());
        builder.setPROJY(object.getProjY());
        builder.setProjection(object.getProjection());
        builder.setProjectParam(object.getProjectParam());

        //获取值条件
        AdditionalCondition condition = builder.getCondition();
        return condition.getUpdateFields();
    }

    /**
     * 获取where值
     */
    private String getWhereArgs(AdditionalCoordication object) {
        // Matches on the same two columns as query, giving text such as "MZTABNAME='T' and
        // MZMAINGUID='G'".
        AdditionalCondition.ConditionBuilder builder = new AdditionalCondition.ConditionBuilder();
        builder.setTableName(object.getTableName());
        builder.setMZGUID(object.getMzguid());
        AdditionalCondition condition = builder.getCondition();
        return condition.getWhereFields();
    }

    /**
     * 查询
     *
     * @param tableName 表名
     * @param guid      主表主键
     * @return 结果
     */
    public RecordSet query(String tableName, String guid) {
        new AdditionalCoordication();
        String sql = "select * from FL_ADDITIONAL where MZTABNAME='" + AdditionalCondition.escape(tableName)
                + "' and MZMAINGUID='" + AdditionalCondition.escape(guid) + "'";
        return databaseHelper.query(sql);
    }

    /**
     * 查询
     *
     * @param sql 查询语句
     * @return 结果
     */
    public RecordSet query(String sql) {
        return databaseHelper.query(sql);
    }

    /**
     * 更新
     *
     * @param newValues 需要更新的字段值
     * @param whereCase 更新条件
     * @return 是否更新成功
     */
    public boolean update(String newValues, String whereCase) {
        // newValues and whereCase are placed into the statement as they are, so they must already
        // be valid SQL fragments.
        return databaseHelper.update(newValues, whereCase);
    }

    /**
     * 删除
     *
     * @param whereStr 删除条件
     */
    public void delete(String whereStr) {
        // The helper's boolean result is dropped, so callers cannot tell whether anything was
        // deleted.
        databaseHelper.delete(whereStr);
    }
}
