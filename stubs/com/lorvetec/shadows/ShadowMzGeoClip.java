// Stand-in for the native side of mzGeoClip: intersection with a rectangle (JTS).
package com.lorvetec.shadows;

import com.lorvetec.api.geometry.mzGeoClip;

import org.locationtech.jts.geom.Geometry;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mzGeoClip.class)
public class ShadowMzGeoClip {

    @Implementation
    protected static long mzGeoClip_GeoClip(long geo, long env) {
        GeoData g = GeoData.of(geo);
        Geometry box = GeoData.toJts(env);
        if (g == null || box == null) {
            return 0;
        }
        Geometry subject = g.toJts();
        Geometry clipped = subject.intersection(box);
        if (clipped.getDimension() < subject.getDimension()) {
            return 0;
        }
        return GeoData.fromJts(clipped, g.srid);
    }
}
