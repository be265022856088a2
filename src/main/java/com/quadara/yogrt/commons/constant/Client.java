/*
 * Parses a client name case-insensitively, falling back to ANDROID for null or unknown input.
 */
package com.quadara.yogrt.commons.constant;

public enum Client {
    ANDROID,
    IPHONE,
    WEB;

    public static Client from(String value) {
        Client result;
        try {
            result = Client.valueOf(value.toUpperCase());
        } catch (Exception e) {
            result = Client.ANDROID;
        }
        return result;
    }
}
