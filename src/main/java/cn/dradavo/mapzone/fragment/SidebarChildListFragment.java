/*
 * Shows the rows of a child table that match a parent key as a sidebar list, and opens a
 * SidebarFormFragment for a row that is clicked or newly added. createInstance stores the table
 * name, the comma-separated key field names and key values (paired by position) and the id of the
 * frame that holds this fragment. onCreateView then builds up to four column headers and queries
 * the matching rows through the same key filter that refreshList reuses. The frame id decides
 * where a row's form opens and which frames back() and closeChildFragment() clear. position
 * records the selected row, and refreshListByfield edits that row.
 */
package cn.dradavo.mapzone.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.MainActivity;
import cn.dradavo.mapzone.adapter.ChildListAdapterdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.ParentTableBean;
import cn.dradavo.mapzone.listen.ChildTableListen;

import com.draderio.mapzone.data.bean.ExtendsFieldRuleBean;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.AutoFillAttributeBiz;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.AutoFillAttributeCalcBiz;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

public class SidebarChildListFragment extends Fragment {
    private BaseMainActivity activity;
    /**
     * Id of the frame that holds this list; compared with fl_layout_sidebar_form and
     * fl_layout_sidebar_form_child to choose the frame for row forms and the frames to clear.
     */
    private int fragmentLayoutId;
    /**
     * primaryKeyFieldName and primaryKeyValue are comma-separated lists matched by index, e.g.
     * "FK,TYPE" with "12,A"; title is the table's display text, or the raw name when the table is
     * not found.
     */
    private String title, primaryKeyValue, primaryKeyFieldName, tableName;
    private TextView tvTitle;
    private ListView listView;
    private ChildListAdapterdapter adapter;
    private AutoFillAttributeBiz autoFillAttributeBiz;// 自动挂接自动字段
    private AutoFillAttributeCalcBiz autoFillAttributeCalcBiz;// 自动挂接自动算（空间、SQL）
    /**
     * Matches the four header TextView ids in initView; getShowFields may lower it for the rest of
     * this instance's life.
     */
    private int maxColumn = 4;// 列表显示的最大字段数
    /**
     * Stored upper-cased so refreshListByfield can match field names whatever their case.
     */
    private ArrayList<String> showFieldNames;// 表示在列表中显示的字段名称
    /**
     * -1 until a row is clicked or added; refreshListByfield uses it as an index into the
     * adapter's rows.
     */
    private int position = -1;

    public SidebarChildListFragment() {

        super();
        Log.i("TAG", "new SidebarChildListFragment()");

    }

    /**
     * All four setters must run before the view is created, because initView reads the table name
     * and the keys; setTableName also resolves the title.
     */
    public static SidebarChildListFragment createInstance(String tableName,
                                                          String KeyFieldName, String primaryKeyValue, int fragmentLayout) {
        SidebarChildListFragment f = new SidebarChildListFragment();
        f.setTableName(tableName);
        f.setPrimaryKeyValue(primaryKeyValue);
        f.setPrimaryKeyFieldName(KeyFieldName);
        f.setFragmentLayoutId(fragmentLayout);
        return f;
    }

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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.activity = (BaseMainActivity) getActivity();
        MainActivity.showType = "2";
        // Registers this fragment with the application's stack; onDestroy removes it again.
        MapzoneApplication.getInstance().addStack(this);

