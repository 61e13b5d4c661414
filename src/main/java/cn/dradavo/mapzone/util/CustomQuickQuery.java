/*
 * Opens the map's query entry point. When loaded data has tables with preset queries, it shows a
 * popup listing them plus a generic entry; otherwise it goes straight to the generic search.
 * Presets are gathered from the struct info of each table behind the map's feature layers. Picking
 * a preset opens a quick-search or fuzzy-search popup, or jumps straight to the result page when
 * the preset already carries its values. The generic search either reopens the last saved result
 * or starts a new query, depending on a stored status flag.
 */
package cn.dradavo.mapzone.util;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import cn.dradavo.mapzone.activity.QueryActivity;
import cn.dradavo.mapzone.activity.QueryResultActivity;
import cn.dradavo.mapzone.view.FuzzySeachPopupWindow;
import cn.dradavo.mapzone.view.MPopupWindow;
import cn.dradavo.mapzone.view.QuickSeachPopupWindow;

import com.draderio.mapzone.data.bean.CustomQueryBean;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class CustomQuickQuery {

    /**
     * Used to build intents and the search popups; the entry popup in setCustomQuery takes its
     * context from the clicked view instead.
     */
    private Context context;
    /**
     * 地图控件
     */
    private MapControl mapControl;

    public CustomQuickQuery(MapControl mapControl, Context context) {
        this.context = context;
        this.mapControl = mapControl;
    }

    /**
     * The view anchors the entry popup and is passed on to the chosen search popup. Falls back to
     * search() when no data is loaded, the struct file is missing, or no table has presets.
     */
    public void setCustomQuery(View v) {

        if (!DataManager.getInstance().isLoadData()) {
            search();
            return;
        }

        final List<CustomQueryBean> customQueryBeanList = getCustomQueryBeanList();

        if (customQueryBeanList == null || customQueryBeanList.size() == 0) {
            search();
            return;
        }

        // Labels are in the same order as customQueryBeanList, so a click position indexes the
        // matching bean. The generic entry is appended last, at index size().
        final ArrayList<String> queryNames = new ArrayList<>();
        for (CustomQueryBean customQueryBean : customQueryBeanList) {
            queryNames.add(customQueryBean.getTableAliasName() + ":" + customQueryBean.getCustomQueryName());
        }
        queryNames.add("自定义查询");
        final MPopupWindow popupWindow = new MPopupWindow(v.getContext(), v, queryNames);
        popupWindow.setItemListen(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every preset label contains ":", so only the appended generic entry can match
                // this text. Its position, one past the last bean, is therefore never used as a
                // bean index.
                if (queryNames.get(position).equals("自定义查询")) {
                    search();
                    popupWindow.dismiss();
                    return;
                }
                CustomQueryBean customQueryBean = customQueryBeanList.get(position);
                String customQueryType = customQueryBean.getCustomQueryType();
                // "1" 快速查询，"2" 模糊查询
                if (customQueryType.equals("1")) {
                    popupWindow.dismiss();
                    setCustomQuickSearch(v, customQueryBean);
                } else if (customQueryType.equals("2")) {
                    popupWindow.dismiss();
                    setCustomFuzzySearch(v, customQueryBean);
                }
            }
        });
        popupWindow.show();
    }

    /**
     * 获取自定义查询的列表
     */

    private List<CustomQueryBean> getCustomQueryBeanList() {
        // A missing struct file yields null, which setCustomQuery handles the same way as an empty
        // list.
        String strucPath = FileUtils.getOpenStructPath();
        File structFile = new File(strucPath);
        if (!structFile.exists()) {
            return null;
        }
        List<CustomQueryBean> customQueryBeanList = new ArrayList<>();
        // Presets are collected in feature-layer order; layers with no loaded table, or whose
        // table has no presets, add nothing.
        List<FeatureLayer> featureLayerList = mapControl.getGeoMap().getFeatureLayers();
        if (featureLayerList == null || featureLayerList.size() == 0) {
            return customQueryBeanList;
        }
        DataManager dataManager = DataManager.getInstance();
        for (int i = 0; i < featureLayerList.size(); i++) {
            FeatureLayer featureLayer = featureLayerList.get(i);
            Table table = dataManager.getTable(featureLayer.getFeatureClass().getName());
            if (table == null) {
                continue;
            }
            Struct struct = table.getStructInfo();
            List<CustomQueryBean> customQueryBeans = struct.getCustomQueryBeanList();
            if (customQueryBeans == null || customQueryBeans.size() == 0) {
                continue;
            }
            for (CustomQueryBean customQueryBean : customQueryBeans) {
                customQueryBeanList.add(customQueryBean);
            }

        }
        return customQueryBeanList;
    }

    /**
     * 自定义模糊查询
     */
    private void setCustomFuzzySearch(View byView, CustomQueryBean customQueryBean) {
        FuzzySeachPopupWindow customFilterPopWindow = new FuzzySeachPopupWindow(context, byView, customQueryBean);
        customFilterPopWindow.show();
    }

    /**
     * 自定义快速查询
     */
    private void setCustomQuickSearch(View byView, CustomQueryBean customQueryBean) {

        if (customQueryBean == null) {
            return;
        }

        // A preset that already carries its values runs its SQL at once; otherwise the
        // quick-search popup asks for the values first.
        if (customQueryBean.hasNotEmptyValue()) {
            String sql = customQueryBean.getFieldSQL();
            skipQueryResultActivity(customQueryBean.getTableName(), sql);
        } else {
            QuickSeachPopupWindow quickFilterPopWindow = new QuickSeachPopupWindow(context, customQueryBean);
            quickFilterPopWindow.show();
        }
    }

    /**
     * 跳转到查询结果页
     */
    public void skipQueryResultActivity(String tableName, String filterString) {
        Intent intent = new Intent(context, QueryResultActivity.class);
        intent.putExtra("tableName", tableName);
        intent.putExtra("filter", filterString);
        intent.putExtra("goBack", 1);
        context.startActivity(intent);
    }

    /**
     * Status 0, which is also the default when nothing is stored, opens a fresh query page. Any
     * other value reopens the results saved under query_result_tableName and query_result_filter.
     */
    private void search() {
        MapzoneConfig sp = MapzoneConfig.getInstance();
        int status = sp.getIntValue("query status", 0);

        if (status == 0) {

            context.startActivity(new Intent(context, QueryActivity.class));
        } else {
            String tableName = sp.getString("query_result_tableName");
            String filters = sp.getString("query_result_filter");
            Intent intent = new Intent(context, QueryResultActivity.class);
            intent.putExtra("tableName", tableName);
            intent.putExtra("filter", filters);
            context.startActivity(intent);
        }

    }

}
