/*
 * Shows an icon and a label from an inflated layout and recolours both to match the view's
 * pressed, selected and enabled state. The overridden setPressed, setEnabled and setSelected each
 * update the icon and text first, then hand the state to the framework. The icon helpers call
 * methods on the icon's current drawable, so one must be present when they run; initData supplies
 * one and sets the unpressed look.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

public class ImageTextView extends FrameLayout {

    private ImageView imIcon;
    private TextView tvText;
    private int selectColor;
    private int normalColor;
    private int grayColor;
    private int imageId;
    /**
     * Colour matrix for the disabled look: every output red, green and blue channel is the
     * constant 205 whatever the input, while alpha is kept, so the icon becomes a flat grey
     * silhouette of its own shape.
     */
    private float grayArray[] = {
            //红绿蓝透明A
            0.0f, 0.0f, 0.0f, 0, 205,                    //r
            0.0f, 0.0f, 0.0f, 0, 205,                //g
            0.0f, 0.0f, 0.0f, 0, 205,                //b
            0.0f, 0.0f, 0.0f, 1, 0};                //a

    /**
     * Colour matrix for the normal look: red, green and blue all become 0 and alpha is kept, so
     * the icon is drawn as a black silhouette.
     */
    private float blackArray[] = {
            //红绿蓝透明A
            0.0f, 0.0f, 0.0f, 0, 0,                    //r
            0.0f, 0.0f, 0.0f, 0, 0,                //g
            0.0f, 0.0f, 0.0f, 0, 0,                //b
            0.0f, 0.0f, 0.0f, 1, 0};                //a

    public ImageTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // With a null parent the layout root's own layout params are not applied, so the content
        // is added next with explicit MATCH_PARENT params to fill this frame.
        ViewGroup contentView = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.view_image_text_layout_v, null);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        addView(contentView, params);
        initView(contentView);
        // Being clickable lets the frame receive touches, which is what drives setPressed and so
        // the pressed colouring.
        setClickable(true);
    }


    private void initView(ViewGroup contentView) {
        // Colours are resolved once here and reused by every state change.
        selectColor = getResources().getColor(R.color.gps_blue);
        normalColor = getResources().getColor(R.color.text_normal);
        grayColor = getResources().getColor(R.color.grey_c);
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
        this.imageId = imageId;
        imIcon.setImageDrawable(getResources().getDrawable(imageId));
        // Applies the unpressed look, which turns the new icon black and the text normal unless
        // the view is already selected.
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
        // While selected, pressing and releasing leave the selected look in place.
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
        // The filter is cleared first so the enabled branch starts from the drawable's own
        // colours.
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
     * Public so callers can change the look without changing the view's selected state.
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
