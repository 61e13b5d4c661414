/*
 * Lets the user pick one polygon-type layer table other than the current layer's, or pick none,
 * and reports the choice by local broadcast. The starting selection is the row whose table name
 * equals the INTENTLAYERADVANCESEVALUE extra; initialPosition keeps it, while selectPositon
 * follows the taps. Comparing the two decides whether confirm broadcasts and whether back or
 * finish asks before discarding. The broadcast carries action FORBIDSTRIDEBOUNDARY, the chosen
 * table name (an empty string for none) and the layer name.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.LVForbidStrideBoundaryAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.TableNameBean;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;

import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;
import main.cn.dradavo.mapzone.map_controls.gis.map.GeoMap;

public class ForbidStrideBoundaryActivity extends BaseActivity {

    private ListView lv_forbid_stride_boundary;
    private LVForbidStrideBoundaryAdapter lvForbidStrideBoundaryAdapter;
    private ArrayList<TableNameBean> tableNameBeens;
    /**
     * -1 means no row is selected; set in initData before the adapter is built, then changed by
     * taps.
     */
    private int selectPositon = -1;
    /**
     * Row selected when the screen opened, or -1 if no table matched; set only in initData.
     */
    private int initialPosition = -1;
    private String featureLayerName;

    @Override
    protected boolean keycodeBack() {
        // Returns true only when the selection has changed and the discard dialog was shown.
        boolean flag = false;
        if (initialPosition != selectPositon) {
            //弹出对话框
            showDialog();
            flag = true;
        }
        return flag;
    }

    /**
     * 弹出是否放弃修改对话框
     */
    private void showDialog() {
        AlertDialogs.getInstance().showCustomViewDialog(this, Constances.app_name, "是否放弃修改", false, new AlertDialogs.DialogOnClickListener() {
            @Override
            public void onClickListener(View v, Dialog dialog) {
                dialog.dismiss();
                // Both buttons close the dialog; any button other than dialog_cancel also finishes
                // the activity and drops the change.
                if (v.getId() != R.id.dialog_cancel) {
                    ForbidStrideBoundaryActivity.this.finish();
                }
            }
        });
    }

    @Override
    public boolean beforeActivityFinish() {
        // Finishes directly when nothing changed and otherwise leaves it to the dialog; returns
        // false in both cases.
        if (initialPosition != selectPositon) {
            //弹出对话框
            showDialog();
        } else {
            finish();
        }
        return false;
    }

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_forbid_stride_boundary);
        featureLayerName = getIntent().getStringExtra("FeatureLayerName");
        String titleName = getIntent().getStringExtra("INTENTLAYERADVANCESETITLE");
        String selectTableName = getIntent().getStringExtra("INTENTLAYERADVANCESEVALUE");
        // The title is set only when a title extra was given, as "title (layer)".
        if (!TextUtils.isEmpty(titleName)) {
            setTitle(titleName + " (" + featureLayerName + ")");
        }
        // initData runs before initView because the adapter needs the list and the starting
        // selection that initData sets.
        tableNameBeens = initData(selectTableName);
        initView();
        initLister();
    }

    private void initLister() {
        lv_forbid_stride_boundary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping the selected row clears the choice: with row 2 selected, tapping 2 gives
                // -1 and tapping 3 gives 3.
                if (selectPositon != i) {
                    selectPositon = i;
                } else {
                    selectPositon = -1;
                }
                lvForbidStrideBoundaryAdapter.setSelectPosition(selectPositon);
                // The adapter receives the new index and is refreshed to show it.
                lvForbidStrideBoundaryAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 初始化数据
     */
    private ArrayList<TableNameBean> initData(@NonNull String selectTableName) {
        MZLog.MZStabilityLog("");
        ArrayList<TableNameBean> tableNameBeens = new ArrayList<>();
        GeoMap geoMap = MapzoneApplication.getInstance().getGeoMap();
        List<FeatureLayer> featureLayers = geoMap.getFeatureLayers();
        // A null or empty layer list makes the method return null rather than an empty list.
        if (featureLayers != null && featureLayers.size() >= 1) {
            TableNameBean tableNameBean;
            int selectIndex = 0;
            for (FeatureLayer featurelayer : featureLayers) {
                // The layer being edited is skipped, so it never appears in its own list.
                if (featurelayer.getName().equals(featureLayerName)) {
                    continue;
                }
                //排除点和线类型的图层
                String layerType = getLayerType(featurelayer);
                // Only point and line layers are dropped, so polygon layers and layers of unknown
                // type both appear.
                if (!layerType.equals("点") && !layerType.equals("线")) {
                    tableNameBean = new TableNameBean();
                    Table table = featurelayer.getTable();
                    String tableName = table.tableEntity.tableName;
                    tableNameBean.setTableName(tableName);
                    tableNameBean.setTableAliasName(table.tableEntity.tableAliasName);
                    tableNameBeens.add(tableNameBean);
                    // If several tables carry the wanted name, the last one sets the selection; a
                    // null wanted name matches none.
                    if (tableName.equals(selectTableName)) {
                        selectPositon = selectIndex;
                        initialPosition = selectIndex;
                    }
                    // selectIndex counts only added rows, so it matches adapter positions: with
                    // layers [self, point P, polygon C, polygon D], C is row 0 and D is row 1.
                    selectIndex ++;
                }
            }
        }else {
            tableNameBeens = null;
        }
        return tableNameBeens;
    }

    /**
     * 获取图层的几何类型名称
     */
    private String getLayerType(FeatureLayer featurelayer) {
        String type;
        // Multi variants share the label of their single type, and any other type gets 未知类型.
        switch (featurelayer.getGeometryType()) {
            case GeometryTypePoint:
            case GeometryTypeMultiPoint:
                type = "点";
                break;
            case GeometryTypePolyline:
            case GeometryTypeMultiPolyline:
                type = "线";
                break;
            case GeometryTypePolygon:
            case GeometryTypeMultiPolygon:
                type = "面";
                break;
            default:
                type = "未知类型";
                break;
        }
        return type;
    }

    private void initView() {
        lv_forbid_stride_boundary = (ListView) findViewById(R.id.lv_forbid_stride_boundary);
        lvForbidStrideBoundaryAdapter = new LVForbidStrideBoundaryAdapter(this, tableNameBeens, selectPositon);
        lv_forbid_stride_boundary.setAdapter(lvForbidStrideBoundaryAdapter);
        addMenuButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Broadcasts only when the selection differs from the starting one; the activity
                // finishes either way.
                if (initialPosition != selectPositon) {
                    Intent intent = new Intent("FORBIDSTRIDEBOUNDARY");
                    // With no row selected, the table name sent is an empty string.
                    intent.putExtra("INTENTLAYERADVANCESEVALUE", selectPositon == -1 ? "" : lvForbidStrideBoundaryAdapter.getItem(selectPositon).getTableName());
                    intent.putExtra("FeatureLayerName", featureLayerName);
                    LocalBroadcastManager.getInstance(ForbidStrideBoundaryActivity.this).sendBroadcast(intent);
                }
                ForbidStrideBoundaryActivity.this.finish();
            }
        });
    }

}
