package main.cn.dradavo.mapzone.map_controls.mapbox.api;

/**
 * A map position handed to the map event receivers.
 */
public interface ILatLng {
}