        // Both auto-fill helpers are set to add mode, since addDataRow is the only caller and
        // always works on a new row.
        autoFillAttributeBiz = new AutoFillAttributeBiz();
        autoFillAttributeBiz.setType(AutoFillAttributeBiz.EDITING_TYPE_ADD);
        autoFillAttributeCalcBiz = new AutoFillAttributeCalcBiz();
        autoFillAttributeCalcBiz.setType(AutoFillAttributeCalcBiz.EDITING_TYPE_ADD);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View parentView = inflater.inflate(R.layout.fragment_sidebar_list_layout, container, false);
        initView(parentView);
        MZLog.MZStabilityLog("SidebarChildListFragment，执行侧栏列表");
        return parentView;
    }

    private void initView(View parentView) {
        tvTitle = parentView.findViewById(R.id.tv_title_sidebar_list);
        parentView.findViewById(R.id.fl_button_back_sidebar_form).setOnClickListener(viewListen);
        // The add button stays visible unless a registered ChildListIsShowCreate hook returns
        // false for this table.
        if (!isShowCreate(this.tableName)) {
            parentView.findViewById(R.id.fl_button_sidebar_add).setVisibility(View.GONE);
        }

        parentView.findViewById(R.id.fl_button_sidebar_add).setOnClickListener(viewListen);

        tvTitle.setText(title);

        Table table = DataManager.getInstance().getTable(tableName);
        List<StructField> showFields = getShowFields(table);

        showFieldNames = new ArrayList<String>();
        int[] tileIds = new int[]{R.id.fl_sidebar_listview_title_v1, R.id.fl_sidebar_listview_title_v2, R.id.fl_sidebar_listview_title_v3, R.id.fl_sidebar_listview_title_v4};
        // 显示字段值
        int size = Math.min(maxColumn, showFields.size());
        for (int i = 0; i < size; i++) {
            TextView tvTitle = parentView.findViewById(tileIds[i]);
            tvTitle.setVisibility(View.VISIBLE);
            showFieldNames.add(showFields.get(i).sFieldName.toUpperCase());
            tvTitle.setText(showFields.get(i).toString());
        }
        // Selects only the child rows whose key columns equal the parent values, e.g. "FK='12' and
        // TYPE='A'".
        String filter = getQueryFilter();
        List<DataRow> dataRows = table.Query("*", filter).getDataRows();
        this.adapter = new ChildListAdapterdapter(getActivity(), dataRows, table);
        this.adapter.setShowFields(showFields);
        this.adapter.setFragment(this);

        listView = parentView.findViewById(R.id.fl_sidebar_listview);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // The index is stored before the form opens so that later field edits from that
                // form reach the same row through refreshListByfield.
                DataRow dataRow = adapter.getDataRows().get(index);
                position = index;
                // A list in the child frame opens the form in the third frame. A list in the main
                // frame first removes any form in the third frame, then opens the form in the
                // child frame. The form gets the parent key values plus the row id, e.g. "12,5",
                // against the field names plus PK_UID, e.g. "FK,PK_UID".
                if (fragmentLayoutId == R.id.fl_layout_sidebar_form_child) {
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_third, SidebarFormFragment.createInstance(dataRow.getTableName(), primaryKeyValue + "," + dataRow.getId(), primaryKeyFieldName + ",PK_UID", R.id.fl_layout_sidebar_form_third)).commit();
                } else if (fragmentLayoutId == R.id.fl_layout_sidebar_form) {
                    Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
                    if (fragment != null) {
                        activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                    }
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_child, SidebarFormFragment.createInstance(dataRow.getTableName(), primaryKeyValue + "," + dataRow.getId(), primaryKeyFieldName + ",PK_UID", R.id.fl_layout_sidebar_form_child)).commit();
                }
                // Redraws the list after position changes; the adapter holds this fragment through
                // setFragment.
                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Returns true when no hook is registered, so creation is shown by default.
     */
    private boolean isShowCreate(String tableName) {
        ChildListIsShowCreate care = MapzoneApplication.getInstance().getChildListIsShowCreate();
        if (care != null) {
            return care.isShowCreate(tableName);
        }
        return true;
    }

    public interface ChildListIsShowCreate {
        boolean isShowCreate(String tableName);
    }

    private View.OnClickListener viewListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.fl_button_back_sidebar_form:
                    back();
                    break;
                // A registered ChildTableListen that returns true takes over the add action; a
                // missing listener or a false return falls through to the default addDataRow.
                case R.id.fl_button_sidebar_add:
                    ChildTableListen listen = MapzoneApplication.getInstance().getChildTableListen();
                    if (listen != null) {
                        if (listen.onClickAddChildButton(getActivity(), tableName, primaryKeyFieldName, primaryKeyValue)) {
                            break;
                        }
                    }
                    addDataRow();
                    break;
            }
        }
    };


    /**
     * 新建一行数据
     */
    private void addDataRow() {
        // Builds a new row in this order: parent keys, mzguid, inherited fields, the listener's
        // onCreateChild, and then both auto-fill steps, so later steps work on values set by
        // earlier ones. The row reaches the list only if save() succeeds.
        DataRow dataRow = new DataRow(tableName);
        String[] names = primaryKeyFieldName.split(",");
        String[] values = primaryKeyValue.split(",");
        // Each name needs a value at the same index; a value list with fewer parts throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < names.length; i++) {
            dataRow.setValue(names[i], values[i]);
        }
        // 获取结构
        Table table = DataManager.getInstance().getTable(tableName);
        // A fresh random UUID is set only when the table defines an mzguid field.
        StructField mzguidStructField = table.getStructField("mzguid");
        if (mzguidStructField != null) {
            String mzguid = UUID.randomUUID().toString();
            dataRow.setValue("mzguid", mzguid);
        }
        // 首先进行属性继承
        ExtendsFieldRuleBean extendsFieldRuleBean = table.getStructInfo().getExtendsFieldRuleBean();
        if (!extendsFieldRuleBean.isEmpty()) {
            // 如果有继承
            extendsField(dataRow, extendsFieldRuleBean);
        }
        // 把派生对象,传给代理
        ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
        if (childTableListen != null) {
            childTableListen.onCreateChild(this.tableName, dataRow);
        }
        // 属性自动填充
        List<DataRow> dataRowList = new ArrayList<DataRow>();
        dataRowList.add(dataRow);
        MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
        table = DataManager.getInstance().getTable(tableName);
        autoFillAttributeBiz.autoFill(mapControl, table, dataRowList);
        autoFillAttributeCalcBiz.autoFillCal(mapControl, table, dataRowList);
        // A failed save leaves the list and the forms unchanged.
        boolean isOK = dataRowList.get(0).save();
        if (isOK) {
            adapter.getDataRows().add(dataRowList.get(0));
            // The new row is appended, so it becomes the last index, e.g. three existing rows give
            // position 3; the form then opens by the same frame rule as an item click.
            position = adapter.getDataRows().size() - 1;
            if (fragmentLayoutId == R.id.fl_layout_sidebar_form_child) {
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_third, SidebarFormFragment.createInstance(dataRow.getTableName(), primaryKeyValue + "," + dataRow.getId(), primaryKeyFieldName + ",PK_UID", R.id.fl_layout_sidebar_form_third)).commit();
            } else if (fragmentLayoutId == R.id.fl_layout_sidebar_form) {
                Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
                if (fragment != null) {
                    activity.getSupportFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
                }
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_child, SidebarFormFragment.createInstance(dataRow.getTableName(), primaryKeyValue + "," + dataRow.getId(), primaryKeyFieldName + ",PK_UID", R.id.fl_layout_sidebar_form_child)).commit();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 拉取之前的数据,继承相关属性
     *
     * @param dataRow2
     * @param extendsFieldRuleBean
     */
    private void extendsField(DataRow dataRow2, ExtendsFieldRuleBean extendsFieldRuleBean) {
        // Copies chosen field values into dataRow2 from the existing row whose sequence field
        // holds the highest integer value, limited to rows that share dataRow2's foreign-key value
        // when a foreign key is configured. Example query: SELECT max(CAST(XH AS INTEGER)), * FROM
        // T WHERE FK='12'.
        String tableName = dataRow2.getTableName();
        // 1.先求当前表中,最大的表号
        String maxValueXHField = extendsFieldRuleBean.getMaxValueXHField();
        String maxSQLField = "max(CAST(" + maxValueXHField + " AS INTEGER))";
        String selectSQL = "SELECT " + maxSQLField + ", * " + " FROM " + tableName;
        // 2.求相同bsm的,最大的表号
        String foreignKey = extendsFieldRuleBean.getForeignKey();
        if (!TextUtils.isEmpty(foreignKey)) {
            String filter = "";
            String value = dataRow2.getValue(foreignKey);
            // 转义单引号
            filter = " WHERE " + foreignKey + "='" + (value == null ? null : value.replace("'", "''")) + "'";
            selectSQL = selectSQL + filter;
        }
        Table table = DataManager.getInstance().getTable(tableName);
        IDataProvider dataProvider = table.getDataProvider();
        RecordSet recordSet = dataProvider.rawQuery(selectSQL);
        // 3.拿到值把属性继承
        if (recordSet.size() == 1) {
            DataRow dataRow = recordSet.get(0);
            // The max column is read back by its full expression text; an empty result, as when no
            // row matches, means nothing is inherited.
            String itemValue = dataRow.getValue(maxSQLField);
            if (!TextUtils.isEmpty(itemValue)) {
                // 4.找到把属性继承
                List<String> extendsFileds = extendsFieldRuleBean.getExtendsFields();
                for (String itemFile : extendsFileds) {
                    // 判断当前表中有这个字段,则继承
                    StructField sf = table.getStructField(itemFile);
                    // Inherited fields that the table does not define are skipped.
                    if (sf != null) {
                        String iValue = dataRow.getValue(itemFile);
                        dataRow2.setValue(itemFile, iValue);
                    }
                }
            }
        }
    }

    // 点击返回按钮时触发
    private void back() {
        // Clears the form frames to the right of this list, then cuts the activity's parent chain
        // just before the first entry for this table. Example: entries A, B, C with tableName B
        // keep only A; with no match, every entry is kept.
        List<ParentTableBean> parentTableBeans = new ArrayList<>();
        Fragment childFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
        Fragment thirdFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
        if (fragmentLayoutId == R.id.fl_layout_sidebar_form) {
            if (childFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(childFragment).commitAllowingStateLoss();
            }
            if (thirdFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(thirdFragment).commitAllowingStateLoss();
            }
        } else if (fragmentLayoutId == R.id.fl_layout_sidebar_form_child) {
            if (thirdFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(thirdFragment).commitAllowingStateLoss();
            }
        }

        for (ParentTableBean bean : activity.getParentTableBeans()) {
            if (bean.getParentTableName().equals(tableName)) {
                break;
            }
            parentTableBeans.add(bean);
        }

        activity.getParentTableBeans().clear();
        activity.getParentTableBeans().addAll(parentTableBeans);

        InputTemplate.closeLastPanel();

        // A list in the main frame reopens the form of the first remaining parent in that frame,
        // or removes itself when no parent is left; a list in any other frame always removes
        // itself.
        if (fragmentLayoutId == R.id.fl_layout_sidebar_form) {
            if (activity.getParentTableBeans().size() > 0) {
                ParentTableBean bean = activity.getParentTableBeans().get(0);
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form, SidebarFormFragment.createInstance(bean.getParentTableName(), bean.getParentPrimaryKeyValue(), bean.getParentPrimaryKeyFieldName(), R.id.fl_layout_sidebar_form)).commit();
            } else {
                activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            }
        } else {
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    /**
     * 获取列表显示字段
     *
     * @param table
     * @return
     */
    private List<StructField> getShowFields(Table table) {
        // 列表显示字段
        String fieldsInListViewStr = table.getStructInfo().getFieldsInListViewStr();

        // The configured list is upper-cased, names the table does not define are skipped, and
        // collection stops at maxColumn fields.
        List<StructField> showFields = new ArrayList<StructField>();
        if (!TextUtils.isEmpty(fieldsInListViewStr)) {
            String[] splitFields = fieldsInListViewStr.toUpperCase().split(",");
            if (splitFields != null && splitFields.length > 0) {
                for (String item : splitFields) {
                    StructField structField = table.getStructField(item);
                    if (structField != null) {
                        showFields.add(structField);
                    }
                    if (showFields.size() == maxColumn) {
                        break;
                    }
                }
            }
        }
        // Falls back to the first query fields when the configured list yields none; e.g. a table
        // with two query fields lowers maxColumn to 2 and shows both.
        if (showFields.size() <= 0) {
            ArrayList<StructField> queryStructFields = table.getQueryStructFields();
            if (queryStructFields.size() < maxColumn) {
                maxColumn = queryStructFields.size();
            }
            for (int i = 0; i < maxColumn; i++) {
                StructField structField = queryStructFields.get(i);
                showFields.add(structField);
            }
        }
        return showFields;
    }

    /**
     * 获取查询Filter
     *
     * @return
     */
    private String getQueryFilter() {
        // Joins name='value' pairs with " and ", doubling quotes in values, e.g. "FK" with
        // "O'Neil" gives FK='O''Neil'. Both lists come from createInstance.
        String[] names = primaryKeyFieldName.split(",");
        String[] values = primaryKeyValue.split(",");
        String filter = "";
        for (int i = 0; i < names.length; i++) {
            // 转义单引号
            String value = values[i].replace("'", "''");
            if (i == names.length - 1) {
                filter += names[i] + "=" + "'" + value + "'";
            } else {
                filter += names[i] + "=" + "'" + value + "'" + " and ";
            }
        }
        return filter;
    }


    /**
     * Edits only the in-memory row at position, and only when the field is one of the shown
     * columns; a selected row is required because position -1 would fail the get.
     */
    public void refreshListByfield(String field, String value) {
        if (showFieldNames.contains(field.toUpperCase())) {
            DataRow dataRow = adapter.getDataRows().get(position);
            dataRow.setValue(field, value);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Re-runs the key query and replaces the adapter's rows; position is kept as it was.
     */
    public void refreshList() {
        Table table = DataManager.getInstance().getTable(tableName);
        String filter = getQueryFilter();
        List<DataRow> dataRows = table.Query("*", filter).getDataRows();
        adapter.setDataRows(dataRows);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        MapzoneApplication.getInstance().removeStack(this);

        InputTemplate.closeLastPanel();
        super.onDestroy();
    }

    /**
     * 关闭子表
     */
    public void closeChildFragment() {

        // Does the same frame clearing and parent-chain trimming as back(), but does not reopen a
        // parent form or remove this fragment.
        List<ParentTableBean> parentTableBeans = new ArrayList<>();
        Fragment childFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
        Fragment thirdFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
        if (fragmentLayoutId == R.id.fl_layout_sidebar_form) {
            if (childFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(childFragment).commitAllowingStateLoss();
            }
            if (thirdFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(thirdFragment).commitAllowingStateLoss();
            }
        } else if (fragmentLayoutId == R.id.fl_layout_sidebar_form_child) {
            if (thirdFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(thirdFragment).commitAllowingStateLoss();
            }
        }

        for (ParentTableBean bean : activity.getParentTableBeans()) {
            if (bean.getParentTableName().equals(tableName)) {
                break;
            }
            parentTableBeans.add(bean);
        }

        activity.getParentTableBeans().clear();
        activity.getParentTableBeans().addAll(parentTableBeans);
        InputTemplate.closeLastPanel();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getTableName() {
        return this.tableName;
    }
}
