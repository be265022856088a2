// Stand-in for Google Play in-app billing, with what Yogrt2ActivityCycle and PayUtils call: setup, the
// player's owned purchases, the purchase screen and consuming. Nothing is paid for here: the player backs out
// of every purchase screen, unless code among the tests has set sPaysNext. Listeners run on the main thread.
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
    // this stand-in's answers
    static final int OK = 0;
    static final int CANCELLED = 1;
    private static final int NOT_OWNED = 8;

    private static final String EXTRA_PRODUCT = "product";

    // the store's side, one per device: what the player owns and has not consumed, by product id
    private static final Map<String, Purchase> sOwned = new HashMap<String, Purchase>();
    // whether the next purchase screen is paid; only the tests set it
    static boolean sPaysNext = false;

    private final Handler mMainThread = new Handler(Looper.getMainLooper());
    private boolean mLogging;
    private String mRunning;
    private int mPurchaseRequest;
    private OnIabPurchaseFinishedListener mPurchaseListener;

    /**
     * The context and key are ignored, where Google's sample IabHelper keeps the key to verify
     * each purchase's signature.
     */
    public IabHelper(Context context, String publicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        mLogging = enable;
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public static class IabAsyncInProgressException extends Exception {
        IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Always answers OK without binding to a billing service, where the sample helper reports a
     * failure when in-app billing is unavailable.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(OK, "billing is ready"));
            }
        });
    }

    /**
     * Nothing here waits for startSetup, unlike the sample helper, which throws
     * IllegalStateException until setup has finished.
     */
    public void queryInventoryAsync(boolean withDetails, List<String> products, List<String> subscriptions,
                                    final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        begin("query");
        final Inventory inventory = new Inventory(sOwned);
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                mRunning = null;
                listener.onQueryInventoryFinished(new IabResult(OK, "owned: " + sOwned.keySet()), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity activity, String sku, final int requestCode,
                                   OnIabPurchaseFinishedListener listener, String payload)
            throws IabAsyncInProgressException {
        begin("purchase of " + sku);
        mPurchaseRequest = requestCode;
        mPurchaseListener = listener;
        final int resultCode = sPaysNext ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
        if (sPaysNext) {
            try {
                String json = new JSONObject().put("productId", sku).put("developerPayload", payload)
                        .put("purchaseToken", UUID.randomUUID().toString()).toString();
                // The signature is empty here, where Google Play signs each purchase's JSON.
                sOwned.put(sku, new Purchase(sku, json, ""));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        sPaysNext = false;
        // the purchase screen's answer, as its activity result
        final Intent data = new Intent().putExtra(EXTRA_PRODUCT, sku);
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                handleActivityResult(requestCode, resultCode, data);
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPurchaseListener == null || requestCode != mPurchaseRequest) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        mPurchaseListener = null;
        mRunning = null;
        Purchase bought = resultCode == Activity.RESULT_OK ? sOwned.get(data.getStringExtra(EXTRA_PRODUCT)) : null;
        if (bought != null) {
            listener.onIabPurchaseFinished(new IabResult(OK, "bought " + bought.mSku), bought);
        } else {
            listener.onIabPurchaseFinished(new IabResult(CANCELLED, "the player backed out"), null);
        }
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener)
            throws IabAsyncInProgressException {
        begin("consume of " + purchase.mSku);
        final IabResult result = sOwned.remove(purchase.mSku) != null
                ? new IabResult(OK, "consumed " + purchase.mSku)
                : new IabResult(NOT_OWNED, purchase.mSku + " is not owned");
        mMainThread.post(new Runnable() {
            @Override
            public void run() {
                mRunning = null;
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    private void begin(String operation) throws IabAsyncInProgressException {
        if (mRunning != null) {
            throw new IabAsyncInProgressException(operation + " asked while " + mRunning + " runs");
        }
        mRunning = operation;
        if (mLogging) {
            Log.d("IabHelper", operation);
        }
    }
}
