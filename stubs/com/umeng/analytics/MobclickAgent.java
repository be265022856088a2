// Stand-in for the Umeng analytics SDK's com.umeng.analytics.MobclickAgent. Nothing is sent anywhere: the calls record nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /**
     * The app key and channel the analytics session starts with.
     */
    public static class UMAnalyticsConfig {
        private Context context;
        private String appKey;
        private String channelId;

        public UMAnalyticsConfig(Context context, String appKey, String channelId) {
            this.context = context;
            this.appKey = appKey;
            this.channelId = channelId;
        }
    }

    public static void startWithConfigure(UMAnalyticsConfig config) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onProfileSignIn(String id) {
    }

    public static void onProfileSignOff() {
    }
}
