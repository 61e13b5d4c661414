/*
 * Shows a long-press pick list of map features and acts on the user's choice. showPopup appends a
 * trailing coordinate entry, converts the touch point to map coordinates, marks that spot on the
 * identify overlay and opens a LongPressSelectShowPopupWindow. The popup reports its outcome by
 * posting a LongPressEvent on the default EventBus, which this object receives on the main thread.
 * It then unregisters, clears highlights and the overlay, and selects the chosen feature or uses
 * the coordinate. Registration happens only in the constructor, so each instance handles one event
 * and a new interaction needs a new instance.
 */
package cn.dradavo.mapzone.view;

import android.graphics.PointF;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import cn.dradavo.mapzone.application.MapzoneApplication;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.event.IEvent;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.map.LayerPickObject;
import main.cn.dradavo.mapzone.map_controls.gis.map.LocationPickObject;
import main.cn.dradavo.mapzone.map_controls.gis.map.PickObject;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LongPressSelectBar {
    private View contentView;
    private FragmentActivity activity;
    private GeoPoint point;
    private MapControl mapControl;
    /**
     * Non-empty, so showPopup always passes it to setSelectPosition, and a row whose id equals it
     * is drawn checked.
     */
    String lastMergetoId = "*";
    /**
     * The caller's list with the coordinate entry appended; LongPressEvent.selectPos indexes into
     * it.
     */
    private ArrayList<MapSelectedObject> selectObjects;
    private LongPressSelectShowPopupWindow showPopupWindow;

    public LongPressSelectBar(FragmentActivity activity, MapControl mapControl) {
        this.activity = activity;
        this.mapControl = mapControl;
        // Registered only here; close() removes it, and nothing registers again.
        EventBus.getDefault().register(this);
    }

    public void showPopup(ArrayList<MapSelectedObject> selectObjects, MotionEvent motionEvent) {
        // Mutates the caller's list. The popup renders its last item as the coordinate row, so
        // this entry must be the final one and be added once per list.
        selectObjects.add(new MapSelectedObject(null, "-1"));

        PointF pointF = new PointF(motionEvent.getX(), motionEvent.getY());
        // Converts through the application's main map control rather than the mapControl field.
        // The point is kept for the overlay marker, the popup label and a later coordinate pick.
        point = MapzoneApplication.getInstance().getMainMapControl().ScreenPoint2MapPoint(pointF);

        this.selectObjects = selectObjects;
        showLocation();
        showPopupWindow = new LongPressSelectShowPopupWindow(activity, contentView, selectObjects, point);

        if (!TextUtils.isEmpty(lastMergetoId)) {
            showPopupWindow.setSelectPosition(lastMergetoId);
        }

        showPopupWindow.show();
    }

    private void showLocation() {
        mapControl.getIdentifyOverlayLayer().clear();
        mapControl.getIdentifyOverlayLayer().setIdentifyObject(new LocationPickObject(point));
        mapControl.refreshByCache();
    }

    public void dismissPop() {
        if (showPopupWindow != null) {
            showPopupWindow.dismiss();
        }
        // Dismissing the popup posts its event, which the handler below answers with close and
        // clear; they run here too, so cleanup also happens when no popup was created.
        close();
        clear();
    }

    public void skipCoordication(GeoPoint point) {
        //显示图上位置
        PickObject pickObject = new LocationPickObject(point);
        showLocation();
        iSearch(pickObject);
    }

    public void skipIdentifyDetails(MapSelectedObject mapSelectedObject) {
        // Returns with no selection and no pick when the object, its id or its container is null.
        if (mapSelectedObject == null || mapSelectedObject.getId() == null || mapSelectedObject.getContainer() == null) {
            return;
        }

        GeoMap geoMap = mapControl.getGeoMap();

        ILayer vectorLayer = mapSelectedObject.getContainer();
        if (vectorLayer instanceof VectorLayer) {
            // Only vector layers get a map selection; the pick object below is built for any
            // container.
            geoMap.clearSelections();
            ((VectorLayer) vectorLayer).select(mapSelectedObject.getId());
            geoMap.reRedrawUseCache();
            geoMap.onSelectionChanged();
        }

        PickObject pickObject = new LayerPickObject(mapSelectedObject.getContainer(), mapSelectedObject.getId(), point);
        iSearch(pickObject);
    }

    private void iSearch(PickObject pickObject) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LongPressEvent longPressEvent) {
        // Unregisters before handling, so this instance ignores later events. Cleanup runs for
        // every code, including -1, which the popup posts when it is dismissed without a row
        // button and which falls to the default branch.
        close();
        clear();

        switch (longPressEvent.eventCode) {
            case LongPressEvent.LONG_PRESS_EVENT_SELECT:
                // selectPos is the row index the popup reported, into the same list it displayed.
                MapSelectedObject mapSelectedObject = selectObjects.get(longPressEvent.selectPos);
                skipIdentifyDetails(mapSelectedObject);
                break;
            case LongPressEvent.LONG_PRESS_EVENT_CLOSE:
                break;
            case LongPressEvent.LONG_PRESS_EVENT_COORDICATION_SELECT:
                // Uses the point stored by showPopup; the event carries no coordinate.
                skipCoordication(point);
                break;
            default:
                break;
        }
    }

    /**
     * 隐藏bar之后，关闭eventbus
     */
    public void close() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * 交互结束 清理图上高亮 Drawable
     */
    private void clear() {
        int size = (selectObjects == null ? 0 : selectObjects.size());
        for (int i = 0; i < size; i++) {
            ILayer layer = selectObjects.get(i).getContainer();
            if (layer instanceof FeatureLayer) {
                ((FeatureLayer) layer).clearHighlights();
            }
        }
        // Selections and the overlay are cleared before the cached redraw, so the redraw shows
        // them removed.
        mapControl.getGeoMap().clearSelections();
        mapControl.getIdentifyOverlayLayer().clear();
        mapControl.getGeoMap().reRedrawUseCache();
    }


    public static class LongPressEvent extends IEvent {
        public static final int LONG_PRESS_EVENT_SELECT = 0x001;
        public static final int LONG_PRESS_EVENT_CLOSE = 0x002;
        public static final int LONG_PRESS_EVENT_COORDICATION_SELECT = 0x003;
        public int selectPos;

        public LongPressEvent(int eventCode) {
            this.eventCode = eventCode;
        }
    }
}
