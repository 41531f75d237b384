/*
 * Persists a Drive account name and a folder id in private shared preferences, and holds an OAuth2
 * credential with the full Drive scope. The account name lives in a file named "dropbox_prefs"
 * under "ACCOUNT_NAME". The folder id lives in a separate file, "App_Folder", under a key of the
 * same name. The constructor creates the credential but selects no account on it, and getAPI
 * returns it as is.
 */
package com.miretor.callrecorder.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.services.drive.DriveScopes;

public class GoogleDrivePref {

    private static final String GDRIVE_ACCOUNT_NAME = "ACCOUNT_NAME";
    private static final String GDRIVE_APP_FOLDERID = "App_Folder";
    private static final String GDRIVE_APP_FOLDER_NAME = "App_Folder";

    private static final String GDRIVE_ACCOUNT_PREFS_NAME = "dropbox_prefs";

    private Context ctx;
    GoogleAccountCredential credential;

    public GoogleDrivePref(Context ctx) {
        this.ctx = ctx;
        this.credential = GoogleAccountCredential.usingOAuth2(ctx,
                DriveScopes.DRIVE);
    }

    public String getAccountName() {
        SharedPreferences prefs = ctx.getSharedPreferences(
                GDRIVE_ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
        // Returns null when no account name has been stored.
        return prefs.getString(GDRIVE_ACCOUNT_NAME, null);
    }

    public void storeAccountName(String accountName) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                GDRIVE_ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putString(GDRIVE_ACCOUNT_NAME, accountName);
        edit.commit();
    }

    /**
     * clear() wipes every key in "dropbox_prefs"; the folder id survives because it is kept in a
     * different preferences file.
     */
    public void clearAccount() {
        SharedPreferences prefs = ctx.getSharedPreferences(
                GDRIVE_ACCOUNT_PREFS_NAME, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.clear();
        edit.commit();
    }

    public void setFolderId(String folderId) {
        SharedPreferences prefs = ctx.getSharedPreferences(
                GDRIVE_APP_FOLDERID, Context.MODE_PRIVATE);
        Editor edit = prefs.edit();
        edit.putString(GDRIVE_APP_FOLDER_NAME, folderId);
        edit.commit();
    }

    public String getFolderId() {
        SharedPreferences prefs = ctx.getSharedPreferences(
                GDRIVE_APP_FOLDERID, Context.MODE_PRIVATE);
        // Returns null when no folder id has been stored.
        return prefs.getString(GDRIVE_APP_FOLDER_NAME, null);
    }

    public GoogleAccountCredential getAPI() {
        return credential;
    }

}
