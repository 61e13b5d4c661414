// Stand-in for GDAL's native osr.SpatialReference: reads a shapefile's .prj (OGC or ESRI WKT) and writes its PROJ.4 string.
package org.gdal.shadows;

import org.gdal.osr.SpatialReference;
import org.locationtech.proj4j.CRSFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the trimmed WKT and builds PROJ.4 text with proj4j from an EPSG authority at its end, a
 * known GEOGCS name or transverse Mercator parameters.
 */
@Implements(value = SpatialReference.class, isInAndroidSdk = false)
public class ShadowSpatialReference {

    private static final Pattern AUTHORITY = Pattern.compile("AUTHORITY\\[\"EPSG\",\"?(\\d+)\"?\\]\\s*\\]\\s*$");
    private static final Pattern GEOGCS = Pattern.compile("GEOGCS\\[\"([^\"]*)\"");
    private static final Pattern PROJECTION = Pattern.compile("PROJECTION\\[\"([^\"]*)\"");
    private static final Pattern PARAMETER = Pattern.compile("PARAMETER\\[\"([^\"]*)\",\\s*([-+0-9.eE]+)\\]");

    private String wkt = "";

    @Implementation
    protected int ImportFromWkt(String wkt) {
        this.wkt = wkt == null ? "" : wkt.trim();
        return 0;
    }

    /**
     * Returns 0 and leaves the WKT unchanged, unlike GDAL, which converts ESRI WKT to OGC form.
     */
    @Implementation
    protected int MorphFromESRI() {
        return 0;
    }

    @Implementation
    protected String ExportToProj4() {
        Matcher authority = AUTHORITY.matcher(wkt);
        if (authority.find()) {
            return fromEpsg(Integer.parseInt(authority.group(1)));
        }
        Matcher geogcs = GEOGCS.matcher(wkt);
        String datum = geogcs.find() ? geogcs.group(1).toUpperCase(Locale.ROOT) : "";
        int geographic = geographicCode(datum);
        if (!wkt.startsWith("PROJCS")) {
            return geographic == 0 ? "" : fromEpsg(geographic);
        }
        Matcher projection = PROJECTION.matcher(wkt);
        String name = projection.find() ? projection.group(1).toLowerCase(Locale.ROOT) : "";
        // Other projections give an empty string, unlike GDAL, which exports them as well.
        if (!name.contains("gauss") && !name.contains("transverse_mercator")) {
            return "";
        }
        double lon0 = 0, lat0 = 0, k = 1, x0 = 0, y0 = 0;
        Matcher p = PARAMETER.matcher(wkt);
        while (p.find()) {
            double v = Double.parseDouble(p.group(2));
            switch (p.group(1).toLowerCase(Locale.ROOT)) {
                case "central_meridian": lon0 = v; break;
                case "latitude_of_origin": lat0 = v; break;
                case "scale_factor": k = v; break;
                case "false_easting": x0 = v; break;
                case "false_northing": y0 = v; break;
                default: break;
            }
        }
        return String.format(Locale.ROOT, "+proj=tmerc +lat_0=%s +lon_0=%s +k=%s +x_0=%s +y_0=%s +ellps=%s +units=m +no_defs",
                num(lat0), num(lon0), num(k), num(x0), num(y0), ellipsoid(geographic));
    }

    private static String fromEpsg(int code) {
        return new CRSFactory().createFromName("EPSG:" + code).getParameterString().trim();
    }

    /** The geographic system a GEOGCS name stands for: CGCS2000, WGS 84, Xian 1980 or Beijing 1954. */
    private static int geographicCode(String name) {
        if (name.contains("2000")) return 4490;
        if (name.contains("WGS") && name.contains("84")) return 4326;
        if (name.contains("XIAN") || name.contains("1980")) return 4610;
        if (name.contains("BEIJING") || name.contains("1954")) return 4214;
        return 0;
    }

    private static String ellipsoid(int geographic) {
        switch (geographic) {
            case 4326: return "WGS84";
            case 4610: return "IAU76";
            case 4214: return "krass";
            default: return "GRS80";
        }
    }

    private static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }
}
