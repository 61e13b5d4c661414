/*
 * Shows a UniForm's grid of cells as Android TextViews inside a GridLayout, and keeps their text
 * and backgrounds in step with the form's data cache and cell states. A caller attaches the form
 * with prepareView and then loads rows with loadData. loadData queries the main table and, when
 * exactly one main row comes back, its related sub-tables, then hands the record sets to the form.
 * Widgets are built only after a pre-draw pass sees a nonzero measured width, and that width sets
 * the scale applied to every cell width. Form callbacks queue changed cells or clear sync flags,
 * and refresh writes display text before it reapplies background and must-fill state.
 */
package com.draderio.mapzone.uniform.view;

import static com.draderio.mapzone.uniform.core.UniCell.UniCellCalcState.CellCalcY;
import static com.draderio.mapzone.uniform.core.UniCell.UniCellErrorState.CellErrorY;
import static com.draderio.mapzone.uniform.core.UniCell.UniCellYNState.CellYNStateA;
import static com.draderio.mapzone.uniform.core.UniCell.UniCellYNState.CellYNStateAC;
import static com.draderio.mapzone.uniform.core.UniCell.UniCellYNState.CellYNStateN;
import static com.draderio.mapzone.uniform.core.UniCell.UniCellYNState.CellYNStateNC;
import static com.draderio.mapzone.uniform.core.UniCell.UniCellYNState.CellYNStateR;
import static com.draderio.mapzone.uniform.core.UniCell.UniCellYNState.CellYNStateRC;
import static com.draderio.mapzone.uniform.core.UniCell.UniCellYNState.CellYNStateY;
import static com.draderio.mapzone.uniform.core.UniCell.UniCellYNState.CellYNStateYC;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.Html;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.GridLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniCellFormat;
import com.draderio.mapzone.uniform.core.UniDataCache;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniFormStyle;
import com.draderio.mapzone.uniform.core.UniLabelCell;
import com.draderio.mapzone.uniform.core.UniNullCell;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.UniInputTemplate;
import com.draderio.mapzone.uniform.panel.utils.Uni_ResourceUtil;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Locale;

/**
 * Children are placed with GridLayout row and column specs taken straight from each cell's row,
 * column and spans. Implementing IUniFormListener lets the attached form push value and state
 * changes back into this view.
 */
public class UniFormView extends GridLayout implements IUniFormListener {

	/**
	 * Key into cellBackgroundsMap for the must-input drawable built in
	 * initStateBackgroundDrawable. It shares that map with the keys made by
	 * getBackgroundDrawableKey.
	 */
	private static final String MUST_INPUT = "MustInput";
	
	private static final String MUST_NOT_INPUT = "MustNotInput";
	
	private UniForm form;

	private String dataTableName;

	private String dataQueryFilter;

	private boolean isReadOnly;

	private String dataOrderBy;

	/**
	 * Vertical margin in pixels for Normal style. The initial 3 is replaced in reLayout by 3 times
	 * the display density, so density 2.0 gives 6 px and density 1.5 gives 4 px after truncation.
	 */
	private int WIDGETMARGENS_TOP_DWON = 3;

	/**
	 * Vertical margin for Excel style, also set by reLayout to 3 times the density.
	 */
	private int WIDGETMARGENS_TOP_DWON_EXCEL = 0;

	/**
	 * 左右边界
	 * */
	private static final int WIDGETMARGENS_LEFT_RIGHT = 0;
	
	/**
	 * 左右边界
	 * */
	private static final int WIDGETMARGENS_LEFT_RIGHT_EXCEL = 0;

	/**
	 * Holds only the views of value cells, in creation order. refresh walks this list for a full
	 * resync, and clearView empties it. Label views are never added.
	 */
	private ArrayList<View> widgetCollection = new ArrayList<View>();

	private UniFormStyle uniFormStyle;
	
	/**
	 * Stays false until the first pre-draw callback, so createAllWidgets does nothing before the
	 * view has gone through a layout pass.
	 */
	private boolean hasMeasured;

	/**
	 * Caches layered background drawables by key, so cells with equal border colour, fill colour,
	 * width and height get the same Drawable instance.
	 */
	private Map<String, Drawable> cellBackgroundsMap = new HashMap<String, Drawable>();

	/**
	 * When true, calcCellScaleRadio stretches the summed widths of the first form row to the
	 * measured view width.
	 */
	private boolean isContentFitToView = true;
	
	/**
	 * Multiplier from format width units to pixels. It is computed only while it is still 1.0, so
	 * in practice it is fixed by the first createView that has a width.
	 */
	private float cellScaleRadio = 1.0f;

	private float density;

	private IUniFormViewListener formViewListener;

	private int gridRows;

	/**
	 * Cells whose text must be rewritten on the next refresh. Duplicates are allowed, and the list
	 * is cleared after each pass.
	 */
	private ArrayList<UniCell> dirtyCellValues = new ArrayList<UniCell>();

	/**
	 * Cells whose state look must be reapplied on the next refresh. It is cleared after each pass,
	 * like dirtyCellValues.
	 */
	private ArrayList<UniCell> dirtyCellStates = new ArrayList<UniCell>();

