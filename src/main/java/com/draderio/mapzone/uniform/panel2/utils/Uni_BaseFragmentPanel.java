/*
 * Declares the calls that show and close a panel.
 */
package com.draderio.mapzone.uniform.panel2.utils;

public interface Uni_BaseFragmentPanel {
    void showPanel();
    void closePanel();
}
