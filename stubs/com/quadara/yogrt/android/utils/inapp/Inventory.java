// Stand-in for Google Play in-app billing (the Inventory of Google's IabHelper sample code): what a query
// of the Play Store's billing service found, the user's owned purchases and the products' listings.
package com.quadara.yogrt.android.utils.inapp;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> mPurchaseMap = new HashMap<String, Purchase>();

    Inventory() {
    }

    public SkuDetails getSkuDetails(String sku) {
        return mSkuMap.get(sku);
    }

    public Purchase getPurchase(String sku) {
        return mPurchaseMap.get(sku);
    }

    void addPurchase(Purchase p) {
        mPurchaseMap.put(p.mSku, p);
    }
}
