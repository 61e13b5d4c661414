/*
 * Holds one feature's geometry, moved into the map coordinate system when it is constructed,
 * together with the symbol chosen for it, and draws it on an Android Canvas. A matchSymbol call
 * has to come before draw, because draw uses the stored symbol without a null check. Snapping
 * works on the native mzGeometry behind the IGeometry. snap rejects by the cached envelope first,
 * and snapInGeometry then walks the vertices and returns the first one inside the search envelope.
 * The static accurateSnap tests each vertex of any feature against a point with
 * SnapInfo.snapPointEqual. Both report a part index that can be nonzero only for multi line
 * strings and multi polygons.
 */
package main.cn.dradavo.mapzone.map_controls.gis.layer.cache;

import android.graphics.Canvas;

import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.geometry.mzMultiLineString;
import com.lorvetec.api.geometry.mzMultiPolygon;
import com.lorvetec.api.geometry.mzPath;
import com.lorvetec.api.geometry.mzPoint;
import com.lorvetec.api.geometry.mzPolygon;
import com.draderio.mapzone.data.core.DataRow;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoMultiPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPolygon;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.SpatialAnylize;
import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.layer.SnapInfo;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.FeatureRenderer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.SimpleFeatureRenderer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueFeatureRenderer;
import main.cn.dradavo.mapzone.map_controls.gis.renderer.UniqueValueFeatureRender;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.ISymbol;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.SymbolUtils;
import main.cn.dradavo.mapzone.map_controls.gis.symbol.polygonsymbol.SimplePolygonSymbol;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapViewTransform;

public class GeometryDrawable{

	/**
	 * Layer that owns the feature; it supplies the renderer and alpha in matchSymbol and is copied
	 * into every SnapInfo.
	 */
	private final FeatureLayer featureLayer;
	/**
	 * Feature id; draw parses it as an int for polygon geometries, so for those it must be
	 * numeric.
	 */
	private String objectId;
	
	private IGeometry geometry;

	/**
	 * Envelope read after any coordinate transform, used by snap as a quick reject test.
	 */
	private Envelope geoEnvelope;

	/**
	 * Symbol set only by the matchSymbol overloads; it stays null until one of them runs.
	 */
	private ISymbol pSymbol;

