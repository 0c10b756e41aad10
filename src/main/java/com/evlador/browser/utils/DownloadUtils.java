/*
 * Formats download sizes and times for display, and maps a download's status to a display status
 * based on its byte count. Every member is static and keeps no state. getHourMinute follows the
 * device's 12/24-hour setting and the default locale, and checkStatusByTotal compares sizes
 * against MIN_APK_SIZE.
 */
package com.evlador.browser.utils;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import java.text.DecimalFormat;
import java.util.Calendar;
import java.util.Locale;

public class DownloadUtils {
    
    public static final int KB = 1024;
    public static final int MIN_APK_SIZE = KB * 10;
    public static final String M = "M";
    public static final int MB = KB * KB;
    public static final int STATUS_TOTAL_TEMP_UNKNOWN = 63;
    public static final int STATUS_WIFI_INVALID = 127;

    /**
     * Picks a unit by range. Under 1024 bytes it shows raw bytes, except that 1000 to 1023 show
     * "1K". Under 1 MB it divides by 1024 and shows one decimal below 100K, a whole number from
     * 100K to 1000K, and "1.0M" above 1000K. Anything larger shows MB with one decimal. For
     * example, 1536 gives "1.5K", 204800 gives "200K" and 2621440 gives "2.5M". A negative size
     * falls into the first branch and prints as bytes, such as "-5B".
     */
    public static String formatSize(int sizeByte) {
        String formatedStr = "0.0B";
        DecimalFormat df = new DecimalFormat( ".0" ) ;
        double dd;
        if (sizeByte < KB) {
            if (sizeByte == 0) {
                formatedStr = "0.0B";
            } else {
                formatedStr = sizeByte >= 1000 ? "1K" : sizeByte + "B";
            }
        } else if (sizeByte < MB) {
            dd = (double) sizeByte / KB;
            if (dd < 100.0) {
                formatedStr =  df.format(dd) + "K";
            } else if (dd > 1000.0) {
                formatedStr = "1.0M";
            } else {
                formatedStr =  (int) dd + "K";
            }
        } else {
            dd = (double) sizeByte / MB;
            formatedStr = df.format(dd) + "M";
        }
        return formatedStr;
    }

	public static String getHourMinute(Context context, long time) {
        boolean is24 = DateFormat.is24HourFormat(context);

        if (is24) {
            // 24 hours
            return DateFormat.format("k:mm", time).toString();
        } else {
            // 12 hours. Display different string for Chinese
            if (getLocaleLanguage().startsWith("zh")) {
                return DateFormat.format("aa h:mm", time).toString();
            } else {
                return DateFormat.format("h:mm aa", time).toString();
            }
        }
    }
    
    /**
     * Returns language and country joined by a dash, such as "zh-CN", so the caller's
     * startsWith("zh") check matches every Chinese country variant.
     */
    private static String getLocaleLanguage() {
        Locale locale = Locale.getDefault();
        return String.format("%s-%s", locale.getLanguage(), locale.getCountry());
    }
    
    /**
     * Compares calendar years in the default time zone, so a timestamp from late on the last day
     * of the previous year counts as not this year, even if it is only minutes old.
     */
    public static boolean isThisYear(long timeStamp) {
        Calendar compCalendar = Calendar.getInstance();
        compCalendar.setTimeInMillis(timeStamp);
        
        Calendar curCalendar = Calendar.getInstance();
        curCalendar.setTimeInMillis(System.currentTimeMillis());
        return curCalendar.get(Calendar.YEAR) == compCalendar.get(Calendar.YEAR);
    }

    /**
     * For Downloaded status.
     * 
     * @param totalBytes the sum of the download file size.
     * @param status the download status.
     * @return the download status in view mode.
     */
    public static int checkStatusByTotal(int totalBytes, int status) {
        int statusRet = status;
        int noneStatus = 1;
        // A status of 1 passes through unchanged whatever the size. Any other status is replaced
        // by STATUS_TOTAL_TEMP_UNKNOWN when the total is negative, or by STATUS_WIFI_INVALID when
        // it is below 10240 bytes. For example, status 2 with 5000 bytes returns
        // STATUS_WIFI_INVALID, while status 2 with 20000 bytes returns 2.
        if (status != noneStatus) {
            if (totalBytes <= -1) {
                statusRet = STATUS_TOTAL_TEMP_UNKNOWN;
            } else if (totalBytes < MIN_APK_SIZE) {
                statusRet = STATUS_WIFI_INVALID;
            }
        }
        return statusRet;
    }
    
    public static boolean checkBlankSpace(String inputCh) {
        // True only for a non-empty string made solely of space characters, such as "   ". A null
        // string, "", and strings containing tabs or any other character give false.
        if ((!TextUtils.isEmpty(inputCh)) && (TextUtils.isEmpty(inputCh.replace(" ", "")))) {
            return true;
        } else {
            return false;
        }
    }
}
