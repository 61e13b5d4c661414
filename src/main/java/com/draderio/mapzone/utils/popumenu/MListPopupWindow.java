/*
 * Builds a popup list of text rows with optional icons and passes a row tap to the caller's
 * listener after closing itself. The two constructors that take icons build the content with
 * createPopContentView and show it at once through PopFromBottom. It appears either as a
 * full-screen dimmed sheet anchored to the bottom or as a dropdown at the top right, below the
 * title bar. The sized constructor builds its content with createContentView and waits for show,
 * and the bare constructor sets only focus and background. The context must be an Activity,
 * because positioning and dimming read that activity's window.
 */
package com.draderio.mapzone.utils.popumenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderio.R;

import java.util.ArrayList;

public class MListPopupWindow extends PopupWindow implements OnItemClickListener {

    /**
     * Receives the row tap after the popup has been dismissed. onItemClick calls it without a null
     * check.
     */
    private final OnItemClickListener itemListen;
    protected Context context;
    protected ListView lv_group;
    protected int height;// 实际显示的高
    protected int maxheight;// 最大高度
    protected int width;
    protected View parent;
    protected float density;
    protected ArrayList<Integer> imag;
    protected ArrayList<String> data;
    protected TextView tvTitle;
    private RelativeLayout popContent;

    private int parentHeight;
    protected Boolean isBottom;

    /**
     * Passes isBottom as false, so the popup opens as the top-right dropdown.
     */
    public MListPopupWindow(Context context, View parent, ArrayList<Integer> imag, ArrayList<String> data, OnItemClickListener itemListen) {
        this(context, parent, imag, data, false, itemListen);
    }

    /**
     * Shows the popup before returning, so building the object is enough to display it.
     */
    public MListPopupWindow(Context context, View parent, ArrayList<Integer> imag, ArrayList<String> data, boolean isBottom, OnItemClickListener itemListen) {

        this.context = context;
        this.parent = parent;
        this.itemListen = itemListen;
        width = context.getResources().getDimensionPixelSize(R.dimen.pop_width);
        parentHeight = parent.getHeight();
        density = context.getResources().getDisplayMetrics().density;
        // maxheight holds the WRAP_CONTENT constant, which is negative. The min on the next line
        // therefore yields that constant for any list, including an empty one, and the window
        // height wraps its content.
        maxheight = ViewGroup.LayoutParams.WRAP_CONTENT;
        height = (int) Math.min(data.size() * 50 * density, maxheight);

        setWidth(width);
        setHeight(height);

        this.data = data;
        this.imag = imag;
        // isBottom, data and imag must be assigned before createPopContentView runs, because it
        // branches on isBottom and hands imag and data to the adapter.
        this.isBottom = isBottom;

        setFocusable(true);
        setOutsideTouchable(false);
        View view = createPopContentView();
        setContentView(view);
        // In bottom mode this replaces the width and height set above with MATCH_PARENT on both
        // axes.
        PopFromBottom(isBottom);
    }

    private void setGravity(int gravity) {
        popContent.setGravity(gravity);
    }

    /**
     * Returns 50 dp per row and ignores the maxheight field. For example, 4 rows at density 2 give
     * 400 pixels.
     */
    public int getMaxheight() {
        return (int) (data.size() * 50 * density);
    }

    private void PopFromBottom(boolean isBottom) {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        if (isBottom) {
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // A translucent black fill covers the whole screen behind the list.
            setBackgroundDrawable(new ColorDrawable(0x66000000));

            // The animation is attached to the list before showAtLocation, so it applies when the
            // list is first drawn.
            lv_group.setAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_menu_land_in));

            // Pushes the list to the bottom of the full-screen container. popContent is assigned
            // only in the bottom branch of createPopContentView, which is the branch taken here.
            setGravity(Gravity.BOTTOM);

