package main.cn.dradavo.mapzone.map_controls.gis.data;

/**
 * WorkspaceType
 * <li>ZDB 数据源
 * <li>GeoJSON 文件数据源
 * <li>FastDB 数据源
 */

public enum WorkspaceType {
    /**
     * getWorkspaceType reports one of these for each feature class.
     */
    WorkspaceZDB,
    WorkspaceGeoJSON,
    WorkspaceFastDB,
}
