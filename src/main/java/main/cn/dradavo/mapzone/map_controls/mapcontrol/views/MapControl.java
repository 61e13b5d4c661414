/*
 * Displays a GeoMap in a TextureView by compositing the map's cached tile and vector bitmaps,
 * overlay layers, crosshair, snap marker and active tool onto the view's surface on one background
 * draw thread. Touch events go to gesture detectors whose listeners call back into move and zoom
 * methods. Map event listeners, such as the point collector, the selection listener and the photo
 * layer, are kept in a GestureListenerManager. Most navigation and query methods hand off to the
 * GeoMap built by initGeoMap, so that method must run before them, because geoMap starts as null.
 * Two kinds of redraw exist: refreshByCache re-blits the caches by running this object on the
 * executor, and refreshAll asks the GeoMap to render again. Both are skipped while getPauseRef
 * returns nonzero.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.TextureView;
import android.view.View;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.transaction.UndoRedoManager;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SnapInfo;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.IdentifyOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.PhotoOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.CacheCanvas;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.map.IGeoMapListener;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileCache;
import main.cn.dradavo.mapzone.map_controls.gis.tile.MzTileNotificationHandler;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileLayerManager;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.IPointCollector;
import main.cn.dradavo.mapzone.map_controls.gis.tool.toolbase.ITool;
import main.cn.dradavo.mapzone.map_controls.mapbox.api.ILatLng;
import main.cn.dradavo.mapzone.map_controls.mapbox.constants.MapboxConstants;
import main.cn.dradavo.mapzone.map_controls.mapbox.tileprovider.modules.ConfigurablePriorityThreadFactory;
import main.cn.dradavo.mapzone.map_controls.mapbox.views.util.constants.MapViewConstants;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.MapEventsReceiver;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.MapSelectListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.RotateGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.ShoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener.MapViewGestureDetectorListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener.MoveGestureListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener.RotateGestureListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener.ScaleGestureDetectorListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.listener.ShoveGestureListener;

/**
 * Implements Runnable so that the view itself is the frame-drawing task handed to refreshExecutor;
 * run draws one complete frame each time it executes.
 */
