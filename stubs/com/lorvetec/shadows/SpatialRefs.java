// Stand-in for the native spatial reference tables: srid to proj4j systems, and Gauss-Krüger measures.
package com.lorvetec.shadows;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.locationtech.jts.geom.CoordinateSequence;
import org.locationtech.jts.geom.CoordinateSequenceFilter;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransform;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.locationtech.proj4j.datum.Ellipsoid;
import org.locationtech.proj4j.proj.LongLatProjection;

public final class SpatialRefs {

    public static final CRSFactory CRS = new CRSFactory();
    public static final CoordinateTransformFactory TRANSFORMS = new CoordinateTransformFactory();
    private static final Map<Integer, String> PROJ4 = new HashMap<>();
    private static final Map<Integer, CoordinateReferenceSystem> PLAIN = new HashMap<>();
    private static final String WEB_MERCATOR = "+proj=merc +a=6378137 +b=6378137 +lat_ts=0.0 +lon_0=0.0"
            + " +x_0=0.0 +y_0=0 +k=1.0 +units=m +nadgrids=@null +no_defs";

    private SpatialRefs() {
    }

    /**
     * The proj4 parameters of a srid without a datum shift (the app supplies its own parameters),
     * or null for a srid that isn't known. EPSG codes come from proj4j's table; 1000001..1000064 are
     * the app's WGS84 Gauss-Krüger zones (6° zones 13-23 with and without the zone number before x,
     * then 3° zones 25-45 likewise).
     */
    public static synchronized String proj4(int srid) {
        if (PROJ4.containsKey(srid)) {
            return PROJ4.get(srid);
        }
        String p = null;
        if (srid == 900913 || srid == 3857) {
            p = WEB_MERCATOR;
        } else if (srid > 1000000 && srid <= 1000064) {
            int n = srid - 1000000;
            boolean six = n <= 22;
            int zone = six ? (n - 1) % 11 + 13 : (n - 23) % 21 + 25;
            boolean withZone = six ? n <= 11 : n <= 43;
            double lon0 = six ? zone * 6 - 3 : zone * 3;
            double x0 = withZone ? zone * 1000000.0 + 500000 : 500000;
            p = String.format(Locale.ROOT, "+proj=tmerc +lat_0=0 +lon_0=%s +k=1 +x_0=%s +y_0=0 +datum=WGS84 +units=m +no_defs",
                    lon0, x0);
        } else if (srid > 0) {
            try {
                p = CRS.createFromName("EPSG:" + srid).getParameterString();
            } catch (RuntimeException e) {
                p = null;
            }
            if (p != null) {
                p = p.replaceAll("\\+towgs84=\\S*", "").replaceAll("\\+datum=WGS84", "+ellps=WGS84").trim();
            }
        }
        PROJ4.put(srid, p);
        return p;
    }

    /** The system of a srid whose datum shifts to WGS84 by the seven parameters (null: none). */
    public static synchronized CoordinateReferenceSystem crs(int srid, double[] toWgs84) {
        if (toWgs84 == null && PLAIN.containsKey(srid)) {
            return PLAIN.get(srid);
        }
        String p = proj4(srid);
        if (p == null) {
            return null;
        }
        double[] t = toWgs84 == null ? new double[7] : toWgs84;
        StringBuilder sb = new StringBuilder(p).append(" +towgs84=");
        for (int i = 0; i < 7; i++) {
            sb.append(i > 0 ? "," : "").append(i < t.length ? t[i] : 0);
        }
        CoordinateReferenceSystem crs = CRS.createFromParameters("EPSG:" + srid, sb.toString());
        if (toWgs84 == null) {
            PLAIN.put(srid, crs);
        }
        return crs;
    }

    public static boolean isGeographic(int srid) {
        CoordinateReferenceSystem c = crs(srid, null);
        return c != null && c.getProjection() instanceof LongLatProjection;
    }

    /**
     * The geometry in the Gauss-Krüger zone (width 6, else 3 degrees) that holds its centre, on the
     * ellipsoid of its srid; a geometry already in a plane projection stays as it is.
     */
    public static Geometry toGaussKruger(Geometry g, int srid, int width) {
        CoordinateReferenceSystem source = crs(srid, null);
        boolean mercator = srid == 900913 || srid == 3857;
        if (source == null || g.isEmpty() || !(mercator || source.getProjection() instanceof LongLatProjection)) {
            return g;
        }
        CoordinateReferenceSystem lonLat = source.createGeographic();
        CoordinateTransform toLonLat = TRANSFORMS.createTransform(source, lonLat);
        ProjCoordinate centre = toLonLat.transform(
                new ProjCoordinate(g.getEnvelopeInternal().centre().x, g.getEnvelopeInternal().centre().y), new ProjCoordinate());
        double lon0 = width == 6 ? Math.floor(centre.x / 6) * 6 + 3 : Math.round(centre.x / 3) * 3.0;
        Ellipsoid e = source.getDatum().getEllipsoid();
        CoordinateReferenceSystem gk = CRS.createFromParameters("gk", String.format(Locale.ROOT,
                "+proj=tmerc +lat_0=0 +lon_0=%s +k=1 +x_0=500000 +y_0=0 +a=%s +b=%s +units=m +no_defs",
                lon0, e.getA(), e.getB()));
        CoordinateTransform toGk = TRANSFORMS.createTransform(source, gk);
        Geometry result = g.copy();
        result.apply(new CoordinateSequenceFilter() {
            public void filter(CoordinateSequence seq, int i) {
                ProjCoordinate out = toGk.transform(new ProjCoordinate(seq.getX(i), seq.getY(i)), new ProjCoordinate());
                seq.setOrdinate(i, 0, out.x);
                seq.setOrdinate(i, 1, out.y);
            }

            public boolean isDone() {
                return false;
            }

            public boolean isGeometryChanged() {
                return true;
            }
        });
        return result;
    }
}
