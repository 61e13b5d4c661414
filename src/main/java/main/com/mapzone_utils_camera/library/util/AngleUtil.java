package main.com.mapzone_utils_camera.library.util;

/**
 * Turns the accelerometer's x and y into the device rotation: 0, 90, 180 or 270.
 */
public class AngleUtil {
    public static int getSensorAngle(float x, float y) {
        if (Math.abs(x) > Math.abs(y)) {
            // 横屏
            return x > 4 ? 270 : (x < -4 ? 90 : 0);
        }
        // 竖屏
        return y > 7 ? 0 : (y < -7 ? 180 : 0);
    }
}
