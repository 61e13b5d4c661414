/*
 * Builds its whole layout in code: a preview band on top, then the palette in rows of equal-width
 * swatches. The chosen colour lives in one field; swatch clicks change it through setColor, and
 * the OK button reports it to the listener, while cancel reports only the dialog.
 */
package cn.dradavo.mapzone.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Picks a colour from a palette of swatches; the band at the top shows the colour chosen so far.
 */
public class ColorPickerDialog extends AlertDialog {

    public interface OnColorPickerListener {
        void onCancel(ColorPickerDialog dialog);

        void onOk(ColorPickerDialog dialog, int color);
    }

    /**
     * Sixteen colours, a multiple of COLUMNS, so each of the four rows is full.
     */
    private static final int[] PALETTE = {
            Color.BLACK, Color.DKGRAY, Color.GRAY, Color.WHITE,
            Color.RED, 0xFFFF8000, Color.YELLOW, 0xFF80FF00,
            Color.GREEN, Color.CYAN, Color.BLUE, 0xFF8000FF,
            Color.MAGENTA, 0xFF800000, 0xFF008000, 0xFF000080};
    private static final int COLUMNS = 4;

    private int color;
    private final View preview;

    public ColorPickerDialog(Context context, int initColor, String title, String okText,
                             String cancelText, final OnColorPickerListener listener) {
        super(context);
        this.color = initColor;
        if (!TextUtils.isEmpty(title)) {
            setTitle(title);
        }
        // 48 dp in pixels, used as the height of both the preview and each swatch; at density 2.0
        // that is 96 px.
        int size = (int) (48 * context.getResources().getDisplayMetrics().density);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        preview = new View(context);
        preview.setBackgroundColor(color);
        content.addView(preview, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, size));
        LinearLayout row = null;
        for (int i = 0; i < PALETTE.length; i++) {
            // A new row starts at indices 0, 4, 8 and 12; index 0 creates the first, so row is
            // never null when a swatch is added.
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                content.addView(row);
            }
            // Copied into a final local so each click listener captures its own swatch's colour.
            final int swatchColor = PALETTE[i];
            View swatch = new View(context);
            swatch.setBackgroundColor(swatchColor);
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setColor(swatchColor);
                }
            });
            // Width 0 with weight 1 splits each row's width evenly among its swatches.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, size, 1);
            params.setMargins(2, 2, 2, 2);
            row.addView(swatch, params);
        }
        setView(content);
        // OK reads the field at click time, so the colour last set by a swatch or by setColor is
        // the one reported.
        setButton(BUTTON_POSITIVE, okText, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onOk(ColorPickerDialog.this, color);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, cancelText, new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (listener != null) {
                    listener.onCancel(ColorPickerDialog.this);
                }
            }
        });
    }

    public int getColor() {
        return color;
    }

    /**
     * Also repaints the preview, so callers may change the colour after the dialog is built and
     * see it shown.
     */
    public void setColor(int color) {
        this.color = color;
        preview.setBackgroundColor(color);
    }
}
