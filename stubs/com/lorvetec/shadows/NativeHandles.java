// Stand-in for the native GIS library's object handles: every shadow of a native method maps the
// `long` handle it hands to Java onto a Java object here, so one handle means one object for all.
package com.lorvetec.shadows;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public final class NativeHandles {

    private static final AtomicLong NEXT = new AtomicLong(1);
    private static final Map<Long, Object> OBJECTS = new ConcurrentHashMap<>();

    private NativeHandles() {
    }

    /** Registers an object and returns its new handle (never 0, which stands for null). */
    public static long put(Object object) {
        if (object == null) {
            return 0;
        }
        long handle = NEXT.getAndIncrement();
        OBJECTS.put(handle, object);
        return handle;
    }

    /** The object behind a handle, or null for 0 or a released handle. */
    @SuppressWarnings("unchecked")
    public static <T> T get(long handle) {
        return (T) OBJECTS.get(handle);
    }

    /** Releases a handle (the native Dispose/Delete calls). */
    public static void release(long handle) {
        OBJECTS.remove(handle);
    }
}
