/*
 * Draws one of six line-hatch patterns across the whole view, chosen by value: 0 horizontal, 1
 * vertical, 2 slash, 3 backslash, 4 grid, 5 crossed diagonals. All lines share one 1dp paint whose
 * color comes from setColor. The line gap is held in pixels and defaults to 4dp. onSizeChanged
 * caches the view size, and each pattern derives its line count from that size and the gap.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.jakewharton.disklrucache.DiskLruCache;

public class InvertStyleView extends View {
    private int color = Color.BLACK;
    private int value = 0;
    private float density;
    private Paint paint;
    private float spacing;

    public InvertStyleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        density = context.getResources().getDisplayMetrics().density;
        paint = new Paint(color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(1 * density);
        spacing = 4 * density;
    }

    public InvertStyleView(Context context) {
        this(context, null);
    }

    public InvertStyleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
        invalidate();
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        invalidate();
    }

    public void setSpacing(float spc) {
        // spc is given in dp and stored in pixels; 5 at density 2 becomes 10 px.
        spacing = density * spc;
        invalidate();
    }

    private int w;
    private int h;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.w = w;
        this.h = h;

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Values outside 0 to 5 match no case, so nothing is drawn.
        switch (value) {
            case 0:
                drawHorizontalLine(canvas);
                break;
            case 1:
                drawVerticalLine(canvas);
                break;
            case 2:
                drawSlashLine(canvas);
                break;
            case 3:
                drawBackslashLine(canvas);
                break;
            case 4:
                drawGridLine(canvas);
                break;
            case 5:
                drawSlashGridLine(canvas);
                break;
        }
    }

    DiskLruCache diskLruCache;

    private void drawGridLine(Canvas canvas) {
        // Offsets come from h only and serve both directions, so the grid is even on both axes
        // only in a square view such as the 32dp preview.
        int size = (int) (h / spacing);
        float m = (h - (size * spacing) + spacing) / 2;
        for (int i = 0; i < size; i++) {
            canvas.drawLine(0, m, w, m, paint);
            canvas.drawLine(m, 0, m, h, paint);
            m += spacing;
        }
    }

    private void drawSlashGridLine(Canvas canvas) {
        // The diagonal step is widened to spacing/0.8. With w = 96 and spacing = 12, size = 6 and
        // margin = 96/6 = 16. Because w/size is integer division, w must be at least spacing/0.8
        // so that size is not 0.
        int size = (int) (w / (spacing / 0.8));
        float margin = w / size;
        float x = 0;
        float n = margin;
        for (int i = 0; i < size + 1; i++) {
            canvas.drawLine(x, 0, w, h - x, paint);
            canvas.drawLine(0, x, w - x, h, paint);
            canvas.drawLine(n, 0, 0, n, paint);
            canvas.drawLine(w, n, n, h, paint);
            x += margin;
            n += margin;
        }
    }

    private void drawBackslashLine(Canvas canvas) {
        int size = (int) (w / (spacing / 0.8));
        float margin = w / size;
        float x = 0;
        for (int i = 0; i < size; i++) {
            // At x = 0 both calls draw the main diagonal; later passes add one parallel line above
            // it and one below, margin apart.
            canvas.drawLine(x, 0, w, h - x, paint);
            canvas.drawLine(0, x, w - x, h, paint);
            x += margin;
        }
    }

    private void drawSlashLine(Canvas canvas) {
        int size = (int) (w / (spacing / 0.8));
        float margin = w / size;
        float x = margin;
        for (int i = 0; i < size; i++) {
            // Each pass draws a line across the top-left triangle, from (x,0) to (0,x), and one
            // across the bottom-right triangle, from (w,x) to (x,h).
            canvas.drawLine(x, 0, 0, x, paint);
            canvas.drawLine(w, x, x, h, paint);
            x += margin;
        }
    }

    private void drawVerticalLine(Canvas canvas) {
        int size = (int) (w / spacing);
        // Same centring as drawHorizontalLine, applied along the width.
        float x = (w - (size * spacing) + spacing) / 2;
        for (int i = 0; i < size; i++) {
            canvas.drawLine(x, 0, x, h, paint);
            x += spacing;
        }
    }

    private void drawHorizontalLine(Canvas canvas) {
        int size = (int) (h / spacing);
        // Lines are centred: with h = 96 and spacing = 12, size = 8 and y starts at 6, giving
        // lines at 6, 18 … 90 with equal 6 px margins.
        float y = (h - (size * spacing) + spacing) / 2;
        for (int i = 0; i < size; i++) {
            canvas.drawLine(0, y, w, y, paint);
            y += spacing;
        }
    }
}
