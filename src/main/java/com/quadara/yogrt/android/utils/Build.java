package com.quadara.yogrt.android.utils;

/**
 * The Yogrt SDK's own build
 */
public class Build {
    private static final String VERSION = "2.2.0.9";

    public static String getVersion() {
        return VERSION;
    }
}
