// Stand-in for the native side of mzCoordinate: three datum parameters from point pairs (proj4j).
package com.lorvetec.shadows;

import com.lorvetec.api.coordinate.mzCoordinate;

import java.util.Locale;

import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.datum.GeocentricConverter;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mzCoordinate.class)
public class ShadowMzCoordinate {

    /** The key only unlocks the native library; there is nothing to unlock here. */
    @Implementation
    protected void mzCoordinate_Password(long key1, long key2) {
    }

    /**
     * {dx, dy, dz}: the mean geocentric offset from the source to the target point of each pair.
     * Points are x (easting with the zone number), y (northing), z (height) in the Gauss-Krüger
     * zone given, on each system's ellipsoid (semi-major axis a, inverse flattening f).
     */
    @Implementation
    protected double[] mzCoordinate_CalculateByXY(double[] xyz1, double[] xyz2, int count, double a1, double f1,
            double a2, double f2, int width, int zone) {
        double[] sum = new double[3];
        for (int i = 0; i < count; i++) {
            double[] p = geocentric(xyz1, i, a1, f1, width, zone);
            double[] q = geocentric(xyz2, i, a2, f2, width, zone);
            for (int k = 0; k < 3; k++) {
                sum[k] += q[k] - p[k];
            }
        }
        for (int k = 0; k < 3 && count > 0; k++) {
            sum[k] /= count;
        }
        return sum;
    }

    private static double[] geocentric(double[] xyz, int i, double a, double f, int width, int zone) {
        double b = a * (1 - 1 / f);
        double lon0 = width == 6 ? zone * 6 - 3 : zone * width;
        CoordinateReferenceSystem gk = SpatialRefs.CRS.createFromParameters("gk", String.format(Locale.ROOT,
                "+proj=tmerc +lat_0=0 +lon_0=%s +k=1 +x_0=%s +y_0=0 +a=%s +b=%s +units=m +no_defs",
                lon0, zone * 1000000.0 + 500000, a, b));
        CoordinateTransform toLonLat = SpatialRefs.TRANSFORMS.createTransform(gk, gk.createGeographic());
        ProjCoordinate lonLat = toLonLat.transform(new ProjCoordinate(xyz[3 * i], xyz[3 * i + 1]), new ProjCoordinate());
        ProjCoordinate p = new ProjCoordinate(Math.toRadians(lonLat.x), Math.toRadians(lonLat.y), xyz[3 * i + 2]);
        new GeocentricConverter(gk.getDatum().getEllipsoid()).convertGeodeticToGeocentric(p);
        return new double[] {p.x, p.y, p.z};
    }
}
