package com.pelsanix.consumer.core.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

import java.util.Calendar;

/**
 * Checks DateUtility's month keys and its parsing of a month/day/year date.
 */
public class DateUtilityTest {

    /** The session list groups cards under one header per month: the header id is the month's. */
    @Test
    public void sessionsOfOneMonthShareTheHeaderId() {
        long early = DateUtility.getDateMillis(2024, Calendar.MAY, 0);
        Calendar late = DateUtility.getCalendar();
        late.set(2024, Calendar.MAY, 31, 23, 59);

        // Only the year and month of late are passed, so its day 31 and time 23:59 must not change
        // the key from the one for May 2024.
        assertEquals(early, DateUtility.getDateMillis(late.get(Calendar.YEAR), late.get(Calendar.MONTH), 0));
        assertNotEquals(early, DateUtility.getDateMillis(2024, Calendar.JUNE, 0));
        // Only the year of the parsed date is checked, read back through DateUtility's own
        // calendar.
        assertEquals(1990, yearOf(DateUtility.getFacebookDateInMillis("07/14/1990")));
    }

    private static int yearOf(long millis) {
        Calendar calendar = DateUtility.getCalendar();
        calendar.setTimeInMillis(millis);
        return calendar.get(Calendar.YEAR);
    }
}
