/*
 * Opens an SQLite-backed native data source through mzProviderManager and exposes each of its
 * vector datasets as a ZDBFeatureClass. The classes are kept in three views: an ordered list plus
 * maps by name and by alias. open clears and rebuilds all three, and createFeatureClass adds new
 * datasets to all three through registFeatureClass. The lookups, createFeatureClass, getDBHandle
 * and getDataProvider all read dataSource, so create or open has to run first. initPool fills the
 * shared BaseObjectPool with separately opened workspaces for one path.
 */
package main.cn.dradavo.mapzone.map_controls.gis.data.zdbimp;

import android.text.TextUtils;

import com.lorvetec.api.spatialdatabase.mzDataSource;
import com.lorvetec.api.spatialdatabase.mzDatasetVector;
import com.lorvetec.api.spatialdatabase.mzProviderManager;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;
import com.draderio.mapzone.data.provider.UniNativeDB;
import com.calvira.dradavo.utils.MZLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import main.cn.dradavo.mapzone.map_controls.assist.pool.BaseObjectPool;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureClass;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFeatureWorkspace;
import main.cn.dradavo.mapzone.map_controls.gis.data.IFieldInfos;

public class ZDBWorkspace implements IFeatureWorkspace {

    private mzDataSource dataSource;
    /**
     * Every class added goes into this list and both maps; with a duplicate name or alias the
     * later class replaces the earlier one in that map, while the list keeps both.
     */
    private ArrayList<IFeatureClass> featureClasses = new ArrayList<>();
    private HashMap<String, IFeatureClass> featureClassesMap = new HashMap<>();
    private HashMap<String, IFeatureClass> featureClassesAliasNameMap = new HashMap<>();
    private String sourcePath;

    /**
     * 创建地图数据源
     *
     * @param source 地图文件全路径
     * @return
     */
    @Override
    public boolean create(String source) {
        boolean result = false;
        this.dataSource = mzProviderManager.CreateMZDataSourceBySqlLite(12, source);
        if (this.dataSource != null) {
            File zdbFile = new File(source);
            // The native Create call is made only when the file already exists; otherwise
            // sourcePath is left unchanged and the method returns false.
            if (!zdbFile.exists()) {

            } else {
                this.sourcePath = source;
                result = this.dataSource.Create();
            }
        }
        return result;
    }

    /**
     * 打开地图数据源
     *
     * @param source 地图文件全路径
     * @return
     */
    @Override
    public boolean open(String source) {
        MZLog.MZStabilityLog("source = " + source);
        boolean result = false;
        this.sourcePath = source;
        // All three lookup collections are cleared before reopening, so a second open on the same
        // object does not keep classes from the previous source; this happens even when the new
        // source then fails to open.
        featureClasses.clear();
        featureClassesMap.clear();
        featureClassesAliasNameMap.clear();

        this.dataSource = mzProviderManager.CreateMZDataSourceBySqlLite(12, source);
        if (this.dataSource == null) {

        } else {
            int fcCount = dataSource.GetDatasetCount();
            for (int i = 0; i < fcCount; i++) {
                mzDatasetVector dv = dataSource.GetDatasetByIndex(i);
                String Name = dv.GetName();
                // Datasets with a null or empty name are skipped and never become feature classes.
                if (TextUtils.isEmpty(Name)) {
                    continue;
                }
                IFeatureClass fc = new ZDBFeatureClass(this, dv);
                featureClasses.add(fc);
                featureClassesMap.put(fc.getName(), fc);
                featureClassesAliasNameMap.put(fc.getAliasName(), fc);
            }

            // 设置数据库繁忙超时
            long ptr = dataSource.GetDataSourceInnerPtr();
            // Applies DataManager.DB_BUSY_TIMEOUT through a UniNativeDB wrapper around the data
            // source's native handle; this is reached only when the data source was created.
            UniNativeDB nativeDB = new UniNativeDB(ptr);
            nativeDB.setsetBusyTimeout(DataManager.DB_BUSY_TIMEOUT);
            result = true;
        }

        return result;
    }

