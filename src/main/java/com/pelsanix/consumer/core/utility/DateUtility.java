package com.pelsanix.consumer.core.utility;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Calendars and date formats in the device's time zone and the app's current locale.
 */
public class DateUtility {

    public static Calendar getCalendar() {
        return Calendar.getInstance();
    }

    public static SimpleDateFormat getDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault());
    }

    /**
     * Midnight at the start of the given day (month zero based; day 0 is the last day of the month
     * before).
     */
    public static long getDateMillis(int year, int month, int day) {
        Calendar calendar = getCalendar();
        // Clearing zeroes hour, minute, second and millisecond; otherwise they would keep the
        // current time of day.
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    /**
     * A Facebook birthday (MM/dd/yyyy) in milliseconds; 0 when it is not a full date.
     */
    public static long getFacebookDateInMillis(String birthday) {
        try {
            // Locale.US keeps parsing the same on any device locale; a partial birthday such as
            // "05/21" throws and returns 0.
            return new SimpleDateFormat("MM/dd/yyyy", Locale.US).parse(birthday).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
