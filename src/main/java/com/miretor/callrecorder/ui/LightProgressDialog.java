/*
 * Builds indeterminate spinner dialogs, with the Holo Light theme from API level 14 up and the
 * default theme below. The constructors are private, so create is the only way in. The dialog is
 * returned without being shown, so callers call show themselves.
 */
package com.miretor.callrecorder.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Build;

/**
 * Indeterminate progress dialog with the same API 14 Holo Light switch as LightAlertDialog.
 */
public class LightProgressDialog extends ProgressDialog {

    public static AlertDialog create(Context context, int resId) {
        return create(context, context.getResources().getString(resId));
    }

    public static AlertDialog create(Context context, CharSequence message) {
        ProgressDialog dialog;
        // Checked at run time because THEME_HOLO_LIGHT needs API level 14.
        if (Build.VERSION.SDK_INT >= 14) {
            dialog = new LightProgressDialog(context, THEME_HOLO_LIGHT);
        } else {
            dialog = new LightProgressDialog(context);
        }
        dialog.setMessage(message);
        dialog.setIndeterminate(true);
        dialog.setProgressStyle(STYLE_SPINNER);
        return dialog;
    }

    private LightProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    private LightProgressDialog(Context context) {
        super(context);
    }
}
