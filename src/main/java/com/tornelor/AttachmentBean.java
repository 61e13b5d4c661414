/*
 * Holds the settings for one attachment upload: a local attachment directory, the target URL, the
 * project id, the user's login name and token, and an integer toCAS flag. The fields are public
 * and also have getters and setters. DataTransmissionCASToDistrict fills the bean from the login
 * state and sets toCAS to 1 before passing it to UploadAndDown.
 */
package com.tornelor;

public class AttachmentBean {
    public String attachmentPath;
    public String attachmentURL;
    public String projectId;
    public String loginName;
    public String token;
    public int toCAS=0;

    /**
     * toCAS is not a constructor argument, so it stays 0 until setToCAS is called.
     */
    public AttachmentBean(String attachmentPath, String attachmentURL, String projectId, String loginName, String token) {
        this.attachmentPath = attachmentPath;
        this.attachmentURL = attachmentURL;
        this.projectId = projectId;
        this.loginName = loginName;
        this.token = token;
    }

    public int getToCAS() {
        return toCAS;
    }

    public void setToCAS(int toCAS) {
        this.toCAS = toCAS;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public String getAttachmentURL() {
        return attachmentURL;
    }

    public void setAttachmentURL(String attachmentURL) {
        this.attachmentURL = attachmentURL;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }
}
