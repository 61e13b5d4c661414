/*
 * Static Canvas helpers for sketches. They build Paths and coordinate arrays from flat x, y float
 * arrays or PointF lists, and draw outlined, optionally filled polygons with two-tone vertex dots.
 * drawPolygon forwards to drawPath, which builds a closed path with the two-argument buildPath and
 * styles it through the paint factories. The four-argument buildPath returns a full path plus one
 * that skips segments lying along an edge of the view rectangle. No state is shared, and the draw
 * methods create fresh Paint objects on every call.
 */
package main.cn.dradavo.mapzone.map_controls.gis.tool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

import java.util.List;

public class DrawSketch {
    public static void drawPolygon(Canvas canvas, float[] ptArr, int vertex_outside_color,
                                   int vertex_width, int vertex_inside_color, int line_color, int line_width, boolean fillPolygon, int polygon_bgcolor) {
        drawPath(canvas, ptArr, vertex_outside_color, vertex_width, vertex_inside_color, line_color, line_width, fillPolygon, polygon_bgcolor);
    }

    private static void drawLines(Canvas canvas, List<PointF> floatPoints) {
        // Fixed style: 16 px red segments, plus square dots drawn red at 20 px and then white at
        // 16 px, which leaves a 2 px red rim.
        Paint paintBolder = getBorderPaint(Color.RED, 16);

        Paint paintPointBorder = getPointPaint(20, Color.RED);

        Paint paintPointFill = getPointPaint(16, Color.WHITE);
        // A segment needs two points, and buildLinesArray would get a negative size for an empty
        // list; one point is enough for a dot.
        if (floatPoints.size() > 1) {
            float[] lines = buildLinesArray(floatPoints);
            canvas.drawLines(lines, paintBolder);
        }

        if (floatPoints.size() > 0) {
            float xys[] = buildXYArray(floatPoints);
            canvas.drawPoints(xys, paintPointBorder);
            canvas.drawPoints(xys, paintPointFill);
        }
    }

    private static void drawPath(Canvas canvas, float[] floatPoints, int vertex_outside_color,
                                 int vertex_width, int vertex_inside_color, int line_color, int line_width, boolean fillPolygon, int polygon_bgcolor) {
        Paint paintBolder = getBorderPaint(line_color, line_width);

        // length / 2 is the vertex count, and a trailing odd value is ignored; two vertices give a
        // closed path that goes out along one segment and back.
        if (floatPoints.length / 2 > 1) {
            Path path = buildPath(floatPoints, true);

            // The fill is drawn before the outline so the border stays on top.
            if (fillPolygon) {
                //填充
                Paint paintFill = getFillPaint(polygon_bgcolor);
                canvas.drawPath(path, paintFill);
            }

            canvas.drawPath(path, paintBolder);
        }
        if (floatPoints.length / 2 > 0) {
            float xys[] = floatPoints;
            Paint paintPointBorder = getPointPaint(vertex_width, vertex_outside_color);
            // The inner dot is 6 px narrower, leaving a 3 px rim: a vertex_width of 20 gives an
            // inner width of 14.
            Paint paintPointFill = getPointPaint(vertex_width - 6, vertex_inside_color);
            canvas.drawPoints(xys, paintPointBorder);
            canvas.drawPoints(xys, paintPointFill);
        }
    }

