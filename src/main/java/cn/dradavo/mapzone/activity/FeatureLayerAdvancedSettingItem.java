/*
 * Lets the user pick fields of one table for a query setting titled either "查询显示字段" or "查询字段定义".
 * initData loads the table's fields from DataManager, drops three system fields and hands the rest
 * to an adapter seeded with the incoming setting value. Each row tap updates the selection through
 * the adapter and mirrors the adapter's setting string into the text box and MapzoneConfig. The
 * confirm menu button sends the selection as a local broadcast whose action is the title. Back
 * goes through close, which compares the text box with the value loaded at start and either
 * finishes at once or asks whether to abandon the changes.
 */
package cn.dradavo.mapzone.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import cn.dradavo.mapzone.util.Utils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.widget.query.QueryList;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;

public class FeatureLayerAdvancedSettingItem extends BaseActivity {
	private ListView fieldListview;
	private EditText valueText;
	private Button cleanValue;

    /**
     * Both exit paths in close set this code; the confirm button sets no result at all.
     */
    private int abandonResultCode = 2;// 点击X点击弹出对话框放弃修改
    /**
     * Setting value as it was when the screen opened; close compares the text box against it to
     * decide whether to prompt.
     */
    private String oldEditText = "";
	private FeatureAdvancedFieldShowQueryFieldAdapter adapter;
    String tableName, titleValue;
	private String settingValue;
	/**
	 * maxCount is the number of fields that fit in the query list at this screen width, filled in
	 * by initView.
	 */
	private int maxCount, selectCount;


    /**
     * Back is routed to close, so a changed value is confirmed before leaving.
     */
    @Override
    protected boolean keycodeBack() {
        close();
        return true;
    }

    @Override
    public boolean beforeActivityFinish() {
        close();
        return false;
    }

