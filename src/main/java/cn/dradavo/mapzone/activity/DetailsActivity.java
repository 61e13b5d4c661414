/*
 * Shows one table record in a scrollable form, builds the bottom-right menu of tool and
 * child-table buttons, and opens child tables in a side container. onCreate must run initFormView
 * before initMenu, because the helper that holds the read-only flag is created in initFormView.
 * Cell edits pass through formViewListen to a per-table value-change listener taken from the
 * application; that listener can veto a change and redraw cells through formViewRefresh.
 * showChildTable finds the relation from the two table ids. It then shows or creates the single
 * matching child row (relation type "0") or lists the child rows (type "1") in the main form
 * container.
 */
package cn.dradavo.mapzone.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.dradavo.mapzone.R;
import cn.dradavo.mapzone.adapter.PropertyChildAdapter;
import cn.dradavo.mapzone.application.MapzoneApplication;
import cn.dradavo.mapzone.bean.DetailsMenusBean;
import cn.dradavo.mapzone.bean.ParentTableBean;
import cn.dradavo.mapzone.bean.UniFormHelper;
import cn.dradavo.mapzone.config.APPConfiguration;
import cn.dradavo.mapzone.config.DetailsMenuOptions;
import cn.dradavo.mapzone.form.IFormCellValueChangeListen;
import cn.dradavo.mapzone.form.IFormViewRefresh;
import cn.dradavo.mapzone.fragment.DeailsSidebarChildListFragment;
import cn.dradavo.mapzone.fragment.DeailsSidebarFormFragment;
import cn.dradavo.mapzone.listen.ChildTableListen;
import cn.dradavo.mapzone.util.Utils;

