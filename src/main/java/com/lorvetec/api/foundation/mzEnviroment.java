/*
 * Sets and reads the GIS core's global settings: the spatial reference config path, the data
 * backup path, the root path, and the core version. Each method passes its argument straight to a
 * static native function and returns its result; no value is kept in Java. Because the natives are
 * static and take no handle, every instance reads and writes the same settings. The native library
 * must be loaded first (InitialSo.LoadLib does this), or the JVM throws UnsatisfiedLinkError.
 */
package com.lorvetec.api.foundation;

/**
 * @brief GIS内核环境：路径与版本
 * The GIS core's environment: its configuration paths and version.
 */
public class mzEnviroment {

    /**
     * @brief 设置空间参考坐标系系统文件配置路径
     */
    public void setSpatialReferenceConfigFilePath(String strPath) {
        mzenviroment_SetSpatialReferenceConfigFilePath(strPath);
    }

    /**
     * @brief 返回空间参考坐标系系统文件配置路径
     */
    public String getSpatialReferenceConfigFilePath() {
        return mzenviroment_GetSpatialReferenceConfigFilePath();
    }

    /**
     * @brief 设置数据备份路径
     */
    public void SetDataBackupPath(String strPath) {
        mzenviroment_SetDataBackupPath(strPath);
    }

    /**
     * @brief 返回数据备份路径
     */
    public String GetDataBackupPath() {
        return mzenviroment_GetDataBackupPath();
    }

    /**
     * @brief 设置根目录
     */
    public void SetRootPath(String strPath) {
        mzenviroment_SetRootPath(strPath);
    }

    /**
     * @brief 返回根目录
     */
    public String GetRootPath() {
        return mzenviroment_GetRootPath();
    }

    /**
     * @brief 内核版本号
     */
    public String getVersion() {
        return mzenviroment_GetVersion();
    }

    /**
     * No handle is passed, so these calls act on settings shared by the whole process, not on this
     * object.
     */
    private static native void mzenviroment_SetSpatialReferenceConfigFilePath(String strPath);

    private static native String mzenviroment_GetSpatialReferenceConfigFilePath();

    private static native void mzenviroment_SetDataBackupPath(String strPath);

    private static native String mzenviroment_GetDataBackupPath();

    private static native void mzenviroment_SetRootPath(String strPath);

    private static native String mzenviroment_GetRootPath();

    private static native String mzenviroment_GetVersion();
}
