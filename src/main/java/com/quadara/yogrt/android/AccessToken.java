/*
 * Bean for the logged-in account: account names, token, uid, types, profile link, and personal
 * details, with plain getters and setters and no checks. It is Serializable and has only simple
 * string fields, so it can be turned to and from JSON.
 */
package com.quadara.yogrt.android;

import java.io.Serializable;

/**
 * The logged-in Yogrt account, kept as JSON between runs
 */
public class AccessToken implements Serializable {
    /**
     * A fixed value keeps older serialized tokens readable as long as the fields keep their names
     * and types.
     */
    private static final long serialVersionUID = 1L;

    /**
     * With a default Gson such as JSONUtils's, these field names are the JSON keys, so renaming
     * one changes the stored form and drops that value when an older one is read.
     */
    private String name;
    private String token;
    private String uid;
    private String type;
    private String userType;
    private String profileUrl;
    private String password;
    private String birthday;
    private String gender;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    public String getProfileUrl() {
        return profileUrl;
    }

    public void setProfileUrl(String profileUrl) {
        this.profileUrl = profileUrl;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }
}
