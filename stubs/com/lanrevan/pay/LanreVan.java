// Stand-in for the LanreVan payment service's SDK (its com.lanrevan.pay.LanreVan): payment by SMS, by cash
// card and offline (ATM). No payment goes through here: each answers unpaid (603) on the main thread,
// unless code among the tests has set the next payment's answer (nextAnswer). A cash card's value is the
// card's, which only the service knows: its answer carries the price that nextAnswer gives.
package com.lanrevan.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class LanreVan {

    private static final int CODE_UNPAID = 603;
    private static final String DESC_UNPAID = "User cancel";

    private static LanreVan instance;
    private static boolean landscape;
    private static boolean showCardLoading;

    // the next payment's answer, unpaid unless the tests set it
    static BlueMessage nextAnswer;

    private final Handler handler = new Handler(Looper.getMainLooper());

    public static LanreVan getInstance() {
        if (instance == null) {
            instance = new LanreVan();
        }
        return instance;
    }

    // the orientation of the SDK's own screens
    public static void setLandscape(boolean landscape) {
        LanreVan.landscape = landscape;
    }

    // whether the SDK shows its loading while a card or bank page is up
    public static void setShowCardLoading(boolean showCardLoading) {
        LanreVan.showCardLoading = showCardLoading;
    }

    public void payBySMSV2(Activity activity, String transactionId, String currency, String price, int smsId,
                           String propsName, String customerId, boolean isShowDialog, IPayCallback callback) {
        answer(price, callback);
    }

    public void payByCashcard(Activity activity, String customerId, String transactionId, String propsName,
                              String publisher, String cardNo, String serialNo, IPayCallback callback) {
        answer(null, callback);
    }

    public void payByOffline(Activity activity, String transactionId, String customerId, String currency,
                             String price, String propsName, String publisher, boolean showLoading,
                             IPayCallback callback) {
        answer(price, callback);
    }

    private void answer(String price, final IPayCallback callback) {
        BlueMessage next = nextAnswer != null ? nextAnswer : new BlueMessage(CODE_UNPAID, DESC_UNPAID, null, null);
        nextAnswer = null;
        final BlueMessage message = new BlueMessage(next.getCode(), next.getDesc(),
                price != null ? price : next.getPrice(), next.getOfflinePaymentCode());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPrepared();
                callback.onFinished(message);
            }
        });
    }
}
