/*
 * Fills configured attribute fields on newly edited rows, reading the auto-fill rules from the
 * target table's structure. autoFill runs autoFillFieldValue on each row, and it makes two passes.
 * The first pass writes fixed values at once and groups cross-layer rules by source table name.
 * The second pass runs one spatial lookup per source layer and rule kind, then copies the matched
 * feature's field values into the row. Any problems are gathered as text and shown in one alert
 * dialog.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import android.text.TextUtils;

import com.draderio.mapzone.data.bean.AutoFillFieldValueBean;
import com.draderio.mapzone.data.bean.FieldAutoFillConst;
import com.draderio.mapzone.data.bean.FieldAutoFillCrossLayer;
import com.draderio.mapzone.data.bean.IFieldAutoFill;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.utils.AlertDialogs;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * @description: 属性自动填写业务
 */
public class AutoFillAttributeBiz {

	// 添加
	public static final int EDITING_TYPE_ADD = 0;

	// 合并
	public static final int EDITING_TYPE_MERGE = 1;

	// 分割
	public static final int EDITING_TYPE_SPLIT = 2;

	// 修改
	public static final int EDITING_TYPE_RESHAPE = 3;

	/**
	 * Holds one of the EDITING_TYPE_ constants as given to setType, and defaults to
	 * EDITING_TYPE_ADD.
	 */
	private int type = EDITING_TYPE_ADD;

