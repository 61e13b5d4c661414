/*
 * Lets the user pick several dictionary-type fields of one layer's table and hands the choice back
 * to the caller by local broadcast. onCreate runs initView, which wires the list and clear-button
 * listeners, then initData, which reads the intent extras, builds the adapter from the filtered
 * fields and seeds the text box and the oldEditText snapshot. Each list tap goes through the
 * adapter, whose combined value becomes settingValue, the text box contents and a config entry.
 * Confirming pops the application stack, broadcasts settingValue with the adapter's selected
 * fields and finishes. Backing out compares the text box against the snapshot and asks before
 * discarding a change.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.FeatureAdvancedFieldShowQueryFieldAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.constances.Constances;
import cn.dradavo.mapzone.util.AlertDialogs;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;

import main.cn.dradavo.mapzone.map_controls.gis.layer.FeatureLayer;

/***
 * 接受的参数
 * INTENTLAYERADVANCESETITLE - 标题
 * FeatureLayerName - 图层名字
 * TableName - 表名
 * INTENTLAYERADVANCESEVALUE - 已经选中的值
 *
 * 点击确定后通过本地广播返回
 * INTENTLAYERADVANCESEVALUE - 编辑过后选中的值
 * MULTIPLECHOICEFIELD - 选中的字段
 *
 */

