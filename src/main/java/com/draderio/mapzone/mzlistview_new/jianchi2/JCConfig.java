/*
 * Serializable description of a measurement table: table name, the species, diameter class, count
 * and type field names, a foreign key pair and a second id pair. It builds the comma-separated
 * select list and the foreign-key filter string. When the type field is set, it loads type entries
 * from that field's dictionary. clone copies every field but shares the type list.
 */
package com.draderio.mapzone.mzlistview_new.jianchi2;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.mzlistview_new.jianchi.BaseJianChiActivity.JCType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 检尺表配置对象
 */
public class JCConfig implements Serializable {
    /**
     * 检尺表表名
     */
    private String tableName;

    /**
     * 树种（组）字段
     */
    private String treeSpeciesField;
    /**
     * 径级字段
     */
    private String diameterClassField;
    /**
     * 株数字段
     */
    private String strainsField;

    /**
     * 外键
     */
    private String foreignKeyField;

    /**
     * 外键值
     */
    private String foreignKeyValue;

    /**
     * 代号类型字段
     */
    private String typeField;

    /**
     * 程序建档ID字段
     */
    private String xbMzguidField;

    /**
     * 程序间表关联ID值
     */
    private String xbMzguidValue;
    /**
     * Filled by setTypeField from the dictionary, or set directly through setDCLX; null until one
     * of them runs. clone passes the same list object, so changes show in both copies.
     */
    private List<JCType> dclxList;

    /**
     * The foreign key, type and id fields stay null until their setters run.
     */
    public JCConfig(String tableName, String treeSpeciesField, String diameterClassField, String strainsField) {
        this.tableName = tableName;
        this.treeSpeciesField = treeSpeciesField;
        this.diameterClassField = diameterClassField;
        this.strainsField = strainsField;
    }

    public String getTableName() {
        return tableName;
    }

    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTreeSpeciesField() {
        return treeSpeciesField;
    }

    public void setTreeSpeciesField(String treeSpeciesField) {
        this.treeSpeciesField = treeSpeciesField;
    }

    public String getDiameterClassField() {
        return diameterClassField;
    }

    public void setDiameterClassField(String diameterClassField) {
        this.diameterClassField = diameterClassField;
    }

    public String getStrainsField() {
        return strainsField;
    }

    public void setStrainsField(String strainsField) {
        this.strainsField = strainsField;
    }

    public String getForeignKeyField() {
        return foreignKeyField;
    }

    public void setForeignKeyField(String foreignKeyField) {
        this.foreignKeyField = foreignKeyField;
    }

    public String getForeignKeyValue() {
        return foreignKeyValue;
    }

    public void setForeignKeyValue(String foreignKeyValue) {
        this.foreignKeyValue = foreignKeyValue;
    }

    public void setForeignKeyFieldAndValue(String field, String value) {
        this.setForeignKeyField(field);
        this.setForeignKeyValue(value);
    }

    /**
     * 获得查询字段，以逗号分隔
     */
    public String getQueryFields() {
        // Default key column, used only when the table is not registered; otherwise the table's
        // auto-increment field replaces it.
        String keyField = "PK_UID";

        Table table = DataManager.getInstance().getTable(tableName);
        if (table != null) {
            keyField = table.getAutoIncrementField();
        }

        StringBuilder fields = new StringBuilder();
        // Order is key, species, diameter class, count, then type if set, e.g.
        // "key,species,diameter,count,type".
        fields.append(keyField)
                .append(",")
                .append(treeSpeciesField)
                .append(",")
                .append(diameterClassField)
                .append(",")
                .append(strainsField);
        if (!TextUtils.isEmpty(typeField)) {
            fields.append(",")
                    .append(typeField);
        }

        return fields.toString();
    }


    public String getTypeField() {
        return typeField;
    }

    /**
     * 代号类型字段
     *
     * @param typeField 代号类型字段
     */
    public void setTypeField(String typeField) {
        this.typeField = typeField;
        // Also rebuilds dclxList from the dictionary, so the table name must already be set, as
        // the constructor does; an empty type field gives an empty list.
        dclxList = this.getJCType();
    }

    public String getXbMzguidField() {
        return xbMzguidField;
    }

    public void setXbMzguidFieldAndValue(String xbMzguidField, String value) {
        this.setXbMzguidField(xbMzguidField);
        this.setXbMzguidValue(value);
    }

    public void setXbMzguidField(String xbMzguidField) {
        this.xbMzguidField = xbMzguidField;
    }

    public String getXbMzguidValue() {
        return xbMzguidValue;
    }

    public void setXbMzguidValue(String xbMzguidValue) {
        this.xbMzguidValue = xbMzguidValue;
    }

    /**
     * 获得检尺表过滤串
     */
    public String getQueryFilter() {
        // Filter in the form field='value', e.g. field XB_ID with value 12 gives "XB_ID='12'".
        return foreignKeyField + "='" + foreignKeyValue + "'";
    }

    @Override
    public JCConfig clone() {
        JCConfig config = new JCConfig(this.tableName, this.treeSpeciesField, this.diameterClassField, this.strainsField);
        config.setForeignKeyFieldAndValue(this.foreignKeyField, this.foreignKeyValue);
        // Assigned directly rather than through setTypeField, so the clone skips the dictionary
        // lookup and takes its list from setDCLX below.
        config.typeField = this.typeField;
        config.setXbMzguidFieldAndValue(this.xbMzguidField, this.xbMzguidValue);

        config.setDCLX(this.dclxList);
        return config;
    }

    public void setDCLX(List<JCType> types) {
        dclxList = types;
    }

    public List<JCType> getDclxList() {
        return dclxList;
    }


    /**
     * 获得检尺类型
     */
    protected List<JCType> getJCType() {
        // Both the table name and the type field are needed; otherwise the result is an empty
        // list. An unregistered table yields a null dictionary and also an empty list.
        if (!TextUtils.isEmpty(tableName) && !TextUtils.isEmpty(typeField)) {
            Dictionary di = getDictionary(tableName, typeField);
            ArrayList<JCType> jcTypes = new ArrayList<>();

            if (di != null) {
                ArrayList<DictionaryItem> items = di.getDictionaryItems();
                for (DictionaryItem item : items) {
                    // Each dictionary item becomes a JCType of its code and its toString text, in
                    // dictionary order.
                    jcTypes.add(new JCType(item.code, item.toString()));
                }
            }
            return jcTypes;
        }
        return new ArrayList<>();

    }

    /**
     * 获得字典表
     *
     * @param tableName 尺数据表名称
     * @param field     代号类型字段
     * @return 字典表
     */
    private Dictionary getDictionary(String tableName, String field) {
        // Same lookup as the activity's getDictionary; returns null when the table is not
        // registered.
        Table table = DataManager.getInstance().getTable(tableName);
        Dictionary di = null;
        if (table != null) {
            StructField dclxStructField = table.getStructField(field);
            di = DataManager.getInstance().getDictionary(dclxStructField, "");
        }
        return di;
    }

}
