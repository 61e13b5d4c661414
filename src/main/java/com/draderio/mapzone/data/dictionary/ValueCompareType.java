package com.draderio.mapzone.data.dictionary;

/**
 * 数据值比较方式
 * Value comparison type
 */
public enum ValueCompareType {
    /**
     * 等于
     * Equal
     */
    ValueCompareEqual,
    /**
     * 模糊匹配
     * Like
     */
    ValueCompareLike,
    /**
     * 小于
     * Less than
     */
    ValueCompareLessThan,
    /**
     * 小于等于
     * Less than or equal to
     */
    ValueCompareLessThanOrEqual,
    /**
     * 大于
     * Greater than
     */
    ValueCompareGreaterThan,
    /**
     * 大于等于
     * Greater than or equal to
     */
    ValueCompareGreaterThanOrEqual
}
