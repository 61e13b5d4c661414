/*
 * Clicks the controls of the main screen that the start opens and checks what each one shows or
 * starts. It looks at popups, the fragment in the content frame, the back key, zoom and locate,
 * the bottom menu and the scanner's result. It also checks the coordinate bar under a
 * decimal-comma locale, the one-time auto-backup prompt, and that the photo layer stops listening
 * for adjunct changes once its screen is destroyed. Every test starts from a fresh screen with the
 * started-activity queue cleared, so getNextStartedActivity sees only what that test triggers.
 * Clicks idle the main looper so posted work has run before checks.
 */
package cn.dradavo.mapzone.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import cn.dradavo.mapzone.Host;
import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.fragment.GSMMSearchFragment;
import cn.dradavo.mapzone.fragment.HomePageFragment;
import cn.dradavo.mapzone.fragment.MapFragment;
import cn.dradavo.mapzone.fragment.TreeKingFragment;
import cn.dradavo.mapzone.view.PopupMenuWindow;

import com.calvira.dradavo.utils.MapzoneConfig;

import main.cn.dradavo.mapzone.map_controls.gis.layer.overlay.PhotoOverlayLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;
import main.java.com.mz_map_adjunct.AdjunctManager;
import yangxixi.zxinglib.CaptureActivity;

