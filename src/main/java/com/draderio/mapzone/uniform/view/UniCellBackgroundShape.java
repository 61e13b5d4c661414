/*
 * ShapeDrawable for cell backgrounds: the stroke width is fixed at construction, while color and
 * paint style are changed later through setParam on that same paint.
 */
package com.draderio.mapzone.uniform.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

public class UniCellBackgroundShape extends ShapeDrawable {
    private Paint paint;

    public UniCellBackgroundShape(Shape s, int width) {
        super(s);
        paint = this.getPaint();
        // Has an effect only when setParam picks a style that includes a stroke.
        paint.setStrokeWidth(width);
    }

    public void setParam(Paint.Style style, int color) {
        paint.setColor(color);
        paint.setStyle(style);
    }

    @Override
    protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
        shape.draw(canvas, paint);
    }
}
