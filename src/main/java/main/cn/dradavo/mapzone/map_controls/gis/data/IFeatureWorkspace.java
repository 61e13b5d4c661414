package main.cn.dradavo.mapzone.map_controls.gis.data;

import com.draderio.mapzone.data.provider.IDataProvider;

/**
 * 实现文件系统读取方式接口
 *
 */
public interface IFeatureWorkspace {

    /***
     * 获取数据库句柄
     * @return
     */
    public long getDBHandle();

    /**
     * 初始化连接池
     *
     * @param pSourcePath 
     */
    public void initPool(String pSourcePath);
    
    /**
     * 创建
     *
     * @param pSourcePath
     * @return
     */
    public boolean create(String pSourcePath);

    /**
     * 打开工作空间
     *
     * @param pSourcePath
     * @return
     */
    public boolean open(String pSourcePath);

    /**
     * 关闭工作空间
     *
     * @return
     */
    public boolean close();

    /**
     * 获取数据提供器；
     *
     * @return
     */
    public IDataProvider getDataProvider();

    /**
     * 获取资源路径地址
     *
     * @return
     */
    public String getSourcePath();
    
    /**
     * 获取特征数据量
     *
     * @return
     */
    public int getFeatureClassCount();

    /**
     * 获取特征数据
     *
     * @param index
     * @return
     */
    public IFeatureClass getFeatureClass(int index);

    /**
     * 获取特征数据
     *
     * @param pName
     * @return
     */
    public IFeatureClass getFeatureClass(String pName);

    /**
     * 创建特征数据
     *
     * @param pFieldInfos
     * @param pName
     * @param pAliasName
     * @param pGeometryType
     * @return
     */
    IFeatureClass createFeatureClass(IFieldInfos pFieldInfos, String pName, String pAliasName, int pGeometryType, int pBaseGeoType, int pCoordinateType, int pWorkspaceType);

    /**
     * 根据别名获取特征数据
     *
     * @param pAliasName
     * @return
     */
    IFeatureClass getFeatureClassByAliasName(String pAliasName);
}
