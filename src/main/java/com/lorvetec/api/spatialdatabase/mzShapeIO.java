package com.lorvetec.api.spatialdatabase;

/**
 * Static wrappers over native shapefile import and export. Import and export return the SHPIO_
 * status codes, where 0 is success and -1 signals a null parameter.
 */
public class mzShapeIO {

	/**
	 * Succeed
	 */
	public static final int SHPIO_OK = 0;
	/**
	 * Path error（Shp）
	 */
	public static final int SHPIO_PATHERROR = 1;
	/**
	 * Failed to open shp file
	 */
	public static final int SHPIO_OPENSHP = 2;
	/**
	 * Failed to open dbf file
	 */
	public static final int SHPIO_OPENDBF = 3;
	/**
	 * Obj error, fail to create object
	 */
	public static final int SHPIO_OBJERROR = 4;
	/**
	 * SQL error
	 */
	public static final int SHPIO_SQLERROR = 5;
	/**
	 * Database error
	 */
	public static final int SHPIO_DBERROR = 6;
	/**
	 * None object exported
	 */
	public static final int SHPIO_EXPORTNULL = 7;
	/**
	 * Projection failed
	 */
	public static final int SHPIO_PRJERROR = 8;
	/**
	 * Data type does not match target layer
	 */
	public static final int SHPIO_DATATYPEERROR = 9;
	/**
	 * Parameter error, null input
	 */
	public static final int SHPIO_ParamError = -1;
	/**
	 * If dataset already existed, return
	 */
	public static final int COVEREXIST_RETURN = 0;
	/**
	 * If dataset exists, delete
	 */
	public static final int COVEREXIST_DELETE = 1;
	/**
	 * If dataset exists, import to current one
	 */
	public static final int COVEREXIST_ADD = 2;

	/**
	 * shape_type: SHAPE's type is NULL_SHP
	 */
	public static final int SHPT_NULL = 0;
	/**
	 * shape_type: SHAPE's type is POINT_SHP
	 */
	public static final int SHPT_POINT = 1;
	/**
	 * shape_type: SHAPE's type is ARC_SHP
	 */
	public static final int SHPT_ARC = 3;
	/**
	 * shape_type: SHAPE's type is POLYGON_SHP
	 */
	public static final int SHPT_POLYGON = 5;
	/**
	 * shape_type: SHAPE's type is MULTIPOINT_SHP
	 */
	public static final int SHPT_MULTIPOINT = 8;
	/**
	 * shape_type: Points (with Z)
	 */
	public static final int SHPT_POINTZ = 11;
	/**
	 * shape_type: Arcs (with Z). Includes measures (with option to lack)
	 */
	public static final int SHPT_ARCZ = 13;
	/**
	 * shape_type: Polygon (with Z). Includes measures (with option to lack)
	 */
	public static final int SHPT_POLYGONZ = 15;
	/**
	 * shape_type: Multipatch
	 */
	public static final int SHPT_MULTIPATCH = 31;

	/**
	 * Multipoint (with Z)
	 */
	public static final int SHPT_MULTIPOINTZ = 18;
	/**
	 * Points (with M)
	 */
	public static final int SHPT_POINTM = 21;
	/**
	 * Arcs (with M)
	 */
	public static final int SHPT_ARCM = 23;
	/**
	 * Polygon (with M)
	 */
	public static final int SHPT_POLYGONM = 25;
	/**
	 * Multipoint (with M)
	 */
	public static final int SHPT_MULTIPOINTM = 28;

	/**
	 * To import shp to ZDB
	 * 
	 * @param strFileShp
	 *            - shp file path
	 * @param szZdbFileName
	 *            - zdb file path
	 * @param szDataSetName
	 *            - data set
	 * @param szLayerName
	 *            - layer name
	 * @param nSRID
	 *            - srid
	 * @return status code
	 */
	public static int ShapeToZdb(String strFileShp, String szZdbFileName, String szDataSetName, String szLayerName,
			int nSRID) {
		// This short form always uses COVEREXIST_ADD and an empty field mapping, so an existing
		// dataset is added to rather than replaced.
		return mzShapeIO_ShapeToZdb(strFileShp, szZdbFileName, szDataSetName, szLayerName, nSRID, COVEREXIST_ADD, "");
	}

