/*
 * Displays a RecordSet as a table: a header row of titles for the visible fields above a
 * pull-to-refresh expandable list, with a footer that either pages through the table, offers an
 * add-row button or is hidden for pull loading. setData stores the rows and query and resets the
 * header flag; the pre-draw listener registered in the constructor then rebuilds the header and
 * footer on the next draw, once the layout inflated by initAdapter exists. Column widths come from
 * relative widths, from per-field weights or from an equal split of the measured width. Paging
 * buttons and pull refreshes each replace recordSet with one page queried from the table.
 */
package com.draderio.mapzone.widget.customlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.library.PullToRefreshBase;
import com.draderio.library.PullToRefreshExpandableListView;
import com.draderio.mapzone.business.BusinessAction;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.uniform.core.IUniViewContainer;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.utils.Constance;
import com.draderio.mapzone.widget.listview.DefaultParameters;
import com.draderio.mapzone.widget.listview.MZTextView;
import com.draderio.mapzone.widget.listview.UniListView;
import com.draderio.mapzone.widget.listview.UniListViewConst;
import com.draderio.mapzone.widget.listview.UniListViewListener;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rows reach the CustomListViewAdapter through setDataRow; edits, deletes and selections go back
 * through this class so the adapter and recordSet stay in step.
 */
public class CustomListView extends LinearLayout implements UniListViewConst, IUniViewContainer {

	public enum LoadMode {
		LoadMode_Page, LoadMode_Pull, LoadMode_None
	}

	private LinearLayout headerLayout;
	private UniListViewListener listViewListener;
	private CustomListViewListener customListViewListener;
	private Context mContext;
	private PullToRefreshExpandableListView mPullToRefreshExpandableListView;
	private ExpandableListView mContentListView;
	
	private CustomListViewAdapter listViewAdapter;
	/**
	 * Chooses the footer built in setHeaderAndFooter; LoadMode_None builds no footer.
	 */
	private LoadMode loadMode = LoadMode.LoadMode_Page;

	/**
	 * Width measured in the pre-draw listener; the width helpers below overwrite it with
	 * getAllWidth() each time they run.
	 */
	private int viewWidth = 0;
	private boolean hasMeasured = false;
	public boolean editable = false;
	private boolean expandableListViewChildClick = true;
	/**
	 * While false, the next pre-draw rebuilds the header and footer; loadContentListView sets it
	 * back to false after new data arrives.
	 */
	private boolean headerColumnInited = false;
	private boolean showMoreActionMenu = false;
	// 是否展示新增按钮
	public boolean showAddMoreButton = false;
	// 是否启用单选效果
	public boolean itemSelectable = false;
	// 设置在page模式下，控件每页显示的最大值，默认值为10
	private int maxRowsPerPage = 10;
	// 控件每次新增行的数目，默认为1
	private int addNewRowsStep = 1;
	// 控件初始默认生成空白行的数量，默认为1
	private int initBlankRows = 1;

	/**
	 * Zero-based index of the last page rather than a number of pages; loadContentListView sets it
	 * to -1 to mark an empty record set.
	 */
	public int pageCount;
	public int totalCount = 0;
	public String tableName = "";
	/**
	 * Zero-based page shown by the footer and pull refresh.
	 */
	private int pageNumber;

	private String queryFields;
	private String queryFilter = "";

	private RecordSet recordSet;
	private float density;

	private Button add_record_btn;
	private Button listview_home_page_btn;
	private Button listview_previous_page_btn;
	private Button listview_current_total_page;
	private Button listview_next_page_btn;
	private Button listview_end_page_btn;
	/**
	 * Relative column widths in visible-column order; null falls back to field weights.
	 */
	private float[] columnWidths;
	private Scroller scroller;

	static {
		// -1 means the config holds no text size, so the list keeps its own default.
		int size = MapzoneConfig.getInstance().getIntValue(Constance.FORM_TEXT_SIZE, -1);
		if (size != -1) {
			UniListView.setDefaultValueFormatSize(size);
		}
	}

	public CustomListView(Context context) {
		super(context);
		mContext = context;
		// reLayout creates the Scroller used by computeScroll and registers the pre-draw listener;
		// that listener only fires at draw time, after initAdapter has inflated the header row it
		// looks up.
		reLayout();
		initAdapter();
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		reLayout();
		initAdapter();
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		mContext = context;
		reLayout();
		initAdapter();
	}

