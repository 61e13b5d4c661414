/*
 * Draws a bitmap stretched to the drawable's bounds, less a margin on every side, with rounded
 * corners. The constructor puts the bitmap in a clamped shader on the paint. Each draw fits that
 * shader to the current inset rectangle by a scale and a translation, then fills a rounded
 * rectangle with it. Alpha and colour filter go to the same paint.
 */
package com.draderio.mapzone.mzform.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * The history mark at the right of a cell: its bitmap scaled into the bounds, less a margin, with
 * corners rounded by radius.
 */
public class HistoryDrawable extends Drawable {

    private final Bitmap bitmap;
    private final int margin;
    private final float radius;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HistoryDrawable(Bitmap bitmap, int margin, float radius, int arcSize) {
        this.bitmap = bitmap;
        this.margin = margin;
        // The radius is capped by arcSize: a radius of 12 with an arcSize of 8 draws corners of 8.
        this.radius = Math.min(radius, arcSize);
        if (bitmap != null) {
            paint.setShader(new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        }
    }

    @Override
    public void draw(Canvas canvas) {
        // Without a bitmap the paint has no shader, so nothing is drawn. A zero-sized bitmap is
        // skipped so the scale below stays finite.
        if (bitmap == null || bitmap.getWidth() == 0 || bitmap.getHeight() == 0) {
            return;
        }
        RectF rect = new RectF(getBounds());
        rect.inset(margin, margin);
        Matrix matrix = new Matrix();
        // x and y scale separately. A 50×50 bitmap in bounds 0..100 with margin 10 gets an 80×80
        // rectangle, scale 1.6 each way, then moves to (10, 10).
        matrix.setScale(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        matrix.postTranslate(rect.left, rect.top);
        paint.getShader().setLocalMatrix(matrix);
        canvas.drawRoundRect(rect, radius, radius, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners leave pixels of the bounds
        // uncovered.
        return PixelFormat.TRANSLUCENT;
    }
}
