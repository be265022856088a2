package com.quadara.yogrt.android.utils;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;
import com.quadara.yogrt.android.YogrtSdk2;

public class AnalyticsUtils {

    /**
     * Report a purchase's revenue to Adjust. The purchase event's token is the config's
     * appsflyerKey, as the Adjust app token is its appsflyerChannel (YogrtSdk2.initAdjust).
     */
    public static void appsFlyerPurchase(String currency, double price) {
        AdjustEvent event = new AdjustEvent(YogrtSdk2.getInstance().getConfig().getAppsflyerKey());
        event.setRevenue(price, currency);
        Adjust.trackEvent(event);
        Logger.i("AnalyticsUtils", "purchase revenue " + price + " " + currency);
    }
}
