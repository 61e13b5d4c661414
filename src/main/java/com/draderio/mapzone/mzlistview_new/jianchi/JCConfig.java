/*
 * Serializable holder of the table name, the column names and the fixed filter values for one
 * measurement screen. It builds the column list and the WHERE filter that the measurement queries
 * use. BaseJianChiActivity clones it once per type tab, setting a different type value on each
 * copy.
 */
package com.draderio.mapzone.mzlistview_new.jianchi;

import android.text.TextUtils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Table;

import java.io.Serializable;

public class JCConfig implements Serializable {
	private String tableName;
	private String treeSpeciesField;
	private String diameterClassField;
	private String strainsField;
	private String foreignKeyField;
	private String foreignKeyValue;
	private String typeField;
	private String typeValue;
	private String xbMzguidField;
	private String xbMzguidValue;

	/**
	 * Only the four column names are set here; the foreign key, type and xb values stay null until
	 * their setters are called.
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
	/**
	 * 设置必带的外键及值
	 * @param  foreignKeyField 外键字段名
	 * @param  foreignKeyValue 外键值
	 */
	public void setForeignKeyFieldAndValue(String foreignKeyField,String foreignKeyValue) {
		setForeignKeyField(foreignKeyField);
		setForeignKeyValue(foreignKeyValue);
	}

	/**
	 * Lists the table's auto-increment column first, then the species, diameter-class and strains
	 * columns. If the table is not registered, PK_UID is used instead, so fields A, B and C give
	 * "PK_UID,A,B,C".
	 */
	public String getQueryFields() {
		String autoIncrementField = "PK_UID";
		Table table = DataManager.getInstance().getTable(tableName);
		if(table != null){
			autoIncrementField = table.getAutoIncrementField();
		}
		StringBuilder builder = new StringBuilder();
		builder.append(autoIncrementField);
		builder.append(",").append(treeSpeciesField);
		builder.append(",").append(diameterClassField);
		builder.append(",").append(strainsField);
		return builder.toString();
	}

	public String getTypeField() {
		return typeField;
	}

	public void setTypeField(String typeField) {
		this.typeField = typeField;
	}

	public void setTypeFieldAndValue(String typeField,String typeValue) {
		setTypeField(typeField);
		setTypeValue(typeValue);
	}

	public String getTypeValue() {
		return typeValue;
	}

	public void setTypeValue(String typeValue) {
		this.typeValue = typeValue;
	}
	
	public String getXbMzguidField() {
		return xbMzguidField;
	}
	
	public void setXbMzguidFieldAndValue(String xbMzguidField, String xbMzguidValue) {
		setXbMzguidField(xbMzguidField);
		setXbMzguidValue(xbMzguidValue);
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
	 * Values are wrapped in single quotes, and the type condition is added only when typeField is
	 * non-empty. For example, foreign key XB=7 with type LX=1 gives "XB='7' AND LX='1'". The xb
	 * field and value are not used here.
	 */
	public String getQueryFilter(){
		String filter = foreignKeyField + "='" + foreignKeyValue + "'";
		if (!TextUtils.isEmpty(typeField)) {
			filter += " AND " + typeField + "='" + typeValue + "'";
		}
		return filter;
	}
	@Override
	public JCConfig clone(){
		JCConfig config = new JCConfig(tableName,treeSpeciesField,diameterClassField,strainsField);
		config.setForeignKeyFieldAndValue(foreignKeyField,foreignKeyValue);
		config.setTypeFieldAndValue(typeField,typeValue);
		config.setXbMzguidFieldAndValue(xbMzguidField,xbMzguidValue);
		return config;
	}
}
