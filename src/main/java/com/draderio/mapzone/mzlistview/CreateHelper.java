/*
 * Builds and refreshes the header and row views of a column-based list: a header bar with one
 * TextView per Column, and per row a LinearLayout of cell TextViews sized by column weight,
 * wrapped in a SlideItem with a swipe menu when menus are set. getItemView creates a row and
 * records a ViewHolder keyed by field. initItemData later rebinds a row to a position: it looks up
 * each Cell in mzList, writes its display text through getTextValue and picks a background from a
 * cache keyed by field, state and emptiness. setMzList must be called before rows are built or
 * bound, setMenus before getItemView, and setPanelListen before rows are bound in cell-edit mode.
 * Clicks are passed on to menuListen, listListen and the CellListen given to the constructor.
 */
package com.draderio.mapzone.mzlistview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.DataTypes;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.mzform.view.CellEditText;
import com.draderio.mapzone.mzform.view.HistoryCheckUtils;
import com.draderio.mapzone.swipelistview.Menu;
import com.draderio.mapzone.uniform.core.UniInputType;

import java.util.ArrayList;
import java.util.HashMap;

public class CreateHelper {
    /**
     * Cache of cell backgrounds keyed by field name, then YN state, then "0" for empty or "1" for
     * non-empty text; views with the same key share one Drawable instance, and only
     * clearBackground empties the cache.
     */
    private HashMap<String, Drawable> drawables = new HashMap<String, Drawable>();
    private MzList mzList;

    /**
     * Title height, item height and split-line width are in pixels; the constructor sets defaults,
     * and the setters replace them for views built afterwards.
     */
    private int titleHeight;
    private int itemHeight;
    private int splitLineColor;
    private int splitLineWidth;

    private ArrayList<Menu> menus;
    /**
     * Kept in step with menus by setMenus; getItemView and initItemData both branch on it, so it
     * must not change between building and binding a row.
     */
    private boolean hasMenu = false;

    /**
     * Also receives the list listener in setListViewListen, so that method needs the constructor's
     * CellListen to be non-null.
     */
    private CellListen viewListen;

    private PanelListen panelListen;
    private IListViewListen listListen;
    /**
     * Together with editIndex, identifies the single cell drawn with the highlight in cell-edit
     * mode; it stays null until setCurrentCellView, so isFocusView is false before then.
     */
    private String editField;

    public interface MenuListen {
        void onClickMenu(Menu menu, int position, DataRow dataRow);
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public void setItemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
    }

    public void setTitleHeight(int titleHeight) {
        this.titleHeight = titleHeight;
    }
    private MenuListen menuListen;

    public void setSplitLineColor(int splitLineColor) {
        this.splitLineColor = splitLineColor;
    }

    public void setSplitLineWidth(int splitLineWidth) {
        this.splitLineWidth = splitLineWidth;
    }

