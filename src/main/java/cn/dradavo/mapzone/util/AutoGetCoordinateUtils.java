/*
 * Turns a user's choice of coordinate projection method into a target SRID and a display name for
 * the UI. The option list's order defines a zero-based index, and
 * getProjectionMethodSelectPosition derives that index from a stored method number.
 * getCoorSystemSridByProjectionMethod maps the index to a real SRID or to a marker value (-100, 3,
 * 6). getProjectionCoordinateSystemName then turns that value into a label.
 */
package cn.dradavo.mapzone.util;

import com.calvira.dradavo.utils.MZLog;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystem;
import main.cn.dradavo.mapzone.map_controls.gis.geometry.coordinatesystem.CoordinateSystemHelper;

/**
 * 自动获取坐标时投影方式相关的工具类
 **/
public class AutoGetCoordinateUtils {
    /**
     * 获取提交坐标时，对应的投影方式数据列表
     */
    public static String[] getCoordinateProjectionMethod() {
        // The array order is the index that the SRID switch relies on, so reordering entries
        // changes which projection each position selects.
        String[] projectionMethodArray = new String[]{"投影方式1：原始坐标，不投影", "投影方式2：投影到图层坐标系",
                "投影方式3：投影到指定坐标系", "投影方式4：投影到图层对应椭球的3度分带",
                "投影方式5：投影到图层对应椭球的6度分带"};
        return projectionMethodArray;
    }

    /**
     * 获取提交坐标时，对应的投影方式选中的序号
     */
    public static int getProjectionMethodSelectPosition(String projectionMethodStr) {
        MZLog.MZStabilityLog("");
        int projectionMethod = FileUtils.parseStringToInt(projectionMethodStr);
        // Stored methods are one-based: "3" parses to 3 and gives position 2. A parsed 0 stays at
        // position 0 instead of becoming -1.
        return projectionMethod == 0 ? 0 : projectionMethod - 1;
    }

    /**
     * 根据投影方式，获取对应的目标坐标系的 srid
     *
     * @param method               - 投影方式
     * @param layerCurCoorSystemId 当前图层选中坐标系id
     */
    public static int getCoorSystemSridByProjectionMethod(int method, int layerCurCoorSystemId) {
        MZLog.MZStabilityLog("");
        //默认的是WGS84
        int tarCordinateSridId = CoordinateSystem.createWGS84().getSrid();
        // Indices 0–4 follow the option list. Index 0 and any unknown value keep WGS84, and index
        // 1 uses the layer's SRID. Index 2 yields -100 (the user must still pick a system), while
        // 3 and 6 are zone-width markers, not real SRIDs.
        switch (method) {
            //投影方式2：投影到图层坐标系（目标坐标系为图层的srid值）
            case 1:
                tarCordinateSridId = layerCurCoorSystemId;
                break;
            //别的（其他坐标系，需要用户选择）
            case 2:
                tarCordinateSridId = -100;
                break;
            case 3: //投影到图层对应椭球的3度分带
                tarCordinateSridId = 3;
                break;
            case 4: //投影到图层对应椭球的6度分带
                tarCordinateSridId = 6;
                break;
            default:
                //与投影方式1，保持一致
                break;
        }
        return tarCordinateSridId;
    }

    /**
     * 根据 当前的坐标系 + 投影方式 获取 目标投影坐标系的名称
     *
     * @param curCoorSystem 当前所选中的图层的坐标系
     * @param method        - 投影方式
     */
    public static String getProjCoorSystemNameByProjectionMethod(CoordinateSystem curCoorSystem, int method) {
        MZLog.MZStabilityLog("");
        //先根据投影方式确定目标坐标系的 srid，再获取对应的名称描述
        int tarCordinateSridId = AutoGetCoordinateUtils.getCoorSystemSridByProjectionMethod(method, curCoorSystem.getSrid());
        return getProjectionCoordinateSystemName(curCoorSystem, tarCordinateSridId);
    }

    /**
     * 根据目标坐标系 srid 获取其在UI中的描述名称
     */
    public static String getProjectionCoordinateSystemName(CoordinateSystem curCoorSystem, int tarCoorSridId) {
        MZLog.MZStabilityLog("");
        String projectionName = "";
        switch (tarCoorSridId) {
            case -100:
                projectionName = "请选择投影坐标系";
                break;
            case 3:
                projectionName = getCurrentLayerName(curCoorSystem) + "3度分带(加分带)";
                break;
            case 6:
                projectionName = getCurrentLayerName(curCoorSystem) + "6度分带(加分带)";
                break;
            default:
                //1. 投影方式1：原始坐标，不投影
                //  投影方式2：投影到图层坐标系
                //  其他的，走这里
                projectionName = CoordinateSystemHelper.GetCoordDescription(tarCoorSridId);
                break;
        }
        return projectionName;
    }

    /**
     * 获取当前图层地理坐标系的名称（去掉“经纬度”）
     *
     * @param curCoorSystem 当前图层坐标系
     * @return 地理坐标系名称
     */
    private static String getCurrentLayerName(CoordinateSystem curCoorSystem) {
        MZLog.MZStabilityLog("");
        // Uses the layer's underlying geographic system, so a projected layer still reports its
        // ellipsoid name.
        return CoordinateSystem.getCoordinateSystemName(curCoorSystem.getGeographicCoordinateSystem().getSrid()).replace("经纬度", "");
    }
}