	/**
	 * Weights are relative: a field without an entry counts as 1.
	 */
	public void setFieldWeight(String field, int weight) {
		weightMap.put(field, weight);
	}

	private int getFieldWeight(String field) {
		if (weightMap.containsKey(field)) {
			return weightMap.get(field);
		}
		return 1;
	}

	private int getSumWeight() {
		int sumWeight = 0;
		for (String s : weightMap.keySet()) {
			sumWeight += weightMap.get(s);
		}
		// Adds one unit for each visible field beyond the number of weighted entries. Example: 4
		// visible fields and weights {a:3} give 3 + (4 - 1) = 6, so field a gets 3/6 of the width.
		sumWeight += (getVisibleFieldCount() - weightMap.size());
		return sumWeight;
	}

	public int getPageSize() {
		return maxRowsPerPage;
	}

	public void setPageSize(int maxRows) {
		this.maxRowsPerPage = maxRows;
	}

	public int getAddNewRowsStep() {
		return addNewRowsStep;
	}

	public void setAddNewRowsStep(int newRowsStep) {
		this.addNewRowsStep = newRowsStep;
	}

	public boolean isItemSelectable() {
		return itemSelectable;
	}

	public void setItemSelectable(boolean selectable) {
		this.itemSelectable = selectable;
	}

	public boolean isAddMoreButtonShow() {
		return showAddMoreButton;
	}

	public void setAddMoreButtonShow(boolean addMoreButtonShow) {
		this.showAddMoreButton = addMoreButtonShow;
		if (showAddMoreButton) {
			// 开启后，下拉刷新失效
			this.mPullToRefreshExpandableListView.setMode(PullToRefreshBase.Mode.DISABLED);
		}
	}

	public boolean isShowMoreActionMenu() {
		return showMoreActionMenu;
	}

	public void setIsShowMoreActionMenu(boolean showMoreActionMenu) {
		this.showMoreActionMenu = showMoreActionMenu;
	}

	public int getRowsPerPage() {
		return maxRowsPerPage;
	}

	public void setRowsPerPage(int rowsPerPage) {
		this.maxRowsPerPage = rowsPerPage;
	}

	public void setExpandableListViewChildClick(boolean expandableListViewChildClick) {
		this.expandableListViewChildClick = expandableListViewChildClick;
	}

	public void setLoadMode(LoadMode loadMode) {
		this.loadMode = loadMode;
	}

	public int getFieldCount() {
		return recordSet == null ? 0 : recordSet.getFieldCount();
	}

	private String getFieldAliasName(int index) {
		return recordSet == null ? null : recordSet.getFieldAliasName(index);
	}

