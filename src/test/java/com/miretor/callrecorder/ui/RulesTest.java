/*
 * Checks the helpers behind the screens: TimeUtils' date forms, StyledText spans, the dialog
 * handling of ProgressDialogTask, DataManager.storeHistory updating rows, and the banner interval
 * in PreferenceUtils. Expected dates are formatted with SimpleDateFormat from the same instant
 * handed to TimeUtils, so the checks follow the JVM's default time zone and locale. The
 * relative-day cases pick their instants so that they hold on any day of the week or year.
 */
package com.miretor.callrecorder.ui;

import static com.miretor.callrecorder.TestSupport.store;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.text.style.StyleSpan;

import com.miretor.callrecorder.R;
import com.miretor.callrecorder.TestSupport;
import com.miretor.callrecorder.core.History;
import com.miretor.callrecorder.persistence.DataManager;
import com.miretor.callrecorder.util.PreferenceUtils;
import com.miretor.callrecorder.util.TimeUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/** The rules that the screens rest on, grouped per class. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * Milliseconds per day as a long, so 400 * DAY (34,560,000,000) does not overflow int.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    private static String format(String pattern, long date) {
        // Formats in the default locale and time zone, the same ones the expected TimeUtils
        // results use.
        return new SimpleDateFormat(pattern).format(date);
    }

    @Test
    public void timeUtilsForms() {
        long now = System.currentTimeMillis();
        // A zero date gives "(empty)" in every form instead of a 1970 date.
        assertEquals("(empty)", TimeUtils.shortDateFormat(0));
        assertEquals("(empty)", TimeUtils.fullDateFormat(0));
        assertEquals("(empty)", TimeUtils.fullDateFormat2(0));
        assertEquals("(empty)", TimeUtils.fullDateFormatMessage(0));

        assertEquals("Сегодня, " + format("HH:mm", now), TimeUtils.fullDateFormat2(now));
        Calendar yesterday = Calendar.getInstance();
        yesterday.setTimeInMillis(now - DAY);
        // On 1 January, yesterday falls in the previous year, and then fullDateFormat2 gives the
        // full date instead of the "Вчера" word.
        boolean sameYear = yesterday.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR);
        assertEquals(sameYear ? "Вчера, " + format("HH:mm", now - DAY) : format("dd.MM.yy HH:mm", now - DAY),
                TimeUtils.fullDateFormat2(now - DAY));
        assertEquals(format("dd.MM.yy HH:mm", now - 365 * DAY), TimeUtils.fullDateFormat2(now - 365 * DAY));

        // timeWithWords gives the time alone for today, adds the year 400 days back, and gives
        // month and day without the year at 40 and at 7 days.
        assertEquals(format("HH:mm", now), TimeUtils.timeWithWords(now));
        assertEquals(format("MMM dd, yyyy HH:mm", now - 400 * DAY), TimeUtils.timeWithWords(now - 400 * DAY));
        assertEquals(format("MMM dd, HH:mm", now - 40 * DAY), TimeUtils.timeWithWords(now - 40 * DAY));
        assertEquals(format("MMM dd, HH:mm", now - 7 * DAY), TimeUtils.timeWithWords(now - 7 * DAY));
        // A whole day away, before or after, within this week.
        Calendar otherDay = Calendar.getInstance();
        // Tries tomorrow plus a minute. If that crosses into the next calendar week, it uses
        // yesterday minus a minute instead, so the weekday form is always tested.
        otherDay.setTimeInMillis(now + DAY + 60000);
        if (otherDay.get(Calendar.WEEK_OF_YEAR) != Calendar.getInstance().get(Calendar.WEEK_OF_YEAR)) {
            otherDay.setTimeInMillis(now - DAY - 60000);
        }
        assertEquals(format("EEEE, HH:mm", otherDay.getTimeInMillis()),
                TimeUtils.timeWithWords(otherDay.getTimeInMillis()));
    }

    @Test
    public void styledTextSpansOnlyWhatItAppends() {
        StyledText text = new StyledText();
        // bold("") adds no span and append with null adds plain text, so the only span covers
        // "abc", from 5 to 8.
        text.append("12345").bold("abc").bold("").append("x", null);
        assertEquals("12345abcx", text.toString());
        StyleSpan[] spans = text.getSpans(0, text.length(), StyleSpan.class);
        assertEquals(1, spans.length);
        assertEquals(5, text.getSpanStart(spans[0]));
        assertEquals(8, text.getSpanEnd(spans[0]));

        Date yesterday = new Date(System.currentTimeMillis() - DAY);
        // A Date is appended as a relative word, and it follows any text already present.
        assertEquals("Yesterday", new StyledText().append(yesterday).toString());
        assertEquals("Called yesterday", new StyledText().append("Called ").append(yesterday).toString());
    }

    @Test
    public void progressDialogTaskKeepsOneDialogAndClosesIt() throws Exception {
        Activity activity = TestSupport.launch();
        ProgressDialogTask<String> task = new ProgressDialogTask<String>(activity) {
            @Override
            public String call() {
                return "done";
            }
        };
        task.showIndeterminate("Working");
        AlertDialog first = task.progress;
        // A second showIndeterminate must close the first dialog and keep only the new one in
        // progress.
        task.showIndeterminate(R.string.sync);
        assertFalse(first.isShowing());
        AlertDialog second = task.progress;
        assertTrue(second.isShowing());
        // After call() returns, the task closes its dialog and sets progress to null, which
        // waitFor polls for.
        task.execute();
        TestSupport.waitFor(() -> !second.isShowing());
        assertNull(task.progress);
    }

    @Test
    public void storeHistoryUpdatesInPlace() throws Exception {
        History history = store("a.3gp", 1, 1000);
        history.setSynced(true);
        // Storing the same history again updates its row instead of adding one: there is still one
        // row, it is synced, and nothing is left unsynced.
        new DataManager().storeHistory(history);
        List<History> all = new DataManager().getHistories();
        assertEquals(1, all.size());
        assertTrue(all.get(0).isSynced());
        assertTrue(new DataManager().getHistoriesBySynced(false).isEmpty());
    }

    @Test
    public void bannerWaitsForItsInterval() {
        // With no banner time stored the banner shows. After updateBannerTime it does not.
        assertTrue(PreferenceUtils.showBanner());
        PreferenceUtils.updateBannerTime();
        assertFalse(PreferenceUtils.showBanner());
        // A time exactly BANNER_INTERVAL in the past counts as elapsed, so the banner shows again.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putLong("banner_time", System.currentTimeMillis() - PreferenceUtils.BANNER_INTERVAL).commit();
        assertTrue(PreferenceUtils.showBanner());
    }
}
