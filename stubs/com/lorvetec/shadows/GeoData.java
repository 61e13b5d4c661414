// Stand-in for the native geometry objects: one mutable geometry with its parts, and its JTS form.
package com.lorvetec.shadows;

import java.util.ArrayList;
import java.util.List;

import com.lorvetec.api.geometry.mzGeometry;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.MultiLineString;
import org.locationtech.jts.geom.MultiPoint;
import org.locationtech.jts.geom.MultiPolygon;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

public final class GeoData {

    // The type codes of mzGeometry.getGeometryType, under shorter names.
    public static final int POINT = mzGeometry.mzGeometryTypePoint;
    public static final int MULTIPOINT = mzGeometry.mzGeometryTypeMultiPoint;
    public static final int PATH = mzGeometry.mzGeometryTypePath;
    public static final int RING = mzGeometry.mzGeometryTypeRing;
    public static final int MULTILINE = mzGeometry.mzGeometryTypeMultiLineString;
    public static final int POLYGON = mzGeometry.mzGeometryTypePolygon;
    public static final int MULTIPOLYGON = mzGeometry.mzGeometryTypeMultiPolygon;
    public static final int ENVELOPE = mzGeometry.mzGeometryTypeEnvelope;

    public static final GeometryFactory FACTORY = new GeometryFactory();

    public final int type;
    public int srid;
    /** Point: x, y. Envelope: x, y the lower left, x2, y2 the upper right corner. */
    public double x, y, x2, y2;
    /** Vertices of a path or ring. */
    public final List<Coordinate> coords = new ArrayList<>();
    /** Points of a multipoint, rings of a polygon (exterior first), paths or polygons of a multi. */
    public final List<GeoData> parts = new ArrayList<>();
    /** The handle this object was last handed out under, so a part keeps one handle. */
    private long handle;

    public GeoData(int type) {
        this.type = type;
    }

    public static GeoData of(long handle) {
        Object o = NativeHandles.get(handle);
        return o instanceof GeoData ? (GeoData) o : null;
    }

    /** The handle of this object, registered on first use. */
    public long handle() {
        if (handle == 0 || NativeHandles.get(handle) != this) {
            handle = NativeHandles.put(this);
        }
        return handle;
    }

    public static long handleOf(GeoData g) {
        return g == null ? 0 : g.handle();
    }

    public GeoData copy() {
        GeoData c = new GeoData(type);
        c.srid = srid;
        c.x = x;
        c.y = y;
        c.x2 = x2;
        c.y2 = y2;
        for (Coordinate p : coords) {
            c.coords.add(new Coordinate(p.x, p.y));
        }
        for (GeoData p : parts) {
            c.parts.add(p.copy());
        }
        return c;
    }

    /** All vertices, parts included, in order (for moving and transforming in place). */
    public List<Coordinate> allCoordinates() {
        List<Coordinate> all = new ArrayList<>();
        collect(all);
        return all;
    }

    private void collect(List<Coordinate> all) {
        if (type == POINT) {
            all.add(new Coordinate(x, y));
        } else if (type == ENVELOPE) {
            all.add(new Coordinate(x, y));
            all.add(new Coordinate(x2, y2));
        }
        all.addAll(coords);
        for (GeoData p : parts) {
            p.collect(all);
        }
    }

    /** Writes back coordinates taken by allCoordinates, in the same order. */
    public int setAllCoordinates(List<Coordinate> all, int start) {
        int i = start;
        if (type == POINT) {
            x = all.get(i).x;
            y = all.get(i++).y;
        } else if (type == ENVELOPE) {
            x = all.get(i).x;
            y = all.get(i++).y;
            x2 = all.get(i).x;
            y2 = all.get(i++).y;
            normalize();
        }
        for (int k = 0; k < coords.size(); k++) {
            coords.set(k, all.get(i++));
        }
        for (GeoData p : parts) {
            i = p.setAllCoordinates(all, i);
        }
        return i;
    }

    private void normalize() {
        double minX = Math.min(x, x2), maxX = Math.max(x, x2);
        double minY = Math.min(y, y2), maxY = Math.max(y, y2);
        x = minX;
        x2 = maxX;
        y = minY;
        y2 = maxY;
    }

    /** The handle of a part, 0 for an index out of range. */
    public static long part(long handle, int index) {
        GeoData g = of(handle);
        return index < 0 || index >= g.parts.size() ? 0 : g.parts.get(index).handle();
    }

    /** 1 if the part was removed, 0 for an index out of range. */
    public static int removePart(long handle, int index) {
        GeoData g = of(handle);
        if (index < 0 || index >= g.parts.size()) {
            return 0;
        }
        g.parts.remove(index);
        return 1;
    }

    /** Length (perimeter of an area); in metres of a Gauss-Krüger zone of that width if width > 0. */
    public static double length(long handle, int width) {
        GeoData g = of(handle);
        return g == null ? 0 : measured(g, g.toJts(), width).getLength();
    }

    /** Area; in square metres of a Gauss-Krüger zone of that width if width > 0. */
    public static double area(long handle, int width) {
        GeoData g = of(handle);
        if (g == null) {
            return 0;
        }
        Geometry j = g.type == RING ? FACTORY.createPolygon(g.line(true).getCoordinates()) : g.toJts();
        return measured(g, j, width).getArea();
    }

    private static Geometry measured(GeoData g, Geometry j, int width) {
        return width > 0 ? SpatialRefs.toGaussKruger(j, g.srid, width) : j;
    }

    public static Geometry toJts(long handle) {
        GeoData g = of(handle);
        return g == null ? null : g.toJts();
    }

