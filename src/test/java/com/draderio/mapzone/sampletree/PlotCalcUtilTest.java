/*
 * Checks that dirDistToXY treats the direction as a compass bearing in degrees, so 90 at distance
 * 10 from (100, 200) lands at (110, 200). It also checks that XYToDirDist reverses it for five
 * bearings and returns zero bearing and distance for a point on the anchor.
 */
package com.draderio.mapzone.sampletree;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class PlotCalcUtilTest {
    @Test
    public void directionAndDistanceTurnIntoPlotCoordinatesAndBack() {
        PointD east = PlotCalcUtil.dirDistToXY(100, 200, 90, 10);
        assertEquals(110, east.getX(), 1e-9);
        assertEquals(200, east.getY(), 1e-9);
        for (double dir : new double[]{30, 135, 200, 270, 315}) {
            PointD p = PlotCalcUtil.dirDistToXY(5, 5, dir, 7);
            PointD back = PlotCalcUtil.XYToDirDist(5, 5, p.getX(), p.getY());
            assertEquals(dir, back.getX(), 1e-9);
            assertEquals(7, back.getY(), 1e-9);
        }
        PointD onAnchor = PlotCalcUtil.XYToDirDist(5, 5, 5, 5);
        assertEquals(0, onAnchor.getX(), 0);
        assertEquals(0, onAnchor.getY(), 0);
    }
}
