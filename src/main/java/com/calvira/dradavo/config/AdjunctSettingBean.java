/*
 * Holds the adjunct download settings: a permission flag, a service address, a relative path and a
 * download mode, all taken from the sole constructor. Afterwards only the service address can be
 * replaced; the rest stay as constructed.
 */
package com.calvira.dradavo.config;

public class AdjunctSettingBean {
    /**
     * The false default never shows, since the constructor always assigns this field.
     */
    private boolean isAllowedDownloadAdjunct = false;
    private String serviceAddress;
    private String relativePath;
    private int downloadMode;

    public AdjunctSettingBean(boolean isAllowedDownloadAdjunct, String serviceAddress, String relativePath, int downloadMode) {
        this.isAllowedDownloadAdjunct = isAllowedDownloadAdjunct;
        this.serviceAddress = serviceAddress;
        this.relativePath = relativePath;
        this.downloadMode = downloadMode;
    }


    public boolean isAllowedDownloadAdjunct() {
        return isAllowedDownloadAdjunct;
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
}
