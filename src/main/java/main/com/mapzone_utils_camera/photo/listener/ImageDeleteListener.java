package main.com.mapzone_utils_camera.photo.listener;

import java.util.List;

import main.com.mapzone_utils_camera.bean.ImagePicBean;

/**
 * 图片删除接口
 */

public interface ImageDeleteListener {

    /**
     * 把选中了的图片列表删除
     * @param deleteDataList 要被删除掉的数据列表
     */
    boolean deleteDataList(List<ImagePicBean> deleteDataList);
}
