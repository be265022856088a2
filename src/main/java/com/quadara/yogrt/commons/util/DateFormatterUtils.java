package com.quadara.yogrt.commons.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormatterUtils {

    /**
     * Facebook's birthday (MM/dd/yyyy) as the register form sends a birth date (d/M/yyyy)
     * @return the date as d/M/yyyy, null when it is not a full MM/dd/yyyy date
     */
    public static String formatDate(String facebookDate) {
        try {
            SimpleDateFormat from = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            SimpleDateFormat to = new SimpleDateFormat("d/M/yyyy", Locale.US);
            return to.format(from.parse(facebookDate));
        } catch (ParseException e) {
            return null;
        }
    }
}
