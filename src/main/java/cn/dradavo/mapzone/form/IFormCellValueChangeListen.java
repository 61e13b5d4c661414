/*
 * A pair of callbacks that a form invokes around a change to one cell of a data row, with a handle
 * for refreshing the form view.
 */
package cn.dradavo.mapzone.form;

import android.content.Context;

import com.draderio.mapzone.data.core.DataRow;

public interface IFormCellValueChangeListen {

    boolean beforeCellChanged(Context context, String tableName, String colName, DataRow dataRow, IFormViewRefresh viewRefresh);

    boolean afterCellChanged(Context context, String tableName, String colName, DataRow dataRow, IFormViewRefresh viewRefresh);

}
