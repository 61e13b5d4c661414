/*
 * Base for map layers. It holds the name, source key, visibility flags, scale limits for the layer
 * and for its labels, and an edit-visible flag. From a MapViewTransform it decides whether the
 * layer and its labels are shown. A layer shows when its flag is on, the map scale passes the
 * limits, and its coordinate system matches the map's or can be projected. Subclasses supply the
 * coordinate system, projectability, selection, drawing and extent.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer;

import android.graphics.Canvas;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

/**
 * 图层；
 * 所有图层都实现该接口；
 */
public abstract class ILayer {

	/**
	 * 数据源在地图中的Key
	 */
	protected String sourceKey;

	public String getSourceKey() {
		return sourceKey;
	}

	protected void setSourceKey(String key) {
		this.sourceKey = key;
	}

	private String name = "";

	/**
	 * 图层名称
	 *
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * 设置图层名称
	 *
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * 图层是否可见 返回True：可见，False：不可见；
	 */
	public boolean getLayerVisibleByMVTForm(MapViewTransform mvt) {
		return getLayerVisible() && betweenVisibleScale(mvt, minVisibleScale, maxVisibleScale) && calcCoordinateSystemMatch(mvt);
	}

	/**
	 * 标注是否可见
	 */
	public boolean getLabelVisibleByMVTForm(MapViewTransform mvt) {
		// The label limits are checked only when at least one of them is nonzero; with both at 0
		// the label follows the layer alone.
		boolean visible = getLayerVisible()
				&& getLabelVisible()
				&& getLayerVisibleByMVTForm(mvt)
				&& (minLabelVisibleScale != 0 || maxLabelVisibleScale != 0 ? betweenVisibleScale(mvt, minLabelVisibleScale, maxLabelVisibleScale) : true);
		return visible;
	}

	/**
	 * A limit of 0 means no limit on that side. Otherwise min must be at least the map scale and
	 * max at most it; with min 10000 and max 500, a scale of 2000 is visible and a scale of 20000
	 * is not.
	 */
	private boolean betweenVisibleScale(MapViewTransform mvt, double minVScale, double maxVScale) {
		double mapScale = mvt.getMapScale();
		return (minVScale == 0 && maxVScale == 0)   //最大，最小都是0默认全显
				|| (minVScale == 0 && maxVScale != 0 && maxVScale <= mapScale)  //最小0，最大不0，按最大显示
				|| (minVScale != 0 && maxVScale == 0 && minVScale >= mapScale)  //最小不0，最大是0，按最小显示
				|| (minVScale != 0 && maxVScale != 0 && minVScale >= mapScale && maxVScale <= mapScale);//最小不0，最大不0，按照范围最大最小显示
	}

	public boolean getLayerVisible() {
		return layerVisible;
	}

	public boolean getLabelVisible() {
		return labelVisible;
	}

	public void setLayerVisible(boolean visible) {
		layerVisible = visible;
	}

	public void setLabelVisible(boolean visible) {
		labelVisible = visible;
	}

	private boolean layerVisible = true;
	private boolean labelVisible = true;

	private boolean calcCoordinateSystemMatch(MapViewTransform mvt) {
		CoordinateSystem layerCoordinateSystem = getCoordinateSystem();
		// A layer with no coordinate system counts as matching; one that differs from the map's
		// shows only if getProjectable is true.
		if (layerCoordinateSystem == null || layerCoordinateSystem.equals(mvt.getCoordinateSystem())) {
			return true;
		}

		return getProjectable();
	}

	private double minVisibleScale = 0.0d;
	private double maxVisibleScale = 0.0d;
	private double minLabelVisibleScale = 0.0d;
	private double maxLabelVisibleScale = 0.0d;

	/**
	 * 最小可见比例尺
	 * 0代表不限
	 */
	public double getMinVisibleScale() {
		return minVisibleScale;
	}

	public void setMinVisibleScale(double minScale) {
		this.minVisibleScale = minScale;
	}

	/**
	 * 最大可见比例尺
	 * 0代表不限
	 */
	public double getMaxVisibleScale() {
		return maxVisibleScale;
	}

	public void setMaxVisibleScale(double maxScale) {
		this.maxVisibleScale = maxScale;
	}

	/**
	 * 标注最小可见比例尺
	 * 0代表不限
	 */
	public double getMinLabelVisibleScale() {
		return minLabelVisibleScale;
	}

	public void setMinLabelVisibleScale(double minScale) {
		this.minLabelVisibleScale = minScale;
	}

	/**
	 * 标注最大可见比例尺
	 * 0代表不限
	 */
	public double getMaxLabelVisibleScale() {
		return maxLabelVisibleScale;
	}

	public void setMaxLabelVisibleScale(double maxScale) {
		this.maxLabelVisibleScale = maxScale;
	}

	/***图层所支持的坐标系。<p>
	 * 如果与地图坐标系不同，图层要进行投影转换<p>
	 */
	public abstract CoordinateSystem getCoordinateSystem();

	/**
	 * 数据源是否可以进行投影转换
	 * 主要图层坐标系与地图坐标系不同
	 */
	public abstract boolean getProjectable();

	/**
	 * 当前是否可选择
	 */
	public abstract boolean isSelectable();

	/**
	 * 设置是否可选
	 * @param isSelectable 可选择
	 */
	public abstract void setIsSelectable(boolean isSelectable);

	/**
	 * Only stored and returned here; nothing in this class reads it.
	 */
	private boolean isEditVisible = false;

	public boolean isEditVisible() {
		return isEditVisible;
	}

	public void setEditVisible(boolean editVisible) {
		isEditVisible = editVisible;
	}

	/**
	 * 图层是否可编辑<p>
	 * 图层默认：可编辑。<p>
	 * 可重载本方法<p>
	 * @return
	 */
	public boolean isEditable() {
		// Always true here, and setEditable below does nothing; VectorLayer overrides both with a
		// stored flag.
		return true;
	}

	/**
	 * 设置为可编辑图层
	 * @param isEditable
	 */
	public void setEditable(boolean isEditable){

	}


	/***
	 * 描画图层
	 * @param canvas
	 * @param mapViewTransform
	 * @param cancel
	 */
	public abstract void draw(Canvas canvas, MapViewTransform mapViewTransform, ICancel cancel);

	public abstract Envelope getEnvelope();
}
