/*
 * Maps SRID numbers to display names of coordinate systems and converts lists of datum shift
 * parameters to and from a delimited string. A singleton, built on first use, holds SRID entries
 * grouped per ellipsoid. The constructor fills these groups once, and getSridName searches the
 * groups and then their entries in insertion order, so the first match decides the name. The
 * static parameter methods use none of that state: CoordinateParameterToString writes the format
 * that CoordinateParameterToBean reads back, and CoordinateParameterToSelectBean picks the
 * selected item from it.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存坐标系名称，和srid，parameter的关系
 * 
 */
public class CoordinateSystemRepository {

	/**
	 * Created on the first getInstance call and kept from then on.
	 */
	private static CoordinateSystemRepository coordSystemRepository;

	/**
	 * 北京54经纬度
	 */
	public static final String BEIJING54_NAME = "北京54经纬度";
	/**
	 * 国家2000经纬度
	 */
	public static final String CGCS2000_NAME = "国家2000经纬度";
	/**
	 * 西安80经纬度
	 */
	public static final String XIAN80_NAME = "西安80经纬度";
	/**
	 * 北京地方坐标系
	 */
	public static final String BEIJING54_BJLOCAL_NAME = "北京地方坐标系";
	/**
	 * WGS84经纬度
	 */
	public static final String WGS84_NAME = "WGS84经纬度";
	/**
	 * web墨卡托投影
	 */
	public static final String WEB_MCT_NAME = "Web墨卡托投影";
	/**
	 * 带(加带号)
	 */
	public static final String CN_WITH_ZONECODE = "带(加带号)";
	/**
	 * 带(不加带号)
	 */
	public static final String CN_WITHOUT_ZONECODE = "带(不加带号)";
	/**
	 * 北京54_3度分带
	 */
	public static final String CN_BJ54_3 = "北京54_3度分带";
	/**
	 * 北京54_6度分带
	 */
	public static final String CN_BJ54_6 = "北京54_6度分带";
	/**
	 * 西安80_3度分带
	 */
	public static final String CN_XIAN80_3 = "西安80_3度分带";
	/**
	 * 西安80_6度分带
	 */
	public static final String CN_XIAN80_6 = "西安80_6度分带";
	/**
	 * WGS84_3度分带
	 */
	public static final String CN_WGS84_3 = "WGS84_3度分带";
	/**
	 * WGS84_6度分带
	 */
	public static final String CN_WGS84_6 = "WGS84_6度分带";

	/**
	 * 国家2000_3度分带
	 */
	public static final String CN_CGCS2000_3 = "国家2000_3度分带";

	/**
	 * 国家2000_6度分带
	 */
	public static final String CN_CGCS2000_6 = "国家2000_6度分带";

	/**
	 * 3度带起始带号
	 */
	public static final int ZONE3_START_CODE = 24;
	/**
	 * 6度带起始带号
	 */
	public static final int ZONE6_START_CODE = 12;

	/**
	 * Fallback name when nothing matches; it is an instance field, so the inner bean classes read
	 * it through their enclosing repository.
	 */
	private final String UNKNOWN_COORDINATESYSTEM_NAME = "未知坐标系统";

	/**
	 * Order matters: lookups return the first match, so entries earlier in the list shadow later
	 * ones that accept the same SRID.
	 */
	private List<EllipsoidBean> ellipsoidBeans;

	private CoordinateSystemRepository() {
		ellipsoidBeans = new ArrayList<EllipsoidBean>();
		createCoordinateSystemInfo();
	}

	public static CoordinateSystemRepository getInstance() {
		if (coordSystemRepository == null) {
			coordSystemRepository = new CoordinateSystemRepository();
		}
		return coordSystemRepository;
	}