	private void reLayout() {
		scroller = new Scroller(mContext);
		ViewTreeObserver vto = getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				if (hasMeasured == false || viewWidth == 0) {
					viewWidth = getMeasuredWidth();
					hasMeasured = true;
				}
				setHeaderAndFooter();
				return true;
			}
		});
	}

	/**
	 * Splits the usable width equally among the visible columns, e.g. 600 px and 4 visible fields
	 * give 150. Before measurement (width 0) it returns the fixed DefaultParameters.columnWidth.
	 */
	private int getDefaultColumnWidth() {
		viewWidth = getAllWidth();
		if (viewWidth != 0) {
			int count = getVisibleFieldCount();
			return viewWidth / count;
		}
		return (int) DefaultParameters.columnWidth;
	}

	private float getDefaultColumnWidth(int fieldIndex) {
		viewWidth = getAllWidth();
		if (viewWidth == 0) {
			return getDefaultColumnWidth();
		}
		// Weighted share of the usable width, e.g. 600 px × 3/6 = 300 px for a field of weight 3
		// out of a sum of 6.
		return viewWidth * ((float) getFieldWeight(recordSet.getFieldName(fieldIndex)) / getSumWeight());
	}

	/**
	 * Turns a field index into its position among visible fields by counting the visible fields up
	 * to and including it. With visibility [true, false, true], field 2 becomes column 1; -1 (no
	 * visible field so far) falls back to the equal split.
	 */
	public float getColumnWidthByFieldIndex(int fieldIndex) {
		if (recordSet != null) {
			int actualFieldIndex = -1;
			for (int i = 0; i < this.getFieldCount(); i++) {
				if (recordSet.getFieldVisible(i)) {
					actualFieldIndex++;
				}
				if (fieldIndex == i) {
					break;
				}
			}
			return actualFieldIndex >= 0 ? getColumnWidth(actualFieldIndex, fieldIndex) : getDefaultColumnWidth();
		}
		return getDefaultColumnWidth(fieldIndex);
	}

	private float getColumnWidth(int column, int fieldIndex) {
		if (columnWidths == null) {
			return getDefaultColumnWidth(fieldIndex);
		}

		viewWidth = getAllWidth();
		float colWidthCount = 0.0f;
		for (int i = 0; i < columnWidths.length; i++) {
			colWidthCount += columnWidths[i];
		}
		// Each unit of columnWidths is worth this many pixels: widths {1, 2, 1} over 400 px give
		// 100 per unit, so column 1 is 200 px. Columns past the end of the array use the weighted
		// width.
		float widthPerUnit = viewWidth / colWidthCount;
		if (column < columnWidths.length) {
			return columnWidths[column] * widthPerUnit;
		}
		return getDefaultColumnWidth(fieldIndex);
	}

	public int getAllWidth() {
		// When the more-action menu is shown, the dimen listview_action_width is taken off the
		// measured width so data columns leave room for it.
		return isShowMoreActionMenu() ? (int) (getMeasuredWidth() - this.mContext.getResources().getDimension(R.dimen.listview_action_width)) : getMeasuredWidth();
	}

	public int getVisibleFieldCount() {
		if (recordSet == null) {
			return 0;
		}
		int count = 0;
		for (int i = 0; i < this.getFieldCount(); i++) {
			if (recordSet.getFieldVisible(i)) {
				count++;
			}
		}
		return count;
	}

	public void setColumnsWith(float[] widths) {
		this.columnWidths = widths;
	}

	private void initAdapter() {

		DisplayMetrics dm;
		dm = mContext.getResources().getDisplayMetrics();
		density = dm.density;
		// Inflates widget_listview into this layout; the header, footer and button lookups
		// elsewhere all depend on the ids in that layout.
		LayoutInflater.from(mContext).inflate(R.layout.widget_listview, this, true);
		mPullToRefreshExpandableListView = (PullToRefreshExpandableListView) this.findViewById(R.id.mz_pulltorefresh_expandablelistview);
		mContentListView = mPullToRefreshExpandableListView.getRefreshableView();		
		
		listViewAdapter = new CustomListViewAdapter(mContext, this);
		mContentListView.setAdapter(listViewAdapter);
	}

	public int getMoreActionWidth() {
		// 13 dp converted to pixels with the screen density read in initAdapter.
		return (int) (13 * density);
	}

	/**
	 * Runs on every pre-draw, but the headerColumnInited guard limits the work to one rebuild per
	 * data load.
	 */
	private void setHeaderAndFooter() {
		headerLayout = (LinearLayout) this.findViewById(R.id.heading_row);
		if (!headerColumnInited) {
			headerLayout.removeAllViews();

			for (int i = 0; i < getFieldCount(); i++) {
				// Header cells follow the same visible-field filter and width helper as the rows,
				// so titles line up with their columns.
				if (recordSet.getFieldVisible(i)) {
					MZTextView t = new MZTextView(mContext);
					t.modeTitle(MZTextView.TileSize.TileSizeH1);
					// A shared format size set by the static block overrides the title's own size;
					// -1 marks no size.
					float size = UniListView.getDefaultValueFormat() != null ? UniListView.getDefaultValueFormat().getTextSize() : -1;
					if(size != -1){
						t.setTextSize(size);
					}
					t.setText(getFieldAliasName(i));
					t.setWidth((int) getColumnWidthByFieldIndex(i));
					// 水平、垂直居中
					t.setTextAlign(17);
					headerLayout.addView(t);
				}
			}
			// 根据 loadMode 设置底部布局，默认为 page 模式
			if (loadMode == LoadMode.LoadMode_Page) {
				setFooterLayout_LoadModePage();
			} else if (loadMode == LoadMode.LoadMode_Pull) {
				setFooterLayout_LoadModePull();
			}

			headerColumnInited = true;
		}
	}

	/**
	 * loadMode = LoadMode_Page 时，分页按钮逻辑
	 */
	private void setFooterLayout_LoadModePage() {
		// Builds nothing while the record set is null or has no first row, so an empty set shows
		// neither add button nor pager.
		if (recordSet != null && recordSet.get(0) != null) {

			if (isAddMoreButtonShow()) {
				createAddButton();
			}

			// The pager appears only in read-only mode with no add button, so the add button and
			// the pager are never both set up by this method.
			if (!editable && !isAddMoreButtonShow()) {
				showFootButtons();
				showPageIndicator(pageNumber);
			}
		}
	}

	private void showFootButtons() {
		findViewById(R.id.footer_row).setVisibility(View.VISIBLE);
		listview_home_page_btn = (Button) findViewById(R.id.listview_home_page_button);
		listview_previous_page_btn = (Button) findViewById(R.id.listview_previous_page_button);
		listview_current_total_page = (Button) findViewById(R.id.listview_current_total_page);
		listview_next_page_btn = (Button) findViewById(R.id.listview_next_page_button);
		listview_end_page_btn = (Button) findViewById(R.id.listview_end_page_button);

		listview_home_page_btn.setOnClickListener(footButtonClick);
		listview_previous_page_btn.setOnClickListener(footButtonClick);
		listview_next_page_btn.setOnClickListener(footButtonClick);
		listview_end_page_btn.setOnClickListener(footButtonClick);
	}

	private void createAddButton() {
		findViewById(R.id.add_record_btn).setVisibility(View.VISIBLE);
		add_record_btn = (Button) findViewById(R.id.add_record_btn);
		add_record_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// New rows come from the listener and are appended to recordSet; the adapter is
				// rebound, the last row selected, and the list scrolled with a top offset of the
				// list height minus getDefaultColumnWidth().
				addNewRows(addNewRowsStep);
				listViewAdapter.setDataRow(recordSet);
				listViewAdapter.setSelectItem(recordSet.size() - 1);
				mContentListView.setSelectionFromTop(recordSet.size() - 1, mPullToRefreshExpandableListView.getHeight() - getDefaultColumnWidth());
			}
		});
	}

	/**
	 * Requires listViewListener to be set. Each new row gets the record set's field index so its
	 * field lookups match the existing rows.
	 */
	private void addNewRows(int newRowsCount) {
		for (int i = 0; i < newRowsCount; i++) {
			DataRow dr = listViewListener.onNewDataRow();
			dr.setFieldsIndex(recordSet.getFieldsIndex());
			recordSet.addDataRow(dr);
		}
	}

	private void setFooterLayout_LoadModePull() {
		// Pull mode hides the bottom bar; each pull replaces recordSet with the next page instead
		// of appending to it.
		findViewById(R.id.bottom_ll).setVisibility(View.GONE);
		mPullToRefreshExpandableListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
				getNextData();
				listViewAdapter.setDataRow(recordSet);
				setDefaultViewClose();
				listViewAdapter.notifyDataSetChanged();
				// Tells the pull-to-refresh widget to finish its refresh once the new page is
				// bound.
				mPullToRefreshExpandableListView.onRefreshComplete();
			}
		});
	}

	/**
	 * Called after each data change so that no group stays expanded across pages; it also
	 * reinstalls the expand listener.
	 */
	public void setDefaultViewClose() {
		int count = mContentListView.getExpandableListAdapter().getGroupCount();
		// 将所有的ExpandableListView都置为收缩状态
		for (int i = 0; i < count; i++) {
			mContentListView.collapseGroup(i);
		}
		setAllChildViewClose();
	}

	// 设置ExpandableListView分组展开时的处理
	private void setAllChildViewClose() {
		// When child clicks are enabled, expanding one group collapses all the others; otherwise
		// any group collapses as soon as it expands.
		if (expandableListViewChildClick) {
			// 展开某组时收起其他组
			mContentListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					int count = mContentListView.getExpandableListAdapter().getGroupCount();
					for (int i = 0; i < count; i++) {
						if (groupPosition != i) {
							mContentListView.collapseGroup(i);
						}
					}
				}
			});
		} else {
			// 展开的组立即收起
			mContentListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
				@Override
				public void onGroupExpand(int groupPosition) {
					int count = mContentListView.getExpandableListAdapter().getGroupCount();
					for (int i = 0; i < count; i++) {
						if (groupPosition == i) {
							mContentListView.collapseGroup(i);
							break;
						}
					}
				}
			});
		}
	}

	private void getNextData() {
		// The table name comes from the first row of the current page; total and page counts are
		// refreshed before moving on. At the last page getNextPage leaves pageNumber unchanged, so
		// the same page is queried again.
		if (recordSet.get(0) != null) {
			tableName = recordSet.get(0).getTableName();
			Table table = DataManager.getInstance().getTableByName(tableName);

			totalCount = getTotalCount();
			pageCount = getPageCount();
			pageNumber = getNextPage();
			recordSet = table.QueryPage(queryFields, queryFilter, maxRowsPerPage, pageNumber);
		}
	}

	private int getTotalCount() {
		// An empty tableName gives 0 without querying; otherwise the row count uses the same
		// filter as the page queries.
		if (tableName.equals("")) {
			totalCount = 0;
		} else {
			Table table = DataManager.getInstance().getTableByName(tableName);
			totalCount = table.QueryRowCount(queryFilter);
		}
		return totalCount;
	}

	private boolean isHasPrePage() {
		return pageNumber - 1 >= 0;
	}

	private boolean isNextPage() {
		// pageCount is the last zero-based index, so the comparison is <=.
		return pageNumber + 1 <= getPageCount();
	}

	private int getPageCount() {
		// An empty-marked (-1) or zero-row set gives 0 but leaves pageCount itself unchanged.
		if (pageCount < 0 || totalCount == 0) {
			return 0;
		}

		// Converts a row count to the last page index: 25 rows at 10 per page give 25 / 10 = 2
		// (pages 0 to 2), while 20 rows divide evenly and give 20 / 10 - 1 = 1.
		if (totalCount % maxRowsPerPage == 0) {
			pageCount = totalCount / maxRowsPerPage - 1;
		} else {
			pageCount = totalCount / maxRowsPerPage;
		}
		return pageCount;
	}

	private int getPrePage() {
		// Pre-decrement changes pageNumber as well as returning it; page 0 stays 0.
		return isHasPrePage() ? --pageNumber : pageNumber;
	}

	private int getNextPage() {
		return isNextPage() ? ++pageNumber : pageNumber;
	}

	private void showPageIndicator(int pageNumber) {
		totalCount = getTotalCount();
		pageCount = getPageCount();
		// Shown one-based: page 0 of last index 2 reads "1/3".
		listview_current_total_page.setText((pageNumber + 1) + "/" + (pageCount + 1));
	}

	View.OnClickListener footButtonClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CustomListView listview = CustomListView.this;
			Table table = DataManager.getInstance().getTableByName(tableName);

			// Counts are refreshed before the switch so "end" jumps to the last page of the
			// current row count.
			totalCount = getTotalCount();
			pageCount = getPageCount();

			if (v.getId() == R.id.listview_home_page_button) { // 首页
				pageNumber = 0;
			} else if (v.getId() == R.id.listview_previous_page_button) { // 上页
				pageNumber = getPrePage();
			} else if (v.getId() == R.id.listview_next_page_button) { // 下页
				pageNumber = getNextPage();
			} else if (v.getId() == R.id.listview_end_page_button) { // 尾页
				pageNumber = getPageCount();
			}
			showPageIndicator(pageNumber);
			// Fetches the chosen page with the stored fields and filter and replaces recordSet,
			// then rebinds the adapter and collapses all groups.
			recordSet = table.QueryPage(listview.queryFields, listview.queryFilter, maxRowsPerPage, pageNumber);

			listViewAdapter.setDataRow(recordSet);
			setDefaultViewClose();
			listViewAdapter.notifyDataSetChanged();
		}
	};

	public void setData(RecordSet recordSet, String queryFields, String queryFilter) {
		this.recordSet = recordSet;
		this.tableName = recordSet.getTableName();
		this.queryFields = queryFields;
		this.queryFilter = queryFilter;
		// Pads the set with blank rows from the listener up to initBlankRows, e.g. an empty set
		// with the default of 1 gets one new row; this needs listViewListener already set.
		if (recordSet.size() < initBlankRows) {
			int addRows = initBlankRows - recordSet.size();
			addNewRows(addRows);
		}
		// 加载 contentListView
		loadContentListView();
	}

	public void setData(RecordSet recordSet, String queryFields) {
		setData(recordSet, queryFields, "");
	}

	private void loadContentListView() {
		// Each new data set starts at the first page.
		pageNumber = 0;
		if (recordSet.size() == 0) {
			pageCount = -1;
			// The indicator is refreshed only if showFootButtons has already found the pager
			// buttons.
			if (listview_current_total_page != null)
				showPageIndicator(0);
		}

		listViewAdapter.setDataRow(recordSet);
		listViewAdapter.setSelectItem(0);
		setDefaultViewClose();

		// Makes the next pre-draw rebuild the header and footer for the new fields and row count.
		headerColumnInited = false;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean getEditable() {
		return editable;
	}

	@Override
	public void setValue(UniValueCell valueCell, String value) {
		// The cell's row index selects the row in the current page; the value is saved through the
		// row at once, then the list redraws.
		DataRow dr = recordSet.getDataRows().get(valueCell.getRowIndex());
		dr.setValue(valueCell.getField(), value);
		dr.save();
		listViewAdapter.notifyDataSetChanged();
	}

	/**
	 * Removes the row from the list returned by getDataRows and moves the selection to the first
	 * row if any remain; no save call is made here.
	 */
	public void deleteItem(int position) {
		ArrayList<DataRow> dataRows = recordSet.getDataRows();
		DataRow dr = dataRows.get(position);
		dataRows.remove(dr);
		if (dataRows.size() > 0) {
			this.setSelectItem(0);
		}
		listViewAdapter.notifyDataSetChanged();
	}

	public void deleteItem(DataRow dataRow) {
		ArrayList<DataRow> dataRows = recordSet.getDataRows();
		dataRows.remove(dataRow);
		if (dataRows.size() > 0) {
			this.setSelectItem(0);
		}
		listViewAdapter.notifyDataSetChanged();
	}

	public void onItemSelected(int position, DataRow dr) {
		if (listViewListener != null) {
			listViewListener.onItemSelected(position, dr);
		}
	}

	public void setListViewListener(UniListViewListener listener) {
		listViewListener = listener;
	}

	@Override
	public UniListViewListener getListViewListener() {
		return listViewListener;
	}

	// /////////////////////////////滑动控制///////////////////////////////
	@Override
	public void computeScroll() {
		super.computeScroll();
		// While the Scroller is still animating, this follows its current Y and posts another
		// redraw, which calls this method again until the animation ends.
		if (scroller.computeScrollOffset()) {
			scrollTo(0, scroller.getCurrY());
			postInvalidate();
		}
	}

	@Override
	public void startScroll(int startX, int startY, int dx, int dy) {
		// Starts a 500 ms animation but also jumps to the target Y at once with scrollTo.
		scroller.startScroll(startX, startY, dx, dy, 500);
		invalidate();
		scrollTo(0, dy);
	}

	@Override
	public void resetPosition() {
		// A zero-distance animation makes computeScroll scroll to Y = 0, back to the top.
		scroller.startScroll(0, 0, 0, 0, 500);
		invalidate();
	}

	public void onActionDo(BusinessAction action, DataRow dataRow) {
		// The listener performs the action; only a delete that reports success also removes the
		// adapter's selected row from the list.
		boolean successFlag = listViewListener.onActionDo(action, dataRow);
		if (action.isDelete() && successFlag) {
			deleteItem(listViewAdapter.getSelectItem());
		}
	}

	public String getTable() {
		return tableName;
	}

	public void setSelectItem(int position) {
		listViewAdapter.setSelectItem(position);
		listViewAdapter.notifyDataSetChanged();
	}

	@Override
	public DataRow getDataRow(String table, int rowIndex) {
		// Reads from the current page by row index; the table argument is ignored.
		return recordSet.get(rowIndex);
	}

	public int getInitBlankRows() {
		return initBlankRows;
	}

	public void setInitBlankRows(int initBlankRows) {
		this.initBlankRows = initBlankRows;
	}

	public void bindReadOnlyView(View tv, int position) {
	}

	public void bindEditableView(TextView tv, int position, String fieldName) {

	}

	/**
	 * Field name to relative weight, filled by setFieldWeight and read by the weighted width
	 * helpers.
	 */
	Map<String, Integer> weightMap = new HashMap<>();

	public void refreshUI() {
		listViewAdapter.notifyDataSetChanged();
	}

	@Override
	public String getValue(UniValueCell cell) {
		// Reads through getDataRow, so the cell's row index refers to the current page.
		return getDataRow(cell.getTable(), cell.getRowIndex()).getValue(cell.getField());
	}

	public CustomListViewListener getCustomListViewListener() {
		return customListViewListener;
	}

	public void setCustomListViewListener(CustomListViewListener listener) {
		customListViewListener = listener;
	}

	public void onShowActionClick(View parentView, int selectItem, DataRow childRow) {
		if (customListViewListener != null) {
			customListViewListener.onShowActionClick(parentView, selectItem, childRow);
		}
	}

}
