/*
 * Handles input panel events for one edit cell at a time: initData sets the cell, its field and
 * the value rule, and must run before the panel reports input. While typing, onPanelInput only
 * shows warnings on the panel. On commit, onTextChange fills an empty value from the last input or
 * the default and checks it against the value rule and the field's decimal and length limits. It
 * then either saves through the data provider or shows a dialog that forces or refuses the save;
 * successful saves notify the list view and the list view listener.
 */
package com.draderio.mapzone.mzlistview_new.editlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.IBasePanelListen;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.mzform.valuerule.ValueRule;
import com.draderio.mapzone.mzform.valuerule.ValueRuleManager;
import com.draderio.mapzone.mzlistview_new.IListView;
import com.draderio.mapzone.mzlistview_new.IListViewListen;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.draderio.mapzone.utils.AlertDialogBuild;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

public class PanelListen implements IBasePanelListen {
    private StructField structField;
    /**
     * Set after the first successful save and never cleared here, so it tells whether any value
     * was saved through this listener.
     */
    private boolean hasModified = false;
    private ValueRule valueRule;
    private EditCell cell;
    private Context context;
    private IListViewListen listViewListen;
    private IListView mzListView;
    private MzListDataProvider dataProvider;

    public PanelListen(Context context, MzListDataProvider dataProvider) {
        this.context = context;
        this.dataProvider = dataProvider;
    }

    public void setDataProvider(MzListDataProvider dataProvider) {
        this.dataProvider = dataProvider;
    }

    public void setListViewListen(IListViewListen listViewListen) {
        this.listViewListen = listViewListen;
    }

    public void setMzListView(IListView mzListView) {
        this.mzListView = mzListView;
    }

    @Override
    public void onPanelSizeChange(int width, int height) {
        if (mzListView != null)
            mzListView.onPanelSizeChange(width, height);
    }

    @Override
    public boolean beforePanelClose(IBasePanel basePanel, String text) {
        return false;
    }

    @Override
    public boolean onTextChange(String newInputCache, String oldText) {
        if (TextUtils.isEmpty(oldText))
            ;
        // An empty value is replaced before validation, so the last input or default is what gets
        // checked and saved.
        String value = handleEmptyValue(newInputCache);
        if (valueRule != null && !TextUtils.isEmpty(value)) {
            DataRow row = dataProvider.getDataRow(cell);
            // With no data row the value rule is skipped and only the field checks apply.
            if (row != null) {
                ValueRule.Result result = valueRule.validate(row, value);
                if (result.isFailing()) {
                    onSaveErrorData(result.getValueRule(), value);
                    // true reports that nothing was saved here; the dialog now decides.
                    return true;
                }
            }
        }
        String warning = checkField(value);
        // 提示用户输入不符合字段
        if (!warning.isEmpty()) {

            // Field warnings do not block the save outright: the dialog lets the user force it
            // through saveData.
            warning = warning + "\n \u662f\u5426\u9700\u8981\u5f3a\u5236\u4fdd\u5b58\u5f53\u524d\u503c\uff1f";

            showDialog_MS(warning, value);
        }// 正常情况下 提示信息为空
        else {
            // From here the result is saveData's: false after a successful save, true when it was
            // vetoed or failed.
            return saveData(value);
        }
        return true;
    }

    private boolean saveData(String value) {
        // The list view listener can veto the change by returning true; nothing is written then.
        if (listViewListen != null && listViewListen.beforeCellChange(cell, value)) {
            return true;
        }
        MZLog.MZStabilityLog("data保存，[" + structField.sFieldName + "]录入属性值：" + value);
        if (!dataProvider.setData(cell, value))
            Toast.makeText(context, "\u4fdd\u5b58\u5931\u8d25!",
                    Toast.LENGTH_LONG).show();
        else {
            mzListView.onCellValueChange(cell);
            hasModified = true;
            // The saved value becomes the field's last input, which handleEmptyValue uses the next
            // time the input is empty.
            if (structField.useLastInput) {
                structField.saveLastInput(value);
            }

            if (listViewListen != null)
                listViewListen.afterCellChanged(cell, value);
            return false;
        }
        return true;
    }

    @Override
    public boolean isLastInput() {
        // True when the data provider has no editable cell after the current one.
        return dataProvider.getNextEditableCell(cell) == null;
    }

    @Override
    public void next() {
        EditCell nextCell = getNextEditCellView(cell);
        if (nextCell != null) {
            // Nothing happens when there is no next editable cell.
            mzListView.onEditNextCell(nextCell);
        }
    }


    private EditCell getNextEditCellView(EditCell cell) {
        return dataProvider.getNextEditableCell(cell);
    }

    @Override
    public boolean onPanelInput(IBasePanel basePanel, String inputCache,
                                String displayCache) {
        // Runs on each panel input only to show a message; a value rule failure replaces the field
        // warning, and the result is always false.
        String warning = checkField(inputCache);

        if (valueRule != null && !TextUtils.isEmpty(inputCache)) {
            DataRow row = dataProvider.getDataRow(cell);
            ValueRule.Result result = valueRule.validate(row, inputCache);
            if (result.isFailing())
                warning = result.getErrorMessage();
        }

        basePanel.setErrorInfo(warning);
        return false;
    }

