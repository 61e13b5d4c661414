package main.cn.dradavo.mapzone.map_controls.gis.giscore;

import android.content.Context;

import com.lorvetec.api.foundation.mzEnviroment;

/**
 * 初始化GIS内核类，包括加载内核库和初始化相关参数
 * @ClassName: InitGISCore
 */
public class InitGISCore {
	
	//全局上下文
	private static Context context;
	//GIS内核环境类
	private static mzEnviroment enviroment = new mzEnviroment();
	
	public static Context getContext() {
		return context;
	}

	/**
	 * Held in a static field for the whole process and shared by all callers.
	 */
	public static void setContext(Context context) {
		InitGISCore.context = context;
	}

	/**
	 * @Method LoadLib
	 * @description 加载GIS内核库文件
	 * @return void
	 */
	public static void LoadLib(){
		// Must run before any class calls into these native libraries. If one library is missing,
		// System.loadLibrary throws UnsatisfiedLinkError and the libraries listed before it stay
		// loaded.
		System.loadLibrary("mzsqlite3");
		System.loadLibrary("mzfoundation");
		System.loadLibrary("mzmathlib");
		System.loadLibrary("topolib");
		System.loadLibrary("mzLayerCmps");
		System.loadLibrary("mzspatialreference");
		System.loadLibrary("mzgeometry");
		System.loadLibrary("mzspatialrelation");
		System.loadLibrary("mzspatialdatabase");
		System.loadLibrary("mzreplica");
		System.loadLibrary("mzsuperauthority");
		System.loadLibrary("mapzone_api");
	}
	
    /**
     * @Method setSpatialRefPath
     * @param spatialRefPath 空间参考坐标系系统文件配置路径
     * @description 设置空间参考坐标系系统文件配置路径
     * @return void
     */
    public static void setSpatialRefPath(String spatialRefPath){
    	// All paths are stored in the single static environment, so they apply process-wide.
    	enviroment.setSpatialReferenceConfigFilePath(spatialRefPath);
    }
    
    /**
     * @Method getSpatialRefPath
     * @description 返回空间参考坐标系系统文件配置路径
     * @return String
     */
    public static String getSpatialRefPath(){
    	return enviroment.getSpatialReferenceConfigFilePath();
    }
    
    /**
     * @param databackPath 数据备份路径
     * @description 设置数据备份路径
     * @return void
     */
    public static void setDataBackupPath(String databackPath){
    	enviroment.SetDataBackupPath(databackPath);
    }
    /**
     * @description 返回备份路径
     * @return String
     */
    public static String getDataBackupPath(){
    	return enviroment.GetDataBackupPath();
    }

    /**
     * @param rootPath 根目录
     * @description 设置根目录
     * @return void
     */
    public static void setRootPath(String rootPath){
    	enviroment.SetRootPath(rootPath);
    }
    
    /**
     * @description 返回根目录
     * @return String
     */
    public static String getRootPath(){
    	return enviroment.GetRootPath();
    }
    
    /**
     * @description 获取内核版本号
     * @return String
     */
    public static String getMapzoneAPIVersion(){
    	// Returns the version reported by the loaded native library, which needs LoadLib to have
    	// run.
    	return enviroment.getVersion();
    }
}
