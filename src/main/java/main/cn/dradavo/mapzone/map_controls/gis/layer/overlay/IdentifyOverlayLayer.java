/*
 * Shows the result of a map identify: a bubble icon at the picked location and a highlight on the
 * picked geometry. Callers can set several PickObjects, but draw uses only the first. It takes the
 * motion point of a LayerPickObject or the location of a LocationPickObject, places the icon so
 * its bottom centre sits on that point, and then has the object's GeometryDrawable draw itself
 * with an IdentifySymbol. The icon is decoded once in the constructor and shrunk by a power-of-two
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

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawable;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.map.LayerPickObject;
import main.cn.dradavo.mapzone.map_controls.gis.map.LocationPickObject;
import main.cn.dradavo.mapzone.map_controls.gis.map.PickObject;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.IdentifySymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.PicturePointSymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class IdentifyOverlayLayer extends VectorLayer {
    /**
     * Only index 0 is drawn; an empty list draws nothing.
     */
    private List<PickObject> mapHitObjects = new ArrayList<PickObject>();
    //气泡宽度（毫米）
    private float bubbleWidthInMM = 2;
    //气泡高度（毫米）
    private float bubbleHeightInMM = 3;
    private Bitmap navBitmap;
    private IdentifySymbol identifySymbol;
    private Context mContext;
    private PicturePointSymbol bitmapSymbol;

    public IdentifyOverlayLayer(Context context) {
        this.mContext = context;
        identifySymbol = new IdentifySymbol();
        bitmapSymbol = new PicturePointSymbol(getNavBitmap(context));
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

        int size = mapHitObjects.size();
        if (size == 0) {
            return;
        }

        //显示位置气泡
        //只显示第一个
        PickObject bean = mapHitObjects.get(0);
        GeoPoint geoPoint = null;
        // If the object is neither type, no icon is drawn, but the geometry highlight below still
        // is.
        if (bean instanceof LayerPickObject) {
            LayerPickObject layer = (LayerPickObject) bean;
            geoPoint = layer.getMotionPoint();
        }
        if (bean instanceof LocationPickObject) {
            LocationPickObject layer = (LocationPickObject) bean;
            geoPoint = layer.getLocation();
        }

        if (geoPoint != null) {

            PointF screenPoint = mapViewTransform.mapPoint2ScreenPoint(geoPoint);
            Bitmap bitmap = navBitmap;
            // x moves left by half the width and y up by the full height, so the icon's bottom
            // centre lands on the point.
            float half_width_bitmap = bitmap.getWidth() / 2;

            float half_height_bitmap = bitmap.getHeight();
            screenPoint.set(screenPoint.x - (half_width_bitmap), screenPoint.y
                    - (half_height_bitmap)
            );
            bitmapSymbol.draw(screenPoint, c);
        }

        // Runs even when no point was found, so a pick without a location still gets its geometry
        // highlighted.
        GeometryDrawable vgo = bean.getGeometryDrawable();
        if (vgo == null) {
            return;
        }
        vgo.drawSelect(identifySymbol, c, mapViewTransform);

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
     * 清空
     */
    public void clear() {

        mapHitObjects.clear();
    }

    public void setIdentifyObjects(List<PickObject> mapHitObjects) {
        // Stores the caller's list itself, so later clear() and setIdentifyObject calls empty or
        // change that same list.
        this.mapHitObjects = mapHitObjects;

    }

    /**
     * 设置识别对象
     *
     * @param mapHitObject
     */
    public void setIdentifyObject(PickObject mapHitObject) {
        // Replaces any earlier picks, so this object becomes the one drawn.
        mapHitObjects.clear();
        mapHitObjects.add(mapHitObject);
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
        // With inJustDecodeBounds set, BitmapFactory only fills outWidth and outHeight and returns
        // null, so this first decode allocates no pixels.
        options.inJustDecodeBounds = true;

        navBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.nav, options);


        float reqWidth = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, bubbleWidthInMM);


        float reqHeight = SymbolUtils.complexToDimensionPixelSize(TypedValue.COMPLEX_UNIT_MM, bubbleHeightInMM);
        // Calculate inSampleSize
        int inSampleSize = 1;

        // Example with made-up sizes: a 200x300 image against a 12x18 px target gives halves of
        // 100 and 150. The factor doubles while both halves divided by it exceed the target, going
        // 1, 2, 4, 8, and stops at 8 because 100/8 is 12 in integer division. The image then
        // decodes to about 25x37 px.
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
        // The second decode uses the chosen factor and gives the real bitmap, which is stored in
        // navBitmap and also returned for the symbol.
        navBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.nav, options);

        return navBitmap;
    }

}
