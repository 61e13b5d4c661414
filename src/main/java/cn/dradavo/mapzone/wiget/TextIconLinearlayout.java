/*
 * Drives the colors of an icon child at index 0 and a label child at index 1 from touch and
 * selection. init must run after the children exist, because it casts them in that order. It also
 * uses the type to decide whether a ToolButton icon is linked to the label and whether this view
 * handles its own touches. onTouch selects on press, deselects when the finger leaves or lifts,
 * and clicks only on a lift inside. checkAndSetSelectState sends each change to the ToolButton or
 * to this container, based on mode and type.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

/**
 * ToolButton的容器
 * 使LinearLayout能点中button但还能响应点击事件
 *
 */
public class TextIconLinearlayout extends LinearLayout implements View.OnTouchListener {
    public static final int SKETCH_TOOL = 0;
    public static final int MAIN_BOTTOM_TOOL = 1;
    public static final int SHORTCUT_BOTTOM_TOOL = 2;

    /**
     * When false, onTouch still consumes every event but changes nothing.
     */
    private boolean clicable = true;
    /**
     * Set on press only for sketch tools in button mode. It is true when the ToolButton is
     * clickable and not already selected, so an already selected one is left alone.
     */
    private boolean needChangeState;
    /**
     * Cleared once the pointer leaves during a gesture, and not set again until the next press.
     */
    private boolean isPointInView;
    /**
     * Screen position captured in init; pointInView treats it as the view's top-left corner.
     */
    private int[] location = new int[2];


    private ImageView icon;
    private TextView tvContent;
    private int type;

    //不可点击状态的颜色矩阵
    private float[] grayArray = {
            0, 0, 0, 0, 205,
            0, 0, 0, 0, 205,
            0, 0, 0, 0, 205,
            0, 0, 0, 1, 0};
    private float[] blackArray = {
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 1, 0};
    private int normalID;
    private int normalColor;
    private int selectColor;
    private int mode;


    public TextIconLinearlayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(int mode, int type) {
        icon = ((ImageView) getChildAt(0));
        tvContent = ((TextView) getChildAt(1));

        selectColor = getResources().getColor(R.color.gps_blue);
        normalColor = getResources().getColor(R.color.text_normal);
        this.mode = mode;
        this.type = type;
        switch (type) {
            // SKETCH_TOOL has no break, so it also reaches the MAIN_BOTTOM_TOOL branch and gets
            // the touch listener; SHORTCUT_BOTTOM_TOOL gets neither.
            case SKETCH_TOOL:
                ((ToolButton) this.icon).regist(this.tvContent, normalColor);
            case MAIN_BOTTOM_TOOL:
                setOnTouchListener(this);
                break;
            case SHORTCUT_BOTTOM_TOOL:
                break;
        }
        getLocationOnScreen(location);
    }

    /**
     * 设置text的颜色
     */
    public void setTextSelector() {
        // Keyed to the checked state, not pressed: checked gives selectColor, anything else gives
        // normalColor.
        int[] colors = new int[]{normalColor, selectColor, normalColor};
        int[][] states = new int[3][];
        states[0] = new int[]{-android.R.attr.state_checked};//未选中状态
        states[1] = new int[]{android.R.attr.state_checked};
        states[2] = new int[]{};//默认的状态
        ColorStateList colorStateList = new ColorStateList(states, colors);
        tvContent.setTextColor(colorStateList);
    }

