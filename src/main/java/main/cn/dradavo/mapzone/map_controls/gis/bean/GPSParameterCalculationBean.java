/*
 * Holds a pair of GeoPoint values, a from point and a to point, through plain getters and setters
 * that do no validation.
 */
package main.cn.dradavo.mapzone.map_controls.gis.bean;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;

public class GPSParameterCalculationBean {
   private GeoPoint formGeoPoints;
   private GeoPoint toGeoPoints;

    public GeoPoint getFormGeoPoints() {
        return formGeoPoints;
    }

    public void setFormGeoPoints(GeoPoint formGeoPoints) {
        this.formGeoPoints = formGeoPoints;
    }

    public GeoPoint getToGeoPoints() {
        return toGeoPoints;
    }

    public void setToGeoPoints(GeoPoint toGeoPoints) {
        this.toGeoPoints = toGeoPoints;
    }
}
