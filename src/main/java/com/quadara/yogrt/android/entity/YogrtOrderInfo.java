/*
 * Carries the details of one order, with a plain getter and setter for each field and no
 * validation.
 */
package com.quadara.yogrt.android.entity;

/**
 * @y.exclude
 */
@SuppressWarnings("unused")
public class YogrtOrderInfo {
    /**
     * orderState and payType are bare ints with no codes defined here, so both default to 0 until
     * set.
     */
    private int    orderState;
    private int    payType;
    private String yogrtOrderId;
    private String orginId;
    private String productId;
    /**
     * This field's name begins with get, so its accessors are getGetOriginalJson and
     * setGetOriginalJson; they store and return the text unchanged.
     */
    private String getOriginalJson;
    /**
     * The signature is held as given alongside the original JSON; nothing here checks one against
     * the other.
     */
    private String signature;

    public int getOrderState() {
        return orderState;
    }

    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    public void setYogrtOrderId(String yogrtOrderId) {
        this.yogrtOrderId = yogrtOrderId;
    }

    public String getYogrtOrderId() {
        return yogrtOrderId;
    }


    public void setPayType(int payType) {
        this.payType = payType;
    }

    public int getPayType() {
        return payType;
    }

    public void setOrginId(String orginId) {
        this.orginId = orginId;
    }

    public String getOrginId() {
        return orginId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public void setGetOriginalJson(String getOriginalJson) {
        this.getOriginalJson = getOriginalJson;
    }

    public String getGetOriginalJson() {
        return getOriginalJson;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public String getSignature() {
        return signature;
    }
}
