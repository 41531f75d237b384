/*
 * Preference screen that links the call recorder to a Google Drive account and uploads recordings
 * not yet marked as synced. On creation it restores a stored account name into a credential and a
 * Drive client. Without one, the login preference opens the account picker, and onActivityResult
 * then builds the client and, on a background thread, finds or creates a folder titled Auto Call
 * Recorder and stores its id. The sync preference starts one upload thread per unsynced History;
 * each thread inserts the file under that folder and marks the record synced through DataManager.
 * The static service and folderId fields are read by these threads, so uploads depend on the
 * restore or login path having set them first.
 */
package com.miretor.callrecorder.ui;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;
import com.actionbarsherlock.view.MenuItem;
import com.miretor.callrecorder.R;
import com.miretor.callrecorder.core.History;
import com.miretor.callrecorder.persistence.DataManager;
import com.miretor.callrecorder.sync.GoogleDrivePref;
import com.miretor.callrecorder.util.ApiUtils;
import com.miretor.callrecorder.util.Constants;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.FileContent;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.DriveScopes;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.google.api.services.drive.model.ParentReference;

import java.io.IOException;
import java.util.Arrays;

public class GDriveSettings extends SherlockPreferenceActivity {

    /** Request code to use when launching the resolution activity. */
    private static final int REQUEST_AUTHORIZATION = 2;

