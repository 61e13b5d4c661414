/*
 * Marks a capture point by drawing a cross through the point, then the parent symbol's circle on
 * top.
 */
package main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol;

import android.graphics.Canvas;

/**
 * 捕捉点的符号
 */
public class CatchPointSymbol extends SimplePointSymbol {

    public CatchPointSymbol(String ptShapeType, float size, float borderWidth, int borderColor, boolean isFill,
            int fillColor) {
        super(ptShapeType, size, borderWidth, borderColor, isFill, fillColor);
    }

    @Override
	protected void DrawCircle(Canvas c, float x, float y) {
        // 画叉
        c.drawLine(x - sizeInPixel, y, x + sizeInPixel, y, paint);
        // Each arm reaches sizeInPixel from the centre, so the cross spans twice that length.
        c.drawLine(x, y - sizeInPixel, x, y + sizeInPixel, paint);
        super.DrawCircle(c, x, y);
    }

}
