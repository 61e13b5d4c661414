/*
 * Holds the settings for one database update: an integer database type, a target database string,
 * an integer transaction flag, an ordered list of SQL strings and a map from command to source.
 * addSql and addCmd grow the collections in place, and the setters replace them whole. The fields
 * are package-private, so classes in this package can also reach them directly.
 */
package com.velreria.data_update;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class DbUpdateConfigBean {
    int dbType ;
    String targetDb;
    int useTransaction ;
    /**
     * Starts empty, so addSql works on a new bean; if setSqlList is passed null, a later addSql
     * throws NullPointerException.
     */
    ArrayList<String> sqlList = new ArrayList<String>();
    Map<String, String> cmdMap = new HashMap<String, String>();

    @Override
    public String toString() {
        return "DbUpdateConfigBean{" +
                "dbType=" + dbType +
                ", targetDb='" + targetDb + '\'' +
                ", useTransaction=" + useTransaction +
                ", sqlList=" + sqlList +
                ", cmdMap=" + cmdMap +
                '}';
    }

    public Map<String, String> getCmdMap() {
        return cmdMap;
    }

    public void setCmdMap(Map<String, String> cmdMap) {
        this.cmdMap = cmdMap;
    }

    public int getDbType() {
        return dbType;
    }

    public void setDbType(int dbType) {
        this.dbType = dbType;
    }

    public String getTargetDb() {
        return targetDb;
    }

    public void setTargetDb(String targetDb) {
        this.targetDb = targetDb;
    }

    public int getUseTransaction() {
        return useTransaction;
    }

    public void setUseTransaction(int useTransaction) {
        this.useTransaction = useTransaction;
    }

    /**
     * Returns the bean's own list, so a caller's changes show up in the bean.
     */
    public ArrayList<String> getSqlList() {
        return sqlList;
    }

    public void setSqlList(ArrayList<String> sqlList) {
        this.sqlList = sqlList;
    }

    public void addSql(String sql) {
        this.sqlList.add(sql);
    }

    /**
     * A repeated cmd replaces its earlier src, because the HashMap keeps one value per key.
     */
    public void addCmd(String cmd, String src) {
        this.cmdMap.put(cmd, src);
    }
}
