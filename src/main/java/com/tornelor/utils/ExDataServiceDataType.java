package com.tornelor.utils;

/**
 * 表字段的数据类型
 */
public enum ExDataServiceDataType {
    /**
     * Declaration order sets ordinal() values, so reordering changes every later constant's
     * ordinal.
     */
    NoDefault,

    /**
     * 整型
     */
    INTEGER,

    /**
     * 文本
     */
    TEXT,

    /**
     * 文本
     */
    VARCHAR,

    /**
     * 浮点型
     */
    REAL,

    /**
     * 字节型
     */
    BLOB,

    LONGBLOB,

    INT64,

    DOUBLE,

    BYTEARRAY,

    /**
     * 日期型
     */
    DATE,

    /**
     * 时间型
     */
    DATETIME;
}
