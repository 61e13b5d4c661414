// Stand-in for the natives of mzEnviroment (libmzfoundation): the core's paths, kept in the process.
package com.lorvetec.shadows.db;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lorvetec.api.foundation.mzEnviroment")
public class ShadowMzEnviroment {

    private static String spatialReferencePath = "";
    private static String dataBackupPath = "";
    private static String rootPath = "";

    @Implementation
    protected static void mzenviroment_SetSpatialReferenceConfigFilePath(String strPath) {
        spatialReferencePath = strPath;
    }

    @Implementation
    protected static String mzenviroment_GetSpatialReferenceConfigFilePath() {
        return spatialReferencePath;
    }

    @Implementation
    protected static void mzenviroment_SetDataBackupPath(String strPath) {
        dataBackupPath = strPath;
    }

    @Implementation
    protected static String mzenviroment_GetDataBackupPath() {
        return dataBackupPath;
    }

    @Implementation
    protected static void mzenviroment_SetRootPath(String strPath) {
        rootPath = strPath;
    }

    @Implementation
    protected static String mzenviroment_GetRootPath() {
        return rootPath;
    }

    @Implementation
    protected static String mzenviroment_GetVersion() {
        return "stand-in";
    }
}
