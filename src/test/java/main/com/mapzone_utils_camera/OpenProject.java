/*
 * Prepares a map project named "p" in a given folder for tests. It picks the native database
 * engine, creates p.zdb through the spatial provider manager, and registers the same provider with
 * DataManager twice: as "META_DB" and as the ZDB provider. It then sets MapzoneConfig's data name
 * and root folder, and only after both are set reads the attachment path to create that folder.
 */
package main.com.mapzone_utils_camera;

import android.content.Context;

import com.calvira.dradavo.utils.MapzoneConfig;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.provider.SQLiteDataProvider;
import com.lorvetec.api.spatialdatabase.mzDataSource;
import com.lorvetec.api.spatialdatabase.mzProviderManager;

import java.io.File;

/** An open map project "p" in a folder: its .zdb is the attachment store, as a workspace hands it on. */
public final class OpenProject {
    private OpenProject() {
    }

    public static void open(Context context, File folder) {
        DataManager.getInstance().setDbEngine(DataManager.DBEngineType.DBEngineNative);
        String zdb = new File(folder, "p.zdb").getPath();
        mzDataSource ds = mzProviderManager.CreateMZDataSourceBySqlLite(mzProviderManager.mzEngineSqlite, zdb);
        ds.Create();
        SQLiteDataProvider provider = new SQLiteDataProvider(ds.GetDataSourceInnerPtr(), zdb, false);
        DataManager.getInstance().registDataProvider("META_DB", provider);
        DataManager.getInstance().setZDBDataProvider(provider);
        MapzoneConfig.getInstance(context).setDataName("p");
        MapzoneConfig.getInstance().setDataRootDir(folder.getPath());
        // The mkdirs result is ignored, so a folder that already exists is not an error.
        new File(MapzoneConfig.getInstance().getMZAttachmentPath()).mkdirs();
    }
}
