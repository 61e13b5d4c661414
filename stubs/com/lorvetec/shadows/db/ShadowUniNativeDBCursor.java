// Stand-in for the natives of UniNativeDBCursor: a SqliteCursor behind each handle.
package com.lorvetec.shadows.db;

import com.lorvetec.shadows.NativeHandles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.draderio.mapzone.data.provider.UniNativeDBCursor")
public class ShadowUniNativeDBCursor {

    @Implementation
    protected void native_cursor_close(long cursorHandle) {
        SqliteCursor cursor = NativeHandles.get(cursorHandle);
        if (cursor != null) {
            cursor.close();
            NativeHandles.release(cursorHandle);
        }
    }

    @Implementation
    protected int native_cursor_getColumnCount(long cursorHandle) {
        SqliteCursor cursor = NativeHandles.get(cursorHandle);
        return cursor == null ? 0 : cursor.columnCount();
    }

    @Implementation
    protected String native_cursor_getColumnName(long cursorHandle, int index) {
        SqliteCursor cursor = NativeHandles.get(cursorHandle);
        return cursor == null ? null : cursor.columnName(index);
    }

    @Implementation
    protected String native_cursor_getValue(long cursorHandle, int index) {
        SqliteCursor cursor = NativeHandles.get(cursorHandle);
        return cursor == null ? null : cursor.text(index);
    }

    @Implementation
    protected int native_cursor_moveToNext(long cursorHandle) {
        SqliteCursor cursor = NativeHandles.get(cursorHandle);
        return cursor == null ? 21 : cursor.step();
    }
}
