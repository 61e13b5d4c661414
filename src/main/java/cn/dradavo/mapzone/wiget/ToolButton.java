/*
 * Shows a tool icon whose color filter, and the color of its linked label, reflect whether it is
 * enabled and selected. regist has to be called before initView or setSelectState, because both
 * write to that label. The public clickable and selected fields are read by the container during
 * touch handling.
 */
package cn.dradavo.mapzone.wiget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

/**
 * 管理单选状态和多选状态工具集的子类
 *
 */
public class ToolButton extends ImageView {
    public boolean clickable;
    public boolean selected;
    private TextView tvContent;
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
    private int selectColor;
    private int normalColor;

    public ToolButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Draws the image centered at its own size, without scaling.
        setScaleType(ScaleType.CENTER);
        selectColor = context.getResources().getColor(R.color.gps_blue);
        normalColor = context.getResources().getColor(R.color.text_normal);
    }

    /**
     * 初始化按钮是否可点击，不可点击时置灰
     *
     * @param clicable
     */
    public void initView(boolean clicable) {
        this.clickable = clicable;
        selected = false;
        // Filters the drawable already set on this view in place, so an image must be set
        // beforehand.
        final Drawable drawable = getDrawable();

        if (!clicable) {
            //置灰
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(grayArray);
            tvContent.setTextColor(Color.LTGRAY);
            drawable.setColorFilter(colorFilter);
        } else {
            //黑色
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(blackArray);
            tvContent.setTextColor(normalColor);
            drawable.setColorFilter(colorFilter);
        }

        setImageDrawable(drawable);
    }


    public void setSelectState(boolean isSelect) {
        // The state is recorded first; the container reads it on the next press to decide whether
        // to change the state.
        selected = isSelect;
        final Drawable drawable = getDrawable();
        if (!isSelect) {
            //黑色
            ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(blackArray);
            drawable.setColorFilter(colorFilter);
            setImageDrawable(drawable);
            tvContent.setTextColor(normalColor);
        } else {
            //在普通状态时设置了colorMatrix要先调用此方法，否则选中时按钮颜色未恢复
            drawable.clearColorFilter();
            setImageDrawable(drawable);

            tvContent.setTextColor(selectColor);
        }
    }

    /**
     * Replaces only normalColor; selectColor keeps the value loaded in the constructor.
     */
    public void regist(TextView tvContent, int color) {
        this.tvContent = tvContent;
        this.normalColor = color;
    }

    /**
     * Reloads both colors from resources, undoing any color passed to the other regist.
     */
    public void regist(TextView tvContent) {
        this.tvContent = tvContent;
        selectColor = getResources().getColor(R.color.gps_blue);
        normalColor = getResources().getColor(R.color.text_normal);
    }
}
