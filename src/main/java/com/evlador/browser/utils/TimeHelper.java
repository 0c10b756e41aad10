/*
 * Gives times in epoch millis for history grouping: now, the start of today in the default time
 * zone, one and seven days earlier, and a time-of-day bucket.
 */
package com.evlador.browser.utils;

import java.util.Calendar;

/**
 * Times in epoch millis, as history and search history store them.
 */
public class TimeHelper {

    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms; the L keeps the product in long arithmetic.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long getTodayStartTime() {
        Calendar calendar = Calendar.getInstance();
        // Clearing hour, minute, second and millisecond on the current time leaves local midnight
        // today.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static long getYesterdayStartTime() {
        return getTodayStartTime() - DAY;
    }

    public static long getWeekBefore() {
        return getTodayStartTime() - 7 * DAY;
    }

    /**
     * 0 by day (6:00 to 17:00), 1 at dusk (17:00 to 19:00), 2 by night.
     */
    public static int getTimeType() {
        // Worked cases: 9:00 gives 0, 17:30 gives 1, 19:00 and 5:59 give 2.
        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 6 && hour < 17) {
            return 0;
        } else if (hour >= 17 && hour < 19) {
            return 1;
        }
        return 2;
    }
}
