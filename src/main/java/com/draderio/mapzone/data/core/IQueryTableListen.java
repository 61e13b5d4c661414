package com.draderio.mapzone.data.core;

import java.util.ArrayList;

public interface IQueryTableListen {

    /**
     * 打开查询窗口时使用，监听当前可查询的图层
     * @param layerTables 当前可查询图层
     * @return 返回新的当前可查询图层列表
     */
    public ArrayList<Table> getQueryTables(ArrayList<Table> layerTables);

}
