/*
 * Holds one project check result: the check title, the message about invalid data and the check
 * code. It can be built empty and filled through setters, or given all three values in the
 * constructor. No value is validated, and the int code is 0 when never set.
 */
package main.cn.dradavo.mapzone.map_controls.gis.bean;

/**
 * 工程检查结果
 */

public class ProjectCheckErrorBean {
    private String checkModeTitle;//检查方式标题；
    private String checkErrorMesage;//检查不合法信息；
    private int checkErrorCode;//检查方式代码

    public ProjectCheckErrorBean() {
    }

    public ProjectCheckErrorBean(String checkModeTitle, String checkErrorMesage, int checkErrorCode) {
        this.checkModeTitle = checkModeTitle;
        this.checkErrorMesage = checkErrorMesage;
        this.checkErrorCode = checkErrorCode;
    }

    public String getCheckModeTitle() {
        return checkModeTitle;
    }

    public void setCheckModeTitle(String checkModeTitle) {
        this.checkModeTitle = checkModeTitle;
    }

    public String getCheckErrorMesage() {
        return checkErrorMesage;
    }

    public void setCheckErrorMesage(String checkErrorMesage) {
        this.checkErrorMesage = checkErrorMesage;
    }

    public int getCheckErrorCode() {
        return checkErrorCode;
    }

    public void setCheckErrorCode(int checkErrorCode) {
        this.checkErrorCode = checkErrorCode;
    }
}
