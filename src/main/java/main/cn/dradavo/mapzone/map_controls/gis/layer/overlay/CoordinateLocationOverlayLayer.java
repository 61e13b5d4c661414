/*
 * Keeps a list of map points and draws each one as a circle symbol, usually with an "X: Y:" label,
 * in one of three modes held in overlayerType. setCoordinateLocationPoint adds points to the list.
 * clearGeoPoints empties the list and resets the mode to 0, and mode 0 draws nothing until
 * setOverlayerType is called again. In mode 2, draw removes the last point once and then switches
 * itself to mode 3, so the list and the mode are state shared between the setters and later draw
 * calls. hitTest walks the same list and returns the first point inside the selection rectangle
 * built around a screen point.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;

import com.lorvetec.api.geometry.mzPoint;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.SimpleTextSymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class CoordinateLocationOverlayLayer extends VectorLayer {
    public MapControl mapControl;
    private SimplePointSymbol simplePointSymbol;
    private float borderWidth = 0.2f;
    private float width = 2;
    private int pointColor = Color.argb(255, 255, 0, 0);
    private int pointColor2 = Color.argb(255, 0, 255, 0);
    private GeoPoint geoPoint;
    private ArrayList<GeoPoint> geoPoints = new ArrayList<>();
    /**
     * One text symbol is shared by all labels, so its size and colour are set again before every
     * label is drawn.
     */
    private final SimpleTextSymbol testSymbol;
    /**
     * The pattern allows up to six fraction digits and no required integer digit, so 116.3974281
     * formats as "116.397428" and 0.5 as ".5".
     */
    private final DecimalFormat df;
    /**
     * The default of 0, and any value other than 1, 2 or 3, makes draw paint nothing.
     */
    private int overlayerType;

    public CoordinateLocationOverlayLayer(MapControl mapControl) {
        this.mapControl = mapControl;
        simplePointSymbol = new SimplePointSymbol("circle", width, borderWidth, pointColor, true, pointColor);
        testSymbol = new SimpleTextSymbol();
        df = new DecimalFormat(".######");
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
    public void draw(Canvas c, MapViewTransform mapViewTransform, main.cn.dradavo.mapzone.map_controls.gis.map.ICancel cancel) {
        // An empty list draws nothing, whatever the mode.
        if (geoPoints.size() != 0) {
            if (overlayerType == 1) {
                // With a single point only its circle is drawn, because that point is also the
                // last one, and the last point gets no label.
                if (geoPoints.size() == 1) {
                    GeoPoint geoPoint = geoPoints.get(0);
                    simplePointSymbol.draw(geoPoint, c, mapViewTransform);
                } else {
                    int i = 0;
                    // Example in mode 1 with three points: three circles are drawn and only the
                    // first two get labels.
                    do {
                        GeoPoint geoPoint = geoPoints.get(i);
                        simplePointSymbol.draw(geoPoint, c, mapViewTransform);
                        // the last point is drawn without a coordinate label
                        if (i != geoPoints.size() - 1) {
                            // The label is anchored at the point's screen position, and the two
                            // leading spaces push the text away from the circle.
                            PointF ptScreen = mapViewTransform.mapPoint2ScreenPoint(geoPoint);
                            testSymbol.setTextSize(10);
                            testSymbol.setColor(Color.RED);
                            double x = geoPoint.getX();
                            double y = geoPoint.getY();
                            testSymbol.draw(c, ptScreen, "  X:" + df.format(x) + " Y:" + df.format(y));
                        }
                        i++;
                    } while (i < geoPoints.size());
                }
            } else if (overlayerType == 2) {
                if (geoPoints.size() > 0) {
                    // This removes the point from the list for good, not just for this frame. With
                    // four points, three remain and all three are labelled.
                    geoPoints.remove(geoPoints.size() - 1);
                    if (geoPoints.size() > 0) {
                        int i = 0;
                        do {
                            GeoPoint geoPoint = geoPoints.get(i);
                            simplePointSymbol.draw(geoPoint, c, mapViewTransform);
                            PointF ptScreen = mapViewTransform.mapPoint2ScreenPoint(geoPoint);
                            testSymbol.setTextSize(10);
                            testSymbol.setColor(Color.RED);
                            double x = geoPoint.getX();
                            double y = geoPoint.getY();
                            testSymbol.draw(c, ptScreen, "  X:" + df.format(x) + " Y:" + df.format(y));
                            i++;
                        } while (i < geoPoints.size());
                    }
                }
                // Switching to mode 3 stops the next redraw from removing another point. Mode 3
                // draws the same remaining points again.
                overlayerType = 3;
            } else if (overlayerType == 3) {
                // Unlike mode 1, every point here is labelled, including the last.
                if (geoPoints.size() > 0) {
                    int i = 0;
                    do {
                        GeoPoint geoPoint = geoPoints.get(i);
                        simplePointSymbol.draw(geoPoint, c, mapViewTransform);
                        PointF ptScreen = mapViewTransform.mapPoint2ScreenPoint(geoPoint);
                        testSymbol.setTextSize(10);
                        testSymbol.setColor(Color.RED);
                        double x = geoPoint.getX();
                        double y = geoPoint.getY();
                        testSymbol.draw(c, ptScreen, "  X:" + df.format(x) + " Y:" + df.format(y));
                        i++;
                    } while (i < geoPoints.size());
                }
            }
        }
    }

    /**
     * Appends without checking for duplicates, so the same point added twice is drawn twice. It
     * does not trigger a redraw, and the point is only drawn once the mode is 1, 2 or 3.
     */
    public void setCoordinateLocationPoint(GeoPoint geoPoint) {
        this.geoPoint = geoPoint;
        if (geoPoints == null) {
            geoPoints = new ArrayList<>();
        }
        geoPoints.add(geoPoint);

    }

    public void clearGeoPoints() {
        // Resetting the mode means points added after a clear stay hidden until setOverlayerType
        // is called again.
        overlayerType = 0;
        if (geoPoints != null) {
            geoPoints.clear();
        }

    }


    /**
     * 测试点击点
     *
     * @param screenPoint 屏幕点坐标
     * @return 测试点
     */
    public GeoPoint hitTest(PointF screenPoint) {
        // 创建一个矩形区域
        Envelope geoEnvelope = mapControl.getGeoMap().createSelectEnvelope(screenPoint);
        if (geoPoints != null) {
            for (GeoPoint geoPoint : geoPoints) {
                // The intersect test needs a point that carries a geometry object. If the stored
                // point has none, a temporary mzPoint with the same X, Y and coordinate-system
                // SRID is built, but the stored point is what gets returned.
                mzPoint geoObject = (mzPoint) geoPoint.getInternalObject();
                GeoPoint hitPoint;
                if (geoObject != null) {
                    hitPoint = geoPoint;
                } else {
                    mzPoint InternalObject = new mzPoint();
                    InternalObject.setX(geoPoint.getX());
                    InternalObject.setY(geoPoint.getY());

                    // The point must have a coordinate system here, or this call fails.
                    InternalObject.setSrid(geoPoint.getCoordinateSystem().getSrid());
                    hitPoint = new GeoPoint(geoPoint.getCoordinateSystem(), InternalObject);
                }
                // 矩形内是否包含点
                if (SpatialAnylize.IsIntersect(hitPoint, geoEnvelope)) {
                    return geoPoint;
                }
            }
            return null;
        } else {
            return null;
        }
    }

    @Override
    public MapSelectedObject labelHitTest(PointF screenPoint) {
        return null;
    }

    /**
     * Setting 2 causes the next draw to drop the last point once and then change the mode to 3.
     */
    public void setOverlayerType(int overlayerType) {
        this.overlayerType = overlayerType;
    }

}
