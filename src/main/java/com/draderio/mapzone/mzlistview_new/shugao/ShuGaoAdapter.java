/*
 * Adapts the species grid for editing by pairing an SGCellContainer with an SGDataProvider and
 * starting with 50 rows. Each species takes two columns, so setTreeSpecies sets the column count
 * to twice the species count and resizes the list to fit. The title bar stacks two rows split by a
 * line. The upper row has one title per species spanning its pair of columns, and the lower row
 * holds the per-column titles built by the superclass.
 */
package com.draderio.mapzone.mzlistview_new.shugao;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzlistview.CreateHelper;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.IListView;
import com.draderio.mapzone.mzlistview_new.ListCellContainer;
import com.draderio.mapzone.mzlistview_new.editlist.MzEditAdapter;
import com.draderio.mapzone.mzlistview_new.editlist.MzListDataProvider;

import java.util.List;

public class ShuGaoAdapter extends MzEditAdapter {

    private SGDataProvider sgDataProvider;
    private SGCellContainer sgCellContainer;
    private SGListListen sgListen;

    /**
     * The typed fields are assigned only in the setDataProvider and setCellContainer overrides, so
     * the calls below rely on the superclass constructor passing its arguments through them. The
     * struct fields are ordered DBH then height to match even and odd columns.
     */
    public ShuGaoAdapter(Context context, SGConfig sgConfig) {
        super(context, new SGCellContainer(context), new SGDataProvider(context,sgConfig));
        sgCellContainer.setSgListen(sgListen);
        sgDataProvider.setSgListen(sgListen);

        sgCellContainer.setStructFields(getStructFields(sgConfig));
        sgDataProvider.setTitles(new String[]{"胸径","树高"});

        setRows(50);
    }

    /**
     * Passes the listener to both container and provider, so new rows go through it.
     */
    public void setSgListen(SGListListen sgListen) {
        this.sgListen = sgListen;
        sgCellContainer.setSgListen(sgListen);
        sgDataProvider.setSgListen(sgListen);
    }

    public void setTitles(String[] titles) {
        sgDataProvider.setTitles(titles);
    }

    private StructField[] getStructFields(SGConfig sgConfig){
        Table table = DataManager.getInstance().getTable(sgConfig.getTableName());
        StructField[] structFields = null;
        if(table != null){
            StructField DBHStruct = table.getStructField(sgConfig.getDBHField());
            StructField treeHeightStruct = table.getStructField(sgConfig.getTreeHeightField());
            structFields = new StructField[]{DBHStruct,treeHeightStruct};
        }
        return structFields;
    }

    /**
     * Keeps the typed reference and the listener in step with the provider the superclass stores.
     */
    @Override
    public void setDataProvider(MzListDataProvider dataProvider) {
        sgDataProvider = (SGDataProvider) dataProvider;
        sgDataProvider.setSgListen(sgListen);
        super.setDataProvider(dataProvider);
    }

    @Override
    public void setCellContainer(ListCellContainer cellContainer) {
        sgCellContainer = (SGCellContainer) cellContainer;
        sgCellContainer.setSgListen(sgListen);
        super.setCellContainer(cellContainer);
    }

    /**
     * The width is 120 dp per column, capped at the screen width. For example, 4 columns at
     * density 2 give 960 px, which is below a 1080 px screen.
     */
    private int getListViewWidth(int cols) {
        int ret;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        ret = (int) Math.min(dm.widthPixels,
                cols * 120 * dm.density);
        return ret;
    }

    /**
     * The list is resized only if one is attached; setListView applies the same width when a list
     * attaches later.
     */
    public void setTreeSpecies(List<String> treeSpecies) {
        refreshFocusDrawable();

        sgDataProvider.setTreeSpecies(treeSpecies);
        int cols = treeSpecies.size() * 2;
        cellContainer.setCols(cols);
        if (listView != null) {
            listView.onWidthChange(getListViewWidth(cols));
        }
    }

    /**
     * Sizes the incoming list to the current column count before the superclass stores it.
     */
    @Override
    public void setListView(IListView listView) {
        if(cellContainer !=null){
            int width = getListViewWidth(cellContainer.getCols());
            listView.onWidthChange(width);
        }
        super.setListView(listView);
    }

    /**
     * Rebuilds the title bar from scratch as a vertical stack, with a divider splitLineWidth thick
     * between the species row and the column row.
     */
    @Override
    public void initTitleBar(LinearLayout titleBar, View.OnClickListener titleListen) {
        titleBar.removeAllViewsInLayout();
        titleBar.setOrientation(LinearLayout.VERTICAL);

        LinearLayout firstTitle = new LinearLayout(titleBar.getContext());
        titleBar.addView(firstTitle);
        initFirstTitle(firstTitle, titleListen);

        View view = new View(titleBar.getContext());
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,splitLineWidth);
        view.setBackgroundColor(splitLineColor);
        titleBar.addView(view,layoutParams);

        LinearLayout secondTitle = new LinearLayout(titleBar.getContext());
        titleBar.addView(secondTitle);
        super.initTitleBar(secondTitle, titleListen);
    }

    private void initFirstTitle(LinearLayout titleBar, View.OnClickListener titleListen){
        titleBar.getLayoutParams().height = titleHeight;
        titleBar.setPadding(0, 0, splitLineWidth, 0);
        titleBar.setBackgroundColor(splitLineColor);
        // With no rows there are no cells to size the titles from, so the species row stays empty.
        int rowCount = cellContainer.getRows();

        if (rowCount > 0) {
            List<Cell> row = cellContainer.getRow(0);
            // One title per species. Its layout params span cells 2i and 2i+1 of row 0, and its
            // tag is the species index i.
            int titleColCount = row.size() / 2;
            for (int i = 0; i < titleColCount; i++) {
                TextView titleView = CreateHelper.createTitleView(context, titleStyle);
                if (titleBackgroundColor != -1) {
                    titleView.setBackgroundColor(titleBackgroundColor);
                }
                titleView.setPadding(cellPadding, 0, cellPadding, 0);
                LinearLayout.LayoutParams layoutParams = getCellLayoutParams(row.get(i * 2));
                LinearLayout.LayoutParams secondParams = getCellLayoutParams(row.get(i * 2 + 1));
                // Fixed widths are joined with the divider between them, so two 100 px cells and a
                // 1 px line give 201 px. Weights are summed in every case.
                if (layoutParams.width > 0 && secondParams.width > 0) {
                    layoutParams.width += secondParams.width + splitLineWidth;
                }
                layoutParams.weight += secondParams.weight;
                layoutParams.height = LinearLayout.LayoutParams.MATCH_PARENT;
                layoutParams.setMargins(splitLineWidth, 0, 0, 0);
                titleView.setMaxLines(1);
                titleView.setText(sgDataProvider.getFirstTitleName(i));
                titleView.setTag(i);
                titleBar.addView(titleView, layoutParams);
                if(titleListen != null){
                    titleView.setOnClickListener(titleListen);
                }
            }
        }
    }

    /**
     * Sets how many rows the grid shows; the constructor starts with 50.
     */
    public void setRows(int rows){
        cellContainer.setRows(rows);
    }
}
