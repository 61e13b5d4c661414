/*
 * Models coordinate systems identified only by an integer SRID, sorting four SRIDs as geographic
 * and every other SRID as projected, and mapping zoned Gauss projection SRID ranges back to their
 * geographic base. Instances obtained through create are cached per SRID in a static SparseArray,
 * while the four geographic factories build fresh instances; equals compares SRIDs only.
 * Transformers live in a static ConcurrentHashMap keyed "from->to"; registering one pair also
 * registers its reverse with negated parameters and pushes geographic-pair parameters onto already
 * registered projected pairs that share those bases. getTransformer creates missing pairs lazily
 * from the parameters of the base geographic pair. Static helpers also cover spherical distance,
 * Web Mercator formulas, zone-number selection and extent clamping.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem;

import android.util.SparseArray;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeoPoint;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.IGeometry;

/**
* 坐标系对象（可用于描述地理坐标、投影坐标、正常数学坐标)
*/
public class CoordinateSystem {

    /**
     * map from srid to coordinate system
     */
    private static SparseArray<CoordinateSystem> coordSystemMap = new SparseArray<CoordinateSystem>();
    
    /**
     * Private so that callers go through create, which caches by SRID, or through the geographic
     * factories, which do not cache.
     */
    private CoordinateSystem(int srid){
    	this.srid = srid;
    }
    
	/**
	 * Builds the registry key, e.g. SRIDs 4490 and 4326 give "4490->4326";
	 * projectCoordTransCopyParamFromGeoSR2GeoSR splits keys back on "->" and parses both halves as
	 * ints, so the format must stay in step with that parser.
	 */
	private static String getTransformerKey(CoordinateSystem from,CoordinateSystem to){
		return String.valueOf(from.getSrid()) + "->" + String.valueOf(to.getSrid());
	}
    
    /**
     * Built with the constructor through createWGS84, so it is not the same object that
     * create(4326) caches.
     */
    private static CoordinateSystem WGS84LngLat = CoordinateSystem.createWGS84();
	
    /**
     * Read only when getTransformer builds a new transformer, so changing it does not alter
     * transformers already in the map.
     */
    private static boolean isAllGeoCoordTransParamsEnabled = true;
    public static void setAllGeoCoordTransParamsEnable(boolean enabled){
    	isAllGeoCoordTransParamsEnabled = enabled;
    }
    /* 获取对应坐标系转换器 */
    private static Map<String,GeoTransformer> mapTransformers = new ConcurrentHashMap<String, GeoTransformer>();
    /**
     * Returns the cached transformer for the ordered pair, or builds one on a miss. On a miss it
     * borrows the parameters of any transformer already registered between the two geographic
     * bases (null if none), registers the pair through registTransformer, which also creates and
     * overwrites the to->from entry, and then reads the new forward entry back. Only that forward
     * transformer receives the global use-parameters flag here.
     */
    public static GeoTransformer getTransformer(CoordinateSystem from,CoordinateSystem to)
    {
    	String key = getTransformerKey(from,to);
    	GeoTransformer transformer = null;
    	if (mapTransformers.containsKey(key))
    	{
    		transformer = mapTransformers.get(key);
    	}
    	else
    	{
    		// Example: from 4526 (CGCS2000 3-degree zone 38 with zone code) to 4326 this takes the
    		// parameters stored under "4490->4326", because 4526 maps to base 4490.
    		double[] params = getBaseSphereTransPrarameters(from, to);
    		registTransformer(from, to,EllipsoidTransParamType.EllipsoidTransNull,params);
    		transformer = mapTransformers.get(key);
    		transformer.setUseParameters(isAllGeoCoordTransParamsEnabled);
    	}
    	return transformer;
    }
    
    /* 获取基于椭球的转换参数 */
    private static double[] getBaseSphereTransPrarameters(CoordinateSystem from,CoordinateSystem to){
    	// Replaces each projected side by its geographic base and keeps geographic sides as they
    	// are. Returns null when either side has no recognised base, since
    	// getGeographicCoordinateSystem gives null for unknown SRIDs, or when no transformer is
    	// registered between the two bases.
    	CoordinateSystem fromBase = from;
    	CoordinateSystem toBase = to;
    	
    	if(from.isProjectCoordinateSystem()){
    		fromBase = from.getGeographicCoordinateSystem();
    	}
    	if(to.isProjectCoordinateSystem()){
    		toBase = to.getGeographicCoordinateSystem();
    	}
    	double[] params = null;
    	if(fromBase == null || toBase == null){
    		return params;
    	}
    	String keyBase = getTransformerKey(fromBase,toBase);
    	if(mapTransformers.containsKey(keyBase)){//取两个基础地理坐标系之间已注册的转换参数
    		GeoTransformer baseTrans = mapTransformers.get(keyBase);
    		params = baseTrans.getParams();
    	}
    	return params;
    }
    
    /*
     * 注册两个坐标系之间的转换器，同时注册反向的转换器
     */
    public static boolean registTransformer(CoordinateSystem from,CoordinateSystem to,EllipsoidTransParamType transParamType,double[] parameters)
    {
    	// Stores the forward transformer first, then syncs projected pairs on the same geographic
    	// bases, then builds and syncs the reverse; it always returns true. Both entries replace
    	// any earlier ones under the same keys.
    	String key = getTransformerKey(from,to);
    	GeoTransformer trans = new GeoTransformer(from,to,transParamType,parameters);
    	mapTransformers.put(key, trans);
    	
    	/* 这里实现基于椭球之间参数基础的投影坐标->投影坐标参数同步设置 */
    	projectCoordTransCopyParamFromGeoSR2GeoSR(from,to,parameters,key);
    	
    	/* 反向转换参数取各参数的相反数 */
		String reversekey = getTransformerKey(to,from);
		// The reverse array always has seven slots: with null parameters it stays all zeros, and
		// with fewer than seven the remaining slots stay zero. The copy assumes at most seven
		// parameters; a longer array throws ArrayIndexOutOfBoundsException.
		double[] reverseParamters = new double[7];
		if(parameters != null){
			for (int i = 0; i < parameters.length; i++) {
				reverseParamters[i] = -parameters[i];
			}
		}
		// Example: forward parameters {1, -2, 3, ...} become {-1, 2, -3, ...} for the to->from
		// direction.
		GeoTransformer to2FromTrans = new GeoTransformer(to,from,transParamType,reverseParamters);
		// The reverse sync that follows runs for any geographic pair, because the reverse array is
		// never null; with null forward parameters it spreads zeros to projected pairs on the
		// reversed bases.
		mapTransformers.put(reversekey, to2FromTrans);
		/* 这里实现基于椭球之间参数基础的投影坐标->投影坐标参数同步设置 */
		projectCoordTransCopyParamFromGeoSR2GeoSR(to,from,reverseParamters,reversekey);
    	
    	return true;
    }
    
