/*
 * Keeps a map layer's drawable view of one feature class. rendererQueryUseObjectPool borrows a
 * pooled workspace for the layer's database and reads the features inside a query envelope. It
 * simplifies, transforms and clips each geometry, then builds new geometry and label drawable
 * caches. SetDrawableCacheDataRow fetches the attribute rows for the collected ids so it can build
 * labels and pick symbols. The finished caches replace the live ones under lockCacheObject, the
 * lock that draw, drawLabel, drawSelections, snap, mapSelect and mapSelectOne hold while reading
 * them. A renderer is created from the geometry type on first use when none was set, and setting
 * one retunes the selection symbol.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer;

import android.graphics.Canvas;
import android.graphics.PointF;

import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzLabelPosition;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.assist.pool.BaseObjectPool;
import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureCursor;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.data.ITable;
import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp.ZDBWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.label.ILabel;
import main.cn.dradavo.mapzone.map_controls.gis.label.PartsInLabel;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawablesCache;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.LabelDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.LabelDrawablesCache;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.FeatureRenderer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.SimpleFeatureRenderer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueFeatureRenderer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.IdentifySymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol.SimplePolylineSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/*
 * 描述: 地理要素图层类
 */

public class FeatureLayer extends VectorLayer {
    /**
     * Guards the pair of drawable caches: the query swaps or disposes them under this lock, and
     * drawing, selection and snapping read them under it.
     */
    private final Object lockCacheObject = new Object();
    /**
     * Shared by every LabelDrawable the query builds and reset whenever the label definition
     * changes.
     */
    private PartsInLabel partsInLabel = new PartsInLabel();
    private IFeatureClass featureClass;
    /**
     * setFeatureRenderer casts this to the simple symbol class that matches the geometry type
     * (point, polygon or polyline) and edits it in place.
     */
    private ISymbol selectSymbol;
    private ISymbol highLightSymbol;
    private ILabel label;
    private mzLabelPosition labelPosition;
    /**
     * Symbol used to draw features whose ids are in highLightFeatures, on top of any selection
     * drawing.
     */
    private IdentifySymbol identifySymbol = new IdentifySymbol();
    private String layerName;
    private String uniqueValueField = "";
    private int featureAlpha = 255;
    /**
     * Replaced wholesale by each completed query rather than edited; every geometry in it owns a
     * native object that dispon releases.
     */
    private GeometryDrawablesCache geometryDrawablesCache = new GeometryDrawablesCache();
    private LabelDrawablesCache labelDrawablesCache = new LabelDrawablesCache();
    /**
     * Null until setFeatureRenderer is called or getFeatureRenderer creates a default for point,
     * line or polygon classes.
     */
    private FeatureRenderer featureRenderer;
    /**
     * Opened at most once by initRenderWorkspace from the source path of the feature class's
     * workspace.
     */
    private IFeatureWorkspace rendererWorkspaceOwnedByLayer;
    /**
     * Drawing checks for cancellation only on every fifth feature, to keep the check out of the
     * per-feature cost.
     */
    private static final int CANCEL_TEST_BETWEEN_DRAW_FEATURES_COUNT = 5;
    /**
     * The query loop checks for cancellation only when its record counter is a multiple of this
     * value.
     */
    private static final int CANCEL_TEST_BETWEEN_REQUEST_FEATURES_COUNT = 5;

    /**
     * featureClass must not be null: its alias becomes the layer name, and the selection and merge
     * symbols are derived from it.
     */
    public FeatureLayer(IFeatureClass featureClass) {
        this.layerName = featureClass.getAliasName();
        this.featureClass = featureClass;
        this.selectSymbol = SymbolUtils.createSelectSymbol(featureClass);
        this.highLightSymbol = SymbolUtils.createMergeSymbol(featureClass);
        this.labelPosition = new mzLabelPosition();

    }

    public FeatureLayer(IFeatureClass featureClass, String layerName) {
        // The alias name set by the other constructor is overwritten here by the given name.
        this(featureClass);
        // 给图层设置名称
        this.layerName = layerName;

    }

    public IFeatureClass getFeatureClass() {
        return featureClass;
    }

    public void setFeatureClass(IFeatureClass featureClass) {
        this.featureClass = featureClass;
    }

    public Table getTable() {
        Table table = null;
        // Returns null unless the feature class also implements ITable, so callers must handle a
        // null table.
        if (null != featureClass && (featureClass instanceof ITable)) {
            ITable table1 = (ITable) featureClass;
            table = table1.getTable();
        }
        return table;
    }

