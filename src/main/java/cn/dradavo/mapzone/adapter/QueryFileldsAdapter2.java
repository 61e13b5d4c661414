/*
 * Builds the editable query-condition list for one table, one row per queryable field, and keeps
 * the user's filter choices in a static map saved to MapzoneConfig. getView and onClick point the
 * shared row fields (button label, condition container) at one row, then call showNumberInput,
 * showTextInput, showDataInput or addDictionaryViews to add, show or remove that row's editor. The
 * editors write into filters as the user types, picks or toggles, and resetChaXunData saves the
 * map as "field:value;field:value" under the table name plus CHAXUNDATE. Clicked field indexes go
 * into clickPositions and a comma-joined saved copy, so reopening the list restores which editors
 * are open. Dictionary fields with more than five values hand off to a separate selection
 * fragment; smaller ones show an inline grid.
 */
package cn.dradavo.mapzone.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.fragment.query.QueryDictionarySelectFragment;
import cn.dradavo.mapzone.fragment.query.QueryFilterConditionSelectFragment2;
import cn.dradavo.mapzone.fragment.query.QueryFragment;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.view.MyGridview;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.IBasePanelListen;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class QueryFileldsAdapter2 extends BaseAdapter implements View.OnClickListener {

	/**
	 * Static, so every instance shares one map, and initFilter and resetFilter replace it rather
	 * than clear it. Keys are field names; the value format depends on input type: "from-to" or
	 * the placeholder "null" for numbers, raw text for text fields, "from--to" for date and time
	 * fields, and comma-joined codes for dictionary fields.
	 */
	public static HashMap<String, String> filters = new HashMap<String, String>();// 存放筛选的值
	private Activity activity;
	/**
	 * Field names parsed from the table structure's query-field string; when non-empty they set
	 * the row count and order, otherwise every entry of structFields becomes a row.
	 */
	private ArrayList<String> maySelectedStructFields;// 可查询的字段名
	/**
	 * Row tags, clickPositions and the index used by dictionary grids all refer to positions in
	 * this list.
	 */
	private ArrayList<StructField> structFields;
	private QueryFilterConditionSelectFragment2 queryFilterConditionSelectFragment;
	/**
	 * These three view fields are pointed at one row by getView or onClick just before a show or
	 * add helper runs; the helpers act on whichever row was set last.
	 */
	private TextView tool_query_lv_tv;
	private LinearLayout query_condition;
	private LinearLayout linearLayout;
	/**
	 * Shared by the dictionary grid listeners, which reload it from the QueryFragment cache on
	 * each tap before indexing into it.
	 */
	private ArrayList<String> dictionaryStrings;
	/**
	 * Indexes into structFields, held as strings, of fields whose editor is open; mirrored as a
	 * comma-joined string under the table name plus CHAXUNCLICKPOINT.
	 */
	private ArrayList<String> clickPositions = new ArrayList<>();// 记录点击过的下标
	private int total = 0;
	private String tableName = "";
	/**
	 * Last values read from a number editor's two boxes; shared by all number rows and overwritten
	 * by whichever watcher fired last.
	 */
	private String numInputfroms = "";
	private String numInputto = "";


	public QueryFileldsAdapter2(Activity activity, ArrayList<StructField> structFields, QueryFilterConditionSelectFragment2 queryFilterFragment) {
		this.activity = activity;
		this.structFields = structFields;

		this.queryFilterConditionSelectFragment = queryFilterFragment;
		// Takes the table from the first field, so an empty list throws here; tableName must be
		// set before initData and initFilter, which both build keys from it.
		tableName = structFields.get(0).sTableID;
		initData();
		initFilter();
	}

	public void initData() {
		// Splits the structure's query-field string on commas; for "A,B" the list has 2 rows in
		// that order, and an empty or null string leaves the list empty.
		Struct structInfo = DataManager.getInstance().getTable(tableName).getStructInfo();
		String queryFieldsStr = structInfo.getQueryFieldsStr();
		if (!TextUtils.isEmpty(queryFieldsStr)) {
			String[] split = queryFieldsStr.split(",");
			List<String> strings = Arrays.asList(split);
			maySelectedStructFields = new ArrayList<>(strings);
		} else {
			maySelectedStructFields = new ArrayList<>();
		}
	}

	public void initFilter() {
		// Replaces the shared map, discarding any unsaved filters, and rebuilds it from the saved
		// "k:v;k:v" string.
		filters = new HashMap<>();
		String filters_ = MapzoneConfig.getInstance().getString(tableName + QueryFilterConditionSelectFragment2.CHAXUNDATE);
		if (!TextUtils.isEmpty(filters_)) {
			String[] split = filters_.split(";");
			for (int i = 0; i < split.length; i++) {
				String[] p = split[i].split(":");
				if (p.length == 2) {
					// Only pairs with exactly two parts are kept, so an entry whose value contains
					// a colon splits into more parts and is skipped on reload.
					filters.put(p[0], p[1]);
				}
			}
		}
		// Restores open-editor indexes from the saved comma list; "2,5" gives ["2","5"].
		String clickPositionStr = MapzoneConfig.getInstance().getString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT);
		if (!TextUtils.isEmpty(clickPositionStr)) {
			String[] split = clickPositionStr.split(",");
			List<String> strings = Arrays.asList(split);
			clickPositions = new ArrayList<>(strings);
		} else {
			clickPositions = new ArrayList<>();
		}
	}

	public void setFragment(QueryFilterConditionSelectFragment2 queryFilterFragment) {
		this.queryFilterConditionSelectFragment = queryFilterFragment;
	}

	@Override
	public int getCount() {
		// With query fields "A,B" there are 2 rows; with none, one row per struct field.
		return maySelectedStructFields.size() > 0 ? maySelectedStructFields.size() : structFields.size();
	}

	@Override
	public Object getItem(int position) {
		// Indexes structFields directly by position.
		return structFields.get(position).sFieldAliasName;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates a fresh row on every call without reusing convertView, and repoints the shared
		// row fields so the helpers below build into this row.
		linearLayout = (LinearLayout) View.inflate(activity, R.layout.query_fields_item, null);
		tool_query_lv_tv = (TextView) linearLayout.findViewById(R.id.tool_query_lv_tv);
		query_condition = (LinearLayout) linearLayout.findViewById(R.id.query_condition);
		tool_query_lv_tv.setText("输入");// 先给一个初值
		// The row's field is found by matching sFieldName; if no struct field matches, the row
		// keeps only its initial label and gets no tag or click listener.
		if (maySelectedStructFields.size() > 0) {
			String seletedField = maySelectedStructFields.get(position);
			int size = structFields.size();
			for (int i = 0; i < size; i++) {
				StructField structField = structFields.get(i);
				String structFiedName = structField.sFieldName;
				if (seletedField.equals(structFiedName)) {
					// 根据字段显示不同的状态
					UniInputType inputType = structField.getInputType();
					// The tag is the index in structFields, not the list position; onClick reads
					// it back to find the field.
					linearLayout.setTag(i);
					linearLayout.setOnClickListener(this);
					// A recorded index means the editor was open before, so the helper rebuilds it
					// and the button shows "清除".
					boolean isContain = clickPositions.contains("" + i);
					if (inputType == UniInputType.UniValueFormatInt || inputType == UniInputType.UniValueFormatDouble) {// int;
						showNumberInput(structField, isContain);
						if (isContain) {
							tool_query_lv_tv.setText("清除");
						} else {
							tool_query_lv_tv.setText("输入");
						}
					} else if (inputType == UniInputType.UniValueFormatLevelDictionary || inputType == UniInputType.UniValueFormatNoLevelDictionary || inputType == UniInputType.UniValueFormatLayoutDictionary) {// 无级、分级、LAY
						// addDictionaryViews sets the label itself to "清除" when it shows a grid,
						// overriding this default.
						tool_query_lv_tv.setText("选择");// 先给一个初值
						addDictionaryViews(structField, isContain);
					} else if (inputType == UniInputType.UniValueFormatText) {
						showTextInput(structField, isContain);
						if (isContain) {
							tool_query_lv_tv.setText("清除");
						} else {
							tool_query_lv_tv.setText("输入");
						}
					} else if(inputType == UniInputType.UniValueFormatDate|| inputType == UniInputType.UniValueFormatTime||inputType == UniInputType.UniValueFormatDateAndTime){
						showDataInput(structField,isContain);
						if (isContain) {
							tool_query_lv_tv.setText("清除");
						} else {
							tool_query_lv_tv.setText("选择");
						}
					}

					TextView layername = (TextView) linearLayout.findViewById(R.id.layername);
					if (!TextUtils.isEmpty(structField.sFieldAliasName)) {
						layername.setText(structField.sFieldAliasName);
					} else {
						layername.setText(structField.sFieldName);
					}

					break;
				}
			}
		} else {
			// Without a query-field list, the row position and the structFields index are the same
			// value.
			StructField structField = structFields.get(position);
			// 根据字段显示不同的状态
			UniInputType inputType = structField.getInputType();
			tool_query_lv_tv.setText("输入");
			linearLayout.setTag(position);
			linearLayout.setOnClickListener(this);
			boolean isContain = clickPositions.contains("" + position);
			if (inputType == UniInputType.UniValueFormatInt || inputType == UniInputType.UniValueFormatDouble) {// int类型
				showNumberInput(structField, isContain);
				if (isContain) {
					tool_query_lv_tv.setText("清除");
				} else {
					tool_query_lv_tv.setText("输入");
				}
			} else if (inputType == UniInputType.UniValueFormatLevelDictionary || inputType == UniInputType.UniValueFormatNoLevelDictionary || inputType == UniInputType.UniValueFormatLayoutDictionary) {// 无级、分级、LAY
				tool_query_lv_tv.setText("选择");
				addDictionaryViews(structField, isContain);
			} else if (inputType == UniInputType.UniValueFormatText) {
				showTextInput(structField, isContain);
				if (isContain) {
					tool_query_lv_tv.setText("清除");
				} else {
					tool_query_lv_tv.setText("输入");
				}
			}else if(inputType == UniInputType.UniValueFormatDate|| inputType == UniInputType.UniValueFormatTime||inputType == UniInputType.UniValueFormatDateAndTime){
				showDataInput(structField,isContain);
				if (isContain) {
					tool_query_lv_tv.setText("清除");
				} else {
					tool_query_lv_tv.setText("选择");
				}
			}

			TextView layername = (TextView) linearLayout.findViewById(R.id.layername);
			if (!TextUtils.isEmpty(structField.sFieldAliasName)) {
				layername.setText(structField.sFieldAliasName);
			} else {
				layername.setText(structField.sFieldName);
			}
		}
		return linearLayout;
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	@Override
	public void onClick(View v) {
		// Only views with id query_fields_item are handled, which the row roots are expected to
		// carry.
		int i = v.getId();
		if (i == R.id.query_fields_item) {
			int intTag = (int) v.getTag();
			// Records the index once, both in memory and by appending to the saved string; "2"
			// plus index 5 becomes "2,5".
			if (!clickPositions.contains("" + intTag)) {
				clickPositions.add("" + intTag);
				String clickPositionStr = MapzoneConfig.getInstance().getString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT);
				if (!TextUtils.isEmpty(clickPositionStr)) {
					MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT, clickPositionStr + "," + intTag);
				} else {
					MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT, intTag + "");
				}
			}

			// Repoints the shared row fields at the clicked row so the helpers below edit it and
			// not the row getView built last.
			tool_query_lv_tv = (TextView) v.findViewById(R.id.tool_query_lv_tv);
			query_condition = (LinearLayout) v.findViewById(R.id.query_condition);
			StructField structField = structFields.get(intTag);
			// 根据字段显示不同的状态
			UniInputType inputType = structField.getInputType();
			if (inputType == UniInputType.UniValueFormatInt || inputType == UniInputType.UniValueFormatDouble) {// 整数、浮点数
				// The button label carries the row's state: "清除" means an editor is open and a
				// press clears the condition, any other label means a press opens the editor.
				if (tool_query_lv_tv.getText().toString().equals("清除")) {
					query_condition.setVisibility(View.GONE);
					tool_query_lv_tv.setText("输入");
					removeClickPositionNum("" + intTag);
					clickPositions.remove("" + intTag);
					filters.remove(structField.sFieldName);
					showNumberInput(structField, false);
					resetChaXunData();
					return;
				}
				showNumberInput(structField, true);
				tool_query_lv_tv.setText("清除");
			} else if (inputType == UniInputType.UniValueFormatLevelDictionary || inputType == UniInputType.UniValueFormatNoLevelDictionary || inputType == UniInputType.UniValueFormatLayoutDictionary) {// 无级、分级、LAY
				if (tool_query_lv_tv.getText().toString().equals("清除")) {
					query_condition.setVisibility(View.GONE);
					tool_query_lv_tv.setText("选择");
					removeClickPositionNum("" + intTag);
					clickPositions.remove("" + intTag);
					filters.remove(structField.sFieldName);
					// Clearing a dictionary field also drops its cached value list and its saved
					// selection string.
					QueryFragment.dictionaryFields.remove(tableName + structField.sFieldName);// 移除当前字段的字典项
					MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.DICTIONARYSELECTED + structField.sFieldName, "");
					addDictionaryViews(structField, false);
					// Rebuilds and saves the "k:v;k:v" string here, in the same format as
					// resetChaXunData, then returns.
					if (filters.size() == 0) {
						MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNDATE, "");
					} else {
						String valueInfo = "";
						for (String key : filters.keySet()) {
							String value = filters.get(key);
							if (TextUtils.isEmpty(valueInfo)) {
								valueInfo = key + ":" + value;
							} else {
								valueInfo += ";" + key + ":" + value;
							}
						}
						MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNDATE, valueInfo);// 将查询数据转化为可解析的数据
					}
					return;
				}
				Table table = DataManager.getInstance().getTable(tableName);
				// Value lists are cached in QueryFragment.dictionaryFields under table name plus
				// field name, so the distinct-value query in getStrings runs once per field.
				ArrayList<String> zls = QueryFragment.dictionaryFields.get(tableName + structField.sFieldName);
				ArrayList<String> dicValueAndName;
				if (zls != null) {
					dicValueAndName = zls;
				} else {
					dicValueAndName = getStrings(structField, table);
					QueryFragment.dictionaryFields.put(tableName + structField.sFieldName, dicValueAndName);
				}
				// No row holds a code with a dictionary name.
				if (dicValueAndName.size() == 0) {
					// Removes the last entry in clickPositions and its saved copy; when the index
					// was newly added above this is that index, so the row is not left marked
					// open.
					removeClickPositionNum(clickPositions.get(clickPositions.size() - 1));
					clickPositions.remove(clickPositions.size() - 1);
					AlertDialogs.getInstance().showCustomViewDialog(activity, "该数据中没有使用该字段字典项的数据");
					return;
				}
				// The size counts the whole cached list, including a "0000-未填写" entry that
				// addDictionaryViews may have appended; 5 codes plus that entry make 6 and open
				// the separate fragment.
				if (dicValueAndName.size() > 5) {
					// The index stays recorded before returning, so when the list is rebuilt
					// getView passes true to addDictionaryViews for this field.
					QueryDictionarySelectFragment queryDictionarySelectFragment = new QueryDictionarySelectFragment(activity, structField, intTag, dicValueAndName);
					// 打开新的fragment
					FragmentTransaction fragmentTransaction = queryFilterConditionSelectFragment.getActivity().getSupportFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.query_fragment_content_fl, queryDictionarySelectFragment).commitAllowingStateLoss();
					// 更新到activity
					QueryFragment.currentType = 5;
					QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(5, structField.sFieldAliasName);
					return;
				} else if (dicValueAndName.size() > 0 && dicValueAndName.size() <= 5) {
					addDictionaryViews(structField, true);
				}
			} else if (inputType == UniInputType.UniValueFormatText) {
				if (tool_query_lv_tv.getText().toString().equals("清除")) {
					query_condition.setVisibility(View.GONE);
					tool_query_lv_tv.setText("输入");
					removeClickPositionNum("" + intTag);
					clickPositions.remove("" + intTag);
					filters.remove(structField.sFieldName);
					showTextInput(structField, false);
					resetChaXunData();
					return;
				}
				showTextInput(structField, true);
				tool_query_lv_tv.setText("清除");
			}else if(inputType == UniInputType.UniValueFormatDate|| inputType == UniInputType.UniValueFormatTime||inputType == UniInputType.UniValueFormatDateAndTime){
				if (tool_query_lv_tv.getText().toString().equals("清除")) {
					query_condition.setVisibility(View.GONE);
					tool_query_lv_tv.setText("输入");
					removeClickPositionNum("" + intTag);
					clickPositions.remove("" + intTag);
					filters.remove(structField.sFieldName);
					showDataInput(structField, false);
					resetChaXunData();
					return;
				}
				showDataInput(structField, true);
				tool_query_lv_tv.setText("清除");
			}
			// The number, text and date clear branches return before this and save their removals
			// themselves.
			resetChaXunData();
		}
	}

	/**
	 * Rewrites the saved list without every entry equal to the given index; "2,5,7" minus "5"
	 * becomes "2,7".
	 */
	private void removeClickPositionNum(String removePosition) {
		String clickPositionStr = MapzoneConfig.getInstance().getString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT);
		String[] split = clickPositionStr.split(",");
		String clickPostion = "";
		for (String c : split) {
			if (!c.equals(removePosition)) {
				if (TextUtils.isEmpty(clickPostion)) {
					clickPostion = c;
				} else {
					clickPostion += "," + c;
				}
			}
		}
		MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT, clickPostion);
	}

	@NonNull
	private ArrayList<String> getStrings(StructField structField, Table table) {
		String sFieldName = structField.sFieldName;
		// The field and table names are placed straight into the SQL text, the table wrapped in
		// square brackets.
		String query = "SELECT DISTINCT " + sFieldName + " FROM [" + tableName + "]";
		RecordSet recordSet = table.getDataProvider().rawQuery(query);
		ArrayList<String> dictionaryString = new ArrayList<>();
		if (recordSet.size() > 0) {
			Dictionary dictionary = DataManager.getInstance().getDictionary(structField);
			int size = recordSet.size();
			for (int i = 0; i < size; i++) {
				DataRow dataRow = recordSet.get(i);
				String code = dataRow.getValue(sFieldName);
				// A stored value may hold several codes joined by commas; each is looked up
				// separately, so rows "01,02" and "02" give "01-name" and "02-name", each once, in
				// order of first appearance.
				if (code.contains(",")) {
					String[] split = code.split(",");
					for (String s : split) {
						String zqcode = s;
						DictionaryItem dicItemByCode = dictionary.getDicItemByCode(zqcode);
						if(dicItemByCode!=null) {
							String name = dicItemByCode.name;
							if (!TextUtils.isEmpty(zqcode) && !TextUtils.isEmpty(name)) {
								// Codes without a dictionary item or with an empty code or name
								// are left out.
								if (!dictionaryString.contains(zqcode + "-" + name)) {
									dictionaryString.add(zqcode + "-" + name);
								}
							}
						}
					}
				} else {
					DictionaryItem dicItemByCode = dictionary.getDicItemByCode(code);
					if(dicItemByCode!=null){
						String name = dicItemByCode.name;
						if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(name)) {
							if (!dictionaryString.contains(code + "-" + name)) {
								dictionaryString.add(code + "-" + name);
							}
						}
					}
				}
			}
		}
		return dictionaryString;
	}
	//添加时间控件
	private void showDataInput(StructField structField, boolean isContain) {
		// The container counts as holding an editor when it has more than one child; its first
		// child is left in place and the editor is always child 1.
		if (isContain) {
			if (query_condition.getChildCount() > 1) {
				query_condition.setVisibility(View.VISIBLE);
			} else {
				LinearLayout linearLayout = (LinearLayout) View.inflate(activity, R.layout.query_datatime_fill, null);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -1);
				TextView query_datatime_fill_tv1 = (TextView) linearLayout.findViewById(R.id.query_datatime_fill_tv1);
				TextView query_datatime_fill_tv2 = (TextView) linearLayout.findViewById(R.id.query_datatime_fill_tv2);
				linearLayout.setTag(structField.sFieldName);
				linearLayout.setLayoutParams(params1);
				query_condition.addView(linearLayout);
				query_condition.setVisibility(View.VISIBLE);
				if(filters.containsKey(structField.sFieldName)){
					String value = filters.get(structField.sFieldName);
					// Saved values always have both ends, because the panel listener below writes
					// both; splitting on "--" keeps single hyphens inside a value intact.
					String[] split = value.split("--");
					query_datatime_fill_tv1.setText(split[0]);
					query_datatime_fill_tv2.setText(split[1]);
				}
				final UniInputType inputType = structField.getInputType();
				// A one-element array so the anonymous classes can change it; 1 routes the picked
				// value to the start box and 2 to the end box.
				final int[] inputPosition = {0};//0代表默认；1代表起始时间；2代表终止时间
				final IBasePanelListen listen = new IBasePanelListen() {
					@Override
					public void onPanelSizeChange(int panelWidth, int panelHeight) {

					}

					@Override
					public boolean beforePanelClose(IBasePanel iBasePanel, String phase) {
						// Saves the range when the picker panel closes; one filled end is copied
						// to the other, so start A with an empty end saves "A--A", and both filled
						// save "A--B".
						if(!TextUtils.isEmpty(query_datatime_fill_tv1.getText()) || !TextUtils.isEmpty(query_datatime_fill_tv2.getText())) {
							String fromValue = query_datatime_fill_tv1.getText().toString();
							String toValue = query_datatime_fill_tv2.getText().toString();
							if((!TextUtils.isEmpty(fromValue)) && TextUtils.isEmpty(toValue)){
								filters.put(structField.sFieldName, fromValue + "--" + fromValue);
							} else if(TextUtils.isEmpty(fromValue) && !TextUtils.isEmpty(toValue)){
								filters.put(structField.sFieldName, toValue + "--" + toValue);
							} else if(!TextUtils.isEmpty(fromValue) && !TextUtils.isEmpty(toValue)){
								filters.put(structField.sFieldName, fromValue + "--" + toValue);
							} else if(TextUtils.isEmpty(fromValue) && TextUtils.isEmpty(toValue)) {
								if(filters.containsKey(structField.sFieldName)) {
									filters.remove(structField.sFieldName);
								}
							}
						}
						return false;
					}

					@Override
					public boolean onTextChange(String name, String val) {
						// The picker's name argument, not val, is what lands in the box.
						if(inputPosition[0]==1){//起始
							query_datatime_fill_tv1.setText(name);
						}else if(inputPosition[0]==2){//终止
							query_datatime_fill_tv2.setText(name);
						}

						return false;
					}
					
					@Override
					public void next() {
						
					}
					
					@Override
					public boolean onPanelInput(IBasePanel iBasePanel, String sVal, String sName) {
						return false;
					}
					
					@Override
					public boolean isLastInput() {
						return false;
					}
				};
				query_datatime_fill_tv1.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						inputPosition[0] = 1;//1代表起始
						if(inputType == UniInputType.UniValueFormatDate
								|| inputType == UniInputType.UniValueFormatTime
								|| inputType == UniInputType.UniValueFormatDateAndTime){
							// Binds the input panel to this box with its current text and the
							// shared listener; the end box below does the same after setting
							// inputPosition to 2.
							InputTemplate.bindingPanel((TextView)v, structField, query_datatime_fill_tv1.getText().toString(), listen, null);
						}
					}
				});
				query_datatime_fill_tv2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						inputPosition[0] = 2;//2代表终止
						if(inputType == UniInputType.UniValueFormatDate
								|| inputType == UniInputType.UniValueFormatTime
								|| inputType == UniInputType.UniValueFormatDateAndTime){
							InputTemplate.bindingPanel((TextView)v, structField, query_datatime_fill_tv2.getText().toString(), listen, null);
						}
					}
				});
			}
		} else {
			// Hides the container and drops the editor at child 1, so the next open builds it
			// again from filters.
			query_condition.setVisibility(View.GONE);
			if (query_condition.getChildCount() > 1) {
				query_condition.removeViewAt(1);
			}
		}
	}

	private void showTextInput(StructField structField, boolean isContain) {
		if (isContain) {
			// An editor already present is only shown again, keeping its text and watcher.
			if (query_condition.getChildCount() > 1) {
				query_condition.setVisibility(View.VISIBLE);
			} else {
				LinearLayout linearLayout = (LinearLayout) View.inflate(activity, R.layout.query_editview_fill, null);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -1);
				EditText query_text_fill_et1 = (EditText) linearLayout.findViewById(R.id.query_text_fill_et1);
				// The watcher below reads the field name from this tag.
				query_text_fill_et1.setTag(structField.sFieldName);
				linearLayout.setLayoutParams(params1);
				query_condition.addView(linearLayout);
				query_condition.setVisibility(View.VISIBLE);
				if(filters.containsKey(structField.sFieldName)){
					String value = filters.get(structField.sFieldName);
					query_text_fill_et1.setText(value);
				}
				query_text_fill_et1.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						String toString = s.toString();
						// Each edit stores the whole text; an empty box stores "", which
						// getFilters drops and resetChaXunData skips.
						filters.put(query_text_fill_et1.getTag() + "", s.toString());
					}
				});
			}
		} else {
			query_condition.setVisibility(View.GONE);
			if (query_condition.getChildCount() > 1) {
				query_condition.removeViewAt(1);
			}
		}
	}

	private void addDictionaryViews(StructField structField, boolean isContain) {
		if (isContain) {
			// The existing grid is reused and its label restored.
			if (query_condition.getChildCount() > 1) {
				tool_query_lv_tv.setText("清除");
				query_condition.setVisibility(View.VISIBLE);
			} else {
				// Keys its caches by the field's dbTableName plus field name.
				String sTableID = structField.dbTableName;
				Table database = DataManager.getInstance().getTable(sTableID);
				dictionaryStrings = null;
				// dictionaryStrings and the cached list are the same object, so the "0000-未填写"
				// entry appended below also ends up in the cache.
				ArrayList<String> zls = QueryFragment.dictionaryFields.get(sTableID + structField.sFieldName);// 读取缓存的字典项数据
				if (zls != null) {
					dictionaryStrings = zls;
				} else {
					dictionaryStrings = getStrings(structField, database);
					QueryFragment.dictionaryFields.put(sTableID + structField.sFieldName, dictionaryStrings);
				}
				if (filters.containsKey(structField.sFieldName)) {
					// Counts values without the "0000-未填写" entry: 6 entries including it give 5
					// real ones and take the toggle grid below; 7 including it give 6 and take the
					// summary grid.
					if ((dictionaryStrings.contains("0000-未填写") && dictionaryStrings.size() - 1 > 5) || (!dictionaryStrings.contains("0000-未填写") && dictionaryStrings.size() > 5)) {// 超过5个去掉0000-未填写的，只去掉一个，正常情况不会出现同时添加两个0000
						Dictionary dictionary = DataManager.getInstance().getDictionary(structField);
						String values = filters.get(structField.sFieldName);
						ArrayList<String> names = new ArrayList<>();
						if (TextUtils.isEmpty(values)){
							RecordSet recordSet = database.Query(structField.sFieldName, "");
							int size = recordSet.size();
							for (int i = 0; i < size; i++) {
								DataRow dataRow = recordSet.get(i);
								String code = dataRow.getValue(structField.sFieldName);
								if (values.equals(code)) {
									String zqName = dataRow.getValueName(structField.sFieldName);
									names.add(code + "-" + zqName);
									break;
								}
							}
						}else {
							// Turns the saved codes into "code-name" labels for the summary grid;
							// "0000" gets the fixed label, and a code missing from the dictionary
							// gets an empty name.
							String[] split = values.split(",");
							for (String zqcode : split) {
								if (zqcode.equals("0000")) {
									names.add(zqcode + "-未填写");
								} else {
									DictionaryItem item = dictionary.getDicItemByCode(zqcode);
									String s = item != null ? item.name : "";
									names.add(zqcode + "-" + s);
								}
							}
						}
						MyGridview gridView = new MyGridview(activity);
						QueryNewDictionaryAdapter queryNewDictionaryAdapter;
						// Adapters are shared through QueryFragment.dictionaryAdapter under the
						// same key, so an existing one is given the new labels instead of being
						// created again.
						if (QueryFragment.dictionaryAdapter.containsKey(sTableID + structField.sFieldName)) {
							queryNewDictionaryAdapter = (QueryNewDictionaryAdapter) QueryFragment.dictionaryAdapter.get(sTableID + structField.sFieldName);
							queryNewDictionaryAdapter.setNames(names);
						} else {
							queryNewDictionaryAdapter = new QueryNewDictionaryAdapter(activity, names);
							QueryFragment.dictionaryAdapter.put(sTableID + structField.sFieldName, queryNewDictionaryAdapter);
						}
						// 间距设置
						gridView.setVerticalSpacing(4);
						gridView.setHorizontalSpacing(4);
						gridView.setNumColumns(3);// 设置列数
						gridView.setAdapter(queryNewDictionaryAdapter);
						query_condition.addView(gridView);
						tool_query_lv_tv.setText("清除");
						query_condition.setVisibility(View.VISIBLE);
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								// Any tap on the summary grid opens the full selection fragment
								// with the whole cached list, passing the field's index in
								// structFields and mode 1.
								int i = QueryFileldsAdapter2.this.structFields.indexOf(structField);
								ArrayList<String> strings = QueryFragment.dictionaryFields.get(sTableID + structField.sFieldName);
								QueryDictionarySelectFragment queryDictionarySelectFragment = new QueryDictionarySelectFragment(activity, structField, i, 1, strings);
								// 打开新的fragment
								FragmentTransaction fragmentTransaction = queryFilterConditionSelectFragment.getActivity().getSupportFragmentManager().beginTransaction();
								fragmentTransaction.replace(R.id.query_fragment_content_fl, queryDictionarySelectFragment).commitAllowingStateLoss();
								// 更新到activity
								QueryFragment.currentType = 5;
								QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(5, structField.sFieldAliasName);
							}
						});

					} else {
						// The toggle grid always offers "0000-未填写" so a missing value can be
						// chosen.
						if (!dictionaryStrings.contains("0000-未填写")) {
							dictionaryStrings.add("0000-未填写");
						}
						MyGridview gridView = new MyGridview(activity);
						QueryNewDictionaryAdapter2 queryNewDictionaryAdapter2;
						if (QueryFragment.dictionaryAdapter.containsKey(sTableID + structField.sFieldName)) {
							queryNewDictionaryAdapter2 = (QueryNewDictionaryAdapter2) QueryFragment.dictionaryAdapter.get(sTableID + structField.sFieldName);
							queryNewDictionaryAdapter2.setNames(dictionaryStrings, structField);
						} else {
							queryNewDictionaryAdapter2 = new QueryNewDictionaryAdapter2(activity, dictionaryStrings, structField);
							QueryFragment.dictionaryAdapter.put(sTableID + structField.sFieldName, queryNewDictionaryAdapter2);
						}
						// 间距设置
						gridView.setVerticalSpacing(4);
						gridView.setHorizontalSpacing(4);
						gridView.setNumColumns(3);// 设置列数
						gridView.setAdapter(queryNewDictionaryAdapter2);
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								dictionaryStrings = QueryFragment.dictionaryFields.get(sTableID + structField.sFieldName);
								// The tapped position indexes the cached list, and the code is the
								// text before the first hyphen.
								String[] split = dictionaryStrings.get(position).split("-");
								String value = split[0];
								String queryInfo = filters.get(structField.sFieldName);
								boolean isExsit = false;
								String queryInfo2 = "";
								// Rebuilds the saved codes without the tapped one, noting whether
								// it was there.
								if (!TextUtils.isEmpty(queryInfo)) {
									String[] split1 = queryInfo.split(",");
									if (split1.length > 0) {
										for (String v : split1) {
											if (value.equals(v)) {
												isExsit = true;
											} else {
												if (TextUtils.isEmpty(queryInfo2)) {
													queryInfo2 = v;
												} else {
													queryInfo2 += "," + v;
												}
											}
										}
									}
								}
								// Toggles the code: with saved "01,03", tapping 03 leaves "01",
								// tapping 02 gives "01,03,02", and removing the last code removes
								// the field.
								if (isExsit) {
									if (TextUtils.isEmpty(queryInfo2)) {
										filters.remove(structField.sFieldName);
									} else {
										filters.put(structField.sFieldName, queryInfo2);
									}
								} else if (TextUtils.isEmpty(queryInfo)) {
									filters.put(structField.sFieldName, value);
								} else {
									filters.put(structField.sFieldName, queryInfo + "," + value);
								}

								// 按缓存格式拼接查询条件
								String key = "";
								for (String k : filters.keySet()) {
									String v = filters.get(k);
									// The non-short-circuit | evaluates both checks; empty keys or
									// values are skipped so the saved string stays parseable by
									// initFilter.
									if(TextUtils.isEmpty(k)|TextUtils.isEmpty(v)){//防止某个过程出现字段为空，值不为空的情况
										continue;
									}
									if (TextUtils.isEmpty(key)) {
										key = k + ":" + v;
									} else {
										key += ";" + k + ":" + v;
									}
								}
								MapzoneConfig.getInstance().putString(sTableID + QueryFilterConditionSelectFragment2.CHAXUNDATE, key);// 将查询数据转化为可解析的数据
								// Refreshes the shared adapter so the grid shows the new
								// selection.
								QueryFragment.dictionaryAdapter.get(sTableID + structField.sFieldName).notifyDataSetChanged();
							}
						});
						query_condition.addView(gridView);
						tool_query_lv_tv.setText("清除");
						query_condition.setVisibility(View.VISIBLE);
					}
				} else {
					// With no saved selection the inline grid is built only for five or fewer
					// values.
					if (dictionaryStrings.size() <= 5) {// 不超过5个时直接显示
						if (!dictionaryStrings.contains("0000-未填写")) {
							dictionaryStrings.add("0000-未填写");
						}
						MyGridview gridView = new MyGridview(activity);
						QueryNewDictionaryAdapter2 queryNewDictionaryAdapter2;
						if (QueryFragment.dictionaryAdapter.containsKey(sTableID + structField.sFieldName)) {
							queryNewDictionaryAdapter2 = (QueryNewDictionaryAdapter2) QueryFragment.dictionaryAdapter.get(sTableID + structField.sFieldName);
							queryNewDictionaryAdapter2.setNames(dictionaryStrings, structField);
						} else {
							queryNewDictionaryAdapter2 = new QueryNewDictionaryAdapter2(activity, dictionaryStrings, structField);
							QueryFragment.dictionaryAdapter.put(sTableID + structField.sFieldName, queryNewDictionaryAdapter2);
						}
						// 间距设置
						gridView.setVerticalSpacing(4);
						gridView.setHorizontalSpacing(4);
						gridView.setNumColumns(3);// 设置列数
						gridView.setAdapter(queryNewDictionaryAdapter2);
						gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {


							@Override
							public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
								dictionaryStrings = QueryFragment.dictionaryFields.get(sTableID + structField.sFieldName);
								String[] split = dictionaryStrings.get(position).split("-");
								String value = split[0];
								String queryInfo = filters.get(structField.sFieldName);
								// Same toggle as the grid above: with saved "01,03", tapping 03
								// leaves "01" and tapping 02 gives "01,03,02", then the string is
								// saved.
								if (queryInfo != null && !TextUtils.isEmpty(queryInfo)) {
									String[] split1 = queryInfo.split(",");
									boolean isExsit = false;
									String queryInfo2 = "";
									if (split1.length > 0) {
										for (String v : split1) {
											if (value.equals(v)) {
												isExsit = true;
											} else {
												if (TextUtils.isEmpty(queryInfo2)) {
													queryInfo2 = v;
												} else {
													queryInfo2 += "," + v;
												}
											}
										}
									}
									if (isExsit) {
										if (TextUtils.isEmpty(queryInfo2)) {
											filters.remove(structField.sFieldName);
										} else {
											filters.put(structField.sFieldName, queryInfo2);
										}
									} else {
										filters.put(structField.sFieldName, queryInfo + "," + value);
									}

									// 按缓存格式拼接查询条件
									String key = "";
									for (String k : filters.keySet()) {
										String v = filters.get(k);
										if(TextUtils.isEmpty(k)|TextUtils.isEmpty(v)){//防止某个过程出现字段为空，值不为空的情况
											continue;
										}
										if (TextUtils.isEmpty(key)) {
											key = k + ":" + v;
										} else {
											key += ";" + k + ":" + v;
										}
									}
									MapzoneConfig.getInstance().putString(sTableID + QueryFilterConditionSelectFragment2.CHAXUNDATE, key);// 将查询数据转化为可解析的数据
									QueryFragment.dictionaryAdapter.get(sTableID + structField.sFieldName).notifyDataSetChanged();
								} else {
									// The first pick stores the single code and refreshes the grid
									// without writing the saved string here.
									filters.put(structField.sFieldName, value);
									QueryFragment.dictionaryAdapter.get(sTableID + structField.sFieldName).notifyDataSetChanged();
								}

							}
						});
						query_condition.addView(gridView);
						tool_query_lv_tv.setText("清除");
						query_condition.setVisibility(View.VISIBLE);
					}
				}
			}
		} else {
			// Closing resets the label to "选择" as well as hiding and removing the grid.
			tool_query_lv_tv.setText("选择");
			query_condition.setVisibility(View.GONE);
			if (query_condition.getChildCount() > 1) {
				query_condition.removeViewAt(1);
			}
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(Build.VERSION_CODES.KITKAT)
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private void showNumberInput(StructField structField, boolean isContain) {
		if (isContain) {
			if (query_condition.getChildCount() > 1) {
				query_condition.setVisibility(View.VISIBLE);
			} else {
				LinearLayout linearLayout = (LinearLayout) View.inflate(activity, R.layout.query_number_fill, null);
				LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(-1, -1);
				EditText query_num_fill_et1 = (EditText) linearLayout.findViewById(R.id.query_num_fill_et1);
				EditText query_num_fill_et2 = (EditText) linearLayout.findViewById(R.id.query_num_fill_et2);
				// Cleared before refilling so a previous row's range does not leak into this one.
				numInputfroms = "";
				numInputto = "";
				if (filters.containsKey(structField.sFieldName)) {// 已有筛选值时回填
					String s = filters.get(structField.sFieldName);
					if (!s.equals("null")) {// "null"表示未输入
						// "3-8" gives 3 and 8. "3-" splits into one part, so from is "3" and to
						// stays empty, with only the first box filled.
						String[] split = s.split("-");
						if (split.length == 2) {
							query_num_fill_et1.setText(split[0]);
							numInputfroms = split[0];
							query_num_fill_et2.setText(split[1]);
							numInputto = split[1];
						} else {
							if (s.indexOf("-") == 0) {
								numInputfroms = "0";
								numInputto = split[0];
							} else {
								query_num_fill_et1.setText(split[0]);
								numInputfroms = split[0];
								numInputto = "";
							}
						}
					}

				} else {
					// A new number editor registers the field with "null" at once, so an untouched
					// field still has an entry.
					filters.put(structField.sFieldName, "null");
				}
				linearLayout.setTag(structField.sFieldName);
				linearLayout.setLayoutParams(params1);
				query_condition.addView(linearLayout);
				query_condition.setVisibility(View.VISIBLE);
				query_num_fill_et1.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						// The field name comes from the editor layout's tag; each box rereads the
						// other so the stored range is always complete: start 3 and empty end give
						// "3-".
						String filedName = (String) linearLayout.getTag();
						numInputfroms = s.toString();
						numInputto = query_num_fill_et2.getText().toString();
						if (TextUtils.isEmpty(numInputfroms) && TextUtils.isEmpty(numInputto)) {
							filters.put(filedName, "null");// 为空时不需要使用这个字段，直接作为空值处理
						} else {
							// Both boxes empty fall back to "null" rather than "-".
							filters.put(filedName, numInputfroms + "-" + numInputto);
						}

					}
				});
				query_num_fill_et2.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {

					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {

					}

					@Override
					public void afterTextChanged(Editable s) {
						String filedName = (String) linearLayout.getTag();
						numInputto = s.toString();
						numInputfroms = query_num_fill_et1.getText().toString();
						if (TextUtils.isEmpty(numInputfroms) && TextUtils.isEmpty(numInputto)) {
							filters.put(filedName, "null");
						} else {
							filters.put(filedName, numInputfroms + "-" + numInputto);
						}
					}
				});
			}

		} else {
			// Hiding alone would keep the editor; removing child 1 makes the next open rebuild it
			// from filters.
			query_condition.setVisibility(View.GONE);
			if (query_condition.getChildCount() > 1) {
				query_condition.removeViewAt(1);
			}
		}
	}

	// 按缓存格式拼接查询条件并保存
	private void resetChaXunData() {
		// Joins non-empty pairs in map iteration order: {A:"3-8", B:""} saves "A:3-8", and an
		// empty map saves "".
		String key = "";
		Set<String> strings = filters.keySet();
		for (String k : strings) {
			String v = filters.get(k);
			if(TextUtils.isEmpty(k)|TextUtils.isEmpty(v)){//防止某个过程出现字段为空，值不为空的情况
				continue;
			}
			if (TextUtils.isEmpty(key)) {
				key = k + ":" + v;
			} else {
				key += ";" + k + ":" + v;
			}
		}
		MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNDATE, key);// 将查询数据转化为可解析的数据
	}

	/**
	 * 设置添加屏幕的背景透明度
	 *
	 * @param bgAlpha
	 */
	public void setBackgroundAlpha(float bgAlpha) {
		// Sets the window's alpha and dim-behind flag; the new attributes take effect only once
		// setAttributes runs.
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		lp.alpha = bgAlpha;
		activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		activity.getWindow().setAttributes(lp);
	}

	public void resetFilter() {
		// Replaces both collections with new empty ones; the saved strings in MapzoneConfig are
		// not touched.
		filters = new HashMap<>();
		clickPositions = new ArrayList<>();
	}

	public HashMap<String, String> getFilters() {
		Iterator<String> iterator = filters.keySet().iterator();
		while (iterator.hasNext()) {
			String k = iterator.next();
			String v = filters.get(k);
			// Drops entries that hold no condition: empty text and lone separators from number or
			// date editors; the "null" placeholder is not among these and stays.
			if ((TextUtils.isEmpty(v)) || v.equals("") || v.equals("-") || v.equals("--")) {
				iterator.remove();
			}
		}
		// Returns the shared static map itself, so callers and later edits see the same object.
		return filters;
	}

	public ArrayList<String> getClickPositions() {
		return clickPositions;
	}

	public void setStructFields(ArrayList<StructField> structFields) {
		this.structFields = structFields;
		// Takes the table from the first field's dbTableName; an empty list throws.
		this.tableName = structFields.get(0).dbTableName;
	}
}
