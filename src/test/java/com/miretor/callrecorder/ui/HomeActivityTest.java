/*
 * Exercises the main screen: its custom title, the sliding menu, the call list on the pager's
 * first page, delete mode, exit by back key and ads. Rows are stored with TestSupport.store before
 * launch. The list is reached through the first page's fragment, and the tests wait for loads
 * because rows arrive only once the fragment's progress bar is gone. tvName, titleCheckBox, adView
 * and progressBar are read as fields, and "interstitial" through reflection, so these must stay
 * reachable from this package.
 */
package com.miretor.callrecorder.ui;

import static com.miretor.callrecorder.TestSupport.launch;
import static com.miretor.callrecorder.TestSupport.lifecycleBelowApi10;
import static com.miretor.callrecorder.TestSupport.store;
import static com.miretor.callrecorder.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.miretor.callrecorder.R;
import com.miretor.callrecorder.core.History;
import com.miretor.callrecorder.persistence.DataManager;
import com.miretor.callrecorder.util.Constants;
import com.miretor.callrecorder.util.PreferenceUtils;
import com.miretor.callrecorder.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * A single instant for the whole class, so rows stored with NOW and the date text expected
     * from timeWithWords(NOW) always agree.
     */
    private static final long NOW = System.currentTimeMillis();

    private HomeActivity home;

    private ListView list() {
        return (ListView) fragment().getView().findViewById(android.R.id.list);
    }

    private HistoryListFragment fragment() {
        // FragmentPagerAdapter tags its pages "android:switcher:" + pager id + ":" + item id, so
        // this returns null if the pager stops using that tag form.
        return (HistoryListFragment) home.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.vp_pages + ":0");
    }

    private void waitForRows(final int count) throws Exception {
        // Both conditions are needed. A hidden progress bar means the load finished, and the count
        // alone could match a list that has not yet been reloaded.
        waitFor(() -> fragment().progressBar.getVisibility() == View.GONE && list().getCount() == count);
    }

    private History row(int position) {
        return (History) list().getItemAtPosition(position);
    }

    private View rowView(int position) {
        // Builds a fresh row view from the adapter instead of a laid-out child, so it works before
        // layout and shows the item's current state, such as its delete checkbox.
        return list().getAdapter().getView(position, null, list());
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void opensCallListUnderCustomTitleWithMenuBehind() throws Exception {
        home = launch();
        assertEquals("All calls", home.tvName.getText().toString());
        assertEquals(View.GONE, home.titleCheckBox.getVisibility());
        assertFalse(home.getSlidingMenu().isMenuShowing());
        assertTrue(home.getSlidingMenu().findViewById(R.id.mSwitch) != null);
        // Launching alone creates the .nomedia file in the recordings folder.
        assertTrue(new File(Constants.CALL_RECORDER_Folder, ".nomedia").exists());
        waitForRows(0);
        assertTrue(fragment().getView().findViewById(android.R.id.empty).isShown());
        assertEquals("No recordings yet", text(fragment().getView(), android.R.id.empty));
    }

    @Test
    public void listShowsRecordingsWithDirection() throws Exception {
        store("in.3gp", 1, NOW - 60000);
        store("out.3gp", 0, NOW);
        home = launch();
        waitForRows(2);
        assertTrue("banner covers the call list", list().getHeight() > 0);
        // Rows run newest first: out.3gp at NOW is row 0 and in.3gp, a minute older, is row 1.
        View outgoing = rowView(0), incoming = rowView(1);
        assertEquals("Name out.3gp", text(outgoing, R.id.tv_name));
        // The number comes from TestSupport.store, which gives every stored history this number.
        assertEquals("+15550100000", text(outgoing, R.id.tv_number));
        assertEquals(TimeUtils.timeWithWords(NOW), text(outgoing, R.id.tv_date));
        assertEquals("Outgoing", text(outgoing, R.id.tvStatus));
        assertEquals("Incoming", text(incoming, R.id.tvStatus));
        assertEquals(home.getResources().getColor(R.color.incoming),
                ((android.graphics.drawable.ColorDrawable) incoming.findViewById(R.id.tvStatus).getBackground()).getColor());
    }

    @Test
    public void failedLoadShowsErrorText() throws Exception {
        SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("callrecorder.db", 0, null);
        // Creates the app's database file at version 1 before launch. The test expects the load to
        // end in the error toast instead of a list.
        db.setVersion(1);
        db.close();
        home = launch();
        waitFor(() -> "Could not load recordings".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void menuFiltersByDirectionAfterItCloses() throws Exception {
        store("in.3gp", 1, NOW);
        store("out.3gp", 0, NOW);
        home = launch();
        waitForRows(2);
        home.getSlidingMenu().findViewById(R.id.rl_received_calls).performClick();
        // The title changes as soon as a filter row is clicked, but the list keeps both rows until
        // the menu closes. The count stays 2 after idling and drops to 1 only after toggle().
        assertEquals("Received calls", home.tvName.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list().getCount());
        home.getSlidingMenu().toggle();
        waitForRows(1);
        assertEquals(1, row(0).getComing().intValue());
        home.getSlidingMenu().findViewById(R.id.rl_dialled_calls).performClick();
        home.getSlidingMenu().toggle();
        waitForRows(1);
        assertEquals(0, row(0).getComing().intValue());
        home.getSlidingMenu().findViewById(R.id.rl_all_calls).performClick();
        home.getSlidingMenu().toggle();
        waitForRows(2);
    }

    @Test
    public void refreshReloadsList() throws Exception {
        home = launch();
        waitForRows(0);
        store("new.3gp", 1, NOW);
        // new.3gp was stored after the first load, so only the refresh item brings it in.
        shadowOf(home).clickMenuItem(R.id.menu_refresh);
        waitForRows(1);
    }

    @Test
    public void homeIconTogglesMenu() throws Exception {
        home = launch();
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertTrue(home.getSlidingMenu().isMenuShowing());
        assertTrue(home.findViewById(R.id.rl_all_settings).isShown());
        shadowOf(home).clickMenuItem(android.R.id.home);
        assertFalse(home.getSlidingMenu().isMenuShowing());
    }

    @Test
    public void recordingSwitchIsStored() throws Exception {
        home = launch();
        ToggleButton toggle = (ToggleButton) home.findViewById(R.id.mSwitch);
        // The switch starts off, and one click stores recording as on. A new launch must read it
        // back as checked, with its padded on and off texts.
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertTrue(PreferenceUtils.isOnOff());
        toggle = (ToggleButton) launch().findViewById(R.id.mSwitch);
        assertTrue(toggle.isChecked());
        assertEquals("On   ", toggle.getTextOn().toString());
        assertEquals("   Off", toggle.getTextOff().toString());
    }

    @Test
    public void deleteModeSelectsAndDeletes() throws Exception {
        store("a.3gp", 1, NOW);
        store("b.3gp", 0, NOW - 1000);
        store("c.3gp", 1, NOW - 2000);
        home = launch();
        waitForRows(3);
        // The first delete click enters delete mode: the title checkbox and row checkboxes appear,
        // and tapping a row's content selects it instead of playing it. The second click deletes
        // the selected rows.
        shadowOf(home).clickMenuItem(R.id.delete);
        assertEquals(View.VISIBLE, home.titleCheckBox.getVisibility());
        assertTrue(rowView(0).findViewById(R.id.chbChecked).getVisibility() == View.VISIBLE);
        rowView(0).findViewById(R.id.content).performClick();
        assertTrue(row(0).isSelected());
        shadowOf(home).clickMenuItem(R.id.delete);
        waitForRows(2);
        // Only a.3gp, the newest row, was deleted, so b.3gp heads the stored histories.
        assertEquals("b.3gp", new DataManager().getHistories().get(0).getObjectId());

        shadowOf(home).clickMenuItem(R.id.delete);
        // Checking the title checkbox selects every row, so the next delete empties the list.
        home.titleCheckBox.setChecked(true);
        waitFor(() -> row(0).isSelected() && row(1).isSelected());
        shadowOf(home).clickMenuItem(R.id.delete);
        waitForRows(0);
        assertTrue(new DataManager().getHistories().isEmpty());

        shadowOf(home).clickMenuItem(R.id.delete);
        // In delete mode, back leaves delete mode and hides the title checkbox instead of starting
        // the exit.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, home.titleCheckBox.getVisibility());
        assertTrue(PreferenceUtils.isCheckBoxVisible());
        assertFalse(home.isFinishing());
    }

    @Test
    public void rowTapPlaysRecording() throws Exception {
        store("in.3gp", 1, NOW);
        home = launch();
        waitForRows(1);
        // Outside delete mode a row tap hands the file to another app with ACTION_VIEW and the
        // type "audio".
        shadowOf(list()).performItemClick(0);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.fromFile(new File(Constants.CALL_RECORDER_Folder + "in.3gp")), intent.getData());
        assertEquals("audio", intent.getType());
    }

    @Test
    public void backTwiceWithinThreeSecondsExits() throws Exception {
        home = launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only shows the toast. After a full 3 s the window has passed, so the
        // second back toasts again without finishing. A third back right after it finishes the
        // activity.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    @Test
    public void adsShowOnceLoadedAndFollowLifecycle() throws Exception {
        home = launch();
        // The first launch shows the banner and records the banner time, so showBanner is false
        // straight after. The second launch is checked only for a loaded interstitial.
        assertEquals(View.VISIBLE, home.adView.getVisibility());
        InterstitialAd first = ReflectionHelpers.getField(home, "interstitial");
        assertFalse(first.isLoaded());
        assertFalse(PreferenceUtils.showBanner());
        HomeActivity second = launch();
        InterstitialAd notShown = ReflectionHelpers.getField(second, "interstitial");
        assertTrue(notShown.isLoaded());

        // While paused, loading an ad leaves the banner hidden. After onResume the same load makes
        // it visible again.
        second.onPause();
        second.adView.setVisibility(View.GONE);
        second.adView.loadAd(new AdRequest.Builder().build());
        assertEquals(View.GONE, second.adView.getVisibility());
        second.onResume();
        second.adView.loadAd(new AdRequest.Builder().build());
        assertEquals(View.VISIBLE, second.adView.getVisibility());

        lifecycleBelowApi10(HomeActivity.class);
    }
}
