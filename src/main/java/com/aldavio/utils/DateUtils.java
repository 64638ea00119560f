package com.aldavio.utils;

import java.util.Calendar;
import java.util.Locale;

/**
 * Time strings for the record clocks, the player's time labels and the time wheel.
 */
public class DateUtils {

    /**
     * Seconds as HH:mm:ss, e.g. 3725 gives "01:02:05".
     */
    public static String getTimeString(int seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    /**
     * Seconds as mm:ss, e.g. 65 gives "01:05"; minutes are not wrapped into hours.
     */
    public static String formatTimeBySecond(int seconds) {
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * A camera file name carrying its recording time, e.g. "20190102_030405.mp4" or
     * "2019_0102_030405.MP4", becomes yyyy-MM-dd-HH-mm-ss plus its extension
     * ("2019-01-02-03-04-05.mp4"), the form MediaLocalDataFragment sorts by. A name whose part
     * before the extension has fewer than 14 digits is returned as it is.
     */
    public static String formatTime(String fileName) {
        if (fileName == null) {
            return null;
        }
        int dot = fileName.lastIndexOf('.');
        String base = dot == -1 ? fileName : fileName.substring(0, dot);
        String ext = dot == -1 ? "" : fileName.substring(dot);
        String d = base.replaceAll("[^0-9]", "");
        if (d.length() < 14) {
            return fileName;
        }
        return d.substring(0, 4) + "-" + d.substring(4, 6) + "-" + d.substring(6, 8) + "-"
                + d.substring(8, 10) + "-" + d.substring(10, 12) + "-" + d.substring(12, 14) + ext;
    }

    /**
     * Milliseconds as HH:mm:ss, e.g. 65000 gives "00:01:05".
     */
    public static String getShowFullTime(long millis) {
        return getTimeString((int) (millis / 1000));
    }

    public static String getShowFullTime(int millis) {
        return getShowFullTime((long) millis);
    }

    /**
     * True when the time of day "HH:mm:ss" lies after the current time of day.
     */
    public static boolean isCurrentTimeLater(String time) {
        String[] t = time.split(":");
        int seconds = Integer.parseInt(t[0]) * 3600 + Integer.parseInt(t[1]) * 60 + Integer.parseInt(t[2]);
        Calendar now = Calendar.getInstance(Locale.CHINA);
        int nowSeconds = now.get(Calendar.HOUR_OF_DAY) * 3600 + now.get(Calendar.MINUTE) * 60 + now.get(Calendar.SECOND);
        return seconds > nowSeconds;
    }

    /**
     * True when the time in milliseconds falls on today's date.
     */
    public static boolean dateMacthTpday(long millis) {
        Calendar day = Calendar.getInstance(Locale.CHINA);
        day.setTimeInMillis(millis);
        Calendar today = Calendar.getInstance(Locale.CHINA);
        return day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                && day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
    }
}
