package com.draderio.mapzone.data.provider;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;

/**
 * 数据库连接基类
 * Data base connection base class
 */
public class ConnectionBean {
    /**
     * 连接字符串
     * Connection string
     */
    public String connectionStr;
    /**
     * 数据库连接Id
     * Data base connection Id
     */
    public String connectionId;
    /**
     * 数据格式
     * Data format
     */
    public DataTypes.ProviderFormat providerFormat;

    /**
     * 数据库连接构造方法
     * Data base connection constructor
     *
     * @param id                 数据库连接Id
     *                           Data base connection Id
     * @param connectionStr      连接字符串
     *                           Connection string
     * @param eProviderFormat    数据源格式
     *                           Data source format
     */
    public ConnectionBean(String id,String connectionStr,DataTypes.ProviderFormat eProviderFormat) {
        this.connectionId = id;
        this.connectionStr = connectionStr;
        this.providerFormat = eProviderFormat;
    }

    /**
     * 创建数据库连接
     * Create data base connection
     *
     * @param row               数据行
     *                          Data row
     * @param relativePath      相对路径
     *                          Path
     * @return ConnectionBean型数据库连接
     *         The data base connection return
     */
    public static ConnectionBean createFrom( DataRow row,String relativePath) {
        String connStr = row.getValue( "s_connectionstr" ).toString();
        {
            // The connection string must contain ';'. Without one, indexOf gives -1 and substring
            // throws StringIndexOutOfBoundsException.
            String newConnStr = connStr.substring(0, connStr.indexOf(";"));
            // Keeps the text after the first '=' and lowercases it. Only then is %bin% replaced,
            // so relativePath keeps its case, and its backslashes are removed too. Example: "Data
            // Source=%BIN%\main.db;..." with "/sdcard/proj/" gives "/sdcard/proj/main.db".
            newConnStr = newConnStr.substring(newConnStr.indexOf("=") + 1).toLowerCase().replace("%bin%", relativePath).replace("\\", "");

            // The format is always SQLite, whatever the row holds.
            return new ConnectionBean(row.getValue("s_connectionid").toString(), newConnStr, DataTypes.ProviderFormat.SQLite);
        }
    }

    /**
     * 判断数据库连接是否相等
     * Judging data base connection is equal
     *
     * @param info              数据库连接信息
     *                          Data base connection
     * @return boolean 是否相等,true相等反之不相等
     *         Equal or not,true is equal otherwise is not
     */
    public boolean equal( ConnectionBean info ) {
        // Compares without regard to case. A null id or string on this side throws. Being named
        // equal rather than equals, it is not what HashMap or List use.
        return this.connectionId.equalsIgnoreCase( info.connectionId ) &&
                this.connectionStr.equalsIgnoreCase( info.connectionStr ) &&
                this.providerFormat == info.providerFormat;
    }
}
