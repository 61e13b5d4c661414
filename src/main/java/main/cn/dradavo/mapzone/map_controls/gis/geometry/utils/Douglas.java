/*
 * Thins a GNSS track by the Douglas–Peucker method. readPoint or readPointXY fills the parallel
 * points and statuses lists, optionally smoothing each point through the inner GPSFilter. compress
 * then marks dropped interior points with -1, and getResult copies the rest out as a flat x, y
 * list. Each read resets the filter and both lists, so the steps run in that order for each track.
 */
package main.cn.dradavo.mapzone.map_controls.gis.geometry.utils;

import android.graphics.Point;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.track.Environment;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackPoint;

/**
 * 
 * @ClassName: Douglas
 * @Description: 道格拉斯轨迹点抽稀
 */
public class Douglas {
	
    public List<Point> points = new ArrayList<>();	//	点位列表
    /**
     * Kept in step with points, so index i here describes points.get(i); compress writes -1, and
     * every other entry stays 0.
     */
    public List<Integer> statuses = new ArrayList<>();//	点位状态列表，-1 表示被抽稀
    
	/**
	 * Smoothing state carries from one point to the next, so each read method starts a track with
	 * a fresh filter.
	 */
	private GPSFilter gpsFilter = new GPSFilter();
    /**
     * 
     * @param : trackPoints  GNSS轨迹点
     * @description 读取GNSS轨迹中的轨迹点
     * @return void
     */
    public void readPoint(List<TrackPoint> trackPoints)
    {
    	gpsFilter = new GPSFilter();
    	points.clear();
    	statuses.clear();
        int nSize = trackPoints.size();
        for (int i = 0; i < nSize; i++)
        {
            // Degrees are scaled by one million and truncated to int, so x holds longitude and y
            // latitude; e.g. longitude 116.3974281 becomes 116397428.
            Point point = new Point((int)(trackPoints.get(i).getPointLon() * 1000000), (int)(trackPoints.get(i).getPointLat() *1000000));
            points.add(GPSFilterPoint(point));
            statuses.add(0);
        }
    }
    /**
     * 提供过滤GPS点的方法
     */
    private Point GPSFilterPoint(Point point) {
    	Point filPoint = point;
    	if (Environment.isUseGpsFixFilter()) {
    		// Speed, time and accuracy are passed as 0, so process clamps them to the Environment
    		// minimums; the scaled ints go back to degrees with y as latitude.
    		gpsFilter.setLocation(0, point.y/1000000.0, point.x/1000000.0, 0, 0);
    		filPoint = new Point((int)(gpsFilter.longitude*1000000), (int)(gpsFilter.latitude*1000000));
    	}
    	return filPoint;
    }
    public void readPointXY(List<Integer> trackPoints)
    {
        gpsFilter = new GPSFilter();
        points.clear();
        statuses.clear();
        // Input is flat x0, y0, x1, y1 and so on; integer division drops a trailing odd value,
        // e.g. five values give two points.
        int nSize = trackPoints.size()/2;
        for (int i = 0; i < nSize; i++)
        {
            Point point = new Point(trackPoints.get(i*2), trackPoints.get(i*2+1));
            points.add(GPSFilterPoint(point));
            statuses.add(0);
        }
    }
    
    public static double GetPointDistance(Point pt1, Point pt2) {
    	return Math.sqrt((double) (pt1.x - pt2.x) * (pt1.x - pt2.x) + (double) (pt1.y - pt2.y) * (pt1.y - pt2.y));
    }
    
	/**
	 * Distance from pt to segment AB: d and b are pt's distances to B and A, and c is the segment
	 * length. E.g. A(0,0), B(4,0), pt(2,3) give d = b ≈ 3.606 and c = 4, so the half perimeter is
	 * ≈ 5.606, the Heron area ≈ 6 and the height 2·6/4 = 3.
	 */
	double GetNearestDistance(Point pt_A, Point pt_B, Point pt)
    {
        // pt是否等于B，或pt是否等于A
        double d = GetPointDistance(pt_B, pt);
        if (d <= 1e-5)
            return 0.0;
        double b = GetPointDistance(pt_A, pt);
        if (b <= 1e-5)
            return 0.0;
        // A，B是否重合
        double c = GetPointDistance(pt_A, pt_B);
        if (c <= 1e-5)
            return d;
        // 垂足落在线段外时取到端点的距离
        if (d * d >= b * b + c * c) return b;
        if (b * b >= d * d + c * c) return d;
        //使用海伦公式计算
        double l = (d + b + c) / 2;     //周长的一半
        double s = Math.sqrt(l * (l - d) * (l - b) * (l - c));  //海伦公式求面积
        return 2 * s / c;        //返回点到线的距离（利用三角形面积公式求高）
    }

