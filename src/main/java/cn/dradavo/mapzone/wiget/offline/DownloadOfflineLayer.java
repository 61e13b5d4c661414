/*
 * Draws the download task areas as a map overlay, with every area in the normal symbol and the
 * selected one in the highlight symbol on top. Geometries are converted into the map's coordinate
 * system when added or selected. The layer offers no map selection, label hits or envelope; tap
 * hit-testing goes through getSelectOne instead.
 */
package cn.dradavo.mapzone.wiget.offline;

import android.graphics.Canvas;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.MapSelectedObject;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SelectMode;
import main.cn.dradavo.mapzone.map_controls.gis.layer.VectorLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class DownloadOfflineLayer extends VectorLayer
{
    /**
     * Synchronized list; draw holds its lock while iterating.
     */
    private List<IGeometry> geoPolygons = Collections.synchronizedList(new ArrayList<IGeometry>());
    private MapControl mapControl;
    private CoordinateSystem coordinateSystem;
    private IGeometry selectGeometry;
    private SimplePolygonSymbol normalSimple;
    private SimplePolygonSymbol highSimple;
    public DownloadOfflineLayer(MapControl mapControl,CoordinateSystem coordinateSystem){
        this.mapControl = mapControl;
        this.coordinateSystem = coordinateSystem;
        normalSimple = new SimplePolygonSymbol(0.5f,0xff3366cc,true,0xff1f9baa);
        normalSimple.setAlpha(100);
        highSimple = new SimplePolygonSymbol(0.5f,0xfff6941d,true,0xffeb4310);
        highSimple.setAlpha(100);
    }

    /**
     * A non-null geometry is converted into the map's coordinate system before being stored; null
     * just clears the selection.
     */
    public void setSelectGeometry(IGeometry selectGeometry)
    {
        if(selectGeometry != null) {
            transform(selectGeometry);
        }
        this.selectGeometry = selectGeometry;
    }

    public IGeometry getSelectGeometry()
    {
        return selectGeometry;
    }

    @Override
    public List<MapSelectedObject> mapSelect(Envelope envelope, SelectMode mode)
    {
        return null;
    }

    @Override
    public MapSelectedObject mapSelectOne(Envelope envelope)
    {
        return null;
    }

    @Override
    public MapSelectedObject mapLabelSelectOne(PointF point)
    {
        return null;
    }

    @Override
    public MapSelectedObject labelHitTest(PointF point)
    {
        return null;
    }

    @Override
    public void draw(Canvas canvas, MapViewTransform transform, ICancel cancel)
    {
        // Iterating a synchronized list needs its lock. The selected geometry is skipped by
        // reference so it is drawn once, highlighted, after the others, and it is drawn even when
        // it is not in the list.
        synchronized (geoPolygons) {
            for(IGeometry geoPolygon : geoPolygons){
                if(geoPolygon != selectGeometry)
                    normalSimple.draw(geoPolygon,canvas,transform);
            }
        }
        if(selectGeometry != null)
            highSimple.draw(selectGeometry,canvas,transform);
    }

    @Override
    public boolean getProjectable()
    {
        return false;
    }

    @Override
    public CoordinateSystem getCoordinateSystem()
    {
        return coordinateSystem;
    }

    @Override
    public Envelope getEnvelope()
    {
        return null;
    }

    public void addIGeometry(IGeometry iGeometry){
        transform(iGeometry);
        geoPolygons.add(iGeometry);
    }

    /**
     * Converts from the geometry's own coordinate system into the map's current one; the
     * transformer works on the passed object and only a success flag comes back, which callers
     * ignore.
     */
    private boolean transform(IGeometry iGeometry)
    {
        CoordinateSystem fromCoodinateSystem = mapControl.getGeoMap().getCoordinateSystem();
        CoordinateSystem toCoodinateSystem = iGeometry.getCoordinateSystem();
        GeoTransformer geoTransformer = CoordinateSystem.getTransformer(toCoodinateSystem, fromCoodinateSystem);
        return geoTransformer.transform(iGeometry);
    }

    public boolean removeIGeometry(IGeometry iGeometry){
        return geoPolygons.remove(iGeometry);
    }

    public List<IGeometry> getGeoPolygons()
    {
        return geoPolygons;
    }

    /**
     * Returns true only when there was something to remove.
     */
    public boolean clearGeometry()
    {
        boolean isClean = false;
        if(geoPolygons.size() > 0){
            geoPolygons.clear();
            isClean = true;
        }
        return isClean;
    }

	/**
	 * Returns the first area, in insertion order, that intersects the envelope, or null.
	 */
	public IGeometry getSelectOne(Envelope selEnvelope) {
		for (IGeometry geoPolygon : geoPolygons) {
            if (SpatialAnylize.IsIntersect(geoPolygon, selEnvelope))
            	return geoPolygon;
        }
		return null;
	}
}
