// Stand-in for the native licence library (mzsuperauthority): it always refuses, no module is licensed.
package com.lorvetec.shadows.licence;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Keeps the device ids it is given and writes the device's request file (UUID_<id>.uid) into the
 * licence folder; finds no module in any licence file or folder, and checks every module as
 * invalid, for every date.
 */
@Implements(className = "com.lorvetec.api.superauthority.mzDradavoAuth")
public class ShadowMzDradavoAuth {

    /** The status of a module the licence does not hold. */
    public static final int NOT_LICENSED = 0;

    private static String deviceId = "";
    private static String deviceId0 = "";

    @Implementation
    protected static void mzDradavoAuth_FSInit(String szPath) {
        if (szPath == null || deviceId.isEmpty()) {
            return;
        }
        File dir = new File(szPath);
        dir = dir.isDirectory() ? dir : dir.getParentFile();
        if (dir == null || !dir.isDirectory()) {
            return;
        }
        try {
            Files.write(new File(dir, "UUID_" + deviceId + ".uid").toPath(), deviceId.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // the folder is read-only: no request file
        }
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
