package com.draderio.mapzone.data.provider;

import com.draderio.mapzone.data.core.Struct;

import org.json.JSONArray;

/**
 * 自定义数据库帮助接口
 * Custom data base help interface
 */
interface ICustomDBHelper {
/**
 * 是否是布尔表达式
 * Is boolean expression
 *
 * @param expression    表达式
 *                      Expression
 * @return boolean 返回真或假
 *                 Return true or false
 */
boolean isExpressionTrue( String expression );
/**
 * 表达式结果值（注：SQL表达式）
 * Expression to value（Note：The SQL expression）
 *
 * @param expression    表达式
 *                      Expression
 * @return String 表达式字符串值
 *                The expression string return
 */
String expressionValue( String expression );
/**
 * 执行SQL语句
 * Execute the SQL sentence
 *
 * @param sql    数据库SQL语句
 *               The SQL of the data base
 * @return boolean 是否成功执行，true成功执行反之错误。
 *                 Execute succeeded or not,true success otherwise error
 */
boolean execsql( String sql );
/**
 * 查询获取JSONArray
 * Sql query get JSONArray
 *
 * @param tableName         表名字
 *                          Table name
 * @param fields            字段名称，多字段以逗号隔开
 *                          Field name,Multi field to separate with commas
 * @param whereClause       查询条件
 *                          Query criteria
 * @param groupColumns      分组
 *                          Group by Columns
 * @param orderByColumns    排序
 *                          Order by Columns
 * @return JSONArray    查找匹配信息，以JSONArray表示
 *                      Query matches information,expressed by JSONArray
 */
JSONArray query( String tableName, String fields, String whereClause, String groupColumns, String orderByColumns );
/**
 * 原始SQL语句查询，并得到JSONArray
 * The original SQL statement query,and get JSONArray
 *
 * @param sql       结构化查询语句
 *                  Structured query statement
 * @param bLock     是否加线程锁
 *                  Lock or not
 * @return JSONArray查询匹配信息，以JSONArray类表示
 *         Query match information,expressed by JSONArray
 */
JSONArray rawQuery( final String sql, boolean bLock );
/**
 * 原始SQL语句查询
 * The original SQL statement query
 *
 * @param c   单元格游标解析，用户从SQLite中可以直接获取解析相关游标数据
 *             The cell cursor resolve,the user can get directly from SQLite resolve relevant cursor data
 * @param sql 结构化查询语句
 *            Structured query statement
 */
void rawQuery( ICursorParse c, final String sql );
/**
 * 结构化查询语句，判断改表是否存在
 * Structured query statement,judged the list of the exists
 *
 * @param tableName 表名字
 *                  Table name
 * @return boolean 存在或者不存在
 *                 Exists or not
 */
boolean isTableExist( String tableName );
/**
 * 结构化查询语言，判断表中字段是否存在
 * Structured query statement,judged the list of the field with exists
 *
 * @param table  表名字
 *               Table name
 * @param column 字段名字
 *               Field name
 * @return boolean 查询匹配信息，存在或不存在
 *                 The match information,exists or not
 */
boolean isTablehasField( String table, String column );
/**
 * 获取表结构信息
 * Get table structure information
 *
 * @param table 表名字
 *              Table name
 * @return Struct型表结构信息
 *         Table structure information return
 */
Struct queryTableInfo( String table );
/**
 * 关闭查询
 * Close the query
 */
void close();
}
