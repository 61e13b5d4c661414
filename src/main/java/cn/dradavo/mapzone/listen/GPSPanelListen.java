/*
 * Callbacks that give a table's projected coordinate SRID and react after a data row save attempt.
 */
package cn.dradavo.mapzone.listen;

import com.draderio.mapzone.data.core.DataRow;

public interface GPSPanelListen {
    String getProjectionCoordinateSrid(String tableName);
    boolean afterDataRowSavedSuccessful(DataRow dataRow, boolean success);
}
