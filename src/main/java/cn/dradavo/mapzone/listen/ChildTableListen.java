/*
 * Callbacks for child tables: adding a child from a parent row, receiving a newly created child
 * row, opening child tables from a main row and its table relations, and opening table tools for
 * one data ID.
 */
package cn.dradavo.mapzone.listen;

import android.content.Context;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.TableRelation;

import java.util.ArrayList;

public interface ChildTableListen {
    boolean onClickAddChildButton(Context ctx, String tableName,String dataID,String childTableName);
    void onCreateChild(String childTableName,DataRow dataRow);
    boolean openChildTable(Context ctx,String mainTableName,DataRow mainRow, ArrayList<TableRelation> relations);
    boolean openTableTools(Context ctx,String tableName,String dataID);
}