	public GeometryDrawable(FeatureLayer owner,String id, IGeometry geometry,CoordinateSystem mapCoordSystem) {
		super();
		this.geometry = geometry;
		this.featureLayer = owner;
		this.objectId = id;
		
		// The check below compares references, so a distinct but equal CoordinateSystem instance
		// still goes through the transformer.
		CoordinateSystem geometryCS = this.geometry.getCoordinateSystem();
		if(geometryCS != mapCoordSystem){
			GeoTransformer ts = CoordinateSystem.getTransformer(geometryCS, mapCoordSystem);
			ts.transform(this.geometry);
			this.geoEnvelope = geometry.getEnvelope();
		}else{
			this.geoEnvelope = geometry.getEnvelope();
		}	

	}

	
	/**
	 * Exact-vertex snap for a feature that needs no drawable, with its result in the search
	 * point's coordinate system. It returns null when the feature has no geometry, no vertex
	 * matches, or the native type is none of the five handled.
	 */
	public static SnapInfo accurateSnap(FeatureLayer featureLayer,IFeature feature, GeoPoint searchPoint){
		String objectId = feature.getId();
		CoordinateSystem cs = searchPoint.getCoordinateSystem();
		IGeometry incomingGeometry = feature.getGeometry();
		if (incomingGeometry == null) {
			return null;
		}
		
		// The native object must be an mzGeometry, or the cast throws ClassCastException.
		mzGeometry geometry = (mzGeometry) incomingGeometry.getInternalObject();
		// Passed to snapPointEqual, which receives whether coordinates are geographic along with
		// each pair it compares.
		boolean isGeographicCoordinateSystem = cs.isGeographicCoordinateSystem();
		
		int nGeoType = geometry.getGeometryType();
		switch (nGeoType) {
		case mzGeometry.mzGeometryTypePoint: { // point
			mzPoint pt = (mzPoint) geometry;
			if (SnapInfo.snapPointEqual(isGeographicCoordinateSystem,  pt.getX(), pt.getY(),searchPoint.getX(), searchPoint.getY())) {
				GeoPoint gp = new GeoPoint(cs, pt.getX(), pt.getY());
				return new SnapInfo(featureLayer, objectId, gp, 0);
			}
			break;
		}
		case mzGeometry.mzGeometryTypePath: { // path
			mzPath mzPath = (mzPath) geometry;
			double[] points = mzPath.GetPoints();
			// Vertices are packed as x,y pairs, so vertex k sits at [2k] and [2k+1]. A 6-element
			// array gives 3 vertices, and an odd trailing element is skipped by the integer
			// division.
			for (int vertex = 0; vertex < points.length / 2; vertex++) {	
				if (SnapInfo.snapPointEqual(isGeographicCoordinateSystem, searchPoint.getX(), searchPoint.getY(),points[vertex * 2], points[vertex * 2 + 1])) {
					GeoPoint gp = new GeoPoint(cs, points[vertex * 2], points[vertex * 2 + 1]);
					return new SnapInfo(featureLayer, objectId, gp, 0);
				}
				
			}
			break;
		}
		case mzGeometry.mzGeometryTypeMultiLineString: { // multi line string
			mzMultiLineString m_multiLineString = (mzMultiLineString) geometry;
			int nPathCount = m_multiLineString.getPathCount();
			// Here i is the path index, and it is reported as the SnapInfo part so the caller
			// knows which path was hit.
			for (int i = 0; i < nPathCount; i++) {
				double[] points = m_multiLineString.GetPath(i).GetPoints();
				int vertex;
				for (vertex = 0; vertex < points.length / 2; vertex++) {
					
					if (SnapInfo.snapPointEqual(isGeographicCoordinateSystem, searchPoint.getX(), searchPoint.getY(),points[vertex * 2], points[vertex * 2 + 1])) {
						GeoPoint gp = new GeoPoint(cs, points[vertex * 2],points[vertex * 2 + 1]);
						return new SnapInfo(featureLayer, objectId, gp, i);
					}
					
				}

			}
			break;
		}
		case mzGeometry.mzGeometryTypePolygon: { // polygon
			mzPolygon polygon = (mzPolygon) geometry;
			double[] points = polygon.GetExteriorRing().GetPoints();
			int vertex;
			for (vertex = 0; vertex < points.length / 2; vertex++) {
				if (SnapInfo.snapPointEqual(isGeographicCoordinateSystem,searchPoint.getX(), searchPoint.getY(),points[vertex * 2], points[vertex * 2 + 1])) {
					GeoPoint gp = new GeoPoint(cs, points[vertex * 2],points[vertex * 2 + 1]);
					return new SnapInfo(featureLayer, objectId, gp, 0);
				}
			}
			// Inner rings are searched only after the whole exterior ring fails, and a hit on
			// either reports part 0.
			int innerRingCount = polygon.getInnerRingCount();
			for (int i = 0; i < innerRingCount; i++) {
				points = polygon.GetInnerRing(i).GetPoints();
				for (vertex = 0; vertex < points.length / 2; vertex++) {
					if (SnapInfo.snapPointEqual(isGeographicCoordinateSystem,searchPoint.getX(), searchPoint.getY(),points[vertex * 2], points[vertex * 2 + 1])) {
						GeoPoint gp = new GeoPoint(cs, points[vertex * 2],points[vertex * 2 + 1]);
						return new SnapInfo(featureLayer, objectId, gp, 0);
					}
					
				}
			}
			break;
		}
		case mzGeometry.mzGeometryTypeMultiPolygon: { // multi polygon
			mzMultiPolygon m_multiPolygon = (mzMultiPolygon) geometry;
			int nPolygonCount = m_multiPolygon.getPolygonCount();
			// Here i is the polygon index; a hit on its exterior or on any of its holes reports i.
			for (int i = 0; i < nPolygonCount; i++) {
				mzPolygon polygon = m_multiPolygon.GetPolygon(i);
				double[] points = polygon.GetExteriorRing().GetPoints();
				int vertex;
				for (vertex = 0; vertex < points.length / 2; vertex++) {
					if (SnapInfo.snapPointEqual(isGeographicCoordinateSystem,searchPoint.getX(), searchPoint.getY(),points[vertex * 2], points[vertex * 2 + 1])) {
						GeoPoint gp = new GeoPoint(cs, points[vertex * 2],points[vertex * 2 + 1]);
						return new SnapInfo(featureLayer, objectId, gp, i);
					}
					
				}
				int innerRingCount = polygon.getInnerRingCount();
				for (int j = 0; j < innerRingCount; j++) {
					points = polygon.GetInnerRing(j).GetPoints();
					for (vertex = 0; vertex < points.length / 2; vertex++) {	
						if (SnapInfo.snapPointEqual(isGeographicCoordinateSystem,searchPoint.getX(), searchPoint.getY(),points[vertex * 2], points[vertex * 2 + 1])) {
							GeoPoint gp = new GeoPoint(cs, points[vertex * 2],points[vertex * 2 + 1]);
							return new SnapInfo(featureLayer, objectId, gp, i);
						}
					}
				}
			}
			break;
		}
		}

		return null;
	}

