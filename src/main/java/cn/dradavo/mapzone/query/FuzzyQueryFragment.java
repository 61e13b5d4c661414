/*
 * Runs a simple text search: the user picks a table from a spinner, optionally chooses which
 * fields to match in a multi-choice dialog, types a value, and opens QueryResultActivity with a
 * LIKE filter over those fields. Picking a table goes through tableListen to setTableName, which
 * rebuilds the field arrays and then picks the selected fields from a pending history entry, the
 * table's normal query field list, or the first few fields. Each new search is saved through
 * QueryHistory and the history list is reloaded. Tapping a history item refills the form and
 * reselects its table, so that setTableName can apply the saved fields.
 */
package cn.dradavo.mapzone.query;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.QueryActivity;
import cn.dradavo.mapzone.activity.QueryResultActivity;
import cn.dradavo.mapzone.query.field.HistoryBean;
import cn.dradavo.mapzone.util.AlertDialogs;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;

import java.util.ArrayList;

public class FuzzyQueryFragment extends Fragment {

	/**
	 * fieldNames, fields and fieldsSelected are parallel: index i in each refers to the same
	 * field, and setTableName rebuilds all three together.
	 */
	private String[] fieldNames;
	private ArrayList<StructField> fields;
	private ArrayList<Table> tables;
	private boolean[] fieldsSelected;
	/**
	 * This placeholder sits at spinner position 0, so the table at index i of tables is shown at
	 * position i+1.
	 */
	public static final String EMPTY_TABLE_NAME = "请选择表名";
	private View contentView;
	/**
	 * Empty means no table is chosen; setField and fuzzySelect only show a toast while it is
	 * empty.
	 */
	private String tableName = "";
	private EditText etInput;
	private Spinner spTable;
	/**
	 * The fields the LIKE filter matches; setSelectFields replaces this list as a whole.
	 */
	private ArrayList<StructField> selectField = new ArrayList<>();
	private ArrayList<HistoryBean> histories;
 
