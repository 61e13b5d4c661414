/*
 * Renders polygon and multi-polygon geometries onto an Android canvas as a filled area with a
 * stroked border. GeometryUtils turns the geometry and the map view transform into two reused
 * paths, a fill path and a border path. The fill path is painted with brushPaint when filling is
 * on, and the border path is then stroked with paint over it. Both Paint objects are rebuilt by
 * rebuildPaint from the stored colours, pixel width and alpha, and the constructor and every
 * setter call it. The border width is kept twice: in millimetres for getBorderWidth and in pixels
 * for drawing.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.TypedValue;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 面符号
 *
 */
public class SimplePolygonSymbol implements IPolygonSymbol{
    private boolean isFill = true;
    private int borderColor;
    private int fillColor;
    /**
     * Border width in millimetres exactly as given; this is what getBorderWidth returns.
     */
    private float borderMMWidth;
    /**
     * The same width converted to pixels by SymbolUtils; used as the stroke width and passed to
     * GeometryUtils when the paths are built.
     */
    private float borderWidth;
    private Paint paint = new Paint();
    private Paint brushPaint = new Paint();
    private static final int TRANS_ALPHA = 0x18;
    /**
     * Fill alpha from 0 to 255, set again on brushPaint right before each fill.
     */
    private int alpha = 255;

    /**
     * Shared by every draw call on this instance and cleared at its start, so outlines from a
     * previous geometry never carry over.
     */
    private Path fillPath = new Path();
    private Path borderPath = new Path();

    public SimplePolygonSymbol(float borderWidth, int borderColor, boolean isFill, int fillColor) {
        this.borderMMWidth = borderWidth;
        this.borderWidth = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, borderWidth);
        this.isFill = isFill;
        this.borderColor = borderColor;
        this.fillColor = fillColor;
        rebuildPaint();
    }

    /**
     * Copies the current state into both paints. When filling is off, brushPaint only switches to
     * STROKE and keeps its old colour and alpha, but draw does not use it in that case.
     */
    private void rebuildPaint(){
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(this.borderWidth);
        paint.setColor(borderColor);
        paint.setStrokeJoin(Paint.Join.ROUND);//设置当线条边界交接处两条线段如何绘制，有斜切、斜接和圆角，默认为斜接
        if (this.isFill) {
            brushPaint.setStyle(Paint.Style.FILL);
            brushPaint.setColor(fillColor);
            brushPaint.setAlpha(alpha);
            brushPaint.setStrokeMiter(1.7f);//设置在图纸上以 stroke 方式绘图或文本时的极限值
        }else {
            brushPaint.setStyle(Paint.Style.STROKE);
        }
    }

    @Override
    public void draw(IGeometry geometry, Canvas c, MapViewTransform mapViewTransform) {
        if (geometry != null) {
            // rewind empties the paths but keeps their storage for reuse; without it the new
            // outline would be appended to the old one.
            fillPath.rewind();
            borderPath.rewind();
            if (geometry instanceof GeoPolygon) {
                GeoPolygon polygon = (GeoPolygon) geometry;
                // A null reference transform makes GeometryUtils build the paths from the current
                // transform alone.
                GeometryUtils.geoPolygonToPath(fillPath, borderPath, borderWidth, polygon, null, mapViewTransform);
            }else if (geometry instanceof GeoMultiPolygon) {
                GeoMultiPolygon polygon = (GeoMultiPolygon) geometry;
                GeometryUtils.geoMultiPolygonToPath(fillPath,borderPath, borderWidth, polygon, null, mapViewTransform);
            }
            // Any other geometry type leaves both paths empty, so the two drawPath calls below
            // paint nothing.
            if (isFill) {
                brushPaint.setAlpha(alpha);
                c.drawPath(fillPath, brushPaint);
            }
            // The border is stroked after the fill so it stays visible over the edge of the fill.
            c.drawPath(borderPath, paint);
        }
    }

    /**
     * Same steps as the three-argument draw, except that GeometryUtils receives a reference
     * transform together with the current one instead of null.
     */
    public void draw(IGeometry geometry, Canvas c, MapViewTransform referBorderMapViewTransform, MapViewTransform currentMapViewTransform) {
        if (geometry != null) {
            fillPath.rewind();
            borderPath.rewind();
            if (geometry instanceof GeoPolygon) {
                GeoPolygon polygon = (GeoPolygon) geometry;
                GeometryUtils.geoPolygonToPath(fillPath, borderPath, borderWidth, polygon, referBorderMapViewTransform, currentMapViewTransform);
            }else if (geometry instanceof GeoMultiPolygon) {
                GeoMultiPolygon polygon = (GeoMultiPolygon) geometry;
                GeometryUtils.geoMultiPolygonToPath(fillPath,borderPath, borderWidth, polygon, referBorderMapViewTransform, currentMapViewTransform);
            }
            if (isFill) {
                brushPaint.setAlpha(alpha);
                c.drawPath(fillPath, brushPaint);
            }
            c.drawPath(borderPath, paint);
        }
    }

    @Override
    public boolean isFill() {
        return isFill;
    }

    public void setFill(boolean fill) {
        isFill = fill;
        rebuildPaint();
    }

    /**
     * Paints a swatch over the whole canvas in three layers: opaque white, then the fill colour,
     * then the border stroke from paint. The alpha field is not used here, so a visible swatch is
     * always fully opaque.
     */
    @Override
    public void drawLegend(Canvas c) {
        Paint whitePaint = new Paint();
        Paint legendPaint = new Paint();
        legendPaint.setStyle(Paint.Style.FILL);
        legendPaint.setColor(fillColor);
        // With filling off the fill layer is fully transparent, so the swatch shows white inside
        // the border.
        if (isFill) {
            legendPaint.setAlpha(255);
        } else {
            legendPaint.setAlpha(0);
        }
        legendPaint.setStrokeMiter(1.7f);//设置在图纸上以 stroke 方式绘图或文本时的极限值

        whitePaint.setStyle(Paint.Style.FILL);
        whitePaint.setColor(Color.WHITE);

        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(c.getWidth(), 0);
        path.lineTo(c.getWidth(), c.getHeight());
        path.lineTo(0, c.getHeight());
        path.close();
        c.drawPath(path, whitePaint);
        c.drawPath(path, legendPaint);
        // The stroke runs along the canvas edges, so only its inner half falls within the canvas.
        c.drawPath(path, paint);
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        rebuildPaint();
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        rebuildPaint();
    }

    /**
     * The pixel width is recalculated here, so both stored widths stay in step.
     */
    public void setBorderMMWidth(float borderMMWidth) {
        this.borderMMWidth = borderMMWidth;
        this.borderWidth = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM,borderMMWidth);
        rebuildPaint();
    }

    /**
     * The value reaches brushPaint through rebuildPaint only when filling is on, and draw applies
     * it again before each fill.
     */
    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
        rebuildPaint();
    }

    @Override
    public int getFillColor() {
        return fillColor;
    }

    @Override
    public float getBorderWidth() {
        return borderMMWidth;
    }

    @Override
    public int getBorderColor() {
        return borderColor;
    }
}
