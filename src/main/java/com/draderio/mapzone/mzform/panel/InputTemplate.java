/*
 * Chooses, configures and shows the input panel for a form field, and remembers which panel is
 * open so it can be closed later. The bindingPanel methods check that the context is a
 * FragmentActivity, build the panel with createPanel and show it. createPanel first picks a panel
 * class from the field's input type, which the table's time-field definitions can override, then
 * sets the title, initial value and listener, and passes the dictionary to dictionary and tree
 * panels. Each panel built here is stored in the static currentPanel, while a panel from
 * createGPSPanel is kept apart in gpsFragment; closePanel, closeLastPanel and clearGPSPanel reset
 * these references.
 */
package com.draderio.mapzone.mzform.panel;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.mapzone.data.bean.TimeFieldBean;
import com.draderio.mapzone.data.core.DataManager;
import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.Struct;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.core.Table;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.draderio.mapzone.uniform.panel.utils.TextHistoryManager;
import com.draderio.mapzone.uniform.panel.utils.Uni_AlertDialogs;
import com.calvira.dradavo.utils.MapzoneConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 输入模板
 */
public class InputTemplate {

    //当前属性输入面板
    private static IBasePanel currentPanel = null;
    /**
     * Set only by createGPSPanel and reset by closeLastPanel or clearGPSPanel; closeLastPanel
     * checks it before currentPanel.
     */
    private static GpsFragment gpsFragment;

