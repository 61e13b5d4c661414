/*
 * Runs SQL against FL_ADDITIONAL through the IDataProvider that DataManager returns from
 * getZDBDataProvider. The constructor issues CREATE TABLE IF NOT EXISTS, and every later call
 * first goes through isOpen, which fetches and caches the provider. The two query methods and
 * update throw IllegalStateException when no provider is found. execSQL, insert and delete instead
 * catch exceptions and report failure through their return value. Statements are built by
 * concatenating the caller's strings.
 */
package com.draderio.mapzone.mzform.additional;

import android.util.Log;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.IDataProvider;

/**
 * 辅助数据层操作类
 * 1、数据库操作失败第一时间检查数据库创建表语句是否一致
 */

public class AdditionalSqliteDatabaseHelper {

    private final String TAG = "AdditionalHelper";

    /**
     * Null until isOpen finds a provider; once set, it is reused for every call.
     */
    private IDataProvider dataProvider;

    public AdditionalSqliteDatabaseHelper() {
        // If no provider exists yet, execSQL returns -1 and the table is not created here; the
        // constructor does not retry.
        openExternalDB();
    }

    /**
     * 创建附加表，始终返回true
     */
    private boolean openExternalDB() {
        createTable();
        return true;
    }

    /**
     * 创建附加表
     */
    private void createTable() {
        // Column names and order here must match AdditionalCoordication.getFieldName and toString
        // for inserts to line up.
        String createTabSQL = "CREATE TABLE IF NOT EXISTS FL_ADDITIONAL (MZTABNAME varchar(200),MZMAINGUID varchar(200)," +
                "MZGPSX double, MZGPSY double, MZPROJECTION integer,MZPROJECTPARAM varchar(256), MZPROJX double, MZPROJY double)";
        execSQL(createTabSQL);
    }

    private IDataProvider getDataProvider() {
        DataManager dataManager = DataManager.getInstance();
        IDataProvider dataProvider;
        dataProvider = dataManager.getZDBDataProvider();
        return dataProvider;
    }

    /**
     * 判断数据库是否打开。
     *
     * @return 数据源是否可用
     */
    public boolean isOpen() {
        // A null provider is looked up again on each call, so one that becomes available later is
        // picked up; a non-null provider is never refreshed.
        dataProvider = dataProvider == null ? getDataProvider() : dataProvider;
        return dataProvider != null;
    }

    /**
     * execute a sql.
     *
     * @param sql sql
     * @return 成功返回0，失败返回-1
     */
    public int execSQL(String sql) {
        // Any exception, including a missing provider, gives -1. A false result from execSql also
        // gives -1.
        int ok = -1;
        try {
            if (!isOpen()) {
                throw new IllegalStateException("db is null");
            }
            if (dataProvider.execSql(sql)) {
                ok = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ok;
    }

    /**
     * 执行查询操作。
     *
     * @param column 列
     * @param where  sql中的where字句，列入 name='someone' and age=26
     * @param order  排序条件
     * @param limit  数量限制
     * @return 结果
     */
    public RecordSet query(String column, String where, String order, String limit) {
        // Unlike insert and delete, a missing provider reaches the caller as an exception.
        if (!isOpen()) {
            throw new IllegalStateException("db is null");
        }
        return dataProvider.query("FL_ADDITIONAL", column, where, order, limit);
    }

    public RecordSet query(String sql) {
        if (!isOpen()) {
            throw new IllegalStateException("db is null");
        }
        return dataProvider.rawQuery(sql);
    }

    /**
     * 新增
     *
     * @param fields 字段名
     * @param value  字段值
     */
    public boolean insert(String fields, String value) {
        boolean isSuccess = false;
        try {
            if (!isOpen()) {
                throw new IllegalStateException("db is null");
            }
            // fields and value are spliced in unchanged, so value must already be quoted SQL text,
            // as AdditionalCoordication.toString produces.
            String where = "insert into FL_ADDITIONAL(" + fields + ") values(" + value + ")";
            isSuccess = dataProvider.execSql(where);
        } catch (Exception e) {
            // Logs the message, and the method returns false.
            Log.e(TAG, "Exception:" + e.getMessage());
            e.printStackTrace();
        }
        return isSuccess;
    }

    /**
     * 删除
     *
     * @param where where字句
     */
    public boolean delete(String where) {
        boolean isDelete = false;
        try {
            if (!isOpen()) {
                throw new IllegalStateException("db is null");
            }
            // where is appended after WHERE without any check; the result is whatever execSql
            // returns, or false if an exception is caught.
            StringBuffer delete = new StringBuffer("delete from FL_ADDITIONAL WHERE " + where);
            isDelete = dataProvider.execSql(delete.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isDelete;
    }

    /**
     * 更新
     *
     * @param newValues 更新字段
     * @param whereCase 更新条件
     * @return 是否更新成功
     */
    public boolean update(String newValues, String whereCase) {
        // There is no try/catch here, so a missing provider or an exception from execSql reaches
        // the caller instead of producing false.
        if (!isOpen()) {
            throw new IllegalStateException("db is null");
        }
        StringBuffer update = new StringBuffer("update FL_ADDITIONAL set ");
        // Example: newValues "MZGPSX=1.0" and whereCase "MZTABNAME='T'" give "update FL_ADDITIONAL
        // set MZGPSX=1.0 where MZTABNAME='T'".
        update.append(newValues)
                .append(" where ").append(whereCase);
        return dataProvider.execSql(update.toString());
    }
}
