/*
 * Draws a sketch being edited (polygon, measurement polygon, polyline or bare points) onto an
 * Android Canvas. Each drawing method projects its GeoPoints from each point's own coordinate
 * system into the view's, converts them to an interleaved x,y screen array, then strokes and fills
 * a path, draws vertex markers, and finally the tail and head markers. The paints are configured
 * once from the constructor's values by rebuildPaint. drawMeasurementPolygon also gives the two
 * dotted paints a dash effect, which stays on them afterwards.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoNodePoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.tool.DrawSketch;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 草图绘制符号
 * 
 */
public class SketchSymbol implements ISymbol {
	// 边框的paint
	private Paint paint = new Paint();
	/**
	 * Second pass over the same path: with isFill it fills with fillColor, otherwise it is a
	 * stroke whose colour is never set here.
	 */
	private Paint brushPaint = new Paint();
	/**
	 * The dash effect and anti-aliasing for both dotted paints are applied only inside
	 * drawMeasurementPolygon, and only once it has three or more points.
	 */
	Paint dottedPaint = new Paint(); //绘制测量面积虚线特性的画笔
	Paint dottedBrushPaint = new Paint();  //绘制测量面积虚线特性的画笔
	// 顶点样式
	private SimplePointSymbol vertexSymbol = SymbolUtils.createVertexSymbol();
	// 首个顶点样式
	private SimplePointSymbol vertexHeadSymbol = SymbolUtils
			.createVertexHeadSymbol();
	// 结束顶点样式
	private SimplePointSymbol vertexTailSymbol = SymbolUtils
			.createVertexTailSymbol();

	// 边框宽度
	private float borderWidth;
	// 是否填充
	private boolean isFill;
	// 边框颜色
	private int borderColor;
	// 填充颜色
	private int fillColor;

	/**
	 * Paints are built from these values only here, so changing a field later has no visible
	 * effect unless rebuildPaint runs again.
	 */
	public SketchSymbol(float borderWidth, int borderColor, boolean isFill,
			int fillColor) {
		this.borderWidth = borderWidth;
		this.isFill = isFill;
		this.borderColor = borderColor;
		this.fillColor = fillColor;
		rebuildPaint();
	}

	/**
	 * When isFill is false, the brush paints only switch to STROKE and keep whatever colour they
	 * already had.
	 */
	private void rebuildPaint() {
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(borderWidth);
		paint.setColor(borderColor);
		dottedPaint.setStyle(Style.STROKE);
		dottedPaint.setStrokeWidth(borderWidth);
		dottedPaint.setColor(borderColor);		
		if (isFill) {
			brushPaint.setStyle(Style.FILL);
			brushPaint.setColor(fillColor);
			dottedBrushPaint.setStyle(Style.FILL);
			dottedBrushPaint.setColor(fillColor);
		} else {
			brushPaint.setStyle(Style.STROKE);
			dottedBrushPaint.setStyle(Style.STROKE);
		}
	}

	public void drawPolygon(List<GeoPoint> geoPoints, Canvas c,
			MapViewTransform mapViewTransform, boolean withVertex) {
		int size = geoPoints.size();
		if (size != 0) {
			// A scratch pair reused for every point and projected in place, so it must be reloaded
			// with x and y before each projection.
			double[] pointTemp = new double[2];
			// Interleaved layout: point i sits at 2i and 2i+1, e.g. three points give six doubles.
			double[] points = new double[size * 2];

			// 遍历投影
			for (int i = 0; i < size; i++) {
				pointTemp[0] = geoPoints.get(i).getX();
				pointTemp[1] = geoPoints.get(i).getY();

				mapViewTransform.getCoordinateSystem();
				// Converts pointTemp in place from the point's own coordinate system to the
				// view's, so points with different systems can share one sketch.
				CoordinateSystem.projectPoint(geoPoints.get(i)
						.getCoordinateSystem(), mapViewTransform
						.getCoordinateSystem(), pointTemp);

				points[i * 2] = pointTemp[0];
				points[i * 2 + 1] = pointTemp[1];
			}
			// The screen array keeps the same interleaved layout, so every later index (last pair
			// at length-2 and length-1) relies on it.
			float[] screenPoints = mapViewTransform.mapPoints2ScreenPoints(points);

			// A single point yields no path, only the tail and head markers.
			if (size > 1) {
				// Passes true, where the measurement and polyline methods pass false for the same
				// flag.
				Path path = DrawSketch.buildPath(screenPoints, true);
				// 绘制边框
				c.drawPath(path, paint);
				// 填充
				c.drawPath(path, brushPaint);
			}
			// Vertices are drawn before the end markers so the tail and head markers paint over
			// them.
			if (withVertex) {
				// 绘制点
				vertexSymbol.drawPoints(c, screenPoints);

			}
			// 尾点
			int sPointsLength = screenPoints.length; 
			// With one point the tail and head share a position, and the head is drawn last so it
			// ends up on top.
			float[] tailXy = { screenPoints[sPointsLength - 2],
					screenPoints[sPointsLength - 1] };
			vertexTailSymbol.drawPoints(c, tailXy);
			// 首点
			
			float[] headXy = { screenPoints[0], screenPoints[1] };
			vertexHeadSymbol.drawPoints(c, headXy);

		}
	}

