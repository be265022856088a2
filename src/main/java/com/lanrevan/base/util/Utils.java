/*
 * Static helpers shared by the SDK: resource ids looked up by name, dp-to-pixel conversion and
 * screen height, one app-wide loading dialog, toasts from any thread, display names for payment
 * channels, and device details for transaction records. The loading dialog is the one piece of
 * shared state: showLoading and dismissLoading both work on the same static field, so opening a
 * new dialog first closes the old one.
 */
package com.lanrevan.base.util;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.lanrevan.base.log.Logger;

public class Utils {

    // the one loading dialog on screen, if any
    private static ProgressDialog loadingDialog;

    /**
     * getIdentifier returns 0 when no resource of that type and name exists in the app's package,
     * so callers should check for 0.
     */
    public static int getResourceId(Context context, String type, String name) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int dpToPx(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating, e.g. 3
        // dp at density 1.5 gives 4.5 + 0.5 = 5.0, so 5 px.
        return (int) (dp * density + 0.5f);
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static void showLoading(Context context, String title, String message) {
        // Closing the previous dialog first matters: otherwise the static field would be
        // overwritten and the old dialog would stay on screen with no way to dismiss it.
        dismissLoading();
        // Indeterminate and not cancelable, so the back key cannot close it; only dismissLoading
        // does.
        loadingDialog = ProgressDialog.show(context, title, message, true, false);
    }

    public static void dismissLoading() {
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            // The field is cleared even when the dialog was no longer showing, so a later call
            // does nothing.
            loadingDialog = null;
        }
    }

    public static void showMessage(final Activity activity, final String message) {
        // Toasts must be made on the UI thread; posting there lets callers use this from a network
        // or worker thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
            }
        });
    }

    // the name shown for a payment channel (publisher)
    public static String getChannelName(String channel) {
        if ("vnbank".equalsIgnoreCase(channel)) {
            return "Vietnam bank";
        } else if ("idbank".equalsIgnoreCase(channel)) {
            return "Indonesia bank";
        } else if ("atm".equalsIgnoreCase(channel)) {
            return "ATM";
        } else if ("indomog".equalsIgnoreCase(channel)) {
            return "Indomog";
        }
        // Any other channel comes back unchanged, and a null channel is returned as null.
        return channel;
    }

    // the device id, or "" when the device does not give it
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        // Without READ_PHONE_STATE the telephony service is never touched and the result is the
        // empty string.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            return "";
        }
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            Logger.log("no device id: " + e.getMessage());
            return "";
        }
    }

    // kept as an integer (see the transRecord table): the Android API level
    public static int getRomVersion() {
        // An int, matching the INTEGER romVersion column, while the other columns of that table
        // are text.
        return Build.VERSION.SDK_INT;
    }

}