    /*
     * 功能描述：得到Render，未设置时按几何类型创建默认渲染器
     *
     * @return
     */
    public FeatureRenderer getFeatureRenderer() {
        FeatureRenderer featureRenderer;
        if (null != this.featureRenderer) {
            featureRenderer = this.featureRenderer;
        } else {
            // Reached only while no renderer is stored; a multipart type shares its single-part
            // type's default symbol.
            GeometryType gt = this.featureClass.getGeometryType();
            ISymbol symbol = null;
            switch (gt) {
                case GeometryTypePoint:
                case GeometryTypeMultiPoint:
                    symbol = SymbolUtils.createDefaultPointSymbol();
                    break;

                case GeometryTypePolyline:
                case GeometryTypeMultiPolyline:
                    symbol = SymbolUtils.createDefaultLineSymbol();
                    break;

                case GeometryTypePolygon:
                case GeometryTypeMultiPolygon:
                    symbol = SymbolUtils.createDefaultPolygonSymbol();
                    break;

                default:
                    break;
            }
            // Point, polyline and polygon layers, single or multipart, get a default: a
            // unique-value renderer with an empty field whose default item holds the type's
            // default symbol. It is created once and reused. For other types the field stays
            // null and null is returned.
            if (null != symbol) {
                this.featureRenderer = new UniqueValueFeatureRender("");
                UniqueValueFeatureRender urender = (UniqueValueFeatureRender) this.featureRenderer;
                urender.setDefaultRendererItem("", symbol);
            }
            featureRenderer = this.featureRenderer;
        }
        return featureRenderer;
    }

    /*
     * 功能描述：设置Render，并根据渲染的默认符号调整选中要素的符号
     *
     * @param featureRenderer
     */
    public void setFeatureRenderer(FeatureRenderer featureRenderer) {
        // 保存渲染器
        this.featureRenderer = featureRenderer;
        // 如果是点要素
        if (featureClass.getGeometryType().equals(GeometryType.GeometryTypePoint) ||
                featureClass.getGeometryType().equals(GeometryType.GeometryTypeMultiPoint)) {
            // 选中要素的点符号
            SimplePointSymbol selectPointSymbol = (SimplePointSymbol) selectSymbol;
            // 如果渲染方式为默认类型
            if (featureRenderer instanceof UniqueValueFeatureRender) {
                // Only a UniqueValueFeatureRender retunes the selection symbol; any other
                // renderer, or null, is only stored and selectSymbol stays as it was.
                ISymbol symbol = ((UniqueValueFeatureRender) featureRenderer).getDefaultRendererItem().getSymbol();
                SimplePointSymbol pointSymbol;
                if (symbol instanceof SimplePointSymbol) {
                    pointSymbol = (SimplePointSymbol) symbol;
                } else {
                    // When the default item holds no point symbol, a fresh default point symbol is
                    // measured instead. For a non-IconFont symbol of size 2 with border 0.5, the
                    // selection gets size 2.2 and border 0.55.
                    pointSymbol = (SimplePointSymbol) SymbolUtils.createDefaultPointSymbol();
                }
                // 当前的点渲染样式如果是字体图标的形式，则选中要素笔画宽度、大小跟随渲染样式，否则选中要素笔画宽度、大小比之前大10%
                if (pointSymbol.getPointSymbolShapeType().equals("IconFont")) {
                    // 设置图标大小
                    selectPointSymbol.setSizeInMM(pointSymbol.getSizeInMM());
                    // 设置图标边框宽度
                    selectPointSymbol.setBorderWidthToMM(pointSymbol.getBorderWidthInMM());
                } else {
                    // 设置图标大小
                    selectPointSymbol.setSizeInMM(pointSymbol.getSizeInMM() * (1 + 0.1f));
                    // 设置图标边框宽度
                    selectPointSymbol.setBorderWidthToMM(pointSymbol.getBorderWidthInMM() * (1 + 0.1f));
                }
                // 设置选中要素点的样式
                selectPointSymbol.setShapeType(pointSymbol.getPointSymbolShapeType());
                // 设置字体图标编码
                selectPointSymbol.setIconFontText(pointSymbol.getIconFontText());
                // 设置选中要素为焦点状态
                selectPointSymbol.setFocus(true);
            }
        }
        // 如果渲染项为多边形或多多边形
        else if (featureClass.getGeometryType().equals(GeometryType.GeometryTypePolygon) ||
                featureClass.getGeometryType().equals(GeometryType.GeometryTypeMultiPolygon)) {
            SimplePolygonSymbol selectPolygonSymbol = (SimplePolygonSymbol) selectSymbol;
            // 如果是默认渲染
            if (featureRenderer instanceof UniqueValueFeatureRender) {
                ISymbol symbol = ((UniqueValueFeatureRender) featureRenderer).getDefaultRendererItem().getSymbol();
                SimplePolygonSymbol polygonSymbol;
                if (symbol instanceof SimplePolygonSymbol) {
                    polygonSymbol = (SimplePolygonSymbol) symbol;
                } else {
                    // The selection border becomes the default border plus 0.2, so a border of 0.3
                    // gives 0.5, and the selection is drawn fully opaque.
                    polygonSymbol = (SimplePolygonSymbol) SymbolUtils.createDefaultPolygonSymbol();
                }
                // 设置选中要素边框宽度
                selectPolygonSymbol.setBorderMMWidth(polygonSymbol.getBorderWidth() + 0.2f);
                // 设置选中要素透明度
                selectPolygonSymbol.setAlpha(255);
            }
        } // 如果渲染项为线
        else if (featureClass.getGeometryType().equals(GeometryType.GeometryTypeMultiPolyline) ||
                featureClass.getGeometryType().equals(GeometryType.GeometryTypePolyline)) {
            SimplePolylineSymbol selectLineSymbol = (SimplePolylineSymbol) selectSymbol;
            // 如果渲染项为默认渲染
            if (featureRenderer instanceof UniqueValueFeatureRender) {
                ISymbol symbol = ((UniqueValueFeatureRender) featureRenderer).getDefaultRendererItem().getSymbol();
                SimplePolylineSymbol lineSymbol;
                if (symbol instanceof SimplePolylineSymbol) {
                    lineSymbol = (SimplePolylineSymbol) symbol;
                } else {
                    // The selection line becomes four times the default line width and its border
                    // 0.2 wider; a width of 0.5 with border 0.1 gives 2.0 and 0.3.
                    lineSymbol = (SimplePolylineSymbol) SymbolUtils.createDefaultLineSymbol();
                }
                // 设置选中要素线的宽度
                selectLineSymbol.setLineWidthToMM(lineSymbol.getLineWidth() * 4);
                // 设置选中要素边框宽度
                selectLineSymbol.setBorderWidthToMM(lineSymbol.getBorderWidth() + 0.2f);
            }
        }
    }

