/*
 * Drives the Google Drive settings screen under Robolectric. A fresh DriveServer is started before
 * each test and stopped after it, and one Google account is registered with the shadow
 * AccountManager. Row 0 of the preference list logs in or out and row 1 syncs. login() answers the
 * account chooser that the screen starts, then polls until a folder id is stored. The tests read
 * results back through their own GoogleDrivePref and compare them with the files the server lists,
 * so they pass only if the screen writes to the same preferences.
 */
package com.miretor.callrecorder.ui;

import static com.miretor.callrecorder.TestSupport.bytes;
import static com.miretor.callrecorder.TestSupport.lifecycleBelowApi10;
import static com.miretor.callrecorder.TestSupport.store;
import static com.miretor.callrecorder.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.miretor.callrecorder.R;
import com.miretor.callrecorder.persistence.DataManager;
import com.miretor.callrecorder.sync.GoogleDrivePref;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.Map;

import drive.DriveServer;

@RunWith(RobolectricTestRunner.class)
public class GDriveSettingsTest {

    /**
     * Used both as the registered account and as the name the chooser hands back, so after login
     * getAccountName must return exactly this.
     */
    private static final String ACCOUNT = "caller@example.com";

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Built on the application context before setUp runs. It reads and clears the same stored
     * account and folder id that the screen uses.
     */
    private final GoogleDrivePref drivePref = new GoogleDrivePref(app);
    private DriveServer server;

    @Before
    public void setUp() throws Exception {
        server = DriveServer.start();
        // The account must exist before any screen opens, since every test opens GDriveSettings
        // only after setUp.
        shadowOf(AccountManager.get(app)).addAccount(new Account(ACCOUNT, "com.google"));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private GDriveSettings open() {
        // setup() takes the activity through create, start and resume, so the preference list and
        // the ad view exist before any lookup.
        return Robolectric.buildActivity(GDriveSettings.class).setup().get();
    }

    private void tapRow(GDriveSettings screen, int position) {
        shadowOf((ListView) screen.findViewById(android.R.id.list)).performItemClick(position);
        // Runs whatever the click posted to the main looper; without it a dialog or result the
        // click schedules would not exist yet when the test looks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the account chooser and waits for the app folder's id. */
    private GDriveSettings login() throws Exception {
        GDriveSettings screen = open();
        tapRow(screen, 0);
        // Row 0 on a logged-out screen starts the chooser for a result. The same intent is handed
        // back with RESULT_OK and the account name, as the chooser would return it.
        Intent chooser = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(chooser, Activity.RESULT_OK,
                new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, ACCOUNT));
        // The folder id appears only after receiveResult has returned, so waitFor polls instead of
        // asserting at once.
        waitFor(() -> drivePref.getFolderId() != null);
        return screen;
    }

    @Test
    public void loginFindsOrCreatesAppFolder() throws Exception {
        GDriveSettings screen = login();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adView).getVisibility());
        List<Map<String, Object>> files = server.files();
        assertEquals(1, files.size());
        assertEquals("Auto Call Recorder", files.get(0).get("title"));
        assertEquals("application/vnd.google-apps.folder", files.get(0).get("mimeType"));
        String folderId = drivePref.getFolderId();
        assertEquals(folderId, files.get(0).get("id"));
        assertEquals(ACCOUNT, drivePref.getAccountName());
        // A newly opened screen reads the stored account, so the login row's summary switches to
        // the logout text.
        assertEquals(app.getString(R.string.login_gdrive_out), open().findPreference("gdrive_login").getSummary());

        // Clearing both values and logging in again must find the folder that already exists
        // instead of creating one: the id stays the same and the server still holds one file.
        drivePref.clearAccount();
        drivePref.setFolderId(null);
        login();
        assertEquals(folderId, drivePref.getFolderId());
        assertEquals(1, server.files().size());
    }

    @Test
    public void approvedConsentRetriesFolderLookup() throws Exception {
        // The picker stored the account, and the folder lookup stopped at Drive's consent screen.
        drivePref.storeAccountName(ACCOUNT);
        // Sends RESULT_OK for request code 2 directly to onActivityResult, with no chooser
        // involved. The screen must rerun the lookup with the account stored above. Since the
        // server starts empty, the only file afterwards is the folder that lookup created.
        open().onActivityResult(2, Activity.RESULT_OK, null);
        waitFor(() -> drivePref.getFolderId() != null);
        assertEquals(drivePref.getFolderId(), server.files().get(0).get("id"));
    }

    @Test
    public void opensAndClosesWithoutAdsBelowApi10() {
        lifecycleBelowApi10(GDriveSettings.class);
    }

    @Test
    public void syncUploadsIntoAppFolder() throws Exception {
        GDriveSettings screen = login();
        // The second argument is the direction (1 incoming, 0 outgoing) and the third is the date,
        // as the home screen tests show.
        store("in.3gp", 1, 0);
        store("out.3gp", 0, 0);
        tapRow(screen, 1);
        // Row 1 starts the sync. It is finished once no history is left marked unsynced.
        waitFor(() -> new DataManager().getHistoriesBySynced(false).isEmpty());
        List<Map<String, Object>> files = server.files();
        assertEquals(3, files.size());
        // There are three files: the folder plus two uploads. subList(1, 3) skips the folder,
        // which relies on the server listing files in creation order.
        for (Map<String, Object> file : files.subList(1, 3)) {
            String title = (String) file.get("title");
            assertTrue(title.equals("in.3gp") || title.equals("out.3gp"));
            assertEquals(drivePref.getFolderId(), ((List<Map<String, Object>>) file.get("parents")).get(0).get("id"));
            // Each upload's content must equal TestSupport.bytes of its title, the bytes store
            // wrote for that name.
            assertArrayEquals(bytes(title), server.content((String) file.get("id")));
        }
    }

    @Test
    public void logoutClearsAccount() throws Exception {
        GDriveSettings screen = login();
        tapRow(screen, 0);
        // On a logged-in screen row 0 asks for confirmation, and only the positive button logs
        // out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(drivePref.getAccountName());
        assertEquals(app.getString(R.string.login_gdrive_in), screen.findPreference("gdrive_login").getSummary());
        // With no account stored the sync row is disabled, so a sync cannot start without a login.
        assertFalse(screen.findPreference("gdrive_sync").isEnabled());
    }
}
