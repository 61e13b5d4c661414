package cn.dradavo.mapzone.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A waiting dialog with a message.
 */
public class MzProgressDialog extends ProgressDialog {

    public MzProgressDialog(Context context, String message) {
        super(context);
        setMessage(message);
    }
}
