/*
 * Shows the rows of a child table that belong to one parent record as a side-bar list, and opens a
 * form fragment for a row when it is tapped or newly added. The parent link is held as two
 * parallel comma-separated strings, field names and values; they become the SQL-style filter for
 * the list, the preset values of new rows, and, with the row's PK_UID appended, the key passed to
 * DeailsSidebarFormFragment. The list can sit in the main form slot or the child slot, and the
 * slot id decides which slot a form opens into and which slots are cleared on back. The selected
 * index in position lets refreshListByfield update the row being edited in the open form.
 */
package cn.dradavo.mapzone.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.DetailsActivity;
import cn.dradavo.mapzone.adapter.ChildListAdapterdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.ParentTableBean;
import cn.dradavo.mapzone.listen.ChildTableListen;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.AutoFillAttributeBiz;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.AutoFillAttributeCalcBiz;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 侧边栏 属性table列表页面
 *
 ***/
public class DeailsSidebarChildListFragment extends Fragment {
	private DetailsActivity activity;
    private TextView tvTitle;
    private String tableName;
    private String title;
    private String primaryKeyFieldName; //主键字段名  多个就是 逗号分隔 ：LinkQ,LinkZ
    private String primaryKeyValue;  //主键字段字段值 多个就是 逗号分隔 :101,202
    private int fragmentLayoutId;
    private ListView listView;
    private ChildListAdapterdapter adapter;
    /**
     * Upper bound on list columns, matching the four title views in initView; getShowFields may
     * lower it when the table has fewer query fields.
     */
    private int maxColumn = 4;
	/**
	 * Index of the row whose form was last opened; stays -1 until a row is tapped or a new row is
	 * saved.
	 */
	private int position = -1;
	
	private AutoFillAttributeBiz autoFillAttributeBiz;
	private AutoFillAttributeCalcBiz autoFillAttributeCalcBiz;	
	
	/**
	 * Upper-cased names of the fields shown as columns, used by refreshListByfield to decide
	 * whether a changed value must be redrawn.
	 */
	private ArrayList<String> showFieldNames;
    
    //创建fragment实例
    //@mzTableName  表名
    //@primaryKeyFieldName 主键字段名  多个就是 逗号分隔,如 LinkQ,LinkZ   与主键字段字段值 primaryKeyValue对应
    //@primaryKeyValue  主键字段字段值 多个就是 逗号分隔 如 101,202
    //@fragmentLayoutId   此fragment所在布局id
    public static DeailsSidebarChildListFragment createInstance(String mzTableName, String primaryKeyFieldName, String primaryKeyValue, int fragmentLayoutId) {
    	// Only setters are used, so these values live in fields and are not put in the fragment's
    	// arguments Bundle.
    	DeailsSidebarChildListFragment fragment = new DeailsSidebarChildListFragment();
			fragment.setTableName(mzTableName);
			fragment.setPrimaryKeyValue(primaryKeyValue);
			fragment.setPrimaryKeyFieldName(primaryKeyFieldName);
			fragment.setFragmentLayoutId(fragmentLayoutId);
        return fragment;
    }
    
    /**
     * The title defaults to the raw table name and is replaced by the table's toString() only when
     * DataManager knows the table.
     */
    public void setTableName(String tableName) {
        this.tableName = tableName;
        this.title = tableName;
        Table table = DataManager.getInstance().getTableByName(tableName);
        if (table != null) {
            this.title = table.toString();
        }
    }
    public void setPrimaryKeyValue(String primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }
    public void setPrimaryKeyFieldName(String primaryKeyFieldName) {
        this.primaryKeyFieldName = primaryKeyFieldName;
    }
    public int getFragmentLayoutId() {
        return fragmentLayoutId;
    }
    public void setFragmentLayoutId(int fragmentLayoutId) {
        this.fragmentLayoutId = fragmentLayoutId;
    }
    
