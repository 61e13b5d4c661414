/*
 * Holds one table's configuration as public mutable fields, filled either by the constructor or by
 * two factories that read a registration row and a table-definition row. The two factories differ
 * only in where the data provider id comes from: an explicit argument, or the registration row's
 * s_connectionid column. The meta provider id is always the passed argument.
 */
package com.draderio.mapzone.data.provider;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;

//表配置模型Model
public class TableBean {

    public String tableAliasName;//表别名
    public String tableName;//表名
    public DataTypes.TableType tableType;
    public String groupName;
    public String treeTableField;//树
    public String codeTableField;
    public String dataProviderId;
    public String metaProviderId;
    public String tableId;

    /**
     * Parameters are not in field order: group name precedes table name, table id follows it, and
     * the alias comes last, so positional callers must match this sequence.
     */
    public TableBean(DataTypes.TableType tableType,String groupName, String tableName, String tableId, String treeTableField, String codeTableField, String dataProviderId, String metaProviderId, String tableAliasName) {
        this.tableType = tableType;
        this.groupName = groupName;
        this.tableName = tableName;
        this.tableId = tableId;
        this.treeTableField = treeTableField;
        this.codeTableField = codeTableField;
        this.dataProviderId = dataProviderId;
        this.metaProviderId = metaProviderId;
        this.tableAliasName = tableAliasName;
    }


    /**
     * The table name and id values go through toString(), so a null from getValue for either
     * column throws NullPointerException here. The other factory passes null through unchanged.
     */
    public static TableBean createFrom(DataTypes.TableType tableType, DataRow dataRowInDataReg, DataRow dataRowInDataTable, String strConnectionIDInTBTable, String strConnectionIDInTBDataRef){
        TableBean tableEntity = new TableBean(tableType,
                dataRowInDataReg.getValue("i_groupname"),
                dataRowInDataReg.getValue("s_tablename").toString(),
                dataRowInDataReg.getValue("s_tableid").toString(),
                dataRowInDataTable.getValue("s_treetablefield"),
                dataRowInDataTable.getValue("s_codetablefield"),
                strConnectionIDInTBTable,
                strConnectionIDInTBDataRef,
                dataRowInDataReg.getValue("s_tablealiasname"));
        return tableEntity;
    }

    /**
     * Takes the data provider id from the registration row's s_connectionid column instead of from
     * a separate argument.
     */
    public static TableBean createFrom(DataTypes.TableType tableType, DataRow dataRowInDataReg, DataRow dataRowInDataTable, String strConnectionIDInTBDataRef){
        TableBean tableEntity = new TableBean(tableType,
                dataRowInDataReg.getValue("i_groupname"),
                dataRowInDataReg.getValue("s_tablename"),
                dataRowInDataReg.getValue("s_tableid"),
                dataRowInDataTable.getValue("s_treetablefield"),
                dataRowInDataTable.getValue("s_codetablefield"),
                dataRowInDataReg.getValue("s_connectionid"),
                strConnectionIDInTBDataRef,
                dataRowInDataReg.getValue("s_tablealiasname")
                );
        return tableEntity;
    }
}
