/*
 * Shows one record of a table as an editable form in one of three sidebar slots (the first, the
 * middle "child" slot or the third slot), locating the record by one or more comma-separated key
 * fields and values. onCreateView builds or reuses a UniForm, loads the row through an SQL-style
 * filter and sets up the child-table button and the tool buttons. Opening a related table records
 * this table as a ParentTableBean in the activity's shared parent list. It then puts a new form or
 * a SidebarChildListFragment into a slot, and back() trims that same list and removes slots. Cell
 * edits go to a per-table IFormCellValueChangeListen and to a child list fragment in the preceding
 * slot. The factory must set the table, key and slot id before the view is created.
 */
package cn.dradavo.mapzone.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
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
import cn.dradavo.mapzone.activity.BaseMainActivity;
import cn.dradavo.mapzone.activity.DetailsActivity;
import cn.dradavo.mapzone.activity.MainActivity;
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

public class SidebarFormFragment extends Fragment {
    /**
     * Host activity, set in onCreateView; it owns the parent-table list that this fragment reads
     * and rewrites when navigating.
     */
    private BaseMainActivity activity;
    private String tableName;
    private String primaryKeyValue;
    /**
     * Default key field, but setTableName replaces it with the table's auto-increment field
     * whenever the table is known; a comma-separated list is allowed for composite keys.
     */
    private String primaryKeyFieldName = "PK_UID";
    private UniFormView formView;
    private String title;
    /**
     * Read from the loaded row; tool actions prefer it over primaryKeyValue as the attachment key.
     */
    private String mzguid;
    private PopupWindow popupWindow;
    private PopupWindow childPopupWindow;
    private ArrayList<Table> relationTables;
    /**
     * Id of the sidebar slot that hosts this fragment; it selects the container, the keyboard
     * layout and which other slots navigation touches.
     */
    private int formViewId;
    private View childTableView;
    private TextView childNameView;
    private TextView tvTitle;
    private IFormCellValueChangeListen formCellValueChangeListen;
    /**
     * Cached form definition; it is only rebuilt after refresh() nulls it for a different table.
     */
    private UniForm form;
    /**
     * Three tool slots, each holding the clickable container, its icon and its label, in that
     * order.
     */
    private View[][] toolsView = new View[3][3];

    private AutoFillAttributeBiz autoFillAttributeBiz;
    private AutoFillAttributeCalcBiz autoFillAttributeCalcBiz;
    private DataRow dataRow;

    /**
     * The key field name comes from the table's auto-increment field (set inside setTableName), or
     * stays "PK_UID" if the table is not found.
     */
    public static SidebarFormFragment createInstance(String tableName, String primaryKeyValue, int formViewId) {
        SidebarFormFragment childFragment = new SidebarFormFragment();
        childFragment.setTableName(tableName);
        childFragment.setPrimaryKeyValue(primaryKeyValue);
        childFragment.setFormViewId(formViewId);
        return childFragment;
    }

    public static SidebarFormFragment createInstance(String tableName, String primaryKeyValue, String primaryKeyFieldName, int formViewId) {
        SidebarFormFragment childFragment = new SidebarFormFragment();
        childFragment.setTableName(tableName);
        childFragment.setPrimaryKeyValue(primaryKeyValue);
        childFragment.setFormViewId(formViewId);
        // Must run after setTableName, because setTableName overwrites primaryKeyFieldName with
        // the table's auto-increment field.
        childFragment.setPrimaryKeyFieldName(primaryKeyFieldName);
        return childFragment;
    }

    public void setTableName(String tableName) {
        MZLog.MZStabilityLog("");
        this.tableName = tableName;
        // Title falls back to the raw table name when DataManager has no such table.
        title = this.tableName;
        Table table = DataManager.getInstance().getTableByName(this.tableName);
        if (table != null) {
            primaryKeyFieldName = table.getAutoIncrementField();
            title = table.toString();
        }
    }

    public void setPrimaryKeyValue(String primaryKeyValue) {
        this.primaryKeyValue = primaryKeyValue;
    }