    /*
     * 实现基于椭球之间参数基础的投影坐标->投影坐标参数同步设置 
     */
    private static void projectCoordTransCopyParamFromGeoSR2GeoSR(CoordinateSystem from,CoordinateSystem to,double[] parameters,String key){
    	/*
    	 * 根据两个地理坐标系之间的参数设定,去设定两个坐标系相应投影时的参数
    	 */
    	if(from.isGeographicCoordinateSystem() && to.isGeographicCoordinateSystem() && parameters != null){
    		// Acts only when both given systems are geographic and parameters are non-null. Walks
    		// every registered key, rebuilds both SRIDs through create, and for each pair with at
    		// least one projected side compares the key of their geographic bases with the given
    		// key; on a match that pair takes the parameters now stored under the given key. Pairs
    		// of two geographic systems are passed over, as are pairs with an unrecognised base.
    		// Example: registering 4490->4326 updates "4526->1000036", since 4526 maps to 4490 and
    		// 1000036 to 4326.
    		for (String itemKey : mapTransformers.keySet()) {
    			String[] srids = itemKey.split("->");
    			CoordinateSystem cs1 = CoordinateSystem.create(Integer.parseInt(srids[0]));
    			CoordinateSystem cs2 = CoordinateSystem.create(Integer.parseInt(srids[1]));
    			
    			if(cs1.isProjectCoordinateSystem() || cs2.isProjectCoordinateSystem()){
    				CoordinateSystem cs1geo = cs1.getGeographicCoordinateSystem();
    				CoordinateSystem cs2geo = cs2.getGeographicCoordinateSystem();
    				if(cs1geo == null || cs2geo == null){
    					continue;
    				}
    				String baseKey = getTransformerKey(cs1geo,cs2geo);
        			// Keys hold only digits, '-' and '>', so ignoring case makes this the same as
        			// an exact match.
        			if(baseKey.compareToIgnoreCase(key) == 0){
        				mapTransformers.get(itemKey).setParameters(mapTransformers.get(key).getParams());
        			}
    			}
			}
    	}
    }
    

    /**
     * the unit of the coordinate system
     */
    private CoordinateUnit coordUnit;

    /**
     * name of the coordinate system
     */
    private String name;

    /**
     * spatial reference identify
     */
    private int srid;

    /**
     * The four geographic SRIDs tested by isGeographicCoordinateSystem and
     * isProjectCoordinateSystem, plus the Web Mercator code that createMercator uses.
     */
    private static final int SRID_BJ54 = 4214;
    private static final int SRID_XIAN80 = 4610;
    private static final int SRID_WGS84 = 4326;
    private static final int SRID_CGCS2000 = 4490;
    private static final int SRID_MERCATOR = 900913;
    /**
     * Float approximations of 180/π and π/180; RADIUS_EARTH_METERS is the WGS84 equatorial radius,
     * used here as the sphere radius.
     */
    public static final float RAD2DEG = 57.29578F;
    public static final float DEG2RAD = 0.017453292F;
    public static final int RADIUS_EARTH_METERS = 6378137;
    
    /**
     *  计算两个经纬度点之间的球面距离（米）
     * @param lon1
     * @param lat1
     * @param lon2
     * @param lat2
     * @return
     */
    public static double pointDistanceToPoint(double lon1,double lat1,double lon2,double lat2)
	{
    	// Uses the spherical law of cosines: the first two terms of tao_l equal
    	// cos(lat1)cos(lat2)cos(lon1-lon2), so tao_l is the cosine of the central angle, and acos
    	// times the radius gives the arc length. The result is truncated to whole meters before
    	// being returned as a double. Example: (0,0) to (1,0) gives an angle of about 0.0174533
    	// rad, about 111319.49 m, returned as 111319.0.
    	double a = lat1 * DEG2RAD;
        double c = lon1 * DEG2RAD;
        double b = lat2 * DEG2RAD;
        double d = lon2 * DEG2RAD;

        double ta = Math.cos(a);
        double tb = Math.cos(b);
        
        // 球面坐标转换为直角坐标后，求两向量夹角的余弦
        double tao_l = Math.cos(c) * ta * tb * Math.cos(d)
                + Math.sin(c) * ta * tb * Math.sin(d)
                + Math.sin(a) * Math.sin(b);

        // For identical or nearly identical points, rounding can push tao_l slightly above 1 and
        // make acos NaN; the int cast then turns NaN into 0.
        double atao = Math.acos(tao_l);
        atao = RADIUS_EARTH_METERS * atao;
        

		return (int)atao;
	}
    
    /**
     * 创建Web墨卡托坐标系
     */
    public static CoordinateSystem createMercator() {
        // Goes through create, so repeated calls share one cached instance.
        return create(SRID_MERCATOR);
    }

