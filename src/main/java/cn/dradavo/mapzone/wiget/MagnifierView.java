/*
 * Draws a magnified, circular patch of the map's cached bitmap with a crosshair on a transparent
 * surface shown above other content. Callers push points with addTask; a worker thread started in
 * surfaceCreated keeps only the newest point, crops a square of size/scale pixels around it,
 * enlarges it scale times inside an oval mask and draws it on the locked surface canvas.
 * setBitmapSource must be called before the surface is created, because surfaceCreated reads the
 * map centre from it to queue the first point. closePrepare stops the worker by clearing the flag
 * and waking it.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import cn.dradavo.mapzone.R;

import java.util.LinkedList;

import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 放大镜控件，会根据地图中心位置不断绘制放大好了的bitmap
 */
public class MagnifierView extends SurfaceView implements SurfaceHolder.Callback {

    private static final String TAG = "MagnifierView";
    /**
     * Enlargement factor; the crop side is size/scale, so with a size of 150 px the worker crops
     * 50 px and shows it at 150 px.
     */
    private int scale = 3;
    private Paint mBitmapPaint;
    private Bitmap mBitmap;
    /**
     * Side length in pixels of the magnified image; the crosshair geometry is derived from it as
     * well.
     */
    private float size = getResources().getDimension(R.dimen.magnifier_size_in);
    //绘制的偏移量，得根据线的大小做偏移
    private float drawOffset = getResources().getDimension(R.dimen.magnifier_linesize_out) / 3f * 2;
    private Paint centerPaint;
    private Paint centerPaintOut;
    /**
     * Shift, in unscaled pixels, set by imageCrop when the crop box had to be pulled back inside
     * the bitmap and applied by getOvalBitmap so the touch point stays centred.
     */
    private float offsetX;
    private float offsetY;

    /**
     * 图片数据源
     */
    private MapControl bitmapSource;
    private int[] bitmapSourceLocation;
    /**
     * Surface canvas locked by the worker for the current frame; drawBitmap does nothing while it
     * is null.
     */
    private Canvas canvas;
    private SurfaceHolder holder;

    /**
     * Pending points, newest at the head; it is also the monitor the worker waits on and addTask
     * notifies. It is created in surfaceCreated.
     */
    private LinkedList<PointF> prepareQueue;
    private PrepareBitmapThread prepareBitmapThread;
    /**
     * Gates both addTask and the worker loop; set in surfaceCreated and cleared by closePrepare.
     */
    private boolean isCanPrepare = false;

    public MagnifierView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBitmapPaint = new Paint();
        // The wide white stroke is drawn under the thinner blue one so the crosshair shows a white
        // border on any map colour.
        centerPaintOut = new Paint();
        centerPaintOut.setAntiAlias(true);
        centerPaintOut.setStrokeWidth(getResources().getDimension(R.dimen.magnifier_linesize_out));
        centerPaintOut.setColor(Color.WHITE);
        centerPaintOut.setStyle(Paint.Style.FILL_AND_STROKE);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setStrokeWidth(getResources().getDimension(R.dimen.magnifier_linesize));
        centerPaint.setColor(Color.BLUE);
        centerPaint.setStyle(Paint.Style.STROKE);

