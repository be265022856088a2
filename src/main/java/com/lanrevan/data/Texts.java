package com.lanrevan.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's texts, looked up by index.
 */
public class Texts {

    private static final Map<Byte, String> TEXTS = new HashMap<Byte, String>();

    static {
        // shown when the bank page does not load in time
        TEXTS.put((byte) 9, "The server did not answer in time, please try again later.");
        // a request could not be built; {0} is the cause
        TEXTS.put((byte) 11, "Request error: {0}");
        // title of the payment channel list
        TEXTS.put((byte) 42, "Select a payment channel");
    }

    public static String get(byte index) {
        String text = TEXTS.get(index);
        return text == null ? "" : text;
    }

}
