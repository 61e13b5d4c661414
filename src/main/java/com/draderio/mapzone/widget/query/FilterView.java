/*
 * Shows one editable filter row as a horizontal strip: a field spinner, an operator spinner, and
 * either a dictionary spinner or a text box for the value, plus a hidden delete button. setAdapter
 * must be called before use; it fills the field spinner from an ItemReflect and preselects the
 * field, operator and value of an optional saved FilterItem. Choosing a field rebuilds the
 * operator and value widgets; choosing a dictionary value writes its code into the shared DataRow
 * and notifies the parent QueryView so that linked rows can refresh through
 * updateForRelationGroup. getFilterItem reads the widgets back as display labels and lets the
 * ItemReflect convert them to a FilterItem.
 */
package com.draderio.mapzone.widget.query;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.DictionaryItem;

import java.util.ArrayList;

public class FilterView extends LinearLayout {
	
	/**
	 * Label shown for an empty value; getQueryItem turns it back into "" and FilterItem.toJson
	 * writes it for empty values.
	 */
	public static final String EMPTY = "[ 空 ]";

	private Context context;
	private QueryView parentView;
	private float dp;
	public Spinner spField;
	public Spinner spRelation;
	private Spinner spValues_Dic;
	private EditText tvValue;
	
	private FilterItem filterItem;
	/**
	 * True while a saved FilterItem is being applied; it keeps the listeners from clearing the
	 * item or notifying the parent during that setup, and is cleared after the first value is set.
	 */
	private boolean isInit = true;
	private StructField structField;
	private ItemReflect reflect;
	private DataRow dataRow;
	public static final int VALUES_TYPE_SPINNER = 1;
	public static final int VALUES_TYPE_EDITTEXT = 2;
	/**
	 * Set after the value spinner gets a new adapter from updateForRelationGroup, so the selection
	 * callback that follows does not write to the DataRow or notify the parent again.
	 */
	private boolean isUpdate;
	public static final int DEFAULT_ITEM_HEIGHT = 48;
	private int itemHeight = DEFAULT_ITEM_HEIGHT;
	private Button btnDelete;
	
