/*
 * Turns JCSettings and a JCConfig into the tally grid. It derives the diameter-class rows and
 * species columns, hands both lists to JCDataProvider, and sizes the cell container and list view
 * to match. The typed provider and container fields are filled only through the setDataProvider
 * and setCellContainer overrides, so they follow whatever the base class or a caller installs.
 * initData must run before cells are shown, because the provider indexes its lists without checks.
 */
package com.draderio.mapzone.mzlistview_new.jianchi;

import android.content.Context;
import android.util.DisplayMetrics;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzlistview_new.IListView;
import com.draderio.mapzone.mzlistview_new.ListCellContainer;
import com.draderio.mapzone.mzlistview_new.editlist.MzEditAdapter;
import com.draderio.mapzone.mzlistview_new.editlist.MzListDataProvider;

import java.util.ArrayList;
import java.util.List;

public class JianChiAdapter extends MzEditAdapter {
    private JCDataProvider jcDataProvider;
    private JCCellContainer jcCellContainer;
    private IJCListen jcListen;

    public JianChiAdapter(Context context, JCConfig jcConfig) {
        super(context, new JCCellContainer(context), new JCDataProvider(context, jcConfig));
        // Column 0, which holds the diameter-class labels, is fixed at 60 dp converted to pixels.
        int colWidth = (int) (60 * context.getResources().getDisplayMetrics().density);
        jcCellContainer.setColumnWidth(0, colWidth);
        // The struct field for the strains count is null when the table or the field is unknown.
        StructField strainsField = getJCStructField(jcConfig);
        jcCellContainer.setStrainsField(strainsField);
    }

    public void setJcListen(IJCListen jcListen) {
        this.jcListen = jcListen;
        jcDataProvider.setJcListen(jcListen);
    }

    @Override
    public void setDataProvider(MzListDataProvider dataProvider) {
        this.jcDataProvider = (JCDataProvider) dataProvider;
        super.setDataProvider(dataProvider);
    }

    @Override
    public void setCellContainer(ListCellContainer cellContainer) {
        this.jcCellContainer = (JCCellContainer) cellContainer;
        super.setCellContainer(cellContainer);
    }

    private StructField getJCStructField(JCConfig jcConfig) {
        Table table = DataManager.getInstance().getTable(jcConfig.getTableName());
        StructField structField = null;
        if (table != null) {
            structField = table.getStructField(jcConfig.getStrainsField());
        }
        return structField;
    }

    /**
     * Order matters here: setTreeSpecies prepends the label, so the width is computed from a list
     * size that includes column 0.
     */
    public void initData(List<String> diameterClassList, List<String> treeSpeciesList) {
        refreshFocusDrawable();
        setDiameterClass(diameterClassList);
        setTreeSpecies(treeSpeciesList);
        if (listView != null) {
            listView.onWidthChange(getListViewWidth(treeSpeciesList.size()));
        }
    }

    @Override
    public void setListView(IListView listView) {
        if (jcDataProvider != null) {
            listView.onWidthChange(getListViewWidth(jcDataProvider.getTreeSpeciesList().size()));
        }
        super.setListView(listView);
    }

    /**
     * Expects a column count that includes the label column: 60 dp for the label plus 160 dp per
     * species, capped at the screen width. For two species the count is 3, which gives 60 + 2 ×
     * 160 = 380 dp, or 760 px at density 2 on a wider screen.
     */
    private int getListViewWidth(int treeSpeciesSize) {
        treeSpeciesSize = Math.max(0, treeSpeciesSize);
        int minWidth = treeSpeciesSize > 0 ? 60 : 0;
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = minWidth + (treeSpeciesSize - 1) * 160;
        return (int) Math.min(displayMetrics.widthPixels, width * displayMetrics.density);
    }

    public void setDiameterClass(List<String> diameterClassList) {
        jcDataProvider.setDiameterClassList(diameterClassList);
        cellContainer.setRows(diameterClassList.size());
    }

    public void setTreeSpecies(List<String> treeSpeciesList) {
        // Prepends the label column in place, so the caller's list is changed and must be mutable.
        // Passing the same list twice adds the label twice.
        treeSpeciesList.add(0, "径阶");
        jcDataProvider.setTreeSpeciesList(treeSpeciesList);
        int colNum = treeSpeciesList.size();
        cellContainer.setCols(colNum);
    }

    public void setJCSetting(JCSettings jcSettings) {
        // Only non-empty settings are used, which guarantees a positive step for getDiameterClass
        // and at least one code for getTreeSpecies.
        if (!jcSettings.isEmpty()) {
            List<String> diameterClassList = getDiameterClass(jcSettings.getMinJJ(),
                    jcSettings.getMaxJJ(), jcSettings.getOffset());
            List<String> treeSpeciesList = getTreeSpecies(jcSettings.getJCTreeCodes());
            initData(diameterClassList, treeSpeciesList);
        }
    }

    private List<String> getTreeSpecies(String treeCodes) {
        List<String> treeSpeciesList = new ArrayList<>();
        String[] codes = treeCodes.split(",");
        for (String code : codes) {
            treeSpeciesList.add(code);
        }
        return treeSpeciesList;
    }

    /**
     * Includes minJJ, and includes maxJJ only when the step lands on it. For example, 4 to 60 by 2
     * gives the 29 classes "4" to "60", while 4 to 9 by 2 stops at "8".
     */
    private List<String> getDiameterClass(int minJJ, int maxJJ, int step) {
        List<String> diameterClassList = new ArrayList<>();
        for (int i = minJJ; i <= maxJJ; i += step) {
            diameterClassList.add(Integer.toString(i));
        }

        return diameterClassList;
    }
}
