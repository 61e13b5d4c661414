/*
 * Shows one table record as an editable form inside one of three sidebar slots of DetailsActivity
 * (left, child, third), with a title, up to three tool buttons, a "more" tools popup and a
 * child-table button. createInstance sets the table, key value and slot before the fragment
 * attaches, and onCreateView then builds the form, loads the matching row and finds the related
 * sub-tables. Opening a child table trims the activity's parent-table stack and the fragments in
 * later slots, then places either a child form or a child list fragment. Cell edits go to a
 * per-table listener from the application and refresh a parent list fragment when there is one.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.activity.DetailsActivity;
import cn.dradavo.mapzone.adapter.PropertyChildAdapter;
import cn.dradavo.mapzone.adapter.PropertyToolAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.DetailsMenusBean;
import cn.dradavo.mapzone.bean.ParentTableBean;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.form.IFormCellValueChangeListen;
import cn.dradavo.mapzone.form.IFormViewRefresh;
import cn.dradavo.mapzone.listen.ChildTableListen;
import cn.dradavo.mapzone.util.AlertDialogs;
import cn.dradavo.mapzone.util.ToolBoxHelper;
import cn.dradavo.mapzone.util.Utils;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.core.TableRelation;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.mzform.view.ScrollFormView;
import com.draderio.mapzone.mzform.view.UniFormView;
import com.draderio.mapzone.uniform.builder.TableFormParser;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.Uni_BasePanel;
import com.draderio.mapzone.uniform.panel2.utils.Uni_BaseFragment;
import com.draderio.mapzone.uniform.view.IUniFormViewListener;
import com.calvira.dradavo.utils.MZLog;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.AutoFillAttributeBiz;
import main.cn.dradavo.mapzone.map_controls.gis.operation.datarow.AutoFillAttributeCalcBiz;
import main.cn.dradavo.mapzone.map_controls.mapcontrol.views.MapControl;

/**
 * 属性
 *
 */

public class DeailsSidebarFormFragment extends Fragment {
    /**
     * Name of the table shown; it is the DataManager lookup key, the form data key and the name
     * matched against the activity's parent-table stack.
     */
    private String tableName;
    /**
     * One value, or several comma-separated values that pair by index with the comma-separated
     * names in primaryKeyFieldName when getQueryFilter builds the row filter.
     */
    private String primaryKeyValue;
    /**
     * Starts as "PK_UID"; setTableName replaces it with the table's auto-increment field when the
     * table is found, and the four-argument createInstance then overrides that.
     */
    private String primaryKeyFieldName = "PK_UID";
    private TextView tvTitle;
    /**
     * Holds the raw table name, or table.toString() when DataManager knows the table; initView and
     * refresh copy it into tvTitle.
     */
    private String title;
    private UniForm form;
    /**
     * The "more" tools popup; openTools builds a new one on every call, and its item click
     * dismisses it.
     */
    private PopupWindow popupWindow;
    /**
     * Popup listing child tables; openChildTableListView checks it so that only one is shown at a
     * time, and openChildTable dismisses it.
     */
    private PopupWindow childPopupWindow;
    private View childTableView;
    private TextView childNameView;
    private UniFormView formView;
    /**
     * Host cast in onCreateView; the slot and stack handling assume the host is a DetailsActivity.
     */
    private DetailsActivity activity;
    private DataRow dataRow;// 该表的行
    private String mzguid;// 该表的mzguid
    /**
     * Sub-relation tables of this table, filled in loadViewAndData; exactly one opens directly,
     * any other count goes through the list popup.
     */
    private ArrayList<Table> relationTables;
    /**
     * Both auto-fill helpers are created in add mode in onCreateView and are used only when
     * openChildTable creates a missing one-to-one child record.
     */
    private AutoFillAttributeBiz autoFillAttributeBiz;
    private AutoFillAttributeCalcBiz autoFillAttributeCalcBiz;
    private IFormCellValueChangeListen formCellValueChangeListen;// 表单值改变监听
    /**
     * Resource id of the container slot this fragment occupies; it decides which later-slot
     * fragments are removed, the keyboard layout dimen, the panel parent and where child fragments
     * go.
     */
    private int formViewId;

