/*
 * Describes a table's fields. Each added StructField is stored both in a HashMap keyed by name,
 * for lookup, and in an ArrayList that keeps insertion order, for index access and SQL generation.
 * addStructField also stamps each field with this struct's name as its table name.
 */
package com.draderio.mapzone.data.core;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 字段集合类，对应一张表
 */
public class Struct extends StructProperties {

    /**
     * 字段名-字段结构
     */
    private Map<String, StructField> structFieldMap = new HashMap<String, StructField>();
    /**
     * 字段结构信息列表，保持字段添加的顺序
     */
    private ArrayList<StructField> strcutFieldList = new ArrayList<StructField>();

    public Struct(String structName) {
        this.structName = structName;
    }

    /**
     * 通过csv文件解析出字段结构对象
     * 
     * @param csvStruct
     * @return
     */
    public static Struct createFrom(String csvStruct) {
        return null;
    }

    /**
     * 通过json解析出字段结构对象
     *
     * @param jsonObject
     * @return
     */
    public static Struct createFrom(JSONObject jsonObject) {
        return null;
    }

    /**
     * 添加字段的结构信息对象
     * 
     * @param fieldStruct
     */
    public void addStructField(StructField fieldStruct) {
        // A duplicate name replaces the map entry but is still appended to the list. Adding "id"
        // twice leaves two list entries while getFieldCount, which uses the map size, reports 1.
        structFieldMap.put(fieldStruct.sFieldName, fieldStruct);
        fieldStruct.dbTableName = this.structName;

        strcutFieldList.add(fieldStruct);

    }

    /**
     * 通过字段名获取字段的结构信息
     * 
     * @param fldName
     * @return
     */
    public StructField getStructField(String fldName) {
        // Tries the exact name, then the lowercase name, then the uppercase one. A null fldName
        // throws.
        StructField structField = structFieldMap.get(fldName);

        // 依次按小写、大写字段名查找
        if (null == structField) {
            structField = structFieldMap.get(fldName.toLowerCase());
        }
        if (null == structField) {
            structField = structFieldMap.get(fldName.toUpperCase());
        }

        return structField;
    }

    /**
     * 通过字段的位置索引获取字段的结构信息
     * 
     * @param index
     * @return
     */
    public StructField getStructField(int index) {
        // Throws IndexOutOfBoundsException for an index outside the list.
        return strcutFieldList.get(index);
    }

    /**
     * 返回结构所有的字段结构信息
     * 
     * @return
     */
    public ArrayList<StructField> getStructFields() {
        // Returns the live list, so a caller that changes it bypasses the map.
        return strcutFieldList;
    }

    /**
     * 获取当前结构字段的总数
     * 
     * @return
     */
    public int getFieldCount() {
        return structFieldMap.size();
    }

    /**
     * 获取关联字段，目前只返回同名字段
     * 
     * @param fieldName
     * @return
     */
    public ArrayList<StructField> getRelatedFields(String fieldName) {
        ArrayList<StructField> fields = new ArrayList<StructField>();
        // Uses the exact name only, with no case fallback, so an unknown name yields a one-element
        // list holding null.
        fields.add(structFieldMap.get(fieldName));

        return fields;
    }

    /**
     * 获取构成主键的字段结构列表
     * 
     * @return
     */
    public ArrayList<StructField> getKeyFields() {
        ArrayList<StructField> keyFlds = new ArrayList<StructField>();
        for (int i = 0; i < strcutFieldList.size(); i++) {
            if (strcutFieldList.get(i).bIsKey) {
                keyFlds.add(strcutFieldList.get(i));
            }
        }

        return keyFlds;
    }

    /**
     * 根据字段结构生成建表语句中的字段定义部分
     * 
     * @return
     */
    public String buildCreateSQL() {
        StringBuilder fieldsStrBuilder = new StringBuilder();

        for (int i = 0; i < strcutFieldList.size(); i++) {
            if (fieldsStrBuilder.length() > 0) {
                fieldsStrBuilder.append(",");
            }

            // Each fragment gets a leading space, and commas go between fragments. For example, "a
            // TEXT" and "b INTEGER" give " a TEXT, b INTEGER".
            fieldsStrBuilder.append(" " + strcutFieldList.get(i).buildCreateSQL());
        }

        return fieldsStrBuilder.toString();
    }
}
