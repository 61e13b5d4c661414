/*
 * Receives a MapzoneRequest reply split into version prefix and JSON, or a failure.
 */
package cn.dradavo.mznet;

public interface MapzoneNetListener {
    void onResponse(String version, String action);

    void onFailure(String failedMsg);
}
