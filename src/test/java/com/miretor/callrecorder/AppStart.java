/*
 * Smoke test that starts the Drive server, stores one recording and launches the manifest's
 * launcher activity. It waits until the list shows the recording, then prints a one-line summary.
 */
package com.miretor.callrecorder;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import drive.DriveServer;

/**
 * The README's start: the Drive server stand-in runs, and the manifest's launcher activity comes up
 * in Robolectric and says what it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        DriveServer server = DriveServer.start();
        // Stored before launch so the first load finds it.
        TestSupport.store("sample-call.3gp", 1, System.currentTimeMillis());
        Activity activity = TestSupport.launch();
        View list = activity.findViewById(android.R.id.list);
        // The list loads in the background, so the test waits instead of checking right after
        // launch.
        TestSupport.waitFor(() -> ((android.widget.ListView) list).getCount() == 1);
        System.out.println(activity.getClass().getSimpleName() + " is up: title \""
                + ((TextView) activity.findViewById(R.id.tvName)).getText() + "\", "
                + ((android.widget.ListView) list).getCount() + " recording listed, Drive stand-in at "
                + System.getProperty("drive.root.url"));
        assertTrue(list.isShown());
        server.stop();
    }
}
