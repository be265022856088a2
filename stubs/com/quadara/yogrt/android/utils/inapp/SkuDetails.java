// Stand-in for Google Play in-app billing (the SkuDetails of Google's IabHelper sample code): a product's
// listing in the Play Store catalog, as the billing service describes it in JSON.
package com.quadara.yogrt.android.utils.inapp;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    String mSku;
    long mPriceAmountMicros;
    String mPriceCurrencyCode;
    String mJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        mJson = jsonSkuDetails;
        JSONObject o = new JSONObject(mJson);
        mSku = o.optString("productId");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String toString() {
        return "SkuDetails:" + mJson;
    }
}
