package com.quadara.yogrt.android.utils;

import java.util.UUID;

public class Utils {

    /**
     * A new id for a request the server is asked about again later (register, then check register)
     */
    public static String nextMessageId() {
        return UUID.randomUUID().toString();
    }
}
