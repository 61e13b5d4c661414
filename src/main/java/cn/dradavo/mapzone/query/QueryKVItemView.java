/*
 * Shows one fixed field, the first entry of the listener's field list, as a label beside a value
 * picker, and turns the chosen value into a filter clause. initFieldValue fills the label and then
 * the picker, and a non-empty starting value locks the picker. Number fields show a min/max pair,
 * and fields without a dictionary show the listener's distinct values. Dictionary fields show only
 * a placeholder until updateDictionaryItem loads their entries into dictionarys, which getFilter
 * later reads at the spinner's position.
 */
package cn.dradavo.mapzone.query;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.dradavo.mapzone.R;

import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.math.BigDecimal;
import java.util.ArrayList;

public class QueryKVItemView extends LinearLayout {
	private EditText etMaxValue;
	private EditText etMinValue;
	private Spinner query_kv_value_sp;
	private TextView query_kv_field_tv;
	private LinearLayout llValue;
	/**
	 * Placeholder at index 0 of value lists; getFilter compares dictionary entry names against it.
	 */
	public static final String EMPTY_VALUE = "--请选择--";
	/**
	 * Loaded from the listener in setTextField. Only index 0 is ever used.
	 */
	ArrayList<StructField> fields;
	private static final ArrayList<DictionaryItem> DEFAULT_EMPTY_VALUES = new ArrayList<DictionaryItem>() {
		{
			add(new DictionaryItem(EMPTY_VALUE, "", ""));
		}
	};

	// 字典
	public ArrayList<DictionaryItem> dictionarys;
	// 值类型枚举
	public static final int VALUE_TYPE_EMPTY = 0;// 空类型
	public static final int VALUE_TYPE_DICTIONARY = 1;// 字典类型
	public static final int VALUE_TYPE_NUMBER = 2;// 纯数字类型
	
	private int valueType = VALUE_TYPE_EMPTY;

	// 数字值模式枚举
	public static final int VALUE_FILTER_EMPTY = 0;// 无逻辑
	public static final int VALUE_FILTER_GREATER = 1;// 选择最小值
	public static final int VALUE_FILTER_LESS = 2;// 选择最大值
	public static final int VALUE_FILTER_BETWEEN = 3;// 选择两个值之间

	private View contentView;
	private float dp;
	private Context context;
	private IItemListen listen;
	/**
	 * The value given to initFieldValue. When it is non-empty, updateDictionaryItem leaves the
	 * placeholder out.
	 */
	public String fieldValue;
	public QueryKVItemView(Context context, ViewGroup parentView, IItemListen listen) {
		super(context);
		this.context = context;
		this.listen = listen;
		dp = context.getResources().getDisplayMetrics().density;
		contentView = LayoutInflater.from(context).inflate(R.layout.item_query_kv_view, parentView, false);
		initContentView(contentView);
		// Horizontal padding of 8dp, converted to pixels with the screen density.
		setPadding((int) (8 * dp), (int) (0 * dp), (int) (8 * dp), (int) (0 * dp));
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		addView(contentView);
	}

	private void initContentView(View contentView) {
		query_kv_field_tv = (TextView) contentView.findViewById(R.id.query_kv_field_tv);
		query_kv_value_sp = (Spinner) contentView.findViewById(R.id.query_kv_value_tv);
		llValue = (LinearLayout) contentView.findViewById(R.id.ll_value_item_advanced_select);
		etMinValue = (EditText) llValue.findViewById(R.id.et_min_value_item_advanced_select);
		etMaxValue = (EditText) llValue.findViewById(R.id.et_max_value_item_advanced_select);
	}
	
	/**
	 * Must run before selectField, updateDictionaryItem or getFilter, since fields is loaded in
	 * setTextField.
	 */
	public void  initFieldValue(String field, String fieldValue) {
		this.fieldValue = fieldValue;
		setTextField();
		setTextFieldValue(fieldValue);
	}
	
	/**
	 * 设置显示的字段名称
	 */
	private void setTextField() {
		if(listen == null) {
			query_kv_field_tv.setText("");
		}else {
			fields = listen.getFields();
			if(fields != null) {
				// Only the first field is shown, followed by a colon.
				query_kv_field_tv.setText(fields.get(0).toString()+":");
			}
		}
	}
	/**
	 * 设置显示的值
	 * @param value 如果值不为空，则禁用值的选择
	 */
	private void setTextFieldValue(String value) {
		if(listen == null) {
			// Without a listener there is nothing to load, so only the placeholder list is shown.
			setDefualtEmptyValues();
		}else {
			if(!TextUtils.isEmpty(value)) {
				// A preset value locks the picker so that value cannot be changed.
				query_kv_value_sp.setEnabled(false);
				query_kv_value_sp.setClickable(false);
			}
			selectField(0,value);
		}
	}
	
	private void setDefualtEmptyValues() {
		ArrayAdapter<DictionaryItem> adapter = new ArrayAdapter<>(
				getContext(), R.layout.item_spinner_query, DEFAULT_EMPTY_VALUES);
		adapter.setDropDownViewResource(R.layout.item_spinner_query);
		query_kv_value_sp.setAdapter(adapter);
	}
	
