package cn.dradavo.mapzone.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * A preference holding a colour as an int; a tap opens a ColorPickerDialog, and the colour chosen
 * goes to the change listener and, if it accepts, is stored.
 */
public class ColorPickerPreference extends Preference implements ColorPickerDialog.OnColorPickerListener {

    private int color = Color.BLACK;

    public ColorPickerPreference(Context context) {
        super(context);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, Color.BLACK);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        color = restorePersistedValue ? getPersistedInt(color) : (Integer) defaultValue;
    }

    @Override
    protected void onClick() {
        new ColorPickerDialog(getContext(), color, String.valueOf(getTitle()),
                getContext().getString(android.R.string.ok), getContext().getString(android.R.string.cancel), this).show();
    }

    @Override
    public void onOk(ColorPickerDialog dialog, int color) {
        if (callChangeListener(color)) {
            setColor(color);
        }
    }

    @Override
    public void onCancel(ColorPickerDialog dialog) {
    }

    public void setColor(int color) {
        this.color = color;
        persistInt(color);
        notifyChanged();
    }

    /**
     * The colour as #AARRGGBB, for example 0xFFFF0000 gives "#FFFF0000".
     */
    public static String convertToARGB(int color) {
        return String.format("#%08X", color);
    }
}
