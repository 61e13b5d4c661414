/*
 * Lists and edits the auto-fill field value entries of the table behind one map layer. onCreate
 * reads the layer name from the launching intent, resolves it to a table name and sets up the
 * list, while onResume reloads the entries from that table's Struct each time the screen returns.
 * Clicking an entry or the add button opens AutoFillFieldValueActivity with a position and a bean,
 * and delete removes an entry after a confirmation dialog. Each of these paths sets isModify, and
 * on back a local broadcast is sent only when it is set.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.AttributeAutoFillAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.FileUtils;

import com.draderio.mapzone.data.bean.AutoFillFieldValueBean;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

public class AttributeAutoFillActivity extends BaseActivity {
    public final static String INTENT_KEY_LAYER_NAME = "layerName";
    private Intent intent;
    private String layerName;
    private String tableName;
    /**
     * Set by item clicks, the add button when a Struct exists, and confirmed deletes, so it
     * records that an edit was started rather than that one was saved.
     */
    private boolean isModify = false;

    @Override
    protected boolean keycodeBack() {
        // Because isModify is set before the editor opens, the broadcast also goes out when the
        // editor was left without changes.
        if (isModify) {
            Intent intent = new Intent("属性自动填写");
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        return false;
    }

    private void saveToConfig() {
        Struct structInfo = getStructInfo();
        if (structInfo != null) {
            structInfo.saveProperties(FileUtils.getOpenStructPath());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attribute_auto_fill);
        // init runs initData before setTitle and initView, since both read layerName and tableName
        // set there.
        init();
    }

    private void init() {
        initData();
        setTitle("属性自动填写（" + layerName + ")");
        MZLog.MZStabilityLog("");
        initView();
    }

    private void initView() {
        ListView lvAttribute = findViewById(R.id.lv_attribute_auto_fill_activity);
        // The adapter is created here, during onCreate, and onResume relies on it being non-null
        // when it refreshes the list.
        adapter = new AttributeAutoFillAdapter(this, tableName);
        lvAttribute.setAdapter(adapter);
        lvAttribute.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                AutoFillFieldValueBean bean = (AutoFillFieldValueBean) parent.getAdapter().getItem(position);
                isModify = true;
                editAutoFillFieldBean(position, bean);
            }
        });

        findViewById(R.id.fl_btn_add_attribute_auto_fill).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAutoFillFieldBean();
            }
        });
    }

    private void editAutoFillFieldBean(int position, AutoFillFieldValueBean bean) {
        Intent intent = new Intent(getBaseContext(), AutoFillFieldValueActivity.class);
        // The extra named layerName carries the resolved table name, not the layer name.
        intent.putExtra("layerName", tableName);
        intent.putExtra("position", position);
        intent.putExtra("fillBean", bean);
        startActivity(intent);
    }

    @NonNull
    private String initData() {
        MZLog.MZStabilityLog("");
        intent = getIntent();
        layerName = intent.getStringExtra(INTENT_KEY_LAYER_NAME);
        // A missing or empty extra becomes "", and getTableNameByLayerName then returns "" without
        // querying the map.
        if (TextUtils.isEmpty(layerName)) {
            layerName = "";
        }
        tableName = getTableNameByLayerName(layerName);

        return layerName;
    }

    private String getTableNameByLayerName(String layerName) {
        MZLog.MZStabilityLog("");
        String tableName;
        if (TextUtils.isEmpty(layerName)) {
            tableName = "";
        } else {
            FeatureLayer featureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer(layerName);
            Table table;
            // With no feature layer of that name, the table comes from the intent's TableName
            // extra; if neither route finds a table, tableName stays "".
            if (featureLayer == null) {
                String tableNameForm = intent.getStringExtra("TableName");
                table = DataManager.getInstance().getTable(tableNameForm);
            } else {
                table = DataManager.getInstance().getTable(featureLayer.getFeatureClass().getName());
            }
            tableName = "";
            if (table != null) {
                tableName = table.getTableName();
            }
        }
        return tableName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume makes entries added or changed in the editor appear once it
        // closes.
        List<AutoFillFieldValueBean> data = getData();
        adapter.setData(data);
        adapter.notifyDataSetChanged();
    }

    private List<AutoFillFieldValueBean> getData() {
        MZLog.MZStabilityLog("");
        Struct structInfo = getStructInfo();
        if (structInfo != null) {
            return structInfo.getAutoFillFieldValues();
        } else {
            // An empty list is shown when the table or its Struct cannot be found.
            return new ArrayList();
        }
    }

    private Struct getStructInfo() {
        MZLog.MZStabilityLog("");
        Struct structInfo = null;
        // The table is looked up again on each call, so the Struct reflects the table's current
        // state.
        Table table = DataManager.getInstance().getTableByName(tableName);
        if (table != null) {
            structInfo = table.getStructInfo();
        }
        return structInfo;
    }

    private AttributeAutoFillAdapter adapter;

    public void addAutoFillFieldBean() {
        MZLog.MZStabilityLog("");
        Struct structInfo = getStructInfo();
        if (structInfo != null) {
            isModify = true;
            // A new entry is opened with a null bean and position count minus one, e.g. 2 when
            // three entries are listed, or -1 when the list is empty.
            editAutoFillFieldBean(adapter.getCount() - 1, null);
        }
    }

    public void deleteItem(final int position) {


        final AutoFillFieldValueBean item = adapter.getItem(position);


        // The prompt names the field by the alias that AttributeAutoFillAdapter derives from the
        // Struct and the entry's field name.
        String msg = "确定删除【" + AttributeAutoFillAdapter.getFileAliasName(getStructInfo(), item.getFieldName()) + "】字段的自动填写信息？";

        AlertDialogs.DialogOnClickListener dialogListen = new AlertDialogs.DialogOnClickListener() {

            @Override
            public void onClickListener(View v, Dialog dialog) {
                if (v.getId() == R.id.dialog_sure) {
                    isModify = true;

                    // The entry is removed by position from the list the Struct returns, and the
                    // adapter is then given that same list so the view matches it.
                    List<AutoFillFieldValueBean> autoFillFieldValues = getStructInfo().getAutoFillFieldValues();
                    autoFillFieldValues.remove(position);
                    adapter.setData(autoFillFieldValues);
                    adapter.notifyDataSetChanged();//适配器刷新移除视图
                }
                // The dialog is dismissed whichever button was pressed, and only the sure button
                // changes the data.
                dialog.dismiss();

            }
        };
        //展示删除确认对话框
        AlertDialogs.getInstance().showCustomViewDialog(AttributeAutoFillActivity.this, Constances.app_name, msg, false, dialogListen);

    }


}
