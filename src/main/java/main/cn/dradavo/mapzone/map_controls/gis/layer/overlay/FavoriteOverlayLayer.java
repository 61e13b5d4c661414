/*
 * A layer that reports itself projectable but gives no coordinate system, extent, selection or
 * label hit. Its draw leaves the canvas unchanged, so adding it to a map has no visible effect.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class FavoriteOverlayLayer extends VectorLayer {

    public FavoriteOverlayLayer() {

    }


    @Override
    public boolean getProjectable() {
        // This returns true, whereas the coordinate and GPS-calculation overlays in this package
        // return false.
        return true;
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
    public List<MapSelectedObject> mapSelect(Envelope selectEnvelope, SelectMode selectMode) {
        return null;
    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope selectEnvelope) {
        return null;
    }




    @Override
    public MapSelectedObject mapLabelSelectOne(PointF ptMap) {
        return null;
    }

    @Override
    public MapSelectedObject labelHitTest(PointF screenPoint) {
        return null;
    }


    /**
     * Nothing is painted here, whatever transform or cancel object is passed.
     */
    @Override
    public void draw(Canvas c, MapViewTransform mapViewTransform, ICancel cancel) {
    }


}
