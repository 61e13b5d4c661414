/*
 * Opens the editor that matches a form cell's input type when the cell's TextView is tapped, then
 * writes the chosen value back. binding screens read-only states first: R and RC cells only get a
 * toast and a listener call, while N and NC cells need a confirmation dialog. bindingPanel then
 * lets beforeCellChanged veto and switches on the type from DataManager. Each editor's close
 * callback resets or scrolls the container, sets the TextView text, stores the value through
 * onDataInput (this class's or UniInputTemplate's) and calls afterCellChanged. Key-field edits on
 * tables with more than one cached row first delete the row's stored record.
 */
package com.draderio.mapzone.uniform.panel;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.DictionaryItem;
import com.draderio.mapzone.uniform.core.IUniViewContainer;
import com.draderio.mapzone.uniform.core.UniCell;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.utils.GPSStatistics;
import com.draderio.mapzone.uniform.panel2.utils.Uni_BaseFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_DictionaryFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_GPSFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_NumberFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_TextFragment;
import com.draderio.mapzone.uniform.view.ICellEditListener;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Only static members are declared, so the class serves as a holder of entry points and is never
 * instantiated here.
 */
public abstract class UniInputPanels {




    /**
     * 根据输入法的类型来创建不同的输入界面。
     *
     * @param view 视图的容器。可能为Activity，Fragment等。需要使用这个对象来重定位滚动面板
     */
    public static void binding(TextView txtText, IUniViewContainer view) {
        // The cell travels in the TextView's tag, so every bound TextView must carry a
        // UniValueCell or the cast throws.
        UniValueCell cell = (UniValueCell) txtText.getTag();
        // R and RC cells stop here, because whenClickReadonlyCell has already shown the toast and
        // informed the listener.
        if (!whenClickReadonlyCell(cell, view.getListViewListener())) {
            // N and NC cells can still be edited, but only once the user confirms; the negative
            // button has no handler, so cancelling leaves the cell untouched.
            if (isReadonlyForceInputCell(cell)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(cell.view.getContext());
                builder.setMessage(R.string.not_edit_warning_dialog).setTitle("提示").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // The panel opens inside the positive handler, so nothing is shown until
                        // the user accepts the warning.
                        bindingPanel(txtText, view);
                        dialog.dismiss();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.create().show();
            } else {
                bindingPanel(txtText, view);
            }
        }
    }



    /**
     * 进行输入面板的开打。
     *
     * @param txtText
     * @param container
     */
    private static void bindingPanel(TextView txtText, IUniViewContainer container) {

        final ICellEditListener formViewListener = container.getListViewListener();
        UniValueCell cell = (UniValueCell) txtText.getTag();
        // A null listener never vetoes; otherwise beforeCellChanged returning true cancels opening
        // any editor.
        boolean b = false;
        if (formViewListener != null) {
            b = formViewListener.beforeCellChanged(cell);
        }
        if (b)
            return;

        // The editor depends only on table and field, not on the cell state, and a type with no
        // case below opens nothing.
        UniInputType inputType = DataManager.getInstance().getInputType(cell.getTable(), cell.getField());
        switch (inputType) {
            case UniValueFormatText:
                bindingNewTextInput(cell, txtText, container);
                break;
            case UniValueFormatDate:
                bindingDateInput(cell, txtText, container);
                break;
            case UniValueFormatDateAndTime:
                bindingDateAndTimeInput(cell, txtText, container);
                break;
            case UniValueFormatTime:
                bindingTimeInput(cell, txtText, container);
                break;
            case UniValueFormatInt:
                bindingNewIntInput(cell, txtText, container);
                break;
            case UniValueFormatDouble:
                bindingNewDoubleInput(cell, txtText, container);
                break;
            case UniValueFormatLayoutDictionary:
                bindingDictionaryLayoutInput(cell, txtText, container);
                break;
            case UniValueFormatTreeCategorg:
                bindingTreeCategoryInput(cell, txtText, container);
                break;
            // All four GPS types share one panel, and inputType decides which reading from it ends
            // up in the cell.
            case UniValueFormatGPSX:
            case UniValueFormatGPSY:
            case UniValueFormatGPSZ:
            case UniValueFormatGPSTime:
                bindingNewGPSInput(cell, txtText, inputType, container);
                break;
            // Both kinds share the fragment-based dictionary editor, while
            // UniValueFormatLayoutDictionary above uses the older Uni_DictionaryLayoutPanel.
            case UniValueFormatLevelDictionary:
            case UniValueFormatNoLevelDictionary:
                bindingNewDictionaryLayoutInput(cell, txtText, container);
                break;
        }
    }


