package cn.dradavo.mapzone.gpsstatus;

/**
 * The GPS status that the main screen holds for its views; the views of the package take their
 * state from the location provider themselves.
 */
public class GpsStatusProxy {
}
