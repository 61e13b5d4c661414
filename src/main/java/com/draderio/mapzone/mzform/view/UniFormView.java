/*
 * Renders a UniForm as an Android GridLayout of cell views, loads table records into the form, and
 * keeps the views in step with the form's data and states. Once the view has a measured width, a
 * pre-draw listener calls createView, which posts createAllWidgets; that builds one view per cell,
 * groups each label with its value cells into a horizontal container, and places each container in
 * the grid at a width scaled to the view. Form callbacks and invalidate calls queue dirty cells or
 * clear sync flags, then refresh rewrites text and backgrounds, and finally repaints check-rule
 * errors and the focus highlight. Clicks on cells go to shared panel and listener objects, which
 * open input panels and report edits back through this view.
 */
package com.draderio.mapzone.mzform.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.checkrule.UniCheckRule;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.mzform.panel.BasePanelFragment;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.mzlistview.OnCellFocusChangeListener;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniCell.UniCellCalcState;
import com.draderio.mapzone.uniform.core.UniCell.UniCellErrorState;
import com.draderio.mapzone.uniform.core.UniCell.UniCellYNState;
import com.draderio.mapzone.uniform.core.UniCellFormat;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniFormStyle;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniNullCell;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.Uni_BasePanel;
import com.draderio.mapzone.uniform.panel2.utils.Uni_BaseFragment;
import com.draderio.mapzone.uniform.view.IUniFormListener;
import com.draderio.mapzone.uniform.view.IUniFormViewListener;
import com.draderio.mapzone.utils.Constance;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Locale;

/**
 * 统一表单的视图类
 */
public class UniFormView extends GridLayout implements IUniFormListener, IFormView {
    /**
     * Codes returned by getUniCellType for createWidget's switch; any cell that is neither a label
     * cell nor a value cell, UniNullCell included, maps to 0.
     */
    private static final int CELL_TYPE_NULLCELL = 0;
    private static final int CELL_TYPE_LABELCELL = 1;
    private static final int CELL_TYPE_UNIVALUECELL = 2;
    /**
     * 控件装入器，负责将唯一单元格内容填充到实际的显示控件中
     */
    private CellViewBuild cellBuild;

    // UI显示
    /**
     * 表单中所有显示控件的内存容器
     */
    private ArrayList<View> widgetCollection = new ArrayList<View>();

    /**
     * May be null; every shown call site checks for null before calling it.
     */
    private IUniFormViewListener formViewListener;
    /**
     * Created once in init and handed to both the value-cell and history listeners, so hasModified
     * and the clear in reset act on the state those two share.
     */
    private UniFormViewPanelListen panelListen;// 属性面板监听器
    private ValueCellListen valueCellClickListen;// 数据单元格监听器
    private HistoryListen historyListen;

    /**
     * When true, onInterceptTouchEvent takes every touch, so no child cell's click listener fires;
     * set by setReadOnly and by the two-argument loadData.
     */
    private boolean isReadOnly;// 是否只读属性

    /**
     * Told true when setFocusView highlights a cell and false when clearHintCellView drops the
     * highlight.
     */
    private OnCellFocusChangeListener focusChangeListener;

    /**
     * 视图是否已经在绘制前完成过一次测量后的创建
     */
    private boolean hasMeasured;

    /**
     * calcCellScaleRadio reads this flag together with cellScaleRadio and only recomputes while
     * the ratio is still 1.0; clearView sets both back, so each rebuild recomputes the scale.
     */
    private boolean isContentFitToView = true;// 显示的内容(表单本身)是否匹配目标控件占满宽
    /**
     * Multiplier from form width units to pixels. Example: measured width 1080, side margin 18px,
     * form width 520 gives (1080 - 36) / 520, about 2.008, so a 100-unit cell is about 200px wide.
     */
    private double cellScaleRadio = 1.0;// 单元格缩放比例
    /**
     * Set to 0.3 * density in reLayout; used as the container border stroke and, rounded up to at
     * least 1px, as padding and label margins.
     */
    public float bgStrokeWidth;
    private float density;
    /**
     * Pixel height of one form row, from Constance.getItemHeight in reLayout. setCellHeight
     * changes it later, but MARGIN_TOP_DWON stays at the value derived in reLayout.
     */
    private int cellHeight;
    /**
     * Measured width saved by createView; it stays 0 until the first layout, which keeps the
     * pre-draw listener calling createView.
     */
    private int myWidth;

    /**
     * Set by prepareView; many methods use it without a null check, so prepareView has to run
     * before loading data or refreshing.
     */
    private UniForm form;
    /**
     * Assigned only by the loadData overload that takes a parent row.
     */
    private Table tableMain;

    private UniFormStyle uniFormStyle;
    /**
     * Static, so they are shared by every instance. applyCellWidgetFormat overrides text size and
     * line count only when both are non-null; clearWidgetDefaultFormat sets both back to null.
     */
    private static UniCellFormat defaultValueFormat;
    private static UniCellFormat defaultLabelFormat;

    /**
     * Queues drained and cleared by refresh. Value entries get their text and background
     * rewritten; state entries get only their background, or their text for label cells.
     */
    private ArrayList<UniCell> dirtyCellValues = new ArrayList<UniCell>();// 值发生变化了的单元格
    private ArrayList<UniCell> dirtyCellStates = new ArrayList<UniCell>();// 编辑状态/计算/错误状态等

    /**
     * False means the next refresh rewrites every value view in widgetCollection. Both start false
     * as Java defaults, so the first refresh is a full pass, after which refresh sets both to
     * true.
     */
    private boolean isValueCache2UISync;// 是否将单元格值数据同步到UI
    private boolean isStateCache2UISync;// 单元格状态数据是否同步到UI显示控件上

