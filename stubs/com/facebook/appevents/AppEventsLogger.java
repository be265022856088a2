// Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger. Nothing is sent anywhere: it records nothing.
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {

    public static void activateApp(Context context) {
    }
}