    public static Path buildPath(float[] floatPoints, boolean isClosePath) {
        Path path = new Path();
        for (int i = 0; i < floatPoints.length / 2; i++) {
            float x = floatPoints[i * 2];
            float y = floatPoints[i * 2 + 1];
            // Negative coordinates are clamped to 0, with no upper clamp: (-5, 30) becomes (0,
            // 30). An empty array yields an empty path.
            if (x < 0) x = 0;
            if (y < 0) y = 0;

            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        if (isClosePath) {
            //首尾封闭
            path.close();
        }

        return path;
    }

    /**
     * The first element holds the full path through every point; the second leaves out segments
     * whose two ends are both near or beyond the same edge of mapRect. Coordinates are not clamped
     * here.
     */
    public static Path[] buildPath(float[] floatPoints, boolean isClosePath, Rect mapRect, float strokeWidth) {
        Path path = new Path();
        Path pathDash = new Path();
        int count = floatPoints.length / 2;
        for (int i = 0; i < count; i++) {
            float x = floatPoints[i * 2];
            float y = floatPoints[i * 2 + 1];

            if (i == 0) {
                path.moveTo(x, y);
                pathDash.moveTo(x, y);
            } else {
                // When both ends hug the same edge, pathDash only moves, so the gap ends here and
                // its next drawn segment starts from this point; path always gets the segment.
                if (isOnSameEdge(floatPoints[i * 2 - 2], floatPoints[i * 2 - 1], x, y, mapRect, strokeWidth)) {
                    pathDash.moveTo(x, y);
                } else {
                    pathDash.lineTo(x, y);
                }

                path.lineTo(x, y);
            }
        }
        if (isClosePath) {
            //首尾封闭
            path.close();
            // close() would go back to the last moveTo, so the closing segment is drawn explicitly.
            if (count > 1 && !isOnSameEdge(floatPoints[count * 2 - 2], floatPoints[count * 2 - 1],
                    floatPoints[0], floatPoints[1], mapRect, strokeWidth)) {
                pathDash.lineTo(floatPoints[0], floatPoints[1]);
            }
        }

        // Index 0 is the full path and index 1 the trimmed one.
        return new Path[]{path, pathDash};
    }

    private static boolean isOnSameEdge(float x1, float y1, float x2, float y2, Rect mapRect, float strokeWidth) {
        // True when both points are within strokeWidth of the same edge of mapRect or beyond it.
        // With rect 0..100 and width 2, (1, 10) and (0, 90) give true; (1, 10) and (50, 99) give
        // false, since that segment crosses the rect.
        return (x1 <= mapRect.left + strokeWidth && x2 <= mapRect.left + strokeWidth)
                || (y1 <= mapRect.top + strokeWidth && y2 <= mapRect.top + strokeWidth)
                || (x1 >= mapRect.right - strokeWidth && x2 >= mapRect.right - strokeWidth)
                || (y1 >= mapRect.bottom - strokeWidth && y2 >= mapRect.bottom - strokeWidth);
    }

    private static float[] buildLinesArray(List<PointF> floatPoints) {
        // drawLines takes independent pairs, so each segment repeats its shared endpoint: 3 points
        // give 8 floats. The list must hold at least one point.
        float[] lines = new float[4 * (floatPoints.size() - 1)];
        for (int i = 0; i < floatPoints.size() - 1; i++) {
            lines[i * 4] = floatPoints.get(i).x;
            lines[i * 4 + 1] = floatPoints.get(i).y;
            lines[i * 4 + 2] = floatPoints.get(i + 1).x;
            lines[i * 4 + 3] = floatPoints.get(i + 1).y;
        }

        return lines;
    }

    public static float[] buildXYArray(List<PointF> floatPoints) {
        // Interleaved as x0, y0, x1, y1, the layout that buildPath and drawPoints read.
        float xys[] = new float[2 * floatPoints.size()];
        for (int i = 0; i < floatPoints.size(); i++) {
            xys[i * 2] = floatPoints.get(i).x;
            xys[i * 2 + 1] = floatPoints.get(i).y;
        }

        return xys;
    }

    private static Paint getBorderPaint(int line_color, int line_with) {
        Paint paintBolder = new Paint();
        paintBolder.setColor(line_color);
        paintBolder.setStyle(Paint.Style.STROKE);
        paintBolder.setStrokeWidth(line_with);

        return paintBolder;
    }

    private static Paint getFillPaint(int polygon_bgcolor) {
        Paint paintFill = new Paint();
        paintFill.setColor(polygon_bgcolor);
        paintFill.setStyle(Paint.Style.FILL);

        return paintFill;
    }

    private static Paint getPointFillPaint(int colorResId) {
        Paint paintPoint = new Paint();
        paintPoint.setColor(colorResId);
        paintPoint.setStyle(Paint.Style.FILL);

        return paintPoint;
    }

    private static Paint getPointPaint(float width, int colorResId) {
        Paint paintPoint = new Paint();
        paintPoint.setColor(colorResId);
        paintPoint.setStyle(Paint.Style.FILL);
        // For drawPoints the stroke width sets the dot size; colorResId is passed to setColor as a
        // color value.
        paintPoint.setStrokeWidth(width);

        return paintPoint;
    }

    /**
     * 构建线段的中点数组
     */
    public static float[] buildMidPointXYArray(List<PointF> floatPoints) {
        // n points give n - 1 midpoints: (0, 0) and (10, 4) give (5, 2). One point gives an empty
        // array, and an empty list throws on the negative size.
        float[] midPoints = new float[2 * (floatPoints.size() - 1)];
        for (int i = 1; i < floatPoints.size(); i++) {
            float x_mid = 0.5f * (floatPoints.get(i - 1).x + floatPoints.get(i).x);
            float y_mid = 0.5f * (floatPoints.get(i - 1).y + floatPoints.get(i).y);

            midPoints[(i - 1) * 2] = x_mid;
            midPoints[(i - 1) * 2 + 1] = y_mid;
        }

        return midPoints;
    }
}
