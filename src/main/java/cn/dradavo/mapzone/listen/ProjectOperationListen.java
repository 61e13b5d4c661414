package cn.dradavo.mapzone.listen;

import android.content.Context;

import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.bean.ProjectCheckErrorBean;

/**
 * 工程操作监听
 */
public interface ProjectOperationListen {

    /**
     * 打开工程前
     * @param strProjectName：打开的工程名
     * @param context ：上下文
     * @return ：返回错误信息
     */
    List<ProjectCheckErrorBean> beforeProjectOpenOperation(String strProjectName, Context context);

}
