/*
 * Describes one attachment record (photo, video or voice) and turns it into the two halves of an
 * SQL insert: getFieldNames gives the column list, and toString gives the quoted values in the
 * same order. The full constructor stamps a fresh random MZGUID and rounds the coordinates to six
 * decimals, storing them as strings. The double setters used when reading rows back apply the same
 * rounding. isValid decides whether a bean may be inserted, and getTypeByValue folds any integer
 * into one of the three type constants.
 */
package main.java.com.mz_map_adjunct;

import android.text.TextUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.UUID;

public class AdjunctBean implements Serializable  {
	/**
	 * pkUid is filled only from the PK_UID column when rows are read back; getFieldNames leaves it
	 * out, so each insert takes its key from the table's autoincrement.
	 */
	private int pkUid;
	private String MZGUID;
	private int adjunctType;
	private String projectId;
	private String projectName;
	private String mainBodyTableId;
	private String mainBodyGuid;
	private String adjunctPath;
	private String adjunctNameFormat;
	private String adjunctName;
	/**
	 * Coordinates are held as the text Double.toString makes of the rounded value, so 0.0001 is
	 * stored as "1.0E-4" because that method switches to scientific form below 0.001.
	 */
	private String adjunctLon;
	private String adjunctLat;
	private String adjunctTime;
	/**
	 * These two start as empty strings, so toString writes '' for them, while other unset fields
	 * come out as the quoted text 'null' through String.valueOf.
	 */
	private String adjunctInfo = "";
	private String adjunctAuth = "";

	public interface AdjunctType {
		public static final int PHOTO = 1;
		public static final int VIDIO = 2;
		public static final int VOICE = 3;
	}

	public AdjunctBean() {

	}

	public AdjunctBean(int type, String docProjectId,
                       String tableId, String tableGuid, String path, String fileFormat,
                       String fileName, double longitude, double latitude, String time) {
		// A new UUID is drawn on every call, so two beans built from identical arguments still get
		// different MZGUID values.
		this.MZGUID = UUID.randomUUID().toString();
		this.adjunctType = type;
		this.adjunctName = fileName;
		this.projectId = docProjectId;
		this.projectName = docProjectId;
		this.mainBodyTableId = tableId;
		this.mainBodyGuid = tableGuid;
		this.adjunctPath = path;
		this.adjunctNameFormat = fileFormat;
		double[] values = standardLocation(longitude, latitude);
		this.adjunctLon = values[0] + "";
		this.adjunctLat = values[1] + "";
		this.adjunctTime = time;

	}

	@Override
	public String toString() {
		// The type is written bare as a number and every other field is quoted; the 14 values must
		// stay in the same order as getFieldNames. Example: type 1 with projectId a'b starts the
		// list as 1,'a''b',...
		StringBuffer result = new StringBuffer();
		result.append(getAdjunctType()).append(",'").append(sqlText(projectId))
				.append("','").append(sqlText(projectName)).append("','")
				.append(sqlText(mainBodyTableId)).append("','").append(sqlText(mainBodyGuid))
				.append("','").append(sqlText(adjunctPath)).append("','")
				.append(sqlText(adjunctNameFormat)).append("','");
		result.append(sqlText(adjunctName)).append("','").append(sqlText(adjunctLon))
				.append("','").append(sqlText(adjunctLat)).append("','")
				.append(sqlText(adjunctTime)).append("','").append(sqlText(adjunctInfo))
				.append("','").append(sqlText(adjunctAuth)).append("','")
				.append(sqlText(MZGUID)).append("'");
		return result.toString();
	}

	private static String sqlText(String value) {
		// Doubling each single quote keeps an embedded quote inside the SQL literal, so O'Neil
		// becomes O''Neil.
		return String.valueOf(value).replace("'", "''");
	}

	public boolean isValid() {
		// TextUtils.isEmpty treats both null and "" as empty, so either one makes the bean invalid
		// and blocks the insert.
		if (TextUtils.isEmpty(adjunctName)) {
			return false;
		}
		return true;
	}

