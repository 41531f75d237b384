/*
 * Builds one Dropbox API session per instance. The session is linked when both stored access keys
 * exist and unlinked otherwise. The keys live in a private preferences file that storeKeys and
 * clearKeys edit. The constructor reads the keys only once, so a new Dropbox must be made to see
 * later changes, as the tests do.
 */
package com.miretor.callrecorder.sync;

import android.content.Context;
import android.content.SharedPreferences;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;

/**
 * Builds the Dropbox API from the app's key pair and, once linked, the stored access keys.
 */
public class Dropbox {

    private static final String APP_KEY = "callrecorder-app-key";
    private static final String APP_SECRET = "callrecorder-app-secret";

    /** Dropbox's own file: GoogleDrivePref.clearAccount wipes "dropbox_prefs" whole. */
    private static final String KEYS_PREFS = "dropbox_keys";
    private static final String ACCESS_KEY = "ACCESS_KEY";
    private static final String ACCESS_SECRET = "ACCESS_SECRET";

    private final SharedPreferences prefs;
    private final DropboxAPI<AndroidAuthSession> api;

    public Dropbox(Context context) {
        prefs = context.getSharedPreferences(KEYS_PREFS, Context.MODE_PRIVATE);
        AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
        String key = prefs.getString(ACCESS_KEY, null);
        String secret = prefs.getString(ACCESS_SECRET, null);
        AndroidAuthSession session;
        // Both parts must be present; with only one of them the session starts unlinked.
        if (key != null && secret != null) {
            session = new AndroidAuthSession(appKeys, new AccessTokenPair(key, secret));
        } else {
            session = new AndroidAuthSession(appKeys);
        }
        api = new DropboxAPI<AndroidAuthSession>(session);
    }

    public DropboxAPI<AndroidAuthSession> getAPI() {
        return api;
    }

    public boolean isLinked() {
        return api.getSession().isLinked();
    }

    public void storeKeys(String key, String secret) {
        // commit writes synchronously, so a Dropbox built right after sees the keys.
        prefs.edit().putString(ACCESS_KEY, key).putString(ACCESS_SECRET, secret).commit();
    }

    public void clearKeys() {
        // Removes every entry in this preferences file, not only the two access keys.
        prefs.edit().clear().commit();
    }
}
