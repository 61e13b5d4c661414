/*
 * Draws a single bubble icon at one map point. updatePoint sets the point; draw converts it to
 * screen coordinates and places the icon so its bottom centre rests on it. close clears the point
 * and turns drawing off. The icon is decoded once in the constructor and shrunk by a power-of-two
 * factor toward a 2 by 3 mm size.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.TypedValue;

import com.mz_map_controlas.R;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.PicturePointSymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class NavBubbleOverlayLayer extends VectorLayer {

    //气泡宽度（毫米）
    private float bubbleWidthInMM = 2;
    //气泡高度（毫米）
    private float bubbleHeightInMM = 3;

    /**
     * Only close changes this, setting it to false; once closed, this instance draws nothing even
     * if updatePoint is called again.
     */
    private boolean isDraw = true;
    private GeoMap geoMap = null;
    /**
     * Map point for the icon; while null, nothing is drawn.
     */
    private GeoPoint geoPoint;
    private Bitmap navBitmap;
    private PicturePointSymbol bitmapSymbol;

    public NavBubbleOverlayLayer(Context context, GeoMap geoMap) {
        this.geoMap = geoMap;
        bitmapSymbol = new PicturePointSymbol(getNavBitmap(context));
    }

    /**
     * 更新位置点
     *
     * @param geoPoint
     */
    public void updatePoint(GeoPoint geoPoint) {
        // Keeps the reference passed in, and the new position appears on the next draw; no redraw
        // is requested here.
        this.geoPoint = geoPoint;
    }

    /**
     * 关闭：清空位置点并停止绘制
     */
    public void close() {

        geoPoint = null;
        isDraw = false;

    }

    @Override
    public List<MapSelectedObject> mapSelect(Envelope selectEnvelope, SelectMode selectMode) {

        return null;
    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope selectEnvelope) {
        return null;
    }

    @Override
    public MapSelectedObject mapLabelSelectOne(PointF point) {
        return null;
    }

    @Override
    public MapSelectedObject labelHitTest(PointF screenPoint) {
        return null;
    }

    @Override
    public void draw(Canvas c, MapViewTransform mapViewTransform, ICancel renderCancel) {
        // Both checks matter: close clears the point, and isDraw keeps drawing off after close
        // even if a new point arrives.
        if (isDraw && geoPoint != null) {
            PointF screenPoint = mapViewTransform.mapPoint2ScreenPoint(geoPoint);
            // x moves left by half the width and y up by the full height, so the icon's bottom
            // centre lands on the point.
            float half_width_bitmap = navBitmap.getWidth() / 2;


            float half_height_bitmap = navBitmap.getHeight();
            screenPoint.set(screenPoint.x - (half_width_bitmap), screenPoint.y
                    - (half_height_bitmap));
            bitmapSymbol.draw(screenPoint, c);
        }
    }

    @Override
    public boolean getProjectable() {
        return false;
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        return null;
    }

    @Override
    public Envelope getEnvelope() {
        return null;
    }


    /**
     * 获取气泡图片
     *
     * @param context
     * @return
     */
    private Bitmap getNavBitmap(Context context) {
        // 气泡大小
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Bounds-only decode: BitmapFactory fills outWidth and outHeight without allocating pixels
        // and returns null.
        options.inJustDecodeBounds = true;

        navBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.nav, options);

        float reqWidth = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, bubbleWidthInMM);


        float reqHeight = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, bubbleHeightInMM);
        // Calculate inSampleSize
        int inSampleSize = 1;

        // Sampling starts only when the image is larger than the target in either direction. The
        // factor then doubles while both halves divided by it stay above the target; for example,
        // a 200x300 image against 12x18 px ends at 8.
        if (options.outWidth > reqWidth || options.outHeight > reqHeight) {

            final int halfWidth = options.outWidth / 2;
            final int halfHeight = options.outHeight / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfWidth / inSampleSize) > reqWidth
                    && (halfHeight / inSampleSize) > reqHeight) {
                inSampleSize *= 2;
            }
        }

        options.inSampleSize = inSampleSize;

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        // Real decode with the chosen factor; the result is kept in navBitmap, whose size draw
        // reads for the offsets.
        navBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.nav, options);

        return navBitmap;
    }

}
