/*
 * Computes the surface distance in metres between two points on a sphere of radius 6378137 m,
 * where x is longitude and y is latitude in degrees. Each point becomes a polar angle and a
 * longitude, then 3D Cartesian coordinates. The straight chord between them is turned back into
 * the central angle with the law of cosines, and that angle times the radius is the arc length.
 */
package main.cn.dradavo.mapzone.map_controls.gis.utilities;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;

public class MapUtility {
	private static final double EARTH_RADIUS = 6378137.0;

	private static double rad(double d) {
		return d * Math.PI / 180.0;
	}

	public static double geoPointDistance(GeoPoint pt1, GeoPoint pt2) {
		double lon1 = pt1.getX();
		double lat1 = pt1.getY();
		double lon2 = pt2.getX();
		double lat2 = pt2.getY();

		return LantitudeLongitudeDist(lon1, lat1, lon2, lat2);
	}

	private static double LantitudeLongitudeDist(double lon1, double lat1, double lon2, double lat2) {
		double radLat1 = rad(lat1);
		double radLat2 = rad(lat2);
		double radLon1 = rad(lon1);
		double radLon2 = rad(lon2);
		// Latitude becomes the angle from the north pole: 30° N gives π/2 − π/6 = π/3, and 30° S
		// gives π/2 + π/6 = 2π/3.
		if (radLat1 < 0) {
			radLat1 = Math.PI / 2 + Math.abs(radLat1);// south
		} else {
			radLat1 = Math.PI / 2 - Math.abs(radLat1);// north
		}
		// Adding 2π to a negative longitude leaves its sine and cosine unchanged, so west
		// longitudes give the same coordinates as before.
		if (radLon1 < 0) {
			radLon1 = Math.PI * 2 - Math.abs(radLon1);// west
		}
		if (radLat2 < 0) {
			radLat2 = Math.PI / 2 + Math.abs(radLat2);// south
		} else {
			radLat2 = Math.PI / 2 - Math.abs(radLat2);// north
		}
		if (radLon2 < 0) {
			radLon2 = Math.PI * 2 - Math.abs(radLon2);// west
		}
		double x1 = EARTH_RADIUS * Math.cos(radLon1) * Math.sin(radLat1);
		double y1 = EARTH_RADIUS * Math.sin(radLon1) * Math.sin(radLat1);
		double z1 = EARTH_RADIUS * Math.cos(radLat1);
		double x2 = EARTH_RADIUS * Math.cos(radLon2) * Math.sin(radLat2);
		double y2 = EARTH_RADIUS * Math.sin(radLon2) * Math.sin(radLat2);
		double z2 = EARTH_RADIUS * Math.cos(radLat2);

		// Straight-line chord length between the two points through the sphere.
		double d = Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2) + (z1 - z2) * (z1 - z2));
		// 余弦定理求夹角
		double theta = Math.acos((EARTH_RADIUS * EARTH_RADIUS + EARTH_RADIUS * EARTH_RADIUS - d * d) / (2 * EARTH_RADIUS * EARTH_RADIUS));
		// Arc length is angle times radius. Antipodal points have chord 2R, so acos(-1) = π and
		// the result is πR.
		return theta * EARTH_RADIUS;
	}
}
