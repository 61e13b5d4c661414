// Stand-in for the native side of mzConverter: WKT in, WKB blobs in and out (JTS).
package com.lorvetec.shadows;

import com.lorvetec.api.geometry.mzConverter;

import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.ByteOrderValues;
import org.locationtech.jts.io.ParseException;
import org.locationtech.jts.io.WKBReader;
import org.locationtech.jts.io.WKBWriter;
import org.locationtech.jts.io.WKTReader;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mzConverter.class)
public class ShadowMzConverter {

    @Implementation
    protected static long mzConverter_WKT2Geom(String wkt) {
        try {
            Geometry g = new WKTReader(GeoData.FACTORY).read(wkt);
            return GeoData.fromJts(g, 0);
        } catch (ParseException e) {
            return 0;
        }
    }

    @Implementation
    protected static long mzConverter_Blob2Geom(byte[] blob) {
        try {
            Geometry g = new WKBReader(GeoData.FACTORY).read(blob);
            return GeoData.fromJts(g);
        } catch (ParseException | RuntimeException e) {
            return 0;
        }
    }

    /** Plain two-dimensional WKB, little-endian; the srid is not written. */
    @Implementation
    protected static byte[] mzConverter_Geom2Blob(long geo, int srid) {
        Geometry g = GeoData.toJts(geo);
        return g == null ? null : new WKBWriter(2, ByteOrderValues.LITTLE_ENDIAN).write(g);
    }
}
