/*
 * Converts between Date and the server's date strings using the device's default time zone.
 */
package com.dorvetec.tigomoney.helpers;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates exchanged with the server, in local time: format writes "yyyy-MM-dd"; parse reads
 * "yyyy-MM-dd'T'HH:mm:ss" or "yyyy-MM-dd".
 */
public final class DateParser {

    private static final String DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DATE = "yyyy-MM-dd";

    private DateParser() {
    }

    public static String format(Date date) {
        // Builds a new SimpleDateFormat on each call, because that class is not thread-safe and is
        // never shared here.
        return new SimpleDateFormat(DATE, Locale.US).format(date);
    }

    /**
     * Null when the text is null or matches neither pattern.
     */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        // The date-time pattern goes first: the date-only pattern reads just the leading date of a
        // longer text and ignores the rest, so it would accept a date-time and drop its time.
        for (String pattern : new String[]{DATE_TIME, DATE}) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
