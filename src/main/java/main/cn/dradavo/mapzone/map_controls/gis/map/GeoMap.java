/*
 * Holds one map's layers and view transform and turns them into cached images for the map view.
 * View changes such as pan, zoom, center and coordinate system run under the transform's
 * lockObject and notify listeners, and most then call refreshAsync. That pass requests tiles into
 * the tile caches and feature data through the request service, and a pass with no feature request
 * queues the vector redraw itself. drawMapInCache draws vector layers into renderingCanvas and
 * copies them to renderedCanvas, while DrawTileCacheRun builds tiles into tileRenderedCanvas; both
 * end by posting a refresh to the MapControlRefreshListener. Selection, snapping and lookups
 * search overlay layers before data layers, and a nonzero pauseRef stops new refresh and tile work
 * from being queued.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.transaction.UndoRedoManager;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import main.cn.dradavo.mapzone.map_controls.assist.log.GISLog;
import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SnapInfo;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.CoordinateLocationOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.GPSParameterCalculationLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.GpsTrackOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.HistoryTrackOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.IdentifyOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.LatLngGridOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.NavBubbleOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.NavigationOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.NodeListOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.PhotoOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.RectifyTileOverLayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.TileXiaoBanScopeOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.location.GpsLocationProvider;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzLocalTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileBean;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzWebTileLayer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileSchema;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules.ConfigurablePriorityThreadFactory;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControlRefreshListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

import org.json.JSONObject;

/**
 * 地图模型
 *
 */
public class GeoMap implements Runnable {

    /**
     * DEBUG_STRING_ONMAP1 through 4 are printed as the last four lines of the drawDebug panel.
     * Whether ONMAP1 is empty decides if the panel background spans four or five line steps.
     */
    public String DEBUG_STRING_ONMAP1 = "";
    public String DEBUG_STRING_ONMAP2 = "";
    public String DEBUG_STRING_ONMAP3 = "";
    public String DEBUG_STRING_ONMAP4 = "";
    /**
     * Values held in rectifyTilePoint. setOpenRectifyTile(true) and rectifyTileCancel reset it to
     * 0, which is TileClearPoint; in this class the other two values are only stored and returned
     * through the setter and getter.
     */
    public static final int TileClearPoint = 0;
    public static final int TileFromPoint = 1;
    public static final int TileToPoint = 2;
    /**
     * 捕捉矢量线和点时的选择容差
     */
    public static final float snapToleranceInmm = 1.2f;// 捕捉容差1.2mm
    /**
     * Half-width in millimetres of the square that createSelectEnvelope builds around a touch. It
     * is converted to pixels on each call, so the square's screen size follows the device density.
     */
    private static final float selToleranceInmm = 2.0f;// 选择容差2.0mm

    /**
     * 绘制地图中心出的十字时的大小和线宽
     */
    private static float MAPCENTER_CROSS_SIZE_INMM = 3.0f;// 毫米
    /**
     * These pixel values are static and not final. The constructor overwrites SIZE and STROKEWIDTH
     * from the millimetre values, so the literals 50 and 6 apply only before the first GeoMap
     * exists, and every instance shares the last conversion.
     */
    private static float MAPCENTER_CROSS_SIZE_INPIXEL = 50;// 像素
    private static float MAPCENTER_CROSS_STROKEWIDTH_INMM = 0.2f;// 毫米
    private static float MAPCENTER_CROSS_STROKEWIDTH_INPIXEL = 6;// 像素

    /**
     * Shared marker that mapSelectOne(PointF) and labelHitTest return when a photo marker is hit.
     * Callers get this same instance each time, and no layer selection changes.
     */
    private static MapSelectedObject EMPTY_SELECT_OBJECT = new MapSelectedObject(
            null, "");

    private String mapName;
    private String mapUid;
    /**
     * Created once per map and handed out by getUndoRedoManager; nothing in this class replaces
     * it.
     */
    private UndoRedoManager undoRedoManager = new UndoRedoManager();
    private GpsLocationProvider gpsLocationProvider;

    /**
     * The current view: coordinate system, center, scale and screen size. Methods that change it
     * synchronize on its lockObject, but setTransform swaps the whole object without taking that
     * lock.
     */
    protected MapViewTransform mapViewTransform;

    /**
     * 数据层、覆盖层
     */
    private List<ILayer> overlayLayers = new CopyOnWriteArrayList<ILayer>();
    /**
     * overlayLayers is copy-on-write, so draw and query loops iterate a snapshot while overlays
     * are added or removed. dataLayers is a plain list that setDataLayers can replace outright.
     * Its index 0 is searched first by the selection methods and drawn last by drawDataLayers.
     */
    private List<ILayer> dataLayers = new ArrayList<ILayer>();
    private GpsTrackOverlayLayer gpsTrackOverlayLayer;
    /**
     * Keyed by history track file name. addHistoryTrackPath and removeHistoryTrackPath keep it in
     * step with overlayLayers, but setHisTrackOverlayerMap replaces it without touching
     * overlayLayers.
     */
    private HashMap<String, HistoryTrackOverlayLayer> hisTrackOverlayerMap = new HashMap<String, HistoryTrackOverlayLayer>();
    private NavigationOverlayLayer navigationOverlayLayer;
    private CoordinateLocationOverlayLayer coordinateLocationOverlayLayer;
    private NodeListOverlayLayer nodeOverlayLayer;
    private PhotoOverlayLayer photoOverlayLayer;
    private NavBubbleOverlayLayer bubbleOverlayLayer;
    private GPSParameterCalculationLayer gpsParameterCalculationLayer;
    private TileXiaoBanScopeOverlayLayer tileXiaoBanScopeOverlayLayer;// 小班范围影像
    /**
     * Online tile traffic in kilobytes, as drawDebug shows it. The field is static, so every map
     * shares one total.
     */
    public static double bitmapCountSize = 0;//加载在线影像的总流量
    private LatLngGridOverlayLayer gridOverlayLayer;
    /**
     * 地图选择集合、视图变换的监听器
     */
    private Map<IGeoMapListener, IGeoMapListener> geoMapListenerMap = new HashMap<>();

    /**
     * 是否正在做动画
     */
    private boolean inAnimation;

    /**
     * True from setOpenRectifyTile(true) until setOpenRectifyTile(false) or rectifyTileCancel.
     */
    private boolean isOpenRectifyTile = false;
    private RectifyTileOverLayLayer rectifyTileOverLayLayer;
    private int rectifyTilePoint = TileClearPoint;//影像校正中，选择的或选择了的点
    private GeoPoint rectifyTileFromPoint;//影像校正中的选择点
    private GeoPoint rectifyTileToPoint;//影像校正中的校正点

    /**
     * 日志窗口参数
     */
    private Paint logPaint;
    /**
     * Log panel metrics in pixels, set by initLogData: the left margin, the step between lines,
     * and the baseline of the first line.
     */
    private int log_top_margin;
    private int log_left_margin;
    private int log_top_Position;
    /**
     * Holds the display's xdpi (dots per inch along x), not the DisplayMetrics density scale.
     * getDensity returns it, and addNavigationPath passes it on to the navigation layer.
     */
    private float density;

    /**
     * 数据层的绘制缓存和绘制完成的缓存
     */
    private CacheCanvas renderingCanvas;
    /**
     * renderedCanvas holds the last complete vector frame, which getCacheBitmap hands out.
     * drawMapInCache clears and redraws renderingCanvas, so a cancelled pass never reaches the
     * rendered copy.
     */
    private CacheCanvas renderedCanvas;

    /**
     * 同一坐标空间下范围在渲染和渲染完成之间的重叠区
     */
    private Rect renderingRect;
    /**
     * Filled by getIntersectRect. renderedRect is the finished tile cache's screen rectangle;
     * renderingRect is the lower rendering cache's rectangle expressed in the finished cache's
     * space.
     */
    private Rect renderedRect;

    /**
     * 地图数据层渲染service
     */
    private MapRenderService mapRenderService;

    /**
     * 地图要素数据请求service，从数据源请求
     */
    private MapRequestDataService mapDataService;

    private String editLayerName;

    /**
     * 影像图层管理器
     */
    private TileLayerManager tileLayerManager;

    /**
     * 下层影像的绘制缓存
     */
    private CacheCanvas tileRenderingCanvas;

    /**
     * 影像绘制完成的缓存及最上层影像的绘制缓存
     */
    private CacheCanvas tileRenderedCanvas;
    /**
     * topTileRenderingCanvas receives only the last, topmost shown tile layer. It is composed over
     * tileRenderedCanvas with SRC_OVER, so its transparent pixels leave the lower layers visible.
     */
    private CacheCanvas topTileRenderingCanvas;
    private Handler mapControlInvalidateHandler;
    /**
     * 是否禁止响应地图的触摸事件
     */
    private boolean suspendTouchScrollOrScale;

    //原始坐标系
    private CoordinateSystem originCoordinateSystem;
    /**
     * Kept for overlays created later, such as the rectify, bubble and GPS track layers.
     */
    private Context context;

    /**
     * 瓦片绘制的重叠区域
     */
    Rect tileIntersectRect = new Rect();
    private boolean isCleanTileCanvas = false;
    private IdentifyOverlayLayer identifyOverlayLayer;
    /**
     * A nonzero value makes refreshTile and refreshAsync return without queuing work. setPauseRef
     * sets it directly, so callers do any counting themselves.
     */
    private int pauseRef = 0;