	/**
	 * Example: 4500 matches no Beijing54 or Xian80 entry, then falls in the CGCS2000 range
	 * 4490..4502, giving CN_CGCS2000_6 + 22 (4500 - 4490 + 12) + CN_WITH_ZONECODE. An SRID found
	 * in no group yields the unknown name.
	 */
	public String getSridName(int srid) {
		String coordName = UNKNOWN_COORDINATESYSTEM_NAME;
		for (EllipsoidBean elb : ellipsoidBeans) {
			if (elb.isSridInclude(srid)) {
				coordName = elb.getSridName(srid);
				break;
			}
		}
		return coordName;
	}

	/**
	 * Non-static inner class, so each instance needs an enclosing repository; it holds the SRID
	 * entries of one ellipsoid.
	 */
	public class EllipsoidBean {
		private final String ellipsoidName;
		private List<SridNameBean> sridNameBeans;

		public EllipsoidBean(String ellipsoidName,
				List<SridNameBean> sridNameBeans) {
			this.ellipsoidName = ellipsoidName;
			this.sridNameBeans = sridNameBeans;
		}

		public String getName() {
			return this.ellipsoidName;
		}

		public boolean isSridInclude(int srid) {
			boolean match = false;
			for (SridNameBean bean : this.sridNameBeans) {
				if (bean.match(srid)) {
					match = true;
					break;
				}
			}
			return match;
		}

		/**
		 * Scans in the same order as isSridInclude, so it uses the same entry that made that check
		 * true.
		 */
		public String getSridName(int srid) {
			String coordName = UNKNOWN_COORDINATESYSTEM_NAME;
			for (SridNameBean bean : this.sridNameBeans) {
				if (bean.match(srid)) {
					coordName = bean.getName(srid);
					break;
				}
			}
			return coordName;
		}

		public List<SridNameBean> getSridNameBeans() {
			return this.sridNameBeans;
		}
	}

	/**
	 * Describes either one SRID with a fixed name, or an open SRID range whose names are built
	 * from a prefix, a zone number and a suffix.
	 */
	public class SridNameBean {

		/**
		 * Stays -1 for range entries; single entries leave sridBegin and sridEnd at 0, so their
		 * range test can never pass and only the exact SRID matches.
		 */
		private int singleSrid = -1;
		public int sridBegin;
		public int sridEnd;
		public String namePrefix;
		public String nameSuffix;
		public int zoneCodeStartOffset;

		private String singleCoordName;

		public SridNameBean(int sridBegin, int sridEnd, String namePrefix,
				String nameSuffix, int zoneCodeStartOffset) {
			this.sridBegin = sridBegin;
			this.sridEnd = sridEnd;
			this.namePrefix = namePrefix;
			this.nameSuffix = nameSuffix;
			this.zoneCodeStartOffset = zoneCodeStartOffset;
		}

		public SridNameBean(int srid, String coordName) {
			this.singleSrid = srid;
			this.singleCoordName = coordName;
		}

		public String getSingleCoordName() {
			return this.singleCoordName;
		}

		public int getSingleSrid() {
			return this.singleSrid;
		}

		/**
		 * Both range bounds are exclusive: 2400..2422 matches 2401 to 2421, so each begin sits one
		 * below the first SRID of its band, and adjacent bands such as 2400..2422 and 2421..2443
		 * meet without overlapping.
		 */
		public boolean match(int srid) {
			return srid == this.singleSrid
					|| ((srid > sridBegin) && (srid < sridEnd));
		}

		/**
		 * Zone number = srid - sridBegin + zoneCodeStartOffset; e.g. 21413 in 21412..21424 gives 1
		 * + 12 = 13. The unknown name is returned only when srid is not above sridBegin and the
		 * range is empty or reversed.
		 */
		public String getName(int srid) {
			if (!TextUtils.isEmpty(singleCoordName)) {
				return this.singleCoordName;
			} else if (srid <= sridBegin && sridBegin >= sridEnd) {
				return UNKNOWN_COORDINATESYSTEM_NAME;
			} else {
				return namePrefix
						+ String.valueOf(srid - sridBegin
								+ zoneCodeStartOffset) + nameSuffix;
			}
		}
	}

