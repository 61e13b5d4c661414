package com.draderio.mapzone.data.provider;

import com.draderio.mapzone.data.core.GISTable;

/**
 * gis数据接口
 * The gis data interface
 */
public interface IGISDataProvider {
    /**
     * 创建GIS数据提供者
     * Create the GIS data provider
     *
     * @param path 路径
     *             The path
     * @return boolean 是否创建成功，成功为true反之不成功
     *                 Successful creation whether to true is successful otherwise it fails.
     */
    boolean create(final String path);
    /**
     * 打开GIS数据提供者
     * Open the GIS data provider
     *
     * @param path 路径
     *             The path
     * @return boolean 是否打开成功，成功为true反之不成功
     *                 Open successfully whether to true is successful otherwise it fails.
     */
    boolean open(final String path);
    /**
     * 取得GIS层数量
     * Get the GIS layer number
     *
     * @return int型的GIS层数量
     *             The GIS layer number of int type
     */
    int getGISTableCount();
    /**
     * 创建GIS数据表
     * Create the GIS list
     *
     * @return GISTable型的新建对象
     *                  New object of GISTable type
     */
    GISTable createGISTable();
    /**
     * 获取GIS数据表
     * Get the GIS list
     *
     * @param table 表名称
     *              List Name
     * @return GISTable型的新建对象
     *                  New object of GISTable type
     */
    GISTable getGISTable(final String table);
    /**
     * 获取GIS数据表
     * Get the GIS list
     *
     * @param index 索引
     *              The index
     * @return GISTable型的新建对象
     *                  New object of GISTable type
     */
    GISTable getGISTable(int index);
    /**
     * 关闭GIS数据库
     * CLose the GIS database
     */
    void close();
}