    /**
     * Example: cellHeight 120 gives 10px above and below each value view and inside each label.
     */
    private int MARGIN_TOP_DWON = 0;// 内容文本离CELL的上下边界，可以实现合并CELL内容后的间隔效果，值由 cellHeight/12 确定
    public int WIDGETMARGENS_TOP_DWON_EXCEL = 0;
    /**
     * Six density-independent pixels, e.g. 18px at density 3; used as label padding and value-view
     * side margin, and subtracted from the width in the scale calculation.
     */
    private int MARGIN_LEFT_RIGHT = 0;
    private int MARGIN_LEFT = 0;
    private int WIDGETMARGENS_LEFT_RIGHT_EXCEL = 0;
    /**
     * 标签单元格点击监听，将点击转发给表单事件监听器
     */
    View.OnClickListener labelOnClickListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // createWidget sets each label view's tag to its UniLabelCell, so the cast holds for
            // views built there.
            if (v instanceof TextView) {
                TextView textView = (TextView) v;
                UniLabelCell labelCell = (UniLabelCell) textView.getTag();
                if (formViewListener != null) {
                    formViewListener.onclickLabelCell(labelCell, textView);
                }
            }
        }
    };

    /**
     * No-op listener: both boolean hooks return false and every other hook does nothing.
     */
    private IUniFormViewListener DEFAULT_FORM_LISTEN = new IUniFormViewListener() {
        @Override
        public boolean onCellChanging(UniValueCell cell, String code) {
            return false;
        }

        @Override
        public boolean beforeCellChanged(UniValueCell cell) {
            return false;
        }

        @Override
        public void afterCellChanged(UniCell cell, String newValue) {
        }

        @Override
        public void onClickUnEditableCell(UniValueCell cell) {
        }

        @Override
        public void onPreDrawCell(UniCell cell, View view) {
        }

        @Override
        public void onclickLabelCell(UniLabelCell labelCell, View textView) {
        }

        @Override
        public void openFragment(Uni_BaseFragment uni_baseFragment) {
        }

        @Override
        public void openPanel(Uni_BasePanel uni_basePanel) {
        }
    };

    // 从配置中读取表单字体大小
    static {
        // A stored value of -1 means no size is configured, so the shared defaults stay null and
        // each cell keeps its own format; any other value creates both defaults, which turns on
        // the override path in applyCellWidgetFormat.
        int formTextSize = MapzoneConfig.getInstance().getIntValue(Constance.FORM_TEXT_SIZE, -1);
        if (formTextSize != -1) {
            setDefaultValueFormatSize(formTextSize);
            setDefaultLabekFormatSize(formTextSize);
        }
    }

    public UniFormStyle getUniFormStyle() {
        return uniFormStyle;
    }

    public void setUniFormStyle(UniFormStyle uniFormStyle) {
        this.uniFormStyle = uniFormStyle;
    }

    public UniFormView(Context context) {
        this(context, null);
    }

    public UniFormView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors chain here, so init runs exactly once per instance.
     */
    public UniFormView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * reLayout comes first because it sets cellHeight, density and the margins used by the rest of
     * the build, and it registers the pre-draw listener that starts the build.
     */
    private void init(Context context) {
        setOrientation(LinearLayout.HORIZONTAL);
        reLayout(context);
        setUniFormStyle(UniFormStyle.Normal);
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the key-up of BACK is handled: if an input panel is open it is closed and
                // the event consumed; otherwise the event is left for other handlers.
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                        IBasePanel currenPanel = InputTemplate.getCurrentPanel();
                        if (currenPanel != null) {
                            currenPanel.close();
                            return true;
                        }
                    }
                }
                return false;
            }
        });
        // Extra gap kept below a focused cell when scrolling it above the panel, e.g. 12px at
        // density 3.
        scrollDiff = (int) (4.0f * context.getResources().getDisplayMetrics().density);
        // 获取屏幕高度
        screenHeight = context.getResources().getDisplayMetrics().heightPixels;
        cellBuild = new CellViewBuild();
        // panelListen is built first because the value-cell and history listeners both take it as
        // an argument.
        panelListen = new UniFormViewPanelListen(context, this);

        valueCellClickListen = new ValueCellListen(panelListen, this);

        // Changes the shared static label format, so label line count becomes 1 for every
        // UniFormView built after this.
        if (defaultLabelFormat != null) {
            defaultLabelFormat.setSetLineCount(1);
        }
        historyListen = new HistoryListen(this, panelListen);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true routes every gesture to this view instead of its cell children, which is
        // how read-only mode blocks editing.
        return isReadOnly;
    }

    /**
     * Same action as the BACK key listener, for hosts that handle BACK themselves; true means an
     * open panel was closed.
     */
    public boolean keycodeBack() {
        IBasePanel currenPanel = InputTemplate.getCurrentPanel();
        if (currenPanel != null) {
            currenPanel.close();
            return true;
        } else
            return false;
    }

    /**
     * Both listeners get the same parent, so input panels opened from value cells and from history
     * share one host.
     */
    public void setPanelParentView(FrameLayout parentView) {
        valueCellClickListen.setPanelParentView(parentView);
        historyListen.setPanelParentView(parentView);
    }

    /**
     * Passed to both listeners so either kind of input panel uses the same layout id.
     */
    public void setKeyboardShowLayoutId(int id) {
        valueCellClickListen.setShowLayoutId(id);
        historyListen.setShowLayoutId(id);
    }

    /**
     * 将输入的Uniform表单构建出来
     *
     * @param form
     */
    public void prepareView(UniForm form) {
        // A null form is still stored, which turns createView into a no-op. Registering this view
        // as the form's listener is what routes onCellStateChanged and the other form callbacks
        // here. createView still builds nothing until the width is measured and the grid is empty.
        this.form = form;
        if (form != null) {
            this.form.setFormListener(this);
            createView();
        }
    }

    private int getSystemKeyboardHeight(Context context) {

        // Estimates the keyboard as the display height divided by 2.3, e.g. 2340px gives 1017px.
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        Point outPoint = new Point();
        wm.getDefaultDisplay().getSize(outPoint);

        int mRealSizeHeight = outPoint.y;

        return (int) (mRealSizeHeight / 2.3);
    }

    /**
     * 表单业务特殊处理<br>如面积、长度单元格设置为只读状态
     *
     * @param form
     */
    private void formUniBusiness(UniForm form) {
        // Cell names are split on "-" and need at least three parts; the second part is the field.
        // Example: "#PARCEL-MZAREA-0" yields MZAREA, which matches, so the cell becomes read-only.
        // The comma-wrapped lookup matches whole field names only: "AREA" searches ",AREA," and
        // fails.
        ArrayList<ArrayList<UniCell>> cells = form.getCells();
        String needReadOnly = ",MZAREA,MZLENGTH,";
        needReadOnly = needReadOnly.toUpperCase();
        for (ArrayList<UniCell> cellArray : cells) {
            for (UniCell cell : cellArray) {
                if (cell instanceof UniValueCell) {
                    String name = cell.getName();
                    String[] s = name.split("-");
                    if (s.length >= 3) {
                        String field = s[1].toUpperCase();
                        if (needReadOnly.contains("," + field + ",")) {
                            UniValueCell valueCell = (UniValueCell) cell;
                            valueCell.cellYNState = UniCellYNState.CellYNStateR;
                        }
                    }
                }
            }
        }
    }

    /**
     * 清空表单提示框
     *
     * @param cellView
     */
    public void clearHintCellView(View cellView) {
        // After reporting focus loss, a view on the check-rule error list causes all error views
        // to be repainted with the error color instead of getting a state background. Any other
        // view must carry a UniValueCell tag for the casts below.
        if (cellView != null) {
            if (focusChangeListener != null) {
                focusChangeListener.onFocusChange(cellView, false);
            }
            if (checkRuleErrorViews.contains(cellView)) {
                refreshCheckRuleErrorItemState();
            } else {
                TextView valueCellView = (TextView) cellView;
                UniValueCell valueCell = (UniValueCell) valueCellView.getTag();
                updateCellState(valueCellView, valueCell, -1);
            }
        }
    }

    /**
     * 设置表单的只读属性
     *
     * @param isReadOnly 当设为true，用户使用该表单时，表单不可以编辑
     */
    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }

    /**
     * 设置表单事件监听器
     *
     * @param formViewListener
     */
    public void setFormViewListener(IUniFormViewListener formViewListener) {
        // Also passed to the value-cell listener, so clicks on value cells reach the same
        // listener.
        this.formViewListener = formViewListener;
        valueCellClickListen.setFormViewListener(formViewListener);
    }

    /**
     * 获取表单事件监听器
     *
     * @return 表单事件监听器<code>IUniFormViewListener</code>
     */
    public IUniFormViewListener getFormViewListener() {
        return formViewListener;
    }

    /**
     * 检查数据源中显示的表格是否存在，不存在则创建，确保后面的内容可以显示和编辑
     */
    public void ensureDataTableExist(IDataProvider dataP) {
        // Delegates to the form, so prepareView must already have set it.
        form.ensureDataTableExist(dataP);
    }

    /**
     * 加载表单并显示出来，此种加载数据方式支持表单中扩展行的重复记录的加载，<br>
     * 加载前必须先将表单数据源根据业务的需要填充完整
     *
     * @param datasoure
     */
    public void loadData(ArrayList<RecordSet> datasoure) {
        // Rows are extended before setDataSource so the form has a row for each record it binds,
        // and widgets for those rows are added to the grid at once. Area and length cells are then
        // made read-only, and reset drops the focus hint if no panel is open.
        autoAppendRows(datasoure);
        this.form.setDataSource(datasoure);
        formUniBusiness(this.form);
        reset();
    }

    /**
     * 表单数据查询、加载并显示出来，该页面使用的主表和子表都从以下参数中根据表间关系进行查询获取<br>
     * 需要表具备以下约束：<br>
     * 1、主表最多有一个子表，且该子表的关系字段值立即为主表主键的值<br>
     * 2、加载前必须先将表单数据源根据业务的需要填充完整
     *
     * @param tableName   表名
     * @param queryFilter 查询语句(i.e. "BSM = '123' or BSM = '222'")
     */
    public void loadData(String tableName, String queryFilter) {
        // Selects all columns. The data-source list always starts with the main record set, even
        // when the query returns no rows.
        ArrayList<RecordSet> datasoure = new ArrayList<>();
        Table tb = DataManager.getInstance().getTable(tableName);
        // The table must exist. A data-lock value of 1 makes the form read-only.
        String isDataClock = tb.getStructInfo().getIsDataClockValue();
        boolean isReadOnly;
        if ("1".equals(isDataClock)) {
            isReadOnly = true;
        } else {
            isReadOnly = false;
        }
        setReadOnly(isReadOnly);
        ArrayList<Table> subTables = DataManager.getInstance()
                .getSubRelationTables(tableName);
        MZLog.MZStabilityLog("表单loadData中,准备查询记录：表名[" + tableName
                + "] ,查询条件[ " + queryFilter + " ]");
        RecordSet dataRows = tb.Query("*", queryFilter);
        MZLog.MZStabilityLog("表单loadData中,查询结果记录数count = " + dataRows.size());
        datasoure.add(dataRows);
        // 查询与主表记录对应的子表记录
        if (dataRows.size() == 1 && subTables != null) {
            for (int i = 0; i < subTables.size(); i++) {
                Table cTable01 = subTables.get(i);
                String relationQueryFilter = DataManager
                        .getInstance()
                        .createRelationQueryFilter(tb.getTableId(),
                                subTables.get(0).getTableId(), dataRows.get(0));
                RecordSet cDataRows = cTable01.Query("*", relationQueryFilter);
                if (cDataRows.size() > 0) {
                    datasoure.add(cDataRows);
                }
            }
        }
        loadData(datasoure);
    }

    /**
     * 表单数据查询、加载并显示出来，该页面使用的主表和子表都从以下参数中根据表间关系进行查询获取<br>
     * 需要表具备以下约束：<br>
     * 1、主表最多有一个子表，且该子表的关系字段值立即为主表主键的值<br>
     * 2、加载前必须先将表单数据源根据业务的需要填充完整
     *
     * @param tableName   表名
     * @param queryFilter 查询语句(i.e. "BSM = '123' or BSM = '222'")
     * @param orderBy     排序条件
     */
    public void loadData(String tableName, String queryFilter, String orderBy) {
        // Same as the two-argument load with a sort order, except that the read-only state is left
        // as it was instead of being derived from the table's lock value.
        ArrayList<RecordSet> datasoure = new ArrayList<>();
        Table tb = DataManager.getInstance().getTable(tableName);
        ArrayList<Table> subTables = DataManager.getInstance()
                .getSubRelationTables(tableName);
        MZLog.MZStabilityLog("表单loadData中,准备查询记录：表名[" + tableName
                + "] ,查询条件[ " + queryFilter + " ]，orderBy[" + orderBy + "]");
        RecordSet dataRows = tb.Query("*", queryFilter, orderBy);
        MZLog.MZStabilityLog("表单loadData中,查询结果记录数count = " + dataRows.size());
        datasoure.add(dataRows);
        // 查询与主表记录对应的子表记录
        if (dataRows.size() == 1 && subTables != null) {
            for (int i = 0; i < subTables.size(); i++) {
                Table cTable01 = subTables.get(i);
                String relationQueryFilter = DataManager
                        .getInstance()
                        .createRelationQueryFilter(tb.getTableId(),
                                subTables.get(0).getTableId(), dataRows.get(0));
                RecordSet cDataRows = cTable01.Query("*", relationQueryFilter);
                if (cDataRows.size() > 0) {
                    datasoure.add(cDataRows);
                }
            }
        }
        loadData(datasoure);
    }

    /**
     * 表单是否需要扩展底部行数
     */
    @Deprecated
    private boolean autoAppendRows(ArrayList<RecordSet> datasoure) {
        // Only for forms that can grow at the bottom. The first cell of the last form row names
        // the table being repeated, and it must be a value cell for the cast. The first non-empty
        // record set of that table is compared with the cached row count; e.g. 1 cached row and 4
        // records gives extendformRows(3) and a return value of true. Empty record sets are
        // skipped before get(0).
        boolean flag = false;
        if (!form.canExtendBotoom()) {
            return flag;
        }
        // 取最后一行所属的表名
        ArrayList<ArrayList<UniCell>> allRows = form.getCells();
        ArrayList<UniCell> lastRow = allRows.get(allRows.size() - 1);
        UniValueCell cell = (UniValueCell) lastRow.get(0);
        String atTableName = cell.getTable();
        if (datasoure == null) {
            return false;
        }
        int oldCount = form.getDataTableCache().getRowCount(atTableName);
        for (int i = 0; i < datasoure.size(); i++) {
            if (datasoure.get(i).size() != 0 && datasoure.get(i).get(0).getTableName().equals(atTableName)) {
                int recordSize = datasoure.get(i).size();

                if (oldCount < recordSize) {
                    extendformRows(recordSize - oldCount);
                    flag = true;
                    break;
                }
            }
        }
        return flag;
    }

    /**
     * 表单数据查询并加载，该页面使用的主表和子表都从以下参数中根据表间关系进行查询获取<br>
     * 需要表具备以下约束：<br>
     * 1、主表最多有一个子表，且该子表的关系字段值立即为主表主键的值<br>
     * 2、加载前必须先将表单数据源根据业务的需要填充完整
     *
     * @param tableName   查询的表单主表的名称
     * @param queryFilter 查询条件
     * @param parentRow   未使用
     */
    public void loadData(String tableName, String queryFilter, DataRow parentRow) {
        // Sets the data source and applies the area/length rule, but skips row extension, reset
        // and every view refresh; the caller has to refresh the views. The main table is kept in
        // tableMain.
        ArrayList<RecordSet> datasoure = new ArrayList<>();
        tableMain = DataManager.getInstance().getTable(tableName);
        ArrayList<Table> subTables = DataManager.getInstance()
                .getSubRelationTables(tableName);
        MZLog.MZStabilityLog("表单loadData中,准备查询记录：表名[" + tableName
                + "] ,查询条件[ " + queryFilter + " ]");
        RecordSet dataRows = tableMain.Query("*", queryFilter);
        MZLog.MZStabilityLog("表单loadData中,查询结果记录数count = " + dataRows.size());
        datasoure.add(dataRows);
        // 查询与主表记录对应的子表记录
        if (dataRows.size() == 1 && subTables != null) {
            for (int i = 0; i < subTables.size(); i++) {
                Table cTable01 = subTables.get(i);
                String relationQueryFilter = DataManager
                        .getInstance()
                        .createRelationQueryFilter(tableMain.getTableId(),
                                subTables.get(0).getTableId(), dataRows.get(0));
                RecordSet cDataRows = cTable01.Query("*", relationQueryFilter);
                if (cDataRows.size() > 0) {
                    datasoure.add(cDataRows);
                }
            }
        }
        this.form.setDataSource(datasoure);
        formUniBusiness(this.form);
    }

    /**
     * 将状态直接同步到UI的显示控件上<br>
     * 注意: 在调用此方法前，确保已经将数据逻辑状态同步到表单的状态数据列表中
     *
     * @param cell 表单单元格
     */
    public void invalidateCellState(UniCell cell) {
        // Queues the cell and refreshes at once; cells queued earlier are flushed in the same
        // pass.
        dirtyCellStates.add(cell);
        refresh();
    }

    /**
     * 将值直接同步到UI的显示控件上
     *
     * @param newValueCell 数据发生变化的表单单元格，此单元格必须属于当前表单
     */
    public void invalidateCellValue(UniCell newValueCell) {
        dirtyCellValues.add(newValueCell);
        refresh();
    }

    /**
     * 根据表名、字段名和行号刷新对应单元格的值，并通知表单事件监听器
     *
     * @param tableName
     * @param field
     * @param rowIdx
     */
    public void invalidateCellValue(String tableName, String field, int rowIdx) {
        // Looks up the value cell named "#table-field" for the given data row. The listener gets
        // the raw stored value of the field, not its display text.
        UniCell cell = this.form.getUniValueCell("#" + tableName + "-" + field, rowIdx);

        if (cell != null) {
            if (this.formViewListener != null) {
                DataRow dr = this.form.getDataRow(tableName, rowIdx);
                formViewListener.afterCellChanged(cell, dr.getValue(field));
            }
            invalidateCellValue(cell);
        }
    }

    /**
     * 刷新第0行中指定表和字段对应的单元格
     *
     * @param tableName
     * @param field     直接刷新字段
     */
    public void refreshValueCell(String tableName, String field) {
        // Always uses data row 0, and unlike invalidateCellValue(String, String, int) it does not
        // notify the form listener.
        String formCellName = "#" + tableName + "-" + field;//固定的格式前缀
        int rowIdx = 0;
        UniCell cell = this.form.getUniValueCell(formCellName, rowIdx);
        if (cell != null) {
            dirtyCellValues.add(cell);
            refresh();
        }
    }

    /**
     * 将状态同步到UI的显示控件上
     */
    public void invalidateCellStates() {
        // Clears the flag so this refresh repaints the backgrounds and must-fill hints of every
        // value view.
        isStateCache2UISync = false;
        refresh();

    }

    /**
     * 将值同步到UI的显示控件上
     */
    public void invalidateCellValues() {
        // Clears the flag so this refresh rewrites the text of every value view from the data
        // cache.
        isValueCache2UISync = false;
        refresh();
    }

    /**
     * Runs in a fixed order: queued value cells, queued state cells, a full pass when a sync flag
     * is false, then check-rule error colors and the focus highlight. Text is written before the
     * background because must-fill backgrounds depend on whether the text is empty, and the error
     * and focus looks come last so they replace the state background.
     */
    private void refresh() {
        UniCell uniCell;
        for (int i = 0; i < dirtyCellValues.size(); i++) {
            uniCell = dirtyCellValues.get(i);
            View tmpView = uniCell.view;
            if (tmpView != null) {
                // Label cells only have their text reset; the asterisk is put back by
                // applyCellMustFillState just below.
                if (dirtyCellValues.get(i) instanceof UniLabelCell) {
                    updateLabelCellToView(tmpView);
                } else if (dirtyCellValues.get(i) instanceof UniValueCell) {
                    updateValueCellToView(tmpView);

                    applyValueCellState(tmpView);
                }
            }
        }

        // Runs before clear because it reads the same list.
        applyCellMustFillState(dirtyCellValues);// 刷新校验提示
        dirtyCellValues.clear();

        for (int i = 0; i < dirtyCellStates.size(); i++) {
            View tmpView = dirtyCellStates.get(i).view;
            if (tmpView != null) {
                if (dirtyCellStates.get(i) instanceof UniLabelCell) {
                    updateLabelCellToView(tmpView);
                } else if (dirtyCellStates.get(i) instanceof UniValueCell) {
                    applyValueCellState(tmpView);
                }
            }
        }
        applyCellMustFillState(dirtyCellStates);// 刷新校验提示
        dirtyCellStates.clear();


        // Only value views are in widgetCollection, so label text is not touched by the full pass.
        if (!(isStateCache2UISync && isValueCache2UISync)) {
            for (int i = 0; i < widgetCollection.size(); i++) {
                View view = widgetCollection.get(i);
                if (!isValueCache2UISync) {
                    updateValueCellToView(view);
                }
                if (!isStateCache2UISync) {
                    applyValueCellState(view);
                }
            }
            if (!isStateCache2UISync) {
                applyCellMustFillStateByView(widgetCollection);// 刷新校验提示
            }

            isValueCache2UISync = true;
            isStateCache2UISync = true;
        }

        refreshCheckRuleErrorItemState();

        refreshFocusViewState();
    }

    /**
     * Sets a fixed plain background color on each error view, replacing the state drawable.
     */
    private void refreshCheckRuleErrorItemState() {
        if (checkRuleErrorViews == null || checkRuleErrorViews.size() <= 0) {
            return;
        }
        for (View errorView : checkRuleErrorViews) {
            ((TextView) errorView).setBackgroundColor(0x66ff0000);
        }
    }

    /**
     * Each value cell's tag is the container built in addWidget, which holds its label. A label
     * gets the asterisk if any of its value cells is must-fill: once true is stored it is never
     * replaced. Example: cells A (Y) then B (N) store true then keep it; B then A store false then
     * true. Cells without a container are grouped under a null label, which
     * applyLabelCellMustFillState ignores.
     */
    private void applyCellMustFillState(List<UniCell> affectCells) {
        Map<UniCell, Boolean> labelCellMustFillState = new HashMap<UniCell, Boolean>();

        for (UniCell cell : affectCells) {
            if (cell instanceof UniValueCell && cell.view != null) {
                boolean mustFill = (cell.cellYNState == UniCellYNState.CellYNStateY || cell.cellYNState == UniCellYNState.CellYNStateYC) ? true
                        : false;

                ContainerLinearLayout container = (ContainerLinearLayout) cell.getTag();
                UniCell labelCell = container == null ? null : container.getLabelCell();

                Boolean lastState = labelCellMustFillState.get(labelCell);
                if (lastState == null || !lastState) {
                    labelCellMustFillState.put(labelCell, mustFill);
                }

                if (mustFill) {
                    ((TextView) cell.view).setHint("必须填写");
                } else {
                    ((TextView) cell.view).setHint("");
                }
            }
        }

        for (UniCell labelCell : labelCellMustFillState.keySet()) {
            applyLabelCellMustFillState(labelCell,
                    labelCellMustFillState.get(labelCell));
        }
    }

    /**
     * Same as applyCellMustFillState but driven by views; every view in widgetCollection carries a
     * UniValueCell tag set by createWidget, so the cast holds for them.
     */
    private void applyCellMustFillStateByView(List<View> cellViews) {
        Map<UniCell, Boolean> labelCellMustFillState = new HashMap<UniCell, Boolean>();

        for (View cellView : cellViews) {
            UniValueCell cell = (UniValueCell) cellView.getTag();

            boolean mustFill = (cell.cellYNState == UniCellYNState.CellYNStateY || cell.cellYNState == UniCellYNState.CellYNStateYC) ? true
                    : false;

            ContainerLinearLayout container = (ContainerLinearLayout) cell.getTag();
            UniCell labelCell = container == null ? null : container.getLabelCell();

            Boolean lastState = labelCellMustFillState.get(labelCell);
            if (lastState == null || !lastState) {
                labelCellMustFillState.put(labelCell, mustFill);
            }

            if (mustFill) {
                ((TextView) cellView).setHint("必须填写");
            } else {
                ((TextView) cellView).setHint("");
            }
        }

        for (UniCell labelCell : labelCellMustFillState.keySet()) {
            applyLabelCellMustFillState(labelCell,
                    labelCellMustFillState.get(labelCell));
        }
    }

    /**
     * Must-fill labels get a red asterisk before their content through Html.fromHtml; other labels
     * get their plain content back, so calling this again never stacks asterisks.
     */
    private void applyLabelCellMustFillState(UniCell labelCell, boolean mustfill) {
        if (labelCell != null) {
            TextView tv = (TextView) labelCell.view;
            if (tv != null) {
                if (mustfill) {
                    String string = "<html><body><font color=\"#FF0000\">*</body><html>"
                            + labelCell.getContent();
                    tv.setText(Html.fromHtml(string));
                } else {
                    tv.setText(labelCell.getContent());
                }
            }
        }
    }

    /**
     * Kept so createAllWidgets can apply the error marks again after each rebuild, since clearView
     * empties checkRuleErrorViews.
     */
    private String[] checkErrorFields = null;
    private String checkErrorTableName = null;
    private UniCheckRule checkErrorCheckRule;


    /**
     * Only collects views when widgets exist and no error views are collected yet; otherwise the
     * rule is only stored for the next rebuild. Each error record id is mapped to its position in
     * the cached table, ids not found are dropped by the copy, and names are built field by field.
     * Example: fields "A,B" and rows [2,5] give "#T-A-2", "#T-A-5", "#T-B-2", "#T-B-5".
     */
    public void setCheckRuleErrorField(String tableName, UniCheckRule checkRule) {
        checkErrorTableName = tableName;
        checkErrorFields = checkRule.getShowFields().split(",");
        checkErrorCheckRule = checkRule;
        if (form != null && (widgetCollection.size() > 0)
                && checkRuleErrorViews.size() <= 0) {
            int errorIndex = 0;
            ArrayList<String> errorData = checkRule.getErrorData();
            int[] fieldIndexs = new int[errorData.size()];
            int row = 0;
            ArrayList<DataRow> data = form.getDataTableCache().getTableCache(
                    tableName);
            // The row counter restarts for each id, and the first row whose id matches is used.
            for (int n = 0; n < errorData.size(); n++) {
                String errorAutoID = errorData.get(n);
                row = 0;
                for (DataRow dataRow : data) {
                    if (errorAutoID.equals(dataRow.getId())) {
                        fieldIndexs[errorIndex] = row;
                        errorIndex++;
                        break;
                    }
                    row++;
                }
            }
            fieldIndexs = Arrays.copyOf(fieldIndexs, errorIndex);
            String[] tagNames = new String[checkErrorFields.length
                    * fieldIndexs.length];
            int n;
            int fieldIndex = 0;
            for (String field : checkErrorFields) {
                for (n = 0; n < fieldIndexs.length; n++) {
                    String name = "#" + tableName + "-" + field.trim() + "-"
                            + fieldIndexs[n];
                    tagNames[fieldIndexs.length * fieldIndex + n] = name;
                }
                fieldIndex++;
            }
            ArrayList<UniValueCell> findCells = form
                    .getUniValueCells(tagNames);
            if ((findCells == null) || (findCells.isEmpty())) {
                return;
            }
            for (UniValueCell cell : findCells) {
                View cellView = cell.view;
                if (cellView != null)
                    checkRuleErrorViews.add(cellView);
            }

            refreshCheckRuleErrorItemState();
        }
    }

    /**
     * Marks only cells in data row 0; fields with no cell or no view are skipped.
     */
    public void setCheckRuleErrorField(String tableName, String[] fields) {
        checkErrorTableName = tableName;
        checkErrorFields = fields;
        if (form != null && (widgetCollection.size() > 0)
                && checkRuleErrorViews.size() <= 0) {
            int row = 0;
            for (String field : checkErrorFields) {
                UniValueCell findCell = form.getUniValueCell("#" + tableName
                        + "-" + field.trim(), row);
                if (findCell == null) {
                    continue;
                }
                View cellView = findCell.view;
                if (cellView == null) {
                    continue;
                }
                checkRuleErrorViews.add(cellView);
            }

            refreshCheckRuleErrorItemState();
        }
    }

    public UniForm getForm() {
        return this.form;
    }

    /**
     * Writes plain content, which also removes any asterisk until the must-fill pass sets it
     * again.
     */
    private void updateLabelCellToView(View inputWidget) {
        UniLabelCell labelCell = (UniLabelCell) inputWidget.getTag();
        TextView et = (TextView) inputWidget;
        et.setText(labelCell.getContent());
    }

    /**
     * 将一个单元格表现在显示框中<br>
     *
     * @param view
     */
    private void updateValueCellToView(View view) {
        // Nothing is written when the cell's table can't be found. For decimal inputs a trailing
        // "." on screen is ignored when comparing, so while the user has typed "12." and the value
        // is "12" the text is left as it is. Text is only set when it differs from what is shown.
        TextView valueCellView = (TextView) view;
        UniValueCell cell = (UniValueCell) view.getTag();

        StructField sf = getStructField(cell);
        if (sf == null) {
            return;
        }
        String value = getTextValue(cell, sf);
        String showedValue = valueCellView.getText().toString();

        if (sf.getInputType() == UniInputType.UniValueFormatDouble
                && showedValue.endsWith(".")) {
            showedValue = showedValue.substring(0, showedValue.length() - 1);
        }

        // 数据没有实质性改变时不进行刷新
        if (!value.equals(showedValue)) {
            valueCellView.setText(value);
        }
    }

    /**
     * @param cell
     * @return 单元格对应的字段结构，找不到表时返回 null
     */
    private StructField getStructField(UniValueCell cell) {
        // Looks up the field in DataManager's table definition, not in the form's data cache.
        Table tb = DataManager.getInstance().getTable(cell.getTable());
        return tb == null ? null : tb.getStructField(cell.getField());
    }

    /**
     * 根据 UniValue 获取对应的文本显示
     *
     * @return
     */
    private String getTextValue(UniValueCell cell, StructField sf) {
        // The cell's row index must exist in the form's cached rows for its table. Empty values
        // give "" and numbers are formatted. For dictionary fields, tree-category input uses
        // getTreeCategorgName, a single code becomes its item's name or show text, and
        // comma-separated codes are joined from each known item's show text. Example: "01,03" with
        // 03 not in the dictionary shows only the text for 01. Fields without a dictionary show
        // the raw value.
        DataRow dataRow = form.getDataTableCache().getTableCache(cell.getTable()).get(cell.getRowIndex());

        String value = dataRow.getValue(cell.getField());

        if (TextUtils.isEmpty(value) || sf == null) {
            return "";
        } else {
            if (sf.isNumberField()) {
                return sf.getFormatValue(value);
            } else {
                if (sf.hasDictionary()) {
                    Dictionary di = dataRow.getDictionary(sf);
                    if (di != null) {
                        // 获取属性的显示代码
                        if (sf.getInputType() == UniInputType.UniValueFormatTreeCategorg) {
                            if (!TextUtils.isEmpty(value)) {
                                value = getTreeCategorgName(sf, value, di);
                            } else {
                                value = "";
                            }
                        } else {
                            if (value.indexOf(",") < 0) {// 单选
                                DictionaryItem dictionaryItem = di.find(value);// 在字典中找到代码对应的项
                                if (dictionaryItem != null) {
                                    String valueName = dictionaryItem.name;
                                    // 树型字典 或者 正方形入口
                                    if (sf.dataType == DataTypes.FieldType.FIELD_TYPE_TREE_CATEGORY
                                            || form.isCellSquare()) {
                                        value = valueName;
                                    } else {
                                        if (!value.equals(valueName)) {
                                            // value 是名称代码
                                            value = sf.getShowText(dictionaryItem);
                                        }
                                    }
                                }
                            } else { // 多选
                                StringBuffer strCodeName = new StringBuffer();
                                String[] codeArray = value.split(",");
                                int size = codeArray.length;
                                for (int i = 0; i < size; i++) {
                                    DictionaryItem item = di.find(codeArray[i]);
                                    if (item != null) {
                                        String showText = sf.getShowText(item);
                                        if (strCodeName.length() > 0) {
                                            strCodeName.append(",");
                                        }
                                        strCodeName.append(showText);
                                    }
                                }
                                value = strCodeName.toString();
                            }
                        }
                    }
                }
            }
        }
        return value;
    }

    /**
     * Each comma-separated item is split on "_"; the part before is kept and the second part is
     * looked up as a code. Example: "A_01,B_02" with names X and Y gives "AXBY". Items without "_"
     * or with unknown codes are dropped, and nothing separates the joined items.
     */
    public static String getTreeCategorgName(StructField sf, String value,
                                             Dictionary di) {
        String[] treeArrays = value.split(",");
        StringBuilder result = new StringBuilder();
        for (String str : treeArrays) {
            String[] temp = str.split("_");
            if (temp != null && temp.length > 1) {
                DictionaryItem item = di.getDicItemByCode(temp[1]);
                if (item != null) {
                    result.append(temp[0]).append(item.name);
                }
            }
        }

        return result.toString();
    }

    /**
     * Resets the scale so it is computed again, drops views the rebuild replaces, and closes the
     * last input panel since it may be editing a view that is removed here.
     */
    private void clearView() {
        this.isContentFitToView = true;
        cellScaleRadio = 1.0;
        widgetCollection.clear();
        checkRuleErrorViews.clear();
        InputTemplate.closeLastPanel();
        removeAllViews();
    }

    /**
     * Order matters: scale before building so widths are right, error marks after building because
     * they need cell views, and a full value and state refresh last to fill the new views.
     */
    public void createAllWidgets() {
        clearView();
        calcCellScaleRadio();
        prepareViewInternal();

        if ((checkErrorTableName != null) && (checkErrorFields != null)) {
            if (checkErrorCheckRule != null) {
                setCheckRuleErrorField(checkErrorTableName, checkErrorCheckRule);
            } else {
                setCheckRuleErrorField(checkErrorTableName, checkErrorFields);
            }
        }
        // 根据数据的内容更新显示值
        refreshValueCellStateAndValue();
    }

    /**
     * 视图位置（绘制）
     *
     * @return
     */
    private boolean viewPositionInitialized() {
        return hasMeasured;
    }

    /**
     * scrollDiff is kept between a scrolled-to cell's bottom and the top of the panel;
     * screenHeight is the display height read once in init.
     */
    private int scrollDiff;// 单元格可见时距离面板顶部的余量
    private int screenHeight;

    /**
     * 准备视图 该方法将表单数据内容加载到内存
     */
    private void prepareViewInternal() {
        // Walks form rows; within a row, cells gather into one container until isDiffContainer
        // starts a new one, and each container is placed at the grid row of its first non-null
        // cell. The row marker is reset after each form row.
        if (form == null) {
            return;
        }
        ArrayList<ArrayList<UniCell>> cellsArray = form.getCells();
        UniCell formCell = null;
        ContainerLinearLayout cellContainer = new ContainerLinearLayout(getContext());
        int row = -1;
        for (int rowIndex = 0; rowIndex < cellsArray.size(); rowIndex++) {
            ArrayList<UniCell> rowCells = cellsArray.get(rowIndex);

            int totalUniCellSizeInRow = 0;
            for (int i = 0; i < rowCells.size(); i++) {
                formCell = rowCells.get(i);

                if (row == -1 && !(formCell instanceof UniNullCell)) {
                    row = formCell.row;
                }

                // Checked before adding the cell, so the cell that triggers the split becomes the
                // first member of the new container.
                if (isDiffContainer(cellContainer, formCell)) {
                    addUniCellContainer(cellContainer, row);
                    totalUniCellSizeInRow += cellContainer.nonNullCellSize;
                    cellContainer = new ContainerLinearLayout(getContext());
                }

                createWidget(formCell, getContext());
                addWidget(cellContainer, formCell);
            }
            // 判断是否需要设置标签的margin
            if (totalUniCellSizeInRow == 0 && cellContainer.nonNullCellSize == 1
                    && cellContainer.labelCell != null) {
                UniCell labelCell = cellContainer.labelCell;

                ((TextView) labelCell.view)
                        .setTextColor(UniCellFormat.CELL_SINGLE_TEXT_DEFAULTE_COLOR);

                LinearLayout.LayoutParams paramsContentCell = (LinearLayout.LayoutParams) labelCell.view
                        .getLayoutParams();

                paramsContentCell.width = LayoutParams.MATCH_PARENT;
                paramsContentCell.setMargins(MARGIN_LEFT_RIGHT,
                        MARGIN_TOP_DWON, MARGIN_LEFT_RIGHT, MARGIN_TOP_DWON);
                labelCell.view
                        .setBackgroundResource(R.drawable.uni_cell_single_label);
            }

            addUniCellContainer(cellContainer, row);
            row = -1;
            cellContainer = new ContainerLinearLayout(getContext());
        }
        // Needs the containers in place because it sizes the bottom padding from the row count.
        setPaddingBottom(cellsArray);
    }

    /**
     * 判断是否是需要新的cellcontainer
     *
     * @param cellContainer
     * @param formCell
     * @return
     */
    private boolean isDiffContainer(ContainerLinearLayout cellContainer,
                                    UniCell formCell) {
        // An empty container, or one whose cells so far have zero width, never splits. After that
        // a label always starts a new container, and a value cell stays only if the container has
        // a label with content and the same rowSpan; null cells never split. Example: [label
        // "Name"][value][value] stay together, while [value][value] without a label end up in two
        // containers.
        if (cellContainer.realWidth != 0) {
            if (formCell instanceof UniLabelCell) {
                return true;
            }
            if (formCell instanceof UniValueCell) {
                UniLabelCell labelCell = cellContainer.getLabelCell();
                if (labelCell == null
                        || TextUtils.isEmpty(labelCell.getContent())
                        || labelCell.rowSpan != formCell.rowSpan) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Needs an Activity context. bottomSpace is screen height minus the view's top minus all rows;
     * if the input panel is taller, bottom padding of panel height plus stroke plus half a row is
     * added so the last rows can scroll above it. Example: screen 2000, top 300, cellHeight 100,
     * 15 rows gives 200; a panel of 800 gives (int)(800 + 0.9 + 50) = 850 at density 3.
     */
    private void setPaddingBottom(ArrayList<ArrayList<UniCell>> cellsArray) {
        Activity myContext = (Activity) this.getContext();
        int panalHeight = BasePanelFragment.getDefaultHeight(myContext);
        int[] outLocation = new int[2];
        this.getLocationOnScreen(outLocation);
        int rowCount = cellsArray.size();
        Point point = new Point();
        myContext.getWindowManager().getDefaultDisplay().getSize(point);
        int bottomSpace = point.y - outLocation[1] - cellHeight * rowCount;
        int headerHeight = panalHeight - bottomSpace;
        int bgStrokeWidth1 = (bgStrokeWidth < 1) ? 1 : (int) bgStrokeWidth;
        if (headerHeight > 0) {
            this.setPadding(bgStrokeWidth1, bgStrokeWidth1,
                    bgStrokeWidth1,
                    (int) (panalHeight + bgStrokeWidth + cellHeight / 2));
        }
    }

    /**
     * 设置表单是否自动填满 此方法必须在加载form之前设置有效
     *
     * @param isContent
     */
    public void setContentFitToView(boolean isContent) {
        // Read by calcCellScaleRadio during the build, so it must be set before the form is built.
        isContentFitToView = isContent;
    }

    /**
     * 计算整个表单占用视图宽度（Width），用于控制Cell的显示比例。<br>如：为了实现表单按试图宽度自适应
     */
    private void calcCellScaleRadio() {
        // Uses the form's declared width when positive, otherwise the sum of the first row's
        // non-null cell widths with negative widths counted as 0. With fitting off the ratio stays
        // 1.0 and format widths are used as pixels.
        if (isContentFitToView && cellScaleRadio == 1) {
            double allWidth = form.getFormWidth();
            if (allWidth <= 0) {
                ArrayList<ArrayList<UniCell>> tmpFormCells = form.getCells();
                ArrayList<UniCell> firstLineCells = tmpFormCells.get(0);
                for (int i = 0; i < firstLineCells.size(); i++) {
                    if (firstLineCells.get(i) instanceof UniNullCell) {
                        continue;
                    }
                    int width = firstLineCells.get(i).cellFormat.getWidth();
                    allWidth += (width < 0 ? 0 : width);
                }
            }
            cellScaleRadio = (myWidth - MARGIN_LEFT_RIGHT * 2) / allWidth;
        }
    }


    /**
     * 调整界面布局
     *
     * @param context
     */
    private void reLayout(Context context) {
        // Needs an Activity context. The pre-draw listener calls createView on every frame until
        // the first call has happened and a width has been measured, then stops; it always returns
        // true so drawing goes ahead.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();

        cellHeight = Constance.getItemHeight((Activity) context);
        density = dm.density;
        bgStrokeWidth = 0.3f * density;

        MARGIN_TOP_DWON = cellHeight / 12;

        MARGIN_LEFT_RIGHT = (int) (6 * density);


        ViewTreeObserver vto = getViewTreeObserver();
        vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                if ((!hasMeasured) || myWidth == 0) {
                    hasMeasured = true;
                    UniFormView.this.createView();
                }

                return true;
            }
        });
    }

    /**
     * Takes effect at the next build; the vertical margin derived from the old height is not
     * recomputed.
     */
    public void setCellHeight(int cellHeight) {
        this.cellHeight = cellHeight;
    }

    /**
     * Builds only when the grid has no children, a width is known and a form is set. The build
     * runs 18 ms later on the UI thread instead of inside the pre-draw callback.
     */
    public void createView() {
        myWidth = this.getMeasuredWidth();

        if (this.getChildCount() < 1 && myWidth > 0 && this.form != null) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    UniFormView.this.calcCellScaleRadio();
                    UniFormView.this.createAllWidgets();
                }
            }, 18);
        }
    }

    /**
     * 在表单底部扩展 rowNum 行
     */
    public void extendformRows(int rowNum) {
        // The form must be re-analysed after appending so the new rows have cells before grid
        // views are made for them.
        form.appendBottomRows(rowNum);
        form.analysisForm();
        extendGridRowsByFormRows();
    }

    /**
     * Every form row past the grid's current row count gets its cells added straight into the
     * grid, one view per cell, without label containers.
     */
    private void extendGridRowsByFormRows() {
        int gridRowNum = this.getRowCount();
        int formRowNum = form.getCells().size();
        // 判断是否底部扩展
        for (int i = gridRowNum; i < formRowNum; i++) {
            ArrayList<UniCell> cellsInRow = form.getCells().get(i);
            int cellNumInRow = cellsInRow.size();
            for (int j = 0; j < cellNumInRow; j++) {
                createWidget(cellsInRow.get(j), getContext());
                addWidget(cellsInRow.get(j));
            }
        }

        // Needed because the views were added with addViewInLayout.
        requestLayout();
        invalidate();

    }

    /**
     * Last value view created; each new value view is stored under tag_next_edit_cell on the one
     * before, chaining value cells in build order.
     */
    private TextView lastEditTextWidget;

    /**
     * 单个的cell的绘制
     *
     * @param formCell
     */
    private void addWidget(UniCell formCell) {
        // Places a cell directly in the grid at its own row and column spans. Square forms use a
        // height of 0.9 times the width, e.g. 200px gives 180px; value views lose one side margin
        // from each side of their width.
        View cellView = formCell.view;

        GridLayout.LayoutParams paramsContentCell = new GridLayout.LayoutParams(
                spec(formCell.row, formCell.rowSpan, GridLayout.FILL), // 行数
                spec(formCell.column, formCell.columnSpan, GridLayout.FILL));
        int cellWidth = (int) (formCell.cellFormat.getWidth() * cellScaleRadio);
        cellWidth = cellWidth < 0 ? 0 : cellWidth;
        paramsContentCell.width = cellWidth;
        if (this.form.isCellSquare()) {
            paramsContentCell.height = (int) (paramsContentCell.width * 9 / 10.0);
        } else {
            paramsContentCell.height = cellHeight;
        }

        if (formCell instanceof UniLabelCell) {

            cellView.setPadding(MARGIN_LEFT_RIGHT, MARGIN_TOP_DWON, MARGIN_LEFT_RIGHT,
                    MARGIN_TOP_DWON);
            if (formCell.columnSpan == form.getCols()) {
                cellView.setBackgroundColor(0xffdff0d8);
            }

        } else if (formCell instanceof UniValueCell) {
            paramsContentCell.width -= MARGIN_LEFT_RIGHT * 2;
            paramsContentCell.setMargins(MARGIN_LEFT_RIGHT,
                    MARGIN_TOP_DWON, MARGIN_LEFT_RIGHT, MARGIN_TOP_DWON);
            if (lastEditTextWidget != null) {
                TextView currentEdtiTextWidget = (TextView) cellView;
                lastEditTextWidget.setTag(R.string.tag_next_edit_cell,
                        currentEdtiTextWidget);
            }
            lastEditTextWidget = (TextView) cellView;

        }
        this.addViewInLayout(cellView, -1, paramsContentCell, false);
    }

    /**
     * Adds a cell to a container: column spans add up, row span and height take the maximum, and
     * realWidth sums the scaled widths before margins. Null cells add width and their view but are
     * not counted in nonNullCellSize or childUniCells.
     */
    private void addWidget(ContainerLinearLayout container, UniCell formCell) {
        View cellView = formCell.view;

        container.columnSpan += formCell.columnSpan;
        container.rowSpan = Math.max(formCell.rowSpan, container.rowSpan);

        int viewWidth = (int) (formCell.cellFormat.getWidth() * cellScaleRadio);

        int height = 0;
        if (this.form.isCellSquare()) {
            height = (int) (viewWidth * 9 / 10.0);
        } else {
            height = cellHeight * formCell.rowSpan;
        }
        LinearLayout.LayoutParams paramsContentCell = new LinearLayout.LayoutParams(
                viewWidth, 0);
        paramsContentCell.gravity = Gravity.CENTER_VERTICAL;
        container.realWidth += viewWidth;
        container.realHeight = Math.max(height, container.realHeight);

        if (formCell instanceof UniLabelCell) {
            paramsContentCell.height = ViewGroup.LayoutParams.MATCH_PARENT;
            container.setLabelCell((UniLabelCell) formCell);

            // Example at density 3: margin 4px, so a 200px label becomes 192px; a label narrower
            // than one margin gets width 0.
            int leftRightMargin = (int) ((1 * density)) + 1;
            int bottomTopMargin = (bgStrokeWidth < 1) ? 1 : (int) bgStrokeWidth;
            paramsContentCell.width = (paramsContentCell.width < leftRightMargin) ? 0
                    : paramsContentCell.width - (leftRightMargin * 2);
            paramsContentCell.setMargins(leftRightMargin, bottomTopMargin,
                    leftRightMargin, bottomTopMargin);

            cellView.setPadding(MARGIN_LEFT_RIGHT, 0, MARGIN_LEFT_RIGHT, 0);
            if (formCell.columnSpan == form.getCols()) {
                cellView.setBackgroundColor(0xffdff0d8);
            }
            container.nonNullCellSize++;
            container.column = container.column == -1 ? formCell.column : container.column;
            container.childUniCells.add(formCell);
        } else if (formCell instanceof UniValueCell) {
            // This tag is how the must-fill logic finds the label that belongs to a value cell.
            formCell.setTag(container);

            int whiteNum = formCell.cellFormat.getShowRowSpan();
            int wh = LinearLayout.LayoutParams.MATCH_PARENT;
            // showRowSpan -1 fills the container height, 0 gives one row minus the vertical
            // margins, n gives n rows minus them; e.g. cellHeight 120 and n = 2 give 240 - 20 =
            // 220.
            if (whiteNum == -1) {
                wh = LinearLayout.LayoutParams.MATCH_PARENT;
            } else if (whiteNum == 0) {
                wh = cellHeight - 2 * MARGIN_TOP_DWON;
            } else {
                wh = cellHeight * whiteNum - 2 * MARGIN_TOP_DWON;
            }
            paramsContentCell.height = wh;
            paramsContentCell.width -= MARGIN_LEFT_RIGHT * 2;
            paramsContentCell.setMargins(MARGIN_LEFT_RIGHT,
                    MARGIN_TOP_DWON, MARGIN_LEFT_RIGHT, MARGIN_TOP_DWON);
            if (lastEditTextWidget != null) {
                TextView currentEdtiTextWidget = (TextView) cellView;
                lastEditTextWidget.setTag(R.string.tag_next_edit_cell,
                        currentEdtiTextWidget);
            }
            lastEditTextWidget = (TextView) cellView;
            container.nonNullCellSize++;
            container.column = container.column == -1 ? formCell.column : container.column;
            container.childUniCells.add(formCell);
        }
        container.addViewInLayout(cellView, container.getChildCount(),
                paramsContentCell, false);
    }

    /**
     * Containers holding neither a label nor a value cell, such as a run of null cells, are not
     * added. The grid spans come from the values summed in addWidget.
     */
    private void addUniCellContainer(ContainerLinearLayout container, int row) {
        if (container.getLabelCell() == null && container.childUniCells.isEmpty()) {
            return;
        }

        container.row = row;

        GridLayout.LayoutParams paramsContentCell = new GridLayout.LayoutParams(
                spec(container.row, container.rowSpan, GridLayout.FILL), // 行数
                spec(container.column, container.columnSpan, GridLayout.FILL));

        paramsContentCell.width = container.realWidth;
        paramsContentCell.height = container.realHeight;

        this.addViewInLayout(container, -1, paramsContentCell, false);
    }

    /**
     * Only value views go into widgetCollection, which the full refresh and the required-field
     * check go through. Label views are offered to onPreDrawCell before formatting; tag and
     * cell.view link each view and its cell both ways.
     */
    private void createWidget(UniCell formCell, Context context) {
        TextView cellView = null;

        int type = getUniCellType(formCell);
        switch (type) {
            case CELL_TYPE_NULLCELL:
                cellView = cellBuild.createNullCellView(context);
                break;
            case CELL_TYPE_LABELCELL:
                UniLabelCell labelCell = (UniLabelCell) formCell;
                cellView = cellBuild.createLabelCellView(context, labelCell,
                        labelOnClickListen);
                if (formViewListener != null) {
                    formViewListener.onPreDrawCell(formCell, cellView);
                }
                break;
            case CELL_TYPE_UNIVALUECELL:
                UniValueCell valueCell = (UniValueCell) formCell;
                cellView = cellBuild.createValueCellView(context, valueCell,
                        valueCellClickListen, historyListen);
                widgetCollection.add(cellView);
                break;
        }

        cellView.setTag(formCell);
        formCell.view = cellView;

        applyCellWidgetFormat(cellView, formCell);
    }

    /**
     * 设置Cell格式，例如对齐方式、字体大小、自动换行等。
     *
     * @param cellView
     * @param formCell
     */
    @SuppressLint("NewApi")
    private void applyCellWidgetFormat(TextView cellView, UniCell formCell) {
        // Works on a copy so overrides never change the form's own format. Overrides apply only
        // when both shared defaults exist. For value cells showRowSpan -1 means the cell's rowSpan
        // and 0 means one line; a label line count of -1 falls back to the copy's. Square forms
        // use 1.2 times the text size, e.g. 14 becomes 16.8.
        UniCellFormat formateCopy = formCell.cellFormat.copy();

        if ((defaultValueFormat != null && defaultLabelFormat != null)) {
            if (formCell instanceof UniValueCell) {
                float valSize = defaultValueFormat.getTextSize();
                if (valSize != -1) {
                    formateCopy.setTextSize(valSize);
                }
                int valueLineCount = formateCopy.getShowRowSpan();
                if (valueLineCount == -1) {
                    valueLineCount = formCell.rowSpan;
                } else if (valueLineCount == 0) {
                    valueLineCount = 1;
                }
                cellView.setMaxLines(valueLineCount);
                if (valueLineCount > 1) {
                    cellView.setSingleLine(false);
                } else {
                    cellView.setSingleLine(true);

                    cellView.setEllipsize(TextUtils.TruncateAt.END);
                }
            } else {
                float valSize = defaultLabelFormat.getTextSize();
                int labelCount = defaultLabelFormat.getLineCount();
                if (valSize != -1) {
                    formateCopy.setTextSize(valSize);
                }
                labelCount = labelCount == -1 ? formateCopy.getLineCount() : labelCount;
                cellView.setLines(labelCount);
                if (labelCount > 1) {
                    cellView.setSingleLine(false);
                }
            }

        }

        formateCopy.setTextSize(formateCopy.getTextSize());
        TextPaint tp = cellView.getPaint();
        tp.setFakeBoldText(formateCopy.isBold());
        cellView.setGravity(formateCopy.getTextGravity());
        cellView.setTextSize(formateCopy.getTextSize());
        cellView.setTextColor(formateCopy.getTextColor());
        if (this.form.isCellSquare()) {
            cellView.setTextSize(formateCopy.getTextSize() * 1.2f);
        }
    }

    private int getUniCellType(UniCell formCell) {
        int type = CELL_TYPE_NULLCELL;
        if (formCell instanceof UniLabelCell) {
            type = CELL_TYPE_LABELCELL;
        } else if (formCell instanceof UniValueCell) {
            type = CELL_TYPE_UNIVALUECELL;
        }
        return type;
    }

    /**
     * 设置默认的值单元格字体大小
     *
     * @param size
     */
    public static void setDefaultValueFormatSize(int size) {
        // Creates the shared default when missing, so setting a size is enough to give value cells
        // a default format.
        if (defaultValueFormat == null) {
            defaultValueFormat = UniCellFormat.createDefaultValueCellFormat();
        }
        defaultValueFormat.setTextSize(size);

    }

    /**
     * 设置默认的标签字体行数
     *
     * @param lineCount
     */
    public static void setDefaultLabelFormatLineCount(int lineCount) {
        // Sets the same line count on both shared defaults, creating each one if needed.
        if (defaultLabelFormat == null) {
            defaultLabelFormat = UniCellFormat.createDefaultLabelCellFormat();
        }

        if (defaultValueFormat == null) {
            defaultValueFormat = UniCellFormat.createDefaultValueCellFormat();
        }

        defaultValueFormat.setSetLineCount(lineCount);
        defaultLabelFormat.setSetLineCount(lineCount);
    }

    public static void setDefaultLabekFormatSize(int size) {
        if (defaultLabelFormat == null) {
            defaultLabelFormat = UniCellFormat.createDefaultLabelCellFormat();
        }

        defaultLabelFormat.setTextSize(size);
    }

    /**
     * Only views built afterwards are affected; existing views keep their formatting.
     */
    public static void clearWidgetDefaultFormat() {
        defaultValueFormat = null;
        defaultLabelFormat = null;
    }

    /**
     * 根据Cell的状态，更新其背景
     *
     * @param inputWidget
     */
    private void applyValueCellState(View inputWidget) {
        TextView valueCellView = (TextView) inputWidget;
        UniValueCell valueCell = (UniValueCell) valueCellView.getTag();

        updateCellState(valueCellView, valueCell, -1);
    }

    /**
     * A positive imId picks a fixed look for highlight, check-rule error or the plain grid style.
     * Otherwise the checks run in order: error state, then must-fill (error look while the text is
     * empty), then editable, then read-only or no-input states, then the calculated look. Example
     * at density 3: stroke 2.0 and radius 12px.
     */
    private void updateCellState(TextView valueCellView, UniValueCell valueCell,
                                 int imId) {
        CellStateDrawable sd = new CellStateDrawable();

        float density = getResources().getDisplayMetrics().density;
        float widthPadding = 0.5f * density + 0.5f;
        float rudius = 4.0f * density;
        if (imId > 0) {
            if (imId == R.drawable.shape_form_cell_highlight) {
                sd.updateSate(0xff6dbbff, 0x00000000, widthPadding, rudius);
            } else if (imId == R.drawable.shape_check_rule_error_state) {
                sd.updateSate(0x00000000, 0x66ff0000, widthPadding, rudius);
            } else if (imId == R.drawable.uni_cell_container_excel) {
                sd.updateSate(0xffadadad, 0xffffffff, (int) widthPadding - 1, 0);
            }
        } else {
            if (valueCell.cellErrorState == UniCellErrorState.CellErrorY) {
                sd.updateSate(UniCellFormat.CELL_STORKE_COLOR_ERROR, UniCellFormat.CELL_FILL_COLOR_ERROR, widthPadding, rudius);
            } else if (valueCell.cellYNState == UniCellYNState.CellYNStateY
                    || valueCell.cellYNState == UniCellYNState.CellYNStateYC) {
                boolean contentIsNull = TextUtils.isEmpty(valueCellView
                        .getText().toString());
                if (contentIsNull) {
                    sd.updateSate(UniCellFormat.CELL_STORKE_COLOR_ERROR, UniCellFormat.CELL_FILL_COLOR_ERROR, widthPadding, rudius);
                } else {
                    sd.updateSate(UniCellFormat.CELL_STORKE_COLOR_NORMAL, UniCellFormat.CELL_FILL_COLOR_NORMAL, widthPadding, rudius);
                }
            } else if (valueCell.cellYNState == UniCellYNState.CellYNStateA
                    || valueCell.cellYNState == UniCellYNState.CellYNStateAC) {
                sd.updateSate(UniCellFormat.CELL_STORKE_COLOR_NORMAL, UniCellFormat.CELL_FILL_COLOR_NORMAL, widthPadding, rudius);
            } else if (valueCell.cellYNState == UniCellYNState.CellYNStateN
                    || valueCell.cellYNState == UniCellYNState.CellYNStateR
                    || valueCell.cellYNState == UniCellYNState.CellYNStateNC
                    || valueCell.cellYNState == UniCellYNState.CellYNStateRC) {
                sd.updateSate(UniCellFormat.CELL_STORKE_COLOR_RN, UniCellFormat.CELL_FILL_COLOR_RN, widthPadding, rudius);
            } else {
                if (valueCell.cellCalcState == UniCellCalcState.CellCalcY) {
                    sd.updateSate(0xff64a7f6, 0x00000000, widthPadding, rudius);
                } else {
                    sd.updateSate(UniCellFormat.CELL_STORKE_COLOR_NORMAL, UniCellFormat.CELL_FILL_COLOR_NORMAL, widthPadding, rudius);
                }
            }
        }

        valueCellView.setBackgroundDrawable(sd);
    }


    /**
     * 校验必填字段
     *
     * @return 是否全部符合
     */
    public boolean checkRequiredFields() {
        // Checks the displayed text, not the data. It repaints each background on the way and
        // returns at the first empty must-fill cell, so cells after it are not repainted.
        for (View view : widgetCollection) {
            TextView valueCellView = (TextView) view;
            UniValueCell valueCell = (UniValueCell) valueCellView.getTag();
            applyValueCellState(view);

            if (valueCell.cellYNState == UniCellYNState.CellYNStateY
                    || valueCell.cellYNState == UniCellYNState.CellYNStateYC) {
                boolean isEmpty = TextUtils.isEmpty(valueCellView.getText().toString());
                if (isEmpty) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * 设置cell在数据行rowIndex上的rowspan为最大值
     *
     * @param cellName
     * @param rowIndex
     */
    public void setCellMaxRowSpan(String cellName, int rowIndex) {
        // -1 makes the value view fill the cell's height the next time widgets are built, since
        // the build reads showRowSpan.
        UniCell valueCell = this.form.getUniValueCell(cellName, rowIndex);
        if (valueCell != null) {
            valueCell.cellFormat.setShowRowSpan(-1);
        }
    }

    /**
     * 将rowSpan恢复
     *
     * @param cellName
     * @param rowIndex
     */
    public void setCellRowSpanNormal(String cellName, int rowIndex) {
        UniCell valueCell = this.form.getUniValueCell(cellName, rowIndex);
        if (valueCell != null) {
            valueCell.cellFormat.setShowRowSpan(1);
        }
    }

    public void setCellRowSpanByCellName(String cellName, int rowIndex,
                                         int rowSpan) {
        // A request larger than the cell's rowSpan becomes -1 (fill); e.g. rowSpan 2 and request 3
        // give -1, request 1 gives 1.
        UniCell valueCell = this.form.getUniValueCell(cellName, rowIndex);
        if (valueCell != null) {
            valueCell.cellFormat
                    .setShowRowSpan(rowSpan > valueCell.rowSpan ? -1 : rowSpan);
        }
    }

    private void ApplyCellMustFillState(UniValueCell cell,
                                        TextView valueCellView, boolean mustFill) {
        form.getCells();
        UniCell labelCell = ((ContainerLinearLayout) cell.getTag())
                .getLabelCell();
        TextView tv = (TextView) labelCell.view;
        if (mustFill) {
            String string = "<html><body><font color=\"#FF0000\">*</body><html>"
                    + labelCell.getContent();
            tv.setText(Html.fromHtml(string));
            valueCellView.setHint("必须填写");
        } else {
            tv.setText(labelCell.getContent());
            valueCellView.setHint("");
        }
    }

    /**
     * 刷新受影响的单元格
     */
    @Override
    public void onCellStateChanged(ArrayList<String> affectFields, int rowIndex) {
        // Keys are cell names for the given data row; names without a cell are skipped. Cells go
        // into the value queue so both text and background are refreshed.
        if (affectFields == null) {
            return;
        }
        UniValueCell valueCell;
        String key;
        for (int i = 0; i < affectFields.size(); i++) {
            key = affectFields.get(i);
            valueCell = this.form.getUniValueCell(key, rowIndex);
            if (valueCell != null) {
                dirtyCellValues.add(valueCell);
            }
        }

        refresh();
    }

    @Override
    public void onBottomExtended() {
        refresh();
    }

    @Override
    public void onCellValueChanged(UniCell valueCell) {
        invalidateCellValue(valueCell);
    }

    @Override
    public void onAllCellStateChanged() {
        refreshValueCellStateAndValue();
    }

    /**
     * Forces the full pass for text and state, then drops the focus hint if no input panel is
     * open.
     */
    public void refreshValueCellStateAndValue() {
        isValueCache2UISync = false;
        isStateCache2UISync = false;

        refresh();

        reset();
    }

    public String doubleToString(double number, int scaleNum,
                                 boolean isGroupingUsed) {
        DecimalFormat df = new DecimalFormat();
        df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
        // With scaleNum 0 the default fraction limit of DecimalFormat is kept. Example: 1234.5678
        // with scale 2 and grouping formats as "1,234.57", with US symbols whatever the locale.
        // Commas are then removed, giving "1234.57".
        if (scaleNum != 0) {
            df.setMaximumFractionDigits(scaleNum);
        }

        df.setGroupingUsed(isGroupingUsed);

        return df.format(number).replaceAll(",", "");
    }

    /**
     * 高亮视图
     *
     * @param cellView
     */
    public void setFocusView(TextView cellView) {
        // Applied at once and again at the end of every refresh, so the highlight stays over any
        // state background.
        this.focusView = cellView;
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(cellView, true);
        }
        refreshFocusViewState();
    }

    private ArrayList<View> checkRuleErrorViews = new ArrayList<View>();

    private HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();

    private TextView focusView;

    /**
     * Assumes the focused view carries a UniValueCell tag, as views from createWidget's value case
     * do.
     */
    private void refreshFocusViewState() {
        if (focusView != null) {
            UniValueCell valueCell = (UniValueCell) focusView.getTag();
            updateCellState(focusView, valueCell,
                    R.drawable.shape_form_cell_highlight);
        }
    }

    /**
     * Modification tracking lives in the shared panel listener.
     */
    public boolean hasModified() {
        return panelListen.hasModified();
    }

    // 返回 0: success, -1 : must fields are empty
    public int onClose() {
        // Because checkRequiredFields is used, calling this also repaints value backgrounds up to
        // the first empty must-fill cell.
        int result = 0;
        // 校验必填字段
        if (!checkRequiredFields()) {
            result = RESULT_CODE_MUST_FILL_ISEMPTY;
        }
        return result;
    }

    public final static int RESULT_CODE_MUST_FILL_ISEMPTY = -1;
    public final static int RESULT_CODE_SUCCESS = 0;
    public final static int DEFAULT_CELL_HEIGHT = 38;

    public int[] getColumnWidthsInWeight() {
        return getColumnWidthsInWeight(0);
    }

    /**
     * 按组成{@link UniCell}的{@link UniCellFormat}的宽度设置单元格宽度
     *
     * @return
     */
    public int[] getColumnWidthsInWeight(int row) {
        // Returns the raw, unscaled format widths of one form row with negatives set to 0, one
        // entry per cell including null cells; e.g. [100, -1, 200] gives [100, 0, 200]. Returns
        // null when the form has no cells, and row must be a valid index.
        int[] weights = null;
        if (form != null
                && form.getCells() != null
                && !form.getCells().isEmpty()) {
            ArrayList<UniCell> cells = form.getCells().get(row);
            weights = new int[cells.size()];
            UniCell uniCell = null;
            int i = 0;

            int weight;
            for (Iterator<UniCell> it = cells.iterator(); it.hasNext(); i++) {
                uniCell = it.next();
                weight = uniCell.cellFormat.getWidth();
                weight = weight < 0 ? 0 : weight;
                weights[i] = weight;
            }
        }
        return weights;
    }

    public int getCellHeightInPx() {
        return cellHeight;
    }

    private ViewGroup scrollView;

    /**
     * Without this scroll view makeValueCellVisible does nothing.
     */
    public void setScrollFormView(ScrollView scrollView) {
        this.scrollView = scrollView;
    }

    /**
     * Removes the highlight from the focused cell, if any, and forgets it.
     */
    public void clearHintCellView() {
        if (focusView != null) {
            clearHintCellView(focusView);
            focusView = null;
        }
    }

    /**
     * 没有打开的面板时，清除焦点提示并清空面板监听状态
     */
    public void reset() {
        // While an input panel is open nothing is reset, so its target cell keeps its highlight
        // and the listener keeps its state.
        IBasePanel currentPanel = InputTemplate.getCurrentPanel();
        if (currentPanel == null) {
            clearHintCellView();

            panelListen.clear();
        }
    }

    @Override
    public void editCellView(TextView cellView) {
        if (focusView != null) {
            clearHintCellView(focusView);
        }
        setFocusView(cellView);
    }

    private void makeValueCellVisible(TextView valueCellView, int keyboardHeight) {
        if (scrollView == null) {
            return;
        }
        // Target is the screen height minus the panel and the gap. Example: 2000 - 800 - 12 =
        // 1188; a cell at 1100 and 120px tall ends at 1220, so the scroll view moves by 32px.
        int targetLocation = (screenHeight - keyboardHeight) - scrollDiff;

        int[] outLocation = new int[2];
        valueCellView.getLocationOnScreen(outLocation);

        int fromLocation = outLocation[1]
                + (valueCellView.getBottom() - valueCellView.getTop());

        if (fromLocation > targetLocation) {
            scrollView.scrollBy(0, (fromLocation - targetLocation));
        }
    }

    @Override
    public void onPanelSizeChange(int layoutHeight, int panelHeight) {
        // Keeps the focused cell above the input panel whenever the panel's height changes.
        if (focusView != null) {
            makeValueCellVisible(focusView, panelHeight);
        }
    }

    /**
     * Horizontal row that holds one label and the value and null cells grouped with it; it gathers
     * spans and pixel sizes while cells are added, and addUniCellContainer uses them to place it
     * in the grid.
     */
    public class ContainerLinearLayout extends LinearLayout {
        private int row = -1;
        private int column = -1;
        private int rowSpan = 0;
        private int columnSpan = 0;
        private UniLabelCell labelCell;
        private int nonNullCellSize;
        private List<UniCell> childUniCells;

        private int realWidth;
        private int realHeight;

        public ContainerLinearLayout(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            // Fixed border color with the outer view's stroke width, which reLayout sets before
            // any container is built.
            CellStateDrawable sd = new CellStateDrawable(0xffcccccc, 0xffffffff,
                    bgStrokeWidth, 0);
            setBackgroundDrawable(sd);

            childUniCells = new ArrayList<UniCell>();
        }

        @Override
        public boolean addViewInLayout(View child, int index,
                                       android.view.ViewGroup.LayoutParams params,
                                       boolean preventRequestLayout) {
            // Declared public, so the enclosing view can add cells to the container without a
            // layout pass for each one.
            return super
                    .addViewInLayout(child, index, params, preventRequestLayout);
        }

        @Override
        public String toString() {
            // Shows the grid position and accumulated size, for logging.
            return "row>>" + row + " rowSpan>>" + rowSpan + " col>>" + column
                    + " colSpan>>" + columnSpan + " width>>" + realWidth
                    + " height>>" + realHeight;
        }

        public UniLabelCell getLabelCell() {
            return labelCell;
        }

        public void setLabelCell(UniLabelCell labelCell) {
            this.labelCell = labelCell;

        }

        /**
         * Only the first column given is kept.
         */
        public void setColumn(int column) {
            if (this.column == -1) {
                this.column = column;
            }
        }

        public int getChildUniCellSize() {
            return childUniCells.size();
        }

        /**
         * Only the first row given is kept.
         */
        public void setRow(int row) {
            if (this.row == -1) {
                this.row = row;
            }
        }
    }

    /**
     * Receives focus gained from setFocusView and focus lost from clearHintCellView.
     */
    public void setFocusChangeListener(
            OnCellFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }
}
