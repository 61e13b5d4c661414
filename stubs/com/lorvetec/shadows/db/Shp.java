// Stand-in for the native shapefile library: reads and writes .shp/.shx/.dbf (and .cpg) in plain Java.
package com.lorvetec.shadows.db;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.locationtech.jts.algorithm.Orientation;
import org.locationtech.jts.geom.Coordinate;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.geom.GeometryFactory;
import org.locationtech.jts.geom.LineString;
import org.locationtech.jts.geom.LinearRing;
import org.locationtech.jts.geom.Point;
import org.locationtech.jts.geom.Polygon;

/** A shapefile: its shape type, dBase fields and records. */
public final class Shp {

    /** A dBase field: name, type letter (C, N, F, L, D), length and decimals. */
    public static final class Field {
        public String name;
        public char type;
        public int length;
        public int decimals;

        public Field(String name, char type, int length, int decimals) {
            this.name = name;
            this.type = type;
            this.length = length;
            this.decimals = decimals;
        }
    }

    public int shapeType;
    public final List<Field> fields = new ArrayList<>();
    public final List<Geometry> geometries = new ArrayList<>();
    public final List<String[]> records = new ArrayList<>();

    private static final GeometryFactory GF = new GeometryFactory();

    static File sibling(File shp, String ext) {
        String name = shp.getName();
        int dot = name.lastIndexOf('.');
        String base = dot < 0 ? name : name.substring(0, dot);
        File lower = new File(shp.getParentFile(), base + "." + ext);
        File upper = new File(shp.getParentFile(), base + "." + ext.toUpperCase());
        return !lower.exists() && upper.exists() ? upper : lower;
    }

