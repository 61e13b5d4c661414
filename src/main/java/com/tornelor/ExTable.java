/*
 * Holds one table's description and its pending row changes, and converts them to and from a JSON
 * object. LoadFromJson reads the header values, remaps certain data names, reads the three
 * optional row arrays, and then calls GetFields. GetFields builds ExField objects through
 * AssignFieldDefineValue and GetDataTypeByName, and puts a primary-key field at the front when
 * none was listed. SaveToJson writes the values back, leaving out that key field and renaming the
 * geometry field. fields must be set, by LoadFromJson or setFields, before SaveToJson, because
 * FieldsInfoToJArray iterates it directly.
 */
package com.tornelor;

import android.text.TextUtils;

import com.tornelor.utils.ExDataServiceDataType;
import com.tornelor.utils.ExDataServiceDefine;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ExTable {
    private String version;
    private String dataName;
    private String tableName;
    private String tableType;
    private List<ExField> fields;

    private String fileName;

    /**
     * Stays 0 unless loaded; LoadFromJson keeps the earlier value when the SRID entry is missing,
     * empty or not an integer.
     */
    private int srid = 0;
    /**
     * FieldsInfoToJArray compares field names against this ignoring case and writes the matching
     * field under StdGeomFieldName. The default matches the name AssignFieldDefineValue gives to
     * the SDE shape column.
     */
    private String geomertyFieldName = "Geometry";
    /**
     * LoadFromJson never reads this; SaveToJson writes it only when it is non-empty.
     */
    private String code;

    /**
     * GetFields resets this and sets it true only when a loaded definition carries the key name.
     * It stays false when GetFields had to insert the key itself.
     */
    private boolean hasPkuid = false;

    public boolean isHasPkuid() {
        return hasPkuid;
    }

    public void setHasPkuid(boolean hasPkuid) {
        this.hasPkuid = hasPkuid;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getVersion() {
        return version;
    }
    public void setVersion(String version) {this.version = version;    }

    public String getDataName() {
        return dataName;
    }
    public void setDataName(String dataName) {
        this.dataName = dataName;
    }

    public String getTableName() {
        return tableName;
    }
    public void setTableName(String tableName) {
        this.tableName = tableName;
    }

    public String getTableType() {
        return tableType;
    }
    public void setTableType(String tableType) {
        this.tableType = tableType;
    }

    public List<ExField> getFields() {
        return fields;
    }
    public void setFields(List<ExField> fields) {
        this.fields = fields;
    }

    /**
     * These hold the arrays by reference as assigned, and SaveToJson writes the same instances
     * back.
     */
    private JSONArray insertRow;
    private JSONArray deleteRow;
    private JSONArray updateRow;

    public JSONArray getInsertRow() {
        return insertRow;
    }
    public void setInsertRow(JSONArray insertRow) {
        this.insertRow = insertRow;
    }

    public JSONArray getDeleteRow() {
        return deleteRow;
    }
    public void setDeleteRow(JSONArray deleteRow) {
        this.deleteRow = deleteRow;
    }

    public JSONArray getUpdateRow() {
        return updateRow;
    }
    public void setUpdateRow(JSONArray updateRow) {
        this.updateRow = updateRow;
    }

    public String getGeomertyFieldName() {
        return geomertyFieldName;
    }

    public void setGeomertyFieldName(String geomertyFieldName) {
        this.geomertyFieldName = geomertyFieldName;
    }

    public int getSrid() {
        return srid;
    }

    public void setSrid(int srid) {
        this.srid = srid;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * A missing required entry (version, data name, table name, type or table define) throws
     * JSONException, which is caught and printed. Values assigned before the failure stay changed,
     * so the object can end up half loaded. A null json returns with nothing changed.
     */
    public void LoadFromJson(JSONObject json) {
        if (json == null) return;
        try {
            version = json.getString(ExDataServiceDefine.OnlineDataField_Version);
            dataName = json.getString(ExDataServiceDefine.OnlineDataField_DataName);
            // Map server-side system table names to their client-side names
            if (dataName.equalsIgnoreCase(ExDataServiceDefine.BS_SysDataReg)) {
                // Names match in any letter case; names not in the list are kept as given.
                dataName = ExDataServiceDefine.CS_SysDataReg;
            } else if (dataName.equalsIgnoreCase(ExDataServiceDefine.BS_SysDataTable)) {
                dataName = ExDataServiceDefine.CS_SysDataTable;
            } else if (dataName.equalsIgnoreCase(ExDataServiceDefine.BS_SysTableMetadata)) {
                dataName = ExDataServiceDefine.CS_SysTableMetadata;
            }

            tableName = json.getString(ExDataServiceDefine.OnlineDataField_TableName);
            tableType = json.getString(ExDataServiceDefine.OnlineDataField_TableType);
            try {
                // Missing keys and parse failures are swallowed here, so for example "4326" sets
                // srid to 4326, while "" or "abc" leaves it as it was.
                String strSrid = json.getString(ExDataServiceDefine.OnlineDataField_SRID);
                if (!strSrid.isEmpty())
                    srid = Integer.parseInt(strSrid);
            } catch (Exception ex) {}

            try {
                // Each row array is optional: a missing or non-array entry gives null rather than
                // failing the load, and SaveToJson writes an empty array in its place.
                insertRow = json.getJSONArray(ExDataServiceDefine.OnlineDataField_InsertRecs);
            } catch (Exception ex) {
                insertRow = null;
            }

            try {
                deleteRow = json.getJSONArray(ExDataServiceDefine.OnlineDataField_DeleteRecs);
            } catch (Exception ex) {
                deleteRow = null;
            }

            try {
                updateRow = json.getJSONArray(ExDataServiceDefine.OnlineDataField_UpdateRecs);
            } catch (Exception ex) {
                updateRow = null;
            }

            // Called last, so if the table define is missing or malformed the row arrays are
            // already set. Its boolean result is ignored.
            GetFields(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true once the table-define array has been read; a missing entry throws from
     * getJSONArray instead of returning false.
     */
    private boolean GetFields(JSONObject json) throws JSONException {
        boolean result = false;
        JSONArray jFields = json.getJSONArray(ExDataServiceDefine.OnlineDataField_TableDefine);
        if (jFields != null) {
            // A fresh list replaces any earlier fields on every load.
            fields = new ArrayList<>();
            int nFieldID = 0;
            hasPkuid = false;
            for (int i = 0; i < jFields.length(); i++) {
                JSONArray define = jFields.getJSONArray(i);
                ExField fld = new ExField();
                fld = AssignFieldDefineValue(fld, define);
                // The match ignores case, and every matching definition is kept, even duplicates.
                if (fld.fieldName.equalsIgnoreCase(ExDataServiceDefine.StrPK_UID)){
                    hasPkuid = true;
                }
                fields.add(fld);
                nFieldID++;
            }

            // Ensure a primary key field is always present at the front
            if (hasPkuid == false) {
                // Only the name and type are set here; length and digits keep ExField's defaults.
                // Example: definitions [A, B] become [key, A, B].
                ExField fld = new ExField();
                fld.fieldName = ExDataServiceDefine.StrPK_UID;
                fld.fieldType = ExDataServiceDataType.INTEGER;
                fields.add(0, fld);
            }

            result = true;
        }
        return result;
    }

    /**
     * define must hold at least four strings: name, type name, length and decimal digits. A
     * shorter array throws JSONException.
     */
    private ExField AssignFieldDefineValue(ExField fld, JSONArray define) throws JSONException {
        // This match ignores case but is not trimmed; every other name is trimmed of surrounding
        // spaces.
        if (define.getString(0).equalsIgnoreCase("SDE.ST_ASBINARY(SHAPE)")) {
            fld.fieldName = "Geometry";
        } else {
            fld.fieldName = define.getString(0).trim();
        }

        fld.fieldType = GetDataTypeByName(define.getString(1));
        // Unrecognised type names fall back to TEXT; for example "NUMBER" gives NoDefault, which
        // becomes TEXT.
        if (fld.fieldType == ExDataServiceDataType.NoDefault) {
            fld.fieldType = ExDataServiceDataType.TEXT;
        }

        // An empty string gives 0 and "50" gives 50. A non-numeric value throws
        // NumberFormatException, which is not a JSONException, so it passes out of LoadFromJson
        // uncaught.
        if (TextUtils.isEmpty(define.getString(2))) {
            fld.fieldLen = 0;
        } else {
            fld.fieldLen = Integer.parseInt(define.getString(2));
        }

        if (TextUtils.isEmpty(define.getString(3))) {
            fld.fieldNumDigit = 0;
        } else {
            fld.fieldNumDigit = Integer.parseInt(define.getString(3));
        }
        return fld;
    }

    /**
     * Matching is case-insensitive. INT64, INT32 and INTEGER become INTEGER, and anything unlisted
     * gives NoDefault.
     */
    private ExDataServiceDataType GetDataTypeByName(String strDataType) {

        if (strDataType.equalsIgnoreCase("INT64")) {
            return ExDataServiceDataType.INTEGER;
        } else if (strDataType.equalsIgnoreCase("INT32")
                || strDataType.equalsIgnoreCase("INTEGER")) {
            return ExDataServiceDataType.INTEGER;
        } else if (strDataType.equalsIgnoreCase("DATE")) {
            return ExDataServiceDataType.DATE;
        } else if (strDataType.equalsIgnoreCase("DATETIME")) {
            return ExDataServiceDataType.DATETIME;
        } else if (strDataType.equalsIgnoreCase("VARCHAR")
                || strDataType.equalsIgnoreCase("TEXT")) {
            return ExDataServiceDataType.TEXT;
        } else if (strDataType.equalsIgnoreCase("DOUBLE")
                || strDataType.equalsIgnoreCase("REAL")) {
            return ExDataServiceDataType.REAL;
        } else if (strDataType.equalsIgnoreCase("BYTEARRAY")
                || strDataType.equalsIgnoreCase("BLOB") || strDataType.equalsIgnoreCase("LONGBLOB")) {
            return ExDataServiceDataType.BLOB;
        } else {
            return ExDataServiceDataType.NoDefault;
        }
    }

    /**
     * With org.json, putting a null value removes the key, so unset strings are simply absent. If
     * a JSONException occurs, the partly filled object is still returned.
     */
    public JSONObject SaveToJson(){
        JSONObject TableFrame = new JSONObject();
        try {
            TableFrame.put(ExDataServiceDefine.OnlineDataField_Version, version);
            TableFrame.put(ExDataServiceDefine.OnlineDataField_DataName, dataName);
            TableFrame.put(ExDataServiceDefine.OnlineDataField_TableName, tableName);
            TableFrame.put(ExDataServiceDefine.OnlineDataField_TableType, tableType);
            // SRID is written as a string, e.g. 4326 becomes "4326", which is the form
            // LoadFromJson parses.
            TableFrame.put(ExDataServiceDefine.OnlineDataField_SRID, "" + srid);
            if (!TextUtils.isEmpty(code))
                TableFrame.put(ExDataServiceDefine.OnlineDataField_CODE, code);

            // The key field is left out. The returned array is never null, so the table define is
            // always written, and it is empty when the key is the only field.
            JSONArray jFieldDefine = FieldsInfoToJArray(true);
            if (jFieldDefine != null) {
                TableFrame.put(ExDataServiceDefine.OnlineDataField_TableDefine, jFieldDefine);
            }

            // Null row arrays become empty arrays, so the saved object always carries all three
            // row keys.
            if (insertRow == null) {
                TableFrame.put(ExDataServiceDefine.OnlineDataField_InsertRecs, new JSONArray());
            } else {
                TableFrame.put(ExDataServiceDefine.OnlineDataField_InsertRecs, insertRow);
            }

            if (deleteRow == null) {
                TableFrame.put(ExDataServiceDefine.OnlineDataField_DeleteRecs, new JSONArray());
            } else {
                TableFrame.put(ExDataServiceDefine.OnlineDataField_DeleteRecs, deleteRow);
            }

            if (updateRow == null) {
                TableFrame.put(ExDataServiceDefine.OnlineDataField_UpdateRecs, new JSONArray());
            } else {
                TableFrame.put(ExDataServiceDefine.OnlineDataField_UpdateRecs, updateRow);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return TableFrame;
    }

    /**
     * When bDelPkuid is true, the field whose upper-cased name equals StrPK_UID is skipped. Each
     * entry is [name, type, length, digits], with length and digits written as strings, e.g. 50
     * becomes "50", matching what AssignFieldDefineValue parses back.
     */
    private JSONArray FieldsInfoToJArray(boolean bDelPkuid) {
        JSONArray FieldArray = new JSONArray();

        for (ExField pField: fields) {
            if (pField.fieldName.toUpperCase().equals(ExDataServiceDefine.StrPK_UID) && bDelPkuid == true) {
                continue;
            }
            JSONArray FieldVal = new JSONArray();
            if (geomertyFieldName.equalsIgnoreCase(pField.fieldName)) {
                FieldVal.put(ExDataServiceDefine.StdGeomFieldName);
            } else {
                FieldVal.put(pField.fieldName);
            }

            FieldVal.put(pField.fieldType);
            FieldVal.put("" + pField.fieldLen);
            FieldVal.put("" + pField.fieldNumDigit);
            FieldArray.put(FieldVal);
        }

        return FieldArray;
    }
}
