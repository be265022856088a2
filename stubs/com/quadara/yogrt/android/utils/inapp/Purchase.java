// Stand-in for Google Play in-app billing (the Purchase of Google's IabHelper sample code): one purchase
// as the Play Store's billing service reports it, its JSON and signature.
package com.quadara.yogrt.android.utils.inapp;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    String mItemType;
    String mSku;
    String mOriginalJson;
    String mSignature;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        JSONObject o = new JSONObject(mOriginalJson);
        mSku = o.optString("productId");
        mSignature = signature;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    @Override
    public String toString() {
        return "PurchaseInfo(type:" + mItemType + "):" + mOriginalJson;
    }
}
