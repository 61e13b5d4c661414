/*
 * Lays out a form as rows of cells, binds value cells to rows of per-table data kept in a
 * UniDataCache, and runs relate and check rules over them. The usual order is: append cells row by
 * row, call analysisForm to size one cached row list per table, then call setDataSource, which
 * copies loaded records into those rows and runs every rule. After that, applyRule reruns only the
 * rules a single edited cell affects and reports the changed fields to the listener. Cells are
 * found by a name of the form "name-rowIndex", compared without case; values are read and written
 * through the cell's table, field and row index.
 */
package com.draderio.mapzone.uniform.core;

import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.provider.IDataProvider;
import com.draderio.mapzone.uniform.core.UniCell.UniCellErrorState;
import com.draderio.mapzone.uniform.core.UniCell.UniCellYNState;
import com.draderio.mapzone.uniform.rule.UniCheckRule;
import com.draderio.mapzone.uniform.rule.UniRelateRule;
import com.draderio.mapzone.uniform.rule.UniRelateType;
import com.draderio.mapzone.uniform.view.IUniFormListener;
import com.draderio.mapzone.widget.listview.UniListViewListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class UniForm implements IUniViewContainer {
	/**
	 * Per table, the number of data rows the cells need; analysisForm rebuilds it.
	 */
	Map<String, Integer> tableRowsMap = new HashMap<String, Integer>();
	private static final int AUTO_APPENDROWS_ON_BOTTOM = 3;

	/**
	 * One inner list per form row, holding cells in the order appendCell added them.
	 */
	private ArrayList<ArrayList<UniCell>> formCellsArray = new ArrayList<ArrayList<UniCell>>();
	private ArrayList<UniCheckRule> checkRules = new ArrayList<UniCheckRule>();
	private ArrayList<UniRelateRule> relateRules = new ArrayList<UniRelateRule>();
	private Map<UniValueCell, String> cellDictsFilters = new HashMap<UniValueCell, String>();
	private UniDataCache dataTableCache;
	private ArrayList<RecordSet> dataSource; //  数据源
	private IDataRowMatcher dataRowMatcher; //  数据源匹配规则
	private IUniFormListener formListener;
	private int formWidth;
	private int cols;
	private boolean isCellSquare = false;

	/**
	 * Creates the given number of empty rows; cells are added afterwards with appendCell.
	 */
	public UniForm(int rows, int coloumns) {
		dataTableCache = new UniDataCache(null);
		for (int i = 0; i < rows; i++) {
			formCellsArray.add(new ArrayList<UniCell>());
		}
		setCols(coloumns);
	}
	
	public void setDataRowMatcher(IDataRowMatcher dataRowMatcher) {
		this.dataRowMatcher = dataRowMatcher;
	}

	/**
	 * Writes the same value into one field of every cached row of the table; nothing happens if
	 * the table is not cached.
	 */
	public void setCacheRowsValue(String tableName, String field, String value) {
		ArrayList<DataRow> dataRows = dataTableCache.getTableCache(tableName);
		if (dataRows != null) {
			for (int i = 0; i < dataRows.size(); i++)
				dataRows.get(i).setValue(field, value);
		}
	}

	/**
	 * Numbers the field from 1 in cache order; three rows get "1", "2" and "3".
	 */
	public void setCacheRowsAutoIncrementValue(String tableName, String field) {
		ArrayList<DataRow> dataRows = dataTableCache.getTableCache(tableName);
		if (dataRows != null) {
			for (int i = 0; i < dataRows.size(); i++)
				dataRows.get(i).setValue(field, String.valueOf(i + 1));
		}
	}	

	public void setFormListener(IUniFormListener formListener) {
		this.formListener = formListener;
	}
	
	public UniDataCache getDataTableCache() {
		return dataTableCache;
	}
	
	/**
	 * The col argument is not used, so a cell's position within its row follows the order of the
	 * calls.
	 */
	public void appendCell(int row, int col, UniCell formCell) {
		formCellsArray.get(row).add(formCell);
	}
	
	public ArrayList<ArrayList<UniCell>> getCells() {
		return formCellsArray;
	}

	/**
	 * Rows are filled before the rules run, so relate and check rules see the loaded values.
	 */
	public void setDataSource(ArrayList<RecordSet> dataSource) {
		this.dataSource = dataSource;
		reMappingCacheRowsAndDataSourceRows();
		applyRules();
	}
	
	/**
	 * Counts the rows each table needs and makes the cache match. A table that is not yet cached
	 * gets that many new rows, and a cached table that is too short is topped up. A cached table
	 * that is already longer keeps its extra rows.
	 */
	public void analysisForm(){
		tableRowsMap.clear();
		Map<String, String> tableMap = new HashMap<String, String>();

		for (int i = 0; i < formCellsArray.size(); i++) {
			ArrayList<UniCell> rowCells = formCellsArray.get(i);
			for (int j = 0; j < rowCells.size(); j++) {
				if (rowCells.get(j) instanceof UniValueCell) {
					UniValueCell valueCell = (UniValueCell) rowCells.get(j);
					analysisCell(tableMap, tableRowsMap, valueCell);
				}
			}
		}

		Iterator<Entry<String, String>> iterator = tableMap.entrySet().iterator();
		while (iterator.hasNext()) {			
			Entry<String, String> entity = iterator.next();
			String table = entity.getKey();
			int rows = tableRowsMap.get(entity.getKey());
			if (!dataTableCache.isExistTable(table)) {
				ArrayList<DataRow> dataRows = createDataRows(table, rows);
				dataTableCache.addTableCache(table, dataRows);
			}

			ArrayList<DataRow> dataRows = dataTableCache.getTableCache(table);
			// Only growth is handled; a count below the cached size leaves the list as it is.
			if(rows != dataRows.size()) {  
				if(rows > dataRows.size()) {
					ArrayList<DataRow> appendRows = createDataRows(table, rows-dataRows.size());
					dataRows.addAll(appendRows);
				}
			}
		}
	}

	/**
	 * Builds a comma-joined list of the distinct fields that value cells bind to this table. For
	 * cells with fields a, b, a the result holds a and b once each. The order follows HashMap
	 * iteration and is not fixed.
	 */
	private String getTableFields(String tableName) {
		Map<String, String> mapFields = new HashMap<String, String>();
		for (int i = 0; i < formCellsArray.size(); i++) {
			ArrayList<UniCell> rowCells = formCellsArray.get(i);
			for (int j = 0; j < rowCells.size(); j++) {
				if (rowCells.get(j) instanceof UniValueCell) {
					UniValueCell valueCell = (UniValueCell) rowCells.get(j);
					if(valueCell.getTable().equals(tableName)){
						if(!mapFields.containsKey(valueCell.getField()))
							mapFields.put(valueCell.getField(), valueCell.getField());
					}
				}
			}
		}

		StringBuilder sb = new StringBuilder();
		Iterator<Entry<String, String>> iterator = mapFields.entrySet().iterator();
		while (iterator.hasNext()) {
			Entry<String, String> entry = iterator.next();
			if(sb.length() > 0)
				sb.append(",");
			sb.append(entry.getValue());
		}

		return sb.toString();
	}

	/**
	 * The first cell of a table sets its count to 1. A later cell adds one when its row index is
	 * at or past the current count, so cells seen with row indexes 0, 1 and 2 in that order give
	 * counts 1, 2 and 3.
	 */
	private void analysisCell(Map<String, String> tableMap,
							 Map<String, Integer> tableRowsMap, 
							 UniValueCell valueCell) {
		String tableName = valueCell.getTable();
		if (tableMap.containsKey(tableName)) {
			int rows = tableRowsMap.get(tableName);
			if (rows <= valueCell.getRowIndex())
				tableRowsMap.put(tableName, rows + 1);
		} else {
			tableMap.put(tableName, tableName);
			tableRowsMap.put(tableName, 1);
		}
	}

	private ArrayList<DataRow> createDataRows(String table, int rows) {
		ArrayList<DataRow> arrayList = new ArrayList<DataRow>();
		for(int i=0; i<rows; i++) {
			DataRow dataRow = new DataRow(table, null);
			arrayList.add(dataRow);
		}
		return arrayList;
	}

	/**
	 * Picks a cached table by the table name of the first record in each non-empty record set.
	 * Without a matcher, cache row j takes record j of the set; with a matcher, match(j, set)
	 * picks it. When a source row is found, its data is copied into the cache row and the row is
	 * kept as that row's source.
	 */
	private void reMappingCacheRowsAndDataSourceRows() {
		if(dataSource != null) {
			for(int i=0; i<dataSource.size(); i++) {
				RecordSet dataRowSource = dataSource.get(i);
				if(dataRowSource.size() != 0){
					ArrayList<DataRow> dataRowCache = dataTableCache.getTableCache(dataRowSource.get(0).getTableName());
					if(dataRowCache != null){
						for(int j=0; j<dataRowCache.size(); j++) {
							DataRow rowCache = dataRowCache.get(j);
							DataRow rowSource = null;
							if(dataRowMatcher == null) {
								rowSource = dataRowSource.get(j);
							} else {
								rowSource = dataRowMatcher.match(j, dataRowSource);
							}
							if(rowSource != null) {
								rowCache.copyData(rowSource);
								rowCache.setSource(rowSource);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Appends copies of the last row; each copy also becomes the template for the next one. Only
	 * value cells are copied. Returns false, and adds nothing, when the form has no rows.
	 */
	public boolean appendBottomRows(int rows) {
		boolean result = false;

		if(formCellsArray.size() > 0) { // 模版是以行为基本单位，即不是合并行
			for(int i=0; i<rows; i++) {
				ArrayList<UniCell> cells = formCellsArray.get(formCellsArray.size()-1);
				ArrayList<UniCell> newCells = new ArrayList<UniCell>();
				for (int j = 0; j < cells.size(); j++) {
					if(cells.get(j) instanceof UniValueCell) {
						UniValueCell valueCell = (UniValueCell) cells.get(j);
						UniValueCell newCell = new UniValueCell(valueCell);
						newCells.add(newCell);
					}
				}
				formCellsArray.add(newCells);
			}

			result = true;
		}

		return result;
	}

	/**
	 * True only if the last row has at least two cells, all of them value cells bound to one
	 * table. Each cell is compared with the one before it, so a row bound to table t, t, u fails
	 * at the third cell.
	 */
	public boolean canExtendBotoom() {
		boolean result = false;

		if(formCellsArray.size() > 0) {
			ArrayList<UniCell> cells = formCellsArray.get(formCellsArray.size()-1);

			if(cells.size() > 1) { // 只有一个单元格不自动创建
				// 最后一行的单元格需全是同一个表的值型单元格
				UniCell preCell = cells.get(0);
				for (int i = 1; i < cells.size(); i++) {
					UniCell curCell = cells.get(i);
					if(!(preCell instanceof UniValueCell) || !(curCell instanceof UniValueCell)) { // 包含Label默认作为新的一行
						return result;
					}
					UniValueCell cell1 = (UniValueCell)preCell;
					UniValueCell cell2 = (UniValueCell)curCell;
					if(!cell1.getTable().equals(cell2.getTable())) {
						return result;
					}

					preCell = cell2;
				}

				result = true;
			}
		}

		return result;
	}

	public void addCheckRule(UniCheckRule checkRule){
		checkRules.add(checkRule);
	}
	
	public void addRelateRule(UniRelateRule relateRule){
		relateRules.add(relateRule);
	}
	
	public void applyRelateRule() {
		for (int i = 0; i < relateRules.size(); i++) {
			 relateRules.get(i).Apply(this);
		}
	}
	
	/**
	 * Runs each relate rule this cell affects and gathers the affected fields of those that return
	 * true. A successful rule of type UniRelateInputYN also asks the listener to refresh every
	 * cell afterwards. Each check rule the cell affects is then run, and its fields are gathered
	 * whether it passes or not.
	 */
	public void applyRule(UniValueCell cell){
		boolean uiStateChanged = false;
		boolean uiAllCellWhileChanged = false;
		ArrayList<String> affectFields = new ArrayList<String>();
		
		for (int i = 0; i < relateRules.size(); i++) {
			UniRelateRule relateRule = relateRules.get(i);
			if(relateRule.isEffect(cell)){
				boolean sucess = relateRule.Apply(this);
				uiStateChanged = uiStateChanged || sucess; // 至少一条关联规则引起变化
				if(sucess){
					affectFields.addAll(relateRule.getAffectFields());
					//对Y/N,项处理
					if(relateRule.relateType == UniRelateType.UniRelateInputYN){
						uiAllCellWhileChanged = true;
					}
				}
			}
		}
		
		for (int i = 0; i < checkRules.size(); i++) {
			UniCheckRule checkRule = checkRules.get(i);
			if(checkRule.isEffect(cell)){
				boolean pass = checkRule.pass(this);
				uiStateChanged = true;
				checkRule.apply(this, pass);
				affectFields.addAll(checkRule.getAffectFields());
			}
		}
		
		// After the list is sorted with SortByString, a name is skipped when it equals the name
		// just before it, so repeats that sit next to each other are dropped.
		Collections.sort(affectFields, new SortByString());
		ArrayList<String> uniqueFields = new ArrayList<String>();
		// remove duplicated field names
		String lastString = "";
		for (int i = 0; i < affectFields.size(); i++) {
			if(!affectFields.get(i).equals(lastString))
				uniqueFields.add(affectFields.get(i));
			lastString = affectFields.get(i);
		}

		// Changed field states are reported before the value change, and only when at least one
		// rule took effect.
		if(uiStateChanged && formListener != null)
			formListener.onCellStateChanged(uniqueFields, cell.getRowIndex());

		if(formListener != null) {
			formListener.onCellValueChanged(cell);
			if(uiAllCellWhileChanged) {
				formListener.onAllCellStateChanged();
			}
		}
	}
	
	/**
	 * Runs every relate rule and then every check rule, whatever cell they affect. The listener
	 * hears of a refresh of all cells only when at least one check rule exists.
	 */
	private void applyRules() {
		boolean uiStateChanged = false;
		for (int i = 0; i < relateRules.size(); i++) {
			UniRelateRule relateRule = relateRules.get(i);
			relateRule.Apply(this);
		}

		for (int i = 0; i < checkRules.size(); i++) {
			UniCheckRule checkRule = checkRules.get(i);
			boolean pass = checkRule.pass(this);
			uiStateChanged = true;
			checkRule.apply(this, pass);
		}

		if(uiStateChanged && formListener != null)
			formListener.onAllCellStateChanged();
	}
	
	public void save(UniValueCell cell) {
		dataTableCache.getDataRow(cell.getTable(), cell.getRowIndex()).save(cell.getField());
	}

	public void saveValue(UniValueCell cell, String value) {
		dataTableCache.saveValue(cell.getTable(), cell.getField(), cell.getRowIndex(), value);
	}
	
	@Override
	public void setValue(UniValueCell cell, String value) {
		dataTableCache.setValue(cell.getTable(), cell.getField(), cell.getRowIndex(), value);
	}

	@Override
	public String getValue(UniValueCell cell) {
		return dataTableCache.getValue(cell.getTable(), cell.getField(), cell.getRowIndex());
	}
	
	public UniValueCell getCell(String cellName) {
		return getUniValueCell(cellName, 0);
	}
	
	/**
	 * Searches for the name joined with "-" and the row index, ignoring case, so ("Price", 2)
	 * matches a cell named "price-2". Returns null when no value cell matches.
	 */
	public UniValueCell getUniValueCell(String cellName, int rowIndex) {
		String cellNameWithRowIndex = (cellName + "-" + rowIndex).toLowerCase();
		for (int i = 0; i < formCellsArray.size(); i++) {
			ArrayList<UniCell> arrayList = formCellsArray.get(i);
			for (int j = 0; j < arrayList.size(); j++) {
				UniCell cell = arrayList.get(j);
				if (cell instanceof UniValueCell) {
					if (cellNameWithRowIndex.equals(cell.name.toLowerCase()))
						return (UniValueCell) cell;
				}
			}
		}
		return null;
	}
	
	public ArrayList<UniValueCell> getUniValueCells(String[] cellNamesWithRowIndex) {
		ArrayList<UniValueCell> cells = new ArrayList<UniValueCell>();
		for (int i = 0; i < formCellsArray.size(); i++) {
			ArrayList<UniCell> arrayList = formCellsArray.get(i);
			for (int j = 0; j < arrayList.size(); j++) {
				UniCell cell = arrayList.get(j);
				if (cell instanceof UniValueCell) {
					for (String cellNameWithRowIndex : cellNamesWithRowIndex) {
						if (cellNameWithRowIndex.equalsIgnoreCase(cell.name)){
							cells.add((UniValueCell) cell);
							break;
						}
					}
				}
			}
		}
		return cells;
	}

	public String getValue(String cellName){
		return getValue(cellName, 0);
	}
	
	/**
	 * Returns an empty string when no cell matches or the table has fewer rows than rowIndex + 1.
	 */
	public String getValue(String cellName, int rowIndex){
		UniValueCell valueCell = getUniValueCell(cellName, rowIndex);
		if(valueCell != null) {
			ArrayList<DataRow> dataRows = dataTableCache.getTableCache(valueCell.getTable());
			if(dataRows.size()-1 >= rowIndex) {
				return dataRows.get(rowIndex).getValue(valueCell.getField());
			}
		}

		return "";
	}
	
	public String getValueWithCommas(String cellName){
		return getValueWithCommas(cellName, 0);
	}
	
	/**
	 * When no cell matches, the name itself is parsed. After its first character is dropped, it is
	 * split on "-": the first part names the cached table and the second the field.
	 */
	public String getValueWithCommas(String cellName, int rowIndex){
		UniValueCell valueCell = getUniValueCell(cellName, rowIndex);
		if(valueCell != null) {
			ArrayList<DataRow> dataRows = dataTableCache.getTableCache(valueCell.getTable());
			if(dataRows.size()-1 >= rowIndex) {
				return dataRows.get(rowIndex).getValueWithCommas(valueCell.getField());
			}
		}

		// 按单元格名称解析表名和字段名
		String[] tablefield = cellName.substring(1).split("-");
		ArrayList<DataRow> dataRows = dataTableCache.getTableCache(tablefield[0]);
		if(dataRows != null && tablefield.length > 1 && dataRows.size()-1 >= rowIndex) {
			return dataRows.get(rowIndex).getValueWithCommas(tablefield[1]);
		}

		return "";
	}

	public void resetYNState() {
		for (int i = 0; i < formCellsArray.size(); i++) {
			ArrayList<UniCell> arrayList = formCellsArray.get(i);
			for (int j = 0; j < arrayList.size(); j++) {
				UniCell cell = arrayList.get(j);
				if (cell instanceof UniValueCell) {
					if(cell.cellYNState != UniCellYNState.CellYNStateA)
						cell.cellYNState = UniCellYNState.CellYNStateA;
				}
			}
		}
	}
	
	/**
	 * The states ending in C (AC, YC, NC and RC) also clear the value, so the cell must be a
	 * UniValueCell.
	 */
	public void setYNState(UniCell cell, UniCellYNState cellState){
		if(cell.cellYNState != cellState)
			cell.cellYNState = cellState;
		// 带清空标记的状态需清空单元格的值
		if(cell.cellYNState == UniCellYNState.CellYNStateAC 
				|| cell.cellYNState == UniCellYNState.CellYNStateYC 
				|| cell.cellYNState == UniCellYNState.CellYNStateNC 
				|| cell.cellYNState == UniCellYNState.CellYNStateRC){
			setValue((UniValueCell)cell, "");
		}
	}
	
	/**
	 * A name with no matching cell passes null to setYNState.
	 */
	public void setCellYNState(String cellName, int rowIndex, UniCellYNState ynState) {
		UniValueCell vc = getUniValueCell(cellName, rowIndex);
		setYNState(vc, ynState);
	}

	public String calcExpressionValue(String expression) {
		return DataManager.getInstance().getMetaDataProvider().expressionValue(expression);
	}

	public boolean isExpressionTrue(String expression) {
		return DataManager.getInstance().getMetaDataProvider().isExpressionTrue(expression);
	}

	public void addRelateRules(ArrayList<UniRelateRule> relateRules) {
		this.relateRules.addAll(relateRules);
	}

	public void addCheckRules(ArrayList<UniCheckRule> checkRules) {
		this.checkRules.addAll(checkRules);
	}

	/**
	 * Goes over the tables already in the cache, so analysisForm or reset must run first for any
	 * table to be covered.
	 */
	public void ensureDataTableExist(IDataProvider dataProvider) {
		int num = getTableCount();
		for(int i=0; i<num; i++)
		{
			String table = getTableName(i);
			ensureExist(table, dataProvider);
		}
	}
	
	private int getTableCount() {
		return dataTableCache.getTableCount();
	}
	
	private String getTableName(int index) {
		return dataTableCache.getTableName(index);
	}
	
	private void ensureExist(String tableName, IDataProvider dataProvider) {
		dataTableCache.ensureExist(tableName, getTableFields(tableName), dataProvider);
	}

	/**
	 * Empties the cache and rebuilds it with fresh rows sized from the cells.
	 */
	public void reset(){
		dataTableCache.clear();
		analysisForm();
	}
	
	/**
	 * A passing check sets CellErrorN and a failing one sets CellErrorY.
	 */
	public void setCheckErrorState(UniCell cell, boolean pass) {
		UniCellErrorState state = pass ? UniCellErrorState.CellErrorN : UniCellErrorState.CellErrorY;
		if(cell.cellErrorState != state)
			cell.cellErrorState = state;
	}

	public int getCols() {
		return cols;
	}

	public void setCols(int cols) {
		this.cols = cols;
	}

	public int getFormWidth() {
		return formWidth;
	}

	public void setFormWidth(int formWidth) {
		this.formWidth = formWidth;
	}

	/**
	 * Sets read-only state R or, when cleared, state N; a missing cell is ignored.
	 */
	public void setCellReadOnly(String cellName, int rowIndex, boolean isReadOnly) {
		UniValueCell cell = getUniValueCell(cellName, rowIndex);
		if(cell != null){
			cell.cellYNState = isReadOnly ? UniCellYNState.CellYNStateR : UniCellYNState.CellYNStateN;
		}
	}

	public void setIsCellSquare(boolean isSquare) {
		isCellSquare = isSquare;
	}

	public boolean isCellSquare() {
		return isCellSquare;
	}

	@Override
	public UniListViewListener getListViewListener() {
		return null;
	}

	@Override
	public void resetPosition() {
	}

	@Override
	public DataRow getDataRow(String table, int rowIndex) {
		return dataTableCache.getTableCache(table).get(rowIndex);
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
	}

	public void save() {
		dataTableCache.save();
	}
}
