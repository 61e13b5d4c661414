// Stand-in for the native side of mzGeoExtract: drops vertices closer than the threshold on screen.
package com.lorvetec.shadows;

import com.lorvetec.api.geometry.mzGeoExtract;

import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.geom.Coordinate;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mzGeoExtract.class)
public class ShadowMzGeoExtract {

    @Implementation
    protected static void mzGeoExtract_GeoExtract(long geo, double resolution, double threshold) {
        GeoData g = GeoData.of(geo);
        if (g != null) {
            thin(g, resolution * threshold);
        }
    }

    private static void thin(GeoData g, double distance) {
        for (GeoData p : g.parts) {
            thin(p, distance);
        }
        int keepAtLeast = g.type == GeoData.RING ? 4 : 2;
        if (g.coords.size() <= keepAtLeast) {
            return;
        }
        List<Coordinate> kept = new ArrayList<>();
        kept.add(g.coords.get(0));
        for (int i = 1; i < g.coords.size() - 1; i++) {
            if (g.coords.get(i).distance(kept.get(kept.size() - 1)) >= distance) {
                kept.add(g.coords.get(i));
            }
        }
        kept.add(g.coords.get(g.coords.size() - 1));
        if (kept.size() >= keepAtLeast) {
            g.coords.clear();
            g.coords.addAll(kept);
        }
    }
}
