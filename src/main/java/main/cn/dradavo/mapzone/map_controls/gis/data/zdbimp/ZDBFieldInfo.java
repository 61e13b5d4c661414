/*
 * Wraps a native field description for the IFieldInfo interface, forwarding each getter and setter
 * to the held mzFieldInfo. The no-argument constructor creates a new native object, while the
 * other wraps the one it is given, so changes made here show up for any other holder of that same
 * object.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp;

import com.lorvetec.api.spatialdatabase.mzFieldInfo;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFieldInfo;

public class ZDBFieldInfo extends IFieldInfo {
	private mzFieldInfo m_mzFieldInfo;

	/**
	 * Starts from a new native field description, whose properties hold the native library's
	 * defaults until set.
	 */
	public ZDBFieldInfo() {
		m_mzFieldInfo = new mzFieldInfo();
	}

	public ZDBFieldInfo(mzFieldInfo fieldInfo) {
		m_mzFieldInfo = fieldInfo;
	}

	public String getFieldName() {
		return m_mzFieldInfo.GetFieldName();
	}

	public void setFieldName(String fieldName) {
		m_mzFieldInfo.SetFieldName(fieldName);
	}

	public String getFieldAliasName() {
		return m_mzFieldInfo.GetFieldAliasName();
	}

	public void setFieldAliasName(String fieldAliasName) {
		m_mzFieldInfo.SetFieldAliasName(fieldAliasName);
	}

	public void setFieldType(int fieldType) {
		m_mzFieldInfo.SetFieldType(fieldType);
	}

	public int getFieldType() {
		return m_mzFieldInfo.GetFieldType();
	}

	public void setFieldSize(int nSize) {
		m_mzFieldInfo.SetFieldSize(nSize);
	}

	public int getFieldSize() {
		return m_mzFieldInfo.GetFieldSize();
	}

	public void setPrecision(int nPrecision) {
		m_mzFieldInfo.SetPrecision(nPrecision);
	}

	public int getPrecision() {
		return m_mzFieldInfo.GetPrecision();
	}
	
	public boolean isEditable() {
		return m_mzFieldInfo.IsEditable();
	}
	
	public void setIsEditable(boolean isEditable) {
		m_mzFieldInfo.SetIsEditable(isEditable);
	}
	
	/**
	 * Returns the wrapped instance itself, so edits made through it and through this wrapper are
	 * shared.
	 */
	public mzFieldInfo getInternalFieldInfo() {
        return m_mzFieldInfo;
    }
}
