/*
 * Callbacks from a capture control: photo taken, recording start, end or too short, zoom, and
 * error.
 */
package main.com.mapzone_utils_camera.library.listener;

public interface CaptureListener {
    void takePictures();

    void recordShort(long time);

    void recordStart();

    void recordEnd(long time);

    void recordZoom(float zoom);

    void recordError();
}
