/*
 * Static helpers used across the SDK: short toasts, the display size, a check for one family of
 * devices, saving the last Google Play purchase into shared preferences, and grouping coin
 * amounts. None of them keeps any state of its own.
 */
package com.quadara.yogrt.android.utils;

import android.content.Context;
import android.graphics.Point;
import android.view.WindowManager;
import android.widget.Toast;

import com.quadara.yogrt.android.database.SharedPref;
import com.quadara.yogrt.android.utils.inapp.Purchase;

import java.text.DecimalFormat;

public class Tools {

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Size of the default display in pixels
     */
    public static Point getDisplaySize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        // getSize fills the Point passed to it, measured on the default display.
        windowManager.getDefaultDisplay().getSize(size);
        return size;
    }

    /**
     * Samsung's Lollipop date picker crashes in its material dialog
     */
    public static boolean isBrokenSamsungDevice() {
        // Calling equalsIgnoreCase on the literal gives false, not an exception, when MANUFACTURER
        // is null. The range covers API 21 and 22 only.
        return "samsung".equalsIgnoreCase(android.os.Build.MANUFACTURER)
                && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                && android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1;
    }

    /**
     * Keep the last consumed Google Play purchase: its data and signature
     */
    public static void setSPPurchase(Context context, Purchase purchase) {
        // Data and signature go under two separate keys, and each call overwrites both, so only
        // the latest purchase is kept.
        SharedPref.write("google_purchase_data", purchase.getOriginalJson(), context);
        SharedPref.write("google_purchase_signature", purchase.getSignature(), context);
    }

    /**
     * Coins with grouped thousands: "10000" is "10,000"
     */
    public static String getDecimalCoins(String coins) {
        // Long.parseLong throws NumberFormatException on empty or non-numeric text. For example
        // "1234567" becomes "1,234,567" and "-5000" becomes "-5,000"; the separator follows the
        // default locale's symbols.
        return new DecimalFormat("#,##0").format(Long.parseLong(coins));
    }
}