	public void selectField(int position, String value) {
		StructField field = fields.get(position);
		if (field.isNumberField()) {
			setValueType(VALUE_TYPE_NUMBER);
		} else {
			setValueType(VALUE_TYPE_DICTIONARY);
			if (field.hasDictionary()) {
				// Dictionary fields get only the placeholder here; updateDictionaryItem loads the
				// real entries.
				setDefualtEmptyValues();
			} else {
				ArrayList<String> values = listen.queryUniqueValues(field);
				values.add(0, EMPTY_VALUE);
				// Example: values "a" and "b" become placeholder, "a", "b". Value "b" gives index
				// 2. Value "c" is not found, so it is appended and selected at index 3.
				int index = TextUtils.isEmpty(value) ? 0 : values.indexOf(value);
				if (index < 0) {
					values.add(value);
					index = values.size() - 1;
				}
				ArrayAdapter<String> adapter = new ArrayAdapter<>(
						getContext(),R.layout.item_spinner_query, values);
				adapter.setDropDownViewResource(R.layout.item_spinner_query);
				query_kv_value_sp.setAdapter(adapter);
				query_kv_value_sp.setSelection(index);
			}
		}
	}
	
	/**
	 * 更新Field对应的字段值
	 */
	public void updateDictionaryItem() {
		StructField sf = fields.get(0);
		if(sf.hasDictionary()) {
			dictionarys = getDictionary(fields.get(0),fieldValue);
			ArrayAdapter<DictionaryItem> adapter = new ArrayAdapter<>(getContext(), R.layout.item_spinner_query, dictionarys);
			adapter.setDropDownViewResource(R.layout.item_spinner_query);
			query_kv_value_sp.setAdapter(adapter);
			// Index 0 is the placeholder when fieldValue is empty, and otherwise the first entry
			// the listener returned.
			query_kv_value_sp.setSelection(0);
		}
	}
	
	/**
	 * Adds the placeholder only when no value is fixed.
	 */
	public ArrayList<DictionaryItem> getDictionary(StructField sf,String fieldValue) {
		ArrayList<DictionaryItem> dictionarys = listen.getDictionary(sf,fieldValue);
		if(TextUtils.isEmpty(fieldValue)) {
			dictionarys.add(0, new DictionaryItem(EMPTY_VALUE, "", EMPTY_VALUE));
		}
		return dictionarys;
	}
	
	

	/**
	 * Returns true only when the type changes, and only then are the widgets shown or hidden.
	 */
	public boolean setValueType(int valueType) {
		if (valueType != this.valueType) {
			this.valueType = valueType;
			if (valueType == VALUE_TYPE_NUMBER) {
				llValue.setVisibility(View.VISIBLE);
				query_kv_value_sp.setVisibility(View.GONE);
			} else {
				if(valueType == VALUE_TYPE_EMPTY){
					setDefualtEmptyValues();
				}
				llValue.setVisibility(View.GONE);
				query_kv_value_sp.setVisibility(View.VISIBLE);
			}
			return true;
		} else {
			return false;
		}
	}

	public String getFilter() {
		String value = "填写不完整";
		StructField field = fields.get(0);
		if (field.isNumberField()) {
			String maxStr = etMaxValue.getText().toString();
			String minStr = etMinValue.getText().toString();
			String str = getValue(minStr, maxStr);
			if (!TextUtils.isEmpty(str)) {
				// getValue returns only the operator part, which is appended to the field name.
				value = field.sFieldName+str;
			}
		} else {
			if (field.hasDictionary()) {
				int selectedItemPosition = query_kv_value_sp.getSelectedItemPosition();
				// The adapter wraps dictionarys, so the spinner position is also the index into
				// that list.
				DictionaryItem dictionaryItem = dictionarys.get(selectedItemPosition);
				// The placeholder is recognised by its name, so choosing it leaves the incomplete
				// marker.
				if (dictionaryItem != null && !dictionaryItem.name.equals(EMPTY_VALUE)) {
					value = field.sFieldName + " = '" + dictionaryItem.code + "'";
				}
			} else {
				String values = query_kv_value_sp.getSelectedItem().toString();
				if (!EMPTY_VALUE.equals(values)) {
					// 单引号转义，避免值中的引号破坏条件语句
					value = field.sFieldName + " = '" + values.replace("'", "''") + "'";
				}
			}
		}
		return value;
	}

	/**
	 * Example: min "3" and max "7" give " between 3 and 7". With both bounds empty it returns "",
	 * so getFilter reports the row as incomplete.
	 */
	private String getValue(String minValue, String maxValue) {
		int type = getValueType(minValue, maxValue);
		String min = (type & VALUE_FILTER_GREATER) != 0 ? toNumberLiteral(minValue) : "";
		String max = (type & VALUE_FILTER_LESS) != 0 ? toNumberLiteral(maxValue) : "";
		if (min == null || max == null) {
			return "";
		}
		String value = "";
		switch (type) {
		case VALUE_FILTER_BETWEEN:
			value = " between "+ min + " and " + max;
			break;
		case VALUE_FILTER_EMPTY:
			break;
		case VALUE_FILTER_GREATER:
			value =  " >= " + min;
			break;
		case VALUE_FILTER_LESS:
			value = " <= " + max;
			break;
		}
		return value;
	}

	private static String toNumberLiteral(String value) {
		try {
			// Only a valid decimal is accepted and it is printed without an exponent; "1e3"
			// becomes "1000". Any other text gives null.
			return new BigDecimal(value.trim()).toPlainString();
		} catch (NumberFormatException e) {
			return null;
		}
	}


	/**
	 * Adds the flag for each non-empty bound: min only gives 1, max only gives 2, and both give 3.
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

}
