/*
 * Connects grid cells to stored data rows: each cell is treated as an EditCell whose field name
 * picks the value, and subclasses map a cell to a DataRow or create one. setData writes and saves
 * one field, then calls afterSetData, which does nothing here. loadData runs a CommonTask whose
 * doingOperate queries the named table and whose resultOperate passes the rows to the abstract
 * loadData(ArrayList), then tells the listener. Every cell passed in must be an EditCell, or the
 * casts throw ClassCastException.
 */
package com.draderio.mapzone.mzlistview_new;

import android.content.Context;

import com.draderio.mapzone.ansyctask.CommonTask;
import com.draderio.mapzone.ansyctask.CommonTaskListener;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzlistview.CreateHelper;
import com.draderio.mapzone.mzlistview_new.editlist.EditCell;

import java.util.ArrayList;

public abstract class MzDataProvider implements IDataProvider<String> {

    protected Context context;

    public MzDataProvider(Context context) {
        this.context = context;
    }

    public interface IRefreshListen {
        void onRefreshFailure();

        void onRefreshSucceed();
    }

    @Override
    public String getData(Cell cell) {
        DataRow dataRow = getDataRow(cell);
        // A missing row reads as an empty string, not null.
        return dataRow == null ? "" : dataRow.getValue(((EditCell) cell).getFieldName());
    }

    public String getValueName(Cell cell) {
        DataRow dataRow = getDataRow(cell);
        StructField sf = ((EditCell) cell).getStructField();
        // The cast and field lookup happen before the null check, so they run even when there is
        // no row.
        return dataRow == null ? "" : CreateHelper.getTextValue(dataRow, sf);
    }

    @Override
    public boolean setData(Cell cell, String data) {
        String sFieldName = ((EditCell) cell).getFieldName();
        // A missing row is created first, as long as createDataRow returns one. save runs whatever
        // setValue returned, and the result reports only setValue.
        DataRow dataRow = getOrCreateDataRow(cell);
        boolean res = dataRow.setValue(sFieldName, data);
        dataRow.save(sFieldName);
        afterSetData(sFieldName, data, dataRow, cell);
        return res;
    }

    protected void afterSetData(String fieldName, String text, DataRow dataRow, Cell cell) {

    }

    protected DataRow getOrCreateDataRow(Cell cell) {
        DataRow dataRow = getDataRow(cell);
        if (dataRow == null) {
            dataRow = createDataRow(cell);
        }
        return dataRow;
    }

    public abstract DataRow getDataRow(Cell cell);

    public abstract DataRow createDataRow(Cell cell);

    public void loadData(final String tableName, final String filter, final String fields,
                         final IRefreshListen refreshListen) {
        CommonTask loadTask = new CommonTask(context, "加载数据中……", new CommonTaskListener() {
            @Override
            public Object doingOperate() {
                Table table = DataManager.getInstance().getTableByName(tableName);
                // An unknown table gives null. resultOperate then skips both the load and the
                // listener, and neither callback fires.
                return table != null ? table.Query(fields, filter) : null;
            }

            @Override
            public boolean resultOperate(Context context, Object value) {
                if (value != null) {
                    RecordSet recordSet = (RecordSet) value;
                    ArrayList<DataRow> dataRows = recordSet.getDataRows();
                    MzDataProvider.this.loadData(dataRows);

                    if (refreshListen != null) {
                        refreshListen.onRefreshSucceed();
                    }
                }
                return false;
            }

            @Override
            public void resultCancel(Context context) {
            }
        });

        loadTask.execute();
    }

    public abstract void refresh(IRefreshListen refreshListen);

    /***
     * 数据加载后调用
     */
    public abstract void loadData(ArrayList<DataRow> dataRows);

    /**
     * 获取下一个可编辑的单元格
     *
     * @param cell 指定的单元格
     * @return 下一个可编辑的单元格
     */
    public abstract EditCell getNextEditableCell(EditCell cell);

}
