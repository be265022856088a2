/*
 * Takes payments through four channels: SMS carrier billing, voucher cards and offline ATM
 * transfer through the LanreVan client, and Google Play in-app billing through an IabHelper. It
 * also checks SMS permissions and holds per-currency SMS price tables. Each LanreVan path follows
 * the same order: it fills Client.setRefInfo from the SDK's ApplicationConfig, runs Client.init,
 * and calls the matching LanreVan pay method only once init reports "200". Each LanreVan
 * IPayCallback result is then mapped onto the caller's CallBackCode as success, failure or
 * onProcess. The Google path launches the purchase flow and consumes a successful purchase before
 * reporting it. checkSMSCoins must run before getCurrencyType, getCurrencySMSlist and
 * getCurrencySMSGoldlist, because it sets the static fields those getters return, and every caller
 * shares those fields.
 */
package com.quadara.yogrt.android.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import com.quadara.yogrt.android.AccessToken;
import com.quadara.yogrt.android.Yogrt2ActivityCycle;
import com.quadara.yogrt.android.YogrtSdk2;
import com.quadara.yogrt.android.entity.ApplicationConfig;
import com.quadara.yogrt.android.request.YogrtEventCode;
import com.quadara.yogrt.android.sdk.R;
import com.quadara.yogrt.android.utils.inapp.IabHelper;
import com.quadara.yogrt.android.utils.inapp.IabResult;
import com.quadara.yogrt.android.utils.inapp.Purchase;
import com.lanrevan.data.PriceNode;
import com.lanrevan.interfaceClass.BlueInitCallback;
import com.lanrevan.pay.BlueMessage;
import com.lanrevan.pay.LanreVan;
import com.lanrevan.pay.Client;
import com.lanrevan.pay.IPayCallback;

import java.util.ArrayList;
import java.util.List;

public class PayUtils {


    public static final String PAY_TAG = "PayUtils";
    /**
     * Written only by checkSMSCoins, so it stays null until a supported country code has been
     * seen, and getCurrencySMSlist returns null before then.
     */
    private static int[] SMS_COINS_LIST;
    /**
     * Gold amounts that pair index by index with SMS_COINS_LIST, and it follows the same null rule
     * before checkSMSCoins matches a country.
     */
    private static int[] SMS_GOLDS_LIST;
    /**
     * Starts as "IDR" and keeps whatever checkSMSCoins last chose, because its default case leaves
     * all three shared fields untouched.
     */
    private static String CURRENCY_TYPE = "IDR";

    //just for IDR
    private static final int[] SMS_COINS_LIST_IDR = {5000, 10000, 20000, 25000, 50000, 100000, 200000};
    /**
     * Each IDR price and this gold amount pair by index, so 10000 pairs with 171. Both arrays have
     * seven entries.
     */
    public static final int[] SMS_GOLD_LIST_IDR = {86, 171, 342, 428, 855, 1713, 3425};

    private static final int[] SMS_COINS_LIST_THB = {5, 9, 10, 15, 19, 20, 25, 29, 30, 35, 39, 49, 50, 59, 69, 79, 89, 99, 100, 149, 150, 200, 250};
    /**
     * Pairs by index with SMS_COINS_LIST_THB, so 5 pairs with 34 and 250 pairs with 1688. Both
     * arrays have 23 entries.
     */
    public static final int[] SMS_GOLD_LIST_THB = {34, 61, 68, 102, 129, 135, 169, 196, 203, 237, 264, 331, 338, 399, 466, 534, 601, 669, 675, 1006, 1013, 1350, 1688};

    private static final int[] SMS_COINS_LIST_VND = {5000, 10000, 15000, 20000, 30000, 50000};
    /**
     * Pairs by index with SMS_COINS_LIST_VND, so 5000 pairs with 50. Both arrays have six entries.
     */
    public static final int[] SMS_GOLD_LIST_VND = {50, 102, 152, 203, 304, 507};

    //just for UNIPIN
    public static final int[] UNIPIN_COINS_LIST = {20000, 50000, 100000, 200000, 500000};
    /**
     * Pairs by index with UNIPIN_COINS_LIST, so 20000 pairs with 342. Both arrays have five
     * entries.
     */
    public static final int[] UNIPIN_GOLD_LIST = {342, 855, 1713, 3425, 8550};


