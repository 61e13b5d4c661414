/*
 * List adapter for editable cells: each cell view is a TextView created with a shared
 * EditCellListen as click handler unless the adapter is read-only. Cell text comes from the data
 * provider's value names. The background follows the cell's YN state and emptiness, or stripes
 * rows by color once background colors are set. One focused cell is tracked and drawn highlighted,
 * and setters for the data provider, list view and list view listener pass the new value on to the
 * EditCellListen so clicks reach the same objects.
 */
package com.draderio.mapzone.mzlistview_new.editlist;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.mzform.view.CellStateDrawable;
import com.draderio.mapzone.mzlistview.CreateHelper;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.IListView;
import com.draderio.mapzone.mzlistview_new.IListViewListen;
import com.draderio.mapzone.mzlistview_new.ListCellContainer;
import com.draderio.mapzone.mzlistview_new.MzListAdapter;

import java.util.HashMap;
import java.util.Map;

public class MzEditAdapter extends MzListAdapter {
    /**
     * Backgrounds cached by size, YN state and emptiness; setDrawables replaces the whole map, so
     * the caller's map is then read and filled here.
     */
    private Map<String, Drawable> drawables = new HashMap<>();
    private EditCellListen viewListen;

    private IListViewListen listViewListen;
    private EditCell focusCell;
    /**
     * One instance shared by whichever cell is focused; its fill color is reset before every use.
     */
    private CellStateDrawable focusDrawable;
    private int[] backgroundColors;
    protected boolean isReadonly;
    protected IListView listView;

    /**
     * Row-stripe ColorDrawables keyed by color index; cleared whenever the color array changes.
     */
    private SparseArray<Drawable> lineDrawableCache;

    public MzEditAdapter(Context context, ListCellContainer cellContainer, MzListDataProvider dataProvider) {
        super(context, cellContainer, dataProvider);
        // Runs before listView and listViewListen are set, so those are passed as null here and
        // handed on later by their own setters.
        setViewListen(new EditCellListen(context, dataProvider));
        this.lineDrawableCache = new SparseArray<>();
        refreshFocusDrawable();
    }

    protected void refreshFocusDrawable() {
        focusDrawable = createFocusDrawable(context);
    }

    @NonNull
    private CellStateDrawable createFocusDrawable(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        float dpiRatio = dm.density;
        // Stroke sizes are scaled by density, e.g. 3 and 6 pixels at a density of 3.
        return new CellStateDrawable(0xFFFF4081, Color.WHITE, 1 * dpiRatio, 2 * dpiRatio);
    }

    public void setReadonly(boolean isReadonly) {
        this.isReadonly = isReadonly;
    }


    public void setViewListen(EditCellListen viewListen) {
        this.viewListen = viewListen;
        // Binds the new listener to this adapter's current provider, list view listener and list
        // view, so replacing it loses none of them.
        this.viewListen.setDataProvider(dataProvider);
        this.viewListen.setListViewListen(listViewListen);
        this.viewListen.setListView(listView);
    }

    public void setDrawables(Map<String, Drawable> drawables) {
        this.drawables = drawables;
    }

    public void setBackgroundColors(int[] backgroundColors) {
        this.backgroundColors = backgroundColors;
        lineDrawableCache.clear();
    }

    public void setListView(IListView listView) {
        this.listView = listView;
        if (viewListen != null)
            viewListen.setListView(listView);
    }

    @Override
    public void setDataProvider(MzListDataProvider dataProvider) {
        super.setDataProvider(dataProvider);
        if (viewListen != null)
            viewListen.setDataProvider(dataProvider);
    }

    public void setListViewListen(IListViewListen viewListen) {
        this.listViewListen = viewListen;
        if (this.viewListen != null)
            this.viewListen.setListViewListen(this.listViewListen);
    }

    @Override
    public View createCellView(Cell cell) {
        // When read-only, no listener is passed, so tapping a cell does not open a panel.
        View createValueView = CreateHelper.createValueView(context, valueStyle, isReadonly ? null : viewListen);
        createValueView.setPadding(cellPadding, 0, cellPadding, 0);
        return createValueView;
    }


