/*
 * Writes SDK log messages to Android's log at info level under one fixed tag.
 */
package com.lanrevan.base.log;

import android.util.Log;

public class Logger {

    private static final String TAG = "LanreVan";

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

}