    @Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advanced_setting_item1);

		// Order matters: initData needs the views from initView, and initListener needs the
		// adapter that initData creates.
		initView();
		initData();
		initListener();

        // Falls back to the raw table name when no display name exists, so the title reads, for
        // example, "查询字段定义 (roads)".
        String layerName = Utils.getTableShowName(tableName);
		if (!TextUtils.isEmpty(layerName)) {
			setTitle(titleValue + " (" + layerName + ")");
		} else {
			setTitle(titleValue + " (" + tableName + ")");
		}

		addMenuButton("确定", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the display-field setting is checked against the width limit; with maxCount
				// 5 and 7 fields selected, a dialog asks before saving.
				if (titleValue.equals("查询显示字段")
						&& adapter.getSelectFields().size() > maxCount) {
					int selected = adapter.getSelectFields().size();
					String detail = "建议设置不超过 " + maxCount + "个字段，否则可能会导致设置的字段显示不全，确认是否使用设置的这" + selected
							+ "个字段？";
					AlertDialogs.getInstance().showCustomViewDialog(
							FeatureLayerAdvancedSettingItem.this,
							Constances.app_name, detail, false,
							new AlertDialogs.DialogOnClickListener() {
								@Override
								public void onClickListener(View v, Dialog d) {
									d.dismiss();
									// Any button other than cancel counts as confirmation; cancel
									// leaves the screen open with the selection intact.
									if (v.getId() != R.id.dialog_cancel) {
										MapzoneApplication.getInstance()
												.removeStack(0);
										sendUpdateBradcast(titleValue);
										finish();
									}
								}
							});
				} else {
					MapzoneApplication.getInstance().removeStack(0);
					sendUpdateBradcast(titleValue);
					finish();
				}
			}
		});
	}

	/**
	 * The action string is the title itself, and both branches send the same extras; any other
	 * title sends nothing.
	 */
	private void sendUpdateBradcast(String title) {
		if (title.equals("查询显示字段")) {
			Intent intent = new Intent("查询显示字段");
			intent.putExtra("INTENTLAYERADVANCESEVALUE", settingValue);
			intent.putStringArrayListExtra("SHOWFIELDSFORQUERYRESULT",
					adapter.getSelectFields());
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

		} else if (title.equals("查询字段定义")) {
			Intent intent = new Intent("查询字段定义");
			intent.putExtra("INTENTLAYERADVANCESEVALUE", settingValue);
			intent.putStringArrayListExtra("SHOWFIELDSFORQUERYRESULT",
					adapter.getSelectFields());
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
		}
	}

	private void initListener() {
		cleanValue.setOnClickListener(cleanListener);
		fieldListview.setOnItemClickListener(listListener);
	}

	private void initView() {
		fieldListview = (ListView) findViewById(R.id.fieldlistview);
		valueText = (EditText) findViewById(R.id.valuetext);
		cleanValue = (Button) findViewById(R.id.cleanvalue);

		DisplayMetrics metric;
		metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		// screen width in dp decides how many fields fit in the query list
		int width = (int) (metric.widthPixels / metric.density);
		maxCount = QueryList.getMaxShowField(width);
}

	private View.OnClickListener cleanListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			AlertDialogs.getInstance().showCustomViewDialog(
					FeatureLayerAdvancedSettingItem.this, Constances.app_name,
					"是否清除所有内容", false, new AlertDialogs.DialogOnClickListener() {
						@Override
						public void onClickListener(View v, Dialog d) {
							d.dismiss();
							if (v.getId() != R.id.dialog_cancel) {
								// oldEditText is not reset, so after clearing a non-empty value
								// close will still ask before discarding.
								adapter.clear();
								settingValue = "";
								valueText.setText(settingValue);
							}
						}

					});
		}
	};

	private AdapterView.OnItemClickListener listListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// settingValue is rebuilt from the adapter after each tap rather than edited by hand,
			// and is saved under SELECTFIELDS on every tap, before any confirmation.
			adapter.setSelect(position);
			settingValue = adapter.getSettingValue();
			valueText.setText(settingValue);
			MapzoneConfig.getInstance().putString("SELECTFIELDS",
					settingValue);
		}
	};

	private void initData() {
		MZLog.MZStabilityLog("");
        tableName = getIntent().getStringExtra("TableName");
		titleValue = getIntent().getStringExtra("INTENTLAYERADVANCESETITLE");
		settingValue = getIntent().getStringExtra("INTENTLAYERADVANCESEVALUE");
		// A missing extra becomes an empty string, so the adapter and the comparison in close
		// always get a non-null value.
		if (settingValue == null) {
			settingValue = "";
		}

		DataManager dm = DataManager.getInstance();
		ArrayList<StructField> sFs = dm.getTable(tableName).getStructFields();
		// A table without fields yields an empty list and an empty ListView.
		if (sFs == null || sFs.size() == 0) {
			sFs = new ArrayList<StructField>();
		}

		// system fields are not offered for selection
		ArrayList<StructField> structFields = new ArrayList<StructField>();
		// Names are compared ignoring case, so "pk_uid" is excluded as well.
		for (int j = 0; j < sFs.size(); j++) {
			String fieldName = sFs.get(j).sFieldName;
			if (!fieldName.equalsIgnoreCase("EXTBLOB")
					&& !fieldName.equalsIgnoreCase("PK_UID")
					&& !fieldName.equalsIgnoreCase("MZGUID")) {
				structFields.add(sFs.get(j));
			}
		}
		adapter = new FeatureAdvancedFieldShowQueryFieldAdapter(structFields,
				FeatureLayerAdvancedSettingItem.this, settingValue);
		fieldListview.setAdapter(adapter);

		valueText.setText(settingValue);
        // Baseline for the change check in close.
        oldEditText = settingValue;
	}



    /**
     * The check uses the text box content, not settingValue; both branches return settingValue,
     * which already holds any taps made, under result code 2.
     */
    public void close() {
        String value = valueText.getText().toString();
        if(value.equals(oldEditText)) {
            Intent mIntent = new Intent();
            mIntent.putExtra("INTENTLAYERADVANCESEVALUE", settingValue);
            MapzoneApplication.getInstance().removeStack(0);
            setResult(abandonResultCode, mIntent);
            finish();
        } else {
            AlertDialogs.getInstance().showCustomViewDialog(FeatureLayerAdvancedSettingItem.this, Constances.app_name, "是否放弃修改", false,
                    new AlertDialogs.DialogOnClickListener() {

                        @Override
                        public void onClickListener(View v, Dialog dialog) {
                            dialog.dismiss();
                            if (v.getId() != R.id.dialog_cancel) {
                                Intent mIntent = new Intent();
                                mIntent.putExtra("INTENTLAYERADVANCESEVALUE", settingValue);
                                MapzoneApplication.getInstance().removeStack(0);
                                setResult(abandonResultCode, mIntent);
                                finish();
                            }
                        }
                    });
        }
    }
}
