package main.cn.dradavo.mapzone.map_controls.gis.data;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.IBaseFeatureClass;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.Envelope;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.map.ICancel;

/**
 * IFeature records go through addFeature, updateFeature and deleteFeature. Table rows go through
 * updateDataRow and deleteDataRow, which override the base interface. rendererQuery takes a
 * QueryFilter carrying envelope, where text and resolution, plus an ICancel for stopping a long
 * query. Coordinates read from this class are valid as is only when getCoordinateSystem matches
 * the map's system; otherwise they must be transformed first.
 */
public interface IFeatureClass extends IBaseFeatureClass {
    /**
     * Feature子类型
     *
     * @return
     */
    public GeometryType getGeometryType();
    
    /**
     * Workspace类型
     * @return
     */
    public WorkspaceType getWorkspaceType();

    /**
     * 唯一标识本Feature类型的地图坐标系，如果坐标系一致，则可以直接读取坐标数据，否则需要先进行转换
     *
     * @return
     */
    public CoordinateSystem getCoordinateSystem();


    /**
     * 设置坐标系
     * @param coordinateSystem
     */
    public void setCoordinateSystem(CoordinateSystem coordinateSystem);
    
    /**
     * 地理范围
     *
     * @return
     */
    public Envelope GetEnvelope();

    /**
     * 获取名称，英文唯一标识，便于程序化管理
     *
     * @return
     */
    public String getName();

    /**
     * 获取显示名称，中文，便于用户读取
     *
     * @return
     */
    public String getAliasName();


    /**
     * 对应workspace
     *
     * @return
     */
    public IFeatureWorkspace getWorkspace();

    /**
     * 字段信息数组
     *
     * @return
     */
    public IFieldInfos getFieldInfos();

    /**
     * 创建新的Feature对象，注意Feature对象不含ID,只有执行addFeature后才会产生ID
     *
     * @return
     */
    public IFeature createFeature();

    /**
     * 添加记录
     *
     * @param feature
     * @return
     */
    public boolean addFeature(IFeature feature);


    /**
     * 更新记录，如果用户修改并自己维护的话可更新，通常使用FeatureCursor更新即可
     *
     * @param feature
     * @return
     */
    public boolean updateFeature(IFeature feature);

    /**
     * 删除记录，如果用户修改并自己维护的话可更新，通常使用FeatureCursor删除即可
     *
     * @param feature
     * @return
     */
    public boolean deleteFeature(IFeature feature);

    /**
     * 更新数据行
     *
     * @param dataRow
     * @return
     */
    @Override
    public boolean updateDataRow(DataRow dataRow);

    /**
     * 删除数据行
     *
     * @param dataRow
     * @return
     */
    @Override
    public boolean deleteDataRow(DataRow dataRow);

    /**
     * 查询
     *
     * @param filter
     * @return
     */
    public IFeatureCursor rendererQuery(QueryFilter filter, ICancel cancel);
}
