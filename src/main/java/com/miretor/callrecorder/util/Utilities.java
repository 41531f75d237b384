/*
 * Converts between milliseconds, display text and the 0 to 100 progress scale used by the player
 * dialog.
 */
package com.miretor.callrecorder.util;

/**
 * Time and progress conversions for the player dialog.
 */
public class Utilities {

    /** "m:ss", or "h:mm:ss" from one hour up. */
    public String milliSecondsToTimer(long milliseconds) {
        long hours = milliseconds / 3600000;
        long minutes = milliseconds % 3600000 / 60000;
        // Example: 3,725,000 ms gives 1 h, 2 min and 5 s, shown as "1:02:05"; 125,000 ms gives
        // "2:05".
        long seconds = milliseconds % 60000 / 1000;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format("%d:%02d", minutes, seconds);
    }

    /** Percentage from 0 to 100; 0 while the total is unknown. */
    public int getProgressPercentage(long currentDuration, long totalDuration) {
        if (totalDuration <= 0) {
            return 0;
        }
        // Current is capped at total, so the result does not exceed 100.
        return (int) (Math.min(currentDuration, totalDuration) * 100 / totalDuration);
    }

    /** Milliseconds for a progress of 0 to 100. */
    public int progressToTimer(int progress, int totalDuration) {
        // Widened to long before multiplying so large durations do not overflow; progress 50 of
        // 200,000 ms gives 100,000.
        return (int) ((long) progress * totalDuration / 100);
    }
}
