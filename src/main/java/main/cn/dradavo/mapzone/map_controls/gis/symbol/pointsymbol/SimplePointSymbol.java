/*
 * Draws map point geometries as a circle, square, triangle or icon-font glyph, with sizes given in
 * millimetres and turned into pixels when set. Construction and the setters store the style
 * values, and rebuildPaint copies them into the shared Paint objects that every draw routine
 * reads. draw turns each point to a screen position through the MapViewTransform and picks a shape
 * routine from the shape-type string. Several public drawPoints overloads take points already in
 * screen coordinates and skip the transform. A focus flag adds a blue and white ring around each
 * drawn point.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.TypedValue;

import com.calvira.dradavo.utils.MapzoneConfig;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * <p/>
 * 功能：简单外观的PointSymbol <br/>
 * <p/>
 */
public class SimplePointSymbol implements ISymbol {
    /**
     * Shape-type keys compared by string value in the switches below; a key with no matching case
     * leaves the paints untouched in rebuildPaint and is drawn as a circle by drawPoint and
     * drawLegend.
     */
    public static final String PointStyleCircle = "circle";
    public static final String PointStyleSquare = "square";
    public static final String PointStyleTrangle = "triangle";
    public static final String PointStyleIconFont = "IconFont";
    public static final String PointStyleRectangle = "rectangle";
    /**
     * Colour for the stroked outline, and the text colour in icon-font mode.
     */
    protected int borderColor;
    protected Paint paint = new Paint();//未填充
    protected Paint brushPaint = new Paint();//填充画刷

    /**
     * Each millimetre size has a pixel twin that the setters recompute together; drawing reads
     * only the pixel values.
     */
    protected float sizeInPixel = 10;//点的大小
    protected float sizeInMM = 2;

    protected float borderWidthInMM = 0.4f;//边框宽度
    protected float borderWidthInPixel = 10;

    //聚焦
    private float focusSizeInPixel = 25;//聚焦size
    private final float DEFAULT_FOCUS_SIZE_INMM = 3f;
    /**
     * The focus ring sizes are reset to these defaults in init and have no setter, so every
     * instance shares the same ring.
     */
    private float focusSizeInMM = DEFAULT_FOCUS_SIZE_INMM;

    private final float DEFAULT_FOCUS_BORDER_WIDTH_INMM = 0.2f;//边框
    private final float DEFAULT_FOCUS_BORDER2_WIDTH_INMM = 0.3f;
    private float focusBorderInPixel = 1;
    private float focusBorderInMM = DEFAULT_FOCUS_BORDER_WIDTH_INMM;
    private float focusBorder2InPixel = 2.5f;
    private float focusBorder2InMM = DEFAULT_FOCUS_BORDER2_WIDTH_INMM;
    protected Paint focusBorderPaint = new Paint();//边框
    protected Paint focusBorder2Paint = new Paint();//第二个
    private boolean isFocus = false;//是否聚焦

    private String pointStyleShapeType;
    /**
     * Reused by DrawIconFont to measure text, so no Rect is allocated per draw.
     */
    private Rect rect = new Rect();
    /**
     * Fill alpha used only by the square shape; circle and triangle fills take alpha instead.
     */
    private int fillTransparent = 255;
    /**
     * Stroke alpha, and fill alpha for circles and triangles; it reaches the paints only when
     * rebuildPaint runs.
     */
    private int alpha = 255;


    //fillColor 填充颜色
    private int fillColor;
    private boolean isFill;
    private String iconFontText = "";

    public SimplePointSymbol(String pointStyleShapeType, float sizeInMM,
                             float BorderWidthToMM, int borderColor, boolean isFill, int fillColor) {
        // Passes 255 as the fill transparency, so square fills start fully opaque.
        init(pointStyleShapeType, sizeInMM, BorderWidthToMM, borderColor, isFill, fillColor, 255);
    }

    public SimplePointSymbol(String pointStyleShapeType, float sizeInMM,
                             float BorderWidthToMM, int borderColor, boolean isFill, int fillColor, int transparent) {
        init(pointStyleShapeType, sizeInMM, BorderWidthToMM, borderColor, isFill, fillColor, transparent);
    }

