/*
 * Contract for an input panel: it is configured with a listener, parent container, layout, title,
 * error and initial value, then shown in an activity and can advance or close.
 */
package com.draderio.mapzone.mzform.panel;

import android.support.v4.app.FragmentActivity;
import android.widget.FrameLayout;

public interface IBasePanel {
    void setPanelListen(IBasePanelListen listen);

    void setPanelParent(FrameLayout panelParent);

    void setShowLaoutId(int layoutId);

    void setTile(String tile);

    void setErrorInfo(String errorInfo);

    boolean close();

    void setInitValue(String initValue);

    void show(FragmentActivity activity);

     void next();
}
