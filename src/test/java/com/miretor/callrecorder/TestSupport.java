/*
 * Helpers shared by the Robolectric tests. store writes a file and its matching history, so both
 * the list and the upload code find the recording. waitFor pumps the main looper while background
 * work finishes. launch resolves the launcher activity the way the system does.
 * bindableSyncService registers the service binder so that bindService connects, and
 * lifecycleBelowApi10 fakes an old SDK level for one activity run.
 */
package com.miretor.callrecorder;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import com.miretor.callrecorder.core.History;
import com.miretor.callrecorder.persistence.DataManager;
import com.miretor.callrecorder.ui.AutoSyncService;
import com.miretor.callrecorder.util.Constants;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

/** Shared steps of the tests: recordings, waiting, and starting the app as Android does. */
public final class TestSupport {

    /** Stores a recording: its file in the recordings folder and its history. */
    public static History store(String objectId, int coming, long date) throws Exception {
        File folder = new File(Constants.CALL_RECORDER_Folder);
        // mkdirs returns false when the folder already exists; the result is ignored.
        folder.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(folder, objectId));
        // The content comes from the object id, so a test can compare an uploaded file with
        // bytes(objectId).
        out.write(bytes(objectId));
        out.close();
        History history = new History();
        history.setObjectId(objectId);
        history.setName("Name " + objectId);
        // The number ends in the coming digit, so incoming and outgoing calls get different
        // numbers.
        history.setNumber("+1555010000" + coming);
        history.setDate(date);
        history.setComing(coming);
        // synced is left false, so the recording counts as not yet uploaded.
        new DataManager().storeHistory(history);
        return history;
    }

    public static byte[] bytes(String objectId) {
        return ("audio of " + objectId).getBytes();
    }

    /** Runs the main looper until the condition holds, as background work ends. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Up to 500 rounds of 10 ms, about five seconds, before giving up.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle, then the assertion, so a condition that is still false after all rounds
        // fails the test.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(condition.call());
    }

    /** Starts the manifest's launcher activity. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The class is loaded by name and the cast is unchecked, so a wrong type argument fails
        // only where the result is used.
        Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idles so that work posted during setup runs before the test looks at the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Lets binding AutoSyncService hand over its binder, as Android does. */
    public static void bindableSyncService() {
        Context context = RuntimeEnvironment.getApplication();
        // Pairs the service's component name with the binder of a set-up service, so bindService
        // passes that binder to onServiceConnected.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(context, AutoSyncService.class),
                Robolectric.setupService(AutoSyncService.class).onBind(null));
    }

    /** Runs an activity from start to destroy as on a device below API level 10. */
    public static void lifecycleBelowApi10(Class<? extends Activity> type) {
        int sdk = Build.VERSION.SDK_INT;
        // SDK_INT is a static final field; ReflectionHelpers overwrites it so code that checks the
        // version takes the old-platform path.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 9);
        try {
            Robolectric.buildActivity(type).setup().pause().stop().destroy();
        } finally {
            // Restored in finally so later tests see the real level even if the run throws.
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
    }
}
