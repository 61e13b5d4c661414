/*
 * Two callbacks: a general error and an audio permission error.
 */
package main.com.mapzone_utils_camera.library.listener;

public interface ErrorListener {
    void onError();

    void AudioPermissionError();
}
