// Stand-in for the LanreVan payment service's SDK (its com.lanrevan.pay.IPayCallback): how a payment
// started through LanreVan reports back, on the main thread.
package com.lanrevan.pay;

public interface IPayCallback {
    /**
     * The payment's outcome: code 200 paid, 201 an offline payment code was issued, 603 not paid.
     */
    void onFinished(BlueMessage message);

    /**
     * Called when the payment is being prepared, before its outcome.
     */
    String onPrepared();
}
