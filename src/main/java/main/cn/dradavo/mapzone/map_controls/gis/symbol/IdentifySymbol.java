/*
 * Highlights an identified geometry. Polygons and multipolygons are filled with a repeating
 * striped tile. Lines and multilines are drawn as a blue stroke over a wider magenta one. Points
 * go to the merge point symbol from SymbolUtils, and other geometry types draw nothing. The
 * constructor scales the tile to screen density, then builds the tile-shaded fill paint through
 * initPaint and getBitMap, then builds the two line paints in rebuildPaint. updateType replaces
 * only the fill paint.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Shader;
import android.util.TypedValue;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class IdentifySymbol implements ISymbol{
	private Paint linePaint;
	private Paint borderLinePaint;
	
	private Paint paint;
	/**
	 * Reused by draw for polygon paths and rewound at the start of each call, so its content only
	 * lasts for one draw.
	 */
	private Path mainPath = new Path();
	private int type;
	
	/**
	 * Pattern used for the first fill paint; updateType takes its own style and does not change
	 * this field.
	 */
	private int style = 0;
	public static final int STYLE_HORIZONTAL_LINE = 0;//水平线
	public static final int STYLE_VERTICAL_LINE = 1;//垂直线
	public static final int STYLE_SLASH_LINE = 2;//斜花
	public static final int STYLE_BACKSLASH_LINE = 3;//反斜花
	public static final int STYLE_GRID_LINE = 4;//格子
	public static final int STYLE_SLASH_GRID_LINE = 5;//格子
	
	private float density = SymbolUtils.getScreenDensity().density;
	private float margin = 6;
	private float width = 100;
	/**
	 * Field initialisers run before the constructor, so size comes from the unscaled width:
	 * (int)(100/6) = 16 stripe steps per tile edge.
	 */
	private int size = (int) (width/margin);
	
	public IdentifySymbol() {
		super();
		// Scales the tile to pixels and spreads the 16 steps over it again. For example, density 2
		// gives width 200 and margin 12.5, so width is size times margin.
		width *= density;
		margin = width/size;
		// Must come after width and margin are set, because getBitMap reads both of them.
		paint = initPaint(style,Color.YELLOW);
		rebuildPaint();
	}
	
	@Override
	public void draw(IGeometry geometry, Canvas canvas,MapViewTransform mapViewCal) {
		if(geometry == null)return;
		mainPath.rewind();
		if (geometry.getGeometryType() == GeometryType.GeometryTypePolygon) {
			GeoPolygon geoPolygon = (GeoPolygon)geometry;
			// Converts the polygon to screen space into mainPath and fills it with the shader
			// paint, so the stripes cover the polygon's area.
			GeometryUtils.geoPolygonToPath(mainPath,null,0,geoPolygon, null, mapViewCal);
			canvas.drawPath(mainPath, paint);
		} else if (geometry.getGeometryType() == GeometryType.GeometryTypeMultiPolygon) {
			GeoMultiPolygon geoMultiPolygon = (GeoMultiPolygon)geometry;
			GeometryUtils.geoMultiPolygonToPath(mainPath,null,0,geoMultiPolygon, null, mapViewCal);
			canvas.drawPath(mainPath, paint);
		} else if (geometry.getGeometryType() == GeometryType.GeometryTypePolyline) {
			drawPolyline(geometry, canvas, mapViewCal);
		} else if (geometry.getGeometryType() == GeometryType.GeometryTypeMultiPolyline) {
			drawMultiPolyline(geometry, canvas, mapViewCal);	
		} else if(geometry.getGeometryType() == GeometryType.GeometryTypePoint||geometry.getGeometryType() == GeometryType.GeometryTypeMultiPoint){
			// Points and multipoints are drawn by a symbol obtained from SymbolUtils on each call,
			// not with this class's paints.
			SymbolUtils.createMergePointSymbol().draw(geometry, canvas, mapViewCal);
		}
	}
	
	/**
	 * 绘制一条折线
	 * 
	 * @param geometry
	 * @param canvas
	 * @param mapViewCal
	 */
	public void drawPolyline(IGeometry geometry, Canvas canvas,MapViewTransform mapViewCal) {
		// Coordinates are interleaved, so point j sits at indices 2j and 2j+1; one GeoPoint is
		// reused to convert each pair.
		GeoLine geoLine = (GeoLine) geometry;
		Path transPath = new Path();
		transPath.rewind();
		int nPointCount = geoLine.getPointCount();
		GeoPoint pt = new GeoPoint(geoLine.getCoordinateSystem(), 0, 0);
		
		boolean hasFirstPoint = false;
		double []geoPoints = geoLine.getPoints();
		for (int j = 0; j < nPointCount; ++j)
		{
			pt.setX(geoPoints[j*2]);
			pt.setY(geoPoints[j*2 +1]);		
			PointF ptf = mapViewCal.mapPoint2ScreenPoint(pt);
			// The first point starts the path and the rest extend it; with no points the path
			// stays empty and nothing shows.
			if (!hasFirstPoint)
			{
				transPath.moveTo(ptf.x, ptf.y);
				hasFirstPoint = true;
			}
			else
			{
				transPath.lineTo(ptf.x, ptf.y);
			}
		}	
		
		// Border first, then the narrower line on top, which leaves a magenta edge about 0.1 mm
		// wide on each side of the blue line.
		canvas.drawPath(transPath, borderLinePaint);
		canvas.drawPath(transPath, linePaint);
	}
	
	public void drawPolyline(ArrayList<GeoPoint> pointList,Canvas canvas,
			MapViewTransform mapViewCal) {
		Path transPath = new Path();
		transPath.rewind();
		int nPointCount = pointList.size();
		boolean hasFirstPoint = false;
		for (int j = 0; j < nPointCount; ++j){
			PointF ptf = mapViewCal.mapPoint2ScreenPoint(pointList.get(j));
			if (!hasFirstPoint){
				transPath.moveTo(ptf.x, ptf.y);
				hasFirstPoint = true;
			}else
				transPath.lineTo(ptf.x, ptf.y);
		}	

		canvas.drawPath(transPath, borderLinePaint);
		canvas.drawPath(transPath, linePaint);
	}
	
	/**
	 * 绘制多条折线
	 * 
	 * @param geometry
	 * @param canvas
	 * @param mapViewCal
	 */
	public void drawMultiPolyline(IGeometry geometry, Canvas canvas,
			MapViewTransform mapViewCal) {
		GeoMultiLine mulitPolyline = (GeoMultiLine) geometry;
		// Each part gets its own path, so separate parts are never joined by a connecting segment.
		for (int i = 0; i < mulitPolyline.getGeoLineCount(); ++i) {
			GeoLine polyLine = mulitPolyline.getGeoLine(i);
			drawPolyline(polyLine,canvas,mapViewCal);
		}
	}
	
	
	/**
	 * Draws the stripe tile with a solid paint of the given color and a stroke width of 0.5 ×
	 * density. Returns a new paint that carries only the repeating BitmapShader, so whatever it
	 * fills shows the tile pattern.
	 */
	private Paint initPaint(int style,int color) {
		Paint paint = new Paint();
		paint.setColor(color);    //设置颜色
		paint.setStyle(Paint.Style.FILL); //设置填满
		paint.setStrokeWidth(0.5f * density);   //设置线宽
		 
		Bitmap bmp = getBitMap(paint,style);
		
		BitmapShader mBitmapShader = new BitmapShader(bmp,
				 Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);    //设置着色器为上述bmp，且使水平和垂直方向，均为重复
		 
		Paint tempPaint = new Paint();
		tempPaint.setShader(mBitmapShader);    //画笔应用着色器
		return tempPaint;
	}
	
	private void rebuildPaint() {
		// Widths are in millimetres (COMPLEX_UNIT_MM): the border is 1.0 mm and the line is 0.8
		// mm, both converted to pixels by SymbolUtils.
		float lineWidth = 0.8f;
		float borderWidth = 0.2f;
		float borderWidthInPixel = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM,lineWidth + borderWidth);
		borderLinePaint = new Paint();
		
		borderLinePaint.setStyle(Paint.Style.STROKE);
		borderLinePaint.setStrokeWidth( borderWidthInPixel );
		borderLinePaint.setColor( Color.rgb(255, 0, 255) );

		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE );
		linePaint.setStrokeWidth(SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, Math.abs(lineWidth)));
		linePaint.setColor(Color.BLUE);
	 }
	
	private Bitmap getBitMap(Paint paint,int style) {
		// The ARGB_8888 tile starts fully transparent, so only the stripes drawn on it show
		// through the fill.
		Bitmap bmp = Bitmap.createBitmap((int)width, (int)width, Bitmap.Config.ARGB_8888);    //创建一个width X width的bitmap用于构建着色器
		Canvas drawCanvas = new Canvas(bmp);    //创建画板用于画bitmap
		// A style outside the listed constants matches no case and leaves the tile blank.
		switch (style) {
		case STYLE_HORIZONTAL_LINE:
			draw_horizontal(drawCanvas,paint);
			break;

		case STYLE_VERTICAL_LINE:
			draw_vertical(drawCanvas,paint);
			break;
			
		case STYLE_SLASH_LINE:
			draw_slash(drawCanvas,paint);
			break;
			
		case STYLE_BACKSLASH_LINE:
			draw_backslash(drawCanvas,paint);
			break;
			
		case STYLE_GRID_LINE:
			draw_grid(drawCanvas,paint);
			break;
			
		case STYLE_SLASH_GRID_LINE:
			draw_slash_grid(drawCanvas,paint);
			break;
		}
		 
		return bmp;
	}
	
	private void draw_slash_grid(Canvas drawCanvas, Paint paint) {
		
	}

	private void draw_grid(Canvas drawCanvas, Paint paint) {
		
	}

	private void draw_backslash(Canvas drawCanvas, Paint paint) {
		
	}

	private void draw_slash(Canvas drawCanvas, Paint paint) {
		
	}

	private void draw_vertical(Canvas drawCanvas, Paint paint) {
		
	}

	private void draw_horizontal(Canvas drawCanvas, Paint paint) {
		// Despite its name, draws 45-degree lines where x + y = k × margin. The first call of each
		// step draws into the upper-left triangle and the second into the lower-right. y runs from
		// margin to (size − 1) × margin, which is 15 steps when size is 16.
		float y = margin;
		for (int i = 0,len = size - 1;i < len;i++,y += margin) {
			drawCanvas.drawLine(y, 0, 0, y, paint);
			drawCanvas.drawLine(y, width, width, y, paint);
		}
		// Adds the main diagonal x + y = width. Because width equals size × margin, the stripe
		// spacing stays even across tile edges when the shader repeats.
		drawCanvas.drawLine(0, width, width,0,  paint);
	}
	
	@Override
	public void drawLegend(Canvas canvas) {
		
	}

	@Override
	public void setAlpha(int alpha) {
		
	}

	/**
	 * The color given becomes the stripe color of a new tile in the given style; the line paints
	 * are unchanged.
	 */
	public void updateType(int borderColor,int style) {
		paint = initPaint(style,borderColor);
	}

}
