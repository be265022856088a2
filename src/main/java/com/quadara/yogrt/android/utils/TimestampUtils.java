package com.quadara.yogrt.android.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.quadara.yogrt.android.sdk.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimestampUtils {
    private static final String TAG = "TimestampUtils";

    /**
     * A date in the device's own date format
     */
    public static String getDeviceDateFormat(Context context, Date date) {
        return DateFormat.getDateFormat(context).format(date);
    }

    /**
     * A recharge's time (milliseconds) as d/M/yyyy HH:mm
     */
    public static String getHistoryTime(long time) {
        return new SimpleDateFormat("d/M/yyyy HH:mm", Locale.US).format(new Date(time));
    }

    /**
     * Age in whole years today of someone born on a d/M/yyyy date, -1 when it is not one
     */
    public static int birthdateToActualAge(String birthDate) {
        Calendar birth = Calendar.getInstance();
        try {
            birth.setTime(new SimpleDateFormat("d/M/yyyy", Locale.US).parse(birthDate));
        } catch (ParseException e) {
            Logger.e(TAG, "birthdateToActualAge " + birthDate + " : " + e);
            return -1;
        }
        Calendar today = Calendar.getInstance();
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
                || (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    /**
     * The earliest birth date the picker offers: age_max_limit years ago
     */
    public static long getCalendarMinDate(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -context.getResources().getInteger(R.integer.age_max_limit));
        return calendar.getTimeInMillis();
    }

    /**
     * The latest birth date the picker offers: age_min_limit years ago
     */
    public static long getCalendarMaxDate(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, -context.getResources().getInteger(R.integer.age_min_limit));
        return calendar.getTimeInMillis();
    }
}
