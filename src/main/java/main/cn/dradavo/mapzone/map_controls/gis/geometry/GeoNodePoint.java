/*
 * Extends GeoPoint with the index of the path the point lies on, its index within that path, and a
 * selection flag. Callers can change all three, and updatePoint moves the point by copying
 * coordinates from another GeoPoint.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry;

import com.lorvetec.api.geometry.mzPoint;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.NodeOverlayLayer;

public class GeoNodePoint extends GeoPoint {

	private boolean isSelected;
	private NodeOverlayLayer parentOverlayLayer;
	private int pathIndex;
	private int index;

	public GeoNodePoint(CoordinateSystem coordSystem, mzPoint mzPoint,
			int pathIndex, int index) {
		super(coordSystem, mzPoint);
		this.pathIndex = pathIndex;
		this.index = index;
	}

	public GeoNodePoint(GeoPoint geoPoint, int pathIndex, int index) {
		// The source point must wrap an mzPoint, because the super constructor reads x and y from
		// it; the node then shares that same mzPoint object.
		super(geoPoint.getCoordinateSystem(),
				(com.lorvetec.api.geometry.mzPoint) geoPoint.getInternalObject());
		this.pathIndex = pathIndex;
		this.index = index;
	}

	public int getIndex() {
		return index;
	}

	public int getPathIndex() {
		return pathIndex;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public void setPathIndex(int pathIndex) {
		this.pathIndex = pathIndex;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean selected) {
		isSelected = selected;
	}

	public void updatePoint(GeoPoint geoPoint) {
		// Only the cached x and y change; the wrapped mzPoint, which getBlob and getInternalObject
		// return from, keeps its earlier values.
		this.setXY(geoPoint.getX(), geoPoint.getY());
	}

}