    /**
     * All fields are assigned before rebuildPaint, which must run last because it reads them; a
     * null shape type makes its String switch throw a NullPointerException.
     */
    private void init(String pointStyleShapeType, float sizeInMM,
                      float BorderWidthToMM, int borderColor, boolean isFill, int fillColor, int transparent) {
        this.borderWidthInMM = BorderWidthToMM;
        this.pointStyleShapeType = pointStyleShapeType;
        this.sizeInMM = sizeInMM;
        this.sizeInPixel = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, sizeInMM);
        this.borderWidthInMM = BorderWidthToMM;
        this.borderWidthInPixel = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, BorderWidthToMM);
        this.focusSizeInMM = DEFAULT_FOCUS_SIZE_INMM;
        focusSizeInPixel = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, focusSizeInMM);

        this.focusBorderInMM = DEFAULT_FOCUS_BORDER_WIDTH_INMM;
        focusBorderInPixel = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, focusBorderInMM);

        this.focusBorder2InMM = DEFAULT_FOCUS_BORDER2_WIDTH_INMM;
        focusBorder2InPixel = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, focusBorder2InMM);

        this.borderColor = borderColor;
        this.isFill = isFill;
        this.fillColor = fillColor;
        this.fillTransparent = transparent;
        rebuildPaint();
    }

    public String getPointSymbolShapeType() {
        return pointStyleShapeType;
    }

    /**
     * Changes only the key the draw switches read; unlike setShapeType it does not rebuild the
     * paints, so they keep the previous shape's setup.
     */
    public void setPointSymbolShapeType(String pointSymbolShapeType) {
        this.pointStyleShapeType = pointSymbolShapeType;
    }

    public String getIconFontText() {
        return iconFontText;
    }

    public void setIconFontText(String iconFontText) {
        this.iconFontText = iconFontText;
    }

    public void setShapeType(String shapeType) {
        this.pointStyleShapeType = shapeType;
        rebuildPaint();
    }

    public int getAlpha() {
        return alpha;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void setFillColor(int color) {
        this.fillColor = color;
        rebuildPaint();
    }

    public int getBorderColor() {
        return borderColor;
    }

    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        rebuildPaint();
    }

    public void setBorderWidthToMM(float borderWidthToMM) {
        this.borderWidthInMM = borderWidthToMM;
        this.borderWidthInPixel = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, borderWidthToMM);
        rebuildPaint();
    }

    public void setSizeInMM(float sizeInMM) {
        this.sizeInMM = sizeInMM;
        this.sizeInPixel = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, sizeInMM);
        rebuildPaint();
    }

    public float getSizeInMM() {
        return sizeInMM;
    }

    public float getBorderWidthInMM() {
        return borderWidthInMM;
    }

    /**
     * Derives every paint setting from the current fields, so each setter that changes a drawn
     * property calls it afterwards.
     */
    private void rebuildPaint() {
        paint.setTypeface(Typeface.DEFAULT);
        // Without fill the shapes' body is drawn in no colour, so only their border shows.
        brushPaint.setColor(Color.TRANSPARENT);
        switch (pointStyleShapeType) {
            case PointStyleCircle:
                paint.setStyle(Paint.Style.STROKE);
                // Colour is set before alpha because Paint.setColor also replaces the alpha with
                // the colour's own alpha channel; the reverse order would drop alpha.
                paint.setColor(borderColor);
                paint.setStrokeWidth(borderWidthInPixel);
                paint.setAlpha(alpha);

                if (isFill) {
                    brushPaint.setStyle(Paint.Style.FILL);
                    brushPaint.setColor(fillColor);
                    brushPaint.setAlpha(alpha);
                }
                break;
            case PointStyleSquare:
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(borderColor);
                paint.setStrokeWidth(borderWidthInPixel);
                paint.setAlpha(alpha);
                if (isFill) {
                    brushPaint.setStyle(Paint.Style.FILL);
                    brushPaint.setColor(fillColor);

                    // Squares take their fill alpha from fillTransparent rather than alpha.
                    brushPaint.setAlpha(fillTransparent);
                }
                break;
            case PointStyleTrangle:
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(borderColor);
                paint.setStrokeWidth(borderWidthInPixel);
                paint.setAlpha(alpha);

                if (isFill) {
                    brushPaint.setStyle(Paint.Style.FILL);
                    brushPaint.setColor(fillColor);
                    brushPaint.setAlpha(alpha);
                }
                break;
            case PointStyleIconFont:
                // The font is loaded from the app assets on every rebuild in icon mode; the glyph
                // is drawn 1.5 times the point size, e.g. 10 px gives 15 px text.
                Typeface tf = Typeface.createFromAsset(MapzoneConfig.getInstance().getmContext().getAssets(), "fonts/iconfont.ttf");
                paint.setTypeface(tf);
                paint.setTextSize(sizeInPixel * 1.5f);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(borderColor);
                paint.setStrokeWidth(borderWidthInPixel);
                break;
        }

        //聚焦
        focusBorderPaint.setStyle(Paint.Style.STROKE);
        focusBorderPaint.setColor(Color.BLUE);
        focusBorderPaint.setStrokeWidth(focusBorderInPixel);

        focusBorder2Paint.setStyle(Paint.Style.STROKE);
        focusBorder2Paint.setColor(Color.WHITE);
        focusBorder2Paint.setStrokeWidth(focusBorder2InPixel);

        focusBorderPaint.setAntiAlias(true);
        focusBorder2Paint.setAntiAlias(true);
    }

    @Override
    public void draw(IGeometry geometry, Canvas c,
                     MapViewTransform mapViewTransform) {
        // Geometries other than points and multipoints draw nothing.
        if (geometry.getGeometryType() == GeometryType.GeometryTypePoint) {
            drawPoint(geometry, c, mapViewTransform);
        } else if (geometry.getGeometryType() == GeometryType.GeometryTypeMultiPoint) {
            drawMultiPoint(geometry, c, mapViewTransform);
        }
    }

    private void drawPoint(IGeometry geometry, Canvas c,
                           MapViewTransform mapViewTransform) {
        GeoPoint geoPoint = (GeoPoint) geometry;
        PointF screenPoint = new PointF();
        // The screen position replaces the PointF created above.
        screenPoint = mapViewTransform.mapPoint2ScreenPoint(geoPoint);
        switch (pointStyleShapeType) {
            case PointStyleCircle:
                DrawCircle(c, screenPoint.x, screenPoint.y);
                break;
            case PointStyleSquare:
                DrawSqure(c, screenPoint.x, screenPoint.y, sizeInPixel / 2);
                break;
            case PointStyleTrangle:
                DrawSqure1(c, screenPoint.x, screenPoint.y, sizeInPixel);
                break;
            case PointStyleIconFont:
                DrawIconFont(c, screenPoint.x, screenPoint.y);
                break;
            default:
                DrawCircle(c, screenPoint.x, screenPoint.y);
                break;
        }
        if (isFocus()) {
            // The ring is drawn after the shape so it stays on top.
            DrawFocusCircle(c, screenPoint.x, screenPoint.y);
        }
    }

    /**
     * Each member point goes through drawPoint, so a focused symbol rings every point of the set.
     */
    private void drawMultiPoint(IGeometry geometry, Canvas c,
                                MapViewTransform mapViewTransform) {
        GeoMultiPoint geoMultiPoint = (GeoMultiPoint) geometry;
        int nPointsCount = geoMultiPoint.getGeoPointCount();
        for (int i = 0; i < nPointsCount; i++) {
            GeoPoint geoPoint = geoMultiPoint.getGeoPoint(i);
            drawPoint(geoPoint, c, mapViewTransform);
        }

    }

    /**
     * 屏幕点快速画
     * @param points
     * @param c
     */
    public void drawPoints(float[] points,Canvas c){
        // Both branches call the same routine, so the shape type does not change how these screen
        // points are drawn.
        switch (pointStyleShapeType) {
            case PointStyleCircle:
                DrawCirclePoints(c,points);
                break;
            default:
                DrawCirclePoints(c,points);
                break;
        }
    }

    /**
     * Reads the array as segments of four floats (x1, y1, x2, y2); the first start point is drawn
     * once and then each end point, so chained segments draw each shared vertex once; each point
     * is drawn with DrawSqure, and a length that is not a multiple of four runs past the array
     * end.
     */
    private void DrawCirclePoints(Canvas c,float[] points){
        for (int i = 0; i < points.length; i +=4) {
            if(i == 0){
                DrawSqure(c,points[i],points[i+1],sizeInPixel / 2);
            }
            DrawSqure(c,points[i+2],points[i+3],sizeInPixel / 2);
        }
    }

    /**
     * The fill square has half-side sizeInPixel; the outline is grown by half the stroke width
     * because a stroke is centred on its path, so its inner edge meets the fill edge. Example:
     * half-side 10, border 4 gives a fill from x-10 to x+10 and a stroke path at ±12 covering 10
     * to 14.
     */
    private void DrawSqure(Canvas c, float x, float y, float sizeInPixel) {
        c.drawRect(x - sizeInPixel, y - sizeInPixel, x + sizeInPixel, y + sizeInPixel, brushPaint);
        sizeInPixel += borderWidthInPixel / 2;
        c.drawRect(x - sizeInPixel, y - sizeInPixel, x + sizeInPixel, y + sizeInPixel, paint);
    }

    /**
     * Draws an upward triangle with corners (x-s/2, y+s/2), (x+s/2, y+s/2) and (x, y-s/2); the
     * fill path is closed before drawing.
     */
    private void DrawSqure1(Canvas c,
                            float x, float y, float sizeInPixel) {
        Path path = new Path();

        path.moveTo(x - (sizeInPixel / 2), y + (sizeInPixel / 2));

        path.lineTo(x + (sizeInPixel / 2), y + (sizeInPixel / 2));


        path.lineTo(x, y - (sizeInPixel / 2));
        path.close();
        c.drawPath(path, brushPaint);

        // The outline side grows by half the border width, so each half-extent grows by a quarter
        // of it; with s 20 and border 4 the fill reaches ±10 and the outline ±11.
        sizeInPixel += borderWidthInPixel / 2;

        Path pathBorder = new Path();
        pathBorder.moveTo(x - (sizeInPixel / 2), y + (sizeInPixel / 2));

        pathBorder.lineTo(x + (sizeInPixel / 2), y + (sizeInPixel / 2));

        pathBorder.lineTo(x, y - (sizeInPixel / 2));
        pathBorder.close();
        c.drawPath(pathBorder, paint);

    }

    /**
     * Bounds are cleared and measured for the current text, then the text is shifted left by half
     * its width and its baseline put half its height below y, so the glyph sits roughly centred on
     * the point.
     */
    protected void DrawIconFont(Canvas c, float x, float y) {
        rect.set(0, 0, 0, 0);
        paint.getTextBounds(iconFontText, 0, iconFontText.length(), rect);
        c.drawText(iconFontText, x - rect.width() / 2, y + rect.height() / 2, paint);
    }

    /**
     * The outline radius is size/2 plus half the border, so the centred stroke spans from size/2
     * out to size/2 plus border; with size 20 and border 4 it covers radii 10 to 14. The fill is
     * drawn second, on top, with radius size/2.
     */
    protected void DrawCircle(Canvas c, float x, float y) {
        c.drawCircle(x, y, (borderWidthInPixel / 2) + (sizeInPixel / 2), paint);
        c.drawCircle(x, y, (sizeInPixel / 2), brushPaint);
    }

    /**
     * The wider white ring is drawn first and the narrower blue ring over it at the same radius,
     * leaving a blue circle with a thin white edge on each side.
     */
    protected void DrawFocusCircle(Canvas c, float x, float y) {
        c.drawCircle(x, y, focusSizeInPixel, focusBorder2Paint);
        c.drawCircle(x, y, focusSizeInPixel, focusBorderPaint);
    }

    /**
     * Takes x, y pairs; an odd-length array reads past its end on the last pair.
     */
    public void drawPoints(Canvas c, float[] floatPoints) {
        int nCount = floatPoints.length;
        for (int i = 0; i < nCount; i += 2) {
            float fltPtX = floatPoints[i];
            float fltPtY = floatPoints[i + 1];

            DrawCircle(c, fltPtX, fltPtY);
        }
    }

    /**
     * Both bounds are inclusive and stopIndex is the x index of the last point, so stopIndex + 1
     * must still be inside the array.
     */
    public void drawPoints(Canvas c, float[] floatPoints, int startIndex,
                           int stopIndex) {
        for (int i = startIndex; i <= stopIndex; i += 2) {
            float fltPtX = floatPoints[i];
            float fltPtY = floatPoints[i + 1];
            DrawCircle(c, fltPtX, fltPtY);
        }

    }

    /**
     * Paints the whole canvas white, then draws the symbol centred with the same shape routines
     * used on the map; the integer halves of width and height fix the centre.
     */
    @Override
    public void drawLegend(Canvas c) {
        //绘制背景图
        Paint paintBack = new Paint();
        paintBack.setStyle(Paint.Style.FILL);
        paintBack.setColor(Color.WHITE);
        Path path = new Path();
        path.moveTo(0, 0);
        path.lineTo(c.getWidth(), 0);
        path.lineTo(c.getWidth(), c.getHeight());
        path.lineTo(0, c.getHeight());
        path.close();
        c.drawPath(path, paintBack);


        switch (pointStyleShapeType) {
            case PointStyleCircle:
                DrawCircle(c, c.getWidth() / 2, c.getHeight() / 2);
                break;
            case PointStyleSquare:
                DrawSqure(c, c.getWidth() / 2, c.getHeight() / 2, sizeInPixel / 2);
                break;
            case PointStyleTrangle:
                DrawSqure1(c, c.getWidth() / 2, c.getHeight() / 2, sizeInPixel);
                break;
            case PointStyleIconFont:
                DrawIconFont(c, c.getWidth() / 2, c.getHeight() / 2);
                break;
            default:
                DrawCircle(c, c.getWidth() / 2, c.getHeight() / 2);
                break;
        }
    }

    public boolean isFocus() {
        return isFocus;
    }

    public void setFocus(boolean focus) {
        // Read on every drawPoint call, so the ring appears on the next draw without rebuilding
        // paints.
        isFocus = focus;
    }

    public int getFillTransparent() {
        return fillTransparent;
    }

    public void setFillTransparent(int fillTransparent) {
        // Only stored; square fills change on the next rebuildPaint call.
        this.fillTransparent = fillTransparent;
    }

    /**
     * 绘制空心圆（仅边框）
     */
    public void drawHollowCircle(Canvas canvas, PointF end) {
        canvas.drawCircle(end.x, end.y, (borderWidthInPixel / 2) + (sizeInPixel / 2), paint);
    }
}
