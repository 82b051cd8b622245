package com.dranetec.lib.internal.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Times travel as ISO 8601 strings in UTC with milliseconds, e.g. 2018-03-01T10:15:30.250Z.
 */
public class DateTimeUtility {

    public static final String UTC_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";

    private static SimpleDateFormat utcFormat() {
        SimpleDateFormat format = new SimpleDateFormat(UTC_DATE_FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format;
    }

    public static String getCurrentTime() {
        return getFormattedTime(new Date());
    }

    /**
     * Null gives null.
     */
    public static String getFormattedTime(Date date) {
        return date == null ? null : utcFormat().format(date);
    }

    /**
     * Parses a time written by getFormattedTime; null or unparsable text gives null.
     */
    public static Date getFormattedDate(String time) {
        if (HTTextUtils.isEmpty(time)) {
            return null;
        }
        try {
            return utcFormat().parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
