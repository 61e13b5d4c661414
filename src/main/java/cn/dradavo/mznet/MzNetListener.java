/*
 * Receives MzCASRequest results as action~actionData text, or failure messages.
 */
package cn.dradavo.mznet;

import java.io.IOException;

public interface MzNetListener {
    void onActionResponse(String actionResponse) throws IOException;

    void onFailure(String failedMsg);
}
