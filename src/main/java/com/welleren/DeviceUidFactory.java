/*
 * Keeps one UUID per app install in a static field shared by all instances. The first construction
 * loads it from private preferences, or derives and saves it; later constructions do nothing.
 */
package com.welleren;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * 设备唯一标识：首次生成后保存，之后保持不变
 * The device's id for the licence: made once from ANDROID_ID (or at random) and kept.
 */
public class DeviceUidFactory {

    private static final String PREFS_FILE = "device_id.xml";
    private static final String PREFS_DEVICE_ID = "device_id";
    /**
     * Volatile lets the double-checked locking below publish a fully built UUID to other threads.
     */
    private static volatile UUID uuid;

    public DeviceUidFactory(Context context) {
        if (uuid == null) {
            synchronized (DeviceUidFactory.class) {
                if (uuid == null) {
                    SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                    String id = prefs.getString(PREFS_DEVICE_ID, null);
                    if (id != null) {
                        uuid = UUID.fromString(id);
                    } else {
                        String androidId = Settings.Secure.getString(context.getContentResolver(),
                                Settings.Secure.ANDROID_ID);
                        // nameUUIDFromBytes is deterministic, so the same ANDROID_ID gives the
                        // same UUID even after the preferences are cleared; without an ANDROID_ID,
                        // a random one is used.
                        uuid = androidId != null && !androidId.isEmpty()
                                ? UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8))
                                : UUID.randomUUID();
                        // apply writes asynchronously; the in-memory value is already set.
                        prefs.edit().putString(PREFS_DEVICE_ID, uuid.toString()).apply();
                    }
                }
            }
        }
    }

    public String getUuid() {
        // Never null here, because constructing any instance sets the field.
        return uuid.toString();
    }
}