    /**
     * Runs this object's run(). One worker and a one-slot queue with DiscardOldestPolicy mean that
     * while one pass runs, only the newest request waits. Example: with pass A running and B
     * queued, submitting C drops B, and C runs after A.
     */
    ThreadPoolExecutor refreshAsyncExe = new ThreadPoolExecutor(1, 1, 0,
            TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(1),
            new ConfigurablePriorityThreadFactory(Thread.NORM_PRIORITY,
                    "refreshAsync GeoMap Render Thread Pool."),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * Same single-worker, one-slot, discard-oldest setup for DrawTileCacheRun. A burst of tile
     * arrivals therefore collapses into at most one running and one pending tile redraw.
     */
    ThreadPoolExecutor drawTileCacheExecutor = new ThreadPoolExecutor(1, 1, 0,
            TimeUnit.MILLISECONDS, new ArrayBlockingQueue<Runnable>(1),
            new ConfigurablePriorityThreadFactory(Thread.NORM_PRIORITY,
                    "drawTileCacheExecutor GeoMap Render Thread Pool."),
            new ThreadPoolExecutor.DiscardOldestPolicy());

    /**
     * 构造函数
     *
     * @param context android 程序上下文
     */
    public GeoMap(Context context) {
        this.context = context;
        // Screen xdpi, kept for getDensity; initLogData reads the density scale separately.
        density = context.getResources().getDisplayMetrics().xdpi;

        mapName = "";

        // 地图的默认模型空间为WGS84地理坐标系，WGS84经纬度椭球范围
        mapViewTransform = new MapViewTransform(CoordinateSystem.createWGS84(),
                0, 0.0, 10000, new PointF(0, 0), 480);

        // Both services receive this map. They must exist before the first refreshAsync or
        // addMapRedrawTask, since both of those use them.
        mapDataService = new MapRequestDataService(this);
        mapRenderService = new MapRenderService(this);

        // The five caches start unsized; setViewSize sizes them later. Until renderingCanvas
        // reports isInited, addMapRedrawTask drops redraw requests instead of queuing them.
        renderedCanvas = new CacheCanvas();
        renderingCanvas = new CacheCanvas();
        tileRenderingCanvas = new CacheCanvas();
        topTileRenderingCanvas = new CacheCanvas();
        tileRenderedCanvas = new CacheCanvas();

        initLogData(context);

        identifyOverlayLayer = new IdentifyOverlayLayer(context);
        // The identify overlay is added first, so it sits at index 0 of overlayLayers. The overlay
        // loops that run from the last index down reach it last.
        addOverlayLayer(identifyOverlayLayer);

        SymbolUtils.setScreenDensity(context.getResources().getDisplayMetrics());
        // setScreenDensity has already been given this display's metrics. This converts the
        // millimetre cross size and stroke width to pixels, overwriting the static pixel fields
        // that all instances share.
        MAPCENTER_CROSS_SIZE_INPIXEL = SymbolUtils.applyDimension(
                TypedValue.COMPLEX_UNIT_MM, MAPCENTER_CROSS_SIZE_INMM);
        MAPCENTER_CROSS_STROKEWIDTH_INPIXEL = SymbolUtils
                .applyDimension(TypedValue.COMPLEX_UNIT_MM,
                        MAPCENTER_CROSS_STROKEWIDTH_INMM);
        // Also added as an overlay, after the identify layer, so the overlay loops that run from
        // the last index down reach it before the identify layer.
        gpsParameterCalculationLayer = new GPSParameterCalculationLayer();
        addOverlayLayer(gpsParameterCalculationLayer);
    }

    /**
     * Computes tileIntersectRect. It is the overlap between the finished tile cache and the lower
     * rendering cache; when those are equal or do not meet, it is the overlap with the top
     * rendering cache instead; when neither applies, it is empty. DrawTileCacheRun calls this with
     * all three tile locks held, after setting both rendering transforms to the current view.
     */
    private void getIntersectRect() {
        tileRenderingCanvas.getTransform()
                .getViewBound();
        tileRenderedCanvas.getTransform()
                .getViewBound();

        // Both rendering rectangles are expressed in the finished cache's transform, so the three
        // rectangles share one screen space for the comparisons below.
        renderedRect = tileRenderedCanvas.getTransform().getScreenRect();
        renderingRect = tileRenderingCanvas.getTransform().getScreenRect(tileRenderedCanvas.getTransform());
        Rect toprenderingRect = topTileRenderingCanvas.getTransform()
                .getScreenRect(tileRenderedCanvas.getTransform());

        // When Rect.intersect returns true it also replaces renderedRect with the overlap, so the
        // edges later copied into xs and ys are the overlap's. For equal rectangles the ||
        // short-circuits and intersect is never called.
        if ((renderingRect.left == renderedRect.left
                && renderingRect.right == renderedRect.right
                && renderingRect.top == renderedRect.top
                && renderingRect.bottom == renderedRect.bottom)
                || !renderedRect.intersect(renderingRect)) {
            // This point is reached only with renderedRect unchanged, because the first intersect
            // either returned false or was skipped. The top cache gets the same tests.
            if ((toprenderingRect.left == renderedRect.left
                    && toprenderingRect.right == renderedRect.right
                    && toprenderingRect.top == renderedRect.top
                    && toprenderingRect.bottom == renderedRect.bottom)
                    || !renderedRect.intersect(toprenderingRect)) {
                // No usable overlap, so the tile layers receive an empty rect.
                tileIntersectRect.setEmpty();
            } else {
                // Sorting the four left and right edges puts the overlap's bounds at indices 1 and
                // 2; ys works the same way.
                xs[0] = renderedRect.left;
                xs[1] = renderedRect.right;
                xs[2] = toprenderingRect.left;
                xs[3] = toprenderingRect.right;

                ys[0] = renderedRect.top;
                ys[1] = renderedRect.bottom;
                ys[2] = toprenderingRect.top;
                ys[3] = toprenderingRect.bottom;

                Arrays.sort(xs);
                Arrays.sort(ys);
                // Example: rendered x 0..100 and top x 30..130. After intersect, renderedRect
                // becomes 30..100, xs sorts to 30, 30, 100, 130, and the rect spans x 30..100.
                tileIntersectRect.set(xs[1], ys[1], xs[2], ys[2]);
            }
        } else {
            // Same middle-two-of-four construction, using the lower rendering cache instead of the
            // top one.
            xs[0] = renderedRect.left;
            xs[1] = renderedRect.right;
            xs[2] = renderingRect.left;
            xs[3] = renderingRect.right;

            ys[0] = renderedRect.top;
            ys[1] = renderedRect.bottom;
            ys[2] = renderingRect.top;
            ys[3] = renderingRect.bottom;

            Arrays.sort(xs);
            Arrays.sort(ys);

            // Example: rendered y 0..80 and rendering y 20..120 narrow renderedRect to 20..80. ys
            // sorts to 20, 20, 80, 120, so the rect spans y 20..80.
            tileIntersectRect.set(xs[1], ys[1], xs[2], ys[2]);
        }
    }

    /**
     * Scratch arrays reused by every getIntersectRect call, which runs on the tile executor's
     * thread.
     */
    int[] xs = new int[4];
    int[] ys = new int[4];

    /**
     * One tile redraw job for drawTileCacheExecutor. The refreshAll form clears both tile
     * rendering caches and redraws them. The per-tile form first carries the finished image
     * forward into a rendering cache, then draws.
     */
    class DrawTileCacheRun implements Runnable {
        private final boolean refreshAll;
        private final MzTileBean tile;

        DrawTileCacheRun(MzTileBean tile) {
            this.refreshAll = false;
            this.tile = tile;
        }

        public DrawTileCacheRun() {
            this.refreshAll = true;
            this.tile = null;
        }

        @Override
        public void run() {
            MZLog.MZStabilityLog("开始执行影像绘制");
            long start = System.currentTimeMillis();
            // A full redraw starts from empty rendering caches and keeps the current rendering
            // transforms, with no carry-over of the finished image.
            if (refreshAll) {
                tileRenderingCanvas.clear();
                topTileRenderingCanvas.clear();

            } else {

                long afterClear = System.currentTimeMillis();
                GISLog.sysLog("", "Refresh Track GeoMap-drawTileCacheRun . before tileRenderedCanvas.lockObject-1 clear time =  " + (afterClear - start));
                // The locks are taken in the order tileRendered, tileRendering, topTileRendering,
                // the same order the compose step below uses.
                synchronized (tileRenderedCanvas.lockObject) {
                    long afterLock1 = System.currentTimeMillis();
                    GISLog.sysLog("", "Refresh Track GeoMap-drawTileCacheRun . before tileRenderingCanvas.lockObject-1 lock 1time =  " + (afterLock1 - afterClear));
                    synchronized (tileRenderingCanvas.lockObject) {
                        synchronized (topTileRenderingCanvas.lockObject) {
                            long afterLock2 = System.currentTimeMillis();
                            GISLog.sysLog("", "Refresh Track GeoMap-drawTileCacheRun . before tileRenderingCanvas.lockObject-1 lock 1time =  " + (afterLock2 - afterLock1));
                            // Both rendering caches take the current view before getIntersectRect
                            // compares them with the finished cache.
                            tileRenderingCanvas.setTransform(getTransform());
                            topTileRenderingCanvas.setTransform(getTransform());

                            //取当前rended和rending相交部分长宽高
                            getIntersectRect();

                            // Returning here leaves the synchronized blocks, skips all drawing and
                            // posts no invalidate.
                            if (tileLayerManager == null) {
                                return;
                            }
                            // With one shown layer, the old finished image goes into the top cache
                            // and the lower cache is cleared. With none, both are cleared. With
                            // several, the top cache starts empty and the lower cache receives the
                            // old image.
                            if (tileLayerManager.getShowLayers().size() == 1) {
                                topTileRenderingCanvas.drawSkew(tileRenderedCanvas);
                                tileRenderingCanvas.clear();
                            } else if (tileLayerManager.getShowLayers().size() == 0) {
                                topTileRenderingCanvas.clear();
                                tileRenderingCanvas.clear();
                            } else {
                                topTileRenderingCanvas.clear();
                                tileRenderingCanvas.clear();
                                tileRenderingCanvas.drawSkew(tileRenderedCanvas);
                            }
                        }

                    }

                }
            }
            long drawToRendring = System.currentTimeMillis();
            GISLog.sysLog("", "Refresh Track GeoMap-drawTileCacheRun . Draw rendered to rendering run time = " + (drawToRendring - start) + ".");

            // Tiles are drawn outside the locks. drawBackgroundLayers writes the topmost shown
            // layer into topTileRenderingCanvas and the others into tileRenderingCanvas, clipped
            // by tileIntersectRect.
            drawBackgroundLayers(tileRenderingCanvas);

            long drawTile = System.currentTimeMillis();
            GISLog.sysLog("", "Refresh Track GeoMap-drawTileCacheRun . Draw backgroud to rendering run time = " + (drawTile - drawToRendring) + ".");
            /*
             * 把绘制过影像的缓冲区的瓦片上渐进到已经绘制好影像的缓冲区上，
             * 再把渐进好的缓冲的影像的所在的区域覆盖到渐进到已经绘制好影像的缓冲区上
             */
            GISLog.sysLog("", "Refresh Track GeoMap-drawTileCacheRun . before tileRenderedCanvas.lockObject-2 ");
            synchronized (tileRenderedCanvas.lockObject) {
                long lock3 = System.currentTimeMillis();
                GISLog.sysLog("", "Refresh Track GeoMap-drawTileCacheRun . before tileRenderedCanvas.lockObject-2 lock1 time =  " + (lock3 - drawTile));
                synchronized (tileRenderingCanvas.lockObject) {
                    synchronized (topTileRenderingCanvas.lockObject) {
                        long lock4 = System.currentTimeMillis();
                        GISLog.sysLog("", "Refresh Track GeoMap-drawTileCacheRun . before tileRenderedCanvas.lockObject-2 lock2 time =  " + (lock4 - lock3));
                        // The lower cache is copied into the finished cache first. The paint then
                        // switches to SRC_OVER so the top cache's transparent pixels keep the
                        // lower image, and is set back to SRC once the cover is drawn.
                        tileRenderedCanvas.draw(tileRenderingCanvas);
                        tileRenderedCanvas.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OVER));
                        topTileRenderingCanvas.drawRollingShutter();
                        tileRenderedCanvas.drawCover(topTileRenderingCanvas);
                        tileRenderedCanvas.getPaint().setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
                    }
                }
            }
            long end = System.currentTimeMillis();
            MZLog.MZStabilityLog("影像绘制完成");
            GISLog.sysLog("", "Refresh Track GeoMap-drawTileCacheRun. Draw rendering to tileRendered = " + (end - drawTile) + ".");
            // Runs at the end of every job that gets past the tile manager check. It needs
            // mapControlRefreshListener to be set.
            postMapControlInvalidate();

        }
    }

    /**
     * 在线绘制瓦片
     */
    public void refreshTile(MzTileBean tile) {
        // Each call creates a new job; the executor's discard-oldest queue keeps only the newest
        // waiting one.
        if (pauseRef == 0) {
            DrawTileCacheRun drawTileCacheRun = new DrawTileCacheRun(tile);
            drawTileCacheExecutor.execute(drawTileCacheRun);
        }
    }

    /**
     * 重绘所有影像
     */
    public void refreshTile() {
        // Queues a refreshAll job unless the map is paused.
        if (pauseRef == 0) {
            DrawTileCacheRun drawTileCacheRun = new DrawTileCacheRun();
            drawTileCacheExecutor.execute(drawTileCacheRun);
        }
    }

    /**
     * Receives postRefresh from postMapControlInvalidate, which uses it without a null check. It
     * must be set before any cache finishes or any zoom runs.
     */
    private MapControlRefreshListener mapControlRefreshListener;

    public void setMapControlRefreshListener(MapControlRefreshListener mapControlRefreshListener) {
        this.mapControlRefreshListener = mapControlRefreshListener;
    }

    /**
     * Queues run() on refreshAsyncExe's worker thread; a pass that is still waiting is replaced by
     * the newer call.
     */
    public void refreshAsync() {
        if (pauseRef == 0) {
            MZLog.MZStabilityLog("开始执行更新缓存并刷新");
            refreshAsyncExe.execute(this);
        }
    }

    /**
     * 构造函数
     *
     * @param context android 程序上下文
     * @param mapName 地图名称
     */
    public GeoMap(Context context, String mapName) {
        // Runs the primary constructor first, then replaces the transform with a new one built
        // from the same defaults.
        this(context);
        this.mapName = mapName;
        // 地图的默认模型空间为WGS84地理坐标系，WGS84经纬度椭球范围
        mapViewTransform = new MapViewTransform(CoordinateSystem.createWGS84(),
                0, 0.0, 10000, new PointF(0, 0), 480);
    }

    public static GeoMap FromJSON(JSONObject jsonObject) {
        GeoMap geoMap = null;

        return geoMap;
    }

    public PhotoOverlayLayer getPhotoOverlayLayer() {
        return photoOverlayLayer;
    }

    /**
     * Removes any current photo overlay from overlayLayers and adds the new one once; passing null
     * only removes the current one.
     */
    public void setPhotoOverlayLayer(PhotoOverlayLayer photoOverlayLayer) {
        if (this.photoOverlayLayer != null) {
            removeOverlayLayer(this.photoOverlayLayer);
            this.photoOverlayLayer = null;
        }

        if (photoOverlayLayer != null) {
            this.photoOverlayLayer = photoOverlayLayer;
            addOverlayLayer(photoOverlayLayer);
        }
    }

    /**
     * 初始化日志窗口参数，包括日志窗口边界、文字字号（相对于设备DPI）、颜色
     *
     * @param context 上下文
     */
    private void initLogData(Context context) {
        // Uses the DisplayMetrics density scale. Example: at density 2.0 the left margin is 20 px,
        // the line step is 36, the first baseline sits at 120 and the text size is 28 px.
        float dencity = context.getResources().getDisplayMetrics().density;
        log_left_margin = (int) (10 * dencity);
        log_top_margin = (int) (18 * dencity);
        log_top_Position = (int) (60 * dencity);
        logPaint = new Paint();
        logPaint.setTextSize(14 * dencity);
        logPaint.setAntiAlias(true);//抗锯齿
        logPaint.setColor(Color.YELLOW);
    }


    /**
     * 获取设备DPI
     *
     * @return 设备DPI
     */
    public float getDensity() {
        return density;
    }

    /**
     * 获取gps定位信息提供器
     *
     * @return gps定位信息提供器
     */
    public GpsLocationProvider getGpsLocationProvider() {
        return gpsLocationProvider;
    }

    /**
     * 设置gps定位信息提供器
     *
     * @param gpsLocationProvider gps定位信息提供器
     */
    public void setGpsLocationProvider(
            GpsLocationProvider gpsLocationProvider) {
        this.gpsLocationProvider = gpsLocationProvider;
    }

    /**
     * 获取要素图层
     *
     * @param layerName 图层名称
     * @return 图层
     */
    public FeatureLayer getFeatureLayer(String layerName) {


        // Searches dataLayers only, in list order, and compares names without regard to case, so
        // overlay FeatureLayers are never found here. Returns null when nothing matches.
        FeatureLayer fl = null;

        for (ILayer layer : dataLayers) {

            if (layer instanceof FeatureLayer) {
                fl = (FeatureLayer) layer;

                if (fl.getName().equalsIgnoreCase(layerName)) {
                    return fl;
                }
            }

        }

        return null;
    }

    /**
     * 根据图层的table名称获取要素图层
     */
    public FeatureLayer getFeatureLayerByTableName(String tableName) {
        // Matches the layer's feature class name without regard to case and returns the first hit
        // in dataLayers, or null.
        FeatureLayer fl = null;

        for (ILayer layer : dataLayers) {
            if (layer instanceof FeatureLayer) {
                fl = (FeatureLayer) layer;
                if (fl.getFeatureClass().getName().equalsIgnoreCase(tableName)) {
                    return fl;
                }
            }
        }
        return null;

    }

    public GpsTrackOverlayLayer getGpsTrackOverlayLayer() {
        return gpsTrackOverlayLayer;
    }

    public UndoRedoManager getUndoRedoManager() {
        return undoRedoManager;
    }

    /**
     * Builds the task from the mapViewTransform field and a fresh id from the render service.
     * Nothing is queued while canvasIsReady is false.
     */
    public void addMapRedrawTask(MapViewTransform mvt) {
		MZLog.MZStabilityLog("开始执行绘制矢量层");
        if (canvasIsReady()) {
            int id = mapRenderService.getSerialId();
			MZLog.MZStabilityLog("获得绘制矢量层任务id"+id);
            MapRenderTask renderTask = new MapRenderTask(id, mapViewTransform);
            mapRenderService.executeTaskAsync(renderTask);
        }
    }

    public void addMapRedrawTask() {
        addMapRedrawTask(mapViewTransform);
    }

    private boolean canvasIsReady() {
        return renderingCanvas != null && renderingCanvas.isInited();
    }

    /**
     * 重新绘制所有数据层的内容，并使用双缓冲，刷新结束后提交到场景
     *
     * @param mvt 地图变换参数
     * @param renderCancel 取消绘制的标记
     */
    void drawMapInCache(MapViewTransform mvt, ICancel renderCancel) {

        // The cancel flag is checked under renderingCanvas's lock at three points: before
        // clearing, before drawing layers, and after drawing. A pass cancelled at any of them
        // returns with renderedCanvas still holding the previous frame.
        GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. current renderID = " + ((MapRenderCancel) renderCancel).getRenderSerialId() + " last renderID = " + ((MapRenderCancel) renderCancel).getLastRenderId());
        long start = System.currentTimeMillis();
        synchronized (renderingCanvas.lockObject) {

            if (renderCancel != null && renderCancel.isCanceled()) {
                GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. Break1.");
                return;
            }
            // The cache is cleared and tagged with this pass's transform and serial id before any
            // layer draws into it.
            renderingCanvas.clear();

            renderingCanvas.setTransform(mvt);
            MapRenderCancel mrc = (MapRenderCancel) renderCancel;
            renderingCanvas.setSerialId(mrc.getRenderSerialId());

            long end1 = System.currentTimeMillis();
            GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. Draw BackGround run time = " + (end1 - start) + ".");
            if (renderCancel != null && renderCancel.isCanceled()) {
                GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. current renderID = " + ((MapRenderCancel) renderCancel).getRenderSerialId() + " last renderID = " + ((MapRenderCancel) renderCancel).getLastRenderId());
                GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. Break2.");
                return;
            }

            // Layers draw with the cache's own transform, which was just set to mvt.
            drawDataLayers(renderingCanvas.getCanvas(),
                    renderingCanvas.getTransform(), renderCancel);
            long end2 = System.currentTimeMillis();
            GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. Draw Layers run time = " + (end2 - end1) + ".");
            if (renderCancel != null && renderCancel.isCanceled()) {
                GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. current renderID = " + ((MapRenderCancel) renderCancel).getRenderSerialId() + " last renderID = " + ((MapRenderCancel) renderCancel).getLastRenderId());
                GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. Break2.");
                return;
            }

        }

        long end = System.currentTimeMillis();
        GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. Draw run time = " + (end - start) + ".");


        // Runs after the rendering lock is released. copyToRenderedCache then takes both locks
        // itself, rendered first, then rendering.
        copyToRenderedCache();

        // Center and scale are persisted after each completed vector frame.
        saveMapInfo();
        long end_save = System.currentTimeMillis();
        GISLog.sysLog("", "Refresh Track GeoMap-drawMapInCache. copy+save time = " + (end_save - end) + ".");
    }

    /**
     * Replaces the finished vector frame with the rendering cache while holding both locks, then
     * asks the view to redraw.
     */
    public void copyToRenderedCache() {
        GISLog.sysLog("", "Refresh Track GeoMap-copyToRenderedCache.");
        long start = System.currentTimeMillis();
        synchronized (renderedCanvas.lockObject) {
            synchronized (renderingCanvas.lockObject) {
                // 把绘制的层拷贝到当前层
                renderedCanvas.clear();
                renderedCanvas.draw(renderingCanvas);
            }
        }
        long end = System.currentTimeMillis();
        GISLog.sysLog("", "Refresh Track GeoMap-copyToRenderedCache. Draw run time = " + (end - start) + ".");

        postMapControlInvalidate();

    }

    public void postMapControlInvalidate() {
        GISLog.sysLog("", "Refresh Track GeoMap-postMapControlInvalidate.");
        mapControlRefreshListener.postRefresh();
    }

    /**
     * 添加一个覆盖图层，已存在时不重复添加
     *
     * @param overlayLayer 覆盖图层
     */
    public void addOverlayLayer(ILayer overlayLayer) {
        // Skips a layer that is already present by equals. Several add methods below call
        // overlayLayers.add directly and rely on their own field checks instead.
        if (!overlayLayers.contains(overlayLayer)) {
            this.overlayLayers.add(overlayLayer);
        }

    }

    /**
     * 移除一个覆盖图层
     *
     * @param overlayLayer 覆盖图层
     */
    public void removeOverlayLayer(ILayer overlayLayer) {
        this.overlayLayers.remove(overlayLayer);
    }

    /**
     * 添加一个数据图层
     *
     * @param layer 要加入的图层
     */
    public void addLayer(ILayer layer) {
        // No duplicate check. The new layer goes last, which drawDataLayers draws first, under the
        // earlier layers.
        dataLayers.add(layer);
    }

    /**
     * 重新绘制数据层的内容
     */
    public void reRedrawUseCache() {
        // Only queues a vector redraw from data already loaded; no data request is made.
        GISLog.sysLog("", "Refresh Track GeoMap-reRedrawUseCache.");
        addMapRedrawTask();
    }

    @Override
    public void run() {
        // While inAnimation is true the pass does nothing, so no tile or feature requests go out
        // mid-animation.
        if (!inAnimation) {
            // ai starts at the number of visible FeatureLayers across the background, data and
            // overlay lists, found with the same visibility tests as the loops below. The same
            // instance goes to every request task of this pass.
            int asyncRequeryLayerCount = asyncRequeryLayerCount();
            AtomicInteger ai = new AtomicInteger();
            ai.set(asyncRequeryLayerCount);
            // One serial id for the whole pass; every tile request and data request below carries
            // it.
            int serialId = mapDataService.getRequestSerialId();
			MZLog.MZStabilityLog("更新缓存并刷新 获得请求任务id"+serialId);
            boolean hasEffectiveRequest = false;
            // Each feature request gets its own clone of this filter, with the query fields set to
            // the empty string.
            QueryFilter queryFitler = mapViewTransform.createQueryFilter();
			MZLog.MZStabilityLog("更新缓存并刷新  更新影像");

            // 刷新背景图层
            List<ILayer> backgroundLayers = getBackgroundLayers();
            for (int i = 0; i < backgroundLayers.size(); i++) {
                ILayer layer = backgroundLayers.get(i);

                // A layer is handled when either its labels or its features are visible at the
                // current transform.
                if (layer.getLabelVisibleByMVTForm(mapViewTransform) || layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                    if (layer instanceof MzTileLayer) {
                        MzTileLayer tl = (MzTileLayer) layer;

                        // The last background layer is the topmost one and loads into the top
                        // cache, matching drawBackgroundLayers.
                        if (i == backgroundLayers.size() - 1) {
                            tl.requestTile(mapViewTransform, serialId, topTileRenderingCanvas);//最上面MzTileLayer加载到topTileRenderingCanvas
                        } else {
                            tl.requestTile(mapViewTransform, serialId, tileRenderingCanvas);
                        }
                    }

                    QueryFilter qf = queryFitler.clone();
                    if (layer instanceof FeatureLayer) {
                        FeatureLayer fl = (FeatureLayer) layer;
                        fl.getQueryFields();
                        qf.setQueryFields("");
                        hasEffectiveRequest = true;
                        rendererQueryOnLayer(serialId, backgroundLayers.get(i), qf, ai);
                    }
                }
            }

            // 刷新数据层
            for (int i = 0; i < dataLayers.size(); i++) {
                ILayer layer = dataLayers.get(i);

                if (layer.getLabelVisibleByMVTForm(mapViewTransform) || layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                    QueryFilter qf = queryFitler.clone();
                    if (layer instanceof FeatureLayer) {
                        // Data layer requests also carry the current transform, through the
                        // five-argument overload.
                        qf.setQueryFields("");
                        hasEffectiveRequest = true;
                        rendererQueryOnLayer(serialId, dataLayers.get(i), qf, ai, mapViewTransform);
                    }
                }

            }

            // 刷新覆盖层
            for (ILayer layer : overlayLayers) {

                if (layer.getLabelVisibleByMVTForm(mapViewTransform) || layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                    QueryFilter qf = queryFitler.clone();
                    if (layer instanceof FeatureLayer) {
                        FeatureLayer fl = (FeatureLayer) layer;
                        fl.getQueryFields();
                        qf.setQueryFields("");
                        hasEffectiveRequest = true;
                        rendererQueryOnLayer(serialId, layer, qf, ai);
                    }
                }
            }
            // When no FeatureLayer was visible, this pass created no request task, so the vector
            // redraw is queued here directly.
            if (!hasEffectiveRequest) {
                addMapRedrawTask(mapViewTransform);
            }
        }
    }

    /**
     * Only draws a new request serial id from the data service and discards it.
     */
    public void refreshCanecl() {
        mapDataService.getRequestSerialId();
    }

    /**
     * 统计需要异步请求数据的可见要素图层数
     *
     * @return 图层数
     */
    private int asyncRequeryLayerCount() {
        List<ILayer> backgroundLayers = getBackgroundLayers();
        int count = 0;

        for (int i = 0; i < backgroundLayers.size(); i++) {
            ILayer layer = backgroundLayers.get(i);
            if (layer.getLabelVisibleByMVTForm(mapViewTransform) || layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                if (layer instanceof FeatureLayer) {
                    count++;
                }
            }

        }
        for (int i = 0; i < dataLayers.size(); i++) {
            ILayer layer = dataLayers.get(i);
            if (layer.getLabelVisibleByMVTForm(mapViewTransform) || layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                if (layer instanceof FeatureLayer) {
                    count++;
                }
            }
        }
        for (ILayer layer : overlayLayers) {
            if (layer.getLabelVisibleByMVTForm(mapViewTransform) || layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                if (layer instanceof FeatureLayer) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * 为要素图层提交异步数据请求
     *
     * @param serialId 请求任务id
     * @param player   图层
     */
    private void rendererQueryOnLayer(int serialId, ILayer player, QueryFilter queryFilter, AtomicInteger ai) {


        // Builds a request with the map's current coordinate system; layers that are not
        // FeatureLayers are ignored.
        if (player instanceof FeatureLayer) {
            GISLog.sysLog("", "Refresh Track GeoMap-rendererQueryOnLayer. layername = " + player.getName());
            FeatureLayer fl = (FeatureLayer) player;


            MapRequestTask requestTask = new MapRequestTask(serialId, fl,
                    queryFilter, getCoordinateSystem(), ai);

            mapDataService.executeTaskAsync(requestTask);
        }

    }

    private void rendererQueryOnLayer(int serialId, ILayer player, QueryFilter queryFilter, AtomicInteger ai, MapViewTransform viewTransform) {


        // Same as the four-argument form, except that the task's viewTransform is set before it is
        // queued.
        if (player instanceof FeatureLayer) {
            GISLog.sysLog("", "Refresh Track GeoMap-rendererQueryOnLayer. layername = " + player.getName());
            FeatureLayer fl = (FeatureLayer) player;


            MapRequestTask requestTask = new MapRequestTask(serialId, fl,
                    queryFilter, getCoordinateSystem(), ai);
            requestTask.viewTransform = viewTransform;
            mapDataService.executeTaskAsync(requestTask);
        }

    }

    /**
     * 绘制覆盖层
     *
     * @param c   画家DrawContext
     * @param mvt 当前视图转换参数
     */
    public void drawOverlayLayers(Canvas c, MapViewTransform mvt) {
        // Draws every overlay in list order with no cancel flag, so later overlays draw on top.
        for (ILayer layer : overlayLayers) {
            layerRenderer(c, mvt, layer, null);
        }

    }

    /**
     * 绘制要素图层
     *
     * @param c   画家DrawContext
     * @param mvt 当前视图转换参数
     */
    public void drawDataLayers(Canvas c, MapViewTransform mvt,
                               ICancel renderCancel) {
        //矢量层
        long start = System.currentTimeMillis();
		MZLog.MZStabilityLog("开始绘制矢量层渲染");
        // Three passes over dataLayers from the last index down to 0: features, then selections,
        // then labels. In each pass index 0 ends on top, and all labels sit above all selections
        // and features. The cancel flag is checked before each layer.
        for (int i = dataLayers.size() - 1; i >= 0; i--) {
            if (renderCancel != null && renderCancel.isCanceled())
                return;

            layerRenderer(c, mvt, dataLayers.get(i), renderCancel);
        }
        long end = System.currentTimeMillis();
        GISLog.sysLog("", "Refresh Track GeoMap-drawDataLayers. layerRenderer time = " + (end - start) + ".");
        /*
         * 绘制矢量层被选择部分
         */
		MZLog.MZStabilityLog("开始绘制矢量层选择集渲染");
        for (int i = dataLayers.size() - 1; i >= 0; i--) {

            if (renderCancel != null && renderCancel.isCanceled()) {
                return;
            }
            SelectionRenderer(c, mvt, dataLayers.get(i), renderCancel);
        }
        long end1 = System.currentTimeMillis();
        GISLog.sysLog("", "Refresh Track GeoMap-drawDataLayers. SelectionRenderer time = " + (end1 - end) + ".");
        /*
         * 绘制标注
         */
		MZLog.MZStabilityLog("开始绘制矢量层标注");
        for (int i = dataLayers.size() - 1; i >= 0; i--) {

            if (renderCancel != null && renderCancel.isCanceled()) {
                return;
            }
            labelRender(c, mvt, dataLayers.get(i), renderCancel);
        }
        long end2 = System.currentTimeMillis();
        GISLog.sysLog("", "Refresh Track GeoMap-drawDataLayers. labelRender time = " + (end2 - end1) + ".");

    }

    /**
     * 绘制显示中的影像图层，最上层绘制到topTileRenderingCanvas，其余绘制到给定缓存
     *
     * @param cacheCanvas 下层影像的绘制缓存
     */
    public void drawBackgroundLayers(CacheCanvas cacheCanvas) {

        MZLog.MZStabilityLog("影像绘制");
        if (tileLayerManager == null) {
            return;
        }
        // Uses the manager's shown layers, not getBackgroundLayers. Layers in a coordinate system
        // other than the map's are skipped, as are layers that are not tile layers.
        List<ILayer> backgroundLayers = tileLayerManager.getShowLayers();
        for (int i = 0; i < backgroundLayers.size(); i++) {
            ILayer layer = backgroundLayers.get(i);
            if (i == backgroundLayers.size() - 1) {//最上面MzTileLayer加载到topTileRenderingCanvas
                if (layer.getCoordinateSystem()
                        .equals(getCoordinateSystem())) {
                    if (layer instanceof MzTileLayer)
                        ((MzTileLayer) layer).drawTile(topTileRenderingCanvas,
                                tileIntersectRect);
                }
            } else {
                if (layer.getCoordinateSystem()
                        .equals(getCoordinateSystem())) {
                    if (layer instanceof MzTileLayer)
                        ((MzTileLayer) layer).drawTile(cacheCanvas,
                                tileIntersectRect);
                }
            }
        }
    }

    /**
     * 绘制背景图层
     *
     * @param c   画家DrawContext
     * @param mvt 视图转换参数
     */
    public void drawBackgroundLayers(Canvas c, MapViewTransform mvt) {
        // Tile layers reached here are drawn by layerRenderer into tileRenderingCanvas, not into
        // c; other layers draw into c.
        List<ILayer> backgroundLayers = getBackgroundLayers();
        for (int i = 0; i < backgroundLayers.size(); i++) {
            ILayer layer = backgroundLayers.get(i);
            if (layer.getCoordinateSystem().equals(getCoordinateSystem())) {

                layerRenderer(c, mvt, backgroundLayers.get(i), null);
            }
        }

    }

    /**
     * 绘制地图的调试信息
     *
     * @param c   画家DrawContext
     * @param mvt 视图转换参数
     */
    public void drawDebug(Canvas c, MapViewTransform mvt) {

        // The panel starts at log_top_Position, and each following line moves down by
        // log_top_margin pixels.
        int textYPosition = log_top_Position;
        int textYLineOffset = log_top_margin;
        Paint paint;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setAlpha(76);


        // 比例尺
        String scale = "比例尺 1:"
                + (int) (getTransform().getMapScale());
        // gps 经纬度

        String formatPattern = "#####.######";
        DecimalFormat decimalFormat = new DecimalFormat();
        decimalFormat.applyPattern(formatPattern);

        GeoPoint gpsPoint = null;
        if (gpsLocationProvider != null) {
            gpsPoint = gpsLocationProvider.getGeoPointFromLocation();
        }

        String gps = null;
        if (gpsPoint != null) {
            gps = "gps  经度:" + decimalFormat.format(gpsPoint.getX())
                    + ", 纬度:" + decimalFormat.format(gpsPoint.getY());
        } else {
            gps = "gps : 未定位成功 ";
        }

        GeoPoint centerPoint = getTransform().getCenterPoint();
        GeoPoint centerWgs84 = new GeoPoint(CoordinateSystem.createWGS84(), 0, 0);
        // The view center is projected to WGS84, so the panel shows longitude and latitude
        // whatever the map's system is.
        CoordinateSystem.projectPoint(centerPoint, centerWgs84);
        String center = "中心 经度:"
                + decimalFormat.format(centerWgs84.getX()) + ", 纬度:"
                + decimalFormat.format(centerWgs84.getY());

        //在线影像流量

        String max = "";
        // Example: a total of 2048 shows "2.0mb", and 900 shows "900.0kb".
        if (bitmapCountSize > 1024) {
            max = "在线影像流量:" + bitmapCountSize / 1024 + "mb";
        } else {
            max = "在线影像流量:" + bitmapCountSize + "kb";
        }

        CoordinateSystem cs = mvt.getCoordinateSystem();
        String cname = cs.getName();
        String coord = "当前地图文档坐标系:" + cname;
        String[] strings = {scale, gps, center, max, coord, DEBUG_STRING_ONMAP1, DEBUG_STRING_ONMAP2, DEBUG_STRING_ONMAP3, DEBUG_STRING_ONMAP4};
        int maxWidth = 0;
        for (String str : strings) {
            Rect rect = new Rect(0, 0, 0, 0);
            logPaint.getTextBounds(str, 0, str.length(), rect);
            if (maxWidth < rect.width())
                maxWidth = rect.width() + (rect.height() * 2);
        }

        Rect rect = new Rect(0, 0, 0, 0);

        logPaint.getTextBounds(scale, 0, scale.length(), rect);

        // The background rectangle starts one text height above the first baseline and ends four
        // or five line steps below it, plus half a text height.
        if (TextUtils.isEmpty(DEBUG_STRING_ONMAP1)) {
            c.drawRect(log_left_margin, textYPosition - rect.height(), maxWidth, textYPosition
                    + (4 * textYLineOffset) + rect.height() / 2, paint);
        } else {
            c.drawRect(log_left_margin, textYPosition - rect.height(), maxWidth, textYPosition
                    + (5 * textYLineOffset) + rect.height() / 2, paint);
        }
        c.drawText(scale, log_left_margin, textYPosition, logPaint);
        textYPosition += textYLineOffset;
        c.drawText(gps, log_left_margin, textYPosition, logPaint);
        textYPosition += textYLineOffset;
        c.drawText(center, log_left_margin, textYPosition, logPaint);
        textYPosition += textYLineOffset;
        c.drawText(max, log_left_margin, textYPosition, logPaint);
        textYPosition += textYLineOffset;
        c.drawText(coord, log_left_margin, textYPosition, logPaint);
        textYPosition += textYLineOffset;
        c.drawText(DEBUG_STRING_ONMAP1, log_left_margin, textYPosition, logPaint);
        textYPosition += textYLineOffset;
        c.drawText(DEBUG_STRING_ONMAP2, log_left_margin, textYPosition, logPaint);
        textYPosition += textYLineOffset;
        c.drawText(DEBUG_STRING_ONMAP3, log_left_margin, textYPosition, logPaint);
        textYPosition += textYLineOffset;
        c.drawText(DEBUG_STRING_ONMAP4, log_left_margin, textYPosition, logPaint);
    }

    /**
     * 绘制地图中心的十字
     *
     * @param c 画家DrawContext
     */
    public void drawCross(Canvas c) {
        Paint paint;
        paint = new Paint();
        // Each of the four arms runs from SIZE to SIZE/6 pixels out from the screen center,
        // leaving a gap in the middle. Example: SIZE 30 px gives arms from 30 to 5 px out, so the
        // gap is 10 px across.
        float screenCenterX = (float) mapViewTransform.getScreenCenterX();
        float screenCenterY = (float) mapViewTransform.getScreenCenterY();

        paint.setColor(MapzoneConfig.getInstance().getCrossColor());
        paint.setStrokeWidth(MAPCENTER_CROSS_STROKEWIDTH_INPIXEL);

        c.drawLine(screenCenterX, screenCenterY - MAPCENTER_CROSS_SIZE_INPIXEL,
                screenCenterX, screenCenterY - MAPCENTER_CROSS_SIZE_INPIXEL
                        / 6, paint);
        c.drawLine(screenCenterX, screenCenterY + MAPCENTER_CROSS_SIZE_INPIXEL,
                screenCenterX, screenCenterY + MAPCENTER_CROSS_SIZE_INPIXEL
                        / 6, paint);
        c.drawLine(screenCenterX - MAPCENTER_CROSS_SIZE_INPIXEL,
                screenCenterY, screenCenterX
                        - MAPCENTER_CROSS_SIZE_INPIXEL / 6, screenCenterY,
                paint);
        c.drawLine(screenCenterX + MAPCENTER_CROSS_SIZE_INPIXEL,
                screenCenterY, screenCenterX
                        + MAPCENTER_CROSS_SIZE_INPIXEL / 6, screenCenterY,
                paint);


    }

    /**
     * 渲染图层
     *
     * @param c            画家DrawContext
     * @param mvt          视图转换参数
     * @param layer        要渲染的图层
     * @param renderCancel 取消绘制的标记
     */
    private void layerRenderer(Canvas c, MapViewTransform mvt, ILayer layer, ICancel renderCancel) {


        // Feature and track layers draw into c with mvt. Both tile layer types ignore c and draw
        // into tileRenderingCanvas with tileIntersectRect. Any other layer draws into c with the
        // mapViewTransform field rather than mvt.
        if (layer instanceof FeatureLayer) {

            FeatureLayer fl = (FeatureLayer) layer;

            fl.draw(c, mvt, renderCancel);

        } else if (layer instanceof MzWebTileLayer) {
            MzWebTileLayer tileLayer = (MzWebTileLayer) layer;
            tileLayer.drawTile(tileRenderingCanvas, tileIntersectRect);
        } else if (layer instanceof MzLocalTileLayer) {
            MzLocalTileLayer tileLayer = (MzLocalTileLayer) layer;
            tileLayer.drawTile(tileRenderingCanvas, tileIntersectRect);
        } else if (layer instanceof GpsTrackOverlayLayer) {

			GpsTrackOverlayLayer trackOverlayLayer = (GpsTrackOverlayLayer) layer;
            trackOverlayLayer.draw(c, mvt, renderCancel);
			MZLog.MZStabilityLog("开始绘制" + layer.getName());
        } else if (layer instanceof HistoryTrackOverlayLayer) {
			HistoryTrackOverlayLayer historyTrackOverlayLayer = (HistoryTrackOverlayLayer) layer;
            historyTrackOverlayLayer.draw(c, mvt, renderCancel);
			MZLog.MZStabilityLog("开始绘制" + layer.getName());
        } else {
            layer.draw(c, mapViewTransform, renderCancel);
        }
    }

    /**
     * 绘制要素图层被选择的部分
     *
     * @param c            画家DrawContext
     * @param mvt          视图转换参数
     * @param layer        要渲染的图层
     * @param renderCancel 取消绘制的标记
     */
    private void SelectionRenderer(Canvas c, MapViewTransform mvt, ILayer layer,
                                   ICancel renderCancel) {
        if (layer instanceof FeatureLayer) {
            FeatureLayer fl = (FeatureLayer) layer;
            // Called by drawDataLayers' second pass, so selections are drawn over every layer's
            // features.
            fl.drawSelections(c, mvt);
        }
    }

    /**
     * 绘制要素图层的标注
     *
     * @param c            画家DrawContext
     * @param mvt          视图转换参数
     * @param layer        要渲染的图层
     * @param renderCancel 取消绘制的标记
     */
    private void labelRender(Canvas c, MapViewTransform mvt, ILayer layer,
                             ICancel renderCancel) {
        if (layer instanceof FeatureLayer) {
            FeatureLayer fl = (FeatureLayer) layer;
            // Called by drawDataLayers' third pass, so labels are drawn over features and
            // selections.
            fl.drawLabel(c, mvt, renderCancel);
        }
    }

    /**
     * This three-argument overload draws only the selections of FeatureLayers; drawSelections uses
     * it.
     */
    private void layerRenderer(Canvas c, MapViewTransform mvt, ILayer layer) {
        if (layer instanceof FeatureLayer) {
            FeatureLayer fl = (FeatureLayer) layer;
            fl.drawSelections(c, mvt);
        }
    }


    /**
     * 返回地图的地图变换
     *
     * @return 地图变换
     */
    public MapViewTransform getTransform() {
        return mapViewTransform;
    }

    /**
     * 设置地图变换参数
     *
     * @param mvt 地图变换参数
     */
    public void setTransform(MapViewTransform mvt) {
        // Swaps the transform object; later locking uses the new object's lockObject.
        mapViewTransform = mvt;
    }

    /**
     * 以当前的窗口中心为视图中心点放大地图
     */
    public void ZoomIn() {
        // Zooms, posts an invalidate and notifies listeners while holding the transform lock. The
        // data refresh is queued after the lock is released.
        synchronized (mapViewTransform.lockObject) {
            GISLog.sysLog("", "Refresh Track GeoMap-ZoomIn.");
            mapViewTransform.zoomIn();
            postMapControlInvalidate();
            onTransformChanged();
        }

        refreshAsync();
    }

    /**
     * 以当前的窗口中心为视图中心点缩小地图
     */
    public void ZoomOut() {
        // Same pattern as ZoomIn: change, invalidate and notify under the lock, then queue the
        // refresh.
        synchronized (mapViewTransform.lockObject) {
            GISLog.sysLog("", "Refresh Track GeoMap-ZoomOut.");
            mapViewTransform.zoomOut();
            postMapControlInvalidate();
            onTransformChanged();
        }
        refreshAsync();
    }

    /**
     * 获取地图的范围，即地图所有图层最大的边界
     *
     * @return 地图范围的Envelope
     */
    public Envelope getFullExtent() {

        return getFullExtent(false);
    }

    /**
     * 返回datarow集合的envelope
     *
     * @param dataRows
     * @return
     */
    public Envelope getDataRowEnv(ArrayList<DataRow> dataRows) {
        // Returns null for an empty list; otherwise returns the merged envelope of every row's
        // geometry.
        Envelope env = null;
        // 考虑xMax、xMin、YMax、Ymin-->0的情形
        double xMax = 0;
        double xMin = 0;
        double yMax = 0;
        double yMin = 0;
        CoordinateSystem coordSystem;
        int size = dataRows.size();
        if (size > 0) {
            DataRow dataRow = null;
            // Every row is taken to belong to the first row's table. That table's data
            // FeatureLayer supplies the coordinate system, so it must be loaded.
            String tableName = dataRows.get(0).getTableName();
            FeatureLayer featureLayerByTableName = getFeatureLayerByTableName(tableName);

            coordSystem = featureLayerByTableName.getCoordinateSystem();

            for (int i = 0; i < size; i++) {
                dataRow = dataRows.get(i);
                Envelope envelope = ((IGeometry) dataRow
                        .getGeometry()).getEnvelope();

                double xMax_layer = envelope.getXMax();
                // Zero means "not yet set", so a running value of exactly 0 is replaced by the
                // next envelope's value. Example: xMax values 5 then 3 give 5, and values 0 then
                // -2 give -2.
                if (xMax == 0 || xMax_layer > xMax) {
                    xMax = xMax_layer;
                }
                double xMin_layer = envelope.getXMin();
                if (xMin == 0 || xMin_layer < xMin) {
                    xMin = xMin_layer;
                }
                double yMax_layer = envelope.getYMax();
                if (yMax == 0 || yMax_layer > yMax) {
                    yMax = yMax_layer;
                }
                double yMin_layer = envelope.getYMin();
                if (yMin == 0 || yMin_layer < yMin) {
                    yMin = yMin_layer;
                }

            }
            env = new Envelope(coordSystem, xMin, xMax, yMin, yMax);
            if (env != null) {
                return env;
            }
        }
        return null;
    }

    /**
     * 获取数据图层的范围，即数据图层最大的边界
     *
     * @return 数据图层的范围的Envelope
     */
    public Envelope getFullExtent(boolean onlyDataLayer) {
        double xMin = 0;
        double xMax = 0;
        double yMin = 0;
        double yMax = 0;
        Envelope projClipEnv = null;
        CoordinateSystem coordSystem = null;
        List<ILayer> layers = new ArrayList<>();

        // Data layers count whatever their visibility. The background layers below count only when
        // visible, and only as FeatureLayer or MzLocalTileLayer.
        for (int i = 0; i < dataLayers.size(); i++) {
            ILayer layer = dataLayers.get(i);
            if (layer instanceof FeatureLayer) {
                layers.add(layer);
            }
            if (layer instanceof MzTileLayer) {
                layers.add(layer);
            }
        }
        if (!onlyDataLayer) {
            List<ILayer> backLayers = getBackgroundLayers();
            for (int i = 0; i < backLayers.size(); i++) {
                ILayer layer = backLayers.get(i);
                if (layer.getLayerVisible()) {
                    if (layer instanceof FeatureLayer) {
                        layers.add(layer);
                    }
                    if (layer instanceof MzLocalTileLayer) {
                        layers.add(layer);
                    }
                }
            }
        }
        for (int i = 0; i < layers.size(); i++) {
            ILayer layer = layers.get(i);
            projClipEnv = layer.getEnvelope();
            if (projClipEnv != null) {
                double xMin_layer = projClipEnv.getXMin();
                double yMin_layer = projClipEnv.getYMin();
                double xMax_layer = projClipEnv.getXMax();
                double yMax_layer = projClipEnv.getYMax();
                // The first layer with an envelope fixes the result's coordinate system. Later
                // envelopes in another system are transformed into it before merging.
                if (coordSystem == null) {
                    coordSystem = projClipEnv.getCoordinateSystem();
                    if (xMin_layer != 0)
                        xMin = xMin_layer;
                    if (xMax_layer != 0)
                        xMax = xMax_layer;
                    if (yMin_layer != 0)
                        yMin = yMin_layer;
                    if (yMax_layer != 0)
                        yMax = yMax_layer;
                } else {
                    // An envelope whose four edges are all 0 is skipped entirely.
                    if (xMin_layer != 0 || yMin_layer != 0 || xMax_layer != 0
                            || yMax_layer != 0) {
                        if (!coordSystem.equals(projClipEnv
                                .getCoordinateSystem())) {
                            projClipEnv = CoordinateSystem.transform(
                                    projClipEnv.getCoordinateSystem(),
                                    coordSystem, projClipEnv);
                            xMin_layer = projClipEnv.getXMin();
                            yMin_layer = projClipEnv.getYMin();
                            xMax_layer = projClipEnv.getXMax();
                            yMax_layer = projClipEnv.getYMax();

                        }
                        // Edges equal to 0 are ignored. Example: a first envelope x 10..20 and a
                        // later 5..30 merge to 5..30, while a later 0..25 keeps xMin 10 and takes
                        // xMax 25.
                        if ((xMin == 0 || xMin > xMin_layer)
                                && xMin_layer != 0)
                            xMin = xMin_layer;

                        if ((yMin == 0 || yMin > yMin_layer)
                                && yMin_layer != 0)
                            yMin = yMin_layer;

                        if (xMax < xMax_layer && xMax_layer != 0)
                            xMax = xMax_layer;
                        if (yMax < yMax_layer && yMax_layer != 0)
                            yMax = yMax_layer;
                    }
                }
            }
        }

        /*
         * 北京的范围
         */
        if (xMin == 0 && xMax == 0 && yMin == 0 && yMax == 0) {
            // When every edge is still 0, a fixed extent in the Xian 1980 system is returned
            // instead of an empty envelope.
            xMin = 115.7;
            xMax = 117.4;
            yMin = 39.4;
            yMax = 41.6;
            Envelope extentEnv = new Envelope(
                    CoordinateSystem.createXian1980(), xMin, xMax, yMin,
                    yMax);
            return extentEnv;
        }
        Envelope extentEnv = new Envelope(coordSystem, xMin, xMax, yMin,
                yMax);

        return extentEnv;
    }

    /**
     * 垂直方向的移动地图
     *
     * @param Y 垂直移动的像素
     */
    public void MoveVertical(int Y) {
        // Moves, then notifies under the lock; the refresh is queued after the lock is released.
        synchronized (mapViewTransform.lockObject) {
            mapViewTransform.MoveVertical(Y);
            onTransformChanged();
        }
        refreshAsync();
    }

    /**
     * 获取视图中心点的x坐标
     *
     * @return
     */
    public double getMapCenterX() {
        // Read under the transform lock, so the value is never taken midway through a move or zoom
        // that holds the same lock.
        synchronized (mapViewTransform.lockObject) {
            return mapViewTransform.getMapCenterX();
        }
    }

    /**
     * 获取视图中心点的y坐标
     *
     * @return
     */
    public double getMapCenterY() {
        synchronized (mapViewTransform.lockObject) {
            return mapViewTransform.getMapCenterY();
        }
    }

    /**
     * 水平方向的移动地图
     *
     * @param X 水平移动的像素
     */
    public void MoveHorizontal(int X) {
        // Same lock, notify, then refresh pattern as MoveVertical.
        synchronized (mapViewTransform.lockObject) {
            mapViewTransform.MoveHorizontal(X);
            onTransformChanged();
        }
        refreshAsync();
    }




    /**
     * 设置视图中心点并刷新地图
     *
     * @param mapX 视图中心点的X坐标
     * @param mapY 视图中心点的Y坐标
     */
    public void SetMapCenter(double mapX, double mapY) {
        // Always refreshes; use the three-argument form to only move.
        SetMapCenter(mapX, mapY, true);
    }

    /**
     * 设置视图中心点
     *
     * @param mapX       视图中心点的X坐标
     * @param mapY       视图中心点的Y坐标
     * @param refreshMap 是否刷新地图
     */
    public void SetMapCenter(double mapX, double mapY, boolean refreshMap) {
        synchronized (mapViewTransform.lockObject) {
            mapViewTransform.setMapCenter(mapX, mapY);
            onTransformChanged();

        }
        // With refreshMap false, listeners still hear of the move, but no data refresh is queued.
        if (refreshMap)
            refreshAsync();
    }

    /**
     * 设置视图中心点并刷新地图
     *
     * @param p 视图中心点
     */
    public void SetMapCenter(GeoPoint p) {
        synchronized (mapViewTransform.lockObject) {
            GISLog.sysLog("", "Refresh Track GeoMap-SetMapCenter.");
            // Unlike the coordinate form, this logs the change; in every other way it matches
            // SetMapCenter(x, y, true).
            mapViewTransform.setMapCenter(p);
            onTransformChanged();
        }
        refreshAsync();
    }

    public void saveMapInfo() {

		MZLog.MZStabilityLog("保存地图当前中心点，以及比例尺信息");
        double mapscale = getMapScale();
        double mapCenterX = getMapCenterX();
        double mapCenterY = getMapCenterY();
        // Skips saving when the scale is NaN or 0, or when both center coordinates are NaN or 0; a
        // center with one usable coordinate is still saved.
        if (Double.isNaN(mapscale) || mapscale == 0)
            return;
        if ((Double.isNaN(mapCenterX) || mapCenterX == 0)
                && (Double.isNaN(mapCenterY) || mapCenterY == 0))
            return;

        MapzoneConfig config = MapzoneConfig.getInstance();
        // The center is stored with the current system's SRID.
        config.saveMapCenter(mapCenterX, mapCenterY, getCoordinateSystem().getSrid());
        config.saveMapScale(mapscale);
    }


    /**
     * 获取所有的数据图层
     */
    public List<ILayer> getDataLayers() {
        return dataLayers;
    }

    public void clearDataLayers() {
        // Recreates the list if setDataLayers left it null, so the loops over dataLayers elsewhere
        // have a list to walk.
        if (dataLayers == null) {
            dataLayers = new ArrayList<ILayer>();
        }

        dataLayers.clear();
    }

    public void setDataLayers(List<ILayer> dataLayers) {
        // Keeps the caller's list by reference, so later changes made by either side are shared.
        this.dataLayers = dataLayers;

    }

    /**
     * 获取要素的featurelayers
     *
     * @return
     */
    public List<FeatureLayer> getFeatureLayers() {
        // A new list on each call, holding only the FeatureLayers from dataLayers.
        List<FeatureLayer> featureLayers = new ArrayList<FeatureLayer>();
        for (ILayer layer : dataLayers) {
            if (layer instanceof FeatureLayer) {
                featureLayers.add((FeatureLayer) layer);
            }
        }
        return featureLayers;
    }

    /**
     * 把地理点转换成视图上的屏幕点
     *
     * @param gp 地理点
     * @return PointF 屏幕点
     */
    public PointF mapPoint2ScreenPoint(GeoPoint gp) {
        // Uses the current transform without taking its lock.
        return this.getTransform().mapPoint2ScreenPoint(gp);
    }

    /**
     * 把屏幕点转换成地理点
     *
     * @param spf 屏幕点
     * @return 地理点
     */
    public GeoPoint screenPoint2MapPoint(PointF spf) {
        return this.getTransform().screenPoint2MapPoint(spf);
    }

    /**
     * 获取地图的比例尺
     */
    public double getMapScale() {
        synchronized (mapViewTransform.lockObject) {
            return mapViewTransform.getMapScale();
        }
    }

    /**
     * 设置地图的比例尺
     */
    public void setMapScale(double mapScale) {
        synchronized (mapViewTransform.lockObject) {
            // Notifies listeners but queues no data refresh.
            mapViewTransform.setMapScale(mapScale);
            onTransformChanged();
        }
    }

    public double getResolution() {
        synchronized (mapViewTransform.lockObject) {
            return mapViewTransform.getResolution();
        }
    }

    /**
     * 获取地图视图范围
     */
    public Envelope getViewBound() {
        synchronized (mapViewTransform.lockObject) {
            return mapViewTransform.getViewBound();
        }
    }

    /**
     * 获取当前投影坐标系
     */
    public CoordinateSystem getCoordinateSystem() {
        // Read under the lock, so the system is never read while setCoordinateSystem is swapping
        // it.
        synchronized (mapViewTransform.lockObject) {
            return mapViewTransform.getCoordinateSystem();
        }
    }

    /**
     * 设置地图坐标系并刷新
     *
     * @param coordSystem 地图坐标系
     */
    public void setCoordinateSystem(CoordinateSystem coordSystem) {

        setCoordinateSystem(coordSystem, true);
    }

    /**
     * 设置地图坐标系，保持中心点和比例尺
     *
     * @param coordSystem 地图坐标系
     * @param isrefesh    是否刷新界面
     */
    public void setCoordinateSystem(CoordinateSystem coordSystem,
                                    boolean isrefesh) {
        // Captures the center point and scale in the old system, switches systems, then restores
        // both, all in one hold of the transform lock. getMapScale and setMapScale re-enter that
        // lock, which Java monitors allow. The restored center is a GeoPoint tagged with the old
        // system.
        synchronized (mapViewTransform.lockObject) {
            GeoPoint cp = getMapCenterPoint();
            double scale = this.getMapScale();
            mapViewTransform.setCoordinateSystem(coordSystem);
            this.getTransform().setMapCenter(cp);
            this.setMapScale(scale);
        }

        if (isrefesh) {
            refreshAsync();
        }

    }

    /**
     * 以视图上的一个窗口点为基准点，按照给定的缩放因子缩放地图
     */
    public void zoomFastAt(PointF zoomPoint, double factor) {
        // Centers on the map point under zoomPoint, scales by factor, then moves by the touch
        // point's offset from the screen center. Example: a touch at (300,500) with the center at
        // (240,400) calls moveFast(60,100). No data refresh is queued here.
        synchronized (mapViewTransform.lockObject) {
            GeoPoint zoomPt = mapViewTransform.screenPoint2MapPoint(zoomPoint);
            mapViewTransform.setMapCenter(zoomPt);
            mapViewTransform.zoomWithFactor(factor);

            PointF centerPt = mapViewTransform.getScreenCenter();

            float dx = zoomPoint.x - centerPt.x;
            float dy = zoomPoint.y - centerPt.y;
            moveFast(dx, dy);
            onTransformChanged();
        }
    }

    public boolean isOpenRectifyTile() {
        return isOpenRectifyTile;
    }

    public void setOpenRectifyTile(boolean openRectifyTile) {
        isOpenRectifyTile = openRectifyTile;

        // Closing removes the overlay, then applies the To-minus-From offset to the first visible
        // local tile layer only, when both points are set. From (100,50) to (103,48), the
        // offsets passed are +3 and -2.
        if (!openRectifyTile) {
            removeOverlayLayer(rectifyTileOverLayLayer);
            if (rectifyTileFromPoint == null || rectifyTileToPoint == null) {
                return;
            }
            //将选择点与校正点的偏移累加到可见的离线影像上
            List<ILayer> backgroundLayers = getBackgroundLayers();
            for (int i = 0; i < backgroundLayers.size(); i++) {
                ILayer layer = backgroundLayers.get(i);
                if (layer instanceof MzLocalTileLayer && layer.getLayerVisible()) {
                    MzLocalTileLayer tileLayer = (MzLocalTileLayer) layer;
                    tileLayer.getTileSchema().setOriginXOffsetCumsum(rectifyTileToPoint.getX() - rectifyTileFromPoint.getX());
                    tileLayer.getTileSchema().setOriginYOffsetCumsum(rectifyTileToPoint.getY() - rectifyTileFromPoint.getY());
                    return;
                }
            }
        } else {

            // Opening resets both points and the state to TileClearPoint, and adds a new rectify
            // overlay each time.
            rectifyTileFromPoint = null;
            rectifyTileToPoint = null;
            rectifyTilePoint = 0;
            rectifyTileOverLayLayer = new RectifyTileOverLayLayer(context);
            addOverlayLayer(rectifyTileOverLayLayer);
        }
    }

    /**
     * Cancelling drops both points and removes the overlay without changing any tile schema
     * offsets.
     */
    public void rectifyTileCancel() {
        isOpenRectifyTile = false;
        rectifyTileFromPoint = null;
        rectifyTileToPoint = null;
        rectifyTilePoint = 0;
        removeOverlayLayer(rectifyTileOverLayLayer);
    }

    /**
     * 地图平移，只有移动地图时才调用此方法
     *
     * @param deltaX 平移的 X 距离，单位象素
     * @param deltaY 平移的 Y 距离，单位象素
     */
    public void move(float deltaX, float deltaY) {
        GISLog.sysLog("", "Refresh Track GeoMap-move.");
        synchronized (mapViewTransform.lockObject) {
            // Notifies listeners under the lock; no data refresh is queued.
            mapViewTransform.move(deltaX, deltaY);
            onTransformChanged();
        }
    }

    /**
     * 地图平移，不刷新地图
     *
     * @param xPixels 平移的 X 距离，单位象素
     * @param yPixels 平移的 Y 距离，单位象素
     */
    public void moveFast(float xPixels, float yPixels) {
        GISLog.sysLog("", "Refresh Track GeoMap-moveFast.moveXPixels = " + xPixels + "   moveYPixels = " + yPixels);
        synchronized (mapViewTransform.lockObject) {
            // Same transform change and notification as move, with the pixel deltas logged.
            mapViewTransform.move(xPixels, yPixels);
            onTransformChanged();
        }
    }


    public double getResolutionInMapUnit() {
        synchronized (mapViewTransform.lockObject) {
            return mapViewTransform.getResolutionInMapUnit();
        }
    }

    /**
     * 设置视图是否是动画模式。视图处于动画时，不请求刷新数据
     */
    public void setInAnimation(boolean inAnimation) {
        // run() checks this flag at the start of each pass.
        this.inAnimation = inAnimation;
    }

    /**
     * 设置视图的高度和宽度
     */
    public void setViewSize(int width, int height) {
        // The transform's size is set first so every cache resizes against it. The top tile cache
        // is cleared to transparent because it is composed over the lower tiles with SRC_OVER, and
        // its original size is recorded.
        getTransform().setViewSize(width, height);
        renderedCanvas.reSize(getTransform(), width, height);
        renderingCanvas.reSize(getTransform(), width, height);
        tileRenderingCanvas.reSize(getTransform(), width, height);
        tileRenderedCanvas.reSize(getTransform(), width, height);
        topTileRenderingCanvas.reSize(getTransform(), width, height);
        topTileRenderingCanvas.getCanvas().drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        topTileRenderingCanvas.setOriginalHeight(height);
        topTileRenderingCanvas.setOriginalWidth(width);
    }

    public void setInvalidateHandler(Handler mapControlInvalidateHandler) {
        this.mapControlInvalidateHandler = mapControlInvalidateHandler;
    }

    /**
     * 获取绘制的地图位图
     *
     * @return
     */
    public Bitmap getCacheBitmap() {
        // Returns the finished vector frame's bitmap without taking renderedCanvas's lock.
        return renderedCanvas.getBitmap();
    }

    public GeoPoint getMapCenterPoint() {
        // Reads the system and center without the transform lock.
        return new GeoPoint(mapViewTransform.getCoordinateSystem(),
                mapViewTransform.getMapCenterX(), mapViewTransform
                .getMapCenterY());
    }

    /**
     * 将屏幕坐标转化为地图坐标
     *
     * @param x
     * @param y
     * @return
     */
    public GeoPoint screenPoint2MapPoint(float x, float y) {
        return getTransform().screenPoint2MapPoint(x, y);
    }

    /**
     * 是否禁止对地图的触摸
     *
     * @param b true : 禁止  false :不禁止
     */
    public void suspendTouchScrollOrScale(boolean b) {
        // Only stored here; getCanTouchScrollOrScale reports its inverse.
        suspendTouchScrollOrScale = b;
    }

    /**
     * 获取是否可以对地图进行触摸
     *
     * @return true : 可以  false :禁止
     */
    public boolean getCanTouchScrollOrScale() {
        return !suspendTouchScrollOrScale;
    }

    /**
     * 获取所有的覆盖图层
     *
     * @return
     */
    public List<ILayer> getOverlayLayers() {
        return overlayLayers;
    }


    /**
     * 清除所有选择，含所有点、线、注记选择集
     *
     * @return 是否有选择的地图要素
     */
    public boolean clearSelections() {
        return clearSelections(false);
    }

    /**
     * 清除所有选择，含所有点、线、注记选择集
     *
     * @param isSendListen 是否通知选择集合变化
     * @return 是否有选择的地图要素
     */
    public boolean clearSelections(boolean isSendListen) {
        // Clears every VectorLayer in the data and overlay lists and returns true if any of them
        // had a selection to clear. Listeners are told only when isSendListen is true, and no
        // redraw is queued.
        int i;
        boolean flag = false;
        /*
         * 清除展现层
         */
        for (i = 0; i < dataLayers.size(); i++) {
            ILayer layer = dataLayers.get(i);
            if (layer instanceof VectorLayer) {
                VectorLayer v = (VectorLayer) layer;
                if (v.clearSelections()) {
                    flag = true;
                }
            }
        }

        /*
         * 清除覆盖层
         */
        for (i = 0; i < overlayLayers.size(); i++) {
            ILayer layer = overlayLayers.get(i);
            if (layer instanceof VectorLayer) {
                VectorLayer v = (VectorLayer) layer;
                if (v.clearSelections()) {
                    flag = true;
                }
            }
        }

        if (isSendListen) {
            onSelectionChanged();
        }
        return flag;
    }

    /**
     * 将地图转化为json字符串
     *
     * @return json字符串
     */
    public JSONObject toJSON() {

        JSONObject jo = new JSONObject();

        return null;
    }

    /**
     * 框选from 展现图层和覆盖图层中选择图形元素
     *
     * @param selectEnvelope 选择框
     * @return MapSelection集合
     */
    public ArrayList<MapSelectedObject> mapSelect(Envelope selectEnvelope, SelectMode selectMode) {
        return mapSelect(selectEnvelope, selectMode, false);
    }

    /**
     * 框选from 展现图层和覆盖图层中选择图形元素
     *
     * @param selectEnvelope 选择框
     * @param selectTopLayer 是否只选中单个图层
     * @return MapSelection集合
     */
    public ArrayList<MapSelectedObject> mapSelect(Envelope selectEnvelope, SelectMode selectMode,
                                                  boolean selectTopLayer) {

        /*
         * 选择结果
         */
        ArrayList<MapSelectedObject> mapSels = new ArrayList<>();
        /*
         * 优先选择覆盖层数据，顺序从最上层数据开始选择
         */
        for (int i = overlayLayers.size() - 1; i >= 0; i--) {
            // Overlays are scanned from the last index down, and data layers from index 0 up. Only
            // selectable FeatureLayers visible at the current transform take part. With
            // selectTopLayer false, results from every such layer are combined.
            ILayer layer = overlayLayers.get(i);
            // 排除标注
            if (layer instanceof FeatureLayer) {
                if (layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                    FeatureLayer fl = (FeatureLayer) layer;
                    List<MapSelectedObject> selObjs = fl
                            .mapSelect(selectEnvelope, selectMode);
                    // 得到相应的图层，更新选择集合中的屏幕显示范围

                    mapSels.addAll(selObjs);
                    // An overlay hit with selectTopLayer returns at once, after the same redraw
                    // and notification as the normal end.
                    if (selectTopLayer) {
                        if (mapSels.size() > 0) {
                            reRedrawUseCache();
                            onSelectionChanged();
                            return mapSels;
                        }
                    }
                }
            }
        }

        /*
         * 优先选择数据层数据，顺序从最上层数据开始选择
         */

        for (int i = 0; i < dataLayers.size(); i++) {
            ILayer layer = dataLayers.get(i);
            // 排除标注
            if (layer instanceof FeatureLayer) {
                if (layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                    FeatureLayer fl = (FeatureLayer) layer;
                    List<MapSelectedObject> selObjs = fl
                            .mapSelect(selectEnvelope, selectMode);
                    // 得到相应的图层，更新选择集合中的屏幕显示范围
                    mapSels.addAll(selObjs);
                    // For data layers, selectTopLayer stops at the first layer that adds results;
                    // the redraw and notification below still run.
                    if (selectTopLayer) {
                        if (mapSels.size() > 0) {
                            break;
                        }
                    }
                }
            }
        }

        reRedrawUseCache();

        onSelectionChanged();
        return mapSels;
    }

    /**
     * 点选from 展现图层和覆盖图层中选择标注
     *
     * @param p          屏幕点
     * @param selectMode 选择模式
     * @return MapSelection集合
     */
    public ArrayList<MapSelectedObject> mapLabelSelect(PointF p,
                                                       SelectMode selectMode) {

        /*
         * 选择结果
         */
        ArrayList<MapSelectedObject> mapSels = new ArrayList<>();
        /*
         * 优先选择覆盖层数据，顺序从最上层数据开始选择
         */
        for (int i = overlayLayers.size() - 1; i >= 0; i--) {
            ILayer layer = overlayLayers.get(i);
            // 排除标注
            if (layer instanceof FeatureLayer) {
                if (layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                    FeatureLayer fl = (FeatureLayer) layer;
                    List<MapSelectedObject> selObjs = fl.mapLabelSelect(p,
                            selectMode);
                    // 得到相应的图层，更新选择集合中的屏幕显示范围

                    mapSels.addAll(selObjs);

                    // Unlike mapSelect, this always stops at the first layer that returns labels,
                    // whether overlay or data.
                    if (mapSels.size() > 0) {
                        reRedrawUseCache();
                        onSelectionChanged();
                        return mapSels;
                    }

                }
            }
        }

        /*
         * 优先选择数据层数据，顺序从最上层数据开始选择
         */

        for (int i = 0; i < dataLayers.size(); i++) {
            ILayer layer = dataLayers.get(i);
            // 排除标注
            if (layer instanceof FeatureLayer) {
                if (layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                    FeatureLayer fl = (FeatureLayer) layer;
                    List<MapSelectedObject> selObjs = fl.mapLabelSelect(p,
                            selectMode);
                    // 得到相应的图层，更新选择集合中的屏幕显示范围
                    mapSels.addAll(selObjs);

                    if (mapSels.size() > 0) {
                        break;

                    }
                }
            }
        }
        reRedrawUseCache();

        onSelectionChanged();
        return mapSels;
    }

    /**
     * 加入历史轨迹
     */
    public void addHistoryTrackPath(String historyTrackFileName,
                                    MapControl mapControl) {

        // One overlay per file name; a repeated name does nothing, not even recentering.
        if (!hisTrackOverlayerMap.containsKey(historyTrackFileName)) {

            HistoryTrackOverlayLayer historyOverlay = new HistoryTrackOverlayLayer(
                    mapControl);
            historyOverlay.addHistoryTrackFile(historyTrackFileName);

            this.overlayLayers.add(historyOverlay);
            ArrayList<GeoPoint> geoPoints = historyOverlay.getGeoPoints();
            if (geoPoints != null) {
                if (geoPoints.size() > 0) {
                    GeoPoint geoPoint = geoPoints.get(0);
                    CoordinateSystem coordinateSystem1 = geoPoint.getCoordinateSystem();
                    CoordinateSystem coordinateSystem = getCoordinateSystem();

                    // Centers on the first track point, projecting it into the map's system when
                    // the SRIDs differ. SetMapCenter also queues a refresh.
                    if (coordinateSystem1.getSrid() == coordinateSystem.getSrid()) {
                        SetMapCenter(geoPoint.getX(), geoPoint.getY());
                    } else {
                        GeoPoint projectedCenterPoint = new GeoPoint(coordinateSystem, 0, 0);
                        CoordinateSystem.projectPoint(geoPoint, projectedCenterPoint);
                        SetMapCenter(projectedCenterPoint.getX(), projectedCenterPoint.getY());

                    }
                }
            }

            hisTrackOverlayerMap.put(historyTrackFileName, historyOverlay);
        }
    }

    /**
     * 移除历史轨迹
     */
    public void removeHistoryTrackPath(String historyTrackFileName) {

        if (hisTrackOverlayerMap.containsKey(historyTrackFileName)) {
            this.overlayLayers.remove(hisTrackOverlayerMap
                    .get(historyTrackFileName));
            hisTrackOverlayerMap.remove(historyTrackFileName);
        }
    }

    /**
     * 加入导航路径线
     */
    public void addNavigationPath(GeoPoint startPoint, GeoPoint endPoint,
                                  long time) {

        // removeNavigationPath closes and removes only the layer held in this field, so call it
        // before adding a new path.
        this.navigationOverlayLayer = new NavigationOverlayLayer(startPoint,
                endPoint, time);
        this.navigationOverlayLayer.setDensity(density);
        this.overlayLayers.add(navigationOverlayLayer);

    }

    /**
     * 移除导航路径线
     */
    public void removeNavigationPath() {

        if (this.navigationOverlayLayer != null) {
            this.navigationOverlayLayer.close();
            this.overlayLayers.remove(navigationOverlayLayer);
            this.navigationOverlayLayer = null;
        }
    }

    /**
     * 导航气泡Layer
     */
    public NavBubbleOverlayLayer getNavBubbleOverlayLayer() {
        return bubbleOverlayLayer;
    }

    /**
     * 把导航气泡图层加入overlayLayer中
     */
    public void addNavBubbleLayer() {
        // Created and added once; later calls keep the existing layer.
        if (this.bubbleOverlayLayer == null) {
            this.bubbleOverlayLayer = new NavBubbleOverlayLayer(context, this);
            this.overlayLayers.add(bubbleOverlayLayer);
        }
    }

    /**
     * 显示坐标位置
     */
    public void addCoordinateLocationOverlayer(MapControl mapControl) {
        // The layer is created once and reused. It is added back to overlayLayers after
        // clearCoordinateLocationGeoPoints has removed it.
        if (coordinateLocationOverlayLayer == null) {

            this.coordinateLocationOverlayLayer = new CoordinateLocationOverlayLayer(
                    mapControl);

        }
        if (!overlayLayers.contains(coordinateLocationOverlayLayer)) {
            this.overlayLayers.add(coordinateLocationOverlayLayer);
        }

    }
    public void addTileXiaoBanScopeOverlayLayer(TileXiaoBanScopeOverlayLayer overlayLayer,
                                                MapControl mapControl) {
        // A null argument creates a new layer for mapControl. Either way the layer is stored in
        // the field and added only if it is missing from the list.
        tileXiaoBanScopeOverlayLayer = overlayLayer;
        if (tileXiaoBanScopeOverlayLayer == null) {
            overlayLayer = new TileXiaoBanScopeOverlayLayer(mapControl);
            tileXiaoBanScopeOverlayLayer = overlayLayer;
        }
        if (!overlayLayers.contains(overlayLayer)) {
            this.overlayLayers.add(overlayLayer);
        }

    }
    public void clearTileXiaoBanScopeOverlayLayer() {
        // Removes the layer from the overlay list but keeps the field.
        if (tileXiaoBanScopeOverlayLayer != null) {
            overlayLayers.remove(tileXiaoBanScopeOverlayLayer);
        }
    }
    public void setCoordinateLocationOverlayerType(int type) {
        if (coordinateLocationOverlayLayer != null) {
            coordinateLocationOverlayLayer.setOverlayerType(type);
        }

    }

    public void clearCoordinateLocationGeoPoints() {
        if (coordinateLocationOverlayLayer != null) {
            // Clears the points and removes the layer but keeps the field, so
            // addCoordinateLocationOverlayer reuses the same object.
            coordinateLocationOverlayLayer.clearGeoPoints();
            this.overlayLayers.remove(coordinateLocationOverlayLayer);
        }
    }

    /**
     * 在坐标定位模块中更新位置
     */
    public void updateCoordinateLocationPoint(GeoPoint centerPoint) {
        // Requires addCoordinateLocationOverlayer to have run first, since the field is used
        // without a null check.
        coordinateLocationOverlayLayer.setCoordinateLocationPoint(centerPoint);
    }

    /**
     * 刷新导航气泡点的位置
     */
    public void updatePointBubbleLayer(GeoPoint geoPoint) {
        if (bubbleOverlayLayer != null) {
            bubbleOverlayLayer.updatePoint(geoPoint);
        }
    }

    /**
     * 关闭并移除navBubbleLayer
     */
    public void removeNavBubbleLayer() {
        if (bubbleOverlayLayer != null) {
            bubbleOverlayLayer.close();
            this.overlayLayers.remove(bubbleOverlayLayer);
            bubbleOverlayLayer = null;
        }
    }

    /**
     * 返回导航线
     */
    public NavigationOverlayLayer getNavigationOverlayLayer() {
        return navigationOverlayLayer;
    }

    /**
     * 为查询图层创建选择窗口
     */
    public Envelope createSelectEnvelope(PointF touchPoint) {

        // Builds the map-space envelope of a square with sides 2·tol pixels, centered on the
        // touch. Example: tol 12 px at (100,200) converts the corners (88,188) and (112,212), and
        // both are added with extend.
        float centerX = touchPoint.x;
        float centerY = touchPoint.y;
        float tol = getMapSelectToleranceInPixel();

        PointF plu = new PointF(centerX - tol, centerY - tol);
        GeoPoint gplu = getTransform().screenPoint2MapPoint(plu);

        PointF prd = new PointF(centerX + tol, centerY + tol);
        GeoPoint gprd = getTransform().screenPoint2MapPoint(prd);

        Envelope selEnvelope = new Envelope(getCoordinateSystem());

        selEnvelope.extend(gplu.getX(), gplu.getY());
        selEnvelope.extend(gprd.getX(), gprd.getY());

        return selEnvelope;
    }

    /**
     * 对可见数据图层的矢量元素进行精确捕捉
     *
     * @param testPoint 待捕捉的点
     * @param snapInfos 捕捉结果
     * @return 是否捕捉到
     */
    public boolean accurateSnap(GeoPoint testPoint,
                                List<SnapInfo> snapInfos) {
        // The caller's list is cleared first, so it holds only this call's results. Only data
        // FeatureLayers visible at the current transform are tested, in the map's coordinate
        // system.
        snapInfos.clear();


        for (ILayer layer : dataLayers) {
            if (layer.getLayerVisibleByMVTForm(getTransform()) && layer instanceof FeatureLayer) {
                FeatureLayer fl = (FeatureLayer) layer;
                fl.accurateSnap(testPoint, snapInfos, getCoordinateSystem());
            }
        }

        return snapInfos.size() > 0;
    }

    /**
     * 在触摸点的捕捉容差范围内对可见数据图层进行捕捉
     *
     * @param touchPoint 触摸点
     * @param snapInfos  捕捉结果
     * @return 是否捕捉到
     */
    public boolean snap(PointF touchPoint, List<SnapInfo> snapInfos) {
        snapInfos.clear();
        // The square is built the same way as createSelectEnvelope's, but sized from
        // snapToleranceInmm.
        Envelope snapEnv = createSnapEnvelope(touchPoint);
        for (ILayer layer : dataLayers) {
            if (layer.getLayerVisibleByMVTForm(getTransform()) && layer instanceof FeatureLayer) {
                FeatureLayer fl = (FeatureLayer) layer;
                fl.snap(snapEnv, snapInfos);
            }
        }

        return snapInfos.size() > 0;
    }


    private Envelope createSnapEnvelope(PointF touchPoint) {

        float centerX = touchPoint.x;
        float centerY = touchPoint.y;
        float tol = getMapSnapToleranceInPixel();

        PointF plu = new PointF(centerX - tol, centerY - tol);
        GeoPoint gplu = getTransform().screenPoint2MapPoint(plu);

        PointF prd = new PointF(centerX + tol, centerY + tol);
        GeoPoint gprd = getTransform().screenPoint2MapPoint(prd);

        Envelope selEnvelope = new Envelope(getCoordinateSystem());

        selEnvelope.extend(gplu.getX(), gplu.getY());
        selEnvelope.extend(gprd.getX(), gprd.getY());

        return selEnvelope;

    }

    /**
     * 获取地图选择容差,返回值为：像素
     *
     */
    private float getMapSelectToleranceInPixel() {
        // Converted on every call, so a density set later through SymbolUtils takes effect.
        return SymbolUtils.complexToDimensionPixelSize(
                TypedValue.COMPLEX_UNIT_MM, selToleranceInmm);
    }

    /**
     * 获取地图捕捉容差,返回值为：像素
     *
     */
    private float getMapSnapToleranceInPixel() {
        return SymbolUtils.complexToDimensionPixelSize(
                TypedValue.COMPLEX_UNIT_MM, snapToleranceInmm);
    }


    public MapSelectedObject mapSelectOne(PointF point, SelectMode selectMode) {
        MapSelectedObject mapSelectedObject;
        // A hit on a photo marker returns the shared empty marker and skips feature selection
        // entirely.
        if (photoOverlayLayer != null) {
            if (photoOverlayLayer.mapSelectOne(point) != null) {
                // 选中點照片資料標注
                return EMPTY_SELECT_OBJECT;
            }
        }
        Envelope selEnvelope = createSelectEnvelope(point);

        // 选择一个元素
        mapSelectedObject = mapSelectOne(selEnvelope, selectMode);
        return mapSelectedObject;
    }

    /**
     * 在选择框内选择第一个被选中的图元
     */
    public MapSelectedObject mapSelectOne(Envelope editEnv,
                                          SelectMode selectMode) {
        // The first hit wins. Overlays are tried from the last index down, then data layers from
        // index 0; the hit's layer updates the selection through updateSelection. Returns null
        // when nothing is hit, without touching the selection.
        MapSelectedObject mapSelectedObject = null;


        /*
         * 优先选择覆盖层数据，顺序从上层到下层
         */
        for (int i = overlayLayers.size() - 1; i >= 0; i--) {
            ILayer layer = overlayLayers.get(i);
            if (layer instanceof FeatureLayer) {
                if (layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {

                    FeatureLayer fl = (FeatureLayer) layer;
                    mapSelectedObject = fl.mapSelectOne(editEnv);
                    if (mapSelectedObject != null) {
                        // 得到相应的图层，更新选择集合中的屏幕显示范围
                        updateSelection(fl, selectMode, mapSelectedObject);
                        return mapSelectedObject;
                    }
                }
            }
        }


        /*
         * 再选择数据层数据
         */
        for (int i = 0; i < dataLayers.size(); i++) {
            ILayer layer = dataLayers.get(i);
            if (layer instanceof FeatureLayer) {
                if (layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {

                    FeatureLayer fl = (FeatureLayer) layer;
                    mapSelectedObject = fl.mapSelectOne(editEnv);
                    if (mapSelectedObject != null) {

                        // 得到相应的图层，更新选择集合中的屏幕显示范围
                        updateSelection(fl, selectMode, mapSelectedObject);
                        return mapSelectedObject;
                    }
                }
            }
        }

        return mapSelectedObject;

    }

    /**
     * 标注层对单个点进行选择
     *
     * @param p
     * @return
     */
    public MapSelectedObject mapLabelSelectOne(PointF p, SelectMode selectMode) {
        // Same search order and first-hit rule as mapSelectOne, but tested against label positions
        // at a screen point.
        MapSelectedObject mapSelectedObject = null;

        /*
         * 优先选择覆盖层数据，顺序从上层到下层
         */
        for (int i = overlayLayers.size() - 1; i >= 0; i--) {
            ILayer layer = overlayLayers.get(i);
            if (layer instanceof FeatureLayer) {
                if (layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {

                    FeatureLayer fl = (FeatureLayer) layer;
                    mapSelectedObject = fl.mapLabelSelectOne(p);
                    if (mapSelectedObject != null) {
                        // 得到相应的图层，更新选择集合中的屏幕显示范围
                        updateSelection(fl, selectMode, mapSelectedObject);
                        return mapSelectedObject;
                    }

                }
            }
        }

        /*
         * 再选择数据层数据
         */
        for (int i = 0; i < dataLayers.size(); i++) {
            ILayer layer = dataLayers.get(i);
            if (layer instanceof FeatureLayer) {
                if (layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {

                    FeatureLayer fl = (FeatureLayer) layer;
                    mapSelectedObject = fl.mapLabelSelectOne(p);
                    if (mapSelectedObject != null) {
                        // 得到相应的图层，更新选择集合中的屏幕显示范围
                        updateSelection(fl, selectMode, mapSelectedObject);
                        return mapSelectedObject;
                    }
                }
            }
        }
        return mapSelectedObject;

    }

    /**
     * 对点击的坐标进行标注碰撞检测
     *
     * @param point 点击坐标系
     * @return 碰撞到的label信息
     */
    public MapSelectedObject labelHitTest(PointF point) {
        // Unlike mapLabelSelectOne, this only finds the label: it changes no selection and queues
        // no redraw.
        MapSelectedObject mapSelectedObject = null;
        if (photoOverlayLayer != null) {
            if (photoOverlayLayer.getClickMarker(point.x, point.y) != null) {
                // 选中點照片資料標注
                return EMPTY_SELECT_OBJECT;
            }
        }

        /*
         * 优先选择覆盖层数据，顺序从上层到下层
         */
        for (int i = overlayLayers.size() - 1; i >= 0; i--) {
            ILayer layer = overlayLayers.get(i);
            if (layer instanceof FeatureLayer) {
                if (layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {

                    FeatureLayer fl = (FeatureLayer) layer;

                    mapSelectedObject = fl.labelHitTest(point);
                    if (mapSelectedObject != null) {
                        return mapSelectedObject;
                    }

                }
            }
        }

        /*
         * 再选择数据层数据
         */
        for (int i = 0; i < dataLayers.size(); i++) {
            ILayer layer = dataLayers.get(i);
            if (layer instanceof FeatureLayer) {
                if (layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {

                    FeatureLayer fl = (FeatureLayer) layer;
                    mapSelectedObject = fl.labelHitTest(point);
                    if (mapSelectedObject != null) {
                        return mapSelectedObject;
                    }
                }
            }
        }
        return mapSelectedObject;
    }

    /**
     * 更新地图选择集合
     *
     * @param fl                要素图层
     * @param selectMode        选择模式
     * @param mapSelectedObject 选中的对象
     */
    private void updateSelection(FeatureLayer fl, SelectMode selectMode,
                                 MapSelectedObject mapSelectedObject) {
        // A hit with a container adds it to fl's selection; in SelectOne mode every earlier
        // selection is cleared first.
        if (mapSelectedObject.getContainer() != null) {
            if (selectMode == SelectMode.SelectOne) {
                clearSelections();
            }
            fl.addMapSelectObject(mapSelectedObject);
        } else {
            // A result without a container in SelectOne mode clears the existing selections, then
            // calls fl.select with the object's id. When nothing was selected before, the
            // selection is left alone. Listeners are told and a redraw is queued in every case.
            if (selectMode == SelectMode.SelectOne) {
                if (getSelections().size() > 0) {
                    // 如果新选择内容为空，但为单选模式，且原始选择集合有东西，
                    // 则重新更新所有选择集合，置于空
                    clearSelections();
                    fl.select(mapSelectedObject.getId());
                }

            }
        }

        onSelectionChanged();
        reRedrawUseCache();
    }

    /**
     * 添加地图选择集合变化监听器IGeoMapListener
     *
     * @param selectionChangedListener 地图选择集合变化监听器
     */
    public void addSelectionChangedListener(
            IGeoMapListener selectionChangedListener) {
        geoMapListenerMap.put(selectionChangedListener, selectionChangedListener);
    }

    /**
     * 删除地图选择集合变化监听器IGeoMapListener
     *
     * @param selectionChangedListener 地图选择集合变化监听器
     */
    public void removeSelectionChangedListener(
            IGeoMapListener selectionChangedListener) {

        if (geoMapListenerMap.containsKey(selectionChangedListener)) {
            // Removing a listener that was never added does nothing.
            geoMapListenerMap.remove(selectionChangedListener);
        }
    }

    // fire selection changed event
    public void onSelectionChanged() {
        // Listeners run on the caller's thread; for the zoom and move methods that means inside
        // the transform lock.
        for (Map.Entry<IGeoMapListener, IGeoMapListener> entry : geoMapListenerMap
                .entrySet()) {
            IGeoMapListener listener = entry.getValue();
            listener.onSelectionChanged();
        }
    }

    public void onTransformChanged() {
        for (Map.Entry<IGeoMapListener, IGeoMapListener> entry : geoMapListenerMap
                .entrySet()) {
            IGeoMapListener listener = entry.getValue();
            listener.onTransformChanged();
        }
    }

    /**
     * 获取选择集合
     *
     * @return
     */
    public ArrayList<MapSelectedObject> getSelections() {
        /*
         * 选择结果
         */
        ArrayList<MapSelectedObject> mapSels = new ArrayList<>();

        /*
         * 获取覆盖层选择集合
         */

        for (int i = overlayLayers.size() - 1; i >= 0; i--) {

            // Overlay selections come first, from the last overlay down, then data layers from the
            // last index down. Only selectable FeatureLayers count, so a layer marked not
            // selectable drops out of the result.
            ILayer layer = overlayLayers.get(i);
            if (layer.isSelectable() && layer instanceof FeatureLayer) {
                FeatureLayer fl = (FeatureLayer) layer;
                List<MapSelectedObject> selObjs = fl.getSelections();
                mapSels.addAll(selObjs);
            }
        }


        /*
         * 获取数据层选择集合
         */
        for (int i = dataLayers.size() - 1; i >= 0; i--) {

            ILayer layer = dataLayers.get(i);
            if (layer.isSelectable() && layer instanceof FeatureLayer) {
                FeatureLayer fl = (FeatureLayer) layer;
                List<MapSelectedObject> selObjs = fl.getSelections();
                mapSels.addAll(selObjs);
            }
        }


        return mapSels;

    }

    /**
     * 检测是否有选择的要素
     *
     */
    public boolean hasSelections() {

        /*
         * 获取覆盖层选择集合
         */
        for (int i = overlayLayers.size() - 1; i >= 0; i--) {
            // Stops at the first selectable FeatureLayer that has a selection, without building
            // the combined list.
            ILayer layer = overlayLayers.get(i);
            if (layer.isSelectable() && layer instanceof FeatureLayer) {
                FeatureLayer fl = (FeatureLayer) layer;
                List<MapSelectedObject> selObjs = fl.getSelections();

                if (selObjs.size() > 0) {
                    return true;
                }
            }
        }

        /*
         * 获取数据层选择集合
         */
        for (int i = dataLayers.size() - 1; i >= 0; i--) {
            ILayer layer = dataLayers.get(i);
            if (layer.isSelectable() && layer instanceof FeatureLayer) {
                FeatureLayer fl = (FeatureLayer) layer;

                List<MapSelectedObject> selObjs = fl.getSelections();
                if (selObjs.size() > 0) {
                    return true;
                }
            }
        }

        return false;
    }

    public List<MapSelectedObject> getMapSelectedObjects() {
        // Keeps only selected objects whose FeatureLayer has a table and whose pk_uid query gives
        // a non-null first row; objects from other containers are dropped.
        List<MapSelectedObject> selectedObjects = getSelections();
        List<MapSelectedObject> mSelectedObjects = new ArrayList<MapSelectedObject>();
        for (MapSelectedObject o : selectedObjects) {
            if (o.getContainer() instanceof FeatureLayer) {
                FeatureLayer featureLayer = ((FeatureLayer) o.getContainer());
                Table table = featureLayer.getTable();
                if (table != null) {
                    DataRow dataRow = table.Query("*",
                            "pk_uid=" + o.getId()).get(0);
                    if (dataRow != null) {
                        mSelectedObjects.add(o);
                    }
                }
            }
        }
        return mSelectedObjects;
    }

    public List<DataRow> getSelectDataRows() {
        // Looks up each selected object's row by pk_uid in its layer's table, in getSelections
        // order. Objects without a FeatureLayer container, or whose layer has no table, give no
        // row.
        List<MapSelectedObject> selectedObjects = getSelections();
        List<DataRow> rows = new ArrayList<DataRow>();
        for (MapSelectedObject o : selectedObjects) {
            if (o.getContainer() instanceof FeatureLayer) {
                FeatureLayer featureLayer = ((FeatureLayer) o.getContainer());
                Table table = featureLayer.getTable();
                if (table != null) {
                    DataRow dataRow = table.Query("*",
                            "pk_uid=" + o.getId()).get(0);

                    rows.add(dataRow);
                }
            }
        }
        return rows;
    }


    /**
     * 绘制数据层的选择集
     *
     * @param c   画家DrawContext
     * @param mvt 当前视图转换参数
     */
    public void drawSelections(Canvas c, MapViewTransform mvt) {
        // Walks data layers from index 0 up, the reverse of drawDataLayers' order.
        for (int i = 0; i < dataLayers.size(); i++) {
            layerRenderer(c, mvt, dataLayers.get(i));
        }


    }

    /**
     * 把矢量点集图层加入overlayLayer中
     */
    public void addNodeOverlayLayer() {
        // Created and added once; a later call keeps the existing layer until
        // removeNodeOverlayLayer.
        if (this.nodeOverlayLayer == null) {
            this.nodeOverlayLayer = new NodeListOverlayLayer(this);
            this.overlayLayers.add(nodeOverlayLayer);
        }
    }

    /**
     * 移除矢量点集图层
     */
    public void removeNodeOverlayLayer() {
        if (nodeOverlayLayer != null) {
            this.overlayLayers.remove(nodeOverlayLayer);
            nodeOverlayLayer = null;
        }
    }

    /**
     * 加入定位点图层
     */
    public void addGPSTrackOverlayLayer(MapControl mapControl) {
        // Only the first GPS track layer is kept; while one exists, calls to either overload are
        // ignored.
        if (gpsTrackOverlayLayer == null) {
            gpsTrackOverlayLayer = new GpsTrackOverlayLayer(context, mapControl);
            overlayLayers.add(gpsTrackOverlayLayer);
        }

    }

    /**
     * 加入定位点图层
     */
    public void addGPSTrackOverlayLayer(GpsTrackOverlayLayer gpsTracklayLayer) {
        if (gpsTrackOverlayLayer == null) {

            this.gpsTrackOverlayLayer = gpsTracklayLayer;
            this.overlayLayers.add(gpsTrackOverlayLayer);
        }
    }

    /**
     * 移除轨迹线图层
     */
    public void removeGPSTrackOverlayLayer() {
        if (gpsTrackOverlayLayer != null) {
            // Tracking is stopped before the layer leaves the overlay list and the field is
            // cleared.
            gpsTrackOverlayLayer.stopTrack();
            overlayLayers.remove(gpsTrackOverlayLayer);
            gpsTrackOverlayLayer = null;
        }
    }

    /**
     * 设置记录轨迹的频率
     *
     * @param trackFrequency
     */
    public void setTrackFrequency(int trackFrequency) {
        // Does nothing while no GPS track layer exists; the same holds for the other track setters
        // below.
        if (getGpsTrackOverlayLayer() != null) {
            gpsTrackOverlayLayer.setTrackFrequency(trackFrequency);
        }
    }

    /**
     * 设置记录轨迹的点间隔
     *
     * @param trackStepDistance
     */
    public void setTrackStepDistance(int trackStepDistance) {
        if (getGpsTrackOverlayLayer() != null) {
            gpsTrackOverlayLayer.setTrackStepDistance(trackStepDistance);
        }
    }

    /**
     * 设置轨迹线的颜色
     *
     * @param color
     */
    public void setTrackCurrentLineColor(int color) {

        if (getGpsTrackOverlayLayer() != null) {
            gpsTrackOverlayLayer.setTrackLineColor(color);
        }
    }

    /**
     * 设置轨迹线的宽度
     *
     * @param width
     */
    public void setTrackLineWidth(float width) {
        if (getGpsTrackOverlayLayer() != null) {
            gpsTrackOverlayLayer.setTrackLineWidth(width);
        }

    }

    /**
     * 设置历史轨迹线的宽度
     *
     * @param lineWidth
     */
    public void setHistoryTrackLineWidth(float lineWidth) {
        // Applies to every history track layer currently in overlayLayers, not just those in
        // hisTrackOverlayerMap.
        for (ILayer overlayLayer : overlayLayers) {
            if (overlayLayer instanceof HistoryTrackOverlayLayer) {
                HistoryTrackOverlayLayer historyTrackOverlayLayer = (HistoryTrackOverlayLayer) overlayLayer;
                historyTrackOverlayLayer.setLineWidth(lineWidth);
            }

        }

    }

    /**
     * 设置历史轨迹线的颜色
     *
     * @param lineColor
     */
    public void setHistoryTrackLineColor(int lineColor) {
        for (ILayer overlayLayer : overlayLayers) {
            if (overlayLayer instanceof HistoryTrackOverlayLayer) {
                HistoryTrackOverlayLayer historyTrackOverlayLayer = (HistoryTrackOverlayLayer) overlayLayer;
                historyTrackOverlayLayer.setLineColor(lineColor);
            }
        }
    }

    public HashMap<String, HistoryTrackOverlayLayer> getHisTrackOverlayerMap() {
        return hisTrackOverlayerMap;
    }

    public void setHisTrackOverlayerMap(
            HashMap<String, HistoryTrackOverlayLayer> hisTrackOverlayerMap) {
        // Replaces the map without touching overlayLayers, so the two can then disagree about
        // which track layers exist.
        this.hisTrackOverlayerMap = hisTrackOverlayerMap;
    }

    public void ZoomInAt(PointF zoomPoint) {
        synchronized (mapViewTransform.lockObject) {
            // Zooms at the touch point, notifies under the lock, then queues a refresh.
            mapViewTransform.zoomInAt(zoomPoint);
            onTransformChanged();
        }
        refreshAsync();
    }


    /*
     * 将当前视图中心移动到要素范围的中心点
     */
    public void moveTo(IGeometry selectGeometry) {
        // SetMapCenter already notifies listeners and queues a refresh; listeners then hear
        // onTransformChanged a second time here.
        Envelope env = selectGeometry.getEnvelope();
        GeoPoint centrePoint = env.getCentrePoint();
        SetMapCenter(centrePoint);
        onTransformChanged();
    }

    public void zoomTo(IGeometry selectGeometry) {
        Envelope env = selectGeometry.getEnvelope();
        GeoPoint centrePoint = env.getCentrePoint();
        // Points and multipoints only recenter and keep the current scale.
        if ((selectGeometry.getGeometryType() == GeometryType.GeometryTypePoint)
                || (selectGeometry.getGeometryType() == GeometryType.GeometryTypeMultiPoint)) {
            synchronized (mapViewTransform.lockObject) {
                mapViewTransform.setMapCenter(centrePoint);
            }
        } else {
            // Other geometries have their envelope transformed into the map's system. The factor
            // is the larger ratio of feature extent to view extent, times 1.334. Example: a
            // 200×100 feature in a 1000×2000 view gives ratios 0.2 and 0.05, so
            // zoomWithFactor(0.2668). The center used afterwards comes from the untransformed
            // envelope.
            Envelope projClipEnv = CoordinateSystem.transform(
                    env.getCoordinateSystem(), getCoordinateSystem(), env);
            Envelope mapEnv = getTransform().getViewBound();

            double scaleXFactor = (projClipEnv.getXMax() - projClipEnv
                    .getXMin())
                    / (mapEnv.getXMax() - mapEnv.getXMin());
            double scaleYFactor = (projClipEnv.getYMax() - projClipEnv
                    .getYMin())
                    / (mapEnv.getYMax() - mapEnv.getYMin());
            // 稍微放大一点
            double scale = Math.max(scaleXFactor, scaleYFactor) * 1.334;
            mapViewTransform.zoomWithFactor(scale);
            synchronized (mapViewTransform.lockObject) {
                mapViewTransform.setMapCenter(centrePoint);
            }

        }
        refreshAsync();
    }


    public boolean zoomTo(String tableName, String pk_uid) {

        // Returns true when the layer exists, even if no row matches pk_uid.
        FeatureLayer fl = getFeatureLayerByTableName(tableName);
        if (fl != null) {
            zoomTo(fl, pk_uid);
            return true;
        }
        return false;
    }

    /**
     * 缩放到一条要素数据
     *
     * @param layer
     * @param PK_UID
     */
    public void zoomTo(ILayer layer, String PK_UID) {
        // getDataRow returns null when nothing matches; then nothing is done.
        DataRow dr = getDataRow(layer, PK_UID);
        Object geometry = dr == null ? null : dr.getGeometry();
        if (geometry == null) {
            return;
        }
        IGeometry geo = (IGeometry) geometry;
        zoomTo(geo);

    }

    /**
     * Queries the layer's table with PK_UID quoted as a string literal and returns the first row.
     * A layer that is not a FeatureLayer, a missing table, or no matching rows all give null.
     */
    private DataRow getDataRow(ILayer layer, String PK_UID) {
        DataRow dr = null;
        if (layer instanceof FeatureLayer) {
            FeatureLayer fl = (FeatureLayer) layer;
            Table table = fl.getTable();
            if (table != null) {

                ArrayList<DataRow> dataRows = table.Query("*",
                        "PK_UID = '" + PK_UID + "'").getDataRows();
                if (dataRows != null && dataRows.size() != 0) {
                    dr = dataRows.get(0);

                }

            }

        }
        return dr;
    }


    public boolean zoomToAndSelect(String tableName, String PK_UID) {
        FeatureLayer fl = getFeatureLayerByTableName(tableName);
        // Returns true when the layer exists, even if no row matches.
        if (fl != null) {
            zoomToAndSelect(fl, PK_UID);
            return true;
        }
        return false;
    }

    /**
     * 缩放该要素到地图中间并清除上个选中，选中该要素
     *
     * @param layer
     * @param PK_UID
     */
    public void zoomToAndSelect(ILayer layer, String PK_UID) {
        // Zooms first. For a VectorLayer it then clears every selection, selects the row and
        // notifies; no redraw is queued beyond the zoom's refresh.
        DataRow dr = getDataRow(layer, PK_UID);
        Object geometry = dr == null ? null : dr.getGeometry();
        if (geometry == null) {
            return;
        }

        IGeometry geo = (IGeometry) geometry;
        zoomTo(geo);

        if (layer instanceof VectorLayer) {
            clearSelections();
            VectorLayer vl = (VectorLayer) layer;
            vl.select(PK_UID);
            onSelectionChanged();
        }
    }

    /**
     * 移动地图中心到该要素，并清除上个选中，选中该要素
     *
     * @param layer
     * @param pk_uid
     */
    public void moveToAndSelect(ILayer layer, String pk_uid) {
        // The selection changes before moveTo, so the refresh that moveTo queues comes after the
        // new selection is in place.
        DataRow dr = getDataRow(layer, pk_uid);
        Object geometry = dr == null ? null : dr.getGeometry();
        if (geometry == null) {
            return;
        }

        IGeometry geo = (IGeometry) geometry;

        if (layer instanceof VectorLayer) {
            clearSelections();
            VectorLayer vl = (VectorLayer) layer;
            vl.select(pk_uid);
            onSelectionChanged();
        }
        moveTo(geo);

    }


    public ILayer getLayer(String name) {
        // Searches background, then data, then overlay layers, matching names exactly and with
        // case. getFeatureLayer, by contrast, ignores case and searches data layers only.
        List<ILayer> backgroundLayers = getBackgroundLayers();

        for (int i = 0; i < backgroundLayers.size(); i++) {

            ILayer layer = backgroundLayers.get(i);
            if (layer.getName().equals(name)) {
                return layer;
            }
        }

        for (int i = 0; i < dataLayers.size(); i++) {
            ILayer layer = dataLayers.get(i);
            if (layer.getName().equals(name)) {
                return layer;
            }
        }
        for (int i = 0; i < overlayLayers.size(); i++) {
            ILayer layer = overlayLayers.get(i);
            if (layer.getName().equals(name)) {
                return layer;
            }
        }

        return null;
    }

    /**
     * 选中多个要素
     *
     * @param table
     * @param pk_uids
     * @return 选中的要素集合
     */
    public ArrayList<MapSelectedObject> mapSelect(Table table,
                                                  List<String> pk_uids) {
        // Every selectable, visible FeatureLayer whose feature class name equals the table name
        // exactly contributes, with no early stop. Overlays are scanned from the last index down,
        // then data layers from the last index down.
        String tableName = table.getTableName();

        /*
         * 选择结果
         */
        ArrayList<MapSelectedObject> mapSels = new ArrayList<>();
        /*
         * 优先选择覆盖层数据，顺序从最上层数据开始选择
         */
        for (int i = overlayLayers.size() - 1; i >= 0; i--) {
            ILayer layer = overlayLayers.get(i);
            // 排除标注
            if (layer.isSelectable() && layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                if (layer instanceof FeatureLayer) {
                    FeatureLayer fl = (FeatureLayer) layer;
                    if (fl.getFeatureClass().getName().equals(tableName)) {
                        List<MapSelectedObject> selObjs = fl.mapSelect(pk_uids);
                        // 得到相应的图层，更新选择集合中的屏幕显示范围


                        mapSels.addAll(selObjs);

                    }
                }
            }
        }


        /*
         * 优先选择数据层数据，顺序从最上层数据开始选择
         */

        for (int i = dataLayers.size() - 1; i >= 0; i--) {
            ILayer layer = dataLayers.get(i);
            // 排除标注
            if (layer.isSelectable()
                    && layer.getLayerVisibleByMVTForm(mapViewTransform)) {
                if (layer instanceof FeatureLayer) {
                    FeatureLayer fl = (FeatureLayer) layer;
                    if (fl.getFeatureClass().getName().equals(tableName)) {
                        List<MapSelectedObject> selObjs = fl.mapSelect(pk_uids);
                        // 得到相应的图层，更新选择集合中的屏幕显示范围
                        mapSels.addAll(selObjs);
                    }
                }
            }
        }

        reRedrawUseCache();
        onSelectionChanged();

        return mapSels;
    }

    /**
     * 将该图层变为可选择，其余不可选择
     *
     * @param layerName
     */
    public void makeLayerSelectable(String layerName) {

        /*
         * 覆盖层，从最上层开始
         */
        for (int i = overlayLayers.size() - 1; i >= 0; i--) {
            // Every FeatureLayer in both lists is set, to true only where the name matches
            // exactly. Several layers with that name all become selectable, and layers that are
            // not FeatureLayers keep their setting.
            ILayer layer = overlayLayers.get(i);
            // 排除标注
            if (layer instanceof FeatureLayer) {

                FeatureLayer fl = (FeatureLayer) layer;
                if (fl.getName().equals(layerName)) {

                    fl.setIsSelectable(true);

                } else {
                    fl.setIsSelectable(false);
                }

            }
        }


        /*
         * 数据层，从最上层开始
         */

        for (int i = dataLayers.size() - 1; i >= 0; i--) {
            ILayer layer = dataLayers.get(i);
            // 排除标注
            if (layer instanceof FeatureLayer) {

                FeatureLayer fl = (FeatureLayer) layer;
                if (fl.getName().equals(layerName)) {

                    fl.setIsSelectable(true);

                } else {
                    fl.setIsSelectable(false);
                }

            }

        }

    }

    /**
     * 获取可编辑的图层名称
     *
     * @return
     */
    public ArrayList<String> getEditLayerNames() {
        // Overlay layers are listed in index order, then data layers; a name present in both lists
        // appears twice.
        ArrayList<String> editLayers = new ArrayList<>();

        for (int i = 0; i < overlayLayers.size(); i++) {

            ILayer layer = overlayLayers.get(i);
            // 排除标注
            if (layer instanceof FeatureLayer) {

                FeatureLayer fl = (FeatureLayer) layer;
                if (fl.isEditable()) {
                    editLayers.add(fl.getName());
                }
            }

        }

        /*
         * 再查找数据层
         */

        for (int i = 0; i < dataLayers.size(); i++) {
            ILayer layer = dataLayers.get(i);
            // 排除标注
            if (layer instanceof FeatureLayer) {

                FeatureLayer fl = (FeatureLayer) layer;
                if (fl.isEditable()) {
                    editLayers.add(fl.getName());
                }
            }

        }

        return editLayers;
    }

    /**
     * 获取地图名称
     */
    public String getMapName() {
        return mapName;
    }

    /**
     * 设置地图名称
     */
    public void setMapName(String mapName) {
        this.mapName = mapName;
    }

    public String getMapUid() {
        return mapUid;
    }

    public void setMapUid(String mapUid) {
        this.mapUid = mapUid;
    }

    /*
     * 获取最上层的在线影像图层，没有时返回null
     */
    public MzWebTileLayer getBackgroundTopLayer() {

        // Returns the web tile layer with the highest index; local tile layers above it are passed
        // over.
        List<ILayer> backgroundLayers = getBackgroundLayers();

        if (backgroundLayers == null || backgroundLayers.size() <= 0) {
            return null;
        }


        for (int i = backgroundLayers.size() - 1; i >= 0; i--) {
            ILayer layer = backgroundLayers.get(i);
            if (layer instanceof MzWebTileLayer) {
                return (MzWebTileLayer) layer;
            }
        }
        return null;
    }

    public CacheCanvas getRenderedCanvas() {
        return renderedCanvas;
    }

    public String getEditLayerName() {
        return editLayerName;
    }

    public void setEditLayerName(String editLayer) {
        // The name must belong to an existing layer, because getLayer's result is used without a
        // null check.
        this.editLayerName = editLayer;
        getLayer(editLayerName).setIsSelectable(true);
    }

    public ILayer getEditLayer() {
        // Returns null when no name is set or the name is empty.
        if (editLayerName != null && !TextUtils.isEmpty(editLayerName)) {
            return getLayer(editLayerName);
        }
        return null;
    }

    /**
     * 获取所有的背景图层
     *
     * @return
     */
    private List<ILayer> getBackgroundLayers() {

        // With no manager set, callers get a fresh empty list and can iterate without checks;
        // otherwise the manager's own list is returned.
        if (tileLayerManager == null) {
            return new ArrayList<>();
        }
        return tileLayerManager.getLayers();
    }

    /**
     * 获取所有的WebTileLayer
     */
    public List<MzWebTileLayer> getWebTileLayers() {
        // Filters getBackgroundLayers, whereas getUniWebTileLayers returns the manager's separate
        // web tile list.
        List<ILayer> layers = getBackgroundLayers();
        List<MzWebTileLayer> webLayerList = new ArrayList<>();
        for (int i = 0; i < layers.size(); i++) {
            ILayer iLayer = layers.get(i);
            if (iLayer instanceof MzWebTileLayer) {
                MzWebTileLayer tileLayer = (MzWebTileLayer) iLayer;
                webLayerList.add(tileLayer);
            }


        }
        return webLayerList;
    }

    public List<MzWebTileLayer> getUniWebTileLayers() {
        if (tileLayerManager == null) {
            return new ArrayList<>();
        }
        return tileLayerManager.getWebTileLayerList();
    }

    public void setTileLayerManager(TileLayerManager tileLayerManager) {
        // Until this is set, the background loops see no layers and DrawTileCacheRun returns
        // early.
        this.tileLayerManager = tileLayerManager;
    }

    public IdentifyOverlayLayer getIdentifyOverlayLayer() {
        return identifyOverlayLayer;
    }

    public float getMapLevel() {
        // The first tile layer's schema turns the current resolution into a level; the result is 0
        // when there is no manager or no tile layer.
        float level = 0;
        if (tileLayerManager != null) {
            List<ILayer> layers = tileLayerManager.getLayers();
            Iterator<ILayer> iterator = layers.iterator();
            while (iterator.hasNext()) {
                ILayer layer = iterator.next();
                if (layer instanceof MzTileLayer) {
                    MzTileLayer tl = (MzTileLayer) layer;
                    TileSchema ts = tl.getTileSchema();
                    double resolution = getTransform()
                            .getResolutionInMapUnit();
                    level = ts.getLevelByResolution(resolution);
                    break;
                }
            }
        }
        return level;
    }

    public CoordinateSystem getOriginCoordinateSystem() {
        return originCoordinateSystem;
    }

    public void setOriginCoordinateSystem(CoordinateSystem originCoordinateSystem) {
        this.originCoordinateSystem = originCoordinateSystem;
    }

    public GeoPoint getRectifyTileFromPoint() {
        return rectifyTileFromPoint;
    }

    public void setRectifyTileFromPoint(GeoPoint rectifyTileFromPoint) {
        this.rectifyTileFromPoint = rectifyTileFromPoint;
    }

    public GeoPoint getRectifyTileToPoint() {
        return rectifyTileToPoint;
    }

    public void setRectifyTileToPoint(GeoPoint rectifyTileToPoint) {
        this.rectifyTileToPoint = rectifyTileToPoint;
    }

    public int getRectifyTilePoint() {
        return rectifyTilePoint;
    }

    public void setRectifyTilePoint(int rectifyTilePoint) {
        this.rectifyTilePoint = rectifyTilePoint;
    }


    public GPSParameterCalculationLayer getGpsParameterCalculationLayer() {
        return gpsParameterCalculationLayer;
    }

    public CacheCanvas getTileRenderedCanvas() {
        return tileRenderedCanvas;
    }

    public void setCleanTileCanvas(boolean cleanTileCanvas) {
        this.isCleanTileCanvas = cleanTileCanvas;
    }

    public CacheCanvas getTopTileRenderingCanvas() {
        return topTileRenderingCanvas;
    }

    /**
     * 获取矢量点集图层
     *
     * @return nodeOverlayLayer
     */
    public NodeListOverlayLayer getNodeOverlayLayer() {
        return nodeOverlayLayer;
    }

    /**
     * 关闭地图，清空数据图层
     */
    public void close() {

        // Only dataLayers are emptied; overlays, caches, listeners and both executors keep their
        // state.
        if (dataLayers != null) {
            dataLayers.clear();
        }
    }


    public int getPauseRef() {
        return pauseRef;
    }

    public void setPauseRef(int pauseRef) {
        // Any nonzero value pauses refreshTile and refreshAsync until it is set back to 0.
        this.pauseRef = pauseRef;
    }
}
