package com.draderio.mapzone.data.provider;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;

import java.util.ArrayList;

/**
 * 数据提供者接口
 * Data provider interface
 */
public interface IDataProvider {
    /**
     * 判断SQL表达式是否为真
     * Whether the SQL expression is true
     *
     * @param sql 数据库SQL语句
     *            Data base SQL sentence
     * @return boolean 是否为真，true为真反之不为真
     *         true is true,or is not true
     */
    boolean isExpressionTrue( String sql );

    /**
     * 获取SQL表达式结果
     * Get the SQL expression results
     *
     * @param sql 数据库SQL语句
     *            Data base SQL sentence
     * @return String型数据
     *         The returned string data
     */
    String expressionValue( String sql );

    /**
     * 执行SQL语句
     * Execute the SQL sentence
     *
     * @param sql 数据库SQL语句
     *            Data base SQL sentence
     * @return Boolean true成功执行，false执行失败
     *         true execute success,false execute failure
     */
    boolean execSql( String sql );

    /**
     * 获取表结构
     * Get the table structure
     *
     * @param tableName 表名称
     *                  The name of the table
     * @return Struct型表结构
     *         The table structure
     */
    Struct getStructInfo( String tableName );

    /**
     * 获取表结构
     * Get the table structure
     *
     * @param tableName 表名称
     *                  The name of the table
     * @return Struct型表结构
     *         The table structure
     */
    Struct getMetaStructInfo( String tableName );

    /**
     * 数据查询
     * Data query
     *
     * @param tableName         表名称
     *                          The name of the table
     * @param fields            字段集合(逗号分隔)
     *                          Field to collect （comma separated ）
     * @param whereClause       查询条件
     *                          Filter clauses for queries
     * @param groupColumns      分组字段
     *                          Group field
     * @param orderByColumns    排序字段
     *                          Sort field
     * @return RecordSet型返回数据
     *         The returned data type RecordSet
     */
    RecordSet query( String tableName, String fields, final String whereClause, final String groupColumns, final String orderByColumns );
    /**
     * 原始SQL语句查询
     * The original SQL statement query
     *
     * @param sql SQL语句
     *            SQL statement
     * @return RecordSet型返回数据
     *         The returned data type RecordSet
     */
    RecordSet rawQuery( final String sql );

    /**
     * 原始SQL语句查询
     * The original SQL statement query
     *
     * @param sql       SQL语句
     *                  SQL statement
     * @param useNet    是否使用net
     *                  Whether to enable net
     * @return RecordSet型返回数据
     *         The returned data type RecordSet
     */
    RecordSet rawQuery( final String sql, final boolean useNet );
    /**
     * 原始SQL语句查询
     * The original SQL statement query
     *
     * @param c         解析SQL查询结果
     *                  Parse the query results of the SQL
     * @param sql       查询语句
     *                  Query statement
     */
    void rawQuery( ICursorParse c, final String sql );
    /**
     * 将表中记录集保存
     * Will keep the records in the table
     *
     * @param tableName 表名称
     *                  The name of the table
     * @param e         Json数据
     *                  Json data
     */
    void saveRow( String tableName, DataRow e, final String filedValue );

    /**
     * 将表中记录集保存
     * Will keep the records in the table
     *
     * @param tableName 表名称
     *                  The name of the table
     * @param list      JSON对象集合
     *                  JSON object list
     *
     */
    void saveRows( String tableName, ArrayList<DataRow> list );
    /**
     * 删除要去删除的记录集合
     * Removes the set of records to be removed
     *
     * @param tableName 表名称
     *                  The name of the table
     * @param e         JSON表示的对象
     *                  JSON represents the object
     */
    void deleteRow( String tableName, DataRow e );
    /**
     * 取得表集合名称
     * Get the list name
     *
     * @return ArrayList<String>型表集合名称
     *         The table list name return
     */
    ArrayList<String> getTables();

    /**
     * 生成并返回一个新的行标识符
     * Generate and return a new row identifier
     *
     * @return String 行标识符
     *               Row identifier
     */
    String createNewRowIdentifer();

    /**
     * 获取数据源路径
     * Get the source path
     *
     * @return String型返回数据源路径
     *         The string type return the source path
     */
    String getSourcePath();
    /**
     * 关闭数据库连接
     * Close the database connection
     */
    void close();

}