public class MultipleChoiceFieldActivity extends BaseActivity {
    private String titleValue;
    private String featureLayerName;
    private String tableName;
    /**
     * The current selection string. It is seeded from the extras (null becomes ""), replaced by
     * the adapter's value on each tap, emptied by clear, and sent in the confirm broadcast.
     */
    private String settingValue;
    EditText valuetext;
    Button cleanvalue;
    // 结果的显示列表
    ListView fieldListview;
    // 适配器
    private FeatureAdvancedFieldShowQueryFieldAdapter adapter;
    /**
     * Holds the text-box contents at load time. close() compares against it, so only a change
     * since opening triggers the discard prompt.
     */
    private String oldEditText = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_choice_field);
        // Must run before initData, which sets the adapter on fieldListview and the text on
        // valuetext, the views initView looks up.
        initView();//控件初始化
        initData();
        addMenuButton("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops the top of the application stack before finishing, the same step both exit
                // paths in close() take.
                MapzoneApplication.getInstance().removeStack(0);
                sendUpdateBradcast(); // 发送通知
                finish();
            }
        });
        MZLog.MZStabilityLog("MultipleChoiceFieldActivity，执行多选字段");
    }

    /**
     * 点击手机物理按钮：返回
     */
    @Override
    protected boolean keycodeBack() {
        // Returning true marks the key as handled; close() does the finishing or shows the prompt.
        this.close();
        return true;
    }

    /**
     * 点击顶部回退按钮：返回
     */
    @Override
    public boolean beforeActivityFinish() {
        this.close();
        return false;
    }

    public void close() {
        // Compares the visible text, not settingValue. If the screen opened with "" and one field
        // was tapped, the text differs and the prompt appears; clearing back to "" then closes
        // without asking.
        String newEditText = valuetext.getText().toString();
        if (newEditText.equals(oldEditText)) {
            Intent mIntent = new Intent();
            mIntent.putExtra("INTENTLAYERADVANCESEVALUE", settingValue);
            MapzoneApplication.getInstance().removeStack(0);
            finish();
            return;
        }

        // Any button other than dialog_cancel discards and finishes. Nothing is broadcast on this
        // path, so the caller keeps its earlier value.
        AlertDialogs.getInstance().showCustomViewDialog(this, Constances.app_name, "是否放弃修改", false, new AlertDialogs.DialogOnClickListener() {

            @Override
            public void onClickListener(View v, Dialog dialog) {
                dialog.dismiss();
                if (v.getId() != R.id.dialog_cancel) {
                    Intent mIntent = new Intent();
                    mIntent.putExtra("INTENTLAYERADVANCESEVALUE", settingValue);
                    MapzoneApplication.getInstance().removeStack(0);
                    finish();
                }
            }
        });
    }

    private void initData() {
        String featureLayerName = getIntent().getStringExtra("FeatureLayerName");
        tableName = getIntent().getStringExtra("TableName");
        // 标题，选中过的值
        titleValue = getIntent().getStringExtra("INTENTLAYERADVANCESETITLE");
        settingValue = getIntent().getStringExtra("INTENTLAYERADVANCESEVALUE");
        // 显示的内容
        setTitle(titleValue + " (" + featureLayerName + ")");

        // A missing value becomes "" so the adapter, the text box and the snapshot all start from
        // a string.
        if (settingValue == null) {
            settingValue = "";
        }

        ArrayList<StructField> dictionarySet = getDictionaryFields(featureLayerName);
        adapter = new FeatureAdvancedFieldShowQueryFieldAdapter(dictionarySet, this, settingValue);
        fieldListview.setAdapter(adapter);

        valuetext.setText(settingValue);
        oldEditText = settingValue;// 暂存起来
    }

    private ArrayList<StructField> getDictionaryFields(String featureLayerName) {
        ArrayList<StructField> oList;
        // Uses the table behind the named map layer when that layer exists, otherwise the
        // TableName extra.
        FeatureLayer featureLayer = MapzoneApplication.getInstance().getGeoMap().getFeatureLayer(featureLayerName);
        DataManager dm = DataManager.getInstance();
        if (featureLayer != null) {
            oList = dm.getTable(featureLayer.getFeatureClass().getName()).getStructFields();
        } else {
            oList = dm.getTable(tableName).getStructFields();
        }

        // 只保留字典类型的字段
        ArrayList<StructField> currentStructFields = new ArrayList<StructField>();
        for (int i = 0; i < oList.size(); i++) {
            StructField structField = oList.get(i);
            UniInputType inputType = structField.getInputType();
            // Keeps only fields whose input type is a level or non-level dictionary, in their
            // table order.
            if (UniInputType.UniValueFormatLevelDictionary == inputType || UniInputType.UniValueFormatNoLevelDictionary == inputType) {
                currentStructFields.add(oList.get(i));
            }
        }
        return currentStructFields;
    }

    private void initView() {
        valuetext = (EditText) findViewById(R.id.valuetext);
        cleanvalue = (Button) findViewById(R.id.cleanvalue);
        fieldListview = (ListView) findViewById(R.id.fieldlistview);
        cleanvalue.setOnClickListener(cleanListenner);
        fieldListview.setOnItemClickListener(listListener);
    }

    private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The adapter is given the tapped position and rebuilds the combined value. Writing it
            // to SELECTFIELDS on every tap stores the latest choice even if the user never
            // confirms.
            adapter.setSelect(position);
            settingValue = adapter.getSettingValue();
            valuetext.setText(settingValue);
            MapzoneConfig.getInstance().putString("SELECTFIELDS", settingValue);
        }
    };

    private View.OnClickListener cleanListenner = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            AlertDialogs.getInstance().showCustomViewDialog(MultipleChoiceFieldActivity.this, Constances.app_name, "是否清除所有内容", false, new AlertDialogs.DialogOnClickListener() {

                @Override
                public void onClickListener(View v, Dialog dialog) {
                    dialog.dismiss();
                    // Only a non-cancel button clears. The text becomes "", which close() then
                    // compares against the snapshot.
                    if (v.getId() != R.id.dialog_cancel) {
                        adapter.clear();
                        settingValue = "";
                        valuetext.setText(settingValue);
                    }
                }
            });
        }
    };

    private void sendUpdateBradcast() {
        // 创建意图
        Intent intent = new Intent("可多选字段");
        // 编写的字符串
        intent.putExtra("INTENTLAYERADVANCESEVALUE", settingValue);
        // Receivers registered with LocalBroadcastManager for the action "可多选字段" get the value
        // string and the adapter's list of selected fields.
        intent.putStringArrayListExtra("MULTIPLECHOICEFIELD", adapter.getSelectFields());
        // 发送意图广播
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
}