public class MapControl extends TextureView implements MapViewConstants,
		MapEventsReceiver,MapboxConstants, TextureView.SurfaceTextureListener,Runnable,
		MapControlRefreshListener {
	
	/**
	 * Used only to blit cache bitmaps in drawCacheCanvas.
	 */
	Paint temppaint = new Paint();
	/**
	 * clearCanvas switches this shared paint to SRC transfer mode.
	 */
	Paint paint=new Paint();
	 
	/**
	 * Reused on every frame to avoid allocating: the source region inside a cache bitmap and its
	 * destination on the view canvas. Both are written only inside drawCacheCanvas on the draw
	 * thread.
	 */
	Rect srcCacheRect=new Rect();
	Rect dstCanvasRect=new Rect();
	
	/**
	 * Created once per control and given to every new GeoMap in initGeoMap, so tile layers outlive
	 * a map replacement.
	 */
	private TileLayerManager tileLayerManager = new TileLayerManager();
		
	private boolean isInEditing=false;
	
	/**
	 * Last size reported by onSizeChanged, kept so initGeoMap can apply it to a map created after
	 * layout.
	 */
	private int width;
	private int height;
	
	private GestureDetector mGestureDetector;
	
	private PointCollector pointCollector;
	private MapSelectListener mapSelectListener;
	
	/**
	 * Transform of the cache being blitted; it is read under that cache's lock in drawCacheCanvas.
	 */
	private MapViewTransform cacheTrans;
	
	/**
	 * Canvas locked from the TextureView for the current frame. It is valid only between
	 * lockCanvas and unlockCanvasAndPost in run, and drawCacheCanvas draws into it.
	 */
	private Canvas controlCanvas ;
	
	/**
	 * Null until initGeoMap runs; most delegating methods use it without a null check.
	 */
	private GeoMap geoMap;
	
	MoveGestureDetector moveGestureDetector;
	ShoveGestureDetector shoveGestureDetector;
	RotateGestureDetector rotateGestureDetector;
	ScaleGestureDetector mScaleGestureDetector;
	
	/**
	 * Horizontal physical dpi (xdpi), passed as density to each new map transform.
	 */
	private float screenPPI;

	/**
	 * Either the handler given to the constructor or, when none is given, a
	 * MzTileNotificationHandler bound to this control.
	 */
	private Handler mTileRequestCompleteHandler;
	private Handler invalidateMapControlHandler;
	
	public boolean mIsFlinging;
	
	/**
	 * Remembered so that initGeoMap recreates the photo layer on a fresh map.
	 */
	private  boolean isShowPhotoLayer=false;
	
	private boolean isDebugShow=false;
	
	private  ITool currentTool;
	
	/**
	 * Passed to snapHelper.snapTest on every frame in run.
	 */
	private  List<SnapInfo> snapTestList=new ArrayList<SnapInfo>();
	
	private GestureListenerManager gestureListenerManager; 
	
	/**
	 * Snapshot of the live map transform, copied under its lock at the start of each frame, so
	 * that every part of one frame uses the same transform while gestures keep changing the live
	 * one.
	 */
	private MapViewTransform drawTransform = new MapViewTransform();
 
    @Override
    public void destroyDrawingCache() {
    	super.destroyDrawingCache();
    	// After shutdownNow the executor's DiscardOldestPolicy discards any task passed to
    	// execute, so later refreshByCache calls draw nothing.
    	refreshExecutor.shutdownNow();
    	// The view leaves its window as its screen closes, so the photo layer stops hearing adjunct changes.
    	if (geoMap!=null&&geoMap.getPhotoOverlayLayer()!=null) geoMap.getPhotoOverlayLayer().removeAdjunctChangeListen();
    }
    
	public SnapHelper getSnapHelper() {
		return snapHelper;
	}

	/**
	 * Created at the end of the constructor, after the tile layers are initialised.
	 */
	private  SnapHelper snapHelper;
	
	public MapControl(Context aContext) {
		// Passes a null handler, so the main constructor creates its own
		// MzTileNotificationHandler.
		this(aContext, 256,   null,  null);
	}
	public MapControl(Context aContext, AttributeSet atts) {
		this(aContext, 256,   null, atts);
	}

	/**
	 * Replaces the current map with a new GeoMap and rewires density, invalidate handler, refresh
	 * listener, GPS provider, view size, tile layers, photo layer and GPS track to it.
	 */
	public void initGeoMap() {
		
		if (geoMap!=null) geoMap.refreshCanecl();
		// The replaced map's photo layer stops receiving map events and adjunct changes, as in setShowPhotoLayer.
		if (geoMap!=null) removeMapEventListener(geoMap.getPhotoOverlayLayer());
		if (geoMap!=null&&geoMap.getPhotoOverlayLayer()!=null) geoMap.getPhotoOverlayLayer().removeAdjunctChangeListen();
		
		geoMap = new GeoMap(getContext());
		geoMap.getTransform().setDensityDPI(screenPPI);
		geoMap.setInvalidateHandler(invalidateMapControlHandler);
		geoMap.setMapControlRefreshListener(this);
		
		if(locationView!=null)geoMap.setGpsLocationProvider(locationView.getmMyLocationProvider());
		// Uses the stored size; while that size is still 0×0 before layout nothing is applied, and
		// onSizeChanged applies the size later.
		setViewSize(width, height);
		geoMap.setTileLayerManager(tileLayerManager);
		
		// Recreates the photo layer for the new map; unlike setShowPhotoLayer with refresh true,
		// this does not start fetching markers.
		if (isShowPhotoLayer) {
			PhotoOverlayLayer photoOverlayLayer = new PhotoOverlayLayer(getContext());
			geoMap.setPhotoOverlayLayer(photoOverlayLayer);
			addMapEventListener(photoOverlayLayer);
			photoOverlayLayer.setMapControl(this);

		}
		// The flag survives the swap but the track overlay belonged to the old map, so it is added
		// again to the new one.
		if (trackStatus) {
		    setTrackStatus(true);
		}
		
		
	}
	

	
	public void setShowPhotoLayer(boolean isShowPhotoLayer) {

	    // Same as passing refresh true, which starts an asynchronous marker fetch for the current
	    // view.
	    setShowPhotoLayer(isShowPhotoLayer, true);
	}

	
	/*
	 * 设置显示影像图层
	 * 
	 */
	public void setShowPhotoLayer(boolean isShowPhotoLayer,boolean refresh) {

		// Does nothing when the value is unchanged. When geoMap is null the flag is not stored
		// either, so a later initGeoMap still uses the old value.
		if (this.isShowPhotoLayer != isShowPhotoLayer&&geoMap!=null) {
			
			this.isShowPhotoLayer = isShowPhotoLayer;
			// The old photo layer stops receiving map events and adjunct changes before it is replaced or removed.
			removeMapEventListener(geoMap.getPhotoOverlayLayer());
			if (geoMap.getPhotoOverlayLayer()!=null) geoMap.getPhotoOverlayLayer().removeAdjunctChangeListen();
			if (this.isShowPhotoLayer) {
					
				PhotoOverlayLayer photoOverlayLayer = new PhotoOverlayLayer(getContext());
				geoMap.setPhotoOverlayLayer(photoOverlayLayer);
				addMapEventListener(photoOverlayLayer);
				photoOverlayLayer.setMapControl(this);// 为了刷新MapControl
				// When refresh is true, markers inside the current view are fetched
				// asynchronously.
				if(refresh) photoOverlayLayer.checkAsynGetMarkersInView();
			}
			else {
				
				geoMap.setPhotoOverlayLayer(null);
			}
			
		}
		
	
	
	}

	public void addOverlayLayer(ILayer overlayLayer) {
		geoMap.addOverlayLayer(overlayLayer);
	}
	
	public void removeOverlayLayer(ILayer overlayLayer) {
		geoMap.removeOverlayLayer(overlayLayer);
	}
	
	public void addLayer(ILayer layer) {
		geoMap.addLayer(layer);
	}

	/**
	 * 获取undo，redo功能类实例
	 */
	public UndoRedoManager getUndoRedoManager() {
		return geoMap.getUndoRedoManager();
	}
	
	public ITool getCurrentTool(){return currentTool;};
	
	/**
	 * The previous tool must accept deActive, otherwise nothing changes and false is returned.
	 * Once it deactivates, the new tool becomes current even if its active call fails; the result
	 * is then false but the tool stays set. Passing null clears the tool and returns false.
	 */
	public boolean setCurrentTool(ITool tool){
		boolean result=false;
		if(currentTool==null||currentTool.deActive()){
			currentTool=tool;
			if(currentTool!=null&&tool.active(this)){
				result=true;
			}
		}
		return result;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Stored so that a map created later by initGeoMap gets this size.
		this.width=w;
		this.height=h;
		setViewSize(w, h);
	}

	private void setViewSize(int w, int h) {
		// Ignores zero or negative sizes, such as those reported before the first layout.
		if (geoMap != null && w > 0 && h > 0) {
			geoMap.setViewSize(w, h);
		}
	}

	public IPointCollector getPointCollector() {
		return pointCollector;
	}

	public Handler getTileRequestCompleteHandler() {
		return mTileRequestCompleteHandler;
	}

	/**
	 * Clears the whole canvas to transparent using a fresh CLEAR-mode paint.
	 */
	public void clearCanvas(Canvas canvas) {
		Paint p = new Paint();
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawPaint(p);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
	}

	public MapControl(Context context, int tileSizePixels,
			Handler tileRequestCompleteHandler, 
			AttributeSet attrs) {
		
		super(context, attrs);

		// Each frame in run starts by filling the surface with white, so the texture can be marked
		// opaque.
		this.setOpaque(true);
		this.setSurfaceTextureListener(this);
		this.setFocusable(true);//可获得键盘输入；
		this.setFocusableInTouchMode(true);//触屏状态的焦点;
		this.setKeepScreenOn(true);
		
		// Sets a 100 MB limit on the tile cache each time a control is constructed.
		MzTileCache.init(context, 100 * 1024 * 1024, true);//100M
	
		setWillNotDraw(false);
		
		//获取物理DPI
		screenPPI=getContext().getResources().getDisplayMetrics().xdpi;
		SymbolUtils.setScreenDensity(getContext().getResources().getDisplayMetrics());

		this.mTileRequestCompleteHandler = (tileRequestCompleteHandler == null ? 
				new MzTileNotificationHandler(this):tileRequestCompleteHandler);
		// Given to every GeoMap so that the map can ask this control to redraw.
		invalidateMapControlHandler= new InvalidateMapControlHandler(this);
		
		gestureListenerManager=new GestureListenerManager();
		
		pointCollector=new PointCollector(this);
		addMapEventListener(pointCollector);
		
		mapSelectListener=new MapSelectListener(this);
		addMapEventListener(mapSelectListener);

		mGestureDetector = new GestureDetector(context, new MapViewGestureDetectorListener(this));
		//拖动手势
		moveGestureDetector = new MoveGestureDetector(context, new MoveGestureListener(this));

		shoveGestureDetector = new ShoveGestureDetector(
				getContext(), new ShoveGestureListener(this));
		rotateGestureDetector = new RotateGestureDetector(
				getContext(), new RotateGestureListener(this));
		mScaleGestureDetector = new ScaleGestureDetector(
				getContext(), new ScaleGestureDetectorListener(this));

		this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		
		// Must run before SnapHelper is created, which is the last step of construction.
		tileLayerManager.initLayer(this);

		snapHelper = new SnapHelper(this);
		
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
	}

	public void ZoomIn() {
		geoMap.ZoomIn();		
	}
	
	public void ZoomInAt(PointF zoomAtPoint) {
		geoMap.ZoomInAt(zoomAtPoint);		
	}
	
	public void ZoomOut() {
		geoMap.ZoomOut();
	}
	
	
	public void FullExtent() {
		// A ratio of 1.1 fits the full extent with a margin of about 10% around it.
		zoomToEnvelope(geoMap.getFullExtent(),1.1);
		geoMap.refreshAsync();		
	}
	


	public void setMapCenter(ArrayList<DataRow> rows) {
		// When getDataRowEnv returns null, the view is left unchanged.
		Envelope env=geoMap.getDataRowEnv(rows);
		if(env!=null){
			zoomToEnvelope(env,1.1);
			geoMap.refreshAsync();
		}
	}
	

	public void Up() {
		// Up and Left pass -50, and Down and Right pass +50, as a fixed step to GeoMap.
		geoMap.MoveVertical(-50);		
	}
	
	public void Down() {
		geoMap.MoveVertical(50);		
	}
	
	public void Left() {
		geoMap.MoveHorizontal(-50);		
	}
	
	public void Right() {
		geoMap.MoveHorizontal(50);		
	}
	
	public double GetMapCenterX() {
		return geoMap.getMapCenterX();
	}
	
	public double GetMapCenterY() {
		return geoMap.getMapCenterY();
	}

	public void setMapCenter(double x,double y) {
		geoMap.SetMapCenter(x, y);
	}
	
	public PointF mapPoint2ScreenPoint(GeoPoint mapPoint) {
		return geoMap.mapPoint2ScreenPoint(mapPoint);
	}
	
	public GeoPoint ScreenPoint2MapPoint(PointF screenPoint) {
		return geoMap.screenPoint2MapPoint(screenPoint);
	}
	
	public double GetResolution() {
		return geoMap.getResolution();
	}
	
	private GPSLocationView locationView;
	
	public void startLocation() {
		if(locationView!=null)locationView.setVisibility(VISIBLE);
		
	}
	
	/**
	 * Returns false when there is no location view or it has no position yet; otherwise it centres
	 * the map on that position.
	 */
	public boolean setCenterToMyLocation() {
		boolean result=false;
		if(locationView!=null){
			GeoPoint geoPoint = locationView.getGeoPoint();
			if(geoPoint!=null){
				geoMap.SetMapCenter(geoPoint);
				result=true;
			}
		}
		return result;
	}
	public GeoPoint getMyLocationGeoPoint() {
		return (locationView==null)?null:locationView.getGeoPoint();
	}
	public void stopLocation() {
		if(locationView!=null)locationView.setVisibility(GONE);
		
	}
	
	/* GetViewBound
	 * 获取mapcontrol显示范围
	 * 
	 * */
	public Envelope GetViewBound() {
		return geoMap.getViewBound();
	}
	

	@Override
	public boolean onTouchEvent(MotionEvent event) {		
			if (event.getPointerCount()!=1) {			
				mScaleGestureDetector.onTouchEvent(event);
			}
			moveGestureDetector.onTouchEvent(event);
			mGestureDetector.onTouchEvent(event);
			return true;
	}
	
	
	/**
	 * Gets the map to screen transform used to draw onto the screen
	 * for this map view.
	 * 
	 * @return Object describing the equivalent map to screen transform
	 */
	public MapViewTransform getMapTransform() {
		return geoMap.getTransform();
	}
	
	public GeoMap getGeoMap() {
		return geoMap;
	}
	
	
	public double getMapScale() {
		return geoMap.getMapScale();
	}
	
	public void setMapScale(double scale) {
		geoMap.setMapScale(scale);
	}
	

	public void zoomFastAt(PointF origin, double zoomFactor) {
		
		geoMap.zoomFastAt(origin, zoomFactor);

	}

	public void move(float dx, float dy) {
		// Skips moves below one pixel on both axes: (0.5, -0.8) is dropped, but (0.5, 1.2) moves
		// the map.
		if((Math.abs(dx) < 1)&&(Math.abs(dy) < 1))
			return;
		
		MZLog.MZStabilityLog("\u6ed1\u52a8\u5730\u56fe\u4e2d \u6267\u884c\u7f13\u5b58\u5237\u65b0");
	    // Queues a cache redraw before moving. Because run copies the transform only when it
	    // executes on the draw thread, that frame may already show the moved position.
	    refreshByCache();
	   
	    geoMap.move(dx, dy);
	}
	
	public void moveFast(float dx, float dy) {
		geoMap.moveFast(dx, dy);
	}

	public void setInAnimation(boolean isInAnimation) {
		geoMap.setInAnimation(isInAnimation);
	}


	/*
	 * =======================事件监听方法====================================================
	 */
	public void addMapEventListener(IMapEventListener listener) {
		gestureListenerManager.addMapEventListener(listener);
	}

	public void removeMapEventListener(IMapEventListener listener) {
		gestureListenerManager.removeMapEventListener(listener);
	}

	public void clearMapEventListener() {
		gestureListenerManager.clear();
	}
	
	public GestureListenerManager getGestureListenerManager(){
		return gestureListenerManager;
	}
	
	
	/**
	 * Always reports false.
	 */
	public boolean isAnimating() {		
		return false;
	}



	public GeoPoint getCenterPoint() {
		return geoMap.getMapCenterPoint();
	}



	public GeoPoint ScreenPoint2MapPoint(float x, float y) {
		return geoMap.screenPoint2MapPoint(x, y);
	}
	
	
	public void suspendTouchScrollOrScale(boolean IsSuspend) {
		geoMap. suspendTouchScrollOrScale(IsSuspend);
	}
	
	public boolean getCanTouchScrollOrScale() {
		return geoMap.getCanTouchScrollOrScale();
	}



	public void setLocationView(GPSLocationView locationView) {
				this.locationView=locationView;
	}
	
	
	public  boolean clearSelections(){
	   // Redraws from the cache only when something was actually cleared.
	   boolean result=geoMap.clearSelections();
	 	if(result){
	 	    getGeoMap().reRedrawUseCache();
	 	}
		return result;
	}
	
	private boolean trackStatus;//GPS 轨迹跟踪
	
	
	private boolean historyTrackStatus;//历史轨迹
	
	
	public boolean getTrackStatus() {
		return trackStatus;
		
	}
	
	public void setTrackStatus(boolean status) {
		// The flag is stored first so that initGeoMap can add the track overlay again to a
		// replacement map.
		this.trackStatus=status;
		if (status) {
			geoMap .addGPSTrackOverlayLayer(this);
		}
		else {
			geoMap .removeGPSTrackOverlayLayer();
		}
	}
	
	public boolean getHistoryTrackStatus() {
		return historyTrackStatus;
		
	}
	
	
	public void setHistoryTrackStatus(boolean historyTrackStatus) {
		this.historyTrackStatus = historyTrackStatus;
	}
	
	public void addorRemoveHistoryTrack( boolean isAdd, String path) {
		// Unlike most methods here, this one returns quietly when no map exists.
		if (geoMap==null) return;
		if (isAdd) {
			geoMap .addHistoryTrackPath(path, this);
		}else {
			geoMap .removeHistoryTrackPath(path);
		}
		
	}
	
	//selection   
	public void addSelectionChangedListener(IGeoMapListener selectionChangedListener) {
		geoMap.addSelectionChangedListener(selectionChangedListener);
	}
	
	public void removeSelectionChangedListener(IGeoMapListener selectionChangedListener) {
		geoMap.removeSelectionChangedListener(selectionChangedListener);
	}
	

	public  boolean hasSelections(){
		return geoMap.hasSelections();
	}


	public boolean isDebugShow() {
		return isDebugShow;
	}


	public void setDebugShow(boolean isDebugShow) {
		this.isDebugShow = isDebugShow;
	}
	
	/*
	 * mapcontrol 视图范围到Geometry
	 * 
	 * */
	public void zoomTo(IGeometry geometry){
		geoMap.zoomTo(geometry);
	}
	
	public void MoveTo(IGeometry geometry){
		geoMap.moveTo(geometry);
	}
	
	public void zoomToAndSelect(String layerName,String guid){
		geoMap.zoomToAndSelect(layerName, guid);
		refreshAll();
	}

	public void zoomToAndSelect(ILayer layer,String guid){
		geoMap.zoomToAndSelect(layer, guid);
		refreshAll();
	}
	
	public void MoveToAndSelect(ILayer layer,String guid){
		geoMap.moveToAndSelect(layer, guid);
	}
	
	
	public void ensureLayerVisible(ILayer layer){
		// Holds the layer's maximum visible scale. If the layer is hidden at the current
		// transform, the map scale is set one below it (5000 gives 4999) and the map is
		// re-rendered.
		double resolution=layer.getMaxVisibleScale();
		if (!layer.getLayerVisibleByMVTForm(getMapTransform())) {
			setMapScale(resolution-1);
			refreshAll();
		}
	}
	
	
	public void ensureLayerVisible(String layerName){
		ILayer layer=geoMap.getLayer(layerName);
		if (layer != null) {
			ensureLayerVisible(layer);
		}
	}
	
	/*
	 * 获取编辑状态
	 * 
	 */
	public boolean getIsInEditing() {
		return isInEditing ;
	}
	
	/*
	 * 设置编辑状态
	 * 
	 */
	public void setInEditing(boolean isInEditing) {
		this.isInEditing=isInEditing;
	}

	/*
	 * 获取可编辑图层名称
	 * 
	 */
	public ArrayList<String> getEditLayerNames(){
		return geoMap.getEditLayerNames();
	}
	/*
	 * 获取当前编辑图层
	 * 
	 */
	public String getEditLayerName(){
		return geoMap.getEditLayerName();
	}
	
	/*
	 * 设置当前编辑图层
	 * 
	 */
	public void setEditLayerName(String editLayerName){
		geoMap.setEditLayerName(editLayerName);
	}
	
	public void zoomToEnvelope(Envelope env){
		// A ratio of 4/3 leaves a margin so the envelope does not touch the view's edges.
		zoomToEnvelope(env,1.3333333333333333);
	}
	
	
	public void zoomToEnvelope(Envelope env,double zoomOutFitRatio){	
			// An envelope with no coordinate system is ignored.
			if(env.getCoordinateSystem()!=null){
				GeoPoint centerPoint=env.getCentrePoint();
		    	Envelope proj= CoordinateSystem.transform(env.getCoordinateSystem(), geoMap.getCoordinateSystem(),env);
				Envelope viewEnv=geoMap.getTransform().getViewBound();
				// Width and height ratios of the envelope, projected into the map's system, to the
				// current view. The larger one makes both axes fit: a 2000×1000 envelope in a
				// 1000×1000 view gives 2 and 1, so 2 is used, times 1.1 gives 2.2.
				double zoomFactor1=(proj.getXMax()-proj.getXMin())/(viewEnv.getXMax() - viewEnv.getXMin());
				double zoomFactor2 = (proj.getYMax()-proj.getYMin())/ ( viewEnv.getYMax() - viewEnv.getYMin());
				double zoomFactor = Math.max(zoomFactor1, zoomFactor2);
				zoomFactor*=zoomOutFitRatio;
				// Zooms about the current state first, then centres on the envelope's centre
				// point, taken in the envelope's own coordinate system.
				geoMap.getTransform().zoomWithFactor(zoomFactor);
				geoMap.SetMapCenter(centerPoint);

			}
		
	}
	
	public TileLayerManager getTileLayerManager() {
			return tileLayerManager;
	}
	
	public float getScreenPPI() {
		return screenPPI;
	}
	
	public IdentifyOverlayLayer getIdentifyOverlayLayer(){
		return geoMap.getIdentifyOverlayLayer();
		
	}
	
	/*
	 * ensure the said point within View
	 * 
	 * */
	public void ensurePointInMap(GeoPoint pt){
		Envelope viewEnv=geoMap.getViewBound();
		// Receives pt projected into the map's coordinate system; starting at (0,0) only gives it
		// the map's system.
		GeoPoint origin=new GeoPoint(geoMap.getCoordinateSystem(),0,0);
		CoordinateSystem.projectPoint(pt, origin);
		// Only pans, never zooms, so a point far away is centred at the current scale.
		if(!viewEnv.contain(origin.getX(), origin.getY())){
			MoveTo(origin);
		}
	}
	
	/**
	 * 控制十字架图形绘制
	 */
	private boolean isCrossShow = true;
	
	public boolean isCrossShow() {
		return isCrossShow;
	}
	public void setCrossShow(boolean isCrossShow) {
		this.isCrossShow = isCrossShow;
	}

	public void setGnssShow(boolean gnssShow) {
		if (locationView != null) {
			locationView.setVisibility(gnssShow ? VISIBLE : GONE);
		}
	}

	public void refreshGnss() {
		if (locationView != null) {
			locationView.invalidate();
		}
	}
	

	@Override
	public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
		// The first frame is drawn once the surface exists, since lockCanvas yields no canvas
		// before then.
		postRefresh();
	}

	@Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
		
	}

	@Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		// Returning false leaves the SurfaceTexture unreleased by the view, as the TextureView
		// contract defines.
		return false;
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		
	}
	
	@Override
	public void postRefresh(){
		// Refresh requests from GeoMap only re-blit the existing caches.
		refreshByCache();
	}
	

	@Override
	public boolean singleTapUpHelper(ILatLng point) {
		return false;
	}
	

	@Override
	public boolean longPressHelper(ILatLng point) {
		return false;
	}
	
	// 单线程绘制，队列只保留一个任务，新任务到来时丢弃旧的
	private  ThreadPoolExecutor refreshExecutor=new ThreadPoolExecutor(1, 1, 0L,
			TimeUnit.MILLISECONDS, new ArrayBlockingQueue<java.lang.Runnable>(1),
			new ConfigurablePriorityThreadFactory(
					5,
					"MapControl Draw Thread Pool."), new ThreadPoolExecutor.DiscardOldestPolicy());
	
	
	@Override
	public void run() {
		MZLog.MZStabilityLog("\u7f13\u5b58\u5237\u65b0");
		long t1 = System.currentTimeMillis();
		if (geoMap == null)
			return;
		// The live transform is copied under its lock, so a gesture changing it cannot be seen
		// half-applied.
		synchronized (geoMap.getTransform().lockObject) { 
			geoMap.getTransform().clone(drawTransform);
		}
		
		controlCanvas = lockCanvas();
		// lockCanvas yields null when the surface is unavailable, and then the frame is skipped.
		if (controlCanvas != null) {
			
			controlCanvas.drawColor(Color.WHITE);

			long l0 = System.currentTimeMillis();

			// 绘制由tile影像渲染出来地图
				drawCacheCanvas(geoMap.getTileRenderedCanvas());
				MZLog.MZStabilityLog("\u7f13\u5b58\u5237\u65b0\uff1a\u5f71\u50cf\u5237\u65b0\u5b8c\u6210");

				// 绘制矢量渲染出来的图层
				drawCacheCanvas(geoMap.getRenderedCanvas());
				MZLog.MZStabilityLog("\u7f13\u5b58\u5237\u65b0\uff1a\u77e2\u91cf\u5237\u65b0\u5b8c\u6210");
				long l1 = System.currentTimeMillis();

				geoMap.drawOverlayLayers(controlCanvas, drawTransform);
				long l2 = System.currentTimeMillis();
				MZLog.MZStabilityLog("\u7f13\u5b58\u5237\u65b0\uff1a\u53e0\u52a0\u5c42\u5237\u65b0\u5b8c\u6210");
				if (isCrossShow()) {
					geoMap.drawCross(controlCanvas);

				}
				long l3 = System.currentTimeMillis();

				// The snap test uses the live transform's screen centre, while the drawing uses
				// the snapshot.
				PointF pointF = geoMap.getTransform().getScreenCenter();
				if (snapHelper.snapTest(pointF, snapTestList)) {

					snapHelper.draw(pointF, controlCanvas, drawTransform);
					MZLog.MZStabilityLog("\u7f13\u5b58\u5237\u65b0\uff1a\u6355\u6349\u7ed8\u5236\u5b8c\u6210");

				}

				long l4 = System.currentTimeMillis();
				if (currentTool != null) {
					currentTool.draw(controlCanvas, drawTransform);
				}

			
			long l5 = System.currentTimeMillis();
		
			unlockCanvasAndPost(controlCanvas);
			
			long l6 = System.currentTimeMillis();
			// The location view is a separate view, so it is invalidated after posting;
			// postInvalidate is used because this runs off the UI thread.
			if (locationView != null && locationView.getVisibility()==VISIBLE) {
				locationView.postInvalidate();
				MZLog.MZStabilityLog("\u7f13\u5b58\u5237\u65b0\uff1a\u5b9a\u4f4d\u5237\u65b0\u5b8c\u6210");

			}
			MZLog.MZStabilityLog("\u7f13\u5b58\u5237\u65b0\uff1a\u7d50\u675f");
			
		
		}
	}
  
	/**
	 * A cache bitmap was rendered with its own transform, which may differ from the current one.
	 * Its top-left corner is mapped to map coordinates and back to current screen coordinates, and
	 * the bitmap is stretched by the ratio of the resolutions. For a 1080×1920 cache at resolution
	 * 2 drawn at current resolution 1, sc is 2 and the destination is 2160×3840. The cache's lock
	 * is held while its transform and bitmap are read. A null transform draws nothing.
	 */
	private void drawCacheCanvas( CacheCanvas  cacheCanvas){
		synchronized(cacheCanvas.lockObject){
			 cacheTrans = cacheCanvas.getTransform();
			 if(cacheTrans!=null){
	    			GeoPoint geoPoint= cacheTrans.screenPoint2MapPoint(0,0);
	    			PointF oriPointF = drawTransform.mapPoint2ScreenPoint(geoPoint);

	    			//左上点处于矢量Canvas原点
	    			srcCacheRect.left=0;
	    			srcCacheRect.top=0;
	    			// Twice the screen centre gives the cache's full width and height, so the
	    			// whole bitmap is the source.
	    			srcCacheRect.right= (int) (cacheTrans.getScreenCenterX()*2);
	    			srcCacheRect.bottom=(int) (cacheTrans.getScreenCenterY()*2);
	    			double sc =  cacheTrans.getResolutionInMapUnit()/
	    					drawTransform.getResolutionInMapUnit();
	    			int width = (int) (cacheTrans.getScreenCenterX()*2*sc);
	    			int height = (int) (cacheTrans.getScreenCenterY()*2*sc);
	    			
	    			//左上点位于Mapview上的x,y坐标
	    			dstCanvasRect.left=(int) oriPointF.x;
	    			dstCanvasRect.top=(int) oriPointF.y;
	    			dstCanvasRect.right=(int) oriPointF.x+width;
	    			dstCanvasRect.bottom=(int) oriPointF.y+height;
	    			controlCanvas.drawBitmap(cacheCanvas .getBitmap(),srcCacheRect, dstCanvasRect , temppaint);
			 }
		}
	}
	
	public void refreshAll(){
		// Asks the map to render again; skipped while getPauseRef returns nonzero.
		if(getGeoMap().getPauseRef()==0) {
			geoMap.addMapRedrawTask();
		}
	

	}
	
	
	public void refreshByCache() {
		 if(getGeoMap().getPauseRef()==0){
			// Submissions are serialised on the executor because refreshes come from both UI and
			// background threads.
			synchronized (refreshExecutor) {
				refreshExecutor.execute(this);
			}
		 }
	}
	
	public void close(){
		// Closes the MzTileCache instance returned by the static getInstance, which the
		// constructor initialised.
		MzTileCache.getInstance().close();
	}
	
	
}
