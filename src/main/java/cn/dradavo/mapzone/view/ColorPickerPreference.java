/*
 * Holds the colour only in a field, black until setColor; notifyChanged makes the preference
 * redraw.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A setting that holds a colour; its summary shows the colour as #AARRGGBB.
 */
public class ColorPickerPreference extends Preference {
    private int color = Color.BLACK;

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        this.color = color;
        notifyChanged();
    }

    public int getColor() {
        return color;
    }

    /**
     * Each channel becomes two hex digits in alpha, red, green, blue order; opaque red 0xFFFF0000
     * gives #FFFF0000.
     */
    public static String convertToARGB(int color) {
        return String.format("#%02X%02X%02X%02X", Color.alpha(color), Color.red(color), Color.green(color), Color.blue(color));
    }
}
