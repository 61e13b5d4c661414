package com.lorvetec.api.spatialdatabase;

import com.lorvetec.api.geometry.mzEnvelope;
import com.lorvetec.api.geometry.mzGeometry;

/*
 *****************************************************************************
 * This class records all the query definitions. Any kind of spatial query,
 * from the simple query of getting all the objects in the dataset to the
 * complex spatial relationship query, the query definition can be used.
 ******************************************************************************
 */

public class mzQueryDef {
	/** No specification of any type in particular. */
	public final static int mzQueryGeneral = 0x0;
	/** Query by geometry. */
	public final static int mzQueryGeometry = 0x1;
	/** Query by the specified ids. */
	public final static int mzQueryIDs = 0x2;
	/** Query by bounds. */
	public final static int mzQueryBounds = 0x1;
	/** Query by attribute. */
	public final static int mzQueryAttribute = 0x2;
	/** Query by both of them. */
	public final static int mzQueryBoth = 0x3;
	/** Query geometry whose shape distance is an exact value. */
	public final static int mzQueryDistance = 0x0F;
	/** Geomerty's relation-Identical. */
	public final static int mzQueryIdentical = 0x14;
	/** Geomerty's relation-Disjoint. */
	public final static int mzQueryDisjoint = 0x15;
	/** Geomerty's relation-Intersects. */
	public final static int mzQueryIntersects = 0x16;
	/** Geomerty's relation-Touches. */
	public final static int mzQueryTouches = 0x17;
	/** Geomerty's relation-Crosses. */
	public final static int mzQueryCrosses = 0x19;
	/** Geomerty's relation-Overlaps. */
	public final static int mzQueryOverlaps = 0x18;
	/** Geomerty's relation-Within. */
	public final static int mzQueryWithin = 0x1A;
	/** Geomerty's relation-Contains. */
	public final static int mzQueryContains = 0x1B;
	/** Geomerty's relation-Extent Intersect. */
	public final static int mzQueryExtentIntersect = 0x1C;
	/** Geomerty's relation-Relate. */
	public final static int mzQueryRelate = 0x1D;
	/** Returns the spatial operation related to the point. */
	public final static int mzQueryCommonPoint = 0x1E;
	/** Returns the spatial operation related to the line. */
	public final static int mzQueryCommonSegment = 0x1F;
	/** Returns the spatial operation related to the polygon. */
	public final static int mzQueryCentroidInPolygon = 0x20;

	/**
	 * Native query-definition handle that every accessor passes to native code unchecked. It
	 * becomes 0 after dispose only when this object owns it.
	 */
	protected long m_ptr = 0;
	/**
	 * Guards dispose so the native destroy runs at most once, even if dispose is called
	 * repeatedly.
	 */
	protected boolean m_disposed = false;

	/*
	 * Whether dispose handle(yes or no)
	 */
	protected boolean m_bDispose = true;

	/**
	 * Creates a new native definition that this object owns, so dispose destroys it.
	 */
	public mzQueryDef() {
		m_ptr = mzQueryDef_Create();
		m_bDispose = true;
	}

	/**
	 * Is for getting the QueryDef pointer after transfer
	 * 
	 * @param ptr
	 *            - native query definition handle
	 * @param bDispose
	 *            - whether dispose releases the handle
	 */
	public mzQueryDef(long ptr, boolean bDispose) {
		// Wraps an existing handle. With bDispose false, dispose only marks this wrapper disposed,
		// leaves the native object to its owner and keeps m_ptr as it was.
		m_ptr = ptr;
		m_bDispose = bDispose;
	}

	// region Native function

	private native long mzQueryDef_Create();

	private native void mzQueryDef_Destroy(long queryDef);

	private native int mzQueryDef_GetQueryType(long queryDef);

	private native void mzQueryDef_SetQueryType(long queryDef, int queryType);

	private native String mzQueryDef_GetQueryFilter(long queryDef);

	private native void mzQueryDef_SetQueryFilter(long queryDef, String queryFilter);

	private native String mzQueryDef_GetQuerySort(long queryDef);

	private native void mzQueryDef_SetQuerySort(long queryDef, String querySort);

	private native String mzQueryDef_GetQueryGroup(long queryDef);

	private native void mzQueryDef_SetQueryGroup(long queryDef, String queryGroup);

	private native String mzQueryDef_GetQueryFieldsString(long queryDef);

	private native void mzQueryDef_AddQueryField(long queryDef, String fieldName);

	private native long mzQueryDef_GetQueryBounds(long queryDef);

	private native void mzQueryDef_SetQueryBounds(long queryDef, long bounds);

	private native long mzQueryDef_GetQueryGeometry(long queryDef);

	private native void mzQueryDef_SetQueryGeometry(long queryDef, long queryGeometry);

	private native String mzQueryDef_GetQueryIDsString(long queryDef);

	private native void mzQueryDef_AddQueryID(long queryDef, int queryID);

	private native int mzQueryDef_GetQueryOption(long queryDef);

	private native void mzQueryDef_SetQueryOption(long queryDef, int queryOption);

	// end region

	/**
	 * Get query definition handle.
	 * 
	 * @return Query definition handle.
	 */
	public final long GetHandle() {
		// Valid only until dispose; for an owned handle it reads 0 afterwards.
		return m_ptr;
	}

	/**
	 * Intentionally empty, so native memory is released only through an explicit dispose call.
	 */
	@Override
	protected void finalize() throws Throwable {
	}

