/*
 * Adapts a native feature record to the IFeature interface: attribute reads and writes go straight
 * to the wrapped mzFeature, while its geometry is converted to an IGeometry on first request and
 * cached. When the wrapped feature is null, the getters return null and setValueString does
 * nothing. setGeometry first reprojects the incoming geometry into the owning feature class's
 * coordinate system, then stores it both natively and in the cache.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp;

import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.spatialdatabase.mzFeature;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

public class ZDBFeature implements IFeature {
	private mzFeature m_mzFeature;

    /**
     * Cached converted geometry, filled by the first getGeometry call or by setGeometry; once set,
     * it is returned without rereading the native feature.
     */
    private IGeometry geometry = null;
    private IFeatureClass featureClass;

    public ZDBFeature(IFeatureClass featureClass, mzFeature feature){
    	this.featureClass = featureClass;
    	m_mzFeature = feature;
    }
    
    @Override
	public IGeometry getGeometry() {
    	if (geometry != null) {
			return geometry;
		}
    	
    	if (m_mzFeature == null) {
			return null;
		}
    	
    	mzGeometry mzgeo = m_mzFeature.GetGeometry();
    	geometry = GeometryUtils.mzGeometry2IGeometry(mzgeo);
		return geometry;
	}

	@Override
	public String getValueString(String field) {
		if (m_mzFeature == null) {
			return null;
		}
		
		return m_mzFeature.GetValueString(field);
	}
	
	@Override
	public void setValueString(String field, String value) {
		if (m_mzFeature == null) {
			return;
		}
		
		m_mzFeature.SetValueString(field, value);
	}

	@Override
	public String getId() {
		if (m_mzFeature == null) {
			return null;
		}
		
		// The native integer ID is returned as text, e.g. 42 becomes "42".
		return String.valueOf(m_mzFeature.GetID());
	}

	@Override
	public void setGeometry(IGeometry geo) {
		CoordinateSystem from = geo.getCoordinateSystem();
		CoordinateSystem to = featureClass.getCoordinateSystem();
		// The check compares references, so equal but distinct CoordinateSystem objects still pass
		// through a transformer; transform changes the caller's geometry in place.
		if (from != to) {
			GeoTransformer transformer = CoordinateSystem.getTransformer(from, to);
			transformer.transform(geo);
		}
	    
	    // The geometry's internal object must be an mzGeometry, or the cast throws
	    // ClassCastException.
	    m_mzFeature.SetGeometry((mzGeometry) geo.getInternalObject());
	    geometry = geo;
	}
	
	public mzFeature getInternalFeature() {
		return m_mzFeature;
	}

}