import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each button of the main screen, clicked on the screen the start opens, opens what it names. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private MzAppMainActivity main;

    @Before
    public void start() throws Exception {
        main = (MzAppMainActivity) Host.openMainScreen();
        // Clearing drops whatever the start itself launched, so assertions on started screens see
        // only this test's.
        shadowOf(main).clearNextStartedActivities();
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        // Idling runs work the click posts, such as fragment swaps and popups, before the caller
        // checks.
        ShadowLooper.idleMainLooper();
    }

    private Fragment page() {
        // The current page is the fragment held by the main content frame.
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_main_content_main_activity);
    }

    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static boolean shows(View view, String text) {
        // Matches by prefix, so text that ends in a changing value, such as a count in brackets,
        // still counts.
        return Host.find(view, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith(text)) != null;
    }

    @Test
    public void menuSearchAndLayersOpenTheirPanels() {
        click(R.id.fl_menu_main_activity);
        PopupWindow menu = latestPopup();
        assertTrue(menu instanceof PopupMenuWindow);
        assertTrue(menu.isShowing());
        ListView items = (ListView) menu.getContentView().findViewById(R.id.lv_listadapter_popup);
        assertEquals("工程管理", ((PopupMenuWindow.Menu) items.getAdapter().getItem(0)).name);
        // Clicking row 0, 工程管理, must both start the project property screen and dismiss the menu.
        items.performItemClick(null, 0, 0);
        assertEquals(MapPropertyActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertFalse(menu.isShowing());

        click(R.id.gsmm_search);
        assertTrue(page() instanceof GSMMSearchFragment);
        // Back from the search page returns to the map page.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertTrue(page() instanceof MapFragment);
        // Back on the map asks once more before the app closes.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The first back press on the map only shows the press-again toast; the activity is not
        // finishing.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("再按一次退出"));
        assertFalse(main.isFinishing());

        click(R.id.kuaijietuceng);
        PopupWindow layers = latestPopup();
        assertTrue(layers.isShowing());
        // The layers button's popup shows the online imagery entry, whose text continues after the
        // bracket.
        assertTrue(shows(layers.getContentView(), "在线影像("));
    }

    @Test
    public void locateAndZoomActOnTheMap() {
        MapControl map = main.getMapControl();
        double scale = map.getMapScale();
        click(R.id.zoom_in_main_activity);
        // Zoom in halves the scale value and zoom out doubles it back, e.g. 10000 becomes 5000,
        // then 10000 again, to within 1e-6.
        assertEquals(scale / 2, map.getMapScale(), 1e-6);
        click(R.id.zoom_out_main_activity);
        assertEquals(scale, map.getMapScale(), 1e-6);

        // No fix yet on the host's device: the screen says it is still searching.
        click(R.id.main_to_location);
        assertEquals("正在搜索GNSS信号", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bottomMenuSwapsPagesAndOpensScannerAndMine() {
        View home = main.findViewById(R.id.tv_home_page_menu_text_main_activity);
        assertTrue(page() instanceof HomePageFragment);
        // The home page is shown first and its menu text starts selected; choosing another page
        // clears that selection.
        assertTrue(home.isSelected());

        click(R.id.tv_tree_king_menu_text_main_activity);
        assertTrue(page() instanceof TreeKingFragment);
        assertFalse(home.isSelected());
        click(R.id.tv_map_menu_text_main_activity);
        assertTrue(page() instanceof MapFragment);

        click(R.id.tv_rich_scan_menu_text_main_activity);
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), scan.intent.getComponent().getClassName());
        // Robolectric records a for-result start in both queues, so the same scanner intent is
        // also the next plain start.
        assertEquals(scan.intent, shadowOf(main).getNextStartedActivity());
        // A scanned code opens its page; a cancelled scan opens nothing.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        // A code returned under "codedContent" is opened in the details screen, passed on as its
        // "URL" extra.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("codedContent", "http://127.0.0.1/tree?id=1"));
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("http://127.0.0.1/tree?id=1", details.getStringExtra("URL"));

        click(R.id.tv_mine_menu_text_main_activity);
        assertEquals(MineActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Mine opens as its own screen, so the content frame keeps the map page.
        assertTrue(page() instanceof MapFragment);
    }

    @Test
    public void aFixAndAMapMoveShowUnderADecimalCommaLocale() {
        Locale locale = Locale.getDefault();
        // Germany's default locale writes decimals with a comma. The original locale is kept and
        // put back in finally, so later tests are unaffected.
        Locale.setDefault(Locale.GERMANY);
        try {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLongitude(116.391234);
            fix.setLatitude(39.912345);
            // The fix is handed to the screen directly instead of going through the location
            // manager.
            main.locationChanged(fix);
            // The zoom makes the map move the test name speaks of, after which the bar must still
            // show the GNSS longitude.
            click(R.id.zoom_in_main_activity);
            TextView bar = main.findViewById(R.id.coordinatesetting);
            assertTrue(bar.getText().toString(), bar.getText().toString().contains("GNSS : 116"));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void autoBackupPromptShowsOnceAtTheFirstStart() throws Exception {
        Dialog prompt = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only a dialog still showing and titled with the auto-backup text counts as the
            // prompt.
            if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), "软件自动备份提示")) {
                prompt = dialog;
            }
        }
        assertNotNull(prompt);
        prompt.findViewById(R.id.dialog_sure_btn).performClick();
        assertFalse(prompt.isShowing());
        // Confirming stores false under this key; its default of true would mean the prompt had
        // not been answered.
        assertFalse(MapzoneConfig.getInstance().getBoolean("isFirstOpenPrjoect", true));

        // Resetting drops the first screen's dialogs, so the loop below checks only those of the
        // second start.
        ShadowDialog.reset();
        Host.leaveMainScreen();
        Robolectric.buildActivity(MzAppMainActivity.class).setup();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing() && shows(dialog.getWindow().getDecorView(), "软件自动备份提示"));
        }
    }

    @Test
    public void aClosedMainScreensPhotoLayerNoLongerHearsAdjunctChanges() throws Exception {
        // The photo layer is switched on before the screen is built, so the new screen's map has
        // one registered.
        MapzoneConfig.getInstance().putBoolean("photolayer_is_open", true);
        Host.leaveMainScreen();
        ActivityController<MzAppMainActivity> screen = Robolectric.buildActivity(MzAppMainActivity.class).setup();
        Host.awaitStartProject();
        PhotoOverlayLayer layer = screen.get().getMapControl().getGeoMap().getPhotoOverlayLayer();
        // AdjunctManager's listener list is read by reflection. The layer's own listener must be
        // in it while the screen lives.
        List<?> listens = ReflectionHelpers.getField(AdjunctManager.getInstance(), "adjunctChangelistens");
        assertTrue(listens.contains(ReflectionHelpers.getField(layer, "adjunctListen")));

        screen.pause().stop().destroy();
        // Destroying the screen must remove that listener from the same list.
        assertFalse(listens.contains(ReflectionHelpers.getField(layer, "adjunctListen")));
        // The photo layer setting is set back to false after the check.
        MapzoneConfig.getInstance().putBoolean("photolayer_is_open", false);
    }
}
