// Stand-in for the GPX parser library's track bean (not served by Maven): a <trk> of one segment.
package org.alternativevision.gpx.beans;

import java.util.ArrayList;

public class Track {
    private ArrayList<Waypoint> trackPoints = new ArrayList<>();

    public ArrayList<Waypoint> getTrackPoints() { return trackPoints; }

    public void setTrackPoints(ArrayList<Waypoint> trackPoints) { this.trackPoints = trackPoints; }
}
