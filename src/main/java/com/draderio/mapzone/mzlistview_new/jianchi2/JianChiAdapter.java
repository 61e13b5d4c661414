/*
 * Builds an editable grid from one config, using a JCCellContainer and a JCDataProvider. It sizes
 * the rows from diameter classes and the columns from species times survey types. It draws a
 * three-row header: species names, type names, and per-column totals. initData, or setJCSetting
 * which derives the lists from settings, must run first, because it fills the provider's maps and
 * sets the row and column counts. setDataProvider registers the adapter as a provider listener, so
 * each value change recomputes that column's total, and a successful refresh recomputes all
 * totals.
 */
package com.draderio.mapzone.mzlistview_new.jianchi2;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.mzlistview_new.IListView;
import com.draderio.mapzone.mzlistview_new.editlist.MzEditAdapter;
import com.draderio.mapzone.mzlistview_new.editlist.MzListDataProvider;
import com.draderio.mapzone.mzlistview_new.jianchi.JCSettings;
import com.draderio.mapzone.mzlistview_new.jianchi.BaseJianChiActivity.JCType;

import java.util.ArrayList;
import java.util.List;

public class JianChiAdapter extends MzEditAdapter implements IJCListen {
    /**
     * Width in dp. The constructor scales it by screen density, so at density 2 column 0 is 120
     * px.
     */
    public static final int JINJIE_COLUMN_WIDTH = 60; // 径阶列宽度
    private final JCConfig jcConfig;
    private IJCListen jcListen;

    private TextView[] sumViews; // 保存合计view，便于后续刷新株数

    public JianChiAdapter(Context context, JCConfig jcConfig) {
        super(context, new JCCellContainer(context), new JCDataProvider(context, jcConfig));
        this.jcConfig = jcConfig;
        JCCellContainer cellContainer = (JCCellContainer) getCellContainer();
        float density = context.getResources().getDisplayMetrics().density;
        int columnWidth = (int) (density * JINJIE_COLUMN_WIDTH);
        cellContainer.setColumnWidth(0, columnWidth);
        // The strains StructField is null when the table or field is not found.
        cellContainer.setStrainsField(getJCStructField(jcConfig)); // 设置株数StructField
    }

    public void setJcListen(IJCListen jcListen) {
        // The listener is kept so that setDataProvider can add it to a replacement provider as
        // well.
        this.jcListen = jcListen;
        getDataProvider().addJcListen(jcListen);
    }

    @Override
    public JCDataProvider getDataProvider() {
        return (JCDataProvider) super.getDataProvider();
    }

    @Override
    public void setDataProvider(MzListDataProvider dataProvider) {
        super.setDataProvider(dataProvider);
        JCDataProvider jcDataProvider = (JCDataProvider) dataProvider;
        if (jcListen != null) {
            jcDataProvider.addJcListen(jcListen);
        }
        jcDataProvider.addJcListen(this);
    }

    private StructField getJCStructField(JCConfig jcConfig) {
        StructField structField = null;
        Table table = DataManager.getInstance().getTable(jcConfig.getTableName());
        if (table != null) {
            structField = table.getStructField(jcConfig.getStrainsField());
        }
        return structField;
    }

    /**
     * 初始化数据，必须先调用此函数，后续其他函数才可调用
     *
     * @param JJList 径级列表
     * @param treeSpecies 树种编码列表
     */
    public void initData(List<String> JJList, List<String> treeSpecies) {
        // Diameters come first to set the row count, then species to set the columns and the
        // provider maps. The width change is sent only when a list view is already attached.
        refreshFocusDrawable();
        setDiameterClass(JJList);
        setTreeSpecies(treeSpecies);
        if (listView != null) {
            listView.onWidthChange(getListViewWidth(treeSpecies.size()));
        }
    }

    @Override
    public void setListView(IListView listView) {
        // Reports the width before attaching, and only when a provider exists.
        JCDataProvider dataProvider = getDataProvider();
        if (dataProvider != null) {
            listView.onWidthChange(getListViewWidth(dataProvider.getTreeSpeciesList().size()));
        }
        super.setListView(listView);
    }

    /**
     * Each data column is 100 dp wide, plus one more for the diameter column when there are
     * species. For example, 2 species and 3 types give 100*3*2 + 100 = 700 dp, which is 1400 px at
     * density 2, capped at the screen width.
     */
    private int getListViewWidth(int treeSpeciesSize) {
        int treeSize = Math.max(0, treeSpeciesSize);
        int dclxSize = jcConfig.getDclxList().size();
        int width = 100;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int padding = 0;
        int jinJieWidth = (width + padding) * dclxSize * treeSize;
        if (treeSize > 0) {
            jinJieWidth += width + padding;
        }
        return (int) Math.min(dm.widthPixels, jinJieWidth * dm.density);
    }

    /**
     * 设置径级
     *
     * @param diameterClass 径级list
     */
    public void setDiameterClass(List<String> diameterClass) {
        getDataProvider().setDiameterClassList(diameterClass);
        cellContainer.setRows(diameterClass.size());
    }