	public String getFieldNames() {
		StringBuffer result = new StringBuffer();
		result.append("ADJUNCT_TYPE").append(",").append("PROJECT_ID")
				.append(",").append("PROJECT_NAME").append(",")
				.append("MAIN_BODY_TABLE_ID").append(",")
				.append("MAIN_BODY_GUID").append(",").append("ADJUNCT_PATH")
				.append(",").append("ADJUNCT_NAME_FORMAT").append(",")
				.append("ADJUNCT_NAME").append(",").append("ADJUNCT_LON")
				.append(",").append("ADJUNCT_LAT").append(",")
				.append("ADJUNCT_TIME").append(",").append("ADJUNCT_INFO")
				.append(",").append("ADJUNCT_AUTH").append(",")
				.append("MZGUID");
		return result.toString();
	}

	public static int getTypeByValue(int type) {
		// Any value other than 1, 2 or 3 falls through to the default and comes back as PHOTO, so
		// both 0 and 7 return 1.
		int result = AdjunctType.PHOTO;
		switch (type) {
			case AdjunctType.PHOTO:
				result = AdjunctType.PHOTO;
				break;
			case AdjunctType.VIDIO:
				result = AdjunctType.VIDIO;
				break;
			case AdjunctType.VOICE:
				result = AdjunctType.VOICE;
				break;

			default:
				break;
		}
		return result;
	}

	/**
	 * 标准化经纬度
	 */
	private double[] standardLocation(double longitude, double latitude) {
		// new BigDecimal(double) takes the exact binary value before it rounds half up to six
		// places, so 116.4073968 becomes 116.407397.
		double lon = new BigDecimal(longitude).setScale(6,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		double lat = new BigDecimal(latitude).setScale(6,
				BigDecimal.ROUND_HALF_UP).doubleValue();
		return new double[] { lon, lat };
	}

	public String getMZGUID() {
		return MZGUID;
	}

	public void setMZGUID(String mZGUID) {
		MZGUID = mZGUID;
	}

	public int getPkUid() {
		return pkUid;
	}

	public void setPkUid(int pkUid) {
		this.pkUid = pkUid;
	}

	public int getAdjunctType() {
		return adjunctType;
	}

	public void setAdjunctType(int adjunctType) {
		this.adjunctType = adjunctType;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getMainBodyTableId() {
		return mainBodyTableId;
	}

	public void setMainBodyTableId(String mainBodyTableId) {
		this.mainBodyTableId = mainBodyTableId;
	}

	public String getMainBodyGuid() {
		return mainBodyGuid;
	}

	public void setMainBodyGuid(String mainBodyGuid) {
		this.mainBodyGuid = mainBodyGuid;
	}

	public String getAdjunctPath() {
		return adjunctPath;
	}

	public void setAdjunctPath(String adjunctPath) {
		this.adjunctPath = adjunctPath;
	}

	public String getAdjunctNameFormat() {
		return adjunctNameFormat;
	}

	public void setAdjunctNameFormat(String adjunctNameFormat) {
		this.adjunctNameFormat = adjunctNameFormat;
	}

	public String getAdjunctName() {
		return adjunctName;
	}

	public void setAdjunctName(String adjunctName) {
		this.adjunctName = adjunctName;
	}

	public String getAdjunctLon() {
		return adjunctLon;
	}

	public void setAdjunctLon(double adjunctLon) {
		// Only the first element of the pair is kept, so the zero passed for the other coordinate
		// has no effect.
		double[] values = standardLocation(adjunctLon, 0);
		this.adjunctLon = values[0] + "";
	}

	public String getAdjunctLat() {
		return adjunctLat;
	}

	public void setAdjunctLat(double adjunctLat) {
		double[] values = standardLocation(0, adjunctLat);
		this.adjunctLat = values[1] + "";
	}

	public String getAdjunctTime() {
		return adjunctTime;
	}

	public void setAdjunctTime(String adjunctTime) {
		this.adjunctTime = adjunctTime;
	}

	public String getAdjunctInfo() {
		return adjunctInfo;
	}

	public void setAdjunctInfo(String adjunctInfo) {
		this.adjunctInfo = adjunctInfo;
	}

	public String getAdjunctAuth() {
		return adjunctAuth;
	}

	public void setAdjunctAuth(String adjunctAuth) {
		this.adjunctAuth = adjunctAuth;
	}

}
