/*
 * Callback interface the activity hands to its fragment, reporting newly created data rows and
 * cell value changes.
 */
package com.draderio.mapzone.mzlistview_new.jianchi2;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.mzlistview_new.Cell;

public interface IJCListen {

    void onCreateDataRow(DataRow dataRow) ;
    void afterCellValueChange(String fieldName, String oldValue,  Cell cell) ;

}
