/*
 * Holds sketch geometry as a GeoJSON feature collection tied to a coordinate system that reset
 * sets, clearing the features at the same moment. Features come in through addFeature, or through
 * addSketch as line strings built from point lists. draw walks the features and looks up the
 * sketch symbol for each line-string geometry. The envelope and selection queries return null, and
 * path finding returns an empty list.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.geojson.Feature;
import main.cn.dradavo.mapzone.map_controls.geojson.FeatureCollection;
import main.cn.dradavo.mapzone.map_controls.geojson.Geometry;
import main.cn.dradavo.mapzone.map_controls.geojson.LineString;
import main.cn.dradavo.mapzone.map_controls.geojson.Position;
import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class SketchOverlayLayer extends VectorLayer {

    /**
     * One collection kept for the life of the layer. reset empties it in place rather than
     * replacing it.
     */
    FeatureCollection featureCollection = new FeatureCollection();

    /**
     * 坐标系
     */
    private CoordinateSystem coordinateSystem;

    /**
     * Sets the coordinate system for what is added next and drops all existing features. No
     * feature is converted between systems.
     */
    public void reset(CoordinateSystem coordinateSystem) {
        this.coordinateSystem = coordinateSystem;
        featureCollection.getFeatures().clear();
    }


    /**
     * 画线
     */
    private void addSketch(List<GeoPoint> geoPoints) {
        LineString ls = new LineString();
        for (GeoPoint gp : geoPoints) {
            // Y is passed before X. For example, a point with x 116 and y 39 becomes Position(39,
            // 116).
            ls.addPosition(new Position(gp.getY(), gp.getX()));
        }
        Feature featLine = new Feature(ls);
        featureCollection.addFeature(featLine);

    }

    public void addFeature(Feature feature) {

        featureCollection.addFeature(feature);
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

    @Override

    public void draw(Canvas c, MapViewTransform mapViewTransform, ICancel renderCancel) {
        List<Feature> features = featureCollection.getFeatures();
        // Iterates the live feature list, so features added during the loop are not supported.
        for (Feature feat : features) {
            Geometry geometry = feat.getGeometry();
            if (geometry instanceof LineString) {
                LineString string = (LineString) geometry;
                SymbolUtils.createSketchOverlayLayerSymbol();
            }
        }
    }

    @Override
    public boolean getProjectable() {
        return true;
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        return coordinateSystem;
    }

    @Override
    public Envelope getEnvelope() {
        return null;
    }


    @Override
    public List<GeoPoint> pathFind(GeoPoint pointStart, GeoPoint pointStop) {
        // Always a new empty list, never null.
        return new ArrayList<>();
    }
}