	/**
	 * False means every value view needs its text rewritten on the next refresh. It starts false,
	 * so the first refresh after widgets exist does a full text sync.
	 */
	private boolean isValueCache2UISync;

	/**
	 * False means every value view needs its background and must-fill marker reapplied on the next
	 * refresh.
	 */
	private boolean isStateCache2UISync;

	/**
	 * Measured width captured by createView. While it is 0 the invalidate methods only queue work
	 * and wait for the pre-draw listener to flush it.
	 */
	private int myWidth;

	public UniFormStyle getUniFormStyle() {
		return uniFormStyle;
	}

	public void setUniFormStyle(UniFormStyle uniFormStyle) {
		this.uniFormStyle = uniFormStyle;
	}

	/**
	 * Every constructor runs the same three steps. reLayout reads the density and registers the
	 * pre-draw listener before any form is attached, and the style defaults to Normal.
	 */
	public UniFormView(Context context) {
		super(context);
		reLayout(context);
		setUniFormStyle(UniFormStyle.Normal);
		initStateBackgroundDrawable();
	}

	public UniFormView(Context context, AttributeSet attrs) {
		super(context, attrs);
		reLayout(context);
		setUniFormStyle(UniFormStyle.Normal);
		initStateBackgroundDrawable();
	}

	public UniFormView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		reLayout(context);
		setUniFormStyle(UniFormStyle.Normal);
		initStateBackgroundDrawable();
	}

	/**
	 * Must run before loadData, ensureDataTableExist, extendformRows or the first pre-draw that
	 * has a width. Those paths dereference form, and createView skips building widgets while form
	 * is null.
	 */
	public void prepareView(UniForm f) {
		form = f;
		form.setFormListener(this);
	}

	/**
	 * Takes effect on the next touch through onInterceptTouchEvent. Child views are not disabled,
	 * only kept from receiving touches.
	 */
	public void setReadOnly(boolean isReadOnly) {
		this.isReadOnly = isReadOnly;
	}

	/**
	 * Returning true while read-only takes every touch stream away from the cell views, so their
	 * click listeners and input bindings never fire. Returning false leaves touches to the
	 * children.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return isReadOnly;
	}

	/**
	 * Value widgets that already exist keep the listener that was bound when they were created,
	 * until updateWidgetBinding runs.
	 */
	public void setFormViewListener(IUniFormViewListener l) {
		formViewListener = l;
	}

	/**
	 * Delegates to the attached form, so prepareView must have been called first.
	 */
	public void ensureDataTableExist(IDataProvider provider) {
		form.ensureDataTableExist(provider);
	}

	/**
	 * Records the table name and filter, then builds the source list with the main record set
	 * first and the non-empty sub-table sets after it. autoAppendRows runs before setDataSource so
	 * the form already has enough cell rows when the data arrives.
	 */
	public void loadData(String tableName, String queryFilter) {
		dataTableName = tableName;
		dataQueryFilter = queryFilter;
		ArrayList<RecordSet> formDataSource = new ArrayList<RecordSet>();

		// Query is called on this result directly, so tableName must name a table known to
		// DataManager.
		Table tableMain = DataManager.getInstance().getTable(tableName);
		// 获取从表
		ArrayList<Table> tables = DataManager.getInstance().getSubRelationTables(tableName);

		// 主表数据集
		RecordSet dataRows = tableMain.Query("*", queryFilter);

		formDataSource.add(dataRows);

		// 查询从表的数据集
		if (dataRows.size() == 1 && tables != null) {
			for (int i = 0; i < tables.size(); i++) {
				String relationQueryFilter = DataManager.getInstance().createRelationQueryFilter(tableMain.getTableId(), tables.get(i).getTableId(),
						dataRows.get(0));
				RecordSet subDataRows = tables.get(i).Query("*", relationQueryFilter);
				if (subDataRows.size() > 0) {
					formDataSource.add(subDataRows);
				}
			}
		}
		autoAppendRows(formDataSource);
		form.setDataSource(formDataSource);
	}

	/**
	 * Same as the two-argument overload, except that it also stores orderBy and sorts the main
	 * query by it.
	 */
	public void loadData(String tablenName, String queryFilter, String orderBy) {
		dataTableName = tablenName;
		dataQueryFilter = queryFilter;
		dataOrderBy = orderBy;
		ArrayList<RecordSet> formDataSource = new ArrayList<RecordSet>();

		Table tableMain = DataManager.getInstance().getTable(tablenName);
		// 获取从表
		ArrayList<Table> tables = DataManager.getInstance().getSubRelationTables(tablenName);

		// 主表数据集
		RecordSet dataRows = tableMain.Query("*", queryFilter, orderBy);

		formDataSource.add(dataRows);

		// 查询从表的数据集
		if (dataRows.size() == 1 && tables != null) {
			for (int i = 0; i < tables.size(); i++) {
				String relationQueryFilter = DataManager.getInstance().createRelationQueryFilter(tableMain.getTableId(), tables.get(i).getTableId(),
						dataRows.get(0));
				RecordSet subDataRows = tables.get(i).Query("*", relationQueryFilter);
				if (subDataRows.size() > 0) {
					formDataSource.add(subDataRows);
				}
			}
		}
		autoAppendRows(formDataSource);
		form.setDataSource(formDataSource);
	}

	/**
	 * Grows the form when the table shown in its last cell row has more source rows than the data
	 * cache holds. Example: the cache has 3 rows of that table and the source set has 5, so
	 * extendformRows(2) runs. Empty record sets are skipped, the first matching set that is longer
	 * decides, and a shorter source never removes rows. Returns true only when rows were added.
	 */
	private boolean autoAppendRows(ArrayList<RecordSet> dataSource) {
		if (!form.canExtendBotoom()) {
			return false;
		}
		ArrayList<ArrayList<UniCell>> formCellsArray = form.getCells();
		ArrayList<UniCell> cells = formCellsArray.get(formCellsArray.size() - 1);
		// When the form can extend at the bottom, the first cell of its last row is expected to be
		// a value cell; the cast relies on it to find the table being repeated.
		UniValueCell cell = (UniValueCell) cells.get(0);
		String tableName = cell.getTable();
		if (null == dataSource)
			return false;
		int rowCountInForm = form.getDataTableCache().getRowCount(tableName);
		for (int i = 0; i < dataSource.size(); i++) {
			if (dataSource.get(i).size() == 0) {
				continue;
			}
			if (dataSource.get(i).get(0).getTableName().equals(tableName)) {
				int rowCountInSource = dataSource.get(i).size();
				if (rowCountInForm < rowCountInSource) {
					this.extendformRows(rowCountInSource - rowCountInForm);
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * Unlike the other overloads, this one does not record the table name or filter and does not
	 * call autoAppendRows, so the form's row count is left as it is.
	 */
	public void loadData(String tablenName, String queryFitler, DataRow parentRow) {
		ArrayList<RecordSet> formDataSource = new ArrayList<RecordSet>();
		Table tableMain = DataManager.getInstance().getTable(tablenName);
		// 获取从表
		ArrayList<Table> tables = DataManager.getInstance().getSubRelationTables(tablenName);
		// 主表数据集
		RecordSet dataRows = tableMain.Query("*", queryFitler);
		formDataSource.add(dataRows);
		// 查询从表的数据集
		if (dataRows.size() == 1 && tables != null) {
			for (int i = 0; i < tables.size(); i++) {
				String relationQueryFilter = DataManager.getInstance().createRelationQueryFilter(tableMain.getTableId(), tables.get(i).getTableId(),
						dataRows.get(0));
				RecordSet subDataRows = tables.get(i).Query("*", relationQueryFilter);
				if (subDataRows.size() > 0) {
					formDataSource.add(subDataRows);
				}
			}
		}
		form.setDataSource(formDataSource);
	}

	
	/**
	 * Queues the cell. Once widgets exist (myWidth > 0) the queue is flushed at once; before that,
	 * the pre-draw listener flushes it. invalidate() asks for a redraw in both cases.
	 */
	public void invalidateCellState(UniCell cell) {
		dirtyCellStates.add(cell);
		if (myWidth > 0) {
			refresh();
		}
		invalidate();
	}

	
	public void invalidateCellValue(UniCell cell) {
		dirtyCellValues.add(cell);
		if (myWidth > 0) {
			refresh();
		}
		invalidate();
	}

	
	/**
	 * Instead of queueing cells, this marks all state as unsynced, so the next refresh reapplies
	 * state to every value view.
	 */
	public void invalidateCellStates() {
		this.isStateCache2UISync = false;
		if (myWidth > 0) {
			refresh();
		}
		invalidate();
	}

	
	/**
	 * Marks all values as unsynced, so the next refresh rewrites the text of every value view from
	 * the data cache.
	 */
	public void invalidateCellValues() {
		this.isValueCache2UISync = false;
		if (myWidth > 0) {
			refresh();
		}
		invalidate();
	}

	/**
	 * This runs from the pre-draw listener until that listener removes itself, from
	 * onAllCellStateChanged, and from the invalidateCell* methods once the view has a width. Dirty values are applied before dirty states, and each value cell
	 * gets its state reapplied straight after its text. The must-fill check reads the displayed
	 * text, so it must see the new value.
	 */
	private void refresh() {

		// Entries whose view is still null have no widget yet. They are skipped but still dropped
		// by the clear below.
		for (int i = 0; i < dirtyCellValues.size(); i++) {
			View view = dirtyCellValues.get(i).view;
			if (view != null) {
				if (dirtyCellValues.get(i) instanceof UniLabelCell) {
					updateLabelCellToView(view);
				} else if (dirtyCellValues.get(i) instanceof UniValueCell) {
					updateValueCellToView(view);
					applyValueCellState(view);
				}
			}
		}
		dirtyCellValues.clear();

		// For a label cell, a state change only resets its text. For a value cell, the background
		// and must-fill marker are reapplied without reading the data again.
		for (int i = 0; i < dirtyCellStates.size(); i++) {
			View view = dirtyCellStates.get(i).view;
			if (view != null) {
				if (dirtyCellStates.get(i) instanceof UniLabelCell) {
					updateLabelCellToView(view);
				} else if (dirtyCellStates.get(i) instanceof UniValueCell) {
					applyValueCellState(view);
				}
			}
		}

		dirtyCellStates.clear();

		// In the full pass each view gets its text before its state, keeping the text-first order
		// that the must-fill look depends on.
		for (int i = 0; i < widgetCollection.size(); i++) {
			View view = widgetCollection.get(i);

			if (!isValueCache2UISync) {
				updateValueCellToView(view);
			}

			if (!isStateCache2UISync) {
				applyValueCellState(view);
			}

		}
		
		// Both flags are set even when widgetCollection is empty, so a full sync happens only once
		// per reset.
		isValueCache2UISync = true;
		isStateCache2UISync = true;
	}

	private void updateLabelCellToView(View view) {
		UniLabelCell cell = (UniLabelCell) view.getTag();
		TextView et = (TextView) view;
		et.setText(cell.getContent());
	}

	/**
	 * Takes the cache row for the cell's table and row index, so the row index must lie within
	 * that table's cached rows. If the table or field is unknown to DataManager, the raw field
	 * value is shown unchanged.
	 */
	private void updateValueCellToView(View view) {

		UniValueCell cell = (UniValueCell) view.getTag();

		String table = cell.getTable();

		UniDataCache dataCache = form.getDataTableCache();

		DataRow dataRow = dataCache.getTableCache(table).get(cell.getRowIndex());

		TextView et = (TextView) view;
		String value = dataRow.getValue(cell.getField());
		String valueName = dataRow.getValueName(cell.getField());

		Table tb = DataManager.getInstance().getTable(cell.getTable());

		if (tb != null) {
			// 处理默认值及上次输入相关内容
			StructField sf = tb.getStructField(cell.getField());
			if (sf != null) {
				// Runs only when the display name is empty and the field has a default. The
				// default is written into the row and saved for that one field, then the display
				// name is read again so any dictionary name mapping applies.
				if (valueName.isEmpty() && sf.bDefaultValue) {
					value = sf.defaultValue;
					dataRow.setValue(cell.getField(), sf.defaultValue);
					valueName = dataRow.getValueName(cell.getField());
					dataRow.save(cell.getField());
				}
				// Runs after the default step, so it fills only fields still empty. The last input
				// is used as both stored value and shown text, then saved like the default.
				if (valueName.isEmpty() && sf.useLastInput) {
					valueName = sf.getLastInput();
					value = valueName;
					dataRow.setValue(cell.getField(), valueName);
					valueName = dataRow.getValueName(cell.getField());
					dataRow.save(cell.getField());
				}
				// 字典字段显示代码及名称
				if(sf.hasDictionary() && !value.isEmpty()){
					if(sf.dataType == DataTypes.FieldType.FIELD_TYPE_TREE_CATEGORY || this.form.isCellSquare()){
						value = valueName;
					}
					else{
						 if(!value.equals(valueName))
						   value = value + "-" + valueName;
					}
				}
				else{
					value = sf.getFormatValue(valueName);
				}
			}
			
			if(sf!=null&&(sf.dataType == DataTypes.FieldType.FIELD_TYPE_GPSX||
					      sf.dataType ==  DataTypes.FieldType.FIELD_TYPE_GPSY||
					      sf.dataType ==  DataTypes.FieldType.FIELD_TYPE_GPSZ)){
				if(!value.isEmpty()){
				}
			}
		}
		et.setText(value);
	}

	/**
	 * Children are removed from the last index down to 0, so the indexes still to be removed do
	 * not shift. Cells keep their old view references until addWidget assigns new ones.
	 */
	private void clearView() {
		widgetCollection.clear();
		int count = getChildCount();
		for (int i = (count - 1); i >= 0; i--) {
			removeViewAt(i);
		}
	}

	/**
	 * Before the first pre-draw this is a no-op. After it, the call discards every current child
	 * and rebuilds all widgets from the form, so any state held only in the old views is lost.
	 */
	public void createAllWidgets() {
		if (viewPositionInitialized()) {
			clearView();
			prepareViewInternal();
		}
	}

	private boolean viewPositionInitialized() {
		return hasMeasured;
	}

	/**
	 * Walks the form's cells row by row and left to right, adding one widget per cell except null
	 * cells.
	 */
	private void prepareViewInternal() {
		if (form != null) {
			ArrayList<ArrayList<UniCell>> cellsArray = form.getCells();
			for (int i = 0; i < cellsArray.size(); i++) {
				ArrayList<UniCell> rowCells = cellsArray.get(i);
				for (int j = 0; j < rowCells.size(); j++) {
					addWidget(rowCells.get(j));
				}
			}
		}

		Context context = getContext();
	}

	public void setContentFitToView(boolean bFit) {
		isContentFitToView = bFit;
	}

	/**
	 * Sums the format widths of the first row's non-null cells and divides the view width by that
	 * sum. Example: a width of 1080 px over widths 200, 400 and 300 (sum 900) gives 1.2.
	 */
	private void calcCellScaleRadio() {
		if (isContentFitToView && cellScaleRadio == 1.0f) {

			ArrayList<UniCell> rowCells = form.getCells().get(0);
			int i = 0;
			float allWidth = 0.0f;
			for (; i < rowCells.size(); i++) {
				if (!(rowCells.get(i) instanceof UniNullCell))
					allWidth += rowCells.get(i).cellFormat.getWidth();
			}

			double ss = myWidth * 2.0 / allWidth * 0.38;
			cellScaleRadio = myWidth/ allWidth;
		}
	}

	/**
	 * Sets both vertical margins from the display density, then registers the one-shot pre-draw
	 * listener that builds and syncs the widgets.
	 */
	private void reLayout(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		density = dm.density;
		WIDGETMARGENS_TOP_DWON = (int) (density * 3);
		WIDGETMARGENS_TOP_DWON_EXCEL = (int) (density * 3);
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {

				// 尚未测量或宽度为0时创建控件
				if (!hasMeasured || myWidth == 0) {
					hasMeasured = true;

					createView();
				}
				
				if (myWidth > 0) {
					refresh();
					getViewTreeObserver().removeOnPreDrawListener(this);
				}

				// Returning true lets the current frame draw.
				return true;
			}
		});

	}

	/**
	 * Builds widgets only when both a positive width and a form are present. The scale ratio is
	 * computed first because every widget's width is derived from it.
	 */
	public void createView() {
		myWidth = this.getMeasuredWidth();

		if (myWidth > 0 && form != null) {

			calcCellScaleRadio();

			createAllWidgets();

		}
	}

	/**
	 * The order matters: rows are appended, then the form re-analyses its layout, and only then
	 * are widgets added for the rows that are new.
	 */
	public void extendformRows(int rows) {
		form.appendBottomRows(rows);
		form.analysisForm();
		extendGridRowsByFormRows();
	}

	/**
	 * Treats the grid's current row count as the index of the first form row without widgets.
	 * Example: the grid shows 10 rows and the form now has 12, so rows 10 and 11 get widgets.
	 */
	private void extendGridRowsByFormRows() {

		int gridRowsCount = this.getRowCount();

		int gridRows = this.gridRows;
		int formRows = form.getCells().size();

		for (int i = gridRowsCount; i < formRows; i++) {
			ArrayList<UniCell> cells = form.getCells().get(i);

			int cellsInRow = cells.size();
			for (int j = 0; j < cellsInRow; j++) {
				addWidget(cells.get(j));
			}
		}

	}

	/**
	 * Null cells get no view. Label views are offered to the listener through onPreDrawCell. Value
	 * views are added to widgetCollection so refresh can sync them.
	 */
	private void addWidget(final UniCell formCell) {
		if ((formCell instanceof UniNullCell))
			return;
		if (formCell instanceof UniLabelCell) {
			View view = addLabelWidget(formCell);
			formCell.view = view;

			if (formViewListener != null) {
				formViewListener.onPreDrawCell(formCell, view);
			}
		} 
		if (formCell instanceof UniValueCell) {
			View view = addEditTextWidget(formCell);
			formCell.view = view;
			widgetCollection.add(view);

		}

	}
	
	/**
	 * Rebinds every value view with the current listener. This is needed after
	 * setFormViewListener, because each widget was bound to the listener present when it was
	 * created.
	 */
	public void updateWidgetBinding(){
		
		for(View tv : widgetCollection){
			UniInputTemplate.binding((TextView)tv, formViewListener);
		}
	}

	/**
	 * A label spanning all form columns is treated as a group header: it gets group formatting and
	 * no margins. Other labels get style-dependent margins.
	 */
	private View addLabelWidget(final UniCell cell) {
		final UniLabelCell labelCell = (UniLabelCell) cell;

		final TextView textView = new TextView(getContext());

		textView.setText(labelCell.getContent());
		textView.setSingleLine();

		// 设置文本超出后以省略号显示
		textView.setEllipsize(TextUtils.TruncateAt.END);

		LayoutParams paramsContentCell = new LayoutParams();

		paramsContentCell.columnSpec = spec(labelCell.column, labelCell.columnSpan, FILL);

		paramsContentCell.rowSpec = spec(labelCell.row, labelCell.rowSpan, FILL);

		if (labelCell.columnSpan == form.getCols()) {
			applyGroupLabelFormat(textView, cell);
		} else {
			if (getUniFormStyle() == UniFormStyle.Excel) {
				paramsContentCell.setMargins(WIDGETMARGENS_LEFT_RIGHT_EXCEL, WIDGETMARGENS_TOP_DWON_EXCEL, WIDGETMARGENS_LEFT_RIGHT_EXCEL, WIDGETMARGENS_TOP_DWON_EXCEL);
				applyLabelWidgetFormat(textView, cell);
			} else {
				paramsContentCell.setMargins(WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON, WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON);
				applyLabelWidgetFormat(textView, cell);
			}
		}

		addView(textView, paramsContentCell);

		// The listener is read when the click happens, so a listener set later is still reached.
		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if (formViewListener != null) {
					formViewListener.onclickLabelCell(labelCell, textView);
				}

			}
		});

		return textView;

	}

	/**
	 * Value cells are shown as plain TextViews. Input goes through the binding from
	 * UniInputTemplate, and the background depends on the style.
	 */
	private View addEditTextWidget(final UniCell cell) {
		final TextView editText = new TextView(getContext());
		if (getUniFormStyle() == UniFormStyle.Excel) {
			editText.setBackgroundResource(Uni_ResourceUtil.getDrawableId(getContext(), "uni_cell_normal_excel"));
		} else {
			editText.setBackgroundResource(Uni_ResourceUtil.getDrawableId(getContext(), "uni_cell_normal"));
		}

		editText.setSingleLine();

		// 设置文本超出后以省略号显示
		editText.setEllipsize(TextUtils.TruncateAt.END);

		LayoutParams paramsContentCell = new LayoutParams();

		paramsContentCell.columnSpec = spec(cell.column, cell.columnSpan, FILL);

		paramsContentCell.rowSpec = spec(cell.row, cell.rowSpan, FILL);

		if (getUniFormStyle() == UniFormStyle.Excel) {
			paramsContentCell.setMargins(WIDGETMARGENS_LEFT_RIGHT_EXCEL, WIDGETMARGENS_TOP_DWON_EXCEL, WIDGETMARGENS_LEFT_RIGHT_EXCEL, WIDGETMARGENS_TOP_DWON_EXCEL);
		} else {
			paramsContentCell.setMargins(WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON, WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON);
		}

		applyValueWidgetFormat(editText, cell);
		// The tag links the view back to its cell; updateValueCellToView and
		// applyValueCellState(View) both read the cell from it.
		editText.setTag(cell);
		addView(editText, paramsContentCell);
		
		UniInputTemplate.binding(editText, formViewListener);

		return editText;

	}

	@SuppressLint("NewApi")
	private void applyGroupLabelFormat(TextView textView, UniCell cell) {
		UniCellFormat cellFormat = cell.cellFormat;
		TextPaint tp = textView.getPaint();
		tp.setFakeBoldText(cellFormat.isBold());
		textView.setGravity(cellFormat.getTextGravity());
		textView.setTextSize(cellFormat.getTextSize());
		textView.setTextColor(cellFormat.getTextColor());

		// Width is the format width times the scale, minus 2 px. For example, 300 at a scale of
		// 1.2 gives 358 px. Padding is then 4 times the density on both sides.
		textView.setWidth((int) (cell.cellFormat.getWidth() * cellScaleRadio) - 2);

		// 水平内边距,避免文本过长溢出单元格
		int padTop = textView.getPaddingTop();
		int padBottom = textView.getPaddingBottom();
		int padding_horizontal = (int) (4 * density);

		textView.setPadding(padding_horizontal, padTop, padding_horizontal, padBottom);
	}

	@SuppressLint("NewApi")
	private void applyLabelWidgetFormat(TextView textView, UniCell cell) {

		UniCellFormat cellFormat = cell.cellFormat;
		TextPaint tp = textView.getPaint();

		tp.setFakeBoldText(cellFormat.isBold());

		textView.setGravity(cellFormat.getTextGravity());
		textView.setTextSize(cellFormat.getTextSize());
		textView.setTextColor(cellFormat.getTextColor());

		textView.setWidth((int) (cell.cellFormat.getWidth() * cellScaleRadio) - 2);

		// Square-cell forms enlarge the text by 1.2 and set the height to 90 percent of the scaled
		// width. For example, width 100 at a scale of 1.2 gives (120 - 2) * 0.9, truncated to 106
		// px.
		if (this.form.isCellSquare()) {
			textView.setTextSize(cellFormat.getTextSize() * 1.2f);
			
			float h = (cell.cellFormat.getWidth() * cellScaleRadio - 2) * 9 / 10;	
			textView.setHeight((int) h);
		}

		int padLeft = textView.getPaddingLeft();
		int padRight = textView.getPaddingRight();
		int padTop = textView.getPaddingTop();
		int padBottom = textView.getPaddingBottom();

		// The gravity must equal the combined flags exactly, and only the aligned side gets 4 raw
		// pixels of padding.
		if (cellFormat.getTextGravity() == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
			textView.setPadding(4, padTop, padRight, padBottom);
		}

		if (cellFormat.getTextGravity() == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)) {
			textView.setPadding(padLeft, padTop, 4, padBottom);
		} 
	}
	
	@SuppressLint("NewApi")
	private void applyValueWidgetFormat(TextView textView, UniCell cell) {

		UniCellFormat cellFormat = cell.cellFormat;
		TextPaint tp = textView.getPaint();

		tp.setFakeBoldText(cellFormat.isBold());

		textView.setGravity(cellFormat.getTextGravity());
		textView.setTextSize(cellFormat.getTextSize());
		textView.setTextColor(cellFormat.getTextColor());

		textView.setWidth((int) (cell.cellFormat.getWidth() * cellScaleRadio) - 2);
		
		if(this.form.isCellSquare()){
			textView.setTextSize(cellFormat.getTextSize()*1.2f);
			float h = (cell.cellFormat.getWidth() * cellScaleRadio - 2) * 9 / 10;
			textView.setHeight( (int) h );
		}

		// 水平内边距,避免文本过长溢出单元格
		int padTop = textView.getPaddingTop();
		int padBottom = textView.getPaddingBottom();
		// Horizontal padding is 6 times the density. Vertical padding grows by 3 px for
		// left-centred text, stays as it is for right-centred text, and grows by 5 px for any
		// other gravity.
		int padding_horizontal = (int) (6 * density);
		if (cellFormat.getTextGravity() == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
			textView.setPadding(padding_horizontal, padTop + 3, padding_horizontal, padBottom + 3);
		} else if (cellFormat.getTextGravity() == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)) {
			textView.setPadding(padding_horizontal, padTop, padding_horizontal, padBottom);
		} else {
			textView.setPadding(padding_horizontal, padTop + 5, padding_horizontal, padBottom + 5);
		}
	}

	/**
	 * Joins border colour, fill colour, width and height with dashes, so cells that match on all
	 * four share one cache entry.
	 */
	private String getBackgroundDrawableKey(UniCell cell) {
		return String.valueOf(cell.cellFormat.getBorderColor()) + "-" + String.valueOf(cell.cellFormat.getBkColor() + "-" + String.valueOf(cell.cellFormat.getWidth()) + "-"
				+ String.valueOf(cell.cellFormat.getHeight()));
	}

	/**
	 * The first call for a key builds and stores the drawable. Later calls return the same
	 * instance, so every cell with an equal key shares one Drawable object.
	 */
	private Drawable createBackgroundShape(UniCell cell) {
		int borderColor = cell.cellFormat.getBorderColor();
		int fillColor = cell.cellFormat.getBkColor();
		int width = cell.cellFormat.getWidth();
		int height = cell.cellFormat.getHeight();

		int borderWidth = 1;

		String key = getBackgroundDrawableKey(cell);

		Drawable drawable = null;

		if (!cellBackgroundsMap.containsKey(key)) {
			drawable = createBackgroundShape(width, height, borderColor, fillColor, borderWidth);
			cellBackgroundsMap.put(key, drawable);
		} else {
			drawable = cellBackgroundsMap.get(key);
		}

		return drawable;
	}

	/**
	 * Builds the two state backgrounds once per view: red border on white fill for must-input, and
	 * gray border on light gray fill for must-not-input, each with a 1 px border.
	 */
	private void initStateBackgroundDrawable() {

		int borderWidth = 1;

		Drawable must = createBackgroundShape(500, 500, Color.RED, Color.WHITE, borderWidth);

		Drawable mustNot = createBackgroundShape(500, 500, Color.GRAY, Color.LTGRAY, borderWidth);

		cellBackgroundsMap.put(MUST_INPUT, must);

		cellBackgroundsMap.put(MUST_NOT_INPUT, mustNot);
	}

	/**
	 * Two layers share one RectShape. LayerDrawable draws in array order, so the fill at index 0
	 * is painted first and the stroke at index 1 is painted over it.
	 */
	private Drawable createBackgroundShape(int width, int height, int borderColor, int fillColor, int borderWidth) {

		UniCellBackgroundShape[] layers = new UniCellBackgroundShape[2];

		// 同一个RectShape 构造两个drawable 分层绘制(填充与边框)
		RectShape rs = new RectShape();

		layers[1] = new UniCellBackgroundShape(rs, borderWidth);

		Rect rect = layers[1].getBounds();

		layers[1].setBounds(rect);
		layers[1].setParam(Paint.Style.STROKE, borderColor);

		layers[0] = new UniCellBackgroundShape(rs, borderWidth);
		layers[0].setBounds(rect);
		layers[0].setParam(Paint.Style.FILL, fillColor);

		return new LayerDrawable(layers);

	}

	/**
	 * Reads the cell from the view's tag and applies its state.
	 */
	private void applyValueCellState(View view) {

		UniValueCell cell = (UniValueCell) view.getTag();

		applyValueCellState(cell);
	}

	/**
	 * The must-fill label marker is updated first. Then the first matching case picks the
	 * background: error state; must-fill, shown as an error while the text is empty;
	 * must-not-input, which also clears the value; any-input; read-only kinds; auto-calculated;
	 * and otherwise normal.
	 */
	private void applyValueCellState(UniCell changedCell) {

		UniValueCell cell = (UniValueCell) changedCell;

		TextView et = (TextView) cell.view;
		
		if(getUniFormStyle() == UniFormStyle.Excel)
		{
			ApplyCellMustFillState(cell, et, cell.cellYNState == CellYNStateY	|| cell.cellYNState == CellYNStateYC);

			if (cell.cellErrorState == CellErrorY)
			{
				et.setBackgroundResource(R.drawable.uni_cell_error_selector_excel);
			} 
			else if (cell.cellYNState == CellYNStateY	|| cell.cellYNState == CellYNStateYC)
			{
				// An empty must-fill cell looks the same as a cell in error until text is shown.
				boolean isEmpty = et.getText() == null || et.getText().toString().isEmpty();
				if (isEmpty)
				{
					et.setBackgroundResource(R.drawable.uni_cell_error_selector_excel);
				}
				else
				{
					et.setBackgroundResource(R.drawable.uni_cell_normal_selector_excel);
				}
			} else if (cell.cellYNState == CellYNStateN || cell.cellYNState == CellYNStateNC)
			{
				et.setBackgroundResource(R.drawable.uni_cell_not_input_excel);
				// Writes an empty value both to the form data and to the view, so a cell in a
				// not-input state holds no value.
				form.setValue(cell, "");
				et.setText("");
			} else if (cell.cellYNState == CellYNStateA || cell.cellYNState == CellYNStateAC)
			{
				et.setBackgroundResource(R.drawable.uni_cell_normal_selector_excel);
			} else if (cell.cellYNState == CellYNStateN || cell.cellYNState == CellYNStateR
					|| cell.cellYNState == CellYNStateNC || cell.cellYNState == CellYNStateRC)
			{
				et.setBackgroundResource(R.drawable.uni_cell_not_input_excel);
			} else if (cell.cellCalcState == CellCalcY)
			{
				et.setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector_excel);
			} else
			{
				et.setBackgroundResource(R.drawable.uni_cell_normal_selector_excel);
			}
		}
		else
		{
			// Non-Excel styles follow the same order of cases, using the non-Excel drawables.
			ApplyCellMustFillState(cell, et, cell.cellYNState == CellYNStateY	|| cell.cellYNState == CellYNStateYC);

			if (cell.cellErrorState == CellErrorY)
			{
				et.setBackgroundResource(R.drawable.uni_cell_error_selector);
			}
			else if (cell.cellYNState == CellYNStateY || cell.cellYNState == CellYNStateYC)
			{
				boolean isEmpty = et.getText() == null || et.getText().toString().isEmpty();
				if (isEmpty)
				{
					et.setBackgroundResource(R.drawable.uni_cell_error_selector);
				}
				else
				{
					et.setBackgroundResource(R.drawable.uni_cell_normal_selector);
				}
			} else if (cell.cellYNState == CellYNStateN || cell.cellYNState == CellYNStateNC)
			{
				et.setBackgroundResource(R.drawable.uni_cell_not_input);
				form.setValue(cell, "");
				et.setText("");
			} else if (cell.cellYNState == CellYNStateA || cell.cellYNState == CellYNStateAC)
			{
				et.setBackgroundResource(R.drawable.uni_cell_normal_selector);
			} else if (cell.cellYNState == CellYNStateN || cell.cellYNState == CellYNStateR
					|| cell.cellYNState == CellYNStateNC || cell.cellYNState == CellYNStateRC)
			{
				et.setBackgroundResource(R.drawable.uni_cell_not_input);
			} else if (cell.cellCalcState == CellCalcY)
			{
				et.setBackgroundResource(R.drawable.uni_cell_auto_calculate_selector);
			} else
			{
				et.setBackgroundResource(R.drawable.uni_cell_normal_selector);
			}
		}
	}

	/**
	 * Looks at the cell just to the left in the same form row. For example, a value cell at column
	 * 3 uses the cell at index 2, and only when that index lies within the row list and holds a
	 * label. A must-fill cell gets a red asterisk before the label text and a hint on the value
	 * view; otherwise both are reset.
	 */
	private void ApplyCellMustFillState(UniValueCell cell, TextView et, boolean mustFill) {

		ArrayList<ArrayList<UniCell>> cells = form.getCells();
		if((cell.column-1)>=0 && (cell.column-1)<cells.get(cell.row).size())
		{
			UniCell  labelCell = cells.get(cell.row).get(cell.column - 1);
			if (labelCell instanceof UniLabelCell) {
				TextView tv = (TextView) labelCell.view;
				if (mustFill) {
					String html = "<html><body><font color=\"" + "#FF0000\">*</body><html>" + labelCell.getContent();
					tv.setText(Html.fromHtml(html));
					et.setHint("必须填写");
				} else {
					tv.setText(labelCell.getContent());
					et.setHint("");
				}
			}
		}
	}

	/**
	 * Each affected field name is looked up as a value cell in the given row and queued as a value
	 * change, so refresh rewrites its text and then its state. Names with no cell on the form are
	 * skipped, and a null list does nothing.
	 */
	@Override
	public void onCellStateChanged(ArrayList<String> affectFields, int rowIndex) {
		if (affectFields != null) {
			for (int i = 0; i < affectFields.size(); i++) {
				String value = affectFields.get(i);
				UniCell cell = form.getUniValueCell(value, rowIndex);
				if (cell != null)
					invalidateCellValue(cell);
			}
			invalidate();
		}
	}

	@Override
	public void onBottomExtended() {
		invalidate();
	}

	@Override
	public void onCellValueChanged(UniCell cell) {
		invalidateCellValue(cell);
	}

	@Override
	public void onAllCellStateChanged() {
		this.isValueCache2UISync = false;
		this.isStateCache2UISync = false;
		refresh();
	}

	/**
	 * 转换double类型为指定的小数位数
	 * @param digit 需要处理的double数字
	 * @param fraction 小数位长度
	 * @param bGroupingUsed 是否使用分组
	 * @return 转换后的数字
	 */
	public  String doubltToString(double digit, int fraction, boolean bGroupingUsed) {
		// US symbols make the decimal separator a dot whatever the device locale. A fraction of 0
		// leaves the pattern's default maximum number of fraction digits in place.
		DecimalFormat df = new DecimalFormat();
		df.setDecimalFormatSymbols(new DecimalFormatSymbols(Locale.US));
		if(fraction != 0)
		df.setMaximumFractionDigits(fraction);
		df.setGroupingUsed(bGroupingUsed);
		// With US symbols the grouping separator is a comma, and every comma is removed here. For
		// example, 1234.5678 with fraction 2 and grouping on formats as 1,234.57 and is returned
		// as 1234.57.
		return df.format(digit).replaceAll(",", "");
	}
}
