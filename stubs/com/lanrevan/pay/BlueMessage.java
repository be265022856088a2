// Stand-in for the LanreVan payment service's SDK (its com.lanrevan.pay.BlueMessage): the outcome of one
// payment as the service reports it.
package com.lanrevan.pay;

public class BlueMessage {
    private int code;
    private String desc;
    private String price;
    private String offlinePaymentCode;

    public BlueMessage(int code, String desc, String price, String offlinePaymentCode) {
        this.code = code;
        this.desc = desc;
        this.price = price;
        this.offlinePaymentCode = offlinePaymentCode;
    }

    public int getCode() {
        return code;
    }

    public String getDesc() {
        return desc;
    }

    public String getPrice() {
        return price;
    }

    public String getOfflinePaymentCode() {
        return offlinePaymentCode;
    }
}
