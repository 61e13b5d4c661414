/*
 * Describes one field by its name, data type, length and decimal places.
 */
package com.tornelor;

import com.tornelor.utils.ExDataServiceDataType;

public class ExField
{
    //字段名
    public String fieldName;
    //字段类型
    public ExDataServiceDataType fieldType;
    //字段长度
    public int fieldLen;
    //字段小数位数
    public int fieldNumDigit;

}
