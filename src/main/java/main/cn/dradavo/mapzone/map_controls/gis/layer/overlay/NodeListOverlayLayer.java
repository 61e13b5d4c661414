/*
 * Draws groups of nodes as point markers on the map, labels each with its id, and highlights one
 * chosen node. Each SelectNodeBean supplies a coordinate system and a list of
 * SelectNodeDescribeBean entries, and draw builds a GeoPoint from the group's system and each
 * entry's x and y. setSelectNodeIndexAndRefresh records a group index and an entry index and
 * centres the GeoMap on that node. The next draw paints that node in the selection symbol on top
 * of the others.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.overlay;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextPaint;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.bean.SelectNodeBean;
import main.cn.dradavo.mapzone.map_controls.gis.bean.SelectNodeDescribeBean;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.pointsymbol.SimplePointSymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class NodeListOverlayLayer extends VectorLayer {
    private SimplePointSymbol pointSymbol;
    private SimplePointSymbol selectPointSymbol;
    /**
     * setSelectNodeBeen replaces this list wholesale; the getter returns this same list, so
     * changes made through it show on the next draw.
     */
    private List<SelectNodeBean> selectNodeBeen = new ArrayList<SelectNodeBean>();
    private GeoMap geoMap;

    /**
     * The pair (-1, -1) matches no node, so nothing is highlighted until
     * setSelectNodeIndexAndRefresh is called.
     */
    private int nodeBeanIndex = -1;
    private int nodeDescribeBeanIndex = -1;

    private TextPaint textPaint;

    public NodeListOverlayLayer(GeoMap geo) {
        geoMap = geo;
        pointSymbol = new SimplePointSymbol("circle", 0.3f, 0.3f, Color.RED, true, Color.RED);
        selectPointSymbol = new SimplePointSymbol("circle", 0.3f, 0.3f, Color.BLUE, true, Color.YELLOW);

        // One text paint serves every label, with a fixed text size of 30 pixels.
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(0);
        textPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        textPaint.setFakeBoldText(false);
        textPaint.setTextSize(30f);
        textPaint.setColor(Color.BLACK);


    }

    /**
     * Selection and label hit tests always return null, so nodes cannot be picked through the
     * layer interface.
     */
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
        GeoPoint selectGeoPoint = null;
        // One Rect is reused to measure every label.
        Rect rect = new Rect();
        for (int i = 0; i < selectNodeBeen.size(); i ++){
            SelectNodeBean nodeBean = selectNodeBeen.get(i);
            List<SelectNodeDescribeBean> selectNodeDescribeBeans = nodeBean.getDescribeBean();
            for (int j = 0;j < selectNodeDescribeBeans.size(); j ++){
                SelectNodeDescribeBean nodeDescribeBean = selectNodeDescribeBeans.get(j);
                GeoPoint geoPoint = new GeoPoint(nodeBean.getCoordinateSystem(),nodeDescribeBean.getX(),nodeDescribeBean.getY());
                // The selected node is held back here and drawn after the loop so it sits above
                // all other markers; its id label is still drawn in order with the rest.
                if (i == nodeBeanIndex && j == nodeDescribeBeanIndex){
                    selectGeoPoint = geoPoint;

                }else{
                    pointSymbol.draw(geoPoint,c,mapViewTransform);
                }

                PointF screenPoint  = mapViewTransform.mapPoint2ScreenPoint(geoPoint);
                String text = "" + nodeDescribeBean.getId();

                textPaint.getTextBounds(text, 0, text.length(), rect);

                // The label is shifted right by half its measured width and down by half its
                // height from the node's screen point, so it sits beside the marker rather than
                // over its centre.
                c.drawText(text,screenPoint.x + rect.width() / 2,screenPoint.y + rect.height() / 2, textPaint);
            }
        }
        // 选中的节点最后绘制，显示在最上层
        if (selectGeoPoint != null){
            selectPointSymbol.draw(selectGeoPoint,c,mapViewTransform);
        }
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

    public List<SelectNodeBean> getSelectNodeBeen() {
        return selectNodeBeen;
    }

    public void setSelectNodeBeen(List<SelectNodeBean> selectNodeBeen) {
        this.selectNodeBeen = selectNodeBeen;
    }

    /**
     * Both indexes must be valid for the current list, or the get calls throw
     * IndexOutOfBoundsException. Centring the map on the chosen node brings it into view for the
     * draw that highlights it.
     */
    public void setSelectNodeIndexAndRefresh(int nodeBeanIndex, int nodeDescribeBeanIndex) {

        this.nodeBeanIndex = nodeBeanIndex;
        this.nodeDescribeBeanIndex = nodeDescribeBeanIndex;

        SelectNodeDescribeBean nodeDescribeBean = selectNodeBeen.get(nodeBeanIndex).getDescribeBean().get(nodeDescribeBeanIndex);
        GeoPoint geoPoint = new GeoPoint(selectNodeBeen.get(nodeBeanIndex).getCoordinateSystem(),nodeDescribeBean.getX(), nodeDescribeBean.getY());
        geoMap.SetMapCenter(geoPoint);
    }
}
