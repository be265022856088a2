/*
 * Serializable bundle of the text values a payment page needs for one payment, set once in the
 * constructor and only read afterwards through getters. Being Serializable is what lets it travel
 * as an intent extra between screens.
 */
package com.lanrevan.data;

import java.io.Serializable;

/**
 * What a payment page needs to know of one payment; passed as the "entry" extra.
 */
public class PayEntry implements Serializable {

    /**
     * A fixed value keeps serialized instances readable after the class is recompiled, as long as
     * its fields keep their names and types.
     */
    private static final long serialVersionUID = 1L;

    // vnbank or idbank for the bank pages
    private String publisher;
    private String currency;
    /**
     * Held as text rather than a number, so it is passed on as given; callers parse it when they
     * need to compute.
     */
    private String price;
    private String transactionId;
    private String propsName;
    private String msisdn;
    private String customId;

    /**
     * Nothing is checked here: any argument may be null or empty and is stored as is.
     */
    public PayEntry(String publisher, String currency, String price, String transactionId, String propsName,
                    String msisdn, String customId) {
        this.publisher = publisher;
        this.currency = currency;
        this.price = price;
        this.transactionId = transactionId;
        this.propsName = propsName;
        this.msisdn = msisdn;
        this.customId = customId;
    }

    /**
     * There are no setters, so these values are only set in the constructor.
     */
    public String getPublisher() {
        return publisher;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPrice() {
        return price;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getPropsName() {
        return propsName;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getCustomId() {
        return customId;
    }

}