    /**
     * The clicked menu button's tag is a MenuBean; the row position is read from the tag on its
     * menu bar, which initItemData sets, and the row's data is then fetched from mzList at that
     * position.
     */
    private View.OnClickListener menuViewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (menuListen != null) {
                MenuBean bean = (MenuBean) v.getTag();
                int position = (int) bean.getMenuBar().getTag();
                menuListen.onClickMenu(bean.getMenu(), position,
                            mzList.get(position));
            }
        }
    };

    /**
     * The Column was stored as the title view's tag by updateTitleBar.
     */
    private View.OnClickListener titleViewListen = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listListen != null) {
                listListen.onClickTitleView((TextView) v, (Column) v.getTag());
            }
        }
    };

    public void setListViewListen(IListViewListen listListen) {
        this.listListen = listListen;
        viewListen.setListListen(listListen);
    }


    public void setMzList(MzList mzList) {
        this.mzList = mzList;
    }

    /**
     * Heights are the MzListView dp defaults converted to pixels; the split line is 1dp wide, for
     * example 2px at density 2.0, and light gray. historyListen is later handed to edit cells that
     * show input history.
     */
    public CreateHelper(Context context, CellListen cellListen, View.OnClickListener historyListen) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        this.viewListen = cellListen;

        itemHeight = getItemHeight(context);
        titleHeight = getTitleHeight(context);
        splitLineColor = 0xffe8e8e8;
        splitLineWidth = (int) (1 * dm.density);

        this.historyListen = historyListen;
    }

    private View.OnClickListener historyListen;

    /**
     * Kept only for API compatibility; the table name now comes from each Column.
     */
    @Deprecated
    public void setTableName(String tableName) {
    }

    /**
     * Only a non-empty column list gets layout params and children; otherwise a bare LinearLayout
     * is returned.
     */
    public View createTitleBar(Context context, ArrayList<Column> columns, int titleBackgroundColor) {
        LinearLayout titleBar = new LinearLayout(context);
        if (columns != null && columns.size() > 0) {
            LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, titleHeight);
            titleBar.setLayoutParams(itemParam);
            updateTitleBar(titleBar, columns, titleBackgroundColor);
        }
        return titleBar;
    }

    public void updateTitleBar(LinearLayout titleBar,
                               ArrayList<Column> columns, int titleBackgroundColor) {
        // The bar's background is the split-line colour, which shows through the margins between
        // title views and forms the grid lines.
        titleBar.removeAllViews();
        titleBar.setBackgroundColor(splitLineColor);

        Context context = titleBar.getContext();
        Resources resources = titleBar.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // 配置间隙
        int padding = (int) (6 * dm.density);

        int textHeight = ViewGroup.LayoutParams.MATCH_PARENT;
        // A zero width combined with a weight makes each title take its share of the bar, e.g.
        // weights 1 and 3 give 25% and 75% of the width left after margins.
        int textWidth = 0;
        int fieldCount = columns.size();
        for (int i = 0; i < fieldCount; i++) {
            Column column = columns.get(i);

            TextView tv = createTitleView(context, column.getTitleStyle());
            // White counts as "no override", so the column's own title-style background stays.
            if (titleBackgroundColor != Color.WHITE) {
                tv.setBackgroundColor(titleBackgroundColor);
            }
            tv.setPadding(padding, 0, padding, 0);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    textWidth, textHeight);
            params.weight = column.getWeight();
            // Every view gets a left margin and the last also gets a right margin, so n columns
            // draw n+1 vertical lines.
            if (i != fieldCount - 1) {
                params.setMargins(splitLineWidth, 0, 0, 0);
            } else {
                params.setMargins(splitLineWidth, 0, splitLineWidth, 0);
            }

            titleBar.addView(tv, params);
            tv.setTag(column);
            tv.setOnClickListener(titleViewListen);

            tv.setText(column.getTitle());
        }
    }


    public int getTitleHeight(Context context) {
        return (int) dp2px(context, MzListView.DEFAULT_TITLE_HEIGHT);
    }

    public void setMenuListen(MenuListen menuListen) {
        this.menuListen = menuListen;
    }

    /**
     * Uses only the column's title style; the column itself is not attached.
     */
    public TextView createTitleView(Context context, Column column) {
        return createTitleView(context, column.getTitleStyle());
    }

    public static TextView createTitleView(Context context, CellStyle cellStyle) {
        TextView tv = new TextView(context);
        setStyle(tv, cellStyle);
        return tv;
    }

    /**
     * setTextSize(float) takes the size in scaled pixels (sp).
     */
    private static void setStyle(TextView tv, CellStyle cellStyle) {
        tv.setTextSize(cellStyle.getTextSize());

        tv.setTextColor(cellStyle.getTextColor());
        tv.getPaint().setFakeBoldText(cellStyle.isBold());
        tv.setGravity(cellStyle.getGravity());

        tv.setBackgroundColor(cellStyle.getBackground());
    }

    /**
     * Gives an editable cell whenever viewListen is non-null; a CellEditText result also gets
     * input history configured under the key "table-field", with its visibility decided per table
     * and field by HistoryCheckUtils.
     */
    public TextView createValueView(Context context, Column column) {
        TextView mTextView = createValueView(context,
                column.getValueStyle(), viewListen);
        if (mTextView instanceof CellEditText) {
            CellEditText mEditText = (CellEditText) mTextView;
            String field = column.getField();
            boolean isShowHistory = HistoryCheckUtils.isShowHistory(column.getTableName(), field);
            mEditText.setShowHistory(isShowHistory);
            mEditText.initHistory(column.getTableName() + "-" + field, historyListen);
        }
        return mTextView;
    }

    /**
     * Only LISTVIEW_TYPE_CELL_EDIT gives an editable cell; every other type, including the default
     * 0 passed by the shorter overload, gives a read-only one.
     */
    public TextView createValueView(Context context, Column column,
                                    int listViewType) {
        TextView tv;
        if (listViewType == MzListView.LISTVIEW_TYPE_CELL_EDIT) {
            tv = createEditCellView(context, column.getValueStyle());
            tv.setOnClickListener(viewListen);
        } else {
            tv = createReadonlyCellView(context, column.getValueStyle());
        }
        return tv;
    }

    public static TextView createValueView(Context context,
                                           CellListen viewListen) {
        return createValueView(context, CellStyle.DEFAULT_VALUE_STYLE, viewListen);
    }

    /**
     * A null listener gives a plain read-only TextView; otherwise a CellEditText that reports taps
     * to the listener.
     */
    public static TextView createValueView(Context context, CellStyle style,
                                           View.OnClickListener viewListen) {
        TextView tv;
        if (viewListen != null) {
            tv = createEditCellView(context, style);
            tv.setOnClickListener(viewListen);
        } else {
            tv = createReadonlyCellView(context, style);
        }

        return tv;
    }

    private static TextView createReadonlyCellView(Context context, CellStyle style) {
        TextView tv = new TextView(context);

        // 只能容纳一行
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);

        setStyle(tv, style);

        return tv;
    }

    @NonNull
    private static TextView createEditCellView(Context context, CellStyle style) {
        CellEditText tv = new CellEditText(context);
        tv.clearFocus();

        tv.setInputType(InputType.TYPE_NULL);
        tv.setFocusable(false);
        tv.setFocusableInTouchMode(false);

        // 只能容纳一行
        tv.setSingleLine(true);
        tv.setEllipsize(TextUtils.TruncateAt.END);

        setStyle(tv, style);

        return tv;
    }

    public View getItemView(Context context, int position,
                            ArrayList<Column> columns, ViewGroup parent, IContainer container) {
        return getItemView(context, position, columns, parent, container, 0);
    }

    /**
     * Builds a new row on each call and does not reuse views; a null or empty column list returns
     * an empty LinearLayout with no ViewHolder tag and no layout params.
     */
    public View getItemView(Context context, int position,
                            ArrayList<Column> columns, ViewGroup parent, IContainer container, int listViewType) {
        LinearLayout item = new LinearLayout(context);

        if (columns == null || columns.size() <= 0)
            return item;
        // In cell-edit mode the row background is the split-line colour, so the margins between
        // cells draw the grid.
        if (listViewType == MzListView.LISTVIEW_TYPE_CELL_EDIT)
            item.setBackgroundColor(splitLineColor);
        else
            item.setBackgroundResource(R.drawable.mlist_item_bg);

        // Maps each field to its TextView so initItemData can rebind this row without searching
        // its children.
        ViewHolder viewHolder = new ViewHolder(container);


        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        // 配置间隙
        int padding = (int) (6 * dm.density);
        int fieldCount = columns.size();
        for (int i = 0; i < fieldCount; i++) {
            Column column = columns.get(i);
            TextView mTextView = createValueView(context, column, listViewType);

            // The Cell tag lets click handlers and setCurrentCellView find which cell a view
            // shows.
            Cell cell = mzList.getCell(column.getField(), position);
            mTextView.setTag(cell);

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    0, ViewGroup.LayoutParams.MATCH_PARENT);
            params.weight = column.getWeight();
            if (i != fieldCount - 1) {
                params.setMargins(splitLineWidth, 0, 0, 0);
            } else {
                params.setMargins(splitLineWidth, 0, splitLineWidth, 0);
            }
            mTextView.setPadding(padding, 0, padding, 0);
            // 添加默认background
            if (listViewType == MzListView.LISTVIEW_TYPE_CELL_EDIT) {
                // Empty text is passed here, so a NOTNULL column starts with the red tint until
                // initItemData rebinds it with its real value.
                Drawable drawable = getBackground(context, position, column, "");
                mTextView.setBackgroundDrawable(drawable);
            }

            item.addView(mTextView, params);

            viewHolder.addView(column.getField(), mTextView);
        }

        item.setTag(viewHolder);

        // AbsListView params because the returned view is placed directly in the list; every row
        // has the same fixed height.
        AbsListView.LayoutParams itemParam = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);

        // With menus, the content row and a new menu bar go into a SlideItem, and the SlideItem
        // becomes the returned view.
        if (hasMenu) {
            SlideItem slideItem = new SlideItem(context);
            slideItem.setLayoutParams(itemParam);
            View menuView = createMenuView(context);
            slideItem.setContentView(item, menuView);
            item = slideItem;
        } else {
            item.setLayoutParams(itemParam);
        }

        return item;
    }

    public int getItemHeight(Context context) {
        return (int) dp2px(context, MzListView.DEFAULT_ITEM_HEIGHT);
    }

    /**
     * Iterates menus directly, so it is only reached when setMenus was given a non-empty list.
     * Each button stores a MenuBean linking its Menu to this bar, so menuViewListen can read the
     * row position from the bar's tag.
     */
    public View createMenuView(Context context) {
        Resources resources = context.getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();

        LinearLayout menuBar = new LinearLayout(context);
        LinearLayout.LayoutParams itemParam = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        menuBar.setLayoutParams(itemParam);

        int padding = (int) (24 * dm.density);
        for (Menu menu : menus) {
            TextView view = new TextView(context);
            view.setText(menu.getName());
            view.setGravity(Gravity.CENTER);
            view.setTextColor(menu.getTextColor());
            view.setBackgroundColor(menu.getBackgroundColor());
            view.setTextSize(16);
            view.setPadding(padding, 0, padding, 0);

            MenuBean mb = new MenuBean(menuBar, menu);
            view.setTag(mb);
            view.setOnClickListener(menuViewListen);
            menuBar.addView(view, itemParam);
        }

        return menuBar;
    }

    public Drawable getBackground(Context context, int position, Column column, String text) {
        return getBackground(context, column.getField(), column.getYNState(), text);
    }

    /**
     * The cache key joins field, state and emptiness, e.g. field "AREA", state 3 and empty text
     * give "AREA30"; on a miss the drawable comes from getDrawable and is stored under that key.
     */
    public Drawable getBackground(Context context, String field,
                                  int YN, String text) {
        boolean valueIsEmpty = (text == null || text.length() <= 0);
        String key = field + Integer.toString(YN)
                + Integer.toString(valueIsEmpty ? 0 : 1);
        Drawable drawable = drawables.get(key);

        if (drawable == null) {
            drawable = getDrawable(YN, valueIsEmpty);
            drawables.put(key, drawable);
        }

        return drawable;
    }

    /**
     * The third argument is ignored; a new drawable is always built from the state and emptiness.
     */
    @Deprecated
    public Drawable getDrawable(int YN, boolean valueIsEmpty,
                                Drawable drawable) {
        return getDrawable(YN, valueIsEmpty);
    }

    /**
     * NORMAL gives white; READONLY and WARNING_WRITE give light gray; NOTNULL gives a translucent
     * red only while the value is empty and white otherwise. Any other state returns null.
     */
    public static Drawable getDrawable(int YN, boolean valueIsEmpty) {
        Drawable drawable = null;
        switch (YN) {
            case Cell.YNSTATE_NORMAL:
                drawable = new ColorDrawable(Color.WHITE);
                break;
            case Cell.YNSTATE_READONLY:
                drawable = new ColorDrawable(0xfff4f5f9);
                break;
            case Cell.YNSTATE_NOTNULL:
                if (valueIsEmpty) {
                    drawable = new ColorDrawable(0x38ed0000);
                } else {
                    drawable = new ColorDrawable(Color.WHITE);
                }
                break;
            case Cell.YNSTATE_WARNING_WRITE:
                drawable = new ColorDrawable(0xfff4f5f9);
                break;
        }

        return drawable;
    }


    /**
     * Converts dp to pixels with the screen density, e.g. 40dp at density 3.0 gives 120.0; callers
     * truncate the result to int.
     */
    private float dp2px(Context context, int value_dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value_dp,
                context.getResources().getDisplayMetrics());
    }

    public void initItemData(Context mContext, int position, View slideItemView, ArrayList<Column> columns,
                             DataRow data) {
        initItemData(mContext, position, slideItemView, columns, data, 0);
    }

    /**
     * Rebinds a row to a new position. With menus, the slide is closed and the menu view is tagged
     * with the position for menu clicks. Each cell is then re-tagged with the Cell from mzList,
     * given its display text and given a background, and the Cell records the position so
     * setCurrentCellView can read it back.
     */
    public void initItemData(Context mContext, int position, View
            slideItemView, ArrayList<Column> columns, DataRow data, int listViewType) {
        if (hasMenu) {
            SlideItem slideItem = (SlideItem) slideItemView;
            slideItem.close();
            slideItem.getMenuView().setTag(position);
        }

        ViewHolder holder = (ViewHolder) slideItemView.getTag();
        holder.setPosition(position);

        for (Column column : columns) {
            String field = column.getField();

            // The holder must come from getItemView with the same columns; a field missing from
            // the holder yields no view to bind.
            TextView tv = holder.getView(field);
            Cell cell = mzList.getCell(column.getField(), position);
            tv.setTag(cell);

            // The text is set before the background is chosen, so the emptiness check below sees
            // the value just shown.
            updateCellViewValue(tv, cell, data);

            if (listViewType == MzListView.LISTVIEW_TYPE_CELL_EDIT) {
                boolean isFocusView = isFocusView(position, field);
                // The edited cell gets the highlight shape, and panelListen is told which view now
                // shows it, since a row view can move to another position when it is reused.
                if (isFocusView) {
                    panelListen.updateEditCellView(tv);
                    tv.setBackgroundResource(R.drawable.shape_form_cell_highlight);
                } else {
                    Drawable drawable = getBackground(tv.getContext(), column.getField(), cell.getYNState(), tv.getText().toString());
                    tv.setBackgroundDrawable(drawable);
                }
            } else {
                Drawable drawable = getBackground(tv.getContext(), column.getField(), cell.getYNState(), tv.getText().toString());
                tv.setBackgroundDrawable(drawable);
            }

            cell.setPosition(position);
        }
    }

    /**
     * Position of the edited row; 0 by default, and -1 after onDeleteItem clears the edit so that
     * no row matches.
     */
    private int editIndex;

    private boolean isFocusView(int position, String field) {
        return position == editIndex && field.equals(editField);
    }

    public static void updateCellViewValue(TextView view, Cell cell, DataRow dataRow) {
        StructField sf = cell.getStructField();
        updateCellValue(view, sf, dataRow);
    }

    /**
     * A null StructField shows a fixed notice in red instead of a value.
     */
    public static void updateCellValue(TextView view, StructField structField, DataRow dataRow) {
        if (structField == null) {
            view.setText("字段未注册");
            view.setTextColor(Color.RED);
            return;
        }

        String textValue = getTextValue(dataRow, structField);
        view.setText(textValue);
    }

    /**
     * list显示值：数值字段按格式化，字典字段显示 code-名称
     *
     * @param dataRow 行数据
     * @param sf      字段
     * @return 显示值
     */
    public static String getTextValue(DataRow dataRow, StructField sf) {
        String value = dataRow.getValue(sf.sFieldName);
        if (sf != null) {
            if (sf.isNumberField()) {// 根据字段位数,四舍五入
                value = sf.getFormatValue(value);
            } else if (!value.isEmpty() && sf.hasDictionary()) {
                Dictionary di = dataRow.getDictionary(sf);
                if (di != null) {
                    if (sf.getInputType() == UniInputType.UniValueFormatTreeCategorg) {
                        value = TextUtils.isEmpty(value) ? value : getTreeCategorgName(value, di);
                    } else if (value.indexOf(",") < 0) {
                        DictionaryItem nameValue = di.find(value);
                        if (nameValue != null) {
                            String valueName = nameValue.name;
                            // Tree-category fields show the name alone, without the code.
                            if (sf.dataType == DataTypes.FieldType.FIELD_TYPE_TREE_CATEGORY) {
                                value = valueName;
                            } else if (!value.equals(valueName)) {
                                value += "-" + valueName;
                            }
                        }
                    } else {
                        // A comma list is mapped item by item and codes missing from the
                        // dictionary are dropped, e.g. "01,02" where only 01 is "Pine" gives
                        // "01-Pine".
                        StringBuffer strCodeName = new StringBuffer();
                        String[] codeArray = value.split(",");
                        int size = codeArray.length;
                        DictionaryItem item;
                        for (int i = 0; i < size; i++) {
                            item = di.find(codeArray[i]);
                            if (item != null) {
                                if (strCodeName.length() > 0)
                                    strCodeName.append(",");
                                strCodeName.append(item.code).append("-")
                                        .append(item.name);
                            }
                        }
                        value = strCodeName.toString();
                    }
                }
            }
        }
        return value;
    }


    /**
     * Each comma-separated entry is split on "_"; the part before the first underscore is kept and
     * followed by the dictionary name of the part after it. Entries with no underscore or an
     * unknown code are dropped, and results are joined with no separator, e.g. "x_01,y_02" with 01
     * "A" and 02 "B" gives "xAyB".
     */
    public static String getTreeCategorgName(String value, Dictionary dictionary) {
        String[] treeArrays = value.split(",");
        StringBuilder builder = new StringBuilder();
        for (String s : treeArrays) {
            String[] temp = s.split("_");
            if (temp != null && temp.length > 1) {
                DictionaryItem dictionaryItem = dictionary.getDicItemByCode(temp[1]);
                if (dictionaryItem != null)
                    builder.append(temp[0]).append(dictionaryItem.name);
            }
        }
        return builder.toString();
    }

    public void setPanelListen(PanelListen panelListen) {
        this.panelListen = panelListen;
    }

    /**
     * Only a non-null, non-empty list turns on the swipe menu.
     */
    public void setMenus(ArrayList<Menu> menus) {
        this.menus = menus;
        if (menus != null && menus.size() > 0) {
            hasMenu = true;
        } else {
            hasMenu = false;
        }
    }

    /**
     * Drops every cached background, so the next lookup for each key builds a new one.
     */
    public void clearBackground() {
        drawables.clear();
    }

    /**
     * The view's tag must be a Cell set by getItemView or initItemData; its position and field
     * become the edited cell that initItemData highlights.
     */
    public void setCurrentCellView(TextView cellView) {
        Cell cell = (Cell) cellView.getTag();
        editIndex = cell.getPosition();
        editField = cell.getField();
    }

    /**
     * Only deleting the edited row clears the edit; the panel is then given null so it no longer
     * holds a cell view.
     */
    public void onDeleteItem(int position) {
        if (position == editIndex) {
            editIndex = -1;
            editField = "";
            panelListen.updateEditCellView(null);

        }
    }
}
