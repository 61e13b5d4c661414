package com.lorvetec.api.foundation;

/**
 * @brief 内核运行日志
 * Writes messages to the run log of the GIS core.
 */
public class mzRunLog {

    /**
     * @brief 写调试日志
     * @param strMsg message
     */
    public static void RunlogDebug(String strMsg) {
        mzrunlog_RunlogDebug(strMsg);
    }

    private static native void mzrunlog_RunlogDebug(String strMsg);
}
