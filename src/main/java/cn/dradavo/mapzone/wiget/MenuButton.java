/*
 * A clickable button made of an icon and a label, configured from XML attributes and recoloured to
 * match the pressed, selected and enabled state. The constructors funnel into the three-argument
 * one, which inflates the layout through initView and then applies the drawable, text, text size,
 * icon size and minimum line count. The overridden state setters update the icon and text before
 * passing the state on, and the helpers call methods on the icon's current drawable, so one must
 * be present when they run. A drawable from XML keeps its own colours until a state change or
 * initData applies a filter.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

public class MenuButton extends FrameLayout {

    private ImageView imIcon;
    private TextView tvText;
    private int selectColor;
    private int normalColor;
    private int grayColor;
    /**
     * Disabled look: every red, green and blue output is the constant 205 while alpha is kept,
     * giving a grey silhouette.
     */
    private float grayArray[] = {
            //红绿蓝透明A
            0.0f, 0.0f, 0.0f, 0, 205,                    //r
            0.0f, 0.0f, 0.0f, 0, 205,                //g
            0.0f, 0.0f, 0.0f, 0, 205,                //b
            0.0f, 0.0f, 0.0f, 1, 0};                //a

    /**
     * Normal look: red, green and blue become 0 and alpha is kept, giving a black silhouette.
     */
    private float blackArray[] = {
            //红绿蓝透明A
            0.0f, 0.0f, 0.0f, 0, 0,                    //r
            0.0f, 0.0f, 0.0f, 0, 0,                //g
            0.0f, 0.0f, 0.0f, 0, 0,                //b
            0.0f, 0.0f, 0.0f, 1, 0};                //a

    public MenuButton(@NonNull Context context) {
        this(context, null);
    }

    public MenuButton(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The views must exist before the attributes below are applied to them.
        initView(context);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MenuButton, defStyleAttr, 0);
        Drawable drawable = typedArray.getDrawable(R.styleable.MenuButton_src);
        CharSequence text = typedArray.getText(R.styleable.MenuButton_text);
        // -1 marks an unset text size or icon size, in which case the layout's own value is kept.
        float textSize = typedArray.getDimension(R.styleable.MenuButton_MenuButton_textSize, -1f);
        int imageSize = ((int) typedArray.getDimension(R.styleable.MenuButton_imageSize, -1));
        int minLines = typedArray.getInt(R.styleable.MenuButton_minLines, 1);
        typedArray.recycle();

        if (drawable != null) {
            imIcon.setImageDrawable(drawable);
        }

        if (imageSize != -1) {
            // The cast assumes the icon sits in a LinearLayout in the inflated layout; weight 0
            // stops a weight from overriding the fixed size.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imIcon.getLayoutParams();
            lp.width = imageSize;
            lp.height = imageSize;
            lp.weight = 0;
            imIcon.setLayoutParams(lp);
        }

        tvText.setText(text == null ? "" : text);
        tvText.setMinLines(minLines);
        if (textSize != -1f) {
            // getDimension already returns pixels, so the size is set in pixels to avoid scaling
            // it twice: 14sp at a scaled density of 2 arrives as 28 and is set as 28 px.
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
    }

    private void initView(Context context) {
        setClickable(true);
        selectColor = getResources().getColor(R.color.gps_blue);
        normalColor = getResources().getColor(R.color.text_normal);
        grayColor = getResources().getColor(R.color.grey_c);
        // Inflating with attachToRoot true puts the layout inside this frame and returns this
        // frame, so the lookups below search it.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_image_text_layout_v, this, true);
        imIcon = contentView.findViewById(R.id.im_icon_image_text_view);
        tvText = contentView.findViewById(R.id.tv_text_image_text_view);
    }

    /**
     * 设置文字和图片
     *
     * @param text
     * @param imageId
     */
    public void initData(String text, int imageId) {
        tvText.setText(text);
        imIcon.setImageDrawable(getResources().getDrawable(imageId));
        // Applies the unpressed look: black icon and normal text unless the button is selected.
        setIconPressed(false);
    }

    @Override
    public void setPressed(boolean pressed) {
        setIconPressed(pressed);
        super.setPressed(pressed);
    }

    @Override
    public void setEnabled(boolean enabled) {
        setIconEnabled(enabled);
        super.setEnabled(enabled);
    }

    @Override
    public void setSelected(boolean selected) {
        setIconSelected(selected);
        super.setSelected(selected);
    }

    private void setIconPressed(boolean pressed) {
        // While selected, presses leave the selected look unchanged.
        if (!isSelected()) {
            if (pressed) {
                tvText.setTextColor(selectColor);
                imIcon.getDrawable().clearColorFilter();
            } else {
                tvText.setTextColor(normalColor);
                imIcon.getDrawable().setColorFilter(new ColorMatrixColorFilter(blackArray));
            }
        }
    }

    private void setIconEnabled(boolean enabled) {
        Drawable drawable = imIcon.getDrawable();
        // Cleared first so the enabled branch starts from the drawable's own colours.
        drawable.clearColorFilter();
        if (enabled) {
            // Re-enabling restores the selected or normal look, not the pressed one.
            setIconSelected(isSelected());
        } else {
            tvText.setTextColor(grayColor);
            drawable.setColorFilter(new ColorMatrixColorFilter(grayArray));
        }
    }

    /**
     * Public so the look can change without changing the view's selected state.
     */
    public void setIconSelected(boolean selected) {
        if (selected) {
            tvText.setTextColor(selectColor);
            imIcon.getDrawable().clearColorFilter();
        } else {
            tvText.setTextColor(normalColor);
            imIcon.getDrawable().setColorFilter(new ColorMatrixColorFilter(blackArray));
        }
    }

    public String getText() {
        // Returns an empty string when the label view is missing.
        return tvText != null ? tvText.getText().toString() : "";
    }

}
