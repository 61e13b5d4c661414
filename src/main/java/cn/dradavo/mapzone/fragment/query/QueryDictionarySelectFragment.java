/*
 * Shows one field's dictionary entries as a list in a panel one third of the screen wide, lets the
 * user tick entries, and turns the ticks into query filters. Each entry is a "code-name" string:
 * the list is sorted by dictionary item order, headed by a "0000-未填写" placeholder, and can be
 * narrowed by a substring search. Taps toggle codes in a comma-separated selection kept in
 * MapzoneConfig under the table name, a key constant and the field name; the adapter reads that
 * same value to draw its ticks. Clear empties the selection, and sure copies it into the shared
 * QueryFileldsAdapter2.filters map and a joined query string before handing control back to
 * QueryFragment. Click positions of fields are kept in a second stored comma-separated string and
 * in clickPositions.
 */
package cn.dradavo.mapzone.fragment.query;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.QueryFileldsAdapter2;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Set;

/**
 * The data comes only through the constructors and is not saved in a Bundle, so a fragment that
 * the framework rebuilds through the empty constructor removes itself.
 */
@SuppressLint("ValidFragment")
public class QueryDictionarySelectFragment extends Fragment implements View.OnClickListener {
	private Activity activity;
	private View parentView;

	private EditText query_dic_select_et;
	private StructField structField;
	private Dictionary dictionary;
	private ArrayList<DictionaryItem> dictionaryItems;

	/**
	 * The list the adapter and item clicks read; each entry is "code-name". After a search it
	 * refers to a filtered copy rather than the full list.
	 */
	private ArrayList<String> dicValueAndName = new ArrayList<String>();
	/**
	 * Position of this field in the calling list; clear and an empty sure remove this value from
	 * clickPositions.
	 */
	private int clickPosition;
	/**
	 * Filled from the stored comma-separated string under tableName + CHAXUNCLICKPOINT and written
	 * back through initShardPClickPoints.
	 */
	public ArrayList<Integer> clickPositions = new ArrayList<Integer>();
	private String tableName;
	private boolean exitBySure = false;
	private QueryDictionaryLvAdapter queryDictionaryLvAdapter;
	/**
	 * Captured from the constructor's list on the first onCreateView; searches copy from it and
	 * later view creations point dicValueAndName back to it.
	 */
	private ArrayList<String> allDicValueAndName;
	/**
	 * Static, so all instances share it: the typed constructor sets it, and the other constructor
	 * and onPause reset it to 0.
	 */
	public static int inputType = 0;

	public QueryDictionarySelectFragment() {
	}

	public QueryDictionarySelectFragment(Activity activity, StructField structField, int position, int type,
			ArrayList<String> dicValueAndName) {
		super();
		this.activity = activity;
		this.structField = structField;
		this.clickPosition = position;
		QueryDictionarySelectFragment.inputType = type;
		// The caller's list is kept by reference, so sorting and the inserted placeholder change
		// the caller's list too.
		this.dicValueAndName = dicValueAndName;
		this.dictionary = DataManager.getInstance().getDictionary(structField);
		this.dictionaryItems = dictionary.getDictionaryItems();
	}

