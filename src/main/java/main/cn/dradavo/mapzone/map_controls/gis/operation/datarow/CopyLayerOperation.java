/*
 * Creates one feature row in a layer from a copied geometry and records it for undo and redo. The
 * constructor clones the geometry and reprojects the clone into the layer's coordinate system.
 * createDataRowLayer then runs the edit interceptor checks, auto-fills fields, lets interceptors
 * replace the row, saves it, selects it and runs the after-save interceptors. undo deletes the
 * saved rows and redo saves them again, each time updating the selection and the view from the
 * first row. doOperation does nothing, so createDataRowLayer must be called to do the work.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.transaction.IOperation;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorBase;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorManager;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class CopyLayerOperation implements IOperation {

    private MapControl mapControl;
    private IGeometry igeometry;

    private CoordinateSystem pointCoordinateSystem;
    private FeatureLayer featureLayer;
    private List<DataRow> dataRows;
    private SketchGeometryType sketchGeometryType;
    private OperationGroup belongGroup;
    /**
     * Id of the first row saved. Later calls to createDataRowLayer write it into PK_UID, so they
     * save under the same id.
     */
    private String pk_uid;

    public CopyLayerOperation(MapControl mapControl, IGeometry igeometry, FeatureLayer featureLayer, SketchGeometryType sketchGeometryType, OperationGroup operationGroup) {

        this.mapControl = mapControl;
        // The geometry is cloned so the transform below changes only this operation's copy, not
        // the caller's object.
        this.igeometry = igeometry.Clone();
        pointCoordinateSystem = igeometry.getCoordinateSystem();
        CoordinateSystem fromCoordinate = pointCoordinateSystem;//输入几何的坐标系
        CoordinateSystem toCoordinate = featureLayer.getCoordinateSystem();
        // The systems are compared by reference. When they are the same object, no transform is
        // done.
        if (fromCoordinate != toCoordinate) {
            GeoTransformer geoTransformer = CoordinateSystem.getTransformer(fromCoordinate, toCoordinate);
            geoTransformer.transform(this.igeometry);
            pointCoordinateSystem = toCoordinate;//转换后与图层坐标系一致
        }

        this.featureLayer = featureLayer;
        this.sketchGeometryType = sketchGeometryType;
        dataRows = new ArrayList<>();
        this.belongGroup = operationGroup;
    }

    @Override
    public void undo() {
        if (dataRows != null) {
            int size = dataRows.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    DataRow dataRow = this.dataRows.get(i);
                    dataRow.deleteInDB();
                }
                // Passing false clears the selection without selecting the deleted row, then pans
                // or refreshes to its geometry.
                handleIfOutView(dataRows.get(0), false);
            }
        }
    }

    @Override
    public void redo() {
        if (dataRows != null) {
            for (DataRow dataRow : dataRows) {
                dataRow.save();
            }
            // This reads the first row, so redo expects createDataRowLayer to have added at least
            // one row.
            handleIfOutView(dataRows.get(0), true);
        }
    }

    @Override
    public void doOperation() {

    }

    /**
     * Returns a SketchResultType value. It is SketchBusinessCheckError if either interceptor check
     * rejects the row, in which case nothing is saved, and SketchSuccessfull once the row is saved
     * and shown.
     */
    public int createDataRowLayer() {

        ArrayList<DataRow> preTreatData = new ArrayList<>();
        ArrayList<DataRow> afterTreatData = new ArrayList<>();
        Table table = featureLayer.getTable();

        preTreatData.clear();
        afterTreatData.clear();

        String tableName = table.getTableName();

        DataRow tempdataRow = new DataRow(tableName);
        tempdataRow.setGeometry(igeometry);

        preTreatData.add(tempdataRow);

        //任务校验
        if (!beforeEditOperation(table, preTreatData)) {
            return SketchResultType.SketchBusinessCheckError.getValue();
        }
        if (!beforeEditOperation2(table, preTreatData))
            return SketchResultType.SketchBusinessCheckError.getValue();

        // Auto-fill runs before the save interceptors. If they put rows in afterTreatData, the
        // first of them is saved in place of the temporary row.
        beforeSaveEditOption(table, preTreatData, afterTreatData);

        DataRow dataRow = tempdataRow;
        if (afterTreatData.size() != 0) {
            dataRow = afterTreatData.get(0);
        }
        // Example: on the first call pk_uid is null, so the row is saved and its new id is kept. A
        // later call sets PK_UID to that id before saving.
        if (pk_uid == null) {
            dataRow.save();
            pk_uid = dataRow.getId();
        } else {
            dataRow.setValue("PK_UID", pk_uid);
            dataRow.save();
        }

        dataRows.add(dataRow);

        if (dataRows.size() == 0) {
            return SketchResultType.SketchLineInvalid.getValue();
        } else {

            handleIfOutView(dataRows.get(0), true);

            // The cast holds because the constructor creates dataRows as an ArrayList. The
            // after-save interceptors get an empty list as their second row list.
            afterSaveEditOption(table, (ArrayList<DataRow>) dataRows, new ArrayList<DataRow>());

            return SketchResultType.SketchSuccessfull.getValue();
        }
    }


    /**
     * 检测要素是否超出所属图层的边界
     *
     * @param igeometry
     * @return
     */
    private boolean isBeyoundBoundary(IGeometry igeometry) {
        // Returns false when no attributed layer is found for this layer, so only an existing
        // boundary layer can reject the geometry.
        FeatureLayer attributedLayer = SketchPretreatment.getAttributedLayer(featureLayer, mapControl);
        if (attributedLayer != null) {
            return SketchPretreatment.isBeyoundBoundary(igeometry, attributedLayer);
        }
        return false;
    }

    private void handleIfOutView(DataRow dataRow, boolean isRedo) {
        // Does nothing for a row without geometry. Otherwise the selection is cleared and the row
        // is selected again only on redo. The map moves to the geometry when its envelope lies
        // outside the current view; otherwise it just refreshes.
        IGeometry targetGeometry = (IGeometry) dataRow.getGeometry();
        if (targetGeometry != null) {
            mapControl.getGeoMap().clearSelections();
            if (isRedo) {
                featureLayer.select(dataRow.getId());
                mapControl.getGeoMap().onSelectionChanged();
            }
            if (!mapControl.getGeoMap().getViewBound().intersect(targetGeometry.getEnvelope())) {
                mapControl.getGeoMap().moveTo(targetGeometry);
            } else {
                mapControl.getGeoMap().refreshAsync();
            }
        }
    }

    /**
     * 执行前有制定的前端校验函数,然后拦截器在校验一次
     */
    private boolean beforeEditOperation(Table table, ArrayList<DataRow> preTreatData) {
        return EditInterceptorManager.getInstance().beforeEditOperation(table, preTreatData, add);
    }

    private boolean beforeEditOperation2(Table table, ArrayList<DataRow> preTreatData) {
        // The same list is passed as both the before and after rows of this second check.
        return EditInterceptorManager.getInstance().beforeEditOperation2(table, preTreatData, preTreatData, add);
    }

    /**
     * 字段自填充
     *
     * @param table
     * @param preTreatData
     * @param afterTreatData
     */
    private void beforeSaveEditOption(Table table, ArrayList<DataRow> preTreatData, ArrayList<DataRow> afterTreatData) {
        CommonAutoFillField.autoFillField(mapControl, table, preTreatData, AutoIncreaseFieldBHBiz.EDITING_TYPE_ADD);
        EditInterceptorManager.getInstance().beforeSaveEditOption(table, preTreatData, afterTreatData, belongGroup, add, null);
    }

    /**
     * 保存后联动处理
     *
     * @param table
     * @param preTreatData
     * @param afterTreatData
     */
    private void afterSaveEditOption(Table table, ArrayList<DataRow> preTreatData, ArrayList<DataRow> afterTreatData) {
        EditInterceptorManager.getInstance().afterSaveEditOption(table, preTreatData, afterTreatData, belongGroup, add);
    }

    private final static EditInterceptorBase.EditInterceptorType add = EditInterceptorBase.EditInterceptorType.InterceptorAdd;


}
