// Test helper: what the application does at start for the config, for tests that open screens without it.
package cn.dradavo.standin;

import com.calvira.dradavo.utils.MapzoneConfig;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

public class AppStart {
    /** A fresh MapzoneConfig on this test's application, as MapzoneApplication.onCreate makes it. */
    public static MapzoneConfig config() {
        try {
            Field field = MapzoneConfig.class.getDeclaredField("mzConfig");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        return MapzoneConfig.getInstance(RuntimeEnvironment.getApplication());
    }
}
