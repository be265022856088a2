/*
 * A plain holder for one country entry: its name, its dialing code, a phone-matching string and a
 * minimum length. Every field is set and read only through its getter and setter pair, with no
 * checks or conversion on the way.
 */
package com.quadara.yogrt.android.entity;

/**
 * One country of assets/countrycode/code.ini
 * @y.exclude
 */
public class Country {
    private String countryName;
    private String countryCode;
    private String countryPhoneMatch;
    /**
     * Defaults to 0 until setMinLength is called, so an entry whose length was never set imposes
     * no minimum.
     */
    private int    minLength;

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryPhoneMatch() {
        return countryPhoneMatch;
    }

    public void setCountryPhoneMatch(String countryPhoneMatch) {
        this.countryPhoneMatch = countryPhoneMatch;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }
}
