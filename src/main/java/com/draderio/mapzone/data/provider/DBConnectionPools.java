package com.draderio.mapzone.data.provider;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据库连接池集合
 * Data base connection pool list
 */
public class DBConnectionPools {
    /**
     * 数据库连接池集合
     * The string to connection list
     */
    private static Map<String,DBConnectionPool> connectionPoolMap;

    static {
        // One map for the whole process, keyed by connectionId.
        connectionPoolMap = new HashMap<>();
    }
    /**
     * 添加数据库连接
     * Add data base connection
     *
     * @param context           环境
     *                          The context
     * @param connEntity        数据库连接实体
     *                          Data base connection entity
     * @param supportGIS        是否使用GIS数据提供者
     *                          Whether to use the GIS data provider
     */
    public static void addDBConnection(Context context,ConnectionBean connEntity, boolean supportGIS){
        // The defaults are 1 writable and 4 read-only connections per pool.
        addDBConnection( context,connEntity,supportGIS,1,4 );
    }
    /**
     * 添加数据库连接
     * Add data base connection
     *
     * @param context                   环境
     *                                  The context
     * @param connEntity                数据库连接实体
     *                                  Data base connection entity
     * @param supportGIS                是否使用GIS数据提供者
     *                                  Whether to use the GIS data provider
     * @param writableConnectionsCount  可写连接数量
     *                                  Writable connection count
     * @param readOnlyConnectionsCount  只读连接数量
     *                                  Read only connection count
     */
    public static void addDBConnection(Context context,ConnectionBean connEntity, boolean supportGIS,int writableConnectionsCount,int readOnlyConnectionsCount ){
        DBConnectionPool conn = new DBConnectionPool( context, connEntity,supportGIS,writableConnectionsCount,readOnlyConnectionsCount );
        // A pool already stored under the same connectionId is replaced without being closed. Pass
        // it to deleteDBConnection first if its providers are to be released.
        connectionPoolMap.put( conn.getKey(),conn );
    }
    /**
     * 从连接池中删除数据库连接
     * Delete the data base connection from the data base connection pool
     *
     * @param connectionPool    数据库连接池
     *                          Data base connection pool
     */
    public static void deleteDBConnection( DBConnectionPool connectionPool){
        // The pool is closed before it leaves the map. Removal goes by key, so whatever pool is
        // currently stored under that id is the one removed.
        connectionPool.close();
        connectionPoolMap.remove(connectionPool.getKey());
    }
    /**
     * 获取只读数据提供者接口
     * Get the read only database provider interface
     *
     * @param key  数据库连接Id
     *             Data base connection Id
     * @return IDataProvider 数据提供者接口，不存在时为null
     *                      The data provider interface, null if not found
     */
    public static IDataProvider getReadOnlyDataProvider(String key){
        // An unknown key gives null. A known pool with no read-only connections throws instead.
        return connectionPoolMap.containsKey(key)?connectionPoolMap.get(key).getReadOnlyConnection():null;
    }
    /**
     * 获取可写数据提供者接口
     * Get the writable database provider interface
     *
     * @param key  数据库连接Id
     *             Data base connection Id
     * @return IDataProvider 数据提供者接口，不存在时为null
     *                      The data provider interface, null if not found
     */
    public static IDataProvider getWritableDataProvider(String key)
    {
        // An unknown key gives null. A known pool with no writable connections throws instead.
        return connectionPoolMap.containsKey(key)?connectionPoolMap.get(key).getWritableConnection():null;
    }
}
