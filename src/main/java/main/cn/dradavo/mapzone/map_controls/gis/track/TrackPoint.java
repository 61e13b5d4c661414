package main.cn.dradavo.mapzone.map_controls.gis.track;

/**
 * One recorded GPS point of a track: WGS84 longitude and latitude, GPS time (as text and in
 * milliseconds), the track length up to it in metres and its record class (0 too close, 1 upload
 * point, 2 other).
 */
public class TrackPoint {
    private int pointId;
    private double pointLon;
    private double pointLat;
    private String pointGpsTime;
    private long pointGpsTimeLong;
    private double pointDistance;
    private int pointValid;
    private String trackCreateTime;

    public int getPointId() {
        return pointId;
    }

    public void setPointId(int pointId) {
        this.pointId = pointId;
    }

    public double getPointLon() {
        return pointLon;
    }

    public void setPointLon(double pointLon) {
        this.pointLon = pointLon;
    }

    public double getPointLat() {
        return pointLat;
    }

    public void setPointLat(double pointLat) {
        this.pointLat = pointLat;
    }

    public String getPointGpsTime() {
        return pointGpsTime;
    }

    public void setPointGpsTime(String pointGpsTime) {
        this.pointGpsTime = pointGpsTime;
    }

    public long getPointGpsTimeLong() {
        return pointGpsTimeLong;
    }

    public void setPointGpsTimeLong(long pointGpsTimeLong) {
        this.pointGpsTimeLong = pointGpsTimeLong;
    }

    public double getPointDistance() {
        return pointDistance;
    }

    public void setPointDistance(double pointDistance) {
        this.pointDistance = pointDistance;
    }

    public void setPointValid(int pointValid) {
        this.pointValid = pointValid;
    }

    public String getTrackCreateTime() {
        return trackCreateTime;
    }

    public void setTrackCreateTime(String trackCreateTime) {
        this.trackCreateTime = trackCreateTime;
    }
}