    /**
     * 设置icon的图片
     *
     * @param idNormal
     * @param idPressed
     */
    public void setIconSelector(int idNormal, int idPressed) {
        StateListDrawable bg = new StateListDrawable();
        // An id of -1 stores a null drawable for that state, so nothing is drawn while that state
        // applies.
        Drawable normal = idNormal == -1 ? null : getResources().getDrawable(idNormal);
        Drawable pressed = idPressed == -1 ? null : getResources().getDrawable(idPressed);
        //pressed状态
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, pressed);
        bg.addState(new int[]{android.R.attr.state_enabled}, normal);
        //默认为normal状态
        bg.addState(new int[]{}, normal);
        icon.setImageDrawable(bg);
    }


    /**
     * 设置选中状态
     *
     * @param isSelect
     */
    public void setSelectState(boolean isSelect) {
        // Both branches load normalID: selected shows that image untinted, unselected shows it
        // filtered black, so setNormalID must have been called first.
        if (isSelect) {
            icon.setImageDrawable(getSelectDrawable());
            tvContent.setTextColor(selectColor);
        } else {
            icon.setImageDrawable(getNormalDrawable());
            tvContent.setTextColor(normalColor);
        }

    }

    public void setClickState(boolean clickable) {
        this.clicable = clickable;
        // Filters the drawable the icon currently shows, which must not be null; a gray filter
        // replaces the black one and the other way round.
        Drawable drawable = icon.getDrawable();
        if (clickable) {
            //黑色
            drawable.setColorFilter(new ColorMatrixColorFilter(blackArray));
            tvContent.setTextColor(normalColor);
        } else {
            //置灰
            tvContent.setTextColor(Color.LTGRAY);
            drawable.setColorFilter(new ColorMatrixColorFilter(grayArray));
        }
        icon.setImageDrawable(drawable);
    }

    private int getSelectDrawableId() {
        // Example: a normal image named pkg:drawable/ic_a_normal yields the id of
        // pkg:drawable/ic_a_pressed, or 0 when that name does not exist.
        String selectName = getResources().getResourceName(normalID).replace("normal", "pressed");
        return getResources().getIdentifier(selectName, "drawable", getContext().getPackageName());
    }

    private Drawable getNormalDrawable() {
        Drawable normal = getResources().getDrawable(normalID);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(blackArray);
        normal.setColorFilter(colorFilter);

        Bitmap bitmap = ((BitmapDrawable) normal).getBitmap();
        Rect bound = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        //设置缩放比例
        normal.setBounds(bound);
        return normal;
    }

    private Drawable getSelectDrawable() {
        Drawable selectDrawable = getResources().getDrawable(normalID);
        selectDrawable.clearColorFilter();
        Bitmap bitmap = ((BitmapDrawable) selectDrawable).getBitmap();
        Rect bound = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        //设置缩放比例
        selectDrawable.setBounds(bound);
        return selectDrawable;
    }


    public void setNormalID(int imgId) {
        normalID = imgId;
        // Only shortcut buttons build their selectors here; other types keep the id for
        // setSelectState.
        if (this.type == SHORTCUT_BOTTOM_TOOL) {
            setIconSelector(normalID, getSelectDrawableId());
            setTextSelector();
        }
    }

    public void setNormalColor(int selectColor) {
        normalColor = selectColor;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every branch returns true, so the view keeps receiving the rest of the gesture even when
        // disabled.
        if (clicable) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    isPointInView = true;
                    // Mode 3 is handled exactly like MODE_BUTTON here and in
                    // checkAndSetSelectState.
                    if (this.type == SKETCH_TOOL &&
                            (mode == ToolBoxBean.MODE_BUTTON || mode == 3)) {
                        Log.e("TAG", "selected:" + ((ToolButton) this.icon).selected + " clickable:" + ((ToolButton) this.icon).clickable);
                        this.needChangeState = ((ToolButton) this.icon).clickable && !((ToolButton) this.icon).selected;
                    }
                    checkAndSetSelectState(true);
                    return true;

                case MotionEvent.ACTION_MOVE:
                    if (isPointInView) {
                        // Once the pointer is outside, the selection is dropped, and moving back
                        // inside does not restore it.
                        isPointInView = pointInView(event);
                        if (!isPointInView) {
                            checkAndSetSelectState(false);
                        }
                    }
                    return true;

                case MotionEvent.ACTION_UP:
                    // A lift inside releases the selection and clicks the view; a gesture that
                    // left the view only clears needChangeState and does not click.
                    if (isPointInView) {
                        checkAndSetSelectState(false);
                        if (pointInView(event)) {
                            //保证performClick的正确下调用子类的方法
                            v.performClick();
                        }
                    } else {
                        this.needChangeState = false;
                    }
                    return true;
                default:
                    return true;
            }
        }
        return true;

    }

    private void checkAndSetSelectState(boolean seleted) {
        // In tab mode a sketch tool's ToolButton follows the touch only while it is clickable, and
        // other types recolor this container. In button mode only a sketch tool marked by
        // needChangeState changes.
        if (mode == ToolBoxBean.MODE_TAB) {
            if (this.type == SKETCH_TOOL) {
                if (((ToolButton) this.icon).clickable)
                    ((ToolButton) this.icon).setSelectState(seleted);
            } else {
                setSelectState(seleted);
            }
        } else if (mode == ToolBoxBean.MODE_BUTTON || mode == 3) {
            if (this.type == SKETCH_TOOL && this.needChangeState) {
                ((ToolButton) this.icon).setSelectState(seleted);
            }
        }
    }


    public boolean pointInView(MotionEvent ev) {
        int x = location[0];
        int y = location[1];
        // Edges count as inside: with location (100, 200) and width 50, x 150 is inside and 151 is
        // outside.
        if (ev.getX() < x || ev.getX() > (x + this.getWidth()) || ev.getY() < y || ev.getY() > y + this.getHeight()) {
            return false;
        } else {
            return true;
        }
    }

    public ImageView getIcon() {
        return this.icon;
    }

    public void setOnclick() {
        icon.performClick();
        tvContent.performClick();
    }
}
