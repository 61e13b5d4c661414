/*
 * Draws a translucent blue rectangle between the point where a long press started and the finger's
 * current position, as reported through the SelectTool long-press callbacks. The three callbacks
 * share startPoint and endPoint: a long press sets the start, each move sets the end, and the end
 * of the move clears both. Each callback calls invalidate so that onDraw repaints. Nothing is
 * drawn until both points are set.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.View;

import main.cn.dradavo.mapzone.map_controls.gis.tool.SelectTool;

/**
 * Draws the frame that a press and drag on the map spans while selecting by region.
 */
public class FrameSelectionView extends View implements SelectTool.OnLongPressListener {

    private final Paint fillPaint = new Paint();
    private final Paint linePaint = new Paint();
    private PointF startPoint;
    private PointF endPoint;
    private SelectTool selectTool;

    public FrameSelectionView(Context context) {
        super(context);
        // Uses the outline's blue at alpha 48 of 255, so the map stays visible through the frame.
        fillPaint.setColor(Color.argb(48, 0, 120, 215));
        fillPaint.setStyle(Paint.Style.FILL);
        linePaint.setColor(Color.rgb(0, 120, 215));
        linePaint.setStyle(Paint.Style.STROKE);
        // Two density-independent pixels, converted to screen pixels.
        linePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
    }

    public void setSelectTool(SelectTool selectTool) {
        this.selectTool = selectTool;
    }

    public SelectTool getSelectTool() {
        return selectTool;
    }

    @Override
    public void onLongPressWindow(PointF screenPoint) {
        startPoint = screenPoint;
        // Clears any end point left from an earlier drag, so no stale frame shows before the first
        // move.
        endPoint = null;
        invalidate();
    }

    @Override
    public void onMoveAfterLongPress(PointF screenPoint) {
        endPoint = screenPoint;
        invalidate();
    }

    @Override
    public void onMoveEndAfterLongPress() {
        startPoint = null;
        endPoint = null;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (startPoint != null && endPoint != null) {
            // Min and max order the corners, so the frame draws the same whichever way the finger
            // moves; for example, start (100, 80) and end (40, 200) give left 40, top 80, right
            // 100 and bottom 200.
            float left = Math.min(startPoint.x, endPoint.x);
            float top = Math.min(startPoint.y, endPoint.y);
            float right = Math.max(startPoint.x, endPoint.x);
            float bottom = Math.max(startPoint.y, endPoint.y);
            // The fill is drawn first and the outline on top of it.
            canvas.drawRect(left, top, right, bottom, fillPaint);
            canvas.drawRect(left, top, right, bottom, linePaint);
        }
    }
}