    /**
     * 设置地图上选中要素的样式
     *
     * @param selectSymbol 要设置的选中要素样式
     */
    public void setSelectSymbol(ISymbol selectSymbol) {
        // A later setFeatureRenderer call will cast and modify this symbol, so it must be the
        // simple symbol class for the layer's geometry type.
        this.selectSymbol = selectSymbol;
    }

    /*
     * 功能描述：打开图层所在的数据库，作为图层自有的渲染工作空间（仅支持zdb类型的数据库）
     */
    private synchronized void initRenderWorkspace() {
        // The method is synchronized and checks for null, so concurrent callers open the workspace
        // at most once.
        if (null == this.rendererWorkspaceOwnedByLayer) {
            String dbPath = this.featureClass.getWorkspace().getSourcePath();
            this.rendererWorkspaceOwnedByLayer = new ZDBWorkspace();
            this.rendererWorkspaceOwnedByLayer.open(dbPath);
        }
    }

    /*
     * <p>
     * 功能描述：从数据池中借出工作空间，按查询条件查询要素，
     * 简化、投影并裁剪要素几何，构建要素和标注的绘制缓存，替换当前缓存后归还工作空间。
     * 查询过程中被取消时，清空缓存并结束。
     * </p>
     **/
    public void rendererQueryUseObjectPool(QueryFilter queryFilter, ICancel cancel, CoordinateSystem mapCoordSystem, MapViewTransform mapViewTransform, int serialId) {
        // 得到数据库路径
        String zdbPath = featureClass.getWorkspace().getSourcePath();
        // 从数据池中获取数据库对象
        IFeatureWorkspace fwInPool = borrowFeatureWorkspaceFromPool(zdbPath);
        // Declared outside the try so that the finally block can close a cursor left open by a
        // cancel or an exception.
        IFeatureCursor featureCursor = null;
        // The finally block returns the borrowed workspace on every exit, including the early
        // return on cancel and any exception.
        try {
            // 从数据池拿到要查询的图层对象
            IFeatureClass featureClassInPool = fwInPool.getFeatureClass(this.featureClass.getName());
            // 记录开始时间
            long dTime = System.currentTimeMillis();
            // 使用查询条件查询抽析要素获取查询结果
            featureCursor = featureClassInPool.rendererQuery(queryFilter, cancel);
            // 如果获取的数据不为空，则对数据进行渲染
            if (null != featureCursor) {
                // 图层要素查询完成
                MZLog.MZStabilityLog("图层要素查询完成：本次查询的任务id为" + serialId + "  图层为：" + getName() + "  开始对要素进行处理");
                // 要素记录总数
                Envelope envelope;
                // Counts every record read, including those without geometry, and drives the
                // cancellation check.
                int count = 0;
                // New caches are filled on the side, so drawing keeps using the previous complete
                // caches while this query runs.
                GeometryDrawablesCache vrc = new GeometryDrawablesCache();              // 要素数据
                LabelDrawablesCache lrc = new LabelDrawablesCache();        // 标注
                // Collects ids as "12,15," with a trailing comma; SetDrawableCacheDataRow trims
                // that comma when it builds the SQL-style filter.
                StringBuilder idsString = new StringBuilder();              // 要素id，组成字符串类型
                envelope = queryFilter.getEnvelope();
                // Keeps a copy of the view transform in force at query time; drawing passes it,
                // together with the current transform, to each drawable.
                vrc.setCacheClipBoder(mapViewTransform.clone());
                // 坐标转换对象
                GeoTransformer transformer = CoordinateSystem.getTransformer(featureClass.getCoordinateSystem(), envelope.getCoordinateSystem());
                // 记录耗时
                dTime = System.currentTimeMillis();

                // The cursor is advanced explicitly on every path through the body, including the
                // skip after a failed clip.
                while (!featureCursor.IsEOF()) {
                    // With the interval of 5, cancellation is noticed at records 5, 10, 15 and so
                    // on, so up to four more records are handled after a cancel.
                    ++count;
                    // 处理过程中，如果返回取消标识，则结束本次渲染
                    if (count % CANCEL_TEST_BETWEEN_REQUEST_FEATURES_COUNT == 0 && cancel != null && cancel.isCanceled()) {
                        // On cancel, both the live caches and the half-built ones are disposed, so the
                        // layer shows nothing until a later query completes. The cursor is closed and
                        // the workspace handed back on leaving, as on every other exit path.
                        synchronized (lockCacheObject) {
                            dispon(geometryDrawablesCache, labelDrawablesCache);
                            dispon(vrc, lrc);
                        }
                        return;
                    }
                    // 得到矢量要素的几何
                    IGeometry searchGeo = featureCursor.getGeometry();
                    // 得到要素id
                    String strFtID = featureCursor.GetID();

                    // 如果要素几何不为空，则加入要素缓存
                    if (null != searchGeo) {
                        // 简化几何图形
                        extractGeometry(searchGeo, queryFilter.getResolution(), 2.5);

                        // 拿到标注位置
                        mzLabelPosition labelPosition = getLabelPosition();
                        // 标注点几何类型
                        GeoPoint labelPoint = null;
                        // 返回这个几何图形对应的标注点
                        if (getLabelVisible() && null != getiLabel()) {
                            // Computed before the coordinate transform, so the label point comes
                            // from the untransformed, already simplified geometry; it is only
                            // computed when labels are visible and a label is set.
                            labelPoint = GeometryUtils.getLabelPoint(searchGeo, labelPosition);
                        }
                        // The transformed coordinates are then read from searchGeo itself; the
                        // call's result is not used.
                        transformer.transform(searchGeo);
                        // 按地图查询范围裁剪要素几何
                        // searchGeo：查询到的要素集合，envelope：地图查询范围
                        IGeometry geoClipRt = clipGeometry(searchGeo, envelope);
                        ((mzGeometry) searchGeo.getInternalObject()).dispose();
                        if (null != labelPoint && null != labelPoint.getInternalObject()) {
                            ((mzGeometry) (labelPoint.getInternalObject())).dispose();
                        }
                        // A null clip result skips the feature entirely: no geometry or label
                        // drawable is made and its id is never queried. MoveNext must run before
                        // continue or the loop would read the same record forever.
                        if (null == geoClipRt) {
                            featureCursor.MoveNext();
                            continue;
                        }
                        // 创建一个缓存对象，以便地图重绘
                        GeometryDrawable gro = new GeometryDrawable(this, strFtID, geoClipRt, mapCoordSystem);
                        if (null != labelPoint) // 构造标注
                        {
                            // The label drawable references the same clipped geometry as the
                            // geometry drawable, so disposing the geometry drawables also covers
                            // the labels' geometry.
                            LabelDrawable lro = new LabelDrawable(this, this.partsInLabel, strFtID, geoClipRt, this.label);
                            lro.setLabelPoint(labelPoint);
                            lrc.add(lro);
                        }
                        vrc.add(gro);
                        // Only features that survive clipping get their id appended, so the
                        // attribute query fetches exactly the rows the caches need.
                        idsString.append(strFtID).append(",");
                    }

                    featureCursor.MoveNext();

                }
                // Closed and nulled here so the finally block does not close it a second time.
                featureCursor.close();
                featureCursor = null;
                MZLog.MZStabilityLog("图层要素处理完成：本次查询的任务id为" + serialId + "  图层为：" + getName() + "  处理" + vrc.getSize() + "个要素");
                // Attribute rows are read through the pooled workspace's provider while it is
                // still borrowed.
                IDataProvider dataProvider = fwInPool.getDataProvider();
                SetDrawableCacheDataRow(idsString, vrc, lrc, dataProvider);
                // Both caches are built outside the lock and swapped in here as a pair. Code that
                // reads them under the same lock (draw, drawLabel, drawSelections, snap, mapSelect,
                // mapSelectOne) therefore sees either the old complete caches or the new ones, never a
                // half-filled list. The old caches' native geometries are disposed before the
                // references are replaced.
                synchronized (lockCacheObject) {
                    dispon(geometryDrawablesCache, labelDrawablesCache);
                    geometryDrawablesCache = vrc;
                    labelDrawablesCache = lrc;
                }
            }
        } finally {
            // Non-null here only when the loop was left by the cancel return or by an exception.
            if (null != featureCursor) {
                featureCursor.close();
            }
            // 将对象归还数据池
            returnFeatureWorkspaceToPool(fwInPool);
        }
    }

