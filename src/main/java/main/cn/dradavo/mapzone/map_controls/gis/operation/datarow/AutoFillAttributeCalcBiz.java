/*
 * Fills target fields of edited rows by combining values of other fields, using only the rules
 * with fill type 3 in the table structure. autoFillCal skips null and deleted rows and sends each
 * remaining row to autoCalFieldValue. Rules in mode 1 build their value from the row itself. Rules
 * in mode 2 are collected and then computed from the parent-table record, which getParentTableDR
 * finds once per row through the table relation. The value text is built either from a bracketed
 * format template or from a comma-separated list of field names. Errors are joined into one alert
 * dialog.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import android.text.TextUtils;

import com.draderio.mapzone.data.bean.AutoFillFieldValueBean;
import com.draderio.mapzone.data.bean.FieldAutoFillCalculate;
import com.draderio.mapzone.data.bean.IFieldAutoFill;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.core.TableRelation;
import com.draderio.mapzone.utils.AlertDialogs;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * @description: 字段计算赋值业务
 */
public class AutoFillAttributeCalcBiz {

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

    public AutoFillAttributeCalcBiz() {

    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * 字段计算赋值
     *
     * @param mapControl
     * @param table
     * @param sketchResultDRList
     */
    public void autoFillCal(MapControl mapControl, Table table, List<DataRow> sketchResultDRList) {
        if (sketchResultDRList == null || sketchResultDRList.isEmpty()) {
            return;
        }

        MZLog.MZStabilityLog("属性自动填写功能->字段计算赋值方式开始");

        String errorInfo = "";

        for (DataRow dataRow : sketchResultDRList) {
            String info = "";
            // Rows already marked deleted are not filled, and they add nothing to the error text.
            if (dataRow == null || dataRow.getRowState() == DataTypes.DataRowState.DataRowDeleted) {
                continue;
            }
            info = autoCalFieldValue(mapControl, table, dataRow);
            // Each row's message replaces the earlier ones, so only the last row with a problem is
            // reported in the dialog.
            if (!TextUtils.isEmpty(info)) {
                errorInfo = info;
            }
        }

        if (!TextUtils.isEmpty(errorInfo)) {
            String title = MapzoneConfig.getInstance().getAppName();
            AlertDialogs.getInstance().showAlertDialog(mapControl.getContext(), title, errorInfo);
        }

        MZLog.MZStabilityLog("属性自动填写功能结束");

    }

    /**
     * 自动填写字段
     *
     * @param mapControl
     * @param table
     * @param dataRow
     * @return
     */
    private String autoCalFieldValue(MapControl mapControl, Table table, DataRow dataRow) {

        String errorInfo = "";

        Struct structDR = table.getStructInfo();

        List<AutoFillFieldValueBean> autoFillFieldValueList = structDR.getAutoFillFieldValues();
        if (autoFillFieldValueList == null || autoFillFieldValueList.size() <= 0) {
            MZLog.MZStabilityLog("未配置属性自动填写->字段计算赋值");
            return errorInfo;
        }

        List<AutoFillFieldValueBean> autoFillFieldFromMainTableList = new ArrayList<>();

        for (AutoFillFieldValueBean autoFillFieldValueBean : autoFillFieldValueList) {

            // The rule list is shared with the other fill types, so every rule that is not type 3
            // is skipped here without any error.
            int fillType = autoFillFieldValueBean.getFillType();

            // 只处理字段计算赋值类型
            if (fillType != 3) {
                continue;
            }

            String fieldName = autoFillFieldValueBean.getFieldName();
            StructField structField = structDR.getStructField(fieldName);
            if (structField == null) {
                errorInfo = errorInfo + "\n " + "目标字段(" + fieldName + ") 不存在";
                continue;
            }
            IFieldAutoFill autoFillContent = autoFillFieldValueBean.getAutoFillContent();

            String fieldValue = null;

            // If the content is not a calculate rule, or its mode is neither 1 nor 2, fieldValue
            // stays null and nothing is written.
            if (autoFillContent instanceof FieldAutoFillCalculate) {
                FieldAutoFillCalculate fieldAutoFillCalculate = (FieldAutoFillCalculate) autoFillContent;
                int fillAttributeGetMode = fieldAutoFillCalculate.getFillAttributeGetMode();
                // 当前表字段计算赋值
                if (fillAttributeGetMode == 1) {
                    fieldValue = autoFillValueByCalcu(dataRow, fieldAutoFillCalculate);
                }
                // 子表从主表获取字段计算赋值
                else if (fillAttributeGetMode == 2) {
                    // Mode 2 rules are put off so that the parent record is queried at most once
                    // per row, and only if at least one rule needs it.
                    autoFillFieldFromMainTableList.add(autoFillFieldValueBean);
                    continue;
                }
            }

            if (!TextUtils.isEmpty(fieldValue)) {
                MZLog.MZStabilityLog("属性自动填写字段计算赋值获取，表名[" + dataRow.getTableName() + "]，字段值[" + fieldName + "=" + fieldValue + "]");
                dataRow.setValue(fieldName, fieldValue);
            }
        }

        // 子表字段计算赋值
        if (!autoFillFieldFromMainTableList.isEmpty()) {

            DataRow mainTableDR = getParentTableDR(dataRow);

            // One message covers all the deferred rules, and none of them is filled.
            if (mainTableDR == null) {
                errorInfo = errorInfo + "\n属性自动填写->字段计算赋值时,子表从主表获取字段值失败，原因：子表(" + dataRow.getTableName() + ")未查找到主子表关系或未查找到主表记录！";
            } else {
                for (AutoFillFieldValueBean autoFillFieldValueBean : autoFillFieldFromMainTableList) {
                    String fieldName = autoFillFieldValueBean.getFieldName();
                    FieldAutoFillCalculate fieldAutoFillCalculate = (FieldAutoFillCalculate) autoFillFieldValueBean.getAutoFillContent();

                    // The value is built from the parent row's fields but written into the child
                    // row under the rule's own target field.
                    String fieldValue = autoFillValueByCalcu(mainTableDR, fieldAutoFillCalculate);

                    if (!TextUtils.isEmpty(fieldValue)) {
                        MZLog.MZStabilityLog("属性自动填写字段计算赋值获取，表名[" + dataRow.getTableName() + "]，字段值[" + fieldName + "=" + fieldValue + "]");
                        dataRow.setValue(fieldName, fieldValue);
                    }
                }
            }
        }

        return errorInfo;
    }

    /**
     * 获取主表记录
     *
     * @param childDR
     * @return
     */
    private DataRow getParentTableDR(DataRow childDR) {
        // Returns null when there is no parent table name, the parent table is not loaded, no
        // relation is found, either key is empty, or the query matches nothing. Each of these
        // cases only logs a message.
        DataRow mainTableDR = null;

        // 获取当前表名
        String subTableName = childDR.getTableName();

        DataManager dataManager = DataManager.getInstance();

        // 获取当前表对应的主表名
        String firstTableName = dataManager.getParentTableName(subTableName);
        if (!TextUtils.isEmpty(firstTableName) && DataManager.getInstance().isHaveTable(firstTableName)) {
            // 主表子表关系
            TableRelation parentSubRelation = dataManager.getTableRelation(firstTableName, subTableName);
            if (parentSubRelation == null) {
                MZLog.MZStabilityLog("属性自动填写->字段计算赋值,子表从主表获取字段失败，未找到主子表的关系");
            } else {
                // Parameter A is used as the column on the parent table and B as the column on the
                // child row. Example: A=ID and B=PID, with a child PID of 7, gives the condition
                // ID='7'.
                String LKey = parentSubRelation.getRelationParameterA();
                String RKey = parentSubRelation.getRelationParameterB();
                if (!TextUtils.isEmpty(LKey) && !TextUtils.isEmpty(RKey)) {
                    // 转义单引号，避免字段值破坏查询条件
                    String keyValue = String.valueOf(childDR.getValue(RKey)).replace("'", "''");
                    String where = LKey + "='" + keyValue + "'";
                    RecordSet records = dataManager.getTable(firstTableName).Query("*", where);
                    // When several parent records match, only the first one is used.
                    if (records.size() >= 1) {
                        mainTableDR = records.get(0);
                    }
                } else {
                    MZLog.MZStabilityLog("属性自动填写->字段计算赋值,子表从主表获取字段失败，未找到主子表的关系");
                }
            }
        } else {
            MZLog.MZStabilityLog("属性自动填写->字段计算赋值,子表从主表获取字段失败，未找到主子表的关系或主表不存在");
        }

        return mainTableDR;
    }

    /**
     * 根据分析计算赋值
     *
     * @param dataRow
     * @param fieldAuto 自动填写字段
     * @return
     */
    private String autoFillValueByCalcu(DataRow dataRow, FieldAutoFillCalculate fieldAuto) {
        // An empty rule yields "", and the callers skip empty values, so the target field is left
        // untouched.
        String fieldValue = "";
        if (!fieldAuto.isEmpty()) {
            String fieldName = fieldAuto.getFieldName();
            String fieldNameFormat = fieldAuto.getFieldNameFormat();
            // A non-empty format template takes precedence over the plain field-name list.
            if (TextUtils.isEmpty(fieldNameFormat)) {
                fieldValue = getValueByFieldName(dataRow, fieldName);
            } else {
                fieldValue = getValueByFieldNameFormat(dataRow, fieldNameFormat);
            }
        }
        return fieldValue;
    }

    /**
     * 获取字段串
     *
     * @param dataRow
     * @param fieldNameFormat 例如[XBM]-[FTYPE]
     * @return
     */
    private String getValueByFieldNameFormat(DataRow dataRow, String fieldNameFormat) {
        // Text outside brackets is copied as it is, and each bracketed name is replaced by that
        // field's value. Example: "[XBM]-[FTYPE]" with XBM=12 and FTYPE=A gives "12-A".
        StringBuilder sbAttachmentFileValue = new StringBuilder();
        StringBuilder sbField = new StringBuilder();

        String s1;

        boolean isHaveStartFlag = false;

        for (int m = 0; m < fieldNameFormat.length(); m++) {
            s1 = fieldNameFormat.substring(m, m + 1);
            if ("[".equals(s1)) {
                isHaveStartFlag = true;
                continue;
            } else if ("]".equals(s1)) {
                isHaveStartFlag = false;
                // A field whose value is null appends the text "null", since StringBuilder.append
                // does that for null.
                sbAttachmentFileValue.append(dataRow.getValue(sbField.toString()));
                sbField.delete(0, sbField.length());
                continue;
            }

            if (isHaveStartFlag) {
                sbField.append(s1);
            } else {
                sbAttachmentFileValue.append(s1);
            }
        }
        // Characters after an unclosed "[" are collected but never appended, so they drop out of
        // the result.
        return sbAttachmentFileValue.toString();
    }

    /**
     * 获取字段串
     *
     * @param dataRow
     * @param fieldNameFormat 例如XBM,SLBH
     * @return
     */
    private String getValueByFieldName(DataRow dataRow, String fieldNameFormat) {
        StringBuilder sbAttachmentFileValue = new StringBuilder();
        // Values are joined with no separator, so "XBM,SLBH" with values 12 and A gives "12A".
        // Names are not trimmed, so a space after a comma becomes part of the field name looked
        // up.
        String[] fieldNames = fieldNameFormat.split(",");
        for (String sbField : fieldNames) {
            sbAttachmentFileValue.append(dataRow.getValue(sbField));
        }
        return sbAttachmentFileValue.toString();
    }
}
