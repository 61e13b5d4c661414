/*
 * Adapts a RecordSet to an expandable list in which each row becomes a group: one cell per visible
 * column, plus one child that holds that row's business-action buttons. setDataRow pairs each
 * DataRow with the action list of its business object, and getGroupView and getChildView build
 * their views from that paired list. In edit mode, editable cells get click handlers that open an
 * input panel matching the field's input type. When a panel closes, the value goes to the
 * TextView, to the row through ListViewListener.setDataRowValue, and to the optional
 * ListViewPannelListener. Each cell's tag carries the row index as field-position-value, and every
 * close callback parses it back; the adapter field mPosition is written by item construction and
 * by showPopupMenu and read by the menu click handler.
 */
package com.draderio.mapzone.widget.listview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.draderio.R;
import com.draderio.mapzone.business.BusinessAction;
import com.draderio.mapzone.business.BusinessObject;
import com.draderio.mapzone.business.IBusinessActionListener;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.RecordSet;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.draderio.mapzone.uniform.panel.Uni_DateTimePickDialogUtil;
import com.draderio.mapzone.uniform.panel.Uni_DictionaryLayoutPanel;
import com.draderio.mapzone.uniform.panel.Uni_GPSPanel;
import com.draderio.mapzone.uniform.panel.Uni_NumberPanel;
import com.draderio.mapzone.uniform.panel.Uni_TextPanel;
import com.draderio.mapzone.uniform.panel.Uni_TreeCategoryPanel;
import com.draderio.mapzone.uniform.panel.utils.GPSStatistics;
import com.draderio.mapzone.uniform.panel.utils.Uni_ResourceUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Declares two position callbacks and nests the adapter used by the list view; the nested adapter
 * does not implement this interface itself.
 */
public interface MZListViewListener {
    void setSelectItemPosition(int selectPosition, String selectValue);

    void setEditTextPos(int position);

    /**
     * Serves group and child views for an expandable list and handles clicks on the popup action
     * menu; its group list stays empty until setDataRow is called.
     */
    @SuppressLint("NewApi")
    public class MZListviewAdapter extends BaseExpandableListAdapter implements MenuItem.OnMenuItemClickListener {
        /**
         * Row index shared by several paths: MZListViewItem's constructor sets it while an item is
         * built, showPopupMenu sets it before the menu opens, and onMenuItemClick reads it to find
         * the row whose action runs.
         */
        private int mPosition;
        /**
         * The RecordSet being shown. Panel callbacks index into it with the row position parsed
         * from a cell tag, and creatItem reads its field names, visibility and editability by
         * column index.
         */
        private RecordSet mDataRows;
        /**
         * One entry per row of mDataRows, in the same order, each carrying the row and its action
         * list; group positions index this list directly.
         */
        private List<ItemDataRow> mItemDataRows = new ArrayList<ItemDataRow>();
        private Context mContext;
        private LayoutInflater layoutInflater;
        private PopupWindow popupWindow;
        private PopupMenu popupMenu;
        /**
         * Menu of the popup built most recently. onMenuItemClick only handles clicks whose item id
         * matches one of its items.
         */
        private Menu menu;
        /**
         * Group position drawn as the selected row; creatItem compares it with each item's
         * position to decide on highlighting.
         */
        private int selectGroupPositon;
        private ListViewListener listViewListener;
        /**
         * Pixels taken off each edit-mode cell width when the action column is shown. creatItem
         * sets it to 10 and the shown code never resets it to 0.
         */
        private int actionBtnWidth = 0;
        private MZListview listView;
        /**
         * Separator used to build and split cell tags of the form field-position-value, so index 1
         * of a split tag is always the row position.
         */
        public static final String TAG_XIAN = "-";
        /**
         * Pixel margin and padding for cells: 1 on the left and right, 3 on the top and bottom.
         */
        private static final int WIDGETMARGENS_LEFT_RIGHT = 1;
        private static final int WIDGETMARGENS_TOP_DWON = 3;
        public static final int CHILD_ACTION_TEXTVIEW_PADDING_LEFT = 20;
        public static final int CHILD_ACTION_TEXTVIEW_PADDING_TOP = 0;
        public static final int CHILD_ACTION_TEXTVIEW_PADDING_RIGHT = 20;
        public static final int CHILD_ACTION_TEXTVIEW_PADDING_BOTTOM = 0;
        public static final int CHILD_ACTION_TEXTVIEW_MARGIN_LEFT = 30;
        public static final int CHILD_ACTION_TEXTVIEW_MARGIN_TOP = 0;
        public static final int CHILD_ACTION_TEXTVIEW_MARGIN_RIGHT = 20;
        public static final int CHILD_ACTION_TEXTVIEW_MARGIN_BOTTOM = 0;
        public static final int CHILD_LAYOUT_PADDING_LEFT = 30;
        public static final int CHILD_LAYOUT_PADDING_TOP = 10;
        public static final int CHILD_LAYOUT_PADDING_RIGHT = 0;
        public static final int CHILD_LAYOUT_PADDING_BOTTOM = 10;
        /**
         * Optional listener told after a panel changes a cell value; every callback checks it for
         * null first, so leaving it unset only skips that notification.
         */
        private ListViewPannelListener pannelListener;

