/*
 * Fills area and length fields of edited rows when the table's structure asks for it. When either
 * the area or the length auto-fill value is valid, each row that is neither null nor deleted goes
 * through SketchPretreatment.modifyDataRowByStruct, with log lines before and after. Null or empty
 * row lists and tables without structure info do nothing.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class AutoFillAreaOrLengthBiz {

	/**
	 * The editing type constants take the consecutive values 0 to 3.
	 */
	public static final int EDITING_TYPE_ADD = 0;
	public static final int EDITING_TYPE_MERGE = EDITING_TYPE_ADD + 1;
	public static final int EDITING_TYPE_SPLIT = EDITING_TYPE_MERGE + 1;
	public static final int EDITING_TYPE_RESHAPE = EDITING_TYPE_SPLIT + 1;
	private int type = 0;

	public void setType(int type) {
		this.type = type;
	}
	public void autoFillAreaOrLength(MapControl control, Table currentTable,List<DataRow> resultDatarows) {
		//编辑增加面积
		if (resultDatarows != null) {// 面积长度设置
			if (!resultDatarows.isEmpty()) {
				boolean autoFillAreaAndLength = false;
				Struct info = currentTable.getStructInfo();
				if (info != null) {
					// One valid setting, area or length, is enough to process every row.
					if (info.getAutofillAreaValue().isValid() || info.getAutofillLengthValue().isValid()) {
						autoFillAreaAndLength = true;
					}
				}
				if (autoFillAreaAndLength) {
					MZLog.MZStabilityLog("获取面积长度字段开始");
					DataRow newDataRow;
					for(int i = 0; i < resultDatarows.size(); i++) {
						newDataRow = resultDatarows.get(i);
						if (newDataRow == null) {
							continue;
						}
						// Rows already marked deleted are skipped, so they are not changed.
						if(newDataRow.getRowState()==DataTypes.DataRowState.DataRowDeleted) {
							continue;
						}
						SketchPretreatment.modifyDataRowByStruct(currentTable, newDataRow);
					}
					MZLog.MZStabilityLog("获取面积长度字段结束");
				}
			}
		}

	
	}	
}
