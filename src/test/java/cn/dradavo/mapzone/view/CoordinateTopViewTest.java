package cn.dradavo.mapzone.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The coordinate formats of the top bar and of the locate history: degrees-minutes and degrees-minutes-seconds. */
@RunWith(RobolectricTestRunner.class)
public class CoordinateTopViewTest {

    /** The locate dialog reads a history entry back by splitting at °, ′ and ″. */
    private static double degrees(String dms) {
        double d = Double.parseDouble(dms.split("°")[0]);
        double m = Double.parseDouble(dms.split("′")[0].split("°")[1]);
        double s = Double.parseDouble(dms.split("′")[1].split("″")[0]);
        return d + m / 60 + s / 3600;
    }

    @Test
    public void decimalDegreesToMinutesAndSecondsAndBack() {
        assertEquals("116°23.4744′", CoordinateTopView.coordinateStyleChange("116.39124", 2));
        assertEquals("116°23′28.464″", CoordinateTopView.coordinateStyleChange("116.39124", 3));
        // whole seconds keep one decimal
        assertEquals("117°12′36.0″", CoordinateTopView.coordinateStyleChange("117.21", 3));
        for (double value : new double[] {117.21, 31.855, 108.3932, 0.5}) {
            assertEquals(value, degrees(CoordinateTopView.coordinateStyleChange(String.valueOf(value), 3)), 1e-7);
        }
    }
}
