/*
 * Builds one row of an advanced query form: a field spinner next to either a value spinner or a
 * min/max number pair, which together become one filter clause. Choosing a field in spField runs
 * selectField, which asks the IItemListen for the dictionary entries or distinct values of that
 * field and switches the value widgets through setValueType. getFilter builds the query clause
 * from field names and codes. toString builds a readable form from display names, which initData
 * can parse back into pending values that selectField applies once the field is selected. The
 * row's action button adds a row or deletes this one, depending on setActionType.
 */
package cn.dradavo.mapzone.query;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.math.BigDecimal;
import java.util.ArrayList;

public class QueryItemView extends LinearLayout {
	/**
	 * Index of the selected entry in fields; 0 means no field is chosen. getFilter, toString and
	 * the value listener all index fields with it.
	 */
	public int currentPosition;
	public Spinner spField;
	private EditText etMaxValue;
	private EditText etMinValue;
	public Spinner spValue;
	public RelativeLayout rlAction;
	public ImageView imAction;
	private LinearLayout llValue;
	/**
	 * Placeholder shown at position 0 of every value list; getFilter and toString treat it as
	 * nothing chosen.
	 */
	public static final String EMPTY_VALUE = "--请选择--";
	/**
	 * Display name of the extra dictionary entry whose code is the string "null", which getFilter
	 * turns into an is-null-or-empty clause.
	 */
	public static final String NULL_VALUE = "未填写";
	// 字段列表
	public ArrayList<StructField> fields;
	/**
	 * Single placeholder list, shared by every row because it is static, shown in the value
	 * spinner while no field is selected.
	 */
	private static final ArrayList<DictionaryItem> DEFAULT_EMPTY_VALUES = new ArrayList<DictionaryItem>() {
		{
			add(new DictionaryItem(EMPTY_VALUE, "", ""));
		}
	};

	// 字典
	private ArrayList<DictionaryItem> dictionarys;
	// 值类型枚举
	public static final int VALUE_TYPE_EMPTY = 0;// 空类型
	public static final int VALUE_TYPE_DICTIONARY = 1;// 字典类型
	public static final int VALUE_TYPE_NUMBER = 2;// 纯数字类型
	
	/**
	 * Starts as VALUE_TYPE_EMPTY, so setValueType(VALUE_TYPE_EMPTY) changes nothing until another
	 * type has been set.
	 */
	private int valueType = VALUE_TYPE_EMPTY;

	// 数字值模式枚举
	public static final int VALUE_FILTER_EMPTY = 0;// 无逻辑
	/**
	 * The modes work as bit flags: GREATER (1) marks a minimum, LESS (2) marks a maximum, and
	 * their sum 3 is BETWEEN.
	 */
	public static final int VALUE_FILTER_GREATER = 1;// 选择最小值
	public static final int VALUE_FILTER_LESS = 2;// 选择最大值
	public static final int VALUE_FILTER_BETWEEN = 3;// 选择两个值之间
	// 动作类型枚举
	public static final int ACTION_TYPE_ADD = 1;// 添加按钮
	public static final int ACTION_TYPE_DELETE = 2;// 删除按钮
	public static final String ERROR_FILL = "填写不完整";
	private final View contentView;
	private final float dp;
	private final Context context;
	private final IItemListen listen;
	/**
	 * Decides what doAction does; setActionType also swaps the button icon to match.
	 */
	private int actionType = ACTION_TYPE_ADD;
	public QueryItemView(Context context, ViewGroup parentView, IItemListen listen) {
		super(context);
		this.context = context;
		this.listen = listen;
		dp = context.getResources().getDisplayMetrics().density;
		// Inflating against parentView resolves the layout params, but the view is not attached
		// there; it is added to this row below.
		contentView = LayoutInflater.from(context).inflate(R.layout.item_select_advanced, parentView, false);
		initView(contentView);
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(contentView);
	}

	private void initView(View contentView) {
		spField = (Spinner) contentView.findViewById(R.id.sp_field_item_advanced_select);
		// The field list is read from the listener once here. Selecting index 0 clears the value
		// widgets instead of loading values, so whatever sits at index 0 acts as the no-field
		// entry.
		fields = listen.getFields();
		ArrayAdapter<StructField> adapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner_query, fields);
		adapter.setDropDownViewResource(R.layout.item_spinner_query);
		spField.setAdapter(adapter);
		spField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				currentPosition = position;
				if (position == 0) {
					setValueType(VALUE_TYPE_EMPTY);
				} else {
					selectField(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});

