/*
 * Carries the inputs for one feature-layer query that MapRequestDataService runs on its worker
 * thread: the layer, filter, map coordinate system and view transform, plus a serial id and a
 * shared counter.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import java.util.concurrent.atomic.AtomicInteger;

import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class MapRequestTask {
    private FeatureLayer featureLayer;

    private QueryFilter queryFilter;

    private CoordinateSystem mapCoordSystem;

    /**
     * Passed with the service's id generator to MapRequestCancel, whose isCanceled result decides
     * whether the query runs and yields data.
     */
    private int serialId;

    /**
     * Counter shared between tasks; the requester decrements it after each uncanceled query and
     * asks the map to redraw when it reaches zero.
     */
    private AtomicInteger atomInt;

    /**
     * 地图视图变换对象
     */
    public MapViewTransform viewTransform;

    public MapRequestTask(int serialId, FeatureLayer fl, QueryFilter queryFilter,
                          CoordinateSystem mapCoordSystem, AtomicInteger atomInt) {
        this.serialId = serialId;
        this.featureLayer = fl;
        this.queryFilter = queryFilter;
        this.mapCoordSystem = mapCoordSystem;
        this.atomInt = atomInt;
    }

    public FeatureLayer getFeautreLayer() {
        return featureLayer;
    }

    public QueryFilter getQueryFilter() {
        return queryFilter;
    }

    public int getSerialId() {
        return serialId;
    }

    /**
     * MapDataRequester sets this to 0 once the layer query has returned.
     */
    public void setSerialId(int serialId) {
        this.serialId = serialId;
    }

    public CoordinateSystem getMapCoordinateSystem() {
        return mapCoordSystem;
    }

    public AtomicInteger getAtomicInteger() {
        return atomInt;
    }
}