	/**
	 * Polygon and multi polygon geometries are drawn with both transforms and need a
	 * SimplePolygonSymbol, or the cast throws. Every other type is drawn with the current
	 * transform only.
	 */
	public void draw(Canvas c, MapViewTransform referBorderMapViewTransform, MapViewTransform currentMapViewTransform){			
		// The parsed id is stamped on the geometry before drawing; a non-numeric objectId throws
		// NumberFormatException here.
		if(geometry instanceof GeoPolygon){
			((GeoPolygon)geometry).setId(Integer.parseInt(objectId));
			((SimplePolygonSymbol)this.pSymbol).draw(geometry,c,referBorderMapViewTransform,currentMapViewTransform);
		}else if(geometry instanceof GeoMultiPolygon){
			((GeoMultiPolygon)geometry).setId(Integer.parseInt(objectId));
			((SimplePolygonSymbol) this.pSymbol).draw(geometry, c, referBorderMapViewTransform, currentMapViewTransform);
		}else {
			this.pSymbol.draw(geometry,c,currentMapViewTransform);
		}
	}
	
	public IGeometry getGeometry() {
		return geometry;
	}
	
    public String getId(){
    	return objectId;
    }
    
	/**
	 * Draws with a caller-supplied highlight symbol instead of pSymbol. Only a SimplePolygonSymbol
	 * receives the reference border transform.
	 */
	public void drawSelect(ISymbol selectedSymbol, Canvas c, MapViewTransform referBorderMapViewTransform, MapViewTransform currentMapViewTransform) {
		if (selectedSymbol instanceof SimplePolygonSymbol) {
			((SimplePolygonSymbol)selectedSymbol).draw(this.geometry, c,referBorderMapViewTransform, currentMapViewTransform);
		} else {
			selectedSymbol.draw(this.geometry,c,currentMapViewTransform);
		}
	}
	  
    /**
     * Always uses the single-transform draw, whatever the symbol type.
     */
    public void drawSelect(ISymbol selectedSymbol, Canvas c, MapViewTransform currentMapViewTransform){
    	selectedSymbol.draw(this.geometry,c,currentMapViewTransform);
	}
	  
    public boolean isIntersect(Envelope selectEnvelope){
    	return SpatialAnylize.IsIntersect(this.geometry,selectEnvelope);
    }
    
    /**
     * Picks the symbol from the layer's renderer, testing the three renderer types in order. If
     * none matches, pSymbol keeps its earlier value, and when that is still null, setAlpha throws.
     */
    public void matchSymbol(DataRow dataRow){
    	
    	FeatureRenderer fr = featureLayer.getFeatureRenderer();
		
		if(fr instanceof UniqueFeatureRenderer){
			UniqueFeatureRenderer ufr = (UniqueFeatureRenderer)fr;
			pSymbol = ufr.getSymbol(dataRow);
		}else if(fr instanceof UniqueValueFeatureRender){
			UniqueValueFeatureRender ufr = (UniqueValueFeatureRender)fr;
			pSymbol = ufr.getSymbol(dataRow);
		}else if(fr instanceof SimpleFeatureRenderer){
			SimpleFeatureRenderer sfr = (SimpleFeatureRenderer)fr;
			pSymbol = sfr.getSymbol();
		}
		// When SymbolUtils.isFil is true the layer's feature alpha is applied; otherwise alpha is
		// set to 0.
		pSymbol.setAlpha(SymbolUtils.isFil ? featureLayer.getFeatureAlpha():0);
    }
    
    /**
     * Assigns a symbol directly and applies the same alpha rule as the renderer-based overload.
     */
    public void matchSymbol(ISymbol ipSymbol){
    	this.pSymbol = ipSymbol;
    	this.pSymbol.setAlpha(SymbolUtils.isFil ? featureLayer.getFeatureAlpha():0);
    }


	/**
	 * The cheap envelope test runs first, so the per-vertex walk happens only when the search
	 * envelope meets this geometry's bounds.
	 */
	public SnapInfo snap(Envelope snapEnv) {
		if (snapEnv.intersect(this.geoEnvelope)) {
			Object internalObject = this.geometry.getInternalObject();
			return snapInGeometry((mzGeometry)internalObject, snapEnv);
		} else {
			return null;
		}
	}
	