        /**
         * Holds the list view and listener used later to read display settings and to report
         * edits, selection and deletes; it loads no data.
         */
        public MZListviewAdapter(Context context, MZListview listView, ListViewListener mListViewListener) {
            mContext = context;
            this.listView = listView;
            this.listViewListener = mListViewListener;
            layoutInflater = LayoutInflater.from(context);
        }

        public ListViewPannelListener getPannelListener() {
            return pannelListener;
        }

        public void setPannelListener(ListViewPannelListener pannelListener) {
            this.pannelListener = pannelListener;
        }

        /**
         * Replaces the adapter's data. The paired list is cleared before rebuilding so no groups
         * from the previous RecordSet remain; a null RecordSet leaves zero groups.
         */
        protected void setDataRow(RecordSet dataRows) {

            mItemDataRows.clear();
            mDataRows = dataRows;
            initItemDataRow();
        }

        /**
         * Wraps each DataRow in an ItemDataRow carrying the action list that DataManager's
         * business object gives for that row. The order follows the RecordSet, so group position i
         * is record i.
         */
        private void initItemDataRow() {
            if (mDataRows != null) {
                for (int i = 0; i < mDataRows.size(); i++) {
                    DataRow dataRow = mDataRows.get(i);
                    ItemDataRow itemDataRow = new ItemDataRow(dataRow);
                    // The business object is dereferenced without a check, so every row is
                    // expected to have one.
                    BusinessObject bo = DataManager.getInstance().getBusinessObject((mDataRows.get(i)));
                    ArrayList<BusinessAction> actions = bo.getActionList();
                    itemDataRow.setActionList(actions);
                    mItemDataRows.add(itemDataRow);
                }
            }
        }

        public void setSelectGroupPosition(int positon) {
            selectGroupPositon = positon;
        }

        public int getSelectGroupPosition() {
            return selectGroupPositon;
        }

        /**
         * Maps a popup menu click back to a business action. Item ids were assigned as action
         * indexes in showPopupMenu, so the clicked id doubles as the index into the row's action
         * list. It always returns false.
         */
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
            //动作菜单
            if (menu != null && menu.size() != 0) {
                for (int i = 0; i < menu.size(); i++) {
                    if (menu.getItem(i).getItemId() == menuItem.getItemId()) {
                        // The row comes from mPosition, which showPopupMenu set when it opened
                        // this menu.
                        DataRow dataRow = mItemDataRows.get(mPosition).getDataRow();
                        BusinessAction ba = mItemDataRows.get(mPosition).getActionList().get(menuItem.getItemId());
                        System.out.println("position : " + mPosition + "menu : " + menuItem.getItemId());
                        boolean result = ba.doAction(dataRow);
                        // Only the action named Action_Delete reports its result to the list view,
                        // with the row position, so the list can refresh after the row's removal;
                        // other actions give no UI update here.
                        if (ba.getActionName().equals("Action_Delete")) {
                            listViewListener.updateListViewUI(mPosition, result);
                        }
                    }
                }
            }
            return false;
        }

        // 显示动作菜单
        public void showPopupMenu(View v, int groupPosition) {
            // Recorded for onMenuItemClick, which runs later and has no other way to know the row.
            mPosition = groupPosition;
            // A row with no actions builds no menu, so clicking the more button does nothing.
            List<BusinessAction> actionList = mItemDataRows.get(groupPosition).getActionList();
            if (actionList.size() != 0) {
                popupMenu = new PopupMenu(mContext, v, Gravity.TOP);
                menu = popupMenu.getMenu();
                for (int i = 0; i < actionList.size(); i++) {
                    // The item id is the action's index i in the list; onMenuItemClick depends on
                    // this to look the action up again.
                    menu.add(0, i, 0, actionList.get(i).getActionText());
                }
                // Each item gets this adapter as its click listener, so the click goes to
                // onMenuItemClick.
                for (int i = 0; i < menu.size(); i++) {
                    menu.getItem(i).setOnMenuItemClickListener(this);
                }
                if (menu != null && menu.size() != 0) {
                    popupMenu.show();
                }
            }
        }

        /**
         * Each group has one child, and it stands for the row's whole action list, so
         * childPosition is not used.
         */
        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mItemDataRows.get(groupPosition).getActionList();
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        /**
         * Always one child per group: a single row of action buttons, which is empty when the row
         * has no actions.
         */
        @Override
        public int getChildrenCount(int groupPosition) {
            return 1;
        }

