/*
 * Estimates a heading from a sliding window of the last ten fixes, with longitude as x and
 * latitude as y. calcOnwardDirection adds each fix to a shared static queue and copies the window
 * into a reusable array. CalcDirection then fits a least-squares line through the window with
 * CalcLineKB and orients that line along the net movement from the oldest point to the newest. The
 * heading is atan2 of the resulting vector, in radians from the +x axis. The window is static, so
 * every caller adds to and reads the same history.
 */
package cn.dradavo.mapzone.util;

import android.graphics.PointF;
import android.util.Log;

import java.util.Queue;
import java.util.concurrent.ArrayBlockingQueue;

public class CalcGPSDirection {

    /**
     * Window size: once this many points are held, the oldest is dropped before each new one is
     * added.
     */
    static final int CACHE_COORDINATE_COUNT = 10;
    static Queue<PointF> pointCacheQueue = new ArrayBlockingQueue<PointF>(CACHE_COORDINATE_COUNT);
    /**
     * Target array for toArray, so it must be at least as long as the queue; only the first size()
     * entries are read.
     */
    static PointF[] pointCache = new PointF[CACHE_COORDINATE_COUNT];

    /**
     * Returns 0 while fewer than two points are held, and whenever no line can be fitted, e.g.
     * when every cached longitude is identical. Otherwise the result lies in (-π, π].
     */
    public static float calcOnwardDirection(float longitude, float latitude) {

        float walkAngle = 0f;
        PointF newPoint = new PointF(longitude, latitude);

        // Polling first matters because offer on a full ArrayBlockingQueue returns false and drops
        // the new fix.
        if (CACHE_COORDINATE_COUNT == pointCacheQueue.size()) {
            pointCacheQueue.poll();
        }

        pointCacheQueue.offer(newPoint);

        if (pointCacheQueue.size() < 2) {
            walkAngle = 0;
        } else {
            pointCacheQueue.toArray(pointCache);
            double[] xy = CalcDirection(pointCache, pointCacheQueue.size());
            if (xy != null) {
                // Example: the vector (10000, 5000) gives atan2(5000, 10000) ≈ 0.464 rad.
                walkAngle = (float) Math.atan2(xy[1], xy[0]);

                Log.v("GpsDriection", "xy = (" + xy[0] + "," + xy[1] + ")");
                Log.v("GpsDriection", "walkAngle = " + walkAngle);

                StringBuilder sb = new StringBuilder();
                sb.append("(" + longitude + ", " + latitude + ")" + "  >>>>>  ");
                sb.append("xy = (" + xy[0] + "," + xy[1] + ")" + "  >>>>>  ");
                sb.append("walkAngle = " + walkAngle + "\n");
            }
        }

        return walkAngle;
    }

    /**
     * Returns null when CalcLineKB cannot fit a line. Otherwise it returns a vector along the
     * fitted slope whose larger component has magnitude 10000.
     */
    static double[] CalcDirection(PointF pPoints[], int nPoints) {
        double[] kb = CalcLineKB(pPoints, nPoints);

        if (null == kb) {
            return null;
        }

        double dKK = kb[0];
        double dDX = (double) (pPoints[nPoints - 1].x - pPoints[0].x);
        double dDY = (double) (pPoints[nPoints - 1].y - pPoints[0].y);
        // Of the two directions along the fitted line, the sign choices below pick the one whose
        // dot product with the displacement (dDX, dDY) is positive, i.e. the sign of dDX +
        // dKK·dDY. Comparing dKK with -1/dK is that same test rearranged. The mixed-sign branches
        // are reached only when both displacements are nonzero, so dK is finite.
        double dDXFlag, dDYFlag;

        if (dKK > 0d) {
            if (dDX >= 0d && dDY >= 0d) {
                dDXFlag = 1;
                dDYFlag = 1;
            } else if (dDX <= 0d && dDY <= 0d) {
                dDXFlag = -1;
                dDYFlag = -1;
            } else {
                double dK = dDY / dDX;

                if (dDY > 0d) {
                    if (dKK > -(1d / dK)) {
                        dDXFlag = 1;
                        dDYFlag = 1;
                    } else {
                        dDXFlag = -1;
                        dDYFlag = -1;
                    }
                } else {
                    if (dKK > -(1d / dK)) {
                        dDXFlag = -1;
                        dDYFlag = -1;
                    } else {
                        dDXFlag = 1;
                        dDYFlag = 1;
                    }
                }
            }
        } else // (dKK <= 0d)
        {
            if (dDX <= 0d && dDY >= 0d) {
                dDXFlag = -1;
                dDYFlag = 1;
            } else if (dDX >= 0d && dDY <= 0d) {
                dDXFlag = 1;
                dDYFlag = -1;
            } else {
                double dK = dDY / dDX;

                if (dDY > 0d) {
                    if (dKK > -(1d / dK)) {
                        dDXFlag = 1;
                        dDYFlag = -1;
                    } else {
                        dDXFlag = -1;
                        dDYFlag = 1;
                    }
                } else {
                    if (dKK > -(1d / dK)) {
                        dDXFlag = -1;
                        dDYFlag = 1;
                    } else {
                        dDXFlag = 1;
                        dDYFlag = -1;
                    }
                }
            }
        }

        // Example: slope 0.5 with flags (1, 1) gives (10000, 5000); slope 2 with flags (-1, -1)
        // gives y = -10000 and x = -5000.
        if (Math.abs(dKK) < 1d) {
            dDXFlag = dDXFlag * 10000d;
            dDYFlag = Math.abs(dKK * dDXFlag) * dDYFlag;
        } else {
            dDYFlag = dDYFlag * 10000d;
            dDXFlag = Math.abs(dDYFlag / dKK) * dDXFlag;
        }

        return new double[] { dDXFlag, dDYFlag };

    }

    /**
     * Least-squares fit of y = k·x + b. Returns null for fewer than two points, or when the x sums
     * make the denominator exactly zero, as with identical x values.
     */
    static double[] CalcLineKB(PointF pPoints[], int nPoints) {
        if (nPoints < 2) {
            return null;
        }

        double dSX = 0d;
        double dSY = 0d;
        double dSXX = 0d;
        double dSXY = 0d;
        double x = 0d;
        double y = 0d;

        for (int i = 0; i < nPoints; i++) {
            x = pPoints[i].x;
            y = pPoints[i].y;

            dSX += x;
            dSY += y;
            dSXX += x * x;
            dSXY += x * y;
        }

        // Equals -n·Σ(x - mean)², the negation of the usual denominator; the numerator below is
        // negated too, so k keeps its usual sign.
        double dKK = dSX * dSX - nPoints * dSXX;

        if (dKK == 0) {
            return null;
        }

        // Example: points (0,0) and (1,1) give dKK = 1 - 2 = -1, k = (1 - 2) / -1 = 1 and b = (1 -
        // 1) / 2 = 0.
        double k = (dSY * dSX - nPoints * dSXY) / dKK;
        double b = (dSY - dSX * k) / nPoints;
        return new double[] { k, b };
    }
}
