/*
 * Collects the vertices of a map sketch from screen taps, freehand drags, the screen centre with
 * snapping, single GPS fixes, a filtered GPS stream or typed coordinates, and draws them as a
 * point, line, polygon or measurement shape. A start method picks an ISketchHandler for measuring,
 * creating, splitting, copying or reshaping features. Finishing reprojects the points to the map's
 * coordinate system and hands them to that handler's beforeSketchFinish and afterSketchFinished.
 * Adding, rolling back and reversing points go through UndoRedoManager operations on the shared
 * geoPoints list, and state changes are posted as SkecthEvents on the default EventBus. active
 * must run first, and doSubCommand acts only after a start method has run.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.TypedValue;
import android.view.MotionEvent;

import com.lorvetec.api.geometry.mzPath;
import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.transaction.UndoRedoManager;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.event.SkecthEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.IMeasureChangeListener;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.SketchOperation;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SketchSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.tool.MeasureDecoration;
import main.cn.dradavo.mapzone.map_controls.gis.tool.command.ICommand;
import main.cn.dradavo.mapzone.map_controls.gis.tool.command.SubCommand;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.ISketchHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.SketchCopyLayerFeatureHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.SketchCreateFeatureHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.SketchMeasureHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.SketchReshapeFeatureHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.SketchSelectSplitFeaureHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.edittools.SketchSplitFeaureHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tool.toolbase.ITool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

import org.greenrobot.eventbus.EventBus;

/**
 * One instance is the map tool, the target of sketch sub-commands, the listener for point
 * collector input and the listener for map touch events, so commands, incoming points and gestures
 * all read and change the same sketch fields.
 */
public class SketchTool extends ITool implements ICommand, IPointCollectorListener, IMapEventListener
{
    /**
     * 绘制触点
     */
    public static final String CommandTouchPoint = "CommandTouchPoint";

    /**
     * 绘制屏幕中心点
     */
    public static final String CommandScreenCenterPoint = "CommandScreenCenterPoint";

    /**
     * 绘制单个GPS点
     */
    public static final String CommandGPSPoint = "CommandGPSPoint";

    /**
     * 绘制GPS流数据点
     */
    public static final String CommandGPSStreamPoint = "CommandGPSStreamPoint";

    /**
     * 绘制手工输入点
     */
    public static final String CommandXYPoint = "CommandXYPoint";

    /**
     * 徒手绘制点
     */
    public static final String CommandFreehandPoint = "CommandFreehandPoint";

    /**
     * 清除全部点
     */
    public static final String CommandClearPoints = "CommandClearPoints";

    /**
     * 采集完毕
     */
    public static final String CommandSketchFinish = "CommandSketchFinish";

    /**
     * 波段重做
     */
    public static final String CommandSketchRedo = "CommandSketchRedo";

    /**
     * 波段撤销
     */
    public static final String CommandSketchUndo = "CommandSketchUndo";

    /**
     * 回退一个点
     */
    public static final String CommandSketchRollback = "CommandSketchRollback";

    /**
     * 反转点序列
     */
    public static final String CommandReverseSketch = "CommandReverseSketch";

    /**
     * 波段取消
     */
    public static final String CommandSketchCancel = "CommandSketchCancel";

    /**
     * 初始状态
     */
    private final int NONE_POINT = 1;

    /**
     * 已经开始采集点的状态,还在采集点的过程里
     */
    private final int HAS_POINT = 2;

    /**
     * 已经长按的状态
     */
    private final int LANGPRESS = 3;

    /**
     * 未超出范围
     */
    private final int UNPRESSBEYOND = 5;

    /**
     * 超出范围
     */
    private final int PRESSBEYOND = 6;

    /**
     * 超出并且不长按状态
     */
    private final int PRESSBEYOND_NOLANGPRESS = 8;

    /**
     * 点击事件
     */
    private final int PRESS_SINGLE = 9;

    // 长按判断的时间间隔
    private final int LANGPRESS_CHECKTIME = 200;

    // 长按判断的距离间隔
    private final int LANGPRESS_CHECKDISTANCE = 30;
    /**
     * 当前触摸状态码
     */
    private int eventCode;

    /**
     * The current way points are gathered. suspendTouchScrollOrScale(false) sets it to null at the
     * start of every doSubCommand, so only the freehand, touch and GPS stream commands leave a
     * mode behind. onScreenTouchPointInput needs SketchTouchPoint, and onScreenFreeHandDeltaInput
     * needs SketchFreehandPoint.
     */
    private SketchPointMode collectPointMode;

    /**
     * Time in milliseconds of the latest onDown received while isSkecthReady is true.
     */
    private long sTime;

    /**
     * Set back to zero each time a move gesture ends while the sketch is ready.
     */
    private double distan;

    /**
     * Raised by the XY input command through setIsInputingXY and read back by isInputingXY.
     */
    boolean isInputing = false;

    /**
     * onScreenFreeHandDeltaInput and onDown declare local dx and dy variables, so the screen
     * offsets they compute are not stored in this field or in dy.
     */
    float dx = 0;

    float dy = 0;

    /**
     * Map centre captured at each press handled by onDown while the sketch is ready.
     */
    private GeoPoint mapStartCenterPoint;

    private Map<String, SubCommand> mapCommands = new HashMap<>();

    /**
     * 当前map控件
     */
    private MapControl mapControl;

    /**
     * Sketch vertices in collection order. The same list object is handed by reference to
     * MeasureDecoration and to every SketchOperation, and getPoints returns it, so all of them see
     * the same contents. sketchFinish also rewrites the GeoPoints in it when it reprojects them.
     */
    private List<GeoPoint> geoPoints = new ArrayList<>();

    /**
     * Supplies GPS, XY, map-centre and touch input. It is set in active and in the select-split
     * and copy starts, and it calls back into the IPointCollectorListener methods below. The only
     * addListener call is in active, and sketchCancel removes the listener.
     */
    private IPointCollector pointCollector;

    /**
     * 每次按下屏幕的位置
     */
    private GeoPoint touchDownPoint;

    /**
     * 用于徒手采集模式，存储当前已经移动的距离
     */
    private double freeHandDeltaDistSum = 0;

    /**
     * 采集草图引擎是否准备好
     */
    private boolean isSkecthReady = false;

    /**
     * Set to true by every start method. Commands, point input callbacks, undo, redo, finish and
     * cancel do nothing while it is false.
     */
    private boolean isStartSketchProgressing;

    /**
     * Holds the last finish state that was posted, so BECOME_CAN_FINISH and BECOME_CANNOT_FINISH
     * are each posted only when the state actually changes.
     */
    private boolean isCanFinish = false;

    /**
     * Geometry type of the layer passed to startCreateFeatureSketch.
     */
    private GeometryType editGeometryType = GeometryType.GeometryTypeUnknown;

    /**
     * Selects how draw renders the points. When it is non-null it takes precedence over
     * measureType. The measure starts set it to null so that their measureType drives drawing.
     */
    private SketchGeometryType sketchGeometryType;
    /**
     * Attached to every add, add-many and rollback operation. draw also falls back to it when
     * sketchGeometryType is null.
     */
    private MeasureType measureType;
    /**
     * Renders the sketch in draw. It is built once per tool instance by SymbolUtils.
     */
    private SketchSymbol sketchSymbol = SymbolUtils.createSketchSymbol();