        /**
         * Builds a new child view on each call without reusing convertView. The button row is
         * right-aligned inside a RelativeLayout.
         */
        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            RelativeLayout relativeLayout;
            if (mItemDataRows.get(groupPosition).getActionList().size() == 0) {
                // With no actions an empty child view is returned.
                relativeLayout = new RelativeLayout(mContext);
            } else {
                ChildViewHolder holder = new ChildViewHolder();
                LinearLayout childLayout = holder.initChildView(groupPosition);
                relativeLayout = new RelativeLayout(mContext);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                relativeLayout.addView((View) childLayout, layoutParams);
            }
            return relativeLayout;
        }

        /**
         * Ids are the positions themselves, so an id is stable only while rows keep their order.
         */
        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mItemDataRows.get(groupPosition);
        }

        @Override
        public int getGroupCount() {
            return mItemDataRows.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Reuses convertView when there is one, with its GroupHolder in the tag. initHolder still
         * clears and refills the layout, so only the inflated outer layout is reused.
         */
        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            GroupHolder holder;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.widget_listview_item, parent, false);
                holder = new GroupHolder();
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }
            return holder.initHolder(mItemDataRows.get(groupPosition), groupPosition, convertView);
        }

        /**
         * Builds one action button, 14 sp text with a 30 pixel right margin, for the child row.
         */
        public Button getActionButton() {
            Button button = new Button(mContext);
            button.setTextSize(14);
            LinearLayout.LayoutParams tv_p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            tv_p.setMargins(0, 0, 30, 0);
            button.setLayoutParams(tv_p);
            button.setBackground(mContext.getResources().getDrawable(R.drawable.button_bg));
            return button;
        }

        /**
         * Builds a white, centred, padded text view styled as an action label from the
         * CHILD_ACTION_TEXTVIEW constants; nothing in this class calls it.
         */
        public MZTextView getTextView() {
            MZTextView tv = new MZTextView(mContext);
            tv.modeTitle(MZTextView.TileSize.TileSizeH3);
            LinearLayout.LayoutParams tv_p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置文本框的边界和大小
            tv_p.setMargins(CHILD_ACTION_TEXTVIEW_MARGIN_LEFT, CHILD_ACTION_TEXTVIEW_MARGIN_TOP, CHILD_ACTION_TEXTVIEW_MARGIN_RIGHT, CHILD_ACTION_TEXTVIEW_MARGIN_BOTTOM);
            tv.setLayoutParams(tv_p);
            // 设置文字对其方式
            tv.setTextAlign(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            tv.setPadding(CHILD_ACTION_TEXTVIEW_PADDING_LEFT, CHILD_ACTION_TEXTVIEW_PADDING_TOP, CHILD_ACTION_TEXTVIEW_PADDING_RIGHT, CHILD_ACTION_TEXTVIEW_PADDING_BOTTOM);
            tv.setTextColor(0xffffffff);
            tv.setBackgroundResource(R.drawable.widget_listview_buttonaction);
            return tv;
        }

        /**
         * Looks up the field's input type and attaches the matching click handler to the cell. Int
         * and Double share the number panel and differ only in the isDouble flag. The three
         * dictionary kinds share the layout dictionary panel, and the four GPS kinds share the GPS
         * panel. Types with no case here leave the cell with no click handler.
         */
        public void bindingTextView(String tableName, String field, TextView editText, ListViewPannelListener pannelListener) {
            UniInputType inputType = DataManager.getInstance().getInputType(tableName, field);
            switch (inputType) {
                case UniValueFormatText:
                    bindingTextInput(tableName, field, editText, pannelListener);
                    break;
                case UniValueFormatDate:
                    bindingDateInput(field, editText, pannelListener);
                    break;
                case UniValueFormatDateAndTime:
                    bindingDateAndTimeInput(field, editText, pannelListener);
                    break;
                case UniValueFormatTime:
                    bindingTimeInput(field, editText, pannelListener);
                    break;
                case UniValueFormatInt:
                    bindingIntInput(tableName, field, editText, false, pannelListener);
                    break;
                case UniValueFormatDouble:
                    bindingIntInput(tableName, field, editText, true, pannelListener);
                    break;
                case UniValueFormatLevelDictionary:
                case UniValueFormatNoLevelDictionary:
                case UniValueFormatLayoutDictionary: {
                    bindingDictionaryLayoutInput(tableName, field, editText, pannelListener);
                    break;
                }
                case UniValueFormatGPSX:
                case UniValueFormatGPSY:
                case UniValueFormatGPSZ:
                case UniValueFormatGPSTime: {
                    bindingGPSInput(field, editText, inputType, pannelListener);
                    break;
                }
                case UniValueFormatTreeCategorg: {
                    bindingTreeCategoryInput(tableName, field, editText, pannelListener);
                    break;
                }
            }
        }

        /**
         * Opens a number panel on click, titled with the field's alias and seeded with the current
         * text. On close, the text is written to the cell and then to the row whose position comes
         * from the tag, and the panel is dismissed.
         */
        public void bindingIntInput(final String tableName, final String field, final TextView editText, final boolean isDouble, final ListViewPannelListener pannelListener) {
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uni_NumberPanel.numPanelListener numPanelListener = new Uni_NumberPanel.numPanelListener() {
                        @Override
                        public void closePanelListener(Uni_NumberPanel numPanel, boolean changeValue, String inputText) {
                            editText.setText(inputText);
                            // Tag "NAME-3-abc" splits to NAME, 3, abc, so the row position is 3.
                            int pos = Integer.parseInt(editText.getTag().toString().split(TAG_XIAN)[1]);
                            listViewListener.setDataRowValue(field, inputText, pos);
                            numPanel.dissmissPanel();
                            if (pannelListener != null) {
                                DataRow dr = mDataRows.get(pos);
                                pannelListener.afterTextViewChanged(field,String.valueOf(inputText),dr);
                            }
                        }
                    };
                    // isDouble is passed straight to the panel: false for integer fields, true for
                    // double fields.
                    Uni_NumberPanel panel = new Uni_NumberPanel(editText.getContext(), getFieldAliasName(field, tableName), editText.getText().toString(), isDouble);
                    panel.setPanelListener(numPanelListener);
                    panel.showPanel();
                }
            });
        }

        /**
         * Returns the field's alias from the table definition, or the raw field name when the
         * alias is null or empty. The table and field lookups are not null-checked.
         */
        public String getFieldAliasName(String field, String tableName) {
            String fieldAliasName;
            Table table = DataManager.getInstance().getTable(tableName);
            fieldAliasName = table.getField(field).sFieldAliasName;
            if (!TextUtils.isEmpty(fieldAliasName)) {
                return fieldAliasName;
            } else {
                return field;
            }
        }

        /**
         * Same flow as the number input but with a free text panel. The cell itself is passed to
         * the panel along with its current text.
         */
        public void bindingTextInput(final String tableName, final String field, final TextView editText, final ListViewPannelListener pannelListener) {
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uni_TextPanel.textPanelListener textPanelListener = new Uni_TextPanel.textPanelListener() {
                        @Override
                        public void closePanelListener(Uni_TextPanel txtPanel, boolean changeValue, String inputText) {
                            editText.setText(inputText);
                            int pos = Integer.parseInt(editText.getTag().toString().split(TAG_XIAN)[1]);
                            listViewListener.setDataRowValue(field, inputText, pos);
                            txtPanel.dissmissPanel();
                            if (pannelListener != null) {
                                DataRow dr = mDataRows.get(pos);
                                pannelListener.afterTextViewChanged(field, inputText, dr);
                            }
                        }
                    };
                    Uni_TextPanel panel = new Uni_TextPanel(editText.getContext(), getFieldAliasName(field, tableName), editText.getText().toString(), editText);
                    panel.setPanelListener(textPanelListener);
                    panel.showPanel();
                }
            });
        }

        /**
         * Opens a date picker. Its close value is expected to use 年, 月 and 日 as separators and is
         * rewritten with dashes before it is stored.
         */
        public void bindingDateInput(final String field, final TextView editText, final ListViewPannelListener pannelListener) {
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uni_DateTimePickDialogUtil.dtPanelListener dtPanelListener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
                        @Override
                        public void closePanelListener(DialogInterface datePanel, String value) {
                            // Keeps everything up to and including 日, then splits in turn on 年, 月
                            // and 日. For example, Y年M月D日 hh:mm becomes Y-M-D, and any time part is
                            // dropped.
                            String d1 = value.substring(0, value.indexOf("日") + 1);
                            String[] year = d1.split("年");
                            String[] month = year[1].split("月");
                            String[] day = month[1].split("日");
                            String s = year[0] + "-" + month[0] + "-" + day[0];
                            editText.setText(s);
                            String[] split = editText.getTag().toString().split(TAG_XIAN);
                            int pos = Integer.parseInt(split[1]);
                            // The row receives the same dashed text that the cell shows.
                            listViewListener.setDataRowValue(field, s, pos);
                            datePanel.dismiss();
                            if (pannelListener != null) {
                                DataRow dr = mDataRows.get(pos);
                                pannelListener.afterTextViewChanged(field, s, dr);
                            }
                        }
                    };
                    Uni_DateTimePickDialogUtil dateTimePicKDialog = new Uni_DateTimePickDialogUtil(editText.getContext(), "", "date", editText);
                    dateTimePicKDialog.setPanelListener(dtPanelListener);
                    dateTimePicKDialog.dateTimePicKDialog(editText);
                }
            });
        }

        /**
         * Opens the dictionary panel on click with the items of this row's dictionary for the
         * field. On close it shows code-name, or just the code when code and name are equal, and
         * stores only the code in the row.
         */
        public void bindingDictionaryLayoutInput(final String tableName, final String field, final TextView editText, final ListViewPannelListener pannelListener) {
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<DictionaryItem> dictionaryItems = getCellDictionary(tableName, field, editText);
                    Uni_DictionaryLayoutPanel.dicLayoutPanelListener listener = new Uni_DictionaryLayoutPanel.dicLayoutPanelListener() {
                        @Override
                        public void closePanelListener(Uni_DictionaryLayoutPanel dicPanel, boolean changeValue, DictionaryItem item, String tValue) {
                            String oldValue = editText.getText().toString();
                            // When no item is chosen the new value is the empty string; if the
                            // cell is already empty too, the panel just closes and nothing is
                            // written.
                            String newValue = item == null ? "" : item.code;
                            // The comparison is against the cell's displayed text. A cell showing
                            // code-name never equals a bare code, so choosing the same item again
                            // still rewrites the cell and the row.
                            if (oldValue.equals(newValue)) {
                                dicPanel.dissmissPanel();
                            } else {
                                String showText = newValue;
                                if (item != null) {
                                    if (item.code.equals(item.name)) {
                                        showText = item.code;
                                    } else {
                                        // Item code 01 with name Forest shows 01-Forest.
                                        showText = item.code + "-" + item.name;
                                    }
                                }
                                editText.setText(showText);
                                int pos = Integer.parseInt(editText.getTag().toString().split(TAG_XIAN)[1]);
                                // Splitting the shown text on the separator and taking part 0
                                // recovers the code, so 01-Forest stores 01. With no item, ""
                                // stores "".
                                listViewListener.setDataRowValue(field, showText.split(TAG_XIAN)[0], pos);
                                dicPanel.dissmissPanel();
                                if (pannelListener != null) {
                                    DataRow dr = mDataRows.get(pos);
                                    // The listener gets the full shown text, including the name,
                                    // while the row gets only the code.
                                    pannelListener.afterTextViewChanged(field, showText, dr);
                                }
                            }
                        }
                    };
                    // The field's StructField is passed to the panel as a string; size is not
                    // used.
                    StructField sf = DataManager.getInstance().getTable(tableName).getStructField(field);
                    int size = dictionaryItems.size();
                    Uni_DictionaryLayoutPanel panel = new Uni_DictionaryLayoutPanel(editText.getContext(), dictionaryItems, editText, editText.getText().toString(), sf.toString());
                    panel.setPanelListener(listener);
                    panel.showPanel();
                }
            });
        }

        /**
         * Finds the cell's row from the position in its tag and returns that row's dictionary
         * items for the field. The dictionary can therefore differ from row to row.
         */
        private List<DictionaryItem> getCellDictionary(String tableName, String field, TextView editText) {
            StructField structField = DataManager.getInstance().getTable(tableName).getStructField(field);
            int pos = Integer.parseInt(editText.getTag().toString().split(TAG_XIAN)[1]);
            DataRow dr = mDataRows.get(pos);
            return dr.getDictionary(structField).getDictionaryItems();
        }

        /**
         * Formats a raw value through the field's StructField. If the table or the field is not
         * found, the value is returned unchanged.
         */
        private String getFieldFormatValue(String tableName, String field, String value) {
            Table tb = DataManager.getInstance().getTable(tableName);
            if (tb != null) {
                StructField sf = tb.getStructField(field);
                if (sf != null) {
                    value = sf.getFormatValue(value);
                }
            }
            return value;
        }

        /**
         * Opens the GPS panel on click. The inputType fixed when binding decides which reading the
         * cell takes on close: altitude for Z, fix time for Time, longitude for X and latitude for
         * Y.
         */
        private void bindingGPSInput(String field, final TextView editText, UniInputType inputType, final ListViewPannelListener pannelListener) {
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uni_GPSPanel.GPSPanelListener panelListener = new Uni_GPSPanel.GPSPanelListener() {
                        @Override
                        public void closePanelListener(Uni_GPSPanel gpsPanel, boolean changeValue, GPSStatistics gpsDatas) {
                            double gpsx = gpsDatas.getLongitude();
                            double gpsy = gpsDatas.getLatitude();
                            double alt = gpsDatas.getAltitude();
                            String time = gpsDatas.getGpsTime();
                            // The pattern gives at most three decimals and no trailing zeros:
                            // 116.39748 becomes 116.397 and 12.5 stays 12.5.
                            DecimalFormat df = new DecimalFormat("#.###");
                            // Altitude goes to the cell and the row in three-decimal form, but the
                            // listener gets the full-precision String.valueOf of the double.
                            if (inputType == UniInputType.UniValueFormatGPSZ) {
                                editText.setText("" + df.format(alt));
                                int pos = Integer.parseInt(editText.getTag().toString().split(TAG_XIAN)[1]);
                                listViewListener.setDataRowValue(field, "" + df.format(alt), pos);
                                gpsPanel.dissmissPanel();
                                if (pannelListener != null) {
                                    DataRow dr = mDataRows.get(pos);
                                    pannelListener.afterTextViewChanged(field, String.valueOf(alt), dr);
                                }
                            } else if (inputType == UniInputType.UniValueFormatGPSTime) {
                                // A missing GPS time becomes an empty string, so the cell and the
                                // row are cleared rather than given null.
                                if (time == null) {
                                    time = "";
                                }
                                editText.setText(time);
                                int pos = Integer.parseInt(editText.getTag().toString().split(TAG_XIAN)[1]);
                                listViewListener.setDataRowValue(field, time, pos);
                                gpsPanel.dissmissPanel();
                                if (pannelListener != null) {
                                    DataRow dr = mDataRows.get(pos);
                                    pannelListener.afterTextViewChanged(field, time, dr);
                                }
                            } else {
                                // Any type other than Z or Time lands here, and only GPSX takes
                                // longitude; GPSY takes latitude.
                                double thisWidgetValue = inputType == UniInputType.UniValueFormatGPSX ? gpsx : gpsy;
                                editText.setText("" + df.format(thisWidgetValue));
                                int pos = Integer.parseInt(editText.getTag().toString().split(TAG_XIAN)[1]);
                                listViewListener.setDataRowValue(field, df.format(thisWidgetValue), pos);
                                gpsPanel.dissmissPanel();
                                if (pannelListener != null) {
                                    DataRow dr = mDataRows.get(pos);
                                    pannelListener.afterTextViewChanged(field, String.valueOf(thisWidgetValue), dr);
                                }
                            }
                        }
                    };
                    Uni_GPSPanel panel = new Uni_GPSPanel(editText.getContext(), editText);
                    panel.setPanelListener(panelListener);
                    panel.showPanel();
                }
            });
        }

        /**
         * Like the dictionary input but with the tree category panel. The cell shows only the
         * chosen item's name, while the row and the listener get only its code.
         */
        public void bindingTreeCategoryInput(final String tableName, final String field, final TextView editText, final ListViewPannelListener pannelListener) {
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<DictionaryItem> dictionaryItems = getCellDictionary(tableName, field, editText);
                    Uni_TreeCategoryPanel.dicTreeCategoryPanelListener treeCategoryPanelListener = new Uni_TreeCategoryPanel.dicTreeCategoryPanelListener() {
                        @Override
                        public void closePanelListener(Uni_TreeCategoryPanel dicPanel, boolean changeValue, DictionaryItem item, String tValue) {
                            // The cell shows a name while newValue is a code, so these are equal
                            // only when both are empty or a name happens to match the code;
                            // otherwise the row is written again.
                            String oldValue = editText.getText().toString();
                            String newValue = item == null ? "" : item.code;
                            if (oldValue.equals(newValue)) {
                                dicPanel.dissmissPanel();
                            } else {
                                if (item != null) {
                                    // Joined as code-name only so that split part 0 below gives
                                    // the code back; with no item it stays "".
                                    newValue = item.code + "-" + item.name;
                                }
                                // With no item the cell is cleared, and the row gets "", the part
                                // 0 of an empty string.
                                editText.setText(item == null ? "" : item.name);
                                String[] split = editText.getTag().toString().split(TAG_XIAN);
                                int pos = Integer.parseInt(split[1]);
                                listViewListener.setDataRowValue(field, newValue.split(TAG_XIAN)[0], pos);
                                dicPanel.dissmissPanel();
                                if (pannelListener != null) {
                                    DataRow dr = mDataRows.get(pos);
                                    pannelListener.afterTextViewChanged(field, String.valueOf(newValue.split(TAG_XIAN)[0]), dr);
                                }
                            }
                        }
                    };
                    StructField sf = DataManager.getInstance().getTable(tableName).getStructField(field);
                    // The panel receives the field name and the StructField text, not the current
                    // cell value.
                    Uni_TreeCategoryPanel panel = new Uni_TreeCategoryPanel(editText.getContext(), dictionaryItems, editText, field, sf.toString());
                    panel.setPanelListener(treeCategoryPanelListener);
                    panel.showPanel();
                }
            });
        }

        /**
         * Same parsing as the date input, but the part after 日 is kept and gets ":00" appended as
         * seconds.
         */
        private void bindingDateAndTimeInput(final String field, final TextView editText, final ListViewPannelListener pannelListener) {
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uni_DateTimePickDialogUtil.dtPanelListener dtPanelListener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
                        @Override
                        public void closePanelListener(DialogInterface datePanel, String value) {
                            String d1 = value.substring(0, value.indexOf("日") + 1);
                            String[] year = d1.split("年");
                            String[] month = year[1].split("月");
                            String[] day = month[1].split("日");
                            String s = year[0] + "-" + month[0] + "-" + day[0];
                            // Y年M月D日 hh:mm gives Y-M-D plus " hh:mm:00". Whatever follows 日, such
                            // as a space, is kept between the date and the time.
                            int first = value.indexOf("日");
                            String s1 = value.substring(first + 1) + ":00";
                            String value1 = s + s1;
                            editText.setText(value1);
                            int pos = Integer.parseInt(editText.getTag().toString().split(TAG_XIAN)[1]);
                            listViewListener.setDataRowValue(field, value1, pos);
                            datePanel.dismiss();
                            if (pannelListener != null) {
                                DataRow dr = mDataRows.get(pos);
                                pannelListener.afterTextViewChanged(field, String.valueOf(value1), dr);
                            }
                        }
                    };
                    // The mode string "datetime" asks the shared picker for both date and time;
                    // the date and time inputs pass "date" and "time".
                    Uni_DateTimePickDialogUtil dateTimePicKDialog = new Uni_DateTimePickDialogUtil(editText.getContext(), "", "datetime", editText);
                    dateTimePicKDialog.setPanelListener(dtPanelListener);
                    dateTimePicKDialog.dateTimePicKDialog(editText);
                }
            });
        }

        /**
         * Time-only picker. Everything after 日 is kept and ":00" is added.
         */
        public void bindingTimeInput(final String field, final TextView editText, final ListViewPannelListener pannelListener) {
            editText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uni_DateTimePickDialogUtil.dtPanelListener dtPanelListener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
                        @Override
                        public void closePanelListener(DialogInterface datePanel, String value) {
                            // If the value has no 日, indexOf gives -1 and substring(0) keeps the
                            // whole value, so hh:mm becomes hh:mm:00.
                            int first = value.indexOf("日");
                            String s2 = value.substring(first + 1) + ":00";
                            editText.setText(s2);
                            int pos = Integer.parseInt(editText.getTag().toString().split(TAG_XIAN)[1]);
                            listViewListener.setDataRowValue(field, s2, pos);
                            datePanel.dismiss();
                            if (pannelListener != null) {
                                DataRow dr = mDataRows.get(pos);
                                pannelListener.afterTextViewChanged(field, s2, dr);
                            }
                        }
                    };
                    Uni_DateTimePickDialogUtil dateTimePicKDialog = new Uni_DateTimePickDialogUtil(editText.getContext(), "", "time", editText);
                    dateTimePicKDialog.setPanelListener(dtPanelListener);
                    dateTimePicKDialog.dateTimePicKDialog(editText);
                }
            });
        }

        /**
         * Builds a group's child row, one button per business action; getChildView creates a new
         * holder each time, so nothing is cached.
         */
        class ChildViewHolder {
            LinearLayout childLayout;

            public LinearLayout initChildView(int groupPosition) {
                // A new layout is made on each call, so the two remove calls below act on an
                // already empty layout.
                childLayout = new LinearLayout(mContext);
                LinearLayout.LayoutParams ll_p = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ll_p.gravity = Gravity.CENTER;
                childLayout.setLayoutParams(ll_p);
                childLayout.setPadding(0, 0, 30, 0);
                childLayout.setOrientation(LinearLayout.HORIZONTAL);
                childLayout.removeAllViews();
                childLayout.removeAllViewsInLayout();
                // 填充 ITEM

                for (int i = 0; i < mItemDataRows.get(groupPosition).getActionList().size(); i++) {
                    Button button = getActionButton();
                    final BusinessAction ba = mItemDataRows.get(groupPosition).getActionList().get(i);
                    button.setTag(ba);
                    button.setText(ba.getActionText());
                    childLayout.addView(button);
                    // The click runs the action on the group's row and then tells the list view's
                    // action listener, if it has one, which action ran on which row.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row is read again from mItemDataRows at click time, so it
                            // reflects setDataRow calls made after the button was built.
                            DataRow dataRow = mItemDataRows.get(groupPosition).getDataRow();
                            ba.doAction(dataRow);
                            String joinId = dataRow.getValue("JOINID");
                            Log.i("JOINID", "joinID : " + joinId);
                            IBusinessActionListener acListener = listView.getActionListener();
                            if (acListener != null) {
                                acListener.onActionDo(ba, dataRow);
                            }

                        }
                    });
                }
                return childLayout;
            }
        }

        /**
         * Connects getGroupView's recycled layout to MZListViewItem, which fills it for the given
         * row.
         */
        class GroupHolder {
            private LinearLayout initHolder(ItemDataRow itemDataRow, int position, View convertView) {
                LinearLayout layout = (LinearLayout) convertView;
                MZListViewItem item = new MZListViewItem(mContext, position);
                return item.creatItem(layout, itemDataRow.getDataRow());
            }
        }

        /**
         * Builds the cells for one row. Extending LinearLayout is used only to reach a Context and
         * resources; the instance itself is never added to a layout.
         */
        class MZListViewItem extends LinearLayout {

            public MZListViewItem(Context context, int position) {
                super(context);
                // Writes the adapter's shared mPosition, which every cell tag and selection check
                // below reads while this item is built.
                mPosition = position;
            }

            /**
             * Clears the recycled layout and inflates a fresh common row into it. The action
             * button, cell width and click handlers then depend on whether actions are open, the
             * edit mode and whether single selection is enabled.
             */
            public LinearLayout creatItem(LinearLayout itemLayout, final DataRow dataRow) {
                itemLayout.removeAllViews();
                View view = LayoutInflater.from(mContext).inflate(R.layout.widget_listview_item_common, null);
                final LinearLayout ll_content = (LinearLayout) view.findViewById(R.id.common_content);
                final LinearLayout more_ll = (LinearLayout) view.findViewById(R.id.more_ll);
                if (listView.isActionOpen()){
                    // Cells lose 10 pixels each to make room for the more button; this applies
                    // only to the edit-mode branch.
                    actionBtnWidth = 10;
                    // The position is stored in the tag when the view is built and parsed back at
                    // click time, so the popup opens for this row.
                    more_ll.setTag(String.valueOf(mPosition));
                    more_ll.setVisibility(View.VISIBLE);
                    more_ll.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            int groupPosition = Integer.parseInt(more_ll.getTag().toString());
                            showPopupMenu(v, groupPosition);
                        }
                    });
                }
                // Columns come from the list view, but visibility, field names and editability are
                // read from mDataRows by the same index, so both must describe the same column
                // order.
                int columns = listView.getColumnCount();
                if (listView.getEditMode()==MZListview.EditMode.EditModeOpen){
                    for (int i = 0; i < columns; i++) {
                        if (mDataRows.getFieldVisible(i)) {
                            TextView tv = new TextView(mContext);
                            assert tv != null;
                            String tableName = dataRow.getTableName();
                            String field = mDataRows.getFieldName(i);
                            String fieldValue = dataRow.getValueName(i);
                            // Tag stores the raw value before formatting, so single-select reports
                            // the stored value rather than the formatted text shown.
                            tv.setTag(field + TAG_XIAN + mPosition + TAG_XIAN + fieldValue);
                            fieldValue = getFieldFormatValue(tableName, field, fieldValue);
                            tv.setText(fieldValue);

                            tv.setTextColor(Color.BLACK);// 设置文本的色值
                            tv.setTextSize(16);// 设置文本的字号
                            // Editable cells open an input panel; non-editable cells can only be
                            // used to select the row.
                            if (mDataRows.getFieldEditable(i)) {
                                tv.setBackgroundResource(Uni_ResourceUtil.getDrawableId(getContext(), "uni_cell_normal"));
                                bindingTextView(tableName, field, tv, pannelListener);
                            } else {
                                tv.setBackgroundResource(R.drawable.uni_cell_not_input);
                                //单选
                                if (listView.isSelectItemExist()) {
                                    tv.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            String tvTag = tv.getTag().toString();
                                            // Only tags that split into exactly three parts report
                                            // a selection. An empty raw value leaves a trailing
                                            // empty string that split drops, giving two parts, so
                                            // those cells do not select.
                                            if (tvTag.split(TAG_XIAN).length == 3) {
                                                int pos = Integer.parseInt(tvTag.split(TAG_XIAN)[1]);
                                                String selValue = tvTag.split(TAG_XIAN)[2];
                                                listViewListener.selPosUpdateListViewUi(pos, selValue);
                                            }
                                        }
                                    });
                                }
                            }
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.setMargins(WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON, WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON);
                            // Fixed cell width: the list view's default column width less
                            // actionBtnWidth, which is 0 or 10.
                            tv.setWidth(listView.getDefaultColumnWidth()-actionBtnWidth);//设置每个文本框的固定宽格
                            tv.setGravity(Gravity.CENTER);//设置文本框的位置居中
                            tv.setSingleLine(true);//设置文本框文字不换行
                            tv.setPadding(WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON, WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON);
                            ll_content.addView(tv, params);
                        }
                    }

                    // The selected row is highlighted by comparing this item's position with the
                    // stored selected group.
                    if (listView.isSelectItemExist()) {
                        if (mPosition == getSelectGroupPosition()) {
                            //选中条目高亮
                            view.setBackgroundColor(getResources().getColor(R.color.GrayGoose));
                        }
                    }
                    itemLayout.addView(view);
                }else {
                    // Read-only branch: plain cells with no input handlers, full column width and
                    // unformatted values.
                    for (int i = 0 ; i < columns; i ++){
                        if (mDataRows.getFieldVisible(i)){
                            MZTextView tv = new MZTextView(mContext);
                            assert tv != null;
                            tv.modeTitle(MZTextView.TileSize.TileSizeH3);
                            String text = dataRow.getValueName(i);
                            tv.setText(text);
                            tv.setTextColor(Color.BLACK);
                            tv.setWidth(listView.getDefaultColumnWidth());
                            tv.setTextAlign(Gravity.CENTER);
                            tv.setPadding(WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON, WIDGETMARGENS_LEFT_RIGHT, WIDGETMARGENS_TOP_DWON);
                            tv.setSingleLine(true);
                            ll_content.addView(tv);
                            // The position tag and click listener go on the whole content row and
                            // are set once per visible column with the same values; a row with no
                            // visible columns gets neither.
                            ll_content.setTag(""+mPosition);
                            //单选
                            if (listView.isSelectItemExist()) {
                                ll_content.setOnClickListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        int llTag = Integer.parseInt(ll_content.getTag().toString());
                                        listViewListener.selPosUpdateListViewUi(llTag, "");
                                    }
                                });
                            }
                        }
                    }
                    
                    // Unlike edit mode, drawing the selected row here also calls
                    // selPosUpdateListViewUi with an empty value, so the listener hears of the
                    // selection each time this row is built.
                    if (listView.isSelectItemExist()) {
                        if (mPosition == getSelectGroupPosition()) {
//                                 选中条目高亮
                            view.setBackgroundColor(getResources().getColor(R.color.GrayGoose));
                            listViewListener.selPosUpdateListViewUi(mPosition,"");
                        }
                    }
                    itemLayout.addView(view);
                }
                return itemLayout;
            }
        }
    }
}
