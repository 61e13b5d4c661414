/*
 * A plain holder that is filled through setters and read back through getters; no field is checked
 * or derived.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

/**
 * One stored track: its key (the create time), name, start and end time and length in metres.
 */
public class TrackBean {
    private int trackId;
    /**
     * TrackPoint has a field of the same name, so points can be related to their track by this
     * text.
     */
    private String trackCreateTime;
    private String trackName;
    /**
     * Start and end times are kept as text, not parsed, and stay null until they are set.
     */
    private String startTime;
    private String endTime;
    /**
     * Stays 0.0 until setTrackDistance is called.
     */
    private double trackDistance;

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public String getTrackCreateTime() {
        return trackCreateTime;
    }

    public void setTrackCreateTime(String trackCreateTime) {
        this.trackCreateTime = trackCreateTime;
    }

    public String getTrackName() {
        return trackName;
    }

    public void setTrackName(String trackName) {
        this.trackName = trackName;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public double getTrackDistance() {
        return trackDistance;
    }

    public void setTrackDistance(double trackDistance) {
        this.trackDistance = trackDistance;
    }
}
