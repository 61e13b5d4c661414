/*
 * A custom Android view showing a sample plot. It draws, in order, an optional background image,
 * origin markers, a layer of pre-surveyed trees and a layer of measured trees, and finishes with a
 * cross at the view center. A MapTransform holds the viewport and converts between map meters and
 * screen pixels; drag gestures pan it and the zoom methods change its scale. A caller-supplied
 * IPlotMapHelper builds trees from data rows, provides symbols and background, and is told of
 * location and selection changes; most operations do nothing until it is set. Taps are handled
 * according to mapState: create a tree, select a tree near the tap, or move the selected tree.
 */
package com.draderio.mapzone.sampletree;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Toast;

import com.draderio.mapzone.data.core.DataRow;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * @Tittle:Map
 * @Description: 样地地图控件功能如下。
 * 1、显示背景图片
 * 2、添加一个样木
 * 3、选中指定的样木树并高亮显示
 * 4、地图缩放
 * 5、地图拖动
 * 6、样木树拖动
 */
public class PlotMap extends View {

    /*地图模式-空*/
    public static final int MAP_STATE_EMPTY = 0;
    /*地图模式-添加*/
    public static final int MAP_STATE_CREATE = 1;
    /*地图模式-选择*/
    public static final int MAP_STATE_SELECT = 2;
    /*地图模式-绘制*/
    public static final int MAP_STATE_DRAW = 3;
    /*地图模式-拖动*/
    public static final int MAP_STATE_MOVE= 4;

    /*树的更新方式-常规*/
    public static final int UPDATE_TYPE_NORMAL = 0;
    /*树的更新方式-锚点*/
    public static final int UPDATE_TYPE_ANCHOR = 1;
    /*树的更新方式-方向距离*/
    public static final int UPDATE_TYPE_DIRECTION_DISTANCE = 2;

    /*地图辅助类，需要地图提供的一些事件*/
    private IPlotMapHelper plotMapHelper;

    /*已测树木图层*/
    private PlotTreeLayer treeLayer;
    /**  预查树木层 */
    private PlotTreeLayer preTreeLayer;

    /*默认的锚点*/
    private PlotAnchor defaultAnchor;
    /*地图上锚点集合，用来快速查找*/
    private HashMap<String, PlotAnchor> anchorMap = new HashMap<>();
    /** 原点集合,原点不会修改,只能添加,在选择原点的SpinnerView中使用 */
    private HashMap<String, PlotAnchor> originPointMap =  new HashMap<>();

    /**
     * This is the single viewport used for all drawing and tap conversion; it is also passed to
     * the layers and the helper on each draw.
     */
    private MapTransform mapTransform;

    /**
     * Starts empty; onSingleTapUp acts only in the create, select and move states.
     */
    private int mapState = MAP_STATE_EMPTY;

    /**
     * Factor for one zoom step: scale 0.01 becomes 0.014 on zoomIn and about 0.00714 on zoomOut,
     * before min/max clamping.
     */
    private double zoomTime=1.4;

    /** 重用的点对象  在draw或与前端交互的时候，有些用到中间变量的点对象会全部使用该点对象，防止调用垃圾回收 */
    private  PointD reusePoint =new PointD();
    /*地图中心处十字的颜色*/
    private Paint crossPaint=new Paint();

    /*地图中心处十字的边长的一半*/
    private float crossWidth;

    /*用来绘制树木号颜色，ID等相关信息*/
    private Paint textPaint=new Paint();

    private Paint paint=new Paint();

    /*可以选择树木的触发范围*/
    private float clickRadius;


    /*样地背景图*/
    private BitmapDraw bitmapDraw;

