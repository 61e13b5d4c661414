/*
 * Map tool that turns a single confirmed tap into a selection envelope and reports what it hits
 * through OnSelectListen. In offline mode it tests only the download layer's task areas; otherwise
 * it asks each selectable, visible feature layer in turn. It registers itself as a map event
 * listener in active and unregisters in deActive, so active must run first to set mapControl.
 * Every other gesture handler returns false without acting.
 */
package cn.dradavo.mapzone.wiget.offline;

import android.graphics.PointF;
import android.view.MotionEvent;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.ILayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;
import main.cn.dradavo.mapzone.map_controls.gis.tool.toolbase.ITool;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.events.IMapEventListener;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.multitouch.MoveGestureDetector;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class DownloadOfflineSelectTool extends ITool implements IMapEventListener
{
    private DownloadOfflineLayer downloadOfflineLayer;
    private MapControl mapControl;
    private OnSelectListen selectListen;
    /**
     * When true, taps pick overlay task areas; when false, they pick map features.
     */
    private boolean isSelectOfflineFeature = false;

    public DownloadOfflineSelectTool(DownloadOfflineLayer downloadOfflineLayer)
    {
        this.downloadOfflineLayer = downloadOfflineLayer;
    }

    public void setSelectListen(OnSelectListen selectListen)
    {
        this.selectListen = selectListen;
    }

    /**
     * Stores the control used later by deActive and getSelectGeometry.
     */
    @Override
    public boolean active(MapControl mapControl)
    {
        this.mapControl = mapControl;
        mapControl.addMapEventListener(this);
        return super.active(mapControl);
    }

    public void setSelectOfflineFeature(boolean selectOfflineFeature) {
        isSelectOfflineFeature = selectOfflineFeature;
    }

    @Override
    public boolean deActive()
    {
        mapControl.removeMapEventListener(this);
        return true;
    }


    @Override
    public boolean onDown(MotionEvent e, MapControl control)
    {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY, MapControl control)
    {
        return false;
    }

    @Override
    public boolean onShowPress(MotionEvent e, MapControl control)
    {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e, MapControl control)
    {
        return false;
    }

    @Override
    public boolean onLongPress(MotionEvent e, MapControl control)
    {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, MapControl control)
    {
        return false;
    }

    /**
     * Builds the envelope around the tap point through the map. In offline mode selectedObject
     * stays null; in feature mode a miss returns early. The listener is called only for a non-null
     * geometry, and the method returns false in every case.
     */
    @Override
    public boolean onSingleTapConfirmed(MotionEvent event, MapControl control)
    {
        PointF selPoint = new PointF(event.getX(), event.getY());
        GeoMap geoMap = control.getGeoMap();
        Envelope selEnvelope = geoMap.createSelectEnvelope(selPoint);
        IGeometry geometry = null;
        MapSelectedObject selectedObject = null;
        if(isSelectOfflineFeature){
            geometry = downloadOfflineLayer.getSelectOne(selEnvelope);
        }else {
            selectedObject = getSelectGeometry(selEnvelope);
            if (selectedObject == null) return false;
            geometry = selectedObject.getGeometry();
        }
        if(geometry != null && selectListen != null){
            selectListen.onSelectGeometry(geometry,selectedObject);
        }
        return false;
    }

    /**
     * Walks the data layers in list order and returns the first hit, skipping layers that are not
     * FeatureLayers, not selectable or not visible at the current transform; returns null when
     * none hit.
     */
    private MapSelectedObject getSelectGeometry(Envelope selEnvelope)
    {
        List<ILayer> dataLayers = mapControl.getGeoMap().getDataLayers();
        MapViewTransform transform = mapControl.getGeoMap().getTransform();
        for (int i = 0; i < dataLayers.size(); i++)
        {
            ILayer layer = dataLayers.get(i);
            if (layer instanceof FeatureLayer && layer.isSelectable() && layer.getLayerVisibleByMVTForm(transform))
            {
                FeatureLayer fl = (FeatureLayer) layer;
                MapSelectedObject selObj = fl.mapSelectOne(selEnvelope);
                if (selObj != null)
                {
                    return selObj;
                }
            }
        }
        return null;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e, MapControl control)
    {
        return false;
    }

    @Override
    public boolean onMove(MoveGestureDetector detector, MapControl control)
    {
        return false;
    }

    @Override
    public boolean onMoveBegin(MoveGestureDetector detector, MapControl control)
    {
        return false;
    }

    @Override
    public boolean onMoveEnd(MoveGestureDetector detector, MapControl control)
    {
        return false;
    }

    /**
     * Callback for a tapped geometry; selectedObject is null in offline mode, and the boolean
     * result is not used by this tool.
     */
    public static interface OnSelectListen
    {
        boolean onSelectGeometry(IGeometry geometry, MapSelectedObject selectedObject);
    }
}