	/**
	 * Dispose query definition.
	 */
	public void dispose() {
		dispose(true);
	}

	/**
	 * The disposing flag does not affect the outcome. A second call is a no-op, and a non-owned
	 * handle is never destroyed.
	 */
	protected void dispose(boolean disposing) {
		if (m_disposed == false) {
			if (m_bDispose) {
				mzQueryDef_Destroy(m_ptr);
				m_ptr = 0;
			}
			m_disposed = true;
		}
	}

	/**
	 * Get query type.
	 * 
	 * @return Query type.
	 */
	public int GetQueryType() {
		return mzQueryDef_GetQueryType(m_ptr);
	}

	/**
	 * Set query type.
	 * 
	 * @param queryType
	 *            - query type.
	 */
	public void SetQueryType(int queryType) {
		mzQueryDef_SetQueryType(m_ptr, queryType);
	}

	/**
	 * Get query filter - attribute query.
	 * 
	 * @return Query filter.
	 */
	public String GetQueryFilter() {
		return mzQueryDef_GetQueryFilter(m_ptr);
	}

	/**
	 * Set query filter - attribute query.
	 * 
	 * @param strQueryFilter
	 *            - query filter
	 */
	public void SetQueryFilter(String strQueryFilter) {
		mzQueryDef_SetQueryFilter(m_ptr, strQueryFilter);
	}

	/**
	 * Get sort by field.
	 * 
	 * @return Sort by field.
	 */
	public String GetQuerySort() {
		return mzQueryDef_GetQuerySort(m_ptr);
	}

	/**
	 * Set sort by field.
	 * 
	 * @param strQuerySort
	 *            - sort by field
	 */
	public void SetQuerySort(String strQuerySort) {
		mzQueryDef_SetQuerySort(m_ptr, strQuerySort);
	}

	/**
	 * Get group by field.
	 * 
	 * @return Group by field.
	 */
	public String GetQueryGroup() {
		return mzQueryDef_GetQueryGroup(m_ptr);
	}

	/**
	 * Set group by field.
	 * 
	 * @param strQueryGroup
	 *            Group by field.
	 */
	public void SetQueryGroup(String strQueryGroup) {
		mzQueryDef_SetQueryGroup(m_ptr, strQueryGroup);
	}

	/**
	 * Get query fields string.
	 * 
	 * @return Query fields string.
	 */
	public String GetQueryFieldsString() {
		return mzQueryDef_GetQueryFieldsString(m_ptr);
	}

	/**
	 * Add query field.
	 * 
	 * @param strQueryField
	 *            - query field
	 */
	public void AddQueryField(String strQueryField) {
		// Each call adds one field. GetQueryFieldsString returns everything added so far as one
		// string.
		mzQueryDef_AddQueryField(m_ptr, strQueryField);
	}

	/**
	 * Get query bounds.
	 * 
	 * @return Query bounds.
	 */
	public mzEnvelope GetQueryBounds() {
		long lEnvelope = mzQueryDef_GetQueryBounds(m_ptr);
		// A 0 handle means no bounds and maps to null. The wrapper is built with the dispose flag
		// false, as for handles this object does not own.
		return (lEnvelope == 0) ? null : new mzEnvelope(lEnvelope, false);
	}

	/**
	 * Set query bounds.
	 * 
	 * @param pBounds
	 *            - query bounds
	 */
	public void SetQueryBounds(mzEnvelope pBounds) {
		// A null envelope is ignored, so existing bounds stay in place; null cannot be used to
		// clear them.
		if (pBounds != null)
			mzQueryDef_SetQueryBounds(m_ptr, pBounds.GetHandle());
	}

	/**
	 * Get query geometry.
	 * 
	 * @return Query geometry.
	 */
	public mzGeometry GetQueryGeometry() {
		long lGeometry = mzQueryDef_GetQueryGeometry(m_ptr);
		// Same rule as the bounds: 0 maps to null, and the wrapper is created with the dispose
		// flag false.
		return (lGeometry == 0) ? null : mzGeometry.CreateGeometry(lGeometry, false);
	}

	/**
	 * Set query geometry.
	 * 
	 * @param pQueryGeometry
	 *            - Query geometry.
	 */
	public void SetQueryGeometry(mzGeometry pQueryGeometry) {
		// A null geometry is ignored and any geometry already set is kept.
		if (pQueryGeometry != null) {
			mzQueryDef_SetQueryGeometry(m_ptr, pQueryGeometry.GetHandle());
		}
	}

	/**
	 * Get ids string.
	 * 
	 * @return Ids string.
	 */
	public String GetQueryIDsString() {
		return mzQueryDef_GetQueryIDsString(m_ptr);
	}

	/**
	 * Add ID.
	 * 
	 * @param nQueryID
	 *            - query id
	 */
	public void AddQueryID(int nQueryID) {
		// Adds a single id per call; GetQueryIDsString returns the accumulated ids as one string.
		mzQueryDef_AddQueryID(m_ptr, nQueryID);
	}

	/**
	 * Get query option.
	 * 
	 * @return Query option.
	 */
	public int GetQueryOption() {
		return mzQueryDef_GetQueryOption(m_ptr);
	}

	/**
	 * Set query option.
	 * 
	 * @param queryOption
	 *            - Query option.
	 */
	public void SetQueryOption(int queryOption) {
		mzQueryDef_SetQueryOption(m_ptr, queryOption);
	}

}
