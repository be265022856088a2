package com.lanrevan.pay;

/** The tests' own say over the LanreVan stand-in: the answer its next payment gives instead of unpaid. */
public class LanreVanTestHelper {
    /** price null keeps the price the payment asks for (a cash card asks for none). */
    public static void answerNext(int code, String desc, String price, String offlinePaymentCode) {
        LanreVan.nextAnswer = new BlueMessage(code, desc, price, offlinePaymentCode);
    }

    public static void reset() {
        LanreVan.nextAnswer = null;
    }
}
