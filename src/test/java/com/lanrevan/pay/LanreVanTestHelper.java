package com.lanrevan.pay;

/** The tests' own say over the LanreVan stand-in: the answer its next payment gives instead of unpaid. */
public class LanreVanTestHelper {
    public static void answerNext(int code, String desc, String offlinePaymentCode) {
        LanreVan.nextAnswer = new BlueMessage(code, desc, null, offlinePaymentCode);
    }

    public static void reset() {
        LanreVan.nextAnswer = null;
    }
}
