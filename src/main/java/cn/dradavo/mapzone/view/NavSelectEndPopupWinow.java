/*
 * Sizes a list popup for choosing a navigation end state from labels and image IDs, at 50dp per
 * item, and shows it centred over its parent with the nav_pop_show animation.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import cn.dradavo.mapzone.R;

import java.util.ArrayList;

/*导航选择终态Pop*/
public class NavSelectEndPopupWinow extends MListPopupWindow {
    private int heightUintWithPx = 50;
    public NavSelectEndPopupWinow(Context context,
                                        View parent,
                                        ArrayList<String> data,
                                        ArrayList<Integer> imgIds,
                                        AdapterView.OnItemClickListener itemListen) {
        // imag and data are assigned only after the super call, so the content view is created
        // again here once they hold the new values.
        super(context, parent, itemListen);
        this.imag = imgIds;
        this.data = data;
        this.width = (int) (context.getResources().getDimension(R.dimen.nva_endselect_width));
        // Four items at density 2 give 4 * 50 * 2 = 400px.
        this.height = (int) (data.size() * heightUintWithPx * density);
        setWidth(width);
        setHeight(height);
        View view = createContentView();
        setContentView(view);
    }

    @Override
    public void show() {
        setAnimationStyle(R.style.nav_pop_show);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Centre gravity with a y offset of the parent's height.
        showAtLocation(parent, Gravity.CENTER, 0, parent.getHeight());
    }

}