            showAtLocation(getParentRootView(), Gravity.BOTTOM, 0, 0);
        } else {
            // Dropdown mode keeps the width from R.dimen.pop_width and the height computed in the
            // constructor.
            setBackgroundDrawable(new ColorDrawable());
            show();
        }
    }

    /**
     * Returns the activity's content view, which is used as the anchor for showAtLocation. The
     * cast throws ClassCastException if context is not an Activity.
     */
    private View getParentRootView() {
        Activity activity = (Activity) context;
        return activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
    }

    /**
     * width and height are in dp and are converted with density, and the list stops growing at
     * four rows. For example, width 120, height 40, density 2 and 6 items give width 240,
     * maxheight 320 and height min(480, 320) = 320 pixels. imag is not assigned here, so the
     * adapter receives null and hides every icon. This constructor does not display the popup;
     * show must be called.
     */
    public MListPopupWindow(Context context, int width, int height, View parent, ArrayList<String> data, OnItemClickListener itemListen) {
        this.context = context;
        this.parent = parent;
        this.itemListen = itemListen;
        parentHeight = parent.getHeight();
        density = context.getResources().getDisplayMetrics().density;
        this.width = (int) (width * density);
        maxheight = (int) (height * 4 * density);
        this.height = (int) (Math.min(data.size() * height * density, maxheight));

        setWidth(this.width);
        setHeight(this.height);

        this.data = data;

        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());

        View view = createContentView();
        setContentView(view);
    }

    /**
     * Sets no size and no content view, and data and imag stay null.
     */
    public MListPopupWindow(Context context, View parent, OnItemClickListener itemListen) {
        this.context = context;
        this.parent = parent;
        this.itemListen = itemListen;
        parentHeight = parent.getHeight();
        density = context.getResources().getDisplayMetrics().density;
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    /**
     * Builds the dropdown layout and registers the only dismiss listener in this class. On
     * dismiss, that listener resets the activity window alpha to 1 and clears the dim flag.
     */
    protected View createContentView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.popup_listadapter_layout, null);

        lv_group = (ListView) view.findViewById(R.id.lv_listadapter_popup);
        PopAdapter popAdapter = new PopAdapter(context, imag, data);
        lv_group.setAdapter(popAdapter);
        lv_group.setOnItemClickListener(this);


        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1.0f);
            }
        });
        return view;
    }

    /**
     * Both layouts share the list id. Only the bottom layout is searched for ll_pop_content, and
     * only there does the adapter switch to its bottom row layout.
     */
    protected View createPopContentView() {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        if (isBottom) {
            view = layoutInflater.inflate(R.layout.popup_list_adapter_layout, null);
            popContent = (RelativeLayout) view.findViewById(R.id.ll_pop_content);
            lv_group = (ListView) view.findViewById(R.id.lv_listadapter_popup);
            PopAdapter popAdapter = new PopAdapter(context, imag, data);
            popAdapter.setBottom(true);
            lv_group.setAdapter(popAdapter);
            lv_group.setOnItemClickListener(this);
            // Tapping the full-screen container itself closes the sheet.
            popContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        } else {
            view = layoutInflater.inflate(R.layout.popup_listadapter_layout, null);
            lv_group = (ListView) view.findViewById(R.id.lv_listadapter_popup);

            PopAdapter popAdapter = new PopAdapter(context, imag, data);
            lv_group.setAdapter(popAdapter);
            lv_group.setOnItemClickListener(this);
        }

        return view;
    }

    /**
     * Places the popup at the top-right corner of the content view. x is 8 dp in from the right
     * edge, and y is the status bar height plus R.dimen.title_height minus 8 dp. For example,
     * density 3, a 72 px status bar and a 144 px title give y = 72 + 144 - 24 = 192.
     */
    public void show() {
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

 		float density = context.getResources().getDisplayMetrics().density;

		showAtLocation(getParentRootView(), Gravity.RIGHT | Gravity.TOP, (int)(8*density), (int) (getStatusTitle() + context.getResources().getDimensionPixelSize(R.dimen.title_height) -
				8*density));
	}

    /**
     * Looks up the platform status_bar_height dimension by name. It returns -1 when the dimension
     * cannot be resolved, which shifts the y offset in show by one pixel.
     */
    public int getStatusTitle() { // 获取状态栏高度
        int result = -1;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }

        return result;
    }

    /**
     * The popup is dismissed before the caller's listener runs, so it is already closing when the
     * caller reacts.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        dismiss();
        itemListen.onItemClick(parent, view, position, id);
    }

    /**
     * Any value other than exactly 1 adds FLAG_DIM_BEHIND, and 1 clears it. The alpha applies to
     * the whole activity window once setAttributes commits the changed params.
     */
    public void backgroundAlpha(float bgAlpha) {
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;//0.0-1.0
        if (bgAlpha == 1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);
    }
}
