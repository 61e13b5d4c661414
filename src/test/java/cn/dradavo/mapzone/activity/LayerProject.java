package cn.dradavo.mapzone.activity;

import android.app.Activity;

import org.robolectric.shadows.ShadowStatFs;

import com.draderio.mapzone.data.core.DataManager;

import cn.dradavo.mapzone.Host;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.util.OpenProjectHelper;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

/** Test helper: the main screen with a new one-layer project open, as the app opens one. */
final class LayerProject {

    private LayerProject() {
    }

    static MainActivity open() throws Exception {
        Class.forName("org.sqlite.JDBC");
        MainActivity main = (MainActivity) Host.openMainScreen();
        // room on the storage for the backup taken as a project opens
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19);
        String mzmap = MapProjects.create(main, "layers", 4490, "XB", "小班", GeometryType.GeometryTypeMultiPolygon);
        OpenProjectHelper.openProject(main, mzmap);
        // the open ends on the main thread, when the map holds the project's layers
        MapProjects.await(() -> DataManager.getInstance().isLoadData() && MapzoneApplication.getInstance().getGeoMap() != null
                && !MapzoneApplication.getInstance().getGeoMap().getDataLayers().isEmpty());
        return main;
    }
}
