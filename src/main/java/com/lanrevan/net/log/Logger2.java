/*
 * Writes network-layer log lines to Android's log under their own tag, at debug or error level.
 */
package com.lanrevan.net.log;

import android.util.Log;

public class Logger2 {

    private static final String TAG = "LanreVan-net";

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

}
