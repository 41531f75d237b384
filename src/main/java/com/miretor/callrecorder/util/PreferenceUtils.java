/*
 * Reads and writes the app's flags in the default shared preferences of the static application
 * context, so it works only after the application's onCreate. Every setter commits synchronously,
 * and each call fetches the preferences again instead of keeping them. The banner pair works
 * together: updateBannerTime records when an interstitial was shown, and showBanner compares the
 * current time with that record.
 */
package com.miretor.callrecorder.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.miretor.callrecorder.CallRecorderApplication;

/**
 * The app's flags, kept in its default shared preferences.
 */
public class PreferenceUtils {

    /** The least time between two interstitials. */
    public static final long BANNER_INTERVAL = 30 * 60 * 1000;

    private static final String CHECKBOX_VISIBLE = "checkbox_visible";
    private static final String CHECKED = "checked";
    private static final String ON_OFF = "on_off";
    private static final String AUTO_CLOUD = "auto_cloud";
    private static final String LANGUAGES = "languages";
    private static final String BANNER_TIME = "banner_time";

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(CallRecorderApplication.getAppContext());
    }

    /** True while the list is not in delete mode. */
    public static void setCheckBoxVisible(boolean visible) {
        prefs().edit().putBoolean(CHECKBOX_VISIBLE, visible).commit();
    }

    public static boolean isCheckBoxVisible() {
        // Defaults to true, so the list starts out of delete mode.
        return prefs().getBoolean(CHECKBOX_VISIBLE, true);
    }

    /** The select-all state in delete mode. */
    public static void setChecked(boolean checked) {
        prefs().edit().putBoolean(CHECKED, checked).commit();
    }

    public static boolean isChecked() {
        return prefs().getBoolean(CHECKED, false);
    }

    /** The recording switch. */
    public static void setOnOff(boolean on) {
        prefs().edit().putBoolean(ON_OFF, on).commit();
    }

    public static boolean isOnOff() {
        return prefs().getBoolean(ON_OFF, false);
    }

    /** Written by the auto-cloud checkbox of the settings screen. */
    public static boolean isAutoCloud() {
        return prefs().getBoolean(AUTO_CLOUD, false);
    }

    /** The chosen language code, or "ln" when none is chosen. */
    public static String getLanguage() {
        return prefs().getString(LANGUAGES, "ln");
    }

    /** True when no interstitial was shown yet, or BANNER_INTERVAL has passed since. */
    public static boolean showBanner() {
        long time = prefs().getLong(BANNER_TIME, 0);
        // Example: shown at 1,000,000 ms and asked at 2,700,000 ms gives 1,700,000, which is below
        // 1,800,000, so false; asked at 2,800,000 ms it is true. A stored 0 counts as never shown.
        return time == 0 || System.currentTimeMillis() - time >= BANNER_INTERVAL;
    }

    public static void updateBannerTime() {
        prefs().edit().putLong(BANNER_TIME, System.currentTimeMillis()).commit();
    }
}
