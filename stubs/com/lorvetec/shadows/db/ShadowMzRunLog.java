// Stand-in for the native run log of the GIS core: messages go to the Android log.
package com.lorvetec.shadows.db;

import android.util.Log;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lorvetec.api.foundation.mzRunLog")
public class ShadowMzRunLog {

    @Implementation
    protected static void mzrunlog_RunlogDebug(String strMsg) {
        Log.d("mzRunLog", strMsg);
    }
}
