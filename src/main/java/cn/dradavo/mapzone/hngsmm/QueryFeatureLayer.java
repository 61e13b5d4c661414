/*
 * Map layer that draws at most one point, the geographic point of the QueryFeatureBean it holds,
 * with a fixed circle point symbol. Callers pass the point in through setBean, and the map calls
 * draw. While the bean is null, nothing is drawn. Selection, label hit tests and the envelope all
 * return null. The layer reports a fixed CGCS2000 coordinate system and says it is not
 * projectable.
 */
package cn.dradavo.mapzone.hngsmm;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import cn.dradavo.mapzone.bean.QueryFeatureBean;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class QueryFeatureLayer extends VectorLayer {

    private SimplePointSymbol sps = new SimplePointSymbol("circle",1,0.3f,Color.BLUE,true,Color.YELLOW);
    /**
     * Feature whose point is drawn; null means the layer draws nothing.
     */
    private QueryFeatureBean bean;

    public QueryFeatureLayer(){

        sps.setFocus(true);
    }


    /**
     * Returns null for every rectangle and mode, so selection never yields objects from this
     * layer.
     */
    @Override
    public List<MapSelectedObject> mapSelect(Envelope mapRectangle, SelectMode selectType) {
        return null;
    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope mapRectangle) {
        return null;
    }

    @Override
    public MapSelectedObject mapLabelSelectOne(PointF screenPoint) {
        return null;
    }

    @Override
    public MapSelectedObject labelHitTest(PointF screenPoint) {
        return null;
    }

    @Override
    public boolean getProjectable() {
        return false;
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        // The coordinate system is fixed and does not depend on the bean or its point.
        return CoordinateSystem.createCGCS2000();
    }

    @Override
    public Envelope getEnvelope() {
        return null;
    }

    /**
     * The cancel token is not consulted. When a bean is present, its single point is drawn through
     * the symbol, with the view transform placing it on the canvas.
     */
    @Override
    public void draw(Canvas canvas, MapViewTransform mapViewTransform, ICancel cancel) {
        if(bean!=null){
            sps.draw(bean.getGeoPoint(),canvas,mapViewTransform);
        }
    }

    public QueryFeatureBean getBean() {
        return bean;
    }

    /**
     * Only stores the reference; the new point appears on the next draw call, and passing null
     * hides it.
     */
    public void setBean(QueryFeatureBean bean) {
        this.bean = bean;
    }
}
