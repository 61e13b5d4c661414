// Stand-in for the native licence library (mzsuperauthority): it always refuses, no module is licensed.
package com.lorvetec.shadows.licence;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps the device ids it is given; finds no module in any licence file or folder, and checks
 * every module as invalid, for every date.
 */
@Implements(className = "com.lorvetec.api.superauthority.mzDradavoAuth")
public class ShadowMzDradavoAuth {

    /** The status of a module the licence does not hold. */
    public static final int NOT_LICENSED = 0;

    private static String deviceId = "";
    private static String deviceId0 = "";

    @Implementation
    protected static void mzDradavoAuth_FSInit(String szPath) {
    }

    @Implementation
    protected static void mzDradavoAuth_FSSetDeviceID0(String strDeviceID) {
        deviceId0 = strDeviceID == null ? "" : strDeviceID;
    }

    @Implementation
    protected static String mzDradavoAuth_FSGetDeviceID0() {
        return deviceId0;
    }

    @Implementation
    protected static void mzDradavoAuth_FSSetDeviceID(String strDeviceID) {
        deviceId = strDeviceID == null ? "" : strDeviceID;
    }

    @Implementation
    protected static String mzDradavoAuth_FSGetDeviceID() {
        return deviceId;
    }

    @Implementation
    protected static int mzDradavoAuth_FSGetModuleCount() {
        return 0;
    }

    @Implementation
    protected static long mzDradavoAuth_FSGetModuleByIndex(int nIndex) {
        return 0;
    }

    @Implementation
    protected static long mzDradavoAuth_FSGetModule(int nSystemId, int nSubModuleID) {
        return 0;
    }

    @Implementation
    protected static int mzDradavoAuth_FSCheckModuleValid(int nSystemId, int subModuleId, String szDateTime) {
        return NOT_LICENSED;
    }

    @Implementation
    protected static boolean mzDradavoAuth_FSHasRestrictRegion(int nSystemId) {
        return false;
    }

    @Implementation
    protected static boolean mzDradavoAuth_FSIsInRestrictRegion(int nSystemId, double xMin, double xMax, double yMin,
            double yMax) {
        return false;
    }
}
