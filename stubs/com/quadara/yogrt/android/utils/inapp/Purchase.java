// Stand-in for Google Play in-app billing: one purchase the player owns, its JSON and signature.
package com.quadara.yogrt.android.utils.inapp;

public class Purchase {
    final String mSku;
    private final String mJson;
    private final String mSignature;

    Purchase(String sku, String json, String signature) {
        mSku = sku;
        mJson = json;
        mSignature = signature;
    }

    public String getOriginalJson() {
        return mJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "Purchase " + mJson;
    }
}
