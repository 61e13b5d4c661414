/*
 * A PopupWindow that shows a ListView of icon-and-text rows through PopAdapter. An item click
 * dismisses it and forwards to the given listener. The image/data constructors build the content
 * and show the popup at once, either as a dimmed full-screen sheet anchored at the bottom or as a
 * dropdown at the top right below the status bar. The dpWidth/dpHeight constructor caps the height
 * at four rows and dims the Activity window until dismissed, but does not show the popup. The
 * three-argument constructor only sets flags and a white background. Window access casts the
 * context to Activity.
 */
package com.draderio.mapzone.utils.MListPopWindow;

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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderio.R;

import java.util.ArrayList;

/**
 * listview的popupwindow
 */

public class MListPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener{

    protected Context context;

    protected float density;

    protected View parent;
    protected int width;

    protected int maxheight;
    protected int height;
    /**
     * Called only after dismiss() in onItemClick.
     */
    private final AdapterView.OnItemClickListener itemListen;
    protected ListView lv_group;
    private int parentHeight;

    private LinearLayout popMenu;
    protected TextView tvTitle;
    protected ArrayList<Integer> imag;
    protected ArrayList<String> data;
    protected Boolean isBottom;
    private RelativeLayout popContent;

    public MListPopupWindow(Context context,View parent,ArrayList<Integer>imag, ArrayList<String>data,
                            AdapterView.OnItemClickListener listen){
        // isBottom false, so the dropdown form is built and shown right away.
        this(context, parent, imag, data, false, listen);

    }

    public MListPopupWindow(Context context, View parent, ArrayList<Integer>imag, ArrayList<String>data,
                            boolean isBottom, AdapterView.OnItemClickListener listen) {
        this.context = context;
        this.parent = parent;

        this.itemListen = listen;
        if (null!= parent) {
            // The parent may be null here; parentHeight then stays 0, as it does when the parent
            // has not been laid out.
            parentHeight = parent.getHeight();
        }

        density = context.getResources().getDisplayMetrics().density;
        // 184.8 dp scaled by density and truncated to pixels.
        width = (int) (184.79999999999998 * density);
        maxheight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // maxheight is WRAP_CONTENT (-2) and the product is never negative, so the min is always
        // -2, which is WRAP_CONTENT.
        height = (int) Math.min(data.size() * 50 * density, maxheight);
        setWidth(width);
        setHeight(height);
        // These fields must be set before createPopContentView, which reads all three.
        this.data=data;
        this.imag=imag;
        this.isBottom=isBottom;
        setFocusable(true);
        //点击外部不消失 isOutside = false
        //点击外部消失 isOutside = true
        setOutsideTouchable(false);
        /*
         * 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
         */

        View view = createPopContentView();
        setContentView(view);
        // Must run after setContentView, because the bottom branch uses popMenu and popContent,
        // which only the bottom layout assigns.
        PopFromBottom(isBottom);


    }

    private void setGravity(int gravity){
        popContent.setGravity(gravity);
    }

    /**
     * 获取弹窗的最大高度
     * @return
     */
    public int getMaxheight(){
        // 50dp per row with no cap. Example: 4 items at density 2 gives 400 px.
        return (int) (data.size()*50*density);
    }

    private void PopFromBottom(boolean isBottom){
        if(isBottom){
            // Full screen with a translucent black background. Tapping popContent outside the menu
            // dismisses, and the menu slides in by animation.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setBackgroundDrawable(new ColorDrawable(0x4D000000));
            popMenu.setAnimation(AnimationUtils.loadAnimation(context, R.anim.pop_menu_land_in));
            setGravity(Gravity.BOTTOM);
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            showAtLocation(getParentRootView(), Gravity.BOTTOM, 0, 0);
        }else{
            setBackgroundDrawable(new ColorDrawable());
            show();
        }
    }

    private View getParentRootView(){
        Activity activity=(Activity)context;
        // Throws ClassCastException if the context is not an Activity.
        return activity.getWindow().findViewById(android.R.id.content);
    }

