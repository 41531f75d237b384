/*
 * Keeps the Google account name chosen for Drive in the private "grive_prefs" preferences file
 * and, when a name is stored, builds a Drive client authorized for that account. The static
 * helpers store, read and clear the name. The constructor reads it, creates an OAuth2 credential
 * with the full Drive scope, selects the account and builds the client through getDriveService.
 * The client sits in a static field, so every instance shares the last one built, and getService
 * returns null until some instance has been constructed with a stored name.
 */
package com.miretor.callrecorder.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;

public class GoogleDrive {

	GoogleAccountCredential credential;
	private static Drive service;
	private Context context;

	private static final String GDRIVE_ACOUNT_NAME = "ACOUNT_NAME";
	private static final String GDRIVE_PREFS = "grive_prefs";

	public GoogleDrive(Context context) {
		this.context = context;
		// With no stored name, credential stays null and the shared static client is left as it
		// was.
		if (getAccountName(context) != null) {
			credential = GoogleAccountCredential.usingOAuth2(context,
					DriveScopes.DRIVE);
			credential.setSelectedAccountName(getAccountName(context));
			service = getDriveService(credential);
		}
	}

	public static void storeAccountName(Context context, String acountName) {
		SharedPreferences prefs = context.getSharedPreferences(GDRIVE_PREFS,
				Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		edit.putString(GDRIVE_ACOUNT_NAME, acountName);
		edit.commit();
	}

	public static String getAccountName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(GDRIVE_PREFS,
				Context.MODE_PRIVATE);
		return prefs.getString(GDRIVE_ACOUNT_NAME, null);
	}

	public static void clearAccountName(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(GDRIVE_PREFS,
				Context.MODE_PRIVATE);
		Editor edit = prefs.edit();
		// clear() removes every key in "grive_prefs", not only the account name; commit writes
		// synchronously.
		edit.clear();
		edit.commit();
	}

	public Drive getDriveService(GoogleAccountCredential credential) {
		// The "drive.root.url" system property can redirect the client to another root URL;
		// without it the library default is used.
		return new Drive.Builder(AndroidHttp.newCompatibleTransport(),
				new GsonFactory(), credential)
				.setRootUrl(System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL)).build();
	}

	public Drive getService() {
		return service;
	}

	public GoogleAccountCredential getCredential() {
		return this.credential;
	}
}
