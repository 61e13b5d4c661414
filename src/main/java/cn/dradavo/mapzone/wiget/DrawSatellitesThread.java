package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.GpsSatellite;
import android.view.SurfaceHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the sky view of SatellitesView: the horizon, the 30 and 60 degree elevation rings and the
 * cardinal points as a background bitmap, and each satellite at its azimuth and elevation, green
 * when used in the fix and grey when not, with its number.
 */
public class DrawSatellitesThread extends Thread {
    private final SurfaceHolder holder;
    private final float density;
    private volatile boolean running = false;
    private int width;
    private int height;
    private Bitmap background;
    private List<GpsSatellite> satellites = new ArrayList<>();
    private final Paint satellitePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DrawSatellitesThread(SurfaceHolder holder, Context context) {
        this.holder = holder;
        this.density = context.getResources().getDisplayMetrics().density;
        textPaint.setColor(Color.BLACK);
        textPaint.setTextSize(10 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setRunning(boolean running) {
        this.running = running;
        synchronized (this) {
            notifyAll();
        }
    }

    public synchronized void setSurfaceSize(int width, int height, int padding) {
        this.width = width;
        this.height = height;
        initBackGround();
    }

    public synchronized void repaintSatellites(List<GpsSatellite> satellites) {
        this.satellites = new ArrayList<>(satellites);
        notifyAll();
    }

    /**
     * Draws the empty sky: the rings and the cardinal points.
     */
    public synchronized void initBackGround() {
        if (width <= 0 || height <= 0) {
            return;
        }
        recycleAllBitmap();
        satellites = new ArrayList<>();
        background = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(background);
        canvas.drawColor(Color.WHITE);
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setColor(Color.GRAY);
        float cx = width / 2f;
        float cy = height / 2f;
        float radius = radius();
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3f, ring);
        }
        canvas.drawLine(cx - radius, cy, cx + radius, cy, ring);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, ring);
        canvas.drawText("N", cx, cy - radius - 2 * density, textPaint);
        canvas.drawText("S", cx, cy + radius + 10 * density, textPaint);
        canvas.drawText("E", cx + radius + 6 * density, cy, textPaint);
        canvas.drawText("W", cx - radius - 6 * density, cy, textPaint);
        drawFrame();
    }

    private float radius() {
        return Math.min(width, height) / 2f - 16 * density;
    }

    public synchronized void recycleAllBitmap() {
        if (background != null && !background.isRecycled()) {
            background.recycle();
        }
        background = null;
    }

    /**
     * The point of the sky view where a satellite at this azimuth and elevation stands: the
     * zenith in the centre, the horizon on the outer ring, north up.
     */
    private static float[] skyPosition(float azimuth, float elevation, float cx, float cy, float radius) {
        double r = radius * (90 - elevation) / 90.0;
        double a = Math.toRadians(azimuth);
        return new float[]{(float) (cx + r * Math.sin(a)), (float) (cy - r * Math.cos(a))};
    }

    private synchronized void drawFrame() {
        Canvas canvas = holder.lockCanvas();
        if (canvas == null) {
            return;
        }
        try {
            if (background != null) {
                canvas.drawBitmap(background, 0, 0, null);
            }
            float cx = width / 2f;
            float cy = height / 2f;
            for (GpsSatellite satellite : satellites) {
                float[] p = skyPosition(satellite.getAzimuth(), satellite.getElevation(), cx, cy, radius());
                satellitePaint.setColor(satellite.usedInFix() ? 0xFF2E7D32 : Color.LTGRAY);
                canvas.drawCircle(p[0], p[1], 8 * density, satellitePaint);
                canvas.drawText(String.valueOf(satellite.getPrn()), p[0], p[1] + 4 * density, textPaint);
            }
        } finally {
            holder.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * Draws once a second while running; a paused thread ends once its surface is gone.
     */
    @Override
    public void run() {
        while (running || holder.getSurface().isValid()) {
            synchronized (this) {
                try {
                    wait(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
            if (running && width > 0) {
                drawFrame();
            }
        }
    }
}