    /**
     * 设置调查树种数据
     *
     * @param treeSpecies 树种 list
     */
    public void setTreeSpecies(List<String> treeSpecies) {
        getDataProvider().setTreeSpeciesList(treeSpecies);

        List<JCType> dclxList = jcConfig.getDclxList(); // 调查类型
        // With an empty or null type list, the column count is left as it was. Otherwise, for
        // example, 4 species and 2 types give 9 columns.
        if (dclxList != null && dclxList.size() > 0) {
            int columnSize = treeSpecies.size() * dclxList.size() + 1; // 每种树种加i列（i调查类型数），再加一列径阶
            cellContainer.setCols(columnSize);
        }
    }

    /**
     * 设置 径级、树种数据
     */
    public void setJCSetting(JCSettings jcSetting) {
        // Empty settings leave the grid unchanged.
        if (!jcSetting.isEmpty()) {
            List<String> JJList = getDiameterClass(jcSetting.getMinJJ(),
                    jcSetting.getMaxJJ(), jcSetting.getOffset()); // 径级列表
            List<String> treeSpecies = getTreeSpecies(jcSetting
                    .getJCTreeCodes());

            initData(JJList, treeSpecies);
        }
    }

    private List<String> getTreeSpecies(String treeSpeciesCodes) {
        List<String> ret = new ArrayList<>();
        // Entries are kept exactly as split, including spaces or empty strings, so they must equal
        // the species codes stored in rows.
        String[] treeCodes = treeSpeciesCodes.split(",");
        for (String code : treeCodes) {
            ret.add(code);
        }
        return ret;
    }

    /**
     * 获取径级list
     */
    private List<String> getDiameterClass(int min, int max, int step) {
        List<String> ret = new ArrayList<>();
        for (int i = min; i <= max; i += step) {
            ret.add(Integer.toString(i));
        }
        return ret;
    }

    @Override
    public void initTitleBar(LinearLayout titleBar, View.OnClickListener titleListen) {
        View v = LayoutInflater.from(titleBar.getContext()).inflate(R.layout.jian_chi_view_title_bar, titleBar, true);
        LinearLayout fSZTitle = (LinearLayout) v.findViewById(R.id.sz_title_jian_chi_view);
        LinearLayout fDCLXTitle = (LinearLayout) v.findViewById(R.id.dclx_title_jian_chi_view);
        LinearLayout fZSSum = (LinearLayout) v.findViewById(R.id.zs_sum_title_jian_chi_view);
        // 树种标题
        super.initTitleBar(fSZTitle, 0, getDataProvider().getTreeSpeciesList().size() + 1, titleListen);
        super.initTitleBar(fDCLXTitle, 1, getCellContainer().getCols(), titleListen);
        initSumTitleBar(fZSSum);
    }

    private void initJinJieView(TextView tvJianChi) {
        tvJianChi.setPadding(cellPadding, 0, cellPadding, 0);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tvJianChi
                .getLayoutParams();
        params.setMargins(splitLineWidth, 0, 0, 0);
        tvJianChi.setBackgroundColor(titleStyle.getBackground());
        tvJianChi.setTextColor(titleStyle.getTextColor());
        tvJianChi.setMaxLines(1);
    }

    private void initSumTitleBar(LinearLayout fZSSum) {
        fZSSum.removeAllViews();
        fZSSum.setBackgroundColor(splitLineColor);
        fZSSum.setPadding(0, 0, splitLineWidth, 0);
        int columns = getCellContainer().getCols();
        // sumViews is indexed by grid column, so updateSum can use a cell's column directly. This
        // bar must be built before any value change or refresh calls updateSum.
        sumViews = new TextView[columns];
        for (int i = 0; i < columns; i++) {
            TextView tv = createTitleView(2, i, valueStyle, null);
            fZSSum.addView(tv);
            sumViews[i] = tv;
        }
    }

    @Override
    public LinearLayout.LayoutParams getTitleLayoutParams(int row, int column) {
        // Each species title after column 0 is weighted by the type count, so it lines up over its
        // type columns. With 3 types, weight 3 equals the three weight-1 type titles beneath it.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        if (row == 0 && column > 0) {
            params.weight = jcConfig.getDclxList().size();
        }
        params.setMargins(splitLineWidth, 0, 0, 0);
        return params;
    }

    public DataRow getDataRow(Cell cell) {
        return getDataProvider().getDataRow(cell);
    }

    @Override
    public List<Cell> getTitleRow() {
        // 删除第一列(0, 0)
        List<Cell> titleRow = super.getTitleRow();
        titleRow.remove(0);
        return titleRow;
    }

    @Override
    public void onCreateDataRow(DataRow dataRow) {
        // 对新增的记录，不需要增加额外的字段值
    }

    @Override
    public void afterCellValueChange(String field, String value, Cell cell) {
        // Only the changed cell's column needs its total recomputed.
        int column = cell.getColumn();
        updateSum(column);
    }

    private void updateSum(int column) {
        JCDataProvider dataProvider = getDataProvider();
        int columnSum = dataProvider.getColumnSum(column);
        TextView tv = sumViews[column];
        // A total of zero or below is shown as blank.
        tv.setText(columnSum <= 0 ? "" : Integer.toString(columnSum));
    }

    @Override
    public void onRefreshSucceed() {
        super.onRefreshSucceed();
        int cols = getCellContainer().getCols();
        // Starts at 1 because column 0 holds diameter labels and never has data rows.
        for (int col = 1; col < cols; col++) {
            updateSum(col);
        }
    }
}
