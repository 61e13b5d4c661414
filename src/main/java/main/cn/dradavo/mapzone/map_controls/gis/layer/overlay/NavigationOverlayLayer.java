/*
 * Draws a navigation guide on the map: a red straight line between a start and an end point, with
 * start and end markers. When MapzoneConfig holds a heading under mTargetDirection, it also draws
 * a green arrow of fixed screen length from the start point. Each draw turns that arrow into a
 * plane-projected bearing and writes it back to MapzoneConfig, once as an angle and once as a
 * Chinese direction text. The constructor or setStartPointAndEndPoit sets both points,
 * updateLocation moves only the start, and close stops all further drawing.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;

import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.ZoneType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SketchSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.textsymbol.SimpleTextSymbol;
import main.cn.dradavo.mapzone.map_controls.gis.track.Navigation;
import main.cn.dradavo.mapzone.map_controls.mapbox.util.AppUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 导航图层
 *
 */
public class NavigationOverlayLayer extends VectorLayer {


    /**
     * Static, so one heading value is shared by every instance; draw overwrites it on each pass
     * and leaves it holding the heading minus 90.
     */
    public static float mzdirection = 1000; // 打开地图时定位图标朝向,默认设置为一个特殊值
    private GeoPoint startPoint;
    private GeoPoint endPoint;
    private long time;
    /**
     * Always holds exactly two entries, start at index 0 and end at index 1, which updateLocation
     * relies on when it replaces index 0.
     */
    private ArrayList<GeoPoint> points;
    private SimpleTextSymbol textSymbol;
    private SketchSymbol sketchSymbol;
    private float density;
    private MapViewTransform mapViewTransform;
    /**
     * Screen offset in pixels, scaled by setDensity.
     */
    private int offset_x = 20;
    private Canvas canvas;

    private final Paint arrowAnglePaint;
    private final float radians;
    private final Paint navigationPaint;

    private Navigation navigation;

    /**
     * Cleared by close; once false, draw paints nothing.
     */
    boolean isDraw = true;

    /**
     * Either point may be null; the Navigation singleton only records the route when both are
     * present, while the points list still gets its two slots so later updates can fill them.
     */
    public NavigationOverlayLayer(GeoPoint startPoint, GeoPoint endPoint, long time) {
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.time = time;

        points = new ArrayList<>();
        points.add(startPoint);
        points.add(endPoint);

        textSymbol = new SimpleTextSymbol();
        sketchSymbol = SymbolUtils.createSketchSymbol();
        navigation = Navigation.getInstance();

        if (startPoint != null && endPoint != null) {
            navigation.saveNavigation(startPoint, endPoint);
        }
        this.arrowAnglePaint = new Paint();
        arrowAnglePaint.setColor(Color.GREEN);
        arrowAnglePaint.setStyle(Paint.Style.STROKE);
        arrowAnglePaint.setStrokeWidth(4);
        arrowAnglePaint.setAntiAlias(true);
        radians = (float) Math.toRadians(135);

        this.navigationPaint = new Paint();
        navigationPaint.setColor(Color.RED);
        navigationPaint.setStyle(Paint.Style.STROKE);
        navigationPaint.setStrokeWidth(4);
        navigationPaint.setAntiAlias(true);
    }

    /**
     * The offset is multiplied from its current value, so the default 20 at density 2 becomes 40,
     * and a second call with 2 would make it 80.
     */
    public void setDensity(float density) {
        this.density = density;
        offset_x = (int) (offset_x * density);
        textSymbol.setTextSize(8.0f);
    }

    public void setStartPointAndEndPoit(GeoPoint startPoint, GeoPoint endPoit) {
        this.startPoint = startPoint;
        this.endPoint = endPoit;

        points.clear();
        points.add(startPoint);
        points.add(endPoit);
    }

    public void updateLocation(GeoPoint startPoint) {
        this.startPoint = startPoint;
        points.set(0, startPoint);
    }

    public void close() {
        isDraw = false;
        navigation = null;
    }