    @Override
    public void initPool(String source) {
        // Each pooled entry is a new workspace that opens its own data source, stored in the
        // default pool under the source path; the count comes from
        // BaseObjectPool.getDefaultQueueSize.
        int defaultSize = BaseObjectPool.getDefaultQueueSize();
        for (int i = 0; i < defaultSize; i++) {
            ZDBWorkspace workspace = new ZDBWorkspace();
            workspace.open(source);
            BaseObjectPool.getDefault().putObject(source, workspace);
        }
    }

    @Override
    public String getSourcePath() {
        return this.sourcePath;
    }

    /**
     * 关闭地图数据源
     *
     * @return
     */
    @Override
    public boolean close() {
        // Disposes this workspace's native data source, then calls clear on the default
        // BaseObjectPool, which is shared and not limited to this workspace's path.
        dataSource.dispose();

        // 清除所有的工作空间
        BaseObjectPool.getDefault().clear();

        return false;
    }

    /**
     * 获取该地图数据源要素类数量
     *
     * @return
     */
    @Override
    public int getFeatureClassCount() {
        return featureClasses.size();
    }

    /**
     * 根据索引获取要素类
     *
     * @param index 索引
     * @return
     */
    @Override
    public IFeatureClass getFeatureClass(int index) {
        // Indexes follow the order of addition: first the datasets in the order open read them,
        // then classes from createFeatureClass. An out-of-range index throws
        // IndexOutOfBoundsException.
        return featureClasses.get(index);
    }

    /**
     * 根据名称获取要素类
     *
     * @param name 名称
     * @return
     */
    @Override
    public IFeatureClass getFeatureClass(String name) {
        return featureClassesMap.get(name);
    }

    /**
     * 根据别名获取要素类
     *
     * @param aliasName 别名
     * @return
     */
    @Override
    public IFeatureClass getFeatureClassByAliasName(String aliasName) {
        return featureClassesAliasNameMap.get(aliasName);
    }

    /**
     * 创建要素类
     *
     * @param pFieldInfos 字段信息
     * @param strName     图层全局唯一标识和表名
     * @param strAliasName  图层名称
     * @param nType       图层类型
     * @param nSrid       坐标系
     * @param nDimension  维度
     * @param nIndexType  空间索引类型
     * @return
     */
    @Override
    public IFeatureClass createFeatureClass(IFieldInfos pFieldInfos, String strName, String strAliasName, int nType,
                                            int nSrid, int nDimension, int nIndexType) {
        // Only ZDBFieldInfos is accepted, because its native mzFieldInfos is what the data source
        // call takes.
        ZDBFieldInfos zdbFieldInfos = (ZDBFieldInfos) pFieldInfos;
        mzDatasetVector mzdatasetVectror = dataSource.CreateDatasetVector(zdbFieldInfos.getInnerFieldInfos(), strName,
                strAliasName, nType, nSrid, nDimension, nIndexType);
        if (mzdatasetVectror == null) {
            return null;
        } else {
            // The dataset is opened before wrapping if the native layer returned it closed.
            if (!mzdatasetVectror.IsOpen()) {
                mzdatasetVectror.Open();
            }
            ZDBFeatureClass zdbFeatureClass = new ZDBFeatureClass(this, mzdatasetVectror);
            // Registering makes the new class visible to getFeatureClass,
            // getFeatureClassByAliasName and getFeatureClassCount right away, without reopening.
            registFeatureClass(zdbFeatureClass);
            return zdbFeatureClass;
        }
    }

    @Override
    public long getDBHandle() {
        return dataSource.GetDataSourceInnerPtr();
    }

    /**
     * 获取数据提供者
     *
     * @return
     */
    @Override
    public IDataProvider getDataProvider() {
        // A new provider is built on every call around the same native handle and sourcePath.
        SQLiteDataProvider dataProvider = new SQLiteDataProvider(getDBHandle(), this.sourcePath, false);

        return dataProvider;
    }

    /**
     * 注册要素类
     *
     * @param zdbFeatureClass
     */
    public void registFeatureClass(ZDBFeatureClass zdbFeatureClass) {
        featureClasses.add(zdbFeatureClass);
        featureClassesMap.put(zdbFeatureClass.getName(), zdbFeatureClass);
        featureClassesAliasNameMap.put(zdbFeatureClass.getAliasName(), zdbFeatureClass);
    }


}
