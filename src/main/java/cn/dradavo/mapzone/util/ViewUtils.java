package cn.dradavo.mapzone.util;

import android.app.Dialog;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * The static view helpers of ViewHelper, with the ones for dialogs and listeners.
 */
public class ViewUtils extends ViewHelper {

    private ViewUtils() {
        super(null);
    }

    /**
     * Gives the dialog the height of maxHeightDp, or the screen's height less a tenth when the
     * screen is lower than that.
     */
    public static void adaptiveAialogHeight(Dialog dialog, int maxHeightDp) {
        Window window = dialog.getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics metrics = dialog.getContext().getResources().getDisplayMetrics();
        int height = (int) (maxHeightDp * metrics.density + 0.5f);
        int screenHeight = metrics.heightPixels * 9 / 10;
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = Math.min(height, screenHeight);
        window.setAttributes(lp);
    }

    public static void findViewAndSetListen(View contentView, int[] ids, View.OnClickListener listen) {
        for (int id : ids) {
            View view = contentView.findViewById(id);
            if (view != null) {
                view.setOnClickListener(listen);
            }
        }
    }
}