    /**
     * 单击不可编辑单元格时的处理。
     *
     * @param cell         单元格对象
     * @param listListener 回调接口
     * @return 如果cell为不可编辑类型，则返回true，否则为false
     */
    private static boolean whenClickReadonlyCell(UniValueCell cell, ICellEditListener listListener) {
        // Returns true only for the R and RC states; every other state returns false with no toast
        // and no callback.
        boolean b = false;
        if (cell.cellYNState == UniCell.UniCellYNState.CellYNStateR || cell.cellYNState == UniCell.UniCellYNState.CellYNStateRC) {
            b = true;
            //form不能编辑。
            Toast.makeText(cell.view.getContext(), R.string.not_edit_warning_toast, Toast.LENGTH_LONG).show();
            if (listListener != null) {
                listListener.onClickUnEditableCell(cell);
            }
        }
        return b;
    }


    /**
     * Kept apart from whenClickReadonlyCell because N and NC cells stay editable after a
     * confirmation, not blocked outright.
     */
    private static boolean isReadonlyForceInputCell(UniValueCell cell) {
        return (cell.cellYNState == UniCell.UniCellYNState.CellYNStateN || cell.cellYNState == UniCell.UniCellYNState.CellYNStateNC);
    }


    /**
     * 日期控件,带时分
     *
     * @param cell
     * @param txtText
     */
    private static void bindingDateAndTimeInput(final UniValueCell cell, final TextView txtText, final IUniViewContainer container) {
        // Listener is read once here and captured by the dialog callback, so the callback uses
        // whatever listener existed when the dialog opened.
        final ICellEditListener formViewListener = container.getListViewListener();
        Uni_DateTimePickDialogUtil.dtPanelListener listener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
            @Override
            public void closePanelListener(android.content.DialogInterface dtDialog, String returnString) {
                container.resetPosition();
                String newValue;
                // The dialog's string is split on 年, 月 and 日, so a value shaped like Y年M月D日hh:mm
                // becomes the date Y-M-D plus hh:mm:00. With no 日, indexOf yields -1, item2 is
                // empty and tmp2[1] throws.
                int tt2 = returnString.indexOf("日");
                String item2 = returnString.substring(0, tt2 + 1);
                String[] tmp2 = item2.split("年");
                String[] tmp2b = tmp2[1].split("月");
                String[] tmp2a = tmp2b[1].split("日");
                String tt2date = tmp2[0] + "-" + tmp2b[0] + "-" + tmp2a[0];
                // The time part is whatever follows 日 with ":00" appended for seconds; no
                // separator is inserted, so any space between date and time has to come from the
                // dialog's own string.
                tt2 = returnString.indexOf("日") + 1;
                item2 = returnString.substring(tt2);
                item2 = item2 + ":00";

                newValue = tt2date + item2;
                txtText.setText(newValue);
                onDataInput(cell, txtText, newValue);
                dtDialog.dismiss();
                if (formViewListener != null) {
                    formViewListener.afterCellChanged(cell, newValue);
                }
            }

        };
        Uni_DateTimePickDialogUtil dateTimePicKDialog = new Uni_DateTimePickDialogUtil(
                txtText.getContext(), "", "datetime", txtText);
        dateTimePicKDialog.setPanelListener(listener);
        dateTimePicKDialog.dateTimePicKDialog(txtText);
    }

    // -----------------------------------------------------------------------------------------------------------------
    // GPS

    /**
     * 修改后的GPS输入界面
     *
     * @param cell
     * @param txtText
     * @param inputType
     */
    private static Uni_BaseFragment bindingNewGPSInput(UniValueCell cell, TextView txtText, UniInputType inputType, final IUniViewContainer container) {
        // afterPanelShow scrolls the cell above the panel, and closePanelListener resets the
        // scroll before writing the reading.
        final ICellEditListener formViewListener = container.getListViewListener();
        Uni_GPSFragment.GPSPanelListener listener = new Uni_GPSFragment.GPSPanelListener() {
            @Override
            public void afterPanelShow(Uni_GPSFragment panel) {
                scrollContainer(txtText, panel.getParentView(), container);
            }

            @Override
            public void closePanelListener(Uni_GPSFragment GSPPanel, boolean changeValue, GPSStatistics gpsStatistics) {
                // changeValue is not consulted, so closing the panel always writes a value into
                // the cell.
                container.resetPosition();
                double x = 0d;
                double y = 0d;
                double z = 0d;
                String date = "";
                // Without statistics, every coordinate stays 0 and the time stays empty, so the
                // cell receives "0" or "".
                if (gpsStatistics != null) {
                    x = gpsStatistics.getLongitude();
                    y = gpsStatistics.getLatitude();
                    z = gpsStatistics.getAltitude();
                    date = gpsStatistics.getGpsTime();
                }
                // "#.###" keeps at most three decimals and drops trailing zeros, e.g. 116.40739
                // gives "116.407" and 12.5 gives "12.5"; DecimalFormat rounds half-even and uses
                // the default locale's separator.
                DecimalFormat df = new DecimalFormat("#.###");
                double thisWidgetValue = 0d;
                if (inputType == UniInputType.UniValueFormatGPSZ) {
                    txtText.setText("" + df.format(z));
                    UniInputTemplate.onDataInput(cell, txtText, "" + df.format(z));
                    GSPPanel.closePanel();
                    if (formViewListener != null) {
                        formViewListener.afterCellChanged(cell, "" + df.format(z));
                    }
                } else if (inputType == UniInputType.UniValueFormatGPSTime) {
                    // getGpsTime may supply null, which is mapped to empty text before it reaches
                    // the view and storage.
                    if (date == null) {
                        date = "";
                    }
                    txtText.setText(date);
                    UniInputTemplate.onDataInput(cell, txtText, date);
                    GSPPanel.closePanel();
                    if (formViewListener != null) {
                        formViewListener.afterCellChanged(cell, "" + date);
                    }
                } else {
                    // Any GPS type besides Z and Time lands here: X takes longitude, and Y takes
                    // latitude.
                    if (inputType == UniInputType.UniValueFormatGPSX) {
                        thisWidgetValue = x;
                    } else {
                        thisWidgetValue = y;
                    }
                    txtText.setText("" + df.format(thisWidgetValue));
                    UniInputTemplate.onDataInput(cell, txtText, "" + df.format(thisWidgetValue));
                    GSPPanel.closePanel();
                    if (formViewListener != null) {
                        formViewListener.afterCellChanged(cell, "" + df.format(thisWidgetValue));
                    }
                }
            }
        };

        Uni_GPSFragment panel = new Uni_GPSFragment(txtText.getContext(), getTitle(cell), txtText);
        panel.setPanelListener(listener);
        panel.showPanel();
        return panel;
    }
