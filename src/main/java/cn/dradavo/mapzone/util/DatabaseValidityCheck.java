package cn.dradavo.mapzone.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.calvira.dradavo.utils.MZLog;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;

public class DatabaseValidityCheck {

    //多出的自定义数据库可用性检查器
    private CustomDataCheck customDataCheck;
    /**
     * Created eagerly, so any configuration set on it is shared by every caller of getInstance.
     */
    private static DatabaseValidityCheck instance = new DatabaseValidityCheck();
    private List<SqlCheckBean> sqlCheckList;

    public static DatabaseValidityCheck getInstance(){
        return instance;
    }

    public void setSqlCheckList(List<SqlCheckBean> sqlCheckList) {
        this.sqlCheckList = sqlCheckList;
    }

    //数据完整性、有效性
    public boolean dataIntegrityCheck(SQLiteDatabase database, List<ProjectCheckErrorBean> errors) {
        boolean result = true;
        String strName = "dataIntegrityCheck";
        Cursor masterCursor = null;
        try {
            Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master", null);
            masterCursor = cursor;
            // A schema row count of 0 or 1 counts as corruption, so a database with only one
            // schema object also fails with code -200.
            if (cursor == null || cursor.getCount() <= 1) {
                result = false;
                MZLog.MZStabilityLog("数据完整性、有效性检查:数据库已损坏:sqlite_master 没有记录");
                errors.add(new ProjectCheckErrorBean(strName, "数据库已损坏:sqlite_master 没有记录", -200));
            }

            if (cursor != null) {
                cursor.close();
            }
        } catch (Exception e) {
            if (masterCursor != null) {
                masterCursor.close();
            }
            result = false;
            MZLog.MZStabilityLog("数据完整性、有效性检查:数据库已损坏:sqlite_master 没有记录");
            errors.add(new ProjectCheckErrorBean(strName, "数据库已损坏:sqlite_master 已损坏", -201));
            e.printStackTrace();
        }

        int numberErr = 0;
        // quick_check returns either a single "ok" row or one row per problem. The first problem
        // adds a -202 summary entry, then every problem row is added with code -31, so two problem
        // rows produce three entries.
        Cursor cursor = database.rawQuery("PRAGMA quick_check;", null);
        while (cursor.moveToNext()) {
            String errStr = cursor.getString(0);
            if (errStr.equalsIgnoreCase("ok")) {
                break;
            } else {
                result = false;
                if (numberErr == 0) {
                    errors.add(new ProjectCheckErrorBean(strName, "数据库完整性错误", -202));
                }
                ++numberErr;
                errors.add(new ProjectCheckErrorBean(strName, errStr, -31));
            }
        }

        cursor.close();
        return result;
    }

    public boolean usabilityCheck(String projectPath, SQLiteDatabase database, List<ProjectCheckErrorBean> errors){
        boolean result = true;
        // An unset or empty list skips the query stage, but the custom hook below still runs.
        if(sqlCheckList!= null && sqlCheckList.size()>0) {
            for (SqlCheckBean sqlCheck : sqlCheckList) {
                String sql = sqlCheck.getSql();
                if (!TextUtils.isEmpty(sql)) {
                    Cursor cursor = database.rawQuery(sql, null);
                    // A query that returns no rows fails the check, and its error text is logged
                    // and reported with code -200. The loop keeps going after a failure, so every
                    // failing query is reported, and the hook can only turn the result to false.
                    if (cursor.getCount() <= 0) {
                        result = false;
                        // 记录SQL检查未通过时的报错信息
                        MZLog.MZStabilityLog("数据可用性检查结果错误:" + sqlCheck.getErrorInfo());
                        errors.add(new ProjectCheckErrorBean("数据可用性检查", sqlCheck.getErrorInfo(), -200));
                    }
                    cursor.close();
                }
            }
        }
        //检查自定义数据检查器检查
        if(customDataCheck != null && !customDataCheck.onCheckData(projectPath, database, errors))
            result = false;
        return result;
    }

    public void setCustomDataCheck(CustomDataCheck customDataCheck) {
        this.customDataCheck = customDataCheck;
    }

    public interface CustomDataCheck {
        boolean onCheckData(String projectPath, SQLiteDatabase database,List<ProjectCheckErrorBean> projectCheckErrorBeans );
    }

    /**
     * Pairs one query with the message to report when that query returns no rows; usabilityCheck
     * skips empty queries.
     */
    public static class SqlCheckBean {
        private String sql;
        private String errorInfo;

        public SqlCheckBean(String sql, String errorInfo) {
            this.sql = sql;
            this.errorInfo = errorInfo;
        }

        public String getSql() {
            return sql;
        }

        public String getErrorInfo() {
            return errorInfo;
        }
    }
}
