/*
 * Screen where the user picks grouping and statistics fields for one table and runs the grouping
 * statistics. initData builds a GroupingInfo from the Intent's table name and SQL filter, with
 * totals turned on. init then shows a readable form of the filter. Tapping either field label
 * registers a broadcast receiver and opens the setting screen with the current info; the receiver
 * replaces info, and onResume redraws the labels from it. The 统计 button checks that both labels
 * are filled, then hands info to GroupingStatisticsHelper. info survives recreation through saved
 * instance state.
 */
package cn.dradavo.mapzone.groupingstatistics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseActivity;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.utils.MZLog;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 分组统计界面
 */
public class GroupingStatisticsActivity extends BaseActivity {
	private TextView tvGroupingField;
	private TextView tvStatisticsField;

	public static final String INTENT_KEY_TALENAME = "grouping_statistics_table_name";
	public static final String SAVE_KEY_GROUPING_INFO = "groupingInfo";

	private GroupingInfo info;
	private String tableName;

	private MBroadcastReceiver mBroadcastReceiver;

	private GroupingStatisticsHelper groupHelper;

	@Override
	protected boolean keycodeBack() {
		return false;
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouping_statistics);
		setTitle("分组统计");

		// 设置按钮
		addMenuButton("统计", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 统计
				if (checkRequiredFields()) {
					groupingStatistics();
				}
			}
		});
		// init must run after setContentView, because it looks up views in that layout.
		init();
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
		Log.i("TAG", "onSaveInstanceState");
		super.onSaveInstanceState(outState, outPersistentState);
		if (info != null) {
			outState.putSerializable(SAVE_KEY_GROUPING_INFO, info);

			Log.i("TAG", "put info = " + info);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (info != null) {
			outState.putSerializable(SAVE_KEY_GROUPING_INFO, info);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.i("TAG", "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		// This runs after onCreate, so restored info overwrites the fresh one built by initData. A
		// missing value, or one of another type, keeps the fresh info.
		Serializable serializable = savedInstanceState.getSerializable(SAVE_KEY_GROUPING_INFO);
		if (serializable != null && serializable instanceof GroupingInfo) {
			info = (GroupingInfo) serializable;
			Log.i("TAG", "get info = " + info);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Redraws the labels each time the screen returns, which is how info received while the
		// setting screen was open becomes visible.
		if (info != null) {
			updateInfo(info);
		}
	}

	private View.OnClickListener viewListen = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The receiver is registered on the first tap and kept until onDestroy, so it still
			// receives results while this screen is paused.
			registerBroadcast();
			int type = 1;
			// Type 2 is sent only when the statistics label was tapped; any other view sends 1.
			if (v.getId() == R.id.tv_statistics_field_grouping_statistics)
				type = 2;
			Intent intent = new Intent(context, GroupingStatisticsSettingActivity.class);
			intent.putExtra("SETTING_TYPE", type);
			intent.putExtra("grouping_info", info);
			startActivity(intent);

		}
	};

	private void updateInfo(GroupingInfo info) {
		MZLog.MZStabilityLog("");

		Struct struct = getStructInf(info.getTableName());
		tvGroupingField.setText(getListStr(info.getGroupFields(), struct));
		tvStatisticsField.setText(getListStr(info.getSumFields(), struct));
	}

	private Struct getStructInf(String tableName) {
		Struct struct = null;
		// Returns null for an empty name or an unknown table, and getListStr then shows the raw
		// field names.
		if (!TextUtils.isEmpty(tableName)) {
			Table table = DataManager.getInstance().getTableByName(tableName);
			if (table != null) {
				struct = table.getStructInfo();
			}
		}

		return struct;
	}

	private String getListStr(ArrayList<String> groupFields, Struct struct) {
		MZLog.MZStabilityLog("");

		StringBuffer strBuffer = new StringBuffer();

		int size = groupFields.size();
		for (int i = 0; i < size; i++) {
			String field = groupFields.get(i);
			if (struct != null) {
				StructField sf = struct.getStructField(field);
				if (sf != null) {
					// A field found in the struct is shown through StructField.toString; a field
					// that is not found keeps its raw name.
					field = sf.toString();
				}
			}

			strBuffer.append(field);

			if (i != size - 1) {
				strBuffer.append(",");
			}
		}

		return strBuffer.toString();
	}

	public class MBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			GroupingInfo groupingInfo = (GroupingInfo) intent.getSerializableExtra("grouping_info");
			// Only replaces info and leaves the labels alone; the change appears on the next
			// onResume.
			info = groupingInfo;
		}
	}

	/**
	 * 检查'统计','分组'字段是否都已设置
	 *
	 * @return t or f
	 */
	private boolean checkRequiredFields() {
		MZLog.MZStabilityLog("");

		// Checks the label text rather than info, so it relies on updateInfo having drawn info's
		// fields.
		boolean z = false;
		if (TextUtils.isEmpty(tvGroupingField.getText())) {
			Toast.makeText(this, "请选择分组字段", Toast.LENGTH_LONG).show();
		} else if (TextUtils.isEmpty(tvStatisticsField.getText())) {
			Toast.makeText(getBaseContext(), "请选择统计字段", Toast.LENGTH_LONG).show();
		} else {
			// 完成检查.
			z = true;
		}

		return z;
	}

	/**
	 * 执行分组统计.用于生成结果页面数据.
	 */
	private void groupingStatistics() {
		groupHelper.loadData(info);
	}

	private void init() {
		initData();
		tvGroupingField = (TextView) findViewById(R.id.tv_grouping_field_grouping_statistics);
		tvStatisticsField = (TextView) findViewById(R.id.tv_statistics_field_grouping_statistics);

		tvGroupingField.setOnClickListener(viewListen);
		tvStatisticsField.setOnClickListener(viewListen);
		
		// The filter panel stays hidden unless initData stored a SQL filter. The text it shows
		// comes from the separate QUERYFILTERSTR extra.
		if ( ! TextUtils.isEmpty( info.getQueryFilter() ) ) {
		
			LinearLayout tv_statistics_field_grouping_filter_ll = (LinearLayout) findViewById( R.id.tv_statistics_field_grouping_filter_ll );
			TextView tv_statistics_field_grouping_filter = (TextView) findViewById( R.id.tv_statistics_field_grouping_filter );

			tv_statistics_field_grouping_filter_ll.setVisibility( View.VISIBLE );

			String queryFilterStr = getIntent().getStringExtra( "QUERYFILTERSTR" );
			if ( ! TextUtils.isEmpty( queryFilterStr ) ) {
				// Expects field:value pairs separated by semicolons, where a dictionary field
				// holds comma-separated keys. For example, A:1,2 with keys 1 and 2 named X and Y
				// shows A's alias name, then a colon, then X,Y.
				String[] splits = queryFilterStr.split(";");

				int length = splits.length;
				String sValues = "";
				for (int i = 0; i < length; i++) {
					String sContent = splits[i];

					String fieldName = sContent.split(":")[0];
					String value = sContent.split(":")[1];

					StructField structField = DataManager.getInstance().getTable(tableName).getStructField(fieldName);
					String sFieldAliasName = structField.sFieldAliasName;
					if (structField.hasDictionary()) {

						Dictionary dictionary = DataManager.getInstance().getDictionary(structField);
						String[] sKeyList = value.split(",");

						value = "";
						for (String sKey : sKeyList) {
							DictionaryItem dictionaryItem = dictionary.find(sKey);

							// A key that is not in the dictionary is shown as the raw key.
							if (dictionaryItem == null) {
								value += "," + sKey;
							} else {
								value += "," + dictionaryItem.name;
							}
						}
						// Removes the leading comma left by the loop, turning ,X,Y into X,Y.
						value = value.replaceFirst(",", "");
					}

					// Joins the pairs with newlines, giving one line per field.
					if (TextUtils.isEmpty(sValues)) {
						sValues = sFieldAliasName + " : " + value;
					} else {
						sValues += "\n" + sFieldAliasName + " : " + value;
					}
				}

				tv_statistics_field_grouping_filter.setText(sValues);
			}
		}
	}

	/**
	 * 准备默认数据
	 */
	private void initData() {
		tableName = getIntent().getStringExtra(INTENT_KEY_TALENAME);
		String queryFilter = getIntent().getStringExtra("QUERYFILTERSQL");

		// Totals are on by default, so getSql adds subtotal rows unless the setting screen turns
		// them off.
		info = new GroupingInfo(tableName);
		info.setShowSum(true);
		if(!TextUtils.isEmpty(queryFilter)){
			info.setQueryFilter(queryFilter);
		}

		// The helper is created once here and reused by the 统计 button for every run.
		this.groupHelper = new GroupingStatisticsHelper((ViewGroup) findViewById(R.id.layout_grouping_statistics_view_activity));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters only if a field tap registered the receiver, since Android throws when
		// unregistering a receiver that was never registered.
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
	}

	private void registerBroadcast() {
		if (mBroadcastReceiver == null) {
			// 创建BroadcastReceiver
			mBroadcastReceiver = new MBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter();
			// MBroadcastReceiver expects this action to carry a Serializable GroupingInfo extra
			// named grouping_info.
			intentFilter.addAction("grouping_statistics_setting_result");
			// 注册receiver
			registerReceiver(mBroadcastReceiver, intentFilter);
		}
	}
}
