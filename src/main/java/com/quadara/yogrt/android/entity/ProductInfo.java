/*
 * Describes one purchasable product, with plain accessors for its fields except getType, which
 * turns the stored text payment type into an integer code.
 */
package com.quadara.yogrt.android.entity;

/**
 * @y.exclude
 */
public class ProductInfo {
    private String  appToken;
    private String  icon;
    private String  type;
    private String  name;
    private String  country;
    private String  googleID;
    private long    timestamp;
    private int     additiveCoin;
    private String  price;
    private int     id;
    private boolean carPay;

    /**
     * coinType is a plain int with no mapping, defaulting to 0 until set.
     */
    private int coinType;

    public void setCoinType(int coinType) {
        this.coinType = coinType;
    }

    public int getCoinType() {
        return coinType;
    }

    public void setAdditiveCoin(int additiveCoin) {
        this.additiveCoin = additiveCoin;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getAppToken() {
        return appToken;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The Google product ID accessors read and write the googleID field.
     */
    public String getGoogleProductID() {
        return googleID;
    }

    public void setGoogleProductID(String googleProductID) {
        this.googleID = googleProductID;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }


    /**
     * Maps the type text to a code by exact, case-sensitive match: "google" gives 1, "sms" 2,
     * "mogplay" 3, "atm" 4, "lanrevan" 5, and anything else, such as "Google", gives -1. setType
     * must have run first, as type is dereferenced directly and a null value throws
     * NullPointerException.
     */
    public int getType() {
        int mType = -1;
        if (type.equals("google")) {
            mType = 1;
        } else if (type.equals("lanrevan")) {
            mType = 5;
        } else if (type.equals("sms")) {
            mType = 2;
        } else if (type.equals("mogplay")) {
            mType = 3;
        } else if (type.equals("atm")) {
            mType = 4;
        }
        return mType;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountry() {
        return country;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }


    public int getAdditiveCoin() {
        return additiveCoin;
    }

    public int getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    /**
     * carPay is a plain flag defaulting to false; its getter uses the get prefix rather than is.
     */
    public void setCarPay(boolean carPay){
        this.carPay=carPay;
    }

    public boolean getCarPay(){
        return carPay;
    }
}
