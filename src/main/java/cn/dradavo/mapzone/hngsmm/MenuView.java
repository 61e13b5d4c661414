/*
 * Compound menu item: it inflates a layout holding an icon and a label, and reads normal and
 * selected drawables and the label text from XML attributes. setSelected is overridden so that
 * every selection change redraws the icon background and the text colour, green when selected and
 * dark grey otherwise.
 */
package cn.dradavo.mapzone.hngsmm;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.dradavo.hngsmm.R;

public class MenuView extends FrameLayout {
    private TextView tvMenuText;
    private ImageView imMenuIcon;

    private Drawable normalDrawable;
    private Drawable selectDrawable;
    private String text;

    public MenuView(@NonNull Context context) {
        this(context, null);
    }

    public MenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.view_layout_menu, this, true);
        tvMenuText = (TextView) findViewById(R.id.im_menu_text_menu_layout);
        imMenuIcon = (ImageView) findViewById(R.id.im_menu_icon_menu_layout);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MenuView);
        normalDrawable = typedArray.getDrawable(R.styleable.MenuView_normalBGMrnu);
        selectDrawable = typedArray.getDrawable(R.styleable.MenuView_selectImMenu);
        text = typedArray.getString(R.styleable.MenuView_menuText);
        // The TypedArray is recycled only after all three attributes have been read, because
        // values cannot be read from it once it is recycled.
        typedArray.recycle();
        tvMenuText.setText(text);
        // Applies the initial look so that the view matches its selected state before any call to
        // setSelected.
        updateState();
    }


    @Override
    public void setSelected(boolean selected) {
        // super runs first so that isSelected already returns the new value when updateState reads
        // it.
        super.setSelected(selected);
        updateState();
    }

    private void updateState() {
        if (isSelected()) {
            // A missing drawable attribute leaves the current background in place, while the text
            // colour still changes.
            if (selectDrawable != null) {
                imMenuIcon.setBackgroundDrawable(selectDrawable);
            }
            tvMenuText.setTextColor(Color.rgb(37, 195, 82));
        } else {
            if (normalDrawable != null) {
                imMenuIcon.setBackgroundDrawable(normalDrawable);
            }
            tvMenuText.setTextColor(Color.rgb(51, 51, 51));
        }
    }
}
