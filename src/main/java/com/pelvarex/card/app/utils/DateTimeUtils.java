package com.pelvarex.card.app.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates for display.
 */
public class DateTimeUtils {

    /** A time in milliseconds written with the given pattern ("yyyy-MM-dd HH:mm:ss"), local time zone. */
    public static String getDate1(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }
}