    private String checkField(String inputCache) {
        String warning = "";
        // 校验是否小数位超过限制
        if (structField.getInputType() == UniInputType.UniValueFormatDouble
                && checkDecimalDigits(inputCache)) {
            warning = "\u8f93\u5165\u5df2\u8d85\u51fa\u6700\u5927\u5c0f\u6570\u4f4d\uff08";
            warning += structField.iDecimalDigits;
            warning += "\uff09\uff0c\u6709\u53ef\u80fd\u4f1a\u5f71\u54cd\u5b57\u6bb5\u503c\u7684\u663e\u793a\u548c\u6570\u636e\u5165\u5e93\u3001\u4e0a\u4f20\u3002";
        }

        // 校验是否超出最大长度
        int maxLength = structField.iMaxLen;
        // A maximum length of 0 or less means no limit; this warning replaces the decimal warning
        // when both apply.
        if (maxLength > 0 && inputCache.length() > maxLength) {
            warning = "\u8f93\u5165\u957f\u5ea6\uff08" + inputCache.length();
            warning += "\uff09\u5df2\u8d85\u51fa\u6700\u5927\u957f\u5ea6\uff08" + maxLength;
            warning += "\uff09\uff0c\u6709\u53ef\u80fd\u5f71\u54cd\u6570\u636e\u5165\u5e93\u3001\u4e0a\u4f20\u3002";
        }
        return warning;
    }

    private boolean checkDecimalDigits(String inputCache) {

        // Counts digits after the last dot, e.g. "3.14159" with 2 allowed digits gives 7 - 2 = 5,
        // over the limit; input without a dot always passes.
        int dotIndex = inputCache.lastIndexOf('.');
        if (dotIndex == -1)
            return false;
        return inputCache.length() - (dotIndex + 1) > structField.iDecimalDigits;
    }

    private String handleEmptyValue(String value) {
        // Last input takes precedence over the default value when both are enabled.
        if (value.isEmpty()) {
            // 判断字段是否启用按上次录入
            if (structField.useLastInput)
                value = structField.getLastInput();// 获取上次录入的数据值
            else if (structField.bDefaultValue)// 判断字段是否设置默认值
                value = structField.defaultValue;//获取默认值
        }
        return value;
    }

    private void onSaveErrorData(ValueRule valueRule, String value) {
        int saveErrorValueType = valueRule.getHandleErrorType();
        // DO_NOT_SAVE shows a message with only a confirm button; any other handling type asks
        // whether to save anyway.
        if (saveErrorValueType == ValueRule.DO_NOT_SAVE) {
            String errorMessage = valueRule.getErrorMessage()
                    + "\n \u5f53\u524d\u5b57\u6bb5\u503c\u4e0d\u5141\u8bb8\u4fdd\u5b58!";
            showDialog_DNS(errorMessage);
        } else {
            String errorMessage = valueRule.getErrorMessage()
                    + "\n \u662f\u5426\u9700\u8981\u5f3a\u5236\u4fdd\u5b58\u5f53\u524d\u7684\u503c\uff1f";
            showDialog_MS(errorMessage, value);
        }
    }

    /**
     * 是否保存
     *
     * @param errorMessage 提示信息
     */
    private void showDialog_MS(final String errorMessage, final String value) {

        String appName = MapzoneConfig.getInstance().getAppName();
        AlertDialogBuild builder = new AlertDialogBuild(context, appName,
                AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);

        builder.setMessage(errorMessage).setNegativeButton
                        ("\u53d6\u6d88", null)
                .setPositiveButton("\u786e\u5b9a",
                        new DialogInterface
                                .OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The forced save skips the rule and field checks, then closes the
                                // last open panel.
                                saveData(value);
                                InputTemplate.closeLastPanel();
                            }
                        })
                .setCancelable(false);
        AlertDialog dialog = builder.create();
        // Together with setCancelable(false), the user must pick a button to leave the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

    }

    /**
     * 不予保存
     *
     * @param errorMessage 提示信息
     */
    private void showDialog_DNS(final String errorMessage) {
        String appName = MapzoneConfig.getInstance().getAppName();
        AlertDialogBuild builder = new AlertDialogBuild(context, appName,
                AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
        builder.setMessage(errorMessage).setCancelable(false);
        final AlertDialog dialog = builder.create();

        builder.setButtonListen(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismisses the dialog without saving the refused value.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public void initData(TextView cellView, EditCell cell) {
        this.cell = cell;
        structField = cell.getStructField();
        // The rule is found by the field's table and field name; a null result turns rule checks
        // off.
        valueRule = ValueRuleManager.getInstance().getRule(
                structField.dbTableName, structField.sFieldName);
    }

    public boolean hasModified() {
        return hasModified;
    }
}