    /**
     * Releases the native object of each geometry drawable and empties both lists. The label list
     * is only cleared when the geometry cache is not null, and its drawables share those
     * geometries, so they are not disposed separately.
     */
    private void dispon(GeometryDrawablesCache geometryDrawablesCache, LabelDrawablesCache labelDrawablesCache) {
        if (null != geometryDrawablesCache) {
            int size = geometryDrawablesCache.getSize();
            for (int i = 0; i < size; i++) {
                ((mzGeometry) geometryDrawablesCache.get(i).getGeometry().getInternalObject()).dispose();
            }
            geometryDrawablesCache.clear();
            labelDrawablesCache.clear();
        }

    }

    /*
     * 功能描述：从数据池里借出workspace
     *
     * @param zdbPath
     * @return
     */
    private IFeatureWorkspace borrowFeatureWorkspaceFromPool(String zdbPath) {
        GISLog.d("GISLog", this, "[" + this.getName() + "]", "lockObject Begin");
        // The pool is keyed by database path, and each borrow must be matched by
        // returnFeatureWorkspaceToPool; rendererQueryUseObjectPool does this in its finally block.
        Object oWorkspace = BaseObjectPool.getDefault().lockObject(zdbPath);
        IFeatureWorkspace fw = (IFeatureWorkspace) oWorkspace;
        GISLog.d("GISLog", this, "[" + this.getName() + "]", "lockObject sucess:" + fw.getDBHandle());
        return fw;
    }