		rlAction = (RelativeLayout) contentView.findViewById(R.id.rl_action_item_advanced_select);
		imAction = (ImageView) contentView.findViewById(R.id.im_action_item_advanced_select);
		rlAction.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				doAction();
			}
		});

		spValue = (Spinner) contentView.findViewById(R.id.sp_value_item_advanced_select);
		iv_item_advanced_select = (ImageView) contentView.findViewById(R.id.iv_item_advanced_select);
		// spValue has to be looked up before this call, because the call sets its adapter.
		SetDefualtEmptyValues();
		llValue = (LinearLayout) contentView.findViewById(R.id.ll_value_item_advanced_select);
		etMinValue = (EditText) llValue.findViewById(R.id.et_min_value_item_advanced_select);
		etMaxValue = (EditText) llValue.findViewById(R.id.et_max_value_item_advanced_select);
		
		// Only DictionaryItem entries with a non-empty code are reported. The placeholder has an
		// empty code, and the plain String lists of non-dictionary fields never reach the
		// listener.
		spValue.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				
				Object selectItem = parent.getItemAtPosition(position);
				if(selectItem instanceof DictionaryItem) {
					DictionaryItem dictionaryItem = (DictionaryItem) selectItem;
					
					if(TextUtils.isEmpty(dictionaryItem.code)) {
						return;
					}
					
					
					
					if(listen != null) {
						// currentPosition holds the field chosen in spField, so the change is
						// reported for that field.
						StructField field = fields.get(currentPosition);
						listen.onValueChanged(field, dictionaryItem.code);
					}
					
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}});
		

	}
	
	/**
	 * Set by selectField. Choosing position 0 does not clear it, so it keeps the last field that
	 * was chosen.
	 */
	public String getFieldName() {
		return currentFieldName;
	}

	private void SetDefualtEmptyValues() {
		ArrayAdapter<DictionaryItem> adapter = new ArrayAdapter<>(
				getContext(), R.layout.item_spinner_query, DEFAULT_EMPTY_VALUES);
		adapter.setDropDownViewResource(R.layout.item_spinner_query);
		spValue.setAdapter(adapter);
	}

	private String currentFieldName;
	private ImageView iv_item_advanced_select;
	private String initValue;
	private String initMinValue;
	private String initMaxValue;

	public void selectField(int position) {
		StructField field = fields.get(position);
		currentFieldName = field.sFieldName;
		if (field.isNumberField()) {
			setValueType(VALUE_TYPE_NUMBER);
			// Bounds left pending by initData are applied once and then cleared, so picking the
			// field again later does not restore them.
			if (!TextUtils.isEmpty(initMaxValue) || !TextUtils.isEmpty(initMinValue)) {
				etMinValue.setText(initMinValue);
				etMaxValue.setText(initMaxValue);
				initMinValue = null;
				initMaxValue = null;
			}
		} else {
			setValueType(VALUE_TYPE_DICTIONARY);
			if (field.hasDictionary()) {
				dictionarys = listen.getDictionary(field);
				// Inserted into the listener's list at positions 0 and 1. The adapter wraps this
				// same list, so spinner positions equal indexes in dictionarys, which getFilter
				// relies on.
				dictionarys.add(0, new DictionaryItem(EMPTY_VALUE, "", EMPTY_VALUE));
				dictionarys.add(1, new DictionaryItem(NULL_VALUE,"null",NULL_VALUE));
				ArrayAdapter<DictionaryItem> adapter = new ArrayAdapter<>(
						getContext(),R.layout.item_spinner_query, dictionarys);
				adapter.setDropDownViewResource(R.layout.item_spinner_query);
				spValue.setAdapter(adapter);
				if (!TextUtils.isEmpty(initValue)) {
					int size = dictionarys.size();
					for (int i = 0; i < size; i++) {
						// initValue may match either the display text or the code. The first match
						// wins, and initValue is cleared whether or not anything matched.
						if (dictionarys.get(i).toString().equals(initValue) || dictionarys.get(i).code.equals(initValue)) {
							spValue.setSelection(i, true);
							break;
						}
					}
					initValue = null;
				}
			} else {
				// Distinct values with the placeholder at 0; getFilter later reads the selected
				// String directly.
				ArrayList<String> values = listen.queryUniqueValues(field);
				values.add(0, EMPTY_VALUE);
				ArrayAdapter<String> adapter = new ArrayAdapter<>(
						getContext(),R.layout.item_spinner_query, values);
				adapter.setDropDownViewResource(R.layout.item_spinner_query);
				spValue.setAdapter(adapter);
				if (!TextUtils.isEmpty(initValue)) {
					int size = values.size();
					for (int i = 0; i < size; i++) {
						if (values.get(i).equals(initValue)) {
							spValue.setSelection(i);
							break;
						}
					}
					initValue = null;
				}
			}
		}
	}

	private boolean doAction() {
		return  actionType == ACTION_TYPE_DELETE ? listen.deleteByIndex(this) : listen.addItem();
	}

	/**
	 * Returns true only when the type actually changes, and only then are the widgets shown or
	 * hidden.
	 */
	public boolean setValueType(int valueType) {
		if (valueType != this.valueType) {
			this.valueType = valueType;
			if (valueType == VALUE_TYPE_NUMBER) {
				llValue.setVisibility(View.VISIBLE);
				spValue.setVisibility(View.GONE);
				iv_item_advanced_select.setVisibility(View.GONE);
			} else {
				if(valueType == VALUE_TYPE_EMPTY){
					// Resets the value spinner to the placeholder list so the values of the
					// previous field do not stay visible.
					SetDefualtEmptyValues();
				}
				llValue.setVisibility(View.GONE);
				spValue.setVisibility(View.VISIBLE);
				iv_item_advanced_select.setVisibility(View.VISIBLE);
			}
			return true;
		} else {
			return false;
		}
	}

	public void setActionType(int type) {
		if (actionType != type) {
			actionType = type;
			if (type == ACTION_TYPE_ADD) {
				imAction.setImageResource(R.drawable.ic_query_condition_add);
			} else {
				imAction.setImageResource(R.drawable.ic_query_condition_delete);
			}

		}
	}
	/**
	 * Parses the text that toString produces, choosing the field first and storing values for
	 * selectField to apply.
	 */
	public void initData(String filter) {
		if (!TextUtils.isEmpty(filter)){
			String[] temp = filter.split("=");
			int size = temp.length;
			// "10 <= NAME <= 20" splits on "=" into "10 <", " NAME <" and " 20", giving field
			// NAME, min "10" and max "20".
			if(size == 3){
				setField(temp[1].trim().replace("<","").trim());
				initMinValue = temp[0].trim().replace("<","").trim();
				initMaxValue = temp[2].trim();
			}else if(size == 2){
				String key = temp[0].trim();
				if(key.contains("<")){
					setField(key.split("<")[0]);
				}else if(key.contains(">")){
					setField(key.split(">")[0]);
				}else {
					setField(key);
					initValue = temp[1].trim().replace("'","").trim();
				}
			}
		}
	}
	/**
	 * Matches on the StructField's toString, the same text that toString writes. If nothing
	 * matches, the selection is left unchanged.
	 */
	private void setField(String value) {
		String field = value.trim();
		int size = fields.size();
		for (int i = 0; i < size; i++) {
			if (fields.get(i).toString().equals(field)) {
				spField.setSelection(i);
				break;
			}
		}
	}

	/**
	 * Returns a query clause, "" for an unused add row, or ERROR_FILL when the row is incomplete.
	 */
	public String getFilter() {
		String value = ERROR_FILL;
		if (currentPosition == 0) {
			// An empty add row contributes nothing, while a delete row with no field counts as
			// incomplete.
			value = actionType == ACTION_TYPE_ADD ? "" : value;
		} else {
			StructField field = fields.get(currentPosition);
			if (field.isNumberField()) {
				String maxStr = etMaxValue.getText().toString();
				String minStr = etMinValue.getText().toString();
				// getValue returns "" when a bound is not a number, which leaves ERROR_FILL in
				// place.
				String str = getValue(minStr, maxStr, field.sFieldName);
				if (!TextUtils.isEmpty(str)) {
					value =  str;
				}
			} else {
				if (field.hasDictionary()) {
					int selectedItemPosition = spValue.getSelectedItemPosition();
					// Position 0 is the EMPTY_VALUE placeholder, so it produces no clause.
					if (selectedItemPosition != 0) {
						DictionaryItem dictionaryItem = dictionarys.get(selectedItemPosition);
						// This is the NULL_VALUE entry that selectField inserts at index 1.
						if(dictionaryItem.code.equals("null")) {
							value = "( " + field.sFieldName + "  is  null  or  " + field.sFieldName +" = '' )" ;
						}else {
							value = field.sFieldName + " = '" + dictionaryItem.code + "'";
						}
						
					}
				} else {
					String values = spValue.getSelectedItem().toString();
					if (!EMPTY_VALUE.equals(values)) {
						// 单引号转义，避免值中的引号破坏条件语句
						value = field.sFieldName + " = '" + values.replace("'", "''") + "'";
					}
				}
			}
			if (EMPTY_VALUE.equals(value) && actionType == ACTION_TYPE_ADD) {
				value = "";
			}

		}
		return value;
	}

	/**
	 * Examples: min "5" and max "" give type 1 and "F >= 5"; min "1e3" and max "2000" give "F
	 * between 1000 and 2000"; both empty give the is-null-or-empty clause.
	 */
	private String getValue(String minValue, String maxValue, String field) {
		int type = getValueType(minValue, maxValue);
		// Only the bounds included in the type are parsed, and an unused bound stays "" rather
		// than null, so only an unparsable bound triggers the early return.
		String min = (type & VALUE_FILTER_GREATER) != 0 ? toNumberLiteral(minValue) : "";
		String max = (type & VALUE_FILTER_LESS) != 0 ? toNumberLiteral(maxValue) : "";
		if (min == null || max == null) {
			return "";
		}
		String value = "";
		switch (type) {
		case VALUE_FILTER_BETWEEN:
			value = field + " between "+ min + " and " + max;
			break;
		case VALUE_FILTER_EMPTY:
			value = "(  " + field +" is null" + " or " + field +" =  '' )";
			break;
		case VALUE_FILTER_GREATER:
			value = field + " >= " + min;
			break;
		case VALUE_FILTER_LESS:
			value = field + " <= " + max;
			break;
		}
		return value;
	}

	private static String toNumberLiteral(String value) {
		try {
			// BigDecimal accepts only a valid decimal and prints it without an exponent: "1e3"
			// becomes "1000" and " 2.50 " becomes "2.50". Any other text gives null.
			return new BigDecimal(value.trim()).toPlainString();
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private double getDouble(String value) {
		double d = 0;
		try {
			d = Double.parseDouble(value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return d;
	}

	/**
	 * Adds the flag for each non-empty bound: ("5", "") gives 1, ("", "7") gives 2, and ("5", "7")
	 * gives 3.
	 */
	private int getValueType(String minValue, String maxValue) {
		int type = 0;
		if (TextUtils.isEmpty(minValue)) {
			type += VALUE_FILTER_EMPTY;
		} else {
			type += VALUE_FILTER_GREATER;
		}
		if (TextUtils.isEmpty(maxValue)) {
			type += VALUE_FILTER_EMPTY;
		} else {
			type += VALUE_FILTER_LESS;
		}
		return type;
	}

	@Override
	public String toString() {
		if (actionType == ACTION_TYPE_ADD && currentPosition == 0) {
			return "";
		} else {
			String value = "";
			StructField field = fields.get(currentPosition);
			if (field.isNumberField()) {
				String maxValue = etMaxValue.getText().toString();
				String minValue = etMinValue.getText().toString();
				value = getValueToString(field, minValue, maxValue);
			} else {
				if (field.hasDictionary()) {
					int selectedItemPosition = spValue.getSelectedItemPosition();
					if (selectedItemPosition != 0) {
						DictionaryItem dictionaryItem = dictionarys.get(selectedItemPosition);
						// Uses the display text rather than the code; selectField accepts either
						// one when initData restores it.
						value = field.toString() + " = '" + dictionaryItem.toString()+ "'";
					}
				} else {
					String values = spValue.getSelectedItem().toString();
					if (!EMPTY_VALUE.equals(values)) {
						value = field.toString() + " = '" + values + "'";
					}
				}
			}
			return value;
		}

	}

	/**
	 * With min "10", max "20" and field text NAME this gives "10 <= NAME <= 20", the three-part
	 * form initData parses. With both bounds empty it gives just the field name.
	 */
	private String getValueToString(StructField field, String minValue, String maxValue) {
		String text = field.toString();
		int type = getValueType(minValue, maxValue);
		switch (type) {
		case VALUE_FILTER_BETWEEN:
			text = minValue + " <= " + text + " <= " + maxValue;
			break;
		case VALUE_FILTER_EMPTY:
			break;
		case VALUE_FILTER_GREATER:
			text += " >= " + minValue;
			break;
		case VALUE_FILTER_LESS:
			text += " <= " + maxValue;
			break;
		}
		return text;
	}
}
