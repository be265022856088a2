// Stand-in for Google Play in-app billing (the IabHelper of Google's IabHelper sample code, which binds the
// Play Store's billing service and runs its purchase screen). The service is available on this device;
// the user owns nothing and backs out of every purchase screen, unless a test's own call
// (setNextPurchase) makes the next purchase bought. Listeners are called on the main thread.
package com.quadara.yogrt.android.utils.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
    // Billing response codes
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

    // IAB Helper error codes
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;

    // Keys for the responses from the purchase screen
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    public static final String ITEM_TYPE_INAPP = "inapp";

    // The Play Store's side, one per device: the purchases the user owns (sku -> purchase JSON),
    // and whether the next purchase screen buys (no listings: queries report no product details)
    private static final Map<String, String> sOwned = new HashMap<String, String>();
    private static boolean sNextPurchaseBought = false;

    boolean mDebugLog = false;
    String mDebugTag = "IabHelper";

    boolean mAsyncInProgress = false;
    String mAsyncOperation = "";

    int mRequestCode;
    OnIabPurchaseFinishedListener mPurchaseListener;

    Handler mHandler = new Handler(Looper.getMainLooper());

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mDebugLog = enable;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        logDebug("Starting in-app billing setup.");
        // the billing service is there and supports in-app products
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }
        });
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public void launchPurchaseFlow(Activity act, String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        flagStartAsync("launchPurchaseFlow");
        logDebug("Launching buy intent for " + sku + ". Request code: " + requestCode);
        mRequestCode = requestCode;
        mPurchaseListener = listener;

        // the purchase screen answers as the activity's result
        final Intent data = new Intent();
        final int resultCode;
        if (sNextPurchaseBought) {
            sNextPurchaseBought = false;
            String purchaseData;
            try {
                JSONObject o = new JSONObject();
                o.put("packageName", act.getPackageName());
                o.put("productId", sku);
                o.put("purchaseTime", System.currentTimeMillis());
                o.put("purchaseState", 0);
                o.put("developerPayload", extraData);
                o.put("purchaseToken", UUID.randomUUID().toString());
                purchaseData = o.toString();
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            sOwned.put(sku, purchaseData);
            data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
            data.putExtra(RESPONSE_INAPP_PURCHASE_DATA, purchaseData);
            data.putExtra(RESPONSE_INAPP_SIGNATURE, "");
            resultCode = Activity.RESULT_OK;
        } else {
            data.putExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_USER_CANCELED);
            resultCode = Activity.RESULT_CANCELED;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEndAsync();

        int responseCode = data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_OK && responseCode == BILLING_RESPONSE_RESULT_OK) {
            logDebug("Successful resultcode from purchase activity.");
            Purchase purchase;
            try {
                purchase = new Purchase(ITEM_TYPE_INAPP, data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA),
                        data.getStringExtra(RESPONSE_INAPP_SIGNATURE));
            } catch (JSONException e) {
                listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
                return true;
            }
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            logDebug("Purchase canceled - Response: " + responseCode);
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
        } else {
            listener.onIabPurchaseFinished(new IabResult(responseCode, "Problem purchasing item."), null);
        }
        return true;
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final QueryInventoryFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("refresh inventory");
        final Inventory inv = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        try {
            for (String purchaseData : sOwned.values()) {
                inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchaseData, ""));
            }
        } catch (JSONException e) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
        }
        final IabResult finalResult = result;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                listener.onQueryInventoryFinished(finalResult, inv);
            }
        });
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        flagStartAsync("consume");
        final IabResult result;
        if (sOwned.remove(purchase.mSku) != null) {
            logDebug("Successfully consumed sku: " + purchase.mSku);
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.mSku);
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Error consuming sku " + purchase.mSku);
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                flagEndAsync();
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    void flagStartAsync(String operation) throws IabAsyncInProgressException {
        if (mAsyncInProgress) {
            throw new IabAsyncInProgressException("Can't start async operation (" + operation
                    + ") because another async operation (" + mAsyncOperation + ") is in progress.");
        }
        mAsyncOperation = operation;
        mAsyncInProgress = true;
    }

    void flagEndAsync() {
        mAsyncOperation = "";
        mAsyncInProgress = false;
    }

    void logDebug(String msg) {
        if (mDebugLog) {
            Log.d(mDebugTag, msg);
        }
    }

    /**
     * Test hook: the next purchase screen buys (true) instead of the user backing out; the purchase is
     * owned until consumed.
     */
    public static void setNextPurchase(boolean bought) {
        sNextPurchaseBought = bought;
    }
}
