/*
 * Formats millisecond timestamps as text in the device's default time zone and locale. Each call
 * builds a new SimpleDateFormat, so no formatter is shared between threads. getBuildDate instead
 * reads the modification time of the APK's classes.dex entry.
 */
package com.renvonor.util;

import android.content.Context;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipFile;

/**
 * Date formatting. getDay and getTomorrow give the day form that common/queryshow takes.
 */
public class DateUtil {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    public static String getDate(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    public static String getDay(long millis) {
        return getDate("yyyy-MM-dd", millis);
    }

    public static String getTomorrow(long millis) {
        return getDay(millis + DAY);
    }

    public static String getTime24(long millis) {
        return getDate("HH:mm", millis);
    }

    public static String getDateByTimestamp(long millis) {
        return getDate("yyyy-MM-dd HH:mm", millis);
    }

    /**
     * The build time: the time of classes.dex in the installed APK, or 0 when it can't be read.
     */
    public static long getBuildDate(Context context) {
        try {
            // The installed APK is a zip file, and each entry's time comes from its zip directory
            // record.
            ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
            long time = apk.getEntry("classes.dex").getTime();
            apk.close();
            return time;
        } catch (IOException | RuntimeException e) {
            Logger.e("", e);
            return 0;
        }
    }
}
