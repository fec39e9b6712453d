/*
 * Logs at error level under one fixed tag; the two-argument form puts its own tag in front of the
 * message, separated by a space.
 */
package com.melmenia.aextreme.afinal.utils;

import android.util.Log;

/**
 * Error-level log lines under one tag.
 */
public class Debug {
    private static final String TAG = "xmly";

    private Debug() {
        throw new UnsupportedOperationException("u can't fuck me...");
    }

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, Object msg) {
        Log.e(TAG, tag + " " + msg);
    }
}