    /** Registers a new envelope (an mzEnvelope) of the bounds given. */
    public static long envelope(Envelope e, int srid) {
        GeoData env = new GeoData(ENVELOPE);
        env.srid = srid;
        if (!e.isNull()) {
            env.x = e.getMinX();
            env.y = e.getMinY();
            env.x2 = e.getMaxX();
            env.y2 = e.getMaxY();
        }
        return env.handle();
    }

    /** Registers the geometry as a new native object with its own srid; 0 for null or empty. */
    public static long fromJts(Geometry g) {
        return g == null ? 0 : fromJts(g, g.getSRID());
    }

    /** Registers the geometry as a new native object with the srid given; 0 for null or empty. */
    public static long fromJts(Geometry g, int srid) {
        GeoData d = from(g);
        if (d == null) {
            return 0;
        }
        d.srid = srid;
        return d.handle();
    }

    public Geometry toJts() {
        Geometry g;
        switch (type) {
            case POINT:
                g = FACTORY.createPoint(new Coordinate(x, y));
                break;
            case MULTIPOINT:
                Point[] points = new Point[parts.size()];
                for (int i = 0; i < points.length; i++) {
                    points[i] = (Point) parts.get(i).toJts();
                }
                g = FACTORY.createMultiPoint(points);
                break;
            case PATH:
            case RING:
                g = line(type == RING);
                break;
            case MULTILINE:
                LineString[] lines = new LineString[parts.size()];
                for (int i = 0; i < lines.length; i++) {
                    lines[i] = parts.get(i).line(parts.get(i).type == RING);
                }
                g = FACTORY.createMultiLineString(lines);
                break;
            case POLYGON:
                g = polygon();
                break;
            case MULTIPOLYGON:
                List<Polygon> polygons = new ArrayList<>();
                for (GeoData p : parts) {
                    Polygon polygon = p.polygon();
                    if (!polygon.isEmpty()) {
                        polygons.add(polygon);
                    }
                }
                g = FACTORY.createMultiPolygon(polygons.toArray(new Polygon[0]));
                break;
            case ENVELOPE:
                g = FACTORY.toGeometry(new Envelope(x, x2, y, y2));
                break;
            default:
                g = FACTORY.createGeometryCollection();
        }
        g.setSRID(srid);
        return g;
    }

    private LineString line(boolean closed) {
        List<Coordinate> c = new ArrayList<>(coords);
        if (closed && c.size() > 2 && !c.get(0).equals2D(c.get(c.size() - 1))) {
            c.add(new Coordinate(c.get(0)));
        }
        if (c.size() == 1) {
            c.add(new Coordinate(c.get(0)));
        }
        return FACTORY.createLineString(c.toArray(new Coordinate[0]));
    }

    private LinearRing ring(GeoData r) {
        List<Coordinate> c = new ArrayList<>(r.coords);
        if (c.size() > 0 && !c.get(0).equals2D(c.get(c.size() - 1))) {
            c.add(new Coordinate(c.get(0)));
        }
        return c.size() < 4 ? null : FACTORY.createLinearRing(c.toArray(new Coordinate[0]));
    }

    private Polygon polygon() {
        LinearRing shell = parts.isEmpty() ? null : ring(parts.get(0));
        if (shell == null) {
            return FACTORY.createPolygon();
        }
        List<LinearRing> holes = new ArrayList<>();
        for (int i = 1; i < parts.size(); i++) {
            LinearRing hole = ring(parts.get(i));
            if (hole != null) {
                holes.add(hole);
            }
        }
        return FACTORY.createPolygon(shell, holes.toArray(new LinearRing[0]));
    }

    /**
     * The geometry of a JTS result; null when it is empty. A mixed collection keeps the parts of its
     * highest dimension.
     */
    public static GeoData from(Geometry g) {
        if (g == null || g.isEmpty()) {
            return null;
        }
        GeoData d;
        if (g instanceof Point) {
            d = new GeoData(POINT);
            d.x = g.getCoordinate().x;
            d.y = g.getCoordinate().y;
        } else if (g instanceof LineString) {
            d = path(PATH, g.getCoordinates());
        } else if (g instanceof Polygon) {
            Polygon p = (Polygon) g;
            d = new GeoData(POLYGON);
            d.parts.add(path(RING, p.getExteriorRing().getCoordinates()));
            for (int i = 0; i < p.getNumInteriorRing(); i++) {
                d.parts.add(path(RING, p.getInteriorRingN(i).getCoordinates()));
            }
        } else if (g instanceof MultiPoint || g instanceof MultiLineString || g instanceof MultiPolygon) {
            d = new GeoData(g instanceof MultiPoint ? MULTIPOINT : g instanceof MultiPolygon ? MULTIPOLYGON : MULTILINE);
            for (int i = 0; i < g.getNumGeometries(); i++) {
                GeoData part = from(g.getGeometryN(i));
                if (part != null) {
                    d.parts.add(part);
                }
            }
        } else {
            return from(highestDimension(g));
        }
        d.srid = g.getSRID();
        return d;
    }

    /** The parts of a collection that have its highest dimension, as one geometry. */
    public static Geometry highestDimension(Geometry g) {
        int dimension = g.getDimension();
        List<Geometry> keep = new ArrayList<>();
        for (int i = 0; i < g.getNumGeometries(); i++) {
            Geometry part = g.getGeometryN(i);
            if (part.getDimension() == dimension && !part.isEmpty()) {
                keep.add(part.getNumGeometries() > 1 ? highestDimension(part) : part);
            }
        }
        Geometry result = FACTORY.buildGeometry(keep);
        result.setSRID(g.getSRID());
        return result;
    }

    private static GeoData path(int type, Coordinate[] c) {
        GeoData d = new GeoData(type);
        for (Coordinate p : c) {
            d.coords.add(new Coordinate(p.x, p.y));
        }
        return d;
    }
}
