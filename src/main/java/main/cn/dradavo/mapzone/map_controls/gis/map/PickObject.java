/*
 * Abstract description of an object picked from the map: its geometry, drawable and location, plus
 * the container holding it, that container's name and a description.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawable;

public abstract class PickObject {

    public abstract String getContainerName();

    public abstract Object getContainer();

    public abstract String getDescription();

    public abstract IGeometry getGeometry();

    public abstract GeometryDrawable getGeometryDrawable();

    public abstract GeoPoint getLocation();
}
