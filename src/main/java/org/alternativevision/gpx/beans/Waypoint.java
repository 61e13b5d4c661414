// Stand-in for the GPX parser library's waypoint bean (not served by Maven): a <wpt> or <trkpt>.
package org.alternativevision.gpx.beans;

import java.util.Date;

public class Waypoint {
    private Double latitude;
    private Double longitude;
    private Date time;

    public Double getLatitude() { return latitude; }

    public void setLatitude(Double latitude) { this.latitude = latitude; }

    public Double getLongitude() { return longitude; }

    public void setLongitude(Double longitude) { this.longitude = longitude; }

    public Date getTime() { return time; }

    public void setTime(Date time) { this.time = time; }
}
