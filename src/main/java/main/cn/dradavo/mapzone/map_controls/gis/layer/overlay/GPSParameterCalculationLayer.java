/*
 * Draws a list of beans, each holding an optional start point and end point on the map. Start
 * points are drawn as red crosses labelled "s" plus a number, and end points as blue crosses
 * labelled "e" plus the same number. The number follows the bean's position in the list. The add,
 * edit and remove methods change that list directly, and the getter exposes the live list, but
 * none of them triggers a redraw. Cross size, line width, text size and label offset are static
 * fields that the constructor converts from millimetres to pixels.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.TypedValue;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.GPSParameterCalculationBean;
import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class GPSParameterCalculationLayer extends VectorLayer {
    private List<GPSParameterCalculationBean> gpsParameterCalculationBeans = new ArrayList<>();
    /**
     * These sizes are static, so each new instance overwrites them for every instance. The
     * defaults 6, 6, 50 and 6 apply only until the first constructor call.
     */
    private static float MAPCENTER_POINT_DEVIATION = 6;
    private static float MAPCENTER_CROSS_TEXTSIZE = 6;

    private static float MAPCENTER_CROSS_SIZE_INPIXEL = 50;

    /**
     * 图标笔的线宽
     */
    private static float MAPCENTER_CROSS_STROKEWIDTH_INPIXEL = 6;
    /**
     * Blue paint for end points. formPaint below is red and used for start points.
     */
    Paint toPaint;
    Paint formPaint;

    public GPSParameterCalculationLayer() {
        // A 1 mm offset, used to place a label to the right of and above its cross.
        MAPCENTER_POINT_DEVIATION = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 1);
        MAPCENTER_CROSS_TEXTSIZE = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 3);
        // The half-length of each cross arm, so a full arm spans 4 mm.
        MAPCENTER_CROSS_SIZE_INPIXEL = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 2);
        MAPCENTER_CROSS_STROKEWIDTH_INPIXEL = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 0.4f);

        toPaint = new Paint();
        toPaint.setColor(Color.BLUE);
        toPaint.setStrokeWidth(MAPCENTER_CROSS_STROKEWIDTH_INPIXEL);

        toPaint.setTextSize(MAPCENTER_CROSS_TEXTSIZE);
        formPaint = new Paint();
        formPaint.setColor(Color.RED);
        formPaint.setStrokeWidth(MAPCENTER_CROSS_STROKEWIDTH_INPIXEL);
        formPaint.setTextSize(MAPCENTER_CROSS_TEXTSIZE);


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
    public MapSelectedObject labelHitTest(PointF screenPoint) {
        return null;
    }

    @Override
    public void draw(Canvas c, MapViewTransform mapViewTransform, ICancel cancel) {
        // The counter starts at 1 and goes up for every bean, even one with both points null. So
        // the third bean is always labelled s3/e3.
        int i = 1;
        for (GPSParameterCalculationBean bean : gpsParameterCalculationBeans) {
            if (bean.getFormGeoPoints() != null) {
                PointF startScreenPoint = mapViewTransform.mapPoint2ScreenPoint(bean.getFormGeoPoints());
                // 起点
                drawCircle(c, startScreenPoint, formPaint);
                // On the Android canvas y grows downward, so subtracting the offset places the
                // label above the cross.
                c.drawText("s" + i, startScreenPoint.x + MAPCENTER_POINT_DEVIATION, startScreenPoint.y - MAPCENTER_POINT_DEVIATION, formPaint);
            }
            if (bean.getToGeoPoints() != null) {
                PointF endScreenPoint = mapViewTransform.mapPoint2ScreenPoint(bean.getToGeoPoints());

                drawCircle(c, endScreenPoint, toPaint);
                c.drawText("e" + i, endScreenPoint.x + MAPCENTER_POINT_DEVIATION, endScreenPoint.y - MAPCENTER_POINT_DEVIATION, toPaint);
            }
            i++;
        }
    }

    // draws a cross centred on the given screen point
    private void drawCircle(Canvas c, PointF PointF, Paint paint) {
        // The vertical arm runs from y minus the half-length to y plus the half-length. The next
        // line draws the horizontal arm the same way, so if 2 mm converts to 12 px the cross is 24
        // px wide.
        c.drawLine(PointF.x, PointF.y - MAPCENTER_CROSS_SIZE_INPIXEL, PointF.x, PointF.y + MAPCENTER_CROSS_SIZE_INPIXEL, paint);
        c.drawLine(PointF.x - MAPCENTER_CROSS_SIZE_INPIXEL, PointF.y, PointF.x + MAPCENTER_CROSS_SIZE_INPIXEL, PointF.y, paint);
    }

    public void addGeoBeans(GPSParameterCalculationBean bean) {
        gpsParameterCalculationBeans.add(bean);
    }

    public void editBeans(GPSParameterCalculationBean bean, int index) {
        // The index must be within 0 to size minus 1, or List.set throws. The bean keeps its
        // number.
        gpsParameterCalculationBeans.set(index, bean);
    }

    public void removeGeoPoint(int index) {
        // Removing by index shifts every later bean down one place, so their s/e numbers drop by
        // one on the next draw.
        gpsParameterCalculationBeans.remove(index);
    }

    public void removeGeoPoint(GPSParameterCalculationBean bean) {
        // Removes the first bean that is equal to the argument. It does nothing if no such bean is
        // in the list.
        gpsParameterCalculationBeans.remove(bean);
    }

    public List<GPSParameterCalculationBean> getGpsParameterCalculationBeans() {
        // This returns the same list draw uses, so changes a caller makes show up on the next
        // draw.
        return gpsParameterCalculationBeans;
    }

    public void setGpsParameterCalculationBeans(List<GPSParameterCalculationBean> gpsParameterCalculationBeans) {
        // The list passed in replaces the current one and becomes the drawn list. A null list
        // would make the next draw fail.
        this.gpsParameterCalculationBeans = gpsParameterCalculationBeans;
    }
}
