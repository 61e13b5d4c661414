/*
 * Stores a hatch-style index from 0 to 5 and previews it with an InvertStyleView placed in the
 * preference row. The dialog shows a grid of the six titles; the chosen grid position becomes the
 * stored index. styles maps that index to the pattern number the view draws. setColor feeds both
 * the preview and the grid adapter created when the dialog is bound.
 */
package cn.dradavo.mapzone.view;

import android.content.Context;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.InvertStyleAdatper;

public class InvertStylePreference extends DialogPreference {

    private int value = 0;
    private int color = Color.BLACK;
    private InvertStyleView vStyle;

    private GridView gridView;
    private String[] titles = {"横线", "正斜线", "网格", "竖线", "反斜线", "斜网格"};
    /**
     * Maps a grid position to the pattern number InvertStyleView switches on; for example,
     * position 1 gives 2, the slash pattern, and position 2 gives 4, the grid.
     */
    private int[] styles = {0, 2, 4, 1, 3, 5};
    private ItemClickListener itemClick;

    private class ItemClickListener implements AdapterView.OnItemClickListener {

        /**
         * Last tapped grid position; the dialog seeds it with the stored index, so pressing OK
         * without a tap keeps the current style.
         */
        public int value;

        public int getValue() {
            return value;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            view.setSelected(true);
            value = position;
        }
    }

    public InvertStylePreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDialogTitle("");
    }

    public InvertStylePreference(Context context) {
        this(context, null);
    }

    public InvertStylePreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        // Reads the persisted index with a default of 0 and does not use defaultValue; the index
        // goes straight into titles, so it must lie between 0 and 5.
        value = getPersistedInt(0);
        setSummary(titles[value]);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        LinearLayout llParent = (LinearLayout) view.findViewById(android.R.id.widget_frame);
        llParent.setVisibility(View.VISIBLE);
        llParent.removeAllViews();
        // Each bind puts a fresh 32dp preview in place of the widget frame's contents, and
        // setValue then draws the current index on it.
        vStyle = new InvertStyleView(getContext());
        float dp = getContext().getResources().getDisplayMetrics().density;
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams((int) (32 * dp), (int) (32 * dp));
        llParent.addView(vStyle, param);
        setValue(value);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        gridView = (GridView) view.findViewById(R.id.gv_invert_style);
        gridView.setAdapter(new InvertStyleAdatper(getContext(), titles, styles, color));
        itemClick = new ItemClickListener();
        itemClick.value = value;
        gridView.setOnItemClickListener(itemClick);
        // Single choice mode must be set before initData, because setItemChecked does nothing in
        // the default no-choice mode.
        gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
        initData(gridView, value);
    }

    private void initData(GridView gridView, int index) {
        gridView.setItemChecked(index, true);
        gridView.setSelected(true);
        gridView.setSelection(index);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // Only OK applies the tapped index, and a change listener returning false cancels it.
        if (positiveResult) {
            value = itemClick.getValue();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    private void setValue(int value) {
        // Out-of-range indices are ignored, leaving the stored value and preview unchanged; vStyle
        // is used below, so this needs onBindView to have run.
        if (value < 0 || value >= titles.length) {
            return;
        }
        this.value = value;
        persistInt(value);
        setSummary(titles[value]);
        vStyle.setColor(color);
        vStyle.setValue(styles[value]);
    }

    public void setColor(int color) {
        this.color = color;
        // Before the row is bound there is no preview, so the color is only stored, to be applied
        // by the next setValue.
        if (vStyle != null) {
            vStyle.setColor(color);
        }
    }
}
