package com.draderio.mapzone.data.provider;

import android.content.Context;

import com.draderio.mapzone.data.core.DataTypes;

/**
 * 数据类型工厂
 * Data type factory
 */
public class ObjectFactory implements DataTypes{
    /**
     * 创建数据提供者类
     * Create a data provider class
     *
     * @param context    环境
     *                   The context
     * @param connEntity 数据库连接
     *                   Data base connection
     * @return IDataProvider型返回数据提供者接口
     *         The return data type IDataProvider interface
     */
    public static IDataProvider createDataProviderClass(Context context, ConnectionBean connEntity ){
        IDataProvider provider  = null;
        // Only SQLite yields a provider, and any other format returns null. A null providerFormat
        // throws, because a switch on a null enum does.
        switch (connEntity.providerFormat) {
            case SQLite:
                // Cached per connectionId, so repeated calls return the same instance.
                provider = DataProviderPool.createSQLiteDataProvider( context,connEntity );
                break;
        }
        return provider;
    }

    /**
     * 重置提供者集合
     * Reset the provider list
     */
    public static void clearProvidersPool() { DataProviderPool.clear(); }
}
