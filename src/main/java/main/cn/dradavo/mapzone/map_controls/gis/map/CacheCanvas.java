/*
 * Holds an off-screen ARGB bitmap, a canvas onto it, and the map transform and render serial id
 * that describe what was drawn into it. reSize creates the bitmap and canvas. It must run before
 * clear, the draw methods or drawRollingShutter, because they all draw through that canvas. draw,
 * drawCover and drawSkew copy another cache's bitmap into this one and take over its serial id;
 * draw and drawCover also take a clone of its transform. drawRollingShutter erases one side of the
 * bitmap, using a width, height and proportion the caller sets beforehand.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class CacheCanvas {
    /**
     * Public monitor for callers to synchronize on; no method in this class locks it.
     */
    public Object lockObject = new Object();
    private Canvas canvas;
    private Bitmap cacheBitmap;
    private MapViewTransform transform;
    /**
     * Id of the render pass whose pixels this cache holds; the draw methods copy it along with the
     * bitmap.
     */
    private int renderSeialId;
    private boolean isInited;
    private int originalWidth;
    private int originalHeight;
    /**
     * Reused by drawSkew so each call fills these in rather than allocating new rectangles.
     */
    Rect dstRect = new Rect();
    Rect srcRect = new Rect();


    /// <summary>
    /// 初始化地图绘图缓存。
    /// </summary>
    public void reSize(MapViewTransform transform, int width, int height) {
        isInited = true;
        this.transform = transform;
        // Non-positive sizes are clamped to 1 because Bitmap.createBitmap rejects zero or negative
        // dimensions, so a 0x480 request gives a 1x480 bitmap. Each call replaces the bitmap and
        // canvas, so references taken earlier from getBitmap or getCanvas keep pointing at the old
        // ones.
        cacheBitmap = Bitmap.createBitmap(width > 0 ? width : 1, height > 0 ? height : 1, Bitmap.Config.ARGB_8888);// 缓存图层
        canvas = new Canvas(cacheBitmap);
    }

    /// <summary>
    /// 清空缓存的地图绘图
    /// </summary>
    public void clear() {
        // In CLEAR mode drawPaint sets every pixel to transparent. The shared paint is then left
        // in SRC mode, so later drawBitmap calls with it replace pixels, alpha included, instead
        // of blending over them.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        canvas.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    /**
     * Same clearing as clear(), but on the given canvas; it also leaves the shared paint in SRC
     * mode afterwards.
     */
    public void clear(Canvas c) {
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        c.drawPaint(paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
    }

    public void setTransform(MapViewTransform transform) {
        // Stores a clone, so later changes to the caller's transform do not alter what this cache
        // records.
        this.transform = transform.clone();
    }

    public Canvas getCanvas() {
        return canvas;
    }

    public Bitmap getBitmap() {
        return cacheBitmap;
    }


    /// <summary>
    /// 使用当前缓存来绘制传入的新缓存。
    /// 调用这个方法要求新旧缓存的比例尺是一样的。
    /// </summary>
    /// <param name="cacheCanvas">传入的新缓存</param>
    public void draw(CacheCanvas cacheCanvas) {
        // Clearing first means nothing of the old contents survives outside the area the source
        // bitmap covers.
        clear();
        Bitmap blackgd = cacheCanvas.getBitmap();
        canvas.drawBitmap(blackgd, 0, 0, paint);
        setSerialId(cacheCanvas.getSerialId());
        setTransform(cacheCanvas.transform);
    }

    /// <summary>
    /// 使用当前缓存来绘制传入的新缓存。
    /// 调用这个方法要求新旧缓存的比例尺是一样的。
    /// </summary>
    /// <param name="cacheCanvas">传入的新缓存</param>
    public void drawCover(CacheCanvas cacheCanvas) {
        // Unlike draw, this does not clear first, so pixels outside the source bitmap's area keep
        // their previous contents.
        Bitmap blackgd = cacheCanvas.getBitmap();
        canvas.drawBitmap(blackgd, 0, 0, paint);
        setSerialId(cacheCanvas.getSerialId());
        setTransform(cacheCanvas.transform);
    }



    /// <summary>
    /// 使用当前缓存来绘制传入的新缓存。
    /// 调用这个方法不要求新旧缓存的比例尺是一样的。
    /// </summary>
    /// <param name="oriCacheCanvas">要绘制的新缓存</param>
    public void drawSkew(CacheCanvas oriCacheCanvas) {
        clear();
        Bitmap oriBitmap = oriCacheCanvas.getBitmap();
        MapViewTransform oriTrans = oriCacheCanvas.getTransform();
        // Finds the map point under this cache's top-left screen corner, then where that point
        // falls in the source cache's screen space; that position becomes the top-left of the
        // source rectangle.
        GeoPoint geoPoint = transform.screenPoint2MapPoint(0, 0);
        PointF oriPointF = oriTrans.mapPoint2ScreenPoint(geoPoint);
        dstRect.left = 0;
        dstRect.top = 0;
        dstRect.right = (int)(transform.getScreenCenterX() * 2);
        dstRect.bottom = (int)(transform.getScreenCenterY() * 2);
        // Divides this cache's map units per pixel by the source's, so the source rectangle spans
        // the same map extent as this screen. Example: a 1000x800 screen (centre 500,400) at
        // resolution 2, with a source at resolution 1, gives ratio 2. A 2000x1600 source rectangle
        // is then scaled down into the 1000x800 destination.
        double ratio = transform.getResolutionInMapUnit() / oriTrans.getResolutionInMapUnit();
        int width = (int)(transform.getScreenCenterX() * 2 * ratio);
        int height = (int)(transform.getScreenCenterY() * 2 * ratio);
        srcRect.left = (int)oriPointF.x;
        srcRect.top = (int)oriPointF.y;
        srcRect.right = (int)oriPointF.x + width;
        srcRect.bottom = (int)oriPointF.y + height;
        // Only the serial id is taken from the source; this cache keeps its own transform, which
        // defined the destination rectangle.
        canvas.drawBitmap(oriCacheCanvas.getBitmap(), srcRect, dstRect, paint);
        setSerialId(oriCacheCanvas.getSerialId());
    }

    /**
     * When a bitmap is passed, it is cleared and this cache's bitmap is drawn at its origin.
     * Nothing is drawn before reSize has created the cache bitmap.
     */
    public void drawToBitmap(Bitmap bitmap) {
        if (cacheBitmap != null) {
            if (bitmap == null) {
                bitmap = Bitmap.createBitmap(cacheBitmap);
            } else {
                Canvas c = new Canvas(bitmap);
                clear(c);
                c.drawBitmap(cacheBitmap, 0, 0, null);

            }
        }
    }

    public MapViewTransform getTransform() {
        return transform;
    }

    public void setSerialId(int serialId) {
        this.renderSeialId = serialId;
    }

    public int getSerialId() {
        return renderSeialId;
    }

    public boolean isInited() {
        return isInited;
    }

    public CacheCanvas() {
        // The shutter paint is fixed to CLEAR mode, so drawRollingShutter punches transparent
        // areas instead of painting colour.
        rollingShutterPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
    }

    public int getOriginalHeight() {
        return originalHeight;
    }

    public void setOriginalHeight(int originalHeight) {
        this.originalHeight = originalHeight;
    }

    public int getOriginalWidth() {
        return originalWidth;
    }

    public void setOriginalWidth(int originalWidth) {
        this.originalWidth = originalWidth;
    }

    public Paint getPaint() {
        return paint;
    }

    public int getRollingShutterMode() {
        return rollingShutterMode;
    }

    public void setRollingShutterMode(int rollingShutterMode) {
        this.rollingShutterMode = rollingShutterMode;
    }

    public void setRollingShutterProportion(double rollingShutterProportion) {
        this.rollingShutterProportion = rollingShutterProportion;
    }

    /**
     * Multiplied by originalWidth to give the x of the shutter edge; for example, 0.3 with width
     * 1000 puts the edge at x 300.
     */
    private double rollingShutterProportion;
    /// <summary>
    /// 卷帘模式 / 0 正常模式 / 1 左边固定右边移动 / 2 右边固定左边移动
    /// </summary>
    private int rollingShutterMode;
    private Paint rollingShutterPaint = new Paint();
    private Paint paint = new Paint();

    /**
     * Mode 2 erases from x 0 to the edge, and mode 1 from the edge to originalWidth, each over the
     * full originalHeight. Mode 0, or any other value, draws nothing. With width 1000 and
     * proportion 0.3, mode 2 clears 0..300 and mode 1 clears 300..1000. The caller must set
     * originalWidth and originalHeight, because reSize does not set them.
     */
    public void drawRollingShutter() {
        if (rollingShutterMode == 0) {
            return;
        } else if (rollingShutterMode == 2) {
            canvas.drawRect(0, 0, (int)(originalWidth * rollingShutterProportion), originalHeight, rollingShutterPaint);
        } else if (rollingShutterMode == 1) {
            canvas.drawRect((int)(originalWidth * rollingShutterProportion), 0, originalWidth, originalHeight, rollingShutterPaint);
        }
    }
}
