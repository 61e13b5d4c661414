/*
 * Keeps one shared set of GPS readings and turns successive fixes into running averages. Callers
 * store the newest fix through the setters, add to the counter with setGpsCount, and then call the
 * average getters, which fold the current reading into the stored mean.
 */
package com.draderio.mapzone.uniform.panel.utils;

import android.util.Log;

/**
 * GPS定位相关数据统计信息类，用于求平均值，单例模式
 */
public class GPSStatistics {
	
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static GPSStatistics instance = null;
	
	/**
	 * 经度
	 */
	private double longitude = 0;
	
	/**
	 * 纬度
	 */
	private double latitude = 0;
	
	/**
	 * 高程
	 */
	private double altitude = 0;
	
	/**
	 * 精度
	 */
	private float accuracy = 0;
	
	/**
	 * GPS时间
	 */
	private String gpsTime;
	
	/**
	 * 数据计数器
	 */
	private int gpsCount = 0; 
	
	/**
	 * 平均经度(用于存放求到的平均值)
	 */
	private double avgLon;
	
	/**
	 * 平均纬度(用于存放求到的平均值)
	 */
	private double avgLat;
	
	/**
	 * 平均高程(用于存放求到的平均值)
	 */
	private double avgAlt;
	
	private GPSStatistics() {}
	
	public static GPSStatistics getInstance(){
		if(instance == null){
			instance = new GPSStatistics();
		}
		return instance;
	}

	/**
	 * @return 返回二维的横坐标
	 */
	public double getLongitude() {
		return longitude;
	}

	/**
	 * @param longitude 二维的横坐标
	 */
	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	/**
	 * @return 返回二维的纵坐标
	 */
	public double getLatitude() {
		return latitude;
	}

	/**
	 * @param latitude 二维的纵坐标
	 */
	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	/**
	 * @return 返回高程
	 */
	public double getAltitude() {
		return altitude;
	}

	/**
	 * @param altitude 高程
	 */
	public void setAltitude(double altitude) {
		this.altitude = altitude;
	}

	public String getGpsTime() {
		return gpsTime;
	}

	public void setGpsTime(String dateStr) {
		this.gpsTime = dateStr;
	}
	
	/**
	 * 累加参与求平均的点的个数
	 * @param num gps定位改变一次点的个数增量（1代表改变）
	 */
	public void setGpsCount(int num){
		// Adds to the count rather than replacing it. Passing 1 for each new fix keeps the count
		// equal to the number of readings averaged.
		this.gpsCount += num;
	}
	
	/**
	 * 返回平均经度
	 * @return gps 经度平均值
	 */
	public double getAvgLon(){
		Log.i("GPS", "before: gpsCount = " + gpsCount + ", avgLon = " + avgLon + ", longi = " + longitude);
		if(gpsCount > 0){
			// This is an incremental mean: with gpsCount 2, avgLon 10 and longitude 14, the result
			// is (1*10 + 14) / 2 = 12. Each call folds the reading in again, so call it once per
			// counter increment. With a zero count, the stored value comes back unchanged.
			avgLon = ((gpsCount - 1) * avgLon + longitude) 
					/ gpsCount;
		}
		Log.i("GPS", "after : gpsCount = " + gpsCount + ", avgLon = " + avgLon + ", longi = " + longitude);
		return avgLon;
	}
	
	/**
	 * 返回平均纬度
	 * @return gps 纬度平均值
	 */
	public double getAvgLat(){
		if(gpsCount > 0){
			// Same update as the longitude average, but with its own stored mean, so each average
			// getter advances on its own.
			avgLat = ((gpsCount - 1) * avgLat + latitude) 
					/ gpsCount;
		}
		return avgLat;
	}
	
	/**
	 * 返回平均高程
	 * @return gps 高程平均值
	 */
	public double getAvgAlt(){
		if(gpsCount > 0){
			avgAlt = ((gpsCount - 1) * avgAlt + altitude) 
					/ gpsCount;
		}
		return avgAlt;
	}
	
	/**
	 * @return gps精度
	 */
	public float getAccuracy() {
		return accuracy;
	}

	/**
	 * @param accuracy gps精度
	 */
	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}
	
}
