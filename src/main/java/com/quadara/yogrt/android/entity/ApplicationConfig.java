/*
 * Holds one application's configuration as string fields, each read and written only through its
 * own getter and setter, which pass values through with no checks, defaults or conversion.
 */
package com.quadara.yogrt.android.entity;

/**
 * @y.exclude
 */
public class ApplicationConfig {
    /**
     * Every field starts as null and stays null until its setter runs, so callers must expect null
     * from any getter.
     */
    private String appsflyerChannel;
    /**
     * The timestamp is kept as text here, unlike the long timestamp in ProductInfo, so any numeric
     * use needs parsing by the caller.
     */
    private String timestamp;
    private String appToken;
    /**
     * The lanrevan ID and key, like the appsflyer key and channel, come as a pair with separate
     * setters; setting one does not set the other.
     */
    private String lanrevanID;
    private String icon;
    private String googlepayID;
    private String facebookID;
    private String umengKey;
    private String lanrevanKey;
    private String appsflyerKey;
    private String id;
    private String appName;


    public String getUmengKey() {
        return this.umengKey;
    }

    public void setUmengKey(String umengKey) {
        this.umengKey = umengKey;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppsflyerChannel() {
        return appsflyerChannel;
    }

    public String getAppsflyerKey() {
        return appsflyerKey;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getLanrevanID() {
        return lanrevanID;
    }

    public String getLanrevanKey() {
        return lanrevanKey;
    }

    public String getFacebookID() {
        return facebookID;
    }

    public String getGooglepayID() {
        return googlepayID;
    }

    public String getIcon() {
        return icon;
    }


    public String getId() {
        return id;
    }

    public String getTimestamp() {
        return timestamp;
    }

    /**
     * Setters store whatever they receive, including null or empty strings, replacing the previous
     * value.
     */
    public void setId(String id) {
        this.id = id;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppsflyerChannel(String appsflyerChannel) {
        this.appsflyerChannel = appsflyerChannel;
    }

    public void setAppsflyerKey(String appsflyerKey) {
        this.appsflyerKey = appsflyerKey;
    }

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public void setLanrevanID(String lanrevanID) {
        this.lanrevanID = lanrevanID;
    }

    public void setLanrevanKey(String lanrevanKey) {
        this.lanrevanKey = lanrevanKey;
    }

    public void setFacebookID(String facebookID) {
        this.facebookID = facebookID;
    }

    public void setGooglepayID(String googlepayID) {
        this.googlepayID = googlepayID;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

}
