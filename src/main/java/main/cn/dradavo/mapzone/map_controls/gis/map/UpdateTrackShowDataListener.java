/*
 * Callback that receives a track's distance and time as one string.
 */
package main.cn.dradavo.mapzone.map_controls.gis.map;

public interface UpdateTrackShowDataListener {

    void updateTrackDistanceAndTime(String ptTrackDis);

}
