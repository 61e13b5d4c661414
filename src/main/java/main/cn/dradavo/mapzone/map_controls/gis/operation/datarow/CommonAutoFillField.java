/*
 * Runs the field auto-fill rules over one list of rows in a fixed order: attribute fill,
 * auto-increment numbering, area and perimeter, then field calculation rules. Each step gets a new
 * helper object with the editing type set, and all steps work on the same row list. Numbering is
 * skipped for merges.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 不同的业务操作调用
 */
public class CommonAutoFillField {

    /**
     * 按业务规则自动填充字段
     *
     * @param mapControl
     * @param table
     * @param featureRowList
     * @param type           0是新增要素 1是合并要素 2是拆分要素 3是修改要素形状
     */
    public static void autoFillField(MapControl mapControl, Table table, List<DataRow> featureRowList, int type) {
        AutoFillAttributeBiz autoFillAttributeBiz = new AutoFillAttributeBiz();
        autoFillAttributeBiz.setType(type);
        autoFillAttributeBiz.autoFill(mapControl, table, featureRowList);

        //字段编号自增，合并要素除外
        if (type != AutoIncreaseFieldBHBiz.EDITING_TYPE_MERGE) {
            // A fresh helper per call means its per-range counters start empty, and it numbers
            // only rows in the new state.
            AutoIncreaseFieldBHBiz autoIncreaseFieldBiz = new AutoIncreaseFieldBHBiz();
            autoIncreaseFieldBiz.setType(type);
            autoIncreaseFieldBiz.autoIncreaseField(mapControl, table, featureRowList);
        }

        //面积周长
        AutoFillAreaOrLengthBiz autoFillAreaOrLengthBiz = new AutoFillAreaOrLengthBiz();
        autoFillAreaOrLengthBiz.setType(type);
        autoFillAreaOrLengthBiz.autoFillAreaOrLength(mapControl, table, featureRowList);

        //字段计算规则
        AutoFillAttributeCalcBiz autoFillAttributeCalcBiz = new AutoFillAttributeCalcBiz();
        autoFillAttributeCalcBiz.setType(type);
        autoFillAttributeCalcBiz.autoFillCal(mapControl, table, featureRowList);
    }

}
