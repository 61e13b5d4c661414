/*
 * Holds a coordinate system and a measure type for measuring. The length, part-length and area
 * queries each return 0.0, and the point methods change nothing.
 */
package main.cn.dradavo.mapzone.map_controls.mapcontrol.tool.measure;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;

public class MeasureCaculator {

	private CoordinateSystem coordSystem;
	private MeasureType measureType;

	public void setCoordinateSystem(CoordinateSystem coordSystem) {

		this.coordSystem = coordSystem;
	}

	public double getPartLength(Unit unit, int index) {

		return 0.0;
	}

	public double getLength(Unit unit) {

		return 0.0;
	}

	public double getArea(Unit unit) {

		return 0.0;
	}

	public void addPoint(double x, double y) {

	}

	public void clearPoints() {

	}
}