// =================================================================================================================

    // -----------------------------------------------------------------------------------------------------------------
    // Input
// -----------------------------------------------------------------------------------------------------------------

    /**
     * 修改后的文本输入框
     *
     * @param cell
     * @param txtText
     */
    public static Uni_BaseFragment bindingNewTextInput(UniValueCell cell, TextView txtText, final IUniViewContainer container) {
        final ICellEditListener formViewListener = container.getListViewListener();
        // Two close overloads exist: the first closes the panel itself, and the second leaves
        // closing to the fragment and resets the scroll only when isReset is true.
        Uni_TextFragment.TextPanelListener panelListener = new Uni_TextFragment.TextPanelListener() {
            @Override
            public void closePanelListener(Uni_TextFragment txtPanel, boolean changeValue, String wgValue) {
                txtPanel.closePanel();
                if (changeValue) {
                    // Runs before onDataInput sets and saves the new value, so a key-field edit
                    // removes the row's stored record first.
                    updateDataRowWhenChangeKeyFields(cell, wgValue);
                    txtText.setText(wgValue);
                    UniInputTemplate.onDataInput(cell, txtText, wgValue);
                    if (formViewListener != null) {
                        formViewListener.afterCellChanged(cell, wgValue);
                    }
                }
            }

            @Override
            public void closePanelListener(Uni_TextFragment panel, boolean changeValue, String wgValue, boolean isReset) {
                if (isReset) {
                    container.resetPosition();
                }
                if (changeValue) {
                    updateDataRowWhenChangeKeyFields(cell, wgValue);
                    txtText.setText(wgValue);
                    UniInputTemplate.onDataInput(cell, txtText, wgValue);
                    if (formViewListener != null) {
                        formViewListener.afterCellChanged(cell, wgValue);
                    }
                }
            }

            @Override
            public void afterPanelShow(Uni_TextFragment panel) {
                scrollContainer(txtText, panel.getParentView(), container);
            }
        };
        Uni_TextFragment textPanel = new Uni_TextFragment(txtText.getContext(), getTitle(cell), txtText);
        textPanel.setPanelListener(panelListener);

        // History is kept per table and field, e.g. table T and field F share the history "T-F"
        // across all rows.
        String historyName = cell.getTable() + "-" + cell.getField();

        textPanel.setHistoryName(historyName);
        textPanel.showPanel();
        return textPanel;
    }

    /**
     * The title is the StructField's toString for the cell's field in its table.
     */
    private static String getTitle(UniValueCell cell) {
        String field = cell.getField();
        Table table = DataManager.getInstance().getTable(cell.getTable());
        return table.getStructField(field).toString();
    }

    /**
     * 日期输入框
     *
     * @param cell
     * @param txtText
     */
    public static void bindingDateInput(final UniValueCell cell, final TextView txtText, final IUniViewContainer container) {
        final ICellEditListener formViewListener = container.getListViewListener();
        Uni_DateTimePickDialogUtil.dtPanelListener listener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
            @Override
            public void closePanelListener(android.content.DialogInterface dtDialog, String returnString) {

                container.resetPosition();
                // Same 年/月/日 split as the date-time editor, but anything after 日 is dropped, so
                // Y年M月D日hh:mm yields Y-M-D.
                int tt2 = returnString.indexOf("日");
                String item2 = returnString.substring(0, tt2 + 1);
                String[] tmp2 = item2.split("年");
                String[] tmp2b = tmp2[1].split("月");
                String[] tmp2a = tmp2b[1].split("日");
                String tt2date = tmp2[0] + "-" + tmp2b[0] + "-" + tmp2a[0];

                String newValue = tt2date;
                txtText.setText(newValue);

                onDataInput(cell, txtText, newValue);

                dtDialog.dismiss();
                if (formViewListener != null) {
                    formViewListener.afterCellChanged(cell, newValue);
                }
            }

        };
        Uni_DateTimePickDialogUtil dateTimePicKDialog = new Uni_DateTimePickDialogUtil(
                txtText.getContext(), "", "date", txtText);
        dateTimePicKDialog.setPanelListener(listener);
        dateTimePicKDialog.dateTimePicKDialog(txtText);
    }

    /**
     * 时间控件,带时分
     *
     * @param cell
     * @param txtText
     */
    public static void bindingTimeInput(final UniValueCell cell, final TextView txtText, final IUniViewContainer container) {
        final ICellEditListener formViewListener = container.getListViewListener();
        Uni_DateTimePickDialogUtil.dtPanelListener listener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
            @Override
            public void closePanelListener(android.content.DialogInterface dtDialog, String returnString) {
                container.resetPosition();
                // Keeps only what follows 日 and appends ":00"; with no 日, indexOf gives -1, the
                // start becomes 0 and the whole string plus ":00" is kept.
                int tt2 = returnString.indexOf("日") + 1;
                String item2 = returnString.substring(tt2);
                item2 = item2 + ":00";

                txtText.setText(item2);

                onDataInput(cell, txtText, item2);
                dtDialog.dismiss();
                if (formViewListener != null) {
                    formViewListener.afterCellChanged(cell, item2);
                }
            }

        };
        Uni_DateTimePickDialogUtil dateTimePicKDialog = new Uni_DateTimePickDialogUtil(
                txtText.getContext(), "", "time", txtText);
        dateTimePicKDialog.setPanelListener(listener);
        dateTimePicKDialog.dateTimePicKDialog(txtText);
    }


    /**
     * 修改后的整型输入
     *
     * @param cell
     * @param txtText
     */
    public static Uni_BaseFragment bindingNewIntInput(UniValueCell cell, TextView txtText, final IUniViewContainer container) {
        final ICellEditListener formViewListener = container.getListViewListener();
        Uni_NumberFragment.PanelListener panelListener = new Uni_NumberFragment.PanelListener() {
            @Override
            public void closePanelListener(Uni_NumberFragment dicPanel, boolean changeValue, String intText, boolean isReset) {
                if (isReset)
                    container.resetPosition();
                if (changeValue) {
                    // onCellChanging returning true drops the typed number: no key-field handling,
                    // no text change, no save and no afterCellChanged.
                    if (formViewListener != null && (formViewListener.onCellChanging(cell, intText) == true)) {
                        return;
                    }
                    // Same key-field handling as text input, applied only after the veto check
                    // passes.
                    updateDataRowWhenChangeKeyFields(cell, intText);

                    txtText.setText(intText);

                    UniInputTemplate.onDataInput(cell, txtText, intText);
                    if (formViewListener != null) {
                        formViewListener.afterCellChanged(cell, intText);
                    }
                }
            }

            @Override
            public void afterShowPanelListener(Uni_NumberFragment panel) {
                scrollContainer(txtText, panel.getParentView(), container);
            }


        };

        // The final flag is false here and true in bindingNewDoubleInput, which is the only
        // difference between how the two number panels are built.
        Uni_NumberFragment panel = new Uni_NumberFragment(txtText.getContext(), getTitle(cell), txtText, false);
        panel.setPanelListener(panelListener);
        panel.showPanel();
        // Only the int panel is also handed to the listener through openFragment.
        if (formViewListener != null) {
            formViewListener.openFragment(panel);
        }
        return panel;
    }


    /**
     * 修改后的浮点输入
     *
     * @param cell
     * @param txtText
     */
    public static Uni_BaseFragment bindingNewDoubleInput(UniValueCell cell, TextView txtText, final IUniViewContainer container) {
        final ICellEditListener formViewListener = container.getListViewListener();
        Uni_NumberFragment.PanelListener panelListener = new Uni_NumberFragment.PanelListener() {
            @Override
            public void closePanelListener(Uni_NumberFragment dicPanel, boolean changeValue, String doubleText, boolean isReset) {
                if (isReset) {
                    container.resetPosition();
                }
                if (changeValue) {
                    // Veto works as in the int editor: a true result leaves the cell and storage
                    // unchanged.
                    if (formViewListener != null && formViewListener.onCellChanging(cell, doubleText) == true) {
                        return;
                    }
                    updateDataRowWhenChangeKeyFields(cell, doubleText);
                    txtText.setText(doubleText);
                    UniInputTemplate.onDataInput(cell, txtText, doubleText);
                    if (formViewListener != null) {
                        formViewListener.afterCellChanged(cell, doubleText);
                    }
                }
            }

            @Override
            public void afterShowPanelListener(Uni_NumberFragment panel) {
                scrollContainer(txtText, panel.getParentView(), container);
            }


        };

        Uni_NumberFragment panel = new Uni_NumberFragment(txtText.getContext(), getTitle(cell), txtText, true);
        panel.setPanelListener(panelListener);
        panel.showPanel();
        return panel;
    }

    /***
     * 调整cell到视窗可见区域
     * @param textView
     */
    private static void scrollContainer(View textView, View panelView, IUniViewContainer container) {

        // Both positions are window coordinates, so the cell and the panel are compared on the
        // same axis whatever containers they sit in.
        int[] textViewWindowPosition = new int[2];
        textView.getLocationInWindow(textViewWindowPosition);
        int textViewWindowTopPosition = textViewWindowPosition[1];

        int[] panelWindowPosition = new int[2];
        panelView.getLocationInWindow(panelWindowPosition);
        int panelWindowTopPosition = panelWindowPosition[1];

        //edittext需要显示的高度大于panel绘制位置。
        //滚动表格到绘制控件的位置。
        if (panelWindowTopPosition - textView.getHeight() < textViewWindowTopPosition) {
            int s = textViewWindowTopPosition - panelWindowTopPosition + textView.getHeight();
            container.startScroll(0, 0, 0, s);
        }
    }

    // -----------------------------------------------------------------------------------------------------------------
    // Dictionary
    // -----------------------------------------------------------------------------------------------------------------
    public static void bindingDictionaryLayoutInput(UniValueCell cell, TextView txtText, IUniViewContainer formView) {
        final ICellEditListener formViewListener = formView.getListViewListener();
        // Items are loaded before the panel exists, from the cell's own DataRow.
        List<DictionaryItem> dictionaryItems = getCellDictionary(cell);
        Uni_DictionaryLayoutPanel.dicLayoutPanelListener panelListener = new Uni_DictionaryLayoutPanel.dicLayoutPanelListener() {
            @Override
            public void closePanelListener(Uni_DictionaryLayoutPanel panel, boolean changeValue, DictionaryItem item, String enterName) {
                // Compares the stored code, not the display text; choosing the same code, or
                // clearing an already empty cell, just closes the panel with no save or callback.
                String oldValue = cell.getContainer().getValue(cell);
                // A null item means the selection was cleared, and the cell then stores the empty
                // string.
                String newValue = item == null ? "" : item.code;
                if (oldValue.equals(newValue)) {
                    panel.dissmissPanel();
                    return;
                }
                // A veto still closes the panel, but nothing is stored.
                if (formViewListener != null && (formViewListener.onCellChanging(cell, newValue) == true)) {
                    panel.dissmissPanel();
                    return;
                }
                updateDataRowWhenChangeKeyFields(cell, newValue);
                String showText = newValue;
                if (item != null) {
                    // The display shows the code alone when code and name match, otherwise
                    // "code-name", e.g. code 01 and name A gives "01-A"; the stored value is
                    // always the code alone.
                    showText = item.code.equals(item.name) ? item.code : item.code + "-" + item.name;
                }
                txtText.setText(showText);
                onDataInput(cell, txtText, newValue);
                if (formViewListener != null) {
                    formViewListener.afterCellChanged(cell, newValue);
                }
                panel.dissmissPanel();
            }

        };

        StructField sf = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
        // The current selection is passed as the TextView's displayed text, which may be
        // "code-name", whereas the tree panel receives the stored value.
        Uni_DictionaryLayoutPanel panel = new Uni_DictionaryLayoutPanel(txtText.getContext(), dictionaryItems, txtText, txtText.getText().toString(), sf.toString());
        panel.setPanelListener(panelListener);
        panel.showPanel();
    }


    /**
     * Same selection rules as bindingDictionaryLayoutInput. Here the scroll reset happens in
     * afterPanelClose, and storage goes through UniInputTemplate.onDataInput.
     */
    private static void bindingNewDictionaryLayoutInput(final UniValueCell cell, final TextView txtText, final IUniViewContainer container) {
        final ICellEditListener formViewListener = container.getListViewListener();

        Uni_DictionaryFragment.DicLayoutPanelListener panelListener = new Uni_DictionaryFragment.DicLayoutPanelListener() {
            @Override
            public void closePanelListener(Uni_DictionaryFragment panel, boolean changeValue, DictionaryItem item, String enterName) {
                String oldValue = cell.getContainer().getValue(cell);
                String newValue = item == null ? "" : item.code;
                if (oldValue.equals(newValue)) {
                    panel.closePanel();
                    return;
                }
                if (formViewListener != null && (formViewListener.onCellChanging(cell, newValue) == true)) {
                    panel.closePanel();
                    return;
                }
                updateDataRowWhenChangeKeyFields(cell, newValue);
                String showText = newValue;
                if (item != null) {
                    showText = item.code.equals(item.name) ? item.code : item.code + "-" + item.name;
                }
                txtText.setText(showText);
                UniInputTemplate.onDataInput(cell, txtText, newValue);
                if (formViewListener != null) {
                    formViewListener.afterCellChanged(cell, newValue);
                }
                panel.closePanel();
            }

            @Override
            public void afterPanelShow(Uni_DictionaryFragment panel) {
                scrollContainer(txtText, panel.getParentView(), container);
            }

            @Override
            public void afterPanelClose() {
                container.resetPosition();
            }
        };
        List<DictionaryItem> dictionaryItems = getCellDictionary(cell);
        StructField sf = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
        Uni_DictionaryFragment panel = new Uni_DictionaryFragment(txtText.getContext(), dictionaryItems, txtText, txtText.getText().toString(), sf.toString());
        panel.setPanelListener(panelListener);
        panel.showPanel();
    }

    /**
     * The dictionary is read from the DataRow at the cell's row index, using the field's
     * StructField from the table.
     */
    private static List<DictionaryItem> getCellDictionary(UniValueCell cell) {
        StructField sf = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
        DataRow dr = cell.getContainer().getDataRow(cell.getTable(), cell.getRowIndex());
        return dr.getDictionary(sf).getDictionaryItems();
    }

    public static void bindingTreeCategoryInput(UniValueCell cell, TextView txtText, IUniViewContainer container) {
        final ICellEditListener formViewListener = container.getListViewListener();
        List<DictionaryItem> dictionaryItems = getCellDictionary(cell);
        Uni_TreeCategoryPanel.dicTreeCategoryPanelListener panelListener = new Uni_TreeCategoryPanel.dicTreeCategoryPanelListener() {
            @Override
            public void closePanelListener(Uni_TreeCategoryPanel panel, boolean changeValue, DictionaryItem item, String enterName) {
                String oldValue = cell.getContainer().getValue(cell);
                String newValue = item == null ? "" : item.code;
                if (oldValue.equals(newValue)) {
                    panel.dissmissPanel();
                    return;
                }
                // Unlike the other dictionary editors, a veto here returns without dismissing the
                // panel.
                if (formViewListener != null) {
                    if (formViewListener.onCellChanging(cell, newValue) == true) {
                        return;
                    }
                }
                updateDataRowWhenChangeKeyFields(cell, newValue);
                // The tree editor always shows "code-name" for a selected item, even when code and
                // name are equal.
                txtText.setText(item == null ? newValue : item.code + "-" + item.name);
                onDataInput(cell, txtText, newValue);
                if (formViewListener != null) {
                    formViewListener.afterCellChanged(cell, newValue);
                }
                panel.dissmissPanel();
            }

        };

        StructField sf = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
        // Receives the container's stored value as the current selection, not the TextView's text.
        Uni_TreeCategoryPanel panel = new Uni_TreeCategoryPanel(txtText.getContext(), dictionaryItems, txtText, cell.getContainer().getValue(cell), sf.toString());
        panel.setPanelListener(panelListener);
        panel.showPanel();
    }

    //==============================================================================================

    public static boolean onDataInput(UniValueCell cell, TextView view, String newValue) {

        // The order matters: the value is set in the container, form rules run on it, the row
        // field is saved, and the last input may then be recorded.
        IUniViewContainer container = cell.getContainer();

        container.setValue(cell, newValue);
        // Rules apply only when the container is a UniForm; other containers just hold and save
        // the value.
        if (container instanceof UniForm) {
            UniForm form = (UniForm) container;
            form.applyRule(cell);
        }

        //表当前行的数据，保存到本地数据库。
        DataRow dataRow = cell.getContainer().getDataRow(cell.getTable(), cell.getRowIndex());
        dataRow.save(cell.getField());

        //进行采集值的更新
        Table tb = DataManager.getInstance().getTable(cell.getTable());
        StructField sf = tb.getStructField(cell.getField());
        // The value is remembered as the field's last input only when the field enables
        // useLastInput.
        if (sf.useLastInput) {
            sf.saveLastInput(newValue);
        }
        // Always returns true; failures surface only as exceptions from the calls above.
        return true;
    }

    /**
     * Always returns false, and does nothing for widgets that are not UniValueCell.
     */
    private static boolean updateDataRowWhenChangeKeyFields(Object widget, String newValue) {
        if (widget instanceof UniValueCell) {
            UniValueCell vCell = (UniValueCell) widget;
            IUniViewContainer container = vCell.getContainer();
            if (container instanceof UniForm) {
                UniForm form = (UniForm) container;
                //表缓存中只有一行时不处理主键变化。
                if (form.getDataTableCache().getTableCache(vCell.getTable()).size() <= 1) {
                    return false;
                }
            }
            DataRow dataRow = container.getDataRow(vCell.getTable(), vCell.getRowIndex());

            // Only key fields trigger deleteInDB; the caller then stores the new value through
            // onDataInput.
            if (dataRow.isKeyField(vCell.getField())) {
                dataRow.deleteInDB();
            }
        }

        return false;
    }

}