    /**
     * Builds the list view, registers this fragment on the application stack, and creates the two
     * auto-fill helpers in add mode; those helpers are only used later by addDataRow.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parentView = inflater.inflate(R.layout.fragment_sidebar_list_layout, container, false);
        this.activity = (DetailsActivity) getActivity();
        initView(parentView);
        
        MapzoneApplication.getInstance().addStack(this);
		
		autoFillAttributeBiz = new AutoFillAttributeBiz();
		autoFillAttributeBiz.setType(AutoFillAttributeBiz.EDITING_TYPE_ADD);
		autoFillAttributeCalcBiz = new AutoFillAttributeCalcBiz();
		autoFillAttributeCalcBiz.setType(AutoFillAttributeCalcBiz.EDITING_TYPE_ADD);			
        MZLog.MZStabilityLog("DeailsSidebarChildListFragment，执行侧栏列表");
        return parentView;
    }
    private void initView(View parentView){
        tvTitle =parentView.findViewById(R.id.tv_title_sidebar_list);
        parentView.findViewById(R.id.fl_button_back_sidebar_form).setOnClickListener(viewListen);
        if(!isShowCreate(tableName)){
            parentView.findViewById(R.id.fl_button_sidebar_add).setVisibility(View.GONE);
        }
        parentView.findViewById(R.id.fl_button_sidebar_add).setOnClickListener(viewListen);
 
        tvTitle.setText(title);

        Table table = DataManager.getInstance().getTable(tableName);
      
        // getShowFields can change maxColumn, so it must run before size is computed below.
        List<StructField> showFields = getShowFields(table);
        
        
        showFieldNames = new ArrayList<String>();
        
        int[] tileIds = new int[]{R.id.fl_sidebar_listview_title_v1,R.id.fl_sidebar_listview_title_v2,R.id.fl_sidebar_listview_title_v3,R.id.fl_sidebar_listview_title_v4};
        // Shows one header per display field, up to four; e.g. with three display fields, only the
        // first three title views are made visible.
        int size = Math.min(maxColumn, showFields.size());
        TextView tvTitle;
        for(int i = 0 ; i < size;i++){
            tvTitle =parentView.findViewById(tileIds[i]);
            tvTitle.setVisibility(View.VISIBLE);
            
            showFieldNames.add(showFields.get(i).sFieldName.toUpperCase());
            
            tvTitle.setText(showFields.get(i).toString());
        }

        // Loads every column of the child rows whose link fields match the parent values; the
        // adapter keeps this list, and addDataRow and refreshListByfield change it in place.
        List<DataRow> dataRows = table.Query("*",getQueryFilter()).getDataRows();
        adapter = new ChildListAdapterdapter(getActivity(),dataRows,table);
        adapter.setShowFields(showFields);
        adapter.setDetailsfragment(this);

        listView = parentView.findViewById(R.id.fl_sidebar_listview);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                DataRow dataRow = adapter.getDataRows().get(i);

				// Recording the tapped index lets refreshListByfield update this row while its
				// form is open.
				position = i;
				
				// A list in the child slot opens its form in the third slot; a list in the main
				// slot first drops any third-level form, then opens its form in the child slot.
				// The form key is the parent key plus PK_UID, e.g. fields "LinkQ" and value "101"
				// with row id 7 give "LinkQ,PK_UID" and "101,7".
				if(fragmentLayoutId == R.id.fl_layout_sidebar_form_child){
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_third,DeailsSidebarFormFragment.createInstance(dataRow.getTableName(),primaryKeyValue+ "," + dataRow.getId(),primaryKeyFieldName  + ",PK_UID", R.id.fl_layout_sidebar_form_third)).commit();

                }else if(fragmentLayoutId == R.id.fl_layout_sidebar_form){
                    Fragment fragmentthird = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
                    if (fragmentthird != null){
                        activity.getSupportFragmentManager().beginTransaction().remove(fragmentthird).commitAllowingStateLoss();
                    }
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_child,DeailsSidebarFormFragment.createInstance(dataRow.getTableName(),primaryKeyValue+ "," + dataRow.getId(),primaryKeyFieldName  + ",PK_UID", R.id.fl_layout_sidebar_form_child)).commit();

                }
                adapter.notifyDataSetChanged();
            }
        });
    }
    /**
     * Pairs each link field with the value at the same index, e.g. "LinkQ,LinkZ" and "101,202"
     * give "LinkQ='101' and LinkZ='202'"; single quotes inside values are doubled. The value list
     * must have at least as many entries as the field list.
     */
    private String getQueryFilter(){
		MZLog.MZStabilityLog("DeailsSidebarChildListFragment，执行getQueryFilter"
		  +" primaryKeyFieldName ："+primaryKeyFieldName
		  +" primaryKeyValue: "+primaryKeyValue
		);
		
        String[] fields = primaryKeyFieldName.split(",");
        String[] fieldsvalue = primaryKeyValue.split(",");
        String filter ="";
        for(int i = 0; i< fields.length;i++){
            if(i == fields.length-1){
                filter += fields[i] +"='" + fieldsvalue[i].replace("'", "''") +"'";
            }else {
                filter += fields[i] +"='" + fieldsvalue[i].replace("'", "''") +"' and ";
            }
        }

        return filter;
    }
	//是否显示添加
    private boolean isShowCreate(String tableName){
        // When the application sets no show-create policy, the add button stays visible.
        SidebarChildListFragment.ChildListIsShowCreate childListIsShowCreate = MapzoneApplication.getInstance().getChildListIsShowCreate();
        if(childListIsShowCreate != null){
            return childListIsShowCreate.isShowCreate(tableName);
        }
        return true;
    }

    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if(id == R.id.fl_button_back_sidebar_form){
                back();
            }else if(id == R.id.fl_button_sidebar_add){
                ChildTableListen childTableListen= MapzoneApplication.getInstance().getChildTableListen();
                // A registered listener can take over the add action by returning true; otherwise
                // a row is created here.
                if(childTableListen != null && childTableListen.onClickAddChildButton(getActivity(),tableName,primaryKeyFieldName,primaryKeyValue)){
                    return;
                }else{
                	addDataRow();
                }
            }
        }
    };
    /**
     * Closes the forms nested under this list, trims the activity's parent-table chain, and
     * removes this fragment.
     */
    private void back(){
        List<ParentTableBean> list = new ArrayList<>();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
        Fragment fragmentthird = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);

		// From the main slot both deeper slots are cleared; from the child slot only the third
		// slot is cleared.
		if(fragmentLayoutId == R.id.fl_layout_sidebar_form){
            if (fragment != null){
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            if (fragmentthird != null){
                activity.getSupportFragmentManager().beginTransaction().remove(fragmentthird).commitAllowingStateLoss();
            }

        }else if(fragmentLayoutId == R.id.fl_layout_sidebar_form_child){
            if (fragmentthird != null){
                activity.getSupportFragmentManager().beginTransaction().remove(fragmentthird).commitAllowingStateLoss();
            }
        }
		
        // Keeps the chain entries before the first one whose parent table is this table, e.g. [A,
        // B, C] with tableName B becomes [A]; if nothing matches, the chain is kept whole.
        for(ParentTableBean item : activity.getParentTableBeans()){
            if(item.getParentTableName().equals(tableName)){
                break;
            }
            list.add(item);
        }
        activity.getParentTableBeans().clear();
        activity.getParentTableBeans().addAll(list);

        InputTemplate.closeLastPanel();
        FragmentActivity activity =getActivity();
        activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
 /**
  * Redraws a changed value only if the field is a shown column; it writes to the row at position,
  * so a row must have been tapped or added first.
  */
 public void refreshListByfield(String field,String newValue){
		if(showFieldNames.contains(field.toUpperCase())){
			adapter.getDataRows().get(position).setValue(field,newValue);
            adapter.notifyDataSetChanged();
		}
    }
    @Override
    public void onDestroy() {
        MapzoneApplication.getInstance().removeStack(this);
        super.onDestroy();
    }


	
	/**
	 * Makes a child row already linked to the parent, fills it, saves it, and on success appends
	 * it to the list and opens its form as a tap would.
	 */
	private void addDataRow(){
		DataRow dataRow = new DataRow(tableName);
		// Copies each parent key value into the field of the same name, so the new row matches
		// this list's query filter.
		String[] fields = primaryKeyFieldName.split(",");
		String[] fieldsvalue = primaryKeyValue.split(",");

		for( int i = 0; i< fields.length;i++){
			dataRow.setValue(fields[i],fieldsvalue[i]);
		}
		// A fresh UUID is written to mzguid only when the table has that field.
		StructField structField = DataManager.getInstance().getTable(tableName).getStructField("mzguid");
		if(structField!=null){
			dataRow.setValue("mzguid",UUID.randomUUID().toString());
		}
		// The listener may preset values on the row before auto-fill runs.
		ChildTableListen childTableListen= MapzoneApplication.getInstance().getChildTableListen();
		if(childTableListen!=null){
			childTableListen.onCreateChild(tableName,dataRow);
		}
		List<DataRow> rows = new ArrayList<>();
		rows.add(dataRow);
		MapControl mapcontrol = MapzoneApplication.getInstance().getMainMapControl();
		Table table =DataManager.getInstance().getTable(tableName);
		// Plain auto-fill runs before the calculated auto-fill, both on the main map control in
		// add mode.
		autoFillAttributeBiz.autoFill(mapcontrol,table,rows);
		autoFillAttributeCalcBiz.autoFillCal(mapcontrol,table,rows);
		// The row is only added to the list and opened when save() reports success; on failure
		// nothing on screen changes.
		if(rows.get(0).save()){
			adapter.getDataRows().add(rows.get(0));
            
            
			// The new row is last in the adapter, so it becomes the selected position.
			position=adapter.getDataRows().size()-1;
			
			if(fragmentLayoutId == R.id.fl_layout_sidebar_form_child){

				activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_third,DeailsSidebarFormFragment.createInstance(dataRow.getTableName(),primaryKeyValue+ "," + dataRow.getId(),primaryKeyFieldName  + ",PK_UID", R.id.fl_layout_sidebar_form_third)).commit();

			}else if(fragmentLayoutId == R.id.fl_layout_sidebar_form){
				Fragment fragmentthird = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
				if (fragmentthird != null){
					activity.getSupportFragmentManager().beginTransaction().remove(fragmentthird).commitAllowingStateLoss();
				}
				activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_child,DeailsSidebarFormFragment.createInstance(dataRow.getTableName(),primaryKeyValue+ "," + dataRow.getId(),primaryKeyFieldName  + ",PK_UID", R.id.fl_layout_sidebar_form_child)).commit();

			}
            
            
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Does the same cleanup as back() but leaves this list fragment in place.
	 */
	public void closeChildFragment(){
		
        List<ParentTableBean> list = new ArrayList<>();
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
        Fragment fragmentthird = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);

		if(fragmentLayoutId == R.id.fl_layout_sidebar_form){
            if (fragment != null){
                activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
            }
            if (fragmentthird != null){
                activity.getSupportFragmentManager().beginTransaction().remove(fragmentthird).commitAllowingStateLoss();
            }

        }else if(fragmentLayoutId == R.id.fl_layout_sidebar_form_child){
            if (fragmentthird != null){
                activity.getSupportFragmentManager().beginTransaction().remove(fragmentthird).commitAllowingStateLoss();
            }
        }
		
        for(ParentTableBean item : activity.getParentTableBeans()){
            if(item.getParentTableName().equals(tableName)){
                break;
            }
            list.add(item);
        }
        activity.getParentTableBeans().clear();
        activity.getParentTableBeans().addAll(list);

        InputTemplate.closeLastPanel();
	}
	
	
    /**
     * Takes display fields from the table's list-view field string, in its order, skipping names
     * the table does not resolve and stopping at maxColumn.
     */
    private List<StructField> getShowFields(Table table){
        String listViewsFields  = table.getStructInfo().getFieldsInListViewStr();
        List<StructField> showFields = new ArrayList<StructField>();
        String[] fieldArr;
        // Names are upper-cased before lookup, e.g. "linkq,NAME" looks up LINKQ and NAME.
        if(!TextUtils.isEmpty(listViewsFields)){
            fieldArr  = listViewsFields.toUpperCase().split(",");
            if(fieldArr != null&& fieldArr.length>0){
                for (String field : fieldArr){
                    StructField structField =table.getStructField(field);
                    if(structField != null){
                        showFields.add(structField);
                        if(showFields.size() == maxColumn){
                            break;
                        }
                    }
                }
            }
        }
        // When no list-view field resolves, falls back to the first query fields; with fewer than
        // four query fields maxColumn is lowered to their count so the loop stays in range.
        if(showFields.size()<=0){
            ArrayList<StructField> structFields = table.getQueryStructFields();
            if(structFields.size() < maxColumn){
                maxColumn = structFields.size();
            }
            for(int i = 0;i< maxColumn ;i++){
                StructField field = structFields.get(i);
                showFields.add(field);
            }
        }
        return showFields;
    }
	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
}