	/**
	 * Fills four groups in lookup order: Beijing54, Xian80, CGCS2000, WGS84, each with its
	 * geographic single SRID first. Example at a band edge: 2348 misses 2348..2370 because the
	 * bounds are exclusive and falls in 2337..2349, giving CN_XIAN80_6 + 23 (2348 - 2337 + 12) +
	 * CN_WITHOUT_ZONECODE.
	 */
	private void createCoordinateSystemInfo() {
		ellipsoidBeans = new ArrayList<EllipsoidBean>();
		// 北京54
		List<SridNameBean> sridNameBeans = new ArrayList<SridNameBean>();
		sridNameBeans.add(new SridNameBean(4214, BEIJING54_NAME));
		sridNameBeans.add(new SridNameBean(2400, 2422, CN_BJ54_3,
				CN_WITH_ZONECODE, ZONE3_START_CODE));
		sridNameBeans.add(new SridNameBean(2421, 2443, CN_BJ54_3,
				CN_WITHOUT_ZONECODE, ZONE3_START_CODE));
		sridNameBeans.add(new SridNameBean(21412, 21424, CN_BJ54_6,
				CN_WITH_ZONECODE, ZONE6_START_CODE));
		sridNameBeans.add(new SridNameBean(21452, 21464, CN_BJ54_6,
				CN_WITHOUT_ZONECODE, ZONE6_START_CODE));
		sridNameBeans.add(new SridNameBean(1000000, BEIJING54_BJLOCAL_NAME));
		ellipsoidBeans.add(new EllipsoidBean(BEIJING54_NAME, sridNameBeans));

		// 西安80
		List<SridNameBean> xianBeans = new ArrayList<SridNameBean>();
		xianBeans.add(new SridNameBean(4610, XIAN80_NAME));
		xianBeans.add(new SridNameBean(2348, 2370, CN_XIAN80_3,
				CN_WITH_ZONECODE, ZONE3_START_CODE));
		xianBeans.add(new SridNameBean(2369, 2391, CN_XIAN80_3,
				CN_WITHOUT_ZONECODE, ZONE3_START_CODE));
		xianBeans.add(new SridNameBean(2326, 2338, CN_XIAN80_6,
				CN_WITH_ZONECODE, ZONE6_START_CODE));
		xianBeans.add(new SridNameBean(2337, 2349, CN_XIAN80_6,
				CN_WITHOUT_ZONECODE, ZONE6_START_CODE));
		ellipsoidBeans.add(new EllipsoidBean(XIAN80_NAME, xianBeans));

		// 国家2000
		List<SridNameBean> cgcsBeans = new ArrayList<SridNameBean>();
		cgcsBeans.add(new SridNameBean(4490, CGCS2000_NAME));
		cgcsBeans.add(new SridNameBean(4512, 4534, CN_CGCS2000_3,
				CN_WITH_ZONECODE, ZONE3_START_CODE));
		cgcsBeans.add(new SridNameBean(4533, 4555, CN_CGCS2000_3,
				CN_WITHOUT_ZONECODE, ZONE3_START_CODE));
		cgcsBeans.add(new SridNameBean(4490, 4502, CN_CGCS2000_6,
				CN_WITH_ZONECODE, ZONE6_START_CODE));
		cgcsBeans.add(new SridNameBean(4501, 4513, CN_CGCS2000_6,
				CN_WITHOUT_ZONECODE, ZONE6_START_CODE));
		ellipsoidBeans.add(new EllipsoidBean(CGCS2000_NAME, cgcsBeans));

		// WGS84
		List<SridNameBean> wgsBeans = new ArrayList<SridNameBean>();
		wgsBeans.add(new SridNameBean(4326, WGS84_NAME));
		wgsBeans.add(new SridNameBean(1000022, 1000044, CN_WGS84_3,
				CN_WITH_ZONECODE, ZONE3_START_CODE));
		wgsBeans.add(new SridNameBean(1000043, 1000065, CN_WGS84_3,
				CN_WITHOUT_ZONECODE, ZONE3_START_CODE));
		wgsBeans.add(new SridNameBean(1000000, 1000012, CN_WGS84_6,
				CN_WITH_ZONECODE, ZONE6_START_CODE));
		wgsBeans.add(new SridNameBean(1000011, 1000023, CN_WGS84_6,
				CN_WITHOUT_ZONECODE, ZONE6_START_CODE));
		wgsBeans.add(new SridNameBean(900913, WEB_MCT_NAME));// 谷歌
		wgsBeans.add(new SridNameBean(3395, WEB_MCT_NAME));// WGS84
		wgsBeans.add(new SridNameBean(3857, WEB_MCT_NAME));// 谷歌
		wgsBeans.add(new SridNameBean(102100, WEB_MCT_NAME));// ArcGIS
		wgsBeans.add(new SridNameBean(102113, WEB_MCT_NAME));
		wgsBeans.add(new SridNameBean(54004, WEB_MCT_NAME));
		ellipsoidBeans.add(new EllipsoidBean(WGS84_NAME, wgsBeans));
	}