    /*
     * 功能描述：从数据池里归还workspace
     *
     * @param featureWorkspace
     */
    private void returnFeatureWorkspaceToPool(IFeatureWorkspace featureWorkspace) {
        // The key is read back from the workspace's own source path, which matches the path it was
        // borrowed under.
        BaseObjectPool.getDefault().unlockObject(featureWorkspace.getSourcePath(), featureWorkspace);
    }

    /*
     * 功能描述：为绘制Cache实体对象赋予Row
     *
     * @param idsString
     * @param vrc
     * @param lrc
     * @param dataProvider
     */
    private void SetDrawableCacheDataRow(
            StringBuilder idsString,
            GeometryDrawablesCache vrc,
            LabelDrawablesCache lrc,
            IDataProvider dataProvider) {
        // With no surviving ids there are no rows to fetch and no labels or symbols to assign.
        if (idsString.length() == 0) {
            return;
        }
        List<String> renderAllValueTags;

        // A null renderer makes getFeatureRenderer build and store the default, so the type checks
        // further down see that default.
        if (featureRenderer == null) {
            renderAllValueTags = getFeatureRenderer().getAllValueTags();
        } else {
            renderAllValueTags = featureRenderer.getAllValueTags();
        }

        // Each value tag is followed by a comma: tags A and B give "A,B,".
        String renderFields = "";
        if (renderAllValueTags != null) {
            for (int i = 0; i < renderAllValueTags.size(); i++) {
                renderFields += renderAllValueTags.get(i);
                renderFields += ",";
            }
        }

        Table table = this.getTable();
        String QF = "";
        String test = "";
        if (this.label != null && idsString.length() > 0) {
            QF = this.label.getFields(true);
        }

        // 为了防止label中字段不在表中，导致查询数据为空的情况，判断label中字段是否都在表中，有不在表中的，remove掉

        String[] lblFiledName = QF.split(",");

        // Brackets are stripped only for the table lookup and the kept entry retains its original
        // spelling. For example, "[NAME],[GONE]" where GONE is not in the table becomes "[NAME],".
        for (String filedName : lblFiledName) {
            String murfile = filedName.replace("[", "").replace("]", "");
            if (table.getStructField(murfile) != null) {
                test += filedName + ",";
            }
        }
        QF = test;

        // pk_uid is always requested last because the rows are keyed by it below, e.g.
        // "A,B,[NAME],pk_uid".
        String allFields = renderFields + QF + "pk_uid";
        String idsS;
        // Turns the collected ids "12,15," into the filter "pk_uid in (12,15)".
        idsS = "pk_uid in (";
        if (idsString.length() > 0) {
            idsS += idsString.substring(0, idsString.length() - 1);
            idsS += ")";
        } else {
            idsS += ")";
        }

        List<DataRow> drs;
        // The pooled workspace's provider is used when there is one; otherwise the table is
        // queried without a provider.
        if (dataProvider != null && table != null) {
            drs = table.Query(dataProvider, allFields, idsS).getDataRows();

        } else {
            drs = table.Query(allFields, idsS).getDataRows();
        }

        // Rows are keyed by their pk_uid value; if two rows share an id, the later one wins.
        Map<String, DataRow> values = new HashMap<>();
        for (int i = 0; i < drs.size(); i++) {
            DataRow dr = drs.get(i);
            values.put(dr.getValue("pk_uid"), dr);

        }
        DataRow r;
        GeometryDrawable geometryDrawable;
        LabelDrawable labelDrawable;
        // 单线程操作（默认）
        long dTime = System.currentTimeMillis();
        // Labels whose id has no returned row are left unbuilt.
        for (int i = 0; i < lrc.getSize(); i++) {
            labelDrawable = lrc.get(i);
            r = values.get(labelDrawable.getId());
            if (null != r) {
                labelDrawable.buildLabel(r);
            }
        }
        int size = vrc.getSize();
        ISymbol pSymbol;

        // 临时变量，缓存当前符号
        if (this.featureRenderer instanceof SimpleFeatureRenderer) {
            pSymbol = ((SimpleFeatureRenderer) this.featureRenderer).getSymbol();
            for (int i = 0; i < size; i++) {
                vrc.get(i).matchSymbol(pSymbol);
            }

        } else if (this.featureRenderer instanceof UniqueFeatureRenderer) {
            for (int i = 0; i < size; i++) {
                geometryDrawable = vrc.get(i);
                geometryDrawable.matchSymbol(values.get(geometryDrawable.getId()));
            }

        } else if (this.featureRenderer instanceof UniqueValueFeatureRender) {
            // A unique-value renderer that counts as simple applies its default item's symbol to
            // every drawable without consulting the rows.
            if (((UniqueValueFeatureRender) this.featureRenderer).isSimpleRenderer()) {
                pSymbol = ((UniqueValueFeatureRender) this.featureRenderer).getDefaultRendererItem().getSymbol();
                for (int i = 0; i < size; i++) {
                    vrc.get(i).matchSymbol(pSymbol);
                }
            } else {
                for (int i = 0; i < size; i++) {
                    // 按属性值匹配符号
                    geometryDrawable = vrc.get(i);
                    geometryDrawable.matchSymbol(values.get(geometryDrawable.getId()));
                }
            }
        }
    }

