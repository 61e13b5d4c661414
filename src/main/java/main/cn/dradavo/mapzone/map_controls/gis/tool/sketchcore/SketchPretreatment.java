/*
 * Static helpers for editing sketched shapes against feature layers: finding intersecting,
 * enclosing or largest-overlap features, testing whether shapes connect, cutting a row's geometry
 * by a layer, and filling area and length fields. Spatial lookups share one pattern: query the
 * layer's feature class with the shape's envelope, refine each candidate with SpatialAnylize
 * predicates, then read full rows from the layer table by primary key. The measurement path runs
 * calculateAreaAndLengthByStructP for raw values, then calculateAreaAndLengthByStruct for unit
 * conversion, then setCalculateResult to write them; modifyDataRowByStruct chains all three. No
 * state is shared between calls.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore;

import android.text.TextUtils;

import com.draderio.mapzone.data.bean.AutofillAreaOrLengthBean;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.FileUtils;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureCursor;
import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.AppUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * Every member is static and stateless, so calls can be made in any order.
 */
public class SketchPretreatment {

    /**
     * 判断该数据是否与目标数据中任一数据相接
     *
     * @param preRows    即将更新的小班
     * @param targetRows 连接的对象
     * @return true 相接
     */
    private static boolean getConnectedData(DataRow preRows, List<DataRow> targetRows) {
        // The flag ends true as soon as preRows touches any row in targetRows, and the loop stops
        // there; an empty target list gives false.
        boolean hasNoConnectedData = false;
        for (DataRow dataRow1 : targetRows) {
            if (SpatialAnylize.IsTouches((IGeometry) preRows.getGeometry(), (IGeometry) dataRow1.getGeometry())) {
                hasNoConnectedData = true;
                break;
            }
        }
        return hasNoConnectedData;
    }

    /**
     * 判断图形列表是否有连接的
     *
     * @param preRows
     * @return
     */
    public static boolean isConnectedA(List<DataRow> preRows) {
        // Each row is tested in turn against all the others. i advances only while rows touch
        // something, so the loop stops at the first isolated row, and i == size means every row
        // touches at least one other. Example: with rows A, B and C, where A touches B and C
        // touches nothing, i goes 0, 1, 2, then C fails and 2 == 3 gives false. This is a pairwise
        // test, so two touching pairs that lie apart still give true. The list must be non-empty
        // because get(0) runs first, and a single row has no partner, so it gives false.
        int count = preRows.size();
        int i = 0;
        boolean hasConnectedData;
        do {
            // A fresh copy is made on each pass, so removing the current row never changes
            // preRows.
            List<DataRow> targetRows = new ArrayList<>(preRows);
            DataRow dataRow = preRows.get(i);
            targetRows.remove(dataRow);
            hasConnectedData = getConnectedData(dataRow, targetRows);
            if (hasConnectedData) {
                i++;
            }
        } while (count > i && hasConnectedData);
        return i == preRows.size();
    }

    /**
     * 判断图形列表是否连接
     *
     * @param dataRows 数据列表
     * @return true 相连
     */
    public static boolean isConnected(List<DataRow> dataRows) {
        // The first geometry chooses the path. Polygons are merged with PolygonTopoUnion, and
        // anything else is merged pairwise with Union. The rows count as connected when the merge
        // collapses to one part. The list must be non-empty.
        boolean result = true;
        List<IGeometry> geometries = new ArrayList<>();
        for (DataRow dataRow : dataRows) {
            geometries.add((IGeometry) dataRow.getGeometry());
        }
        IGeometry geometry1 = geometries.get(0);
        if (geometry1 instanceof GeoMultiPolygon || geometry1 instanceof GeoPolygon) {
            // One polygon, or a multipolygon holding exactly one polygon, means all inputs form
            // one region. Example: two squares sharing an edge merge to one part, while two
            // squares lying apart give a count of 2 and false.
            IGeometry geometry = SpatialAnylize.PolygonTopoUnion(geometries);
            if (geometry instanceof GeoMultiPolygon) {
                return ((GeoMultiPolygon) geometry).getPolygonCount() == 1;
            } else if (geometry instanceof GeoPolygon) {
                return true;
            } else {
                return false;
            }
        } else {
            IGeometry geometry = geometries.get(0);
            int size = geometries.size();
            for (int i = 1; i < size; i++) {
                // The union is folded left to right, as ((g0 ∪ g1) ∪ g2) and so on, so each step
                // merges the running result with the next geometry.
                geometry = SpatialAnylize.Union(geometry, geometries.get(i));
            }
            if (geometry instanceof GeoMultiLine) {
                return ((GeoMultiLine) geometry).getGeoLineCount() == 1;
            } else if (geometry instanceof GeoLine) {
                return true;
            }
        }
        // Geometries that merge to neither a line nor a multiline, such as points, end here as not
        // connected.
        return false;
    }

    /**
     * 该空间与哪一个图层相交
     *
     * @param selectGeoJson 小班
     * @param layers
     * @return
     */
    public static FeatureLayer getIntersectLayer(IGeometry selectGeoJson, List<FeatureLayer> layers) {
        // Layers are tried in list order and the first hit is returned. Each layer's features near
        // the shape are first merged into one geometry, so the test runs against the layer's
        // combined coverage there, not against a single feature.
        for (FeatureLayer featureLayer : layers) {
            IGeometry geometry = SketchPretreatment.getNearbyGeometryInLayer(selectGeoJson, featureLayer);
            if (geometry == null) {
                continue;
            }
            // A layer with nothing near the shape has already been skipped, so only merged
            // coverage that really intersects selects the layer.
            if (SpatialAnylize.IsIntersect(geometry, selectGeoJson)) {
                return featureLayer;
            }
        }
        return null;
    }

