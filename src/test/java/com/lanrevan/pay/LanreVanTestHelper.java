package com.lanrevan.pay;

/**
 * The tests' own say over the LanreVan stand-in: the answer its next payment gives instead of unpaid, and the
 * price it carries where the payment brings none (a cash card's value).
 */
public class LanreVanTestHelper {
    public static void answerNext(int code, String desc, String price, String offlinePaymentCode) {
        LanreVan.nextAnswer = new BlueMessage(code, desc, price, offlinePaymentCode);
    }

    public static void reset() {
        LanreVan.nextAnswer = null;
    }
}