	public FilterView(Context context, QueryView parent, DataRow dr) {
		super(context);
		this.context = context;
		parentView = parent;
		dataRow = dr;
		dp = context.getResources().getDisplayMetrics().density;
		// Width 0 with weight 1 gives the four value widgets equal shares of the row width.
		LinearLayout.LayoutParams layout = new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
		spField = new Spinner(context);
		spRelation = new Spinner(context);
		spValues_Dic = new Spinner(context);
		tvValue = new EditText(context);
		tvValue.setVisibility(GONE);
		tvValue.setGravity(Gravity.CENTER);
		tvValue.setTextSize(16);
		addView(spField, layout);
		addView(spRelation, layout);
		addView(spValues_Dic, layout);
		addView(tvValue, layout);
		
		//创建删除按钮
		btnDelete = new Button(context);
		btnDelete.setText("删除");
		btnDelete.setVisibility(GONE);
		btnDelete.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removal is delegated to the owning QueryView.
				parent.removeItem(FilterView.this);
			}
		});
		addView(btnDelete);
		
		setPadding((int)(16*dp), (int)(4*dp), (int)(16*dp), (int)(4*dp));
		// Height is in dp; at density 2.0 the default 48 becomes 96 pixels.
		setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(itemHeight*dp)));
	}

	public IReflect getAdapter() {
		return reflect;
	}

	/**
	 * Resets isInit so the saved filter's field, operator and value are preselected by initData
	 * and update.
	 */
	public void setAdapter(FilterItem filter, IReflect reflect) {
		this.reflect = (ItemReflect)reflect;
		this.filterItem = filter;
		isInit = true;
		initData();
	}
	
	public String getField() {
		if(structField == null) {
			return "";
		}
		// Gives "" until a real field has been chosen in the field spinner.
		return structField.sFieldAliasName;
	}
	
	public StructField getStructField() {
		return structField;
	}

	private void initData() {
		ArrayList<StructField> fields = reflect.getStructFields();
		ArrayAdapter<StructField> spFieldAdapter = new ArrayAdapter<StructField>(context, android.R.layout.simple_spinner_item, fields);
		spFieldAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spField.setAdapter(spFieldAdapter);
		spField.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the placeholder field ItemReflect puts at the head of the list;
				// choosing it after setup clears the saved field and empties the other widgets.
				if(position == 0) {//空
					if(!isInit) {
						if(filterItem != null) {
							filterItem.field = "";
						}
						setNull();
					}
				} else {
					structField = reflect.getStructField(position);
					update(structField);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		if(filterItem != null) {
			// An empty or unknown saved field resolves to 0, the placeholder.
			int fieldPosition = reflect.getFieldPosition(filterItem.field);
			spField.setSelection(fieldPosition);
		}

		

		spValues_Dic.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(structField != null) {
					if(!isUpdate) {//此update标记仅用于初始化或更新关联时，不需要  
						ArrayAdapter<DictionaryItem> adapter = (ArrayAdapter<DictionaryItem>)parent.getAdapter();
						DictionaryItem item = adapter.getItem(position);
						// The dictionary code, not the shown label, is stored in the DataRow under
						// the field's real name.
						dataRow.setValue(structField.sFieldName, item.code);
						if(!isInit) {
							// The parent is told only for user choices, not for the preselection
							// done while isInit is true.
							parentView.updateView(structField);
						}
						isInit = false;
					}
				}
				isUpdate = false;
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
	
		
	}

	private void setNull() {
		String[] empty = new String[]{};
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, empty);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spRelation.setAdapter(adapter);
		// The value spinner is only cleared when it is showing; otherwise the text box is emptied
		// instead.
		if(spValues_Dic.getVisibility() != GONE) {
			spValues_Dic.setAdapter(adapter);
		} else {
			tvValue.setText("");
		}
	}
	
	protected void setValue(String value) {
		tvValue.setText(value);
	}

	/** 
     * 初始数据结束后,当为了控制联动查询.如果当前项对象的获取是通过另一个项取值决定,然则先点击另一项的值,会调用此方法.. 
     * 此方法会监听另一项,查看是否为当前项的关联项,如果是,则会更新当前条目显示. 
     *
     * @param structfield 更新关联的结构体 
     */  
	public void updateForRelationGroup(StructField structfield) {
		// Only rows whose field is in a non-empty relation group react.
		if(structField == null || TextUtils.isEmpty(structField.getsRelationGroup())) {
			return;
		}
		
		// Refreshes only when the changed field is in the same group with a higher iRelationIndex
		// than this row's field; the dictionary values are read again from the DataRow.
		if((structField.getsRelationGroup().equals(structfield.getsRelationGroup())) && (structField.iRelationIndex < structfield.iRelationIndex)) {
			ArrayList<DictionaryItem> values = dataRow.getDictionary(structField).getDictionaryItems();
			ArrayAdapter<DictionaryItem> valuesAdapter = new ArrayAdapter<DictionaryItem>(context, android.R.layout.simple_spinner_item, values);
			valuesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spValues_Dic.setAdapter(valuesAdapter);
			isUpdate = true;
		}
	}


	private void update(StructField sf) {
		ArrayList<String> relations = reflect.getRelations(sf);
		ArrayAdapter<String> relationAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, relations);
		relationAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spRelation.setAdapter(relationAdapter);
		// Matches the saved operator through its Chinese label; with no match the spinner keeps
		// its first entry.
		if(isInit && filterItem != null) {//初始化进入.检查默认数据中是否有匹配项
			int len = relations.size();
			String relation = filterItem.getRelation();
			for(int i=0; i<len; i++) {
				if(relations.get(i).equals(relation)) {
					spRelation.setSelection(i);
				}
			}
		}
		
		// A dictionary field swaps in the value spinner, any other field the free-text box.
		if(sf.hasDictionary()) {//如果有字典
			spValues_Dic.setVisibility(VISIBLE);
			tvValue.setVisibility(GONE);
			ArrayList<DictionaryItem> values = dataRow.getDictionary(sf).getDictionaryItems();
			ArrayAdapter<DictionaryItem> valuesAdapter = new ArrayAdapter<DictionaryItem>(context, android.R.layout.simple_spinner_item, values);
			valuesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spValues_Dic.setAdapter(valuesAdapter);
			if(isInit && filterItem != null) {//初始化进入.检查默认数据中是否有匹配项
				int len = values.size();
				for(int i=0; i<len; i++) {
					// Compares dictionary codes with the saved value, since FilterItem stores
					// codes rather than labels.
					if(values.get(i).code.equals(filterItem.values)) {
						spValues_Dic.setSelection(i);
					}
				}
			}
		} else {
			spValues_Dic.setVisibility(GONE);
			tvValue.setVisibility(VISIBLE);
			if(isInit && filterItem != null) {
				tvValue.setText(filterItem.values);
				// isInit is cleared here for text fields; for dictionary fields the value
				// spinner's listener clears it.
				isInit = false;
			}
		}
	}
	
	public FilterItem getFilterItem() {
		// The QueryItem holds display labels; the ItemReflect maps them to field name, operator
		// symbol and dictionary code.
		return reflect.getFilterItem(getQueryItem());
	}
	
	/**
	 * 检查项是否为空项
	 * 
	 * @param queryListen
	 * @return true,项为空; false,项非空
	 */
	public boolean isEmpty(IQueryListen queryListen) {
		return getQueryItem().isEmpty(queryListen);
	}
	
	public String getFieldValue() {
		return spField.getSelectedItem().toString();
	}
	
	private QueryItem getQueryItem() {
		String field = spField.getSelectedItem().toString();
		String relation, values;
		QueryItem item;
		// With no operator selected, as after setNull, the item carries only the field and blank
		// operator and value.
		if(spRelation.getSelectedItem() == null) {
			item = new QueryItem(field, "", "");
		} else {
			relation = spRelation.getSelectedItem().toString();
			if(spValues_Dic.getVisibility() == VISIBLE) {
				if(spValues_Dic.getSelectedItem() == null) {
					return new QueryItem(field, "", "");
				}
				values = spValues_Dic.getSelectedItem().toString();
			} else {
				values = tvValue.getText().toString();
				if(EMPTY.equals(values)) {
					values = "";
				}
			}
			item = new QueryItem(field, relation, values);
		}
		
		return item;
	}
	
	public class QueryItem {
		
		public String field;
		public String relation;
		public String values;
		
		public QueryItem(String field, String relation, String values) {
			this.field = field;
			this.relation = relation;
			this.values = values;
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder();
			sb.append("field=");
			sb.append(field);
			sb.append(", relation=");
			sb.append(relation);
			sb.append(", values=");
			sb.append(values);
			sb.append("\n");
			return sb.toString();
		}
		
		/**
		 * With no listener, every item counts as empty.
		 */
		public boolean isEmpty(IQueryListen queryListen) {
			if(queryListen != null) {
				return queryListen.isEmpty(field, relation, values);
			}
			return true;
		}
	}
	
	



}
