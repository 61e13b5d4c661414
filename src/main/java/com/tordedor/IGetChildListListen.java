/*
 * Base listener for district child lookups: subclasses receive child nodes through onGetChildList,
 * and raw action responses are ignored unless onActionResponse is overridden.
 */
package com.tordedor;

import cn.dradavo.mznet.MzNetListener;

import com.draderio.mapzone.utils.treeadapter.TreeAdapterBean;

import java.io.IOException;
import java.util.List;

/**
 * 根据父节点请求子节点，返回子节点的数组
 */
public abstract class IGetChildListListen implements MzNetListener {

    /**
     * 获取孩子节点集合的监听
     * @param childList 孩子列表信息
     */
    public abstract void onGetChildList(List<TreeAdapterBean> childList);

    @Override
    public void onActionResponse(String t) throws IOException {
    }
}