    private View.OnClickListener viewListen = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.fl_button_full_screen_sidebar_form) {
                fullScreen();
            } else if (id == R.id.fl_button_back_sidebar_form) {
                back();
            } else if (id == R.id.fl_button_child_table_sidebar_form) {
                // The application-level ChildTableListen gets the first chance; when it returns
                // true the click counts as handled and the built-in child-table flow is skipped.
                ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
                if (childTableListen != null) {
                    boolean result = childTableListen.openChildTable(activity, tableName, formView.getForm().getDataRow(tableName, 0), DataManager.getInstance().getSubRelations(tableName));
                    if (result) {
                        return;
                    }
                }
                // A single related table opens at once; otherwise a popup list of relationTables
                // lets the user pick one.
                if (relationTables.size() == 1) {
                    openChildTable(relationTables.get(0));
                } else {
                    openChildTableListView(v);
                }


            } else if (id == R.id.fl_button_tools_sidebar_form_more) {
                // Same hook for the tools button: a true result from openTableTools stops the
                // built-in popup.
                ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
                if (childTableListen != null) {
                    boolean result = childTableListen.openTableTools(activity, tableName, mzguid);
                    if (result) {
                        return;
                    }
                }
                openTools(v);
            }
        }
    };


    /**
     * Starts DetailsActivity with the table name, key value and key field name as extras; initView
     * hides the button that leads here.
     */
    private void fullScreen() {
        /** 全屏显示表单 */
        Intent intent = new Intent(getActivity(),
                DetailsActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putString("tableName", tableName);
        mBundle.putString("PRIMARY_KEY", primaryKeyValue);

        mBundle.putString("PRIMARY_NAME",
                primaryKeyFieldName);
        intent.putExtras(mBundle);

        startActivity(intent);
    }


    /**
     * Removes fragments in slots after this one, trims the parent stack back to before this table,
     * closes the last open panel and finally removes this fragment.
     */
    private void back() {
        /** 返回按钮点击事件,移除当前表单之后的子界面和当前表单 */
        List<ParentTableBean> parentTableBeans = new ArrayList<>();
        Fragment childFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
        Fragment thirdFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
        // Slots run left, child, third, so the left form clears both later slots and the child
        // form clears only the third; a third-slot form removes nothing else.
        if (formViewId == R.id.fl_layout_sidebar_form) {
            if (childFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(childFragment).commitAllowingStateLoss();
            }
            if (thirdFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(thirdFragment).commitAllowingStateLoss();
            }
        } else if (formViewId == R.id.fl_layout_sidebar_form_child) {
            if (thirdFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(thirdFragment).commitAllowingStateLoss();
            }
        }

        /**移除当前的*/
        for (ParentTableBean bean : activity.getParentTableBeans()
        ) {
            if (bean.getParentTableName().equals(tableName)) {
                break;
            }
            parentTableBeans.add(bean);
        }
        // Clearing and refilling changes the activity's own list object, so every holder of that
        // list sees the trimmed stack.
        activity.getParentTableBeans().clear();
        activity.getParentTableBeans().addAll(parentTableBeans);
        /** 关闭最后打开的面板 */
        InputTemplate.closeLastPanel();
        FragmentActivity fragmentActivity = getActivity();
        // commitAllowingStateLoss lets the removal go through even after the activity has saved
        // its state.
        fragmentActivity.getSupportFragmentManager().beginTransaction().remove(DeailsSidebarFormFragment.this).commitAllowingStateLoss();

    }

    /**
     * A new popup is shown only when none is already visible; it is 240dp square and shifted left
     * to center under the button, e.g. density 2 gives 480px, and with a 100px button xoff is
     * -190.
     */
    private void openChildTableListView(View v) {
        if (childPopupWindow == null || !childPopupWindow.isShowing()) {
            Context context = v.getContext();
            float density = context.getResources().getDisplayMetrics().density;
            View view = createChildWindowView(context);
            int width = (int) (240.0f * density);
            int height = (int) (240.0f * density);
            int xoff = -((width - v.getWidth()) / 2);
            childPopupWindow = new PopupWindow(view, width, height, true);
            // A transparent background drawable together with outside-touchable lets a touch
            // outside the popup dismiss it.
            childPopupWindow.setBackgroundDrawable(new ColorDrawable(0));
            childPopupWindow.setOutsideTouchable(true);
            childPopupWindow.setTouchable(true);
            childPopupWindow.showAsDropDown(v, xoff, 0);
        }
    }

    /**
     * Builds a fresh 240x160dp tools popup on every call, centered under the button with the same
     * offset math as the child list popup.
     */
    private void openTools(View v) {
        Context context = v.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        View view = createPopupWindowView(context);
        int width = (int) (240.0f * density);
        int height = (int) (160.0f * density);
        int xoff = -((width - v.getWidth()) / 2);
        popupWindow = new PopupWindow(view, width, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(v, xoff, 0);
    }


    /**
     * Inflates a ListView over relationTables; tapping a row passes that adapter item, a Table, to
     * openChildTable.
     */
    private View createChildWindowView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.popup_tool_layout_sidebar_child,
                null, false);
        ListView toolGridView = (ListView) view.findViewById(R.id.gl_tool_sidebar_listview);

        toolGridView.setAdapter(new PropertyChildAdapter(context, relationTables));

        toolGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Table tableB = (Table) parent.getAdapter().getItem(position);
                openChildTable(tableB);

            }
        });

        return view;
    }

    /**
     * Opens the given sub-table for the current row: finds the relation, reads the linking value,
     * trims later slots and the parent stack, then places a form or list according to the relation
     * type.
     */
    private void openChildTable(Table tableB) {

        Table tableA = DataManager.getInstance().getTableByName(tableName);
        // Relations are looked up by the name "<parent table id>-<child table id>".
        TableRelation tableRelation = DataManager.getInstance().getRelationByRelationName(tableA.getTableId() + "-" + tableB.getTableId());


        if (childPopupWindow != null && childPopupWindow.isShowing()) {
            childPopupWindow.dismiss();
        }
        /**关系参数A实体的属性值*/
        String keyValue = tableRelation.getRelationParameterValue(dataRow);

        // Stops with an alert before any fragment or stack change when the current row has no
        // value for the linking field.
        if (TextUtils.isEmpty(keyValue)) {
            AlertDialogs.getInstance().showAlertDialog(getContext(), getResources().getString(R.string.app_name), "主子表关联字段[" + tableRelation.getRelationParameterA() + "]的值为空,无法打开子表");
            return;
        }


        // Same cleanup as back(), except that this fragment stays in place.
        List<ParentTableBean> parentTableBeans = new ArrayList<>();
        Fragment childFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
        Fragment thirdFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
        if (formViewId == R.id.fl_layout_sidebar_form) {
            if (childFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(childFragment).commitAllowingStateLoss();
            }
            if (thirdFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(thirdFragment).commitAllowingStateLoss();
            }
        } else if (formViewId == R.id.fl_layout_sidebar_form_child) {
            if (thirdFragment != null) {
                activity.getSupportFragmentManager().beginTransaction().remove(thirdFragment).commitAllowingStateLoss();
            }
        }

        /**移除当前的*/
        for (ParentTableBean bean : activity.getParentTableBeans()
        ) {
            if (bean.getParentTableName().equals(tableName)) {
                break;
            }
            parentTableBeans.add(bean);
        }
        activity.getParentTableBeans().clear();
        activity.getParentTableBeans().addAll(parentTableBeans);
        /** 先关闭当前面板 */
        InputTemplate.closeLastPanel();

        // Type "0" shows the child as a single form record and type "1" as a list; for any other
        // type only the cleanup above has happened.
        if (tableRelation.getRelationType().equals("0")) {
            /**子表是属性*/
            activity.getParentTableBeans().add(new ParentTableBean(primaryKeyFieldName, primaryKeyValue, tableName, 0));
            /***********************检查子表是否有数据，没有的话新增一条************************************/
            String[] pks = tableRelation.getRelationParameterB().split(",");
            String[] pkvs = keyValue.split(",");
            String filter = "";
            int i;
            for (i = 0; i < pks.length; i++) {
                if (i == pks.length - 1) {
                    filter += pks[i] + "='" + pkvs[i].replace("'", "''") + "'";
                } else {
                    filter += pks[i] + "='" + pkvs[i].replace("'", "''") + "' and ";
                }
            }
            // The filter pairs linking fields with values by index and doubles single quotes, e.g.
            // fields "GUID" and value "a'b" give GUID='a''b'; two pairs are joined with " and ".
            RecordSet recordSet = tableB.Query("*", filter);

            // When the child has no matching record, one is created so the child form has a row to
            // load.
            if (recordSet == null || recordSet.size() == 0) {
                /**子表记录为空，新增一条记录带入联动字段的值*/
                DataRow dataRow = new DataRow(tableB.getTableName());
                // Copies each linking value into the new row so it matches the filter used to open
                // it.
                for (i = 0; i < pks.length; i++) {
                    dataRow.setValue(pks[i], pkvs[i]);
                }
                // A fresh random mzguid is set only when the child table declares that field.
                StructField structField = tableB.getStructField("mzguid");
                if (structField != null) {
                    dataRow.setValue("mzguid", UUID.randomUUID().toString());
                }

                List<DataRow> dataRowList = new ArrayList<>();
                dataRowList.add(dataRow);
                // Auto-fill and calculation run against the main map control on a one-element
                // list, and the row is saved afterwards so the filled values are stored.
                MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
                /**自动填写属性，和计算*/
                autoFillAttributeBiz.autoFill(mapControl, tableB, dataRowList);
                autoFillAttributeCalcBiz.autoFillCal(mapControl, tableB, dataRowList);
                // Saving here means the child form loaded next finds this record through the same
                // filter.
                dataRowList.get(0).save();
            }
            /***********************************************************************************/
            if (formViewId == R.id.fl_layout_sidebar_form && activity.getParentTableBeans().size() == 2) {
                /**左侧*/
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_child, createInstance(tableB.getTableName(), keyValue, tableRelation.getRelationParameterB(), R.id.fl_layout_sidebar_form_child)).commit();
            } else if (formViewId == R.id.fl_layout_sidebar_form) {
                /**左侧没有子表*/
                activity.getSupportFragmentManager().beginTransaction().remove(DeailsSidebarFormFragment.this).commitAllowingStateLoss();
                // The branch just above puts the child form in the child slot when this form is in
                // the left slot and the stack holds exactly two entries after the push; here, for
                // the left slot otherwise, this fragment is removed and the child form replaces
                // it; from any other slot the child form goes to the third slot. The child is
                // keyed by relation parameter B as field names and keyValue as values.
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form, createInstance(tableB.getTableName(), keyValue, tableRelation.getRelationParameterB(), R.id.fl_layout_sidebar_form)).commit();
            } else {
                /**上侧，替换右侧*/
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_third, createInstance(tableB.getTableName(), keyValue, tableRelation.getRelationParameterB(), R.id.fl_layout_sidebar_form_third)).commit();

            }

        } else if (tableRelation.getRelationType().equals("1")) {
            /**子表是列表*/
            activity.getParentTableBeans().add(new ParentTableBean(primaryKeyFieldName, primaryKeyValue, tableName, 1));

            // For a list relation the current table is pushed with type 1 before the list fragment
            // is placed.
            InputTemplate.closeLastPanel();
            // A single stack entry means this left-slot form has no ancestors, so the list
            // replaces it in the left slot; a left slot with ancestors keeps the form and puts the
            // list in the child slot; from other slots this fragment is removed and the list goes
            // to the child slot.
            if (formViewId == R.id.fl_layout_sidebar_form && activity.getParentTableBeans().size() == 1) {
                //左侧弹出一个列表，左侧只剩下列表
                DeailsSidebarChildListFragment deailsSidebarChildListFragment = DeailsSidebarChildListFragment.createInstance(tableB.getTableName(), tableRelation.getRelationParameterB(), keyValue, R.id.fl_layout_sidebar_form);
                // Removal and replacement are separate transactions; the removal allows state
                // loss, while the replace uses plain commit.
                activity.getSupportFragmentManager().beginTransaction().remove(DeailsSidebarFormFragment.this).commitAllowingStateLoss();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form, deailsSidebarChildListFragment).commit();

            } else if (formViewId == R.id.fl_layout_sidebar_form) {
                //左侧只剩下当前表单，弹出子表列表
                DeailsSidebarChildListFragment deailsSidebarChildListFragment = DeailsSidebarChildListFragment.createInstance(tableB.getTableName(), tableRelation.getRelationParameterB(), keyValue, R.id.fl_layout_sidebar_form_child);
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_child, deailsSidebarChildListFragment).commit();
            } else {
                DeailsSidebarChildListFragment deailsSidebarChildListFragment = DeailsSidebarChildListFragment.createInstance(tableB.getTableName(), tableRelation.getRelationParameterB(), keyValue, R.id.fl_layout_sidebar_form_child);
                activity.getSupportFragmentManager().beginTransaction().remove(DeailsSidebarFormFragment.this).commitAllowingStateLoss();
                activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_child, deailsSidebarChildListFragment).commit();

            }

        }
    }


    /**
     * Builds the "more" grid from the table's tools starting at index 3, because initToolView
     * shows the first three as buttons, e.g. five tools put indices 3 and 4 in the popup.
     */
    private View createPopupWindowView(Context context) {
        /** 更多工具下拉框 */
        View view = LayoutInflater.from(context).inflate(R.layout.popup_tool_layout_sidebar_form,
                null, false);
        GridView toolGridView = (GridView) view.findViewById(R.id.gl_tool_sidebar_form);
        Table table = DataManager.getInstance().getTable(tableName);
        List<String> toolList = table.getStructInfo().getTableTools();

        List<DetailsMenusBean> detailsMenusBeans = new ArrayList<>();
        for (int i = 3; i < toolList.size(); i++) {
            detailsMenusBeans.add(new DetailsMenusBean(1, toolList.get(i), initDetailsImg(toolList.get(i))));
        }
        toolGridView.setAdapter(new PropertyToolAdapter(context, detailsMenusBeans));
        toolGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DetailsMenusBean detailsMenusBean = (DetailsMenusBean) parent.getAdapter().getItem(position);
                // Items whose isEmpty is true do nothing and keep the popup open.
                if (detailsMenusBean.isEmpty()) {
                    return;
                }
                toolListener(detailsMenusBean.getMenuName());
                // popupWindow is always assigned by openTools before this view can receive clicks.
                popupWindow.dismiss();

            }
        });
        return view;
    }


    /**
     * Maps a tool name to its popup icon using the same names as initToolImg; unknown names get
     * the generic tool icon instead of being left unset.
     */
    private int initDetailsImg(String s) {
        int imgId;
        switch (s) {
            case "拍照":
                imgId = R.drawable.ic_picture_pressed_a;
                break;
            case "浏览照片":
                imgId = R.drawable.ic_showphoto_pressed;
                break;
            case "数据检查":
                imgId = R.drawable.ic_data_check_normal;
                break;
            case "获取面积":
                imgId = R.drawable.ic_gain_arealength_normal;
                break;
            case "获取坐标":
                imgId = R.drawable.ic_get_coordinate_normal;
                break;
            case "自动填写":
                imgId = R.drawable.ic_field_pressed;
                break;
            default:
                imgId = R.drawable.ic_property_tool_button_pressed;
                break;
        }
        return imgId;
    }

    /**
     * Passed to the per-table cell listener so it can redraw all cell states and values, or only
     * the cell of one field.
     */
    private IFormViewRefresh formViewRefresh = new IFormViewRefresh() {
        @Override
        public void refresh() {
            formView.refreshValueCellStateAndValue();
        }

        @Override
        public void refresh(String fieldName) {
            formView.refreshValueCell(tableName, fieldName);
        }
    };
    /**
     * 当前表就是详情页的表
     **/
    private IUniFormViewListener formViewListener = new IUniFormViewListener() {
        @Override
        public void onclickLabelCell(UniLabelCell labelCell, View labelView) {

        }

        @Override
        public void onPreDrawCell(UniCell cell, View cellView) {

        }

        // Finds the parent slot's fragment (left for a child-slot form, child for a third-slot
        // form) and, when it is a list fragment, refreshes that list with the changed field and
        // value; a left-slot form has no parent to refresh.
        @Override
        public void afterCellChanged(UniCell cell, String newValue) {
            Fragment fragment = null;
            // 父表单刷新
            if (formViewId == R.id.fl_layout_sidebar_form_child) {
                fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form);

            } else if (formViewId == R.id.fl_layout_sidebar_form_third) {
                fragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);

            }
            if (fragment != null && fragment instanceof DeailsSidebarChildListFragment) {
                DeailsSidebarChildListFragment deailsSidebarChildListFragment = (DeailsSidebarChildListFragment) fragment;
                // The cast assumes every changed cell reported here is a value cell.
                UniValueCell valueCell = (UniValueCell) cell;
                deailsSidebarChildListFragment.refreshListByfield(valueCell.getField(), newValue);
            }

            // 用户代码
            if (formCellValueChangeListen != null) {
                UniValueCell valueCell = (UniValueCell) cell;
                DataRow dataRow = formView.getForm().getDataRow(tableName, 0);
                // The listener gets the current first row and the refresh callback; a true result
                // makes the form re-read all cell values.
                boolean needRefresh = formCellValueChangeListen.afterCellChanged(getActivity(), valueCell.getField(), newValue, dataRow, formViewRefresh);
                if (needRefresh) {
                    formView.invalidateCellValues();
                }
            }
        }

        @Override
        public boolean beforeCellChanged(UniValueCell cell) {
            // Always returns false, so no cell is vetoed at this stage.
            return false;
        }

        // Returns whatever the registered listener's beforeCellChanged returns, or false when no
        // listener exists for this table.
        @Override
        public boolean onCellChanging(UniValueCell cell, String newValue) {
            boolean result = false;
            // 用户代码
            if (formCellValueChangeListen != null) {
                DataRow dataRow = formView.getForm().getDataRow(tableName, 0);
                String fieldName = cell.getField();
                result = formCellValueChangeListen.beforeCellChanged(getActivity(), fieldName, newValue, dataRow, formViewRefresh);
            }

            return result;
        }

        @Override
        public void onClickUnEditableCell(UniValueCell cell) {

        }

        @Override
        public void openPanel(Uni_BasePanel panel) {

        }

        @Override
        public void openFragment(Uni_BaseFragment fragment) {

        }
    };


    /**
     * Fragments need a public no-argument constructor; callers configure instances through
     * createInstance.
     */
    public DeailsSidebarFormFragment() {
    }

    /**
     * The key field is left as set by setTableName: the table's auto-increment field, or "PK_UID"
     * when the table is unknown.
     */
    public static DeailsSidebarFormFragment createInstance(String tableName, String primaryKeyValue, int formViewId) {

        DeailsSidebarFormFragment deailsSidebarFormFragment = new DeailsSidebarFormFragment();
        deailsSidebarFormFragment.setTableName(tableName);
        deailsSidebarFormFragment.setPrimaryKeyValue(primaryKeyValue);
        deailsSidebarFormFragment.setFormViewId(formViewId);
        return deailsSidebarFormFragment;
    }

    /**
     * setPrimaryKeyFieldName must come after setTableName, because setTableName overwrites the key
     * field name.
     */
    public static DeailsSidebarFormFragment createInstance(String tableName, String primaryKeyValue, String primaryKeyFieldName, int formViewId) {

        DeailsSidebarFormFragment deailsSidebarFormFragment = new DeailsSidebarFormFragment();
        deailsSidebarFormFragment.setTableName(tableName);
        deailsSidebarFormFragment.setPrimaryKeyValue(primaryKeyValue);
        deailsSidebarFormFragment.setFormViewId(formViewId);
        deailsSidebarFormFragment.setPrimaryKeyFieldName(primaryKeyFieldName);
        return deailsSidebarFormFragment;
    }


    /**
     * Also sets title and the default key field from the table; a name DataManager does not know
     * keeps the raw name as title and leaves the key field unchanged.
     */
    public void setTableName(String tableName) {

        this.tableName = tableName;
        this.title = tableName;

        Table table = DataManager.getInstance().getTableByName(tableName);

        if (table != null) {
            this.primaryKeyFieldName = table.getAutoIncrementField();
            this.title = table.toString();
        }
    }

    public void setPrimaryKeyValue(String primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }

    public void setPrimaryKeyFieldName(String primaryKeyFieldName) {
        this.primaryKeyFieldName = primaryKeyFieldName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_sidebar_form_layout, container, false);

        // Must precede initView, since loading data and the click handlers use the activity field.
        activity = (DetailsActivity) getActivity();
        initView(view);
        // Registers this fragment on the application stack; onDestroy removes it again.
        MapzoneApplication.getInstance().addStack(this);
        autoFillAttributeBiz = new AutoFillAttributeBiz();
        autoFillAttributeBiz.setType(AutoFillAttributeBiz.EDITING_TYPE_ADD);

        autoFillAttributeCalcBiz = new AutoFillAttributeCalcBiz();
        autoFillAttributeCalcBiz.setType(AutoFillAttributeCalcBiz.EDITING_TYPE_ADD);

        MZLog.MZStabilityLog("DeailsSidebarFormFragment，执行侧栏表单");
        return view;
    }

    private void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_title_sidebar_form);
        // The full-screen button is always hidden in this sidebar form.
        view.findViewById(R.id.fl_button_full_screen_sidebar_form).setVisibility(View.GONE);
        view.findViewById(R.id.fl_button_back_sidebar_form).setOnClickListener(viewListen);
        childTableView = view.findViewById(R.id.fl_button_child_table_sidebar_form);
        childTableView.setOnClickListener(viewListen);
        childNameView = (TextView) view.findViewById(R.id.fl_button_child_table_name);
        tvTitle.setText(title);
        ScrollFormView scrollFormView = (ScrollFormView) view.findViewById(R.id.auto_from_view);
        formView = scrollFormView.getFormView();

        // Stays null when formViewId matches none of the three slots, and is then passed to
        // setPanelParentView as null.
        FrameLayout frameLayout = null;

        // 父界面指定
        if (formViewId == R.id.fl_layout_sidebar_form_child) {
            frameLayout = (FrameLayout) getActivity().findViewById(R.id.fl_layout_sidebar_form_child);
            formView.setKeyboardShowLayoutId(R.dimen.layout_id_middle_fragmet);
        } else if (formViewId == R.id.fl_layout_sidebar_form) {
            frameLayout = (FrameLayout) getActivity().findViewById(R.id.fl_layout_sidebar_form);
            formView.setKeyboardShowLayoutId(R.dimen.layout_id_lef_fragmet);
        } else if (formViewId == R.id.fl_layout_sidebar_form_third) {
            frameLayout = (FrameLayout) getActivity().findViewById(R.id.fl_layout_sidebar_form_third);
            formView.setKeyboardShowLayoutId(R.dimen.layout_id_right_fragmet);
        }
        formView.setPanelParentView(frameLayout);
        // Data is loaded before the listener is attached, so the initial load does not go through
        // formViewListener.
        loadViewAndData(formView);
        formView.setFormViewListener(formViewListener);

        // Tool buttons are set up last because they need the tool list of the table loaded above.
        initToolView(view);
    }

    /**
     * Builds or fetches the form layout, loads the row matching the key filter, caches its first
     * row and mzguid, finds the sub-tables, sets the child-table button and fetches this table's
     * cell listener; refresh calls it again when the record changes.
     */
    private void loadViewAndData(UniFormView formView) {
        formView.setContentFitToView(true);
        form = getUniForm(formView.getWidth());
        formView.prepareView(form);
        formView.loadData(tableName, getQueryFilter());

        // The first row is kept for tools and as the source of child-table linking values.
        dataRow = form.getDataRow(tableName, 0);
        mzguid = dataRow.getValue("mzguid");
        Table table = DataManager.getInstance().getTable(tableName);

        /** 寻找子表和检查是否显示子表信息 */
        relationTables = new ArrayList<>();
        String tableId = table.getTableId();
        // Replaces the empty list just created with the DataManager result for this table id.
        relationTables = DataManager.getInstance().getSubRelationTables(tableId);

        /** 是否显示子表 */
        String isShow = table.getStructInfo().getShowChildTable();

        // An empty or "0" show flag hides the child button; otherwise it is shown only when
        // sub-tables exist, and its label gets the table name only when there is exactly one.
        if (TextUtils.isEmpty(isShow) || isShow.equals("0")) {
            childTableView.setVisibility(View.GONE);
        } else {
            if (relationTables.size() > 0) {
                childTableView.setVisibility(View.VISIBLE);
            } else {
                childTableView.setVisibility(View.GONE);
            }
            if (relationTables.size() == 1) {
                childNameView.setText(Utils.getTableShowName(relationTables.get(0)));
            }
        }
        // Looked up by table id; every use of this listener checks it for null first.
        formCellValueChangeListen = MapzoneApplication.getInstance().getFormCellValueChangeListen(tableId);
    }

    @NonNull
    private String getQueryFilter() {
        MZLog.MZStabilityLog("DeailsSidebarFormFragment，执行getQueryFilter primaryKeyFieldName ："+primaryKeyFieldName+" primaryKeyValue: "+primaryKeyValue);
        String[] split = primaryKeyFieldName.split(",");
        String[] split1 = primaryKeyValue.split(",");
        String filter = "";
        for (int i = 0; i < split.length; i++) {
            if (i == split.length - 1) {
                filter += split[i] + "='" + split1[i].replace("'", "''") + "'";
            } else {
                filter += split[i] + "='" + split1[i].replace("'", "''") + "' and ";
            }
        }
        return filter;
    }


    /**
     * 获取UI。如果子定义，则需要重载此函数
     *
     * @param width : 控件宽度值
     */
    protected UniForm getUniForm(int width) {
        String formTableName = getFormTableName();
        UniForm uniForm = DataManager.getInstance().getForm(formTableName);
        // A stored form named by getFormTableName wins; otherwise one is parsed from the table
        // with the field count per row taken from the width.
        if (uniForm == null) {
            TableFormParser parser = new TableFormParser();
            parser.setFieldCountInPerRow(getRowWidth(width));

            uniForm = parser.ParserFrom(tableName);

        }
        return uniForm;
    }

    /**
     * Photos are keyed by the row's mzguid, falling back to the primary key value when mzguid is
     * empty.
     */
    private String getAdjunctMzguid() {
        if (TextUtils.isEmpty(mzguid)) {
            return primaryKeyValue;
        }
        return mzguid;
    }

    /**
     * Name under which a stored sidebar form is looked up, e.g. "T1" gives "T1-side"; subclasses
     * can override it.
     */
    protected String getFormTableName() {
        return tableName + "-side";
    }

    /**
     * Allows one field per 300dp of form width, at least one, e.g. density 2 and width 1300px give
     * 1300 / 600 = 2, and width 0 gives 1.
     */
    private int getRowWidth(int formWidth) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        float density = displayMetrics.density;

        return Math.max(1, formWidth / (int) (300 * density));

    }

    /**
     * 设置新数据
     *
     * @param dataId 主键值
     */
    public void refresh(String tableName, String dataId) {
        // A changed table needs the widgets rebuilt; the same table only needs cell values and
        // states refreshed.
        boolean isrefesh = false;
        if (!tableName.equals(this.tableName)) {
            isrefesh = true;
        }
        // setTableName runs first so the title and default key field match the new table before it
        // is displayed and queried.
        setTableName(tableName);
        tvTitle.setText(title);
        setPrimaryKeyValue(dataId);
        loadViewAndData(formView);
        if (isrefesh) {
            formView.createAllWidgets();
        } else {
            formView.refreshValueCellStateAndValue();
        }

    }

    /**
     * Three tool slots, each holding the container, its icon and its text view.
     */
    private View[][] toolsView = new View[3][3];

    /**
     * Falls back to configuration-driven default tools when the table declares none, shows the
     * first three in the button slots, and shows the "more" button when there are more than three.
     */
    private void initToolView(View view) {
        Table table = DataManager.getInstance().getTable(tableName);
        List<String> toolList = table.getStructInfo().getTableTools();

        if (toolList == null || toolList.size() == 0) {
            if (APPConfiguration.DetailSettings.isShowCamera) {
                toolList.add("拍照");
            }
            if (APPConfiguration.DetailSettings.isShowPhotos) {
                toolList.add("浏览照片");
            }
            if (APPConfiguration.DetailSettings.isShowDataCheck) {
                toolList.add("数据检查");
            }
            if (APPConfiguration.DetailSettings.isShowGetAreaLength) {
                toolList.add("获取面积");
            }
            if (APPConfiguration.DetailSettings.isShowGetCoordinate) {
                toolList.add("获取坐标");
            }
            if (APPConfiguration.DetailSettings.isShowDetailAutoFillFields) {
                toolList.add("自动填写");
            }

        }

        toolsView[0][0] = view.findViewById(R.id.fl_button_tools_sidebar_form_one);
        toolsView[0][1] = view.findViewById(R.id.fl_button_tools_sidebar_form_one_img);
        toolsView[0][2] = view.findViewById(R.id.fl_button_tools_sidebar_form_one_text);
        toolsView[1][0] = view.findViewById(R.id.fl_button_tools_sidebar_form_two);
        toolsView[1][1] = view.findViewById(R.id.fl_button_tools_sidebar_form_two_img);
        toolsView[1][2] = view.findViewById(R.id.fl_button_tools_sidebar_form_two_text);
        toolsView[2][0] = view.findViewById(R.id.fl_button_tools_sidebar_form_three);
        toolsView[2][1] = view.findViewById(R.id.fl_button_tools_sidebar_form_three_img);
        toolsView[2][2] = view.findViewById(R.id.fl_button_tools_sidebar_form_three_text);
        /** 最多显示三个 */
        int max = 3;
        if (toolList.size() < max) {
            max = toolList.size();
        }
        String tableTool;

        for (int i = 0; i < max; i++) {
            tableTool = toolList.get(i);
            toolsView[i][0].setVisibility(View.VISIBLE);
            // The tag carries the tool name that toolViewListener reads back.
            toolsView[i][0].setTag(tableTool);
            toolsView[i][0].setOnClickListener(toolViewListener);
            toolsView[i][1].setVisibility(View.VISIBLE);
            toolsView[i][2].setVisibility(View.VISIBLE);
            ((TextView) toolsView[i][2]).setText(tableTool);
            /** 设置图片 */
            initToolImg((ImageView) toolsView[i][1], tableTool);
        }
        /** 其余工具放到更多里 */

        if (toolList.size() > max) {
            // The "more" button goes through viewListen, which gives ChildTableListen a chance and
            // otherwise opens the popup of tools from index 3 on.
            View v = view.findViewById(R.id.fl_button_tools_sidebar_form_more);
            v.setVisibility(View.VISIBLE);
            v.setOnClickListener(viewListen);
        }
    }

    /**
     * Sets the slot icon for known tool names; unknown names keep whatever image the layout
     * supplies.
     */
    private void initToolImg(ImageView imageView, String tableTool) {
        /** 工具栏图标 */

        switch (tableTool) {
            case "拍照":
                imageView.setImageResource(R.drawable.ic_picture_pressed_a);
                break;
            case "浏览照片":
                imageView.setImageResource(R.drawable.ic_showphoto_pressed);
                break;
            case "数据检查":
                imageView.setImageResource(R.drawable.ic_data_check_normal);
                break;
            case "获取面积":
                imageView.setImageResource(R.drawable.ic_gain_arealength_normal);
                break;
            case "获取坐标":
                imageView.setImageResource(R.drawable.ic_get_coordinate_normal);
                break;
            case "自动填写":
                imageView.setImageResource(R.drawable.ic_field_pressed);
                break;
            default:
                break;
        }
    }

    /**
     * 工具栏监听
     **/
    private View.OnClickListener toolViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Reads the tool name stored by initToolView and dispatches it like a popup item.
            String tableTool = (String) view.getTag();
            toolListener(tableTool);
        }
    };

    /**
     * Runs a tool by name for both the buttons and the popup; photo tools use getAdjunctMzguid as
     * key, while the data check and coordinate tools use the same filter that loaded the row, and
     * unknown names do nothing.
     */
    private void toolListener(String tableTool) {
        switch (tableTool) {
            case "拍照":
                // 拍照
                ToolBoxHelper.takePicture(DeailsSidebarFormFragment.this.getActivity(), getAdjunctMzguid(), tableName, dataRow);
                break;
            case "浏览照片":
                ToolBoxHelper.browsePictures(getActivity(), tableName, getAdjunctMzguid());
                break;
            case "数据检查":
                // 数据检查
                String filter = getQueryFilter();
                DetailsActivity.doDataCheck(getActivity(), tableName, filter);
                break;
            case "获取面积":
                DetailsActivity.getAreaAndLength(formView, tableName);
                break;
            case "获取坐标":
                DetailsActivity.showCoordinateInfo(formView, tableName, getQueryFilter());
                break;
            case "自动填写":
                /** 自动填写 */
                DetailsActivity.updateAutoFillFieldsInfo(formView, tableName);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Matches the addStack call in onCreateView.
        MapzoneApplication.getInstance().removeStack(this);
        super.onDestroy();
    }

    /**
     * Must be set before onCreateView, since initView and loadViewAndData read it to choose the
     * slot behaviour.
     */
    public void setFormViewId(int formViewId) {
        this.formViewId = formViewId;
    }
}
