/*
 * Builds and saves database rows for a sketched point set, line or polygon on a feature layer, and
 * undoes or redoes that insert. The constructor copies the sketch coordinates into a flat x,y
 * array in the layer's coordinate system. createDataRowLayer must then be called: it builds the
 * geometry, runs the edit interceptors and field auto-fill, saves the rows and records them in
 * dataRows. undo deletes the recorded rows and redo saves them again; both then update selection
 * and view through handleIfOutView. doOperation does nothing, so the inserting is done in
 * createDataRowLayer.
 */
package main.cn.dradavo.mapzone.map_controls.gis.operation.datarow;

import com.lorvetec.api.geometry.mzPath;
import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.transaction.IOperation;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureCursor;
import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.operation.OperationGroup;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorBase;
import main.cn.dradavo.mapzone.map_controls.gis.tool.interceptor.EditInterceptorManager;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchPretreatment;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchResultType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class AddDataRowOperation implements IOperation {

	/**
	 * Row id reused as PK_UID when it is already set; the line branch stores the id of its first
	 * saved row here.
	 */
	private String pk_uid;
	private List<GeoPoint> geoPoints;
	private MapControl mapControl;
	/**
	 * Flat coordinate array [x0, y0, x1, y1, ...] already in the layer's coordinate system; every
	 * geometry builder reads from it.
	 */
	private double[] copyGeoPoints;
	/**
	 * Coordinate system of copyGeoPoints; stays null when the constructor receives no points.
	 */
	private CoordinateSystem pointCoordinateSystem;
	private FeatureLayer featureLayer;
	private SketchGeometryType sketchGeometryType;
	/**
	 * Rows saved by createDataRowLayer; undo, redo and deleteSavedRows work on exactly this list.
	 */
	private List<DataRow> dataRows;
	/**
	 * Group handed to the edit interceptors so that operations they add can join the same undo
	 * unit.
	 */
	private OperationGroup belongGroup;

	public AddDataRowOperation(MapControl mapControl, List<GeoPoint> geoPoints, FeatureLayer featureLayer,
			SketchGeometryType sketchGeometryType, OperationGroup belongGroup) {
		// Keeps the caller's list itself, so the clear calls in the point branch empty the
		// caller's list.
		this.geoPoints = geoPoints;
		this.mapControl = mapControl;

		// 转换一下坐标系，可以少一步坐标转换
		double[] points = new double[geoPoints.size() * 2];
		this.copyGeoPoints = new double[geoPoints.size() * 2];
		// Interleaves each point's x and y, e.g. points (1,2) and (3,4) give [1, 2, 3, 4].
		for (int i = 0; i < geoPoints.size(); i++) {
			points[i * 2] = geoPoints.get(i).getX();// x
			points[i * 2 + 1] = geoPoints.get(i).getY();// y
			this.copyGeoPoints[i * 2] = points[i * 2];
			this.copyGeoPoints[i * 2 + 1] = points[i * 2 + 1];
		}
		if (geoPoints.size() > 0) {
			this.pointCoordinateSystem = geoPoints.get(0).getCoordinateSystem();
		}
		CoordinateSystem from = this.pointCoordinateSystem;
		CoordinateSystem to = featureLayer.getCoordinateSystem();
		// Compares by reference; when the systems differ, both arrays are transformed in place and
		// the stored system becomes the layer's.
		if (from != to) {
			GeoTransformer tf = CoordinateSystem.getTransformer(from, to);
			tf.transform(points);
			tf.transform(this.copyGeoPoints);
			this.pointCoordinateSystem = to;
		}

		this.featureLayer = featureLayer;
		this.sketchGeometryType = sketchGeometryType;
		this.dataRows = new ArrayList<>();
		this.belongGroup = belongGroup;

	}

	@Override
	public void undo() {

		if (dataRows != null) {
			int dataRowCount = dataRows.size();

			if (dataRowCount > 0) {

				// Deletes every recorded row from the database; the rows stay in the list so redo
				// can save them again.
				for (int i = 0; i < dataRowCount; i++) {
					DataRow datarow = dataRows.get(i);
					datarow.deleteInDB();
				}

				// Passing false only clears the selection, then pans to or refreshes around the
				// first row's geometry.
				handleIfOutView(dataRows.get(0), false);
			}
		}
	}

	@Override
	public void redo() {
		if (dataRows != null) {

			// Saves each recorded row again, restoring what undo deleted.
			for (DataRow datarow : dataRows) {
				// 操作撤销，所以还原
				datarow.save();
			}
			// Passing true reselects the first row by id before panning or refreshing.
			this.handleIfOutView(dataRows.get(0), true);
		}
	}

	@Override
	public void doOperation() {
		// do nothing
	}

	/**
	 * Reads the pair at index*2 and index*2+1; returns null only when there are no coordinates at
	 * all.
	 */
	private GeoPoint createPointGeometry(int index) {
		mzPoint mzPoint = new mzPoint();
		GeoPoint result = null;
		if (this.copyGeoPoints.length <= 0) {
			return null;
		} else {
			mzPoint.setX(this.copyGeoPoints[index * 2]);// x
			mzPoint.setY(this.copyGeoPoints[index * 2 + 1]);// y
			mzPoint.setSrid(this.pointCoordinateSystem.getSrid());
			result = new GeoPoint(this.pointCoordinateSystem, mzPoint);
			return result;
		}
	}

	/**
	 * Makes a single ring from all coordinate pairs in order and wraps it in one polygon.
	 */
	private GeoPolygon createPolygonGeometry() {
		mzRing mzRing = new mzRing();
		mzPolygon mzPolygon = new mzPolygon();
		GeoPolygon result = null;
		if (this.copyGeoPoints.length <= 0) {
			return null;
		} else {

			for (int i = 0; i < this.copyGeoPoints.length / 2; i++) {
				mzRing.AddPoint(this.copyGeoPoints[i * 2], this.copyGeoPoints[i * 2 + 1]);
			}
			mzRing.setSrid(this.pointCoordinateSystem.getSrid());
			mzPolygon.setSrid(this.pointCoordinateSystem.getSrid());
			mzPolygon.AddRing(mzRing);
			// Bounds are recomputed after the ring is added so the envelope covers the new points.
			mzPolygon.ReCalBound();
			result = new GeoPolygon(this.pointCoordinateSystem, mzPolygon);

			return result;
		}
	}

	/// <summary>
	/// 抠除空间图层内的面，利用边界范围的拓扑差
	/// </summary>
	/// <param name="polygonIn"></param>
	/// <returns>拓扑差后的结果面</returns>
	private IGeometry PolygonTopoDifferenceByEnv(GeoPolygon polygonIn) {
		// Without a cursor, or when no queried feature has a geometry, the input polygon is
		// returned unchanged.
		IGeometry geoResult = polygonIn;
		Envelope env = polygonIn.getEnvelope();
		QueryFilter qf = new QueryFilter("", "", env, -1.0);
		// Collects the layer features found through the polygon's envelope, skipping features
		// without geometry.
		IFeatureCursor featureCursor = this.featureLayer.getFeatureClass().rendererQuery(qf, null);
		if (featureCursor != null) {
			IFeature feature = featureCursor.getNext();
			List<IGeometry> lstGeoSet0 = new ArrayList<IGeometry>();
			List<IGeometry> lstGeoSet1 = new ArrayList<IGeometry>();
			lstGeoSet0.add(polygonIn);
			while (feature != null) {
				IGeometry geo = feature.getGeometry();
				if (geo == null) {
					feature = featureCursor.getNext();
					continue;
				} else {
					lstGeoSet1.add(geo);
					feature = featureCursor.getNext();
				}
			}
			// The cursor is closed only after it has been read to the end.
			featureCursor.close();
			if (lstGeoSet1.size() > 0) {
				// Subtracts every collected geometry from the input polygon at once.
				geoResult = SpatialAnylize.PolygonTopoDifference(lstGeoSet0, lstGeoSet1);
			}
		}
		return geoResult;
	}

	/**
	 * Makes one path through all coordinate pairs in order.
	 */
	private GeoLine createLineGeometry() {
		mzPath mzPath = new mzPath();
		GeoLine result = null;
		if (this.copyGeoPoints.length <= 0) {
			return null;
		} else {
			for (int i = 0; i < this.copyGeoPoints.length / 2; i++) {
				mzPath.AddPoint(this.copyGeoPoints[i * 2], this.copyGeoPoints[i * 2 + 1]);
			}
			mzPath.setSrid(this.pointCoordinateSystem.getSrid());
			result = new GeoLine(this.pointCoordinateSystem, mzPath);

			return result;
		}
	}

	/**
	 * Returns a SketchResultType value; success is returned only when at least one row was saved.
	 */
	public int createDataRowLayer() {

		// Line或多部件的 Polygon (组面对象)，则需将其先转化为多个面，然后再再分别添加。
		// 否则添加到数据库会报错。
		IGeometry geoTopResult;
		ArrayList<DataRow> preTreatData = new ArrayList<DataRow>();
		ArrayList<DataRow> afterTreatData = new ArrayList<DataRow>();
		Table table;
		String tableName;
		DataRow dataRow;
		GeoPoint geoPoint;
		int i;

		table = featureLayer.getTable();
		// The line branch saves at most one row.
		if (this.sketchGeometryType == SketchGeometryType.SketchSimplePolyline) {// 画线单个
			GeoLine geoLine = null;
			geoLine = this.createLineGeometry();
			if (geoLine == null) {
				return (SketchResultType.SketchLineInvalid.getValue());
			} else {
				if (this.isBeyoundBoundary(geoLine)) {
					return (SketchResultType.SketchBeyondBoundary.getValue());
				}
			}
			preTreatData.clear();
			afterTreatData.clear();
			tableName = table.getTableName();
			dataRow = new DataRow(tableName);
			dataRow.setGeometry(geoLine);
			preTreatData.add(dataRow);
			// Either interceptor check returning false aborts before anything is saved.
			if (!this.beforeEditOperation(table, preTreatData)) {
				return (SketchResultType.SketchBusinessCheckError.getValue());
			}
			if (!this.beforeEditOperation2(table, preTreatData)) {
				return (SketchResultType.SketchBusinessCheckError.getValue());
			}
			// Interceptors may put replacement rows into afterTreatData; the first one then
			// replaces the original row, otherwise the original row is saved.
			this.beforeSaveEditOption(table, preTreatData, afterTreatData);
			if (afterTreatData.size() != 0) {
				dataRow = afterTreatData.get(0);
			}

			// The first save records the row id in pk_uid; when pk_uid is already set, that id is
			// written into PK_UID before saving.
			if (this.pk_uid == null) {
				dataRow.save();
				this.pk_uid = dataRow.getId();
			} else {
				// 统一uid
				dataRow.setValue("PK_UID", this.pk_uid);
				dataRow.save();
			}
			this.dataRows.add(dataRow);
		} else if (this.sketchGeometryType == SketchGeometryType.SketchSimplePolygon) {// 画面

			GeoPolygon geoOriginPolygon = null;
			geoOriginPolygon = this.createPolygonGeometry();

			// 创建几何临时图层矢量数据，描绘的面有可能是多部件，需分解并进行拓扑去重叠处理
			List<IGeometry> lstGeoPolygon = new ArrayList<IGeometry>();
			// Splits the sketched polygon into single-part polygons, each handled separately
			// below.
			List<IGeometry> geoPolygons = SpatialAnylize.simplify(geoOriginPolygon);

			// 处理裁切等拓扑检查
			for (i = 0; i < geoPolygons.size(); i++) {

				GeoPolygon geoPolygon = (GeoPolygon) geoPolygons.get(i);// 画面有可能是多部件，需分解
				// Layers with topology disabled keep the part as drawn; otherwise overlap with
				// existing features is cut away.
				if (SketchPretreatment.isTopologyDisable(table)) {// 最好有判断，有些图层不需要计算重叠处理
					geoTopResult = geoPolygon;
				} else {
					geoTopResult = this.PolygonTopoDifferenceByEnv(geoPolygon);// 抠除空间图层内的面
				}

				// Parts with a null result are dropped; the rest are split again, because a
				// difference can yield several parts.
				if (geoTopResult != null) {
					// 最终再分解得到的可能是单部件多个面
					lstGeoPolygon.addAll(SpatialAnylize.simplify(geoTopResult));
				}
			}

			for (i = 0; i < lstGeoPolygon.size(); i++) {
				geoTopResult = lstGeoPolygon.get(i);
				if (geoTopResult != null) {
					// Returning here first deletes parts saved in earlier passes from the database
					// and from dataRows; afterSaveEditOption is not run.
					if (this.isBeyoundBoundary(geoTopResult)) {
						this.deleteSavedRows();
						return (SketchResultType.SketchBeyondBoundary.getValue());
					}

					preTreatData.clear();
					afterTreatData.clear();
					tableName = table.getTableName();
					dataRow = new DataRow(tableName);
					dataRow.setGeometry(geoTopResult);
					preTreatData.add(dataRow);
					if (!beforeEditOperation(table, preTreatData)) {
						this.deleteSavedRows();
						return (SketchResultType.SketchBusinessCheckError.getValue());
					}
					if (!beforeEditOperation2(table, preTreatData)) {
						this.deleteSavedRows();
						return (SketchResultType.SketchBusinessCheckError.getValue());
					}
					this.beforeSaveEditOption(table, preTreatData, afterTreatData);
					// When interceptors supply no rows, the original row is saved.
					if (afterTreatData.isEmpty()) {
						afterTreatData.add(dataRow);
					}

					// Every output row is saved; pk_uid is cleared right after each first save, so
					// the next row gets a new id.
					for (DataRow row : afterTreatData) {

						if (this.pk_uid == null) {
							row.save();
							this.pk_uid = row.getId();
							this.dataRows.add(row);
							// 重置pk_uid，下一个面重新生成
							this.pk_uid = null;
						} else {
							// 统一uid
							row.setValue("PK_UID", this.pk_uid);
							row.save();
							this.dataRows.add(row);

						}
					}
				}
			}
		} else if (this.sketchGeometryType == SketchGeometryType.SketchSimplePoint) {// 画点

			// One row per coordinate pair, e.g. three points give three rows; on failure the
			// caller's point list is cleared and rows saved in earlier passes stay saved.
			for (i = 0; i < this.copyGeoPoints.length / 2; i++) {
				geoPoint = null;
				geoPoint = this.createPointGeometry(i);
				if (geoPoint == null) {
					this.geoPoints.clear();
					return (SketchResultType.SketchLineInvalid.getValue());
				} else {
					if (this.isBeyoundBoundary(geoPoint)) {
						this.geoPoints.clear();
						return (SketchResultType.SketchBeyondBoundary.getValue());
					}
				}
				preTreatData.clear();
				afterTreatData.clear();
				tableName = table.getTableName();
				dataRow = new DataRow(tableName);
				dataRow.setGeometry(geoPoint);
				preTreatData.add(dataRow);
				if (!beforeEditOperation(table, preTreatData)) {
					this.geoPoints.clear();
					return (SketchResultType.SketchBusinessCheckError.getValue());
				}
				if (!beforeEditOperation2(table, preTreatData)) {
					this.geoPoints.clear();
					return (SketchResultType.SketchBusinessCheckError.getValue());
				}
				beforeSaveEditOption(table, preTreatData, afterTreatData);
				if (afterTreatData.size() != 0) {
					dataRow = afterTreatData.get(0);
				}

				dataRow.save();
				this.dataRows.add(dataRow);
			}
		}
		// After any branch, the first saved row is selected and brought into view, then after-save
		// interceptors get all rows.
		if (!(this.dataRows.size() == 0)) {
			this.handleIfOutView(this.dataRows.get(0), true);
			// The cast holds because dataRows is created as an ArrayList in the constructor.
			this.afterSaveEditOption(table, (ArrayList<DataRow>) this.dataRows, new ArrayList<DataRow>());
		} else {
			// Also reached when every polygon part was dropped, so nothing was saved.
			return (SketchResultType.SketchLineInvalid.getValue());
		}

		return (SketchResultType.SketchSuccessfull.getValue());
	}

	/**
	 * Gives false when no attributed layer is found for this layer, so no boundary check is done.
	 */
	private boolean isBeyoundBoundary(IGeometry geometry) {
		boolean result = false;

		// 本图层则根据属性来确定范围
		FeatureLayer attributedLayer = SketchPretreatment.getAttributedLayer(this.featureLayer, this.mapControl);
		if (attributedLayer != null) {
			result = SketchPretreatment.isBeyoundBoundary(geometry, attributedLayer);
		}

		return result;
	}

	/**
	 * Always clears the selection; only when isDo is true is the row selected and the change
	 * announced.
	 */
	private void handleIfOutView(DataRow dataRow, boolean isDo) {
		IGeometry targetGeometry = (IGeometry) dataRow.getGeometry();

		if (targetGeometry != null) {

			this.mapControl.getGeoMap().clearSelections();

			if (isDo) {
				this.featureLayer.select(dataRow.getId());
				mapControl.getGeoMap().onSelectionChanged();
			}

			// 查询获得地图可视范围

			if (!this.mapControl.getGeoMap().getViewBound().intersect(targetGeometry.getEnvelope())) {
				// 移动到目标位置
				mapControl.getGeoMap().moveTo(targetGeometry);
			} else {
				mapControl.getGeoMap().refreshAsync();
			}
		}
	}

	/**
	 * Deletes and forgets every saved row, so a later undo or redo has nothing to act on.
	 */
	private void deleteSavedRows() {
		for (DataRow row : this.dataRows) {
			row.deleteInDB();
		}
		this.dataRows.clear();
	}

	private boolean beforeEditOperation(Table table, ArrayList<DataRow> datarows) {
		return EditInterceptorManager.getInstance().beforeEditOperation(table, datarows,
				EditInterceptorBase.EditInterceptorType.InterceptorAdd);
	}

	/**
	 * The same list is passed as both the rows being checked and the result list.
	 */
	private boolean beforeEditOperation2(Table table, ArrayList<DataRow> datarows) {
		return EditInterceptorManager.getInstance().beforeEditOperation2(table, datarows, datarows,
				EditInterceptorBase.EditInterceptorType.InterceptorAdd);
	}

	/**
	 * Fields are auto-filled before the save interceptors run, so interceptors see the filled
	 * values.
	 */
	private void beforeSaveEditOption(Table table, ArrayList<DataRow> datarows, ArrayList<DataRow> datarows2k) {
		CommonAutoFillField.autoFillField(this.mapControl, table, datarows, 0);
		EditInterceptorManager.getInstance().beforeSaveEditOption(table, datarows, datarows2k, this.belongGroup,
				EditInterceptorBase.EditInterceptorType.InterceptorAdd, null);
	}

	private void afterSaveEditOption(Table table, ArrayList<DataRow> datarows, ArrayList<DataRow> datarows2k) {
		EditInterceptorManager.getInstance().afterSaveEditOption(table, datarows, datarows2k, this.belongGroup,
				EditInterceptorBase.EditInterceptorType.InterceptorAdd);
	}

}