	public AutoFillAttributeBiz() {
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 属性自动填写
	 *
	 * @param mapControl         地图控件
	 * @param table              表
	 * @param sketchResultDRList 要自动填写的记录
	 */
	public void autoFill(MapControl mapControl, Table table,
			List<DataRow> sketchResultDRList) {
		// A null or empty list returns before anything is logged, so no dialog appears.
		if (sketchResultDRList == null || sketchResultDRList.isEmpty()) {
			return;
		}

		MZLog.MZStabilityLog("属性自动填写功能开始");

		String errorInfo = "";

		// Each row's message replaces the earlier ones, so the dialog shows only the text from the
		// last row that reported a problem.
		for (DataRow dataRow : sketchResultDRList) {
			String info = autoFillFieldValue(mapControl, table, dataRow);
			if (!TextUtils.isEmpty(info)) {
				errorInfo = info;
			}
		}

		// Only one dialog is shown for the whole batch, and only if some row reported a problem.
		if (!TextUtils.isEmpty(errorInfo)) {
			String title = MapzoneConfig.getInstance().getAppName();
			AlertDialogs.getInstance().showAlertDialog(mapControl.getContext(),
					title, errorInfo);
		}

		MZLog.MZStabilityLog("属性自动填写功能结束");

	}

	/**
	 * 属性自动填写
	 */
	private String autoFillFieldValue(MapControl mapControl, Table table,
			DataRow dataRow) {

		String errorInfo = "";

		Struct structDR = table.getStructInfo();

		// The rules belong to the table structure, so every row of the batch gets the same rule
		// list.
		List<AutoFillFieldValueBean> autoFillFieldValueList = structDR.getAutoFillFieldValues();
		if (autoFillFieldValueList == null || autoFillFieldValueList.size() <= 0) {
			MZLog.MZStabilityLog("未配置属性自动填写");
			return errorInfo;
		}

		// 按图层分组跨图层填写的AutoFillFieldValueBean，同一图层的查询结果可复用
		HashMap<String, List<AutoFillFieldValueBean>> autoFillFieldMap = new HashMap<>();

		// In this pass each rule's target field is checked against the table. Fixed-value rules
		// (type 2) are applied right away, and cross-layer rules (type 1) are only collected.
		for (AutoFillFieldValueBean autoFillFieldValueBean : autoFillFieldValueList) {
			String fieldName = autoFillFieldValueBean.getFieldName();
			StructField structField = structDR.getStructField(fieldName);
			// A missing target field adds a line to the error text and skips that rule, while the
			// other rules still run.
			if (structField == null) {
				errorInfo = errorInfo + "\n " + "目标字段(" + fieldName + ") 不存在";
				continue;
			}
			int fillType = autoFillFieldValueBean.getFillType();
			IFieldAutoFill autoFillContent = autoFillFieldValueBean
					.getAutoFillContent();

			String fieldValue = null;

			// 1、跨图层获取，先分开组装，然后复用FeatureLayer
			if (fillType == 1) {
				if (autoFillContent instanceof FieldAutoFillCrossLayer) {
					FieldAutoFillCrossLayer fieldAutoFillCrossLayer = (FieldAutoFillCrossLayer) autoFillContent;
					// The key is upper-cased, so names that differ only by case share one group
					// and one layer lookup. DataManager.getTable below still gets the name as it
					// was configured.
					String tableName = fieldAutoFillCrossLayer.getTableName()
							.toUpperCase();
					List<AutoFillFieldValueBean> autoFillFieldValueBeanList = autoFillFieldMap.get(tableName);
					if (autoFillFieldValueBeanList == null) {
						autoFillFieldValueBeanList = new ArrayList<>();
						autoFillFieldMap.put(tableName,
								autoFillFieldValueBeanList);
					}
					autoFillFieldValueBeanList.add(autoFillFieldValueBean);
				}
			}
			// 2、固定值获取
			else if (fillType == 2) {
				if (autoFillContent instanceof FieldAutoFillConst) {
					FieldAutoFillConst fieldAutoFillConst = (FieldAutoFillConst) autoFillContent;
					fieldValue = autoFillValueByConst(
							(IGeometry) dataRow.getGeometry(),
							fieldAutoFillConst);
				}
			}
			// Null or empty results are never written, so the row keeps whatever value it already
			// had.
			if (!TextUtils.isEmpty(fieldValue)) {
				MZLog.MZStabilityLog("属性自动填写固定值获取，表名["
						+ dataRow.getTableName() + "]，字段值["
						+ fieldName + "=" + fieldValue + "]");
				dataRow.setValue(fieldName, fieldValue);
			}
		}

		// 根据map，按图层遍历，同一图层只查询一次相关记录
		Set<String> tableNames = autoFillFieldMap.keySet();
		for (String tableName : tableNames) {
			List<AutoFillFieldValueBean> autoFillFieldValueBeanList = autoFillFieldMap.get(tableName);
			FeatureLayer featureLayer = mapControl.getGeoMap().getFeatureLayerByTableName(tableName);
			// These cache the matched feature for the containing rule and for the
			// largest-intersection rule within this layer. A null result is not cached, so the
			// query runs again for the next rule in the group.
			DataRow tmpDR1 = null;
			DataRow tmpDR2 = null;
			IGeometry geometry = (IGeometry) dataRow.getGeometry();
			for (AutoFillFieldValueBean autoFillFieldValueBean : autoFillFieldValueBeanList) {
				FieldAutoFillCrossLayer fieldAutoFillCrossLayer = (FieldAutoFillCrossLayer) autoFillFieldValueBean.getAutoFillContent();
				String fieldName = fieldAutoFillCrossLayer.getFieldName();
				Table table2 = DataManager.getInstance().getTable(fieldAutoFillCrossLayer.getTableName());
				if (table2 == null) {
					errorInfo = errorInfo + "\n " + "目标表(" + fieldAutoFillCrossLayer.getTableName() + ") 不存在";
					continue;
				}
				Struct structDR2 = table2.getStructInfo();
				StructField structField2 = structDR2.getStructField(fieldName);
				if (structField2 == null) {
					errorInfo = errorInfo + "\n " + "目标字段(" + fieldName + ") 不存在";
					continue;
				}
				String fieldValue = null;
				// When no layer is found for the name, a message is added for each rule in the
				// group, not just once.
				if (featureLayer == null) {
					errorInfo = errorInfo + "\n " + "目标字段(" + structField2.toString() + ") 跨图层获取失败：" + fieldAutoFillCrossLayer.getTableName() + "表不存在";
					MZLog.MZStabilityLog("属性自动填写跨图层获取失败：" + fieldAutoFillCrossLayer.getTableName() + "表不存在");
				} else {
					int fillAttributeRules = fieldAutoFillCrossLayer.getFillAttributeRules();
					// 所在面范围规则
					if (fillAttributeRules == FieldAutoFillCrossLayer.FILL_ATTRIBUTE_RULES_CONTAIN) {
						if (tmpDR1 == null) {
							tmpDR1 = SketchPretreatment.getContainsData(featureLayer, geometry);
						}
						if (tmpDR1 != null) {
							fieldValue = tmpDR1.getValue(fieldAutoFillCrossLayer.getFieldName());
						}
					}
					// 相交面积最大规则
					else {
						if (tmpDR2 == null) {
							tmpDR2 = SketchPretreatment.getIntersectMaxData(featureLayer, geometry);
						}
						if (tmpDR2 != null) {
							fieldValue = tmpDR2.getValue(fieldAutoFillCrossLayer.getFieldName());
						}
					}
				}
				if (!TextUtils.isEmpty(fieldValue)) {
					String fieldName2 = autoFillFieldValueBean.getFieldName();
					MZLog.MZStabilityLog("属性自动填写固定值获取，表名["
							+ dataRow.getTableName() + "]，字段值["
							+ fieldName2 + "=" + fieldValue + "]");
					// Cross-layer values are written after the fixed values. If one target field
					// is configured both ways, the cross-layer value ends up in the row.
					dataRow.setValue(fieldName2, fieldValue);
				}
			}
		}

		return errorInfo;
	}

	/**
	 * 根据固定值计算填写值
	 *
	 * @param geometry  几何对象
	 * @param fieldAuto 自动填写字段
	 */
	private String autoFillValueByConst(IGeometry geometry,
			FieldAutoFillConst fieldAuto) {
		String fieldValue = fieldAuto.getValue();
		int type = fieldAuto.getType();
		// 取几何外包矩形的坐标
		if (type == 1) {
			// Type 1 treats the configured value as a code choosing one envelope coordinate, and
			// the number is returned as text. Example: code "4" with an envelope max X of 512.25
			// gives "512.25".
			Envelope envelope = geometry.getEnvelope();
			double value = 0;
			// A code matching no case leaves value at 0, which produces "0.0".
			switch (fieldValue) {
				case "0": // 中心点X
					value = envelope.getCentrePoint().getX();
					break;
				case "1": // 中心点Y
					value = envelope.getCentrePoint().getY();
					break;
				case "2": // 最小X
					value = envelope.getXMin();
					break;
				case "3": // 最小Y
					value = envelope.getYMin();
					break;
				case "4": // 最大X
					value = envelope.getXMax();
					break;
				case "5": // 最大Y
					value = envelope.getYMax();
					break;
			}
			try {
				fieldValue = Double.toString(value);
			} catch (Exception e) {
				e.printStackTrace();
				fieldValue = "";
			}
		}
		// For every type other than 1, the configured value is returned unchanged.
		return fieldValue;
	}

}
