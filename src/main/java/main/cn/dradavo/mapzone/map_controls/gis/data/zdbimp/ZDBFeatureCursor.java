/*
 * Walks a native feature cursor for IFeatureCursor callers. getNext wraps the current native
 * feature and then advances; getGeometry and getGeometryBuffer read the current position without
 * advancing and return null at EOF. MoveNext, IsEOF and GetID forward straight to the native
 * cursor, and close releases it. Callers must call close when finished.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp;

import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.spatialdatabase.mzFeature;
import com.lorvetec.api.spatialdatabase.mzFeatureCursor;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureCursor;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.utils.GeometryUtils;

public class ZDBFeatureCursor implements IFeatureCursor {
	private mzFeatureCursor m_mzFeatureCursor;
    private String[] fields;
    private IFeatureClass featureClass;
    
    public ZDBFeatureCursor(IFeatureClass featureClass ,mzFeatureCursor ftCursor, String[] fields){
        m_mzFeatureCursor = ftCursor;
         this.fields = fields;
         this.featureClass = featureClass;
    }
    
    @Override
	public IFeature getNext() {
		// EOF is checked before reading, so getNext returns null once the cursor is exhausted.
		if (m_mzFeatureCursor.IsEOF()) {
            return null;
        } 
		mzFeature m_mzFeatrue = m_mzFeatureCursor.GetFeature();
        IFeature feature = new ZDBFeature(featureClass, m_mzFeatrue);
        
        // Advances after wrapping, so the next call returns the following feature; calling
        // MoveNext as well between getNext calls skips a feature.
        m_mzFeatureCursor.MoveNext();
        return feature;
	}
    
    @Override
	public IGeometry getGeometryBuffer(IGeometry geo) {
		IGeometry geometry = null;
		if (!m_mzFeatureCursor.IsEOF()) {
			mzGeometry mzGeoRt;
			if (geo == null) {
				// Passes geo's native object to the cursor when one is given, and null otherwise;
				// the cursor does not advance.
				mzGeoRt = m_mzFeatureCursor.GetGeometryBuffer(null);
			} else {
				mzGeoRt = m_mzFeatureCursor.GetGeometryBuffer((mzGeometry)geo.getInternalObject());
			}
			
			geometry = GeometryUtils.mzGeometry2IGeometry(mzGeoRt);
	    }
		return geometry;
	}

	@Override
	public IGeometry getGeometry() {
		IGeometry geometry;
        if (m_mzFeatureCursor.IsEOF()) {
            geometry =  null;
        } else {
            mzGeometry mzGeoRt = m_mzFeatureCursor.GetGeometry();
            geometry = GeometryUtils.mzGeometry2IGeometry(mzGeoRt);
        }
        return geometry;
	}

	@Override
	public boolean MoveNext() {
		return m_mzFeatureCursor.MoveNext();
	}

	@Override
	public boolean IsEOF() {
		return m_mzFeatureCursor.IsEOF();
	}

	@Override
	public String GetID() {
		// The native integer ID is returned as text.
		return Integer.toString(m_mzFeatureCursor.GetID());
	}

	@Override
	public void close() {
		// Closes and then disposes the native cursor; the cursor must not be used afterwards.
		m_mzFeatureCursor.Close();
		m_mzFeatureCursor.dispose();
	}
}