    /**
     * Request code for the account chooser. onActivityResult handles its result, and the chooser
     * is launched again under this code when authorization is refused.
     */
    private static final int REQUEST_ACCOUNT_PICKER = 1;
    private GoogleDrivePref drivePref;
    /**
     * Decides whether a click on the login preference logs out or picks an account. setLoggedIn
     * keeps it in step with the preference summaries.
     */
    private boolean mLoggedIn = false;
    private GoogleAccountCredential credential;
    private Preference prefLogin;
    private Preference prefSynced;
    /**
     * Static, so the Drive client is held at class level and is read from the background folder
     * and upload threads.
     */
    private static Drive service;
    /**
     * Drive id of the app folder, used as the parent of every upload. It stays null until it is
     * restored from preferences or set by createAppFolder.
     */
    private String folderId;
    private DataManager dataManager;
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.google_drive);

        setContentView(R.layout.ads_layout);
        drivePref = new GoogleDrivePref(this);
        // A stored account name means an earlier login, so the credential and client are rebuilt
        // from it without showing the picker.
        if (drivePref.getAccountName() != null) {
            credential = drivePref.getAPI();
            credential.setSelectedAccountName(drivePref.getAccountName());
            service = getDriveService(credential);
            mLoggedIn = true;
            folderId = drivePref.getFolderId();
        }
        dataManager = new DataManager();
        prefLogin = findPreference("gdrive_login");
        prefSynced = findPreference("gdrive_sync");
        prefLogin.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                if (mLoggedIn) {
                    logOut();

                } else {
                    chooseAccount();
                }
                return true;
            }
        });
        prefSynced.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                setSyncedData();
                return true;
            }
        });
        // Ads are set up only on API level 10 and above. Below that, adView stays null, which the
        // lifecycle methods check for.
        if (Build.VERSION.SDK_INT >= 10) {
            setAdsViewValues();
        }
        // Runs after the listeners are attached, so the login summary and the sync preference's
        // enabled state match the restored login.
        setLoggedIn(mLoggedIn);
        setActionBarValue();
    }

    private void setAdsViewValues() {
        adView = (AdView) this.findViewById(R.id.adView);
        // The ad stays hidden until one actually loads and is hidden again on failure, so an empty
        // ad slot takes no space.
        adView.setVisibility(View.GONE);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode)
            {
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded()
            {
                adView.setVisibility(View.VISIBLE);
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private void setActionBarValue() {
        ActionBar ab = getSupportActionBar();
        ab.setCustomView(R.layout.setting_actionbar);
        ab.setDisplayShowTitleEnabled(false);
        TextView textTitle = (TextView) ab.getCustomView().findViewById(R.id.textView);
        textTitle.setText(R.string.gdrive_title_cloud);
        ab.setIcon(getResources().getDrawable(R.drawable.rec_icon));
        ab.setDisplayShowCustomEnabled(true);
        ab.setHomeButtonEnabled(true);
        ab.setDisplayHomeAsUpEnabled(true);
    }

    private void chooseAccount() {
        // A fresh credential with the full Drive scope replaces any earlier one. onActivityResult
        // sets the chosen account on this same instance.
        credential =
                GoogleAccountCredential.usingOAuth2(this, DriveScopes.DRIVE);

        startActivityForResult(credential.newChooseAccountIntent(),
                REQUEST_ACCOUNT_PICKER);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        switch (requestCode) {
            case REQUEST_ACCOUNT_PICKER:
                // A canceled picker, or one that returns no extras, leaves the screen logged out.
                if (resultCode == Activity.RESULT_OK && data != null &&
                        data.getExtras() != null) {
                    String accountName =
                            data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                    if (accountName != null) {
                        credential.setSelectedAccountName(accountName);
                        service = getDriveService(credential);
                        setLoggedIn(true);
                        // The folder lookup starts before the account name is saved. If consent is
                        // still missing, the lookup can come back through REQUEST_AUTHORIZATION.
                        createAppFolder();
                        drivePref.storeAccountName(accountName);
                    }
                }
                break;
            // If the user declines the consent screen, the account picker is shown again. On
            // approval the app folder lookup runs again.
            case REQUEST_AUTHORIZATION:
                if (resultCode != Activity.RESULT_OK) {
                    startActivityForResult(credential.newChooseAccountIntent(),
                            REQUEST_ACCOUNT_PICKER);
                } else {
                    createAppFolder();
                }
                break;
        }
    }

    private void createAppFolder(){
        // The Drive calls run on their own thread because they do network I/O.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Searches for a folder with this exact title that is not in the trash. If
                    // several match, the first one returned is used.
                    FileList fileList = service.files().list().setQ("mimeType='application/vnd.google-apps.folder' and " +
                            "title = 'Auto Call Recorder' and" +
                            " trashed = false").execute();
                    // When nothing matches, a folder with that title is created and its returned
                    // id is stored.
                    if (fileList.getItems().size() == 0){
                        File body = new File();
                        body.setTitle("Auto Call Recorder");
                        body.setMimeType("application/vnd.google-apps.folder");
                        File file = service.files().insert(body).execute();
                        if (file != null) {
                            folderId = file.getId();
                            drivePref.setFolderId(folderId);
                        }
                    }else {
                        folderId = fileList.getItems().get(0).getId();
                        drivePref.setFolderId(folderId);
                    }
                } catch (UserRecoverableAuthIOException e) {
                    // A recoverable auth failure hands its intent to the system. Other I/O errors
                    // are only logged and leave folderId unchanged.
                    startActivityForResult(e.getIntent(), REQUEST_AUTHORIZATION);
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
        t.start();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home returns to SettingsController, and CLEAR_TOP removes any activities above
                // an existing instance of it.
                Intent intent = new Intent(getApplicationContext(), SettingsController.class)
                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    private void logOut() {
        AlertDialog.Builder aleBuilder = new AlertDialog.Builder(GDriveSettings.this);
        aleBuilder.setTitle(getString(R.string.dropbox_logout));
        aleBuilder.setPositiveButton(getString(R.string.message_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the login state and the stored account are cleared here. The next login
                // goes through the picker again.
                setLoggedIn(false);
                drivePref.clearAccount();
            }
        })
        .setNegativeButton(getString(R.string.message_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                return;
            }
        }).setCancelable(false);
        AlertDialog dialog = aleBuilder.create();
        dialog.show();
    }

    private void setLoggedIn(boolean loggedIn) {
        mLoggedIn = loggedIn;
        // Syncing is enabled only while logged in, so setSyncedData can be reached only when an
        // account has been chosen.
        if (loggedIn) {
            prefLogin.setSummary(R.string.login_gdrive_out);
            prefSynced.setEnabled(true);
        } else {
            prefLogin.setSummary(R.string.login_gdrive_in);
            prefSynced.setEnabled(false);
        }
    }

    private Drive getDriveService(GoogleAccountCredential credential){
        // The root URL can be overridden with the drive.root.url system property; otherwise the
        // library's default URL is used.
        return  new Drive.Builder(AndroidHttp.newCompatibleTransport(), new GsonFactory(), credential)
                .setRootUrl(System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL))
                .build();
    }

    private void setSyncedData() {
        final ProgressDialog pDialog = new ProgressDialog(this);
        pDialog.setMessage("Synchronizing data ...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(true);
        pDialog.show();
        Handler handler = new Handler();
        // The dialog closes after one second whatever the upload progress, because the uploads run
        // on separate threads.
        handler.postDelayed(new Runnable() {

            public void run() {
                pDialog.dismiss();
            }
        }, 1000);
        // With no network, nothing is uploaded and nothing is shown beyond the brief dialog.
        if (ApiUtils.isNetworkAvailables(this)) {
            try {
                for (History history: dataManager.getHistoriesBySynced(false)) {
                    // The local path is the recorder folder constant plus the History object id.
                    // Each file gets its own upload thread.
                    saveFileToDrive(Constants.CALL_RECORDER_Folder + history.getObjectId(), history);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void saveFileToDrive(final String filePath, final History history) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    java.io.File fileContent = new java.io.File(filePath);
                    // Every recording is sent as audio/3gp. Its Drive title is the last segment of
                    // the local path.
                    FileContent mediaContent = new FileContent("audio/3gp", fileContent);

                    File body = new File();
                    body.setTitle(fileContent.getName());
                    body.setMimeType("audio/3gp");
                    body.setParents(Arrays.asList(new ParentReference().setId(folderId)));

                    File file =  service.files().insert(body, mediaContent).execute();
                    // A History is marked synced and stored only when Drive returns a file, so a
                    // failed upload is picked up again by the next sync.
                    if (file != null) {
                        history.setSynced(true);
                        dataManager.storeHistory(history);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    public void onPause()
    {
        // The ad is paused before the superclass pause, and destroyed before super.onDestroy, so
        // it stops before the activity does.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
