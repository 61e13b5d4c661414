/*
 * Draws outlined text labels at map points. The point is projected to screen coordinates through
 * MapViewTransform, and the text is drawn twice: first with textPaint (black, fake bold,
 * fill-and-stroke, 3 px stroke), shifted slightly, and then with textPaintIn (white, no stroke) at
 * the exact point. The white glyphs therefore sit on a dark halo. setFont and setTextSize update
 * both paints together so the two passes stay aligned.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.enums.TextHorizontalAlignment;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.enums.TextVerticalAlignment;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class SimpleTextSymbol implements ITextSymbol {
    /**
     * Pixel size from treating a value as points; it starts at 1 pt, but the paints start at 3 mm
     * until setTextSize is called.
     */
    private float textSize;
    /**
     * Unconverted argument of the last setTextSize call; starts at 1.
     */
    private float textSizeToMM = 1;
    /**
     * Outer, darker pass that forms the outline around the glyphs.
     */
    private TextPaint textPaint;
    /**
     * Inner white pass drawn over the outline.
     */
    private TextPaint textPaintIn;
    private Typeface typeface;
    private int color = Color.BLACK;
    private static SimpleTextSymbol simpleTextSymbol;
    /**
     * Stroke width in pixels of the outline pass; draw also derives its offset from this value.
     */
    private int strokeWidth = 3;
    private Context context;

    public SimpleTextSymbol() {
        this.textSize = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_PT, 1);
        this.textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.BLACK);
        textPaint.setStrokeWidth(strokeWidth);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setFakeBoldText(true);
        textPaint.setTextSize(SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 3));

        textPaintIn = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaintIn.setTextSize(SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 3));
        textPaintIn.setColor(Color.WHITE);
        textPaintIn.setStrokeWidth(0);
        textPaintIn.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaintIn.setFakeBoldText(false);

    }

    public boolean isUnderLine() {
        return textPaint.isUnderlineText();
    }

    public void setBreakCharacter(int breakCharacter) {
    }

    /**
     * Replaces only the outline paint; later setFont and setTextSize calls act on the new object,
     * and textPaintIn is left unchanged.
     */
    public void setTextPaint(TextPaint textPaint) {
        this.textPaint = textPaint;
    }

    public int getBreakCharacter() {
        return 0;
    }

    public boolean getClip() {
        return false;
    }

    public void setClip(boolean clip) {
    }

    public void setTextPath(Object textPath) {
    }

    public Object getTextPath() {
        return null;
    }

    public void setYOffset(int YOffset) {
    }

    public void setXOffset(int XOffset) {
    }

    public int getYOffset() {
        return 0;
    }

    public int getXOffset() {
        return 0;
    }

    /**
     * Integer division gives offsets from strokeWidth: with 3, x = -3 / 2 = -1 and y = 3 / 2 = 1.
     * The outline is drawn 1 px left and 1 px down, and the white pass is drawn afterwards at the
     * exact point so it lands on top.
     */
    public void draw(Canvas c, PointF point, String text) {
        float x = -strokeWidth / 2;
        float y = strokeWidth / 2;
        c.drawText(text, point.x +x, point.y + y , textPaint);
        c.drawText(text, point.x , point.y , textPaintIn);
    }

    public void draw(GeoPoint mapPoint, String text, Canvas mapControl, MapViewTransform mapViewTransform) {
        // text must not be null, because isEmpty is called on it; an empty string is swapped for a
        // fixed placeholder label so that something is still drawn.
        String label = text.isEmpty() ? "空的" : text;
        PointF point = mapViewTransform.mapPoint2ScreenPoint(mapPoint);
        draw(mapControl, point, label);
    }

    /**
     * The offsets are screen pixels added after projection, so they do not scale with the map.
     */
    public void drawOffset(GeoPoint mapPoint, String text, Canvas mapControl, MapViewTransform mapViewTransform, int offsetx, int offsety) {
        String label = text.isEmpty() ? "空的" : text;
        PointF point = mapViewTransform.mapPoint2ScreenPoint(mapPoint);
        point.x += offsetx;
        point.y += offsety;
        draw(mapControl, point, label);
    }

    /**
     * Draws nothing for a geometry; labels are drawn through the GeoPoint overloads.
     */
    @Override
    public void draw(IGeometry geometry, Canvas c, MapViewTransform mapViewTransform) {

    }

    @Override
    public float getAngle() {
        return 0;
    }

    @Override
    public void setAngle() {
    }

    @Override
    public int getColor() {
        return color;
    }

    @Override
    public void setColor(int color) {
        this.color = color;
    }


    @Override
    public void drawLegend(Canvas c) {

    }

    @Override
    public Typeface getFont() {
        return typeface;
    }

    @Override
    public void setFont(Typeface font) {
        // The typeface is set on both paints so the outline and fill glyphs have the same shape
        // and width.
        this.typeface = font;
        this.textPaint.setTypeface(font);
        this.textPaintIn.setTypeface(font);
    }

    @Override
    public void setTextSize(float Size) {
        // For example, setTextSize(10) stores 10 here and sets both paints to the pixel size of 10
        // pt.
        this.textSizeToMM = Size;
        this.textSize = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_PT, Size);

        this.textPaint.setTextSize(this.textSize);
        this.textPaintIn.setTextSize(this.textSize);
    }

    @Override
    public float getSize() {
        return 0;
    }

    @Override
    public float setSize(float Size) {
        return 0;
    }

    @Override
    public float getTextSize() {
        return textSize;
    }

    @Override
    public float getTextSizeToMM() {
        return textSizeToMM;
    }

    @Override
    public String getText() {
        return null;
    }

    @Override
    public void setText(String text) {
    }

    @Override
    public TextHorizontalAlignment getHorizontalAlignment() {
        return null;
    }

    @Override
    public void setHorizontalAlignment(TextHorizontalAlignment horizontalAlignment) {

    }

    @Override
    public boolean getRightToLeft() {
        return false;
    }

    @Override
    public void setRightToLeft(boolean rightToLeft) {

    }

    @Override
    public TextVerticalAlignment getVerticalAlignment() {
        return null;
    }

    @Override
    public void setVerticalAlignment(TextVerticalAlignment verticalAlignment) {

    }

    @Override
    public Rect getTextBounds(String text) {
        return null;
    }

    @Override
    public void setAlpha(int alpha) {

    }
}
