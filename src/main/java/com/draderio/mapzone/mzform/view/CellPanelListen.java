/*
 * Base listener that validates and saves the value typed into a form cell's input panel. initData
 * must be called first, because it supplies the field definition, data row and optional ValueRule
 * that the other methods read. onPanelInput shows length, decimal or rule errors while the user
 * types. checkValue decides on commit whether to proceed, warn or ask, and opens dialogs whose
 * confirm button calls the subclass's checkAndSaveData. saveData writes a changed value to the row
 * and records it in the last-input and history stores, while subclasses supply the cell view and
 * the final save step.
 */
package com.draderio.mapzone.mzform.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.draderio.mapzone.data.core.DataRow;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.IBasePanelListen;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.mzform.valuerule.ValueRule;
import com.draderio.mapzone.uniform.core.IUniViewContainer;
import com.draderio.mapzone.uniform.core.UniForm;
import com.draderio.mapzone.uniform.core.UniInputType;
import com.draderio.mapzone.uniform.core.UniValueCell;
import com.draderio.mapzone.uniform.panel.utils.TextHistoryManager;
import com.draderio.mapzone.utils.AlertDialogBuild;
import com.draderio.mapzone.utils.AlertDialogs;
import com.calvira.dradavo.utils.MZLog;
import com.calvira.dradavo.utils.MapzoneConfig;

public abstract class CellPanelListen implements IBasePanelListen {
    /**
     * Holds the truncation warning while it is open so that repeated checks do not stack dialogs;
     * it is cleared on dismiss and by initData.
     */
    private AlertDialog alertDialog;

    protected StructField structField;
    protected DataRow     dataRow;
    protected ValueRule   valueRule;
    protected boolean     isModified;
    protected Context context;

    public CellPanelListen(Context context) {
        this.isModified = false;
        this.context = context;
    }

    @Override
    public boolean onPanelInput(IBasePanel basePanel, String oldText, String newText) {
        // A failing rule message replaces the length or decimal message, and rules are skipped for
        // empty text; the method always returns false.
        String msg = checkField(newText);
        if (this.valueRule != null && !TextUtils.isEmpty(newText)) {
            ValueRule.Result result = valueRule.validate(dataRow, newText);
            if (result.isFailing()) {
                msg = result.getErrorMessage();
            }
        }
        basePanel.setErrorInfo(msg);
        return false;
    }

    /**
     * Returns an empty string when the value fits. When both the decimal and the length limits are
     * exceeded, only the length message comes back because it is assigned last; the suffix depends
     * on whether the config truncates over-long input.
     */
    public String checkField(String inputCache) {
        boolean isInterception = MapzoneConfig.getInstance().isBeyondLengthForcedInterception();
        String t = "";
        if (structField.getInputType() == UniInputType.UniValueFormatDouble && checkDecimalDigits(inputCache)) {
            t = "输入内容已超出字段限制的小数位数(" + structField.iDecimalDigits + ")";
            if (isInterception) {
                t = t + "，多余的小数位数会被自动截断。";
            } else {
                t = t + "，有可能会影响字段值的显示和数据入库、上传。";
            }
        }
        int maxLen = structField.iMaxLen;
        // A maxLen of zero or less means no length limit; for example, maxLen 5 and "abcdefg"
        // report length 7 over limit 5.
        if (maxLen > 0 && inputCache.length() > maxLen) {
            t = "输入内容长度(" + inputCache.length() + ")已超出字段限制长度(" + maxLen + ")";
            if (isInterception) {
                t = t + "，超出的部分会被自动截断。";
            } else {
                t = t + "，有可能影响数据入库、上传。";
            }
        }
        return t;
    }

