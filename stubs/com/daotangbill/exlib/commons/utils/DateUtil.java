// Stands in for com.daotangbill.exlib (not served by any registry): its date parsing and formatting.
package com.daotangbill.exlib.commons.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    /** The date that text names in "yyyy-MM-dd HH:mm:ss", or null when it names none. */
    public static Date parseDate(String text) {
        return parseDate(text, PATTERN);
    }

    /** The date that text names in pattern, or null when it names none. */
    public static Date parseDate(String text, String pattern) {
        if (text == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(pattern, Locale.CHINA).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** The time in milliseconds as "yyyy-MM-dd HH:mm:ss"; "" for null. */
    public static String timestamp2String(Long time) {
        return time == null ? "" : new SimpleDateFormat(PATTERN, Locale.CHINA).format(new Date(time));
    }
}