import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.core.TableRelation;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.mzform.view.ScrollFormView;
import com.draderio.mapzone.mzform.view.UniFormView;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.Uni_BasePanel;
import com.draderio.mapzone.uniform.panel2.utils.Uni_BaseFragment;
import com.draderio.mapzone.uniform.view.IUniFormViewListener;
import com.draderio.mapzone.utils.AlertDialogs;
import com.calvira.dradavo.utils.LayoutAdaption;
import com.calvira.dradavo.utils.MZLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DetailsActivity extends BaseDetailsActivity
{

    /**
     * Helper that owns the read-only flag, check rule, query filter and data row of the current
     * record. It is created in initFormView, so every method that reaches it depends on
     * initFormView having run first.
     */
    private UniFormHelper formHelper;

    /**
     * Popup that lists child tables; kept in a field so showChildTable can dismiss it once a table
     * is picked.
     */
    private PopupWindow popupWindow;
    private UniFormView formView;
    /**
     * Child tables related to the current table, filled in initMenu only when the form is
     * editable; read by the single-child button and by the popup adapter.
     */
    private ArrayList<Table> relationTables;


    public Location location;

    /**
     * 当前窗口是否是第一次打开的 用于判断是否需要刷新的
     */
    public boolean isOnCreate = true;

    /**
     * 用来存储当前表的父表数据
     */
    private List<ParentTableBean> parentTableBeans = new ArrayList<>();

    private LinearLayout mainLayout;

    /**
     * 表单界面的Fragment
     */
    private DeailsSidebarFormFragment formFragment;

    /**
     * 用于标记当前的界面是否已经是子表了
     */
    public boolean isChildTable = false;

    /**
     * Returns the negation of keycodeBack, so finishing goes ahead only when keycodeBack reports
     * false.
     */
    @Override
    public boolean beforeActivityFinish()
    {
        return !(keycodeBack());
    }

    @Override
    public UniFormView getFormView()
    {
        return formView;
    }

    /**
     * Order matters: setContentView must come before initFormView, which looks up the form view by
     * id. initFormView must come before initMenu, which asks formHelper for the read-only flag.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_details);
        initDetailsTitle(getTableIsLocked());

        initFormView();
        initMenu();
        mainLayout = (LinearLayout) findViewById(R.id.layout_sidebar_form_layer);

        // Marks the first resume so that onResume does not reload a form that was just built.
        isOnCreate = true;

    }

    public boolean isReadOnly()
    {
        return formHelper.isReadOnly();
    }

    public void setReadOnly(boolean readOnly)
    {
        formHelper.setReadOnly(readOnly);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Only later resumes, such as returning from another screen, reload the form; the first
        // resume after onCreate only clears the flag.
        if (!isOnCreate)
        {
            refreshFormView();
        }
        isOnCreate = false;

    }

    public void refreshFormView()
    {
        formHelper.refreshFormView();
    }

    @Override
    @NonNull
    public String getQueryFilter()
    {
        return formHelper.getQueryFilter();
    }

    private IFormCellValueChangeListen formCellValueChangeListen;

    /**
     * A read-only form gets no menu buttons. An editable form gets its tool buttons first. It then
     * gets one child-table button when the table's show-child setting is neither empty nor "0" and
     * at least one relation exists. With exactly one child, the button is named after that table;
     * with several, it opens a popup list.
     */
    public void initMenu()
    {

        if (!isReadOnly())
        {
            relationTables = new ArrayList<Table>();
            relationTables = DataManager.getInstance().getSubRelationTables(DataManager.getInstance().
                    getTable(tableName).getTableId());

            Table table = DataManager.getInstance().getTableByName(tableName);
            String isShow = table.getStructInfo().getShowChildTable();
            initToolsMenuButton(table);
            if (!TextUtils.isEmpty(isShow) && !isShow.equals("0")
                    && relationTables.size() > 0)
            {
                // 右下角加入子表
                if (relationTables.size() == 1)
                {
                    addMenuButton(Utils.getTableShowName(relationTables.get(0)), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(final View view)
                        {
                            MZLog.MZStabilityLog("");
                            // An application-level ChildTableListen gets the first chance to open
                            // the child table, given row 0 and the sub-relations. The built-in
                            // view opens only when no listener is registered or it returns false.
                            ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
                            if (childTableListen == null ||
                                    !childTableListen.openChildTable(DetailsActivity.this, tableName, formView.getForm().getDataRow(tableName, 0),
                                            DataManager.getInstance().getSubRelations(tableName)))
                            {
                                showChildTable(relationTables.get(0));
                            }
                        }
                    });
                }
                else
                {
                    addMenuButton("子表列表", new View.OnClickListener()
                    {

                        @Override
                        public void onClick(final View view)
                        {
                            MZLog.MZStabilityLog("");
                            // Same hand-off as the single-child button, but the fallback is the
                            // popup list of all related tables.
                            ChildTableListen childTableListen = MapzoneApplication.getInstance().getChildTableListen();
                            if (childTableListen == null ||
                                    !childTableListen.openChildTable(DetailsActivity.this, tableName, formView.getForm().getDataRow(tableName, 0),
                                            DataManager.getInstance().getSubRelations(tableName)))
                            {
                                openChildTableListView(view);
                            }
                        }
                    });
                }
            }
        }

    }

    /**
     * When the activity is reused with a new intent carrying a UniCheckRule under "checkRule",
     * both the activity and the helper switch to that rule; other values under that key are
     * ignored.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        //传递数据检查规则
        Serializable checkRuleSer = intent.getSerializableExtra("checkRule");
        if (checkRuleSer != null && checkRuleSer instanceof UniCheckRule)
        {
            checkRule = (UniCheckRule) checkRuleSer;
            formHelper.setCheckRule(checkRule);
        }
    }

    /**
     * formViewListen is attached only when the application supplies a value-change listener for
     * this table id, so other tables get no value-change hooks from this class. The helper is then
     * built from the table name and primary key, given the check rule, and bound to the scroll
     * view.
     */
    public void initFormView()
    {
        MZLog.MZStabilityLog("");
        ScrollFormView scrollFormView = (ScrollFormView) findViewById(R.id.auto_from_view);
        formView = scrollFormView.getFormView();

        // 判断是否需要定制监听器
        Table table = DataManager.getInstance().getTableByName(tableName);
        formCellValueChangeListen = MapzoneApplication.getInstance().getFormCellValueChangeListen(table.getTableId());
        if (formCellValueChangeListen != null)
        {
            formView.setFormViewListener(formViewListen);
        }
        // 用于初始化公共表单
        formHelper = new UniFormHelper(context, tableName, primaryKeyFieldName, primaryKeyValue);
        formHelper.setCheckRule(checkRule);
        formHelper.initFormView(scrollFormView);


    }

    /**
     * Handed to the custom listener so it can redraw all value cells, or only the cell of one
     * field of the current table, after it changes the row.
     */
    private IFormViewRefresh formViewRefresh = new IFormViewRefresh()
    {
        @Override
        public void refresh()
        {
            formView.refreshValueCellStateAndValue();
        }

        @Override
        public void refresh(String field)
        {
            formView.refreshValueCell(tableName, field);
        }
    };

    private IUniFormViewListener formViewListen = new IUniFormViewListener()
    {
        @Override
        public void onPreDrawCell(UniCell uniCell, View view)
        {

        }

        @Override
        public void onclickLabelCell(UniLabelCell uniLabelCell, View view)
        {

        }

        @Override
        public void openPanel(Uni_BasePanel uni_BasePanel)
        {

        }

        @Override
        public void openFragment(Uni_BaseFragment uni_BaseFragment)
        {

        }

        // Before a change, passes the field, the proposed value and row 0 of the current table to
        // the custom listener, and returns its answer to the form; returns false when no listener
        // exists.
        @Override
        public boolean onCellChanging(UniValueCell uniValueCell, String value)
        {
            MZLog.MZStabilityLog("");
            if (formCellValueChangeListen != null)
            {
                DataRow dataRow = formView.getForm().getDataRow(tableName, 0);
                String field = uniValueCell.getField();
                return formCellValueChangeListen.beforeCellChanged(DetailsActivity.this, field, value, dataRow, formViewRefresh);
            }
            return false;
        }

        @Override
        public boolean beforeCellChanged(UniValueCell uniCell)
        {
            return false;
        }

        // After a change, the same listener is told the new value; when it returns true, every
        // cell value in the form is redrawn.
        @Override
        public void afterCellChanged(UniCell uniCell, String value)
        {
            UniValueCell valueCell = (UniValueCell) uniCell;
            String field = valueCell.getField();
            if (formCellValueChangeListen != null)
            {
                DataRow dataRow = formView.getForm().getDataRow(tableName, 0);
                if (formCellValueChangeListen.afterCellChanged(DetailsActivity.this, field, value, dataRow, formViewRefresh))
                {
                    formView.invalidateCellValues();
                }
            }
        }

        @Override
        public void onClickUnEditableCell(UniValueCell uniValueCell)
        {

        }
    };

    /**
     * Closes any open input panel before teardown. If the form was modified, the main map then
     * redraws asynchronously so the edits show on it.
     */
    @Override
    protected void onDestroy()
    {
        InputTemplate.closeLastPanel();
        super.onDestroy();

        // 如果表单被修改过，则刷新地图
        if (formView.hasModified())
        {
            MapzoneApplication.getInstance().getMainMapControl().getGeoMap().refreshAsync();
        }
    }

    /**
     * 右下角点击后 打开子表列表
     *
     * @param view
     */
    private void openChildTableListView(View view)
    {
        MZLog.MZStabilityLog("");
        Context context = view.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // 子表列表的视图
        View contentView = createChildWindowView(context);
        // The popup is 240 dp square, and xoff centres it under the button. At density 2 the popup
        // is 480 px; with a 160 px button, xoff = -((480-160)/2) = -160.
        int popupW = (int) (240 * density);
        int popupH = (int) (240 * density);
        int xoff = -((popupW - view.getWidth()) / 2);
        popupWindow = new PopupWindow(contentView, popupW, popupH, true);
        // 需要设置一下此参数，点击外边可消失
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        //设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // 设置窗口可点击
        popupWindow.setTouchable(true);

        popupWindow.showAsDropDown(view, xoff, 0);

    }

    /*
        新建一个子表列表
     */
    private View createChildWindowView(Context context)
    {
        MZLog.MZStabilityLog("");
        // Inflated without a parent because the popup supplies the size itself.
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_tool_layout_sidebar_child, null, false);

        ListView gl_showOn = (ListView) contentView.findViewById(R.id.gl_tool_sidebar_listview);
        PropertyChildAdapter childAdapter = new PropertyChildAdapter(context, relationTables);
        gl_showOn.setAdapter(childAdapter);
        //子表列表项的点击事件 --打开对应子表
        gl_showOn.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // Adapter items are the Table objects from relationTables, passed straight to
                // showChildTable.
                Table tableB = (Table) parent.getAdapter().getItem(position);
                showChildTable(tableB);

            }
        });

        return contentView;
    }

    /**
     * The relation is looked up by the name "parentId-childId", e.g. ids 12 and 30 give "12-30".
     * The popup is closed first. The key value comes from the helper's current row; when it is
     * empty, an alert naming relation parameter A stops the open.
     */
    public void showChildTable(Table tableB)
    {
        MZLog.MZStabilityLog("");
        Table tableA = DataManager.getInstance().getTableByName(tableName);
        TableRelation tableRelation = DataManager.getInstance().getRelationByRelationName(tableA.getTableId() + "-" + tableB.getTableId());
        //关闭子表列表的窗口
        if (popupWindow != null && popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }

        //获取参数关联值
        String keyValue = tableRelation.getRelationParameterValue(formHelper.getDataRow());
        if (TextUtils.isEmpty(keyValue))
        {
            AlertDialogs.getInstance().showAlertDialog(this, getResources().getString(R.string.app_name),
                    "主子表关联字段" +
                            "[" + tableRelation.getRelationParameterA() + "]" + "的值为空,无法打开子表");
        }
        else
        {
            List<ParentTableBean> parentTableBeans = new ArrayList<>();
            //findFragment获取当前页面显示的Frament的一级子Fragment
            Fragment fragmentByTag = getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_child);
            Fragment fragmentByTagTemp = getSupportFragmentManager().findFragmentById(R.id.fl_layout_sidebar_form_third);
            //移除已显示的子表页面
            if (fragmentByTag != null)
            {
                // Both the child and third-level containers are cleared, so an older child page
                // does not remain above the new one.
                getSupportFragmentManager().beginTransaction().remove(fragmentByTag).commitAllowingStateLoss();
            }
            if (fragmentByTagTemp != null)
            {
                getSupportFragmentManager().beginTransaction().remove(fragmentByTagTemp).commitAllowingStateLoss();
            }
            parentTableBeans.clear();
            InputTemplate.closeLastPanel();
            if (tableRelation.getRelationType().equals("0"))
            {
                //一对一的情况
                //关联的字段
                String[] relationKey = tableRelation.getRelationParameterB().split(",");
                //关联的字段每个字段的值
                String[] relationValue = keyValue.split(",");

                String filter = "";
                // Builds an AND-joined equality filter. Fields "A,B" with values "1,x'y" give
                // A='1' and B='x''y'.
                for (int i = 0; i < relationKey.length; i++)
                {
                    // 单引号转义，防止值破坏查询条件
                    String escapedValue = relationValue[i].replace("'", "''");
                    if (i == relationKey.length - 1)
                    {
                        filter += relationKey[i] + "=" + "'" + escapedValue + "'";
                    }
                    else
                    {
                        filter += relationKey[i] + "=" + "'" + escapedValue + "'" + " and ";
                    }
                }
                /**
                 * 查询不到子表记录时新增
                 */
                RecordSet mUpdateRecord = tableB.Query("*", filter);
                // When the query yields null or no rows, one child row is created with each
                // relation field set to its key value and saved, so the form has a row to show.
                if (mUpdateRecord == null || mUpdateRecord.size() == 0)
                {
                    //新增子表记录
                    DataRow newChildTableRow = new DataRow(tableB.getTableName());
                    //填数据到新的子表
                    for (int m = 0; m < relationKey.length; m++)
                    {
                        newChildTableRow.setValue(relationKey[m], relationValue[m]);
                    }
                    newChildTableRow.save();
                }
                /**
                 * 将对应的子表信息反映到界面上
                 */
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_layout_sidebar_form, DeailsSidebarFormFragment.createInstance(tableB.getTableName(), keyValue,
                                tableRelation.getRelationParameterB(), R.id.fl_layout_sidebar_form)).commit();
            }
            else if (tableRelation.getRelationType().equals("1"))
            {
                //一对多的情况
                //新建子表列表
                InputTemplate.closeLastPanel();
                // One-to-many: the list fragment gets the child table, relation fields and key
                // values, and replaces the main form container. Any other relation type shows
                // nothing once the old child pages are removed.
                DeailsSidebarChildListFragment childListFragment =
                        DeailsSidebarChildListFragment.createInstance(tableB.getTableName(),
                                tableRelation.getRelationParameterB(), keyValue, R.id.fl_layout_sidebar_form);
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_layout_sidebar_form, childListFragment)
                        .commit();
            }

        }
    }

    /**
     * Uses the table's own tool list. When that list is null or empty, defaults are added from the
     * configuration flags in a fixed order. Configured custom menus are then appended unless a
     * tool with that name is already present.
     */
    private void initToolsMenuButton(Table table)
    {
        List<String> tableTools = table.getStructInfo().getTableTools();
        if (tableTools == null || tableTools.size() == 0)
        {
            if (tableTools == null)
            {
                tableTools = new ArrayList<>();
            }
            if (APPConfiguration.DetailSettings.isShowCamera)
            {
                tableTools.add("拍照");
            }
            if (APPConfiguration.DetailSettings.isShowPhotos)
            {
                tableTools.add("浏览照片");
            }
            if (APPConfiguration.DetailSettings.isShowDataCheck)
            {
                tableTools.add("数据检查");
            }
            if (APPConfiguration.DetailSettings.isShowGetAreaLength)
            {
                tableTools.add("获取面积");
            }
            if (APPConfiguration.DetailSettings.isShowGetCoordinate)
            {
                tableTools.add("获取坐标");
            }
            if (APPConfiguration.DetailSettings.isShowDetailAutoFillFields)
            {
                tableTools.add("自动填写");
            }
        }

        //获取在menusBeanList集合中定义的menu 并且如果工具栏没有要自动添加
        DetailsMenuOptions detailsMenuOptions = APPConfiguration.DetailSettings.detailsMenuOptions;
        if (detailsMenuOptions != null)
        {
            List<DetailsMenusBean> detailsMenuOptionsList = detailsMenuOptions.getDetailsMenusBeanList();
            for (DetailsMenusBean menusBean : detailsMenuOptionsList)
            {
                if (!tableTools.contains(menusBean.getMenuName()))
                {
                    tableTools.add(menusBean.getMenuName());
                }
            }
        }

        // The first count tools become direct buttons and the rest go under "更多". count is 3, or 0
        // on small phones so that every tool lands under "更多". Five tools on a tablet give 3
        // buttons plus "更多" with 2; two tools lower count to 2 and add no "更多".
        int count = 3;

        if (LayoutAdaption.getSW(this) <= LayoutAdaption.PHONE_MAX_SMALL_WIDTH)
        {
            count = 0;
        }

        if (tableTools.size() > count)
        {
            final ArrayList<String> tableMoreTools = new ArrayList<>();
            final ArrayList<Integer> image = new ArrayList<>();
            //将多余的工具放入更多菜单中
            for (int i = count; i < tableTools.size(); i++)
            {
                //把要放入更多菜单的工具按钮名放入tableMoreTools这个集合 同时加入按钮图片
                tableMoreTools.add(tableTools.get(i));
                image.add(getImgByName(tableTools.get(i)));
            }
            //设置更多按钮的监听添加
            addMenuButton("更多", (view) -> showMenus(view, image, tableMoreTools));

        }
        if (tableTools.size() < count)
        {
            count = tableTools.size();
        }
        //直接显示的工具是集合中的前几个
        for (int i = 0; i < count; i++)
        {
            String string = tableTools.get(i);
            final int position = i;
            // The handler reads the label back from the clicked TextView, so a button label must
            // equal its tool name for toolsListen to match it.
            addMenuButton(string, (view) -> toolsListen(((TextView) view).getText().toString(), view, position));
        }
    }

    /**
     * Built-in names run base-class actions; data check and coordinates both use the current query
     * filter. Any other name goes to the configured DetailsMenuOptions with its view and position,
     * and does nothing when no options are configured.
     */
    private void toolsListen(String string, View view, int position)
    {
        switch (string)
        {
            case "拍照":
                takePhoto();
                break;
            case "浏览照片":
                browsePictures();
                break;
            case "数据检查":
                String filter = getQueryFilter();
                doDataCheck(this, tableName, filter);
                break;
            case "获取面积":
                getAreaAndLength(getFormView(), tableName);
                break;
            case "获取坐标":
                String filter2 = getQueryFilter();
                showCoordinateInfo(getFormView(), tableName, filter2);
                break;
            case "自动填写":
                /** 自动字段 */
                updateAutoFillFieldsInfo(getFormView(), tableName);
                break;

            default:
                DetailsMenuOptions detailsMenuOptions = APPConfiguration.DetailSettings.detailsMenuOptions;
                if (detailsMenuOptions != null)
                {
                    detailsMenuOptions.doMenusOption(context, string, view, position);
                }
                break;
        }
    }

    /**
     * Returns the drawable id for a built-in name. For a custom name it returns the image of the
     * first menu bean with an equal name, or null when nothing matches or no options are
     * configured.
     */
    protected Integer getImgByName(String string)
    {
        Integer image = null;
        switch (string)
        {
            case "拍照":
                image = R.drawable.ic_picture_pressed;
                break;
            case "浏览照片":
                image = R.drawable.ic_showphoto_pressed;
                break;
            case "数据检查":
                image = R.drawable.ic_data_check_normal;
                break;
            case "获取面积":
                image = R.drawable.ic_gain_arealength_normal;
                break;
            case "获取坐标":
                image = R.drawable.ic_get_coordinate_normal;
                break;
            case "自动填写":
                image = R.drawable.ic_field_pressed;
                break;
            default:
                DetailsMenuOptions detailsMenuOptions = APPConfiguration.DetailSettings.detailsMenuOptions;
                if (detailsMenuOptions != null)
                {
                    List<DetailsMenusBean> detailsMenuOptionsList = detailsMenuOptions.getDetailsMenusBeanList();
                    for (DetailsMenusBean detailsMenus : detailsMenuOptionsList)
                    {
                        if (detailsMenus.getMenuName().equals(string))
                        {
                            image = detailsMenus.getMenuImgResourceId();
                            break;
                        }
                    }
                }
                break;
        }
        return image;
    }

    /**
     * Returns the field itself, so a caller's changes affect this activity's list.
     */
    public List<ParentTableBean> getParentTableBeans()
    {
        return parentTableBeans;
    }


}
