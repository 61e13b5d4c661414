/*
 * Abstract base whose subclasses each supply their own text to display.
 */
package main.com.mapzone_utils_camera.bean;

public abstract class ShowTextBean {

    public abstract String getShowText();

}
