/*
 * Serializable holder for one update-check result: the installed build's version code and name
 * (the "old" fields) sit beside the code, name and other keys parsed from the server's update text
 * file. AppOnlineUpdate_new creates a fresh instance for each parse and fills it, and GyFragment
 * reads it back through getAppInformation when its handler runs. Every value is kept as a string,
 * so callers that compare versions must call Integer.parseInt themselves.
 */
package com.velreria;

import java.io.Serializable;

public class AppInformation implements Serializable {
    private String appname;
    private String appversion;
    private String appoldversion;
    private String appoldversionname;
    private String apkname;
    private String configzip;
    private String appversionname;
    private String updatecontent;

    public String getAppoldversionname() {
        return appoldversionname;
    }

    public void setAppoldversionname(String appoldversioncode) {
        this.appoldversionname = appoldversioncode;
    }

    /**
     * Holds the installed versionCode as decimal text, for example "40". parserTxt writes it
     * before it reads the server file.
     */
    public String getAppoldversion() {
        return appoldversion;
    }

    public void setAppoldversion(String appoldversion) {
        this.appoldversion = appoldversion;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getAppversion() {
        return appversion;
    }

    public void setAppversion(String appversion) {
        this.appversion = appversion;
    }

    public String getApkname() {
        return apkname;
    }

    public void setApkname(String apkname) {
        this.apkname = apkname;
    }

    public String getConfigzip() {
        return configzip;
    }

    public void setConfigzip(String configzip) {
        this.configzip = configzip;
    }

    public String getAppversionname() {
        return appversionname;
    }

    public void setAppversionname(String appversionname) {
        this.appversionname = appversionname;
    }

    public String getUpdatecontent() {
        return updatecontent;
    }

    public void setUpdatecontent(String updatecontent) {
        this.updatecontent = updatecontent;
    }

    @Override
    public String toString() {
        // Prints all eight fields in declaration order. Fields that were never set appear as null
        // through string concatenation.
        return "AppInformation [appname=" + appname + ", appversion=" + appversion + ", appoldversion=" + appoldversion
                + ", appoldversionname=" + appoldversionname + ", apkname=" + apkname + ", configzip=" + configzip
                + ", appversionname=" + appversionname + ", updatecontent=" + updatecontent + "]";
    }
}
