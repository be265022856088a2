/*
 * Colours the first case-insensitive match of a keyword inside a string.
 */
package com.quadara.yogrt.android.utils;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

public class SpannableUtils {

    /**
     * Both strings are lowercased for the search, and the span starts at the first match and runs
     * keyword.length() chars. For "Hello World" and "world" that is 6 to 11. With no match the
     * text comes back unstyled, and color is resolved through ContextCompat.getColor.
     */
    public static SpannableString genSpannableLow(Context context, String origin, String keyword, int color) {
        ForegroundColorSpan greenSpan = new ForegroundColorSpan(ContextCompat.getColor(context, color));
        String upperOrigin = origin.toLowerCase();
        String upperKey = keyword.toLowerCase();
        SpannableString result = SpannableString.valueOf(origin);
        if (upperOrigin.contains(upperKey)) {
            result.setSpan(greenSpan, upperOrigin.indexOf(upperKey), upperOrigin.indexOf(upperKey) + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return result;
    }

}