    /**
     * 获取同一地类指定图形ID之外且相交或被包含的的图斑集
     *
     * @param featureLayer
     * @param pGeo
     * @param lstGeoSetOut
     * @param lstPolygonIDOut
     * @param nExcludeID
     * @return true: 获取相交的图形成功 false： 获取相交的图形失败
     */
    public static boolean getGeoSet(FeatureLayer featureLayer, IGeometry pGeo, List<IGeometry> lstGeoSetOut, List<Integer> lstPolygonIDOut, int nExcludeID) {
        // The output lists are appended to, not cleared, and they stay parallel:
        // lstGeoSetOut.get(k) belongs to lstPolygonIDOut.get(k). A null output list gives false
        // before any query runs.
        if (lstPolygonIDOut == null || lstGeoSetOut == null) {
            return false;
        }
        IFeatureClass featureClass = featureLayer.getFeatureClass();
        Envelope env = pGeo.getEnvelope();
        // The query is built from pGeo's envelope, and every returned feature is still checked
        // exactly below.
        QueryFilter qf = new QueryFilter("", "", env, -1);
        IFeatureCursor featureCursor = featureClass.rendererQuery(qf, null);
        if (featureCursor == null) {
            return false;
        }
        IFeature feature = featureCursor.getNext();
        while (feature != null) {
            // Feature ids are parsed as integers, so a non-numeric id throws
            // NumberFormatException. Passing -1 as nExcludeID skips only a feature whose id is -1.
            int nPolygonID = Integer.parseInt(feature.getId());
            if (nPolygonID == nExcludeID) {
                feature = featureCursor.getNext();
                continue;
            }
            IGeometry geo = feature.getGeometry();
            // A feature is kept if it intersects pGeo or lies wholly inside pGeo. The container
            // here is pGeo, which is the reverse of getIntersectFeature.
            boolean bIntersect = SpatialAnylize.IsIntersect(geo, pGeo) || SpatialAnylize.IsContains(pGeo, geo);
            if (bIntersect) {
                lstGeoSetOut.add(geo);
                lstPolygonIDOut.add(nPolygonID);
            }
            feature = featureCursor.getNext();
        }
        featureCursor.close();
        // Because the lists are not cleared, true also results when lstGeoSetOut already held
        // entries before the call.
        return !lstGeoSetOut.isEmpty();
    }

    /**
     * 获取同一地类指定图形之外且相交或被包含的的图斑集
     *
     * @param featureLayer 参考图层
     * @param pGeo         参考几何
     * @return 相交的dataRow列表
     */
    @Deprecated
    public static List<DataRow> getGeoSet(FeatureLayer featureLayer, IGeometry pGeo) {
        // Gives exactly getIntersectData's result, including null when no cursor is returned.
        return getIntersectData(featureLayer, pGeo);
    }

    /**
     * 获取该图层中与要素相交或完全包裹的要素
     *
     * @param featureLayer
     * @param pGeo
     * @return
     */
    public static List<IFeature> getIntersectFeature(FeatureLayer featureLayer, IGeometry pGeo) {
        // Always returns a list, which is empty when there is no cursor or no feature matches. A
        // feature is kept when it intersects pGeo or wholly encloses it, because the feature is
        // passed as the container.
        List<IFeature> lstGeoSetOut = new ArrayList<>();

        QueryFilter qf = new QueryFilter("", "", pGeo.getEnvelope(), -1);
        IFeatureCursor featureCursor = featureLayer.getFeatureClass().rendererQuery(qf, null);
        if (featureCursor == null) {
            return lstGeoSetOut;
        }

        IFeature feature = featureCursor.getNext();
        while (feature != null) {
            IGeometry geo = feature.getGeometry();
            boolean bIntersect = SpatialAnylize.IsIntersect(geo, pGeo) || SpatialAnylize.IsContains(geo, pGeo);
            if (bIntersect) {
                lstGeoSetOut.add(feature);
            }
            feature = featureCursor.getNext();
        }
        featureCursor.close();
        return lstGeoSetOut;
    }


    /**
     * 获取该图层中与要素相交或完全包裹的要素
     *
     * @param featureLayer
     * @param pGeo
     * @return
     */
    public static List<DataRow> getIntersectData(FeatureLayer featureLayer, IGeometry pGeo) {

        // Matching feature ids are gathered into one IN clause, and the rows are then read from
        // the layer table in a single Query. A null cursor gives null, not an empty list.
        IFeatureClass featureClass = featureLayer.getFeatureClass();
        Table table = featureLayer.getTable();
        Envelope env = pGeo.getEnvelope();
        QueryFilter qf = new QueryFilter("", "", env, -1);
        IFeatureCursor featureCursor = featureClass.rendererQuery(qf, null);
        if (featureCursor == null) {
            return null;
        }
        String strPolygonID;
        StringBuilder Where = new StringBuilder("pk_uid in(");

        IFeature feature = featureCursor.getNext();
        while (feature != null) {
            strPolygonID = feature.getId();
            // 获取几何图形
            IGeometry geo = feature.getGeometry();
            // A feature that wholly encloses pGeo is added and ends the scan, so later features
            // are not examined. Ids collected before it stay in the clause.
            boolean bContains = SpatialAnylize.IsContains(geo, pGeo);
            if (bContains) {
                Where.append(strPolygonID).append(",");
                break;
            }
            boolean bIntersect = SpatialAnylize.IsIntersect(geo, pGeo);
            if (bIntersect) {
                Where.append(strPolygonID).append(",");
            }
            feature = featureCursor.getNext();
        }
        // When no id was appended, the builder still ends in '(' rather than a comma, so an empty
        // list is returned.
        if (Where.charAt(Where.length() - 1) != ',') {
            featureCursor.close();
            return new ArrayList<>();
        }
        // Example: ids 12 and 15 build "pk_uid in(12,15,". The trailing comma is removed and ')'
        // is added, giving "pk_uid in(12,15)".
        Where.deleteCharAt(Where.length() - 1);
        Where.append(")");

        featureCursor.close();
        RecordSet recordSet = table.Query("*", Where.toString());
        // A null RecordSet is passed on as null, so callers must handle both null and an empty
        // list.
        return recordSet == null ? null : recordSet.getDataRows();
    }