    /**
     * Returns the stored value, or null when the value after empty handling equals what the row
     * already holds, in which case nothing is written, logged or added to history.
     */
    public String saveData(String columnValue, String valueName) {
        // 本次设置的值
        String _columnValue = columnValue;
        // 空值处理
        _columnValue = handleEmptyValue(_columnValue);
        // 取得之前的值
        final String old_value = dataRow.getValue(structField.sFieldName);
        // 是否有变化
        if (_columnValue.equals(old_value)) {
            _columnValue = null;
        } else {
            MZLog.MZStabilityLog("data保存，[" + structField.sFieldName + "],录入属性值：" + _columnValue);
            isModified = true;
            dataRow.setValue(structField.sFieldName, _columnValue);
            dataRow.save(structField.sFieldName);
            // 主键字段删除SQLite中的数据
            if (dataRow.isKeyField(structField.sFieldName)) {
                // When the changed field is a key field, the row's database record is deleted
                // after the save above.
                dataRow.deleteInDB();
            }
            // 更新上次输入值
            if (structField.useLastInput) {
                structField.saveLastInput(_columnValue);
            }
            handleHistory(getCellView(), valueName);
        }
        return _columnValue;
    }

    /**
     * Returns -1 when a dialog now owns the decision, 1 when an over-limit value is to be
     * truncated and the warning is shown or already showing, and 0 when nothing is wrong. Rule
     * failures with ORDINARY_SAVE handling do not block and fall through to the length checks.
     */
    public int checkValue(String columnValue, String cellLabel) {
        if (valueRule != null && !TextUtils.isEmpty(columnValue)) {
            ValueRule.Result result = valueRule.validate(dataRow, columnValue);
            if (result.isFailing() && result.getValueRule().getHandleErrorType() != ValueRule.ORDINARY_SAVE) {
                onSaveErrorData(result.getValueRule(), columnValue, cellLabel);
                return -1;
            }
        }
        String message = checkField(columnValue);
        // 检查值，如果不为空，提示超出限制
        if (!message.isEmpty()) {
            boolean isInterception = MapzoneConfig.getInstance().isBeyondLengthForcedInterception();
            // 自动截断
            if (isInterception) {
                // An open warning means the check is being repeated, so the dialog is not shown
                // again but the result is still 1.
                if (alertDialog != null) {
                    return 1;
                } else {
                    String appName = MapzoneConfig.getInstance().getAppName();
                    alertDialog = AlertDialogs.getInstance().showAlertDialog(context, appName, message);
                    alertDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            alertDialog = null;
                        }
                    });
                    return 1;
                }
            } else {
                String message_ = message + "\n 是否需要强制保存当前的值？";
                showDialog_MS(message_, columnValue, cellLabel);
                return -1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Numeric fields are returned unchanged, and other fields are cut to their first iMaxLen
     * characters, which requires the value to be at least that long.
     */
    public String forcedInterceptionValue(String value) {
        String result = value;
        if (!isNumber(structField)) {
            result = value.substring(0, structField.iMaxLen);
        }
        return result;
    }

    /**
     * Counts the digits after the last dot: "3.1415" with iDecimalDigits 2 gives 4 > 2, so it
     * returns true, and a value without a dot is never flagged.
     */
    private boolean checkDecimalDigits(String inputCache) {
        int index = inputCache.lastIndexOf('.');
        return index != -1 && inputCache.length() - (index + 1) > structField.iDecimalDigits;
    }

    private boolean isNumber(StructField structField) {
        UniInputType inputType = structField.getInputType();
        return inputType == UniInputType.UniValueFormatDouble || inputType == UniInputType.UniValueFormatInt;
    }

    public void onSaveErrorData(final ValueRule valueRule, final String columnValue, final String cellLabel) {
        final int SaveErrorValueType = valueRule.getHandleErrorType();
        // DO_NOT_SAVE shows a dialog that only informs, while any other handling type asks whether
        // to force the save.
        if (SaveErrorValueType == ValueRule.DO_NOT_SAVE) {
            String message1 = valueRule.getErrorMessage() + "\n 当前字段值不允许保存!";
            showDialog_DNS(message1, cellLabel);
            return;
        } else {
            String message2 = valueRule.getErrorMessage() + "\n 是否需要强制保存当前的值？";
            showDialog_MS(message2, columnValue, cellLabel);
            return;
        }
    }

    /**
     * The dialog cannot be dismissed by back or by an outside touch, so the user must choose.
     * Confirming re-runs the subclass save with popInvalidMessage false and closes the last panel,
     * while cancelling only closes the dialog.
     */
    public void showDialog_MS(String message, final String columnValue, final String cellLabel) {
        String appName = MapzoneConfig.getInstance().getAppName();
        AlertDialogBuild builder = new AlertDialogBuild(context, appName, AlertDialogBuild.DIALOG_TYPE_CONFIRM_AND_CANCEL);
        builder.setMessage(message).setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        checkAndSaveData(columnValue, cellLabel, false);
                        // 关闭之前的panel
                        InputTemplate.closeLastPanel();
                    }
                }).setCancelable(false);
        AlertDialog dlg = builder.create();
        dlg.setCanceledOnTouchOutside(false);
        dlg.show();
    }

    public void showDialog_DNS(String message, final String cellLabel) {
        String appName = MapzoneConfig.getInstance().getAppName();
        final AlertDialogBuild builder = new AlertDialogBuild(context, appName, AlertDialogBuild.DIALOG_TYPE_ONLY_SHOW_CONFIRM);
        builder.setMessage(message).setCancelable(false);
        final AlertDialog dlg = builder.create();

        // The listener is attached after create so that it can reference the created dialog, which
        // its single button dismisses without saving.
        builder.setButtonListen(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    /**
     * Only an empty value is replaced, and the field's last input takes precedence over its
     * default; if neither applies, the empty string is kept.
     */
    private String handleEmptyValue(String value) {
        if (value.isEmpty()) {
            if (structField.useLastInput) {
                value = structField.getLastInput();
            } else if (structField.bDefaultValue) {
                value = structField.defaultValue;
            }
        }
        return value;
    }

    protected abstract void checkAndSaveData(String value, String cellLabel, boolean popInvalidMessage);

    /**
     * 应用规则
     *
     * @param value
     */
    public void applyRule(UniValueCell cell, String value) {
        // Cells not attached to a form are ignored. Otherwise the value is set in the container
        // before the form's rules are applied, which happens only when the container is a UniForm.
        if (cell.getForm() == null) {
            return;
        }
        IUniViewContainer formView = cell.getContainer();
        // 将字段值设置进去
        formView.setValue(cell, value);
        if (formView instanceof UniForm) {
            UniForm form = (UniForm) formView;
            form.applyRule(cell);
        }
    }

    /**
     * 处理历史记录
     *
     * @param cellValue
     */
    private void handleHistory(TextView textView, String cellValue) {
        // Without a view, no history is recorded.
        if (textView == null) {
            return;
        }
        boolean isShowHistory = HistoryCheckUtils.isShowHistory(structField.dbTableName, structField.sFieldName);
        if (isShowHistory) {
            // History is stored under table and field joined by a dash, so table "T1" and field
            // "NAME" give "T1-NAME", and afterwards only CellEditText views refresh their icon.
            String history_name = structField.dbTableName + "-" + structField.sFieldName;
            TextHistoryManager.getInstance().saveHistoryRecord(history_name, cellValue);
            if (textView instanceof CellEditText) {
                CellEditText cview = (CellEditText) textView;
                cview.refreshHistory();
            }
        }
    }

    public abstract TextView getCellView();

    /**
     * Becomes true once any saveData call has written a changed value; initData does not reset it.
     */
    public boolean hasModified() {
        return isModified;
    }

    public void initData(StructField structField, DataRow rowData, ValueRule valueRule) {
        this.structField = structField;
        this.dataRow = rowData;
        this.valueRule = valueRule;
        // Resetting the dialog reference lets a reused listener show a truncation warning for the
        // new field.
        this.alertDialog = null;
    }
}
