/*
 * Holds process-wide GPS filtering and track-recording settings as static members, with no
 * instance state. The public constants are fixed. The other values change only through static
 * setters, which apply no range checks, so a change made anywhere is seen by every later caller.
 */
package main.cn.dradavo.mapzone.map_controls.gis.track;

/*
 * 用于存放GPS及地理计算相关的 环境变量参数
 */
public class Environment {

	public static final int DIST_QUEUE_SIZE = 5;//判断滤波时的过度缓存长度

	// 三大采集gps过滤精度
	// 误差和最大速度精度
	public static final float MAX_ACCURACY_ALLOWED = 200f; // 最大允许gps误差(米)——放宽松些
	public static final float ABNORMAL_SPEED_TIMES = 8.0f;// 当前点与前一个点的速度/gps允许速度的比例，超过就认为是异常缓冲点
	// 卡尔曼滤波之后的用于判定静止状态的精度和容差
	
	private static long minGPSEventInterval = 3000L;
	/**
	 * 5 * 60L evaluates to the long 300, and the getter returns that bare number.
	 */
	private static long maxTimeSpan = 5 * 60L;
	/**
	 * Record and upload thresholds default to 5 and 25; nothing here keeps the upload one at or
	 * above the record one.
	 */
	private static long minDistanceforRecord = 5L;
	private static long minDistanceforUpload = 25L;
	
	/**
	 * Both filter switches start enabled.
	 */
	private static boolean isUseGpsFixFilter = true;
	private static boolean isUseDouglas = true;
	/**
	 * The long literal 4L widens to the double 4.0.
	 */
	private static double douglasParameter = 4L;
	private static float KALMAN_MIN_ACCURACY = 15.0f; // 卡尔曼允许最小gps误差(米)
	private static float KALMAN_MIN_SPEED = 10.3f; // 卡尔曼允许最小gps速度(m/s)
	
	public static long getMaxTimeSpan() {
		return maxTimeSpan;
	}
	/**
	 * Each setter overwrites the shared static value as given, so zero or a negative value passes
	 * straight to later getter calls.
	 */
	public static void setMaxTimeSpan(long maxTimeSpan) {
		Environment.maxTimeSpan = maxTimeSpan;
	}
	public static long getMinDistanceforRecord() {
		return minDistanceforRecord;
	}
	public static void setMinDistanceforRecord(long minDistanceforRecord) {
		Environment.minDistanceforRecord = minDistanceforRecord;
	}
	public static long getMinDistanceforUpload() {
		return minDistanceforUpload;
	}
	public static void setMinDistanceforUpload(long minDistanceforUpload) {
		Environment.minDistanceforUpload = minDistanceforUpload;
	}
	public static long getMinGPSEventInterval() {
		return minGPSEventInterval;
	}
	public static void setMinGPSEventInterval(long minGPSEventInterval) {
        Environment.minGPSEventInterval = minGPSEventInterval;
	}
	
	public static boolean isUseGpsFixFilter() {
		return isUseGpsFixFilter;
	}
	public static void setUseGpsFixFilter(boolean isUseGpsFixFilter) {
		Environment.isUseGpsFixFilter = isUseGpsFixFilter;
	}
	
	public static boolean isUseDouglas() {
		return isUseDouglas;
	}
	public static void setUseDouglas(boolean isUseDouglas) {
		Environment.isUseDouglas = isUseDouglas;
	}
	
	public static double getDouglasParameter() {
		return douglasParameter;
	}
	public static void setDouglasParameter(double douglasParameter) {
		Environment.douglasParameter = douglasParameter;
	}
	
	public static float getKALMAN_MIN_ACCURACY() {
		return KALMAN_MIN_ACCURACY;
	}
	public static void setKALMAN_MIN_ACCURACY(float kALMAN_MIN_ACCURACY) {
		KALMAN_MIN_ACCURACY = kALMAN_MIN_ACCURACY;
	}
	public static float getKALMAN_MIN_SPEED() {
		return KALMAN_MIN_SPEED;
	}
	public static void setKALMAN_MIN_SPEED(float kALMAN_MIN_SPEED) {
		KALMAN_MIN_SPEED = kALMAN_MIN_SPEED;
	}
	
}