    /**
     * 获取相交面积最大且获取表的dataRow
     *
     * @param featureLayer
     * @param pGeo
     * @return
     */
    public static DataRow getIntersectMaxData(FeatureLayer featureLayer, IGeometry pGeo) {
        // The largest-overlap feature is found first, and its full row is then read by primary
        // key. The result is null when nothing overlaps or the key matches no row.
        IFeature intersectMaxFeature = getIntersectMaxFeatureByPartOfTheOverlap(featureLayer, pGeo);
        if (intersectMaxFeature != null) {
            Table table = featureLayer.getTable();
            String strID = intersectMaxFeature.getId();
            // Only the first row of the result is used, even if the key matches more than one.
            RecordSet rd = table.Query("*", "PK_UID='" + strID + "'");
            if (rd != null && rd.size() > 0) {
                return rd.get(0);
            }
        }
        return null;
    }

    public static IFeature getIntersectMaxFeatureByPartOfTheOverlap(FeatureLayer featureLayer, IGeometry pGeo) {
        // Starting at -1 lets the first feature win even when its overlap area is 0, for example a
        // feature that only shares an edge. As a result, any intersecting feature yields a
        // non-null result.
        double intersectMax = -1;
        List<IFeature> intersectFeatures = SketchPretreatment.getIntersectFeature(featureLayer, pGeo);
        IFeature rdReturn = null;
        for (IFeature feature : intersectFeatures) {
            // 获取几何图形
            IGeometry geo = feature.getGeometry();
            List<IGeometry> list = SpatialAnylize.Intersect(geo, pGeo);

            double area = 0;
            // The overlap area is summed over all intersection pieces, counting only polygon
            // pieces, and measured with ZoneType3. Line or point pieces add nothing.
            for (int i = 0; i < list.size(); i++) {
                IGeometry geo1 = list.get(i);
                if (geo1 instanceof GeoPolygon) {
                    GeoPolygon geoPolygon = (GeoPolygon) geo1;
                    area += geoPolygon.getAreaEx(ZoneType.ZoneType3);
                } else if (geo1 instanceof GeoMultiPolygon) {
                    GeoMultiPolygon geoPolygon = (GeoMultiPolygon) geo1;
                    area += geoPolygon.getAreaEx(ZoneType.ZoneType3);
                }
            }

            // The strict greater-than keeps the earlier feature when areas are equal, so ties go
            // to cursor order.
            if (area > intersectMax) {
                intersectMax = area;
                rdReturn = feature;
            }
        }
        return rdReturn;
    }

    /**
     * 获取完全包裹该图形的图层dataRow
     *
     * @param featureLayer
     * @param pGeo
     * @return
     */
    public static DataRow getContainsData(FeatureLayer featureLayer, IGeometry pGeo) {
        // Returns the row of the first feature, in cursor order, that wholly encloses pGeo. Any
        // other enclosing features are ignored.
        Envelope env = pGeo.getEnvelope();
        QueryFilter qf = new QueryFilter("", "", env, -1);
        IFeatureCursor featureCursor = featureLayer.getFeatureClass().rendererQuery(qf, null);
        if (featureCursor == null) {
            return null;
        }
        IFeature iFeature = null;
        IFeature feature = featureCursor.getNext();
        while (feature != null) {
            // 获取几何图形
            IGeometry geo = feature.getGeometry();
            boolean bContains = SpatialAnylize.IsContains(geo, pGeo);
            if (bContains) {
                iFeature = feature;
                break;
            }
            feature = featureCursor.getNext();
        }
        // The cursor is closed before the table query, in both the found and not-found cases.
        featureCursor.close();

        if (iFeature != null) {
            Table table = featureLayer.getTable();
            String strID = iFeature.getId();
            // The id is quoted as text in the PK_UID condition, unlike the unquoted IN list in
            // getIntersectData.
            RecordSet rd = table.Query("*", "PK_UID='" + strID + "'");
            if (rd != null && rd.size() > 0) {
                return rd.get(0);
            }
        }
        return null;
    }

    /**
     * 判断该空间是否超出他的边界
     *
     * @param pGeo
     * @param featureLayer
     * @return true 超出 false 不超出
     */
    public static boolean isBeyoundBoundary(IGeometry pGeo, FeatureLayer featureLayer) {
        // Passes -1 as the excluded id, collects the features that intersect or lie inside pGeo,
        // and hands that set to the list overload. The boolean result of getGeoSet is not needed,
        // since an empty set is handled there.
        List<IGeometry> lstGeoSetOut = new ArrayList<>();
        List<Integer> lstPolygonIDOut = new ArrayList<>();
        getGeoSet(featureLayer, pGeo, lstGeoSetOut, lstPolygonIDOut, -1);
        return isBeyoundBoundary(pGeo, lstGeoSetOut);
    }

