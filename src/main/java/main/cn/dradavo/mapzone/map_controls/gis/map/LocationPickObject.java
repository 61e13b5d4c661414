/*
 * Wraps a bare map point as a pick object with no container and no drawable; its geometry and its
 * location are the point itself. The description formats the coordinates with more decimals for
 * geographic systems than for projected ones.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

import java.text.DecimalFormat;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.cache.GeometryDrawable;

public class LocationPickObject extends PickObject {
    private GeoPoint location;

    public LocationPickObject(GeoPoint location) {
        this.location = location;
    }

    @Override
    public Object getContainer() {
        return null;
    }

    @Override
    public String getContainerName() {
        return "地图坐标";
    }

    @Override
    public String getDescription() {
        // 判断是投影坐标系还是地理坐标系。
        CoordinateSystem coordinateSystem = location.getCoordinateSystem();
        boolean isGeo = coordinateSystem.isGeographicCoordinateSystem();
        // 生成标识的字符串
        DecimalFormat df;
        // Uses up to eight decimals for degrees and up to two for projected units. For example,
        // 116.123456789 formats as 116.12345679 and 512345.678 as 512345.68. These patterns print
        // no leading zero, so 0.5 becomes ".5".
        if(isGeo){
          df = new DecimalFormat(".########");
        }else {
            df = new DecimalFormat(".##");
        }
        String strX = "";
        String strY = "";
        if (location != null) {
            strX = df.format(location.getX());
            strY = df.format(location.getY());
        }
        // Produces text such as "X : 512345.68  Y : 3012345.1", with two spaces between the X and
        // Y parts.
        return "X : " + strX + "  Y : " + strY;
    }

    @Override
    public GeoPoint getLocation() {
        return location;
    }

    @Override
    public IGeometry getGeometry() {
        return location;
    }

    @Override
    public GeometryDrawable getGeometryDrawable() {
        return null;
    }
}