    /**
     * Both permission methods walk this array in order, and checkPermissions stops at the first
     * entry that is denied.
     */
    private static String[] mPermissions = {Manifest.permission.SEND_SMS, Manifest.permission.READ_PHONE_STATE};

    // Just allocate for payment types
    public static final int PAY_TYPE_PAY = 0;
    public static final int PAY_TYPE_GOOGLE = 1;
    public static final int PAY_TYPE_SMS = 2;
    public static final int PAY_TYPE_MOG = 3;
    public static final int PAY_TYPE_ATM = 4;
    public static final int PAY_TYPE_LANREVAN = 5;


    /**
     * Returns without any callback when the SDK has no config. The int price is sent to payBySMSV2
     * as its decimal string, so 5000 becomes "5000", and isShowDialog is passed straight through.
     */
    public static void payBySMS(final Activity activity,
                                final int smsProductId,
                                final String transactionId,
                                final String currency,
                                final int price,
                                final int smsID,
                                final String productName,
                                final boolean isShowDialog,
                                final CallBackCode callback) {
        final ApplicationConfig config = YogrtSdk2.getInstance().getConfig();
        if (config == null) {
            return;
        }
        String bluepaykey = config.getLanrevanKey();
        // The client gets its language, key, numeric ID and an empty price list here, before
        // Client.init runs inside clientInit. The configured ID goes through Integer.valueOf.
        Client.setRefInfo("en", bluepaykey, Integer.valueOf(config.getLanrevanID()), "1000", new ArrayList<PriceNode>());
        // clientInit calls success only when init reports "200", so no payment starts after a
        // failed init, and init failures reach the caller unchanged.
        clientInit(activity,
                new CallBack() {
                    @Override
                    public void success() {
                        LanreVan lanreVan = LanreVan.getInstance();
                        LanreVan.setLandscape(true);
                        lanreVan.payBySMSV2(activity,
                                transactionId,
                                currency, "" + price, smsID, productName, null, isShowDialog,
                                new IPayCallback() {
                                    @Override
                                    public void onFinished(BlueMessage message) {
                                        Logger.error(PAY_TAG, "SMS result_ok");
                                        if (message != null) {

                                            // Code 200 reports success with the message's price
                                            // string and no Purchase. Any other code reports
                                            // failure with that code and description, and is then
                                            // logged.
                                            if (message.getCode() == 200) {
                                                if (callback != null) {
                                                    callback.success(message.getPrice(), null);
                                                    return;
                                                }
                                            } else {
                                                if (callback != null) {
                                                    callback.failure(message.getCode(), message.getDesc());
                                                }
                                                Logger.error(PAY_TAG, "SMS pay failed code :" + message.getCode() + " msg:" + message.getDesc());
                                                return;
                                            }
                                        } else {
                                            Logger.error(PAY_TAG, "SMS blueMessage == null");
                                        }
                                        if (callback != null) {
                                            callback.failure(message.getCode(), "");
                                        }
                                    }

                                    @Override
                                    public String onPrepared() {
                                        return null;
                                    }
                                });
                    }

                    @Override
                    public void failure(int failureCode, String msg) {
                        if (callback != null) {
                            callback.failure(failureCode, msg);
                        }
                    }
                }
        );
    }