    /**
     * 返回这个坐标系是否是地理坐标
     * @return
     */
    public boolean isGeographicCoordinateSystem()
    {
    	// Only the four SRIDs 4214, 4610, 4326 and 4490 count as geographic.
    	if(SRID_BJ54 == srid || SRID_WGS84 == srid 
					|| SRID_XIAN80 == srid || SRID_CGCS2000 == srid )
    		return true;
    	else 
    		return false;
    }
    /**
     * 返回这个坐标系是否是投影坐标,即非地理坐标
     * @return
     */
    public boolean isProjectCoordinateSystem()
    {
    	// Exact complement of isGeographicCoordinateSystem: any other SRID, including ones no
    	// factory produces, is treated as projected.
    	if(SRID_WGS84 == srid || SRID_BJ54 == srid 
				|| SRID_XIAN80 == srid || SRID_CGCS2000 == srid )
    		return false;
    	else 
    		return true;
    }
       

    /**
     * @param srid should be EPSG code
     * @return
     */
    public static CoordinateSystem create(int srid) {
        // Returns the cached instance for the SRID or creates and caches it, so create(n) ==
        // create(n) holds by reference. The four geographic factories below do not use this cache.
        CoordinateSystem coordinateSystem = coordSystemMap.get(srid);
        if (null == coordinateSystem) {
            coordinateSystem = new CoordinateSystem(srid);
            coordSystemMap.put(srid, coordinateSystem);
        }
        return coordinateSystem;
    }

    /**
     * create Beijing 54
     * @return
     */
    public static CoordinateSystem createBeijing1954(){
    	// Builds a new instance on each call rather than going through create.
    	return new CoordinateSystem(SRID_BJ54);
    }
    /**
     * create Beijing 54 Project CoordinateSystem
     * @return
     *        ZoneType6 带带号: 21412-->21423   不带带号:21452-->21463
     *        ZoneType3 带带号: 2400-->2421	  不带带号:2421-->2442
     */
    public static CoordinateSystem createProjectBeijing1954(ZoneType zoneType,int zoneNumber, boolean withZoonCode){
    	
    	// The SRID is sridBegin + zoneNumber - startOffset. Example: 3-degree zone 39 with zone
    	// code gives 2400 + 39 - 24 = 2415; 6-degree zone 20 without it gives 21452 + 20 - 12 =
    	// 21460. zoneNumber is used as given, and any other zone type keeps the 3-degree-with-code
    	// defaults.
    	int sridBegin = 2400;//起始值
    	int startOffset = 24;// 起始偏移量 
    	
    	switch (zoneType) {
		case ZoneType3:
			//3度分带数：25-45
			sridBegin = withZoonCode?2400: 2421;
			startOffset = 24;
			break;
		case ZoneType6:
			//6度分带数：13-23
			sridBegin = withZoonCode?21412:21452;
			startOffset = 12;
			break;

		default:
			break;
		}
    	// Goes through create, so the result is cached.
    	return create(sridBegin+zoneNumber-startOffset);
    }

    /**
     * create 1980 xian
     * @return
     */
    public static CoordinateSystem createXian1980(){
    	return new CoordinateSystem(SRID_XIAN80);
    }
    /**
     * create xian 1980 Project CoordinateSystem
     * @param zoneType
     * @param zoneNumber
     * @param withZoonCode
     * @return
     *         ZoneType6 带带号 2326-->2337  不带带号:2337-->2348
     *         ZoneType3 带带号 2348--> 2369	不带带号:2369-->2390
     */
    public static CoordinateSystem createProjectXian1980(ZoneType zoneType,int zoneNumber, boolean withZoonCode){
    	// Same scheme as createProjectBeijing1954. Example: 6-degree zone 19 with zone code gives
    	// 2326 + 19 - 12 = 2333, which getGeographicCoordinateSystem maps back to Xian 1980.
    	int sridBegin = 2348;
    	int startOffset = 24;
    	
    	switch (zoneType) {
		case ZoneType3:
			//3度分带数：25-45
			sridBegin = withZoonCode?2348:2369;
			startOffset = 24;
			break;
		case ZoneType6:
			//6度分带数：13-23
			sridBegin = withZoonCode?2326:2337;
			startOffset = 12;
			break;

		default:
			break;
		}
    	return create(sridBegin+zoneNumber-startOffset);
    }
    
    /**
     * create wgs84
     * @return
     */
    public static CoordinateSystem createWGS84() {
    	return new CoordinateSystem(SRID_WGS84);
    }
    /**
     * @param zoneType
     * @param zoneNumber 3度分带数：25-45  6度分带数：13-23
     * @param withZoonCode
     * @return
     *         ZoneType6 带带号: 1000000-->1000011  不带带号：1000011-->1000022
     *         ZoneType3 带带号: 1000022-->1000043  不带带号：1000043-->1000064
     */
    public static CoordinateSystem createProjectWGS84(ZoneType zoneType,int zoneNumber, boolean withZoonCode){
    	// Example: 3-degree zone 38 with zone code gives 1000022 + 38 - 24 = 1000036, inside the
    	// 1000023 to 1000043 range that maps back to WGS84.
    	int sridBegin = 1000022;
    	int startOffset = 24;
    	
    	switch (zoneType) {
		case ZoneType3:
			//3度分带数：25-45
			sridBegin = withZoonCode?1000022:1000043;
			startOffset = 24;
			break;
		case ZoneType6:
			//6度分带数：13-23
			sridBegin = withZoonCode?1000000:1000011;
			startOffset = 12;
			break;

		default:
			break;
		}
    	return create(sridBegin+zoneNumber-startOffset);
    }
    
    /**
     * 创建国家2000坐标系
     * @return
     */
    public static CoordinateSystem createCGCS2000(){
    	return new CoordinateSystem(SRID_CGCS2000);
    }
    /**
     * @param zoneType
     * @param zoneNumber 3度分带数：25-45  6度分带数：13-23
     * @param withZoonCode
     * @return
     *         ZoneType6 带带号: 4490-->4501   不带带号：4501-->4512
     *         ZoneType3 带带号: 4512-->4533  不带带号：4533-->4554
     */
    public static CoordinateSystem createProjectCGCS2000(ZoneType zoneType,int zoneNumber, boolean withZoonCode){
    	// Example: 6-degree zone 20 without zone code gives 4501 + 20 - 12 = 4509; the 6-degree
    	// with-code range starts at 4491 because 4490 itself is the geographic CGCS2000 code.
    	int sridBegin = 4512;
    	int startOffset = 24;
    	
    	switch (zoneType) {
		case ZoneType3:
			//3度分带数：25-45
			sridBegin = withZoonCode?4512:4533;
			startOffset = 24;
			break;
		case ZoneType6:
			//6度分带数：13-23
			sridBegin = withZoonCode?4490:4501;
			startOffset = 12;
			break;

		default:
			break;
		}
    	return create(sridBegin+zoneNumber-startOffset);
    }
    