	/**
	 * Returns the first vertex that snapEnv contains, in walk order: exterior ring before holes,
	 * and earlier paths or polygons before later ones. The point is built in this drawable's
	 * coordinate system.
	 */
	private SnapInfo snapInGeometry(mzGeometry geometry, Envelope snapEnv) {
		int nGeoType = geometry.getGeometryType();
		switch (nGeoType) {
		case mzGeometry.mzGeometryTypePoint: { // point
			mzPoint pt = (mzPoint) geometry;
			// A lone point snaps only when it lies inside the envelope, and it always reports part
			// 0.
			if (snapEnv.contain(pt.getX(), pt.getY())) {
				GeoPoint gp = new GeoPoint(this.geometry.getCoordinateSystem(),pt.getX(), pt.getY());
				return new SnapInfo(this.featureLayer, this.objectId, gp, 0);
			}
			break;
		}
		case mzGeometry.mzGeometryTypePath: { // path
			mzPath mzPath = (mzPath) geometry;
			double[] points = mzPath.GetPoints();
			for (int vertex = 0; vertex < points.length / 2; vertex++) {
				if (snapEnv.contain(points[vertex * 2], points[vertex * 2 + 1])) {
					GeoPoint gp = new GeoPoint(this.geometry.getCoordinateSystem(), points[vertex * 2],points[vertex * 2 + 1]);
					return new SnapInfo(this.featureLayer, this.objectId, gp, 0);
				}
			}
			break;
		}
		case mzGeometry.mzGeometryTypeMultiLineString: { // multi line string
			mzMultiLineString m_multiLineString = (mzMultiLineString) geometry;
			int nPathCount = m_multiLineString.getPathCount();
			// Each path index i is reported as the part, so a hit in the third path gives part 2.
			for (int i = 0; i < nPathCount; i++) {
				double[] points = m_multiLineString.GetPath(i).GetPoints();
				int vertex;
				for (vertex = 0; vertex < points.length / 2; vertex++) {
					
					if (snapEnv.contain(points[vertex * 2], points[vertex * 2 + 1])) {
						GeoPoint gp = new GeoPoint(this.geometry.getCoordinateSystem(), points[vertex * 2],points[vertex * 2 + 1]);
						return new SnapInfo(this.featureLayer, this.objectId, gp, i);
					}
					
				}

			}
			break;
		}
		case mzGeometry.mzGeometryTypePolygon: { // polygon
			mzPolygon polygon = (mzPolygon) geometry;
			double[] points = polygon.GetExteriorRing().GetPoints();
			int vertex;
			for (vertex = 0; vertex < points.length / 2; vertex++) {
				if (snapEnv.contain(points[vertex * 2], points[vertex * 2 + 1])) {
					GeoPoint gp = new GeoPoint(this.geometry.getCoordinateSystem(), points[vertex * 2],points[vertex * 2 + 1]);
					return new SnapInfo(this.featureLayer, this.objectId, gp, 0);
				}
			}
			// Holes are searched after the exterior ring, and either kind of hit reports part 0.
			int innerRingCount = polygon.getInnerRingCount();
			for (int i = 0; i < innerRingCount; i++) {
				points = polygon.GetInnerRing(i).GetPoints();
				for (vertex = 0; vertex < points.length / 2; vertex++) {
					if (snapEnv.contain(points[vertex * 2], points[vertex * 2 + 1])) {
						GeoPoint gp = new GeoPoint(this.geometry.getCoordinateSystem(), points[vertex * 2],points[vertex * 2 + 1]);
						return new SnapInfo(this.featureLayer, this.objectId, gp, 0);
					}
					
				}
			}
			break;
		}
		case mzGeometry.mzGeometryTypeMultiPolygon: { // multi polygon
			mzMultiPolygon m_multiPolygon = (mzMultiPolygon) geometry;
			int nPolygonCount = m_multiPolygon.getPolygonCount();
			for (int i = 0; i < nPolygonCount; i++) {
				mzPolygon polygon = m_multiPolygon.GetPolygon(i);
				double[] points = polygon.GetExteriorRing().GetPoints();
				int vertex;
				for (vertex = 0; vertex < points.length / 2; vertex++) {
					if (snapEnv.contain(points[vertex * 2], points[vertex * 2 + 1])) {
						GeoPoint gp = new GeoPoint(this.geometry.getCoordinateSystem(), points[vertex * 2],points[vertex * 2 + 1]);
						return new SnapInfo(this.featureLayer, this.objectId, gp, i);
					}
					
				}
				int innerRingCount = polygon.getInnerRingCount();
				for (int j = 0; j < innerRingCount; j++) {
					points = polygon.GetInnerRing(j).GetPoints();
					for (vertex = 0; vertex < points.length / 2; vertex++) {	
						if (snapEnv.contain(points[vertex * 2], points[vertex * 2 + 1])) {
							GeoPoint gp = new GeoPoint(this.geometry.getCoordinateSystem(), points[vertex * 2],points[vertex * 2 + 1]);
							// A hit on an inner ring reports polygon i, as an exterior-ring hit
							// above does.
							return new SnapInfo(this.featureLayer, this.objectId, gp, i);
						}
					}
				}
			}
			break;
		}
		}

		// Reached when no vertex lies in the envelope or the geometry type is not handled above.
		return null;
	}
}
