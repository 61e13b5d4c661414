package main.cn.dradavo.mapzone.map_controls.gis.tile;

/**
 * 本地瓦片离线、在线设置 回调接口
 */

public interface MzTileSettingCallback {
    /**
     * 在线瓦片本地存放路径
     */
    String getTileOfflineRootPath();

    /**
     * 下载瓦片网络设置
     */
    int getTileDownLoadNetSetting();

    /**
     * 加载瓦片网络设置
     */
    int getTileLoadNetSetting();
}