    /**
     * Simplifies line and polygon geometries in place using the query resolution and the threshold
     * from the caller (2.5); points and other types are left unchanged.
     */
    private void extractGeometry(IGeometry subjGeo, double dResolution, double dThresholdVal) {
        GeometryType geoType = subjGeo.getGeometryType();
        // 将缓存图简化，返回简化后的图形
        switch (geoType) {
            case GeometryTypePolyline:
                // dThresholdVal:图形简化值
                GeometryUtils.extractPolyline(subjGeo, dResolution, dThresholdVal);
                break;

            case GeometryTypePolygon:
                GeometryUtils.extractPolygon(subjGeo, dResolution, dThresholdVal);
                break;

            case GeometryTypeMultiPolyline:
                GeometryUtils.extractMultiPolyline(subjGeo, dResolution, dThresholdVal);
                break;

            case GeometryTypeMultiPolygon:
                GeometryUtils.extractMultiPolygon(subjGeo, dResolution, dThresholdVal);
                break;

            default:
                break;
        }
    }

    /**
     * Points, multipoints and unknown types are cloned rather than clipped. A clone is needed
     * because the caller disposes the source geometry's native object right after this call. Lines
     * and polygons are clipped to the envelope, and any path can return null.
     */
    private IGeometry clipGeometry(IGeometry subjGeo, Envelope clipEnv) {
        IGeometry clipGeo = null;
        GeometryType geoType = subjGeo.getGeometryType();
        switch (geoType) {
            case GeometryTypeUnknown:
            case GeometryTypePoint:
            case GeometryTypeMultiPoint:
                clipGeo = subjGeo.Clone();
                break;

            case GeometryTypePolyline:
                clipGeo = GeometryUtils.clipLine(subjGeo, clipEnv);
                break;

            case GeometryTypePolygon:
                clipGeo = GeometryUtils.clipPolygon(subjGeo, clipEnv);
                break;

            case GeometryTypeMultiPolyline:
                clipGeo = GeometryUtils.clipMultiLine(subjGeo, clipEnv);
                break;

            case GeometryTypeMultiPolygon:
                clipGeo = GeometryUtils.clipMultiPolygon(subjGeo, clipEnv);
                break;

            default:
                break;
        }
        return clipGeo;
    }

    /**
     * Synchronized on the layer instance, which is a different monitor from lockCacheObject. The
     * returned cache is the one current at the call, and a later query can dispose and replace it.
     */
    public synchronized GeometryDrawablesCache getGeometryDrawablesCache() {
        return geometryDrawablesCache;
    }    //存储要素显示

    public LabelDrawablesCache getLabelDrawablesCache() {
        return labelDrawablesCache;
    }    //存储标注显示

    @Override
    public List<MapSelectedObject> mapSelect(List<String> ids) {
        return super.mapSelect(ids);
    }

    /**
     * <p>功能描述：
     * 清空已选要素，并遍历所有已绘制的矢量对象（相交判断未启用，不会选中任何要素）</p>
     *
     * @param envelope 选择范围
     */
    public void selectInCache(Envelope envelope) {
        this.selectFeatures.clear();
        int cacheCount = this.geometryDrawablesCache.getSize();
        for (int i = 0; i < cacheCount; i++) {
            GeometryDrawable geoDrawable = this.geometryDrawablesCache.get(i);
            this.geometryDrawablesCache.get(i).getGeometry();
            boolean isIntersect = false;
            if (isIntersect) {
                super.select(geoDrawable.getId());
            }
        }
    }

    @Override
    public void draw(Canvas c, MapViewTransform transform, ICancel renderCancel) {
        // The lock is held for the whole pass so a query cannot dispose or swap the geometries
        // while they are being drawn.
        synchronized (lockCacheObject) {
            boolean layerVisibleByMVTForm = getLayerVisibleByMVTForm(transform);
            if (layerVisibleByMVTForm) {
                drawViewGeometryCache(this.geometryDrawablesCache, c, transform, renderCancel);
            }
        }
    }
    public void drawLabel(Canvas c, MapViewTransform transform, ICancel renderCancel) {
        synchronized (lockCacheObject) {
            boolean labelVisibleByMVTForm = getLabelVisibleByMVTForm(transform);
            if (labelVisibleByMVTForm) {
                drawViewLabelCache(this.labelDrawablesCache, c, transform);
            }
        }
    }

    @Override
    public String getName() {
        return layerName;
    }

    /**
     * Cancellation is tested after drawing items 0, 5, 10 and so on, so the first item is always
     * drawn before a cancel takes effect.
     */
    private void drawViewGeometryCache(GeometryDrawablesCache vgc, Canvas c, MapViewTransform currentMapViewTransform, ICancel canceller) {
        int objectCount = vgc.getSize();
        for (int i = 0; i < objectCount; i++) {
            GeometryDrawable vgo = vgc.get(i);
            vgo.draw(c, vgc.getCacheClipBoder(), currentMapViewTransform);// 保持单元素绘制不带cancel
            if ((i % CANCEL_TEST_BETWEEN_DRAW_FEATURES_COUNT) == 0 && (null != canceller) && canceller.isCanceled()) {
                break;
            }
        }
    }


