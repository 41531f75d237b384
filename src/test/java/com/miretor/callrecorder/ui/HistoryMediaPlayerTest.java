/*
 * Checks the dialog that plays one recording picked by index from an array of histories.
 * ShadowMediaPlayer is given the recording's length before the dialog opens. The test then
 * advances the main looper's clock so the dialog's scheduled progress updates run, and it reads
 * the labels, the seek bar and the private "mp" field. A recording with no registered media info
 * still shows its entry, but play stays disabled.
 */
package com.miretor.callrecorder.ui;

import static com.miretor.callrecorder.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.miretor.callrecorder.R;
import com.miretor.callrecorder.core.History;
import com.miretor.callrecorder.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HistoryMediaPlayerTest {

    @Test
    public void playsPausesAndSeeks() throws Exception {
        History incoming = store("call.3gp", 1, 0);
        // Registers a 75000 ms duration with no preparation delay for the exact path the dialog
        // opens, the recordings folder plus the file name. The second test leaves its file
        // unregistered.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Constants.CALL_RECORDER_Folder + "call.3gp"),
                new ShadowMediaPlayer.MediaInfo(75000, 0));
        HistoryMediaPlayer dialog = new HistoryMediaPlayer(RuntimeEnvironment.getApplication(),
                new Object[] { store("other.3gp", 0, 0), incoming }, 1);
        dialog.show();
        assertEquals("Name call.3gp", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        assertEquals(R.drawable.sym_call_incoming,
                shadowOf(((android.widget.ImageView) dialog.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());
        MediaPlayer mp = ReflectionHelpers.getField(dialog, "mp");

        dialog.findViewById(R.id.btnPlay).performClick();
        assertTrue(mp.isPlaying());
        // After 15.1 s of playback the position is about 15000 ms, so the label shows 0:15 and the
        // total of 75000 ms shows 1:15. The bar shows 15000 / 75000 × 100 = 20, so it runs from 0
        // to 100. The extra 100 ms lets the update due at 15 s run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(15100));
        assertEquals("1:15", ((TextView) dialog.findViewById(R.id.songTotalDurationLabel)).getText().toString());
        assertEquals("0:15", ((TextView) dialog.findViewById(R.id.songCurrentDurationLabel)).getText().toString());
        SeekBar bar = (SeekBar) dialog.findViewById(R.id.songProgressBar);
        assertEquals(20, bar.getProgress());

        dialog.findViewById(R.id.btnPlay).performClick();
        assertFalse(mp.isPlaying());
        // Progress 60 on a bar of 100 seeks to 60% of 75000 = 45000 ms, even while playback is
        // paused.
        bar.setProgress(60);
        dialog.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45000, mp.getCurrentPosition());

        // Play resumes from 45000 ms. A drag to 80% seeks to 60000 ms, and 1.1 s later the label
        // reads 1:01, that is 61000 ms.
        dialog.findViewById(R.id.btnPlay).performClick();
        dialog.onStartTrackingTouch(bar);
        bar.setProgress(80);
        dialog.onStopTrackingTouch(bar);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("1:01", ((TextView) dialog.findViewById(R.id.songCurrentDurationLabel)).getText().toString());
        dialog.dismiss();
        // Dismissing the dialog must release the player, which leaves the shadow in END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mp).getState());
    }

    @Test
    public void unreadableRecordingShowsEntryWithNothingToPlay() throws Exception {
        HistoryMediaPlayer dialog = new HistoryMediaPlayer(RuntimeEnvironment.getApplication(),
                new Object[] { store("unreadable.3gp", 0, 0) }, 0);
        dialog.show();
        assertEquals("Name unreadable.3gp", ((TextView) dialog.findViewById(R.id.tv_name)).getText().toString());
        // With no media info the file cannot be played, so the play button stays disabled while
        // the name still shows.
        assertFalse(dialog.findViewById(R.id.btnPlay).isEnabled());
        dialog.dismiss();
    }
}