    public void setPrimaryKeyFieldName(String primaryKeyFieldName) {
        this.primaryKeyFieldName = primaryKeyFieldName;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sidebar_form_layout, container, false);
        // Cast assumes every host activity is a BaseMainActivity; the parent-table list and
        // fragment manager used later come from it.
        activity = (BaseMainActivity) getActivity();
        initView(view);
        // Paired with onDestroy, which sets the shared flag back to "1" when this fragment goes
        // away.
        MainActivity.showType = "2";
        // Registered in the application stack here and removed in onDestroy.
        MapzoneApplication.getInstance().addStack(this);
        autoFillAttributeBiz = new AutoFillAttributeBiz();
        // Both auto-fill helpers run in add mode; they are used only when openChildTable has to
        // create a missing child record.
        autoFillAttributeBiz.setType(AutoFillAttributeBiz.EDITING_TYPE_ADD);

        autoFillAttributeCalcBiz = new AutoFillAttributeCalcBiz();
        autoFillAttributeCalcBiz.setType(AutoFillAttributeCalcBiz.EDITING_TYPE_ADD);

        MZLog.MZStabilityLog("SidebarFormFragment，执行侧栏表单");

        return view;
    }

    /**
     * Wires the header buttons, picks the container for the form's panels from formViewId, then
     * loads the form and data before the cell listener and tool buttons are attached.
     */
    private void initView(View view) {
        tvTitle = (TextView) view.findViewById(R.id.tv_title_sidebar_form);
        view.findViewById(R.id.fl_button_full_screen_sidebar_form).setOnClickListener(viewListen);
        view.findViewById(R.id.fl_button_back_sidebar_form).setOnClickListener(viewListen);
        childTableView = view.findViewById(R.id.fl_button_child_table_sidebar_form);
        childTableView.setOnClickListener(viewListen);
        childNameView = (TextView) view.findViewById(R.id.fl_button_child_table_name);

        tvTitle.setText(title);

        ScrollFormView refreshFormView = (ScrollFormView) view.findViewById(R.id.auto_from_view);
        formView = refreshFormView.getFormView();
        FrameLayout refreshComponent = null;
        // Each slot gets its own container and keyboard layout dimension; an unknown formViewId
        // leaves refreshComponent null and that null is still passed to setPanelParentView.
        if (formViewId == R.id.fl_layout_sidebar_form_child) {
            refreshComponent = (FrameLayout) getActivity().findViewById(R.id.fl_layout_sidebar_form_child);
            formView.setKeyboardShowLayoutId(R.dimen.layout_id_middle_fragmet);
        } else if (formViewId == R.id.fl_layout_sidebar_form) {
            refreshComponent = (FrameLayout) getActivity().findViewById(R.id.fl_layout_sidebar_form);
            formView.setKeyboardShowLayoutId(R.dimen.layout_id_lef_fragmet);
        } else if (formViewId == R.id.fl_layout_sidebar_form_third) {
            refreshComponent = (FrameLayout) getActivity().findViewById(R.id.fl_layout_sidebar_form_third);
            formView.setKeyboardShowLayoutId(R.dimen.layout_id_right_fragmet);
        }
        formView.setPanelParentView(refreshComponent);

        loadViewAndData(formView);
        formView.setFormViewListener(formViewListener);
        initToolView(view);
    }

    /**
     * Builds the form once, loads the row matching the key filter, caches the first row and its
     * mzguid, and decides whether the child-table button is shown.
     */
    private void loadViewAndData(UniFormView formView) {
        MZLog.MZStabilityLog("");
        formView.setContentFitToView(true);
        if (form == null) {
            // At first creation the view is usually not measured yet, so getWidth gives 0 and
            // getRowWidth falls back to one field per row.
            form = getUniForm(formView.getWidth());
            formView.prepareView(form);
        }
        formView.loadData(tableName, getQueryFilter());

        // Only row 0 is used: the key filter is expected to match a single record.
        dataRow = form.getDataRow(tableName, 0);
        mzguid = dataRow.getValue("mzguid");

        Table table = DataManager.getInstance().getTable(tableName);
        relationTables = new ArrayList<>();
        String tableId = table.getTableId();
        relationTables = DataManager.getInstance().getSubRelationTables(tableId);
        String isShow = table.getStructInfo().getShowChildTable();
        // The button is hidden when the table's showChildTable setting is empty or "0", and also
        // when the table has no sub-relations.
        if (TextUtils.isEmpty(isShow) || isShow.equals("0")) {
            childTableView.setVisibility(View.GONE);
        } else {
            if (relationTables.size() > 0) {
                childTableView.setVisibility(View.VISIBLE);
            } else {
                childTableView.setVisibility(View.GONE);
            }
            // The label is set only for a single relation, because then the button opens that
            // table directly instead of showing a list.
            if (relationTables.size() == 1) {
                childNameView.setText(Utils.getTableShowName(relationTables.get(0)));
            }
        }

        // May be null; every use of this listener below checks for null first.
        formCellValueChangeListen = MapzoneApplication.getInstance().getFormCellValueChangeListen(tableId);
    }

    @NonNull
    private String getQueryFilter() {
        MZLog.MZStabilityLog("");
        String[] filterKey = primaryKeyFieldName.split(",");
        String[] filterValue = primaryKeyValue.split(",");
        String queryFilter = "";
        for (int k = 0; k < filterKey.length; k++) {
            if (k == filterKey.length - 1) {
                queryFilter += filterKey[k] + "='" + filterValue[k].replace("'", "''") + "'";
            } else {
                queryFilter += filterKey[k] + "='" + filterValue[k].replace("'", "''") + "' and ";
            }

        }
        return queryFilter;
    }

    /**
     * Prefers a named form defined for the sidebar ("<table>-side"); if there is none, generates
     * one from the table structure with a column count that fits the view width.
     */
    protected UniForm getUniForm(int viewWidth) {
        MZLog.MZStabilityLog("");
        String formName = getFormTableName();
        UniForm form = DataManager.getInstance().getForm(formName);
        if (form == null) {
            // 获得普通表的表单
            TableFormParser parser = new TableFormParser();
            parser.setFieldCountInPerRow(getRowWidth(viewWidth));
            form = parser.ParserFrom(tableName);
        }
        return form;
    }

    /**
     * Returns mzguid, or the primary key value when mzguid is null or empty.
     */
    private String getAdjunctMzguid() {
        return TextUtils.isEmpty(mzguid) ? primaryKeyValue : mzguid;
    }

    protected String getFormTableName() {
        return tableName + "-side";
    }

    /**
     * Each form column is 300dp wide; e.g. a 1800px view at density 3 gives 1800 / 900 = 2 fields
     * per row, and anything under 900px gives 0, which is raised to 1.
     */
    private int getRowWidth(int viewWidth) {
        DisplayMetrics outMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // 每格宽300dp
        float scale = outMetrics.density;
        return Math.max(1, viewWidth / (int) (300 * scale));
    }
    //刷新
    public void refresh(String tableName, String primaryKeyValue) {
        boolean isrefesh = false;
        if (!tableName.equals(this.tableName)) {//当表不同时，重新初始化关联数据
            isrefesh = true;
            form = null;
        }
        // A null key keeps the current table name, title and key; setTableName also resets
        // primaryKeyFieldName to the table's auto-increment field.
        if (primaryKeyValue != null) {
            setTableName(tableName);
            tvTitle.setText(title);
            setPrimaryKeyValue(primaryKeyValue);
        }

        loadViewAndData(formView);
        if (isrefesh) {
            formView.createAllWidgets();
        } else {
            formView.refreshValueCellStateAndValue();
        }
    }

    private IUniFormViewListener formViewListener = new IUniFormViewListener() {
        @Override
        public void onclickLabelCell(UniLabelCell labelCell, View textView) {

        }

        @Override
        public void onPreDrawCell(UniCell cell, View cellView) {

        }

        @Override
        public void afterCellChanged(UniCell cell, String txt) {
            UniValueCell valueCell = (UniValueCell) cell;
            String field = valueCell.getField();

            // A non-empty parent list means this form was opened from a parent; the list fragment
            // in the preceding slot (the first slot for the middle form, the middle slot for the
            // third) is filtered by the edited field and value.
            if (activity.getParentTableBeans().size() > 0) {
                Fragment childFragment = null;
                if (formViewId == R.id.fl_layout_sidebar_form_child) {
                    childFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form);
                } else if (formViewId == R.id.fl_layout_sidebar_form_third) {
                    childFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
                }
                if (childFragment != null && (childFragment instanceof SidebarChildListFragment)) {
                    SidebarChildListFragment childListFragment = (SidebarChildListFragment) childFragment;
                    childListFragment.refreshListByfield(valueCell.getField(), txt);
                }
            }
            if (formCellValueChangeListen != null) {
                DataRow dataRow = formView.getForm().getDataRow(tableName, 0);
                boolean b = formCellValueChangeListen.afterCellChanged(getActivity(), field, txt, dataRow, formViewRefresh);
                // A true result from the table listener means it changed the row, so all displayed
                // cell values are redrawn.
                if (b) {
                    formView.invalidateCellValues();
                }
            }

        }

        @Override
        public boolean beforeCellChanged(UniValueCell cell) {
            return false;
        }

        @Override
        public void openPanel(Uni_BasePanel childPanel) {

        }

        @Override
        public boolean onCellChanging(UniValueCell cell, String value) {
            boolean result = false;
            if (formCellValueChangeListen != null) {
                DataRow dataRow = formView.getForm().getDataRow(tableName, 0);
                String field = cell.getField();
                result = formCellValueChangeListen.beforeCellChanged(getActivity(), field, value, dataRow, formViewRefresh);
            }
            return result;
        }

        @Override
        public void onClickUnEditableCell(UniValueCell cell) {

        }

        @Override
        public void openFragment(Uni_BaseFragment childFragment) {

        }
    };

    /**
     * Handed to the table listener so it can redraw the whole form or a single field after
     * changing the row.
     */
    private IFormViewRefresh formViewRefresh = new IFormViewRefresh() {
        @Override
        public void refresh() {
            formView.refreshValueCellStateAndValue();
        }

        @Override
        public void refresh(String field) {
            formView.refreshValueCell(tableName, field);
        }
    };


    private View.OnClickListener viewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.fl_button_full_screen_sidebar_form) {
                fullScreen();
            } else if (id == R.id.fl_button_back_sidebar_form) {
                back();
            } else if (id == R.id.fl_button_child_table_sidebar_form) {
                // An application-level ChildTableListen gets the first chance to handle the
                // button; the built-in behaviour runs only when there is none or it returns false.
                ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
                if (childTableListen == null || !childTableListen.openChildTable(activity, tableName, formView.getForm().getDataRow(tableName, 0), DataManager.getInstance().getSubRelations(tableName))) {
                    // With exactly one relation the child table opens directly; otherwise a popup
                    // list of the related tables is shown.
                    if (relationTables.size() == 1) {
                        openChildTable(relationTables.get(0));
                    } else {
                        openChildTableListView(v);
                    }
                }
            } else if (id == R.id.fl_button_tools_sidebar_form_more) {
                ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
                // Same pattern for the "more" tools button: the custom handler first, then the
                // built-in popup of extra tools.
                if (childTableListen == null || !childTableListen.openTableTools(activity, tableName, mzguid)) {
                    openTools(v);
                }
            }
        }
    };

    /**
     * Opens the detail activity configured for this table and passes table name, key value and key
     * field name so it can load the same record; the request code is 117.
     */
    private void fullScreen() {
        Intent intent = new Intent(getActivity(), APPConfiguration.DetailSettings.getActivityClass(tableName));
        Bundle bundle = new Bundle();
        bundle.putString("tableName", tableName);
        bundle.putString("PRIMARY_KEY", primaryKeyValue);
        bundle.putString("PRIMARY_NAME", primaryKeyFieldName);
        intent.putExtras(bundle);
        startActivityForResult(intent, 117);
    }

    /**
     * Closes the slots after this one, cuts the shared parent list back to the entries before this
     * table, then shows the first parent's form in the first slot or removes this fragment.
     */
    private void back() {

        MZLog.MZStabilityLog("");

        List<ParentTableBean> list = new ArrayList<>();
        Fragment childFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
        Fragment thirdFragment = activity.getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
        // The first slot clears both later slots and the middle slot clears only the third; the
        // third slot has nothing after it.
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
        // Keeps the entries before the first one naming this table; e.g. [A, B, C] with this table
        // B leaves [A], and a list without this table is kept whole.
        for (ParentTableBean tableBean : activity.getParentTableBeans()) {
            if (tableBean.getParentTableName().equals(tableName)) {
                break;
            }
            list.add(tableBean);
        }
        activity.getParentTableBeans().clear();
        activity.getParentTableBeans().addAll(list);
        InputTemplate.closeLastPanel();
        //当左侧显示表单时，如果还有父表的信息，显示父表单；否则，直接关闭页面
        if (formViewId == R.id.fl_layout_sidebar_form && activity.getParentTableBeans().size() > 0) {
            ParentTableBean parentTableBean = activity.getParentTableBeans().get(0);
            activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form,
                    SidebarFormFragment.createInstance(parentTableBean.getParentTableName(), parentTableBean.getParentPrimaryKeyValue(), parentTableBean.getParentPrimaryKeyFieldName(), R.id.fl_layout_sidebar_form)).commit();
        } else {
            activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }

    }

    /**
     * 弹出下层导航
     *
     * @param view
     */
    private void openChildTableListView(View view) {
        MZLog.MZStabilityLog("");
        // A new popup is built only if none is currently showing, so repeated taps do not stack
        // windows.
        if (childPopupWindow == null || !childPopupWindow.isShowing()) {
            Context context = view.getContext();
            float scale = context.getResources().getDisplayMetrics().density;//dp转像素

            View contentView = createChildWindowView(context);

            int width = (int) (240 * scale);
            int height = (int) (240 * scale);

            // Centres the popup under the button; e.g. at density 2 the popup is 480px wide, and a
            // 100px button gives an offset of -190.
            final int xoffsetInPixels = -((width - view.getWidth()) / 2);

            //构建popupWindow
            childPopupWindow = new PopupWindow(contentView, width, height, true);
            // A background drawable together with outside-touchable lets a tap outside the popup
            // dismiss it.
            childPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            childPopupWindow.setOutsideTouchable(true);
            childPopupWindow.setTouchable(true);
            childPopupWindow.showAsDropDown(view, xoffsetInPixels, 0);
        }
    }

    /**
     * 打开其他操作
     *
     * @param view
     */
    private void openTools(View view) {
        MZLog.MZStabilityLog("");
        Context context = view.getContext();
        float scale = context.getResources().getDisplayMetrics().density;//dp转像素

        View contentView = createPopupWindowView(context);

        int width = (int) (240 * scale);
        int height = (int) (160 * scale);

        final int xoffsetInPixels = -((width - view.getWidth()) / 2);

        //构建popupWindow
        popupWindow = new PopupWindow(contentView, width, height, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.showAsDropDown(view, xoffsetInPixels, 0);
    }

    /**
     * Lists relationTables in a ListView, and a tap opens that table through openChildTable.
     */
    private View createChildWindowView(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_tool_layout_sidebar_child, null, false);
        ListView listView = (ListView) contentView.findViewById(R.id.gl_tool_sidebar_listview);
        listView.setAdapter(new PropertyChildAdapter(context, relationTables));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Table tableB = (Table) parent.getAdapter().getItem(position);
                openChildTable(tableB);
            }
        });

        return contentView;
    }

    /**
     * Finds the relation by the id pair "<this table id>-<child table id>" and computes the child
     * key from the cached row. Depending on the relation type it opens a single child form (type
     * "0") or a child list (type "1"), after clearing later slots and trimming the parent list as
     * back() does.
     */
    private void openChildTable(Table tableB) {
        MZLog.MZStabilityLog("");
        Table tableA = DataManager.getInstance().getTableByName(tableName);

        TableRelation relation = DataManager.getInstance().getRelationByRelationName(tableA.getTableId() + "-" + tableB.getTableId());
        if (childPopupWindow != null && childPopupWindow.isShowing()) {
            childPopupWindow.dismiss();
        }

        // An empty relation value means the parent field that links the tables is blank, and the
        // child cannot be opened; the else branch at the end shows an alert instead.
        String primaryKeyValueB = relation.getRelationParameterValue(dataRow);
        if (!TextUtils.isEmpty(primaryKeyValueB)) {
            List<ParentTableBean> list = new ArrayList<>();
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
            for (ParentTableBean tableBean : activity.getParentTableBeans()) {
                if (tableBean.getParentTableName().equals(tableName)) {
                    break;
                }
                list.add(tableBean);
            }
            activity.getParentTableBeans().clear();
            activity.getParentTableBeans().addAll(list);
            InputTemplate.closeLastPanel();


            // Type "0": one child record per parent. This table is pushed onto the parent list
            // before the child form opens, so back() and afterCellChanged can find it.
            if (relation.getRelationType().equals("0")) {
                activity.getParentTableBeans().add(new ParentTableBean(primaryKeyFieldName, primaryKeyValue, tableName, 0));
                // The child-side fields (parameter B) are paired by position with the
                // comma-separated relation values, and quotes are escaped as in getQueryFilter.
                String[] filterKey = relation.getRelationParameterB().split(",");
                String[] filterValue = primaryKeyValueB.split(",");
                //判断子表数据是否存在，不存在新建，存在打开表单
                String sql = "";
                for (int k = 0; k < filterKey.length; k++) {
                    if (k == filterKey.length - 1) {
                        sql += filterKey[k] + "='" + filterValue[k].replace("'", "''") + "'";
                    } else {
                        sql += filterKey[k] + "='" + filterValue[k].replace("'", "''") + "' and ";
                    }

                }
                RecordSet recordSet = tableB.Query("*", sql);
                // A missing child record is created at once with the link fields filled in, a
                // fresh mzguid when the child table has that field, and the auto-fill and
                // calculated attributes, then saved, so the new form has a row to load.
                if (recordSet == null || recordSet.size() == 0) {
                    DataRow dataRow = new DataRow(tableB.getTableName());
                    for (int k = 0; k < filterKey.length; k++) {
                        dataRow.setValue(filterKey[k], filterValue[k]);
                    }
                    StructField structField = tableB.getStructField("mzguid");
                    if (structField != null) {
                        dataRow.setValue("mzguid", UUID.randomUUID().toString());
                    }
                    List<DataRow> dataRows = new ArrayList<>();
                    dataRows.add(dataRow);
                    MapControl mapControl = MapzoneApplication.getInstance().getMainMapControl();
                    autoFillAttributeBiz.autoFill(mapControl, tableB, dataRows);
                    autoFillAttributeCalcBiz.autoFillCal(mapControl, tableB, dataRows);
                    dataRows.get(0).save();
                }
                // From the first slot, a parent list of two entries puts the child form in the
                // middle slot; any other size replaces the first slot itself. From other slots the
                // child form goes to the third slot.
                if (formViewId == R.id.fl_layout_sidebar_form && activity.getParentTableBeans().size() == 2) {
                    // The child form uses relation parameter B as its key field list and the
                    // relation values as its key, so getQueryFilter in the new fragment finds the
                    // record.
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_child,
                            SidebarFormFragment.createInstance(tableB.getTableName(), primaryKeyValueB, relation.getRelationParameterB(), R.id.fl_layout_sidebar_form_child)).commit();
                } else if (formViewId == R.id.fl_layout_sidebar_form) {
                    activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form,
                            SidebarFormFragment.createInstance(tableB.getTableName(), primaryKeyValueB, relation.getRelationParameterB(), R.id.fl_layout_sidebar_form)).commit();
                } else {
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_third,
                            SidebarFormFragment.createInstance(tableB.getTableName(), primaryKeyValueB, relation.getRelationParameterB(), R.id.fl_layout_sidebar_form_third)).commit();
                }

            } else if (relation.getRelationType().equals("1")) {
                activity.getParentTableBeans().add(new ParentTableBean(primaryKeyFieldName, primaryKeyValue, tableName, 1));
                InputTemplate.closeLastPanel();
                // From the first slot, a single-entry list replaces the first slot; a longer list
                // puts the list in the middle slot. From other slots this fragment is removed and
                // the list goes to the middle slot.
                if (formViewId == R.id.fl_layout_sidebar_form && activity.getParentTableBeans().size() == 1) {
                    SidebarChildListFragment childListFragment = SidebarChildListFragment.createInstance(tableB.getTableName(), relation.getRelationParameterB(), primaryKeyValueB, R.id.fl_layout_sidebar_form);
                    activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form, childListFragment).commit();
                } else if (formViewId == R.id.fl_layout_sidebar_form) {
                    SidebarChildListFragment childListFragment = SidebarChildListFragment.createInstance(tableB.getTableName(), relation.getRelationParameterB(), primaryKeyValueB, R.id.fl_layout_sidebar_form_child);
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_child, childListFragment).commit();
                } else {
                    SidebarChildListFragment childListFragment = SidebarChildListFragment.createInstance(tableB.getTableName(), relation.getRelationParameterB(), primaryKeyValueB, R.id.fl_layout_sidebar_form_child);
                    activity.getSupportFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                    activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form_child, childListFragment).commit();

                }
            }
        } else {
            AlertDialogs.getInstance().showAlertDialog(getContext(), getResources().getString(R.string.app_name), "主子表关联字段[" + relation.getRelationParameterA() + "]的值为空,无法打开子表");
        }
    }

    /**
     * Reads the table's tool list again and offers the entries from index 3 on, since the first
     * three have their own buttons; tapping a non-empty item runs the tool and closes the popup.
     */
    private View createPopupWindowView(Context context) {

        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_tool_layout_sidebar_form, null, false);
        GridView gridView = (GridView) contentView.findViewById(R.id.gl_tool_sidebar_form);

        Table table = DataManager.getInstance().getTable(tableName);
        List<String> tables = table.getStructInfo().getTableTools();

        List<DetailsMenusBean> menusBeans = new ArrayList<>();
        for (int i = 3; i < tables.size(); i++) {
            menusBeans.add(new DetailsMenusBean(1, tables.get(i), initDetailsImg(tables.get(i))));
        }

        PropertyToolAdapter adapter = new PropertyToolAdapter(context, menusBeans);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DetailsMenusBean item = (DetailsMenusBean) parent.getAdapter().getItem(position);
                if (!item.isEmpty()) {
                    toolListener(item.getMenuName());
                    popupWindow.dismiss();
                }
            }
        });
        return contentView;
    }


    /**
     * Uses the table's configured tool names or, when there are none, a default list built from
     * the DetailSettings flags in a fixed order. The first three fill the button slots and the
     * "more" button appears only when there are more than three.
     */
    private void initToolView(View view) {
        Table table = DataManager.getInstance().getTable(tableName);
        List<String> tables = table.getStructInfo().getTableTools();

        if (tables == null || tables.size() == 0) {
            if (tables == null) {
                tables = new ArrayList<>();
            }
            if (APPConfiguration.DetailSettings.isShowCamera) {
                tables.add("拍照");
            }
            if (APPConfiguration.DetailSettings.isShowPhotos) {
                tables.add("浏览照片");
            }
            if (APPConfiguration.DetailSettings.isShowDataCheck) {
                tables.add("数据检查");
            }
            if (APPConfiguration.DetailSettings.isShowGetAreaLength) {
                tables.add("获取面积");
            }

            if (APPConfiguration.DetailSettings.isShowGetCoordinate) {
                tables.add("获取坐标");
            }
            if (APPConfiguration.DetailSettings.isShowDetailAutoFillFields) {
                tables.add("自动填写");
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

        int count = 3;
        if (tables.size() < count) {
            // With fewer than three tools only that many slots are filled; the others keep the
            // visibility set in the layout.
            count = tables.size();
        }
        for (int i = 0; i < count; i++) {
            String toolName = tables.get(i);
            toolsView[i][0].setVisibility(View.VISIBLE);
            // The tool name is stored as the tag so toolViewListener can dispatch on it.
            toolsView[i][0].setTag(toolName);
            toolsView[i][0].setOnClickListener(toolViewListener);
            toolsView[i][1].setVisibility(View.VISIBLE);
            toolsView[i][2].setVisibility(View.VISIBLE);
            ((TextView) toolsView[i][2]).setText(toolName);
            initToolImg(((ImageView) toolsView[i][1]), toolName);
        }

        // e.g. five tools: the slots show tools 0 to 2 and the more popup lists tools 3 and 4.
        if (tables.size() > count) {
            View more = view.findViewById(R.id.fl_button_tools_sidebar_form_more);
            more.setVisibility(View.VISIBLE);
            more.setOnClickListener(viewListen);
        }


    }

    /**
     * Names not listed here leave the layout's default image in place.
     */
    private void initToolImg(ImageView imageView, String toolName) {
        switch (toolName) {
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
        }
    }

    private View.OnClickListener toolViewListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toolListener((String) v.getTag());
        }
    };

    /**
     * Dispatches on the tool name; unknown names do nothing. The photo tools use getAdjunctMzguid,
     * and the check and coordinate tools reuse the same key filter used to load the form.
     */
    private void toolListener(String toolName) {
        switch (toolName) {
            case "拍照"://拍照

                ToolBoxHelper.takePicture(getActivity(), getAdjunctMzguid(), tableName, dataRow);
                break;
            case "浏览照片"://浏览照片

                ToolBoxHelper.browsePictures(getActivity(), tableName, getAdjunctMzguid());
                break;
            case "数据检查"://数据检查

                String filter = getQueryFilter();

                DetailsActivity.doDataCheck(getActivity(), tableName, filter);
                break;
            case "获取面积"://获取面积

                DetailsActivity.getAreaAndLength(formView, tableName);
                break;

            case "获取坐标"://获取坐标

                DetailsActivity.showCoordinateInfo(formView, tableName, getQueryFilter());
                break;
            case "自动填写"://自动填写

                DetailsActivity.updateAutoFillFieldsInfo(formView, tableName);
                break;
            default://未知

                break;
        }
    }

    /**
     * Same name-to-icon mapping as initToolImg, but returns a generic tool icon for unknown names,
     * because the popup needs an image for every item.
     */
    private int initDetailsImg(String menusName) {
        switch (menusName) {
            case "拍照": //拍照

                return R.drawable.ic_picture_pressed_a;
            case "浏览照片"://浏览照片

                return R.drawable.ic_showphoto_pressed;
            case "数据检查"://数据检查

                return R.drawable.ic_data_check_normal;
            case "获取面积"://获取面积

                return R.drawable.ic_gain_arealength_normal;
            case "获取坐标"://获取坐标

                return R.drawable.ic_get_coordinate_normal;
            case "自动填写"://自动填写

                return R.drawable.ic_field_pressed;
            default://未知

                return R.drawable.ic_property_tool_button_pressed;
        }
    }

    @Override
    public void onDestroy() {
        MainActivity.showType = "1";
        MapzoneApplication.getInstance().removeStack(this);
        InputTemplate.closeLastPanel();
        super.onDestroy();
    }

    /**
     * Must be called before onCreateView, because initView and the navigation methods branch on
     * this slot id.
     */
    public void setFormViewId(int formViewId) {
        this.formViewId = formViewId;
    }

    public String getTableName() {
        return tableName;
    }
}
