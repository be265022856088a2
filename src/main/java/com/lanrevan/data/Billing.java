package com.lanrevan.data;

import android.content.Context;

/**
 * The outcome of one payment, handed to {@link com.lanrevan.core.pay.BlueManager#mExecuteCallback}.
 */
public class Billing {

    public Context context;
    public String currency;
    public int price;
    public String transactionId;
    public String cpPayType;
    public String desc;

    public Billing(Context context, String currency, int price, String transactionId) {
        this.context = context;
        this.currency = currency;
        this.price = price;
        this.transactionId = transactionId;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    // the publisher the game paid through, e.g. vnbank
    public void setCPPayType(String cpPayType) {
        this.cpPayType = cpPayType;
    }

}
