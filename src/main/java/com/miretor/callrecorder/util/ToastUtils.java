/*
 * Shows a long-duration toast, through the Toaster helper for activities or a plain Toast for any
 * other context.
 */
package com.miretor.callrecorder.util;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.github.kevinsawicki.wishlist.Toaster;

public class ToastUtils {

    public static void show(Activity activity, String text) {
        Toaster.showLong(activity, text);
    }

    public static void show(Activity activity, int textId) {
       // A null activity shows nothing, because getString cannot be called on it.
       if(activity!=null){
           show(activity, activity.getString(textId));
       }

    }

    public static void show(Context context, String text) {
        Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
        toast.show();
    }

}