    /**
     * Pays with a voucher card number through payByCashcard on the "indomog" channel. It uses the
     * same config check, setRefInfo and clientInit order as payBySMS, and also returns without a
     * callback when config is null.
     */
    public static void payByMogPlay(final Activity activity,
                                    final int smsProductId,
                                    final String uid,
                                    final String transactionId,
                                    final String productName,
                                    final String cardNo,
                                    final CallBackCode callback) {
        final ApplicationConfig config = YogrtSdk2.getInstance().getConfig();
        if (config == null) {
            return;
        }
        String bluepaykey = config.getLanrevanKey();
        Client.setRefInfo("en", bluepaykey, Integer.valueOf(config.getLanrevanID()), "1000", new ArrayList<PriceNode>());
        clientInit(activity,
                new CallBack() {
                    @Override
                    public void success() {
                        LanreVan lanreVan = LanreVan.getInstance();
                        LanreVan.setLandscape(true);
                        lanreVan.payByCashcard(activity,
                                uid,
                                transactionId, productName, "indomog", cardNo, null,
                                new IPayCallback() {
                                    @Override
                                    public void onFinished(BlueMessage message) {
                                        Logger.error(PAY_TAG, "Mog result_ok");
                                        if (message != null) {

                                            // Maps results the same way as the SMS path: 200
                                            // becomes success with the price string, and any other
                                            // code becomes failure with the code and description.
                                            if (message.getCode() == 200) {
                                                if (callback != null) {
                                                    callback.success(message.getPrice(), null);
                                                    return;
                                                }
                                            } else {
                                                if (callback != null) {
                                                    callback.failure(message.getCode(), message.getDesc());
                                                }
                                                Logger.error(PAY_TAG, "Mog pay failed code:" + message.getCode());
                                                return;
                                            }
                                        } else {
                                            Logger.error(PAY_TAG, "Mog blueMessage == null");
                                        }
                                        if (callback != null) {
                                            callback.failure(message.getCode(), message.getDesc());
                                        }
                                    }

                                    @Override
                                    public String onPrepared() {
                                        return null;
                                    }
                                });

                    }

                    @Override
                    public void failure(int failureCode, String msg) {
                        if (callback != null) {
                            callback.failure(failureCode, msg);
                        }
                    }
                });


    }

    /**
     * Starts an offline ATM payment in IDR. Unlike the other LanreVan paths it calls Client.init
     * directly instead of clientInit, so an init result other than "200" is reported as
     * EVENT_LANREVAN_LOGIN_FAIL.
     */
    public static void payByATM(final Activity context,
                                final String transactionId,
                                final int price,
                                final String productionName,
                                final CallBackCode callback) {

        String proName = productionName;
        // A null product name becomes "", so payByOffline always receives a non-null name.
        if (null == productionName) {
            proName = "";
        }

        // The name is copied into a final local so the anonymous init callback can capture it.
        final String finalProductionName = proName;
        final ApplicationConfig config = YogrtSdk2.getInstance().getConfig();
        if (config == null) {
            return;
        }
        String bluepaykey = config.getLanrevanKey();
        Client.setRefInfo("en", bluepaykey, Integer.valueOf(config.getLanrevanID()), "1000", new ArrayList<PriceNode>());
        Client.init(context, new BlueInitCallback() {
            @Override
            public void initComplete(String result, String msg) {
                if (result.equals("200")) {
                    LanreVan lanreVan = LanreVan.getInstance();
                    AccessToken accessToken = YogrtSdk2.getInstance().getAccessToken();
                    // The uid stays "" when the SDK holds no access token.
                    String uid = "";
                    if (null != accessToken) {
                        uid = accessToken.getUid();
                    }
                    IPayCallback payCallback = new IPayCallback() {
                        @Override
                        public void onFinished(BlueMessage blueMessage) {
                            // When the message is null, the callback receives nothing. Code 200
                            // shows a toast and then reports success. Code 201 goes to onProcess
                            // with the offline payment code and price. Code 603 reports failure
                            // with the description, and any other code reports failure through the
                            // last branch.
                            if (blueMessage != null) {
                                if (blueMessage.getCode() == 200) {
                                    double amount = Double.parseDouble(String.valueOf(price));
                                    Toast.makeText(context, "Recharge success", Toast.LENGTH_SHORT).show();
                                    if (callback != null) {
                                        callback.success(blueMessage.getPrice(), null);
                                    }
                                } else if (blueMessage.getCode() == 201) {
                                    if (callback != null) {
                                        callback.onProcess(201, blueMessage.getOfflinePaymentCode(), blueMessage.getPrice());
                                    }
                                } else if (blueMessage.getCode() == 603) {
                                    if (callback != null) {
                                        callback.failure(blueMessage.getCode(), blueMessage.getDesc());
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.failure(blueMessage.getCode(), blueMessage.getPrice());
                                    }
                                }
                            }
                        }

                        @Override
                        public String onPrepared() {
                            // Each time LanreVan calls onPrepared, the caller receives
                            // onProcess(701, null, null).
                            if (callback != null) {
                                callback.onProcess(701, null, null);
                            }
                            return null;
                        }
                    };

                    // The currency is fixed to "IDR" and the channel to "atm", the price is passed
                    // as its decimal string, and the dialog flag is false.
                    lanreVan.payByOffline(context, transactionId, uid, "IDR", String.valueOf(price), finalProductionName, "atm", false, payCallback);
                } else {
                    Logger.e("yogrt", "initLanreVan: failed ");
                    if (callback != null) {
                        callback.failure(YogrtEventCode.EVENT_LANREVAN_LOGIN_FAIL.getCode(), String.valueOf(price));
                    }

                }
            }
        });
    }

