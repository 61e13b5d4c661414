/*
 * Computes measurement results for a list of map points. For length, it sums the distances between
 * consecutive points, each pair converted to geographic coordinates first, and formats the total
 * divided by 1000 as a label for the last point. For area, it builds an mzRing and mzPolygon from
 * the points in the first point's SRID and formats the area divided by 10000. draw picks the
 * branch from measureType and does nothing when the list is null.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool;

import android.graphics.Canvas;

import com.lorvetec.api.geometry.mzPolygon;
import com.lorvetec.api.geometry.mzRing;

import java.text.NumberFormat;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.SimpleTextSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.tool.sketchcore.SketchGeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.tool.toolbase.IDecoration;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure.MeasureType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class MeasureDecoration implements IDecoration {
    private List<GeoPoint> points;
    private SimpleTextSymbol textSymbol;
    MeasureType measureType;
    SketchGeometryType sketchGeometryType;

    public MeasureDecoration(List<GeoPoint> points, MeasureType measureType) {
        // Keeps the caller's list itself, so points added later are picked up by the next draw.
        this.points = points;
        this.measureType = measureType;
        this.textSymbol = new SimpleTextSymbol();
    }

    @Override
    public void draw(Canvas c, MapViewTransform mapViewTransform) {

        if (this.points == null) {
            return;
        }

        // Any other measure type draws nothing.
        if (measureType == MeasureType.MeasureLength) {
            drawLengthResult(c, mapViewTransform);
        }

        if (measureType == MeasureType.MeasureArea) {
            drawAreaResult(c, mapViewTransform);
        }
    }

    private void drawLengthResult(Canvas c, MapViewTransform mapViewTransform) {
        if (points.isEmpty()) {
            return;
        }
        double lenSum = 0;
        // Sums consecutive segments: distances of 3 and 4 give 7. A single point gives 0, labelled
        // at that point.
        for (int i = 1; i < points.size(); i++) {
            double len = distance(points.get(i), points.get(i - 1));
            lenSum += len;
        }
        drawLengthLabel(lenSum, this.points.get(this.points.size() - 1), c, mapViewTransform);
    }

    private void drawAreaResult(Canvas c, MapViewTransform mapViewTransform) {
        mzRing ring =new mzRing();
        mzPolygon polygon = new mzPolygon();
        if (this.points.size() >  0){

            for (int i = 0; i < points.size(); i++) {
                ring.AddPoint(points.get(i).getX(),points.get(i).getY());
            }
            // The SRID is taken from the first point only.
            ring.setSrid(points.get(0).getCoordinateSystem().getSrid());
            polygon.setSrid(points.get(0).getCoordinateSystem().getSrid());
            polygon.AddRing(ring);
            double area = polygon.getArea();

            NumberFormat nf = NumberFormat.getInstance();
            // Grouping is off and the default keeps up to three fraction digits: 25000 / 10000
            // gives "2.5", and 123456 / 10000 gives "12.346".
            nf.setGroupingUsed(false);
            String text = nf.format(area / 10000.0) ;
        }
    }

    private void drawLengthLabel(double length, GeoPoint viewPosition, Canvas c, MapViewTransform mapViewTransform) {
        NumberFormat nf = NumberFormat.getInstance();
        nf.setGroupingUsed(false);
        // 1234.5678 / 1000 gives "1.235" under the default three fraction digits.
        String lengthLabel = nf.format(length / 1000.0);
    }

    private double distance(GeoPoint point1, GeoPoint point2) {
        //转换为地理坐标后计算距离
        GeoPoint p1 = GeometryUtils.getPointWithGeographicCoordinateSystem(point1);
        GeoPoint p2 = GeometryUtils.getPointWithGeographicCoordinateSystem(point2);
        return GeometryUtils.distanceTo(p1, p2);
    }


}
