/*
 * Map tool that selects features by tap and, when a long-press listener is set, by dragging a
 * frame. A confirmed single tap hit-tests labels and/or geometries according to a bit mask, and
 * clears the selection when nothing is hit. A double tap zooms in at the touch point. The drag
 * runs onDown, which pauses map scrolling and records the start point, then onMove, which records
 * the latest point, then onMoveEnd, which selects within the frame of the two points and resumes
 * scrolling. active stores the map control, registers this tool for map events and registers the
 * context as a selection listener.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool;

import android.content.Context;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.map.IGeoMapListener;
import main.cn.dradavo.mapzone.map_controls.gis.tool.command.ICommand;
import main.cn.dradavo.mapzone.map_controls.gis.tool.command.SubCommand;
import main.cn.dradavo.mapzone.map_controls.gis.tool.toolbase.ITool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class SelectTool extends ITool implements ICommand, IMapEventListener {

    /**
     * Bit flags for hitTestMode; they combine with bitwise OR, so 1|2 = 3 means both labels and
     * geometry are tested.
     */
    public final int HIT_TEST_LABEL = 1;
    public final int HIT_TEST_GEOMETRY = 2;

    private PointF lastPoint;
    private PointF startPoint;
    private Context context;
    private MapControl mapControl;
    private int hitTestMode = HIT_TEST_LABEL | HIT_TEST_GEOMETRY;// 默认即通过标注又通过几何图形选择
    private SelectMode selectMode = SelectMode.SelectOne;// 默认为单要素选择
    /**
     * Kept in step with hitTestMode by setSelectByLabelOnly; when true, onMoveEnd skips the frame
     * selection.
     */
    private boolean selectByLabelOnly = false;
    private OnLongPressListener longPressListener;

    public SelectTool(Context context) {
        this.context = context;
    }

    public SelectTool(Context context, MapControl mapControl) {
        this.mapControl = mapControl;
        this.context = context;
    }

    @Override
    public SubCommand getSubCommand(String subCommandName) {
        return null;
    }

    @Override
    public boolean doSubCommand(String subCommandName) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent mv, MapControl mapControl) {
        // A touch starts a frame drag only when a long-press listener is set; scrolling and
        // scaling stay suspended until onMoveEnd resumes them.
        if (longPressListener != null) {
            mapControl.suspendTouchScrollOrScale(true);
            PointF screenPoint = new PointF(mv.getX(), mv.getY());
            longPressListener.onLongPressWindow(screenPoint);
            startPoint = new PointF(mv.getX(), mv.getY());
        }
        return false;
    }

    private LinearLayout.LayoutParams getChooseLinearLayoutParams() {
        // Full parent width and a fixed height of 300 pixels.
        return new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 300);
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onShowPress(MotionEvent event, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent event, MapControl mapControl) {
        return false;
    }

    public void setSelectByLabelOnly(boolean selectByLabelOnly) {
        this.selectByLabelOnly = selectByLabelOnly;
        // Example: true gives mask 1, so the geometry test (bit 2) is skipped; false restores 3.
        hitTestMode = selectByLabelOnly ? HIT_TEST_LABEL : HIT_TEST_LABEL | HIT_TEST_GEOMETRY;
    }

    /**
     * Replaces the whole mask without updating selectByLabelOnly, so the two can disagree until
     * setSelectByLabelOnly is next called.
     */
    public void setHitTestMode(int mode) {
        this.hitTestMode = mode;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapControl mapControl) {

        PointF selPoint = new PointF(event.getX(), event.getY());
        GeoMap geoMap = mapControl.getGeoMap();
        MapSelectedObject mo = null;
        // In single-select mode both hits go through the map's select-one calls with the current
        // mode; a label hit wins, and geometry is tried only when no label was hit and the
        // geometry bit is set.
        if (selectMode == SelectMode.SelectOne) {
            if ((hitTestMode & HIT_TEST_LABEL) > 0) {
                mo = geoMap.mapLabelSelectOne(selPoint, selectMode);
            }
            if (mo == null && (hitTestMode & HIT_TEST_GEOMETRY) > 0) {
                mo = geoMap.mapSelectOne(selPoint, selectMode);
            }
        } else {
            // In other modes a label hit is selected here by its id in the vector layer named by
            // its container; listeners are then notified and the map is redrawn from cache.
            if ((hitTestMode & HIT_TEST_LABEL) > 0) {
                mo = geoMap.labelHitTest(selPoint);
                if (mo != null) {
                    if (mo.getContainer() != null) {
                        ILayer layer = geoMap.getLayer(mo.getContainer().getName());
                        if (layer instanceof VectorLayer) {
                            VectorLayer v = (VectorLayer) layer;
                            v.select(mo.getId());
                        }
                    }
                    // Notification and redraw happen even when the container is null or is not a
                    // vector layer.
                    geoMap.onSelectionChanged();
                    geoMap.reRedrawUseCache();
                }
            }
            if (mo == null && (hitTestMode & HIT_TEST_GEOMETRY) > 0) {
                mo = geoMap.mapSelectOne(selPoint, selectMode);
            }
        }
        // Listeners are told only when clearSelections reports true.
        if (mo == null) {
            // 点击的是空白地方，清除所有选择
            if (mapControl.clearSelections()) {
                geoMap.onSelectionChanged();
            }
        }

        return false;

    }

    /**
     * 由屏幕上的两个点构造地图坐标范围
     */
    private Envelope getFrameEvelope(PointF startPoint, PointF lastPoint) {

        // Both corners are converted with the map's transform as it stands when the drag ends.
        GeoPoint gplu = mapControl.getGeoMap().getTransform().screenPoint2MapPoint(startPoint);
        GeoPoint gprd = mapControl.getGeoMap().getTransform().screenPoint2MapPoint(lastPoint);
        Envelope selEnvelope = new Envelope(mapControl.getGeoMap().getCoordinateSystem());
        selEnvelope.extend(gplu.getX(), gplu.getY());
        selEnvelope.extend(gprd.getX(), gprd.getY());
        return selEnvelope;

    }

    @Override
    public boolean onDoubleTap(MotionEvent event, MapControl mapControl) {
        PointF point = new PointF(event.getX(), event.getY());

        // Uses the stored field, not the parameter, so active or the two-argument constructor must
        // have set it first.
        this.mapControl.ZoomInAt(point);

        return true;
    }

    @Override
    public boolean onScroll(MotionEvent mv1, MotionEvent mv2, float distanceX, float distanceY, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent mv, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMove(MoveGestureDetector detector, MapControl mapControl) {
        if (longPressListener != null) {
            if (selectMode != SelectMode.SelectNew) {
                //如果不是触摸下新选择意味着移动时清除上一次选中的要素
                mapControl.getGeoMap().clearSelections();
            }
            // The detector's current focus is the latest finger position and becomes the frame's
            // second corner.
            lastPoint = new PointF(detector.getmCurrFocusInternal().x, detector.getmCurrFocusInternal().y);
            longPressListener.onMoveAfterLongPress(lastPoint);
        }
        return false;
    }

    @Override
    public boolean onMoveBegin(MoveGestureDetector detector, MapControl mapControl) {
        return false;
    }

    @Override
    public boolean onMoveEnd(MoveGestureDetector detector, MapControl mapControl) {
        if (longPressListener != null) {
            // When selecting by label only, no frame is applied and the stored points are left in
            // place; the next onDown overwrites startPoint.
            if (!selectByLabelOnly) {
                if (startPoint != null && lastPoint != null)
                    mapControl.getGeoMap().mapSelect(getFrameEvelope(startPoint, lastPoint), selectMode);
                startPoint = null;
                lastPoint = null;
            }
            longPressListener.onMoveEndAfterLongPress();
            mapControl.suspendTouchScrollOrScale(false);
        }
        return false;
    }

    @Override
    public boolean active(MapControl mapControl) {
        this.mapControl = mapControl;
        mapControl.addMapEventListener(this);
        // The context is cast to IGeoMapListener, so it must implement that interface or this
        // throws ClassCastException.
        mapControl.getGeoMap().addSelectionChangedListener((IGeoMapListener) context);
        super.active(mapControl);
        return true;
    }

    @Override
    public boolean deActive() {
        // Only the map event listener is removed here; the selection listener added in active
        // stays registered.
        mapControl.removeMapEventListener(this);
        return true;
    }

    public SelectMode getSelectMode() {
        return selectMode;
    }

    public void setSelectMode(SelectMode selectMode) {
        this.selectMode = selectMode;
    }

    public void setLongPressListener(OnLongPressListener listener) {
        this.longPressListener = listener;
    }

    //实现长按后的一些操作
    public interface OnLongPressListener {
        /**
         * Called from onDown with the touch point.
         */
        void onLongPressWindow(PointF screenPoint);

        /**
         * Called on each move with the latest point, after any selection clearing.
         */
        void onMoveAfterLongPress(PointF screenPoint);

        /**
         * Called at move end after any frame selection and before scrolling resumes.
         */
        void onMoveEndAfterLongPress();
    }
}
