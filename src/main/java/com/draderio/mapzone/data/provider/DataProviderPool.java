package com.draderio.mapzone.data.provider;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 数据提供者集合
 * The data provider list
 */
public class DataProviderPool {
    /**
     * 数据提供者集合
     * The string to provider list
     */
    private static Map<String, IDataProvider> providerMap = new HashMap<>();

    /**
     * 获取数据提供者接口
     * Get the data provider interface
     *
     * @param key  数据库连接Id
     *             Data base connection Id
     * @return IDataProvider 数据提供者接口，不存在时为null
     *                      The data provider interface, null if not found
     */
    public static IDataProvider getDataProvider(String key) {
        // Returns null for an id that was never created or that was dropped by clear.
        return providerMap.get( key );
    }

    /**
     * 获取或创建SQLite数据提供者
     * Get or create the SQLite data provider
     *
     * @param context       环境
     *                      The context
     * @param connEntity    数据库连接实体
     *                      Data base connection entity
     * @return IDataProvider 数据提供者接口
     *                      The data provider interface
     */
    public static IDataProvider createSQLiteDataProvider(Context context,ConnectionBean connEntity ) {
        IDataProvider provider;

        // Cached by connectionId only. A later call with the same id but a different connectionStr
        // returns the first provider.
        if( providerMap.containsKey( connEntity.connectionId ) )
            provider = providerMap.get( connEntity.connectionId );
        else {
            provider = new SQLiteDataProvider( context, connEntity.connectionStr );
            providerMap.put( connEntity.connectionId, provider );
        }
        return provider;
    }

    /**
     * 重置提供者集合
     * Reset the provider list
     */
    public static void clear() {
        // Only the map is replaced. Providers already handed out are not closed and stay with
        // their holders.
        providerMap = new HashMap<>();
    }
}
