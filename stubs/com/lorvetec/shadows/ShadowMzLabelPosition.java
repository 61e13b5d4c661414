// Stand-in for the native side of mzLabelPosition: where a feature's label goes (JTS).
package com.lorvetec.shadows;

import com.lorvetec.api.geometry.mzLabelPosition;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.linearref.LengthIndexedLine;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mzLabelPosition.class)
public class ShadowMzLabelPosition {

    @Implementation
    protected long mzLabelPosition_Create() {
        return NativeHandles.put(new double[3]);
    }

    @Implementation
    protected void mzLabelPosition_Destroy(long ptr) {
        NativeHandles.release(ptr);
    }

    /** Keeps the scan settings; the label point below is the same for every scan mode. */
    @Implementation
    protected void mzLabelPosition_SetScanMethod(long ptr, short scanMode, double range, double spacing) {
        double[] settings = NativeHandles.get(ptr);
        if (settings != null) {
            settings[0] = scanMode;
            settings[1] = range;
            settings[2] = spacing;
        }
    }

    /**
     * A point: itself; points: the first; lines: the middle of the longest line; areas: a point
     * inside the largest area.
     */
    @Implementation
    protected long mzLabelPosition_GetLabelPoint(long ptr, long geo) {
        GeoData g = GeoData.of(geo);
        if (g == null) {
            return 0;
        }
        Geometry j = g.toJts();
        if (j.isEmpty()) {
            return 0;
        }
        Geometry largest = j.getGeometryN(0);
        for (int i = 1; i < j.getNumGeometries(); i++) {
            Geometry part = j.getGeometryN(i);
            if (part.getArea() > largest.getArea() || (part.getArea() == largest.getArea() && part.getLength() > largest.getLength())) {
                largest = part;
            }
        }
        Coordinate c;
        if (largest.getDimension() == 1) {
            c = new LengthIndexedLine(largest).extractPoint(largest.getLength() / 2);
        } else {
            c = largest.getInteriorPoint().getCoordinate();
        }
        GeoData point = new GeoData(GeoData.POINT);
        point.srid = g.srid;
        point.x = c.x;
        point.y = c.y;
        return point.handle();
    }
}
