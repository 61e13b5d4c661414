/*
 * Turns a tap on a TextView cell into an input panel for that cell. onClick first closes any open
 * panel; bindingPanel then checks the cell's YN state and asks the subclass hooks whether to stop,
 * only focus the view, or go on. When it goes on, it hands the field, the current value and, for
 * dictionary-type fields, a dictionary to InputTemplate along with the stored panel listener.
 * editCellView runs before the panel is bound, so a subclass can prepare its panel listener there.
 */
package com.draderio.mapzone.mzlistview_new.editlist;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.draderio.R;
import com.draderio.mapzone.data.core.StructField;
import com.draderio.mapzone.data.dictionary.Dictionary;
import com.draderio.mapzone.mzform.panel.IBasePanel;
import com.draderio.mapzone.mzform.panel.IBasePanelListen;
import com.draderio.mapzone.mzform.panel.InputTemplate;
import com.draderio.mapzone.mzlistview_new.Cell;
import com.draderio.mapzone.uniform.core.UniInputType;

public abstract class BaseCellListen implements View.OnClickListener {
    /**
     * Passed to every panel this listener opens; it stays null until set through the constructor
     * or setPanelListen.
     */
    private IBasePanelListen panelListen;

    public BaseCellListen() {
    }

    public BaseCellListen(IBasePanelListen panelListen) {
        this.panelListen = panelListen;
    }

    public void setPanelListen(IBasePanelListen panelListen) {
        this.panelListen = panelListen;
    }

    @Override
    public void onClick(View view) {
        // A new panel opens only when none is showing or the showing one agrees to close; if
        // close() returns false the tap is ignored.
        IBasePanel panel = InputTemplate.getCurrentPanel();
        if (panel == null || panel.close())
            bindingPanel(view, false);
    }

    private void bindingPanel(View view, boolean isForcedInput) {
        // Only TextView cells are handled, and their tag must hold the EditCell.
        if (!(view instanceof TextView))
            return;

        TextView textView = (TextView) view;
        EditCell cell = (EditCell) textView.getTag();
        StructField structField = cell.getStructField();

        boolean canInput = false;
        // A forced call comes from the confirmation dialog and skips the YN state check, which
        // would otherwise show that dialog again.
        if (isForcedInput)
            canInput = true;
        else
            canInput = checkYNState(textView, cell);

        if (!canInput)
            return;
        // A result of 1 stops here, 2 only marks the view as focused without a panel, and any
        // other value goes on to open one.
        int nType = beforeShowPanel(textView, cell);
        if (nType == 1)
            return;
        else if (nType == 2) {
            onViewHasFocus(textView, cell);
            return;
        }
        editCellView(textView, cell);

        Dictionary dictionary = null;
        String data = getCellValue(cell);
        // Only these three input types get a dictionary; all others pass null.
        if (structField.getInputType() == UniInputType.UniValueFormatLevelDictionary
                || structField.getInputType() == UniInputType.UniValueFormatNoLevelDictionary
                || structField.getInputType() == UniInputType.UniValueFormatTreeCategorg) {
            dictionary = getDictionary(cell);
        }
        InputTemplate.bindingPanel(textView, structField, data, panelListen, dictionary);

    }

    public abstract int beforeShowPanel(TextView textView, EditCell cell);

    public abstract void editCellView(TextView textView, EditCell cell);

    public abstract void onViewHasFocus(TextView textView, EditCell cell);

    public abstract String getCellValue(Cell cell);

    private boolean checkYNState(View view, EditCell cell) {
        boolean canInput = false;
        // NORMAL and NOTNULL allow input at once; READONLY shows a toast and WARNING_WRITE a
        // dialog, both returning false; any other state returns false without a message.
        switch (cell.getYNState()) {
            case EditCell.YNSTATE_NORMAL:
            case EditCell.YNSTATE_NOTNULL:
                canInput = true;
                break;
            case EditCell.YNSTATE_READONLY:
                Toast.makeText(view.getContext(), R.string.not_edit_warning_toast, Toast.LENGTH_LONG).show();
                break;
            case EditCell.YNSTATE_WARNING_WRITE:
                showDialog(view);
                break;
        }
        return canInput;
    }

    private void showDialog(final View view) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view
                .getContext());
        builder.setMessage(R.string.not_edit_warning_dialog).setTitle("\u63d0\u793a");

        builder.setPositiveButton("\u786e\u8ba4",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        // Confirming reruns bindingPanel with forced input, so the panel opens
                        // only after the user agrees.
                        bindingPanel(view, true);
                    }
                });
        builder.setNegativeButton("\u53d6\u6d88", null);
        builder.create().show();
    }

    public abstract Dictionary getDictionary(Cell cell);
}
