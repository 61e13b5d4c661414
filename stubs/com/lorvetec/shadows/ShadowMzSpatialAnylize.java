// Stand-in for the native side of mzSpatialAnylize: measures, predicates and overlays through JTS.
package com.lorvetec.shadows;

import com.lorvetec.api.geometry.mzSpatialAnylize;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;
import org.locationtech.jts.geom.util.GeometryFixer;
import org.locationtech.jts.linearref.LengthIndexedLine;
import org.locationtech.jts.operation.polygonize.Polygonizer;
import org.locationtech.jts.operation.union.UnaryUnionOp;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(mzSpatialAnylize.class)
public class ShadowMzSpatialAnylize {

    private static int srid(long geo) {
        GeoData g = GeoData.of(geo);
        return g == null ? 0 : g.srid;
    }

    /** 1 nearest, 2 farthest (between vertices), 3 between centroids; -1 without both geometries. */
    @Implementation
    protected static double mzSpatialAnylize_Distance(long geo0, long geo1, int type) {
        Geometry a = GeoData.toJts(geo0), b = GeoData.toJts(geo1);
        if (a == null || b == null) {
            return -1;
        }
        if (type == mzSpatialAnylize.mzDistanceFarest) {
            double max = 0;
            for (Coordinate p : a.getCoordinates()) {
                for (Coordinate q : b.getCoordinates()) {
                    max = Math.max(max, p.distance(q));
                }
            }
            return max;
        }
        if (type == mzSpatialAnylize.mzDistanceAverage) {
            return a.getCentroid().distance(b.getCentroid());
        }
        return a.distance(b);
    }

    /** The pieces of a line or area cut by a line; 0 when the line doesn't cut it in two. */
    @Implementation
    protected static long mzSpatialAnylize_Cut(long geo, long cutter, double tolerance) {
        Geometry g = GeoData.toJts(geo), c = GeoData.toJts(cutter);
        if (g == null || c == null) {
            return 0;
        }
        List<Geometry> pieces = new ArrayList<>();
        try {
            if (g.getDimension() == 2) {
                Polygonizer polygonizer = new Polygonizer();
                polygonizer.add(g.getBoundary().union(c));
                for (Object p : polygonizer.getPolygons()) {
                    Polygon piece = (Polygon) p;
                    if (g.contains(piece.getInteriorPoint())) {
                        pieces.add(piece);
                    }
                }
            } else if (g.getDimension() == 1) {
                for (int i = 0; i < g.getNumGeometries(); i++) {
                    pieces.addAll(splitLine((LineString) g.getGeometryN(i), c));
                }
            }
        } catch (RuntimeException e) {
            return 0;
        }
        if (pieces.size() < 2) {
            return 0;
        }
        List<GeoData> set = new ArrayList<>();
        for (Geometry p : pieces) {
            GeoData d = GeoData.from(p);
            d.srid = srid(geo);
            set.add(d);
        }
        return NativeHandles.put(set);
    }

    private static List<Geometry> splitLine(LineString line, Geometry cutter) {
        LengthIndexedLine indexed = new LengthIndexedLine(line);
        TreeSet<Double> cuts = new TreeSet<>();
        for (Coordinate c : line.intersection(cutter).getCoordinates()) {
            cuts.add(indexed.indexOf(c));
        }
        cuts.add(indexed.getEndIndex());
        List<Geometry> pieces = new ArrayList<>();
        double start = indexed.getStartIndex();
        for (double end : cuts) {
            if (end - start > 0) {
                pieces.add(indexed.extractLine(start, end));
            }
            start = end;
        }
        return pieces;
    }

    /** The intersection, one geometry for each dimension present (points, lines, areas). */
    @Implementation
    protected static long mzSpatialAnylize_Intersect(long geo0, long geo1, double tolerance) {
        Geometry a = GeoData.toJts(geo0), b = GeoData.toJts(geo1);
        if (a == null || b == null) {
            return 0;
        }
        Geometry result;
        try {
            result = a.intersection(b);
        } catch (RuntimeException e) {
            return 0;
        }
        List<GeoData> set = new ArrayList<>();
        for (int dimension = 0; dimension <= 2; dimension++) {
            List<Geometry> parts = new ArrayList<>();
            for (int i = 0; i < result.getNumGeometries(); i++) {
                Geometry part = result.getGeometryN(i);
                if (part.getDimension() == dimension && !part.isEmpty()) {
                    parts.add(part);
                }
            }
            GeoData d = GeoData.from(GeoData.FACTORY.buildGeometry(parts));
            if (d != null) {
                d.srid = srid(geo0);
                set.add(d);
            }
        }
        return NativeHandles.put(set);
    }

    private interface Overlay {
        Geometry apply(Geometry a, Geometry b);
    }