	/**
	 * @description 道格拉斯点位抽稀
	 * 
	 */
	public void compress(int startIndex, int stopIndex){
		if (Environment.isUseDouglas()) {
			Point pt_A = points.get(startIndex);	//有效点
			Point pt_B = points.get(stopIndex);		//下一个有效点
		    if (stopIndex == startIndex + 1) return;  //无需处理
		    List<Double> d = new ArrayList<Double>();
		    //计算中间各点到首尾连线的距离
		    int i = 0;
		    for(i = startIndex + 1; i < stopIndex; i++){
		    	d.add(GetNearestDistance(pt_A, pt_B, points.get(i)));
		    }
		    
		    double dmax = d.get(0);
		    for(i = 1; i < d.size(); i++){
		    	if(d.get(i) > dmax){
		    		dmax = d.get(i);
		    	}		        
		    }
		    // The comparison is strict, so a maximum exactly equal to the Douglas parameter still
		    // drops the interior points.
		    boolean switchvalue = (dmax > Environment.getDouglasParameter() ? true : false);

		    //最大距离不超过阈值时舍去中间各点，否则在最远点处分割递归处理
		    int midIndex = -1;
		    if (!switchvalue) {
		    	for(i = startIndex + 1; i < stopIndex; i++){
		    		statuses.set(i, -1);
		    	}
		    } else {
		    	for(i = startIndex + 1; i < stopIndex; i++){
		    		// The same call recomputes the distances, so exact equality with dmax matches;
		    		// on ties the loop keeps overwriting, so the last farthest point becomes the
		    		// split.
		    		if(GetNearestDistance(pt_A, pt_B, points.get(i)) == dmax){
		    			midIndex = i; //分割点编号
		    		}
		    	}
		        // The split point is an endpoint of both halves, and compress only marks indices
		        // strictly between its bounds, so split points and range ends stay 0.
		        compress(startIndex, midIndex);
		        compress(midIndex, stopIndex);
		    }			
		}

	}
    
    
	public void getResult(List<Integer> retList) {
		retList.clear();
		for (int i = 0; i < points.size(); i++) {
			if (statuses.get(i) > -1) {
				retList.add(points.get(i).x);
				retList.add(points.get(i).y);
			}
		}
	}
	
	/**
	 * 
	 * @ClassName  GPSFilter 
	 * @Description GPS点滤波类
	 */
	public class GPSFilter
	{
		private static final double MIN_SPEED = 10.31355;	//最小速度
		private static final float MIN_ACCURACY = 15;		//最小精度
	    /**
	     * Negative means no point seen yet, so process takes the first point as the estimate, with
	     * variance accuracy².
	     */
	    private float variance = -1; // 模型预测过程协方差，小于0表示未初始化

	    private double latitude;
	    private double longitude;
	    private long timeLong;
	    
	    /**
	     * 设置最新位置
	     * @param speed		GPS点位速度
	     * @param lat		GPS点位纬度
	     * @param lon		GPS点位经度
	     * @param timeLong	GPS点时间戳
	     * @param accuracy	GPS点位精度
	     */
	    public void setLocation(double speed, double lat, double lon, long timeLong, float accuracy)
	    {
	    	process(speed, lat, lon, timeLong, accuracy);
	    }
	    
	    /**
	     * Updates the estimated location, accuracy, and speed.
	     *
	     * @param lat The supplied latitude
	     * @param lon The supplied longitude
	     * @param accuracy
	     * @param timeLong
	     */
	    public void setState(double lat, double lon, long timeLong ,float accuracy) {
	        this.latitude = lat;
	        this.longitude = lon;
	        this.timeLong = timeLong;
	        this.variance = accuracy * accuracy;
	    }
	    
	    /**
	     * @description GPS点滤波
	     * @param newSpeed	GPS点位速度
	     * @param newLat	GPS点位纬度
	     * @param newLon	GPS点位经度
	     * @param timeLong	GPS点时间戳
	     * @param newAccuracy	GPS点位精度
	     *
	     */
	    public void process(double newSpeed, double newLat, double newLon, long timeLong, float newAccuracy) {
	        if (newAccuracy < Environment.getKALMAN_MIN_ACCURACY()) {newAccuracy= Environment.getKALMAN_MIN_ACCURACY();}
	        if (newSpeed < Environment.getKALMAN_MIN_SPEED()) {newSpeed = Environment.getKALMAN_MIN_SPEED();}
	        if (variance < 0) {
	            // state matrix uninitialized
	            setState(newLat, newLon, timeLong, newAccuracy);
	        } else {
	        	// Prediction adds interval × speed² / 1000 to the variance, using the configured
	        	// minimum event interval rather than timestamp differences. Gain k = variance /
	        	// (variance + accuracy²) then pulls the estimate toward the fix; e.g. variance 100
	        	// and accuracy 10 give k = 0.5, moving halfway and leaving variance 50.
	        	long duration = Environment.getMinGPSEventInterval();
	            if ( duration > 0) {
	                // Can predict: ok
	                variance += duration * newSpeed*newSpeed/1e3;
	                this.timeLong = timeLong;
	            }
	            // gain matrix Identity, newAccuracy uncertainty
	            float k = variance / (variance + (newAccuracy * newAccuracy));
	            //计算点位
	            latitude += k * (newLat - latitude);
	            longitude += k * (newLon - longitude);
	            //修改点位精度
	            variance = (1 - k) * variance;
	        }
	    }

	}
}