    /**
     * Equality depends on the SRID alone, so an instance from createWGS84 equals the one from
     * create(4326) although they are different objects.
     */
    @Override
    public boolean equals(Object other)
    {
    	boolean bReturn;
    	
    	if (this == other) {
            bReturn =  true;
        }
        else
        {
	        if (other== null) {
	            bReturn = false;
	        }
	        else
	        {
	        	 if (!(other instanceof CoordinateSystem)) 
	        	 {
	        		 bReturn =  false;
	        	 }
	        	 else
	        	 {
	        		 CoordinateSystem otherSystem = (CoordinateSystem) other;
	        		 if (getSrid() != otherSystem.getSrid()) 
	        		 {
	        			 bReturn =  false;  
	        		 }
	        		 else
	        		 {
	        			 bReturn =  true;  
	        		 }
	        	 }
	            
	        }
        }  
        
        return bReturn;
    }
    
    public int getSrid() {
        return srid;
    }
    
    /**
     * 将点坐标从源坐标系转换到目标坐标系
     * @param from 源坐标系
     * @param to 目标坐标系
     * @param point 点坐标，转换结果写回该数组
     */
    public static void projectPoint(CoordinateSystem from, CoordinateSystem to, double []point) {
    	// Compares SRIDs, not references; when they match the array is left untouched. Otherwise
    	// the transformer for the ordered pair is fetched, or lazily registered, and it writes the
    	// result back into point.
    	if (from.getSrid()!= to.getSrid())
    	{
    		GeoTransformer transformer = getTransformer(from,to);
    		transformer.transform(point);
    	}
    }
    /**
     * 投影坐标系转换
     * @param point　源点，带有源坐标系
     * @param outPoint 输出点，带有目标坐标系，转换结果写入该点
     */
    public static void projectPoint(GeoPoint point, GeoPoint outPoint) {
    	
    	// Compares the two systems by reference; distinct instances with the same SRID still reach
    	// the array overload, which skips the transform because the SRIDs match, so outPoint
    	// receives the input coordinates either way. Only X and Y are carried over.
    	CoordinateSystem from = point.getCoordinateSystem();
    	CoordinateSystem to = outPoint.getCoordinateSystem();
    	
    	if (from != to)
    	{
    		double []coord = {point.getX(),point.getY()};
    		projectPoint(from,to,coord);
    		outPoint.setX(coord[0]);
    		outPoint.setY(coord[1]);
    	}
    	else
    	{
    		outPoint.setX(point.getX());
    		outPoint.setY(point.getY());
    	}
    }
    
    /**
     * 由经纬度转换为麦卡托(批量)
     * @param lngLats 经纬度, output as meter
     */
    public static void  lonLat2Mercator(final double[][] lngLats){
    	// Converts each row in place, and each row needs at least two entries. x scales longitude
    	// so that 180 maps to 20037508.34; y is ln(tan((lat+90)π/360)) converted from radians to
    	// degrees and then multiplied by 111319.49 meters per degree. Example: lat 0 gives
    	// tan(π/4) = 1, so y = 0.
    	for(int i=0;i<lngLats.length;i++){
    		lngLats[i][0] = lngLats[i][0] * 20037508.3427892 / 180;
			lngLats[i][1] = Math.log(Math.tan((lngLats[i][1]+90)* Math.PI/360)) / 0.017453292519943295;
			lngLats[i][1] *= 111319.49082162222;
    	}
    }
    
    /**
     *  麦卡托转换为经纬度(批量)
     * @param mercators 墨卡托坐标，转换后写回为经纬度
     */
    public static void Mercator2lonLat(final double[][] mercators)
    {
    	// Inverts the batch forward conversion in place: both values are scaled back to degrees,
    	// then latitude is recovered as 2·atan(exp(yπ/180)) − π/2 converted to degrees. Example: y
    	// 0 gives 2·(π/4) − π/2 = 0.
    	for(int i=0;i<mercators.length;i++){
    		mercators[i][0] = mercators[i][0] / 20037508.347892 * 180;
    		mercators[i][1] = mercators[i][1] / 20037508.347892 * 180;
    		mercators[i][1] = 57.29577951308232 * (2 * Math.atan(Math.exp(mercators[i][1] * Math.PI / 180.0)) - Math.PI / 2.0);
    	}
    }
    
    /**
     * 经纬度转换为墨卡托坐标
     * @param lon 经度
     * @param lat 纬度
     * @param outxy 转换的结果
     */
    public static void lonLat2Mercator(double lon, double lat,double[] outxy)
	{
    	// Single-point form of the forward formula; outxy must hold at least two entries and
    	// receives x, then y. Example: lon 90, lat 0 gives x ≈ 10018754.17 and y = 0.
    	double y = Math.log( Math.tan((90 +lat)*Math.PI/360)) / 0.017453292519943295;
		y *= 111319.49082162222;
		double x = 20037508.347892 * lon / 180;
		outxy[0] = x;
		outxy[1] = y;
	}
    
    /**
     * 墨卡托坐标转换为经纬度
     * @param lon 墨卡托x
     * @param lat 墨卡托y
     * @param outxy 转换的结果
     */
    public static void Mercator2lonLat(double lon ,double lat,double[] outxy)                                             
    {
    	// Despite the parameter names, lon and lat here are Mercator x and y in meters; outxy
    	// receives longitude, then latitude, in degrees.
    	double y = 20037508.347892;
        double lat1 = lat/ y* 180.0;
        lat1 = 180 / 3.14159265358979323846 * (2 * Math.atan(Math.exp(lat1 * 3.14159265358979323846 / 180.0)) - 3.14159265358979323846 / 2.0);
        double lon1 = lon / y * 180.0;
        outxy[0] = lon1;
        outxy[1] = lat1;
    }
    