    /**
     * Labels are all drawn in one pass with no cancellation check.
     */
    private void drawViewLabelCache(LabelDrawablesCache vlc, Canvas c, MapViewTransform mapViewTransform) {
        int objectCount = vlc.getSize();
        for (int i = 0; i < objectCount; i++) {
            LabelDrawable vlo = vlc.get(i);
            vlo.draw(c, mapViewTransform);
        }
    }
    /**
     * <p>功能描述：返回绘制所需字段</p>
     *
     * @return
     */
    public String getQueryFields() {
        // Passes false to getFields, whereas the attribute query in SetDrawableCacheDataRow passes
        // true.
        return this.label == null ? "" : this.label.getFields(false);
    }

    public GeometryType getGeometryType() {
        return this.featureClass.getGeometryType();
    }

    public void addMapSelectObject(MapSelectedObject mapSelectedObject) {
        // The id is stored as both key and value; membership checks elsewhere use only the key.
        this.selectFeatures.put(mapSelectedObject.getId(), mapSelectedObject.getId());
        this.selectedObjects.add(mapSelectedObject);
    }


    /**
     * <p>功能描述：按范围框选择要素</p>
     *
     * @param selectEnvelope 要选择的范围框
     * @return
     */
    @Override
    public List<MapSelectedObject> mapSelect(Envelope selectEnvelope, SelectMode selectMode) {
        // Under SelectNew the current selection is kept and each intersecting id is added. Under
        // SelectXOR each intersecting id is toggled, so an id that is selected and hit again
        // becomes deselected.
        if (SelectMode.SelectOne == selectMode) {
            this.clearSelections();
        }
        synchronized (lockCacheObject) {
            int cacheItemSize = this.geometryDrawablesCache.getSize();
            for (int i = 0; i < cacheItemSize; i++) {
                GeometryDrawable geoDrawable = this.geometryDrawablesCache.get(i);
                if (!geoDrawable.isIntersect(selectEnvelope)) {
                    continue;
                }

                String id = geoDrawable.getId();
                if (SelectMode.SelectNew == selectMode) {
                    this.select(id);
                } else if (SelectMode.SelectXOR == selectMode) {
                    if (this.selectFeatures.containsKey(id)) {
                        this.deSelect(id);
                    } else {
                        this.select(id);
                    }
                }
            }
        }
        return this.selectedObjects;
    }

    public List<MapSelectedObject> mapLabelSelect(PointF point, SelectMode selectMode) {

        // Unlike mapSelect, SelectNew here clears the current selection before the hit ids are
        // added.
        if (SelectMode.SelectNew == selectMode) {
            this.clearSelections();
        }

        int cacheItemSize = this.labelDrawablesCache.getSize();
        for (int i = 0; i < cacheItemSize; i++) {
            LabelDrawable lblDrawable = this.labelDrawablesCache.get(i);
            if (!lblDrawable.hitTest(point)) {
                continue;
            }
            String id = lblDrawable.getId();
            if (SelectMode.SelectNew == selectMode) {
                this.select(id);
            } else if (SelectMode.SelectXOR == selectMode) {
                if (this.selectFeatures.containsKey(id)) {
                    this.deSelect(id);
                } else {
                    this.select(id);
                }
            }
        }

        return this.selectedObjects;
    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope selectEnvelope) {
        // Stops at the first intersecting drawable in cache order. If it is already selected it is
        // deselected and returned with a null layer; otherwise it is returned with this layer but
        // not selected here. Returns null when nothing intersects.
        MapSelectedObject mo = null;
        synchronized (lockCacheObject) {
            int cacheItemSize = this.geometryDrawablesCache.getSize();
            for (int i = 0; i < cacheItemSize; ++i) {
                GeometryDrawable geoDrawable = this.geometryDrawablesCache.get(i);
                if (!geoDrawable.isIntersect(selectEnvelope)) {
                    continue;
                }
                if (this.selectFeatures.containsKey(geoDrawable.getId())) {
                    this.deSelect(geoDrawable.getId());
                    mo = new MapSelectedObject(null, geoDrawable.getId());
                } else {
                    mo = new MapSelectedObject(this, geoDrawable.getId());
                }
                break;
            }
        }

        return mo;
    }

    @Override
    public MapSelectedObject mapLabelSelectOne(PointF point) {
        // labelHitTest already deselects a hit that was selected and returns it with a null layer;
        // this repeats that check on the returned id.
        MapSelectedObject mo = this.labelHitTest(point);
        if (null != mo && this.selectFeatures.containsKey(mo.getId())) {
            this.deSelect(mo.getId());
            mo = new MapSelectedObject(null, mo.getId());
        }
        return mo;
    }

    @Override
    public MapSelectedObject labelHitTest(PointF point) {
        // Takes the first label whose hit test passes and toggles it off if it was selected,
        // returning a null layer in that case.
        int cacheItemSize = this.labelDrawablesCache.getSize();
        MapSelectedObject mo = null;
        for (int i = 0; i < cacheItemSize; ++i) {
            LabelDrawable labelDrawable = this.labelDrawablesCache.get(i);
            if (!labelDrawable.hitTest(point)) {
                continue;
            }

            if (this.selectFeatures.containsKey(labelDrawable.getId())) {
                this.deSelect(labelDrawable.getId());
                mo = new MapSelectedObject(null, labelDrawable.getId());
            } else {
                mo = new MapSelectedObject(this, labelDrawable.getId());
            }
            break;
        }
        return mo;
    }

