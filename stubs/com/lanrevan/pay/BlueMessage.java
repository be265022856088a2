// Stand-in for the LanreVan payment service's SDK (its com.lanrevan.pay.BlueMessage): the outcome of one
// payment as the service reports it.
package com.lanrevan.pay;

public class BlueMessage {
    private int code;
    private String desc;
    private String transactionId;
    private String price;
    private String publisher;
    private String offlinePaymentCode;

    public BlueMessage(int code, String desc, String transactionId, String price, String publisher,
                       String offlinePaymentCode) {
        this.code = code;
        this.desc = desc;
        this.transactionId = transactionId;
        this.price = price;
        this.publisher = publisher;
        this.offlinePaymentCode = offlinePaymentCode;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getPrice() {
        return price;
    }

    public String getPublisher() {
        return publisher;
    }

    public String getOfflinePaymentCode() {
        return offlinePaymentCode;
    }
}
