/*
 * Holds one feature's label text parts and anchor point, and draws the label box around that point
 * on screen. setLabelPoint and buildLabel have to run before draw. hitTest reuses the screen
 * position left by the last draw.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.cache;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.TypedValue;

import com.draderio.mapzone.data.core.DataRow;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.label.ILabel;
import main.cn.dradavo.mapzone.map_controls.gis.label.LabelRECT;
import main.cn.dradavo.mapzone.map_controls.gis.label.PartsDataInLabel;
import main.cn.dradavo.mapzone.map_controls.gis.label.PartsInLabel;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class LabelDrawable{
	private PartsInLabel partsInLabel;
	private PartsDataInLabel partsDataInLabel;
	
	private String objectId;
	private IGeometry geometry;
	
	private GeoPoint labelPoint;
	/**
	 * Screen anchor computed by the latest draw, already offset to the box's top-left; it stays
	 * null until draw reaches the conversion.
	 */
	private PointF screenPoint;
	private ILabel labelStyle;

	/**
	 * A null labelStyle leaves the field null, which makes draw, buildLabel and hitTest do
	 * nothing.
	 */
	public LabelDrawable(FeatureLayer featureLayer,PartsInLabel partsInLabel,String id, IGeometry geometry,ILabel labelStyle) {
		this.objectId = id;
		this.geometry = geometry;		
		
		this.partsInLabel = partsInLabel;
		this.partsDataInLabel = new PartsDataInLabel(partsInLabel);
		
		if(labelStyle != null){
			this.labelStyle = labelStyle;
		}
	
	}
	
	public void draw(Canvas c, MapViewTransform mapViewTransform){
		if (this.labelStyle == null) {
			return;
		}
		// Converts whatever labelPoint holds, so setLabelPoint must already have run.
		this.screenPoint = mapViewTransform.mapPoint2ScreenPoint(this.labelPoint);
		
		LabelRECT labelRECT = this.labelStyle.getBoxRECT(partsDataInLabel);
		if (labelRECT == null) {
			return;
		}
		boolean isPointGeometry = this.geometry.getGeometryType() == GeometryType.GeometryTypeMultiPoint
				|| this.geometry.getGeometryType() == GeometryType.GeometryTypePoint;
		// Point labels start 5 px right of the point, other labels are centred horizontally, and
		// all are centred vertically. Example: with a box of w=40 and h=20 at screen (100,100), a
		// polygon label goes to (80,90) and a point label to (105,90).
		if (isPointGeometry) {
			this.screenPoint.x += 5;
		} else {
			this.screenPoint.x -= labelRECT.w / 2.0F;
		}
		this.screenPoint.y -= labelRECT.h / 2.0F;
		this.labelStyle.draw(c, this.screenPoint, partsDataInLabel);
		
	}
	
	public String getId(){
		return this.objectId;
	}
	
	public void buildLabel(DataRow dataRow){
		if(this.labelStyle != null){
			this.labelStyle.buildLabel(this.partsInLabel,this.partsDataInLabel,dataRow);
		}
	}
	
	public GeoPoint getLabelPoint() {
		return labelPoint;
	}

	/**
	 * Works in box-local coordinates relative to the last drawn anchor, and accepts a point that
	 * lies within half the box size plus a 2 mm tolerance of the box centre, measured on each
	 * axis.
	 */
	public boolean hitTest(PointF point) {
		if (this.labelStyle == null) {
			return false;
		}
		LabelRECT labelRECT = this.labelStyle.getBoxRECT(partsDataInLabel);
		// A null screenPoint means draw has not run yet, so there is no position to test.
		if (labelRECT == null || this.screenPoint == null) {
			return false;
		}
		float ptX = point.x - this.screenPoint.x;
		float ptY = point.y - this.screenPoint.y;
		float tol = SymbolUtils.applyDimension(TypedValue.COMPLEX_UNIT_MM, 2.0F);
		PointF center = labelRECT.getCenter();
		float diffX = Math.abs(center.x - ptX);
		float diffY = Math.abs(center.y - ptY);
		return diffX < tol + labelRECT.w / 2.0 && diffY < tol + labelRECT.h / 2.0;
	}

	public void setLabelPoint(GeoPoint labelPoint) {
		this.labelPoint = labelPoint;
	}
	
}