	/**
	 * 绘制测量图形
	 * @param geoPoints
	 * @param c
	 * @param mapViewTransform
	 * @param withVertex
	 */
	public void drawMeasurementPolygon(List<GeoPoint> geoPoints, Canvas c,
			MapViewTransform mapViewTransform, boolean withVertex) {
		int size = geoPoints.size();
		if (size != 0) {
			double[] pointTemp = new double[2];
			double[] points = new double[size * 2];

			// 遍历投影
			for (int i = 0; i < size; i++) {
				pointTemp[0] = geoPoints.get(i).getX();
				pointTemp[1] = geoPoints.get(i).getY();

				mapViewTransform.getCoordinateSystem();
				CoordinateSystem.projectPoint(geoPoints.get(i)
						.getCoordinateSystem(), mapViewTransform
						.getCoordinateSystem(), pointTemp);

				points[i * 2] = pointTemp[0];
				points[i * 2 + 1] = pointTemp[1];
			}
			float[] screenPoints = mapViewTransform.mapPoints2ScreenPoints(points);

			if (size > 1) {		
				// The path stays open here; the closing edge is drawn separately below as a dashed
				// line.
				Path path = DrawSketch.buildPath(screenPoints, false);
				// 绘制边框
				c.drawPath(path, paint);
				// 填充
				c.drawPath(path, brushPaint);
				
				if(size > 2){//大于2时给它封面
					// Dash pattern is 1 on, 2 off, 4 on, 8 off with phase 1. It is set on the
					// shared paints at every call and remains on them.
					PathEffect epsMgr = new DashPathEffect(new float[] { 1, 2, 4,8 }, 1);
					dottedBrushPaint.setAntiAlias(true);
					dottedBrushPaint.setPathEffect(epsMgr);	
					dottedPaint.setAntiAlias(true);	
					dottedPaint.setPathEffect(epsMgr);	
					// The segment from the first point to the last is drawn twice, first with the
					// border paint and then with the brush paint.
					c.drawLine(screenPoints[0], screenPoints[1], screenPoints[screenPoints.length-2], screenPoints[screenPoints.length-1], dottedPaint);				
					c.drawLine(screenPoints[0], screenPoints[1], screenPoints[screenPoints.length-2], screenPoints[screenPoints.length-1], dottedBrushPaint);
					
				}

			}
			if (withVertex) {
				// 绘制点
				vertexSymbol.drawPoints(c, screenPoints);

			}
			// 尾点
			int sPointsLength = screenPoints.length;
			float[] tailXy = new float[2];
			tailXy[0] = screenPoints[sPointsLength - 2];
			tailXy[1] = screenPoints[sPointsLength - 1];
			vertexTailSymbol.drawPoints(c, tailXy);
			// 首点
			float[] headXy = { screenPoints[0], screenPoints[1] };
			vertexHeadSymbol.drawPoints(c, headXy);
		}

	}