    /**
     * Created fresh in each active call, which discards earlier history. It is cleared on cancel,
     * after a successful finish and by clearGeoPoints.
     */
    private UndoRedoManager undoRedoManager;
    /**
     * Decides what finishing and cancelling a sketch do. Every start method replaces it.
     */
    private ISketchHandler sketchHandler;
    /**
     * A 5 mm distance converted to pixels by SymbolUtils. onDown compares a press against it: a
     * press closer than this to the last vertex turns into freehand drawing, and a press farther
     * away is treated as a separate tap.
     */
    private double MAX_BEYONG_DISTANCE = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 5);

    /**
     * A 2.3 mm spacing converted to pixels. In freehand mode, a new point is dropped when it lies
     * closer than this on screen to the previous vertex.
     */
    private double MIN_VERTEX_DISTANCE_INPIXEL = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 2.3f);

    /**
     * Reads the GPS stream thresholds from configuration, defaulting to 3 for distance and 0.1 for
     * time. The time value is in seconds, because checkGPSChangeValid multiplies it by 1000 before
     * comparing it with milliseconds.
     */
    public SketchTool(String strResName, String strResCaption)
    {
        // 初始化两个GPS刷新点参数
        setMinDistanceGpsChange(MapzoneConfig.getInstance()
                .getFloatValue("distancespace", 3));
        setMinTimeGpsChange(MapzoneConfig.getInstance()
                .getFloatValue("timespace", 0.1f));
    }

    /**
     * Returns 0 for two or fewer points. Otherwise it reprojects every point into the first
     * point's coordinate system, builds a one-ring mzPolygon from them, converts it to an
     * IGeometry and takes getAreaEx with ZoneType3. For example, three points give a ring with
     * three vertices and a triangle's area.
     */
    public static double mesaureArea(List<GeoPoint> allPoints)
    {
        double area = 0;
        mzRing mzRing = new mzRing();
        mzPolygon mzPolygon = new mzPolygon();
        if (allPoints.size() > 2)
        {
            CoordinateSystem destSystem = allPoints.get(0)
                    .getCoordinateSystem();
            double[] convertedPoints = transformPoints(destSystem, allPoints);

            // convertedPoints is interleaved, so point k sits at indices 2k and 2k+1. With three
            // points the array has length 6 and the loop runs for k = 0, 1 and 2.
            for (int k = 0; k < convertedPoints.length / 2; k++)
            {
                mzRing.AddPoint(convertedPoints[k * 2], convertedPoints[k * 2
                        + 1]);
            }
            mzRing.setSrid(destSystem.getSrid());

            mzPolygon.setSrid(destSystem.getSrid());
            mzPolygon.AddRing(mzRing);

            IGeometry iGeometry = GeometryUtils.mzGeometry2IGeometry(mzPolygon);
            // If the conversion yields anything other than a GeoPolygon, the area stays 0.
            if (iGeometry instanceof GeoPolygon)
            {
                GeoPolygon geoPolygon = (GeoPolygon) iGeometry;

                area = geoPolygon.getAreaEx(ZoneType.ZoneType3);
            }
        }
        return area;
    }

    /**
     * Returns 0 for a null list or a list with fewer than two points. Otherwise it builds an
     * mzPath through the reprojected points and measures it with getLengthEx for ZoneType3.
     */
    public static double mesaureLength(List<GeoPoint> allpoints,
                                       boolean isClosed)
    {
        double retLength = 0;
        if (allpoints != null && allpoints.size() >= 2)
        {
            mzPath mzPath = new mzPath();

            CoordinateSystem destSystem = allpoints.get(0)
                    .getCoordinateSystem();
            double[] convertedPoints = transformPoints(destSystem, allpoints);

            for (int k = 0; k < convertedPoints.length / 2; k++)
            {
                mzPath.AddPoint(convertedPoints[k * 2], convertedPoints[k * 2
                        + 1]);
            }

            // For a closed measurement the first point is appended again, so the closing segment
            // is counted. Points A, B and C then give the segments AB, BC and CA.
            if (isClosed)
            {
                mzPath.AddPoint(convertedPoints[0], convertedPoints[1]);
            }

            mzPath.setSrid(destSystem.getSrid());

            retLength = mzPath.getLengthEx(ZoneType.ZoneType3.getValue());
        }

        return retLength;
    }

    /**
     * Flattens the points into an x,y array in the destination system. A point is transformed only
     * when its SRID differs from the destination's, and its transformer is looked up separately.
     * Points that already share the SRID are copied as they are.
     */
    private static double[] transformPoints(CoordinateSystem destSystem,
                                            List<GeoPoint> allPoints)
    {
        int pointCount = allPoints.size();
        double[] convertedPoints = new double[pointCount * 2];
        for (int j = 0; j < pointCount; j++)
        {
            GeoPoint po = allPoints.get(j);
            CoordinateSystem coordinateSystem = po.getCoordinateSystem();

            // The coordinates are copied into a fresh array, and p is read back after transform,
            // so the transformer writes its result into that array rather than into the GeoPoint.
            double[] p = new double[2];
            p[0] = po.getX();
            p[1] = po.getY();

            if (coordinateSystem.getSrid() != destSystem.getSrid())
            {
                GeoTransformer transformer = CoordinateSystem.getTransformer(
                        coordinateSystem, destSystem);
                transformer.transform(p);
            }

            convertedPoints[j * 2] = p[0];
            convertedPoints[j * 2 + 1] = p[1];
        }
        return convertedPoints;
    }

    /**
     * Converts both points to a geographic coordinate system before measuring them with
     * GeometryUtils.distanceTo. The GPS stream filter compares the result with
     * minDistanceGpsChange.
     */
    private static double distance(GeoPoint point1, GeoPoint point2)
    {
        GeoPoint pg1 = GeometryUtils.getPointWithGeographicCoordinateSystem(point1);
        GeoPoint pg2 = GeometryUtils.getPointWithGeographicCoordinateSystem(point2);
        return GeometryUtils.distanceTo(pg1, pg2);
    }

    /**
     * Clears decorations, stores the handler, copies its geometry type for draw and opens the
     * sketch. measureType and isCanFinish are left to the calling start methods.
     */
    public boolean start(ISketchHandler sketchHandler)
    {
        decorations.clear();
        this.sketchHandler = sketchHandler;
        setSketchGeometryType(sketchHandler.getSketchGeometryType());
        isStartSketchProgressing = true;

        return true;
    }

    /**
     * Line measurement draws through measureType because sketchGeometryType is null. The
     * MeasureDecoration shares geoPoints, so it follows every added or removed point.
     */
    public boolean startMeasureLineSketch()
    {
        MZLog.MZStabilityLog("正在进行合并线图层操作");
        sketchGeometryType = null;
        sketchHandler = new SketchMeasureHandler(MeasureType.MeasureLength);
        removeAllDecoration();
        addDecoration(new MeasureDecoration(geoPoints,
                sketchHandler.getMeasureType()));
        setMeasureType(sketchHandler.getMeasureType());
        isStartSketchProgressing = true;
        isCanFinish = false;
        return true;
    }

    private void removeAllDecoration()
    {
        decorations.clear();
    }

    /**
     * MeasureAreaAndLength makes draw use drawMeasurementPolygon. The decoration is attached to
     * the same live geoPoints list.
     */
    public boolean startMeasurePolygonSketch()
    {
        MZLog.MZStabilityLog("正在进行合并面操作");
        sketchGeometryType = null;
        sketchHandler = new SketchMeasureHandler(MeasureType.MeasureAreaAndLength);
        removeAllDecoration();
        addDecoration(new MeasureDecoration(geoPoints,
                sketchHandler.getMeasureType()));
        setMeasureType(sketchHandler.getMeasureType());
        isStartSketchProgressing = true;
        isCanFinish = false;
        return true;
    }

    /**
     * Maps the layer's geometry type to a sketch type: point layers get no measure type, line
     * layers measure length and polygon layers measure area. The handler receives mapControl, so
     * active must have run first.
     */
    public boolean startCreateFeatureSketch(FeatureLayer featureLayer)
    {
        MZLog.MZStabilityLog("正在进行新建图层操作,图层名["
                + featureLayer.getName() + "]");
        measureType = null;
        switch (featureLayer.getGeometryType())
        {
            case GeometryTypePoint:
            case GeometryTypeMultiPoint:
                sketchHandler = new SketchCreateFeatureHandler(mapControl,
                        SketchGeometryType.SketchSimplePoint, featureLayer);
                break;
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                sketchHandler = new SketchCreateFeatureHandler(mapControl,
                        SketchGeometryType.SketchSimplePolyline, featureLayer);
                measureType = MeasureType.MeasureLength;
                break;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                sketchHandler = new SketchCreateFeatureHandler(mapControl,
                        SketchGeometryType.SketchSimplePolygon, featureLayer);
                measureType = MeasureType.MeasureArea;
                break;
            default:
                break;
        }
        editGeometryType = featureLayer.getGeometryType();
        start(sketchHandler);

        isCanFinish = false;
        return true;
    }

    /**
     * A null row makes it return false without changing any state. Otherwise the split line is
     * always sketched as a simple polyline against the row's geometry.
     */
    public boolean startSplitFeatureSketch(DataRow skeDataRow)
    {
        if (skeDataRow == null)
        {
            return false;
        }
        MZLog.MZStabilityLog("正在进行分割操作，表名["
                + skeDataRow.getTableName() + "]，主键值["
                + skeDataRow.getAutoIncrementField() + "=" + skeDataRow.getId()
                + "]");
        measureType = null;
        sketchGeometryType = null;

        sketchHandler = new SketchSplitFeaureHandler(mapControl,
                skeDataRow, (IGeometry) skeDataRow.getGeometry(),
                SketchGeometryType.SketchSimplePolyline);

        setSketchGeometryType(sketchHandler.getSketchGeometryType());
        isStartSketchProgressing = true;

        isCanFinish = false;

        return true;
    }

    /**
     * Uses the first object in the map selection, so that selection must hold at least one object.
     * It gathers the rows of selectLayer whose features intersect the selected geometry, builds
     * the split handler and immediately runs the finish steps with the current points. It returns
     * false only when the handler reports a result other than SketchSuccessfull.
     */
    public boolean startSelectSplitFeatureSketch(FeatureLayer selectLayer,
                                                 MapControl mapControl)
    {
        this.mapControl = mapControl;
        this.pointCollector = mapControl.getPointCollector();
        MapSelectedObject mapSelected = mapControl.getGeoMap()
                .getMapSelectedObjects().get(0);
        DataRow skeDataRow = mapSelected.getDataRow();
        measureType = null;
        sketchGeometryType = null;
        // 获得选择要素的数据行
        MZLog.MZStabilityLog("正在进行选择要素分割操作，表名["
                + skeDataRow.getTableName() + "]，主键值["
                + skeDataRow.getAutoIncrementField() + "=" + skeDataRow.getId()
                + "]");
        List<IFeature> fs = SketchPretreatment.getIntersectFeature(
                selectLayer, (IGeometry) skeDataRow.getGeometry());
        // 准备数据
        List<DataRow> targetDataRows = new ArrayList<DataRow>();
        List<IGeometry> targetIGeometrys = new ArrayList<IGeometry>();

        // A feature's row is kept only when the layer has a table and the first row returned by
        // the query is non-null.
        for (IFeature temp : fs)
        {
            Table table = selectLayer.getTable();
            if (table != null)
            {
                // The feature id becomes a pk_uid filter, so id 42 gives "pk_uid=42", and only the
                // first matching row is used.
                DataRow targetFDataRow = table.Query("*",
                        "pk_uid=" + temp.getId()).get(0);
                if (targetFDataRow != null)
                {
                    targetDataRows.add(targetFDataRow);
                    targetIGeometrys.add((IGeometry) targetFDataRow.getGeometry());
                }
            }
        }

        sketchHandler = new SketchSelectSplitFeaureHandler(mapControl,
                targetDataRows, targetIGeometrys,
                SketchGeometryType.SketchSimplePolyline,
                (IGeometry) skeDataRow.getGeometry());

        // 设置绘制类型
        setSketchGeometryType(sketchHandler.getSketchGeometryType());
        isStartSketchProgressing = true;
        isCanFinish = false;
        // 开始开启草图编辑模式
        if (sketchHandler.beforeSketchFinish(geoPoints))
        {
            // Here afterSketchFinished gets null instead of the point list. SketchSuccessfull
            // posts SKECTH_FINISH with the handler's extra info, and any other result posts
            // SKECTH_FAIL with that result type.
            SketchResultType sketchResultType = SketchResultType
                    .valueOf(sketchHandler.afterSketchFinished(null));

            switch (sketchResultType)
            {
                case SketchSuccessfull:
                    SkecthEvent skecthEvent = new SkecthEvent(SkecthEvent.SKECTH_FINISH);
                    skecthEvent
                            .setSketchResultExtraInfo((SkecthEvent.SketchResultExtraInfo) sketchHandler
                                    .getSketchResultExtraInfo());
                    EventBus.getDefault().post(skecthEvent);
                    break;
                default:
                    EventBus.getDefault().post(
                            new SkecthEvent(SkecthEvent.SKECTH_FAIL)
                                    .setSketchFailType(sketchResultType));
                    return false;
            }
        }

        return true;
    }

    /**
     * Copies the first selected object's geometry into selectLayer through a
     * SketchCopyLayerFeatureHandler and runs the finish steps immediately, with the same result
     * handling as the select-split start.
     */
    public boolean startCopyLayerFeatureSketch(FeatureLayer selectLayer,
                                               MapControl mapControl)
    {
        this.mapControl = mapControl;
        this.pointCollector = mapControl.getPointCollector();
        MapSelectedObject mapSelected = mapControl.getGeoMap()
                .getMapSelectedObjects().get(0);
        DataRow skeDataRow = mapSelected.getDataRow();
        measureType = null;
        sketchGeometryType = null;
        // 获得选择要素的数据行
        MZLog.MZStabilityLog("正在进行复制到操作，表名["
                + skeDataRow.getTableName() + "]，主键值["
                + skeDataRow.getAutoIncrementField() + "=" + skeDataRow.getId()
                + "]");

        sketchHandler = new SketchCopyLayerFeatureHandler(this.mapControl,
                (IGeometry) skeDataRow.getGeometry(), selectLayer);

        // 设置绘制类型
        setSketchGeometryType(sketchHandler.getSketchGeometryType());
        isStartSketchProgressing = true;
        isCanFinish = false;
        // 开始开启草图编辑模式
        if (sketchHandler.beforeSketchFinish(geoPoints))
        {
            SketchResultType sketchResultType = SketchResultType
                    .valueOf(sketchHandler.afterSketchFinished(null));

            switch (sketchResultType)
            {
                case SketchSuccessfull:
                    SkecthEvent skecthEvent = new SkecthEvent(SkecthEvent.SKECTH_FINISH);
                    skecthEvent.setSketchResultExtraInfo(
                            (SkecthEvent.SketchResultExtraInfo) sketchHandler.getSketchResultExtraInfo());
                    EventBus.getDefault().post(skecthEvent);
                    break;
                default:
                    EventBus.getDefault().post(
                            new SkecthEvent(SkecthEvent.SKECTH_FAIL)
                                    .setSketchFailType(sketchResultType));
                    return false;
            }
        }

        return true;
    }

    /**
     * Same flow as the overload above, but the source row is passed in instead of being taken from
     * the map selection.
     */
    public boolean startCopyLayerFeatureSketch(FeatureLayer selectLayer,
                                               MapControl mapControl,
                                               DataRow skeDataRow)
    {
        this.mapControl = mapControl;
        this.pointCollector = mapControl.getPointCollector();

        measureType = null;
        sketchGeometryType = null;
        // 获得选择要素的数据行
        MZLog.MZStabilityLog("正在进行复制到操作，表名["
                + skeDataRow.getTableName() + "]，主键值["
                + skeDataRow.getAutoIncrementField() + "=" + skeDataRow.getId()
                + "]");

        sketchHandler = new SketchCopyLayerFeatureHandler(this.mapControl,
                (IGeometry) skeDataRow.getGeometry(), selectLayer);

        // 设置绘制类型
        setSketchGeometryType(sketchHandler.getSketchGeometryType());
        isStartSketchProgressing = true;
        isCanFinish = false;
        // 开始开启草图编辑模式
        if (sketchHandler.beforeSketchFinish(geoPoints))
        {
            SketchResultType sketchResultType = SketchResultType
                    .valueOf(sketchHandler.afterSketchFinished(null));

            switch (sketchResultType)
            {
                case SketchSuccessfull:
                    SkecthEvent skecthEvent = new SkecthEvent(SkecthEvent.SKECTH_FINISH);
                    skecthEvent.setSketchResultExtraInfo(
                            (SkecthEvent.SketchResultExtraInfo) sketchHandler.getSketchResultExtraInfo());
                    EventBus.getDefault().post(skecthEvent);
                    break;
                default:
                    EventBus.getDefault().post(
                            new SkecthEvent(SkecthEvent.SKECTH_FAIL)
                                    .setSketchFailType(sketchResultType));
                    return false;
            }
        }

        return true;
    }

    /**
     * Reshapes the selected object's geometry within its container, using the mapControl stored by
     * active. Unlike the split-by-selection and copy starts, it waits for the user to collect
     * points before anything finishes.
     */
    public boolean startReshapeFeatureSketch(MapSelectedObject mapSelected)
    {
        DataRow skeDataRow = mapSelected.getDataRow();
        MZLog.MZStabilityLog("正在进行修边操作，表名["
                + skeDataRow.getTableName() + "]，主键值["
                + skeDataRow.getAutoIncrementField() + "=" + skeDataRow.getId()
                + "]");
        sketchGeometryType = null;
        measureType = null;

        sketchHandler = new SketchReshapeFeatureHandler(mapControl,
                mapSelected.getContainer(), skeDataRow,
                (IGeometry) skeDataRow.getGeometry(),
                SketchGeometryType.SketchSimplePolyline);

        setSketchGeometryType(sketchHandler.getSketchGeometryType());
        isStartSketchProgressing = true;
        isCanFinish = false;
        return true;
    }

    /**
     * Cancels any sketch in progress and always returns true. deActive routes through it.
     */
    public boolean stop()
    {
        sketchCancel();
        return true;
    }

    private void setSketchGeometryType(SketchGeometryType sketchGeometryType)
    {
        this.sketchGeometryType = sketchGeometryType;
    }

    private void setMeasureType(MeasureType measureType)
    {
        this.measureType = measureType;
    }

    /**
     * 执行草图子命令，草图进行中时返回true
     */
    @Override
    public boolean doSubCommand(String strCmd)
    {
        // Returns true for any command, including an unrecognised one, once a sketch has started.
        // It returns false before that.
        boolean checkCode = false;
        if (isStartSketchProgressing)
        {
            // Every command first releases the scroll and scale lock and clears collectPointMode.
            // For example, after CommandGPSPoint the mode is null, so onScreenTouchPointInput
            // ignores taps until a touch-mode command runs again.
            suspendTouchScrollOrScale(false);

            // Command strings are mapped to integer cases. An unknown string stays at -1 and
            // reaches the empty default case.
            int checkCmd = -1;
            switch (strCmd)
            {
                case CommandClearPoints:
                    checkCmd = 12;
                    break;
                case CommandFreehandPoint:
                    checkCmd = 1;
                    break;
                case CommandGPSPoint:
                    checkCmd = 4;
                    break;
                case CommandGPSStreamPoint:
                    checkCmd = 2;
                    break;
                case CommandReverseSketch:
                    checkCmd = 6;
                    break;
                case CommandScreenCenterPoint:
                    checkCmd = 3;
                    break;
                case CommandSketchCancel:
                    checkCmd = 11;
                    break;
                case CommandSketchFinish:
                    checkCmd = 10;
                    break;
                case CommandSketchRedo:
                    checkCmd = 8;
                    break;
                case CommandSketchRollback:
                    checkCmd = 9;
                    break;
                case CommandSketchUndo:
                    checkCmd = 7;
                    break;
                case CommandTouchPoint:
                    checkCmd = 0;
                    break;
                case CommandXYPoint:
                    checkCmd = 5;
                    break;
            }
            switch (checkCmd)
            {
                // The freehand command sets touch mode, marks the sketch ready and registers for
                // map events, so onDown and onMoveEnd begin acting. Freehand mode itself is
                // entered later, in onDown, when a press lands near the last vertex.
                case 1:
                    collectPointMode = SketchPointMode.SketchTouchPoint;
                    isSkecthReady = true;
                    mapControl.addMapEventListener(this);
                    pointCollector.closeGPSStreanPoint(SketchTool.this);
                    break;
                // The touch command sets touch mode and stops the GPS stream. It does not register
                // for map events, so onDown stays inactive unless an earlier command already
                // registered.
                case 0:
                    collectPointMode = SketchPointMode.SketchTouchPoint;
                    pointCollector.closeGPSStreanPoint(SketchTool.this);
                    break;
                // GPS stream mode stops listening to map events. Points then arrive through
                // onGPSStreamPointInput and pass through checkGPSChangeValid.
                case 2:
                    mapControl.removeMapEventListener(this);
                    collectPointMode = SketchPointMode.SketchGPSStreamPoint;
                    pointCollector.openGPSStreamPoint(SketchTool.this);
                    break;
                case 3:
                    addScreenCenterPoint();
                    break;
                // The requested fix comes back through onGPSPointInput.
                case 4:
                    pointCollector.requestGPSPoint(SketchTool.this);
                    break;
                // The typed coordinate comes back through onXYPointInput.
                case 5:
                    pointCollector.requestXYInputPoint(SketchTool.this);
                    setIsInputingXY(true);
                    break;
                case 6:
                    reverse();
                    break;
                case 7:
                    sketchUndo();
                    break;
                case 8:
                    sketchRedo();
                    break;
                // canUndo counts points rather than undo history, so rollback needs at least one
                // existing vertex.
                case 9:
                    if (canUndo())
                    {
                        sketchRollback();
                    }
                    break;
                case 10:
                    sketchFinish();
                    break;
                case 11:
                    sketchCancel();
                    break;
                case 12:
                    clearGeoPoints();
                    break;
                default:
                    break;
            }
            checkCode = true;
        }

        return checkCode;
    }

    @Deprecated
    public void setMeasureChangeListener(
            IMeasureChangeListener measureChangeListener)
    {
    }

    /**
     * Records the removal of the last point as an undoable operation. Because rollback can only
     * lower the point count, the finish state is rechecked only while the sketch is currently
     * finishable.
     */
    private void sketchRollback()
    {
        if (isStartSketchProgressing && geoPoints.size() > 0)
        {
            undoRedoManager.doOperation(SketchOperation
                    .createRollbackSubOp(geoPoints, mapControl).setMeasureType(measureType));
            postCanUndoRedoEvent(6, true);
            postHasNonePointEvent();
            if (isCanFinish)
            {
                checkAndPostCanFinishEvent();
            }

            mapControl.refreshByCache();
        }
    }

    /**
     * The handler can veto its own cancel work, because afterSketchCanceled runs only when
     * beforeSketchCancel returns true. The local cleanup always runs: points and history are
     * dropped, the GPS stream is closed and this tool stops listening to the point collector.
     */
    private void sketchCancel()
    {

        if (isStartSketchProgressing)
        {
            if (sketchHandler.beforeSketchCancel(geoPoints))
            {
                sketchHandler.afterSketchCanceled(geoPoints);
            }

            if (isSkecthReady)
            {
                isSkecthReady = false;
                mapControl.removeMapEventListener(this);
            }

            touchDownPoint = null;
            geoPoints.clear();
            undoRedoManager.clear();

            pointCollector.closeGPSStreanPoint(this);
            pointCollector.removeListener(this);
            suspendTouchScrollOrScale(false);
        }
    }

    /**
     * An empty sketch does nothing and posts no event. Otherwise every point outside the map's
     * coordinate system is reprojected in place before the handler sees the list. On success the
     * sketch is reset. On failure only SKECTH_FAIL is posted and the points are kept, so
     * collecting can continue.
     */
    private void sketchFinish()
    {
        if (isStartSketchProgressing)
        {
            boolean bFinish = true;

            // 坐标变换,把需要进行的坐标转换了。
            CoordinateSystem mapCoordinateSystem = mapControl.getGeoMap()
                    .getCoordinateSystem();
            int nPointsCount = geoPoints.size();

            if (nPointsCount == 0)
            {
                bFinish = false;
            }

            if (bFinish)
            {
                for (int i = 0; i < nPointsCount; i++)
                {
                    GeoPoint geoPoint = geoPoints.get(i);
                    double[] xy = new double[2];
                    xy[0] = geoPoint.getX();
                    xy[1] = geoPoint.getY();
                    CoordinateSystem coordinateSystem = geoPoint
                            .getCoordinateSystem();
                    // Points are matched by SRID alone. A point is rewritten with the map's
                    // coordinate system after transformation, so a second finish attempt does not
                    // transform it again.
                    if (coordinateSystem.getSrid() != mapCoordinateSystem
                            .getSrid())
                    {
                        GeoTransformer transformer = CoordinateSystem
                                .getTransformer(coordinateSystem,
                                        mapCoordinateSystem);
                        transformer.transform(xy);
                        geoPoint.setX(xy[0]);
                        geoPoint.setY(xy[1]);
                        geoPoint.setCoordinateSystem(mapCoordinateSystem);
                    }
                }

                // 开始开启草图编辑模式
                if (sketchHandler.beforeSketchFinish(geoPoints))
                {
                    SketchResultType sketchResultType = SketchResultType
                            .valueOf(sketchHandler
                                    .afterSketchFinished(geoPoints));

                    switch (sketchResultType)
                    {
                        case SketchSuccessfull:
                            resetAfterSketchSuccessfull(sketchHandler);
                            break;
                        default:

                            EventBus.getDefault().post(
                                    new SkecthEvent(SkecthEvent.SKECTH_FAIL)
                                            .setSketchFailType(sketchResultType));
                            break;
                    }
                }
            }
        }
    }

    /**
     * The event flag is true when nothing could be undone before the redo, or when nothing is left
     * to redo after it. For example, redoing from an empty sketch posts event 6, while a redo that
     * leaves more redo steps after earlier undoable steps posts nothing.
     */
    public void sketchRedo()
    {
        if (isStartSketchProgressing)
        {
            boolean canNotRedo = undoRedoManager.canUndo();
            undoRedoManager.redo();
            postCanUndoRedoEvent(6,
                    !canNotRedo || !undoRedoManager.canRedo());

            checkAndPostCanFinishEvent();
            postHasNonePointEvent();
            mapControl.refreshAll();
        }
    }

    /**
     * Mirror image of sketchRedo. An undo posts event 5 when nothing could be redone beforehand,
     * or when no undo step remains afterwards.
     */
    public void sketchUndo()
    {
        if (isStartSketchProgressing)
        {
            boolean canNotUndo = undoRedoManager.canRedo();
            undoRedoManager.undo();
            postCanUndoRedoEvent(5,
                    !canNotUndo || !undoRedoManager.canUndo());
            postHasNonePointEvent();
            checkAndPostCanFinishEvent();
            mapControl.refreshAll();
        }
    }

    /**
     * Adds all snapped points as one operation, so a single undo removes them together.
     * touchDownPoint moves to the last snapped point. Event 6 is posted only when no redo was
     * available before the add. If the sketch had no point before, SKECTH_NOPOINT with false is
     * posted.
     */
    private void addSnapPointOperation(List<GeoPoint> snapPoints)
    {
        boolean canNotUndo = touchDownPoint == null;
        touchDownPoint = snapPoints.get(snapPoints.size() - 1);

        boolean canNotRedo = !undoRedoManager.canRedo();
        undoRedoManager.doOperation(SketchOperation
                .createAddPointsSubOp(snapPoints, geoPoints, mapControl).setMeasureType(measureType));
        postCanUndoRedoEvent(6, canNotRedo);

        if (!isCanFinish)
        {
            checkAndPostCanFinishEvent();
        }

        if (canNotUndo)
        {
            EventBus.getDefault()
                    .post(new SkecthEvent(SkecthEvent.SKECTH_NOPOINT)
                            .setYes(false));
        }

        mapControl.refreshAll();
    }

    /**
     * For a point-layer creation sketch, the point goes straight into the list, bypassing the undo
     * history, and the sketch finishes at once. Otherwise the point is added through an undoable
     * operation, event 6 is always posted and SKECTH_NOPOINT with false is posted for the first
     * point.
     */
    private void addPointOperation(GeoPoint geoPoint)
    {
        if (sketchHandler instanceof SketchCreateFeatureHandler
                && ((SketchCreateFeatureHandler) sketchHandler).sketchGeometryType == SketchGeometryType.SketchSimplePoint)
        {
            geoPoints.add(geoPoint);
            doSubCommand(CommandSketchFinish);
        }
        else
        {
            boolean canNotUndo = touchDownPoint == null;
            touchDownPoint = geoPoint;

            undoRedoManager.doOperation(SketchOperation
                    .createAddPointSubOp(geoPoint, geoPoints, mapControl).setMeasureType(measureType));
            postCanUndoRedoEvent(6, true);

            // Adding a point can only raise the count, so the finish state needs rechecking only
            // while the sketch cannot yet finish.
            if (!isCanFinish)
            {
                checkAndPostCanFinishEvent();
            }

            mapControl.refreshByCache();

            if (canNotUndo)
            {
                EventBus.getDefault().post(
                        new SkecthEvent(SkecthEvent.SKECTH_NOPOINT)
                                .setYes(false));
            }
        }
    }

    /**
     * Posts SKECTH_FINISH with the handler's extra info before the points and history are cleared.
     * isCanFinish returns to false without posting BECOME_CANNOT_FINISH.
     */
    private void resetAfterSketchSuccessfull(ISketchHandler sketchHandler)
    {
        SkecthEvent skecthEvent = new SkecthEvent(SkecthEvent.SKECTH_FINISH);
        skecthEvent.setSketchResultExtraInfo((SkecthEvent.SketchResultExtraInfo) sketchHandler
                .getSketchResultExtraInfo());
        EventBus.getDefault().post(skecthEvent);

        touchDownPoint = null;
        geoPoints.clear();
        undoRedoManager.clear();

        isCanFinish = false;
    }

    /**
     * A single GPS fix also registers this tool for map events before the point is added, then
     * passes the point to ensurePointInMap.
     */
    @Override
    public void onGPSPointInput(GeoPoint geoPoint)
    {
        if (isStartSketchProgressing)
        {
            this.mapControl.addMapEventListener(this);
            addPointOperation(geoPoint);
            mapControl.ensurePointInMap(geoPoint);
        }
    }

    /**
     * Stream fixes are dropped unless checkGPSChangeValid accepts them.
     */
    @Override
    public void onGPSStreamPointInput(GeoPoint geoPoint)
    {
        if (isStartSketchProgressing)
        {
            if (checkGPSChangeValid(geoPoint))
            {
                addPointOperation(geoPoint);
                mapControl.ensurePointInMap(geoPoint);
            }
        }
    }

    @Override
    public void onXYPointInput(GeoPoint geoPoint)
    {
        if (isStartSketchProgressing)
        {
            addPointOperation(geoPoint);
        }
    }

    /**
     * Needs touch mode. It also skips a press that onDown placed within range of the last vertex,
     * so that press is not recorded as a tap point as well. An accepted tap sets eventCode to
     * PRESS_SINGLE.
     */
    @Override
    public void onScreenTouchPointInput(GeoPoint geogPoint)
    {
        // 只有在触屏模式下才有用
        if (isStartSketchProgressing
                && collectPointMode == SketchPointMode.SketchTouchPoint && eventCode != UNPRESSBEYOND)
        {
            eventCode = PRESS_SINGLE;
            addPointOperation(geogPoint);
        }
    }

    /**
     * The first point is always added. Each later point is compared with the last vertex in screen
     * pixels at the current zoom. If the threshold is 14 pixels, a point 3 pixels right and 4
     * pixels down (distance 5) is dropped.
     */
    @Override
    public void onScreenFreeHandDeltaInput(PointF deltaScreenPoint)
    {
        if (isStartSketchProgressing
                && collectPointMode == SketchPointMode.SketchFreehandPoint)
        {
            GeoPoint mapPoint = mapControl
                    .ScreenPoint2MapPoint(deltaScreenPoint);

            if (geoPoints.size() == 0)
            {
                addPointOperation(mapPoint);
            }
            else
            {
                PointF pre = mapControl.mapPoint2ScreenPoint(geoPoints
                        .get(geoPoints.size() - 1));
                PointF cur = mapControl.mapPoint2ScreenPoint(mapPoint);
                float dx = cur.x - pre.x;
                float dy = cur.y - pre.y;
                double dd = (dx * dx) + (dy * dy);
                double distance = Math.sqrt(dd);

                // 与上一个点的屏幕距离不小于最小间距时才添加
                if (!(distance < MIN_VERTEX_DISTANCE_INPIXEL))
                {
                    addPointOperation(mapPoint);
                }
            }
        }
    }

    /**
     * Snaps or falls back to the map centre, but only while a sketch is in progress.
     */
    private void addScreenCenterPoint()
    {
        if (isStartSketchProgressing)
        {
            addSnapPoint();
        }
    }

    /**
     * Every lookup resets the command to disabled and unchecked before returning it. No command is
     * put in mapCommands, so a lookup gives null, as the other tools' lookups do.
     */
    @Override
    public SubCommand getSubCommand(String strCmd)
    {
        SubCommand sc = mapCommands.get(strCmd);
        if (sc != null)
        {
            sc.setEnable(false);
            sc.setCheck(false);
        }
        return sc;
    }

    /**
     * Records a reversal of the point order and moves touchDownPoint to the new last point. It
     * needs at least one point, posts no events and returns whether the reversal was recorded.
     */
    public boolean reverse()
    {
        boolean result = false;
        if (isStartSketchProgressing && geoPoints.size() > 0)
        {
            undoRedoManager.doOperation(SketchOperation
                    .createReverseSubOp(geoPoints, mapControl));

            touchDownPoint = geoPoints.get(geoPoints.size() - 1);

            result = true;
        }
        return result;
    }

    /**
     * The first fix is always accepted and becomes the reference. A later fix needs both more than
     * minTimeGpsChange seconds since the reference and more than minDistanceGpsChange from it.
     * With the defaults 0.1 and 3, a fix 0.5 s later at distance 2 is rejected and one at distance
     * 5 is accepted. The reference moves only on acceptance, so slow drift adds up until it passes
     * the threshold.
     */
    private boolean checkGPSChangeValid(GeoPoint geoPoint)
    {
        boolean ret = true;
        if (lastValidGpsPoint == null)
        {
            // 首个GPS点不作判断距离点距
            lastValidGpsPoint = geoPoint;
            lastTimeValidGpsPoint = System.currentTimeMillis();
        }
        else
        {
            long currentTime = System.currentTimeMillis();
            long lastDeltaTime = currentTime
                    - lastTimeValidGpsPoint;
            ret = lastDeltaTime > minTimeGpsChange * 1000.0f
                    && distance(geoPoint, lastValidGpsPoint) > minDistanceGpsChange;
            if (ret)
            {
                lastTimeValidGpsPoint = currentTime;
                lastValidGpsPoint = geoPoint;
            }
        }
        return ret;
    }

    /**
     * Input modes that the collector callbacks check before accepting a point.
     */
    public enum SketchPointMode
    {
        // 触点
        SketchTouchPoint,

        // GPS流点
        SketchGPSStreamPoint,

        // 徒手绘制
        SketchFreehandPoint
    }

    // GPS流模式下判断点是否有效的时间与距离间隔
    private float minTimeGpsChange;
    /**
     * Minimum distance from the last accepted GPS fix, measured by distance(), for a stream fix to
     * be accepted.
     */
    private float minDistanceGpsChange;
    /**
     * Wall-clock milliseconds at which the last GPS fix was accepted.
     */
    private long lastTimeValidGpsPoint;
    /**
     * Reference fix for the stream filter. It is null until the first fix arrives.
     */
    private GeoPoint lastValidGpsPoint;

    /**
     * In seconds, as checkGPSChangeValid multiplies it by 1000.
     */
    public void setMinTimeGpsChange(float newMinTime)
    {
        minTimeGpsChange = newMinTime;
    }

    /**
     * Compared in the units that GeometryUtils.distanceTo returns.
     */
    public void setMinDistanceGpsChange(float newMinDistance)
    {
        minDistanceGpsChange = newMinDistance;
    }

    /**
     * 获取geopoints
     */
    public List<GeoPoint> getPoints()
    {
        // Returns the live list, so a caller who changes it bypasses the undo history and the
        // events.
        return geoPoints;
    }

    /**
     * Drops the points and marks the sketch not ready, but keeps the undo history and the map
     * listener registration, and posts nothing. This differs from clearGeoPoints.
     */
    public void clear()
    {
        if (isStartSketchProgressing)
        {
            isSkecthReady = false;

            touchDownPoint = null;
            geoPoints.clear();
        }
    }

    /**
     * Unlike clear, this also wipes the undo history and updates the finish state. It does not
     * check isStartSketchProgressing, so mapControl must already be set.
     */
    public void clearGeoPoints()
    {
        touchDownPoint = null;
        geoPoints.clear();
        undoRedoClear();
        checkAndPostCanFinishEvent();

        mapControl.refreshAll();
    }

    /**
     * Passing false also clears collectPointMode, which is why every sub-command starts without a
     * mode.
     */
    private void suspendTouchScrollOrScale(boolean suspend)
    {
        if (!suspend)
        {
            collectPointMode = null;
        }
        mapControl.suspendTouchScrollOrScale(suspend);
    }

    /**
     * Draws nothing when there are no points. sketchGeometryType takes precedence; measureType is
     * used only when it is null, which the measure starts arrange.
     */
    @Override
    public void draw(Canvas canvas, MapViewTransform viewTransform)
    {
        if (geoPoints.size() != 0)
        {
            if (sketchGeometryType != null
                    || measureType != null)
            {
                if (sketchGeometryType != null)
                {
                    switch (sketchGeometryType)
                    {
                        case SketchSimplePoint:
                            sketchSymbol.drawPoint(geoPoints, canvas,
                                    viewTransform);
                            break;
                        case SketchSimplePolyline:
                            sketchSymbol.drawPolyline(geoPoints, canvas,
                                    viewTransform, true);
                            break;
                        case SketchSimplePolygon:
                            sketchSymbol.drawPolygon(geoPoints, canvas,
                                    viewTransform, true);
                            break;
                        default:
                            break;
                    }
                }
                else if (measureType != null)
                {
                    switch (measureType)
                    {
                        case MeasureLength:
                            sketchSymbol.drawPolyline(geoPoints, canvas,
                                    viewTransform, true);
                            break;
                        case MeasureArea:
                        case MeasureAreaAndLength:
                            sketchSymbol.drawMeasurementPolygon(geoPoints,
                                    canvas, viewTransform, true);
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    @Override
    public boolean deActive()
    {
        // Deactivation cancels the current sketch through stop.
        return this.stop();
    }


    /**
     * Must run before sketching: it sets the map control and point collector, subscribes this tool
     * to the collector and replaces the undo manager, so history from an earlier activation is
     * lost.
     */
    @Override
    public boolean active(MapControl mapControl)
    {
        this.mapControl = mapControl;
        this.pointCollector = mapControl.getPointCollector();
        this.pointCollector.addListener(this);
        undoRedoManager = new UndoRedoManager();
        super.active(mapControl);
        return true;
    }

    private boolean isInputingXY()
    {
        return isInputing;
    }

    public void setIsInputingXY(boolean isInputing)
    {
        this.isInputing = isInputing;
    }

    public boolean canRedo()
    {
        // Returns false before active has created the manager.
        return undoRedoManager != null && undoRedoManager.canRedo();
    }

    public boolean canUndo()
    {
        // Reports whether any point exists, not whether undo history remains. doSubCommand uses it
        // to gate rollback.
        return geoPoints.size() > 0;
    }

    public void undoRedoClear()
    {
        if (undoRedoManager != null)
        {
            undoRedoManager.clear();
        }
    }

    private boolean canReverse()
    {
        // Reversing needs at least two points to change the order.
        return geoPoints.size() >= 2;
    }

    public boolean canCollectGPSPoint()
    {
        // Needs pointCollector, which active sets.
        return pointCollector.isGPSAvailable();
    }

    public IPointCollector getPointCollector()
    {
        return pointCollector;
    }

    /**
     * This and the following gesture callbacks up to onSingleTapUp do nothing and return false.
     */
    @Override
    public boolean onDown(MotionEvent e, MapControl mapControl)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY, MapControl mapControl)
    {
        return false;
    }

    @Override
    public boolean onShowPress(MotionEvent e, MapControl mapControl)
    {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e, MapControl mapControl)
    {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e, MapControl mapControl)
    {
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e, MapControl mapControl)
    {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY, MapControl mapControl)
    {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e, MapControl mapControl)
    {
        return false;
    }

    @Override
    public boolean onMove(MoveGestureDetector detector, MapControl mapControl)
    {
        if (isSkecthReady)
        {
            switch (eventCode)
            {
                default:
                    break;
            }
        }
        return false;
    }

    @Override
    public boolean onMoveBegin(MoveGestureDetector detector, MapControl mapControl)
    {
        return false;
    }

    /**
     * Acts only when the sketch is ready. When eventCode is LANGPRESS it adds a point at the
     * gesture's focus. It then restores touch mode, releases the scroll and scale lock that onDown
     * set for freehand drawing and posts UPDATA_MOVE_END.
     */
    @Override
    public boolean onMoveEnd(MoveGestureDetector detector, MapControl mapControl)
    {
        if (isSkecthReady)
        {
            distan = 0;
            // 发起事件，结束长按
            if (eventCode == LANGPRESS)
            {
                // 十字采集，需要添加当前点
                float x = detector.getmCurrFocusInternal().x;
                float y = detector.getmCurrFocusInternal().y;

                GeoPoint gp = mapControl.ScreenPoint2MapPoint(x, y);
                addPointOperation(gp);
            }
            collectPointMode = SketchPointMode.SketchTouchPoint;
            // The geo map's own suspend call is used here rather than the private helper, so the
            // touch mode set just above is not cleared.
            mapControl.getGeoMap()
                    .suspendTouchScrollOrScale(false);

            EventBus.getDefault()
                    .post(new SkecthEvent(SkecthEvent.UPDATA_MOVE_END));
        }
        return false;
    }

    /**
     * Snaps around the screen position of the map centre, given the last vertex and the existing
     * points. Snapped points are added as one operation. If snapping succeeds with an empty
     * result, nothing is added. If snapping fails, the collector's map centre point is added
     * instead.
     */
    private void addSnapPoint()
    {
        List<GeoPoint> snapPoints = new ArrayList<>();

        GeoPoint lastPonint = null;
        if (geoPoints.size() > 0)
        {
            lastPonint = geoPoints.get(geoPoints.size() - 1);
        }
        boolean snaped = mapControl.getSnapHelper()
                .snap(lastPonint, geoPoints,
                        mapControl.mapPoint2ScreenPoint(mapControl
                                .getCenterPoint()),
                        snapPoints);

        if (snaped)
        {
            if (snapPoints.size() > 0)
            {
                addSnapPointOperation(snapPoints);
            }
        }
        else
        {
            GeoPoint geoPoint = pointCollector.getMapCenterPoint();
            addPointOperation(geoPoint);
        }
    }

    /**
     * Acts only when the sketch is ready. With no vertex yet the code becomes NONE_POINT.
     * Otherwise the press is measured in screen pixels from the last vertex: if the 5 mm threshold
     * is 30 pixels, a press 20 pixels away starts freehand drawing and locks scrolling, while one
     * 50 pixels away becomes PRESSBEYOND.
     */
    @Override
    public void onDown(GeoPoint point)
    {
        if (isSkecthReady)
        {
            mapStartCenterPoint = mapControl.getCenterPoint();
            sTime = System.currentTimeMillis();
            // 根据判断距离，是否超出，如果超出，则设置状态码为徒手的模式，如果没有，则跳过。
            if (touchDownPoint != null)
            {
                // 触摸点
                eventCode = HAS_POINT;

                PointF pre = mapControl.mapPoint2ScreenPoint(touchDownPoint);
                PointF cur = mapControl.mapPoint2ScreenPoint(point);
                float dx = cur.x - pre.x;
                float dy = cur.y - pre.y;
                double dd = (dx * dx) + (dy * dy);
                double distance = Math.sqrt(dd);

                if (distance < MAX_BEYONG_DISTANCE)
                {
                    // 徒手采集模式
                    collectPointMode = SketchPointMode.SketchFreehandPoint;
                    // 闭锁其他事件,只留下徒手绘制事件
                    mapControl.suspendTouchScrollOrScale(true);
                    eventCode = UNPRESSBEYOND;
                }
                else
                {
                    // 超出的情况像点采集靠齐
                    eventCode = PRESSBEYOND;
                }
            }
            else
            {
                //从幽灵状态切换到按下绘制
                eventCode = NONE_POINT;
            }
        }
    }

    /**
     * The minimum is 3 points for a polygon creation sketch, 2 for a polyline creation sketch and
     * 1 for every other handler. Reaching the minimum posts BECOME_CAN_FINISH once, and falling to
     * 0 or to one below the minimum posts BECOME_CANNOT_FINISH once. For a polygon, going from 2
     * to 3 points enables finishing and going from 3 to 2 disables it.
     */
    private void checkAndPostCanFinishEvent()
    {
        int nPointsCount = geoPoints.size();
        int minPointsCount = 1;
        if (sketchHandler instanceof SketchCreateFeatureHandler)
        {
            SketchCreateFeatureHandler skh = (SketchCreateFeatureHandler) sketchHandler;
            if (skh.sketchGeometryType == SketchGeometryType.SketchSimplePolygon)
            {
                minPointsCount = 3;
            }
            else if (skh.sketchGeometryType == SketchGeometryType.SketchSimplePolyline)
            {
                minPointsCount = 2;
            }
        }

        if (nPointsCount >= minPointsCount)
        {
            if (!isCanFinish)
            {
                isCanFinish = true;
                EventBus.getDefault()
                        .post(new SkecthEvent(SkecthEvent.BECOME_CAN_FINISH));
            }
        }
        else if (nPointsCount == 0
                || nPointsCount == minPointsCount - 1)
        {
            if (isCanFinish)
            {
                isCanFinish = false;
                EventBus.getDefault()
                        .post(new SkecthEvent(SkecthEvent.BECOME_CANNOT_FINISH));
            }
        }
    }

    /**
     * With no points, touchDownPoint is cleared and SKECTH_NOPOINT with true is posted. Otherwise
     * SKECTH_NOPOINT with false is posted only when touchDownPoint was null, as after a redo from
     * an empty sketch, and touchDownPoint is then set to the last point.
     */
    private void postHasNonePointEvent()
    {
        if (this.geoPoints.size() == 0)
        {
            touchDownPoint = null;
            EventBus.getDefault()
                    .post(new SkecthEvent(SkecthEvent.SKECTH_NOPOINT)
                            .setYes(true));
        }
        else
        {
            if (touchDownPoint == null)
            {
                EventBus.getDefault()
                        .post(new SkecthEvent(SkecthEvent.SKECTH_NOPOINT)
                                .setYes(false));
            }
            touchDownPoint = this.geoPoints.get(this.geoPoints.size() - 1);
        }
    }

    /**
     * The code itself becomes the event type. Only codes 5 and 6 are posted, and only when the
     * flag is true: undo passes 5, and adding, rollback and redo pass 6.
     */
    private void postCanUndoRedoEvent(int canUndoRedoEvent, boolean canUndoRedo)
    {
        if (canUndoRedo)
        {
            if (canUndoRedoEvent == 6
                    || canUndoRedoEvent == 5)
            {
                EventBus.getDefault().post(new SkecthEvent(canUndoRedoEvent));
            }
        }
    }

    /**
     * Picks the nearest sketch point to geoPoint and passes it to SpatialAnylize.HitTest. The
     * method returns true in every case.
     */
    private boolean HitTest(GeoPoint geoPoint)
    {
        IGeometry oGeometry = getHitTargetGeometry(geoPoint, geoPoints);
        SpatialAnylize.HitTest(oGeometry, geoPoint, 1, 1);

        return true;
    }

    /**
     * Linear scan for the geometry nearest to pickupGeometry. A null or empty list gives null.
     * Because the comparison is strict, a tie keeps the earlier element, so distances 4, 2 and 2
     * select the second one.
     */
    private IGeometry getHitTargetGeometry(IGeometry pickupGeometry,
                                           List sourceGeos)
    {
        int count = sourceGeos == null ? 0 : sourceGeos.size();
        IGeometry hitTargetGeometry = null;
        double mindistance = Double.MAX_VALUE;
        for (int i = 0; i < count; i++)
        {
            IGeometry tempG = (IGeometry) sourceGeos.get(i);
            double tempdis = SpatialAnylize.Distance(pickupGeometry, tempG, 1);
            if (mindistance > tempdis)
            {
                mindistance = tempdis;
                hitTargetGeometry = tempG;
            }
        }
        return hitTargetGeometry;
    }

    /**
     * Same count that canUndo and canReverse test.
     */
    public int getPointSize()
    {
        return geoPoints.size();
    }

}