    /**
     * 创建属性输入面板
     *
     * @param context     上下文
     * @param structField 字段信息
     * @param value       字段当前值
     * @param panelListen 面板监听
     * @param dictionary  面板字典
     * @return 是否绑定成功
     */
    public static boolean bindingPanel(Context context, StructField structField,
                                       String value, IBasePanelListen panelListen, Dictionary dictionary) {
        boolean isSuccess = true;
        // panel.show needs a FragmentActivity, so any other context gets a toast and the method
        // returns false without building a panel.
        if (context instanceof FragmentActivity) {
            IBasePanel panel = createPanel(context, structField, value,
                    panelListen, dictionary);
            FragmentActivity activity = (FragmentActivity) context;
            panel.show(activity);
        } else {
            Toast.makeText(context, "当前页面无法弹出面板,面板只能在FragmentActivity 显示", Toast.LENGTH_LONG).show();
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 创建属性输入面板
     *
     * @param tv          显示面板的View
     * @param structField 字段信息
     * @param value       面板View中的显示内容
     * @param panelListen 面板事件监听
     * @param dictionary  面板字典
     * @return 是否绑定成功
     */
    public static boolean bindingPanel(TextView tv, StructField structField,
                                       String value, IBasePanelListen panelListen, Dictionary dictionary) {
        boolean isSuccess = true;
        // Same flow as the Context overload, but the context comes from the TextView; the view
        // itself is used for nothing else.
        Context context = tv.getContext();
        if (context instanceof FragmentActivity) {
            IBasePanel panel = createPanel(context, structField, value,
                    panelListen, dictionary);
            FragmentActivity activity = (FragmentActivity) tv.getContext();

            panel.show(activity);
        } else {
            Toast.makeText(context, "当前页面无法弹出面板,面板只能在FragmentActivity 显示", Toast.LENGTH_LONG).show();
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 根据字段信息创建属性输入面板
     *
     * @param context     上下文
     * @param structField 字段信息
     * @param value       字段当前值
     * @param panelListen 面板监听
     * @param dictionary  面板字典
     * @return IBasePanel 子类的实例对象
     */
    @NonNull
    public static IBasePanel createPanel(Context context, StructField structField,
                                         String value, IBasePanelListen panelListen, Dictionary dictionary) {
        // The field's declared input type picks the panel class and also decides, below, which
        // extra dictionary or tree setup the panel gets.
        UniInputType inputType = structField.getInputType();
        IBasePanel panel = createPanel(context, inputType, structField);
        String title = structField.sFieldAliasName;
        panel.setTile(title);
        panel.setInitValue(value);
        panel.setPanelListen(panelListen);
        // Both dictionary types come out of the type switch as a DictionaryPanelFragment, which is
        // why the panel is cast here.
        if (inputType == UniInputType.UniValueFormatLevelDictionary
                || inputType == UniInputType.UniValueFormatNoLevelDictionary) {
            DictionaryPanelFragment dictFragment = (DictionaryPanelFragment) panel;
            dictFragment.setDictionary(dictionary);
            //字典为空时弹出提示,否则设置选择模式
            if (!checkDictionaryIsEmpty(context, dictionary)) {
                // When the dictionary is missing or empty, checkDictionaryIsEmpty has already
                // shown an error dialog, and the choice mode is left unset.
                dictFragment.setChoiceMode(getChoiceMode(structField));
            }
            dictFragment.setFieldShowType(structField.getShowType());
        }
        if (inputType == UniInputType.UniValueFormatTreeCategorg) {
            TreeCategoryPanelFragment treeFragment = (TreeCategoryPanelFragment) panel;
            treeFragment.setDictionary(dictionary);
            treeFragment.setFieldShowType(structField.getShowType());
        }
        return panel;
    }

    /**
     * Unlike bindingPanel, the context is cast directly, so it must be a FragmentActivity. The
     * method returns true whenever show is reached, and the field's current value serves as the
     * history name.
     */
    public static boolean bindingHistoryPanel(Context context, StructField structField,
                                              String value, IBasePanelListen panelListen, HistoryPanel.ClearRecordListen clearRecordListen) {
        HistoryPanel panel = createHistoryPanel(structField, value);
        panel.setPanelListen(panelListen);
        panel.setClearListen(clearRecordListen);
        FragmentActivity activity = (FragmentActivity) context;
        panel.show(activity);
        return true;
    }

    @NonNull
    public static HistoryPanel createHistoryPanel(StructField structField, String historyName) {
        HistoryPanel panel = new HistoryPanel();
        currentPanel = panel;
        boolean isSingle = !isMultipleField(structField);
        //获取历史记录
        ArrayList<String> records = TextHistoryManager.getInstance().getRecords(historyName);
        panel.setHistoryName(historyName);
        panel.setRecords(records);
        //字段是否有字典
        panel.setDictionary(structField.hasDictionary());
        panel.setNumColumns(isSingle ? 3 : 1);
        return panel;
    }

    /**
     * 判断是否乃是多选字段
     */
    private static boolean isMultipleField(StructField structField) {
        boolean isMultiple = false;
        // A table that can't be found by dbTableName counts as single-choice, so the history panel
        // falls back to 3 columns.
        Table table = DataManager.getInstance().getTableByName(structField.dbTableName);
        if (table != null) {
            isMultiple = table.getStructInfo().isMultipleChoiceField(structField.sFieldName);
        }
        return isMultiple;
    }

    private static int getChoiceMode(StructField structField) {
        //是否单选
        int choice_mode = DictionaryPanelFragment.CHOICE_MODE_DEFAULT;
        // Unlike isMultipleField, this assumes the table is registered; getTableByName must return
        // a table here.
        Table table = DataManager.getInstance().getTableByName(structField.dbTableName);
        Struct tableStruct = table.getStructInfo();
        boolean isMultipleChoiceField = tableStruct.isMultipleChoiceField(structField.sFieldName);
        if (isMultipleChoiceField) {
            choice_mode = DictionaryPanelFragment.CHOICE_MODE_MULTIPLE;
        }
        return choice_mode;
    }

    /**
     * Returns true only when the dictionary is the sentinel Dictionary.NULL (no dictionary table
     * registered) or Dictionary.EMPTY (no items), compared by identity. In either case it shows a
     * dialog that outside touches can't dismiss, with one confirm button and a message naming the
     * case. Any other dictionary returns false and shows nothing.
     */
    private static boolean checkDictionaryIsEmpty(Context context, Dictionary dictionary) {

        String errorInfo = "";
        if (Dictionary.NULL == dictionary) {
            errorInfo = "" + "没有获取到字典表，请检查字典表是否已经在数据结构中注册。";
        } else if (Dictionary.EMPTY == dictionary) {
            errorInfo = "" + "没有获取到字典项，请检查字典表内是否配置相应的字典数据。";
        }

        boolean hasErrorInfo = false;
        if (!TextUtils.isEmpty(errorInfo)) {
            //弹出报错信息
            hasErrorInfo = true;
            Uni_AlertDialogs.getInstance().showBaseDialogIgnoreTouchOutside(
                    context,
                    MapzoneConfig.getInstance().getMZ_DIR_ROOT(),
                    errorInfo,
                    "",
                    null,
                    "确定",
                    null
            );
        }
        return hasErrorInfo;
    }

    /**
     * 创建属性输入面板
     *
     * @param context   上下文
     * @param inputType 输入值的类型
     * @return IBasePanel 子类的实例对象
     */
    public static IBasePanel createPanel(Context context, UniInputType inputType) {
        // With no field there is no time-field override, and a time panel receives a null
        // StructField.
        return createPanel(context, inputType, null);
    }

    /**
     * 创建属性输入面板
     *
     * @param context   上下文
     * @param inputType 输入值的类型
     * @return IBasePanel 子类的实例对象
     */
    public static IBasePanel createPanel(Context context, UniInputType inputType, StructField structField) {
        //判断当前时间的输入类型  是否正确
        if (structField != null) {
            // The table is looked up with getTable and must exist. Field names match
            // case-insensitively. For example, a field "CreateTime" with a bean "createtime" of
            // type "DateTime" becomes UniValueFormatDateAndTime. Unknown types keep the incoming
            // type, and if several beans match, the last one wins.
            Table table = DataManager.getInstance().getTable(structField.dbTableName);
            List<TimeFieldBean> timeBeenList = table.getStructInfo().getTimeFieldBean();
            for (TimeFieldBean bean : timeBeenList) {
                if (structField.sFieldName.toLowerCase().equals(bean.getFieldName().toLowerCase())) {
                    switch (bean.getFieldType().toLowerCase()) {
                        case "datetime":
                            inputType = UniInputType.UniValueFormatDateAndTime;
                            break;
                        case "date":
                            inputType = UniInputType.UniValueFormatDate;
                            break;
                        case "time":
                            inputType = UniInputType.UniValueFormatTime;
                            break;
                        default:
                            break;
                    }
                }
            }
        }

        IBasePanel panel;
        // Any type not listed below, including a plain text type, gets a TextPanel, which is a
        // Dialog rather than a fragment.
        switch (inputType) {
            case UniValueFormatNoLevelDictionary:
            case UniValueFormatLevelDictionary:
                //无级和有级字典使用相同的实例
                panel = new DictionaryPanelFragment();
                break;
            case UniValueFormatTreeCategorg:
                //树形分类
                panel = new TreeCategoryPanelFragment();
                break;
            case UniValueFormatInt:
            case UniValueFormatDouble:
                NumberPanelFragment numFragment = new NumberPanelFragment();
                // UniValueFormatInt maps to TYPE_INTEGER (2) and UniValueFormatDouble to
                // TYPE_DOUBLE (1).
                int numType = NumberPanelFragment.TYPE_INTEGER;
                if (inputType != UniInputType.UniValueFormatInt) {
                    numType = NumberPanelFragment.TYPE_DOUBLE;
                }
                numFragment.setNumberType(numType);
                panel = numFragment;
                break;
            case UniValueFormatDate:
            case UniValueFormatDateAndTime:
            case UniValueFormatTime:
                TimePanelFragment timeFragment = new TimePanelFragment();
                int type = getTimeType(inputType);
                timeFragment.setTimeType(type);
                timeFragment.setStructField(structField);
                panel = timeFragment;
                break;
            case UniValueFormatGPSX:
            case UniValueFormatGPSY:
            case UniValueFormatGPSZ:
                GpsFragment gpsFragment = GpsFragment.getInstance(context);
                panel = gpsFragment;
                break;
            default:
                panel = new TextPanel(context);
        }
        // The new panel replaces any earlier currentPanel reference without closing the earlier
        // panel.
        currentPanel = panel;
        return panel;
    }

    /**
     * Maps the three time input types to TimePanelFragment constants, and returns 0 for every
     * other type.
     */
    public static int getTimeType(UniInputType inputType) {
        int type = 0;
        switch (inputType) {
            case UniValueFormatDate:
                type = TimePanelFragment.TYPE_DATE;
                break;
            case UniValueFormatDateAndTime:
                type = TimePanelFragment.TYPE_DATETIME;
                break;
            case UniValueFormatTime:
                type = TimePanelFragment.TYPE_TIME;
                break;
            default:
                break;

        }
        return type;
    }

    // 当面板显示关闭时,通过监听把面板置为空
    public static void closePanel(IBasePanel basePanelFragment) {
        // Clears the reference only when the closing panel is still the current one. A panel
        // dismissed after a newer one was created therefore leaves the newer reference in place.
        if (currentPanel != null && currentPanel == basePanelFragment) {
            currentPanel = null;
        }
    }

    public static IBasePanel getCurrentPanel() {
        return currentPanel;
    }

    /**
     * Closes at most one panel per call, and the GPS panel takes priority over currentPanel. The
     * reference is cleared even when close returns false (for example, when a listener vetoes
     * closing). Returns false when neither panel is set.
     */
    public static boolean closeLastPanel() {
        boolean isClose = false;
        if (gpsFragment != null) {
            isClose = gpsFragment.close();
            gpsFragment = null;
        } else if (currentPanel != null) {
            isClose = currentPanel.close();
            currentPanel = null;
        }
        return isClose;
    }

    public static GpsFragment createGPSPanel(Activity activity, DataRow row) {
        GpsFragment panel = GpsFragment.getInstance(activity, row);
        // Kept in gpsFragment rather than currentPanel, so closeLastPanel closes this panel first.
        gpsFragment = panel;
        return panel;
    }

    public static void clearGPSPanel() {
        gpsFragment = null;
    }
}
