// Stand-in for the natives of mzProviderManager: opens (and so creates) a .zdb as a SQLite file.
package com.lorvetec.shadows.db;

import com.lorvetec.shadows.NativeHandles;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.lorvetec.api.spatialdatabase.mzProviderManager")
public class ShadowMzProviderManager {

    @Implementation
    protected static long mzprovidermanager_CreateMZDataSourceBySqlLite(int nEngineType, String strDatabasePath) {
        if (strDatabasePath == null || strDatabasePath.isEmpty()) {
            return 0;
        }
        SqliteDb db = SqliteDb.open(strDatabasePath);
        return db == null ? 0 : NativeHandles.put(new ZdbObjects.DataSource(db));
    }
}
