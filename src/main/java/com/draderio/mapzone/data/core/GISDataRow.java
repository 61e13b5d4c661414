/*
 * Extends DBRow with a long handle to the row's shape data. The three constructors pass the table
 * name, the field index map and the optional JSON row data straight to DBRow.
 */
package com.draderio.mapzone.data.core;

import java.util.Map;

import org.json.JSONObject;

public class GISDataRow extends DBRow {
    //图元属性
    private long shapeBinaryPtr = 0;

    public GISDataRow(String tableName) {
        super(tableName);
    }

    public GISDataRow(String tableName,Map<Integer,String> fieldsIndexs) {
        super(tableName,fieldsIndexs);
    }

    public GISDataRow(String tableName,Map<Integer,String> fieldsIndexs,JSONObject rowData) {
        super(tableName,fieldsIndexs,rowData);
    }

    /**
     * 设置图元
     *
     * @param lInDataStreamPTR 图元数据指针
     */
    public void setShapeBinary(long lInDataStreamPTR) {
        // The release hook runs on the old handle before the new one is stored, so any cleanup
        // placed there happens once per replacement.
        releaseShapeBinaryPtr();

        shapeBinaryPtr = lInDataStreamPTR;
    }

    /**
     * 获取图元值
     *
     * @return 图元数据指针
     */
    public long getShapeBinary() {
        return shapeBinaryPtr;
    }

    private void releaseShapeBinaryPtr() {
    }

}
