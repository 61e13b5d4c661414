/*
 * Receives action and projectData from successful replies carrying projectData.
 */
package cn.dradavo.mznet;

import java.io.IOException;

/**
 * projectData 监听接口
 */
public interface MzNetAttachListener {
    void onNetAttachListener(String action, String projectData) throws IOException;
}
