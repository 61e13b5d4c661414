/*
 * Holds six settings: an isOuter flag and bucket name, system id, bucket domain, access key and
 * secret key strings, each read and written through a plain getter and setter with no checks or
 * derived values.
 */
package com.velreria.data_update;

public class UpdateGlobalConfigBean {
    /**
     * Package-private, so classes in this package can read it directly as well as through
     * isOuter().
     */
    boolean isOuter;
    private String bucketName;
    private String systemId;
    private String bucketDomain;
    private String accessKey;
    private String secretKey;

    /**
     * Renders all six fields in declaration order, quoting the strings; a null string prints as
     * null.
     */
    @Override
    public String toString() {
        return "UpdateGlobalConfigBean{" +
                "isOuter=" + isOuter +
                ", bucketName='" + bucketName + '\'' +
                ", systemId='" + systemId + '\'' +
                ", bucketDomain='" + bucketDomain + '\'' +
                ", accessKey='" + accessKey + '\'' +
                ", secretKey='" + secretKey + '\'' +
                '}';
    }

    public boolean isOuter() {
        return isOuter;
    }

    public void setOuter(boolean outer) {
        isOuter = outer;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    public String getBucketDomain() {
        return bucketDomain;
    }

    public void setBucketDomain(String bucketDomain) {
        this.bucketDomain = bucketDomain;
    }

    public String getAccessKey() {
        return accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }
}
