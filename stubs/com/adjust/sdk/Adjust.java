// Stand-in for the Adjust attribution SDK's com.adjust.sdk.Adjust. Nothing is sent anywhere: the calls record nothing.
package com.adjust.sdk;

public class Adjust {

    public static void onCreate(AdjustConfig adjustConfig) {
    }

    public static void trackEvent(AdjustEvent event) {
    }

    public static void onResume() {
    }

    public static void onPause() {
    }
}