    public PlotMap(Context context, AttributeSet attrs) {
        super(context, attrs);
        DisplayMetrics dm = getResources().getDisplayMetrics();
        mapTransform = new MapTransform(dm.xdpi);

        initGestureDetector(context);

        this.treeLayer =new PlotTreeLayer();
        this.preTreeLayer =new PlotTreeLayer();

        // Tap tolerance and cross size are given in dp: at density 2, clickRadius is 32 px and
        // crossWidth is 48 px.
        this.clickRadius=16*dm.density;
        this.crossWidth=24*dm.density;
        this.crossPaint.setColor(MapzoneConfig.getInstance().getCrossColor());
        this.crossPaint.setStrokeWidth(2*dm.density);

        // Replaces the paint created at the field declaration; the 14 sp size makes labels follow
        // the user's font scale.
        textPaint = new Paint();
        float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.BLACK);
        textPaint.setStyle(Paint.Style.STROKE);
    }

    private void initGestureDetector(Context context) {
        final MapGestureListener mapGestureListener=new MapGestureListener(this);

        final ScaleGestureDetector mScaleGestureDetector = new ScaleGestureDetector(context, mapGestureListener);

        final GestureDetector mGestureDetector =new GestureDetector(context,mapGestureListener);

        // Every event goes to both detectors, and returning true consumes the whole gesture so
        // that later move and up events keep arriving.
        setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                mGestureDetector.onTouchEvent(event);
                mScaleGestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    public PlotTreeLayer getPreTreeLayer() {
        return preTreeLayer;
    }
    public PlotTreeLayer getTreeLayer() {
        return treeLayer;
    }
    public void setPlotTreeLayerVisible(boolean visible){
        this.treeLayer.setVisible(visible);
    }


    public void setPrePlotTreeLayerVisible(boolean visible){
        this.preTreeLayer.setVisible(visible);
    }

    public void setPlotMapHelper(IPlotMapHelper plotMapHelper) {
        this.plotMapHelper = plotMapHelper;
    }

    /**新增一颗样木到地图上*/
    public void addTree(DataRow dr) {
        // Without a helper, adding is skipped, since only the helper can turn a data row into a
        // tree.
        if (plotMapHelper != null) {
            PlotTree newPlotTree = plotMapHelper.createTreeFromDataRow(dr);
            treeLayer.addTree(newPlotTree);
            refresh();
        }
    }
    /**新增多颗树木到地图上*/
    public void addTrees(ArrayList<DataRow> dataSet) {
        if (plotMapHelper != null) {
            PlotTree newPlotTree;
            // All trees are built first, and the view refreshes once at the end rather than once
            // per row.
            for (DataRow dr : dataSet) {
                newPlotTree = plotMapHelper.createTreeFromDataRow(dr);
                treeLayer.addTree(newPlotTree);
            }
            refresh();
    }
    }
    /**新增一颗预查样木到地图上*/
    public void addPreTree(DataRow dr) {
        if (plotMapHelper != null) {
        	preTreeLayer.addTree(plotMapHelper.createTreeFromDataRow(dr));
            refresh();
        }
    }


    /**移动树木到指定的坐标位置*/
    public void moveTree(int id,double x,double y){
        if (plotMapHelper != null) {
            // The tree's stored position changes first, and then the helper is told so it can act
            // on the new location.
            PlotTree plotTree=treeLayer.getPlotTree(id);
            plotTree.setXY(x, y);
            plotMapHelper.onUpdateTreeLocation(plotTree);
            refresh();
        }
    }


    /**选中指定树木*/
    public void setSelectTree(int id){
        // The map recenters on the selected tree only when it lies off screen, so selecting a
        // visible tree leaves the view still; onSelectChanged is not called on this path.
        treeLayer.setSelectTree(id);
        PlotTree selectTree=treeLayer.getSelectTree();
        if(selectTree!=null){
            double x =  selectTree.getX();
            double y =  selectTree.getY();
            if (!mapTransform.isInScreen(new PointD(x, y))) {
                mapTransform.setMapCenter(x, y);
            }
            refresh();
        }
    }

    public PlotTree getSelectTree(){
    	return treeLayer.getSelectTree();
    }

    /** 更新树木属性 */
    public void updateTreeProperties(int id, DataRow dr, int updateType) {
        if (plotMapHelper != null) {
            PlotTree plotTree= treeLayer.getPlotTree(id);
            if(plotTree!=null){
                // Every type replaces the data row. ANCHOR also resolves the anchor id through the
                // helper and reports the location. DIRECTION_DISTANCE has the helper recompute map
                // coordinates and then saves the row. Any other value only refreshes.
                switch (updateType){
                	case UPDATE_TYPE_NORMAL:
                		plotTree.setDataRow(dr);
                		break;
                    case UPDATE_TYPE_ANCHOR:
                        plotTree.setDataRow(dr);
                        plotTree.setAnchorId( plotMapHelper.getAnchorId(dr));
                        plotMapHelper.onUpdateTreeLocation(plotTree);
                        break;
                    case UPDATE_TYPE_DIRECTION_DISTANCE:
                        plotTree.setDataRow(dr);
                        plotMapHelper.calcTreeCoordOnMap(plotTree);
                        plotTree.getDataRow().save();
                        break;
                }
                refresh();
            }
        }
    }
    
    /**获取默认的锚点*/
    public PlotAnchor getDefaultAnchor() {

        // With no default set, the first anchor in HashMap iteration order is returned, which is
        // not a fixed choice; if no anchor was added, next() throws NoSuchElementException.
        return defaultAnchor == null ? anchorMap.values().iterator().next() : defaultAnchor;
    }

    /**根据ID获取锚点，若不存在则返回默认锚点*/
	public PlotAnchor getPlotAnchor(String id) {
		PlotAnchor plotAnchor = anchorMap.get(id);
		return plotAnchor == null ? getDefaultAnchor() : plotAnchor;
	}

    /**添加锚点到集合中*/
    public void addPlotAnchor(PlotAnchor plotAnchor) {
        // An anchor whose id is already present replaces the earlier one.
        anchorMap.put(plotAnchor.getId(), plotAnchor);
    }

    /** 添加原点到集合中,SpinnerView中使用 */
    public void addOriginPointMap(PlotAnchor plotAnchor) {
    	originPointMap.put(plotAnchor.getId(), plotAnchor);
    }

    /** 获取原点集合,SpinnerView中使用 */
    public HashMap<String,PlotAnchor> getOriginPointMap() {
    	return originPointMap;
    }
    
    /**设置默认的锚点*/
    public void setDefaultAnchor(String id) {
        PlotAnchor plotAnchor=anchorMap.get(id);
        // An id not in anchorMap sets the default to null, so getDefaultAnchor falls back to the
        // iteration-order anchor.
        this.defaultAnchor = plotAnchor;
    }

    private void refresh() {
        // postInvalidate may be called from any thread and only schedules onDraw.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
         if(bitmapDraw!=null){
            bitmapDraw.onDraw(canvas,mapTransform);
         }
        // Later draws land on top: origin markers, helper background, pre-survey trees, measured
        // trees, then the center cross; without a helper, only the background image is drawn.
        if (plotMapHelper != null) {
        	drawOrigin(canvas,mapTransform,plotMapHelper,textPaint);
            plotMapHelper.drawBackground(canvas, mapTransform);
            preTreeLayer.draw(canvas, mapTransform,plotMapHelper,textPaint);
            treeLayer.draw(canvas, mapTransform,plotMapHelper,textPaint);
            drawCross(canvas);
        }
    }
    
    /** 显示原点 */
	private void drawOrigin(Canvas canvas, MapTransform mapTransform, IPlotMapHelper plotMapHelper, Paint textPaint) {
		Rect rect = new Rect(0, 0, 0, 0);
		for (String key : originPointMap.keySet()) {
			PlotAnchor point = originPointMap.get(key);
			Bitmap bitmapAnchor = plotMapHelper.getPlotAnchorSymbol(point);
			mapTransform.mapPoint2ScreenPoint(point.getX(), point.getY(), reusePoint);
			// Subtracting half the symbol size puts the bitmap's center on the point; the key
			// label is centered the same way using its text bounds.
			int centerX = bitmapAnchor.getWidth() / 2;// anchor宽度的一半
			int centerY = bitmapAnchor.getHeight() / 2;// anchor高度的一半

			int x = (int) (reusePoint.getX() - centerX);
			int y = (int) (reusePoint.getY() - centerY);
			textPaint.getTextBounds(key, 0, key.length(), rect);
			canvas.drawBitmap(bitmapAnchor, x, y, paint);
			canvas.drawText(key, (float) reusePoint.getX() - rect.width() / 2, (float) reusePoint.getY() + rect.height() / 2, textPaint);
		}
	}

    /**绘制地图中心处的十字标志*/
    public void drawCross(Canvas canvas){
        float x = (float)mapTransform.getScreenCenterX();
        float y = (float)mapTransform.getScreenCenterY();
        // Each arm runs from crossWidth out to a sixth of it from the center, leaving a gap: with
        // crossWidth 48 px, each arm covers 8 to 48 px from the center.
        canvas.drawLine(x,y-crossWidth,x,y-crossWidth/6, crossPaint);
        canvas.drawLine(x,y+crossWidth,x,y+crossWidth/6, crossPaint);
        canvas.drawLine(x-crossWidth,y,x-crossWidth/6,y, crossPaint);
        canvas.drawLine(x+crossWidth,y,x+crossWidth/6,y, crossPaint);
    }

    /**以地图中心为准，进行放大*/
    public void zoomIn(){
        double mapScale=mapTransform.getMapScale();
        // Zooming happens about the screen center because points are placed relative to the map
        // center; the transform clamps the result to its min and max.
        mapTransform.setMapScale(mapScale*zoomTime);
        refresh();
    }
    /**以地图中心为准，进行缩小*/
    public void zoomOut(){
        double mapScale=mapTransform.getMapScale();
        mapTransform.setMapScale(mapScale/zoomTime);
        refresh();
    }
    
    /**
     * 设置模式
     */
    public void setMapState(int mapState) {
    	// Move mode needs a selected tree; without one, a toast is shown and the state is left
    	// unchanged.
    	if(mapState == MAP_STATE_MOVE && treeLayer.getSelectTree() == null){
    		toast("请选择一颗样木在做操作");
    	}else{
	    	this.mapState = mapState;
    	}
    }
    
    /**
     * 获取地图模式
     */
    public int getMapState(){
    	return this.mapState;
    }

    /** 设置地图比例尺（以屏幕中心为准）
     * @see  setMaxScale(double maxScale)   地图太大
     *
     * */
    public void setMapScale(double mapScale) {
        mapTransform.setMapScale(mapScale);
        refresh();
    }

    /*
     * 获取地图比例尺
     */
    public double getMapScale(){
        return mapTransform.getMapScale();
    }

    /**
     * 设置地图中心点（地图坐标系下）
     */
    public void setMapCenter(double centerPointX, double centerPointY) {
        // This does not redraw; the new center appears on the next refresh.
        mapTransform.setMapCenter(centerPointX, centerPointY);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The transform's screen center is updated to the middle of the resized view before the
        // image and the helper are told of the new size.
        mapTransform.setScreenSize(w, h);
        if( bitmapDraw!=null){
            bitmapDraw.onSizeChanged(w,h);
        }
        if (plotMapHelper != null) {
            plotMapHelper.onSizeChanged(w,h);
        }
    }

    /*地图的拖动逻辑*/
    public void onScroll(MotionEvent event, float distanceX, float distanceY) {
        //1、平移地图
        mapTransform.move(distanceX,distanceY);
        // GestureDetector reports distance as previous minus current position, so dragging right
        // gives a negative x; move then shifts the map center left, and the content follows the
        // finger.
        refresh();
    }

    public MapTransform getMapTransform() {
        return mapTransform;
    }
    /**设置地图的最小比例尺*/
    public void setMinScale(double minScale){
    	mapTransform.setMinScale(minScale);
    }
    /**设置地图的最大比例尺*/
    public void setMaxScale(double maxScale){
    	mapTransform.setMaxScale(maxScale);
    }

    /*地图的单击逻辑*/
    public void onSingleTapUp(MotionEvent event) {
        if (plotMapHelper != null) {
            if (mapState == MAP_STATE_CREATE) {
                double x=event.getX();
                double y=event.getY();
                addPlotTreeFromScreenPoint(x,y);
            } else if (mapState == MAP_STATE_SELECT) {
                //1、计算搜索点击的屏幕坐标点，在地图上的下的半径是多少
                reusePoint.setXY(event.getX() - clickRadius, event.getY()-clickRadius);
                // A square extending clickRadius pixels on each side of the tap is converted to
                // map meters; because map y points up, the rect's top holds the larger y. Example:
                // a tap at (100,100) with radius 32 uses screen corners (68,68) and (132,132).
                PointD LTPoint = mapTransform.screenPoint2MapPoint(reusePoint, null);
                reusePoint.setXY(event.getX() + clickRadius, event.getY()+clickRadius);
                PointD RBPoint = mapTransform.screenPoint2MapPoint(reusePoint, null);
                RectF rect =new RectF((float) LTPoint.getX(), (float) LTPoint.getY(), (float) RBPoint.getX(), (float) RBPoint.getY());
                PlotTree plotTree=treeLayer.queryPlotTree(rect);
                if(plotTree!=null){
                    // Selecting by tap notifies the helper, unlike setSelectTree(int).
                    treeLayer.setSelectTree(plotTree);
                    plotMapHelper.onSelectChanged(plotTree);
                    refresh();
                }
            }else if (mapState == MAP_STATE_MOVE){
            	// setMapState only enters move mode when a tree is selected; that tree is placed
            	// at the tapped point.
            	PlotTree selectTree = treeLayer.getSelectTree();
            	double x =  event.getX();
            	double y =  event.getY();
            	movePlotTree(selectTree , x , y);
            }
        }
    }

	/**
     * 移动树
     * 
     * @param selectTree
     *            需要移动的树
     * @param x
     *            目标x
     * @param y
     *            目标y
     */
    public void movePlotTree(PlotTree selectTree, double x, double y){
    	reusePoint.setXY(x, y);
        // The conversion writes back into reusePoint, which works because the input offsets are
        // read before the output is set.
        PointD point = mapTransform.screenPoint2MapPoint(reusePoint, reusePoint);
        selectTree.setXY(point.getX(), point.getY());
        plotMapHelper.onUpdateTreeLocation(selectTree);
        refresh();
    }
    
    /**
     * 新增树
     *
     * @param x
     *            屏幕坐标x
     * @param y
     *            屏幕坐标y
     */
    public void addPlotTreeFromScreenPoint(double x, double y){
    	reusePoint.setXY(x, y);
        PointD point = mapTransform.screenPoint2MapPoint(reusePoint, reusePoint);
        // The helper builds the tree at map coordinates; the tree is then added and made the
        // selection without calling onSelectChanged.
        PlotTree newPlot=plotMapHelper.onCreatePlotTree(point.getX(), point.getY());
        treeLayer.addTree(newPlot);
        treeLayer.setSelectTree(newPlot);
        refresh();
    }

    private PointD getPointByMotionEvent(MotionEvent e) {
        reusePoint.setXY(e.getX(), e.getY());
        // Returns the shared reusePoint, so the result changes on the next conversion and must be
        // read at once.
        return mapTransform.screenPoint2MapPoint(reusePoint, reusePoint);
    }

    private void toast(String str){
        Toast.makeText(getContext(), str, Toast.LENGTH_LONG).show();
    }


    public void setBGBitmapInfo(String picturePath, int  squareLength, double pictureScale,double plotWidth) {
        // If decoding fails, the previous background stays; none of these steps triggers a redraw.
        Bitmap bitmap= BitmapFactory.decodeFile(picturePath);
        if(bitmap!=null){
            if(squareLength<=0){
                squareLength=bitmap.getWidth();
            }
            // Half the square's side in image pixels, divided by the image scale, is turned into
            // ground meters. Example: xdpi 160, squareLength 630 and pictureScale 0.001 give
            // 315000 px, about 50000 mm, so 50 m. A squareLength of zero or less uses the full
            // bitmap width.
            double halfSquareLength=MapTransform.px2m(getContext(),squareLength /2.0/pictureScale);
            double halfPlotWidth= plotWidth /2.0;
            // The square is centered on (plotWidth/2, plotWidth/2), and its left-top corner has
            // the larger y because map y points up. With plotWidth 100 and a 50 m half side, the
            // corners are (0,100) and (100,0).
            PointD LTPoint=new PointD(halfPlotWidth-halfSquareLength, halfPlotWidth+halfSquareLength);
            PointD RBPoint=new PointD(halfPlotWidth+halfSquareLength, halfPlotWidth-halfSquareLength);
            bitmapDraw=new BitmapDraw( bitmap, LTPoint, RBPoint);
        }
    }

    /** mapTransform.getScreenCenterX() */
	public double getScreenCenterX() {
		return mapTransform.getScreenCenterX();
	}

	public double getScreenCenterY() {
		return mapTransform.getScreenCenterY();
	}
}