    /** The shape type in the header of a .shp file, or -1. */
    public static int readShapeType(File shp) throws IOException {
        byte[] head = new byte[36];
        try (java.io.InputStream in = Files.newInputStream(shp.toPath())) {
            if (in.read(head) < 36) {
                return -1;
            }
        }
        return ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN).getInt(32);
    }

    /** Reads only the fields of the .dbf beside a .shp. */
    public static List<Field> readFields(File shp) throws IOException {
        Shp s = new Shp();
        s.readDbf(sibling(shp, "dbf"), false);
        return s.fields;
    }

    public static Shp read(File shp) throws IOException {
        Shp s = new Shp();
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(shp.toPath()));
        s.shapeType = b.order(ByteOrder.LITTLE_ENDIAN).getInt(32);
        int pos = 100;
        while (pos + 8 <= b.limit()) {
            int words = b.order(ByteOrder.BIG_ENDIAN).getInt(pos + 4);
            b.order(ByteOrder.LITTLE_ENDIAN).position(pos + 8);
            s.geometries.add(readShape(b));
            pos += 8 + words * 2;
        }
        s.readDbf(sibling(shp, "dbf"), true);
        return s;
    }

    private static Geometry readShape(ByteBuffer b) {
        int type = b.getInt();
        // Only the last digit of the type picks the kind. So the Z variants (11 to 18) and M
        // variants (21 to 28) that the shapefile format defines come back here as plain 2D
        // geometries, and their Z and M values are never read. read() still reaches the next
        // record, because it moves on by the record's content length rather than by this buffer's
        // position.
        switch (type % 10) {
            case 1:
                return GF.createPoint(new Coordinate(b.getDouble(), b.getDouble()));
            case 8: {
                b.position(b.position() + 32);
                int n = b.getInt();
                Point[] pts = new Point[n];
                for (int i = 0; i < n; i++) {
                    pts[i] = GF.createPoint(new Coordinate(b.getDouble(), b.getDouble()));
                }
                return GF.createMultiPoint(pts);
            }
            case 3:
            case 5: {
                b.position(b.position() + 32);
                int parts = b.getInt();
                int n = b.getInt();
                int[] starts = new int[parts + 1];
                for (int i = 0; i < parts; i++) {
                    starts[i] = b.getInt();
                }
                starts[parts] = n;
                Coordinate[] all = new Coordinate[n];
                for (int i = 0; i < n; i++) {
                    all[i] = new Coordinate(b.getDouble(), b.getDouble());
                }
                List<Coordinate[]> rings = new ArrayList<>();
                for (int i = 0; i < parts; i++) {
                    Coordinate[] part = new Coordinate[starts[i + 1] - starts[i]];
                    System.arraycopy(all, starts[i], part, 0, part.length);
                    rings.add(part);
                }
                return type % 10 == 3 ? lines(rings) : polygons(rings);
            }
            default:
                return null;
        }
    }

    private static Geometry lines(List<Coordinate[]> parts) {
        LineString[] lines = new LineString[parts.size()];
        for (int i = 0; i < lines.length; i++) {
            lines[i] = GF.createLineString(parts.get(i));
        }
        return GF.createMultiLineString(lines);
    }

    /** Clockwise rings are shells; each counter-clockwise ring is a hole of the shell that holds it. */
    private static Geometry polygons(List<Coordinate[]> rings) {
        List<LinearRing> shells = new ArrayList<>();
        List<List<LinearRing>> holes = new ArrayList<>();
        List<LinearRing> loose = new ArrayList<>();
        for (Coordinate[] r : rings) {
            LinearRing ring = GF.createLinearRing(r);
            if (!Orientation.isCCW(r)) {
                shells.add(ring);
                holes.add(new ArrayList<LinearRing>());
            } else {
                loose.add(ring);
            }
        }
        for (LinearRing hole : loose) {
            boolean placed = false;
            for (int i = 0; i < shells.size() && !placed; i++) {
                if (GF.createPolygon(shells.get(i)).contains(hole.getStartPoint())) {
                    holes.get(i).add(hole);
                    placed = true;
                }
            }
            if (!placed) {
                shells.add(hole);
                holes.add(new ArrayList<LinearRing>());
            }
        }
        Polygon[] polys = new Polygon[shells.size()];
        for (int i = 0; i < polys.length; i++) {
            polys[i] = GF.createPolygon(shells.get(i), holes.get(i).toArray(new LinearRing[0]));
        }
        return GF.createMultiPolygon(polys);
    }

    private void readDbf(File dbf, boolean withRecords) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(dbf.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        int count = b.getInt(4);
        int headerLength = b.getShort(8) & 0xffff;
        int recordLength = b.getShort(10) & 0xffff;
        Charset cs = charset(dbf, b.get(29));
        for (int pos = 32; pos + 32 <= headerLength && b.get(pos) != 0x0D; pos += 32) {
            int end = 0;
            while (end < 11 && b.get(pos + end) != 0) {
                end++;
            }
            byte[] name = new byte[end];
            b.position(pos);
            b.get(name);
            fields.add(new Field(new String(name, cs).trim(), (char) b.get(pos + 11), b.get(pos + 16) & 0xff,
                    b.get(pos + 17) & 0xff));
        }
        if (!withRecords) {
            return;
        }
        for (int r = 0; r < count; r++) {
            int pos = headerLength + r * recordLength;
            if (b.get(pos) == '*') {
                continue;
            }
            String[] values = new String[fields.size()];
            int at = pos + 1;
            for (int f = 0; f < values.length; f++) {
                byte[] raw = new byte[fields.get(f).length];
                b.position(at);
                b.get(raw);
                at += raw.length;
                String v = new String(raw, cs).trim();
                if (fields.get(f).type == 'D' && v.length() == 8) {
                    v = v.substring(0, 4) + "-" + v.substring(4, 6) + "-" + v.substring(6);
                }
                values[f] = v.isEmpty() && fields.get(f).type != 'C' ? null : v;
            }
            records.add(values);
        }
    }

    private static Charset charset(File dbf, byte ldid) throws IOException {
        File cpg = sibling(dbf, "cpg");
        if (cpg.exists()) {
            try {
                return Charset.forName(new String(Files.readAllBytes(cpg.toPath()), StandardCharsets.US_ASCII).trim());
            } catch (RuntimeException e) {
                return StandardCharsets.UTF_8;
            }
        }
        // Without a .cpg file, only these two language driver bytes select GBK. Every other value
        // is read as UTF-8, including the ones that the dBase format ties to other code pages.
        return ldid == 0x4D || ldid == 0x7A ? Charset.forName("GBK") : StandardCharsets.UTF_8;
    }

    /** Writes .shp, .shx, .dbf and .cpg (UTF-8) for path/name. */
    public void write(File dir, String name) throws IOException {
        List<byte[]> contents = new ArrayList<>();
        Envelope all = new Envelope();
        for (Geometry g : geometries) {
            contents.add(shape(g));
            if (g != null) {
                all.expandToInclude(g.getEnvelopeInternal());
            }
        }
        int shpWords = 50;
        for (byte[] c : contents) {
            shpWords += 4 + c.length / 2;
        }
        ByteBuffer shp = header(shpWords, all);
        ByteBuffer shx = header(50 + 4 * contents.size(), all);
        int offset = 50;
        for (int i = 0; i < contents.size(); i++) {
            byte[] c = contents.get(i);
            shp.order(ByteOrder.BIG_ENDIAN).putInt(i + 1).putInt(c.length / 2).put(c);
            shx.order(ByteOrder.BIG_ENDIAN).putInt(offset).putInt(c.length / 2);
            offset += 4 + c.length / 2;
        }
        Files.write(new File(dir, name + ".shp").toPath(), shp.array());
        Files.write(new File(dir, name + ".shx").toPath(), shx.array());
        Files.write(new File(dir, name + ".dbf").toPath(), dbf());
        Files.write(new File(dir, name + ".cpg").toPath(), "UTF-8".getBytes(StandardCharsets.US_ASCII));
    }

    private ByteBuffer header(int words, Envelope e) {
        ByteBuffer b = ByteBuffer.allocate(words * 2);
        b.order(ByteOrder.BIG_ENDIAN).putInt(9994).position(24);
        b.putInt(words);
        b.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(shapeType);
        boolean none = e.isNull();
        b.putDouble(none ? 0 : e.getMinX()).putDouble(none ? 0 : e.getMinY())
                .putDouble(none ? 0 : e.getMaxX()).putDouble(none ? 0 : e.getMaxY());
        b.putDouble(0).putDouble(0).putDouble(0).putDouble(0);
        return b;
    }

    private byte[] shape(Geometry g) {
        if (g == null || g.isEmpty()) {
            return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(0).array();
        }
        if (shapeType == 1) {
            Coordinate c = g.getCoordinate();
            return ByteBuffer.allocate(20).order(ByteOrder.LITTLE_ENDIAN).putInt(1).putDouble(c.x).putDouble(c.y).array();
        }
        List<Coordinate[]> parts = new ArrayList<>();
        for (int i = 0; i < g.getNumGeometries(); i++) {
            Geometry part = g.getGeometryN(i);
            if (part instanceof Polygon) {
                Polygon p = (Polygon) part;
                parts.add(oriented(p.getExteriorRing().getCoordinates(), false));
                for (int h = 0; h < p.getNumInteriorRing(); h++) {
                    parts.add(oriented(p.getInteriorRingN(h).getCoordinates(), true));
                }
            } else {
                parts.add(part.getCoordinates());
            }
        }
        int n = 0;
        for (Coordinate[] p : parts) {
            n += p.length;
        }
        Envelope e = g.getEnvelopeInternal();
        boolean multipoint = shapeType == 8;
        ByteBuffer b = ByteBuffer.allocate(4 + 32 + 4 + (multipoint ? 0 : 4 + 4 * parts.size()) + 16 * n)
                .order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(shapeType).putDouble(e.getMinX()).putDouble(e.getMinY()).putDouble(e.getMaxX()).putDouble(e.getMaxY());
        if (!multipoint) {
            b.putInt(parts.size());
        }
        b.putInt(n);
        if (!multipoint) {
            int start = 0;
            for (Coordinate[] p : parts) {
                b.putInt(start);
                start += p.length;
            }
        }
        for (Coordinate[] p : parts) {
            for (Coordinate c : p) {
                b.putDouble(c.x).putDouble(c.y);
            }
        }
        return b.array();
    }

    private static Coordinate[] oriented(Coordinate[] ring, boolean ccw) {
        Coordinate[] copy = ring.clone();
        if (Orientation.isCCW(copy) != ccw) {
            for (int i = 0, j = copy.length - 1; i < j; i++, j--) {
                Coordinate t = copy[i];
                copy[i] = copy[j];
                copy[j] = t;
            }
        }
        return copy;
    }

    private byte[] dbf() {
        Charset cs = StandardCharsets.UTF_8;
        int recordLength = 1;
        for (Field f : fields) {
            recordLength += f.length;
        }
        int headerLength = 32 + 32 * fields.size() + 1;
        ByteBuffer b = ByteBuffer.allocate(headerLength + recordLength * records.size() + 1).order(ByteOrder.LITTLE_ENDIAN);
        java.util.Calendar now = java.util.Calendar.getInstance();
        b.put((byte) 3).put((byte) (now.get(java.util.Calendar.YEAR) - 1900))
                .put((byte) (now.get(java.util.Calendar.MONTH) + 1)).put((byte) now.get(java.util.Calendar.DAY_OF_MONTH));
        b.putInt(records.size()).putShort((short) headerLength).putShort((short) recordLength);
        b.position(32);
        for (Field f : fields) {
            byte[] name = f.name.getBytes(cs);
            b.put(name, 0, Math.min(10, name.length));
            b.position(b.position() + 11 - Math.min(10, name.length));
            b.put((byte) f.type).position(b.position() + 4);
            b.put((byte) f.length).put((byte) f.decimals).position(b.position() + 14);
        }
        b.put((byte) 0x0D);
        for (String[] record : records) {
            b.put((byte) ' ');
            for (int i = 0; i < fields.size(); i++) {
                Field f = fields.get(i);
                String v = record[i] == null ? "" : record[i];
                if (f.type == 'D') {
                    v = v.replace("-", "");
                    v = v.length() > 8 ? v.substring(0, 8) : v;
                }
                byte[] raw = v.getBytes(cs);
                byte[] cell = new byte[f.length];
                java.util.Arrays.fill(cell, (byte) ' ');
                int len = Math.min(raw.length, f.length);
                if (f.type == 'N' || f.type == 'F') {
                    System.arraycopy(raw, 0, cell, f.length - len, len);
                } else {
                    System.arraycopy(raw, 0, cell, 0, len);
                }
                b.put(cell);
            }
        }
        b.put((byte) 0x1A);
        return b.array();
    }
}
