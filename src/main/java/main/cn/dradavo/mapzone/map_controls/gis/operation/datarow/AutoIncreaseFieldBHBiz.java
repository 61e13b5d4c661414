package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import android.text.TextUtils;
import android.util.Log;

import com.draderio.mapzone.data.bean.FieldAutoIncrementRule;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.utils.AlertDialogs;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * Fills the configured auto-increment field on new rows. The current maximum is read from the
 * database once per call, and later rows in the same batch continue from the in-memory counter
 * kept for their coding range values.
 */
public class AutoIncreaseFieldBHBiz {
    private int type = 0;

    /**
     * Last number assigned for each coding range filter within the current batch. getFieldMaxValue
     * reuses it for the row's coding range values instead of querying again.
     */
    private final Map<String, Integer> rangeMaxValues = new HashMap<>();

    /**
     * Last number assigned.
     */
    private int maxIntValue = 0;

    /**
     * 操作类型0是新增要素 1是合并要素 2是拆分要素 3是修改要素形状
     */
    public final static int EDITING_TYPE_ADD = 0;
    public final static int EDITING_TYPE_MERGE = 1;
    public final static int EDITING_TYPE_SPLIT = 2;
    public final static int EDITING_TYPE_RESHAPE = 3;

    public void setType(int type) {
        this.type = type;
    }

    public void autoIncreaseField(MapControl mapControl, Table table, List<DataRow> dataRowList) {
        if (dataRowList == null || dataRowList.isEmpty()) {
            return;
        }
        String msg = "";
        MZLog.MZStabilityLog("字段编号自增业务规则 autoIncreaseField");

        // Only rows in DataRowNew state get a number. If several rows return a message, only the
        // last one is shown.
        for (int i = 0; i < dataRowList.size(); i++) {
            DataRow dataRow = dataRowList.get(i);
            if (dataRow.getRowState() == DataTypes.DataRowState.DataRowNew) {
                String tag = autoFillFieldValue(table, dataRow);
                if (!TextUtils.isEmpty(tag)) {
                    msg = tag;
                }
            }
        }
        if (!TextUtils.isEmpty(msg)) {
            String appName = MapzoneConfig.getInstance().getAppName();
            AlertDialogs.getInstance().showAlertDialog(mapControl.getContext(), appName, msg);

        }
        // Reset so the next call reads the database again instead of continuing from this batch's
        // counter.
        rangeMaxValues.clear();
    }

    /**
     * @param table   自增字段所在的表对象
     * @param dataRow 自增字段所在数据对象
     * @return 是否有问题
     */

    public String autoFillFieldValue(Table table, DataRow dataRow) {
        String message = "";
        Struct struct = table.getStructInfo();
        FieldAutoIncrementRule fieldAutoIncrementRule = struct.getFieldAutoIncrementRule();
        if (fieldAutoIncrementRule.isEmpty() || table == null) {
            return message;
        }

        //获取maxIncreaseField 的最大值
        String maxField = getFieldMaxValue(table, dataRow, fieldAutoIncrementRule);
        Log.e("maxIncreaseField", "最大值：" + maxField);
        int autoIncreaseStep = fieldAutoIncrementRule.getCodingAutoIncreaseStep(); //编号自增步长
        // Example: a maximum of 41 with step 1 gives 42. A second new row in the same batch with
        // the same coding range values then gets 43 without another query. An empty maximum
        // counts as 0.
        maxIntValue = parseStringToInt(maxField) + autoIncreaseStep; //自增值
        rangeMaxValues.put(getQueryFilter(fieldAutoIncrementRule, dataRow), maxIntValue);
        MZLog.MZStabilityLog("maxIncreaseField自增值：" + maxIntValue);

        int fieldFillZeroRule = fieldAutoIncrementRule.getFieldFillZeroRule(); //字段补零规则 0前补零  1 后补零 2不补零
        //不补零
        if (fieldFillZeroRule == 2) {
            dataRow.setValue(fieldAutoIncrementRule.getFieldNamle(), String.valueOf(maxIntValue));
            return message;
        } else {
            String fillchar = fieldAutoIncrementRule.getFillchar(); //填充字符
            int codingLength = fieldAutoIncrementRule.getCodingLength(); //字段长度
            String maxValue = fillZeroMaxValue(codingLength, String.valueOf(maxIntValue), fieldFillZeroRule, fillchar);
            dataRow.setValue(fieldAutoIncrementRule.getFieldNamle(), maxValue);
        }
        return message;

    }