    private static long overlay(long geo0, long geo1, Overlay op) {
        Geometry a = GeoData.toJts(geo0), b = GeoData.toJts(geo1);
        if (a == null || b == null) {
            return 0;
        }
        try {
            return GeoData.fromJts(op.apply(a, b), srid(geo0));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Implementation
    protected static long mzSpatialAnylize_Union(long geo0, long geo1, double tolerance) {
        return overlay(geo0, geo1, Geometry::union);
    }

    @Implementation
    protected static long mzSpatialAnylize_Difference(long geo0, long geo1, double tolerance) {
        return overlay(geo0, geo1, Geometry::difference);
    }

    private static List<Geometry> areas(long set) {
        List<Geometry> areas = new ArrayList<>();
        for (GeoData g : ShadowMzGeometrySet.of(set)) {
            Geometry j = g.toJts();
            if (j.getDimension() == 2 && !j.isEmpty()) {
                areas.add(j);
            }
        }
        return areas;
    }

    private static int srid(List<GeoData> set) {
        return set.isEmpty() ? 0 : set.get(0).srid;
    }

    /** The area that every polygon of the set covers. */
    @Implementation
    protected static long mzSpatialAnylize_PolygonTopoIntersect(long geoSet, double tolerance) {
        List<Geometry> areas = areas(geoSet);
        if (areas.isEmpty()) {
            return 0;
        }
        try {
            Geometry result = areas.get(0);
            for (int i = 1; i < areas.size(); i++) {
                result = result.intersection(areas.get(i));
            }
            return GeoData.fromJts(GeoData.highestDimension(result), srid(ShadowMzGeometrySet.of(geoSet)));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The area that any polygon of the set covers. */
    @Implementation
    protected static long mzSpatialAnylize_PolygonTopoUnion(long geoSet, double tolerance) {
        List<Geometry> areas = areas(geoSet);
        try {
            return areas.isEmpty() ? 0 : GeoData.fromJts(UnaryUnionOp.union(areas), srid(ShadowMzGeometrySet.of(geoSet)));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** The area of the first set's polygons outside the second set's. */
    @Implementation
    protected static long mzSpatialAnylize_PolygonTopoDifference(long geoSet0, long geoSet1, double tolerance) {
        List<Geometry> a = areas(geoSet0), b = areas(geoSet1);
        if (a.isEmpty()) {
            return 0;
        }
        try {
            Geometry result = UnaryUnionOp.union(a);
            if (!b.isEmpty()) {
                result = result.difference(UnaryUnionOp.union(b));
            }
            return GeoData.fromJts(GeoData.highestDimension(result), srid(ShadowMzGeometrySet.of(geoSet0)));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private interface Predicate {
        boolean test(Geometry a, Geometry b);
    }

    private static int predicate(long geo0, long geo1, Predicate p) {
        Geometry a = GeoData.toJts(geo0), b = GeoData.toJts(geo1);
        if (a == null || b == null) {
            return 0;
        }
        try {
            return p.test(a, b) ? 1 : 0;
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @Implementation
    protected static int mzSpatialAnylize_IsEquals(long geo0, long geo1, double tolerance) {
        return predicate(geo0, geo1, (a, b) -> a.equalsExact(b, tolerance) || a.equalsTopo(b));
    }

    /** Geometries within the tolerance of each other count as intersecting. */
    @Implementation
    protected static int mzSpatialAnylize_IsIntersect(long geo0, long geo1, double tolerance) {
        return predicate(geo0, geo1, (a, b) -> a.intersects(b) || (tolerance > 0 && a.isWithinDistance(b, tolerance)));
    }

    @Implementation
    protected static int mzSpatialAnylize_IsContains(long geo0, long geo1, double tolerance) {
        return predicate(geo0, geo1, Geometry::contains);
    }

    @Implementation
    protected static int mzSpatialAnylize_IsDisjoint(long geo0, long geo1, double tolerance) {
        return predicate(geo0, geo1, Geometry::disjoint);
    }

    @Implementation
    protected static int mzSpatialAnylize_IsTouches(long geo0, long geo1, double tolerance) {
        return predicate(geo0, geo1, Geometry::touches);
    }

    @Implementation
    protected static int mzSpatialAnylize_IsCrosses(long geo0, long geo1, double tolerance) {
        return predicate(geo0, geo1, Geometry::crosses);
    }

    @Implementation
    protected static int mzSpatialAnylize_IsWithin(long geo0, long geo1, double tolerance) {
        return predicate(geo0, geo1, Geometry::within);
    }

    @Implementation
    protected static int mzSpatialAnylize_IsOverlaps(long geo0, long geo1, double tolerance) {
        return predicate(geo0, geo1, Geometry::overlaps);
    }

    /**
     * Reshapes the first polygon of the set along the line: the areas that the line closes off
     * outside it are added, or, when the line only runs inside it, the smaller side is cut off. The
     * other polygons give up what the first one now covers. The set then holds the results, and the
     * answer is {length, -2, their ids..., -2} (no disputed areas); null when nothing changes.
     */
    @Implementation
    protected static int[] mzSpatialAnylize_ConcatenatePolygon(long line, long geoSet, int[] ids) {
        Geometry cut = GeoData.toJts(line);
        List<GeoData> set = ShadowMzGeometrySet.of(geoSet);
        if (cut == null || set.isEmpty() || ids == null || ids.length < set.size() || set.get(0).toJts().getDimension() != 2) {
            return null;
        }
        int srid = set.get(0).srid;
        List<Geometry> results = new ArrayList<>();
        List<Integer> resultIds = new ArrayList<>();
        try {
            Geometry first = set.get(0).toJts();
            Polygonizer polygonizer = new Polygonizer();
            polygonizer.add(first.getBoundary().union(cut));
            List<Geometry> inside = new ArrayList<>();
            List<Geometry> outside = new ArrayList<>();
            for (Object o : polygonizer.getPolygons()) {
                Polygon face = (Polygon) o;
                if (face.getBoundary().intersection(cut).getDimension() == 1) {
                    (first.contains(face.getInteriorPoint()) ? inside : outside).add(face);
                }
            }
            Geometry reshaped;
            if (!outside.isEmpty()) {
                outside.add(first);
                reshaped = UnaryUnionOp.union(outside);
            } else if (inside.size() > 1) {
                reshaped = inside.get(0);
                for (Geometry face : inside) {
                    reshaped = face.getArea() > reshaped.getArea() ? face : reshaped;
                }
            } else {
                return null;
            }
            results.add(reshaped);
            resultIds.add(ids[0]);
            for (int i = 1; i < set.size(); i++) {
                Geometry rest = GeoData.highestDimension(set.get(i).toJts().difference(reshaped));
                if (rest.getDimension() == 2 && !rest.isEmpty()) {
                    results.add(rest);
                    resultIds.add(ids[i]);
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
        set.clear();
        for (Geometry g : results) {
            GeoData d = GeoData.from(g);
            d.srid = srid;
            set.add(d);
        }
        int[] answer = new int[resultIds.size() + 3];
        answer[0] = answer.length;
        answer[1] = -2;
        for (int i = 0; i < resultIds.size(); i++) {
            answer[i + 2] = resultIds.get(i);
        }
        answer[answer.length - 1] = -2;
        return answer;
    }

    /** A valid copy: crossings noded, rings oriented, repeated points dropped. */
    @Implementation
    protected static long mzSpatialAnylize_Simplify(long geo) {
        Geometry g = GeoData.toJts(geo);
        return g == null ? 0 : GeoData.fromJts(GeometryFixer.fix(g), srid(geo));
    }

    /**
     * Hits of the point on the geometry, by the mode bits: 1 on or inside it, 2 near a vertex,
     * 4 near a segment. Each hit is {atPoint, point index, path index, polygon index}.
     */
    @Implementation
    protected static long mzSpatialAnylize_HitTest(long geo, long pt, double tolerance, int type) {
        GeoData g = GeoData.of(geo);
        GeoData p = GeoData.of(pt);
        if (g == null || p == null) {
            return 0;
        }
        Coordinate c = new Coordinate(p.x, p.y);
        List<int[]> hits = new ArrayList<>();
        if (g.type == GeoData.MULTIPOLYGON) {
            for (int i = 0; i < g.parts.size(); i++) {
                hitParts(g.parts.get(i), i, c, tolerance, type, hits);
            }
        } else {
            hitParts(g, 0, c, tolerance, type, hits);
        }
        return NativeHandles.put(hits);
    }

    private static void hitParts(GeoData g, int polygon, Coordinate c, double tolerance, int type, List<int[]> hits) {
        Point point = GeoData.FACTORY.createPoint(c);
        if ((type & mzSpatialAnylize.mzHitTestSimple) != 0 && g.toJts().isWithinDistance(point, tolerance)) {
            hits.add(new int[] {0, -1, -1, polygon});
        }
        List<GeoData> paths = new ArrayList<>();
        if (g.type == GeoData.POINT) {
            paths.add(g);
        } else if (g.type == GeoData.PATH || g.type == GeoData.RING) {
            paths.add(g);
        } else {
            paths.addAll(g.parts);
        }
        for (int path = 0; path < paths.size(); path++) {
            GeoData part = paths.get(path);
            List<Coordinate> vertices = part.allCoordinates();
            for (int i = 0; i < vertices.size(); i++) {
                if ((type & mzSpatialAnylize.mzHitTestVertex) != 0 && vertices.get(i).distance(c) <= tolerance) {
                    hits.add(new int[] {1, i, path, polygon});
                }
                if ((type & mzSpatialAnylize.mzHitTestBoundary) != 0 && i + 1 < vertices.size()
                        && org.locationtech.jts.algorithm.Distance.pointToSegment(c, vertices.get(i), vertices.get(i + 1)) <= tolerance) {
                    hits.add(new int[] {0, i, path, polygon});
                }
            }
        }
    }
}
