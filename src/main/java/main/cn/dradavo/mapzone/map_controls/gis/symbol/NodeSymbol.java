/*
 * Draws editing sketches of polygons and polylines given as lists of node points, one list per
 * ring or part. getScreenPoints projects each list into the view's coordinate system and returns
 * all screen coordinates plus those of the selected nodes. The parts are merged into one path that
 * is stroked, and for polygons also filled. Each part then gets vertex markers: plain vertices
 * first, then tail, then head, then selected nodes on top.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoNodePoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.tool.DrawSketch;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class NodeSymbol implements ISymbol {
	private Paint borderPaint = new Paint();
	private Paint brushPaint = new Paint();
	private float borderWidth;
	private int borderColor;
	private int fillColor;
	private SimplePointSymbol vertexSymbol;
	private SimplePointSymbol vertexHeadSymbol;
	private SimplePointSymbol vertexTailSymbol;
	private SimplePointSymbol vertexSelectedSymbol;
	
	public NodeSymbol(float borderWidth,int borderColor,int fillColor)
	{
		vertexSymbol = SymbolUtils.createVertexSymbol();
		vertexHeadSymbol = SymbolUtils.createVertexHeadSymbol();
		vertexTailSymbol = SymbolUtils.createVertexTailSymbol();
		vertexSelectedSymbol = new SimplePointSymbol("circle",
				1.8f ,0.3f ,- 0x00010000 ,true ,0xFF00FF00 ,0xFF );
		this.borderWidth = borderWidth;
		this.borderColor = borderColor;
		this.fillColor = fillColor;
		// Must run after the fields are assigned, because it reads the width and both colors.
		rebuildPaint();
	}
	
	private void rebuildPaint()
	{
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setStrokeWidth( borderWidth );
		borderPaint.setColor( borderColor );
		
		brushPaint.setStyle(Paint.Style.FILL);
		brushPaint.setColor(fillColor);
	}
	
	private void drawSinglePolygonNode(float[][] screenPoints,Canvas canvas,
			MapViewTransform mapViewCal,boolean drawPoints) {
		if(drawPoints){
			// With more than two points, plain markers start at offset 2, skipping the first
			// point, which gets the head marker. With fewer points, all of them get the plain
			// marker and are then covered by head and tail.
			if(screenPoints[0].length>4)
				vertexSymbol.drawPoints(canvas, screenPoints[0], 2, screenPoints[0].length-2-1);
			else
				vertexSymbol.drawPoints(canvas, screenPoints[0]);
		}
		int len = screenPoints[0].length;
		float []point = new float[]{screenPoints[0][len-2],screenPoints[0][len-1]};
		// Tail is drawn before head, so if the first and last points coincide the head marker ends
		// up on top; selected markers come last.
		vertexTailSymbol.drawPoints(canvas, point);
		point = new float[]{screenPoints[0][0],screenPoints[0][1]};
		vertexHeadSymbol.drawPoints(canvas, point);
		
		vertexSelectedSymbol.drawPoints(canvas, screenPoints[1]);
	}
	
	/**
	 * 绘制单个线弧段，包含折点、起点、终点和选中点
	 * 
	 * */
	private void drawSinglePolylineNode(float[][] screenPoints,Canvas canvas,
			MapViewTransform mapViewCal,boolean drawPoints){
		
		if(drawPoints){
			if(screenPoints[0].length>4)
				vertexSymbol.drawPoints(canvas, screenPoints[0], 2, screenPoints[0].length-2-1);
			else
				vertexSymbol.drawPoints(canvas, screenPoints[0]);
		}
		int len = screenPoints[0].length;
		float []startPoint = new float[]{screenPoints[0][len-2],screenPoints[0][len-1]};
		// Despite its name, startPoint first holds the last point for the tail marker, then the
		// first point for the head marker.
		vertexTailSymbol.drawPoints(canvas, startPoint);
		startPoint = new float[]{screenPoints[0][0],screenPoints[0][1]};
		vertexHeadSymbol.drawPoints(canvas, startPoint);
		
		vertexSelectedSymbol.drawPoints(canvas, screenPoints[1]);
	}

	/**
	 * 绘制节点多边形
	 * @param geoPoints 所有构面
	 * */
	public void drawPolygon(List<List<GeoNodePoint>> geoPoints,Canvas canvas,
			MapViewTransform mapViewCal) {
		if(geoPoints==null||geoPoints.isEmpty())
			return;
		
		Path path = new Path();
		// Each entry is replaced by the pair from getScreenPoints: index 0 holds all screen
		// coordinates, index 1 the selected ones.
		float [][][] screenPoints = new float[geoPoints.size()][2][];
		int count = 0;
		for(List<GeoNodePoint> points:geoPoints){
			screenPoints[count] = getScreenPoints(points,mapViewCal);
			// true requests a closed path for each ring, and all rings are merged into a single
			// path.
			path.addPath(DrawSketch.buildPath(screenPoints[count][0],true));
			count++;
		}
        
		canvas.drawPath(path, borderPaint);
		// The fill is drawn after the border, so it paints over the inner half of the stroke.
		canvas.drawPath(path, brushPaint);
		
		// Markers are drawn after all outlines, so no part's outline covers another part's
		// markers.
		for(float[][]points:screenPoints){
			drawSinglePolygonNode(points,canvas,mapViewCal,true);
		}
	}
	
	/**
	 * 绘制节点线
	 * @param geoPoints 所有构线
	 * */
	public void drawPolyline(List<List<GeoNodePoint>> geoPoints,Canvas canvas,
			MapViewTransform mapViewCal) {
		if(geoPoints==null||geoPoints.isEmpty())
			return;
		
		Path path = new Path();
		float [][][] screenPoints = new float[geoPoints.size()][][];
		int count = 0;
		for(List<GeoNodePoint> points:geoPoints){
			screenPoints[count] = getScreenPoints(points,mapViewCal);
			// false gives an open path per part; polylines are only stroked, never filled.
			path.addPath(DrawSketch.buildPath(screenPoints[count][0],false));
			count++;
		}
		
		canvas.drawPath(path, borderPaint);
		
		for(float[][]points:screenPoints){
			drawSinglePolylineNode(points,canvas,mapViewCal,true);
		}
	}
	
	private float[][] getScreenPoints(List<GeoNodePoint> list,MapViewTransform mapViewCal){
		int len = list.size();
		// An empty list yields null rather than an empty pair.
		if(len==0){
			return null;
		}else{
			double []realPoint = new double[2];
			double []points = new double[len*2];
			List<Integer> vertixIndex = new ArrayList<Integer>();
			for(int i=0;i<len;i++){
				GeoNodePoint point = list.get(i);
				realPoint[0] = point.getX();
				realPoint[1] = point.getY();
				// projectPoint rewrites realPoint in place from the node's coordinate system to
				// the view's, so one buffer serves every node.
				CoordinateSystem.projectPoint(point.getCoordinateSystem(), mapViewCal.getCoordinateSystem(), realPoint);
				points[i*2] = realPoint[0];
				points[i*2+1] = realPoint[1];
				if(point.isSelected())
					vertixIndex.add(i);
			}
			float [][] screenPoints = new float[2][];
			
			float f[] = new float[vertixIndex.size()*2];
			// All points are converted in one call, then selected entries are copied out by index.
			// For example, with three nodes and only the second selected, f becomes {screen[2],
			// screen[3]}.
			screenPoints[0] = mapViewCal.mapPoints2ScreenPoints(points);
			int n = 0;
			for(Integer index:vertixIndex){
				f[n*2] = screenPoints[0][index*2];
				f[n*2+1] = screenPoints[0][index*2+1];
				n++;
			}
			screenPoints[1] = f;
			
			return screenPoints;
		}
	}

	@Override
	public void drawLegend(Canvas canvas) {
		
	}

	@Override
	public void draw(IGeometry geometry, Canvas canvas,
			MapViewTransform mapViewCal) {
		
	}

	@Override
	public void setAlpha(int alpha) {
		
	}

}
