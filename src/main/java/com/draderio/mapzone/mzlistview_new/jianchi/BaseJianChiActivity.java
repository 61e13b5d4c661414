/*
 * An abstract screen for tree measurement. It builds one JianChiFragment tab for each item in the
 * dictionary of the configured type field, and uses menu buttons to switch the current fragment
 * between add-one, subtract-one and input modes while highlighting the active button. The
 * JCSettings object is loaded from storage under the subclass key, then widened by the species
 * codes and diameter range already recorded for the current foreign key value. When the settings
 * are empty, a settings dialog opens on resume. That dialog saves new settings, pushes them into
 * every fragment, and can delete rows of chosen species. Subclasses supply the JCConfig and the
 * settings key, and initData must run before initView.
 */
package com.draderio.mapzone.mzlistview_new.jianchi;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.mzlistview_new.jianchi.setting.JCSettingDialog;
import com.draderio.mapzone.utils.AlertDialogs;
import com.draderio.mapzone.widget.BaseActivity;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseJianChiActivity extends BaseActivity {

	private JCConfig jcConfig;
	private String jcTableName;
	private String szFieldName;
	private String typeFieldName;// 检尺调查类型字段

	private Vibrator vibrator;
	private ArrayList<JianChiFragment> fragments;
	private List<JCType> types;
	private JianChiFragment currentFragment;
	private String foreignKeyField;
	private String foreignKeyValue;
	private JCSettings jcSettings;
	private IJCListen jcListen;

	/**
	 * Dispatches on the button's visible text, so these labels must match the ones passed to
	 * addMenuButton in addMenu exactly. Every click vibrates for 40 ms, and any other text does
	 * nothing more.
	 */
	protected void onMenuClick(TextView view) {
		vibrator.vibrate(40);
		String name = view.getText().toString();
		switch (name) {
		case "加株":
			setState(JianChiFragment.STATE_ADD_ONE);
			break;
		case "输入":
			setState(JianChiFragment.STATE_INPUT);
			break;
		case "减株":
			setState(JianChiFragment.STATE_SUB_ONE);
			break;
		case "检尺设置":
			showSettingDialog();
			break;
		}
	}

	/**
	 * 检尺调查屏蔽按返回键
	 */
	@Override
	protected boolean keycodeBack() {
		return false;
	}

	/**
	 * The dialog is given the species dictionary, which is null when the table is unknown, and the
	 * current settings. Its listener handles two actions: applying new settings and deleting rows
	 * for selected species codes.
	 */
	public void showSettingDialog() {
		Dictionary di = getDictionary(jcTableName, szFieldName);
		JCSettingDialog dialog = new JCSettingDialog(this, di, jcSettings);
		dialog.setSelectListen(new JCSettingDialog.onSetListen() {

			@Override
			public void onConfigChange(JCSettings jcSettings) {
				// The settings are saved under the subclass key first, so that the next
				// getJcSettings call reads these values back.
				jcSettings.save(getSettingKey());
				BaseJianChiActivity.this.jcSettings = jcSettings;
				if (BaseJianChiActivity.this.fragments != null)
				for (JianChiFragment fragment : BaseJianChiActivity.this.fragments) {
					// Writing into the arguments Bundle as well means a fragment rebuilt from its
					// arguments starts with the new settings instead of the old ones.
					fragment.getArguments().putSerializable("jcSettings", jcSettings);
					fragment.setJCSettings(jcSettings);
				}
				// Only the visible fragment is redrawn here; the others already hold the new
				// settings and are refreshed when setSelectFragment switches to them.
				if (currentFragment != null) {
					currentFragment.setJCSettings(jcSettings);
					currentFragment.refresh();
				}
			}

			@Override
			public void clearData(List<String> clearCodes) {
				if (clearCodes == null || clearCodes.size() <= 0) {
					return;
				}
				// Codes are joined as ",'a','b'" and the leading comma is cut by substring(1), so
				// ["01","02"] gives "'01','02'". They go into the IN list as quoted strings.
				StringBuilder builder = new StringBuilder();
				for (String code : clearCodes) {
					builder.append(",'").append(code).append("'");
				}
				String strCodes = builder.toString().substring(1);
				// The delete is limited to rows of the current foreign key value, so records that
				// belong to other parents are not touched.
				String deleteSql = "DELETE FROM " + jcTableName + " WHERE " + foreignKeyField + "='" + foreignKeyValue + "' AND " + szFieldName
						+ " in (" + strCodes + ")";
				Table table = DataManager.getInstance().getTable(jcTableName);
				IDataProvider dataProvider;
				// When the table is not registered with DataManager, the statement runs through
				// the metadata provider instead.
				if(table != null){
					dataProvider = table.getDataProvider();
				}
				else{
					dataProvider = DataManager.getInstance().getMetaDataProvider();
				}
				dataProvider.execSql(deleteSql);
			}
		});
		dialog.show();
	}

	/**
	 * Returns null when the table is not found, and callers handle that: getJCType then yields no
	 * types.
	 */
	protected Dictionary getDictionary(String tableName, String fieldName) {
		Table table = DataManager.getInstance().getTable(tableName);
		Dictionary dictionary = null;
		if (table != null) {
			StructField species = table.getStructField(fieldName);
			dictionary = DataManager.getInstance().getDictionary(species, "");
		}
		return dictionary;
	}

	private void clearSelectMenu(String menu) {
		TextView menuView = (TextView) getMenuView(menu);
		if (menuView != null) {
			menuView.setTextColor(Color.WHITE);
			menuView.setTextSize(14);
		}
	}

	private void seleteMenu(String menu) {
		TextView menuView = (TextView) getMenuView(menu);
		if (menuView != null) {
			menuView.setTextColor(Color.GREEN);
			menuView.setTextSize(16);
		}
	}

	/**
	 * The state is forwarded to the current fragment, which is null before the tabs exist. All
	 * three mode buttons are then reset and one is highlighted; a state not listed below leaves
	 * none highlighted.
	 */
	protected void setState(int state) {
		if (currentFragment != null) {
			currentFragment.setState(state);
		}
		clearSelectMenu("输入");
		clearSelectMenu("加株");
		clearSelectMenu("减株");
		switch (state) {
		case JianChiFragment.STATE_ADD_ONE:
			seleteMenu("加株");
			break;
		case JianChiFragment.STATE_SUB_ONE:
			seleteMenu("减株");
			break;
		case JianChiFragment.STATE_INPUT:
			seleteMenu("输入");
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters because initView reads jcTableName and typeFieldName through initTitle
		// and getJCType, and initData is what sets them.
		setContentView(R.layout.activity_bzdjian_chi);
		initData();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume while the settings are still empty, so the user is prompted again
		// until something is configured.
		if (jcSettings == null || jcSettings.isEmpty()) {
			showSettingDialog();
		}
	}

	/**
	 * May be called before or after initView: createFragments and instantiateItem pick up the
	 * stored listener, and existing fragments are updated here.
	 */
	public void setJcListen(IJCListen jcListen) {
		this.jcListen = jcListen;
		if (fragments != null) {
			for (JianChiFragment fragment : fragments) {
				fragment.setJcListen(jcListen);
			}
		}
	}

	private void initData() {
		jcConfig = getJcConfig();
		jcTableName = jcConfig.getTableName();
		szFieldName = jcConfig.getTreeSpeciesField();
		typeFieldName = jcConfig.getTypeField();
		foreignKeyField = jcConfig.getForeignKeyField();
		foreignKeyValue = jcConfig.getForeignKeyValue();
		jcSettings = getJcSettings();
	}

	private JCSettings getJcSettings() {
		// Stored settings come first, and their min, max and offset feed the database query. If
		// the table holds any non-empty species codes for this parent, the database result
		// replaces them completely.
		JCSettings jcSettings = JCSettings.getJCSettings(getSettingKey());
		JCSettings jcSettingForDB = getJCSettingByDB(jcSettings.getMinJJ(), jcSettings.getMaxJJ(), jcSettings.getOffset());
		if (!jcSettingForDB.isEmpty()) {
			jcSettings = jcSettingForDB;
		}
		return jcSettings;
	}

	/**
	 * Collects the distinct non-empty species codes for the parent, so ["A","","B"] becomes "A,B".
	 * It then widens the stored diameter range to include the recorded one. With stored 6–30 and
	 * recorded 4–24, the result is min 4 and max 30, and the offset is kept.
	 */
	private JCSettings getJCSettingByDB(int minJJ, int maxJJ, int offset) {
		String jcTable = jcTableName;
		String jcszField = szFieldName;
		String jjFiled = jcConfig.getDiameterClassField();
		JCSettings jcConfig = new JCSettings();
		Table table = DataManager.getInstance().getTableByName(jcTable);
		ArrayList<String> uniqueCodes = table.queryUniqueValues(jcszField, foreignKeyField + "='" + foreignKeyValue + "'");
		StringBuilder builder = new StringBuilder();
		boolean isFirst = true;
		for (String code : uniqueCodes) {
			if (!code.isEmpty()) {
				if (!isFirst) {
					builder.append(",");
				} else {
					isFirst = false;
				}
				builder.append(code);
			}
		}
		String codes = builder.toString();
		// If no codes are found, an empty JCSettings is returned, and getJcSettings then keeps the
		// stored one.
		if (codes.isEmpty()) {
			return jcConfig;
		}
		jcConfig.setJCTreeCodes(codes);
		IDataProvider dataProvider = table.getDataProvider();
		int max = 0, min = 0;
		String sqlTableName = jcTable;
		// The table name is bracketed unless it already contains '[', so jc becomes [jc].
		if (sqlTableName.indexOf('[') < 0) {
			sqlTableName = "[" + sqlTableName + "]";
		}
		String maxSql = "SELECT MAX(" + jjFiled + ") AS MAX FROM " + sqlTableName + " WHERE " + foreignKeyField + "='" + foreignKeyValue + "'";
		String minSql = "SELECT MIN(" + jjFiled + ") AS MIN FROM " + sqlTableName + " WHERE " + foreignKeyField + "='" + foreignKeyValue + "'";
		RecordSet maxRecordSet = dataProvider.rawQuery(maxSql);
		// If either query returns no row, max or min stays 0 before being combined with the stored
		// bound.
		if (maxRecordSet != null && maxRecordSet.size() > 0) {
			max = maxRecordSet.get(0).getIntValue("MAX");
		}
		RecordSet recordSet = dataProvider.rawQuery(minSql);
		if (recordSet != null && recordSet.size() > 0) {
			min = recordSet.get(0).getIntValue("MIN");
		}
		jcConfig.setMaxJJ(Math.max(max, maxJJ));
		jcConfig.setMinJJ(Math.min(min, minJJ));
		jcConfig.setOffset(offset);
		return jcConfig;
	}

	/**
	 * One listener is shared by all four menu buttons; onMenuClick tells them apart by their text.
	 */
	private View.OnClickListener viewListen = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			onMenuClick((TextView) view);

		}
	};

	protected void addMenu() {
		addMenuButton("减株", viewListen);
		addMenuButton("加株", viewListen);
		addMenuButton("输入", viewListen);
		addMenuButton("检尺设置", viewListen);
	}

	private void initView() {
		initTitle();
		addMenu();
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		// At this point no fragment exists yet, so this only highlights the 加株 button.
		setState(JianChiFragment.STATE_ADD_ONE);
		TabLayout tabLayout = (TabLayout) findViewById(R.id.tl_content_bzdjc_activity);
		ViewPager viewPager = (ViewPager) findViewById(R.id.vp_content_bzdjc_activity);
		types = getJCType();
		// With no types, an alert is shown and setup stops, leaving fragments null;
		// showSettingDialog and setJcListen check for that. The tab bar and divider are made
		// visible only when there is more than one type.
		if (types.size() <= 0) {
			String appName = MapzoneConfig.getInstance().getAppName();
			AlertDialogs.getInstance().showAlertDialog(this, appName, "调查类型 挂接的字典为空，无法进行检尺调查");
			return;
		} else if (types.size() > 1) {
			findViewById(R.id.tl_content_bzdjc_activity).setVisibility(View.VISIBLE);
			findViewById(R.id.split_line_content_bzdjc_activity).setVisibility(View.VISIBLE);
		}
		fragments = createFragments(types);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}

			// FragmentPagerAdapter can return a fragment instance already held by the
			// FragmentManager instead of the one from getItem. The list entry and currentFragment
			// are swapped to that instance so that later calls reach the fragment actually shown.
			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				JianChiFragment fragment = (JianChiFragment) super.instantiateItem(container, position);
				if (currentFragment == fragments.get(position)) {
					currentFragment = fragment;
				}
				fragment.setJcListen(jcListen);
				fragments.set(position, fragment);
				return fragment;
			}

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public CharSequence getPageTitle(int position) {
				return types.get(position).toString();
			}
		});
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				setSelectFragment(tab.getPosition());
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}
		});
		tabLayout.setupWithViewPager(viewPager);
	}

	private void initTitle() {
		Table table = DataManager.getInstance().getTable(jcTableName);
		if (table != null) {
			setTitle(table.toString());
		}
	}

	/**
	 * Each switch resets the mode to add-one on the newly selected fragment. The settings are
	 * re-applied and the fragment refreshed only when a fragment was selected before.
	 */
	private void setSelectFragment(int position) {
		JianChiFragment oldFragment = currentFragment;
		currentFragment = fragments.get(position);
		setState(JianChiFragment.STATE_ADD_ONE);
		if (oldFragment != null) {
			currentFragment.setJCSettings(jcSettings);
			currentFragment.refresh();
		}
	}

	/**
	 * Each type gets its own clone of jcConfig with its type value set, so the fragments do not
	 * share one mutable config. The jcConfig field itself ends up as the last clone.
	 */
	private ArrayList<JianChiFragment> createFragments(List<JCType> types) {
		ArrayList<JianChiFragment> fragments = new ArrayList<JianChiFragment>();
		if (jcConfig != null)
			for (JCType type : types) {
				jcConfig = jcConfig.clone();
				jcConfig.setTypeValue(type.getType());
				JianChiFragment fragment = JianChiFragment.newInstance(jcConfig, jcSettings);
				fragment.setJcListen(jcListen);
				fragments.add(fragment);
			}
		return fragments;
	}

	/**
	 * Each dictionary item becomes one JCType, using the item code as the type value and its
	 * toString as the tab title.
	 */
	protected List<JCType> getJCType() {
		Dictionary di = getDictionary(jcTableName, typeFieldName);
		ArrayList<JCType> jcTypes = new ArrayList<JCType>();
		if (di != null) {
			ArrayList<DictionaryItem> dictionaryItems = di.getDictionaryItems();
			for (DictionaryItem item : dictionaryItems) {
				jcTypes.add(new JCType(item.code, item.toString()));
			}
		}
		return jcTypes;
	}

	@NonNull
	public abstract JCConfig getJcConfig();

	/**
	 * Key under which JCSettings are loaded and saved; different screens keep separate settings by
	 * returning different keys.
	 */
	protected abstract String getSettingKey();

	/**
	 * Pairs a type code with its display name, and toString returns the name, which the pager uses
	 * as the tab title.
	 */
	public static class JCType {
		private String type;
		private String name;

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public JCType(String type, String name) {
			this.type = type;
			this.name = name;
		}

		@Override
		public String toString() {
			return name;
		}
	}
}
