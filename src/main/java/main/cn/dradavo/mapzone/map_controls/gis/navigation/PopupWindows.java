package main.cn.dradavo.mapzone.map_controls.gis.navigation;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * The focusable pop-up of the coordinate input forms; a touch outside closes it.
 */
public class PopupWindows extends PopupWindow {

    public PopupWindows(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(0));
    }
}
