/*
 * Selects which action UniRelatedObject.apply performs when a relate rule fires.
 */
package com.draderio.mapzone.uniform.rule;

public enum UniRelateType{
    UniRelateInputYN,//根据填报规则调整联动
    UniRelateDictioarySubset,//根据约束条件设置某一个字典子集
    UniRelateCalcValue//根据约束条件设置某一个字段的值
}
