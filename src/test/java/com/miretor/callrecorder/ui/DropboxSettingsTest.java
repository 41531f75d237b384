/*
 * Checks the Dropbox settings screen. Logging in links the account and enables the sync row.
 * Syncing uploads each unsynced recording into an incoming or outgoing folder and marks it synced,
 * and logging out unlinks. The tests point uploads at a temporary folder through a system property
 * and look for the uploaded files there. Each test first registers the sync service binder so that
 * binding connects.
 */
package com.miretor.callrecorder.ui;

import static com.miretor.callrecorder.TestSupport.bytes;
import static com.miretor.callrecorder.TestSupport.store;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.Preference;
import android.view.View;
import android.widget.ListView;

import com.miretor.callrecorder.CallRecorderApplication;
import com.miretor.callrecorder.R;
import com.miretor.callrecorder.TestSupport;
import com.miretor.callrecorder.core.History;
import com.miretor.callrecorder.persistence.DataManager;
import com.miretor.callrecorder.sync.Dropbox;
import com.miretor.callrecorder.util.Constants;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DropboxSettingsTest {

    @Rule
    public TemporaryFolder dropboxDir = new TemporaryFolder();

    private final Context app = RuntimeEnvironment.getApplication();
    private ActivityController<DropboxSettings> controller;

    @Before
    public void setUp() {
        // Set before any screen or service is created; the tests expect uploaded files under this
        // folder.
        System.setProperty("dropbox.dir", dropboxDir.getRoot().getPath());
        TestSupport.bindableSyncService();
    }

    /**
     * Keeps the controller so a test can drive later lifecycle steps such as pause and resume.
     */
    private DropboxSettings open() {
        controller = Robolectric.buildActivity(DropboxSettings.class).setup();
        return controller.get();
    }

    private void tapRow(DropboxSettings screen, int position) {
        // In these tests row 0 is the login or logout row and row 1 is the sync row.
        shadowOf((ListView) screen.findViewById(android.R.id.list)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private File uploaded(String path) {
        return new File(dropboxDir.getRoot(), path);
    }

    @Test
    public void loginLinksAndStoresKeys() {
        DropboxSettings screen = open();
        // Unlike the general settings screen, this one shows its ad view.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adView).getVisibility());
        Preference sync = screen.findPreference("dropbox_sync");
        // Disabled before login because no keys are stored.
        assertFalse(sync.isEnabled());
        tapRow(screen, 0);
        // The test expects the screen to pick up the login result when it resumes.
        controller.pause().resume();
        // A new Dropbox reads the stored keys, so this holds only if the keys were written.
        assertTrue(new Dropbox(app).isLinked());
        assertEquals(app.getString(R.string.login_dropbox_out), screen.findPreference("dropbox_login").getSummary());
        assertTrue(sync.isEnabled());
    }

    @Test
    public void syncUploadsUnsyncedRecordingsByDirection() throws Exception {
        new Dropbox(app).storeKeys("key", "secret");
        store("in.3gp", 1, 0);
        store("out.3gp", 0, 0);
        store("lost.3gp", 1, 0);
        // lost.3gp keeps its history but loses its file, so its upload fails and it must stay
        // unsynced.
        new File(Constants.CALL_RECORDER_Folder, "lost.3gp").delete();
        tapRow(open(), 1);
        // Incoming recordings (coming 1) go under INCOMING and outgoing ones under OUTGOING, with
        // the contents store wrote.
        assertArrayEquals(bytes("in.3gp"), Files.readAllBytes(uploaded("INCOMING/in.3gp").toPath()));
        assertArrayEquals(bytes("out.3gp"), Files.readAllBytes(uploaded("OUTGOING/out.3gp").toPath()));
        List<History> unsynced = new DataManager().getHistoriesBySynced(false);
        // Only the recording whose file is gone stays unsynced; the other two were marked synced.
        assertEquals(1, unsynced.size());
        assertEquals("lost.3gp", unsynced.get(0).getObjectId());
    }

    @Test
    public void nothingUploadsWhileUnlinkedOrOffline() throws Exception {
        store("in.3gp", 1, 0);
        CallRecorderApplication application = (CallRecorderApplication) app;
        // First round: no keys are stored, so the sync that the broadcast starts must upload
        // nothing.
        application.bingServices();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(uploaded("INCOMING/in.3gp").exists());
        new Dropbox(app).storeKeys("key", "secret");
        // Second round: the account is linked but no network is active, which ApiUtils reports as
        // not connected.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        application.bingServices();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(uploaded("INCOMING/in.3gp").exists());
        // Neither round may mark the recording synced.
        assertEquals(1, new DataManager().getHistoriesBySynced(false).size());
    }

    @Test
    public void logoutUnlinksAndClearsKeys() {
        new Dropbox(app).storeKeys("key", "secret");
        DropboxSettings screen = open();
        tapRow(screen, 0);
        // Tapping row 0 while linked asks for confirmation, and the positive button logs out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(new Dropbox(app).isLinked());
        assertEquals(app.getString(R.string.login_dropbox_in), screen.findPreference("dropbox_login").getSummary());
        // Sync is disabled again once the account is unlinked.
        assertFalse(screen.findPreference("dropbox_sync").isEnabled());
    }
}
