// Stand-in for Google Play in-app billing: a product's details in the store. The store lists none here, so
// Inventory never hands one out.
package com.quadara.yogrt.android.utils.inapp;

public class SkuDetails {
    public long getPriceAmountMicros() {
        return 0;
    }

    public String getPriceCurrencyCode() {
        return "";
    }
}
