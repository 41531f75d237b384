/*
 * Small accessors that reach the display, the application and its sync service from an activity or
 * a context.
 */
package com.miretor.callrecorder.util;

import android.app.Activity;
import android.content.Context;
import android.view.Display;

import com.miretor.callrecorder.CallRecorderApplication;
import com.miretor.callrecorder.ui.AutoSyncService;

public class ServiceUtils {

    public static Display getDisplay(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay();
    }

    public static CallRecorderApplication getCallRecorderApplication(Activity activity) {
        // Casts the activity's application; an application of any other class throws
        // ClassCastException.
        return (CallRecorderApplication) activity.getApplication();
    }

    /** The sync service the application has bound, or null while none is bound. */
    public static AutoSyncService getSyncService(Context context) {
        // Goes through the application context, so any context of the app works, including a
        // service or a receiver.
        return ((CallRecorderApplication) context.getApplicationContext()).getSyncService();
    }
}
