package main.com.mapzone_utils_camera.bean;

/*
 * This interface is implemented by rotatable UI elements.
 */
public interface Rotatable {
    /**
     * The range of orientation values is left to implementers and their callers.
     */
    public void setOrientation(int orientation, boolean animation);
}
