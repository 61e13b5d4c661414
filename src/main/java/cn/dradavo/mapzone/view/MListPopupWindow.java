/*
 * Shows a list of strings, with optional images, through PopAdapter, and forwards a tapped row to
 * the caller's listener after dismissing itself. The image-and-data constructors build the window
 * and show it at once, either as a dimmed full-screen sheet anchored at the bottom or as a
 * dropdown at the top-right below the status and title bars. The dp-size constructor builds the
 * list and resets the activity window's alpha on dismissal, but waits for show(). The minimal
 * constructor sets no content or size, leaving them to subclasses through the protected fields and
 * factory methods.
 */
package cn.dradavo.mapzone.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.PopAdapter;
import cn.dradavo.mapzone.util.ViewUtils;

import com.draderio.mapzone.utils.Constance;

import java.util.ArrayList;

/**
 * List Adapter layout 特定 popup
 *
 */
public class MListPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

    protected Context context;

    protected View parent;

    protected int width;

    private int parentHeight;

    protected float density;
    protected int height;
    protected int maxheight;

    protected ArrayList<String> data;
    protected ArrayList<Integer> imag;

    protected ListView lv_group;
    protected TextView tvTitle;
    protected Boolean isBottom;
    /**
     * Must not be null; onItemClick calls it without a check.
     */
    private final AdapterView.OnItemClickListener itemListen;
    private RelativeLayout popContent;


    /**
     * 非底部菜单
     *
     * @param context
     * @param parent
     * @param imag
     * @param data
     * @param itemListen
     */
    public MListPopupWindow(Context context, View parent, ArrayList<Integer> imag, ArrayList<String> data, AdapterView.OnItemClickListener itemListen) {
        this(context, parent, imag, data, false, itemListen);
    }

    /**
     * @param context
     * @param parent
     * @param imag
     * @param data
     * @param isButtom 是否是底部菜单
     * @param itemListen
     */
    public MListPopupWindow(Context context, View parent, ArrayList<Integer> imag, ArrayList<String> data, boolean isButtom, AdapterView.OnItemClickListener itemListen) {
        this.context = context;
        this.parent = parent;
        this.itemListen = itemListen;
        width = context.getResources().getDimensionPixelSize(R.dimen.pop_width);
        parentHeight = parent.getHeight();
        density = context.getResources().getDisplayMetrics().density;
        maxheight = ViewGroup.LayoutParams.WRAP_CONTENT;
        // WRAP_CONTENT is -2, so the minimum is -2 for any non-negative row total. For example, 3
        // items of 120 px give min(360, -2) = -2, and the height wraps the content.
        height = Math.min(data.size() * Constance.getItemHeight((Activity) context), maxheight);
        setWidth(width);
        setHeight(height);
        // data and isBottom must be set before createPopContentView, which reads both.
        this.data = data;
        this.imag = imag;
        isBottom = isButtom;
        setFocusable(true);
        setOutsideTouchable(false);

        View view = createPopContentView();
        setContentView(view);
        // Shows the popup immediately, so callers of this constructor do not call show().
        PopFromBottom(isButtom);
    }

    /**
     * 设置gravity
     *
     * @param gravity
     */
    private void setGravity(int gravity) {
        popContent.setGravity(gravity);
    }

    public int getMaxheight() {
        return (int) (data.size() * 50 * density);
    }

    /**
     *
     * @param isButtom
     */
    private void PopFromBottom(boolean isButtom) {

        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        if (isButtom) {
            // The bottom variant fills the screen so its dimmed background covers everything;
            // popContent's gravity places the list at the bottom.
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置背景
            setBackgroundDrawable(new ColorDrawable(0x66000000));
            // 设置动画
            lv_group.setAnimation(AnimationUtils.loadAnimation(context,R.anim.pop_menu_land_in));
            // 设置居下
            setGravity(Gravity.BOTTOM);
            // 在底部显示
            showAtLocation(getParentRootView(), Gravity.BOTTOM, 0, 0);
        } else {
            setBackgroundDrawable(new ColorDrawable());
            show();
        }
    }

    private View getParentRootView() {
        Activity activity = (Activity) context;
        // The activity's content root is the anchor, so offsets are measured against the whole
        // content area rather than parent.
        return activity.getWindow().findViewById(Window.ID_ANDROID_CONTENT);
    }


    /**
     * @param data
     * @param itemListen
     */
    public MListPopupWindow(Context context, int width, int height, View parent, ArrayList<String> data, AdapterView.OnItemClickListener itemListen) {
        this.context = context;
        this.parent = parent;
        this.itemListen = itemListen;
        parentHeight = parent.getHeight();
        density = context.getResources().getDisplayMetrics().density;
        // Width and row height arrive in dp; at density 2, a width of 150 becomes 300 px.
        this.width = (int) (width * density);
        // Capped at four rows. With row height 40 at density 2 the cap is 320 px, so 6 items (480
        // px) are cut to 320 px, while 3 items give 240 px.
        maxheight = (int) (height * 4 * density);
        this.height = (int) Math.min(data.size() * height * density, maxheight);
        setWidth(this.width);
        setHeight(this.height);
        // Set before createContentView, which passes data to PopAdapter; imag is never assigned by
        // this constructor.
        this.data = data;
        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());
        View view = createContentView();
        // Not shown here; the caller must call show().
        setContentView(view);
    }

    /**
     * 初始化
     *
     * @param context
     * @param parent
     * @param itemListen
     */
    public MListPopupWindow(Context context, View parent, AdapterView.OnItemClickListener itemListen) {
        // Sets only the context, anchor, listener and density; content and size are left to the
        // caller or a subclass.
        this.context = context;
        this.parent = parent;
        this.itemListen = itemListen;
        parentHeight = parent.getHeight();
        density = context.getResources().getDisplayMetrics().density;

        setFocusable(true);
        setOutsideTouchable(false);
        setBackgroundDrawable(new ColorDrawable());
    }

    protected View createContentView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.popup_lvadapter_layout, null);
        lv_group = (ListView) contentView.findViewById(R.id.lv_listadapter_popup);
        PopAdapter adapter = new PopAdapter(context, imag, data);
        lv_group.setAdapter(adapter);
        lv_group.setOnItemClickListener(this);
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                // Resets the activity window's alpha to 1 on dismissal; only this builder installs
                // that listener.
                ViewUtils.setWindowAlpha(1f, (Activity) context);
            }
        });
        return contentView;
    }

    protected View createPopContentView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = null;
        if (isBottom) {
            contentView = inflater.inflate(R.layout.popup_list_adapter_layout, null);
            popContent = (RelativeLayout) contentView.findViewById(R.id.ll_pop_content);
            lv_group = (ListView) contentView.findViewById(R.id.lv_listadapter_popup);
            PopAdapter adapter = new PopAdapter(context, imag, data);
            adapter.setBottom(true);
            lv_group.setAdapter(adapter);
            lv_group.setOnItemClickListener(this);
            // A tap that reaches popContent itself dismisses the bottom sheet.
            popContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
        } else {
            contentView = inflater.inflate(R.layout.popup_lvadapter_layout, null);
            lv_group = (ListView) contentView.findViewById(R.id.lv_listadapter_popup);
            PopAdapter adapter = new PopAdapter(context, imag, data);
            lv_group.setAdapter(adapter);
            lv_group.setOnItemClickListener(this);
        }

        return contentView;
    }

    public void show() {
        // Looked up again here, shadowing the field of the same name.
        float density = context.getResources().getDisplayMetrics().density;
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // x is 8 dp in from the right edge. y is the status bar plus the title height less 8 dp,
        // so at density 3 with 72 px and 144 px it is 72 + 144 − 24 = 192 px.
        showAtLocation(getParentRootView(), Gravity.TOP | Gravity.RIGHT,
                (int) (8 * density), (int) (getStatusTitle() + context.getResources().getDimensionPixelSize(R.dimen.title_height) - 8 * density));
    }

    /**
     * 获取statusbar高度
     *
     * @return
     */
    public int getStatusTitle() {
        // Stays -1 when the platform has no status_bar_height dimen, which moves show()'s y offset
        // up by one pixel.
        int result = -1;
        int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // Dismissed before forwarding, so the listener runs with the popup already closed.
        dismiss();
        itemListen.onItemClick(adapterView, view, i, l);
    }

}