        setFocusable(true);
        setClickable(true);
        holder = getHolder();
        holder.addCallback(this);
        // A translucent format with on-top ordering lets the pixels cleared in drawBitmap show
        // whatever lies underneath.
        holder.setFormat(PixelFormat.TRANSLUCENT);
        this.setZOrderOnTop(true);
    }

    private void drawBitmap() {
        if (canvas != null) {
            // Clearing with CLEAR mode wipes the previous frame and leaves the corners outside the
            // oval transparent.
            canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
            if (mBitmap != null) {
                //绘制的位置是偏移于size的
                canvas.drawBitmap(getOvalBitmap(mBitmap), drawOffset, drawOffset, mBitmapPaint);
            }
            //绘制十字，背景线
            canvas.drawLine(size / 4, size / 2, size * 3 / 4, size / 2, centerPaintOut);
            // Each arm spans the middle half of the square: with a size of 150 the lines run from
            // 37.5 to 112.5 through the centre at 75.
            canvas.drawLine(size / 2, size / 4, size / 2, size * 3 / 4, centerPaintOut);
            //绘制十字，前景线
            canvas.drawLine(size / 4, size / 2, size * 3 / 4, size / 2, centerPaint);
            canvas.drawLine(size / 2, size / 4, size / 2, size * 3 / 4, centerPaint);
        }
    }

    /**
     * 将图片剪成圆行
     *
     * @param bitmap 需要剪切的图
     * @return 剪切后的图像
     */
    public Bitmap getOvalBitmap(Bitmap bitmap) {
        // The output is scale times the crop size; a white oval filling it becomes the mask for
        // the SRC_IN draw below.
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth() * scale, bitmap.getHeight() * scale,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        canvas.save();
        int color = Color.WHITE;
        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth() * scale, bitmap.getHeight() * scale);
        RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);
        //平移后恢复原来的样子
        canvas.restore();
        //绘制时已经将原图进行放大，设置剪切框时可以忽略长宽的放大比例
        canvas.scale(scale, scale);
        //如果有偏移，也进行偏移
        canvas.translate(offsetX, offsetY);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        // Source and destination rectangles are equal, so under the scaled canvas the crop is
        // drawn one to one in scaled units and appears scale times larger, shifted by the offsets;
        // SRC_IN keeps it only inside the oval.
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * 设置数据中心控件
     *
     * @param mapControl 数据中心控件
     */
    public void setBitmapSource(MapControl mapControl) {
        // Must run before the surface is created, since surfaceCreated and the worker read the map
        // through this field.
        this.bitmapSource = mapControl;
        bitmapSourceLocation = new int[2];
        mapControl.getLocationInWindow(bitmapSourceLocation);
    }

    /**
     * 进行裁剪操作
     */
    private class PrepareBitmapThread extends Thread {
        @Override
        public void run() {
            super.run();
            // Each pass handles one frame; the queue lock is held for the whole frame, so addTask
            // callers wait until crop and draw finish.
            while (isCanPrepare) {
                //一直准备，等待任务
                synchronized (prepareQueue) {
                    // Waits for a point or for closePrepare, which clears the flag and wakes this
                    // loop.
                    while (isCanPrepare && prepareQueue.isEmpty()) {
                        try {
                            prepareQueue.wait();
                        } catch (InterruptedException e) {
                            Log.e(TAG, "InterruptedException:" + e.getMessage());
                        }
                    }
                    try {
                        // The canvas is locked before the point is taken so the crop and both
                        // draws land on the same frame.
                        canvas = MagnifierView.this.holder.lockCanvas();
                        // removeFirst takes the newest point because addTask pushes to the head.
                        // Older points are discarded. When closePrepare
                        // wakes the worker with an empty queue, this throws
                        // NoSuchElementException, which is logged.
                        PointF newestPoint = prepareQueue.removeFirst();
                        // Dropping the rest means a burst of touch moves costs only one crop.
                        prepareQueue.clear();
                        Bitmap cropReslut = imageCrop(bitmapSource.getGeoMap().getCacheBitmap(), newestPoint);
                        if (cropReslut != null) {
                            //将最后一次添加的裁剪图片绘制出来
                            setBitmap(cropReslut);
                            drawBitmap();
                        }
                    } catch (Exception e) {
                        Log.e(TAG, "Exception:" + e.getMessage());
                    } finally {
                        try {
                            // The canvas is posted even when the crop or draw failed, so the
                            // surface is not left locked; a failure here is only logged.
                            holder.unlockCanvasAndPost(canvas);
                        } catch (Exception e) {
                            Log.e(TAG, "Exception:" + e.getMessage());
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置要显示的图片
     *
     * @param bitmap 解析好的需要显示的图片
     */
    private void setBitmap(Bitmap bitmap) {
        // A null result keeps the current image; otherwise the old bitmap is recycled before being
        // replaced, and only the worker thread calls this.
        if (bitmap == null) {
            Log.e(TAG, "mBitmap == null");
        } else {
            if (mBitmap != null) {
                mBitmap.recycle();
            }
            mBitmap = bitmap;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //初始化准备任务队列
        isCanPrepare = true;
        // Each surface creation builds a fresh queue and worker.
        prepareQueue = new LinkedList<>();
        prepareBitmapThread = new PrepareBitmapThread();
        prepareBitmapThread.start();
        //先添加一个默认值
        addTask(new PointF(Double.valueOf(bitmapSource.getGeoMap().getMapCenterX()).intValue(),
                Double.valueOf(bitmapSource.getGeoMap().getMapCenterY()).intValue()));
    }

    /**
     * The worker is not stopped here; stopping it is left to closePrepare.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * 添加裁剪图片的任务
     *
     * @param touchPoint 触摸放大镜的那一点
     */
    public void addTask(PointF touchPoint) {
        // Points arriving before surfaceCreated or after closePrepare are ignored.
        if (isCanPrepare) {
            synchronized (prepareQueue) {
                // push adds at the head, which is why the worker's removeFirst gets the newest
                // point.
                prepareQueue.push(touchPoint);
                prepareQueue.notify();
            }
        }
    }

    /**
     * 关闭图片准备线程
     */
    public void closePrepare() {
        // The flag is cleared before notifying, so the woken worker leaves its wait loop; any
        // exception, such as the queue not yet existing, is swallowed.
        isCanPrepare = false;
        try {
            synchronized (prepareQueue) {
                prepareQueue.notify();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 图形裁切的方法
     * <p/>
     * 参数1 ： bitmap 源位图
     * 参数2 ： touchPoint 裁剪中心点
     */
    public Bitmap imageCrop(Bitmap bitmap, PointF touchPoint) {
        // A null bitmap yields null, and the worker then skips drawing.
        if (bitmap != null) {
            //计算放大器在屏幕上的范围.用来捕捉图片内容和放大图片
            //捕捉的坐标
            int retX = (int) (touchPoint.x - (size / scale) / 2);
            int retY = (int) (touchPoint.y - (size / scale) / 2);

            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            // Example with size 150, scale 3 on a 1000 by 800 bitmap: a touch at x 10 gives retX
            // of -15, so offsetX is 15 and the box starts at 0; a touch at x 990 gives retX of
            // 965, 965 plus 50 exceeds 1000, so offsetX is -15 and the box starts at 950.
            if (retX < 0) {
                offsetX = 0 - retX;
            } else if (retX + (size / scale) > bitmapWidth) {
                offsetX = bitmapWidth - retX - (size / scale);
            } else {
                offsetX = 0;
            }
            if (retY < 0) {
                offsetY = 0 - retY;
            } else if (retY + (size / scale) > bitmapHeight) {
                offsetY = bitmapHeight - retY - (size / scale);
            } else {
                offsetY = 0;
            }
            //裁剪框限制在图片范围内
            retX = retX < 0 ? 0 : retX;
            retX = retX + (size / scale) > bitmapWidth ? (int) (bitmapWidth - (size / scale)) : retX;
            retY = retY < 0 ? 0 : retY;
            retY = retY + (size / scale) > bitmapHeight ? (int) (bitmapHeight - (size / scale)) : retY;

            return Bitmap.createBitmap(bitmap, retX, retY, (int) (size / scale), (int) (size / scale), null, false);
        } else {
            return null;
        }
    }

    public void setCreateListener(MagnifierCreateListener createListener) {
        this.createListener = createListener;
    }

    private MagnifierCreateListener createListener;

    /**
     * 成功加载监听事件
     */
    public interface MagnifierCreateListener {
        void onCreate();
    }
}
