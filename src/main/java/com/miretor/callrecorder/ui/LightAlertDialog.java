/*
 * Creates alert dialogs and dialog builders with the light Holo theme on API 14 and later, and the
 * default theme below that. The constructors are private, so these factory methods are the only
 * way to create either one.
 */
package com.miretor.callrecorder.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Build;

public class LightAlertDialog extends AlertDialog {

    public static AlertDialog create(Context context) {
        int sdkInt = Build.VERSION.SDK_INT;
        if (sdkInt >= 14) {
            return new LightAlertDialog(context, THEME_HOLO_LIGHT);
        } else {
            return new LightAlertDialog(context);
        }
    }

    private LightAlertDialog(Context context, int themeInt) {
        super(context, themeInt);
    }

    private LightAlertDialog(Context context) {
        super(context);
    }

    /**
     * The builder repeats the same version check so dialogs made through either path look alike.
     */
    public static class Builder extends AlertDialog.Builder {

        public static Builder create(Context context) {
            int sdkInt = Build.VERSION.SDK_INT;
            if (sdkInt >= 14) {
                return new Builder(context, THEME_HOLO_LIGHT);
            } else {
                return new Builder(context);
            }
        }

        private Builder(Context context) {
            super(context);
        }

        private Builder(Context context, int themeInt) {
            super(context, themeInt);
        }
    }
}
