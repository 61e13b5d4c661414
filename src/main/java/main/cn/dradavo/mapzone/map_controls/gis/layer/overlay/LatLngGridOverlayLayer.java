/*
 * Draws a 10-degree graticule directly on the canvas, converting each line's end points with the
 * map transform. Meridians run from -180 to 180 and span latitude -80 to 80; parallels run from
 * -80 to 80 and span longitude -180 to 180. Meridians are opaque yellow and parallels
 * half-transparent yellow, both 2 px wide.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class LatLngGridOverlayLayer extends ILayer {

    @Override
    public void draw(Canvas c, MapViewTransform mapViewTransform, ICancel cancel) {

        // The red colour and 1 px width set here are replaced before any line is drawn, because i
        // = -180 already passes the 10-degree test.
        Paint p = new Paint();

        p.setARGB(255, 255, 0, 0);

        p.setStrokeWidth(1);

        // Half of 160 gives each meridian its ±80 latitude extent; for example, i = 30 draws from
        // (30, 80) to (30, -80), for 37 meridians in all.
        double worldSize = 160;

        // These two map points and two screen points are reused for every line, with each DrawLine
        // call overwriting their coordinates.
        GeoPoint mapPoint1 = new GeoPoint(CoordinateSystem.createWGS84(), 0, 0);

        GeoPoint mapPoint2 = new GeoPoint(CoordinateSystem.createWGS84(), 0, 0);

        PointF screenPoint1 = new PointF(0, 0);
        PointF screenPoint2 = new PointF(0, 0);

        //纵线
        for (int i = -180; i <= 180; i++) {
            if (i % 10 == 0) {
                if (i > 0) {
                    p.setARGB(255, 255, 255, 0);
                } else {
                    p.setARGB(255, 255, 255, 0);

                }

                p.setStrokeWidth(2);
                mapPoint1.setX(i);
                mapPoint1.setY(worldSize / 2);
                mapPoint2.setX(i);
                mapPoint2.setY(-(worldSize / 2));
                DrawLine(c, p, mapPoint1, mapPoint2, screenPoint1, screenPoint2, mapViewTransform);
            }
        }
        // Half of 360 gives each parallel its ±180 longitude extent; the 2 px stroke set in the
        // first loop carries over to all 17 parallels.
        worldSize = 360;

        //横线
        for (int i = -80; i <= 80; i++) {
            if (i % 10 == 0) {
                if (i > 0) {
                    p.setARGB(128, 255, 255, 0);
                } else {
                    p.setARGB(128, 255, 255, 0);
                }
                mapPoint1.setX(-(worldSize / 2));
                mapPoint1.setY(i);
                mapPoint2.setX(worldSize / 2);
                mapPoint2.setY(i);
                DrawLine(c, p, mapPoint1, mapPoint2, screenPoint1, screenPoint2, mapViewTransform);
            }
        }


    }

    private void DrawLine(Canvas c, Paint p, GeoPoint mapPoint1, GeoPoint mapPoint2, PointF screenPoint1, PointF screenPoint2, MapViewTransform mapViewTransform) {
        // Copies the transform's result into the caller's reused PointFs before drawing.
        PointF tempPoint = mapViewTransform.mapPoint2ScreenPoint(mapPoint1);

        screenPoint1.x = tempPoint.x;
        screenPoint1.y = tempPoint.y;

        tempPoint = mapViewTransform.mapPoint2ScreenPoint(mapPoint2);

        screenPoint2.x = tempPoint.x;
        screenPoint2.y = tempPoint.y;

        c.drawLine(screenPoint1.x, screenPoint1.y, screenPoint2.x, screenPoint2.y, p);

    }

    @Override
    public boolean getProjectable() {
        return true;
    }

    @Override
    public CoordinateSystem getCoordinateSystem() {
        return null;
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public void setIsSelectable(boolean value) {

    }

    @Override
    public Envelope getEnvelope() {

        return null;
    }

}
