/*
 * Lets a caller amend or replace each new row before it is saved.
 */
package com.draderio.mapzone.mzlistview_new.shugao;

import com.draderio.mapzone.data.core.DataRow;

public interface SGListListen {

    DataRow onCreateDataRow(DataRow dataRow);
}
