package com.lorvetec.api;

import main.cn.dradavo.mapzone.map_controls.gis.giscore.InitGISCore;

/**
 * @brief 加载GIS内核库
 * Loads the native libraries of the GIS core, once per process.
 */
public class InitialSo {

    /**
     * @brief 加载GIS内核库文件 (the same libraries, in the same order, as InitGISCore.LoadLib)
     */
    public static void LoadLib() {
        InitGISCore.LoadLib();
    }
}
