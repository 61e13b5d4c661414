/*
 * Turns a TextView into an icon-and-label tool button whose image is a compound drawable, placed
 * left of or above the text depending on orientation. initView records the selected image id and
 * then either grays the button out with a color filter or installs color and drawable selectors.
 * setSelectState later switches between a fixed selected look and that selector look. The
 * unselected image is found by renaming the selected image resource and looking the new name up.
 * setOrientation has to be called before initView, because the drawable's position is fixed when
 * it is attached.
 */
package cn.dradavo.mapzone.wiget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TextIconFilterColorButton extends TextView {
    @Retention(RetentionPolicy.SOURCE)
    public @interface OrientationLimit {
    }

    /**
     * -1 means the normal image id has not been looked up yet; getNormalDrawableId fills it on
     * first use and does not reset it when initView is called again with another image.
     */
    private int normalID = -1;
    private int selectID = -1;
    public static final int VERTICAL = 1;
    public static final int HORIZONTAL = 0;

    private int orientation = VERTICAL;


    private int mode;
    private boolean clicable;
    private boolean isSelected;
    /**
     * ColorMatrix rows with zero multipliers: each RGB channel becomes the constant in the last
     * column and alpha is kept, so the icon's shape is filled with one flat color.
     */
    private float[] grayArray = {
            0, 0, 0, 0, 205,
            0, 0, 0, 0, 205,
            0, 0, 0, 0, 205,
            0, 0, 0, 1, 0};
    /**
     * All color rows are zero and alpha is kept, which paints every visible pixel of the icon
     * black.
     */
    private float[] blackArray = {
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 0, 0,
            0, 0, 0, 1, 0};
    private int selectColor = getResources().getColor(R.color.gps_blue);
    private int normalColor = getResources().getColor(R.color.text_normal);
    /**
     * Icon edge in pixels, 20 dp converted with the screen density; at density 2.0 this is 40 px.
     */
    private int imageSie = (int) (getResources().getDisplayMetrics().density * 20);

    public TextIconFilterColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * 以可点击的普通按钮初始化
     */
    public void initView(int imageID, String functionName) {
        initView(true, ToolBoxBean.MODE_BUTTON, imageID, functionName);
    }

    /**
     * 普通按钮初始化
     *
     * @param mode        决定是单选还是多选
     * @param selectImgID 选中状态的图片资源id
     */
    public void initView(boolean clickable, int mode, int selectImgID, String functionName) {
        this.clicable = clickable;
        this.selectID = selectImgID;
        this.mode = mode;
        setText(functionName);

        BitmapFactory.Options opts = new BitmapFactory.Options();
        BitmapFactory.decodeResource(getResources(), selectImgID, opts);


        final Drawable drawable = getResources().getDrawable(selectImgID);
        // A disabled button gets only the gray filter and light gray text, with no state
        // selectors, so pressing it changes nothing on screen.
        if (!clickable) {
            //灰色
            ColorMatrixColorFilter colorFilter1 = new ColorMatrixColorFilter(grayArray);
            setTextColor(Color.LTGRAY);
            drawable.setColorFilter(colorFilter1);
            //设置图片大小
            setCompoundDrawable(drawable);
        } else {
            //黑色
            setTextSelector();
            setIconSelector(drawable);
        }
    }

    public void setOrientation(@OrientationLimit int orientation) {
        this.orientation = orientation;
    }

    /**
     * @param compoundDrawable 根据不同的布局设置drawable的位置
     */
    private void setCompoundDrawable(Drawable compoundDrawable) {
        // Both branches force square imageSie bounds, overwriting any bounds the caller set; only
        // the side the drawable is attached to differs.
        if (orientation == HORIZONTAL) {
            //水平方向
            compoundDrawable.setBounds(0, 0, imageSie, imageSie);
            setCompoundDrawables(compoundDrawable, null, null, null);
        } else {
            compoundDrawable.setBounds(0, 0, imageSie, imageSie);
            setCompoundDrawables(null, compoundDrawable, null, null);
        }
    }

    /**
     * 设置text的颜色
     */
    public void setTextSelector() {
        // ColorStateList uses the first state set that matches, so a pressed view gets
        // selectColor, any other view gets normalColor, and the empty set is the fallback.
        int[] colors = new int[]{normalColor, selectColor, normalColor};
        int[][] states = new int[3][];
        states[0] = new int[]{-android.R.attr.state_pressed};//未按下状态
        states[1] = new int[]{android.R.attr.state_pressed};
        states[2] = new int[]{};//默认的状态
        ColorStateList colorStateList = new ColorStateList(states, colors);
        setTextColor(colorStateList);
    }

    /**
     * 设置选中时的图片
     *
     * @param selectDrawable
     */
    public void setIconSelector(Drawable selectDrawable) {
        // StateListDrawable picks the first matching entry, so the pressed-and-enabled entry must
        // be added before the enabled-only one, or pressing would never show selectDrawable.
        StateListDrawable bg = new StateListDrawable();
        Drawable normal = getNewDrawable();

        //pressed状态
        bg.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled}, selectDrawable);
        bg.addState(new int[]{android.R.attr.state_enabled}, normal);
        //默认为normal状态
        bg.addState(new int[]{}, normal);


        // The normal image must be a bitmap resource or this cast throws; these bounds are then
        // replaced by setCompoundDrawable.
        Bitmap bitmap = ((BitmapDrawable) normal).getBitmap();
        @SuppressLint("DrawAllocation")
        Rect bound = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        //设置缩放比例
        bg.setBounds(bound);
        //设置图片大小
        setCompoundDrawable(bg);
    }



    public void setSelectState(boolean isSelected) {
        //必须获得新的selectDrawable
        Drawable drawable = getResources().getDrawable(selectID);
        //drawable缺少这句话可能会复用上一次的状态来处理设置的filter,所以这里有必要优先清除一下。
        drawable.clearColorFilter();

        // Unselected: the selected image, tinted black, becomes the pressed entry of a new
        // selector. Selected: the untinted image is shown alone with the select text color, so
        // pressing no longer changes it.
        if (!isSelected) {
            drawable.setColorFilter(new ColorMatrixColorFilter(blackArray));
            setTextSelector();
            setIconSelector(drawable);
        } else {
            setTextColor(selectColor);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            @SuppressLint("DrawAllocation")
            Rect bound = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            //设置缩放比例
            drawable.setBounds(bound);
            //设置图片大小
            setCompoundDrawable(drawable);
        }
    }


    public Drawable getNewDrawable() {
        return getResources().getDrawable(getNormalDrawableId());
    }

    /**
     * 通过名字获取资源id
     * 通过每张选中片 _pressed.png，根据他的resourceName把 pressed 转换成 normal，
     * 得到正常状态的resourceName
     * 根据名字反射获得id
     * Resources.getIdentifier(String name, String defType, String defPackage)
     * 传递三个参数,第一个该资源的名字name,第二个为资源在R中的类型defType,第三个为R所在的包结构
     */
    private int getNormalDrawableId() {
        // Example: a selected image named pkg:drawable/ic_tool_pressed maps to
        // pkg:drawable/ic_tool_normal; replace swaps every occurrence of "pressed", and
        // getIdentifier returns 0 when no drawable has that name.
        if (normalID == -1) {
            String selectName = getResources().getResourceName(selectID).replace("pressed", "normal");
            normalID = getResources().getIdentifier(selectName, "drawable", getContext().getPackageName());
        }

        return normalID;
    }
}
