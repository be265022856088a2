package com.lanrevan.data;

/**
 * Texts of {@link Texts} with their {0}, {1} ... placeholders filled in.
 */
public class MessageFormat {

    public static String getText(byte index) {
        return Texts.get(index);
    }

    public static String format(byte index, Object[] args) {
        return java.text.MessageFormat.format(getText(index), args);
    }

}
