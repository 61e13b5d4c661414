/*
 * Connects a native vector dataset to the map's IFeatureClass and ITable interfaces. The
 * constructor reads the dataset's name, geometry column and SRID-based coordinate system once.
 * Drawing builds a bounding-box query from a QueryFilter and runs DisplayQuery. Edits reproject
 * each incoming geometry in place into the dataset's coordinate system, copy DataRow fields onto a
 * new mzFeature, and write it through the dataset. Each DataRow insert, update or delete then runs
 * a WAL checkpoint on the workspace's database handle.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp;

import com.lorvetec.api.geometry.mzEnvelope;
import com.lorvetec.api.geometry.mzGeometry;
import com.lorvetec.api.spatialdatabase.mzDatasetVector;
import com.lorvetec.api.spatialdatabase.mzFeature;
import com.lorvetec.api.spatialdatabase.mzFeatureCursor;
import com.lorvetec.api.spatialdatabase.mzFieldInfos;
import com.lorvetec.api.spatialdatabase.mzQueryDef;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.UniNativeDB;
import com.draderio.mapzone.utils.DBUtil;
import com.calvira.dradavo.utils.MZLog;

import java.util.Iterator;

import main.cn.dradavo.mapzone.map_controls.gis.data.IFeature;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureCursor;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFieldInfos;
import main.cn.dradavo.mapzone.map_controls.gis.data.ITable;
import main.cn.dradavo.mapzone.map_controls.gis.data.QueryFilter;
import main.cn.dradavo.mapzone.map_controls.gis.data.WorkspaceType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.GeoTransformer;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;

public class ZDBFeatureClass implements IFeatureClass, ITable{
	private final ZDBWorkspace zdbWorkspace;
	private mzDatasetVector datasetVector;
	private CoordinateSystem coordSystem;
	private String name;
	private IFieldInfos fieldInfos;
	/**
	 * Key looked up in a DataRow's JSON to pick the insert path; after an insert with no ID, the
	 * new feature ID is written back under this key.
	 */
	private static final String PK_UID_FIELD = "pk_uid";
	
	/**
	 * Geometry column name taken from the dataset; DataRow copying skips any field that matches
	 * it, ignoring case.
	 */
	private String GEOMETRY_FIELD="";
	public ZDBFeatureClass(ZDBWorkspace zdbWorkspace, mzDatasetVector datasetVector) {
		this.zdbWorkspace = zdbWorkspace;
		this.datasetVector = datasetVector;
		// Every reprojection in this class targets coordSystem, which setCoordinateSystem can
		// replace after construction.
		coordSystem = CoordinateSystem.create(datasetVector.GetSrid());
		name = datasetVector.GetName();
		GEOMETRY_FIELD = datasetVector.GetGeometryFieldName();
	}
	

	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public String getAliasName() {
		String alias = datasetVector.GetAlias();
		// Only a null alias falls back to the dataset name; an empty alias is returned unchanged.
		if (alias == null) {
			alias = name;
		}
		return alias;
	}
	
	@Override
	public Envelope GetEnvelope() {
		mzEnvelope m_mzEnvelope = datasetVector.GetBounds();
		// The Envelope constructor takes its bounds in the order xmin, xmax, ymin, ymax, tagged
		// with the dataset's coordinate system.
		Envelope dataExtent = new Envelope(coordSystem, m_mzEnvelope.getXMin(), m_mzEnvelope.getXMax(), m_mzEnvelope.getYMin(), m_mzEnvelope.getYMax());
		return dataExtent;
	}
	
	
	@Override
	public IFeatureCursor rendererQuery(QueryFilter queryFilter, ICancel cancel) {
		Envelope envelope = queryFilter.getEnvelope();
		
		// The query bounds must be in the dataset's own units, so the filter envelope is
		// reprojected first.
		Envelope envProjected = CoordinateSystem.transform(envelope.getCoordinateSystem(), coordSystem, envelope);
		double left = envProjected.getXMin();
	    double right = envProjected.getXMax();
	    // Top is the larger y and bottom the smaller, so y grows upward here.
	    double top = envProjected.getYMax();
	    double bottom = envProjected.getYMin();
	    
	    double resolution = queryFilter.getResolution();        
		mzQueryDef queryDef = createQueryDef(left, right, top, bottom, resolution, queryFilter.getQueryFields(), queryFilter.getWhereClause());
		
		mzFeatureCursor featCursor = datasetVector.DisplayQuery(queryDef, resolution);
		if (featCursor== null) {
			return null;
		}
		
		// Cancellation is checked only after the query has returned; the native cursor is closed
		// before returning null, so the caller has nothing to release.
		if (cancel != null &&  cancel.isCanceled()) {
			featCursor.Close();
			return null;
		}
		
        // The caller owns the returned cursor and must close it.
        return new ZDBFeatureCursor(this, featCursor, queryFilter.getFields());
	}
	
	/**
	 * queryFields and whereClause must be non-null, because equals is called on them. An empty
	 * field list sets query option 1 and adds no fields.
	 */
	private mzQueryDef createQueryDef(double left, double right, double top, double bottom, double resolution, String queryFields, String whereClause){
		 mzQueryDef queryDef = new mzQueryDef();
		 
		 if(queryFields.equals("")){
	        queryDef.SetQueryOption(1);
	     }
	     
	     queryDef.SetQueryType(1);
	     
	     mzEnvelope m_Envelope = new mzEnvelope();
	     m_Envelope.setXMin(left);
	     m_Envelope.setYMin(bottom);
	     m_Envelope.setXMax(right);
	     m_Envelope.setYMax(top);
	     queryDef.SetQueryBounds(m_Envelope);
	     
	     if(!whereClause.equals("")){
	    	 queryDef.SetQueryFilter(whereClause);
	     }
	     
	     if(queryFields.compareTo("")!=0){
	    	 // Fields are split on commas without trimming: "NAME,AREA" adds "NAME" and "AREA",
	    	 // but "NAME, AREA" adds " AREA" with its leading space.
	    	 String[] arrQueryFields = queryFields.split(",");
	    	 int length = arrQueryFields.length;
	          for(int i=0;i<arrQueryFields.length;i++){
	        	  String eachQueryField = arrQueryFields[i]; 
	        	  queryDef.AddQueryField(eachQueryField);
	          }
	     }
	        
	     return queryDef;
	}
	
	
	private mzQueryDef createAttriQueryDef(String fieldID, double left, double right, double top, double bottom, double resolution){
		mzQueryDef queryDef = new mzQueryDef();
		queryDef.SetQueryType(1);
	    queryDef.SetQueryOption(2);
	    queryDef.AddQueryField(fieldID);
        
	     
	    mzEnvelope m_Envelope = new mzEnvelope();
	    m_Envelope.setXMin(left);
	    m_Envelope.setYMin(bottom);
	    m_Envelope.setXMax(right);
	    m_Envelope.setYMax(top);
	    queryDef.SetQueryBounds(m_Envelope);
	     
	     return queryDef;
	}

	
	@Override
	public GeometryType getGeometryType() {
		int dataType = datasetVector.GetType();
        GeometryType type;
        // Any dataset type other than the four handled here maps to GeometryTypeUnknown.
        switch (dataType) {
        case mzDatasetVector.mzDatasetPoint:
            type = GeometryType.GeometryTypePoint;
            break;
        case mzDatasetVector.mzDatasetMultiPoint:
            type = GeometryType.GeometryTypeMultiPoint;
            break;
        case mzDatasetVector.mzDatasetPolyline:
            type = GeometryType.GeometryTypePolyline;
            break;
        case mzDatasetVector.mzDatasetPolygon:
            type = GeometryType.GeometryTypePolygon;
            break;
        default:
        	type = GeometryType.GeometryTypeUnknown;
            break;
        }

        return type;
	}

	public mzDatasetVector getDatasetVector() {
		return datasetVector;
	}

	@Override
	public CoordinateSystem getCoordinateSystem() {
		return coordSystem;
	}
	
	@Override
	public void setCoordinateSystem(CoordinateSystem value) {
		this.coordSystem = value;
	}

	@Override
	public IFeature createFeature() {
		return null;
	}


	@Override
	public boolean addFeature(IFeature feature) {
		// The feature must be a ZDBFeature, or the cast fails; a return of -1 from AddFeature is
		// reported as false.
		ZDBFeature zdbFeature = (ZDBFeature) feature;
		mzFeature m_mzFeature = zdbFeature.getInternalFeature();
		return datasetVector.AddFeature(m_mzFeature) != -1;
	}


	@Override
	public boolean updateFeature(IFeature feature) {
		ZDBFeature zdbFeature = (ZDBFeature) feature;
		mzFeature m_mzFeature = zdbFeature.getInternalFeature();
		return datasetVector.UpdateFeature(m_mzFeature);
	}


	@Override
	public boolean deleteFeature(IFeature feature) {
		return false;
	}


	@Override
	public WorkspaceType getWorkspaceType() {
		return WorkspaceType.WorkspaceZDB;
	}


	@Override
	public Table getTable() {
		// The table is looked up by dataset name and linked back to this class; null is returned
		// when DataManager has no table of that name.
		Table table = DataManager.getInstance().getTable(name);
		if (table != null) {
			table.setFeatureClass(this);
		}
		return table;
	}




	@Override
	public IGeometry getGeometry(String id) {
		// id must parse as an int, or NumberFormatException is thrown; a temporary ZDBFeature
		// reuses its native-to-IGeometry conversion.
		mzFeature feature = datasetVector.GetFeature(Integer.parseInt(id));		
		IFeature feat = new ZDBFeature(this, feature);
		return feat.getGeometry();
	}


	@Override
	public String insertGeometry(Object unSaveGeometry) {
		IGeometry geo = (IGeometry) unSaveGeometry;
		if (geo == null) {
			return null;
		}
		
		// The caller's geometry object is reprojected in place, so its coordinates change.
		CoordinateSystem from = geo.getCoordinateSystem();
		CoordinateSystem to = coordSystem;
		if (from != to) {
			GeoTransformer transformer = CoordinateSystem.getTransformer(from, to);
			transformer.transform(geo);
		}
		
		mzGeometry mzGeo = (mzGeometry) geo.getInternalObject();
		// The new feature carries only the geometry, with no attribute values.
		mzFeature feature = new mzFeature();
		feature.SetGeometry(mzGeo);
		int nFeatureID = datasetVector.AddFeature(feature);
	    
	    // AddFeature's result is returned as text, so a -1 result becomes "-1".
	    return String.valueOf(nFeatureID);
	}


	@Override
	public boolean updateGeometry(String id, Object unSaveGeometry) {
		IGeometry geo = (IGeometry) unSaveGeometry;
		// geo must be non-null; it is reprojected in place before the native update by integer id.
		CoordinateSystem from = geo.getCoordinateSystem();
		CoordinateSystem to = coordSystem;
		if (from != to) {
			GeoTransformer transformer = CoordinateSystem.getTransformer(from, to);
			transformer.transform(geo);
		}
		
		mzGeometry mzGeo = (mzGeometry) geo.getInternalObject();
		return datasetVector.UpdateGeometry(Integer.parseInt(id), mzGeo);
	}

	@Override
	public boolean deleteGeometry(String id) {
		return datasetVector.DeleteFeature(Integer.parseInt(id));
	}
	
	/**
	 * The row's ID is set on the feature so the stored record keeps it; the method returns that
	 * ID, not AddFeature's result.
	 */
	private String insertDataRowByKeepID(DataRow dataRow) {
		mzFeature feature = new mzFeature();
		
		String strSrcID = dataRow.getId();
		IGeometry geo = (IGeometry) dataRow.getGeometry();
		if (geo != null) {
			CoordinateSystem from = geo.getCoordinateSystem();
			CoordinateSystem to = coordSystem;
			if (from != to) {
				GeoTransformer transformer = CoordinateSystem.getTransformer(from, to);
				transformer.transform(geo);
			}
			mzGeometry mzGeo = null;
			if (geo != null) {
				mzGeo = (mzGeometry) geo.getInternalObject();	
			}
			if (mzGeo != null) {
				feature.SetGeometry(mzGeo);	
			}
		}
		
		for (int i = 0; i < dataRow.getFieldCount(); i++) {
			String name = dataRow.getFieldName(i);
			// strip the surrounding brackets of a quoted field name
			if (name.contains("[")){
				// The first and last characters are dropped whenever the name contains "[", e.g.
				// "[NAME]" becomes "NAME".
				name = name.substring(1, name.length()-1) ;
			}
			
			// Compares names ignoring case, so "geometry" and "GEOMETRY" are both skipped.
			if(name.compareToIgnoreCase(GEOMETRY_FIELD) != 0){
				feature.SetValueString(name, dataRow.getValue(name));
			}
		}
		
		// The row ID must parse as an int.
		feature.SetID(Integer.parseInt(dataRow.getId()));
		MZLog.MZStabilityLog("新建图形表记录，添加内容：" + dataRow.getJSON().toString());
		// AddFeature's result is only logged, not checked.
		int nFeatureID = datasetVector.AddFeature(feature);
		MZLog.MZStabilityLog("新建图形表记录，添加返回的FeatureID：" + nFeatureID);
		return strSrcID;
	}
	
	/**
	 * The dataset assigns the ID; it is written back into the row's pk_uid so the caller sees the
	 * new key.
	 */
	private String insertDataRowByNoID(DataRow dataRow) {
		mzFeature feature = new mzFeature();
		IGeometry geo = (IGeometry) dataRow.getGeometry();
		if (geo != null) {
			CoordinateSystem from = geo.getCoordinateSystem();
			CoordinateSystem to = coordSystem;
			if (from != to) {
				GeoTransformer transformer = CoordinateSystem.getTransformer(from, to);
				transformer.transform(geo);
			}
			mzGeometry mzGeo = null;
			if (geo != null) {
				mzGeo = (mzGeometry) geo.getInternalObject();	
			}
			if (mzGeo != null) {
				feature.SetGeometry(mzGeo);	
			}
		}
		
		for (int i = 0; i < dataRow.getFieldCount(); i++) {
			String name = dataRow.getFieldName(i);
			if (name.contains("[")){
				name = name.substring(1, name.length()-1) ;
			}
						
			if(name.compareToIgnoreCase(GEOMETRY_FIELD) != 0){
				feature.SetValueString(name, dataRow.getValue(name));
			}
		}
		
		MZLog.MZStabilityLog("新建图形表记录，添加内容：" + dataRow.getJSON().toString());
		int nFeatureID = datasetVector.AddFeature(feature);
		MZLog.MZStabilityLog("新建图形表记录，添加返回的FeatureID：" + nFeatureID);
		String strFeatureID = String.valueOf(nFeatureID);
		// e.g. if AddFeature returns 17, pk_uid becomes "17" and "17" is returned.
		dataRow.setValue(PK_UID_FIELD, strFeatureID);
		
		return strFeatureID;
		
	}
	public String getGeometryField() {
		return GEOMETRY_FIELD;
	}
	
	@Override
	public String insertDataRow(DataRow dataRow) {
		boolean validPKUID = false;

		// The ID is kept only when the JSON has a pk_uid key and getId() is non-empty; for
		// example, an empty ID takes the no-ID path.
		if (dataRow.getJSON().has(PK_UID_FIELD) && !dataRow.getId().equals("")) {
			validPKUID = true;
		}
		
		String result;
		
		if (validPKUID) {
			result = insertDataRowByKeepID(dataRow);
		} else {
			result = insertDataRowByNoID(dataRow);
		}
		// The checkpoint runs after either insert path.
		walCheckpoint();
		return result;
	}
	
	private void walCheckpoint() {
		// A new UniNativeDB wrapper is built around the workspace's native handle on each call.
		long handle = getWorkspace().getDBHandle();
		UniNativeDB db = new UniNativeDB(handle);
		DBUtil.walCheckpoint(db);
	}
	
	@Override
	public boolean updateDataRow(DataRow dataRow) {
		// Builds a fresh feature from the row alone: geometry only if the row has one, and fields
		// only from its JSON keys rather than getFieldCount.
		mzFeature feature = new mzFeature();
		IGeometry geo = (IGeometry) dataRow.getGeometry();
		if (geo != null) {
			CoordinateSystem from = geo.getCoordinateSystem();
			CoordinateSystem to = coordSystem;
			if (from != to) {
				GeoTransformer transformer = CoordinateSystem.getTransformer(from, to);
				transformer.transform(geo);
			}
			
			mzGeometry mzGeo = null;
			if (geo != null) {
				mzGeo = (mzGeometry) geo.getInternalObject();	
			}
			
			dataRow.getId();
			
			if (mzGeo != null) {
				feature.SetGeometry(mzGeo);	
			}
		}
		
		Iterator<String> jsonKeys = dataRow.getJSON().keys();
		while (jsonKeys.hasNext()) {
			String name = jsonKeys.next();
			if (name.contains("[")){
				name = name.substring(1, name.length()-1) ;
			}
						
			if(name.compareToIgnoreCase(GEOMETRY_FIELD) != 0){
				// Field names are written uppercased, but values are read with the stripped,
				// original-case name, e.g. key "name" sets "NAME" from getValue("name").
				feature.SetValueString(name.toUpperCase(), dataRow.getValue(name));
			}
		}

		// The ID picks which stored feature is updated; it must parse as an int.
		feature.SetID(Integer.parseInt(dataRow.getId()));
		
		MZLog.MZStabilityLog("图形表更新内容："+ dataRow.getJSON().toString());
		boolean isOK = datasetVector.UpdateFeature(feature);
		walCheckpoint();
		return isOK;
	}
	
	
	@Override
	public boolean deleteDataRow(DataRow dataRow) {
		String pkuid = dataRow.getId();
		MZLog.MZStabilityLog("图形表删除时的内容："+ dataRow.getJSON().toString());
		// The checkpoint below runs whether or not the delete succeeded.
		boolean result = datasetVector.DeleteFeature(Integer.parseInt(pkuid));
		walCheckpoint();
		return result;
	}


	@Override
	public IFieldInfos getFieldInfos() {
		// Built once from the dataset, then reused on later calls without rereading the schema.
		if (fieldInfos == null) {
			mzFieldInfos m_mzFieldInfos = datasetVector.GetFieldInfos();
			fieldInfos = new ZDBFieldInfos(m_mzFieldInfos);	
		}
		return fieldInfos;
	}


	@Override
	public IFeatureWorkspace getWorkspace() {
		return zdbWorkspace;
	}


	
}
