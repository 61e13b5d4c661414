package com.lorvetec.api.spatialdatabase;

/**
 * @brief 提供创建数据源的入口
 * Provides entry points for creating data sources.
 */
public class mzProviderManager {

    /**
     * Engine codes run from 11 to 14 plus -1 for none, separate from the connection type codes in
     * mzDsConnInfo.
     */
    public static final int mzEngineNone = -1;

    public static final int mzEngineSpatiaLite = 11;

    public static final int mzEngineSqlite = 12;

    public static final int mzEngineSDE_Oracle = 13;

    public static final int mzEngineSDE_MySQL = 14;

    /**
     * @brief 创建SqlLite的数据库连接
     * @param nEngineType 引擎类型。 包括：mzEngineSqlite, mzEngineSpatiaLite,
     * mzEngineSDE_Oracle, mzEngineSDE_MySQL
     * @param strDatabasePath 连接串
     * @return The data source, or null if it could not be created
     */
    public static mzDataSource CreateMZDataSourceBySqlLite(int nEngineType,
            String strDatabasePath) {
        long pDataSource = mzprovidermanager_CreateMZDataSourceBySqlLite(
                nEngineType, strDatabasePath);
        // A 0 handle becomes null. The data source is wrapped as owned, so the caller must dispose
        // it.
        return pDataSource == 0 ? null : new mzDataSource(pDataSource, true);
    }

    private static native long mzprovidermanager_CreateMZDataSourceBySqlLite(
            int nEngineType, String strDatabasePath);

    /**
     * @brief 创建SDE的数据库连接
     * @param nEngineType 引擎类型。 包括：mzEngineSqlite, mzEngineSpatiaLite,
     * mzEngineSDE_Oracle, mzEngineSDE_MySQL
     * @param pDsConnInfo 连接信息
     * @return The data source, or null if it could not be created
     */
    public static mzDataSource CreateMZDataSource(int nEngineType,
            mzDsConnInfo pDsConnInfo) {
        // pDsConnInfo must not be null, since its handle is read before the native call.
        long pDataSource = mzprovidermanager_CreateMZDataSource(nEngineType,
                pDsConnInfo.GetHandle());
        return pDataSource == 0 ? null : new mzDataSource(pDataSource, true);
    }

    private static native long mzprovidermanager_CreateMZDataSource(
            int nEngineType, long lDsConnInfo);
}