    public MListPopupWindow(Context context, int dpWidth, int dpHeight,
                      View parent, ArrayList<String> data, AdapterView.OnItemClickListener listen) {
        this.context = context;
        this.parent = parent;

        this.itemListen = listen;
        parentHeight = parent.getHeight();

        density = context.getResources().getDisplayMetrics().density;
        width = (int) (dpWidth * density);
        // Example: dpHeight 40, density 2 and 10 items give min(800, 320), so 320 px, which is
        // four rows.
        maxheight = (int) (dpHeight * 4 * density);
        height = (int) Math.min(data.size() * dpHeight * density, maxheight);
        setWidth(width);
        setHeight(height);
        this.data=data;
        setFocusable(true);
        //点击外部不消失 isOutside = false
        //点击外部消失 isOutside = true
        setOutsideTouchable(false);
        /*
         * 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
         */
        setBackgroundDrawable(new ColorDrawable());

        // This constructor never sets imag, so the adapter gets null and hides every icon.
        View view = createContentView();
        setContentView(view);

    }
    public MListPopupWindow(Context context,View parent,AdapterView.OnItemClickListener listen){
        this.context = context;
        this.parent = parent;

        this.itemListen = listen;
        parentHeight = parent.getHeight();

        density = context.getResources().getDisplayMetrics().density;
        setFocusable(true);
        //点击外部不消失 isOutside = false
        //点击外部消失 isOutside = true
        setOutsideTouchable(false);
        /*
         * 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
         */
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    protected View createContentView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater
                .inflate(R.layout.popup_listadapter_layout, null);
        lv_group = (ListView) view.findViewById(R.id.lv_listadapter_popup);



        PopAdapter adapter=new PopAdapter(context,imag,data);
        lv_group.setAdapter(adapter);
        lv_group.setOnItemClickListener(this);

        setOnDismissListener(new PopupWindow.OnDismissListener() {//dismiss 逻辑处理
            @Override
            public void onDismiss() {
                backgroundAlpha(1f);//恢复透明度
            }
        });
        // The window is dimmed at construction, not at show time; the dismiss listener above
        // restores it.
        backgroundAlpha(0.6f);
        return view;
    }

    protected View createPopContentView() {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view;
        // isBottom must already be set, because auto-unboxing a null Boolean would throw.
        if(isBottom){
            view = inflater
                    .inflate(R.layout.popup_list_adapter_layout_base, null);
            popContent=(RelativeLayout)view.findViewById(R.id.ll_pop_content);
            popMenu=(LinearLayout)view.findViewById(R.id.ll_popup_base);
            lv_group = (ListView) view.findViewById(R.id.lv_listadapter_popup);


            PopAdapter adapter=new PopAdapter(context,imag,data);
            lv_group.setAdapter(adapter);
            lv_group.setOnItemClickListener(this);

            popContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
        }else{
            view = inflater
                    .inflate(R.layout.popup_listadapter_layout, null);
            lv_group = (ListView) view.findViewById(R.id.lv_listadapter_popup);



            PopAdapter adapter=new PopAdapter(context,imag,data);
            lv_group.setAdapter(adapter);
            lv_group.setOnItemClickListener(this);
        }


        return view;
    }

    public void show() {
        float density = context.getResources().getDisplayMetrics().density;
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // The offset is 8dp from the right, and 8dp plus the status bar height from the top.
        showAtLocation(getParentRootView(), Gravity.RIGHT | Gravity.TOP, (int) (8 * density),
                (int) (8 * density + (getStatusTitle())));
    }



    public int getStatusTitle(){
        int result=-1;
        // Looks up the platform's status_bar_height dimension by name. It returns -1 when that
        // dimension is absent, and the -1 is added to the y offset as is.
        int resourceId=context.getResources().getIdentifier("status_bar_height","dimen","android");
        if(resourceId>0){
            result=context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Dismiss comes first, so any dismiss listener runs before the item callback.
        dismiss();
        itemListen.onItemClick(parent,view,position,id);
    }

    /**
     * 设置背景透明度
     * @param bgAlpha
     */
    public void backgroundAlpha(float bgAlpha) {
        Activity activity=(Activity)context;
        Window window=activity.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.alpha = bgAlpha;
        // Full opacity clears the dim flag; any other value sets it. lp.alpha applies to the whole
        // Activity window.
        if (bgAlpha == 1) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(lp);
    }

}
