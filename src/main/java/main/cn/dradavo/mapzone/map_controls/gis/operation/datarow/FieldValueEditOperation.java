/*
 * Changes several field values of one row as an undoable step, without saving the row. doOperation
 * records each field's current value and then writes the new one. undo writes the recorded values
 * back, and redo writes the new values again.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.transaction.IOperation;

import java.util.HashMap;
import java.util.Map;

public class FieldValueEditOperation implements IOperation {
    private Map<String, String>  oldKeyValues = new HashMap<>();
    private final DataRow dataRow;
    private final Map<String, String> newKeyValues;

    public FieldValueEditOperation(DataRow dataRow, Map<String, String> newKeyValues) {
        this.dataRow = dataRow;
        this.newKeyValues = newKeyValues;
    }

    @Override
    public void undo() {
        // Before doOperation has run, the old-value map is empty, so undo changes nothing.
        for (Map.Entry<String, String> entry : oldKeyValues.entrySet()) {
            dataRow.setValue(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void redo() {
        for (Map.Entry<String, String> entry : newKeyValues.entrySet()) {
            dataRow.setValue(entry.getKey(), entry.getValue());
        }
    }

    @Override
    public void doOperation() {
        for (Map.Entry<String, String> entry : newKeyValues.entrySet()) {
            oldKeyValues.put(entry.getKey(), dataRow.getValue(entry.getKey()));
            dataRow.setValue(entry.getKey(),entry.getValue());
        }
    }
}