	/**
	 * To import shp to ZDB
	 * 
	 * @param strFileShp
	 *            - shp file path
	 * @param szZdbFileName
	 *            - zdb file path
	 * @param szDataSetName
	 *            - data set name
	 * @param szLayerName
	 *            - layer name
	 * @param nSRID
	 *            - dst srid
	 * @param nCoverExist
	 *            - 1:if exists, delete 2: if exists, check if fields match
	 * @param mapFields
	 *            - field mapping, null is treated as empty
	 * @return status code
	 */
	public static int ShapeToZdb(String strFileShp, String szZdbFileName, String szDataSetName, String szLayerName,
			int nSRID, int nCoverExist, String mapFields) {
		// A null mapping becomes an empty string before the native call. The other strings are
		// passed exactly as given, including null.
		return mzShapeIO_ShapeToZdb(strFileShp, szZdbFileName, szDataSetName, szLayerName, nSRID, nCoverExist,
				mapFields == null ? "" : mapFields);
	}

	/**
	 * To export ZDB to SHP
	 * 
	 * @param szZdbFileName
	 *            - zdb file path
	 * @param szDataSetName
	 *            - zdb data set name
	 * @param exportPath
	 *            - export path
	 * @param shapeName
	 *            - shape name
	 * @param queryFilter
	 *            - query conditions
	 * @param bExportNullLayer
	 *            - export the layer even if it has no objects
	 * @return status code
	 */
	public static int ZdbToShape(String szZdbFileName, String szDataSetName, String exportPath, String shapeName,
			String queryFilter, boolean bExportNullLayer) {
		// queryFilter and names go to native code unchanged. With bExportNullLayer false, an empty
		// result can come back as SHPIO_EXPORTNULL.
		return mzShapeIO_ZdbToShape(szZdbFileName, szDataSetName, exportPath, shapeName, queryFilter, bExportNullLayer);
	}

	/**
	 * To get import or export information
	 * 
	 * @return progress information
	 */
	public static String GetProgressInfo() {
		// Takes no arguments, so the string comes from native state rather than from any
		// particular call's parameters.
		return mzShapeIO_GetProgressInfo();
	}

	/**
	 * to get .shp file's type
	 * 
	 * @param strFileShp
	 *            - shp files' full path
	 * @return . shp type, such as POINT_SHP、ARC_SHP、POLYGON_SHP
	 */
	public static int GetShpType(String strFileShp) {
		// Returns the raw native code unchecked. Compare it against the SHPT_ constants, where for
		// example 5 is a polygon and 15 a polygon with Z.
		return mzShapeIO_GetShpType(strFileShp);
	}

	/**
	 * To get field infos in .dbf
	 * 
	 * @param strFileShp
	 *            - shp files' full path
	 * @return the list of field infos
	 */
	public static mzDbfFieldInfos GetDbfFieldInfos(String strFileShp) {
		long lDbfFieldInfos = mzShapeIO_GetDbfFieldInfos(strFileShp);
		// A 0 handle maps to null. Unlike the wrappers mzQueryDef returns, this one is created
		// with the dispose flag set.
		return lDbfFieldInfos == 0 ? null : new mzDbfFieldInfos(lDbfFieldInfos, true);
	}

	/**
	 * nCoverExist takes the COVEREXIST_ values: 0 returns, 1 deletes, 2 adds to the existing
	 * dataset.
	 */
	private native static int mzShapeIO_ShapeToZdb(String strFileShp, String szZdbFileName, String szDataSetName,
			String szLayerName, int nSRID, int nCoverExist, String mapFields);

	private native static int mzShapeIO_ZdbToShape(String szZdbFileName, String szDataSetName, String exportPath,
			String shapeName, String queryFilter, boolean bExportNullLayer);

	private native static String mzShapeIO_GetProgressInfo();

	private native static int mzShapeIO_GetShpType(String strFileShp);

	private native static long mzShapeIO_GetDbfFieldInfos(String strFileShp);

}
