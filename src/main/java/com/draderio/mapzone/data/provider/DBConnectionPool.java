package com.draderio.mapzone.data.provider;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据库连接池对象
 * Data base connection pool object
 */
public class DBConnectionPool {

    /**
     * 只读数据库连接集合
     * Read only data base connection list
     */
    private List<IDataProvider> readOnlyConnectionList;
    /**
     * 写数据库连接集合
     * Write data base connection list
     */
    private List<IDataProvider> writableConnectionList;
    /**
     * 环境
     * The context
     */
    private final Context context;
    /**
     * 数据库连接Id
     * Data base connection Id
     */
    private String connectionKey;

    /**
     * 创建数据库连接池
     * Create the data base connection pool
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
    DBConnectionPool( Context  context,ConnectionBean connEntity, boolean supportGIS,int writableConnectionsCount,int readOnlyConnectionsCount ){
        // Every entry is a separate provider opened on the same connectionStr. A count of zero or
        // less leaves that list empty.
        readOnlyConnectionList=new ArrayList<>();
        writableConnectionList=new ArrayList<>();
        this.context=context;
        // The pool is keyed by connectionId only, so connectionStr plays no part in finding it
        // again.
        this.connectionKey = connEntity.connectionId;
        for( int i=0;i<writableConnectionsCount;i++ ){
            // supportGIS picks the provider class for every connection in both lists.
            this.writableConnectionList.add(supportGIS? new SQLiteGISProvider(context,connEntity.connectionStr) : new SQLiteDataProvider( context,connEntity.connectionStr ));
        }
        for( int i=0;i<readOnlyConnectionsCount;i++ ){
            this.readOnlyConnectionList.add(supportGIS? new SQLiteGISProvider(context,connEntity.connectionStr) : new SQLiteDataProvider( context,connEntity.connectionStr ));
        }
    }
    /**
     * 关闭数据库连接池
     * Close the data base connection pool
     */
    void close(){
        // All writable providers are closed before the read-only ones. Both lists are then
        // cleared, so a later getter throws instead of handing out a closed provider.
        for( int i=0;i<this.writableConnectionList.size();i++ ){
            this.writableConnectionList.get(i).close();
        }
        for( int i=0;i<this.readOnlyConnectionList.size();i++ ){
            this.readOnlyConnectionList.get(i).close();
        }
        this.writableConnectionList.clear();
        this.readOnlyConnectionList.clear();
    }
    /**
     * 获取数据库连接池Key
     * Get the data base connection pool Key
     *
     * @return 数据库连接池Key
     *         The data base connection pool Key return
     */
    String getKey(){
        return this.connectionKey;
    }

    /**
     * 获取只读连接提供者
     * Get the read only connection provider
     *
     * @return IDataProvider    数据提供者接口
     *                          Data provider interface
     */
    IDataProvider getReadOnlyConnection(){
        // Always entry 0, so every caller shares one read-only provider. An empty list throws
        // IndexOutOfBoundsException.
        return this.readOnlyConnectionList.get(0);
    }
    /**
     * 获取可写连接提供者
     * Get the writable connection provider
     *
     * @return IDataProvider    数据提供者接口
     *                          Data provider interface
     */
    IDataProvider getWritableConnection(){
        // Always entry 0, so all writers share one provider. An empty list throws
        // IndexOutOfBoundsException.
        return this.writableConnectionList.get(0);
    }
}