    public static void projectPointsArray(final double []xy, int numPoints){
    	
    }
    
    /**
     * 判断两个坐标系的椭球是否是相同的椭球体
     * @return
     */
    public boolean equalsEllipsoid(CoordinateSystem to)
    {
    	return false;
    }
    
    /**
     * 判断该坐标系是否是基于西安80
     * @return
     */
    public boolean baseOnXian80()
    {
    	return false;
    }
    /**
     * 判断该坐标系是否是基于北京54
     * @return
     */
    public boolean baseOnBeijing54()
	{
		return false;
	}
    
    /**
     * 判断该坐标系是否是基于WGS84
     * @return
     */
    public boolean baseOnWGS84()
	{
		// True only for the geographic WGS84 SRID itself; its projected zone SRIDs give false.
		if (srid == 4326)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
    /**
     * 判断该坐标系是否是基于CGCS2000
     * @return
     */
    public boolean baseOnCGCS2000()
	{
		// True only for 4490 itself; CGCS2000 zone SRIDs give false.
		if (srid == 4490)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
    
    /**
     * 是否是Web墨卡托
     */
    public boolean isWebMercator()
    {
    	// Only 900913 counts; 3857 and the other codes that getGeographicCoordinateSystem and
    	// getCoordinateSystemName treat as Mercator give false here.
    	return srid == 900913;
    }
    
    /**
     * 返回当前坐标系的地理坐标系统
     */
    public CoordinateSystem getGeographicCoordinateSystem()
    {
    	// Returns null for any SRID it does not recognise, which getBaseSphereTransPrarameters and
    	// the parameter sync treat as having no base. Mercator-type SRIDs get a new WGS84
    	// instance, the four geographic SRIDs return this, and each zoned range returns a new
    	// instance of its datum.
    	CoordinateSystem cs = null;
    	
    	if (srid == 900913)
    	{
    		cs = createWGS84();
    	}
		else if (srid == 3395
				|| srid == 900913	
				|| srid == 3857
				|| srid == 102100
				|| srid == 102113
				|| srid == 54004 )
		{
			cs = createWGS84();
		}
		else if (srid == SRID_WGS84 
				|| srid == SRID_BJ54 
				|| srid == SRID_XIAN80 
				|| srid == SRID_CGCS2000 )
		{
			cs = this;
		}
    	/* 3度分带投影坐标系，带带号 */
		else if (srid > 2400 && srid < 2422)
		{
			// Range bounds are exclusive: 2401 to 2421 is 3-degree zones 25 to 45, matching what
			// createProjectBeijing1954 produces; e.g. 2415 - 2400 + 24 = zone 39.
			int zone = srid - 2400 + 24;
			String coorDes = "北京54坐标系3度分带" + String.valueOf(zone) + "带(加带号)";
			cs = createBeijing1954();
		}
		/* 3度分带投影坐标系，不带带号 */
		else if (srid > 2421 && srid < 2443)
		{
    		int zone = srid - 2421 + 24;
    		String coorDes = "北京54坐标系3度分带" + String.valueOf(zone) + "带(不加带号)";
    		cs = createBeijing1954();
    	}
    	/* 6度分带投影坐标系，带带号 */
		else if (srid > 21412 && srid < 21424)
		{
			int zone = srid - 21412 + 12;
			String coorDes = "北京54坐标系6度分带" + String.valueOf(zone) + "带(加带号)";
			cs = createBeijing1954();
		}
		/* 6度分带投影坐标系，不带带号 */
		else if (srid > 21452 && srid < 21464)
	    {
			int zone = srid - 21452 + 12;
			String coorDes = "北京54坐标系6度分带" + String.valueOf(zone) + "带(不加带号)";
			cs = createBeijing1954();
	    }
		/* 3度分带投影坐标系，带带号，西安80 */
		else if (srid > 2348 && srid < 2370)
		{
			int zone = srid - 2348 + 24;
			String coorDes = "西安80坐标系3度分带" + String.valueOf(zone) + "带(加带号)";
			cs = createXian1980();
		}
		/* 3度分带投影坐标系，不带带号 */
		else if (srid > 2369 && srid < 2391)
		{
    		int zone = srid - 2369 + 24;
    		String coorDes = "西安80坐标系3度分带" + String.valueOf(zone) + "带(不加带号)";
    		cs = createXian1980();
    	}
    	/* 6度分带投影坐标系，带带号 */
		else if (srid > 2326 && srid < 2338)
		{
			int zone = srid - 2326 + 12;
			String coorDes = "西安80坐标系6度分带" + String.valueOf(zone) + "带(加带号)";
			cs = createXian1980();
		}
		/* 6度分带投影坐标系，不带带号 */
		else if (srid > 2337 && srid < 2349)
	    {
			int zone = srid - 2337 + 12;
			String coorDes = "西安80坐标系6度分带" + String.valueOf(zone) + "带(不加带号)";
			cs = createXian1980();
	    }
		/* 3度分带投影坐标系，带带号，国家2000 */
		else if (srid > 4512 && srid < 4534)
		{
			int zone = srid - 4512 + 24;
			String coorDes = "国家2000坐标系3度分带" + String.valueOf(zone) + "带(加带号)";
			cs = createCGCS2000();
		}
		/* 3度分带投影坐标系，不带带号 */
		else if (srid > 4533 && srid < 4555)
		{
    		int zone = srid - 4533 + 24;
    		String coorDes = "国家2000坐标系3度分带" + String.valueOf(zone) + "带(不加带号)";
    		cs = createCGCS2000();
    	}
    	/* 6度分带投影坐标系，带带号 */
		else if (srid > 4490 && srid < 4502)
		{
			int zone = srid - 4490 + 12;
			String coorDes = "国家2000坐标系6度分带" + String.valueOf(zone) + "带(加带号)";
			cs = createCGCS2000();
		}
		/* 6度分带投影坐标系，不带带号 */
		else if (srid > 4501 && srid < 4513)
	    {
			int zone = srid - 4501 + 12;
			String coorDes = "国家2000坐标系6度分带" + String.valueOf(zone) + "带(不加带号)";
			cs = createCGCS2000();
	    }
		/* 3度分带投影坐标系，带带号，WGS84 */
		else if (srid > 1000022 && srid < 1000044)
		{
			int zone = srid - 1000022 + 24;
			String coorDes = "WGS84高斯投影坐标系3度分带" + zone + "带(加带号)";
			cs = createWGS84();
		}
		/* 3度分带投影坐标系，不带带号 */
		else if (srid > 1000043 && srid < 1000065)
		{
    		int zone = srid - 1000043 + 24;
    		String coorDes = "WGS84高斯投影坐标系3度分带" + zone + "带(不加带号)";
    		cs = createWGS84();
    	}
    	/* 6度分带投影坐标系，带带号 */
		else if (srid > 1000000 && srid < 1000012)
		{
			int zone = srid - 1000000 + 12;
			String coorDes = "WGS84高斯投影坐标系6度分带" + zone + "带(加带号)";
			cs = createWGS84();
		}
		/* 6度分带投影坐标系，不带带号 */
		else if (srid > 1000011 && srid < 1000023)
	    {
			int zone = srid - 1000011 + 12;
			String coorDes = "WGS84高斯投影坐标系6度分带" + zone + "带(不加带号)";
			cs = createWGS84();
	    }
	    /* 北京地方坐标系 */
		else if (srid == 1000000)
		{
			// Reached only for exactly 1000000, because every WGS84 zone range above starts
			// strictly after it.
			cs = createBeijing1954();
		}
		
		return cs;
    }
    
    /**
     * 得到坐标系名字
     * @param srid
     * @return
     */
    public static String getCoordinateSystemName(int srid)
    {
    	// Uses the same exclusive SRID ranges as getGeographicCoordinateSystem and returns null
    	// for any SRID outside them. Example: 4509 lies in 4502 to 4512 and gives zone 4509 - 4501
    	// + 12 = 20, CGCS2000 6-degree without zone code.
    	String strCoorDes = null;
    	if (srid == 3395
				|| srid == 900913	
				|| srid == 3857
				|| srid == 102100
				|| srid == 102113
				|| srid == 54004)
		{
			strCoorDes = "世界墨卡托投影坐标系";
		}
    	else if (srid == 4326 )
    	{
    		strCoorDes = "WGS84坐标系 经纬度";
    	}
    	else if (srid == 4214)
		{
			strCoorDes = "北京1954坐标系 经纬度";
		}
    	else if (srid == 4610)
		{
			strCoorDes = "西安1980坐标系 经纬度";
		}
    	else if (srid == 4490)
		{
			strCoorDes = "国家2000坐标系 经纬度";
		}
    	/* 3度分带投影坐标系，带带号 */
		else if (srid > 2400 && srid < 2422)
		{
			int zone = srid - 2400 + 24;
			strCoorDes = "北京54坐标系3度分带" + String.valueOf(zone) + "带(加带号)";
		}
		/* 3度分带投影坐标系，不带带号 */
		else if (srid > 2421 && srid < 2443)
		{
    		int zone = srid - 2421 + 24;
    		strCoorDes = "北京54坐标系3度分带" + String.valueOf(zone) + "带(不加带号)";
    	}
    	/* 6度分带投影坐标系，带带号 */
		else if (srid > 21412 && srid < 21424)
		{
			int zone = srid - 21412 + 12;
			strCoorDes = "北京54坐标系6度分带" + String.valueOf(zone) + "带(加带号)";
		}
		/* 6度分带投影坐标系，不带带号 */
		else if (srid > 21452 && srid < 21464)
	    {
			int zone = srid - 21452 + 12;
			strCoorDes = "北京54坐标系6度分带" + String.valueOf(zone) + "带(不加带号)";
	    }
		/* 3度分带投影坐标系，带带号，西安80 */
		else if (srid > 2348 && srid < 2370)
		{
			int zone = srid - 2348 + 24;
			strCoorDes = "西安80坐标系3度分带" + String.valueOf(zone) + "带(加带号)";
		}
		/* 3度分带投影坐标系，不带带号 */
		else if (srid > 2369 && srid < 2391)
		{
    		int zone = srid - 2369 + 24;
    		strCoorDes = "西安80坐标系3度分带" + String.valueOf(zone) + "带(不加带号)";
    	}
    	/* 6度分带投影坐标系，带带号 */
		else if (srid > 2326 && srid < 2338)
		{
			int zone = srid - 2326 + 12;
			strCoorDes = "西安80坐标系6度分带" + String.valueOf(zone) + "带(加带号)";
		}
		/* 6度分带投影坐标系，不带带号 */
		else if (srid > 2337 && srid < 2349)
	    {
			int zone = srid - 2337 + 12;
			strCoorDes = "西安80坐标系6度分带" + String.valueOf(zone) + "带(不加带号)";
	    }
		/* 3度分带投影坐标系，带带号，国家2000 */
		else if (srid > 4512 && srid < 4534)
		{
			int zone = srid - 4512 + 24;
			strCoorDes = "国家2000坐标系3度分带" + String.valueOf(zone) + "带(加带号)";
		}
		/* 3度分带投影坐标系，不带带号 */
		else if (srid > 4533 && srid < 4555)
		{
    		int zone = srid - 4533 + 24;
    		strCoorDes = "国家2000坐标系3度分带" + String.valueOf(zone) + "带(不加带号)";
    	}
    	/* 6度分带投影坐标系，带带号 */
		else if (srid > 4490 && srid < 4502)
		{
			int zone = srid - 4490 + 12;
			strCoorDes = "国家2000坐标系6度分带" + String.valueOf(zone) + "带(加带号)";
		}
		/* 6度分带投影坐标系，不带带号 */
		else if (srid > 4501 && srid < 4513)
	    {
			int zone = srid - 4501 + 12;
			strCoorDes = "国家2000坐标系6度分带" + String.valueOf(zone) + "带(不加带号)";
	    }
		/* 3度分带投影坐标系，带带号，WGS84 */
		else if (srid > 1000022 && srid < 1000044)
		{
			int zone = srid - 1000022 + 24;
			strCoorDes = "WGS84高斯投影坐标系3度分带" + zone + "带(加带号)";
		}
		/* 3度分带投影坐标系，不带带号 */
		else if (srid > 1000043 && srid < 1000065)
		{
    		int zone = srid - 1000043 + 24;
    		strCoorDes = "WGS84高斯投影坐标系3度分带" + zone + "带(不加带号)";
    	}
    	/* 6度分带投影坐标系，带带号 */
		else if (srid > 1000000 && srid < 1000012)
		{
			int zone = srid - 1000000 + 12;
			strCoorDes = "WGS84高斯投影坐标系6度分带" + zone + "带(加带号)";
		}
		/* 6度分带投影坐标系，不带带号 */
		else if (srid > 1000011 && srid < 1000023)
	    {
			int zone = srid - 1000011 + 12;
			strCoorDes = "WGS84高斯投影坐标系6度分带" + zone + "带(不加带号)";
	    }
	    /* 北京地方坐标系 */
		else if (srid == 1000000)
		{
			strCoorDes = "北京地方坐标系";
		}
    	
    	
		return strCoorDes;
    }
    
    /**
     * 返回当前投影坐标系的分带类型
     * @param srid
     * @return
     */
    public static ZoneType getCoordinateSystemZoneType(int srid)
    {
    	// Gives ZoneTypeUnKnow for Mercator codes, the four geographic SRIDs, 1000000 and anything
    	// unrecognised; only the zoned ranges yield ZoneType3 or ZoneType6.
    	ZoneType zt = ZoneType.ZoneTypeUnKnow;
    	if (srid == 3395
				|| srid == 900913	
				|| srid == 3857
				|| srid == 102100
				|| srid == 102113
				|| srid == 54004)
		{
			zt = ZoneType.ZoneTypeUnKnow;
		}
    	else if (srid == 4490 ) //国家2000
    	{
    		zt = ZoneType.ZoneTypeUnKnow;
    	}
    	else if (srid == 4610)
		{
			zt = ZoneType.ZoneTypeUnKnow;
		}
    	else if (srid == 4326 )
    	{
    		zt = ZoneType.ZoneTypeUnKnow;
    	}
    	else if (srid == 4214)
		{
    		zt = ZoneType.ZoneTypeUnKnow;
		}
    	/* 3度分带投影坐标系，带带号 */
		else if (srid > 2400 && srid < 2422)
		{
			zt = ZoneType.ZoneType3;
		}
		/* 3度分带投影坐标系，不带带号 */
		else if (srid > 2421 && srid < 2443)
		{
    		zt = ZoneType.ZoneType3;
    	}
    	/* 6度分带投影坐标系，带带号 */
		else if (srid > 21412 && srid < 21424)
		{
			zt = ZoneType.ZoneType6;
		}
		/* 6度分带投影坐标系，不带带号 */
		else if (srid > 21452 && srid < 21464)
	    {
			zt = ZoneType.ZoneType6;
	    }
		/* 3度分带投影坐标系，带带号，西安80 */
		else if (srid > 2348 && srid < 2370)
		{
			zt = ZoneType.ZoneType3;
		}
		/* 3度分带投影坐标系，不带带号 */
		else if (srid > 2369 && srid < 2391)
		{
    		zt = ZoneType.ZoneType3;
    	}
    	/* 6度分带投影坐标系，带带号 */
		else if (srid > 2326 && srid < 2338)
		{
			zt = ZoneType.ZoneType6;
		}
		/* 6度分带投影坐标系，不带带号 */
		else if (srid > 2337 && srid < 2349)
	    {
			zt = ZoneType.ZoneType6;
	    }
		/* 3度分带投影坐标系，带带号，国家2000 */
		else if (srid > 4512 && srid < 4534)
		{
			zt = ZoneType.ZoneType3;
		}
		/* 3度分带投影坐标系，不带带号 */
		else if (srid > 4533 && srid < 4555)
		{
    		zt = ZoneType.ZoneType3;
    	}
    	/* 6度分带投影坐标系，带带号 */
		else if (srid > 4490 && srid < 4502)
		{
			zt = ZoneType.ZoneType6;
		}
		/* 6度分带投影坐标系，不带带号 */
		else if (srid > 4501 && srid < 4513)
	    {
			zt = ZoneType.ZoneType6;
	    }
		/* 3度分带投影坐标系，带带号，WGS84 */
		else if (srid > 1000022 && srid < 1000044)
		{
			zt = ZoneType.ZoneType3;
		}
		/* 3度分带投影坐标系，不带带号 */
		else if (srid > 1000043 && srid < 1000065)
		{
    		zt = ZoneType.ZoneType3;
    	}
    	/* 6度分带投影坐标系，带带号 */
		else if (srid > 1000000 && srid < 1000012)
		{
			zt = ZoneType.ZoneType6;
		}
		/* 6度分带投影坐标系，不带带号 */
		else if (srid > 1000011 && srid < 1000023)
	    {
			zt = ZoneType.ZoneType6;
	    }
    	
    	
		return zt;
    }
    

    /**
     * 计算面状目标图形的面积，当前未实现，始终返回0
     *
     * @return
     */
    public static double calculateArea(IGeometry geometry) {
        double area = 0.0;
        return area;
    }
    
    /**
	 * 将源范围从原始坐标系转换到目标坐标系
	 * @param coordSystemFrom 原始坐标系
     * @param coordSystemTo  目标坐标系
     * @param envelope 原始范围
	 * @return 转换后的范围
     */
    public static Envelope transform(CoordinateSystem coordSystemFrom,CoordinateSystem coordSystemTo,Envelope envelope){
    	// Projects only the upper-left and lower-right corners and builds the result from them:
    	// the x bounds come from the projected upper-left and lower-right x, the y bounds from the
    	// projected lower-right and upper-left y. Each projection may lazily register the needed
    	// transformer.
    	GeoPoint leftUpper = new GeoPoint(coordSystemFrom,envelope.getXMin(),envelope.getYMax());
    	GeoPoint lowerRight = new GeoPoint(coordSystemFrom,envelope.getXMax(),envelope.getYMin());
    	GeoPoint leftUpperOut = new GeoPoint(coordSystemTo,0,0);
    	GeoPoint lowerRightOut = new GeoPoint(coordSystemTo,0,0);
    	projectPoint(leftUpper,leftUpperOut);
    	projectPoint(lowerRight,lowerRightOut);
    	return new Envelope(coordSystemTo,leftUpperOut.getX(),lowerRightOut.getX(),lowerRightOut.getY(),leftUpperOut.getY());
    }
    
    /**
     * 根据输入的地理坐标系信息构建输出投影坐标系
     * @param coordSystemFrom 地理坐标系
     * @param center 经度，用于计算分带号
     * @param  zoneType 分带类型（3度或6度）
     * @param  withZoonCode 投影输出坐标系是否带号
     * @return 转换后的坐标系对象，非常用地理坐标系时返回输入坐标系
     */
    public static CoordinateSystem getPlaneCoordinaSystem(CoordinateSystem coordSystemFrom,double center, ZoneType zoneType,boolean withZoonCode){
    	// Returns the input itself when its SRID is not one of the four geographic codes.
    	CoordinateSystem coordSystem = coordSystemFrom;
    	int zoneNumber = 0;
    	// 根据经度计算分带号
    	if (zoneType == ZoneType.ZoneType3)
    	{
    		// The int cast binds before the division, so both formulas use integer division.
    		// Example: center 116.4 gives (int)114.9 = 114, 114 / 3 = 38, plus 1 = zone 39 for
    		// 3-degree; for 6-degree it gives 116 / 6 = 19, plus 1 = zone 20. Any zone type other
    		// than ZoneType3 takes the 6-degree formula.
    		zoneNumber = (int)(center-1.5) / 3 + 1;
    	}
    	else
    	{
    		zoneNumber = (int)center / 6 + 1;
    	}
    	switch (coordSystemFrom.getSrid()) 
    	{
		case CoordinateSystem.SRID_BJ54:
			coordSystem = createProjectBeijing1954(zoneType, zoneNumber, withZoonCode);
			break;
		case CoordinateSystem.SRID_CGCS2000:
			coordSystem = createProjectCGCS2000(zoneType, zoneNumber, withZoonCode);
			break;
		case CoordinateSystem.SRID_WGS84:
			coordSystem = createProjectWGS84(zoneType, zoneNumber, withZoonCode);
			break;
		case CoordinateSystem.SRID_XIAN80:
			coordSystem = createProjectXian1980(zoneType, zoneNumber, withZoonCode);
			break;

		default:
			break;
		}
       return coordSystem;
    }
    
    /**
     * Web Mercator gets the ±20037508.34279 m square; every other system gets a fixed ±999999999
     * range on both axes, as do the other three bound getters.
     */
    public double getXMin()
    {
    	if (isWebMercator())
    	{
    		return -20037508.34279; 
    	}
    	else
    	{
    		return -999999999;
    	}
    }
    
    public double getXMax()
    {
    	if (isWebMercator())
    	{
    		return 20037508.34279; 
    	}
    	else
    	{
    		return 999999999;
    	}
    }
    
    public double getYMin()
    {
    	if (isWebMercator())
    	{
    		return -20037508.34279; 
    	}
    	else
    	{
    		return -999999999;
    	}
    }
    
    public double getYMax()
    {
    	if (isWebMercator())
    	{
    		return 20037508.34279; 
    	}
    	else
    	{
    		return 999999999;
    	}
    }
    
    public String getName()
    {
    	return CoordinateSystemHelper.GetCoordDescription(srid);
    }
    
    /**
     * For geographic systems, any bound outside ±180 for x or ±90 for y is replaced by the extreme
     * for its role, not by the nearer edge: an xMin of 200 becomes -180 and an xMax of -190
     * becomes 180. Web Mercator applies ±20037508.34279 to both axes in the same way; every other
     * system leaves the envelope untouched.
     */
    public void limitExtent(Envelope envelope) {
        double xMin = envelope.getXMin();
        double xMax = envelope.getXMax();
        double yMin = envelope.getYMin();
        double yMax = envelope.getYMax();
        // Checked before Web Mercator; 900913 is not geographic, so at most one branch applies.
        if (isGeographicCoordinateSystem()) {
            if (xMin < -180 || xMin > 180)
                xMin = -180.0f;
            if (xMax < -180 || xMax > 180)
                xMax = 180.0f;
            if (yMin < -90 || yMin > 90)
                yMin = -90.0f;
            if (yMax < -90 || yMax > 90)
                yMax = 90.0f;
            envelope.setXMin(xMin);
            envelope.setXMax(xMax);
            envelope.setYMin(yMin);
            envelope.setYMax(yMax);
            return;
        }
        else if (isWebMercator()) {
            if (xMin < -20037508.34279 || xMin > 20037508.34279)
                xMin = -20037508.34279;
            if (xMax < -20037508.34279 || xMax > 20037508.34279)
                xMax = 20037508.34279;
            if (yMin < -20037508.34279 || yMin > 20037508.34279)
                yMin = -20037508.34279;
            if (yMax < -20037508.34279 || yMax > 20037508.34279)
                yMax = 20037508.34279;
            envelope.setXMin(xMin);
            envelope.setXMax(xMax);
            envelope.setYMin(yMin);
            envelope.setYMax(yMax);
            return;
        }

    }
    
}
