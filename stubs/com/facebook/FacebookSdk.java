// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: the app id and whether the SDK is initialized.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {
    private static String sApplicationId;
    private static boolean sIsDebugEnabled;
    private static boolean sInitialized;

    public interface InitializeCallback {
        void onInitialized();
    }

    public static synchronized void setApplicationId(String applicationId) {
        sApplicationId = applicationId;
    }

    public static synchronized String getApplicationId() {
        return sApplicationId;
    }

    public static synchronized void setIsDebugEnabled(boolean enabled) {
        sIsDebugEnabled = enabled;
    }

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }

    public static void sdkInitialize(Context applicationContext) {
        sdkInitialize(applicationContext, null);
    }

    /**
     * Only sets the flag and calls back; the real SDK also loads the app id from manifest
     * metadata.
     */
    public static void sdkInitialize(Context applicationContext, InitializeCallback callback) {
        synchronized (FacebookSdk.class) {
            sInitialized = true;
        }
        if (callback != null) {
            callback.onInitialized();
        }
    }
}
