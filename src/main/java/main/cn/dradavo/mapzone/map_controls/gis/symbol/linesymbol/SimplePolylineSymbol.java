/*
 * Draws polylines and multi-polylines on an Android Canvas as two stacked strokes: a wider border
 * stroke with the line stroke over it. The constructor and the ...ToMM setters take raw widths and
 * convert them through SymbolUtils.complexToDimensionPixelSize into pixel stroke widths, and the
 * raw inputs are kept for the getters. Each setter updates its fields and then calls rebuildPaint.
 * rebuildPaint copies the current widths, colours and alpha into the two shared Paint objects that
 * every draw method reuses. Map coordinates are turned into screen points through MapViewTransform
 * before the paths are built.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.linesymbol;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiLine;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class SimplePolylineSymbol implements IPolylineSymbol {
  /**
   * Both paints are reused by every draw call, and their stroke width, colour and alpha change
   * only inside rebuildPaint.
   */
  private Paint linePaint = new Paint();
  private Paint borderLinePaint = new Paint();
  /**
   * Opacity for both paints, on Paint.setAlpha's 0 to 255 scale, so the default of 255 leaves
   * colours fully opaque.
   */
  private int alpha = 255;
  /**
   * 像素为单位的线宽
   */
  private float lineWidth;
  /**
   * Unconverted line width as passed in. getLineWidth returns it, and setBorderWidthToMM adds it
   * to the border value before converting.
   */
  private float preLineWidth;
  private int lineColor;

  private boolean withBorder;
  /**
   * Pixel stroke width of the border paint. It is converted from line width plus border width, so
   * it is wider than the line and shows beyond both of its edges.
   */
  private float borderWidth;
  /**
   * Unconverted border width. getBorderWidth returns it, and setLineWidthToMM adds it back in
   * whenever the line width changes.
   */
  private float borderMMWidth;
  private int borderColor;

  public SimplePolylineSymbol(float lineWidth, int lineColor, boolean withBorder, float borderWidth, int borderColor) {
    this.preLineWidth = lineWidth;
    // complexToDimensionPixelSize with unit code 5 turns the passed width into the pixel stroke
    // width.
    this.lineWidth = SymbolUtils.complexToDimensionPixelSize(5, lineWidth);
    this.lineColor = lineColor;
    this.withBorder = withBorder;
    // The border is converted from the sum: a line of 1 with a border of 0.5 gives a stroke
    // converted from 1.5, which is wider than the line's.
    this.borderWidth = SymbolUtils.complexToDimensionPixelSize(5, lineWidth + borderWidth);
    this.borderMMWidth = borderWidth;
    this.borderColor = borderColor;
    // Loads the constructed values into both paints, which would otherwise keep their Paint
    // defaults.
    rebuildPaint();
  }

  private void rebuildPaint() {

    {
      this.borderLinePaint.setStyle(Paint.Style.STROKE);
      this.borderLinePaint.setStrokeWidth(this.borderWidth);
      this.borderLinePaint.setColor(this.borderColor);
      // Alpha is set after setColor because setColor replaces the whole ARGB value, including the
      // colour's own alpha. In the other order the symbol alpha would be lost.
      this.borderLinePaint.setAlpha(this.alpha  );
    }
    
    {
      this.linePaint.setStyle(Paint.Style.STROKE);
      // Math.abs keeps the stroke width non-negative, so a width of -3 becomes 3.
      this.linePaint.setStrokeWidth(Math.abs(this.lineWidth ));
      this.linePaint.setColor(this.lineColor);
      this.linePaint.setAlpha(this.alpha  );
    }

  }

  @Override
  public void draw(IGeometry geometry, Canvas c, MapViewTransform mapViewTransform) {
    // Only polyline and multi-polyline geometries are drawn, and any other type returns without
    // drawing. The casts in the two helpers depend on this check.
    if (geometry.getGeometryType() == GeometryType.GeometryTypePolyline)
      drawPolyline(geometry, c, mapViewTransform);
    else if (geometry.getGeometryType() == GeometryType.GeometryTypeMultiPolyline)
      drawMultiPolyline(geometry, c, mapViewTransform);
  }

  public void drawPolyline(IGeometry geometry, Canvas c, MapViewTransform mapViewTransform) {
    GeoLine polyline = (GeoLine) geometry;
    Path path = new Path();
    path.rewind();
    int size = polyline.getPointCount();
    PointF screenPoint = new PointF();
    // One GeoPoint in the polyline's coordinate system is reused for every vertex, with its x and
    // y overwritten on each pass.
    GeoPoint mapPoint = new GeoPoint(polyline.getCoordinateSystem(), 0, 0);
    boolean ifPoint = false;
    double[] points = polyline.getPoints();
    {
      // Points form a flat array of x,y pairs, so vertex i reads indices 2i and 2i+1. The first
      // vertex starts the path with moveTo and the rest join it with lineTo. With zero points the
      // path stays empty and nothing appears.
      for (int i = 0; i < size; i++) {
        mapPoint.setX(points[i * 2]);
        mapPoint.setY(points[i * 2 + 1]);
        screenPoint = mapViewTransform.mapPoint2ScreenPoint(mapPoint);
        if (ifPoint) {
          path.lineTo(screenPoint.x, screenPoint.y);
        } else {
          path.moveTo(screenPoint.x, screenPoint.y);
          ifPoint = true;
        }
      }
    }
    // The border is stroked first and the line on top, so only the edges of the wider border
    // remain visible.
    c.drawPath(path, this.borderLinePaint);
    c.drawPath(path, this.linePaint);
  }

  public void drawPolyline(ArrayList<GeoPoint> geoPoints, Canvas c, MapViewTransform mapViewTransform) {
    Path path = new Path();
    path.rewind();
    PointF screenPoint = new PointF();
    boolean ifPoint = false;
    // Holds the list's monitor during the walk, so code that locks the same list cannot change it
    // between the size check and get.
    synchronized (geoPoints) {
      for (int i = 0; i < geoPoints.size(); i++) {
        screenPoint = mapViewTransform.mapPoint2ScreenPoint(geoPoints.get(i));
        if (ifPoint) {
          path.lineTo(screenPoint.x, screenPoint.y);
        } else {
          path.moveTo(screenPoint.x, screenPoint.y);
          ifPoint = true;
        }
      }
    }

    c.drawPath(path, this.borderLinePaint);
    c.drawPath(path, this.linePaint);
  }

  public void drawMultiPolyline(IGeometry geometry, Canvas c, MapViewTransform mapViewTransform) {
    GeoMultiLine mulitPolyline = (GeoMultiLine) geometry;
    // Each part becomes its own path through drawPolyline, so separate parts are never joined to
    // each other.
    for (int i = 0; i < mulitPolyline.getGeoLineCount(); i++) {
      GeoLine polyLine = mulitPolyline.getGeoLine(i);
      drawPolyline(polyLine, c, mapViewTransform);
    }
  }

  @Override
  public void setAlpha(int alpha) {
    this.alpha = alpha;
    // Re-applies the other current paint settings along with the new alpha.
    rebuildPaint();
  }

  /**
   * Stores the value as the pixel stroke width with no conversion. preLineWidth and the border
   * stroke keep their values, and a later setLineWidthToMM overwrites this one.
   */
  public void setFillWidth(float fillWidth) {
    this.lineWidth = fillWidth;
    rebuildPaint();
  }

  /**
   * Fills the whole canvas white with a closed rectangle path, then draws a sample horizontal line
   * across the middle with the border and line paints. height / 2 is integer division, so a
   * 25-pixel-high canvas puts the line at y 12.
   */
  @Override
  public void drawLegend(Canvas c) {// 写白底
    Paint white = new Paint();
    white.setStyle(Paint.Style.FILL);
    white.setColor(Color.WHITE);
    Path pathWhite = new Path();
    pathWhite.moveTo(0, 0);
    pathWhite.lineTo(c.getWidth(), 0);
    pathWhite.lineTo(c.getWidth(), c.getHeight());
    pathWhite.lineTo(0, c.getHeight());
    pathWhite.close();
    c.drawPath(pathWhite, white);

    Path path = new Path();
    path.moveTo(0, c.getHeight() / 2);
    path.lineTo(c.getWidth(), c.getHeight() / 2);
    c.drawPath(path, this.borderLinePaint);
    c.drawPath(path, this.linePaint);
  }

  public void setLineColor(int lineColor) {
    this.lineColor = lineColor;
    rebuildPaint();
  }

  @Override
  public int getLineColor() {
    return lineColor;
  }

  public void setBorderColor(int borderColor) {
    this.borderColor = borderColor;
    rebuildPaint();
  }

  public int getBorderColor() {
    return borderColor;
  }

  /**
   * Recomputes both pixel widths: the border one from the new value plus the stored borderMMWidth.
   */
  public void setLineWidthToMM(float lineWidthToMM) {
    this.preLineWidth = lineWidthToMM;
    this.lineWidth = SymbolUtils.complexToDimensionPixelSize(5, lineWidthToMM);
    this.borderWidth = SymbolUtils.complexToDimensionPixelSize(5, lineWidthToMM + this.borderMMWidth);
    rebuildPaint();
  }

  /**
   * Returns the unconverted width, not the pixel stroke width used for drawing.
   */
  public float getLineWidth() {
    return preLineWidth;
  }

  /**
   * Converts the stored line width plus the new border width and leaves the line stroke unchanged.
   */
  public void setBorderWidthToMM(float borderWidthToMM) {
    this.borderMMWidth = borderWidthToMM;
    this.borderWidth = SymbolUtils.complexToDimensionPixelSize(5, this.preLineWidth + borderWidthToMM);
    rebuildPaint();
  }

  public float getBorderWidth() {
    return this.borderMMWidth;
  }

}
