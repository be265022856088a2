// Stand-in for Google Play in-app billing: what IabHelper's query found. The player's owned purchases; the
// store lists no product details here.
package com.quadara.yogrt.android.utils.inapp;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> mOwned;

    Inventory(Map<String, Purchase> owned) {
        mOwned = new HashMap<String, Purchase>(owned);
    }

    public SkuDetails getSkuDetails(String sku) {
        return null;
    }

    public Purchase getPurchase(String sku) {
        return mOwned.get(sku);
    }
}