	public void drawPolyline(List<GeoPoint> geoPoints, Canvas c,
			MapViewTransform mapViewTransform, boolean withVertex) {
		int size = geoPoints.size();
		if (size != 0) {
			double[] pointTemp = new double[2];
			double[] points = new double[size * 2];
             //画布吸附点位置
			List<Integer> hidPointsindex = new ArrayList<Integer>();
			//遍历投影
			for (int i = 0; i < size; i++) {
				GeoPoint geoPoint = geoPoints.get(i);
				// Indices of node points are remembered so they can get the catch marker after
				// projection.
				if (geoPoint instanceof GeoNodePoint) {
					hidPointsindex.add(i);
				}
				pointTemp[0] = geoPoint.getX();
				pointTemp[1] = geoPoint.getY();
				
				CoordinateSystem.projectPoint(geoPoint.getCoordinateSystem(),
					mapViewTransform.getCoordinateSystem(), pointTemp);

				points[i * 2] = pointTemp[0];
				points[i * 2 + 1] = pointTemp[1];
			}

			float[] screenPoints = mapViewTransform.mapPoints2ScreenPoints(points);

			if (size > 1) {	
				Path path = DrawSketch.buildPath(screenPoints, false);
				// 绘制边框
				c.drawPath(path, paint);
			}
			if (withVertex) {
				// 绘制点
				if (screenPoints.length>4) {
					// With more than two points (length > 4), the arguments are 2 and length-3,
					// e.g. 2 and 3 for three points; otherwise the whole array is drawn.
					vertexSymbol.drawPoints(c, screenPoints,2,screenPoints.length-2-1);
				}else{
					vertexSymbol.drawPoints(c, screenPoints);

				} 

			}
			//绘制吸附点
			int catchPointCount = hidPointsindex.size();
			if(catchPointCount > 0) {
				// Gathers the screen pairs of the remembered indices, e.g. indices 1 and 3 take
				// floats 2,3 and 6,7.
				float[] catchPoints = new float[catchPointCount * 2];
				for (int i = 0; i < catchPointCount; i++) {
					int index = hidPointsindex.get(i);
					catchPoints[i * 2] = screenPoints[index * 2];
					catchPoints[i * 2 + 1] = screenPoints[index * 2 +1];
				}
				// A new catch symbol is created on every call that has node points.
				SimplePointSymbol catchPointSymbol = SymbolUtils.createVertexCatchPotionSymbol();
				catchPointSymbol.drawPoints(c, catchPoints);
			}

			// 尾点
			int sPointsLength = screenPoints.length; 
			float[] tailXy = new float[2];
			tailXy[0] = screenPoints[sPointsLength -2];
			tailXy[1] = screenPoints[sPointsLength -1];
			vertexTailSymbol.drawPoints(c, tailXy);
			// 首点
			float[] headXy = { screenPoints[0], screenPoints[1] };
			vertexHeadSymbol.drawPoints(c, headXy);
		}
	}

	/**
	 * 绘制户外轨迹导航起点终点
	 * @param startPoint
	 * @param endPoint
	 * @param canvas
	 */
	public void drawStartAndEndNavagationPoint(PointF startPoint, PointF endPoint, Canvas canvas) {
		// 首点
		vertexHeadSymbol.drawHollowCircle(canvas, startPoint);
		// 尾点
		vertexTailSymbol.drawHollowCircle(canvas, endPoint);
	}

	/**
	 * 绘制点
	 * @param geoPoints
	 * @param c
	 * @param mapViewTransform
	 */
	public void drawPoint(List<GeoPoint> geoPoints, Canvas c, MapViewTransform mapViewTransform) {
		// Only plain vertex markers are drawn here: no path and no head or tail markers.
		int size = geoPoints.size();
		if (size != 0) {
			double[] pointTemp = new double[2];
			double[] points = new double[size * 2];

			// 遍历投影
			for (int i = 0; i < size; i++) {
				pointTemp[0] = geoPoints.get(i).getX();
				pointTemp[1] = geoPoints.get(i).getY();

				mapViewTransform.getCoordinateSystem();
				CoordinateSystem.projectPoint(geoPoints.get(i)
						.getCoordinateSystem(), mapViewTransform
						.getCoordinateSystem(), pointTemp);

				points[i * 2] = pointTemp[0];
				points[i * 2 + 1] = pointTemp[1];
			}

			float[] screenPoints = mapViewTransform.mapPoints2ScreenPoints(points);

			// 绘制点
			vertexSymbol.drawPoints(c, screenPoints);

		}
	}

	@Override
	public void draw(IGeometry geometry, Canvas c,
			MapViewTransform mapViewTransform) {
	}

	@Override
	public void drawLegend(Canvas c) {
	}


	@Override
	public void setAlpha(int alpha){
		
	}

}
