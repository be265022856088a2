// Stand-in for Google Play in-app billing (the SkuDetails of Google's IabHelper sample code): a product's
// listing in the Play Store catalog. The stand-in lists no products, so none is ever made.
package com.quadara.yogrt.android.utils.inapp;

public class SkuDetails {
    long mPriceAmountMicros;
    String mPriceCurrencyCode;

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }
}