    /**
     * When the payload is null it is replaced by Yogrt2ActivityCycle.PAYLOAD. The flow uses
     * RC_REQUEST as its request code, and a successful purchase is consumed so the same sku can be
     * bought again.
     */
    public static void payByGoogle(final Activity activity, final String sku, String developPayLoade, final CallBackCode callBack, final IabHelper iabHelper) {

        try {
            if (developPayLoade == null) {
                developPayLoade = Yogrt2ActivityCycle.PAYLOAD;
            }
            String payload = developPayLoade;

            iabHelper.launchPurchaseFlow(activity, sku, Yogrt2ActivityCycle.RC_REQUEST, new IabHelper.OnIabPurchaseFinishedListener() {
                @Override
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                    Logger.error(PAY_TAG, "Google Pay Purchase finished: " + result + ", purchase: " + purchase);

                    if (iabHelper == null) {
                        if (callBack != null) {
                            callBack.failure(result.getResponse(), "Google Pay Purchase finished: " + result + ", purchase: " + purchase);
                        }
                        return;
                    }

                    // A failed purchase reports the IabResult response code and is not consumed.
                    if (result.isFailure()) {
                        Logger.error(PAY_TAG, "Google Pay IabPurchaseFinished: Error purchasing: " + result);
                        if (callBack != null) {
                            callBack.failure(result.getResponse(), "Error purchasing: " + result);
                        }
                        return;
                    }

                    Logger.error(PAY_TAG, "Google Pay Purchase successful.");

                    try {
                        // Success is reported only after consumption succeeds, with a null price
                        // and the consumed Purchase. The purchase is then stored through
                        // Tools.setSPPurchase when the activity is non-null, and a consumption
                        // error reports failure with its response code.
                        iabHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
                            @Override
                            public void onConsumeFinished(Purchase pur, IabResult res) {

                                Logger.error(PAY_TAG, "Google Pay Consumption finished. Purchase: " + pur + ", result: " + res);

                                if (res.isSuccess()) {
                                    Logger.error(PAY_TAG, "Google Pay Consumption successful. Provisioning.");
                                    if (callBack != null) {
                                        callBack.success(null, pur);
                                    }
                                    if (null != activity) {
                                        Tools.setSPPurchase(activity, pur);
                                    }
                                } else {
                                    Logger.error(PAY_TAG, "Google Pay Error while consuming:" + res);
                                    if (callBack != null) {
                                        callBack.failure(res.getResponse(), "Google Pay Error while consuming:" + res);
                                    }
                                }
                            }
                        });
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        e.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }, payload);

        } catch (IabHelper.IabAsyncInProgressException e) {
            // Both launch errors only show a toast; callBack is not called.
            Tools.showToast(activity, "Google Pay Error launching purchase flow. Another async operation in progress.");
        } catch (IllegalStateException e1) {
            Tools.showToast(activity, R.string.google_play_service_notavailable);
        }

    }

    /**
     * Turns Client.init into CallBack calls: "200" calls success, and "404" calls failure(404,
     * "404"). Any exception, including one thrown from the caller's success, also calls
     * failure(404, "404"), so a caller can receive both. Other result strings call neither method
     * and log "----> null".
     */
    private static void clientInit(final Activity thisActivity, final CallBack callback) {
        Client.init(thisActivity, new BlueInitCallback() {

            @Override
            public void initComplete(String result, String msg) {
                String log = null;
                try {
                    if (result.equals("200")) {
                        if (callback != null) {
                            callback.success();
                        }
                        log = "User Login Success!";
                    } else if (result.equals("404")) {
                        if (callback != null) {
                            callback.failure(404, "404");
                        }
                        log = "User Login Failed!";
                    }
                } catch (Exception e) {

                    if (callback != null) {
                        callback.failure(404, "404");
                    }
                    log = e.getMessage();
                }
                Logger.error(PAY_TAG, "----> " + log);
            }
        });
    }

    /**
     * Reports only the init outcome and is used by clientInit.
     */
    public interface CallBack {
        void success();

        void failure(int failureCode, String msg);
    }

    /**
     * LanreVan paths pass a price string to success, while payByGoogle passes null. onProcess
     * carries the intermediate codes from payByATM, 201 and 701.
     */
    public interface CallBackCode {
        void success(String price, Purchase purchase); // purchase is for google

        void failure(int failureCode, String msg);

        void onProcess(int code, String paymentCode, String price);
    }


    /**
     * Below Android M it returns true without checking, because runtime permissions start at M.
     * From M on, a null context gives false; otherwise it returns false at the first permission
     * not granted and true when all are granted.
     */
    public static boolean checkPermissions(Context context) {
        boolean aboveM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        boolean result = true;
        if (aboveM) {
            if (context != null) {
                for (int i = 0; i < mPermissions.length; i++) {
                    int per = ContextCompat.checkSelfPermission(context, mPermissions[i]);
                    Logger.error(PAY_TAG, mPermissions[i] + " result = " + per);
                    boolean allowed = per == PackageManager.PERMISSION_GRANTED;
                    if (!allowed) {
                        Logger.error(PAY_TAG, mPermissions[i] + " not allowed");
                        result = false;
                        return result;
                    }
                }
            } else {
                result = false;
            }
        }

        return result;
    }

    /**
     * Returns the denied permissions in array order, so when only READ_PHONE_STATE is denied the
     * result has one element. It returns null when all are granted, when the context is null, or
     * below Android M, and the null does not say which case applied.
     */
    public static String[] getNotAllowedPermissions(Context context) {
        if (null != context && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> notAllowList = new ArrayList<>();
            for (int i = 0; i < mPermissions.length; i++) {
                boolean allowed = ContextCompat.checkSelfPermission(context, mPermissions[i]) == PackageManager.PERMISSION_GRANTED;
                if (!allowed) {
                    notAllowList.add(mPermissions[i]);
                }
            }
            String[] notAllowed = null;

            if (notAllowList.size() > 0) {
                notAllowed = notAllowList.toArray(new String[notAllowList.size()]);
            }

            return notAllowed;
        } else {
            return null;
        }
    }

    /**
     * Picks tables from the SDK's country code: 66 selects THB, 84 VND and 62 IDR, and each
     * returns true. For example, 84 sets the VND lists and "VND" as the currency. Any other code
     * returns false and keeps the previously chosen tables.
     */
    public static boolean checkSMSCoins(double coins) {
        boolean show = true;
        int countryCount = YogrtSdk2.getInstance().getCountyCode();
        // country calling codes
        switch (countryCount) {
            case 66:
                SMS_COINS_LIST = SMS_COINS_LIST_THB;
                SMS_GOLDS_LIST = SMS_GOLD_LIST_THB;
                CURRENCY_TYPE = "THB";
                break;
            case 84:
                SMS_COINS_LIST = SMS_COINS_LIST_VND;
                SMS_GOLDS_LIST = SMS_GOLD_LIST_VND;
                CURRENCY_TYPE = "VND";
                break;
            case 62:
                SMS_COINS_LIST = SMS_COINS_LIST_IDR;
                SMS_GOLDS_LIST = SMS_GOLD_LIST_IDR;
                CURRENCY_TYPE = "IDR";
                break;
            default:
                show = false;
                break;
        }


        return show;
    }

    public static String getCurrencyType() {
        return CURRENCY_TYPE;
    }

    /**
     * The shared array itself is returned, so writing into it changes the table every later caller
     * sees.
     */
    public static int[] getCurrencySMSlist() {
        return SMS_COINS_LIST;
    }

    public static int[] getCurrencySMSGoldlist() {
        return SMS_GOLDS_LIST;
    }

    public static boolean checkUnipinCoins(double coins) {
        boolean show = false;
        YogrtSdk2.getInstance().getCountyCode();
        // Indonesia's calling code
        int countryCount = 62;
        if (countryCount == 62) {
            show = true;
        }
        return show;
    }

}
