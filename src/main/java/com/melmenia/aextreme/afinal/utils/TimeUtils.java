/*
 * Current time in milliseconds, and parsing of the shared yyyy-MM-dd HH:mm:ss pattern that MyUtil
 * also formats with.
 */
package com.melmenia.aextreme.afinal.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class TimeUtils {
    public static final String DEFAULT_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private TimeUtils() {
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    public static long getCurTimeMills() {
        return System.currentTimeMillis();
    }

    /**
     * "yyyy-MM-dd HH:mm:ss" to milliseconds; an empty or malformed time gives -1.
     */
    public static long string2Milliseconds(String time) {
        try {
            // SimpleDateFormat is lenient by default, so an out-of-range field such as month 13
            // rolls over instead of giving -1; null input throws NullPointerException, which is
            // caught as -1.
            return new SimpleDateFormat(DEFAULT_PATTERN, Locale.getDefault()).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return -1;
        }
    }
}