	private ListView lvHistory;
	private QueryHistory historyHelper;
	/**
	 * Field names from a history entry, held until setTableName has loaded the table's fields,
	 * then applied and cleared.
	 */
	private String[] historyFields = null;
	/**
	 * Lets the history entry restored when the view is created fill the form without running a
	 * query.
	 */
	private boolean isFirstInitData = true;
	private View btnClearHistroy;
	
	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_fuzzy_query, container, false);
	    this.historyHelper=QueryHistory.getInstance(getContext());
	    this.activity=(QueryActivity)getActivity();
 
		initView(contentView);
		initData();
		
		return contentView;
	}

	private void initData(){
		// histories comes newest first, so index 0 is the most recent search and it pre-fills the
		// form.
		if(histories.size()>0) {
			updatePager(new HistoryItem(histories.get(0).toString()));
		}
	}
	private void initView(View contentView) {
		etInput = (EditText) contentView.findViewById(R.id.et_input_fuzzy_fragment);
		findViewAndSetListen( R.id.rlbtn_set_fuzzy_fragment);
		
		findViewAndSetListen(R.id.btn_search_fuzzy_fragment);
		
		findViewAndSetListen( R.id.rlbtn_clear_fuzzy_fragment);
		btnClearHistroy=findViewAndSetListen( R.id.tlbtn_clear_history_fuzzy_fragment);
		
		lvHistory=(ListView)contentView.findViewById(R.id.lv_history_fuzzy_query);
		lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HistoryBean bean=histories.get(position);
			 
				FuzzyQueryFragment.this.updatePager(new HistoryItem(bean.toString()));
				
			}
		});
		 
		// Must run before initData, which reads histories, and after btnClearHistroy is assigned,
		// since it sets that button's visibility.
		upDateHistory();


        spTable = (Spinner)contentView.findViewById(R.id.sp_table_fuzzy_fragment);
        tables = DataManager.getInstance().getQueryTables(false);
        ArrayList<String> items=getTableNames(tables);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
        		getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spTable.setAdapter(adapter);
        spTable.setOnItemSelectedListener(tableListen);


	}
	
	private QueryActivity activity;
	
	 /**
	  * Fills the input and table from a parsed history entry; selecting the table triggers
	  * setTableName, which applies the stored fields.
	  */
	 private void updatePager(HistoryItem historyItem) {
		  if (historyItem == null) {
			  return;
		  }
		  
		  etInput.setText(historyItem.queryStr);
		 
		  // Set before the spinner changes because setTableName consumes historyFields.
		  historyFields=historyItem.selectFields;
		  setTableSpinner(historyItem.tableName);
		
	 }
	
	
	/**
	 * Matches by the field's toString text, the form saved in history; each requested name takes
	 * the first matching field, unknown names are skipped, and the matching flags in
	 * fieldsSelected are set.
	 */
	private void  setSelectFieldsByAliasName(String[] selectFields) {
		ArrayList<StructField> selectField = new ArrayList<>();
		int size = selectFields.length;
		int count = fields.size();
		
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < count; j++) {
				if (fields.get(j).toString().equals(selectFields[i])) {
					fieldsSelected[j] = true;
					selectField.add(fields.get(j));
					break;

				}

			}

		}
		
		setSelectFields(selectField);
	}
	/**
	 * Same as setSelectFieldsByAliasName, but matches sFieldName, the form used by the table's
	 * normal query field list.
	 */
	private void  setSelectFieldsByName(String[] selectFields) {
		ArrayList<StructField> selectField = new ArrayList<>();
		int size = selectFields.length;
		int count = fields.size();
		
		for (int i = 0; i < size; i++) {
			for (int j = 0; j < count; j++) {
				if (fields.get(j).sFieldName.equals(selectFields[i])) {
					fieldsSelected[j] = true;
					selectField.add(fields.get(j));
					break;

				}

			}

		}
		
		setSelectFields(selectField);
	}
	
	/**
	 * The selection is shown as the input hint, e.g. fields A and B give ",A,B", trimmed to "A,B";
	 * an empty selection shows a prompt instead.
	 */
	private void setSelectFields( ArrayList<StructField> selectField) {
		this.selectField = selectField;

		String queryField = "";
		for (int i = 0; i < selectField.size(); i++) {
			queryField += "," + selectField.get(i).toString();
		}
		
		if (queryField.isEmpty()) {
			this.setQureyField( "请设置要查询的字段");
		} else {
			this.setQureyField( queryField.substring(1));
		}
		
		
	}
	private void setQureyField( String queryField) { 
		this.etInput.setHint( queryField);
 	}
	private void setTableSpinner(String tableName) {
		if (TextUtils.isEmpty(tableName)) {
			return;
		}

		int size = tables.size();
		for (int i = 0; i < size; i++) {
			if (tables.get(i).getTableAliasName().equals(tableName)) {
				
				 // Spinner fires no selection event when the current position is selected again,
				 // so setTableName is called directly in that case.
				 if ((i+1)==this.spTable.getSelectedItemPosition() )
				 {
					 setTableName( tables   .get(i).getTableName());
				 }
				 else {
					 this.spTable.setSelection(i+1);
				 }
				 
				
				
				break;
			}
		}
		
		
	}
	 
	 private  void upDateHistory(){
		 histories=historyHelper.getFuzzyHistories();
		 ListAdapter historyAdapter = new ArrayAdapter<HistoryBean>(getContext(), R.layout.item_history_listview,histories);
 		 lvHistory.setAdapter(historyAdapter);
 		 if(histories.size()==0){
 			 btnClearHistroy.setVisibility(View.GONE);
 		 }else {
 			btnClearHistroy.setVisibility(View.VISIBLE);
 		 }
	 }
	
	private View.OnClickListener listen = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			int i = v.getId();
				if (i == R.id.rlbtn_set_fuzzy_fragment) {
				setField();

			} else if (i == R.id.btn_search_fuzzy_fragment) {
				fuzzySelect();
			} else if (i == R.id.rlbtn_clear_fuzzy_fragment) {
				setInputText("");
			} else if (i == R.id.tlbtn_clear_history_fuzzy_fragment) {
				clearHistory();
			}

		}

	};

	private AdapterView.OnItemSelectedListener tableListen =
			new AdapterView.OnItemSelectedListener() {
 				@Override
				public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
					// Position 0 is the placeholder and clears tableName; setTableName then
					// returns early and leaves the field arrays as they were.
					if (position == 0) {
						setTableName("");
					} else {
						int index = position - 1;
						if (tables != null && tables.size() > index) {
							Table table = tables.get(index);
							setTableName(table.getTableName()  );
						}
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> adapterView) {
				}
			};

    private DialogInterface.OnMultiChoiceClickListener dialogListen = new DialogInterface.OnMultiChoiceClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which, boolean isChecked) {
			// which is the dialog row, in the same order as fieldNames and fieldsSelected.
			fieldsSelected[which] = isChecked;
			
		}

	};
    
    private DialogInterface.OnClickListener PositiveListen = new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Rebuilds the selection from the flags in field order, whatever order they were
			// ticked in.
			selectField.clear();
			int size = fieldsSelected.length;
			
			for (int i = 0; i < size; i++) {
				if (fieldsSelected[i] ) {
					selectField.add(fields.get(i));
				}
			}

			setSelectFields( selectField);
			
		}
	};

	private void setField() {
		if (TextUtils.isEmpty(tableName)) {
			Toast.makeText(getContext(), "请选择表名", Toast.LENGTH_SHORT).show();
		} else {
			showDialog();
		}
	}
	
	private void showDialog() {
		// The dialog writes ticks straight into fieldsSelected through dialogListen; only the
		// positive button rebuilds selectField from them.
		new AlertDialog.Builder(getActivity())
		.setIcon(R.drawable.ic_launcher)
		.setTitle("选择要查询的字段")
		.setMultiChoiceItems(fieldNames, fieldsSelected, dialogListen)
		.setPositiveButton("确定", PositiveListen)
		.setNegativeButton("取消", null)
		.create()
		.show();				
	}
	

	private void setTableName(String tableName) {
		this.tableName = tableName;
		if (this.tableName.isEmpty()) {
			 
			return;
		}

		// The order of getQueryStructFields fixes the indices used by fieldNames and
		// fieldsSelected.
		Table table = DataManager.getInstance().getTableByName(tableName);
		fields=table.getQueryStructFields();
 		int size = fields.size();
		
		fieldsSelected = new boolean[size];
		fieldNames = new String[size];
		
		
		for (int i = 0; i < size; i++) {
			StructField field = fields.get(i);
			fieldNames[i] = field.toString();
			fieldsSelected[i] = false;
		}
		
		// Selection priority: fields from a pending history entry, else the table's normal query
		// fields, else the first FIRST_SELECT_FIELD_COUNT fields.
		if(historyFields!=null) { 
			
			setSelectFieldsByAliasName(historyFields);
			historyFields=null; 
			
			  // The restore at creation only fills the form; later restores from list clicks rerun
			  // the query with isHistory true, so no duplicate history is added.
			  if(!isFirstInitData) {
				fuzzySelect(true);
			    }else {
				   isFirstInitData=false;
			      } 
			
		}else {
		   String normalField=table.getNormalQueryField();
		 
			if(TextUtils.isEmpty(normalField)) {
			    setDefaultSelectFields();
		}else {
			setSelectFieldsByName(normalField.split(","));
		}
		
		
		
 		
		
 }
		
	}
	
	/**
	 * 设置默认选择字段
	 */
	private void setDefaultSelectFields() {
		ArrayList<StructField> selectField = new ArrayList<>();
		
		int count = fields.size();
 		// E.g. 8 fields select the first 5, 3 fields select all 3.
 		int selectFieldSize =Math.min(FIRST_SELECT_FIELD_COUNT, count);
		 
		for (int j = 0; j < selectFieldSize; j++) { 
			fieldsSelected[j] = true;
			selectField.add(fields.get(j));
	  	}
		
 		setSelectFields( selectField);
		
		
		
	}
	
	/**
	 * isHistory true skips saving to history, for queries replayed from it.
	 */
	private void fuzzySelect(boolean isHistory) {
		if (TextUtils.isEmpty(tableName)) {
			Toast.makeText(getContext(), "请选择表名", Toast.LENGTH_SHORT).show();
		} else {
  

			String value = etInput.getText().toString();
			
			String filter = getWhereFilter(value,selectField);
			Query(filter);
 			
			if(!isHistory) {
			    addHistory(value);
			}
		}

	}
	private void fuzzySelect() {
		 
		fuzzySelect(false);
	}
	
	private void addHistory(String value) {
		// With no selected fields the entry ends in an empty field part, e.g. "abc:Roads:".
		String historyFields=getfields(selectField);
		if(selectField.size()==0)
		{
			historyFields="";
		}
		String name=getTableAliasName();
		// Stored as value:alias:fields, e.g. "abc:Roads:Name,Code", the colon format HistoryItem
		// splits apart.
		historyHelper.addFuzzyHistory(value+":"+name+":"+historyFields);
		upDateHistory();
		
		
 	}

	private String getfields( ArrayList<StructField> selectField) {
		StringBuffer reuslt= new StringBuffer();
 		 
		int size=selectField.size();
		
		for(int i=0;i<selectField.size();i++){
 			 if(i!=0){
				 reuslt.append(",");
			 }
			 StructField sf= selectField.get(i);
			 reuslt.append(sf.toString());
		 }
		
		 return  reuslt.toString();
	}
	/**
     * 一次选择最多个数 
     */
    private final static int FIRST_SELECT_FIELD_COUNT=5;
	
	/**
	 * Resolves the table's comma-separated normal query field names to StructFields from the
	 * current fields list, in the listed order; names without a match are dropped.
	 */
	private ArrayList<StructField> getNormalField(String tableName) {
		 ArrayList<StructField> normalQueryField=new ArrayList<StructField>();
		 
		 
		 Table table=DataManager.getInstance().getTable(tableName);
		 
		 String normalField=table.getNormalQueryField();
		 if(!TextUtils.isEmpty(normalField)){
			 
			 
			 String[] names=normalField.split(",");
			 
			 int size=fields.size();
		 
			 for(int j=0;j<names.length;j++){
		 
				   for(int i=0;i<size;i++) {
					     StructField sf=fields.get(i);
					    if(sf.sFieldName.equals(names[j])){
					    	 normalQueryField.add(sf);
					    	 break;
					    }
				    }
			   }
 	       }
		 
		 return normalQueryField;
		
	}

	private void Query(String filter) {
		// The table name and filter go to QueryResultActivity as the "tableName" and "filter"
		// extras.
		AdvancedQueryFragment.QueryFilter queryfilter=new AdvancedQueryFragment.QueryFilter(this.tableName,filter);
    	  
		Intent intent = new Intent(getContext(), QueryResultActivity.class);
	      intent.putExtra("tableName", queryfilter.tableName);
         intent.putExtra("filter", queryfilter.filter);
 	     startActivity(intent);
 	
	}

	/**
	 * Gives the display string of the table whose name matches tableName, falling back to
	 * tableName itself.
	 */
	private String getTableAliasName() {
		 int size=tables.size();
		for(int i=0;i<size;i++){
			if(tables.get(i).getTableName().equals(this.tableName)){
				return tables.get(i).toString();
			}
		}
		return tableName;
	}
	
	
	private String getWhereFilter(String value,ArrayList<StructField> selectField) {
		// With nothing selected the table's normal query fields are used; if those are empty too,
		// the filter has no terms.
		if(selectField.size()==0)
		{
			selectField=getNormalField(this.tableName);
		}
		StringBuffer fielter=new StringBuffer();
		// An empty value yields an empty filter string.
		if(value.isEmpty()){
			return fielter.toString();
		} else{
			// single quotes are doubled so the input stays inside the SQL literal
			String likeStr=" like '%"+value.replace("'", "''")+"%'";
			
			int size=selectField.size();
			
			if(size>=1){
				// E.g. value "ab" over fields A and B gives "A like '%ab%' or B like '%ab%'".
				fielter.append(selectField.get(0).sFieldName).append(likeStr);
			}
			
			for(int i=1;i<size;i++){
				fielter.append(" or ").append(selectField.get(i).sFieldName).append(likeStr);
			}
			
			
			return fielter.toString();
		}
		
		
		
	}
	
	  private void clearHistory() {
		  AlertDialogs.getInstance().showCustomViewDialog(getContext(), "删除提醒", "您是否要清除当前的所有的历史记录", false,new AlertDialogs.DialogOnClickListener() {
				
				@Override
				public void onClickListener(View v, Dialog dialog) {
					 
					dialog.dismiss();
					
					// Any button other than cancel confirms the clear.
					if(v.getId()!=R.id.dialog_cancel){
						historyHelper.clearFuzzyHistories();
		        	  	upDateHistory();
					}
					
				}
			});
		  
		  
	  }
	  
	  /**
	   * Parses a history string of the form query:table:fields; missing trailing parts keep their
	   * defaults.
	   */
	  private static class HistoryItem{
		    public String tableName="";
		    public String queryStr="";
		    private String[] selectFields=new String[0];
		  
		    public HistoryItem(String historyStr){
		    	   String[] temp=	historyStr.split(":");
		    	  
		    	   int size=temp.length;
		    	   
		    	   // A string without colons yields one element, e.g. "abc" sets only queryStr,
		    	   // and the empty tableName makes setTableSpinner return early.
		    	   if(temp!=null&&size!=0){
					   if(size>=1){
						   queryStr=temp[0];
					   }
					   
					   if(size>=2){
						   tableName=temp[1];
					   }
					   
					   
					   if(size>=3){
						   selectFields=temp[2].split(",");
					   }
				   }  
		     
		    }
	  }

	  private void setInputText(String inputText) {
		  this.etInput.setText(inputText);
	  }
	  
	  private ArrayList<String> getTableNames(ArrayList<Table> tables) {
		  ArrayList<String> result = new ArrayList<String>();
		  // The placeholder goes first to match the i+1 offset used for spinner positions.
		  result.add(EMPTY_TABLE_NAME);
		  
		  if (tables != null) {
			  int size = tables.size();
			  for (int i = 0; i < size; i++) {
				  result.add(tables.get(i).toString());
			  }
		  }
		  return result;
	  }

	  /**
	   * 根据id查找view并且给view添加事件
	   * @param id
	   * @return view
	   */
	private View findViewAndSetListen(int id) {
		View view = contentView.findViewById(id);
		// Every button shares listen, which dispatches on the view id.
		view.setOnClickListener(listen);
		return view;
	}
	
}
