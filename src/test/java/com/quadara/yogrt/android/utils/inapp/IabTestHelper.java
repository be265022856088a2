package com.quadara.yogrt.android.utils.inapp;

/** The tests' own say over the Google Play billing stand-in: whether its next purchase screen is paid. */
public class IabTestHelper {
    /** The code a purchase the player backs out of ends with. */
    public static final int CANCELLED = IabHelper.CANCELLED;

    public static void payNextPurchase(boolean paid) {
        IabHelper.sPaysNext = paid;
    }
}
