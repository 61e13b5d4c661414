/*
 * Holds the process-wide flag for saving averaged fixes; GpsFragment reads it to restore its
 * checkbox and in commit, and writes it whenever the checkbox toggles.
 */
package com.draderio.mapzone.mzform.panel;

public class GpsManagerAvg {

    private static GpsManagerAvg instance = null;

    private boolean isUsedAverageValue = false;//是否启用均值

    private GpsManagerAvg() {
    }

    public static GpsManagerAvg getInstance() {
        if (instance == null) {
            synchronized (GpsManagerAvg.class) {
                instance = new GpsManagerAvg();
            }
        }
        return instance;
    }

    public boolean isUsedAverageValue() {
        return isUsedAverageValue;
    }

    public void setUsedAverageValue(boolean usedAverageValue) {
        isUsedAverageValue = usedAverageValue;
    }
}
