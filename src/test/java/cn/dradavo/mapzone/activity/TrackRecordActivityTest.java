/*
 * A single end-to-end Robolectric test of track recording. It opens the main screen, then creates
 * and opens a point project named "tracks" in coordinate system 4527. It records a track through
 * Mine.recordTrack with the default locale set to German, and restores the locale afterwards. It
 * then checks that the track is listed once, is shown on the map after its row is tapped, and is
 * exported through the batch menu. Finally it parses the exported GPX file back to check five
 * points, whose coordinates and times step evenly from the start.
 */
package cn.dradavo.mapzone.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.wiget.ButtonBar;

import java.io.File;
import java.io.FileInputStream;
import java.util.List;
import java.util.Locale;

import main.cn.dradavo.mapzone.map_controls.gis.geometry.GeometryType;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackBean;
import main.cn.dradavo.mapzone.map_controls.gis.track.TrackManager;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import org.alternativevision.gpx.GPXParser;
import org.alternativevision.gpx.beans.Waypoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** From the start, through 我的's 轨迹: a track recorded from GPS fixes is listed, shown on the map and exported as GPX. */
@RunWith(RobolectricTestRunner.class)
public class TrackRecordActivityTest {

    @Test
    public void aRecordedTrackIsListedShownAndExported() throws Exception {
        BaseMainActivity main = Screens.openMainScreen();
        // Loading the org.sqlite.JDBC class registers its JDBC driver before the project is
        // created.
        Class.forName("org.sqlite.JDBC");
        MapProjects.open(main, MapzoneApplication.getInstance().getMainMapControl(),
                MapProjects.create(main, "tracks", 4527, "PLOT", "样地", GeometryType.GeometryTypePoint));
        // The recording starts at time t; the export check below expects one fix every 5000 ms
        // after it.
        long t = System.currentTimeMillis();
        // recorded on a device whose numbers take a decimal comma
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        TrackRecordActivity screen;
        try {
            screen = Mine.recordTrack(main, t);
        } finally {
            // Restoring the locale in finally keeps the German default from leaking into other
            // tests, even if recording throws.
            Locale.setDefault(locale);
        }

        // listed
        ListView list = screen.findViewById(R.id.history_track_listview);
        assertEquals(1, list.getAdapter().getCount());
        // The row's creation time names the entry in the shown-tracks map and also the exported
        // file.
        String name = ((TrackBean) list.getAdapter().getItem(0)).getTrackCreateTime();

        // shown on the map by tapping its row
        list.getChildAt(0).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(TrackRecordActivity.getShowHistoryTrackList().containsKey(name));

        // exported: the menu's batch export, select all, export
        ((ViewGroup) screen.findViewById(R.id.menu_bar_activity_base)).getChildAt(0).performClick();
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_listadapter_popup);
        // The first item of the popup menu is the batch export.
        menu.performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();
        ButtonBar bar = screen.findViewById(R.id.list_history_bar);
        // Button 0 of the bar selects all tracks and button 2 exports them.
        bar.getChildViewAt(0).performClick();
        bar.getChildViewAt(2).performClick();
        ShadowLooper.idleMainLooper();

        File gpx = new File(Environment.getExternalStorageDirectory(), Constances.app_name + "/GPX/" + name + ".gpx");
        List<Waypoint> points;
        try (FileInputStream in = new FileInputStream(gpx)) {
            points = new GPXParser().parseGPX(in).getTracks().iterator().next().getTrackPoints();
        }
        // Five fixes were recorded, so the export must hold five points.
        assertEquals(5, points.size());
        for (int i = 0; i < 5; i++) {
            // Point i lies at 117.2 + 0.0001·i east and 31.85 + 0.0001·i north, so point 4 is at
            // 117.2004 and 31.8504, checked to within 1e-9.
            assertEquals(117.2 + i * 0.0001, points.get(i).getLongitude(), 1e-9);
            assertEquals(31.85 + i * 0.0001, points.get(i).getLatitude(), 1e-9);
            // as doubles: long times compared with an int delta would go through float, 131 s a step here
            assertEquals((double) (t + i * 5000L), (double) points.get(i).getTime().getTime(), 999);
        }
    }
}