    //补零
    private String fillZeroMaxValue(int codingLength, String maxValue, int fieldFillZeroRule, String fillchar) {
        // Example: codingLength 5, value "42", fillchar "0" gives "00042" for rule 0 and "42000"
        // for rule 1. A value already at or over the length is returned unchanged.
        if (maxValue.length() < codingLength && fieldFillZeroRule != 2) {
            int buchongLength = codingLength - maxValue.length();
            StringBuffer sBuffer = new StringBuffer();
            for (int i = 0; i < buchongLength; i++) {
                sBuffer.append(fillchar);
            }
            if (fieldFillZeroRule == 0) { //前补零
                sBuffer.append(maxValue);
                maxValue = sBuffer.toString();
            } else { //后补零
                String temp = sBuffer.toString();
                maxValue = maxValue + temp;
            }
        }
        return maxValue;
    }

    //本地字符串转整型
    private int parseStringToInt(String maxField) {
        // Empty or null counts as zero. Integer.parseInt throws NumberFormatException on any
        // non-numeric text.
        maxField = TextUtils.isEmpty(maxField) ? "0" : maxField;
        return Integer.parseInt(maxField);

    }


    private String getFieldMaxValue(Table table, DataRow rowValue, FieldAutoIncrementRule fieldAutoIncrementRule) {
        String maxField = "";
        //判断当前字段是不是第一次读数据库，如果是第一次读，就将字段的最大值保存。
        //如果不是第一次，直接使用上次自增后的值
        String whereString = getQueryFilter(fieldAutoIncrementRule, rowValue);
        if (rangeMaxValues.containsKey(whereString)) {
            maxField = String.valueOf(rangeMaxValues.get(whereString));
            return maxField;
        }
        // The cast compares values as numbers rather than text, so "10" outranks "9". The same
        // expression string is the column key when the result is read back.
        String maxIncreaseField = "MAX(cast( " + fieldAutoIncrementRule.getFieldNamle() + " as int ))";
        IDataProvider dataProvider = table.getDataProvider();

        StringBuilder sbQuerySql = new StringBuilder();
        sbQuerySql.append(" SELECT ").append(maxIncreaseField).append(" FROM ").append(table.getTableName());
        if (!TextUtils.isEmpty(whereString)) {
            sbQuerySql.append(" WHERE ").append(whereString);
        }

        Log.e("maxIncreaseField", "查询条件：" + sbQuerySql.toString());
        RecordSet recordSet = dataProvider.rawQuery(sbQuerySql.toString());
        if (recordSet.size() != 0) {
            maxField = recordSet.get(0).getValue(maxIncreaseField);
            // With no matching rows the result is empty and counts as 0. Later rows in the same
            // range continue from the counter.
        }
        return maxField;
    }

    //获取自增查询的where条件
    private String getQueryFilter(FieldAutoIncrementRule fieldAutoIncrementRule, DataRow rowValue) {
        StringBuffer queryFilter = new StringBuffer();
        // The coding range fields scope the maximum, so numbering runs separately for each
        // combination of those fields' values on the row.
        List<String> keyRowList = fieldAutoIncrementRule.getCodingRange();
        if (keyRowList == null || keyRowList.isEmpty() || rowValue == null) {
            return queryFilter.toString();
        }

        for (int i = 0; i < keyRowList.size(); i++) {
            String fieldName = keyRowList.get(i);
            if (TextUtils.isEmpty(fieldName)) {
                continue;
            }
            String fieldValue = rowValue.getValue(fieldName);
            //转义单引号，避免值破坏SQL语句
            fieldValue = fieldValue == null ? null : fieldValue.replace("'", "''");
            String condition = fieldValue == null ? fieldName + " IS NULL" : fieldName + " ='" + fieldValue + "'";
            // The last field gets no trailing "and".
            if (i == keyRowList.size() - 1) {
                String tempStr = condition + "  ";
                queryFilter.append(tempStr);
            } else {
                String tempStr = condition + " and  ";
                queryFilter.append(tempStr);
            }
        }
        return queryFilter.toString();
    }
}
