package cn.dradavo.mapzone;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;
import java.util.Arrays;

import cn.dradavo.mapzone.activity.AuthorizationActivity;
import cn.dradavo.mapzone.activity.StartActivity;
import cn.dradavo.mapzone.hngsmm.SurveyScreens;
import cn.dradavo.mapzone.view.X5WebView;
import cn.dradavo.standin.TreeServer;
import main.cn.dradavo.mapzone.map_controls.gis.tile.TileServerStandIn;
import cn.dradavo.mapzone.application.MapzoneApplication;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapProjects;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start of the app under Robolectric, as a person sees it: the splash asks for its
 * permissions, the host grants them, the splash hands on to the main screen, whose texts are
 * printed and whose picture is written to target/screen.png; the licence stand-in refuses, and the
 * authorization screen the app opens over it goes to target/licence.png. The app's one service
 * address (TreeServer: the survey, the sign-in, the data) answers the home page.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // the survey's server and the tile server, as the app's settings point at them
        try (TreeServer trees = new TreeServer(); TileServerStandIn tiles = new TileServerStandIn()) {
            SurveyScreens.pointAt(trees, tiles);
            showMainScreen();
        }
    }

    private static void showMainScreen() throws Exception {
        Activity main = Host.openMainScreenWithStartProject();
        Class<? extends Activity> screen = main.getClass();
        System.out.println("Screen: " + screen.getSimpleName());
        View root = main.getWindow().getDecorView();
        printTexts(root);
        System.out.println("  Home page: " + SurveyScreens.first(root, X5WebView.class).getUrl());
        writePng(root, new File("target/screen.png"));
        System.out.println("Picture: target/screen.png");
        if (Host.licenceRefusal != null) {
            Activity refusal = Robolectric.buildActivity(AuthorizationActivity.class, Host.licenceRefusal).setup().get();
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            System.out.println("Over it, the licence refusal: " + refusal.getClass().getSimpleName());
            printTexts(refusal.getWindow().getDecorView());
            writePng(refusal.getWindow().getDecorView(), new File("target/licence.png"));
            System.out.println("Picture: target/licence.png");
        }
        MapProjects.close(MapzoneApplication.getInstance().getMainMapControl());
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }

    private static void writePng(View view, File file) throws Exception {
        int width = view.getWidth() > 0 ? view.getWidth() : 720;
        int height = view.getHeight() > 0 ? view.getHeight() : 1280;
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        view.draw(canvas);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }
}
