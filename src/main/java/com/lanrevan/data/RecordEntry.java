/*
 * Plain holder for the columns of one transRecord row; romVersion is the one integer column, and
 * every other field is text.
 */
package com.lanrevan.data;

/**
 * One row of the transRecord table.
 */
public class RecordEntry {

    public String transactionId;
    public String desc;
    public String productId;
    public String promotionId;
    public String imsi;
    public String imei;
    public String timestamp;
    public String sdkVersion;
    public String payType;
    public String uploadFlag;
    public int romVersion;

}
