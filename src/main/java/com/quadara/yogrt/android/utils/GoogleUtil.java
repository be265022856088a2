/*
 * Wraps the Google Play services availability check in an eagerly created singleton.
 */
package com.quadara.yogrt.android.utils;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

public class GoogleUtil {
    private GoogleUtil() {
    }

    private static GoogleUtil ourInstance = new GoogleUtil();

    public static GoogleUtil getInstance() {
        return ourInstance;
    }

    public boolean isServiceAvailable(Context context) {
        GoogleApiAvailability api = GoogleApiAvailability.getInstance();
        int result = api.isGooglePlayServicesAvailable(context);
        // Any status other than SUCCESS, such as missing services or a required update, counts as
        // unavailable.
        return result == ConnectionResult.SUCCESS;
    }
}
