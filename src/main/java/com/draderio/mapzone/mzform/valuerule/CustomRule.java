package com.draderio.mapzone.mzform.valuerule;

/**
 * 用于自定义一个规则，继承此类。
 * 规则验证器会把需要验证的Value 值和表名字等传递过来。 此类中需要实现两个方法。
 * 1. getDefaultErrorInfo : 用于返回一个默认的错误提示信息
 * 2. getTypeName : 用于返回这个规则的类型名称。
 */
public abstract class CustomRule extends ValueRule {
    public CustomRule(String tableName, String fieldName, int handleErrorType) {
        super(tableName, fieldName,"","", handleErrorType);
    }
}
