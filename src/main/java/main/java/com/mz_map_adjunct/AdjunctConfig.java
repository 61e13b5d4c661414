/*
 * Holds the attachment download settings that AdjunctManager.setAdjunctConfig stores: a download
 * switch, a server address, a relative storage path and an integer mode. The constructor sets all
 * four values together, and the setters can change them one at a time afterwards.
 */
package main.java.com.mz_map_adjunct;

/**
 * 附件配置类
 *
 */

public class AdjunctConfig {
    private boolean isAllowedDownloadAdjunct = false;// 是否允许下载附件
    private String serviceAddress;// 实例服务器地址
    private String relativePath;// 附件相对路径
    /**
     * No range is enforced here; any int given to the constructor or to setDownloadMode is stored
     * as it is.
     */
    private int downloadMode;// 下载附件方式

    /**
     * @param isAllowedDownloadAdjunct 是否下载附件
     * @param serviceAddress           实例地址
     * @param relativePath             附件存储地址
     * @param downloadMode             下载模式
     */
    public AdjunctConfig(boolean isAllowedDownloadAdjunct,
                         String serviceAddress, String relativePath, int downloadMode) {
        this.isAllowedDownloadAdjunct = isAllowedDownloadAdjunct;
        this.serviceAddress = serviceAddress;
        this.relativePath = relativePath;
        this.downloadMode = downloadMode;
    }

    public boolean isAllowedDownloadAdjunct() {
        return isAllowedDownloadAdjunct;
    }

    public void setAllowedDownloadAdjunct(boolean isAllowedDownloadAdjunct) {
        this.isAllowedDownloadAdjunct = isAllowedDownloadAdjunct;
    }

    public String getServiceAddress() {
        return serviceAddress;
    }

    public void setServiceAddress(String serviceAddress) {
        this.serviceAddress = serviceAddress;
    }

    public String getRelativePath() {
        return relativePath;
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public int getDownloadMode() {
        return downloadMode;
    }

    public void setDownloadMode(int downloadMode) {
        this.downloadMode = downloadMode;
    }
}