    /**
     * 判断该图形是否包含在指定图形集合里
     *
     * @param pGeo
     * @param lstGeoSetOut
     * @return false 在集合里的 true不在集合里
     */
    public static boolean isBeyoundBoundary(IGeometry pGeo, List<IGeometry> lstGeoSetOut) {
        // A null or empty set means no geometry can hold the shape, so the shape counts as beyond
        // the boundary.
        if (lstGeoSetOut == null || lstGeoSetOut.isEmpty()) {
            return true;
        }
        // Each geometry is tested on its own, so the shape must fit inside a single one. Example:
        // a shape straddling two adjacent features is contained by neither, which gives true.
        for (IGeometry geometry : lstGeoSetOut) {
            if (SpatialAnylize.IsContains(geometry, pGeo)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断禁用拓扑的逻辑
     *
     * @param table 要编辑的图层
     * @return true 禁用输拓扑 false 可以使用拓扑
     */
    public static boolean isTopologyDisable(Table table) {
        Struct structInfo = table.getStructInfo();
        // Topology is disabled only when the struct exists and its forbid-topology value equals
        // "1", ignoring case. A table without a struct allows topology.
        if (structInfo != null && structInfo.getForbidTopology().equalsIgnoreCase("1")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取列表的图形集合
     *
     * @param pGeo
     * @param featureLayer
     * @return
     */
    private static IGeometry getNearbyGeometryInLayer(IGeometry pGeo, FeatureLayer featureLayer) {
        // Returns null when nothing is found, the geometry itself when one is found, and otherwise
        // their PolygonTopoUnion. getIntersectLayer relies on the null to skip a layer.
        List<IGeometry> lstGeoSetOut = new ArrayList<>();
        List<Integer> lstPolygonIDOut = new ArrayList<>();
        getGeoSet(featureLayer, pGeo, lstGeoSetOut, lstPolygonIDOut, -1);
        int size = lstGeoSetOut.size();
        if (size == 0) {
            return null;
        } else if (size == 1) {
            return lstGeoSetOut.get(0);
        } else {
            return SpatialAnylize.PolygonTopoUnion(lstGeoSetOut);
        }
    }

    /**
     * 返回该图层关联的图层
     *
     * @param featureLayer2 本层
     * @param mapControl    地图
     * @return 超级边界图层
     */
    public static FeatureLayer getAttributedLayer(FeatureLayer featureLayer2, MapControl mapControl) {
        return getAttributedLayer(featureLayer2.getTable(), mapControl);
    }

    /**
     * 返回该表关联的图层
     *
     * @param table      参考表
     * @param mapControl 地图
     * @return 附属图层
     */
    public static FeatureLayer getAttributedLayer(Table table, MapControl mapControl) {
        Struct structInfo = table.getStructInfo();

        // The struct's forbid-super-boundary value is read as a table name and looked up in the
        // map's layers. The method returns null when there is no struct, the value is null, or the
        // value equals this table's own alias, so the table's own alias is never looked up.
        String attributeLayer = structInfo == null ? null : structInfo.getForbidSuperBoundary();
        if (attributeLayer != null && !attributeLayer.equals(table.getTableAliasName())) {
            return mapControl.getGeoMap().getFeatureLayerByTableName(attributeLayer);
        }
        return null;
    }


    /**
     * 切割几何、返回切割后的DataRow
     *
     * @param featureLayer 参考图层
     * @param dataRow      参考几何
     * @param createOutLayer      true:创建剩余部分dataRow  false:不创建剩余部分的dataRow
     * @return 切割后的dataRow
     */
    public static List<DataRow> cut(FeatureLayer featureLayer, DataRow dataRow, boolean createOutLayer) {
        // The row's geometry is cut by every intersecting row of featureLayer. Each intersection
        // piece becomes a new row, and when createOutLayer is true, the part left over becomes one
        // more row. If nothing intersects, the result is the input row itself (the same object)
        // when createOutLayer is true, and an empty list otherwise.
        IGeometry pGeo = (IGeometry) dataRow.getGeometry();
        List<DataRow> dataRows = new ArrayList<>();
        List<DataRow> intersectData = getIntersectData(featureLayer, pGeo);
        if (intersectData == null || intersectData.size() == 0) {
            if (createOutLayer) {
                dataRows.add(dataRow);
            }
            return dataRows;
        }

        List<IGeometry> intersectGeometrys = new ArrayList<>();
        for (DataRow data : intersectData) {
            IGeometry geometry = (IGeometry) data.getGeometry();
            // One row may yield several pieces, and all of them are kept in order.
            List<IGeometry> list = SpatialAnylize.Intersect(pGeo, geometry);
            if (list != null && !list.isEmpty()) {
                intersectGeometrys.addAll(list);
            }
        }

        if (intersectGeometrys.isEmpty()) {
            if (createOutLayer) {
                dataRows.add(dataRow);
            }
            return dataRows;
        }

        IGeometry outIGeometry = pGeo;
        String tableName = dataRow.getTableName();
        for (IGeometry geometry : intersectGeometrys) {
            // The remainder is found by subtracting each piece in turn. Once Difference yields
            // null, it stays null, and no remainder row is added. Example: a square lying half
            // inside one feature gives one inside piece, plus the outer half as the remainder.
            outIGeometry = outIGeometry == null ? null : SpatialAnylize.Difference(outIGeometry, geometry);
            // New rows carry only the input's table name and their piece's geometry. No attribute
            // values of the input row are copied onto them.
            DataRow drNew = new DataRow(tableName);
            drNew.setGeometry(geometry);
            dataRows.add(drNew);
        }

        if (createOutLayer && outIGeometry != null) {
            DataRow drNew = new DataRow(tableName);
            drNew.setGeometry(outIGeometry);
            dataRows.add(drNew);
        }
        return dataRows;
    }

    /**
     * 切割几何、返回各几何与参考几何相交的部分
     *
     * @param IGeometrys 参考判断几何
     * @param dataRow      参考几何
     * @return 与参考几何相交的部分
     */
    public static HashMap<String[],List<IGeometry>> cut(HashMap<String[],IGeometry> IGeometrys, DataRow dataRow) {
        // Each non-null geometry is intersected with the row's geometry and kept under its key
        // only when the result is non-empty. The input geometries are changed in place: their
        // coordinate system is overwritten with the row's before intersecting. Keys are arrays,
        // which hash by identity, so lookups in the result must use the same array objects as the
        // input map.
        IGeometry pGeo = (IGeometry) dataRow.getGeometry();
        HashMap<String[],List<IGeometry>> layerIGeometrys = new HashMap<>();
        for (String[] keyBean : IGeometrys.keySet()) {
            IGeometry geometry = IGeometrys.get(keyBean);
            if (geometry != null) {
                geometry.setCoordinateSystem(pGeo.getCoordinateSystem());
                List<IGeometry> list = SpatialAnylize.Intersect(pGeo, geometry);
                if (list != null && !list.isEmpty()) {
                    layerIGeometrys.put(keyBean, list);
                }
            }
        }

        return layerIGeometrys;
    }

    /**
     * 根据表规则修改DataRow
     *
     * @param table   table
     * @param datarow datarow
     */
    public static void modifyDataRowByStruct(Table table, DataRow datarow) {
        // The row is changed in place, using the converted strings from
        // calculateAreaAndLengthByStruct.
        String[] calculateResult = calculateAreaAndLengthByStruct(table, datarow);
        setCalculateResult(datarow, calculateResult);
    }


    public static void setCalculateResult(DataRow datarow, String[] calculateResult) {

        // 面积
        if (!TextUtils.isEmpty(calculateResult[3])){
            datarow.setValue(calculateResult[3], calculateResult[5]);
        }

        // 周长
        if (!TextUtils.isEmpty(calculateResult[0])) {
            datarow.setValue(calculateResult[0], calculateResult[2]);
        }
    }

    /**
     * 计算并获取面积和周长的字段、单位和值
     *
     * @param table   表
     * @param datarow dataRow
     * @return 面积和周长 String数组 0.周长字段 1.周长单位 2.周长值 3.面积字段 4.面积单位 5.面积值
     */
    public static String[] calculateAreaAndLengthByStruct(Table table, DataRow datarow) {
        // The raw values come back as strings and are parsed here, while calculateResultP[1] holds
        // the units. Each value is then converted to its unit and rounded by the table's precision
        // rules. An unrecognised unit makes the converted entry null.
        String[][] calculateResultP = calculateAreaAndLengthByStructP(table, datarow);
        double length = Double.valueOf(calculateResultP[0][1]);
        double area = Double.valueOf(calculateResultP[0][3]);
        return new String[]{calculateResultP[0][0], calculateResultP[1][0],
                getMeasureLength(calculateResultP[1][0], length, table),
                calculateResultP[0][2], calculateResultP[1][1],
                getMeasureArea(calculateResultP[1][1],area, table)};
    }

    /**
     * 计算并获取面积和周长、字段和单位（控制数据计算和单位换算分开）
     *
     * @param table   表
     * @param dataRow 形状
     * @return String[][0] 0.周长字段 1.周长值 2.面积字段 3.面积值 String[][1]
     * ：0.周长单位  1.面积单位
     */
    public static String[][] calculateAreaAndLengthByStructP(Table table, DataRow dataRow) {
        // The struct, both autofill beans and the row's geometry must be non-null. A value is
        // computed only when its bean is valid and its field exists in the table; otherwise it
        // stays 0 and is returned as "0.0".
        Struct structInfo = table.getStructInfo();
        AutofillAreaOrLengthBean autofillAreaIngo = structInfo.getAutofillAreaValue();
        AutofillAreaOrLengthBean autofillLengthIngo = structInfo.getAutofillLengthValue();

        IGeometry geometry = (IGeometry) dataRow.getGeometry();
        String areaTimeField = autofillAreaIngo.getSelectedField();
        String lengthTimeField = autofillLengthIngo.getSelectedField();
        String areaUnit = autofillAreaIngo.getSelectedUnit();
        String lengthUnit = autofillLengthIngo.getSelectedUnit();

        boolean lengthNeedCaluate = autofillLengthIngo.isValid() && table.getField(lengthTimeField) != null;
        boolean areaNeedCaluate = autofillAreaIngo.isValid() && table.getField(areaTimeField) != null;
        double length = 0;
        double area = 0;

        // Count cases 2, 3 and 5 measure by zone, with the bean's projection coordinate read as a
        // zone type value. Any other case transforms the geometry into the SRID chosen by
        // getProjectCoordinate and measures it there.
        boolean lengthByZoneType = isCalculateByZoneType(autofillLengthIngo.getCountCase());
        boolean areaByZoneType = isCalculateByZoneType(autofillAreaIngo.getCountCase());

        switch (geometry.getGeometryType()) {

            // Lines get only a length. Their area stays 0 even when an area field is configured.
            case GeometryTypePolyline:
                if (lengthNeedCaluate) {
                    if (lengthByZoneType) {
                        // 按带计算(获得的长度单位是米)
                        length = ((GeoLine) geometry).getLengthEx(getZoneTypeToCalculate(autofillLengthIngo.getProjectionCoordinate()));
                    } else {
                        // 按投影坐标转换计算(获得的长度单位是米)
                        GeoLine transform = (GeoLine) transform(geometry, CoordinateSystem.create(getProjectCoordinate(geometry, autofillLengthIngo)));
                        length = transform.getLength();
                    }
                }
                break;

            case GeometryTypePolygon:
                // Polygons get both values, each using its own bean's count case, so length and
                // area may be measured in different systems.
                GeoPolygon geoPolygon = (GeoPolygon) geometry;
                if (lengthNeedCaluate) {
                    if (lengthByZoneType) {
                        // 按带计算(获得的长度单位是米)
                        length = geoPolygon.getLengthEx(getZoneTypeToCalculate(autofillLengthIngo.getProjectionCoordinate()));
                    } else {
                        // 按投影坐标转换计算(获得的长度单位是米)
                        GeoPolygon transform = (GeoPolygon) transform(geometry, CoordinateSystem.create(getProjectCoordinate(geometry, autofillLengthIngo)));
                        length = transform.getLength();
                    }
                }
                if (areaNeedCaluate) {
                    if (areaByZoneType) {
                        // 按带计算(获得的面积单位是平方米)
                        area = geoPolygon.getAreaEx(getZoneTypeToCalculate(autofillAreaIngo.getProjectionCoordinate()));
                    } else {
                        // 按投影坐标转换计算(获得的面积单位是平方米)
                        GeoPolygon transform = (GeoPolygon) transform(geometry, CoordinateSystem.create(getProjectCoordinate(geometry, autofillAreaIngo)));
                        area = transform.getArea();
                    }
                }
                break;

            case GeometryTypeMultiPolyline:
                if (lengthNeedCaluate) {
                    if (lengthByZoneType) {
                        // 按带计算(获得的长度单位是米)
                        length = ((GeoMultiLine) geometry).getLengthEx(getZoneTypeToCalculate(autofillLengthIngo.getProjectionCoordinate()));
                    } else {
                        // 按投影坐标转换计算
                        GeoMultiLine transform = (GeoMultiLine) transform(geometry, CoordinateSystem.create(getProjectCoordinate(geometry, autofillLengthIngo)));
                        length = transform.getLength();
                    }
                }
                break;

            case GeometryTypeMultiPolygon:
                // Multipolygons follow the same two-value logic as single polygons.
                GeoMultiPolygon geoMultiPolygon = (GeoMultiPolygon) geometry;

                if (lengthNeedCaluate) {
                    if (lengthByZoneType) {
                        // 按带计算(获得的长度单位是米)
                        length = geoMultiPolygon.getLengthEx(getZoneTypeToCalculate(autofillLengthIngo.getProjectionCoordinate()));
                    } else {
                        // 按投影坐标转换计算(获得的长度单位是米)
                        GeoMultiPolygon transform = (GeoMultiPolygon) transform(geometry, CoordinateSystem.create(getProjectCoordinate(geometry, autofillLengthIngo)));
                        length = transform.getLength();
                    }
                }

                if (areaNeedCaluate) {
                    if (areaByZoneType) {
                        // 按带计算(获得的面积单位是平方米)
                        area = geoMultiPolygon.getAreaEx(getZoneTypeToCalculate(autofillAreaIngo.getProjectionCoordinate()));
                    } else {
                        // 按投影坐标转换计算(获得的面积单位是平方米)
                        GeoMultiPolygon transform = (GeoMultiPolygon) transform(geometry, CoordinateSystem.create(getProjectCoordinate(geometry, autofillAreaIngo)));
                        area = transform.getArea();
                    }
                }
                break;
        }

        // Geometry types not listed, such as points, fall through with both values at 0. Result
        // layout: [0] is {length field, length, area field, area} and [1] is {length unit, area
        // unit}.
        return new String[][]{{lengthTimeField, String.valueOf(length), areaTimeField, String.valueOf(area)}, {lengthUnit, areaUnit}};
    }

    private static int getProjectCoordinate(IGeometry geometry, AutofillAreaOrLengthBean surfaceAreaValue) {
        int projectCoordinate;
        // Count case "1" parses the configured projection coordinate as the target SRID, so it
        // must be numeric text.
        if (surfaceAreaValue.getCountCase().equalsIgnoreCase("1")) {// 按投影坐标转换计算
            projectCoordinate = Integer.valueOf(surfaceAreaValue.getProjectionCoordinate());
        } else {
            // 当前坐标系
            CoordinateSystem coor = geometry.getCoordinateSystem();
            // 是否是投影坐标系
            if (!coor.isProjectCoordinateSystem()) {
                // 非投影坐标系时直接使用当前坐标系
                projectCoordinate = coor.getSrid();
            } else {
                // For a projected system, the envelope's centre X, together with the zone type of
                // the current SRID, selects a plane coordinate system, whose SRID becomes the
                // target.
                GeoPoint centrePoint = geometry.getEnvelope().getCentrePoint();
                double longitudeX = centrePoint.getX();
                ZoneType zoneType = CoordinateSystem.getCoordinateSystemZoneType(coor.getSrid());
                CoordinateSystem toCoor = CoordinateSystem.getPlaneCoordinaSystem(coor, longitudeX, zoneType, true);
                projectCoordinate = toCoor.getSrid();
            }
        }
        return projectCoordinate;
    }

    /**
     * 计算面积、字段和单位
     *
     * @return String数组 0.面积字段 1.面积值 2.面积单位
     */
    public static String[] calculateGeometryArea(IGeometry geometry, Table table) {
        // The struct must exist. Its area bean may be null, which the overload treats as
        // unconfigured.
        Struct structInfo = table.getStructInfo();
        AutofillAreaOrLengthBean autofillAreaIngo = structInfo.getAutofillAreaValue();
        return calculateGeometryArea(geometry, autofillAreaIngo);

    }

    public static String[] calculateGeometryArea(IGeometry geometry, AutofillAreaOrLengthBean surfaceAreaValue) {
        String[] calculateResult;
        // Without a valid bean, the area is the geometry's own getArea with no transform, and the
        // field and unit come back as empty strings. Non-polygon types give "0.0".
        if (surfaceAreaValue == null || !surfaceAreaValue.isValid()) {
            double area = 0;

            switch (geometry.getGeometryType()) {

                case GeometryTypePolygon:
                    GeoPolygon geoPolygon = (GeoPolygon) geometry;
                    area = geoPolygon.getArea();
                    break;

                case GeometryTypeMultiPolygon:
                    GeoMultiPolygon geoMultiPolygon = (GeoMultiPolygon) geometry;
                    area = geoMultiPolygon.getArea();
                    break;
            }
            calculateResult = new String[]{"", String.valueOf(area), ""};
            return calculateResult;
        }

        String areaTimeField = surfaceAreaValue.getSelectedField();
        String areaUnit = surfaceAreaValue.getSelectedUnit();
        int accuracy = surfaceAreaValue.getAccuracy();
        double area = 0;

        boolean areaByZoneType = isCalculateByZoneType(surfaceAreaValue.getCountCase());

        switch (geometry.getGeometryType()) {

            case GeometryTypePolygon:
                GeoPolygon geoPolygon = (GeoPolygon) geometry;
                if (areaByZoneType) {
                    // 按带计算(获得的面积单位是平方米)
                    area = geoPolygon.getAreaEx(getZoneTypeToCalculate(surfaceAreaValue.getProjectionCoordinate()));
                } else {
                    // 按投影坐标转换计算(获得的面积单位是平方米)
                    GeoPolygon transform = (GeoPolygon) transform(geometry, CoordinateSystem.create(getProjectCoordinate(geometry, surfaceAreaValue)));
                    area = transform.getArea();
                }
                break;

            case GeometryTypeMultiPolygon:
                GeoMultiPolygon geoMultiPolygon = (GeoMultiPolygon) geometry;

                if (areaByZoneType) {
                    // 按带计算(平方米)
                    area = geoMultiPolygon.getAreaEx(getZoneTypeToCalculate(surfaceAreaValue.getProjectionCoordinate()));
                } else {
                    // 按投影坐标转换计算
                    GeoMultiPolygon transform = (GeoMultiPolygon) transform(geometry, CoordinateSystem.create(getProjectCoordinate(geometry, surfaceAreaValue)));
                    area = transform.getArea();
                }
                break;
        }

        String areaResult;

        // An accuracy of -1 keeps the full double text; otherwise FileUtils formats the value to
        // that many digits. The area is not converted to areaUnit here, and the unit text is only
        // returned beside it.
        if (accuracy != -1) {
            areaResult = FileUtils.doubleToString(area, accuracy, false);
        } else {
            areaResult = String.valueOf(area);
        }

        calculateResult = new String[]{areaTimeField, areaResult, areaUnit};
        return calculateResult;
    }

    /**
     * 通过计算几何与单位，带来换算后的面积字符串
     *
     * @param geometry     形状
     * @param areaUnit     面积单位
     * @param areaAccuracy 计算精度
     * @param areaCountCase 计算范围 1：指定坐标系投影带计算  2：大地单带投影计算  3：大地南北分带投影计算 5：当前坐标系带计算
     * @param areaProjectionCoordinate 投影坐标
     * @return 最终换算的面积字符串
     */
    public static String getGeometryArea(IGeometry geometry, String areaUnit, int areaAccuracy,String areaCountCase,int areaProjectionCoordinate) {
        // A null or non-polygon geometry gives an empty string before any measuring.
        if (geometry == null) {
            return "";
        }
        GeometryType geometryType = geometry.getGeometryType();
        if (geometryType != GeometryType.GeometryTypePolygon && geometryType != GeometryType.GeometryTypeMultiPolygon) {
            return "";
        }

        double area = 0;
        // Unlike the struct-based paths, a count case outside 2, 3 and 5 uses
        // areaProjectionCoordinate itself as the target SRID, with no centre-point selection.
        boolean areaByZoneType = isCalculateByZoneType(areaCountCase);

        switch (geometry.getGeometryType()) {
            case GeometryTypePolygon:
                GeoPolygon geoPolygon = (GeoPolygon) geometry;
                if (areaByZoneType) {
                    // 按带计算(获得的面积单位是平方米)
                    area = geoPolygon.getAreaEx(getZoneTypeToCalculate(areaProjectionCoordinate));
                } else {
                    // 按投影坐标转换计算(获得的面积单位是平方米)
                    GeoPolygon transform = (GeoPolygon) transform(geometry, CoordinateSystem.create(areaProjectionCoordinate));
                    area = transform.getArea();
                }
                break;

            case GeometryTypeMultiPolygon:
                GeoMultiPolygon geoMultiPolygon = (GeoMultiPolygon) geometry;

                if (areaByZoneType) {
                    // 按带计算(平方米)
                    area = geoMultiPolygon.getAreaEx(getZoneTypeToCalculate(areaProjectionCoordinate));
                } else {
                    // 按投影坐标转换计算
                    GeoMultiPolygon transform = (GeoMultiPolygon) transform(geometry, CoordinateSystem.create(areaProjectionCoordinate));
                    area = transform.getArea();
                }
                break;
        }

        // Conversion and rounding go through getMeasureArea, so an area of exactly 0 gives "0" and
        // an unrecognised unit gives null.
        return getMeasureArea(area, areaUnit, areaAccuracy);
    }


    /**
     * 根据投影坐标值获取计算用的分带类型
     *
     * @param zoneType 分带类型值
     * @return zoneType
     */
    private static ZoneType getZoneTypeToCalculate(String zoneType) {
        // The text must be a decimal integer, since Integer.valueOf throws NumberFormatException
        // otherwise.
        return ZoneType.getZoneTypeByValue(Integer.valueOf(zoneType));
    }
    private static ZoneType getZoneTypeToCalculate(int zoneType) {
        return ZoneType.getZoneTypeByValue(zoneType);
    }

    /**
     * 计算时判断按照什么方式计算
     *
     * @param countCase 计算范围 1：指定坐标系投影带计算  2：大地单带投影计算  3：大地南北分带投影计算 5：当前坐标系带计算
     * @return true: 按带计算  false:按投影坐标转换计算
     */
    private static boolean isCalculateByZoneType(String countCase) {
        // countCase must not be null. Case "1" and any value not listed select the
        // projection-transform path.
        return countCase.equals("2")
                || countCase.equals("3")
                || countCase.equals("5");
    }

    /**
     * 通过所给坐标系来转换几何
     *
     * @param geoSrc 被转换的形状
     * @param lineCoorInfo  目标坐标系
     * @return 转换后的几何（坐标系相同时返回原几何）
     */
    private static IGeometry transform(IGeometry geoSrc, CoordinateSystem lineCoorInfo) {
        // When the SRIDs match, the same instance is returned, so callers must not modify the
        // result. Otherwise a clone is transformed, which leaves the source geometry's coordinates
        // untouched.
        IGeometry geoDst = geoSrc;
        CoordinateSystem geoWGSCoor = geoSrc.getCoordinateSystem();
        if ((geoWGSCoor.getSrid() != lineCoorInfo.getSrid())) {
            // 如果坐标系不同则转换
            geoDst = geoDst.Clone();

            GeoTransformer geoTransformer = CoordinateSystem.getTransformer(geoWGSCoor, lineCoorInfo);
            geoTransformer.transform(geoDst);
        }
        return geoDst;
    }

    /**
     * 根据显示单位获取换算后的面积值
     *
     * @param areaAreaUnit    面积单位
     * @param areaAreaHectare 面积 单位：平方米
     * @param table           表
     * @return 面积值
     */
    public static String getMeasureArea(String areaAreaUnit, double areaAreaHectare, Table table) {

        // 获得周长、面积字段要建映射的字段名称
        Struct structInfo = table.getStructInfo();
        // Precision comes from the area bean. A value of -1 falls back to the area field's decimal
        // digits, or to 2 when the table lacks that field.
        AutofillAreaOrLengthBean autofillAreaIngo = structInfo.getAutofillAreaValue();
        String areaTimeField = autofillAreaIngo.getSelectedField();
        int areaPrecision = autofillAreaIngo.getAccuracy();
        if (areaPrecision == -1){
            StructField field = table.getField(areaTimeField);
            areaPrecision = field == null ? 2 : field.iDecimalDigits;
        }

        return getMeasureArea(areaAreaHectare,areaAreaUnit,areaPrecision);
    }

    public static String getMeasureArea(double areaAreaHectare, String areaAreaUnit, int areaPrecision) {
        String areaResult = null;
        // An area of exactly zero returns "0" regardless of unit or precision.
        if (areaAreaHectare == 0){
            return "0";
        }
        NumberFormat numberFormat = NumberFormat.getInstance();
        numberFormat.setGroupingUsed(false);

        // The input is in square metres. Mu multiplies by 0.0015, so 1000 gives 1.5. Hectares
        // divide by 10000, so 25000 gives 2.5. A unit text outside these three returns null, and a
        // null unit makes the switch throw NullPointerException.
        switch (areaAreaUnit) {
            case "平方米":
                areaResult = AppUtils.doubleToString2(areaAreaHectare, areaPrecision,false);
                break;
            case "亩":
                areaResult = AppUtils.doubleToString2(areaAreaHectare * 0.0015, areaPrecision,false);
                break;
            case "公顷":
                areaResult = AppUtils.doubleToString2(areaAreaHectare / 10000, areaPrecision,false);

                break;
        }
        return areaResult;
    }

    /**
     * 根据显示单位获取换算后的周长
     *
     * @param periLengthUnit       单位
     * @param perimeterLengthMeter 周长计算值
     * @param table                表
     * @return 周长值
     */
    public static String getMeasureLength(String periLengthUnit, double perimeterLengthMeter, Table table) {

        // 获得周长字段要建映射的字段名称
        Struct structInfo = table.getStructInfo();
        // Precision is read from the length bean, with the same fallback as for area: -1 uses the
        // length field's decimal digits, or 2 when that field is absent.
        AutofillAreaOrLengthBean autofillLengthIngo = structInfo.getAutofillLengthValue();
        String lengthTimeField = autofillLengthIngo.getSelectedField();
        int areaPrecision = autofillLengthIngo.getAccuracy();

        if (areaPrecision == -1){
            StructField field = table.getField(lengthTimeField);
            areaPrecision = field == null ? 2 : field.iDecimalDigits;
        }

        String perimeterLengthKilometre = null;
        // The input is in metres. Kilometres divide by 1000, so 1500 becomes 1.5 before
        // formatting. Any other unit text returns null. Unlike the area conversion, a zero length
        // is still formatted rather than returned as "0".
        switch (periLengthUnit) {
            case "公里":// 米=公里
                NumberFormat numberFormat = NumberFormat.getInstance();
                numberFormat.setGroupingUsed(false);
                perimeterLengthKilometre = AppUtils.doubleToString2((perimeterLengthMeter / 1000), areaPrecision, false);
                break;

            case "米":// 米=米
                perimeterLengthKilometre = AppUtils.doubleToString2(perimeterLengthMeter, areaPrecision, false);
                break;
        }
        return perimeterLengthKilometre;
    }
}
