/*
 * Records one snap hit: the layer, the feature id, the snapped point and the index of the part
 * that holds the point. isSameTarget compares layers by reference and ids by equals.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;

/**
 * 捕捉信息类
 * 包括要捕捉的图层，要捕捉的要素ID，捕捉到的点的坐标以及捕捉点坐标所在图形的部件索引
 */
public class SnapInfo {
	private ILayer layer; //要捕捉的图层
	private String id; //要捕捉的要素ID
	private GeoPoint snappedPoint; //捕捉到的点的坐标

	public SnapInfo(ILayer layer, String id, GeoPoint snappedPoint, int snappedPartIndex) {
		this.layer = layer;
		this.id = id;
		this.snappedPoint = snappedPoint;
		this.snappedPartIndex = snappedPartIndex;
	}

	public int getSnapPartIndex() {
		return snappedPartIndex;
	}

	private int snappedPartIndex = -1; //捕捉到的点坐标所在图形的部件索引

	public ILayer getLayer() {
		return this.layer;
	}

	public String getId() {
		return id;
	}

	public boolean isSameTarget(SnapInfo snapInfo) {
		return this.layer == snapInfo.layer && this.id.equals(snapInfo.id);
	}

	public GeoPoint getSnapPoint() {
		return snappedPoint;
	}

	public static boolean snapPointEqual(boolean isGeographicCooridnateSystem, double x1, double y1, double x2, double y2) {
		// 地理坐标系与投影坐标系使用不同的容差
		double epsilon = isGeographicCooridnateSystem ? 0.000000001 : 0.006;
		return Math.max(Math.abs(x1 - x2), Math.abs(y1 - y2)) < epsilon;
	}
}
