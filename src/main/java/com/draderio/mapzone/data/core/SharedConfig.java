/*
 * Wraps an Android SharedPreferences file opened in MODE_PRIVATE, named "config" by default or
 * chosen by the caller, to read and write string values.
 */
package com.draderio.mapzone.data.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置文件读写
 */
public class SharedConfig {

    private static final String PREFERENCENAME = "config";

    private SharedPreferences preferences = null;

    public SharedConfig(Context context) {
        preferences = context.getSharedPreferences(PREFERENCENAME, Context.MODE_PRIVATE);
    }

    public SharedConfig(Context context, String sharedFileName) {
        preferences = context.getSharedPreferences(sharedFileName, Context.MODE_PRIVATE);
    }

    public String getPreferenceString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public String getPreferenceString(String key) {
        return preferences.getString(key, "");
    }

    public void setPreferenceString(String key, String value) {
        SharedPreferences.Editor edit = preferences.edit();
        edit.putString(key, value);
        // commit writes synchronously and blocks the calling thread until the value is stored; its
        // boolean result is not checked.
        edit.commit();
    }
}
