/*
 * Runs Facebook sharing and in-app payment flows for a hosting Yogrt2Activity, reports outcomes
 * through YogrtSdk2's change notifier, and usually finishes the activity afterwards. onCreate must
 * run first to bind the activity and capture the application context. onDestroy clears the
 * activity and the shared billing helper, which is why async callbacks re-check them for null.
 * Payments start at createOrder, which gets a server order id and then dispatches by product type
 * to the Google Play, SMS, MOG or ATM flow. Successful Google purchases are cached as JSON in
 * SharedPreferences and verified with the server by a background loop, which uses
 * currentRequestOrderId to handle one order at a time.
 */
package com.quadara.yogrt.android;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.quadara.yogrt.android.entity.ApplicationConfig;
import com.quadara.yogrt.android.entity.ProductInfo;
import com.quadara.yogrt.android.entity.YogrtOrderInfo;
import com.quadara.yogrt.android.request.BaseRequest;
import com.quadara.yogrt.android.request.CreateOrderRequest;
import com.quadara.yogrt.android.request.GetOrderDetailRequest;
import com.quadara.yogrt.android.request.GooglePayResultRequest;
import com.quadara.yogrt.android.request.YogrtEventCode;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.AnalyticsUtils;
import com.quadara.yogrt.android.utils.GoogleUtil;
import com.quadara.yogrt.android.utils.ImageFileUtils;
import com.quadara.yogrt.android.utils.PayUtils;
import com.quadara.yogrt.android.utils.ShareTools;
import com.quadara.yogrt.android.utils.Tools;
import com.quadara.yogrt.android.utils.Logger;
import com.quadara.yogrt.android.utils.inapp.IabHelper;
import com.quadara.yogrt.android.utils.inapp.IabResult;
import com.quadara.yogrt.android.utils.inapp.Inventory;
import com.quadara.yogrt.android.utils.inapp.Purchase;
import com.quadara.yogrt.commons.http.entity.DataResponse;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.share.Sharer;
import com.facebook.share.model.AppInviteContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.AppInviteDialog;
import com.facebook.share.widget.ShareDialog;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Yogrt2ActivityCycle {
    private static final String TAG = "Yogrt2ActivityCycle";
    /**
     * Set by onCreate and cleared by onDestroy. Facebook, billing and network callbacks can arrive
     * after the activity is gone, so they test this for null before using it.
     */
    private Yogrt2Activity mActivity;

    public static final String PAYLOAD = "yogrtpayload";
    public static final int RC_REQUEST = 1000;
    /**
     * Holds the orgineId of the cached Google order being verified with the server, or empty when
     * none is in flight. The loop in resultServerOrderCacheFinalState waits while it is non-empty,
     * and the request callbacks reset it. It is volatile because that loop reads it on its own
     * thread while callbacks write it.
     */
    static volatile String currentRequestOrderId = "";
    /**
     * Request code handed to ActivityCompat.requestPermissions when the SMS flow finds permissions
     * missing.
     */
    private final int REQUEST_PERMISSIONS = 1;
    /**
     * Static, so it outlives one activity instance. requestGooglePay creates it lazily and
     * onDestroy sets it back to null, after which pending billing callbacks return early.
     */
    private static IabHelper iabHelper = null;
    /**
     * Taken from the first activity, or from resultServerOrderCacheFinalState. It is used for
     * billing setup, for SharedPreferences, and as the lock for cache read-modify-write cycles.
     */
    private static Context mApplicationContext;
    /**
     * Bound to the main looper; destroy drops anything still queued on it.
     */
    private static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Only the first call sets the application context; later activities reuse the stored one.
     */
    public void onCreate(Yogrt2Activity activity) {
        mActivity = activity;
        if (mApplicationContext == null)
            mApplicationContext = mActivity.getApplicationContext();


    }

    /**
     * Clearing the static helper means the next requestGooglePay builds and sets up a fresh
     * IabHelper instead of reusing one tied to a gone activity.
     */
    public void onDestroy(Yogrt2Activity activity) {
        mActivity = null;
        iabHelper = null;
    }

    /**
     * Unlike shareLink and inviteFriends, this asks for Facebook publish permission even when an
     * access token already exists. Once the grant result arrives with a live activity, each branch
     * ends in notifyShareImage plus finish, either directly or through the share dialog's
     * callback.
     */
    public void shareImage(final String image) {

        YogrtSdk2.getInstance().facebookInit(new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                if(mActivity != null) {
                    ShareTools.requestFacebookPublish(mActivity, mActivity.getCallbackManager(),
                            new ShareTools.OnGetPublish() {
                                @Override
                                public void onGetPublish(boolean success, String message) {

                                    if(mActivity != null) {
                                        if (success) {
                                            // The callback has to be registered on the activity's
                                            // CallbackManager before the dialog opens, so the
                                            // result routed back through the activity reaches it.
                                            ShareDialog mFBShareDialog = new ShareDialog(mActivity);
                                            mFBShareDialog.registerCallback(
                                                    mActivity.getCallbackManager(), new FacebookCallback<Sharer.Result>() {
                                                        @Override
                                                        public void onSuccess(Sharer.Result result) {

                                                            YogrtSdk2.getInstance().getChangeNotify().notifyShareImage
                                                                    (YogrtEventCode.EVENT_SUCCESS.getCode(), null);
                                                            if (mActivity != null)
                                                                mActivity.finish();
                                                        }

                                                        @Override
                                                        public void onCancel() {
                                                            YogrtSdk2.getInstance().getChangeNotify().notifyShareImage
                                                                    (YogrtEventCode.ERROR_FACEBOOK_USER_CANCEL.getCode(), null);
                                                            if (mActivity != null)
                                                                mActivity.finish();
                                                        }

                                                        @Override
                                                        public void onError(FacebookException error) {
                                                            YogrtSdk2.getInstance().getChangeNotify().notifyShareImage
                                                                    (YogrtEventCode.ERROR_FACEBOOK_ERROR.getCode(), error != null ? error.getMessage() : null);
                                                            if (mActivity != null)
                                                                mActivity.finish();
                                                        }
                                                    });


                                            // Reports ERROR_FACEBOOK_ERROR instead of sharing when
                                            // the path is empty or the share dialog cannot show
                                            // photo content.
                                            if (!TextUtils.isEmpty(image) && ShareDialog.canShow(SharePhotoContent.class)) {
                                                // image is treated as a local file path and decoded
                                                // into a bitmap for the photo content.
                                                Bitmap imageBitmap = ImageFileUtils.getBitmap(new File(image));
                                                SharePhoto photo = new SharePhoto.Builder().setBitmap(imageBitmap).build();
                                                SharePhotoContent sharePhotoContent = new SharePhotoContent
                                                        .Builder().addPhoto(photo).build();
                                                ShareDialog.show(mActivity, sharePhotoContent);
                                            } else {
                                                YogrtSdk2.getInstance().getChangeNotify().notifyShareImage
                                                        (YogrtEventCode.ERROR_FACEBOOK_ERROR.getCode(), null);
                                                if (mActivity != null)
                                                    mActivity.finish();
                                            }

                                        } else {
                                            // A refused or failed publish grant is reported as
                                            // ERROR_FACEBOOK_PERMISSION_INVALID; the grant message
                                            // is not passed on here, unlike in shareLink.
                                            YogrtSdk2.getInstance().getChangeNotify().notifyShareImage
                                                    (YogrtEventCode.ERROR_FACEBOOK_PERMISSION_INVALID.getCode(), null);
                                            if (mActivity != null)
                                                mActivity.finish();
                                        }
                                    }
                                }
                            });

                }

            }
        });
    }

    /**
     * Assumes Facebook is initialized and publishing is allowed. It maps the dialog's success,
     * cancel and error results to notifyShareLink codes, finishing the activity in each case, then
     * shows the link content.
     */
    private void doShareLink(String link) {
        if(mActivity != null) {
            ShareDialog mFBShareDialog = new ShareDialog(mActivity);
            mFBShareDialog.registerCallback(
                    mActivity.getCallbackManager(), new FacebookCallback<Sharer.Result>() {
                        @Override
                        public void onSuccess(Sharer.Result result) {
                            YogrtSdk2.getInstance().getChangeNotify().notifyShareLink(YogrtEventCode.EVENT_SUCCESS.getCode(), null);
                            if (mActivity != null)
                                mActivity.finish();
                        }

                        @Override
                        public void onCancel() {
                            YogrtSdk2.getInstance().getChangeNotify().notifyShareLink(YogrtEventCode.ERROR_FACEBOOK_USER_CANCEL.getCode(), null);
                            if (mActivity != null)
                                mActivity.finish();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            // The Facebook error can be null, in which case the notification
                            // carries a null message.
                            String msg = null;
                            if (error != null)
                                msg = error.getMessage();
                            YogrtSdk2.getInstance().getChangeNotify().notifyShareLink(YogrtEventCode.ERROR_FACEBOOK_ERROR.getCode(), msg);
                            if (mActivity != null)
                                mActivity.finish();
                        }
                    });
            // link is parsed with Uri.parse; the result becomes the content URL of the shared
            // post.
            ShareLinkContent shareLinkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build();
            ShareDialog.show(mActivity, shareLinkContent);
        }
    }

    /**
     * Goes straight to sharing when a current Facebook access token exists. Otherwise it requests
     * publish permission and shares only if granted; on refusal, the grant message is forwarded to
     * the listener.
     */
    public void shareLink(final String link) {
        YogrtSdk2.getInstance().facebookInit(new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                if(mActivity != null) {
                    com.facebook.AccessToken accessToken = com.facebook.AccessToken.getCurrentAccessToken();
                    if (accessToken != null) {
                        doShareLink(link);
                    } else {
                        ShareTools.requestFacebookPublish(mActivity, mActivity.getCallbackManager(), new ShareTools.OnGetPublish() {
                            @Override
                            public void onGetPublish(boolean success, String message) {
                                if (success) {
                                    doShareLink(link);
                                } else {
                                    YogrtSdk2.getInstance().getChangeNotify().notifyShareLink
                                            (YogrtEventCode.ERROR_FACEBOOK_PERMISSION_INVALID.getCode(), message);
                                    if (mActivity != null)
                                        mActivity.finish();
                                }
                            }
                        });
                    }
                }
            }
        });

    }

    /**
     * Follows the same callback-then-show pattern as doShareLink, but opens an app invite that
     * carries the app link and a preview image URL.
     */
    private void doInviteFriends(String appUrl,String imageUrl) {
        if(mActivity != null) {
            AppInviteDialog appInviteDialog = new AppInviteDialog(mActivity);
            appInviteDialog.registerCallback(mActivity.getCallbackManager(),
                    new FacebookCallback<AppInviteDialog.Result>() {
                        @Override
                        public void onSuccess(AppInviteDialog.Result result) {
                            YogrtSdk2.getInstance().getChangeNotify().notifyInviteFriends(YogrtEventCode.EVENT_SUCCESS.getCode(), null);
                            if (mActivity != null)
                                mActivity.finish();
                        }

                        @Override
                        public void onCancel() {
                            YogrtSdk2.getInstance().getChangeNotify().notifyInviteFriends(YogrtEventCode.ERROR_FACEBOOK_USER_CANCEL.getCode(), null);
                            if (mActivity != null)
                                mActivity.finish();
                        }

                        @Override
                        public void onError(FacebookException error) {
                            String msg = null;
                            if (error != null)
                                msg = error.getMessage();
                            YogrtSdk2.getInstance().getChangeNotify().notifyInviteFriends(YogrtEventCode.ERROR_FACEBOOK_ERROR.getCode(), msg);
                            if (mActivity != null)
                                mActivity.finish();
                        }
                    });

            // Both URLs go into the invite unchanged; neither is checked for emptiness here.
            AppInviteContent content = new AppInviteContent.Builder()
                    .setApplinkUrl(appUrl)
                    .setPreviewImageUrl(imageUrl)
                    .build();
            AppInviteDialog.show(mActivity, content);
        }
    }

    /**
     * Token check and permission fallback mirror shareLink, with results reported through
     * notifyInviteFriends.
     */
    public void inviteFriends(final String appUrl, final String imageUrl) {

        YogrtSdk2.getInstance().facebookInit(new FacebookSdk.InitializeCallback() {
            @Override
            public void onInitialized() {
                if(mActivity != null) {
                    com.facebook.AccessToken accessToken = com.facebook.AccessToken.getCurrentAccessToken();
                    if(accessToken != null) {
                        doInviteFriends(appUrl, imageUrl);
                    }else {
                        ShareTools.requestFacebookPublish(mActivity, mActivity.getCallbackManager(), new ShareTools.OnGetPublish() {
                            @Override
                            public void onGetPublish(boolean success, String message) {
                                if (success) {
                                    doInviteFriends(appUrl, imageUrl);
                                } else {
                                    YogrtSdk2.getInstance().getChangeNotify().notifyInviteFriends
                                            (YogrtEventCode.ERROR_FACEBOOK_PERMISSION_INVALID.getCode(), message);
                                    if (mActivity != null)
                                        mActivity.finish();
                                }
                            }
                        });
                    }

                }
            }
        });


    }

    /**
     * Returns null when the SDK has no product list, and an empty list when no product is
     * Google-type. Example: products of types Google, SMS, Google give a list of the two Google
     * product ids, in their original order.
     */
    private List<String> getGoogleProductList() {
        List<ProductInfo> list = YogrtSdk2.getInstance().getProductList();
        List<String> googleProductList = null;
        if (list != null) {
            googleProductList = new ArrayList<>();
            for (ProductInfo i : list) {
                if (i.getType() == PayUtils.PAY_TYPE_GOOGLE)//google playstore
                    googleProductList.add(i.getGoogleProductID());
            }
        }
        return googleProductList;
    }

    /**
     * Chain: lazily build the helper, check the key and Play services, start billing setup, query
     * the inventory of all Google SKUs with details, read price and currency for productId,
     * consume any purchase of it still owned, then call doGooglePay. productId here is the Google
     * product id, not the internal one.
     */
    public void requestGooglePay(final String productId, final String orderId, final String orgineId) {
        // Missing config reports APP_UNAUTHORIZED and returns without finishing the activity; the
        // helper stays null.
        if (null == iabHelper) {
            ApplicationConfig initConfig = YogrtSdk2.getInstance().getConfig();
            if (initConfig == null) {
                YogrtSdk2.getInstance().getChangeNotify().notifyGooglePayInit(YogrtEventCode.APP_UNAUTHORIZED.getCode(), productId, orderId);
                return;
            }
            // The config's googlepayID is passed to IabHelper as its key string.
            iabHelper = new IabHelper(mApplicationContext, YogrtSdk2.getInstance().getConfig().getGooglepayID());
        }

        ApplicationConfig applicationConfig = YogrtSdk2.getInstance().getConfig();
        String mGooglePublicKey = applicationConfig.getGooglepayID();
        // An empty key or unavailable Google Play services ends the flow before any setup is
        // attempted.
        if (TextUtils.isEmpty(mGooglePublicKey)
                || !GoogleUtil.getInstance().isServiceAvailable(mApplicationContext)) {
            YogrtSdk2.getInstance().getChangeNotify().notifyGooglePayInit(YogrtEventCode.ERROR_GOOGLEPAY_INIT_FAIL.getCode(), productId,
                    "Google Play Store is missing");
            if (mActivity != null) {
                mActivity.finish();
            }
            return;
        }
        // Billing debug logging is switched on on every call.
        iabHelper.enableDebugLogging(true);
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // The SKU list is built only after setup finishes, so it reflects the product list
                // at that moment.
                final List<String> finalSkuList = getGoogleProductList();
                Logger.e("PayUtils", "onIabSetupFinished:" + result.toString());
                if (!result.isSuccess()) {
                    YogrtSdk2.getInstance().getChangeNotify().notifyGooglePayInit(YogrtEventCode.ERROR_GOOGLEPAY_INIT_FAIL.getCode(), productId, "query failed");
                    if (mActivity != null)
                        mActivity.finish();
                    return;
                }


                try {
                    // onDestroy may have cleared the helper while setup was running; in that case
                    // the activity is just finished.
                    if (null == iabHelper) {
                        if (mActivity != null)
                            mActivity.finish();
                        return;
                    }
                    // The first argument true asks for SKU details along with owned purchases;
                    // those details supply the price and currency used below.
                    iabHelper.queryInventoryAsync(true, finalSkuList, null, new IabHelper.QueryInventoryFinishedListener() {
                        @Override
                        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            // A helper cleared during the query means the activity is gone, so
                            // nothing is reported.
                            if (iabHelper == null) {
                                return;
                            }
                            Logger.e("PayUtils", "Query inventory finished.");
                            if (result.isFailure()) {
                                Logger.e("PayUtils", "QueryInventoryFinished Failed to query inventory: " + result);
                                YogrtSdk2.getInstance().getChangeNotify().notifyGooglePayInit(YogrtEventCode.ERROR_GOOGLEPAY_INIT_FAIL.getCode(), productId,
                                        "Failed to query inventory ");
                                if (mActivity != null) {
                                    mActivity.finish();
                                }
                                return;
                            }
                            Map<String, String> map = new HashMap<String, String>();
                            // Defaults used when the SKU has no details: amount 0 and currency
                            // "IDR".
                            double mMoneyAmount = 0;
                            String currencyPrice = "IDR";
                            // With a null productId a successful query leads to no notification
                            // and no finish.
                            if (productId != null) {
                                Logger.e("PayUtils", "pid: " + productId);
                                if (inventory.getSkuDetails(productId) != null) {
                                    currencyPrice = inventory.getSkuDetails(productId).getPriceCurrencyCode();
                                    // Details give the price in micros. Example: 15,990,000 micros
                                    // divided by 1,000,000 gives 15.99.
                                    mMoneyAmount = ((double) inventory.getSkuDetails(productId).getPriceAmountMicros()) / 1000000;

                                } else {
                                    Logger.e("PayUtils", "get sku null");
                                }
                                // If a purchase of this product is still owned, it is consumed
                                // before a new purchase of the same product is started.
                                Purchase purchased = inventory.getPurchase(productId);
                                final double finalMMoneyAmount = mMoneyAmount;
                                final String finalCurrency = currencyPrice;
                                if (purchased != null) {

                                    Logger.e("PayUtils", "We have " + productId + " Consuming it.");
                                    try {
                                        // Success is passed on to doGooglePay only after
                                        // consumption succeeds; a failed consume just finishes the
                                        // activity, with no notification.
                                        iabHelper.consumeAsync(inventory.getPurchase(productId), new IabHelper.OnConsumeFinishedListener() {
                                            @Override
                                            public void onConsumeFinished(Purchase purchase, IabResult result) {
                                                Logger.e("PayUtils", "Consumption finished. Purchase: " + purchase + ", result: " + result);
                                                if (result.isSuccess()) {
                                                    Logger.e("PayUtils", "Consumption successful. Provisioning.");
                                                    if (mActivity != null) {
                                                        // Stores the consumed purchase through Tools before
                                                        // the new purchase begins.
                                                        Tools.setSPPurchase(mActivity, purchase);
                                                    }
                                                    doGooglePay(productId, orderId, orgineId,finalMMoneyAmount,finalCurrency);
                                                } else {
                                                    Logger.e("PayUtils", "consumeAsyncFailed Error while consuming: " + result);
                                                    if (mActivity != null)
                                                        mActivity.finish();
                                                }
                                            }
                                        });
                                    } catch (IabHelper.IabAsyncInProgressException e) {
                                        // consumeAsync throws when the helper is already running
                                        // another async operation; the activity is finished
                                        // without a notification.
                                        Logger.e("PayUtils", "consumeAsyncFailed Error consuming " + productId + ". Another async operation in progress.");
                                        if (mActivity != null)
                                            mActivity.finish();
                                    }


                                } else {
                                    doGooglePay(productId, orderId, orgineId,finalMMoneyAmount,finalCurrency);
                                }



                            }
                        }
                    });
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // queryInventoryAsync throws the same exception when the helper is busy; this
                    // case is reported as a Google Pay init failure.
                    e.printStackTrace();
                    YogrtSdk2.getInstance().getChangeNotify().notifyGooglePayInit(YogrtEventCode.ERROR_GOOGLEPAY_INIT_FAIL.getCode(), productId,
                            "Another async operation in progress");
                    if (mActivity != null)
                        mActivity.finish();
                }
            }
        });
    }

    /**
     * Returns silently if the helper or the activity is gone, then re-checks Play services against
     * the activity. googlePrice and currency come from the inventory query, not from the price
     * string that PayUtils passes to success.
     */
    private void doGooglePay(final String productId, final String orderId, final String orgineId,final double googlePrice,final String currency) {
        if (iabHelper == null) {
            return;
        }
        if (mActivity == null) {
            return;
        }
        if (!GoogleUtil.getInstance().isServiceAvailable(mActivity)) {
            YogrtSdk2.getInstance().getChangeNotify().notifyGooglePayInit(YogrtEventCode.ERROR_GOOGLEPAY_INIT_FAIL.getCode(), productId, mActivity
                            .getResources()
                            .getString(R.string.google_play_service_notavailable));
            if (mActivity != null)
                mActivity.finish();
            return;
        }
        // success hands the purchase to notifyPaySuccess, which caches it for server verification.
        // failure forwards PayUtils' own code and finishes the activity. onProcess is not used for
        // Google.
        final PayUtils.CallBackCode callback = new PayUtils.CallBackCode() {

            @Override
            public void success(String price, Purchase purchase) {
                notifyPaySuccess(productId, purchase, orderId, orgineId,googlePrice , PayUtils.PAY_TYPE_GOOGLE,YogrtEventCode.EVENT_SUCCESS.getCode());
                Logger.e("PayUtils", "pay GOOGLE success price: " + price+", currency:"+currency);
                // The analytics event needs a Purchase object and a live activity. It uses the
                // inventory price, for example 15.99 with currency "USD".
                if (purchase!=null && mActivity!=null) {
                    AnalyticsUtils.appsFlyerPurchase(currency, googlePrice);
                }
            }

            @Override
            public void failure(int code, String message) {
                Logger.e("PayUtils", "Pay GOOGLE failed");
                YogrtSdk2.getInstance().getChangeNotify().notifyPay(code, productId, orgineId, PayUtils.PAY_TYPE_GOOGLE);
                if (mActivity != null)
                    mActivity.finish();
            }

            @Override
            public void onProcess(int status, String text, String pictureUrl) {

            }
        };

        // The purchase result comes back through the activity's onActivityResult into
        // handleActivityResult, which forwards it to the same helper.
        PayUtils.payByGoogle(mActivity, productId, orderId, callback, iabHelper);
    }


    /**
     * Creates a server order for the product's internal id and orgineId under the current user's
     * uid, or under an empty uid when no token exists. On success the server's order id drives the
     * type dispatch. A missing activity or empty response data leads to no notification.
     */
    public void createOrder(final ProductInfo productInfo, final String orgineId, final String carNum) {

        AccessToken token = YogrtSdk2.getInstance().getAccessToken();
        String userId = "";
        if (token != null)
            userId = token.getUid();

        final CreateOrderRequest createOrderRequest = new CreateOrderRequest();
        CreateOrderRequest.Request reqdata = new CreateOrderRequest.Request();
        reqdata.id = String.valueOf(productInfo.getId());
        reqdata.orgineId = orgineId;
        createOrderRequest.setRequest(reqdata, userId);

        // The callback is registered before run so the result cannot arrive without a listener.
        createOrderRequest.register(new BaseRequest.Callback() {
            @Override
            public void onSuccess() {
                if (mActivity != null) {
                    DataResponse<CreateOrderRequest.Response> response = (DataResponse<CreateOrderRequest.Response>) createOrderRequest.getResponse();
                    if (response != null && response.getData() != null) {
                        // carNum is passed through for every type but is used only by the MOG
                        // flow.
                        handleInternalRequestPay(String.valueOf(productInfo.getId()), orgineId, response.getData().id, carNum);
                    }
                }
            }

            @Override
            public void onFail(int code) {
                // Order creation failures are always reported with PAY_TYPE_GOOGLE, whatever the
                // product's actual type.
                YogrtSdk2.getInstance().getChangeNotify()
                        .notifyPay(YogrtEventCode.EVENT_CREATE_ORDER_FAIL.getCode(), String.valueOf(productInfo.getId()), orgineId, PayUtils.PAY_TYPE_GOOGLE);
                if (mActivity != null)
                    mActivity.finish();
            }
        });

        createOrderRequest.run();
    }

    /**
     * productId must be an integer string, since it goes through Integer.valueOf to look up the
     * product. Any type outside the four handled ones throws a RuntimeException on the request
     * callback's thread.
     */
    private void handleInternalRequestPay(String productId, String orgineId, String orderId, String carNum) {

        ProductInfo productInfo = YogrtSdk2.getInstance().getProductInfo(Integer.valueOf(productId));
        YogrtSdk2.getInstance().getConfig().getLanrevanID();
        switch (productInfo.getType()) {
            case PayUtils.PAY_TYPE_GOOGLE:
                String googleProductId = productInfo.getGoogleProductID();
                // The Google flow works with the Play product id, while the other flows receive
                // the internal integer id.
                requestGooglePay(googleProductId, orderId, orgineId);
                break;

            case PayUtils.PAY_TYPE_SMS:
                requestSMSPay(Integer.valueOf(productId), orderId, orgineId);
                break;
            case PayUtils.PAY_TYPE_MOG:
                requestMogCarPay(Integer.valueOf(productId), orderId, orgineId, carNum);
                break;
            case PayUtils.PAY_TYPE_ATM:
                requestATMPay(Integer.valueOf(productId), orderId, orgineId);
                break;
            default:
                throw new RuntimeException("Can not support this payType : " + productInfo.getType());
        }
    }


    /**
     * If permissions are missing, this requests them, then immediately reports
     * REQUEST_SMSPERMISSION_FAIL and finishes, so the payment must be started again after the user
     * grants them. productInfo.getPrice() must parse as an integer.
     */
    private void requestSMSPay(final int productId, final String yogrtOrderId, final String orginId) {
        if (mActivity != null) {
            final ProductInfo productInfo = YogrtSdk2.getInstance().getProductInfo(Integer.valueOf(productId));
            // A missing product is reported as APP_CONFIG_ERROR, but the activity is left open.
            if (productInfo == null) {
                YogrtSdk2.getInstance().getChangeNotify().notifyPay(YogrtEventCode.APP_CONFIG_ERROR.getCode(), String.valueOf(productId), orginId, PayUtils.PAY_TYPE_SMS);
                return;
            }
            if (!PayUtils.checkPermissions(mActivity)) {
                requestPermissions(mActivity);
                YogrtSdk2.getInstance().getChangeNotify().notifyPay(YogrtEventCode.REQUEST_SMSPERMISSION_FAIL.getCode(), String.valueOf(productId), orginId, PayUtils.PAY_TYPE_SMS);
                if (mActivity != null)
                    mActivity.finish();
                return;
            }
            PayUtils.payBySMS(mActivity, productId, yogrtOrderId, PayUtils.getCurrencyType(), Integer.valueOf(productInfo.getPrice()), 0, productInfo.getName(), false,
                    new PayUtils.CallBackCode() {
                        @Override
                        public void success(String price, Purchase purchase) {
                            Logger.e("PayUtils", "pay SMS success ");
                            // The price string from PayUtils is parsed as a double. For non-Google
                            // types, notifyPaySuccess then queries the server for the order's
                            // status, and that query notifies the listener and finishes the
                            // activity.
                            notifyPaySuccess(String.valueOf(productId), null, yogrtOrderId, orginId, Double.parseDouble(price), PayUtils.PAY_TYPE_SMS,YogrtEventCode.EVENT_SUCCESS.getCode());
                            // For "THB" the stored price is divided by 100 before the analytics
                            // call; for example "5000" becomes 50.0. Other countries report the
                            // price as stored. The country is passed where the currency is
                            // expected.
                            if("THB".equals(productInfo.getCountry())){
                                AnalyticsUtils.appsFlyerPurchase(productInfo.getCountry(),Double.valueOf(productInfo.getPrice())/100);
                            }else {
                                AnalyticsUtils.appsFlyerPurchase(productInfo.getCountry(),Double.valueOf(productInfo.getPrice()));
                            }

                        }

                        @Override
                        public void failure(int code, String message) {
                            YogrtSdk2.getInstance().getChangeNotify().notifyPay(code, String.valueOf(productId), orginId, PayUtils.PAY_TYPE_SMS);
                            if (mActivity != null)
                                mActivity.finish();
                        }

                        @Override
                        public void onProcess(int status, String text, String pictureUrl) {

                        }

                    });

        }
    }

    /**
     * The ATM flow does not finish the activity. It keeps it alive behind a PayATMUIFragment
     * dialog and hides it, and none of these callbacks notify the change notifier.
     */
    private void requestATMPay(final int productId, final String yogrtOrderId, final String orginId) {
        if (mActivity != null) {
            final ProductInfo productInfo = YogrtSdk2.getInstance().getProductInfo(Integer.valueOf(productId));
            if (productInfo == null) {
                YogrtSdk2.getInstance().getChangeNotify().notifyPay(YogrtEventCode.APP_CONFIG_ERROR.getCode(), String.valueOf(productId), orginId, PayUtils.PAY_TYPE_ATM);
                return;
            }
            final PayATMUIFragment mDialog = new PayATMUIFragment();
            final FragmentManager fragmentManager = mActivity.getFragmentManager();

            // The product price must be an integer string; it is passed with the product name and
            // the server order id.
            PayUtils.payByATM(mActivity, yogrtOrderId, Integer.valueOf(productInfo.getPrice()), productInfo.getName(),
                    new PayUtils.CallBackCode() {
                        @Override
                        public void success(String s, Purchase purchase) {
                            if (mActivity != null) {
                                // dismissAllowingStateLoss avoids an exception if the activity has
                                // already saved its state.
                                mDialog.dismissAllowingStateLoss();
                                mActivity.hideActivity(true);
                            }
                        }

                        @Override
                        public void failure(int code, String message) {
                            if (mActivity != null) {
                                // Codes 603 and 405 only dismiss the dialog. Every other code,
                                // including the EVENT_LANREVAN_LOGIN_FAIL branch, shows it with
                                // the title "Request failed" and PayUtils' message.
                                if (code == 603 || code == 405) {

                                    mDialog.dismissAllowingStateLoss();

                                } else if (code == YogrtEventCode.EVENT_LANREVAN_LOGIN_FAIL.getCode()) {

                                    mDialog.show(fragmentManager, "Request failed", message);

                                } else {
                                    mDialog.show(fragmentManager, "Request failed", message);
                                }

                            }
                        }

                        @Override
                        public void onProcess(int code, String title, String message) {
                            // Only status 201 shows the dialog, with PayUtils' title and message,
                            // and hides the activity; other statuses are ignored.
                            if (mActivity != null && code == 201) {
                                mDialog.show(fragmentManager, title, message);
                                mActivity.hideActivity(true);
                            }
                        }
                    });

        }
    }

    /**
     * Needs both the product info and a logged-in access token; if either is missing, it reports
     * APP_CONFIG_ERROR and leaves the activity open.
     */
    private void requestMogCarPay(final int productId, final String yogrtOrderId, final String orginId, final String carNum) {
        if (mActivity != null) {
            final ProductInfo productInfo = YogrtSdk2.getInstance().getProductInfo(Integer.valueOf(productId));
            AccessToken accessToken = YogrtSdk2.getInstance().getAccessToken();
            if (productInfo == null || accessToken == null) {
                YogrtSdk2.getInstance().getChangeNotify().notifyPay(YogrtEventCode.APP_CONFIG_ERROR.getCode(), String.valueOf(productId), orginId, PayUtils.PAY_TYPE_MOG);
                return;
            }

            final PayUtils.CallBackCode callback = new PayUtils.CallBackCode() {

                @Override
                public void success(String price, Purchase purchase) {
                    // As with SMS, success triggers a server status query. The analytics event
                    // uses the stored price without the THB scaling used in the SMS flow.
                    notifyPaySuccess(String.valueOf(productId), null, yogrtOrderId, orginId, Double.parseDouble(price), PayUtils.PAY_TYPE_MOG,YogrtEventCode.EVENT_SUCCESS.getCode());
                    AnalyticsUtils.appsFlyerPurchase(productInfo.getCountry(),Double.valueOf(productInfo.getPrice()));
                }

                @Override
                public void failure(int code, String message) {
                    YogrtSdk2.getInstance().getChangeNotify().notifyPay(code, String.valueOf(productId), orginId, PayUtils.PAY_TYPE_MOG);
                    if (mActivity != null)
                        mActivity.finish();
                }

                @Override
                public void onProcess(int status, String text, String pictureUrl) {

                }
            };
            // The current user's uid and carNum go to PayUtils together with the server order id
            // and the product name.
            PayUtils.payByMogPlay(mActivity, productId, accessToken.getUid(), yogrtOrderId, productInfo.getName(), carNum, callback);

        }
    }


    /**
     * Requests only the permissions PayUtils reports as not yet granted, and does nothing when
     * that array is null or empty. The context must be an Activity because of the cast.
     */
    private void requestPermissions(Context context) {
        String[] permissions = PayUtils.getNotAllowedPermissions(context);
        if (permissions != null && permissions.length > 0) {
            ActivityCompat.requestPermissions((Activity) context, permissions, REQUEST_PERMISSIONS);
        }
    }

    private IabHelper getIabHelper() {
        return iabHelper;
    }



    /**
     * For Google, purchase must be non-null, since its signature and original JSON are read; the
     * order is cached and the background verification loop is started. For other types it queries
     * the server for the order status right away.
     */
    private void notifyPaySuccess(String productId, Purchase purchase, String yogrtOrderId, final String orginId,double price,int paytype,int code) {
        YogrtOrderInfo yogrtOrderInfo = new YogrtOrderInfo();
        if (paytype == PayUtils.PAY_TYPE_GOOGLE) {
            yogrtOrderInfo.setSignature(purchase.getSignature());
            yogrtOrderInfo.setGetOriginalJson(purchase.getOriginalJson());
        }else {
            // This query, not the cache, decides the final notification for SMS and MOG payments.
            startQueryPayOderResult(productId,yogrtOrderId,orginId,paytype);
        }
        yogrtOrderInfo.setOrginId(orginId);
        yogrtOrderInfo.setProductId(productId);
        yogrtOrderInfo.setYogrtOrderId(yogrtOrderId);
        yogrtOrderInfo.setPayType(paytype);

        // apply updates the in-memory preferences at once, so the loop started next already sees
        // this order in the cache.
        if (paytype == PayUtils.PAY_TYPE_GOOGLE) {
            cacheYogrtPayOrder(mApplicationContext, yogrtOrderInfo);
            resultServerOrderCacheFinalState(mApplicationContext);
        }

    }


    /**
     * Thin pass-through to doQueryPayOrderResult with the same arguments.
     */
    private void startQueryPayOderResult(String productId,String yogrtOrderId,String orginId,int paytype){
        doQueryPayOrderResult(productId,yogrtOrderId,orginId,paytype);
    }




    /**
     * Static, so it clears the shared main-thread handler for every instance.
     */
    public static void destroy(){
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Needs a logged-in access token, because its uid is read without a null check. Server status
     * 1 to 5 maps to an event code; 6 or any other value leaves the code at 0. Example: status 3
     * gives EVENT_ORDER_CONSUMPTION_SUCCESS, the cached entry is removed, and the listener and
     * activity are notified.
     */
    private void doQueryPayOrderResult(final String productId, final String orderId, final String orginId,final int paytype) {

        final AccessToken accessToken = YogrtSdk2.getInstance().getAccessToken();
        final GetOrderDetailRequest getOrderDetailRequest = new GetOrderDetailRequest();
        GetOrderDetailRequest.Request reqdata = new GetOrderDetailRequest.Request();
        reqdata.orderId = orderId;
        // The order detail request is keyed by the server order id, not the orgineId.
        getOrderDetailRequest.setRequest(reqdata, accessToken.getUid());

        getOrderDetailRequest.register(new BaseRequest.Callback() {
            @Override
            public void onSuccess() {
                GetOrderDetailRequest.Response data = (GetOrderDetailRequest.Response) getOrderDetailRequest.getResponse().getData();
                int code = 0;
                switch (data.statu) {
                    case 1:
                        code = YogrtEventCode.EVENT_ORDER_PAY_SUCCESS.getCode();
                        break;
                    case 2:
                        code = YogrtEventCode.EVENT_ORDER_CANCEL.getCode();
                        break;
                    case 3:
                        code = YogrtEventCode.EVENT_ORDER_CONSUMPTION_SUCCESS.getCode();
                        break;
                    case 4:
                        code = YogrtEventCode.EVENT_ORDER_INVALID.getCode();
                        break;
                    case 5:
                        code = YogrtEventCode.EVENT_ORDER_NOT_EXIST.getCode();
                        break;
                    case 6:
                        break;
                }

                // Any positive status counts as final: the guard is cleared if it belongs to this
                // order, and the cached entry is dropped. A status of zero or below leaves both in
                // place.
                if (data.statu > 0) {
                    if (currentRequestOrderId.equals(orginId))
                        currentRequestOrderId = "";
                    removeLocalCacheOrder(orderId);
                }
                Logger.i(TAG, "doQueryPayOrderResult orderId " + orderId + " code=" + code
                        + " msg:" + YogrtEventCode.getErrorString(code));
                // The listener is notified even when the code is 0.
                YogrtSdk2.getInstance().getChangeNotify().notifyPay(code, productId, orginId, paytype);
                if (mActivity != null) {
                    mActivity.finish();
                }
            }

            // On failure the guard is released so the loop can continue. The cached entry is kept,
            // so the loop picks the order up again on a later pass.
            @Override
            public void onFail(int code) {
                YogrtSdk2.getInstance().getChangeNotify().notifyPay(code, productId, orginId, paytype);
                if (currentRequestOrderId.equals(orginId))
                    currentRequestOrderId = "";
                Logger.i(TAG, "doQueryPayOrderResult  fail!!! orderId " + orderId + " code=" + code
                        + " msg:" + YogrtEventCode.getErrorString(code));
                if (mActivity != null)
                    mActivity.finish();
            }
        });
        getOrderDetailRequest.run();
    }

    /**
     * Reads the whole JSON array and drops every entry whose server order id matches. It rewrites
     * the array even if nothing matched. A null id or missing context makes it a no-op.
     */
    private void removeLocalCacheOrder(String orderId) {
        if (orderId == null || mApplicationContext == null)
            return;

        // Locks the same application context that cacheYogrtPayOrder locks, so the two
        // read-modify-write cycles do not interleave.
        synchronized (mApplicationContext) {
            ArrayList<YogrtOrderInfo> purchases = new ArrayList<>();
            // The preferences file is "google_play" plus the access token's uid;
            // cacheYogrtPayOrder and getYogrtOrderCache build the name from getUserId instead.
            SharedPreferences sp = mApplicationContext.getSharedPreferences("google_play" + YogrtSdk2.getInstance().getAccessToken().getUid(), Context.MODE_PRIVATE);
            String googlePlayOrder = sp.getString("googlePlayOrder", null);
            if (googlePlayOrder != null) {
                Gson g = new Gson();
                JsonArray array = new JsonParser().parse(googlePlayOrder).getAsJsonArray();
                Iterator<JsonElement> elementIterator = array.iterator();
                while (elementIterator.hasNext()) {
                    JsonElement json = elementIterator.next();
                    YogrtOrderInfo p = g.fromJson(json, YogrtOrderInfo.class);
                    purchases.add(p);
                }

            }

            Iterator<YogrtOrderInfo> iterator = purchases.iterator();
            while (iterator.hasNext()) {
                YogrtOrderInfo p = iterator.next();
                // Entries that are null or have a null order id are never matched, so they stay in
                // the list.
                if (p != null && p.getYogrtOrderId() != null && p.getYogrtOrderId().equals(orderId)) {
                    iterator.remove();
                    Logger.e(TAG, "removeLocalCacheOrder: success remove id:" + p.getYogrtOrderId());
                }
            }
            Logger.e(TAG, "removeLocalCacheOrder: " + orderId + " size:" + purchases.size());

            Gson g = new Gson();
            String json = g.toJson(purchases);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("googlePlayOrder", json);
            // apply writes to disk in the background; later reads in this process already see the
            // new value.
            edit.apply();

        }
    }

    /**
     * Returns early for a null order, an empty server order id or a null context. It appends
     * without checking for an existing entry, so the same id can be stored twice;
     * removeLocalCacheOrder then removes all copies.
     */
    private void cacheYogrtPayOrder(Context context, YogrtOrderInfo purchase) {

        if (purchase == null || TextUtils.isEmpty(purchase.getYogrtOrderId()) || context == null)
            return;

        synchronized (context) {
            ArrayList<YogrtOrderInfo> purchases = new ArrayList<>();

            SharedPreferences sp = context.getSharedPreferences("google_play" + getUserId(), Context.MODE_PRIVATE);

            String googlePlayOrder = sp.getString("googlePlayOrder", null);
            if (googlePlayOrder != null) {
                Gson g = new Gson();
                JsonArray array = new JsonParser().parse(googlePlayOrder).getAsJsonArray();
                Iterator<JsonElement> elementIterator = array.iterator();
                while (elementIterator.hasNext()) {
                    JsonElement json = elementIterator.next();
                    YogrtOrderInfo p = g.fromJson(json, YogrtOrderInfo.class);
                    purchases.add(p);
                }

            }

            // New orders go to the end; the loop always takes index 0, so orders are verified
            // oldest first.
            purchases.add(purchase);
            Logger.e(TAG, "cacheYogrtPayOrder: succes id:" + purchase.getYogrtOrderId());
            Gson g = new Gson();
            String json = g.toJson(purchases);
            SharedPreferences.Editor edit = sp.edit();
            edit.putString("googlePlayOrder", json);
            edit.apply();
        }


    }

    private String getUserId() {
        return YogrtSdk2.getInstance().getUserId();
    }



    /**
     * Sends the Google purchase JSON and signature for the server order. On success it queries the
     * order status, which decides whether the entry is removed. On failure only GOOGLE_ORDER_ERROR
     * removes the entry; the guard is cleared either way and nothing is notified.
     */
    private void doResultGooglePay(final String productId, final String yogrtOrderId, final String orginId,
                                   String purchaseInfo, String signature, final boolean needloop) {


        final GooglePayResultRequest googlePayResultRequest = new GooglePayResultRequest();
        GooglePayResultRequest.Request data = new GooglePayResultRequest.Request();
        data.orderId = yogrtOrderId;
        data.purchaseInfo = purchaseInfo;
        data.signature = signature;
        // The request is tied to getUserId's value rather than the access token uid.
        googlePayResultRequest.setRequest(data, getUserId());

        googlePayResultRequest.register(new BaseRequest.Callback() {
            @Override
            public void onSuccess() {

                doQueryPayOrderResult(productId,yogrtOrderId,orginId, PayUtils.PAY_TYPE_GOOGLE);
            }

            @Override
            public void onFail(int code) {

                String msg = YogrtEventCode.getErrorString(code);

                // Other failure codes leave the entry cached, so the loop resubmits it once the
                // guard is free.
                if (code == YogrtEventCode.GOOGLE_ORDER_ERROR.getCode()) {
                    removeLocalCacheOrder(yogrtOrderId);
                }
                if (currentRequestOrderId.equals(orginId))
                    currentRequestOrderId = "";

                Logger.i(TAG, "doResultGooglePay Fail orderId " + yogrtOrderId + " code:" + code + " message:" + msg);

            }
        });
        googlePayResultRequest.run();
    }

    /**
     * Returns true only when the billing helper handled the result; with no helper, false tells
     * the activity to handle it itself.
     */
    boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (iabHelper == null)
            return false;
        else
            return iabHelper.handleActivityResult(requestCode, resultCode, data);
    }


    /**
     * Starts a thread that works through the cached orders one at a time and ends when the cache
     * is empty. Each call starts another such thread. The given context is used only if no
     * application context was captured yet.
     */
    public void resultServerOrderCacheFinalState(@NonNull final Context context) {

        if (mApplicationContext == null)
            mApplicationContext = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass either waits for the in-flight order, ends the thread, or starts the
                // next order.
                for (; ; ) {

                    // wait until the in-flight order has been resolved
                    if (!TextUtils.isEmpty(currentRequestOrderId)) {
                        try {
                            // Re-checks the guard every 2 seconds; an interrupt is logged and the
                            // wait simply continues.
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        continue;
                    }
                    // The cache is re-read on every pass so the loop sees entries removed by the
                    // request callbacks.
                    List<YogrtOrderInfo> purchases = getYogrtOrderCache();
                    // A null result, meaning no application context, ends the thread the same way
                    // as an empty cache.
                    if (purchases == null || purchases.size() <= 0)
                        return;
                    YogrtOrderInfo cacheOrder = purchases.get(0);
                    Logger.i(TAG, "resultServerOrderCacheFinalState orderid " + cacheOrder.getYogrtOrderId());

                    if(cacheOrder.getPayType() == PayUtils.PAY_TYPE_GOOGLE) {
                        // The guard is set before the request starts, so the following passes wait
                        // until a callback clears it.
                        currentRequestOrderId = cacheOrder.getOrginId();
                        doResultGooglePay(cacheOrder.getProductId(), cacheOrder.getYogrtOrderId(),
                                cacheOrder.getOrginId(), cacheOrder.getGetOriginalJson(), cacheOrder.getSignature(), true);
                    }else {
                        // Non-Google entries are not verified here; they are just removed so the
                        // loop can move on.
                        removeLocalCacheOrder(cacheOrder.getYogrtOrderId());
                    }
                }
            }
        }
        ).start();
    }


    /**
     * Returns null when no application context was captured, an empty list when nothing is stored,
     * and otherwise every stored entry in order. It reads without taking the cache lock.
     */
    public List<YogrtOrderInfo> getYogrtOrderCache() {
        if (mApplicationContext == null)
            return null;
        ArrayList<YogrtOrderInfo> purchases = new ArrayList<>();
        SharedPreferences sp = mApplicationContext.getSharedPreferences("google_play" + getUserId(), Context.MODE_PRIVATE);
        String googlePlayOrder = sp.getString("googlePlayOrder", null);
        if (googlePlayOrder != null) {
            Gson g = new Gson();
            JsonArray array = new JsonParser().parse(googlePlayOrder).getAsJsonArray();
            Iterator<JsonElement> elementIterator = array.iterator();
            while (elementIterator.hasNext()) {
                JsonElement json = elementIterator.next();
                YogrtOrderInfo p = g.fromJson(json, YogrtOrderInfo.class);
                purchases.add(p);
                Logger.e(TAG, "getYogrtOrderCache: add success " + purchases.get(purchases.size() - 1).getYogrtOrderId());
            }
        }
        return purchases;
    }

}
