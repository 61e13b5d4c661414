/*
 * Holds the minimum and maximum x and y of a rectangle, set at construction and only read
 * afterwards; nothing checks that each minimum lies below its maximum.
 */
package com.draderio.mapzone.data.core;

/**
 * The bounding box of a query or a table.
 */
public class GISBox {
	private double xMin;
	private double yMin;
	private double xMax;
	private double yMax;

	public GISBox(double xMin, double yMin, double xMax, double yMax) {
		this.xMin = xMin;
		this.yMin = yMin;
		this.xMax = xMax;
		this.yMax = yMax;
	}

	public double getxMin() {
		return xMin;
	}

	public double getyMin() {
		return yMin;
	}

	public double getxMax() {
		return xMax;
	}

	public double getyMax() {
		return yMax;
	}
}
