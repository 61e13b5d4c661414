/*
 * Restores a workspace into a local SQLite file and registers its tables so a spatial data source
 * and a replica layer can use them. Open creates the database helper and the system geometry
 * table. CreateTable makes a table and registers it in that table. ImportData then applies the
 * table's inserted, updated and deleted JSON rows. CreateSpatialIndex and
 * CreateIncrecementMechanism reopen the same file path through the spatial and replica libraries,
 * and close releases the helper. Every method that touches m_dbHelper needs a prior successful
 * Open, because the helper is only created there and close sets it back to null.
 */
package com.tornelor;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.lorvetec.api.foundation.mzRunLog;
import com.lorvetec.api.replica.mzMCDBDataManager;
import com.lorvetec.api.replica.mzReplica;
import com.lorvetec.api.replica.mzReplicaConnection;
import com.lorvetec.api.replica.mzReplicaFactory;
import com.lorvetec.api.replica.mzReplicaManager;
import com.lorvetec.api.spatialdatabase.mzDataSource;
import com.lorvetec.api.spatialdatabase.mzDatasetVector;
import com.lorvetec.api.spatialdatabase.mzProviderManager;
import com.tornelor.utils.DataServiceUtils;
import com.tornelor.utils.ExDataServiceDataType;
import com.tornelor.utils.ExDataServiceDefine;
import com.tornelor.utils.ExSqliteDatabaseHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class ExWorkspaceRestore {

    /**
     * Path of the SQLite file; shared by the helper created in Open and by the data source and
     * replica connection, which open the file again on their own.
     */
    private String              m_dbPath                = "";
    /**
     * Created by Open and cleared by close; while it is null, calls such as CreateTable or
     * ImportData throw a NullPointerException on their first use of it.
     */
    private ExSqliteDatabaseHelper m_dbHelper           = null;


    /**
     * Only stores the path; nothing is opened until Open is called.
     */
    public ExWorkspaceRestore(String dbPath)
    {
        m_dbPath = dbPath;
    }
    //打开数据源
    public boolean Open()
    {
        // An empty path returns false before any helper exists, so the helper stays null.
        if (TextUtils.isEmpty(m_dbPath))
            return false;

        // The system geometry table is created right after the helper, so RegistLayerInSysGeoTable
        // can query it later; Open returns true whatever that creation reports.
        m_dbHelper = new ExSqliteDatabaseHelper(m_dbPath);
        //创建系统表

        CreateSysGeomTable();

        return  true;
    }
    private void CreateSysGeomTable()
    {
        // Does nothing when the helper has not been created.
        if (m_dbHelper!=null){
            m_dbHelper.CreateTable(GetSysGeoTableFields(),ExDataServiceDefine.SysGeomTbName);
        }
    }
    /**
     * Builds the column list of the system geometry table in this order: object id, version, table
     * name, geometry name, geometry type, coordinate dimension, SRID, index type, the four extent
     * bounds and a blob. The three TEXT columns get length 254; INTEGER, REAL and BLOB columns get
     * no length. RegistLayerInSysGeoTable fills every one of these columns by name.
     */
    private List<ExField> GetSysGeoTableFields()
    {
        List<ExField> listFields=new ArrayList<ExField>();
        //定义Field

        ExField pField=new ExField();
        pField.fieldName=ExDataServiceDefine.SysGeomTb_ObjID;
        pField.fieldType=ExDataServiceDataType.INTEGER;
        listFields.add(pField);

        pField=new ExField();
        pField.fieldName=ExDataServiceDefine.SysGeomTb_Version;
        pField.fieldType=ExDataServiceDataType.INTEGER;
        listFields.add(pField);

        pField=new ExField();
        pField.fieldName=ExDataServiceDefine.SysGeomTb_TableName;
        pField.fieldType=ExDataServiceDataType.TEXT;
        pField.fieldLen=254;
        listFields.add(pField);

        pField=new ExField();
        pField.fieldName=ExDataServiceDefine.SysGeomTb_GeomName;
        pField.fieldType=ExDataServiceDataType.TEXT;
        pField.fieldLen=254;
        listFields.add(pField);

        pField=new ExField();
        pField.fieldName=ExDataServiceDefine.SysGeomTb_GeomType;
        pField.fieldType=ExDataServiceDataType.TEXT;
        pField.fieldLen=254;
        listFields.add(pField);

        pField=new ExField();
        pField.fieldName=ExDataServiceDefine.SysGeomTb_CoordDimension;
        pField.fieldType=ExDataServiceDataType.INTEGER;
        listFields.add(pField);

        pField=new ExField();
        pField.fieldName=ExDataServiceDefine.SysGeomTb_Srid;
        pField.fieldType=ExDataServiceDataType.INTEGER;
        listFields.add(pField);

        pField=new ExField();
        pField.fieldName=ExDataServiceDefine.SysGeomTb_IndexType;
        pField.fieldType=ExDataServiceDataType.INTEGER;
        listFields.add(pField);

        pField=new ExField();
        pField.fieldName=ExDataServiceDefine.SysGeomTb_XMin;
        pField.fieldType=ExDataServiceDataType.REAL;
        listFields.add(pField);

        pField=new ExField();
        pField.fieldName=ExDataServiceDefine.SysGeomTb_YMin;
        pField.fieldType=ExDataServiceDataType.REAL;
        listFields.add(pField);

        pField=new ExField();
        pField.fieldName=ExDataServiceDefine.SysGeomTb_XMax;
        pField.fieldType=ExDataServiceDataType.REAL;
        listFields.add(pField);

        pField=new ExField();
        pField.fieldName=ExDataServiceDefine.SysGeomTb_YMax;
        pField.fieldType=ExDataServiceDataType.REAL;
        listFields.add(pField);

        pField=new ExField();
        pField.fieldName=ExDataServiceDefine.SysGeomTb_EXTBLOB;
        pField.fieldType=ExDataServiceDataType.BLOB;
        listFields.add(pField);

        return listFields;
    }

    //建表
    public boolean CreateTable(ExTable table)
    {
        // Whether or not creation succeeds, a PK_UID field is taken out of the field list when the
        // table does not carry its own PK_UID; on failure the method returns false straight after
        // that, so failed tables are never registered.
        if (!m_dbHelper.CreateTable(table.getFields(), table.getDataName()))
        {
            if (!table.isHasPkuid())
            {
                for (ExField field : table.getFields())
                {
                    if (field.fieldName.equals(ExDataServiceDefine.StrPK_UID))
                    {
                        // The loop breaks right after the removal, so the list is not iterated
                        // further after it changes, and only the first PK_UID field is removed.
                        table.getFields().remove(field);
                        break;
                    }
                }
            }
            return false;
        }
        else
        {
            if (!table.isHasPkuid())
            {
                for (ExField field : table.getFields())
                {
                    if (field.fieldName.equals(ExDataServiceDefine.StrPK_UID))
                    {
                        table.getFields().remove(field);
                        break;
                    }
                }
            }

            // The three system tables are kept out of the geometry registry; every other
            // successfully created table is passed on for registration.
            if (!table.getDataName().equals(ExDataServiceDefine.CS_SysDataReg)
                    && !table.getDataName().equals(ExDataServiceDefine.CS_SysDataTable)
                    && !table.getDataName().equals(ExDataServiceDefine.CS_SysTableMetadata))
            {
                RegistLayerInSysGeoTable(table);
            }
            return true;}
    }

    /**
     * Adds one row to the system geometry table for a point, polyline, polygon or plain table,
     * unless a row for that table name already exists; any other table type adds no row.
     */
    private void RegistLayerInSysGeoTable(ExTable table)
    {
        if (TextUtils.isEmpty(table.getDataName()))
            return;
        String nTableType=table.getTableType();

        //判断table是否存在于空间字段表中
        String strSql=String.format("select count(*) from %s where [%s]='%s'"
                , ExDataServiceDefine.SysGeomTbName
                , ExDataServiceDefine.SysGeomTb_TableName
                , table.getDataName());

        Cursor c=m_dbHelper.rawQuery(strSql);
        boolean bExist=false;
        if (c!=null && c.getCount()>0)
        {
            c.moveToNext();
            // The table counts as registered only when the count is exactly 1.
            if (c.getInt(0)==1)
                bExist=true;
        }
        if (c!=null)
            c.close();
        if (bExist)
            return;

        // Point, polyline and polygon tables get a geometry row: standard geometry column name,
        // geometry description derived from the table type, 2 coordinate dimensions, the table's
        // SRID, index type 1 and a zero extent.
        if (ExDataServiceDefine.TPOINT.equals(nTableType) ||
                ExDataServiceDefine.TPOLYLINE.equals(nTableType) ||
                ExDataServiceDefine.TPOLYGON.equals(nTableType) )//点、线、面
        {
            String strGeomTypeStr = DataServiceUtils.GetGeomDesByTableType(nTableType);
            //从系统表中得到最大值
            strSql=String.format("select max(OBJECTID) from %s", ExDataServiceDefine.SysGeomTbName);
            c=m_dbHelper.rawQuery(strSql);
            // The aggregate query returns one row, so the new id is the current max OBJECTID plus
            // one, for example 7 becomes 8; the default of 1 is kept only when the cursor is null
            // or has no rows.
            int nMaxObjID=1;
            if (c!=null && c.getCount()>0)
            {
                c.moveToNext();
                nMaxObjID=c.getInt(0);
                nMaxObjID+=1;
            }
            if (c!=null)
                c.close();
            //查询出n+1后写入空间字段表
            ContentValues value=new ContentValues();
            value.put(ExDataServiceDefine.SysGeomTb_ObjID, nMaxObjID); //IDbType.Integer
            value.put(ExDataServiceDefine.SysGeomTb_Version, "");//IDbType.Integer
            value.put(ExDataServiceDefine.SysGeomTb_TableName, table.getDataName());//IDbType.String
            value.put(ExDataServiceDefine.SysGeomTb_GeomName, ExDataServiceDefine.StdGeomFieldName);//IDbType.String
            value.put(ExDataServiceDefine.SysGeomTb_GeomType, strGeomTypeStr);//IDbType.String
            value.put(ExDataServiceDefine.SysGeomTb_CoordDimension, 2);//IDbType.Integer
            value.put(ExDataServiceDefine.SysGeomTb_Srid, table.getSrid());//IDbType.Integer
            value.put(ExDataServiceDefine.SysGeomTb_IndexType, 1);//IDbType.Integer
            value.put(ExDataServiceDefine.SysGeomTb_XMin, 0.0);//IDbType.Double
            value.put(ExDataServiceDefine.SysGeomTb_YMin, 0.0);//IDbType.Double
            value.put(ExDataServiceDefine.SysGeomTb_XMax, 0.0);//IDbType.Double
            value.put(ExDataServiceDefine.SysGeomTb_YMax, 0.0);//IDbType.Double
            value.put(ExDataServiceDefine.SysGeomTb_EXTBLOB, "");//IDbType.Blob

            m_dbHelper.Insert(ExDataServiceDefine.SysGeomTbName, value);
        }
        else if (ExDataServiceDefine.TPURETABLE.equals(nTableType)) {
            //从系统表中得到最大值
            strSql=String.format("select max(OBJECTID) from %s",ExDataServiceDefine.SysGeomTbName);
            c=m_dbHelper.rawQuery(strSql);
            int nMaxObjID=1;
            if (c!=null && c.getCount()>0)
            {
                c.moveToNext();
                nMaxObjID=c.getInt(0);
                nMaxObjID+=1;
            }
            if (c!=null)
                c.close();
            //查询出n+1后写入空间字段表
            ContentValues value=new ContentValues();
            value.put(ExDataServiceDefine.SysGeomTb_ObjID, nMaxObjID);//IDbType.Integer
            value.put(ExDataServiceDefine.SysGeomTb_Version, "");//IDbType.Integer
            value.put(ExDataServiceDefine.SysGeomTb_TableName, table.getDataName());//IDbType.String
            value.put(ExDataServiceDefine.SysGeomTb_GeomName, "");//IDbType.String
            value.put(ExDataServiceDefine.SysGeomTb_GeomType, "");//IDbType.String
            value.put(ExDataServiceDefine.SysGeomTb_CoordDimension, 0);//IDbType.Integer
            value.put(ExDataServiceDefine.SysGeomTb_Srid, 0);//IDbType.Integer
            value.put(ExDataServiceDefine.SysGeomTb_IndexType, 0);//IDbType.Integer
            value.put(ExDataServiceDefine.SysGeomTb_XMin, 0.0);//IDbType.Double
            value.put(ExDataServiceDefine.SysGeomTb_YMin, 0.0);//IDbType.Double
            value.put(ExDataServiceDefine.SysGeomTb_XMax, 0.0);//IDbType.Double
            value.put(ExDataServiceDefine.SysGeomTb_YMax, 0.0);//IDbType.Double
            value.put(ExDataServiceDefine.SysGeomTb_EXTBLOB, "");//IDbType.Blob
            m_dbHelper.Insert(ExDataServiceDefine.SysGeomTbName, value);
        }
    }
    //导入数据（插入、更新、删除记录）
    public boolean ImportData(ExTable table)
    {
        try
        {
            if(InsertRecords(table))
            {
            }

            if (UpdateRecords(table))
            {

            }

            if (DeleteRecords(table))
            {
            }
        }
        catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }
    /**
     * Each delete row is a JSON array whose first element is the MZ_GUID of the record to remove.
     * Rows are deleted from getTableName, while InsertRecords writes to getDataName.
     */
    private boolean DeleteRecords(ExTable table) throws JSONException {
        if (table.getDeleteRow()==null)
            return false;

        for (int i = 0; i < table.getDeleteRow().length(); i++)
        {
            JSONArray jHeaderValue= table.getDeleteRow().getJSONArray(i);
            m_dbHelper.delete(table.getTableName(), ExDataServiceDefine.StrMZ_GUID + "=?", new String[]{jHeaderValue.getString(0)});
        }
        return true;
    }
    /**
     * Each update row is a JSON array whose values line up by index with table.getFields(); every
     * field is written, including MZ_GUID. The MZ_GUID value picked out of the same row becomes
     * the WHERE key.
     */
    private boolean UpdateRecords(ExTable table)throws JSONException {
        if (table.getUpdateRow()==null)
            return false;
        List<ExField> listFields = table.getFields();
        for (int i = 0; i < table.getUpdateRow().length(); i++)
        {
            JSONArray jHeaderValue= table.getUpdateRow().getJSONArray(i);
            ContentValues values=new ContentValues();
            String mzguidValue = "";
            // The loop runs over the field count, so a row shorter than the field list makes
            // getString throw a JSONException, which ends ImportData with false.
            for (int j = 0; j < table.getFields().size(); j++)
            {
                if (ExDataServiceDefine.StrMZ_GUID.equals(table.getFields().get(j).fieldName))
                    mzguidValue = jHeaderValue.getString(j);
                // BLOB fields arrive as hex text and are turned into bytes before binding; every
                // other type is stored as its string form.
                if (listFields.get(j).fieldType.equals(ExDataServiceDataType.BLOB))//BLOB类型的数据单独处理
                    values.put((table.getFields().get(j).fieldName),HexStringToBytes(jHeaderValue.getString(j)));//IDbType.Blob
                else
                    values.put((table.getFields().get(j).fieldName),jHeaderValue.getString(j));//IDbType.String
            }

            m_dbHelper.update(table.getTableName(),values,ExDataServiceDefine.StrMZ_GUID + "=?",new String[]{mzguidValue});
        }
        return true;
    }

    /**
     * Inserts all rows inside one helper transaction, building one parameterized statement per
     * row. A failing insert is only logged, so the remaining rows still run and the transaction is
     * still marked successful. A JSONException skips setTransactionSuccessful, and endTransaction
     * then runs in the finally block.
     */
    private boolean InsertRecords(ExTable table)throws JSONException  {
        if (table.getInsertRow()==null)
            return false;
        List<ExField> listFields = table.getFields();
        m_dbHelper.beginTransaction();
        try
        {
        for (int i = 0; i < table.getInsertRow().length(); i++)
        {
            JSONArray jHeaderValue=table.getInsertRow().getJSONArray(i);

            StringBuilder strbSql=new StringBuilder();
            StringBuilder strbSqlHeader=new StringBuilder();
            StringBuilder strbSqlValue=new StringBuilder();
            String UID="";
            // One bind slot per JSON value; the row length, not the field count, sets how many
            // columns the statement names.
            Object[] values=new Object[jHeaderValue.length()];
            strbSql.append("INSERT");
            // UID is always empty here, so nothing is added between INSERT and INTO.
            strbSql.append(UID);
            strbSql.append(" INTO ");

            strbSql.append(table.getDataName());
            strbSqlHeader.append(" (");
            strbSqlValue.append(") VALUES (");

            // Checked on every row; when the table has no own PK_UID and field 0 is PK_UID, that
            // field is dropped so row value j lines up with the field at index j. After the drop,
            // the next field becomes index 0 and is tested on later rows.
            if (!table.isHasPkuid() && listFields.get(0).fieldName.equals(ExDataServiceDefine.StrPK_UID))
            {
                listFields.remove(0);
            }

            for (int j = 0; j < jHeaderValue.length(); j++)
            {

                if (listFields.get(j).fieldType.equals(ExDataServiceDataType.BLOB))
                {
                    // Column names are wrapped in single quotes and separated by commas, with no
                    // comma after the last. For two fields a and b the finished statement reads
                    // INSERT INTO name ('a','b') VALUES (?,?).
                    strbSqlHeader.append("'").append(listFields.get(j).fieldName).append("'").append((j == jHeaderValue.length() - 1) ? "" : ",");
                    String value = jHeaderValue.getString(j);
                    if (value.toUpperCase().startsWith("BLOB"))
                    {

                    }
                    if (value.length() < 15)
                    {

                    }
                    // The value bound is the byte array decoded from the hex text.
                    values[j] = HexStringToBytes(jHeaderValue.getString(j));
                }
                else
                {
                    strbSqlHeader.append("'").append(listFields.get(j).fieldName).append("'").append((j == jHeaderValue.length() - 1) ? "" : ",");
                    //如果是pk_uid字段
                    if (listFields.get(j).fieldName.toLowerCase().equals("pk_uid")
                            && TextUtils.isEmpty(jHeaderValue.getString(j)))
                    {
                        values[j] = null;
                    }
                    else
                    {
                        values[j] = jHeaderValue.getString(j);
                    }
                }

                // The placeholders follow the same comma rule as the column list, so both lists
                // have the same count.
                strbSqlValue.append("?").append(( j == jHeaderValue.length() - 1) ? "" : ",");
            }
            //执行sql
            strbSql.append(strbSqlHeader);
            strbSql.append(strbSqlValue).append(")");
            try
            {
                m_dbHelper.Insert(strbSql.toString(), values);
            }
            catch (Exception ex)
            {
                // The error is logged and this row is dropped; the loop goes on with the next row.
                Log.i("123", ex.toString());
            }
        }
            m_dbHelper.setTransactionSuccessful();
        }
        finally
        {
            m_dbHelper.endTransaction();
        }
        return true;
    }
    /**
     * 16进制字符串转字节
     */
    public static byte[] HexStringToBytes(String hs)
    {
        int nCount = hs.length() / 2;
        byte[] byteR = new byte[nCount];
        for (int i = 0; i < nCount; i++)
        {
            byteR[i] = (byte)Integer.parseInt(hs.substring(i * 2, i * 2 + 2), 16);
        }
        return byteR;
    }

    //创建空间索引（在元数据表中登记各表的PK_UID并初始化各数据集）
    public boolean CreateSpatialIndex()
    {
        mzDataSource pDataSource =mzProviderManager.CreateMZDataSourceBySqlLite(12,m_dbPath);
        try
        {
            pDataSource.ReloadDatasets();
            int nDsCount = pDataSource.GetDatasetCount();
            //在元数据表中登记各表的PK_UID字段
            for (int i = 0; i < nDsCount; i++)
            {
                RegistLayerPkuidInSysMeta(pDataSource.GetDatasetByIndex(i).GetName());
            }
            //初始化各数据集
            mzDatasetVector pMzDatasetVector;
            // The second pass skips null datasets and initializes the rest one by one.
            for (int i = 0; i < nDsCount; i++)
            {
                pMzDatasetVector = pDataSource.GetDatasetByIndex(i);
                if (pMzDatasetVector == null)
                    continue;
                pDataSource.InitialDatasetVector(pMzDatasetVector);

            }
            return true;
        }
        catch (Exception ex)
        {
            Log.i("123失败", ex.toString());
            if (pDataSource != null)
            {
                pDataSource.RollbackTrans();
            }
            return false;
        }
    }

    /**
     * Adds a PK_UID row to the table metadata only for tables that already have metadata rows and
     * lack a PK_UID row. Tables with no metadata rows at all are left untouched.
     */
    private void RegistLayerPkuidInSysMeta(String tableName)
    {
        //判断该表是否存在于元数据表中
        String strSql = String.format("select count(*) from %s where [%s] = '%s'"
                , ExDataServiceDefine.CS_SysTableMetadata
                , ExDataServiceDefine.SysTableMata_TableID
                ,tableName);

        // A count query always returns one row, so moving to it and reading column 0 gives the
        // number of matches.
        Cursor c=m_dbHelper.rawQuery(strSql);
        c.moveToNext();
        int nNum=c.getInt(0);
        c.close();

        if (nNum != 0)//存在
        {
            //判断pkuid在元数据表中是否存在
            strSql=String.format("select count(*) from %s where" +
                            " [%s] = '%s' AND [%s] = '%s'",
                    ExDataServiceDefine.CS_SysTableMetadata,
                    ExDataServiceDefine.SysTableMata_FieldName,
                    ExDataServiceDefine.StrPK_UID,
                    ExDataServiceDefine.SysTableMata_TableID,
                    tableName);

            c=m_dbHelper.rawQuery(strSql);
            c.moveToNext();
            nNum=c.getInt(0);
            c.close();

            if (nNum == 0)
            {
                //表时存在，但是pkuid未在元数据表中
                //通过表名查询当前最大的Field_id(select max([Field_id]) from [SYS_TABLEMETADATA] where [Table_id] = 'tb1')
                strSql=String.format("select max([%s]) from [%s] where [%s] = '%s'"
                        ,ExDataServiceDefine.SysTableMata_FieldID
                        ,ExDataServiceDefine.CS_SysTableMetadata
                        ,ExDataServiceDefine.SysTableMata_TableID
                        ,tableName);
                c=m_dbHelper.rawQuery(strSql);
                c.moveToNext();
                nNum=c.getInt(0);
                c.close();
                // The new field id is the table's highest field id plus one; for example, field
                // ids 1 to 4 give 5.
                nNum +=1;
                //取全局最大PK_UID=max(PK_UID) + 1
                strSql=String.format("select max([%s]) from [%s]"
                        , ExDataServiceDefine.StrPK_UID
                        , ExDataServiceDefine.CS_SysTableMetadata);
                c=m_dbHelper.rawQuery(strSql);
                c.moveToNext();
                int nPkuid=c.getInt(0);
                c.close();

                // The row's own PK_UID is the highest PK_UID in the whole metadata table plus one;
                // for example, 30 gives 31.
                nPkuid += 1;
                String strSqlFiled =String.format("[%s],",ExDataServiceDefine.StrPK_UID);
                strSqlFiled+=String.format("[%s],",ExDataServiceDefine.SysTableMata_Version);
                strSqlFiled+=String.format("[%s],",ExDataServiceDefine.SysTableMata_TableID);
                strSqlFiled+=String.format("[%s],",ExDataServiceDefine.SysTableMata_FieldName);
                strSqlFiled+=String.format("[%s],",ExDataServiceDefine.SysTableMata_FieldID);
                strSqlFiled+=String.format("[%s],",ExDataServiceDefine.SysTableMata_FieldAName);
                strSqlFiled+=String.format("[%s],",ExDataServiceDefine.SysTableMata_DataType);
                strSqlFiled+=String.format("[%s],",ExDataServiceDefine.SysTableMata_IsAuto);
                strSqlFiled+=String.format("[%s],",ExDataServiceDefine.SysTableMata_IsKey);
                strSqlFiled+=String.format("[%s],",ExDataServiceDefine.SysTableMata_MaxLen);
                strSqlFiled+=String.format("[%s],",ExDataServiceDefine.SysTableMata_AllowNull);
                strSqlFiled+=String.format("[%s],",ExDataServiceDefine.SysTableMata_ReadOnly);
                strSqlFiled+=String.format("[%s]",ExDataServiceDefine.SysTableMata_CanShow);

                // The values follow the column list above: version 0, the table name, PK_UID as
                // both field name and alias, the computed field id, type INT32, auto and key flags
                // set to yes, max length 50, and allow-null, read-only and can-show set to no.
                String strValues = nPkuid+",";
                strValues+=String.format("%s,",0);
                strValues+=String.format("'%s',",tableName);
                strValues+=String.format("'%s',",ExDataServiceDefine.StrPK_UID);
                strValues+=String.format("%s,",nNum);
                strValues+=String.format("'%s',",ExDataServiceDefine.StrPK_UID);
                strValues+=String.format("'%s',","INT32");
                strValues+=String.format("'%s',","是");
                strValues+=String.format("'%s',","是");
                strValues+=String.format("%s,",50);
                strValues+=String.format("'%s',","否");
                strValues+=String.format("'%s',","否");
                strValues+=String.format("'%s'","否");

                strSql=String.format("insert INTO [%s](%s) VALUES(%s)"
                        , ExDataServiceDefine.CS_SysTableMetadata
                        , strSqlFiled
                        , strValues);

                //执行SQL
                m_dbHelper.exeSql(strSql);
            }
        }
    }

    //创建变更通知
    public boolean CreateIncrecementMechanism()
    {
        if (!TextUtils.isEmpty(m_dbPath))
        {
            mzReplicaManager replicaManager=null;
            mzMCDBDataManager pMCDBManager=null;
            mzReplicaConnection connection=null;
            mzReplica replica=null;
            try
            {
                connection = new mzReplicaConnection();

                boolean bOK = connection.Connect(m_dbPath);

                if (!bOK)
                {
                    return false;
                }
                pMCDBManager = mzReplicaFactory.CreateMCDBDataManager();
                //开启连接的事务
                boolean bRet = pMCDBManager.BeginTransaction(connection);

                replica = mzReplicaFactory.CreateReplica();
                //将本地的数据源的数据同步到缓存中
                if (!pMCDBManager.UpDateDBToMCClientDBSimplify(connection, replica))
                {
                    // Rollback and commit are attempted only when BeginTransaction reported
                    // success.
                    if (bRet == true)
                    {
                        pMCDBManager.RollbackTransaction(connection);
                    }
                    return false;
                }
                if (bRet == true)
                {
                    return pMCDBManager.CommitTransaction(connection);
                }

                return true;
            }
            catch (Exception ex)
            {
                Log.i("123失败", ex.toString());
                return false;
            }
            finally
            {
                // Runs on every return path after the path check. Each object that was created is
                // disposed, and the connection is closed before it is disposed.
                if (pMCDBManager!=null )
                {
                    pMCDBManager .dispose();
                }
                if (replicaManager!=null)
                {
                    replicaManager.dispose();
                }
                if (replica!=null)
                {
                    replica.dispose();
                }
                if (connection!=null)
                {
                    connection.Close();
                    connection.dispose();
                }
            }
        }
        return false;
    }
    public void close()
    {
        // Sets the helper to null, so getSqliteDataBase returns null afterwards and Open must be
        // called again before any other database method is used.
        if (m_dbHelper!=null)
        {
            m_dbHelper.close();
            m_dbHelper=null;
        }
    }
    /**
     * Returns the helper's database, or null when Open has not run or close has been called.
     */
    public SQLiteDatabase getSqliteDataBase(){
        SQLiteDatabase db=null;
        if (m_dbHelper!=null){
            db=m_dbHelper.getSQLiteDatabase();
        }
        return db;
    }
    /**
     * 更新ZoneCode到本地库
     * @param strTableName 表名
     * @param strZonecode Zonecode
     */
    public boolean UpdateZoneCode(String strTableName, String strZonecode)
    {
        try
        {
            // Surrounding spaces are trimmed first. A zone code that is then empty returns true
            // without writing anything, and a null zone code throws here, so the method returns
            // false.
            strZonecode = strZonecode.trim();
            if(TextUtils.isEmpty(strZonecode))
            {
                return true;
            }
            //如果表不存在
            if(!m_dbHelper.tabbleIsExist("SYS_ZoneCode"))
            {
                //建表
                String strSql = "CREATE TABLE SYS_ZoneCode([Name] TEXT PRIMARY KEY NOT NULL,[ZoneCode] TEXT NOT NULL)";
                // Creates the table on first use, with Name as the primary key, so each table name
                // holds at most one zone code.
                m_dbHelper.exeSql(strSql);
            }
            //转义单引号，防止SQL注入
            String safeTableName = strTableName == null ? null : strTableName.replace("'", "''");
            String safeZonecode = strZonecode.replace("'", "''");
            // insert or replace overwrites the existing row for the same Name instead of failing
            // on the primary key.
            String strSql = "insert or replace into SYS_ZoneCode([Name],[ZoneCode])values ('" + safeTableName + "','" + safeZonecode + "')";
            m_dbHelper.exeSql(strSql);
        }
        catch (Exception ex)
        {
            // Any failure, including in table creation, is logged and reported as false.
            mzRunLog.RunlogDebug(ex.toString());
            return false;
        }
        return true;
    }
}
