/*
 * Turns epoch-millisecond timestamps into display strings: fixed day.month.year and 24-hour
 * patterns, labels that depend on whether the time falls today or yesterday, a relative span, and
 * an underscore-separated stamp. Each call builds its own SimpleDateFormat or Calendar, so no
 * state is shared between calls. Several methods compare against the current clock, so their
 * output depends on when they are called.
 */
package com.miretor.callrecorder.util;

import android.text.format.DateUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class TimeUtils {

    /**
     * Pattern shared by the date formatters: two-digit day, month and year separated by dots.
     */
    private static String getDateFormat() {
        return "dd.MM.yy";
    }

    /**
     * 24-hour hours and minutes, appended after a space for full dates or used alone for times
     * that fall today.
     */
    private static String getHourFormat() {
        return "HH:mm";
    }


    public static String shortDateFormat(long date) {
        String formattedDate;
        // A zero timestamp is treated as no value and yields the literal "(empty)" instead of the
        // epoch start.
        if (date == 0) {
            formattedDate = "(empty)";
        } else {
            // The English locale is fixed, so the output does not follow the device locale.
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    getDateFormat(), Locale.ENGLISH);
            formattedDate = dateFormat.format(date);
        }
        return formattedDate;
    }

    public static String fullDateFormat(long date) {
        String formattedDate;
        if (date == 0) {
            formattedDate = "(empty)";
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    getDateFormat() + " " + getHourFormat(), Locale.ENGLISH);
            formattedDate = dateFormat.format(date);
        }
        return formattedDate;
    }
    public static String fullDateFormatMessage(long date) {
        String formattedDate;
        if (date == 0) {
            formattedDate = "(empty)";
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    getDateFormat() + " " + getHourFormat(), Locale.ENGLISH);
            SimpleDateFormat dateFormatOnlyTime = new SimpleDateFormat(getHourFormat(), Locale.ENGLISH);

            // The timestamp and now are both reduced to year and day of year in the default time
            // zone; a day-of-year match only counts when the years also match, so the same
            // calendar day a year ago still gets the full date.
            Calendar calAd = Calendar.getInstance();
            calAd.setTime(new Date(date));
            final int postDay = calAd.get(Calendar.DAY_OF_YEAR);

            Calendar calToDay = Calendar.getInstance();
            calToDay.setTime(new Date());
            final int todayDay = calToDay.get(Calendar.DAY_OF_YEAR);
            final boolean sameYear = calAd.get(Calendar.YEAR) == calToDay.get(Calendar.YEAR);

            // Example: both on day 41 of the same year gives only the time, such as 13:05; day 40
            // against today's 41 gives the full date and time.
            if (sameYear && postDay == todayDay) {
                formattedDate = dateFormatOnlyTime.format(date);
            } else {
                formattedDate = dateFormat.format(date);
            }

        }
        return formattedDate;
    }
    public static String fullDateFormat2(long date) {
        String formattedDate;
        if (date == 0) {
            formattedDate = "(empty)";
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    getDateFormat() + " " + getHourFormat(), Locale.ENGLISH);
            SimpleDateFormat dateFormatOnlyTime = new SimpleDateFormat(getHourFormat(), Locale.ENGLISH);

            Calendar calAd = Calendar.getInstance();
            calAd.setTime(new Date(date));
            final int postDay = calAd.get(Calendar.DAY_OF_YEAR);

            Calendar calToDay = Calendar.getInstance();
            calToDay.setTime(new Date());
            final int todayDay = calToDay.get(Calendar.DAY_OF_YEAR);
            final boolean sameYear = calAd.get(Calendar.YEAR) == calToDay.get(Calendar.YEAR);

            // Same test as fullDateFormatMessage; a match prefixes the time with the Russian word
            // for today.
            if (sameYear && postDay == todayDay) {
                formattedDate = "Сегодня, " + dateFormatOnlyTime.format(date);
            } else if (sameYear && postDay == todayDay - 1) {
                formattedDate = "Вчера, " + dateFormatOnlyTime.format(date);

            } else {
                formattedDate = dateFormat.format(date);
            }

        }

        return formattedDate;
    }

    public static String getDate(long milliSeconds) {
        // HH is the 24-hour field, so 13:05:09 renders as 13_05_09. This method uses the default
        // locale.
        String dateFormat = "dd_MM_yy_HH_mm_ss";

        // Create a DateFormatter object for displaying date in specified format.
        DateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        return formatter.format(calendar.getTime());
    }

    public static CharSequence getRelativeTime(Date date) {
        long episodeDate = date.getTime();
        long currentDate = System.currentTimeMillis();
        // Within one minute either side of now a fixed text is returned; beyond that the framework
        // builds a relative string at minute resolution, and the flags request a numeric date with
        // year wherever it shows a date.
        if (Math.abs(currentDate - episodeDate) > DateUtils.MINUTE_IN_MILLIS) {
            return DateUtils.getRelativeTimeSpanString(episodeDate,
                    currentDate,
                    DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_NUMERIC_DATE | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        } else {
            return "just now";
        }
    }

    public static String timeWithWords(long date) {
        String dateFormat;
        // The absolute day difference is bucketed coarsely, with months as 30 days and years as 12
        // such months: 400 days gives m 13 and y 1, while 45 days gives m 1 and y 0.
        long timeDiff = System.currentTimeMillis() - date;
        long d = Math.abs(TimeUnit.MILLISECONDS.toDays(timeDiff));
        long m = d / 30;
        long y = m / 12;
        long weeks = 0;
        Calendar cal = new GregorianCalendar();
        // The week of year is read while cal still holds the current time, before it is moved to
        // the date; swapping these steps would compare the date with itself.
        int weekNow = cal.get(Calendar.WEEK_OF_YEAR);
        cal.setTimeInMillis(date);
        int weekDate = cal.get(Calendar.WEEK_OF_YEAR);
        if (weekNow != weekDate) {
            weeks = Math.abs(weekNow - weekDate);
        }
        // Checks run from the widest gap down, and a different week wins over d == 0, so a time
        // from the previous day across a week boundary shows month and day, while one three days
        // back in the same week shows the weekday name.
        if (y > 0) {
            dateFormat = "MMM dd, yyyy HH:mm";
        } else if (m > 0 || weeks > 0) {
            dateFormat = "MMM dd, HH:mm";
        } else if (d == 0) {
            dateFormat = "HH:mm";
        } else if (weeks == 0) {
            dateFormat = "EEEE, HH:mm";
        } else {
            dateFormat = "MMM dd, yyyy HH:mm";
        }
        // Unlike the other formatters this uses the default locale, so month and weekday names
        // follow the device language.
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(date);
    }


}
