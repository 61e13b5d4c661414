/*
 * Turns a clicked form cell into an editing flow and writes the chosen value back to the cell's
 * data row. binding first applies the cell's YN state: R and RC cells are refused with a toast,
 * and N and NC cells need a confirmation dialog first. bindingPanel then picks an editor from the
 * field's input type and installs a click listener on the view that opens that editor. When an
 * editor closes, its callback follows the same pattern: an optional veto via onCellChanging, then
 * the key-field check, then the display text, then onDataInput to store, and finally
 * afterCellChanged. The ICellEditListener may be null at every step, and each call to it is
 * guarded.
 */
package com.draderio.mapzone.uniform.panel;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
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
import com.draderio.mapzone.uniform.panel2.utils.Uni_DictionaryFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_GPSFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_NumberFragment;
import com.draderio.mapzone.uniform.panel2.utils.Uni_TextFragment;
import com.draderio.mapzone.uniform.view.ICellEditListener;
import com.calvira.dradavo.utils.MZLog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

/**
 * 输入控件点击绑定
 */
public abstract class UniInputTemplate {

    /**
     * 绑定
     *
     * @param editText
     * @param formViewListener
     */
    public static void binding(TextView editText, ICellEditListener formViewListener) {


        // The view's tag must be the UniValueCell it edits, or this cast throws
        // ClassCastException; every later step reads table, field, row and container from that
        // cell.
        UniValueCell cell = (UniValueCell) editText.getTag();

        //====判断该字段是否yn为R，如果是不可编辑======
        if (whenClickReadonlyCell(cell, formViewListener)) return;

        //========判断是否要弹出警告提示===
        if (isReadonlyForceInputCell(cell)) {

            // N and NC cells are editable only after confirmation, so the binding step is deferred
            // into the positive button's callback instead of running now.
            AlertDialog.Builder builder = new AlertDialog.Builder(cell.view.getContext());
            // Only the confirm button reaches bindingPanel; the dialog is dismissed after binding
            // so the listener is installed before the user returns to the view.
            builder.setMessage(R.string.not_edit_warning_dialog).setTitle("提示").setPositiveButton("确认", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    //真实的输入处理。
                    bindingPanel(editText, formViewListener);
                    dialog.dismiss();
                }
            });

