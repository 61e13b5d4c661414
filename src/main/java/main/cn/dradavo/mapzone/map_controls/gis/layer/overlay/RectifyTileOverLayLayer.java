/*
 * Draws two pin icons, a from point and a to point, at map positions given through the setters,
 * anchoring each bitmap's bottom centre on its point. Either point may be null and is then not
 * drawn. The layer reports itself as not projectable and returns null for its coordinate system,
 * envelope and every selection query.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Environment;

import com.mz_map_controlas.R;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class RectifyTileOverLayLayer extends VectorLayer {
    /**
     * The pin positions in map coordinates. A null value hides that pin.
     */
    private GeoPoint rectifyTileFromPoint;
    private GeoPoint rectifyTileToPoint;
    private Bitmap formBitmap;
    private Bitmap toBitmap;

    public RectifyTileOverLayLayer(Context context) {
        String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        // Both bitmaps are decoded once, at the resource's own size, and reused on every draw.
        formBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.rectifytilefromphoto);
        toBitmap = BitmapFactory.decodeResource(context.getResources(),
                R.drawable.rectifytiletophoto);
    }

    public void setRectifyTileFromPoint(GeoPoint geoPoint){
        this.rectifyTileFromPoint = geoPoint;
    }

    public void setRectifyTileToPoint(GeoPoint geoPoint){
        this.rectifyTileToPoint = geoPoint;
    }

    @Override
    public void draw(Canvas c, MapViewTransform mapViewTransform, ICancel renderCancel) {
        if (rectifyTileFromPoint != null) {
            PointF screenPoint = mapViewTransform.mapPoint2ScreenPoint(rectifyTileFromPoint);
            Bitmap imageToDraw = formBitmap;
            // The icon is centred horizontally and sits above the point. For example, a 40×60
            // bitmap at screen (200, 300) is drawn from (180, 240). Integer division drops half a
            // pixel for odd widths.
            c.drawBitmap(imageToDraw, screenPoint.x - imageToDraw.getWidth() / 2,
                    screenPoint.y - imageToDraw.getHeight(), null);
        }
        if (rectifyTileToPoint != null) {
            PointF screenPoint = mapViewTransform.mapPoint2ScreenPoint(rectifyTileToPoint);
            Bitmap imageToDraw = toBitmap;
            c.drawBitmap(imageToDraw, screenPoint.x - imageToDraw.getWidth() / 2,
                    screenPoint.y - imageToDraw.getHeight(), null);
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

    @Override
    public List<MapSelectedObject> mapSelect(Envelope envelope, SelectMode selectMode) {
        return null;
    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope envelope) {
        return null;
    }

    @Override
    public MapSelectedObject mapLabelSelectOne(PointF point) {
        return null;
    }

    @Override
    public MapSelectedObject labelHitTest(PointF point) {
        return null;
    }
}