    @Override
    public void updateCellViewData(View cellView, Cell cell) {
        TextView tv = (TextView) cellView;
        String data = dataProvider.getValueName(cell);
        tv.setText(data);
    }

    @Override
    public void updateCellViewData(Cell cell) {
        View cellView = getCellView(cell);
        if (cellView != null) {
            TextView tv = (TextView) cellView;
            String data = dataProvider.getValueName(cell);
            tv.setText(data);
        }
    }

    public void updateCellViewStyle_YN(View cellView, Cell cell) {
        if (isReadonly) {
            return;
        }
        // The focused cell uses a fixed highlight resource; others use the cached YN-state
        // background, which depends on whether the text is empty, so the text must be set first.
        boolean isFocusView = isFocusView((EditCell) cell);
        if (isFocusView) {
            cellView.setBackgroundResource(R.drawable.shape_form_cell_highlight);
        } else {
            TextView tv = (TextView) cellView;
            EditCell editCell = (EditCell) cell;
            Drawable background = getBackground(cellContainer.getCellWidth(cell), cellContainer.getCellHeight(cell)
                    , editCell.getYNState(), TextUtils.isEmpty(tv.getText()));
            cellView.setBackgroundDrawable(background);
        }
    }

    @Override
    public void updateCellViewStyle(View cellView, Cell cell) {
        if (backgroundColors == null) {
            updateCellViewStyle_YN(cellView, cell);
        } else {
            boolean isFocusView = isFocusView((EditCell) cell);
            // Rows cycle through the colors, e.g. with two colors row 5 uses index 1.
            int color = backgroundColors[cell.getRow() % backgroundColors.length];
            if (isFocusView) {
                focusDrawable.setColorFill(color);
                cellView.setBackgroundDrawable(focusDrawable);
            } else {
                Drawable drawable = getColorDrawable(cell.getRow() % backgroundColors.length);
                cellView.setBackgroundDrawable(drawable);
            }
        }
    }

    private void clearFocusView() {
        TextView tv = (TextView) getCellView(focusCell);
        if (tv != null) {
            // focusCell is cleared before restyling so the old cell is drawn as unfocused; if its
            // view is not available, focusCell is left as is.
            focusCell = null;
            Cell clearCell = (Cell) tv.getTag();
            updateCellViewStyle(tv, clearCell);
        }
    }

    public Drawable getBackground(int width, int height, int YNState, boolean valueIsEmpty) {
        // Key is height, "x", width, state, then 0 for empty or 1 for filled, e.g. height 96,
        // width 200, state 2 and an empty value give "96x20020".
        StringBuilder key = new StringBuilder();
        key.append(Integer.toString(height));
        key.append("x");
        key.append(Integer.toString(width));
        key.append(Integer.toString(YNState));
        key.append(Integer.toString(valueIsEmpty ? 0 : 1));
        Drawable background = drawables.get(key.toString());
        if (background == null) {
            background = CreateHelper.getDrawable(YNState, valueIsEmpty);
            drawables.put(key.toString(), background);
        }
        return background;
    }

    public void setFocusCell(EditCell focusCell) {
        if (this.focusCell != null) {
            // Only the old focus cell is restyled here; the new one shows its highlight on its
            // next refresh or style update.
            clearFocusView();
        }
        this.focusCell = focusCell;
    }


    @Override
    public void refresh(Cell cell) {
        TextView cellView = (TextView) getCellView(cell);
        if (cellView == null) {
            return;
        }
        // Data is updated before style because the YN background depends on whether the text is
        // empty.
        updateCellViewData(cellView, cell);
        updateCellViewStyle(cellView, cell);
    }


    private Drawable getColorDrawable(int columnIndex) {
        Drawable drawable = lineDrawableCache.get(columnIndex);
        int color = backgroundColors[columnIndex];

        if (drawable == null) {
            drawable = new ColorDrawable(color);
            lineDrawableCache.put(columnIndex, drawable);
        }
        return drawable;
    }

    protected boolean isFocusView(EditCell cell) {
        // Uses EditCell.equals, so a cell matches the focus by row and column even when it is a
        // different instance.
        return focusCell != null && focusCell.equals(cell);
    }
}
