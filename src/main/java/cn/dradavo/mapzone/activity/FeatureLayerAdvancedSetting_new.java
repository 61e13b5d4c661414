/*
 * Hosts the advanced-settings screen for one feature layer. It reads the layer and table names
 * from the intent, loads that table's structure from DataManager and places an
 * AdvancedSettingFragment in the layout container. The getters expose these loaded values, and
 * initData runs before the fragment transaction is committed.
 */
package cn.dradavo.mapzone.activity;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.fragment.AdvancedSettingFragment;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.Table;
import com.calvira.dradavo.utils.MZLog;

public class FeatureLayerAdvancedSetting_new extends BaseActivity {
	Struct struct;
	String featureLayerName;
	String tableName = "";

	public Struct getStruct() {
		return struct;
	}

	public String getFeatureLayerName() {
		return featureLayerName;
	}

	public String getTableName() {
		return tableName;
	}

	/**
	 * Returns false with no prompt, unlike the item editor, which routes the back key through
	 * close().
	 */
	@Override
	protected boolean keycodeBack() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feature_layer_advanced_setting);
		initData();
		setTitle("高级设置"+" ("+featureLayerName+")");

		FragmentManager fm = getFragmentManager();

		FragmentTransaction transaction = fm.beginTransaction();
		Fragment fragmentNull = new AdvancedSettingFragment();
		// replace() swaps out any fragment already in the container.
		transaction.replace(R.id.activity_advanced_setting, fragmentNull);
		transaction.commit();

	}

	private void initData() {
		MZLog.MZStabilityLog("");
		featureLayerName = getIntent().getStringExtra("FeatureLayerName");
		tableName = getIntent().getStringExtra("TableName");
		
		DataManager dataManager = DataManager.getInstance();
		// The result is used directly, so the TableName extra must name a table that DataManager
		// holds.
		Table table = dataManager.getTable(tableName);
		struct = table.getStructInfo();

	}
}