	public QueryDictionarySelectFragment(Activity activity, StructField structField, int position,
			ArrayList<String> dicValueAndName) {
		super();
		this.activity = activity;
		this.structField = structField;
		this.clickPosition = position;
		this.dicValueAndName = dicValueAndName;
		QueryDictionarySelectFragment.inputType = 0;
		this.dictionary = DataManager.getInstance().getDictionary(structField);
		this.dictionaryItems = dictionary.getDictionaryItems();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@SuppressLint("NewApi")
	@TargetApi(19)
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Recreated by the system without its field: the recreated screen opens the query's
		// conditions again, so this page goes.
		if (structField == null) {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
			return null;
		}
		parentView = inflater.inflate(R.layout.liebiao_query__dictionary_select_fg, container, false);
		MZLog.MZStabilityLog("QueryDictionarySelectFragment，" + "执行QueryDictionarySelectFragment");
		// The first call keeps the full list; a later call restores it, dropping any filtered copy
		// left by a search.
		if (allDicValueAndName == null) {
			allDicValueAndName = dicValueAndName;
		}
		dicValueAndName = allDicValueAndName;
		initData();
		if (dicValueAndName.size() > 0) {

			// Entries order by the iBH of the dictionary item whose code equals the text before
			// the first '-'; an entry with no matching item weighs 0. Example: "03-a" with iBH 2
			// sorts after "01-b" with iBH 1. Each comparison scans dictionaryItems linearly for
			// both sides.
			Collections.sort(dicValueAndName, new Comparator<String>() {

				@Override
				public int compare(String o1, String o2) {
					int i = 0;
					String c_code = o1.split("-")[0];
					double s = 0;
					for (DictionaryItem d : dictionaryItems) {
						if (d.code.equals(c_code)) {
							s = d.iBH;
							break;
						}
					}
					String c_code2 = o2.split("-")[0];
					double s2 = 0;
					for (DictionaryItem d : dictionaryItems) {
						if (d.code.equals(c_code2)) {
							s2 = d.iBH;
							break;
						}
					}
					if (s > s2) {
						i = 1;
					} else if (s < s2) {
						i = -1;
					} else {
						i = 0;
					}
					return i;
				}
			});
		}
		// Inserted after sorting so it heads the list; the contains check keeps it single when the
		// view is built again, in which case it was sorted with the rest (weight 0 unless an item
		// has code "0000").
		if (!dicValueAndName.contains("0000-未填写")) {
			dicValueAndName.add(0, "0000-未填写");
		}
		initView();
		// One third of the screen width, e.g. 1080 px gives 360 px, at full height.
		DisplayMetrics metric = activity.getResources().getDisplayMetrics();
		int width = metric.widthPixels;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / 3, LinearLayout.LayoutParams.MATCH_PARENT);
		parentView.setLayoutParams(params);
		return parentView;
	}

	/** 初始化数据 */
	private void initData() {
		tableName = structField.dbTableName;
		// Stored value "2,5" becomes [2, 5]; empty pieces and positions already held are skipped,
		// so repeated calls add no duplicates, and a non-numeric piece throws
		// NumberFormatException.
		String clickPosition = MapzoneConfig.getInstance()
				.getString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT);
		if (!TextUtils.isEmpty(clickPosition)) {
			String[] split = clickPosition.split(",");
			int length = split.length;
			for (int i = 0; i < length; i++) {
				if (!TextUtils.isEmpty(split[i]) && !clickPositions.contains(Integer.parseInt(split[i]))) {
					clickPositions.add(Integer.parseInt(split[i]));
				}
			}
		}
	}

	@SuppressLint("NewApi")
	@TargetApi(19)
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private void initView() {
		this.query_dic_select_et = (EditText) parentView.findViewById(R.id.query_dic_select_et);
		LinearLayout query_dic_select_iv = (LinearLayout) parentView.findViewById(R.id.query_dic_select_iv);
		ListView query_dictionary_select_lv = (ListView) parentView
				.findViewById(R.id.query_dictionary_select_lv);

		View query_dictionary_select_fragment_clear = parentView
				.findViewById(R.id.query_dictionary_select_fragment_clear);
		View query_dictionary_select_fragment_sure = parentView
				.findViewById(R.id.query_dictionary_select_fragment_sure);
		query_dic_select_iv.setOnClickListener(this);
		query_dictionary_select_fragment_sure.setOnClickListener(this);
		query_dictionary_select_fragment_clear.setOnClickListener(this);
		// The adapter reads dicValueAndName at draw time, so reassigning the list and calling
		// notifyDataSetChanged is enough to refresh it.
		queryDictionaryLvAdapter = new QueryDictionaryLvAdapter();
		query_dictionary_select_lv.setAdapter(queryDictionaryLvAdapter);

		query_dictionary_select_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				hideInput();
				// The code is the text before the first '-'; position indexes the current,
				// possibly filtered, list, which is the one on screen.
				String fieldName = dicValueAndName.get(position).split("-")[0];
				String oldFields = MapzoneConfig.getInstance()
						.getString(tableName + QueryFilterConditionSelectFragment2.DICTIONARYSELECTED
								+ structField.sFieldName, "");
				// Wrapping both sides in commas matches whole codes only: with "01,03" stored,
				// code "1" does not match since ",1," is not in ",01,03,". Tapping "03" there
				// rebuilds the value as "01".
				if (("," + oldFields + ",").contains("," + fieldName + ",")) {
					String selected = "";
					String[] split = oldFields.split(",");
					for (int i = 0; i < split.length; i++) {
						String name = split[i];
						if (fieldName.equals(name)) {
							continue;
						} else {
							if (TextUtils.isEmpty(selected)) {
								selected = name;
							} else {
								selected += "," + name;
							}
						}
					}
					MapzoneConfig.getInstance()
							.putString(tableName + QueryFilterConditionSelectFragment2.DICTIONARYSELECTED
									+ structField.sFieldName, selected);
				} else {
					// An empty value takes just the code, so no leading comma appears; otherwise
					// "01" becomes "01,05".
					if (TextUtils.isEmpty(oldFields)) {
						MapzoneConfig.getInstance()
								.putString(tableName + QueryFilterConditionSelectFragment2.DICTIONARYSELECTED
										+ structField.sFieldName, fieldName);
					} else {
						MapzoneConfig.getInstance()
								.putString(tableName + QueryFilterConditionSelectFragment2.DICTIONARYSELECTED
										+ structField.sFieldName, oldFields + "," + fieldName);
					}
				}

				// Redraws so every row's tick follows the new stored selection.
				queryDictionaryLvAdapter.notifyDataSetChanged();
			}

		});

	}

	@Override
	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.query_dictionary_select_fragment_clear: {

			// Empties the stored selection, drops this field's filter and its click position, then
			// persists the positions.
			MapzoneConfig.getInstance().putString(
					tableName + QueryFilterConditionSelectFragment2.DICTIONARYSELECTED + structField.sFieldName, "");
			QueryFileldsAdapter2.filters.remove("" + structField.sFieldName);
			// Boxing makes this call remove(Object), deleting the value clickPosition; an int
			// argument would call remove(int) and delete by index.
			clickPositions.remove(new Integer(clickPosition));
			initShardPClickPoints(clickPositions);
			queryDictionaryLvAdapter.notifyDataSetChanged();

		}
			break;
		case R.id.query_dictionary_select_fragment_sure: {

			exitBySure = true;
			String value = MapzoneConfig.getInstance()
					.getString(tableName + QueryFilterConditionSelectFragment2.DICTIONARYSELECTED
							+ structField.sFieldName, "");
			// A non-empty selection becomes this field's filter, then all filters are joined as
			// "key:value" pairs separated by ';', skipping empty keys or values. Example:
			// {A:"01,03", B:"2"} gives "A:01,03;B:2" in keySet order.
			if (!TextUtils.isEmpty(value)) {
				QueryFileldsAdapter2.filters.put(structField.sFieldName, value);
				String chaxunDate = "";
				Set<String> keySet = QueryFileldsAdapter2.filters.keySet();
				for (String key : keySet) {
					String value2 = QueryFileldsAdapter2.filters.get(key);
					if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value2)) {
						if (TextUtils.isEmpty(chaxunDate)) {
							chaxunDate = key + ":" + value2;
						} else {
							chaxunDate += ";" + key + ":" + value2;
						}
					}
				}
				MapzoneConfig.getInstance()
						.putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNDATE, chaxunDate);
			} else {
				// An empty selection is handled like clear: no filter and no click position for
				// this field.
				QueryFileldsAdapter2.filters.remove(structField.sFieldName);
				clickPositions.remove(new Integer(clickPosition));
				initShardPClickPoints(clickPositions);
			}
			// 更新布局
			QueryFragment.currentType = 1;
			QueryFragment.backRDicSelect = true;
			QueryFragment.queruFragmentListen.setQueruFragmentCurrentType(1, tableName);
		}
			break;
		case R.id.query_dic_select_iv: {
			// Merges the stored click positions again; positions already held are skipped.
			initData();
			String condition = query_dic_select_et.getText().toString().trim();
			// Each search starts from a copy of the full list, so an empty condition shows every
			// entry again.
			dicValueAndName = new ArrayList<String>(allDicValueAndName);
			if (!TextUtils.isEmpty(condition)) {
				// Walks backwards so removals do not shift entries still to be checked; the match
				// is a case-sensitive substring of the whole "code-name" text.
				for (int i = dicValueAndName.size() - 1; i >= 0; i--) {
					String valueAndName = dicValueAndName.get(i);
					if (!valueAndName.contains(condition)) {
						dicValueAndName.remove(valueAndName);
					}
				}
				queryDictionaryLvAdapter.notifyDataSetChanged();
			} else {
				queryDictionaryLvAdapter.notifyDataSetChanged();
			}
		}
			break;
		default:
			break;
		}
	}

	// 将点击点存入到共享文件中
	private void initShardPClickPoints(ArrayList<Integer> clickPositions) {
		// Joins positions with commas, e.g. [2, 5] gives "2,5"; an empty list stores "".
		int size = clickPositions.size();
		String clickPositionStr = "";
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				Integer integer = clickPositions.get(i);
				if (TextUtils.isEmpty(clickPositionStr)) {
					clickPositionStr = "" + integer;
				} else {
					clickPositionStr += "," + integer;
				}
			}
			MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT,
					clickPositionStr);
		} else {
			MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT, "");
		}
	}

	/** 根据选中状态设置图标 */
	private void setBackgroundWithSelectState(ImageView tagertView, boolean isSelected) {
		tagertView.setImageResource(
				isSelected ? R.drawable.btn_shortcut_item_selected : R.drawable.btn_shortcut_item_normal);
	}

	/** 更新菜单宽度 */
	private void initDisplay() {
		// Takes the width from the query_panel_width dimension instead of one third of the screen.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) activity
				.getResources().getDimension(R.dimen.query_panel_width), LinearLayout.LayoutParams.MATCH_PARENT);
		parentView.setLayoutParams(layoutParams);
	}

	public static TranslateAnimation moveToViewLocation() {
		// The view starts offset to the right by its own width and slides into place over 300 ms;
		// the caller starts the returned animation.
		TranslateAnimation mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		mHiddenAction.setDuration(300);
		return mHiddenAction;
	}

	/** 关闭当前panel */
	public void close() {
		// getFragmentManager is null while detached, so close then does nothing;
		// commitAllowingStateLoss lets the removal go through after state is saved.
		if (getFragmentManager() != null) {
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}

	/** 删除最后一个单击点编号 */
	private void removeLastClickPositionNum() {
		// Drops the last stored position: "2,5,7" becomes "2,5", and a single entry becomes "".
		String clickPositions = MapzoneConfig.getInstance()
				.getString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT);
		String[] split = clickPositions.split(",");
		if (!TextUtils.isEmpty(clickPositions)) {
			if (split.length == 1) {
				MapzoneConfig.getInstance().putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT,
						"");
			} else {
				String newClickNums = "";
				for (int i = 0; i < split.length - 1; i++) {
					String cNum = split[i];
					if (TextUtils.isEmpty(newClickNums)) {
						newClickNums = cNum;
					} else {
						newClickNums += "," + cNum;
					}
				}
				MapzoneConfig.getInstance()
						.putString(tableName + QueryFilterConditionSelectFragment2.CHAXUNCLICKPOINT, newClickNums);
			}
		}
	}

	/** 隐藏键盘 */
	protected void hideInput() {
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// peekDecorView returns null until the window's decor exists, and then the keyboard is
		// left alone.
		View v = activity.getWindow().peekDecorView();
		if (null != v) {
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
	}

	/**
	 * Kept in each row's tag so recycled rows reuse their views without findViewById.
	 */
	class ViewHolder {
		TextView query_dic_select_lv_item_tv1;
		TextView query_dic_select_lv_item_tv2;
		ImageView query_dic_select_lv_item_iv;
	}

	class QueryDictionaryLvAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The count follows whichever list dicValueAndName currently holds, full or filtered.
			return dicValueAndName.size();
		}

		@Override
		public Object getItem(int position) {
			// Item clicks read dicValueAndName by position directly, not through getItem.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(activity, R.layout.query_dictionary_select_lv_item, null);
				viewHolder.query_dic_select_lv_item_tv1 = (TextView) convertView
						.findViewById(R.id.query_dic_select_lv_item_tv1);
				viewHolder.query_dic_select_lv_item_tv2 = (TextView) convertView
						.findViewById(R.id.query_dic_select_lv_item_tv2);
				viewHolder.query_dic_select_lv_item_iv = (ImageView) convertView
						.findViewById(R.id.query_dic_select_lv_item_iv);
				convertView.setTag(viewHolder);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// "03-Name-x" shows "03" and "Name-x": the value starts after the first '-' while the
			// code stops there. With no '-', neither text is set and name stays null.
			String dictionaryItemAndPosition = dicValueAndName.get(position);
			String name = null;
			if (dictionaryItemAndPosition.contains("-")) {
				int i = dictionaryItemAndPosition.indexOf("-");
				String value = dictionaryItemAndPosition.substring(i + 1);
				name = dictionaryItemAndPosition.split("-")[0];
				viewHolder.query_dic_select_lv_item_tv1.setText(name);
				viewHolder.query_dic_select_lv_item_tv2.setText(value);
			}

			// The selection is read from MapzoneConfig for every row, so a tick matches a whole
			// code as in the click handler.
			String string = MapzoneConfig.getInstance()
					.getString(tableName + QueryFilterConditionSelectFragment2.DICTIONARYSELECTED
							+ structField.sFieldName, "");

			if (TextUtils.isEmpty(string)) {
				setBackgroundWithSelectState(viewHolder.query_dic_select_lv_item_iv, false);
			} else {
				if (name != null) {
					if (("," + string + ",").contains("," + name + ",")) {
						setBackgroundWithSelectState(viewHolder.query_dic_select_lv_item_iv, true);
					} else {
						setBackgroundWithSelectState(viewHolder.query_dic_select_lv_item_iv, false);
					}
				}
			}
			return convertView;
		}
	}

	@Override
	public void onPause() {
		// Leaving the page resets the shared inputType to 0.
		inputType = 0;
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