    /**
     * Selection and label hit tests always return null, so nothing on this layer can be picked.
     */
    @Override
    public List<MapSelectedObject> mapSelect(Envelope envelope, SelectMode mode) {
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
    public MapSelectedObject labelHitTest(PointF screenPoit) {
        return null;
    }

    /**
     * Canvas and transform are stored before the checks, so these fields hold the latest pass even
     * when nothing is drawn.
     */
    @Override
    public void draw(Canvas canvas, MapViewTransform mapViewTransform, ICancel renderCancel) {
        this.mapViewTransform = mapViewTransform;
        this.canvas = canvas;
        if (isDraw && startPoint != null && endPoint != null) {

            PointF startpointF = mapViewTransform.mapPoint2ScreenPoint(startPoint);
            PointF endpointF = mapViewTransform.mapPoint2ScreenPoint(endPoint);
            canvas.drawLine(startpointF.x, startpointF.y, endpointF.x, endpointF.y, navigationPaint);
            sketchSymbol.drawStartAndEndNavagationPoint(startpointF, endpointF, canvas);

            PointF startPointF = mapViewTransform.mapPoint2ScreenPoint(startPoint);

            // The heading is re-read on every draw. When the key is absent it is the 1000 marker,
            // so no arrow is drawn.
            mzdirection = MapzoneConfig.getInstance().getFloatValue("mTargetDirection", 1000f);

            // 1000 is the no-heading marker, matching the default used in the read above.
            if (mzdirection != 1000) {
                // Shifts a north-based heading to the east-based angle calIncludeAngle expects;
                // heading 0 gives -90, which with screen y growing downward points straight up.
                mzdirection = mzdirection - 90;


                PointF endpointf = calIncludeAngle(startPointF, mzdirection, 90);
                canvas.drawLine(startPointF.x, startPointF.y, endpointf.x, endpointf.y, this.arrowAnglePaint);

                // The two head strokes point back from the tip, 30 degrees either side of the
                // reversed shaft. For a north heading mzdirection is -90, giving 60 and -240 (same
                // as 120), so the strokes run down-right and down-left from the tip.
                float includeAngle1 = 360 - (180 - mzdirection) - 30;
                float includeAngle2 = 30 - (180 - mzdirection);

                PointF endpointf1 = calIncludeAngle(endpointf, includeAngle1, 30);
                PointF endpointf2 = calIncludeAngle(endpointf, includeAngle2, 30);

                canvas.drawLine(endpointf.x, endpointf.y, endpointf1.x, endpointf1.y, this.arrowAnglePaint);
                canvas.drawLine(endpointf.x, endpointf.y, endpointf2.x, endpointf2.y, this.arrowAnglePaint);

                // The arrow tip is mapped back to map coordinates, so the bearing stored below
                // follows the drawn arrow rather than the route line.
                GeoPoint arrowendPoint = mapViewTransform.screenPoint2MapPoint(endpointf);
                getAzimuthByPlaneCoordinate(startPoint, arrowendPoint);

            }
        }
    }


    /**
     * 计算 箭头线的 点
     *
     * @param startpoint   箭头起始的屏幕上的点
     * @param includeAngle 箭头和正东方向的夹角
     * @param length       长度
     * @return 箭头线终点的屏幕点
     */
    public PointF calIncludeAngle(PointF startpoint, float includeAngle, float length) {
        // Converts degrees to radians. Because screen y grows downward, positive angles turn
        // clockwise: angle 0 and length 90 from (100, 100) give (190, 100), and angle 90 gives
        // (100, 190).
        float radian = (float) (1f * includeAngle / 360 * 2 * Math.PI);
        float y = (float) (length * Math.sin(radian));
        float x = (float) (length * Math.cos(radian));
        PointF endPointF = new PointF(startpoint.x + x, startpoint.y + y);
        return endPointF;
    }


    /**
     * 角度计算
     */

    private void getAzimuthByPlaneCoordinate(GeoPoint myLocationPoint, GeoPoint gpsPoint) {
        MZLog.MZStabilityLog("");
        if (myLocationPoint == null || gpsPoint == null)
            return;
        // Both points are projected into the same 3-degree plane zone, chosen from the second
        // point's coordinate system and x, so their difference is a planar offset.
        CoordinateSystem MercatorCoorSys = CoordinateSystem
                .getPlaneCoordinaSystem(gpsPoint.getCoordinateSystem(), gpsPoint.getX(), ZoneType.ZoneType3, false);

        GeoPoint gpsPointMercator = new GeoPoint(MercatorCoorSys, 0, 0);
        CoordinateSystem.projectPoint(gpsPoint, gpsPointMercator);

        GeoPoint myLocationPointMercator = new GeoPoint(MercatorCoorSys, 0, 0);
        CoordinateSystem.projectPoint(myLocationPoint, myLocationPointMercator);

        double y1 = myLocationPointMercator.getY();
        double y2 = gpsPointMercator.getY();
        double x1 = myLocationPointMercator.getX();
        double x2 = gpsPointMercator.getX();
        double t_X_min = 0;
        double t_Y_min = 0;
        // With both minimums zero this is simply the offset from the first point to the second.
        double xx = x2 + (t_X_min - x1);
        double yy = y2 + (t_Y_min - y1);

        double azimuth = 0;
        // 角度不在y轴上
        if (xx != 0) {
            int plus = 2;
            // x 为负时角度在第二或第三象限
            if (xx < 0) {
                plus = 1;
            }
            // After dividing by pi, the arctangent lies between -0.5 and 0.5; adding 2 for
            // positive x or 1 for negative x and scaling by 180 gives an angle counter-clockwise
            // from east. For offset (1, 1): 0.25 + 2 = 2.25, times 180 is 405, and the modulo
            // gives 45; for (-1, 1): -0.25 + 1 = 0.75, giving 135.
            azimuth = Math.atan(yy / xx) / Math.PI;
            azimuth = (azimuth + plus) * 180;
            azimuth = (azimuth + 360) % 360;
        } else {
            // 角度在y轴上
            azimuth = (yy > 0 ? 90 : (yy < 0 ? 270 : 0));
        }

        // The east-based, counter-clockwise angle is stored truncated to an integer, before the
        // conversion below.
        MapzoneConfig.getInstance().putString("MATCHINGANGLE", (int) azimuth + "");
        // 转换为以正北为0、顺时针计算的方位角
        azimuth = (90 - azimuth + 360) % 360;
        // For 135 from east the conversion gives 315, which falls to the last branch as 北偏西45.0.
        StringBuffer buf = new StringBuffer();
        // An azimuth of exactly 0 lands in the first branch and prints 北偏东0.
        if (azimuth >= 0 && azimuth <= 90) {
            // 北偏东azimuth
            buf.append("北偏东").append(azimuth);
        } else if (azimuth > 90 && azimuth <= 180) {
            // 南偏东180-azimuth
            buf.append("南偏东").append(180 - azimuth);
        } else if (azimuth > 180 && azimuth <= 270) {
            // 南偏西azimuth - 180
            buf.append("南偏西").append(azimuth - 180);
        } else {
            // 北偏西360 - azimuth
            buf.append("北偏西").append(360 - azimuth);
        }
        // Keeps one character after the last dot, truncating rather than rounding: 北偏东33.69
        // becomes 北偏东33.6度; a text with no dot is kept whole.
        int index = buf.lastIndexOf(".");
        int endIndex = index == -1 ? buf.length() : index + 2;
        String azimuthBuffer = buf.substring(0, endIndex) + "度";
        MapzoneConfig.getInstance().putString("MATCHINGDIRECTION", azimuthBuffer);
    }

    /**
     * 计算当前位置与目标点的距离，超过1000米时以公里表示
     *
     * @return
     */
    private String distanceCurrentToNavTarget() {
        String resoult = "";
        // Missing points give 0米. Exactly 1000 stays in metres, since only values above 1000
        // switch to kilometres; doubleToString gets 2 for kilometres and 1 for metres.
        if (startPoint != null && endPoint != null) {
            double distanceMitres = distance(startPoint, endPoint);
            // 保留一位小数，增加阅读性
            if (distanceMitres > 1000) {
                resoult = AppUtils.doubleToString(distanceMitres / (double) 1000, 2, false) + "公里";
            } else {
                resoult = AppUtils.doubleToString(distanceMitres, 1, false) + "米";
            }
        } else {
            resoult = "0米";
        }
        return resoult;
    }

    /**
     * 计算两点间的距离，单位：米
     *
     * @param from
     * @param to
     * @return
     */
    private double distance(GeoPoint from, GeoPoint to) {
        // Both points are first converted to geographic coordinates, so distanceTo compares like
        // with like whatever system they arrived in.
        GeoPoint fromGeographic = GeometryUtils.getPointWithGeographicCoordinateSystem(from);
        GeoPoint toGeographic = GeometryUtils.getPointWithGeographicCoordinateSystem(to);
        return GeometryUtils.distanceTo(fromGeographic, toGeographic);
    }

    /**
     * Reports itself as not projectable, with no coordinate system or envelope.
     */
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
}
