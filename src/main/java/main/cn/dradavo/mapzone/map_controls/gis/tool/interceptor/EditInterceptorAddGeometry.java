/*
 * Registers an edit interceptor for feature additions that acts only when the table's structure
 * has area or length autofill enabled. The manager calls match before every phase, but only the
 * pre-save hook does any work: it runs each live row through SketchPretreatment and copies every
 * input row, in order, into the output list. The other hooks are empty, and the second pre-edit
 * hook returns false, so this interceptor never stops an edit.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;

public class EditInterceptorAddGeometry extends EditInterceptorBase {

    /**
     * Refreshed on every call to match; no other method here reads it.
     */
    private Struct struct;

    /**
     * Constructing the instance is enough to register it with the manager singleton. A second call
     * adds nothing, because that name is already registered.
     */
    public static void create(){
        new EditInterceptorAddGeometry();
    }
    // 外部不能创建此类的实例
    protected EditInterceptorAddGeometry() {
        super(null, "长度面积回填创建", EditInterceptorType.InterceptorAdd);
    }

    protected EditInterceptorAddGeometry(String editInterceptorName, EditInterceptorType editInterceptorType) {
        super(null, editInterceptorName, editInterceptorType);
    }

    @Override
    public boolean match(Table table, List<DataRow> datarowList, List<Object> params) {
        // 查询数据结构
        struct = table.getStructInfo();
        if (struct == null) {
            return false;
        }
        // 面积或长度自动回填任意一项有效，则启用回填功能
        return struct.getAutofillAreaValue().isValid() || struct.getAutofillLengthValue().isValid();
    }

    @Override
    public void beforeEditOperation(Table table, List<DataRow> datarowList, List<Object> params) {

    }

    @Override
    public boolean beforeEditOperation2(Table table, List<DataRow> affectedDataRows, List<DataRow> resultDataRows, List<Object> params) {
        return false;
    }

    @Override
    public void editOperationException(Table table, RuntimeException e) {

    }

    @Override
    public void afterEditOperation(Table table, List<DataRow> datarowList, List<Object> params) {

    }

    @Override
    public void beforeSaveEditOption(Table table, List<DataRow> inputRows, List<DataRow> outputRows, OperationGroup operationGroup,
                                     List<Object> params) {
        if (outputRows == null) {
            outputRows = new ArrayList<DataRow>();
        }

        // Null and deleted rows skip preprocessing but are still added, so the output holds every
        // input row in input order. For example, three rows with one deleted give three output
        // rows, two of them processed.
        for (DataRow datarow : inputRows) {
            if (datarow != null && datarow.getRowState() != DataTypes.DataRowState.DataRowDeleted) {
                 // 修改要素的数据结构
                SketchPretreatment.modifyDataRowByStruct(table, datarow);
            }
            // 传递输出结果
            outputRows.add(datarow);
        }
    }

    @Override
    public void afterSaveEditOption(Table table, List<DataRow> inputRows, List<DataRow> outputRows, OperationGroup operationGroup,
                                    List<Object> params) {

    }


}
