/*
 * Shows a list of strings in a popup window whose items report clicks to an optional item
 * listener. Each constructor sets the size first, then saves the data and builds the content view
 * from it. The two constructors without an explicit size use the activity's decor view as the
 * anchor that show() uses. show() and dismiss() register the window with and remove it from the
 * application-wide stack, and showUp() places it just above the parent view.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.application.MapzoneApplication;

import java.util.ArrayList;

public class MPopupWindow extends PopupWindow {
    private Context context;
    private View parent, anchorView;
    private ArrayList<String> data;
    private float density;
    /**
     * height is either a pixel value or WRAP_CONTENT; maxheight is set only by the sized
     * constructor, as a cap of five rows.
     */
    private int height, maxheight;
    private AdapterView.OnItemClickListener itemListen;
    private ListView lv_group;

    /**
     * The context must be an Activity, because the decor view used as the anchor is reached
     * through a cast to Activity.
     */
    public MPopupWindow(Context context,
                        View parent,
                        ArrayList<String> data,
                        AdapterView.OnItemClickListener itemListen) {
        this.context = context;
        this.parent = parent;
        this.itemListen = itemListen;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        int HEIGHT = (int) (context.getResources().getDimension(R.dimen.nva_main_height));

        // Exactly three items use WRAP_CONTENT, and any other count uses the fixed nva_main_height
        // dimension: 3 items wrap, while 2 or 5 items get the resource height.
        height = data.size() == 3 ? ViewGroup.LayoutParams.WRAP_CONTENT : HEIGHT;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);
        this.data = data;
        setFocusable(true);
        setOutsideTouchable(false);
        // An empty ColorDrawable gives the window a background without any visible colour.
        setBackgroundDrawable(new ColorDrawable());

        // data must be assigned before this call, because createContentView binds the adapter to
        // it.
        View view = createContentView();
        setContentView(view);
        anchorView = ((Activity)context).getWindow().getDecorView();
    }

    /**
     * No item listener is stored, so item clicks do nothing until setItemListen is called.
     */
    public MPopupWindow(Context context,
                        View parent,
                        ArrayList<String> data) {
        this.context = context;
        this.parent = parent;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        int HEIGHT = (int) (context.getResources().getDimension(R.dimen.nva_main_height));

        height = data.size() == 3 ? ViewGroup.LayoutParams.WRAP_CONTENT : HEIGHT;
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(height);
        this.data = data;
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());

        View view = createContentView();
        setContentView(view);
        anchorView = ((Activity)context).getWindow().getDecorView();
    }

    /**
     * height here is one row's height in dp; it is scaled by density, and the caller's width is
     * passed on unchanged.
     */
    public MPopupWindow(Context context,
                        int width,
                        int height,
                        View parent,
                        ArrayList<String> data,
                        AdapterView.OnItemClickListener itemListen) {
        this.context = context;
        this.parent = parent;
        this.itemListen = itemListen;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        maxheight = (int) (height * 5 * density);
        // Room is kept for one row more than the data, capped at five rows: with height 40,
        // density 2 and 3 items, the result is min(4*40*2, 400) = 320px, while 10 items are capped
        // at 400px.
        this.height = (int) Math.min((data.size() + 1) * height * density, maxheight);

        setWidth(width);
        setHeight(this.height);
        this.data = data;
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());

        View view = createContentView();
        setContentView(view);

    }

    /**
     * Inflates the menu layout and binds the strings through an ArrayAdapter. It attaches whatever
     * itemListen holds at that moment, which may be null.
     */
    private View createContentView() {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.popup_menu_custom_layout, null);

        lv_group = (ListView) view.findViewById(R.id.lv_custom_popup_menu);
        lv_group.setAdapter(new ArrayAdapter<>(context, R.layout.array_adapter_item, data));

        lv_group.setOnItemClickListener(itemListen);
        return view;

    }

    /**
     * Relies on lv_group, which exists only after a constructor has run createContentView.
     */
    public void setItemListen(AdapterView.OnItemClickListener itemListen) {
        this.itemListen = itemListen;
        lv_group.setOnItemClickListener(itemListen);
    }

    /**
     * Registers with the application stack before showing, and the overridden dismiss() removes it
     * again. ADJUST_RESIZE lets the soft keyboard resize the window, which sits at the bottom of
     * the anchor's window with no offset.
     */
    public void show() {
        MapzoneApplication.getInstance().addStack(this);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        showAtLocation(anchorView, Gravity.BOTTOM,0,0);
    }

    @Override
    public void dismiss() {
        MapzoneApplication.getInstance().removeStack(this);
        super.dismiss();
    }

    /**
     * The y value is the parent's top on screen minus this window's height, so with a fixed pixel
     * height the popup's bottom edge meets the parent's top edge.
     */
    public void showUp() {
        int[] location = new int[2];
        parent.getLocationOnScreen(location);
        showAtLocation(parent, 0, location[0], location[1] - getHeight());
    }


    /**
     * Returns 28dp on Lollipop and above and 4dp below it, in pixels; at density 3 that is 84px or
     * 12px.
     */
    private int getMarginTop() {
        int MARGINTOP_DEFAULT = 4;
        int MARGINTOP_LOLLIPOP = 28;
        int MARGIN_TOP = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? MARGINTOP_LOLLIPOP : MARGINTOP_DEFAULT;
        return (int) (MARGIN_TOP * density);
    }

}