            // Cancel has no listener, so the dialog just closes and the cell keeps whatever click
            // listener it already had.
            builder.setNegativeButton("取消", null);
            builder.create().show();

        } else {
            //真实的输入处理。
            bindingPanel(editText, formViewListener);
        }
    }

    private static void bindingPanel(TextView editText, ICellEditListener formViewListener) {

        // Re-read from the tag because this method is also reached from the dialog callback, where
        // only the view and listener are captured.
        UniValueCell cell = (UniValueCell) editText.getTag();


        // A true result from beforeCellChanged aborts the whole binding, so no editor listener is
        // installed for this click.
        if (formViewListener!=null) {
            if (formViewListener.beforeCellChanged(cell)) return;
        }


        // The input type comes from the data layer keyed by table and field, not from the view, so
        // the same view can get a different editor if the field's definition changes.
        UniInputType controType = DataManager.getInstance().getInputType(cell.getTable(), cell.getField());

        // None of these cases opens an editor directly; each helper replaces the view's
        // OnClickListener, so the editor appears on a click that happens after this switch has
        // run.
        switch (controType) {
            case UniValueFormatText:

                //保存值，更新界面
                bindingNewTextInput(cell, editText, formViewListener);

                break;
            case UniValueFormatDate:

                //保存值，更新界面
                bindingDateInput(cell, editText, formViewListener);

                break;
            case UniValueFormatDateAndTime:

                //保存值，更新界面
                bindingDateAndTimeInput(cell, editText, formViewListener);

                break;
            case UniValueFormatTime:

                //保存值，更新界面
                bindingTimeInput(cell, editText, formViewListener);

                break;
            case UniValueFormatInt:

                //保存值，更新界面
                bindingNewIntInput(cell, editText, formViewListener);

                break;
            case UniValueFormatDouble:

                //保存值，更新界面
                bindingNewDoubleInput(cell, editText, formViewListener);

                break;
            // Flat and levelled dictionaries share one fragment, which receives the full item list
            // from getCellDictionary either way.
            case UniValueFormatNoLevelDictionary:
            case UniValueFormatLevelDictionary:
                bindingNewDictionaryLayoutInput(cell, editText, formViewListener);

                break;
            // All four GPS types share one fragment; the inputType passed on decides which reading
            // from the fix is stored.
            case UniValueFormatGPSX:
            case UniValueFormatGPSY:
            case UniValueFormatGPSZ:
            case UniValueFormatGPSTime:
                bindingNewGPSInput(cell, editText, controType, formViewListener);
                break;
            // The layout dictionary type uses the older dialog panel, which is opened through
            // openPanel rather than openFragment.
            case UniValueFormatLayoutDictionary:
                bindingDictionaryLayoutInput(cell, editText, formViewListener);
                break;
            case UniValueFormatTreeCategorg:
                bindingTreeCategoryInput(cell, editText, formViewListener);
                break;
            // Types without a case get no new listener, so clicking the view keeps its previous
            // behaviour.
            default:
                break;
        }
    }

    /**
     * 处理当字段属性为不可编辑时
     *
     * @param cell
     * @param formViewListener
     * @return
     */
    private static boolean whenClickReadonlyCell(UniValueCell cell, ICellEditListener formViewListener) {
        // R and RC block editing completely: the toast is shown and the listener is told, and
        // returning true makes binding stop before any editor is bound.
        if (cell.cellYNState == UniCell.UniCellYNState.CellYNStateR || cell.cellYNState == UniCell.UniCellYNState.CellYNStateRC) {
            Toast.makeText(cell.view.getContext(), R.string.not_edit_warning_toast, Toast.LENGTH_LONG).show();

            if (formViewListener != null) {
                formViewListener.onClickUnEditableCell(cell);
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是强制弹出警告的"不可编辑"
     *
     * @param cell
     * @return
     */
    private static boolean isReadonlyForceInputCell(UniValueCell cell) {
        // N and NC are the soft read-only states; any other state, including those checked above,
        // returns false here.
        return (cell.cellYNState == UniCell.UniCellYNState.CellYNStateN || cell.cellYNState == UniCell.UniCellYNState.CellYNStateNC);
    }

    /**
     * @param cell
     * @param editText
     * @param formViewListener
     */
    private static void bindingNewDictionaryLayoutInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
        // The picker is built at click time, so the dictionary list and the current text reflect
        // the row as it is when the user taps.
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Uni_DictionaryFragment.DicLayoutPanelListener listener = new Uni_DictionaryFragment.DicLayoutPanelListener() {
                    @Override
                    public void closePanelListener(Uni_DictionaryFragment dicPanel, boolean changeValue, DictionaryItem item, String tValue) {

                        // The stored code is compared, not the displayed text, because the view
                        // shows "code-name" while the container holds only the code.
                        String oldValue = cell.getContainer().getValue(cell);
                        String newValue = (item == null) ? "" : item.code;

                        // Picking the value already stored, or clearing an empty cell (null item
                        // gives ""), closes the panel with no write and no callbacks.
                        if (oldValue.equals(newValue)) {

                            dicPanel.closePanel();
                            return;
                        }

                        // A veto from onCellChanging still closes the fragment, so the user loses
                        // the choice and the cell keeps its old value; after that the key-field
                        // check runs before anything is written.
                        if (formViewListener != null) {
                            if (formViewListener.onCellChanging(cell, newValue)) {
                                dicPanel.closePanel();
                                return;
                            }
                        }

                        //在值变化后
                        updateDataRowWhenChangeKeyFields(cell, newValue);


                        // Display text example: code "01" with name "Pine" shows "01-Pine"; code
                        // "01" with name "01" shows just "01"; a null item shows "".
                        String showText = newValue;
                        if (item != null) {
                            if (item.code.equals(item.name)) {
                                showText = item.code;
                            } else {
                                showText = item.code + "-" + item.name;
                            }
                        }
                        editText.setText(showText);

                        // Only the code is stored, while the view keeps the combined text set just
                        // above.
                        onDataInput(cell, editText, newValue);

                        if (formViewListener != null) {
                            formViewListener.afterCellChanged(cell, newValue);
                        }

                        dicPanel.closePanel();
                    }
                };

                //获取字典列表
                List<DictionaryItem> dicNodes = getCellDictionary(cell);

                // The struct field's toString is passed as the fragment's title text, the same
                // text getTitle builds.
                StructField sf = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());

                // The current view text is passed so the fragment can know the present selection;
                // it is the display text, not the stored code.
                Uni_DictionaryFragment uni_dictionaryFragment = new Uni_DictionaryFragment(editText.getContext(), dicNodes, editText, editText.getText().toString(), sf.toString());

                uni_dictionaryFragment.setPanelListener(listener);
                uni_dictionaryFragment.showPanel();
                if (formViewListener != null) {
                    formViewListener.openFragment(uni_dictionaryFragment);
                }
            }
        });
    }


    /**
     * 绑定日期与时间的输入
     *
     * @param cell
     * @param editText
     * @param formViewListener
     */
    private static void bindingDateAndTimeInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
        // Date and time picking share one dialog class; the mode string passed to it on creation
        // picks what it offers.
        editText.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
                Uni_DateTimePickDialogUtil.dtPanelListener listener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
                    @Override
                    public void closePanelListener(DialogInterface datePanel, String value) {

                        // The picker text must contain "年", "月" and "日" in that order, or the
                        // split indexes below run past their arrays. For "Y年M月D日hh:mm" the date
                        // part becomes "Y-M-D".
                        int yearEnd = value.indexOf("日");
                        String[] yearSplit = value.substring(0, yearEnd + 1).split("年");
                        String[] monthSplit = yearSplit[1].split("月");
                        String[] daySplit = monthSplit[1].split("日");
                        String dateStr = "";
                        dateStr += yearSplit[0] + "-";
                        dateStr += monthSplit[0] + "-";
                        dateStr += daySplit[0];

                        // Everything after "日" is kept as is and ":00" is appended, so "hh:mm"
                        // becomes "hh:mm:00".
                        int hourEnd = value.indexOf("日") + 1;
                        String timeStr = value.substring(hourEnd) + ":00";

                        // The date and time parts are joined with no separator added, so any space
                        // in the picker text after "日" is the only gap between them.
                        String finalText = dateStr + timeStr;

                        editText.setText(finalText);

                        onDataInput(cell, editText, finalText);

                        // The dialog is dismissed before afterCellChanged, so the listener sees
                        // the new value already stored with the dialog gone.
                        datePanel.dismiss();

                        if (formViewListener != null) {
                            formViewListener.afterCellChanged(cell, finalText);
                        }

                    }
                };
                // "datetime" selects combined picking; the date and time bindings below pass
                // "date" and "time" to the same constructor.
                Uni_DateTimePickDialogUtil dateTimePicKDialog = new Uni_DateTimePickDialogUtil(editText.getContext(), "", "datetime", editText);
                dateTimePicKDialog.setPanelListener(listener);
                dateTimePicKDialog.dateTimePicKDialog(editText);


            }
        });
    }


    /**
     * @param cell
     * @param editText
     * @param inputType
     */
    private static void bindingGPSInput(final UniValueCell cell, final TextView editText, final UniInputType inputType, final ICellEditListener formViewListener) {
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Uni_GPSPanel.GPSPanelListener panelListener = new Uni_GPSPanel.GPSPanelListener() {
                    @Override
                    public void closePanelListener(Uni_GPSPanel gpsPanel, boolean changeValue, GPSStatistics gpsDatas) {
                        double gpsx = gpsDatas.getLongitude();//X
                        double gpsy = gpsDatas.getLatitude();//Y
                        double alt = gpsDatas.getAltitude();//Z
                        String time = gpsDatas.getGpsTime();//Time

                        DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));

                        if (inputType == UniInputType.UniValueFormatGPSZ) {

                            //赋值给控件
                            editText.setText(df.format(alt) + "");

                            onDataInput(cell, editText, df.format(alt) + "");

                            gpsPanel.dissmissPanel();

                            if (formViewListener != null) {
                                formViewListener.afterCellChanged(cell, df.format(alt) + "");
                            }


                        } else if (inputType == UniInputType.UniValueFormatGPSTime) {

                            if (time == null) time = "";
                            //赋值给控件
                            editText.setText(time);

                            onDataInput(cell, editText, time);

                            gpsPanel.dissmissPanel();
                            if (formViewListener != null) {
                                formViewListener.afterCellChanged(cell, time + "");
                            }

                        } else {
                            double thisWidgetValue = (inputType == UniInputType.UniValueFormatGPSX) ? gpsx : gpsy;

                            //赋值给控件
                            editText.setText(df.format(thisWidgetValue) + "");

                            onDataInput(cell, editText, df.format(thisWidgetValue) + "");

                            gpsPanel.dissmissPanel();
                            if (formViewListener != null) {
                                formViewListener.afterCellChanged(cell, df.format(thisWidgetValue) + "");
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
     * 绑定GPS输入
     *
     * @param cell
     * @param editText
     * @param inputType
     * @param formViewListener
     */
    private static void bindingNewGPSInput(final UniValueCell cell, final TextView editText, final UniInputType inputType, final ICellEditListener formViewListener) {

        // The GPS path goes straight to display and storage: it consults no onCellChanging veto
        // and runs no key-field check.
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {

                Uni_GPSFragment.GPSPanelListener panelListener = new Uni_GPSFragment.GPSPanelListener() {
                    @Override
                    public void afterPanelShow(Uni_GPSFragment gpsPanel) {

                    }

                    @Override
                    public void closePanelListener(Uni_GPSFragment gpsPanel, boolean changeValue, GPSStatistics gpsDatas) {

                        // When the fragment closes without a fix, gpsDatas is null and these
                        // defaults are stored: "0" for X, Y or Z and "" for time.
                        double gpsx = 0, gpsy = 0, alt = 0;//X，Y，Z
                        String time = "";//Time

                        //gpsDatas 可能为 null
                        if (gpsDatas != null) {
                            gpsx = gpsDatas.getLongitude();//X
                            gpsy = gpsDatas.getLatitude();//Y
                            alt = gpsDatas.getAltitude();//Z
                            time = gpsDatas.getGpsTime();//Time
                        }

                        // "#.###" with US symbols keeps at most three decimals with a dot
                        // separator and drops trailing zeros: 116.40739 gives "116.407", 12.5
                        // gives "12.5", 0 gives "0".
                        DecimalFormat df = new DecimalFormat("#.###", DecimalFormatSymbols.getInstance(Locale.US));

                        // Only one reading of the fix is stored, chosen by the type this cell was
                        // bound with; the other readings are discarded.
                        if (inputType == UniInputType.UniValueFormatGPSZ) {

                            //赋值给控件
                            editText.setText(df.format(alt) + "");

                            onDataInput(cell, editText, df.format(alt) + "");

                            gpsPanel.closePanel();

                            if (formViewListener != null) {
                                formViewListener.afterCellChanged(cell, df.format(alt) + "");
                            }


                        } else if (inputType == UniInputType.UniValueFormatGPSTime) {

                            if (time == null) time = "";
                            //赋值给控件
                            editText.setText(time);

                            onDataInput(cell, editText, time);

                            gpsPanel.closePanel();
                            if (formViewListener != null) {
                                formViewListener.afterCellChanged(cell, time + "");
                            }

                        } else {
                            // Any type reaching this branch other than GPSX, which is only GPSY
                            // given the cases routed here, takes latitude; GPSX takes longitude.
                            double thisWidgetValue = (inputType == UniInputType.UniValueFormatGPSX) ? gpsx : gpsy;

                            //赋值给控件
                            editText.setText(df.format(thisWidgetValue) + "");

                            onDataInput(cell, editText, df.format(thisWidgetValue) + "");

                            gpsPanel.closePanel();
                            if (formViewListener != null) {
                                formViewListener.afterCellChanged(cell, df.format(thisWidgetValue) + "");
                            }
                        }
                    }
                };

                // The panel title is the field's display title from getTitle, not the raw field
                // name.
                Uni_GPSFragment panel = new Uni_GPSFragment(editText.getContext(), getTitle(cell), editText);
                panel.setPanelListener(panelListener);
                panel.showPanel();
            }
        });
    }


    /**
     * 点击绑定文本输入框
     *
     * @param editText
     */
    public static void bindingNewTextInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
        // The text fragment hands back the final string; unlike the number and dictionary paths
        // there is no onCellChanging veto and no unchanged-value shortcut, so closing it always
        // writes.
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String fieldAliasName = getTitle(cell);


                Uni_TextFragment.TextPanelListener listener = new Uni_TextFragment.TextPanelListener() {
                    @Override
                    public void closePanelListener(Uni_TextFragment txtPanel, boolean changeValue, String inputText) {

                        // The key-field check runs before the new value is written into the row
                        // and saved by onDataInput.
                        updateDataRowWhenChangeKeyFields(cell, inputText);

                        editText.setText(inputText);
                        onDataInput(cell, editText, inputText);

                        txtPanel.closePanel();
                        if (formViewListener != null) {
                            formViewListener.afterCellChanged(cell, inputText);
                        }

                    }
                };

                Uni_TextFragment textPanel = new Uni_TextFragment(editText.getContext(), fieldAliasName, editText);
                textPanel.setPanelListener(listener);
                // Input history is scoped per table and field, for example table "T1" and field
                // "F2" give "T1-F2", so two fields never share suggestions.
                String historyName = cell.getTable() + "-" + cell.getField();
                textPanel.setHistoryName(historyName);
                textPanel.showPanel();
                if (formViewListener != null) {
                    // The listener is told about the fragment only after showPanel, so it receives
                    // one that is already displayed.
                    formViewListener.openFragment(textPanel);
                }
            }
        });
    }


    private static boolean getDictionary(Context context) {
        // 获取windowManager
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) (context.getSystemService(Context.WINDOW_SERVICE));
        // 获取屏幕分辨率
        wm.getDefaultDisplay().getMetrics(dm);
        int windowHeight = dm.heightPixels;
        int windowWidth = dm.widthPixels;

        return windowHeight > windowWidth;
    }


    /**
     * ---------------------------[起始]--文本输入面板（autocompletetextview）-----------------------------
     */
    /**
     * 点击绑定文本输入框
     *
     * @param editText
     */
    public static void bindingTextInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
        // Variant built on the older Uni_TextPanel dialog; bindingPanel does not route to it, and
        // its callback follows the same order as bindingNewTextInput.
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                String fieldAliasName = getTitle(cell);


                Uni_TextPanel.textPanelListener listener = new Uni_TextPanel.textPanelListener() {
                    @Override
                    public void closePanelListener(Uni_TextPanel txtPanel, boolean changeValue, String inputText) {

                        updateDataRowWhenChangeKeyFields(cell, inputText);

                        editText.setText(inputText);
                        onDataInput(cell, editText, inputText);

                        txtPanel.dissmissPanel();
                        if (formViewListener != null) {
                            formViewListener.afterCellChanged(cell, inputText);
                        }

                    }
                };

                // This older panel gets the current text as its initial value explicitly, where
                // the fragment receives only the view.
                Uni_TextPanel panel = new Uni_TextPanel(editText.getContext(), fieldAliasName, editText.getText().toString(), editText);
                panel.setPanelListener(listener);
                panel.showPanel();
            }
        });
    }

    /**
     * Builds the panel title from the field's StructField toString; the table must exist in
     * DataManager and define the field, or the chained calls fail.
     */
    private static String getTitle(UniValueCell cell) {
        String field = cell.getField();
        Table table = DataManager.getInstance().getTable(cell.getTable());
        return table.getStructField(field).toString();
    }

    /**
     * ---------------------------[完成]--文本输入面板（autocompletetextview）-----------------------------
     */


    /**
     * 点击绑定日期输入框
     *
     * @param editText
     */
    public static void bindingDateInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
        // Stores only the date part, as "Y-M-D" with no time portion.
        editText.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {
                Uni_DateTimePickDialogUtil.dtPanelListener listener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
                    @Override
                    public void closePanelListener(DialogInterface datePanel, String value) {
                        // Same parsing as the date-time binding: "Y年M月D日" becomes "Y-M-D", with
                        // any text after "日" ignored.
                        int yearEnd = value.indexOf("日");
                        String[] yearSplit = value.substring(0, yearEnd + 1).split("年");
                        String[] monthSplit = yearSplit[1].split("月");
                        String[] daySplit = monthSplit[1].split("日");
                        String finalText = "";
                        finalText += yearSplit[0] + "-";
                        finalText += monthSplit[0] + "-";
                        finalText += daySplit[0];

                        editText.setText(finalText);

                        onDataInput(cell, editText, finalText);

                        datePanel.dismiss(); // 取消弹出框

                        if (formViewListener != null) {
                            formViewListener.afterCellChanged(cell, finalText);
                        }

                    }
                };
                // "date" mode; the result callback above expects the picker's text to still
                // contain "年", "月" and "日".
                Uni_DateTimePickDialogUtil dateTimePicKDialog = new Uni_DateTimePickDialogUtil(editText.getContext(), "", "date", editText);
                dateTimePicKDialog.setPanelListener(listener);
                dateTimePicKDialog.dateTimePicKDialog(editText);
            }
        });
    }

    /**
     * 点击绑定时间输入框
     *
     * @param editText
     */
    public static void bindingTimeInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
        // Stores only the time part, in "hh:mm:00" form.
        editText.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {

                Uni_DateTimePickDialogUtil.dtPanelListener listener = new Uni_DateTimePickDialogUtil.dtPanelListener() {
                    @Override
                    public void closePanelListener(DialogInterface datePanel, String value) {
                        // Takes the text after "日"; if there is no "日", indexOf gives -1, the +1
                        // makes it 0, and the whole picker text gets ":00" appended.
                        int hourEnd = value.indexOf("日") + 1;
                        String finalText = value.substring(hourEnd) + ":00";

                        editText.setText(finalText); // 将选择的时间显示到输入框

                        onDataInput(cell, editText, finalText);

                        datePanel.dismiss(); // 取消弹出框

                        if (formViewListener != null) {
                            formViewListener.afterCellChanged(cell, finalText);
                        }
                    }
                };
                Uni_DateTimePickDialogUtil dateTimePicKDialog = new Uni_DateTimePickDialogUtil(editText.getContext(), "", "time", editText);
                dateTimePicKDialog.setPanelListener(listener);
                dateTimePicKDialog.dateTimePicKDialog(editText);
            }
        });
    }


    /**
     * Integer variant on the older Uni_NumberPanel; bindingPanel routes integers to
     * bindingNewIntInput instead.
     */
    public static void bindingIntInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
        editText.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {

                Uni_NumberPanel.numPanelListener listener = new Uni_NumberPanel.numPanelListener() {

                    @Override
                    public void closePanelListener(Uni_NumberPanel numPanel, boolean changeValue, String inputText) {

                        // A veto here returns without dismissing the panel, so the user stays in
                        // the editor and can enter another value.
                        if (formViewListener != null)
                            if (formViewListener.onCellChanging(cell, inputText))
                                return;

                        // In this variant the value is stored and afterCellChanged fires before
                        // the view text is updated, so the listener sees the new value in the data
                        // while the view still shows the old text.
                        updateDataRowWhenChangeKeyFields(cell, inputText);

                        //赋值，更新界面
                        onDataInput(cell, editText, inputText);

                        if (formViewListener != null) {
                            formViewListener.afterCellChanged(cell, inputText);
                        }

                        editText.setText(inputText);
                        numPanel.dissmissPanel();
                    }
                };

                // The last constructor argument is false here and true in bindingDoubleInput; that
                // flag is the only difference between the two panel setups.
                Uni_NumberPanel panel = new Uni_NumberPanel(editText.getContext(), getTitle(cell), editText.getText().toString(), false);
                panel.setPanelListener(listener);
                panel.showPanel();
                if (formViewListener != null) {
                    // Unlike bindingDoubleInput, this variant reports its panel to the listener
                    // through openPanel.
                    formViewListener.openPanel(panel);
                }
            }
        });
    }

    /**
     * The integer editor that bindingPanel uses; it differs from bindingNewDoubleInput only in the
     * false flag passed to the fragment.
     */
    public static void bindingNewIntInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
        editText.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {

                Uni_NumberFragment.PanelListener listener = new Uni_NumberFragment.PanelListener() {

                    @Override
                    public void closePanelListener(Uni_NumberFragment numPanel, boolean changeValue, String inputText) {

                        // As in the older panel, a veto keeps the fragment open with nothing
                        // written.
                        if (formViewListener != null)
                            if (formViewListener.onCellChanging(cell, inputText))
                                return;

                        //在值变化后
                        updateDataRowWhenChangeKeyFields(cell, inputText);

                        //赋值，更新界面
                        editText.setText(inputText);
                        onDataInput(cell, editText, inputText);

                        numPanel.closePanel();
                        if (formViewListener != null) {
                            formViewListener.afterCellChanged(cell, inputText);
                        }


                    }

                    @Override
                    public void afterShowPanelListener(Uni_NumberFragment numberFragment) {

                    }
                };

                // The fragment gets the view itself rather than its text, so it reads the starting
                // value from the view.
                Uni_NumberFragment panel = new Uni_NumberFragment(editText.getContext(), getTitle(cell), editText, false);
                panel.setPanelListener(listener);
                panel.showPanel();
                if (formViewListener != null) {
                    formViewListener.openFragment(panel);
                }
            }
        });
    }


    /**
     * 输入数字
     */

    public static void bindingDoubleInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
        // Older double variant; it never calls openPanel, so the form listener is not told this
        // panel exists.
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                Uni_NumberPanel.numPanelListener listener = new Uni_NumberPanel.numPanelListener() {

                    @Override
                    public void closePanelListener(Uni_NumberPanel numPanel, boolean changeValue, String inputText) {
                        // A veto returns before closing, so the panel stays open with nothing
                        // stored.
                        if (formViewListener != null)
                            if (formViewListener.onCellChanging(cell, inputText))
                                return;

                        //在值变化后
                        updateDataRowWhenChangeKeyFields(cell, inputText);

                        //赋值，更新界面
                        editText.setText(inputText);
                        onDataInput(cell, editText, inputText);

                        numPanel.dissmissPanel();
                        if (formViewListener != null) {
                            formViewListener.afterCellChanged(cell, inputText);
                        }

                    }
                };

                // Passes true as the flag where bindingIntInput passes false.
                Uni_NumberPanel panel = new Uni_NumberPanel(editText.getContext(), getTitle(cell), editText.getText().toString(), true);
                panel.setPanelListener(listener);
                panel.showPanel();
            }
        });
    }

    /**
     * 输入double
     *
     * @param editText
     */
    public static void bindingNewDoubleInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {

        // The double editor that bindingPanel uses, with the same flow as bindingNewIntInput:
        // veto, key-field check, view text, store, close, notify.
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Uni_NumberFragment.PanelListener listener = new Uni_NumberFragment.PanelListener() {
                    @Override
                    public void closePanelListener(Uni_NumberFragment numPanel, boolean changeValue, String inputText) {

                        if (formViewListener != null)
                            if (formViewListener.onCellChanging(cell, inputText))
                                return;

                        //在值变化后
                        updateDataRowWhenChangeKeyFields(cell, inputText);

                        //赋值，更新界面
                        editText.setText(inputText);
                        onDataInput(cell, editText, inputText);

                        numPanel.closePanel();

                        if (formViewListener != null) {
                            formViewListener.afterCellChanged(cell, inputText);
                        }

                    }

                    @Override
                    public void afterShowPanelListener(Uni_NumberFragment numberFragment) {

                    }
                };

                // The true flag is the only difference from the integer fragment set up in
                // bindingNewIntInput.
                Uni_NumberFragment panel = new Uni_NumberFragment(editText.getContext(), getTitle(cell), editText, true);
                panel.setPanelListener(listener);
                panel.showPanel();
                if (formViewListener != null) {
                    formViewListener.openFragment(panel);
                }
            }
        });
    }

    /**
     * @param editText
     */
    public static void bindingDictionaryLayoutInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
        // Layout-dictionary editor on the older dialog panel; its callback matches
        // bindingNewDictionaryLayoutInput except for the dismiss call.
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //获取字典列表
                List<DictionaryItem> dicNodes = getCellDictionary(cell);

                // The dictionary list is read before this callback is created, so a choice is
                // checked against the items as they were when the panel opened.
                Uni_DictionaryLayoutPanel.dicLayoutPanelListener listener = new Uni_DictionaryLayoutPanel.dicLayoutPanelListener() {
                    @Override
                    public void closePanelListener(Uni_DictionaryLayoutPanel dicPanel, boolean changeValue, DictionaryItem item, String tValue) {

                        // Compares stored codes, so choosing the current item again, or clearing
                        // an already empty cell, writes nothing.
                        String oldValue = cell.getContainer().getValue(cell);
                        String newValue = (item == null) ? "" : item.code;

                        if (oldValue.equals(newValue)) {
                            dicPanel.dissmissPanel();
                            return;
                        }

                        // A veto dismisses the panel and keeps the old value, the same as the
                        // fragment variant.
                        if (formViewListener != null)
                            if (formViewListener.onCellChanging(cell, newValue)) {
                                dicPanel.dissmissPanel();
                                return;
                            }

                        //在值变化后
                        updateDataRowWhenChangeKeyFields(cell, newValue);


                        // Same display rule as the fragment variant: "code-name", just "code" when
                        // the two are equal, or "" for a null item.
                        String showText = newValue;
                        if (item != null) {
                            if (item.code.equals(item.name)) {
                                showText = item.code;
                            } else {
                                showText = item.code + "-" + item.name;
                            }
                        }
                        editText.setText(showText);


                        onDataInput(cell, editText, newValue);

                        if (formViewListener != null) {
                            formViewListener.afterCellChanged(cell, newValue);
                        }

                        // Dismissing last means afterCellChanged runs while the panel is still on
                        // screen.
                        dicPanel.dissmissPanel();
                    }
                };

                // The title again comes from the field's StructField text.
                StructField sf = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());

                Uni_DictionaryLayoutPanel panel = new Uni_DictionaryLayoutPanel(editText.getContext(), dicNodes, editText, editText.getText().toString(), sf.toString());
                panel.setPanelListener(listener);
                panel.showPanel();
                if (formViewListener != null) {
                    formViewListener.openPanel(panel);
                }
            }
        });
    }

    /**
     * 获取单元格的字典数据列表
     *
     * @return
     */
    private static List<DictionaryItem> getCellDictionary(UniValueCell cell) {
        // The dictionary comes from the data row, not only the field, so two rows of the same
        // field can offer different items.
        StructField sf = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());
        DataRow dr = cell.getContainer().getDataRow(cell.getTable(), cell.getRowIndex());
        // Both the row at the cell's index and its dictionary for this field must exist, or this
        // chain fails before any panel opens.
        return dr.getDictionary(sf).getDictionaryItems();
    }

    /**
     * @param editText
     */
    public static void bindingTreeCategoryInput(final UniValueCell cell, final TextView editText, final ICellEditListener formViewListener) {
        // Tree-category editor; its initial selection is the stored code rather than the view
        // text.
        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                //获取字典列表
                List<DictionaryItem> dicNodes = getCellDictionary(cell);

                Uni_TreeCategoryPanel.dicTreeCategoryPanelListener listener = new Uni_TreeCategoryPanel.dicTreeCategoryPanelListener() {
                    @Override
                    public void closePanelListener(Uni_TreeCategoryPanel dicPanel, boolean changeValue, DictionaryItem item, String tValue) {

                        // The new value is the item's code, or "" when the panel returns no item.
                        String oldValue = cell.getContainer().getValue(cell);
                        String newValue = (item == null) ? "" : item.code;

                        // An unchanged choice only dismisses the panel; nothing is stored or
                        // notified.
                        if (oldValue.equals(newValue)) {
                            dicPanel.dissmissPanel();
                        } else {
                            // A veto returns without dismissing, which leaves this panel open,
                            // unlike the two dictionary variants that close on a veto.
                            if (formViewListener != null) {
                                if (formViewListener.onCellChanging(cell, newValue))
                                    return;
                            }

                            //在值变化后
                            updateDataRowWhenChangeKeyFields(cell, newValue);

                            // Always shows "code-name" for a picked item, even when code and name
                            // are equal, which the other dictionary paths collapse to just the
                            // code.
                            editText.setText(item == null ? newValue : item.code + "-" + item.name);
                            onDataInput(cell, editText, newValue);

                            if (formViewListener != null) {
                                formViewListener.afterCellChanged(cell, newValue);
                            }

                            dicPanel.dissmissPanel();
                        }
                    }
                };

                StructField sf = DataManager.getInstance().getTable(cell.getTable()).getStructField(cell.getField());

                // The container's stored code is passed as the current value, because the view
                // holds "code-name" text that would not match an item code.
                Uni_TreeCategoryPanel panel = new Uni_TreeCategoryPanel(editText.getContext(), dicNodes, editText, cell.getContainer().getValue(cell), sf.toString());
                panel.setPanelListener(listener);
                panel.showPanel();
                if (formViewListener != null) {
                    formViewListener.openPanel(panel);
                }
            }
        });
    }


    /**
     * 数据保存#界面显示
     *
     * @param editText
     * @param cell
     * @param result
     */
    public static boolean onDataInput(UniValueCell cell, TextView editText, String result) {
        // Writes a value into the on-screen container (only when the cell belongs to a form) and
        // then into the data row, saving that field. It returns true on every path, so callers can
        // ignore the result.
        if (cell.getForm() != null) {

            IUniViewContainer container = cell.getContainer();

            // The container gets the value before rules run, so applyRule sees the new value for
            // this cell.
            container.setValue(cell, result);

            // Rules are applied only when the container is a UniForm; other containers just hold
            // the value.
            if (container instanceof UniForm) {
                UniForm form = (UniForm) container;
                form.applyRule(cell);
            }
        }

        // The stability log records the field name and the raw stored value, for example "[F2]"
        // with "01" after a dictionary pick.
        MZLog.MZStabilityLog("data保存，[" + cell.getField() + "],录入属性值：" + result);
        // This runs even when getForm() is null, so the cell's container and its row must exist
        // regardless of the form check above.
        DataRow dataRow = cell.getContainer().getDataRow(cell.getTable(), cell.getRowIndex());
        dataRow.setValue(cell.getField(), result);
        // Only this field is saved, not the whole row.
        dataRow.save(cell.getField());

        Table tb = DataManager.getInstance().getTable(cell.getTable());

        StructField sf = tb.getStructField(cell.getField());
        // For fields marked useLastInput, the stored value is remembered through saveLastInput as
        // well; an empty string from a cleared dictionary is remembered too.
        if (sf.useLastInput) {
            sf.saveLastInput(result);
        }

        return true;
    }

    /**
     * 格式化为DD,MM,SS.
     *
     * @param value
     * @return
     */
    private static String formatToDDMMSS(String value) {
        String s = "";
        double dValue;
        try {
            dValue = Double.parseDouble(value);
        } catch (Exception e) {
            return s;
        }

        int DD = (int) dValue;
        int MM = (int) ((dValue - DD) * 60);
        double SS = (dValue - DD - MM / 60.0) * 60;
        s = String.format("%d°%d′%f″", DD, MM, SS);
        return s;
    }


    /**
     * 当前单元格输入值，引起关键属性字段值的变化，删除原始数据
     */
    private static boolean updateDataRowWhenChangeKeyFields(Object widget, String newValue) {

        // Accepts any Object; anything that is not a UniValueCell falls through to false without
        // touching data.
        if (widget instanceof UniValueCell) {
            UniValueCell vCell = (UniValueCell) widget;
            IUniViewContainer container = vCell.getContainer();


            // In a form whose cache for this table has zero or one rows, the check stops here and
            // no row is deleted.
            if (container instanceof UniForm) {
                UniForm form = (UniForm) container;


                if (form.getDataTableCache().getTableCache(vCell.getTable()).size() <= 1) {
                    return false;
                }
            }


            // Fetches the same row that onDataInput will write afterwards, so the key-field check
            // happens while the row still holds its old value.
            DataRow dataRow = container.getDataRow(vCell.getTable(), vCell.getRowIndex());
            //开始枚举属性修改对 集合字段的影响
            if (dataRow.isKeyField(vCell.getField())) {

                // Changing a key field deletes the row's database record before onDataInput writes
                // and saves the new value.
                dataRow.deleteInDB();

            }


        }
        // Every path returns false, including the one that deletes, so the result says nothing
        // about whether a delete happened.
        return false;
    }


}
