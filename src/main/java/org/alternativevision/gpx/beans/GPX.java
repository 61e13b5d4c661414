// Stand-in for the GPX parser library's document bean (not served by Maven): waypoints and tracks.
package org.alternativevision.gpx.beans;

import java.util.HashSet;

public class GPX {
    private HashSet<Waypoint> waypoints = new HashSet<>();
    private HashSet<Track> tracks = new HashSet<>();

    public HashSet<Waypoint> getWaypoints() { return waypoints; }

    public void addWaypoint(Waypoint waypoint) { waypoints.add(waypoint); }

    public HashSet<Track> getTracks() { return tracks; }

    public void setTracks(HashSet<Track> tracks) { this.tracks = tracks; }

    public void addTrack(Track track) { tracks.add(track); }
}
