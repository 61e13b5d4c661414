/*
 * A single result callback that takes no arguments.
 */
package main.com.mapzone_utils_camera.library.listener;

public interface ResultListener {
    void callback();
}
