/*
 * Reports the user's choice back as either cancel or confirm.
 */
package main.com.mapzone_utils_camera.library.listener;

public interface TypeListener {
    void cancel();

    void confirm();
}
