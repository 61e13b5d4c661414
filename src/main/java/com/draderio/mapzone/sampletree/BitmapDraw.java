/*
 * Draws one bitmap stretched over the screen rectangle spanned by two map-space corner points.
 * Each onDraw converts both corners through the given MapTransform, so the image follows pans and
 * zooms.
 */
package com.draderio.mapzone.sampletree;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

/**
 * @Tittle:BitmapDraw
 * @Description: 在地图上绘制一个BitMap对象
 */
public class BitmapDraw {
    private Bitmap bitmap;

    private PointD LTPoint;//Left Top point
    private PointD RBPoint;//Right Bottom point
    private int viewWidth;
    private int viewHeight;

    private Rect dstRect = new Rect();
    private PointD reusedPoint = new PointD();
    private Paint paint;

    public BitmapDraw(Bitmap bitmap,PointD LTPoint,PointD RBPoint) {
        this.bitmap = bitmap;
        this.LTPoint = LTPoint;
        this.RBPoint = RBPoint;
        paint =new Paint();
    }
    public void onDraw(Canvas canvas,MapTransform mapTransform){
        // One point object serves both conversions, so left and top are copied out before the
        // second call overwrites it.
        mapTransform.mapPoint2ScreenPoint(LTPoint,reusedPoint );
        int left = (int) reusedPoint.getX();
        int top = (int) reusedPoint.getY();
        mapTransform.mapPoint2ScreenPoint(RBPoint,reusedPoint );
        int right = (int) reusedPoint.getX();
        int bottom= (int) reusedPoint.getY();
        dstRect.set(left, top, right, bottom);
        // A null source rectangle draws the whole bitmap, scaled to fit the destination.
        canvas.drawBitmap(bitmap,null,dstRect ,paint);
    }
    public void onSizeChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }
}