	/**
	 * 将参数字符串转换为对应类，返回被选中的参数，没有则返回null
	 */
	public static CoordinateParameterBean CoordinateParameterToSelectBean(
			String formula) {
		// Returns the first selected item; parsing marks at most one, so null means an empty
		// string or a stored index of -1.
		ArrayList<CoordinateParameterBean> mArrayList = CoordinateParameterToBean(formula);
		
		for (CoordinateParameterBean item : mArrayList) {
			if (item.isSelect()) {
				return item;
			}
		}
		return null;

	}
	
	/**
	 * Returns the field itself, so changes to this list alter later lookups.
	 */
	public List<EllipsoidBean> getEllipsoidBeans() {
		return ellipsoidBeans;
	}
	
	/**
	 * 格式: 名称,dx,dy,dz;...;选中序号(-1表示未选中)
	 */
	public static ArrayList<CoordinateParameterBean> CoordinateParameterToBean(
			String formula) {
		ArrayList<CoordinateParameterBean> mArrayList = new ArrayList<CoordinateParameterBean>();
		// An empty string yields an empty list; a null formula throws NullPointerException here.
		if (!formula.isEmpty()) {
			String[] coordinateString = formula.split(";");
			// The last segment is the selected index, so only the segments before it become beans.
			// Example: "A,1,2,3;B,4,5,6;1" gives two beans with B selected.
			for (int i = 0; i < coordinateString.length - 1; i++) {
				String[] beanString = coordinateString[i].split(",");
				CoordinateParameterBean bean = new CoordinateParameterBean();
				bean.setName(beanString[0]);
				bean.setDx(Double.parseDouble(beanString[1]));
				bean.setDy(Double.parseDouble(beanString[2]));
				bean.setDz(Double.parseDouble(beanString[3]));
				mArrayList.add(bean);
			}
			// A non-numeric index throws NumberFormatException, and an index outside the list
			// throws IndexOutOfBoundsException.
			int select = Integer
					.parseInt(coordinateString[coordinateString.length - 1]);
			if (select != -1) {
				mArrayList.get(select).setSelect(true);
			}
		}
		return mArrayList;

	}

	/**
	 * 将参数切换为String
	 */
	public static String CoordinateParameterToString(
			ArrayList<CoordinateParameterBean> list) {
		// Writes name,dx,dy,dz; for each bean and then the selected index, or -1 if none is
		// selected; names must not contain ',' or ';' for the string to parse back.
		StringBuffer formula = new StringBuffer();
		// An empty list gives "", which CoordinateParameterToBean reads back as an empty list.
		if (list.size() == 0) {
			return "";
		}
		int select = -1;
		for (int i = 0; i < list.size(); i++) {
			CoordinateParameterBean bean = list.get(i);
			formula.append(bean.getName()).append(",").append(bean.getDx())
					.append(",").append(bean.getDy()).append(",")
					.append(bean.getDz()).append(";");
			if (bean.isSelect()) {
				// If several beans are selected, the index of the last one is kept.
				select = i;
			}
		}
		formula.append(select);
		return formula.toString();
	}

}
