/*
 * Declares one lookup that turns a row index within a RecordSet into its DataRow.
 */
package com.draderio.mapzone.uniform.core;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;

public interface IDataRowMatcher {
    DataRow match(int rowIndex, RecordSet recordSet);
}
