/*
 * Square SurfaceView that hands satellite drawing to a DrawSatellitesThread. The thread is created
 * and started in surfaceCreated, gets the size in surfaceChanged, and is stopped in
 * surfaceDestroyed, onPause, onDestroy, clear and when the view is hidden. Each public method
 * forwards to the current thread and does nothing before the first surface exists.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.location.GpsSatellite;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import java.util.List;

/**
 * Description: 卫星绘制的view
 */
public class SatellitesView extends SurfaceView implements SurfaceHolder.Callback {
    private Context mContext;
    private SurfaceHolder holder;
    private int padding;//边距
    private DrawSatellitesThread thread;

    /**
     * Measures a square whose side is the smaller of the two spec sizes; for example, 800×600
     * gives 600×600.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int min = Math.min(width, height);
        this.setMeasuredDimension(min, min);
    }

    public SatellitesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        float density = context.getResources().getDisplayMetrics().density;
        this.setKeepScreenOn(true);
        SurfaceHolder holder = getHolder();
        holder.addCallback(this);
        padding = (int) (16 * density);
    }

    public DrawSatellitesThread getThread() {
        return thread;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility != View.VISIBLE) {
            onPause();
        }
    }

    public void repaintSatellites(List<GpsSatellite> sa) {
        if (thread != null) {
            thread.repaintSatellites(sa);
        }

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Any earlier thread is told to stop before being replaced, so two draw threads do not
        // drive the same surface.
        this.holder = holder;
        if (thread != null) {
            thread.setRunning(false);
        }
        thread = new DrawSatellitesThread(holder, mContext);
        thread.start();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (thread != null) {
            thread.setSurfaceSize(width, height, 0);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (thread != null) {
            thread.setRunning(false);
        }
    }

    public void onPause() {
        if (thread != null) {
            thread.setRunning(false);
        }
    }

    public void onDestroy() {
        if (thread != null) {
            thread.setRunning(false);
            // Stops drawing before releasing the thread's bitmaps.
            thread.recycleAllBitmap();
        }
    }

    public void clear() {
        if (thread != null) {
            thread.setRunning(false);
            // Stops the thread before resetting its background.
            thread.initBackGround();
        }

    }

    public void startDrawGPS() {
        if (thread != null) {
            thread.setRunning(true);
        }
    }
}
