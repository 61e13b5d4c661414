/*
 * Paints an activity's status bar with the status_bar_color resource; before Lollipop the call
 * changes nothing.
 */
package cn.dradavo.mapzone.util;

import android.app.Activity;
import android.os.Build;
import android.view.Window;
import android.view.WindowManager;

import cn.dradavo.mapzone.R;

/**
 * Colours the status bar of a screen with the app's title colour.
 */
public class StatusBarUtil {

    public static void setWindowStatusBarColor(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = activity.getWindow();
            // The window must draw the system bar backgrounds itself, or setStatusBarColor has no
            // visible effect.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(activity.getResources().getColor(R.color.status_bar_color));
        }
    }
}
