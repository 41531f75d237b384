/*
 * Answers whether the device has a connected network right now.
 */
package com.miretor.callrecorder.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ApiUtils {

    /** True when the active network is connected. */
    public static boolean isNetworkAvailables(Context context) {
        ConnectivityManager manager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active; the method then returns false.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