    @Override
    public boolean getProjectable() {
        // Always reports true.
        return true;
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        return this.featureClass.getCoordinateSystem();
    }

    public ILabel getiLabel() {
        return label;
    }

    public void setiLabel(ILabel iLabel) {
        this.label = iLabel;
        // The shared parts holder is reset so that label drawables built later start from the new
        // label definition.
        this.partsInLabel.reset();
    }

    public void drawSelections(Canvas c, MapViewTransform transform) {
        synchronized (lockCacheObject) {
            drawViewGeometryCacheSelections(this.geometryDrawablesCache, c, transform);
        }
    }

    private void drawViewGeometryCacheSelections(GeometryDrawablesCache vgc, Canvas c, MapViewTransform transform) {
        int objectCount = vgc.getSize();
        for (int i = 0; i < objectCount; i++) {
            GeometryDrawable vgo = vgc.get(i);
            // A feature can be both selected and highlighted, in which case it is drawn twice,
            // with the identify symbol drawn last.
            if (selectFeatures.containsKey(vgo.getId())) {
                vgo.drawSelect(selectSymbol, c, vgc.getCacheClipBoder(), transform);
            }
            if (highLightFeatures.containsKey(vgo.getId())) {
                vgo.drawSelect(identifySymbol, c, vgc.getCacheClipBoder(), transform);
            }
        }
    }

    @Override
    public Envelope getEnvelope() {
        // Returns null when no feature class is set.
        return this.featureClass == null ? null : this.featureClass.GetEnvelope();
    }


    public mzLabelPosition getLabelPosition() {
        return labelPosition;
    }

    public String getUniqueValueField() {
        return uniqueValueField;
    }

    public void setUniqueValueField(String uniqueValueField) {
        this.uniqueValueField = uniqueValueField;
    }

    /**
     * <p>功能描述：吸附一次</p>
     *
     * @param snapEnv   吸附范围
     * @param snapInfos 返回的吸附点集合
     * @return
     */
    @Override
    public boolean snap(Envelope snapEnv, List<SnapInfo> snapInfos) {
        // Snapping works only against the cached, simplified and clipped geometries, collects a
        // result from every drawable that snaps, and reports whether at least one did.
        if (this.isSnapEnabled() == false) {
            return false;
        }

        int snappedCount = 0;
        GeometryDrawable gd;
        SnapInfo si;
        synchronized (lockCacheObject) {
            int size = geometryDrawablesCache.getSize();
            for (int i = 0; i < size; ++i) {
                gd = geometryDrawablesCache.get(i);
                si = gd.snap(snapEnv);
                if (si != null) {
                    ++snappedCount;
                    snapInfos.add(si);
                }
            }
        }

        return snappedCount > 0 ? true : false;
    }

    /**
     * <p>功能描述：执行精确点吸附，查询测试点所在范围内的矢量要素，
     * 将吸附结果存入snapInfos</p>
     *
     * @param testPoint        吸附测试点
     * @param snapInfos        返回的多个吸附结果
     * @param coordinateSystem
     * @return
     */
    @Override
    public boolean accurateSnap(GeoPoint testPoint, List<SnapInfo> snapInfos, CoordinateSystem coordinateSystem) {
        if (this.isSnapEnabled() == false) {
            return false;
        }

        int snappedCount = 0;
        IFeatureCursor featureCursor;
        IFeature feature;
        SnapInfo si;

        synchronized (lockCacheObject) {
            // Projects the test point into the layer's coordinate system, then queries the feature
            // class directly (not the pooled workspace) for all fields within the point's
            // envelope.
            GeoPoint projPoint = new GeoPoint(this.getCoordinateSystem(), 0.0d, 0.0d);
            CoordinateSystem.projectPoint(testPoint, projPoint);

            QueryFilter queryFilter = new QueryFilter("*", "", projPoint.getEnvelope(), -1.0d);
            featureCursor = this.getFeatureClass().rendererQuery(queryFilter, null);
            feature = featureCursor.getNext();
            while (feature != null) {
                si = GeometryDrawable.accurateSnap(this, feature, projPoint);
                if (si != null) {
                    ++snappedCount;
                    snapInfos.add(si);
                }

                feature = featureCursor.getNext();
            }
            // Closed only after the loop finishes; an exception thrown inside the loop would skip
            // this close.
            featureCursor.close();
        }

        return (snappedCount > 0);
    }

    /**
     * 功能描述：路径分析，本图层不支持，返回空的点集合
     *
     * @param pointStart 路径分析起始点
     * @param pointStop  路径分析终点
     * @return
     */
    @Override
    public List<GeoPoint> pathFind(GeoPoint pointStart, GeoPoint pointStop) {
        // Returns a new empty list on every call.
        return new ArrayList<>();
    }

    public int getFeatureAlpha() {
        return featureAlpha;
    }

    public void setFeatureAlpha(int featureAlpha) {
        this.featureAlpha = featureAlpha;
    }

}
