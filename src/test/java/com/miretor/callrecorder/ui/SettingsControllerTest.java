/*
 * Reaches the settings screen as a user does, by clicking the settings row in the main screen's
 * menu and building SettingsController from the intent HomeActivity started. The rows are used by
 * position: 0 language, 1 automatic cloud sync, 2 Dropbox, 3 Google Drive. The last test sends
 * Dropbox uploads to a temporary folder through the "dropbox.dir" property. It then checks that
 * the next launch of the main screen uploads the stored recording and marks it synced.
 */
package com.miretor.callrecorder.ui;

import static com.miretor.callrecorder.TestSupport.bytes;
import static com.miretor.callrecorder.TestSupport.launch;
import static com.miretor.callrecorder.TestSupport.store;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.miretor.callrecorder.R;
import com.miretor.callrecorder.TestSupport;
import com.miretor.callrecorder.persistence.DataManager;
import com.miretor.callrecorder.sync.Dropbox;
import com.miretor.callrecorder.util.PreferenceUtils;
import com.miretor.callrecorder.util.ServiceUtils;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class SettingsControllerTest {

    @Rule
    public TemporaryFolder dropboxDir = new TemporaryFolder();

    /** Opens the settings screen from the main screen's settings row. */
    private SettingsController openSettings() throws Exception {
        HomeActivity home = launch();
        home.findViewById(R.id.rl_all_settings).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Checks that the settings row starts SettingsController and not another screen.
        assertEquals(SettingsController.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(SettingsController.class, intent).setup().get();
    }

    private void tapRow(SettingsController settings, int position) {
        shadowOf((ListView) settings.findViewById(android.R.id.list)).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void entriesOpenCloudScreens() throws Exception {
        SettingsController settings = openSettings();
        tapRow(settings, 2);
        assertEquals(DropboxSettings.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        tapRow(settings, 3);
        assertEquals(GDriveSettings.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void chosenLanguageBecomesAppLocale() throws Exception {
        SettingsController settings = openSettings();
        tapRow(settings, 0);
        // Item 1 of the language dialog stores "ru".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ru", PreferenceUtils.getLanguage());
        HomeActivity home = launch();
        // The stored language is applied at the next launch, both to the default Locale and to the
        // application's resource configuration.
        assertEquals("ru", Locale.getDefault().getLanguage());
        assertEquals("ru", home.getApplicationContext().getResources().getConfiguration().locale.getLanguage());
    }

    @Test
    public void autoCloudSyncsAtNextStart() throws Exception {
        // Read by DropboxAPI.UploadRequest.upload when it writes, so it must be set before the
        // launch that syncs.
        System.setProperty("dropbox.dir", dropboxDir.getRoot().getPath());
        SettingsController settings = openSettings();
        tapRow(settings, 1);
        assertTrue(PreferenceUtils.isAutoCloud());
        new Dropbox(settings).storeKeys("key", "secret");
        store("in.3gp", 1, 0);
        TestSupport.bindableSyncService();
        HomeActivity home = launch();
        assertNotNull(ServiceUtils.getSyncService(home));
        // An incoming recording lands under INCOMING/ with the bytes that store wrote for its
        // name, and no history stays unsynced.
        assertArrayEquals(bytes("in.3gp"), Files.readAllBytes(new File(dropboxDir.getRoot(), "INCOMING/in.3gp").toPath()));
        assertTrue(new DataManager().getHistoriesBySynced(false).isEmpty());
    }
}
