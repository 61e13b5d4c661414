/*
 * Callback passed to rawQuery so callers parse result cursors themselves.
 */
package com.draderio.mapzone.data.provider;

import android.database.Cursor;

public interface ICursorParse {
    void parseCursor(Cursor cursor);
    void parseNativeCursor(UniNativeDBCursor cursor);
}
